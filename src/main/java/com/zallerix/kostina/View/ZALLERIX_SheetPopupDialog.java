/*
 * Shows a bottom sheet listing string choices, highlights the entry equal to the current value,
 * and reports the tapped row's index to a callback before closing. init turns each string into a
 * sheet-type setting item, inflates the sheet layout, and attaches a ZALLERIX_SettingAdapter. That
 * adapter calls back into createHolder and updateHolder here to build and fill each row.
 * setCancelable switches back-press and outside-touch cancelling together.
 */
package com.zallerix.kostina.View;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zallerix.kostina.Adapter.ZALLERIX_SettingAdapter;
import com.zallerix.kostina.Adapter.ZALLERIX_SettingItem;
import com.zallerix.kostina.Adapter.ZALLERIX_SheetItemViewHolder;
import com.zallerix.kostina.R;
import com.zallerix.kostina.Tools.ZALLERIX_Utils;

import java.util.ArrayList;
import java.util.List;

public class ZALLERIX_SheetPopupDialog implements ZALLERIX_SettingAdapter.ZALLERIX_SettingAdapterCallback {

    public interface ZALLERIX_SheetPopupDialogInterface{
        void didSelectValue(int seg);
    }

    private BottomSheetDialog bottomSheetDialog;
    private ListView mListView = null;
    private ZALLERIX_SettingAdapter mListAdapter = null;
    private Context m_context = null;
    private List<ZALLERIX_SettingItem> mDataList = new ArrayList<>();
    boolean isCheckMode = false;
    List<Integer> mImgList = null;
    String curValue = null;
    ZALLERIX_SheetPopupDialogInterface mInterface = null;

    public ZALLERIX_SheetPopupDialog(Context context, String title, List<String> values, String value, ZALLERIX_SheetPopupDialogInterface inter) {
        // Passes no images and check mode on to the shared setup.
        init(context, title, values, value, null, true, inter);
    }
    void init(Context context, String title, List<String> values, String value,List<Integer> imgs, boolean isCheck, ZALLERIX_SheetPopupDialogInterface inter){
        isCheckMode = isCheck;
        m_context = context;
        // values must be non-null. Each string becomes one unchecked item, in the same order, so a
        // row's position equals its index in values.
        for (int i = 0; i < values.size(); i++) {
            mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_sheet,values.get(i),false));
        }

        if(imgs != null){mImgList = new ArrayList<>(); mImgList.addAll(imgs);}

        curValue = value;
        mInterface = inter;

        bottomSheetDialog = ZALLERIX_Utils.onCreateBottomDialog(m_context, R.layout.dialog_zallerix_sheet, true);
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(true);

        mListView = bottomSheetDialog.findViewById(R.id.listview);

        mListAdapter = new ZALLERIX_SettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mInterface != null){
                    // The callback receives the row position, which is the index into values. With
                    // values ["Low", "High"], tapping High reports 1. The sheet is dismissed even
                    // when no callback is set.
                    mInterface.didSelectValue(position);
                }
                bottomSheetDialog.dismiss();
            }
        });

        // The data goes in last, once the adapter callback and the click listener are in place.
        mListAdapter.setDataList(mDataList);
    }

    /**
     * true --- 设置默认的返回键等功能
     * false --- 不可取消
     * @param cancel
     */
    public void setCancelable(boolean cancel){
        bottomSheetDialog.setCancelable(cancel);
        bottomSheetDialog.setCanceledOnTouchOutside(cancel);
    }

    /**
     * Only sheet-type items get a holder; any other type gets null, which updateHolder then skips.
     */
    @Override
    public Object createHolder(int position, View convertView) {
        ZALLERIX_SettingItem item = mDataList.get(position);
        if(item.celltype == ZALLERIX_SettingItem.ZALLERIX_SettingItemType_sheet) {
            return new ZALLERIX_SheetItemViewHolder(m_context, convertView,item.cardType);
        }else{
            return null;
        }
    }

    @Override
    public void updateHolder(int position, Object holder) {
        if(holder == null){return;}
        ZALLERIX_SettingItem item = mDataList.get(position);
        if(item == null){return;}
        if(item.celltype == ZALLERIX_SettingItem.ZALLERIX_SettingItemType_sheet) {
            ZALLERIX_SheetItemViewHolder viewholder = (ZALLERIX_SheetItemViewHolder)holder;
            viewholder.tv_title.setText(item.cellid);
            // Highlighting compares the row text with curValue by string equality. Every row equal
            // to curValue is highlighted, and a null curValue highlights none.
            if(curValue != null && item.cellid.equals(curValue)){
                viewholder.tv_title.setTextColor(ContextCompat.getColor(m_context, R.color.general_highlight_color));
            }else {
                viewholder.tv_title.setTextColor(ContextCompat.getColor(m_context, R.color.generalTextColor));
            }
        }
    }
}
