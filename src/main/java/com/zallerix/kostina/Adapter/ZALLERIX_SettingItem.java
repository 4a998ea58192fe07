/*
 * Describes one row for ZALLERIX_SettingAdapter through a celltype, a string ID, a bottom-line
 * flag, a card type and an untyped tag. The celltype values choose layouts and view types. The
 * card types, numbered 3001 to 3004, choose background shapes. The constructor taking a card type
 * leaves bHasBottomLine false, and the other two leave cardType as all.
 */
package com.zallerix.kostina.Adapter;

public class ZALLERIX_SettingItem {

    /// celltype
    public static final int ZALLERIX_SettingItemType_general = 0;
    public static final int ZALLERIX_SettingItemType_switch = 1;
    public static final int ZALLERIX_SettingItemType_files = 4;
    public static final int ZALLERIX_SettingItemType_split_section = 5;
    public static final int ZALLERIX_SettingItemType_title_split_section = 6;
    public static final int ZALLERIX_SettingItemType_sheet = 7;
    public static final int ZALLERIX_SettingItemType_setting_expand = 8;
    public static final int ZALLERIX_SettingItemType_help = 9;
    /**
     * The adapter returns this as its view-type count, so it must stay greater than every celltype
     * above; values 2 and 3 are not used.
     */
    public static final int ZALLERIX_SettingItemType_max = 10;

    /// cardtype
    public static final int ZALLERIX_SettingItem_CardType_none = 3001;
    public static final int ZALLERIX_SettingItem_CardType_top = 3002;
    public static final int ZALLERIX_SettingItem_CardType_bottom = 3003;
    public static final int ZALLERIX_SettingItem_CardType_all = 3004;

    public String cellid;
    public int celltype = 0;
    public boolean bHasBottomLine = false;

    /**
     * The default is all, which gives a card rounded on both ends.
     */
    public int cardType = ZALLERIX_SettingItem_CardType_all;


    /// Constructor
    public ZALLERIX_SettingItem(int _celltype, String _cellid){

        this.cellid = _cellid;
        this.celltype = _celltype;
        this.bHasBottomLine = false;

    }

    public ZALLERIX_SettingItem(int _celltype, String _cellid, boolean _bHasBottomLine){

        this.cellid = _cellid;
        this.celltype = _celltype;
        this.bHasBottomLine = _bHasBottomLine;

    }

    public ZALLERIX_SettingItem(int _celltype, String _cellid, int _cardType){

        this.cellid = _cellid;
        this.celltype = _celltype;
        this.cardType = _cardType;

    }

    /// Setter/Getter

    private Object tag;

    /**
     * The tag is a free slot for caller data, such as a model the row shows; the adapter does not
     * read it.
     */
    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
