/*
 * Drives a camera device's HTTP control interface over Wi-Fi: reading and changing settings,
 * switching preview source and modes, recording, syncing time, and listing, deleting and locking
 * stored files. Most methods go through serverRequest, which turns an action/property/value triple
 * into a Config.cgi GET query, runs it on a new OkHttp client and parses the plain-text reply into
 * a map with buildResultDictionary; a call counts as successful only when that map has result=ok.
 * File lists come from a JSON endpoint (deviceFilesRequestV2) or an XML listing
 * (parseMSTARDeviceFilesXML), and the menu definition comes from cammenu.xml via
 * readMstarSettingStrFromXml. The only state shared between methods is the static baseIPAddress
 * and the Wi-Fi socket factory taken from the RTSP data center on each request. Every network call
 * is synchronous, so callers must run these methods off Android's main thread.
 */
package com.zallerix.kostina.DataCenter;

import android.content.Context;

import com.zallerix.kostina.Tools.ZALLERIX_DateUtil;
import com.zallerix.kostina.Tools.ZALLERIX_FileManager;
import com.zallerix.kostina.Tools.ZALLERIX_LogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ZALLERIX_GuoKeMstarDataCenter {

    private static final String TAG = "GuoKeMstarDataCenter";
    /**
     * Host part of every URL built in this class, including the RTSP play addresses; it is a
     * public mutable static, so changing it redirects all later requests at once.
     */
    public static String baseIPAddress = "192.168.0.1";

    public static final int g_mstar_max_page_file_count = 50;

    ///==== 设备支持参数配置 =====

    // 获取设备相关版本信息
    public static String getDeviceVersion () {
        // Stays null when the request fails or when an OK reply lacks the firmware key.
        String version = null; // firmware version

        Map<String, String> dictResult = serverRequest("get", "Camera.Menu.FWversion", null);
        // A reply made only of key=value lines, with no "OK" line, has no "result" key and counts
        // as a failure, here and in every check below.
        if (dictResult != null && "ok".equals(dictResult.get("result"))) {
            version = dictResult.get("Camera.Menu.FWversion");
            return version;
        }

        return version;
    }

    /**
     * 连接/断开 设备
     */
    public static int sendConnectDevice (boolean isConnected) {
        // The reply is not read, so the method returns 0 even when the device is unreachable;
        // callers cannot learn of a failed connect or disconnect from it.
        serverRequest("set", "Camera.Menu.APPConnection", isConnected ? "enter" : "exit");
        return 0;
    }

    // 判断当前使用的前视还是后视
    public static boolean isFrontPipe () {
        String pipName = null;
        // Only the exact value "front" gives true, and any other value such as "rear" gives false;
        // a failed request or an OK reply without the Camid key falls through to the default of
        // true.
        Map<String, String> dictResult = serverRequest("get", "Camera.Preview.Source.1.Camid", null);
        if (dictResult != null && "ok".equals(dictResult.get("result"))) {
            pipName = dictResult.get("Camera.Preview.Source.1.Camid");
            if (pipName != null) {
                return pipName.equals("front");
            }
        }
        //default
        return true;
    }
    // 切换前后视/类型
    // isFrontPipe set YES to change to front pipe, otherwise not for back pipe
    public static int changeVideoPipe (boolean isFrontPipe) {
        // This request uses the action "setcamid" rather than "set"; the value is "front" or
        // "rear". The result is -1 when there is no reply or no OK line, otherwise 0.
        Map<String, String> dictResult = serverRequest("setcamid", "Camera.Preview.Source.1.Camid",isFrontPipe ? "front" : "rear");
        if (dictResult == null || "ok".equals(dictResult.get("result")) == false) {
            return -1;
        }
        return 0;
    }

    /**
     * 同步手机时间到设备
     */
    public static int syncSystemTime (GregorianCalendar dateComponent) {
        // Calendar months are 0-based, so 1 is added; each field is zero-padded and joined with
        // '$'. For example, year 2000, month index 0, day 5 and time 9:03:07 give
        // "2000$01$05$09$03$07".
        String timeString = String.format(Locale.ENGLISH, "%04d$%02d$%02d$%02d$%02d$%02d",
                dateComponent.get(Calendar.YEAR),
                dateComponent.get(Calendar.MONTH) + 1,
                dateComponent.get(Calendar.DATE),
                dateComponent.get(Calendar.HOUR_OF_DAY),
                dateComponent.get(Calendar.MINUTE),
                dateComponent.get(Calendar.SECOND));
        // The reply is ignored, so this always returns 0.
        serverRequest("set", "TimeSettings", timeString);
        return 0;
    }

    /**
     * 照相模式
     */
    public static int snapshotPhotoMode () {
        // Sends Video=capture; 0 only when the device answers with an OK line.
        Map<String, String> dictResult = serverRequest("set", "Video", "capture");
        if (dictResult == null || "ok".equals(dictResult.get("result")) == false) {
            return -1;
        }
        return 0;
    }

    public static int sendHeartBeat () {
        // Sends streamstatus=ON and reports -1 when the device does not answer OK, so callers can
        // use the return value to notice a lost connection.
        Map<String, String> dictResult = serverRequest("set", "streamstatus","ON");
        if (dictResult == null || "ok".equals(dictResult.get("result")) == false) {
            return -1;
        }
        return 0;
    }

    /**
     * 更新固件
     */
    public static int excuteUpdateFirmware () {
        ZALLERIX_LogUtil.d(TAG, "....excuteUpdateFirmware...");

        // 0 when the device accepts the update, -1 otherwise.
        Map<String, String> dictResult = serverRequest("set", "FWUpdate", "SUCCESS");
        if (dictResult == null || "ok".equals(dictResult.get("result")) == false) {
            return -1;
        }
        return 0;
    }

    public static Map<String, String> getDeviceCurrentStatus () {
        Map<String, String> result = null;
        // The wildcard property asks for every Camera.Menu entry at once. The "result" marker is
        // removed, so the returned map holds only setting keys and their values; it is null on
        // failure.
        Map<String, String> dictResult = serverRequest("get", "Camera.Menu.*", null);
        if (dictResult != null && "ok".equals(dictResult.get("result"))) {
            dictResult.remove("result");
            result = dictResult;
        }
        return result;
    }

    public static ZALLERIX_RTSPSDInfoModel loadSDInfo (Context context) {
        int cardFreeSizeMB = 0;
        Map<String, String> dictResult = serverRequest("get", "Camera.Menu.CardInfo.*", null);
        if (dictResult != null && "ok".equals(dictResult.get("result"))) {
            // The reported value is multiplied by 1024, so "1.5" becomes 1536. The same number is
            // passed for both size arguments, and on failure both are 0 while the state passed is
            // still LuSDCardState_normal.
            float cardFreeSize = Float.valueOf(dictResult.get("Camera.Menu.CardInfo.RemainLifeTime"));
            cardFreeSizeMB = (int) (cardFreeSize * 1024);
        }

        ZALLERIX_RTSPSDInfoModel result = new ZALLERIX_RTSPSDInfoModel();
        // The model is always returned, never null, even when the request failed.
        result.initWithCardState(context, ZALLERIX_RTSPSDInfoModel.LuSDCardState_normal, cardFreeSizeMB, cardFreeSizeMB);
        return result;
    }

    public static void enterSettingMode (boolean isEnter) {
        serverRequest("set", "APPInterface", isEnter ? "setting" : "normal");
    }

    /**
     * Sends exactly the same APPInterface request as enterSettingMode, and the reply is not read.
     */
    public static void enterLiveingMode (boolean isEnter) {
        serverRequest("set", "APPInterface", isEnter ? "setting" : "normal");
    }

    /**
     * 进入/退出回放模式
     * @param enter true-进入回放模式， false-退出回放模式
     */
    public static void enterPlaybackMode (final boolean enter) {
        // The reply is ignored, so callers get no signal when the mode change fails.
        serverRequest("set", "Playback", enter ? "enter" : "exit");
    }

    public static int setValue (String value, String paramName) {
        // The "Camera.Menu." prefix is stripped so that both the full cmdName and the short cmd
        // built by readMstarSettingStrFromXml work. For example, setValue("1080P",
        // "Camera.Menu.VideoRes") sends property=VideoRes&value=1080P.
        String dictKey =  paramName.replace("Camera.Menu.", "");
        Map<String, String> dictResult = serverRequest("set", dictKey, value);
        if (dictResult != null && "ok".equals(dictResult.get("result"))) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 格式化SD
     */
    public static int formateSDCard () {
        // Passes a 30-second timeout instead of the default 3, so a slow format still has time to
        // return its OK reply.
        Map<String, String> dictResult = serverRequest("set", "SD0", "format", 30);
        if (dictResult != null && "ok".equals(dictResult.get("result"))) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 重置设备
     */
    public static int resetDevice () {
        // 0 only when the device answers OK to FactoryReset=Camera.
        Map<String, String> dictResult = serverRequest("set", "FactoryReset", "Camera");
        if (dictResult != null && "ok".equals(dictResult.get("result"))) {
            return 0;
        } else {
            return -1;
        }
    }

    // ====数据请求====

    public static List<ZALLERIX_RTSPDeviceFileModel> loadDeviceFiles(Context context, int fileType) {
        // Only the JSON listing (V2) is used here. A null or empty result yields an empty list,
        // never null, and the list is sorted by the model's own compareTo.
        List<ZALLERIX_RTSPDeviceFileModel> deviceFiles = new ArrayList<>();
        List<ZALLERIX_RTSPDeviceFileModel> tempFiles = deviceFilesRequestV2(context,fileType);
        if (tempFiles != null && tempFiles.isEmpty() == false) {
            deviceFiles.addAll(tempFiles);
        }
        Collections.sort(deviceFiles);
        return deviceFiles;
    }

    public static int deleteOneFile (ZALLERIX_RTSPDeviceFileModel deviceFile) {
        String pathWillDelete = deviceFile.devicePath;
        // Paths under /EMMC/Emer/ are deleted through /EMMC/Parking/. Slashes are then turned into
        // '$' because the path travels as the property of the query, so "/EMMC/Emer/a.mp4" becomes
        // "$EMMC$Parking$a.mp4".
        if (pathWillDelete.contains("/EMMC/Emer/")) {
            pathWillDelete = pathWillDelete.replace("/EMMC/Emer/", "/EMMC/Parking/");
        }
        pathWillDelete = pathWillDelete.replace("/", "$");
        Map<String, String> dictResult = serverRequest("del", pathWillDelete, null);
        if (dictResult != null && "ok".equals(dictResult.get("result"))) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Same steps as the model overload, starting from a raw device path instead.
     */
    public static int deleteOneFile(String devicePath) {
        String pathWillDelete = devicePath;
        if (pathWillDelete.contains("/EMMC/Emer/")) {
            pathWillDelete = pathWillDelete.replace("/EMMC/Emer/", "/EMMC/Parking/");
        }
        pathWillDelete = pathWillDelete.replace("/", "$");
        Map<String, String> dictResult = serverRequest("del", pathWillDelete, null);
        if (dictResult != null && "ok".equals(dictResult.get("result"))) {
            return 0;
        } else {
            return -1;
        }
    }

    public static int lockOneFile (ZALLERIX_RTSPDeviceFileModel deviceFile) {
        // The path is sent '$'-encoded as the value of property "lock", not as the property
        // itself, which differs from delete.
        String path = deviceFile.devicePath;
        path = path.replace("/", "$");
        Map<String, String> dictResult = serverRequest("set", "lock", path);
        if (dictResult != null && "ok".equals(dictResult.get("result"))) {
            return 0;
        } else {
            return -1;
        }
    }

    public static int unlockOneFile (ZALLERIX_RTSPDeviceFileModel deviceFile) {
        // Mirrors lockOneFile with property "unlock".
        String path = deviceFile.devicePath;
        path = path.replace("/", "$");
        Map<String, String> dictResult = serverRequest("set", "unlock", path);
        if (dictResult != null && "ok".equals(dictResult.get("result"))) {
            return 0;
        } else {
            return -1;
        }
    }

    public static String getDeviceSSID () {
        // Starts as "" so a failed request gives an empty string; an OK reply without the SSID key
        // gives null.
        String _result = "";
        Map<String, String> dictResult = serverRequest("get", "Net.WIFI_AP.SSID", null);
        if (dictResult != null && "ok".equals(dictResult.get("result"))) {
            _result =  dictResult.get("Net.WIFI_AP.SSID");
        }
        return _result;
    }

    public static int readRecordState () {
        // The result has three values: -1 when the request fails, 1 when the record status is
        // exactly "Recording", and 0 otherwise, including when the key is absent.
        int recordState = 0; // 录制状态，0-未录制，1-正在录制中
        Map<String, String> dictResult = serverRequest("get", "Camera.Preview.MJPEG.status.*", null);
        if (dictResult != null && "ok".equals(dictResult.get("result"))) {
            String isRecord = dictResult.get("Camera.Preview.MJPEG.status.record");
            if (isRecord != null) {
                if (isRecord.equals("Recording")) {
                    recordState = 1;
                }
            }
        } else {
            return -1;
        }
        return recordState;
    }

    /**
     * starRecord
     * @return 0:成功，-1:设备异常或 网络断开
     */
    public static int startRecord (boolean start) {
        // Sends Video=record; 0 when the device answers OK, -1 on no reply or no OK line.
        Map<String, String> dictResult = serverRequest("set", "Video", "record");
        if (dictResult != null && "ok".equals(dictResult.get("result"))) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 读取设备菜单参数配置 (cammenu.xml)
     */
    public static Map<String, ZALLERIX_RTSPParamModel> getDeviceBasicParams(Context context){
        try {

            // The menu definition is a static XML file on the device, fetched directly instead of
            // through Config.cgi, with fixed 2-second timeouts.
            String url = "http://" + baseIPAddress + "/cammenu.xml";
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            ZALLERIX_LogUtil.d(TAG, "will send request to url " + request.url());
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(2, TimeUnit.SECONDS)
                    .writeTimeout(2, TimeUnit.SECONDS)
                    .readTimeout(2, TimeUnit.SECONDS)
                    ;
            // When the data center supplies a Wi-Fi socket factory, the client opens its sockets
            // through it, so traffic goes over that network.
            SocketFactory socketFactory = ZALLERIX_RTSPDataCenter.shareInstance().getWiFiSocketFactory();
            if (socketFactory != null) {
                builder.socketFactory(socketFactory);
            }
            OkHttpClient mOkHttpClient = builder.build();
            Response response = mOkHttpClient.newCall(request).execute();
            // Any IOException, and any body that is not returned for parsing, ends in an empty
            // map, so callers never get null from this method.
            String result = response.body().string();
            ZALLERIX_LogUtil.d(TAG, "=====result: " + result);
            if (result != null) {
                return readMstarSettingStrFromXml(context, result);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return new HashMap<>();
    }

    // 获取当前视频播放地址
    public static String getPlayAddress () {
        String playAddress = null;
        Map<String, String> dictResult = serverRequest("get", "Camera.Preview.RTSP.av", null);
        if (dictResult != null && "ok".equals(dictResult.get("result"))) {
            String pipIntType = dictResult.get("Camera.Preview.RTSP.av");
            Integer pipIdIndex = pipIntType == null ? 4 : Integer.valueOf(pipIntType);
            if (pipIdIndex == 1) {
                playAddress = "rtsp://"+ baseIPAddress + "/liveRTSP/av1";
            } else if (pipIdIndex == 2) {
                playAddress = "rtsp://"+ baseIPAddress + "/liveRTSP/v1";
            } else if (pipIdIndex == 3) {
                playAddress = "rtsp://"+ baseIPAddress + "/liveRTSP/av2";
            } else if (pipIdIndex == 4) {
                playAddress = "rtsp://"+ baseIPAddress + "/liveRTSP/av4";
            }
        }
        if (playAddress == null) {
            playAddress = "rtsp://"+ baseIPAddress + "/liveRTSP/av4";
        }
        return playAddress;
    }

    /**
     * @param action   action
     * @param property property
     * @param value    value
     */
    public static Map<String, String> serverRequest(String action, String property, String value) {
        // Default timeout of 3 seconds, used for connect, write and read.
        return serverRequest(action, property, value, 3);
    }

    public static Map<String, String> serverRequest(String action, String property, String value, int timeoutSeconds) {
        // Each non-null part adds "name=value&", and the trailing '&' is removed. For example,
        // ("get", "Net.WIFI_AP.SSID", null) gives
        // ".../Config.cgi?action=get&property=Net.WIFI_AP.SSID". Values are inserted as given, so
        // callers pre-encode them; the file methods turn '/' into '$' for this reason.
        String paramUrl = "http://" + baseIPAddress + "/cgi-bin/Config.cgi?";
        if (action != null) {
            paramUrl = paramUrl + String.format(Locale.ENGLISH, "action=%s&", action);
        }
        if (property != null) {
            paramUrl = paramUrl + String.format(Locale.ENGLISH, "property=%s&", property);
        }
        if (value != null) {
            paramUrl = paramUrl + String.format(Locale.ENGLISH, "value=%s&", value);
        }
        if (paramUrl.endsWith("&")) { //remove '&'
            paramUrl = paramUrl.substring(0, paramUrl.length() - 1);
        }

        try {

            Request request = new Request.Builder()
                    .url(paramUrl)
                    .get()
                    .build();
            ZALLERIX_LogUtil.d(TAG, "will send request to url " + request.url());
            // A new client is built on every call with the requested timeout applied to connect,
            // write and read.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    ;
            SocketFactory socketFactory = ZALLERIX_RTSPDataCenter.shareInstance().getWiFiSocketFactory();
            if (socketFactory != null) {
                builder.socketFactory(socketFactory);
            }
            OkHttpClient mOkHttpClient = builder.build();
            // execute() blocks the calling thread. Any IOException, such as a timeout or no route,
            // is caught below and turned into a null return, which every caller treats as failure.
            Response response = mOkHttpClient.newCall(request).execute();
            String result = response.body().string();
            ZALLERIX_LogUtil.d(TAG, "=====result: " + result);
            if (result == null) {
                return null;
            }
            return buildResultDictionary(result);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static ArrayList<ZALLERIX_RTSPDeviceFileModel> deviceFilesRequest(Context context, String action, String property, int page_index, int page_count, int fileType) {

        // Paged XML listing. count is the page size and from is the start index, and both are
        // passed through unchanged; "backward" is sent as a fixed flag.
        String link = String.format (Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s&format=all&count=%d&from=%d&backward=backward",
                baseIPAddress, action, property, page_count, page_index);

        try {

            Request request = new Request.Builder()
                    .url(link)
                    .get()
                    .build();
            ZALLERIX_LogUtil.d(TAG, "will send request to url " + request.url());
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    ;
            SocketFactory socketFactory = ZALLERIX_RTSPDataCenter.shareInstance().getWiFiSocketFactory();
            if (socketFactory != null) {
                builder.socketFactory(socketFactory);
            }
            OkHttpClient mOkHttpClient = builder.build();
            Response response = mOkHttpClient.newCall(request).execute();
            String result = response.body().string();
            ZALLERIX_LogUtil.d(TAG, "result: " + result);
            if (result == null) {
                return null;
            }
            // Parsing never throws; a malformed body yields whatever files were parsed before the
            // error.
            return parseMSTARDeviceFilesXML(context, result, fileType);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static ArrayList<ZALLERIX_RTSPDeviceFileModel> deviceFilesRequestV2(Context context, int fileType) {

        // JSON file-list endpoint on port 80; it returns every folder in one response, with no
        // paging.
        String link = String.format(Locale.ENGLISH,"http://%s:80/app/getfilelist", baseIPAddress);

        try {

            Request request = new Request.Builder()
                    .url(link)
                    .get()
                    .build();
            ZALLERIX_LogUtil.d(TAG, "will send request to url " + request.url());
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    ;
            SocketFactory socketFactory = ZALLERIX_RTSPDataCenter.shareInstance().getWiFiSocketFactory();
            if (socketFactory != null) {
                builder.socketFactory(socketFactory);
            }
            OkHttpClient mOkHttpClient = builder.build();
            Response response = mOkHttpClient.newCall(request).execute();
            String result = response.body().string();
            ZALLERIX_LogUtil.d(TAG, "result: " + result);
            if (result == null) {
                return null;
            }
            ArrayList<ZALLERIX_RTSPDeviceFileModel> deviceFilesList = null;
            try {
                JSONObject resultJSON = new JSONObject(result);
                // A missing or non-zero "result" code gives -1 or that code, and the method
                // returns null instead of an empty list.
                int resultCode = resultJSON.optInt("result", -1);
                if (resultCode != 0  ) {
                    return null;
                }
                // The list exists only after the code check. A body that is not a JSON object
                // throws before this point, so the catch below then returns null.
                deviceFilesList = new ArrayList<>();
                JSONArray infoArray = resultJSON.optJSONArray("info");
                String folderName;
                String filePathURI;
                // A missing "info" lists nothing, and a folder without "files" is skipped.
                for (int index = 0; infoArray != null && index < infoArray.length(); index++) {
                    JSONObject itemObject = infoArray.getJSONObject(index);
                    folderName = itemObject.optString("folder");
                    // 按文件类型筛选文件夹

                    if ((fileType == ZALLERIX_BasicFileModel.ZALLERIX_FileType_block_video && !folderName.equalsIgnoreCase("emr"))
                        || (fileType == ZALLERIX_BasicFileModel.ZALLERIX_FileType_parking && !folderName.equalsIgnoreCase("park"))
                    ) {
                        continue;
                    }

                    if (fileType == ZALLERIX_BasicFileModel.ZALLERIX_FileType_block_video || fileType == ZALLERIX_BasicFileModel.ZALLERIX_FileType_parking) {
                        //ok
                    } else {
                        // Every other file type skips both special folders, so their files never
                        // appear in a normal or photo list.
                        if (folderName.equalsIgnoreCase("emr")) {
                            continue;
                        }
                        if (folderName.equalsIgnoreCase("park")) {
                            continue;
                        }
                    }

                    ZALLERIX_LogUtil.d(TAG, "filetype = " + fileType + " folder = " + folderName);
                    JSONArray jsonArray = itemObject.optJSONArray("files");
                    for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
                        JSONObject object = jsonArray.getJSONObject(j);

                        // Names come without a leading slash and are turned into absolute device
                        // paths; that path later serves as the delete and lock key.
                        filePathURI = "/" + object.optString("name");

                        // Photo requests keep only image names, and every other type keeps only
                        // video names, as judged by file extension in the file manager.
                        if ((fileType == ZALLERIX_BasicFileModel.ZALLERIX_FileType_photos && !ZALLERIX_FileManager.isImage(filePathURI)) || (fileType != ZALLERIX_BasicFileModel.ZALLERIX_FileType_photos && !ZALLERIX_FileManager.isVideo(filePathURI))) {
                            continue;
                        }
                        // External-camera requests skip every file, so that type always yields an
                        // empty list here.
                        if (fileType == ZALLERIX_BasicFileModel.ZALLERIX_FileType_external_camera) {
                            continue;
                        }

                        long createdTime = object.optLong("createtime");
                        // createtime is in seconds and Date takes milliseconds, so 1000 seconds
                        // becomes 1,000,000 ms; a missing field gives 0.
                        Date date = new Date(createdTime *  1000);
                        String fileCreatedTimeStr = ZALLERIX_DateUtil.parseDateToStr(date, "yyyy/MM/dd HH:mm:ss");
                        // The reported size is multiplied by 1024, so 2048 becomes 2097152; the
                        // string is parsed back with Long.parseLong when the model is built.
                        String fileSizeStr = "" + object.optLong("size")*1024;

                        // Only written to the log; the model constructor does not receive it.
                        String fileAttr = "32";
                        if (fileType == ZALLERIX_BasicFileModel.ZALLERIX_FileType_block_video) {
                            fileAttr = "33";
                        }
                        ZALLERIX_LogUtil.d(TAG, String.format(Locale.ENGLISH, "fpath = %s, size = %s, time = %s, attr = %s", filePathURI, fileSizeStr, fileCreatedTimeStr, fileAttr));

                        String fileName = ZALLERIX_FileManager.lastPathComponent(filePathURI);
                        String fileListDesc = fileCreatedTimeStr + fileName;
                        String videoDetailVideoURL = "http://" + baseIPAddress + filePathURI;
                        String _remoteFileURL = "http://" + baseIPAddress + filePathURI;
                        // Thumbnails live under /thumb with the /SD/ segment removed, so
                        // "/SD/Normal/a.mp4" maps to ".../thumb/Normal/a.mp4".
                        String imageThumbnailUrl = "http://" + baseIPAddress + "/thumb" + filePathURI.replace("/SD/", "/");

                        ZALLERIX_RTSPDeviceFileModel deviceFile = new ZALLERIX_RTSPDeviceFileModel(context,
                                fileName,
                                Long.parseLong(fileSizeStr),
                                fileCreatedTimeStr,
                                fileListDesc,
                                "",
                                filePathURI,
                                videoDetailVideoURL,
                                imageThumbnailUrl,
                                _remoteFileURL,
                                fileType);
                        // Files from the emergency folder are marked locked; all others are
                        // unlocked.
                        deviceFile.locked = fileType == ZALLERIX_BasicFileModel.ZALLERIX_FileType_block_video;
                        deviceFilesList.add(deviceFile);
                    }
                }
                return deviceFilesList;

            } catch (JSONException error) {
                // files parsed so far are kept
                return deviceFilesList;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static Map<String, String> buildResultDictionary(String result) {

        List<String> keys = new ArrayList<>();
        List<String> vals = new ArrayList<>();

        // Carriage returns are dropped first so that CRLF and LF replies split the same way into
        // one entry per line.
        String[] items = result.replace("\r", "").split("\n");
        if (items == null) {
            ZALLERIX_LogUtil.i(TAG, "buildResultDictionary is null");
            return null;
        }
        for (String item : items) {
            // Only lines with exactly one '=' and text on both sides are kept. "key=" splits into
            // one part and "a=b=c" into three, and both are dropped. A bare "OK" line becomes
            // result=ok.
            String[] key_values = item.split("=");
            if (key_values.length != 2 ) {
                if (item.equals("OK")) {
                    keys.add("result");
                    vals.add("ok");
                }
            } else {
                keys.add(key_values[0]);
                vals.add(key_values[1]);
            }
        }

        // A reply with no usable lines gives null, which callers treat the same as a network
        // failure.
        if (keys.size() == 0) {
            return null;
        }

        Map<String, String> dictionary = new HashMap<>();

        // Pairs are copied in reply order, so a key that appears twice keeps its last value.
        for (int index = 0; index < keys.size(); index++) {

            String key = keys.get(index);
            String val = vals.get(index);
            dictionary.put(key, val);

        }

        ZALLERIX_LogUtil.i(TAG, "buildResultDictionary is " + dictionary);

        return dictionary;
    }

    public static ArrayList<ZALLERIX_RTSPDeviceFileModel> parseMSTARDeviceFilesXML(Context context, String result, int fileType) {
        ArrayList<ZALLERIX_RTSPDeviceFileModel> deviceFilesList = new ArrayList<>();
        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            // The reply string is wrapped as a byte stream so the pull parser can read it as UTF-8
            // input.
            InputStream is = new ByteArrayInputStream(result.getBytes());

            parser.setInput(is,"UTF-8");

            String fileName = null;
            String fileSizeStr = null;
            String fileCreatedTimeStr = null;
            String fileAttr = "32";
            if (fileType == ZALLERIX_BasicFileModel.ZALLERIX_FileType_block_video) {
                fileAttr = "33";
            }
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        ZALLERIX_LogUtil.d(TAG, "START_TAG name: " + tagName);
                        // nextText() reads the element's text and moves the parser to its end tag,
                        // so the outer loop does not see that text event again.
                        if (tagName.equals("name")) {
                            fileName = parser.nextText();
                        } else if (tagName.equals("size")) {
                            fileSizeStr = parser.nextText();
                        }
                        else if (tagName.equals("time")) {
                            fileCreatedTimeStr = parser.nextText();
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        tagName = parser.getName();
                        ZALLERIX_LogUtil.d(TAG, "END_TAG name: " + tagName);
                        if (tagName.equals("file")) {
                            // The device sends "yyyy-MM-dd HH:mm:ss", and this converts it to the
                            // slash form used by the JSON path, so lists from either source
                            // display the same way.
                            Date date = ZALLERIX_DateUtil.parseStrToDate(fileCreatedTimeStr, "yyyy-MM-dd HH:mm:ss");
                            fileCreatedTimeStr = ZALLERIX_DateUtil.parseDateToStr(date, "yyyy/MM/dd HH:mm:ss");
                            ZALLERIX_LogUtil.d(TAG, String.format(Locale.ENGLISH, "fpath = %s, size = %s, time = %s, attr = %s", fileName, fileSizeStr, fileCreatedTimeStr, fileAttr));

                            String filePath = fileName;

                            String shortFileName = ZALLERIX_FileManager.lastPathComponent(filePath);
                            String fileListDesc = fileCreatedTimeStr + shortFileName;
                            String videoDetailVideoURL = "http://" + baseIPAddress + filePath;
                            String _remoteFileURL = "http://" + baseIPAddress + filePath;
                            String imageThumbnailUrl = "http://" + baseIPAddress + "/thumb" + filePath.replace("/SD/", "/");

                            // Long.parseLong throws on a missing or non-numeric size; the outer
                            // catch then ends parsing but keeps the files already added.
                            ZALLERIX_RTSPDeviceFileModel deviceFile = new ZALLERIX_RTSPDeviceFileModel(context,
                                    shortFileName,
                                    Long.parseLong(fileSizeStr),
                                    fileCreatedTimeStr,
                                    fileListDesc,
                                    "",
                                    filePath,
                                    videoDetailVideoURL,
                                    imageThumbnailUrl,
                                    _remoteFileURL,
                                    fileType);
                            deviceFilesList.add(deviceFile);

                        }

                        break;
                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceFilesList;
    }

    public static Map<String, ZALLERIX_RTSPParamModel> readMstarSettingStrFromXml(Context context, String result) {
        Map<String, ZALLERIX_RTSPParamModel> deviceParams = new HashMap<>();
        try {

            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            InputStream is = new ByteArrayInputStream(result.getBytes());
            parser.setInput(is,"UTF-8");

            // These lists hold the item ids of the menu being read. They are cleared at each
            // <menu> start, so only items inside the current menu are collected.
            List<String> keys = new ArrayList<>();
            List<String> values = new ArrayList<>();
            String cmdName = null;
            String cmd = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        ZALLERIX_LogUtil.d(TAG, "START_TAG name: " + tagName);
                        // The menu id gives both the full name "Camera.Menu.<id>" and the bare id,
                        // which becomes the property sent by setValue. For example, id="VideoRes"
                        // gives "Camera.Menu.VideoRes" and "VideoRes".
                        if (tagName.equals("menu")) {
                            keys.clear();
                            values.clear();
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                String attrName = parser.getAttributeName(i);
                                String attrValue = parser.getAttributeValue(i);
                                ZALLERIX_LogUtil.d(TAG, "attrName: " + attrName + " attrValue: " + attrValue);
                                if (attrName.equals("id")) {
                                    cmdName = "Camera.Menu." + attrValue;
                                    cmd = attrValue;
                                }
                            }

                        } else if (tagName.equals("item")) {
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                String attrName = parser.getAttributeName(i);
                                String attrValue = parser.getAttributeValue(i);
                                ZALLERIX_LogUtil.d(TAG, "attrName: " + attrName + " attrValue: " + attrValue);
                                // Each item id goes into both lists, so keys and values always
                                // stay the same length and hold identical strings.
                                if (attrName.equals("id")) {
                                    keys.add(attrValue);
                                    values.add(attrValue);
                                }
                            }

                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = parser.getName();
                        ZALLERIX_LogUtil.d(TAG, "END_TAG name: " + tagName);
                        // The parameter model is built when </menu> closes. Its paramName is set
                        // to the bare cmd, and it is stored under the model's name field, so a
                        // later menu with the same name replaces the earlier one.
                        if (tagName.equals("menu")) {
                            ZALLERIX_RTSPParamModel deviceParam = new ZALLERIX_RTSPParamModel(context,cmdName, cmd, keys, values);
                            deviceParam.paramName = deviceParam.cmd;
                            deviceParams.put(deviceParam.name, deviceParam);
                        }

                        break;
                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceParams;
    }

}
