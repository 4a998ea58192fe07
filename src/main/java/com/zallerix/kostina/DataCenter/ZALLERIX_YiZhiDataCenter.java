/*
 * Sends commands to a camera's HTTP interface at baseIPAddress + "/app/" and turns the JSON
 * replies into maps, models or simple status codes. Apart from guessDeviceIP and getPlayAddress,
 * each public method builds a command string and passes it to serverRequest. That method runs one
 * blocking GET at a time under g_yizhiRequestLock. It returns the reply's "info" value only when
 * "result" is 0, and null otherwise. Callers cast that value to the JSONArray or JSONObject they
 * expect; most map null to -1, null, 0 or an empty result. guessDeviceIP sets the shared
 * baseIPAddress that every request URL and media address is built from.
 */
package com.zallerix.kostina.DataCenter;

import android.content.Context;
import android.net.Uri;

import com.zallerix.kostina.Tools.ZALLERIX_DateUtil;
import com.zallerix.kostina.Tools.ZALLERIX_DefaultSettings;
import com.zallerix.kostina.Tools.ZALLERIX_FileManager;
import com.zallerix.kostina.Tools.ZALLERIX_LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZALLERIX_YiZhiDataCenter {
    private static final String TAG = "LuYiZhiDataCenter";
    public static final String g_yizhi_idenfity_video_flip = "video_flip";
    public static final String g_yizhi_idenfity_speaker = "speaker";
    public static final String g_yizhi_idenfity_park_gsr_sensitivity = "park_gsr_sensitivity";
    public static final String g_yizhi_idenfity_park_record_time = "park_record_time";
    public static final String g_yizhi_idenfity_timelapse_rate = "timelapse_rate";

    private static final int g_max_page_file_count = 300;

    /**
     * Host for every request, file, thumbnail and RTSP address built here. guessDeviceIP
     * overwrites it, and it is read without taking the request lock.
     */
    public static String baseIPAddress = "192.168.169.1";

    // 是否有请求正在进行，同一时间只允许一个请求
    static  boolean g_yizhiRequestDoing = false;
    /**
     * serverRequest holds this monitor for the whole HTTP exchange. A slow command, such as
     * sdformat with its 30-second timeout, therefore delays every other command from any thread
     * until it finishes.
     */
    static final Object g_yizhiRequestLock = new Object();
    public static void guessDeviceIP(Context context) {
        // The camera host setting when set, otherwise the fixed address.
        String cameraHost = ZALLERIX_DefaultSettings.getStringForKey(context, ZALLERIX_RTSPDataCenter.g_cameraHostKey);
        // An empty setting falls back to the fixed address, so clearing the stored host restores
        // the default target.
        baseIPAddress = cameraHost.isEmpty() ? "192.168.169.1" : cameraHost;
    }

    // 获取设备当前状态
    public static Map<String, String> getDeviceCurrentStatus() {
        // Expects "info" to be an array of objects with "name" and "value". An entry missing
        // either key is skipped, a repeated name overwrites the earlier one, and a failed request
        // yields an empty map rather than null.
        Map<String, String> results = new HashMap<String, String>();
        String command = "getparamvalue?param=all";
        Object result = serverRequest(command);
        if (result != null) {
            JSONArray jsonArray = (JSONArray)result;
            for (int index = 0; index < jsonArray.length(); ++index) {
                JSONObject recordObj = null;
                try {
                    recordObj = jsonArray.getJSONObject(index);
                    results.put(recordObj.getString("name"), recordObj.getString("value"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return results;
    }

    // 获取设备基本信息和参数信息
    public  static  Map<String, ZALLERIX_RTSPParamModel> getDeviceBasicParams(Context context) {
        // Each array entry becomes one model. Its "items" list is passed as the names and its
        // "index" list as the values, with the property name used for both the model's name and
        // title arguments.
        Map<String, ZALLERIX_RTSPParamModel> results = new HashMap<String, ZALLERIX_RTSPParamModel>();
        String command = "getparamitems?param=all";
        Object result = serverRequest(command);
        if (result != null) {
            Map<String, String> localTitleIndexes = new HashMap<String, String>();

            JSONArray jsonArray = (JSONArray)result;
            for (int index = 0; index < jsonArray.length(); ++index) {
                JSONObject recordObj = null;
                try {
                    recordObj = jsonArray.getJSONObject(index);
                    String propertyName = recordObj.getString("name");
                    if (localTitleIndexes.containsKey(propertyName)) {
                        propertyName = localTitleIndexes.get(propertyName);
                    }

                    JSONArray propertyItems = recordObj.getJSONArray("items");
                    ArrayList<String> tempSourceNames = new ArrayList<String>();
                    // Each loop runs to the length of its own array; a record without "items" or
                    // "index" is skipped by the JSONException catch.
                    for (int subitemIndex = 0; subitemIndex < propertyItems.length(); ++subitemIndex) {
                        tempSourceNames.add(propertyItems.optString(subitemIndex));
                    }

                    JSONArray propertyValues = recordObj.getJSONArray("index");
                    ArrayList<String> tempSourceValues = new ArrayList<String>();
                    for (int indexIndex = 0; indexIndex < propertyValues.length(); ++indexIndex) {
                        tempSourceValues.add(propertyValues.optString(indexIndex));
                    }


                    ZALLERIX_RTSPParamModel item = new ZALLERIX_RTSPParamModel(context, propertyName, propertyName, tempSourceValues, tempSourceNames);
                    // paramName always keeps the raw device name from "name", even when
                    // propertyName was replaced through localTitleIndexes.
                    item.paramName = recordObj.getString("name");
                    // Keyed by the model's name field, so two records that end up with the same
                    // name keep only the later one.
                    results.put(item.name, item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return results;
    }


    // 设置对应的参数项 param
    public static int setValue(String value, String param) {
        // param and value are inserted as given, without the Uri.encode used by the wifi setters.
        // Only the reply's result code matters: 0 when the device reports success, -1 otherwise.
        String command = String.format("setparamvalue?param=%s&value=%s", param, value);
        Object result = serverRequest(command);
        return result != null ? 0 : -1;
    }



    // 获取视频流信息
    public static Map<String, String> getStreamInfo() {
        // Copies every top-level key of the "info" object into a string map. One unreadable value
        // throws out of the loop, so the method returns null instead of a partial map.
        String command = "getmediainfo";
        Object result = serverRequest(command);
        if (result != null) {
            try {
                Map<String, String> results = new HashMap<String, String>();
                JSONObject response = (JSONObject)result;
                Iterator<String> iterator = response.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = response.getString(key);
                    results.put(key, value);
                }
                return results;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }


    public static Map<String, String> getDeviceInfo() {
        // Same flattening as getStreamInfo, but for the device attribute reply. Null signals a
        // failed request or a bad value.
        String command = "getdeviceattr";
        Object result = serverRequest(command);
        if (result != null) {
            try {
                Map<String, String> results = new HashMap<String, String>();
                JSONObject response = (JSONObject)result;
                Iterator<String> iterator = response.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = response.getString(key);
                    results.put(key, value);
                }
                return results;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }


    /**
     * Sends the same getdeviceattr command as getDeviceInfo and keeps only "softver". Null covers
     * both a failed request and a missing field.
     */
    public static String getDeviceVersion() {
        String command = "getdeviceattr";
        Object result = serverRequest(command);
        if (result != null) {
            try {
                JSONObject response = (JSONObject)result;
                return response.getString("softver");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }


    // 获取当前摄像头通道 curcamid
    public static int channelIndex() {
        // Returns 0 on failure or a missing "curcamid", which callers cannot tell apart from
        // camera 0.
        String command = "getdeviceattr";
        Object result = serverRequest(command);
        if (result != null) {
            try {
                JSONObject response = (JSONObject)result;
                return response.getInt("curcamid");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return 0;
    }

    // 同步系统时区和时间
    public static void syncSystemTime(GregorianCalendar calendar) {
        TimeZone tz = TimeZone.getDefault();
        // The raw offset excludes daylight saving and is truncated to whole hours. For example,
        // +5:30 (19800000 ms) is sent as 5, and -3:30 as -3, because integer division rounds
        // toward zero.
        int hour = tz.getRawOffset()/1000/60/60;
        // The time zone is sent before the clock, and neither reply is checked, so a failure here
        // goes unreported.
        String command1 = String.format("settimezone?timezone=%d", hour);
        serverRequest(command1);

        // Builds a 14-digit yyyyMMddHHmmss string. Calendar.MONTH is zero-based, so a month value
        // of 2 is sent as "03", and every field is zero-padded.
        String command = String.format("setsystime?date=%s", String.format("%04d%02d%02d%02d%02d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));
        serverRequest(command);
    }


    // -----------------------------
    // 连接设备
    // -----------------------------
    public static void connectDevice(boolean enterdeviceMode) {
        // enterrecorder and exitrecorder are sent without looking at the reply, so the caller gets
        // no indication of failure.
        if (enterdeviceMode) {
            String command = "enterrecorder";
            serverRequest(command);
        } else {
            String command = "exitrecorder";
            serverRequest(command);
        }
    }


    // ----------------------------
    // 进入和退出设置
    // ----------------------------
    public static void enterSettingMode(boolean enterSettingMode) {
        // Setting-mode enter and exit are also fire-and-forget.
        if (enterSettingMode) {
            String command = "setting?param=enter";
            serverRequest(command);
        } else {
            String command = "setting?param=exit";
            serverRequest(command);
        }
    }


    // ----------------------------
    // 拍照
    // ----------------------------
    public static int doCapture() {
        // Returns 0 when the device acknowledged the snapshot and -1 for any failed or rejected
        // request.
        String command = "snapshot";
        Object result = serverRequest(command);
        return result != null ? 0 : -1;
    }

    // 视频录制
    public static int startRecord(boolean isRecording) {
        // Recording is switched through the generic "rec" parameter: 1 starts and 0 stops. The
        // return is 0 or -1, as in setValue.
        String command = String.format("setparamvalue?param=rec&value=%d", isRecording ? 1 : 0);
        Object result = serverRequest(command);
        return result != null ? 0 :-1;
    }


    // 获取视频录制时长
    // -1 请求失败，时长为负返回0，时长为0返回1
    public static int readRecordState() {
        // Uses a 2-second timeout instead of the default 3. Worked values: duration -5 returns 0,
        // duration 0 returns 1, duration 42 returns 42. A return of 1 therefore covers both zero
        // and one second of recording.
        String command = "getrecduration";
        Object result = serverRequest(command, 2);
        if (result != null) {
            try {
                JSONObject jsonObject = (JSONObject)result;
                int duration = jsonObject.getInt("duration");
                if (duration < 0) {
                    return 0;
                } else {
                    return duration == 0 ? 1 : duration;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }


    // ----------------------------
    // 更改wifi密码
    // ----------------------------
    public static int updateWifiPassword(String wifiPassword) {
        int error = 0;
        // Uri.encode percent-encodes the password so characters such as '&', '=' or spaces cannot
        // break the query string.
        String command = String.format("setwifi?wifipwd=%s", Uri.encode(wifiPassword));
        Object result = serverRequest(command);
        if (result == null) {
            error = -1;
        }

        if (error != 0) {
            // 修改密码失败
            ZALLERIX_LogUtil.d(TAG, "修改wifi密码失败");
        } else {
            // 修改密码之后重启wifi
            String command2 = "wifireboot";
            // The wifi restart is only requested after setwifi succeeded. Its own reply is
            // ignored, so the returned code reflects only the password change.
            serverRequest(command2);
        }
        return error;
    }

    // ----------------------------
    // 修改 wifi 名字
    // ----------------------------
    public static int updateWifiName(String wifiName) {
        int error = 0;
        // Same flow as updateWifiPassword: the SSID is encoded, and wifireboot follows only a
        // successful setwifi.
        String command = String.format("setwifi?wifissid=%s", Uri.encode(wifiName));
        Object result = serverRequest(command);
        if (result == null) {
            error = -1;
        }

        if (error != 0) {
            // 修改名字失败
            ZALLERIX_LogUtil.d(TAG, "修改wifi密码失败");
        } else {
            // 修改名字之后重启wifi
            String command2 = "wifireboot";
            serverRequest(command2);
        }
        return error;
    }


    // ----------------------------
    // 加载device中存储卡的容量信息
    // ----------------------------
    // 获取存储卡的信息 -> 存储信息 状态 total
    public static ZALLERIX_RTSPSDInfoModel loadSDInfo(Context context) {
        // total and free stay 0 when the request fails, the reply cannot be parsed or "status" is
        // non-zero. Any of these produces the no-card state below.
        long total = 0;
        long free = 0;
        String command = "getsdinfo";
        Object result = serverRequest(command);
        if (result != null) {
            try {
                JSONObject dict = (JSONObject)result;
                int status = dict.getInt("status");
                if (status == 0) {
                    // 设备返回的单位为MB
                    free = dict.getInt("free") * 1024L * 1024L;
                    total = dict.getInt("total") * 1024L * 1024L;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // 转化成 ZALLERIX_RTSPSDInfoModel 返回给上层
        ZALLERIX_RTSPSDInfoModel infoModel = new ZALLERIX_RTSPSDInfoModel();
        // The state is derived only from total. A card that reports a non-zero status is shown as
        // no card, and a normal card with 0 MB total would be too.
        int state = total == 0 ? ZALLERIX_RTSPSDInfoModel.LuSDCardState_nocard : ZALLERIX_RTSPSDInfoModel.LuSDCardState_normal;
        infoModel.initWithCardState(context, state, total, free);
        return infoModel;
    }


    // ----------------------------
    // 格式化 sd卡
    // ----------------------------
    public static int formateSDCard() {
        String command = "sdformat";
        // Formatting gets a 30-second timeout, and the request lock stays held for that whole
        // time.
        Object result = serverRequest(command, 30);
        return result != null ? 0 : -1;
    }

    // ----------------------------
    // 重置相机
    // ----------------------------
    public static int resetDevice() {
        // Returns 0 or -1 from the reply's result code only.
        String command = "reset";
        Object result = serverRequest(command);
        return result != null ? 0 : -1;
    }


    // ----------------------------
    // 打开麦克风
    // ----------------------------
    public static int openMicroPhone(boolean open) {
        // Microphone on or off goes through the "mic" parameter with 1 or 0.
        String command = String.format("setparamvalue?param=mic&value=%d", open ? 1 : 0);
        Object result = serverRequest(command);
        return result != null ? 0 : -1;
    }

    // ---------------------------
    // 进入回放模式
    // --------------------------
    public static void enterPlaybackMode(boolean enterPlaybackMode) {
        // Playback enter and exit are fire-and-forget, like the other mode switches.
        if (enterPlaybackMode) {
            String command = "playback?param=enter";
            serverRequest(command);
        } else {
            String command = "playback?param=exit";
            serverRequest(command);
        }
    }


    // ---------------------------
    // 删除一个文件
    // ---------------------------
    public static int deleteOneFile(ZALLERIX_RTSPDeviceFileModel deviceFile) {
        int error = 0;

        // The model's devicePath is inserted unencoded. It is the same path string that
        // loadDeviceFiles read from the file list.
        String command = String.format("deletefile?file=%s", deviceFile.devicePath);
        Object result = serverRequest(command);
        if (result == null) {
            error = -1;
        }

        return error;
    }

    /**
     * Overload for callers that hold only the device path string. It behaves the same: 0 on
     * success, -1 otherwise.
     */
    public static int deleteOneFile(String path) {
        int error = 0;

        String command = String.format("deletefile?file=%s", path);
        Object result = serverRequest(command);
        if (result == null) {
            error = -1;
        }

        return error;
    }

    // ---------------------------
    // 加锁 解锁
    // ---------------------------
    public static int lockOneFile(ZALLERIX_RTSPDeviceFileModel deviceFile) {
        int error = 0;
        // Lock and unlock take the same devicePath form as deleteOneFile and return 0 or -1.
        String command = String.format("lockfile?file=%s", deviceFile.devicePath);
        Object result = serverRequest(command);
        if (result == null) {
            error = -1;
        }
        return error;
    }

    public static int unlockOneFile(ZALLERIX_RTSPDeviceFileModel deviceFile) {
        int error = 0;
        String command = String.format("unlockfile?file=%s", deviceFile.devicePath);
        Object result = serverRequest(command);
        if (result == null) {
            error = -1;
        }
        return error;
    }


    // 切换视频管线
    public static int changeVideoPipe(int index) {
        int error = 0;
        // Switches the active camera through the "switchcam" parameter. channelIndex reads the
        // current one back as "curcamid".
        String command = String.format("setparamvalue?param=switchcam&value=%d", index);
        Object result = serverRequest(command);
        if (result == null) {
            error = -1;
        }
        return error;
    }

    public static String getPlayAddress() {
        // RTSP stream address on port 554 of the current host, with no stream path appended.
        return "rtsp://" + baseIPAddress + ":554";
    }

    // 获取相机电池等级，充电中返回5，电量越低等级越高
    public static int getDeviceBattery() {
        // Level mapping, where 0 is fullest: charge 1 gives 5 whatever the capacity. Otherwise
        // capacity under 20 gives 4, under 40 gives 3, under 60 gives 2, under 80 gives 1, and 80
        // or more gives 0. For example, capacity 35 while not charging gives 3. A failed request
        // also returns 0.
        String command = "getbatteryinfo";
        Object result = serverRequest(command);

        int bat = 0;
        if (result != null) {
            try {
                JSONObject dict = (JSONObject)result;
                int capacity = dict.getInt("capacity");
                int charge = dict.getInt("charge");
                if (charge == 1) {
                    bat = 5;
                } else if (capacity < 20) {
                    bat = 4;
                } else if (capacity < 40) {
                    bat = 3;
                } else if (capacity < 60) {
                    bat = 2;
                } else if (capacity < 80) {
                    bat = 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bat;
    }

    public static List<ZALLERIX_RTSPDeviceFileModel> loadDeviceFiles(Context context, int type) {
        // This initial list is replaced in every branch below. Block video reads only "emr",
        // parking only "park", and every other type reads "loop", "event" and "park".
        List<String> targetFoloder = Arrays.asList("loop", "emr", "event", "park");
        if (type == ZALLERIX_BasicFileModel.ZALLERIX_FileType_block_video) {
            targetFoloder = Arrays.asList("emr");
        } else if (type == ZALLERIX_BasicFileModel.ZALLERIX_FileType_parking) {
            targetFoloder = Arrays.asList("park");
        } else {
            targetFoloder = Arrays.asList("loop", "event", "park");
        }


        List<ZALLERIX_RTSPDeviceFileModel> results = new ArrayList<ZALLERIX_RTSPDeviceFileModel>();
        for (String folderName : targetFoloder) {
            // Pages of up to 100 entries are requested per folder; offset grows by the number of
            // entries actually returned, and paging stops on a failed request, an empty reply, a
            // page without files, or when the reported count is under 100.
            for (int offset = 0, count = 0; ;) {
                // Each request asks for the window [offset, offset + 100). For example, the second
                // page after 100 returned files uses start=100&end=200, with a 10-second timeout.
                String command = "getfilelist?folder=" + folderName + "&start=" + offset + "&end=" + (offset + 100);
                Object result = serverRequest(command, 10);
                if (result == null) {
                    break;
                }
                JSONArray targetArray = (JSONArray)result;
                if (targetArray.length() == 0) {
                    break;
                }

                // The reply's first array element carries both the folder's "count" and its
                // "files". Other elements are not read.
                JSONObject targetDict = targetArray.optJSONObject(0);
                count = targetDict.optInt("count", 0);
                JSONArray filesArray = targetDict.optJSONArray("files");
                if (filesArray != null) {
                    for (int index = 0; index < filesArray.length(); ++index) {
                        JSONObject fileDict = filesArray.optJSONObject(index);
                        if (fileDict != null) {
                            String devicePath = fileDict.optString("name");
                            String fileName = ZALLERIX_FileManager.lastPathComponent(devicePath);

                            // Filters run in order. Main-camera lists drop back and inside video
                            // paths, external-camera lists drop front video paths, non-photo types
                            // drop image files, and the photo type keeps only image files.
                            if (type == ZALLERIX_BasicFileModel.ZALLERIX_FileType_main_camera && (devicePath.contains("video_back") || devicePath.contains("video_inside"))) {
                                continue;
                            } else if (type == ZALLERIX_BasicFileModel.ZALLERIX_FileType_external_camera && devicePath.contains("video_front")) {
                                continue;
                            } else if (type != ZALLERIX_BasicFileModel.ZALLERIX_FileType_photos && ZALLERIX_BasicFileModel.isImageFile(fileName)) {
                                continue;
                            } else if (type == ZALLERIX_BasicFileModel.ZALLERIX_FileType_photos && !ZALLERIX_BasicFileModel.isImageFile(fileName)) {
                                continue;
                            }

                            long fileSize = fileDict.optLong("size", 0);
                            // The device reports size in KB, so 2048 becomes 2097152 bytes.
                            fileSize *= 1024;

                            // 描述：创建时间 + 文件名
                            String description = fileDict.optString("createtime") + fileName;
                            // 视频创建时间
                            long timeInSeconds = fileDict.optLong("createtime", 0);

                            // Entries with a missing or zero createtime are dropped rather than
                            // shown with an empty date.
                            if (timeInSeconds > 0) {
                                // createtime is in seconds and is scaled to milliseconds for the
                                // formatter.
                                String dateDescription = ZALLERIX_DateUtil.getDateToString(timeInSeconds * 1000, "yyyy/MM/dd HH:mm:ss");
                                // Three addresses are built from the same path: the plain file
                                // URL, the thumbnail endpoint with the path as its query, and a
                                // copy with port 80 written out for video playback.
                                String remoteAddress = "http://" + baseIPAddress + devicePath;
                                String remoteThumbMD5Address = "http://" + baseIPAddress + "/app/getthumbnail?file=" + devicePath;
                                String videoAddress = "http://" + baseIPAddress + ":80" + devicePath;
                                ZALLERIX_RTSPDeviceFileModel record = new ZALLERIX_RTSPDeviceFileModel(context, fileName, fileSize, dateDescription, description, "", devicePath, remoteAddress, remoteThumbMD5Address, videoAddress, type);
                                // Files listed from the "emr" folder are marked locked. Files from
                                // the other folders are left as the model's default.
                                record.locked = folderName.equals("emr");

                                results.add(record);
                            }
                        }
                    }
                }

                // A page with no "files" array ends paging.
                if (filesArray == null) {
                    break;
                }
                offset = offset + filesArray.length();
                if (count < 100) {
                    break;
                }
            }

        }

        // Ordering comes from the file model's natural ordering, applied once across all folders
        // combined.
        Collections.sort(results);
        return results;
    }



    // 发送服务器请求
    public static Object serverRequest(String action) {
        // Default 3-second timeout for connect, write and read.
        return serverRequest(action, 3);
    }
    /**
     * Builds a new OkHttpClient on every call, using the given timeout in seconds for connect,
     * write and read. The whole call runs inside the lock, so requests from different threads run
     * strictly one after another.
     */
    public static Object serverRequest(String action, int timeout) {
        // 同一个时间，只允许有一个请求进行
        synchronized (g_yizhiRequestLock) {
            g_yizhiRequestDoing = true;
            String requestUrl = "http://" + baseIPAddress + "/app/";
            if (action != null) {
                requestUrl = requestUrl + action;
            }

            try {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(timeout, TimeUnit.SECONDS)
                        .writeTimeout(timeout, TimeUnit.SECONDS)
                        .readTimeout(timeout, TimeUnit.SECONDS);

                // 通过WiFi网络发送请求
                SocketFactory wifiFarctory = ZALLERIX_RTSPDataCenter.shareInstance().getWiFiSocketFactory();
                // When a Wi-Fi socket factory is available, sockets are opened on that network so
                // requests reach the camera's access point rather than another route. Without one,
                // OkHttp's default factory is used.
                if (wifiFarctory != null) {
                    builder.socketFactory(wifiFarctory);
                }
                OkHttpClient mOkHttpClient = builder.build();

                Request request = new Request.Builder()
                        .url(requestUrl)
                        .get()
                        .build();
                ZALLERIX_LogUtil.d(TAG, "will send request to url " + request.url().encodedPath());
                // execute() blocks the calling thread until the reply or the timeout. Android
                // rejects network calls made on the main thread, so callers run these methods on a
                // worker thread.
                Response response = mOkHttpClient.newCall(request).execute();

                String info = response.body().string();
                ZALLERIX_LogUtil.d(TAG, "=====result: " + info);

                if (info != null) {
                    g_yizhiRequestDoing = false;
                    try {
                        JSONObject dict = new JSONObject(info);
                        // Success means a numeric "result" of 0. The returned "info" may be an
                        // array, an object or a plain value, and each caller casts it to the type
                        // it expects. A missing "info" raises JSONException and ends as null.
                        if (dict.has("result") && dict.getInt("result") == 0) {
                            return dict.get("info");
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached after an IOException, unparsable text or a non-zero result. Every such case
            // returns null, which callers treat as failure.
            g_yizhiRequestDoing = false;
            return null;
        }
    }


}
