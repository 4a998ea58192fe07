/*
 * Reads device facts from android.os.Build, system services and storage volumes and turns them
 * into strings for logs or display. getAllBuildInformation dumps every declared field of Build and
 * Build.VERSION through reflection. getDeviceInfo assembles a multi-line summary from getRAMInfo,
 * the Build fields and app version helpers. getStorageInfo combines getStoragePath with mount
 * checks and StatFs to report free and total space. All methods are static and hold no state
 * besides constants.
 */
package com.zallerix.kostina.Tools;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.zallerix.kostina.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BuildHelper {
    /**
     * Used as getStoragePath's type, an index into the getVolumePaths array: 0 picks the first
     * path, 1 the second.
     */
    final public static int EXTERNAL_STORAGE = 0x01;
    final public static int INTERNAL_STORAGE = 0x00;
    private static final String TAG = "BuildHelper";

    /**
     * Each field is read with get(null), which works for static fields. A field that throws is
     * logged and skipped, so one bad field does not stop the rest. Each line has the form
     * "Build.MODEL : value" and is also logged at warning level.
     */
    public static List<String> getAllBuildInformation() {
        List<String> buildInformations = new ArrayList<String>();
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                String s = "Build." + field.getName() + " : " + field.get(null);
                ZALLERIX_LogUtil.w(TAG, s);
                buildInformations.add(s);
            } catch (Exception e) {
                ZALLERIX_LogUtil.e(TAG, "an error occured when collect crash info", e);
            }
        }

        fields = Build.VERSION.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                String s = "Build.VERSION." + field.getName() + " : " + field.get(null);
                ZALLERIX_LogUtil.w(TAG, s);
                buildInformations.add(s);

            } catch (Exception e) {
                ZALLERIX_LogUtil.e(TAG, "an error occured when collect crash info", e);
            }
        }

        return buildInformations;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getHardWare() {
        String strHardware = Build.HARDWARE;
        // String.matches needs the whole string to match. Only a hardware name of exactly "qcom"
        // gets the Qualcomm prefix. "mt" followed by zero or more digits, such as "mt6765",
        // becomes "MTK平台(MediaTek) - mt6765". Anything else is returned unchanged.
        if(strHardware.matches("qcom")) {
            ZALLERIX_LogUtil.d(TAG, "Qualcomm platform");
            strHardware = "高通平台(Qualcomm) - " + strHardware;

       }
       else if(strHardware.matches("mt[0-9]*")) {
            strHardware = "MTK平台(MediaTek) - " + strHardware;
       }

       return strHardware;
    }

    public static String getMode() {
        return Build.MODEL;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    public static boolean isCpu64(){
        // True when the primary ABI contains "arm64", such as "arm64-v8a"; "x86_64" gives false.
        return Build.CPU_ABI.contains("arm64");
    }

    public static String getDisplay() {
        return Build.DISPLAY;
    }

    public static int getCurSDK(){
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取手机相关信息
     */
    public static String getDeviceInfo(Context context) {
        // Each entry starts with a newline and the text ends with a dashed separator line, so
        // summaries appended one after another stay apart.
        StringBuffer sb = new StringBuffer();

        sb.append("\nARM信息:" + getRAMInfo(context));
        sb.append("\n厂商名称:" + Build.MANUFACTURER);
        sb.append("\n系统语言:" + getDevLanguage());
        sb.append("\n手机品牌:" + Build.BRAND);
        sb.append("\n手机型号:" + Build.MODEL);
        sb.append("\n系统版本:" + getDevSysVersion());
        sb.append("\nSDK版本:" + getDevSDK());
        sb.append("\nAPP名称:" + context.getString(R.string.zallerix_app_name));
        sb.append("\nAPP版本:v" + ZALLERIX_Utils.getAppVersion(context));
        sb.append("\narm:".concat(ZALLERIX_Utils.is64BitImpl() ? "arm64" : "armv7"));
        sb.append("\n-----------------------------\n");
        return sb.toString();
    }

    //判断sd卡是否已加载
    public static boolean isSdCarMount(){
        // Checks only the primary external storage state, not any particular volume.
        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED) ? true : false;
    }

    //获取存储路径（利用反射）
    public static String getStoragePath(Context context, int type){
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        String path = null;
        try {
            // getVolumePaths is not public API, so it is looked up by reflection. Any failure,
            // including the method being absent, is caught and yields null.
            Method method = storageManager.getClass().getMethod("getVolumePaths", null);
            String[] lists = (String[]) method.invoke(storageManager, null);
            // type indexes the returned paths. With only one volume, asking for EXTERNAL_STORAGE
            // (1) fails this check and the method returns null.
            if(lists.length > type){
                path = lists[type];
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return path;
    }

    //获取外置sd卡的可用/总共空间
    public static String getStorageInfo(Context context, int index){
        String strInfo = "无外置SD卡";
        String sdcard_path = getStoragePath(context, index);
        // The volume at that path must be mounted itself, not only the primary one.
        if(!BuildHelper.isSdCarMount() || sdcard_path == null || TextUtils.isEmpty(sdcard_path)
                || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(new File(sdcard_path)))) {
            // A missing or unmounted volume yields the fallback text instead of sizes.
            return strInfo;
        }

        File path = new File(sdcard_path);
        StatFs stat = new StatFs(path.getPath());
        long blockCount = stat.getBlockCountLong();
        long blockSize =  stat.getBlockSizeLong();
        // Sizes are computed in long: 1,000,000 blocks of 4,096 bytes gives 4,096,000,000 bytes,
        // more than an int can hold. Available space counts only blocks available to applications,
        // not all free blocks.
        long totalSize = blockCount * blockSize;
        blockCount = stat.getAvailableBlocksLong();
        long availableSize = blockCount * blockSize;

        strInfo = String.format(Locale.ENGLISH, "可用/总共:%s/%s",
                Formatter.formatFileSize(context, availableSize),
                Formatter.formatFileSize(context, totalSize));

        return strInfo;
    }


    //获取手机内存
    public static String getRAMInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);
        // totalMem and availMem are byte counts filled in by getMemoryInfo. formatFileSize renders
        // them in the same "可用/总共" layout that getStorageInfo uses.
        long totalSize = outInfo.totalMem;
        long availableSize = outInfo.availMem;

        return String.format(Locale.ENGLISH, "可用/总共:%s/%s",
                Formatter.formatFileSize(context, availableSize),
                Formatter.formatFileSize(context, totalSize));
    }

    //-------------------------------------------------------------------------------------------//

    //获取手机开放系统版本
    public static String getDevSysVersion(){
        return android.os.Build.VERSION.RELEASE;
    }

    //获取手机当前操作系统语言
    public static String getDevLanguage(){
        return Locale.getDefault().getLanguage();
    }

    //获取手机android SDK版本
    public static int getDevSDK(){
        return android.os.Build.VERSION.SDK_INT;
    }



}
