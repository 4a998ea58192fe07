/*
 * Turns one device setting, given as a command, a raw name and two option lists, into a display
 * model with a unified name, a localized title and detail, localized option texts and a current
 * selection index. The constructor first maps the raw name through a static alias table. It then
 * uses the resulting name as the key into the title, detail and image tables, and translates each
 * option through a shared static option-text table. The static tables are filled on first use from
 * the Context passed at that time and are then reused by every instance. After construction,
 * callers move the selection with setCurValue or by writing curIndex, and read it back through
 * index lookups that fall back to the first option when the index is out of range.
 */
package com.zallerix.kostina.DataCenter;

import android.content.Context;

import com.zallerix.kostina.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZALLERIX_RTSPParamModel {
    public static final String _cgi_param_type_video_resolution = "MEDIAMODE";
    /**
     * Built on the first call to identifyDict and shared by all instances; a name that is not
     * listed passes through unchanged.
     */
    private static Map<String, String> g_identifyMap = null; // 原来的标识名称、命令名称对应新的标识名称

    /**
     * Keyed by raw option strings and filled once from whichever Context first reaches
     * localizableDict, so a later locale change is not reflected in its texts.
     */
    private static Map<String, String> g_localizableDict = null;
    private static Map<String, String> g_nameLocalizableDict = null; // 名称对应的需要本地化的标识名称
    private static Map<String, String> g_nameDetailDict = null; // 名称对应的详细描述

    public String cmd; // 命令名称
    public String name; // 标识，唯一性，非内容
    public String nameDescrib; // 名称
    public String detail; // 详细内容
    public int imgResid; // 图片
    public boolean isSwitch; // 是否为开关
    public boolean isRadar;
    /**
     * Filled from the constructor's array argument; isOn indexes it with curIndex, which is found
     * in paramValueArr, so it throws if this list is shorter than that index.
     */
    public List<String> paramDevDescribArr = new ArrayList<String>();
    /**
     * Holds one localized text per item of the constructor's array argument, in the same order.
     */
    public List<String> paramLocalDescribArr = new ArrayList<String>();
    /**
     * Filled from the constructor's describArr argument; indexForValue, valueForIndex, setCurValue
     * and indexForOn all search this list.
     */
    public List<String> paramValueArr = new ArrayList<String>();
    public String paramName; // 设置项名称
    /**
     * Nothing checks this value when it is written directly, but valueForIndex and
     * localValueForIndex fall back to entry 0 when it is out of range.
     */
    public int curIndex = 0; // first in list by default
    /**
     * setCurValue stores the string passed in here, even when it is not among the options;
     * getCurValue does not read this field and derives its result from curIndex.
     */
    private String curValue; // 当前值(原始值，不变)
    /**
     * Unlike the other tables this is an instance field, so each instance creates its own empty
     * map.
     */
    private Map<String, Integer> g_imageResDict=null;

    /**
     * Arguments are not null-checked: name, describArr and array must be non-null, and cmd must be
     * non-null whenever array is non-empty, because the option loop calls cmd.equals. The lists
     * are copied, so later changes to the caller's lists do not reach this model.
     */
    public ZALLERIX_RTSPParamModel(final Context context, String cmd, String name, List<String> describArr, List<String> array) {
        imgResid = -1;
        this.cmd = cmd;

        // 将原始名称映射为统一标识
        Map<String, String> identifyDict = identifyDict();
        // Example: the raw name "Resolution" becomes "MOVIE_SIZE", while an unlisted name such as
        // "osd" is kept as is and is looked up directly in the title table.
        if (identifyDict.containsKey(name)) {
            this.name = identifyDict.get(name);
        } else {
            this.name = name;
        }

        // 名称本地化
        Map<String, String> nameLocalizableDict = nameLocalizableDict(context);
        // Uses the mapped name, so "Resolution" reaches the MOVIE_SIZE title; a name with no title
        // entry is shown as the name itself.
        if (nameLocalizableDict.containsKey(this.name)) {
            nameDescrib = nameLocalizableDict.get(this.name);
        } else {
            nameDescrib = this.name;
        }

        // 详细内容
        Map<String, String> nameDetailDict = nameDetailDict(context);
        // Nothing in this class adds entries to the detail map, so here detail always ends up
        // equal to nameDescrib.
        if (nameDetailDict.containsKey(this.name)) {
            detail = nameDetailDict.get(this.name);
        } else {
            detail = nameDescrib;
        }

        // 图片
        Map<String, Integer> imgResDict = imageResDict(context);
        // When the name has no image, imgResid keeps the -1 set at the top; the map is empty in
        // this class, so -1 is what results here.
        if (imgResDict.containsKey(this.name)) {
            imgResid = imgResDict.get(this.name);
        }

        // 是否为雷达参数
        isRadar = checkIsRadarParam();

        // describArr becomes the value list and array becomes the device-text list; the switch
        // check and the option translation below both work on array.
        paramValueArr = new ArrayList<String>(describArr);
        paramDevDescribArr = new ArrayList<String>(array);

        // 是否为开关
        isSwitch = false;
        // A switch needs exactly two options forming a matched pair in one spelling: ["ON","OFF"]
        // and ["0","1"] qualify, but ["ON","off"] or a three-item list do not.
        if (array.size() == 2) {
            isSwitch = ((array.contains("ON") && array.contains("OFF")) || (array.contains("on") && array.contains("off")) || (array.contains("1") && array.contains("0")));
        }

        // 本地化各选项描述
        Map<String, String> localizableDict = localizableDict(context);
        paramLocalDescribArr.clear();
        for (int i = 0; i < array.size(); i++) {
            String string = array.get(i);

            // Timelapse带前缀
            if (cmd.equals("Camera.Menu.Timelapse")) {
                string = "Camera.Menu.Timelapse." + string; // 用于本地化
            }

            // Unknown keys keep their raw text (without the Timelapse prefix), so
            // paramLocalDescribArr always has the same length and order as array.
            if (localizableDict.get(string) != null) {
                paramLocalDescribArr.add(localizableDict.get(string));
            } else {
                paramLocalDescribArr.add(array.get(i));
            }
        }
    }

    /**
     * Aliases raw device names to the unified names used as keys in the title table. "Parking
     * Record" maps to itself, so it behaves the same as an unlisted name.
     */
    private Map<String, String> identifyDict() {
        if (g_identifyMap == null) {
            g_identifyMap = new HashMap<String, String>();
            g_identifyMap.put("WDR", "MOVIE_WDR");
            g_identifyMap.put("Photo Size", "PHOTO_SIZE");
            g_identifyMap.put("Resolution", "MOVIE_SIZE");
            g_identifyMap.put("Looprecording", "MOVIE_CYCLIC_REC");
            g_identifyMap.put("Exposure", "EV");
            g_identifyMap.put("Motion Detection", "MOVIE_MOTION_DET");
            g_identifyMap.put("Record Audio", "MOVIE_AUDIO");
            g_identifyMap.put("Date Stamp", "MOVIE_DATEIMPRINT");
            g_identifyMap.put("Gsensor", "GSENSOR");
            g_identifyMap.put("Language", "LANGUAGE");
            g_identifyMap.put("TV Mode", "TV_MODE");
            g_identifyMap.put("Frequency", "FREQUENCY");
            g_identifyMap.put("Parking Monitor", "PARK_GUARD");
            g_identifyMap.put("Parking Record", "Parking Record");
        }

        return g_identifyMap;
    }

    /**
     * Several spellings share one text; for example "MIDDLE", "MIDLE", "MID", "middle" and "MED"
     * all give the medium string. Lookups are case-sensitive, so "Off", "Low" or "on" have no
     * entry and are shown raw.
     */
    private Map<String, String> localizableDict(Context context) {
        if (g_localizableDict == null) {
            g_localizableDict = new HashMap<String, String>();
            g_localizableDict.put("all", context.getString(R.string.zallerix_setting_mirror_all));
            g_localizableDict.put("video", context.getString(R.string.zallerix_setting_mirror_video));
            g_localizableDict.put("preview", context.getString(R.string.zallerix_setting_mirror_preview));

            g_localizableDict.put("ON", context.getString(R.string.zallerix_setting_on));
            g_localizableDict.put("1", context.getString(R.string.zallerix_setting_on));
            g_localizableDict.put("Open", context.getString(R.string.zallerix_setting_on));
            g_localizableDict.put("OFF", context.getString(R.string.zallerix_setting_off));
            g_localizableDict.put("off", context.getString(R.string.zallerix_setting_off));
            g_localizableDict.put("0", context.getString(R.string.zallerix_setting_off));
            g_localizableDict.put("Close", context.getString(R.string.zallerix_setting_off));
            g_localizableDict.put("MUTE", context.getString(R.string.zallerix_setting_off));
            g_localizableDict.put("LOW", context.getString(R.string.zallerix_setting_low));
            g_localizableDict.put("low", context.getString(R.string.zallerix_setting_low));

            g_localizableDict.put("MIDDLE", context.getString(R.string.zallerix_setting_medium));
            g_localizableDict.put("MIDLE", context.getString(R.string.zallerix_setting_medium));
            g_localizableDict.put("MID", context.getString(R.string.zallerix_setting_medium));
            g_localizableDict.put("middle", context.getString(R.string.zallerix_setting_medium));
            g_localizableDict.put("MED", context.getString(R.string.zallerix_setting_medium));

            g_localizableDict.put("high", context.getString(R.string.zallerix_setting_high));
            g_localizableDict.put("HIGH", context.getString(R.string.zallerix_setting_high));
            g_localizableDict.put("HIGHT", context.getString(R.string.zallerix_setting_high));

            // Minute keys run from "1MIN" to "60MIN" and are built as count, space and unit text;
            // for example "30MIN" becomes "30 " plus the minutes2 string.
            g_localizableDict.put("1MIN", "1 " + context.getString(R.string.zallerix_setting_minute));
            for (int i = 2; i <= 60; i++) {
                String key = i + "MIN";
                // From 5 minutes on a second plural resource is used, e.g. "3MIN" gets
                // zallerix_setting_minutes and "10MIN" gets zallerix_setting_minutes2.
                String string = context.getString(i >= 5 ? R.string.zallerix_setting_minutes2 : R.string.zallerix_setting_minutes);
                String value = i + " " + string;
                g_localizableDict.put(key, value);
            }

            // Seconds come in two spellings, "NSEC" and "Ns", each from 1 to 90 with the same
            // texts: "45SEC" and "45s" both become "45 " plus the seconds string.
            g_localizableDict.put("1SEC", "1 " + context.getString(R.string.zallerix_setting_second));
            for (int i = 2; i <= 90; i++) {
                String key = i + "SEC";
                String value = i + " " + context.getString(R.string.zallerix_setting_seconds);
                g_localizableDict.put(key, value);
            }

            g_localizableDict.put("1s", "1 " + context.getString(R.string.zallerix_setting_second));
            for (int i = 2; i <= 90; i++) {
                String key = i + "s";
                String value = i + " " + context.getString(R.string.zallerix_setting_seconds);
                g_localizableDict.put(key, value);
            }

            // km
            g_localizableDict.put("5KM", "5" + " " + context.getString(R.string.zallerix_unit_km));
            g_localizableDict.put("15KM", "15" + " " + context.getString(R.string.zallerix_unit_km));
            g_localizableDict.put("18KM", "18" + " " + context.getString(R.string.zallerix_unit_km));
            g_localizableDict.put("25KM", "25" + " " + context.getString(R.string.zallerix_unit_km));
            g_localizableDict.put("55KM", "55" + " " + context.getString(R.string.zallerix_unit_km));
            g_localizableDict.put("58KM", "58" + " " + context.getString(R.string.zallerix_unit_km));
            g_localizableDict.put("65KM", "65" + " " + context.getString(R.string.zallerix_unit_km));
            g_localizableDict.put("75KM", "75" + " " + context.getString(R.string.zallerix_unit_km));

            // Adds every multiple of ten from "0KM" to "180KM". Together with the odd values
            // above, any other distance such as "35KM" has no entry and is shown raw.
            for (int i = 0; i <= 18; i++) {
                String key = i * 10 + "KM";
                String value = i * 10 + " " + context.getString(R.string.zallerix_unit_km);
                g_localizableDict.put(key, value);
            }

            // Timelapse
            g_localizableDict.put("6H", context.getString(R.string.zallerix_setting_describ_6h));
            g_localizableDict.put("12H", context.getString(R.string.zallerix_setting_describ_12h));
            g_localizableDict.put("24H", context.getString(R.string.zallerix_setting_describ_24h));
            g_localizableDict.put("48H", context.getString(R.string.zallerix_setting_describ_48h));

            g_localizableDict.put("1 FPS/s", context.getString(R.string.zallerix_setting_describ_1fps));
            g_localizableDict.put("2 FPS/s", context.getString(R.string.zallerix_setting_describ_2fps));
            g_localizableDict.put("3 FPS/s", context.getString(R.string.zallerix_setting_describ_3fps));

            // Only these prefixed keys are reached by the constructor's Timelapse branch; the
            // plain "1SEC" to "3SEC" entries above still give second texts for other commands.
            g_localizableDict.put("Camera.Menu.Timelapse.1SEC", context.getString(R.string.zallerix_setting_describ_1fps));
            g_localizableDict.put("Camera.Menu.Timelapse.2SEC", context.getString(R.string.zallerix_setting_describ_2fps));
            g_localizableDict.put("Camera.Menu.Timelapse.3SEC", context.getString(R.string.zallerix_setting_describ_3fps));
            g_localizableDict.put("Camera.Menu.Timelapse.OFF", context.getString(R.string.zallerix_setting_off));

        }

        return g_localizableDict;
    }

    /**
     * Keyed by the unified name from identifyDict, or by raw names that have no alias. Several
     * keys share a title; for example "MOVIE_SIZE", "rec_resolution" and "VideoRes" all get the
     * movie size title.
     */
    private Map<String, String> nameLocalizableDict(Context context) {
        if (g_nameLocalizableDict == null) {
            g_nameLocalizableDict = new HashMap<String, String>();

            g_nameLocalizableDict.put("PHOTO_SIZE", context.getString(R.string.zallerix_setting_title_photosize));
            g_nameLocalizableDict.put("MOVIE_SIZE", context.getString(R.string.zallerix_setting_title_moviesize));
            g_nameLocalizableDict.put("MOVIE_CYCLIC_REC", context.getString(R.string.zallerix_setting_title_cycle_record));
            g_nameLocalizableDict.put("EV", context.getString(R.string.zallerix_setting_title_exposure));
            g_nameLocalizableDict.put("GSENSOR", context.getString(R.string.zallerix_setting_title_gsensor));
            g_nameLocalizableDict.put("LANGUAGE", context.getString(R.string.zallerix_setting_title_language));
            g_nameLocalizableDict.put("TV_MODE", context.getString(R.string.zallerix_setting_title_tv_mode));
            g_nameLocalizableDict.put("PARK_GUARD", context.getString(R.string.zallerix_setting_title_parking));

            g_nameLocalizableDict.put("FREQUENCY", context.getString(R.string.zallerix_setting_title_frequency));
            g_nameLocalizableDict.put("MOVIE_AUDIO", context.getString(R.string.zallerix_setting_title_record_audio));
            g_nameLocalizableDict.put("MOVIE_DATEIMPRINT", context.getString(R.string.zallerix_setting_title_dateimprint));
            g_nameLocalizableDict.put("MOVIE_MOTION_DET", context.getString(R.string.zallerix_setting_title_motion_detect));
            g_nameLocalizableDict.put("Motion Time", context.getString(R.string.zallerix_setting_title_motion_time));
            g_nameLocalizableDict.put("Motion Level", context.getString(R.string.zallerix_setting_title_motion_level));
            g_nameLocalizableDict.put("MOVIE_WDR", context.getString(R.string.zallerix_setting_title_wdr));
            g_nameLocalizableDict.put(ZALLERIX_NVTGlobalHeader.g_rtsp_identify_sub_unit, context.getString(R.string.zallerix_setting_title_sub_unit));

            // for nvt
            g_nameLocalizableDict.put("rec_resolution", context.getString(R.string.zallerix_setting_title_moviesize));
            g_nameLocalizableDict.put("rec_split_duration", context.getString(R.string.zallerix_setting_title_cycle_record));
            g_nameLocalizableDict.put("osd", context.getString(R.string.zallerix_setting_title_dateimprint));
            g_nameLocalizableDict.put("gsr_sensitivity", context.getString(R.string.zallerix_setting_title_gsensor));
            g_nameLocalizableDict.put("mic", context.getString(R.string.zallerix_setting_title_record_audio));
            g_nameLocalizableDict.put("speaker", context.getString(R.string.zallerix_setting_title_speaker));
            g_nameLocalizableDict.put("boot_sound", context.getString(R.string.zallerix_setting_title_boot_sound));
            g_nameLocalizableDict.put("back_mirror", context.getString(R.string.zallerix_setting_title_back_mirror));
            g_nameLocalizableDict.put("key_tone", context.getString(R.string.zallerix_setting_title_key_tone));
            g_nameLocalizableDict.put("screen_standby", context.getString(R.string.zallerix_setting_title_screen_standby));
            g_nameLocalizableDict.put("carNumEnable", context.getString(R.string.zallerix_setting_title_car_number_enable));
            g_nameLocalizableDict.put("carNumStr", context.getString(R.string.zallerix_setting_title_car_number_str));

            // Plain text rather than a string resource, so it reads "WDR" in every language.
            g_nameLocalizableDict.put("wdr", "WDR");
            g_nameLocalizableDict.put("SoundRecord", context.getString(R.string.zallerix_setting_title_record_audio));
            g_nameLocalizableDict.put("VoiceSwitch", context.getString(R.string.zallerix_setting_title_speaker));
            g_nameLocalizableDict.put("GSensor", context.getString(R.string.zallerix_setting_title_gsensor));
            g_nameLocalizableDict.put("PowerOnGSensor", context.getString(R.string.zallerix_setting_park_gsr_sensitivity));
            g_nameLocalizableDict.put("TimelapseTime", context.getString(R.string.zallerix_setting_park_record_time));
            g_nameLocalizableDict.put("Timelapse", context.getString(R.string.zallerix_setting_timelapse_rate));

            g_nameLocalizableDict.put("LoopingVideo", context.getString(R.string.zallerix_setting_title_cycle_record));
            g_nameLocalizableDict.put("VideoRes", context.getString(R.string.zallerix_setting_title_moviesize));
        }

        return g_nameLocalizableDict;
    }

    /**
     * Nothing in this class adds entries to this map, so every lookup misses and the constructor
     * falls back to nameDescrib.
     */
    private Map<String, String> nameDetailDict(Context context) {
        if (g_nameDetailDict == null) {
            g_nameDetailDict = new HashMap<String, String>();
        }

        return g_nameDetailDict;
    }

    private Map<String, Integer> imageResDict(Context context) {
        if (g_imageResDict == null) {
            g_imageResDict = new HashMap<String, Integer>();
        }

        return g_imageResDict;
    }

    /**
     * Returns the position of string in paramValueArr. Null or an unknown value also gives 0,
     * which cannot be told apart from a match on the first option.
     */
    public int indexForValue(String string) {
        if (string != null && paramValueArr.contains(string)) {
            return paramValueArr.indexOf(string);
        }

        return 0;
    }

    /**
     * An out-of-range index, including a negative one, gives the first value instead of throwing,
     * and an empty list gives "". Example: with values ["0","1"], index 5 returns "0".
     */
    public String valueForIndex(int index) {
        if (index >= 0 && index < paramValueArr.size()) {
            return paramValueArr.get(index);
        } else {
            return paramValueArr.size() > 0 ? paramValueArr.get(0) : "";
        }
    }

    /**
     * Uses the same fallback as valueForIndex, but over the localized texts, which line up with
     * array rather than paramValueArr.
     */
    public String localValueForIndex(int index) {
        if (index >= 0 && index < paramLocalDescribArr.size()) {
            return paramLocalDescribArr.get(index);
        } else {
            return paramLocalDescribArr.size() > 0 ? paramLocalDescribArr.get(0) : "";
        }
    }

    /**
     * Computed from curIndex on each call, so after setCurValue with an unknown string this still
     * returns the previously selected option.
     */
    public String getCurValue() {
        return valueForIndex(curIndex);
    }

    /**
     * Only a string found in paramValueArr moves curIndex; null or an unknown string leaves the
     * selection as it was but is still stored in curValue.
     */
    public void setCurValue(String str) {
        if (str != null && paramValueArr.contains(str)) {
            curIndex = paramValueArr.indexOf(str);
        }

        curValue = str;
    }

    public String getCurDescrib() {
        return localValueForIndex(curIndex);
    }

    /**
     * Reads the device text at curIndex with no range check, so it throws if curIndex is outside
     * paramDevDescribArr, including when that list is empty. Any text other than "OFF", "off" or
     * "0" counts as on, for example "MUTE" or "LOW".
     */
    public boolean isOn() {
        String str = paramDevDescribArr.get(curIndex);
        return !(str.equals("OFF") || str.equals("off") || str.equals("0"));
    }

    /**
     * Looks for the spellings "ON", "on", "1" in that order, or "OFF", "off", "0" when b is false,
     * and returns the first one found. If none exists it returns 0, the first option. Example:
     * values ["0","1"] with b true give 1.
     */
    public int indexForOn(boolean b) {
        if (b && paramValueArr.contains("ON")) {
            return paramValueArr.indexOf("ON");
        } else if (b && paramValueArr.contains("on")) {
            return paramValueArr.indexOf("on");
        } else if (b && paramValueArr.contains("1")) {
            return paramValueArr.indexOf("1");

        } else if (!b && paramValueArr.contains("OFF")) {
            return paramValueArr.indexOf("OFF");
        } else if (!b && paramValueArr.contains("off")) {
            return paramValueArr.indexOf("off");
        } else if (!b && paramValueArr.contains("0")) {
            return paramValueArr.indexOf("0");
        } else {
            return 0;
        }
    }

    /**
     * Any unified name starting with "EDOG" counts as a radar parameter; the check is
     * case-sensitive.
     */
    boolean checkIsRadarParam() {
        return this.name.startsWith("EDOG");
    }
}
