/*
 * Talks to a camera device over HTTP on the local network. Most operations call serverRequest,
 * which builds a Config.cgi query from an action, a property and a value. It sends the query with
 * OkHttp, through the socket factory that ZALLERIX_RTSPDataCenter supplies, and
 * buildResultDictionary turns the plain-text reply into a key/value map. Callers check that map
 * for result=ok and return 0, true or a value, and otherwise -1, null or a default. File listings
 * and the settings menu come back as XML instead, and XmlPullParser turns them into file models
 * and parameter models. All state is static, and baseIPAddress is read on every request.
 */
package com.zallerix.kostina.DataCenter;

import android.content.Context;

import com.zallerix.kostina.Tools.ZALLERIX_DateUtil;
import com.zallerix.kostina.Tools.ZALLERIX_FileManager;
import com.zallerix.kostina.Tools.ZALLERIX_LogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Every member is static and there is no instance state; each network call uses OkHttp's
 * synchronous execute, so it blocks the calling thread until a reply arrives or the timeout
 * expires.
 */
public class ZALLERIX_MstarDataCenter {
    private static final String TAG = "MstarDataCenter";
    /**
     * Host part of every URL built here, including the RTSP play addresses; reassigning it affects
     * every request that starts afterwards.
     */
    public static String baseIPAddress = "192.72.1.1";

    /**
     * Page size for file listings: loadDeviceFiles asks for this many files per request and asks
     * again whenever a page comes back this full.
     */
    public static final int g_mstar_max_page_file_count = 50;

    /**
     * Returns the reply for Camera.Menu.FWversion, or null when the request fails, lacks result=ok
     * or omits that key.
     */
    public static String getDeviceVersion() {
        String version = null;
        Map<String,String> result = serverRequest("get", "Camera.Menu.FWversion",null);
        if (result != null && "ok".equals(result.get("result"))) {
            version = result.get("Camera.Menu.FWversion");
        }
        return version;
    }

    /**
     * The reply is not inspected, so the return is 0 whether or not the device accepted enter or
     * exit.
     */
    public static int sendConnectDevice(boolean enter) {
        Map<String,String> result = serverRequest("set","Camera.Menu.APPConnection",enter?"enter":"exit");
        return 0;
    }

    /**
     * Defaults to true (front) when the request fails or the Camid key is missing; only a reported
     * value other than "front" gives false.
     */
    public static boolean isFrontPipe() {
        Map<String,String> result = serverRequest("get","Camera.Preview.Source.1.Camid",null);
        if (result != null && "ok".equals(result.get("result"))) {
            String camid =  result.get("Camera.Preview.Source.1.Camid");
            if (camid != null) {
                return camid.equals("front");
            }else {
                return true;
            }
        }else {
            return true;
        }
    }

    /**
     * Uses the setcamid action rather than set; 0 on result=ok, otherwise -1.
     */
    public static int changeVideoPipe(boolean front) {
        Map<String,String> result = serverRequest("setcamid","Camera.Preview.Source.1.Camid",front?"front":"rear");
        if (result != null && "ok".equals(result.get("result"))) {
            return 0;
        }
        return -1;
    }

    /**
     * Calendar.MONTH counts from 0, hence the +1: a month index of 2 is sent as 03. Each field is
     * zero padded and joined with $, giving yyyy$MM$dd$HH$mm$ss; the reply is ignored and 0 is
     * returned.
     */
    public static int syncSystemTime(GregorianCalendar calendar) {
        serverRequest("set", "TimeSettings", String.format(Locale.ENGLISH, "%04d$%02d$%02d$%02d$%02d$%02d",
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));
        return 0;
    }

    /**
     * Requests a capture through the Video property with the get action; a null map and any reply
     * without an OK line both give -1.
     */
    public static int snapshotPhotoMode() {
        Map<String,String> result = serverRequest("get", "Video","capture");
        if (result != null) {
            String res = result.get("result");
            if ("ok".equals(res)) {
                return 0;
            }
        }
        return -1;
    }

    public static int sendHeartBeat() {
        Map<String,String> result = serverRequest("set","streamstatus","ON");
        if (result != null) {
            String res = result.get("result");
            if ("ok".equals(res)) {
                return 0;
            }
        }
        return -1;
    }

    public static int excuteUpdateFirmware() {
        ZALLERIX_LogUtil.d(TAG, "....excuteUpdateFirmware...");
        Map<String,String> result = serverRequest("set", "FWUpdate","SUCCESS");
        if (result != null) {
            String res = result.get("result");
            if ("ok".equals(res)) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * Fetches every menu property with the wildcard Camera.Menu.* and removes the result key, so
     * the returned map holds only property/value pairs; null on failure.
     */
    public static Map<String,String> getDeviceCurrentStatus() {
        Map<String,String> result = serverRequest("get","Camera.Menu.*", null);
        if (result != null && "ok".equals(result.get("result"))) {
            result.remove("result");
            return result;
        }
        return null;
    }

    public static ZALLERIX_RTSPSDInfoModel loadSDInfo(Context context) {
        int g_sdCard_free_space = 0;
        int g_sdCard_total_space = 0;
        Map<String,String> res = serverRequest("get","Camera.SDFreeSpace", null);
        if (res != null && "ok".equals(res.get("result"))) {
            // Each size stays 0 when its request fails; a reply that is not an integer makes
            // Integer.valueOf throw NumberFormatException, which is not caught here.
            g_sdCard_free_space =  Integer.valueOf(res.get("Camera.SDFreeSpace"));
        }

        res = serverRequest("get","Camera.SDTotalSpace", null);
        if (res != null && "ok".equals(res.get("result"))) {
            g_sdCard_total_space =  Integer.valueOf(res.get("Camera.SDTotalSpace"));
        }
        ZALLERIX_RTSPSDInfoModel info = new ZALLERIX_RTSPSDInfoModel();
        // The card state passed is always the normal one; only the two sizes vary.
        info.initWithCardState(context, ZALLERIX_RTSPSDInfoModel.LuSDCardState_normal,g_sdCard_total_space, g_sdCard_free_space);
        return info;
    }

    /**
     * The reply is discarded, so the caller learns nothing about whether the mode changed.
     */
    public static void enterSettingMode(boolean enter) {
        Map<String,String> result = serverRequest("set", "Setting",enter?"enter":"exit");
    }

    public static void enterPlaybackMode(boolean enter) {
        Map<String,String> result = serverRequest("set", "Playback",enter?"enter":"exit");
    }

    public static int setValue(String value, String fullItemName) {
        Map<String,String> result = new HashMap<>();
        // Strips the Camera.Menu. prefix that readMstarSettingStrFromXml adds to menu ids, so a
        // key Camera.Menu.X is sent as property X.
        String itemName = fullItemName.replace("Camera.Menu.", "");
        result = serverRequest("set", itemName, value);
        if (result != null) {
            String res = result.get("result");
            if ("ok".equals(res)) {
                return 0;
            }
        }
        return -1;
    }

    public static int formateSDCard() {
        // Uses a 6 second timeout instead of the default 3.
        Map<String,String> result = serverRequest("set", "SD0","format",6);
        if (result != null) {
            String res = result.get("result");
            if ("ok".equals(res)) {
                return 0;
            }
        }
        return -1;
    }

    public static int resetDevice() {
        Map<String,String>  result = serverRequest("set", "FactoryReset", "Camera");
        if (result != null) {
            String res = result.get("result");
            if ("ok".equals(res)) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * Collects files for each of the three kinds and both locations, six paged listings in all;
     * the location is sent as the CGI action and the kind as the property.
     */
    public static List<ZALLERIX_RTSPDeviceFileModel> loadDeviceFiles(Context context, int fileType) {
        List<ZALLERIX_RTSPDeviceFileModel> result = new ArrayList<>();

        String fileProperties[] = {"Normal", "Parking", "Event"};
        List<String> fileKinds = Arrays.asList(fileProperties);

        String locationProperites[] = {"dir", "reardir"};
        List<String> locations = Arrays.asList(locationProperites);
        for (String property : fileKinds) {
            for (String location : locations) {
                List<ZALLERIX_RTSPDeviceFileModel> fileList = new ArrayList<>();
                int curCount = 0;
                // Pages through one kind and location until a page comes back short. The offset is
                // the number of files gathered so far. For example, 120 files arrive as pages of
                // 50, 50 and 20, and the short page of 20 ends the loop. A failed request counts as
                // an empty page, so it ends the loop too.
                do {
                    List<ZALLERIX_RTSPDeviceFileModel> subList = deviceFilesRequest(context, location, property, fileList.size(), g_mstar_max_page_file_count);
                    curCount = subList == null ? 0 : subList.size();
                    if (subList != null) {
                        fileList.addAll(subList);
                    }
                } while (curCount >= g_mstar_max_page_file_count);

                if (fileList.size() > 0) {
                    result.addAll(fileList);
                }
            }
        }
        // Sorting uses the file model's natural ordering, so the merged list does not keep the
        // order of the six listings.
        Collections.sort(result);
        return result;
    }

    public static int deleteOneFile(ZALLERIX_RTSPDeviceFileModel deviceFile) {
        // Each / in the device path becomes $ before it is sent as the property, e.g.
        // /SD/Normal/a.MP4 is sent as $SD$Normal$a.MP4.
        Map<String,String>  result = serverRequest("del", deviceFile.devicePath.replace("/", "$"), null);
        if (result != null) {
            String res = result.get("result");
            if ("ok".equals(res)) {
                return 0;
            }
        }
        return -1;
    }
    /**
     * Same request as the model overload, built from a raw device path.
     */
    public static int deleteOneFile(String devicePath) {
        Map<String,String>  result = serverRequest("del", devicePath.replace("/", "$"), null);
        if (result != null) {
            String res = result.get("result");
            if ("ok".equals(res)) {
                return 0;
            }
        }
        return -1;
    }

    public static int lockOneFile(ZALLERIX_RTSPDeviceFileModel deviceFile) {
        // Lock and unlock send the $-encoded path as the value, with lock or unlock as the
        // property.
        Map<String,String>  result = serverRequest("set", "lock", deviceFile.devicePath.replace("/", "$"));
        if (result != null) {
            String res = result.get("result");
            if ("ok".equals(res)) {
                return 0;
            }
        }
        return -1;
    }

    public static int unlockOneFile(ZALLERIX_RTSPDeviceFileModel deviceFile) {
        Map<String,String>  result = serverRequest("set", "unlock", deviceFile.devicePath.replace("/", "$"));
        if (result != null) {
            String res = result.get("result");
            if ("ok".equals(res)) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * Returns an empty string when the request fails; on success it returns what the map holds for
     * the key, which is null if the key is absent.
     */
    public static String getDeviceSSID() {
        String SSID = "";
        Map<String,String>  result = serverRequest("get", "Camera.WIFISSID" , null);
        if (result != null && "ok".equals(result.get("result"))) {
            SSID = result.get("Camera.WIFISSID");
        }
        return SSID;
    }

    public static int readRecordState() {
        Map<String,String>  res = serverRequest("get", "Camera.Record.Total" , null);
        if (res != null && "ok".equals(res.get("result"))) {
            String record = res.get("Camera.Record.Total");
            // A non-numeric value makes Integer.valueOf throw NumberFormatException, which is not
            // caught here.
            int recordTime = Integer.valueOf(record);
            // Integer division drops the remainder, e.g. 65432 becomes 65; -1 is left to mark a
            // failed request.
            return recordTime/1000;
        }
        return -1;
    }

    public static int startRecord(boolean start) {
        Map<String,String>  res = serverRequest("set","Video", "record");
        if (res != null && "ok".equals(res.get("result"))) {
            return 0;
        }
        return -1;
    }

    /**
     * Fetches cammenu.xml with 2 second timeouts and parses it through readMstarSettingStrFromXml;
     * on IOException it returns an empty map rather than null.
     */
    public static Map<String, ZALLERIX_RTSPParamModel> getDeviceBasicParams(Context context) {
        String urlPath = "http://" + baseIPAddress + "/cammenu.xml";

        OkHttpClient client;

        Request request = null;
        try {
            request = new Request.Builder()
                    .url(urlPath)
                    .get()
                    .build();
            ZALLERIX_LogUtil.d(TAG, "will send request to url " + request.url());

            OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(2,TimeUnit.SECONDS)
                    .writeTimeout(2,TimeUnit.SECONDS)
                    .readTimeout(2, TimeUnit.SECONDS);
            // When the data center supplies a socket factory, this client opens its sockets
            // through it; otherwise OkHttp's default factory is used.
            SocketFactory wifiSocketFactory = ZALLERIX_RTSPDataCenter.shareInstance().getWiFiSocketFactory();
            if (wifiSocketFactory != null) {
                builder.socketFactory(wifiSocketFactory) ;
            }
            client = builder.build();

            Response response = client.newCall(request).execute();
            String result = response.body().string();
            ZALLERIX_LogUtil.d(TAG, "=====result: " + result);
            if (result != null) {
                // parse data
                return readMstarSettingStrFromXml(context, result);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new HashMap<>();
    }

    /**
     * Maps the Camera.Preview.RTSP.av value to an RTSP path: 1 gives av1, 2 gives v1, 3 gives av2,
     * and 4, any other number, a missing value or a failed request give av4.
     */
    public static String getPlayAddress() {
        int mPlaybackStreamType = 0;

        String playbackIpAddress = "";
        Map<String,String>  res = serverRequest("get", "Camera.Preview.RTSP.av" , null);
        if (res != null && "ok".equals(res.get("result"))) {
            String result = res.get("Camera.Preview.RTSP.av");
            // A missing value counts as 4; a non-numeric one makes Integer.valueOf throw
            // NumberFormatException.
            mPlaybackStreamType = (result == null)? 4 : Integer.valueOf(result);

            if (mPlaybackStreamType == 1) {
                playbackIpAddress = "rtsp://" + baseIPAddress+"/liveRTSP/av1";
            } else if (mPlaybackStreamType == 2) {
                playbackIpAddress = "rtsp://" + baseIPAddress+"/liveRTSP/v1";
            } else if (mPlaybackStreamType == 3) {
                playbackIpAddress = "rtsp://" + baseIPAddress+"/liveRTSP/av2";
            } else if (mPlaybackStreamType == 4) {
                playbackIpAddress = "rtsp://" + baseIPAddress+"/liveRTSP/av4";
            } else {
                playbackIpAddress = "rtsp://" + baseIPAddress+"/liveRTSP/av4";
            }
        }else {
            playbackIpAddress = "rtsp://" + baseIPAddress+"/liveRTSP/av4";
        }
        return playbackIpAddress;
    }

    /**
     * Applies a 3 second timeout to connect, write and read.
     */
    public static Map<String,String> serverRequest(String action, String pro_name,String value){
        return  serverRequest(action,pro_name,value,3);
    }
    /**
     * Returns null on IOException or when the reply yields no usable lines, so every caller checks
     * for null before reading result.
     */
    public static Map<String,String> serverRequest(String action, String pro_name,String value,int timeout){
        String urlPath = "http://" + baseIPAddress + "/cgi-bin/Config.cgi?";
        // Each non-null part adds name=value& and null parts are left out. For get on
        // Camera.WIFISSID with no value the query is action=get&property=Camera.WIFISSID&, and the
        // trailing & is cut below.
        if (action!=null) {
            String actionStr = String.format(Locale.ENGLISH, "action=%s&", action);
            urlPath += actionStr;
        }
        if (pro_name!=null) {
            String pStr = String.format(Locale.ENGLISH, "property=%s&", pro_name);
            urlPath += pStr;
        }
        if (value!=null) {
            String vStr = String.format(Locale.ENGLISH, "value=%s&", value);
            urlPath += vStr;
        }

        // 去掉最后的 &
        if (urlPath.endsWith("&")) {
            urlPath = urlPath.substring(0,urlPath.length()-1);
        }

        OkHttpClient client;
        Request request = null;
        try {
            request = new Request.Builder()
                    .url(urlPath)
                    .get()
                    .build();
            ZALLERIX_LogUtil.d(TAG, "will send request to url " + request.url());

            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS);

            SocketFactory wifiSocketFactory = ZALLERIX_RTSPDataCenter.shareInstance().getWiFiSocketFactory();
            if (wifiSocketFactory != null) {
                builder.socketFactory(wifiSocketFactory) ;
            }

            client = builder.build();

            Response response = client.newCall(request).execute();
            // ResponseBody.string reads the whole body into memory and closes it.
            String result = response.body().string();
            ZALLERIX_LogUtil.d(TAG, "=====result: " + result);
            if (result != null) {
                return buildResultDictionary(result);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requests one page of a listing: count files starting at offset from, with backward=backward
     * added. It returns null on IOException, which loadDeviceFiles counts as an empty page that
     * ends its paging.
     */
    public static ArrayList<ZALLERIX_RTSPDeviceFileModel> deviceFilesRequest(Context context, String action, String property, int from, int count) {
        String urlPath = String.format(Locale.ENGLISH,
                "http://%s/cgi-bin/Config.cgi?action=%s&property=%s&format=all&count=%d&from=%d&backward=backward",
                baseIPAddress,action,property,count,from);

        OkHttpClient client;

        Request request = null;
        try {
            request = new Request.Builder()
                    .url(urlPath)
                    .get()
                    .build();
            ZALLERIX_LogUtil.d(TAG, "will send request to url " + request.url());

            OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(5,TimeUnit.SECONDS)
                    .writeTimeout(5,TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS);

            SocketFactory wifiSocketFactory = ZALLERIX_RTSPDataCenter.shareInstance().getWiFiSocketFactory();
            if (wifiSocketFactory != null) {
                builder.socketFactory(wifiSocketFactory) ;
            }
            client = builder.build();

            Response response = client.newCall(request).execute();
            String result = response.body().string();
            ZALLERIX_LogUtil.d(TAG, "result: " + result);
            if (result != null) {
                // parse data
                boolean isEvent = property.equals("Event");
                return parseMSTARDeviceFilesXML(context,result,isEvent);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the map one line at a time. Carriage returns are removed first, so replies with CRLF
     * and with LF line ends split the same way.
     */
    private static Map<String,String> buildResultDictionary(String mstarResult) {
        List<String> keys = new ArrayList<>();
        List<String> values = new ArrayList<>();

        mstarResult = mstarResult.replace("\r", "");
        String[] results = mstarResult.split("\n");

        if (results == null) {
            ZALLERIX_LogUtil.i(TAG,"buildResultDictionary is null");
            return null;
        }

        for (String val :results) {
            // Only lines with exactly one = become entries; a=b=c is skipped, and so is a=,
            // because split drops the trailing empty part. A bare OK line becomes result=ok, the
            // key that callers test. For 0, OK and Camera.SDFreeSpace=1024 on three lines, the map
            // is {result=ok, Camera.SDFreeSpace=1024}, and the 0 line is ignored.
            String[] item = val.split("=");
            if (item.length != 2) {
                if (val.equals("OK")) { // result=ok;
                    keys.add("result");
                    values.add("ok");
                }
            }else {
                keys.add(item[0]);
                values.add(item[1]);
            }
        }
        // A reply with no usable lines gives null rather than an empty map, so callers have a
        // single failure value to check.
        if (keys.size() == 0) {
            return null;
        }
        Map<String,String> dict = new HashMap<>();
        // Entries go in reply order, so a repeated key keeps its last value.
        for (int i = 0; i < keys.size(); i++) {
            dict.put(keys.get(i),values.get(i));
        }
        ZALLERIX_LogUtil.i(TAG,"buildResultDictionary is " + dict);
        return dict;
    }

    /**
     * Walks the listing XML with a pull parser: name, size and time tags fill the current fields,
     * and each closing file tag turns them into one model.
     */
    public static ArrayList<ZALLERIX_RTSPDeviceFileModel> parseMSTARDeviceFilesXML(Context context, String xmlStr,boolean isEvent) {

        String fpath = null;
        String size = null;
        String time = null;
        String attr = null;

        ArrayList<ZALLERIX_RTSPDeviceFileModel> deviceFiles = new ArrayList<>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            // 设置输入流 并指明编码方式
            xmlPullParser.setInput(new ByteArrayInputStream(xmlStr.getBytes()), "UTF-8");

            int eventType = xmlPullParser.getEventType();
            // The value is fixed for the whole call, so every file in an Event listing gets 33 and
            // is marked locked below, and files from the other listings are not.
            attr = (isEvent)?"33":"32";//事件文件
            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        String startTag = xmlPullParser.getName();
                        ZALLERIX_LogUtil.d(TAG,"START_TAG name: " + startTag);
                        if (startTag.equals("name")) {

                            // nextText reads the element's text and leaves the parser on its end
                            // tag. The fields are not reset between files, so a file without one
                            // of these tags reuses the previous file's value.
                            fpath = xmlPullParser.nextText();

                        }else if (startTag.equals("size")) {
                            size = xmlPullParser.nextText();
                        }else if (startTag.equals("time")) {
                            time = xmlPullParser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTag = xmlPullParser.getName();
                        ZALLERIX_LogUtil.d(TAG,"END_TAG name: " + endTag);
                        if (endTag.equals("file")) {
                            // Converts the device time from yyyy-MM-dd HH:mm:ss to yyyy/MM/dd
                            // HH:mm:ss before it goes into the model.
                            Date date = ZALLERIX_DateUtil.parseStrToDate(time, "yyyy-MM-dd HH:mm:ss");
                            time = ZALLERIX_DateUtil.parseDateToStr(date, "yyyy/MM/dd HH:mm:ss");

                            ZALLERIX_LogUtil.d(TAG,String.format(Locale.ENGLISH,"fpath = %s, size = %s, time = %s, attr = %s",
                                    fpath, size, time, attr));
                            String shortName = ZALLERIX_FileManager.lastPathComponent(fpath);
                            String fileURL = "http://" + baseIPAddress + fpath;
                            // fileURL is the host plus the device path and is passed twice. The
                            // thumbnail URL adds /thumb and drops the /SD segment, e.g.
                            // /SD/Normal/a.MP4 becomes /thumb/Normal/a.MP4. Long.parseLong throws
                            // on a missing or non-numeric size.
                            ZALLERIX_RTSPDeviceFileModel deviceFile = new ZALLERIX_RTSPDeviceFileModel(context, shortName, Long.parseLong(size), time, time + shortName, "", fpath,
                                    fileURL, "http://" + baseIPAddress + "/thumb" + fpath.replace("/SD/", "/"), fileURL, isEvent ? ZALLERIX_BasicFileModel.ZALLERIX_FileType_block_video : ZALLERIX_BasicFileModel.ZALLERIX_FileType_main_camera);
                            deviceFile.locked = attr.equals("33");
                            deviceFiles.add(deviceFile);
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceFiles;
    }

    /**
     * Builds one parameter model per menu element from the menu id prefixed with Camera.Menu.,
     * which setValue strips again, and stores it in the map under menuModel.name.
     */
    public static Map<String, ZALLERIX_RTSPParamModel> readMstarSettingStrFromXml(Context context,String xmlStr) {
        String atrrName;
        String attrValue;

        String menuTitle = null;
        String menuName = null;

        List<String> itemNames = new ArrayList<>();
        List<String> itemValues = new ArrayList<>();
        Map<String, ZALLERIX_RTSPParamModel> settingMap = new HashMap<>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            // 设置输入流 并指明编码方式
            xmlPullParser.setInput(new ByteArrayInputStream(xmlStr.getBytes()), "UTF-8");

            int eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        String value = xmlPullParser.getName();
                        ZALLERIX_LogUtil.d(TAG, "START_TAG name: " + value);

                        // A new menu clears the item lists. Its title and id come from its
                        // attributes, and either one carries over from the previous menu when
                        // absent.
                        if (value.equals("menu")) {
                            itemNames.clear();
                            itemValues.clear();
                            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) { // 遍历menu属性
                                atrrName = xmlPullParser.getAttributeName(i);
                                attrValue = xmlPullParser.getAttributeValue(i);
                                ZALLERIX_LogUtil.d(TAG, "attrName: " + atrrName + " attrValue: " + attrValue);

                                if (atrrName.equals("title")) {
                                    menuTitle = attrValue;
                                } else if (atrrName.equals("id")) {
                                    menuName = "Camera.Menu." + attrValue;
                                }
                            }
                        } else if (value.equals("item")) { // 遍历item属性
                            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                atrrName = xmlPullParser.getAttributeName(i);
                                attrValue = xmlPullParser.getAttributeValue(i);
                                ZALLERIX_LogUtil.d(TAG, "attrName: " + atrrName + " attrValue: " + attrValue);

                                // Each item's id goes into both lists, so item names and values
                                // are identical.
                                if (atrrName.equals("id")) {
                                    itemNames.add(attrValue);
                                    itemValues.add(attrValue);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTag = xmlPullParser.getName();
                        ZALLERIX_LogUtil.d(TAG, "END_TAG name: " + endTag);
                        // The closing menu tag builds the model from the items gathered since its
                        // start tag; a later menu with the same name replaces the earlier entry.
                        if (endTag.equals("menu")) {
                            ZALLERIX_RTSPParamModel menuModel = new ZALLERIX_RTSPParamModel(context, menuName, menuTitle, itemNames, itemValues);
                            settingMap.put(menuModel.name, menuModel);
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return settingMap;
    }

}
