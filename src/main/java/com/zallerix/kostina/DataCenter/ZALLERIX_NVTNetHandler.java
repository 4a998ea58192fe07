/*
 * Sends numbered commands to a device over HTTP and turns its XML replies into maps, models and
 * status codes. Each command method formats a "cmd=N" query, sometimes with a par or str value,
 * and passes it with the command number and a timeout in seconds to serverRequest. It then reads
 * fields such as Status and Value from what comes back. serverRequest runs the GET on a new thread
 * against the static baseIPAddress, waits on a latch, and picks a parser by command number, with
 * parseXMLData as the default. One shared instance comes from shareInstance, and initNVTHandler
 * must run before any call that builds models, because mContext is passed into them.
 */
package com.zallerix.kostina.DataCenter;

import android.content.Context;
import android.net.Uri;

import com.zallerix.kostina.Tools.ZALLERIX_DateUtil;
import com.zallerix.kostina.Tools.ZALLERIX_LogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ZALLERIX_NVTNetHandler {

    public String TAG = getClass().getName();
    public String strError = null;
    /**
     * Host for every request and for the file URLs built in parseXMLData2FileList. It is read each
     * time a URL is built, so changing it redirects later calls without creating a new instance.
     */
    public static String baseIPAddress = "192.168.1.254";

    /**
     * Created lazily by shareInstance and never reassigned afterwards in this class.
     */
    private static ZALLERIX_NVTNetHandler g_nvtNetHandler = null;

    /**
     * Null until initNVTHandler runs. loadSDInfo and the parsers that build
     * ZALLERIX_RTSPParamModel or ZALLERIX_RTSPDeviceFileModel pass it on as it is, so calling them
     * first hands those models a null Context.
     */
    private Context mContext = null;

    /***********************************************************************************************
     * 创建单例模式
     * @return g_nvtNetHandler
     *
     **********************************************************************************************/
    public static ZALLERIX_NVTNetHandler shareInstance() {
        // Only the first call creates the instance; every later call returns that same object, so
        // a Context set through one caller is seen by all.
        if (null == g_nvtNetHandler) {
            g_nvtNetHandler = new ZALLERIX_NVTNetHandler();
        }

        return g_nvtNetHandler;
    }

    /**
     * Stores the Context used when models are built; calling it again replaces the earlier one.
     */
    public void initNVTHandler(Context mContext) {

        this.mContext = mContext;
    }

    /* -----------------------------------------------------------------------------------
     * 命令码    命令作用              应回复内容
     * 3005      设定系统日期          String 格式  年月日
     * 3006      设定系統時間          String 格式  时分秒
     * 3010      格式化SD卡            无
     * 3011  复位设备                  无
     * 3012  账取韧体版本号            String       (格式为 FWcustomer_xxxx_xxxx)
     * 3013  更新设备韧体              没有  （需要更新, 但正在更新的过程中,会回一个error字符串)
     * 3014  检查设备的目前状态        Dev_Odd      (底下说明)
     * 3015  显示闪存中所有档案        String       (详底下说明)
     * 3016  维持连线联机讯号          String       (需固定2秒间隔内要发一次)
     * 3017  账取SD卡剩余空间          KB Value     (详底下说明)
     * 3018  与连接客户连线            String       (wifi切换时。需要发送此讯息)
     * 3019  账区电池电力状态          ADC Value
     *
     **********************************************************************************************/

    // 维持连线联机讯号(需固定2秒间隔内要发一次)
    public int sendHeartBeat() {
        // serverRequest puts this after "custom=1&", so the request path becomes /?custom=1&cmd=N
        // on baseIPAddress.
        String modeCmdPar = String.format("cmd=%d", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_HEARTBEAT);

        Map result = null;
        try {
            // Any reply that parses counts as alive, even one that yields an empty map; the Status
            // inside is not checked. With timeout 2 the caller can wait up to 4 seconds, because
            // serverRequest waits the timeout plus 2.
            result = (Map) serverRequest(modeCmdPar, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_HEARTBEAT, 2);
            ZALLERIX_LogUtil.d(TAG, "retMap = " + result);
            if (result != null) {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    // 检查设备的目前状态
    public Map<String, String> getDeviceCurrentStatus() {
        String modeCmdPar = String.format("cmd=%d", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_QUERY_CUR_STATUS);

        try {
            // Uses a 50-second timeout, so this can block its caller for up to 52 seconds. The
            // result maps each reported command number to its status string, or is null when the
            // counts disagree or no reply came back.
            return (Map<String, String>) serverRequest(modeCmdPar, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_QUERY_CUR_STATUS, 50);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 取参数选项
    public Map<String, ZALLERIX_RTSPParamModel> getDeviceBasicParams() {

        // str=all asks for every setting in one request; the reply is split per Item into
        // ZALLERIX_RTSPParamModel values keyed by their name.
        String modeCmdPar = String.format("cmd=%d&str=all", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_BASIC_PARAM);

        try {
            return (Map<String, ZALLERIX_RTSPParamModel>) serverRequest(
                    modeCmdPar, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_BASIC_PARAM, 50);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 账取韧体版本号
    public String getDeviceVersion() {
        String modeCmdPar = String.format("cmd=%d", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_VERSION);
        try {
            Map<String, String> result = (Map<String, String>) serverRequest(
                    modeCmdPar, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_VERSION, 2);
            if (result != null) {
                // parseXMLData keys each element by its tag name, so the version is the text of
                // the reply's String element, or null when the reply lacks one.
                return result.get("String");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 取得目前欲浏览的SD根目录（ex: A or B）
    public String getUploadRootPath() {
        String modeCmdPar = String.format("cmd=%d", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_GET_UPLOAD_DIR);
        try {
            Map<String, String> result = (Map<String, String>) serverRequest(
                    modeCmdPar, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_GET_UPLOAD_DIR, 2);
            if (result != null) {
                // Same lookup as getDeviceVersion: the text of the String element, or null on any
                // failure.
                return result.get("String");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 同步系统时间
    public int syncSystemTime() {
        // Formatting to this fixed 19-character pattern is what lets the two substring calls cut
        // out the date and the time by position.
        String dateString = ZALLERIX_DateUtil.parseDateToStr(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        // 同步系统日期
        String datePart = dateString.substring(0, 10);
        String modeCmdPar = String.format("cmd=%d&str=%s", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_SET_DATE, datePart);

        // Each command's status is the device's, or -1 when it gets no reply; the date's failure
        // is returned before the time's.
        int dateStatus = -1;
        try {
            Map<String, String> result = (Map<String, String>) serverRequest(
                    modeCmdPar, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_SET_DATE, 2);
            if (result != null) {
                dateStatus = Integer.valueOf(result.get("Status"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Characters 11 to 18 are "HH:mm:ss". The time command is sent even when the date command
        // failed.
        String timePart = dateString.substring(11, 19);
        String modeCmdPar2 = String.format("cmd=%d&str=%s", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_SET_TIME, timePart);

        int status = -1;
        try {
            Map<String, String> result = (Map<String, String>) serverRequest(
                    modeCmdPar2, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_SET_TIME, 2);
            if (result != null) {
                status = Integer.valueOf(result.get("Status"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: date status 0 and time status -1 gives -1; date status -3 gives -3 whatever the
        // time status; both 0 gives 0.
        return dateStatus != 0 ? dateStatus : status;
    }

    // 取得播放的URL
    public Map<String, String> getPlayAddress() {

        // The reply goes to parsePlayAddressXMLData, which keys each element by its tag name, such
        // as IP, Port and Fname.
        String modeCmdPar = String.format("cmd=%d", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_GET_PLAY_ADDRESS);
        try {
            return (Map<String, String>) serverRequest(
                    modeCmdPar, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_GET_PLAY_ADDRESS, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 发送影片或照相模式
    public void setWorkMode(int value) {

        // value is sent as par without a range check; the parsed reply is discarded, so callers
        // cannot tell whether the mode change took effect.
        String modeCmdPar = String.format("cmd=%d&par=%d", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_MODECHANGE, value);
        try {
            serverRequest(modeCmdPar, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_MODECHANGE, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 更新设备固件
    public void excuteUpdateFirmware() {

        // Like setWorkMode the reply is discarded; with the 2-second timeout this returns within
        // about 4 seconds whether or not the device answered.
        String modeCmdPar = String.format("cmd=%d", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_FWUPDATE);
        try {
            serverRequest(modeCmdPar, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_FWUPDATE, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 动态影片拍张一照
    public int snapshotMovieMode() {
        // Returns the device's Status as an int, or -1 when there is no reply, when the reply
        // fails to parse, or when Status is missing or not a number.
        String movieModeCmdPar = String.format("cmd=%d", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_MOVIE_REC_TRIGGER_RAWENC);
        try {
            Map<String, String> result = (Map<String, String>) serverRequest(
                    movieModeCmdPar, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_MOVIE_REC_TRIGGER_RAWENC, 2);
            if (result == null) {
                return -1;
            }
            // Integer.valueOf(null) throws NumberFormatException, which the catch below turns into
            // -1.
            return Integer.valueOf(result.get("Status"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    // 照片模式拍张照片
    public int snapshotPhotoMode() {
        // Same flow and return rules as snapshotMovieMode, with the capture command.
        String movieModeCmdPar = String.format("cmd=%d", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_CAPTURE);
        try {
            Map<String, String> result = (Map<String, String>) serverRequest(
                    movieModeCmdPar, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_CAPTURE, 2);
            if (result == null) {
                return -1;
            }
            return Integer.valueOf(result.get("Status"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    // 动态影片录影存档(column: 2001, par=1/0（開啟、關閉）)
    public int startRecord(boolean isStart) {
        // par is 1 to start and 0 to stop; the return is the device's Status, or -1 as in
        // snapshotMovieMode.
        String startRecordCommandPar = String.format("cmd=%d&par=%d", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_RECORD, isStart ? 1 : 0);
        try {
            Map<String, String> result = (Map<String, String>) serverRequest(
                    startRecordCommandPar, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_RECORD, 2);
            if (result == null) {
                return -1;
            }
            return Integer.valueOf(result.get("Status"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    // // 读取目前动态影片录影状态(column: 2016, Ex: Value=0(当前没在录影)、Value=1(当前在录影))
    public int getRecordState() {
        String movieRecState = String.format("cmd=%d", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_MOVIE_RECORDING_TIME);
        int st = 0;

        try {
            Map<String, String> result = (Map<String, String>) serverRequest(movieRecState, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_MOVIE_RECORDING_TIME, 2);
            // Value is read only when Status is 0; otherwise, and on any failure, the result stays
            // 0, the same number the device uses for not recording.
            if ((result != null) && Integer.valueOf(result.get("Status")) == 0) {
                st = Integer.valueOf(result.get("Value"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return st;
    }

    // 动态影片录影存档时，是否录音(column: 2007, par=1（開啟）、par=0(關閉))
    public int openRecordAudio(boolean isOpen) {

        // par 1 turns audio on and 0 turns it off; returns Status, or -1 on any failure.
        String openRecordAudioCommandPar = String.format("cmd=%d&par=%d", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_MOVIE_AUDIO, isOpen ? 1 : 0);
        try {
            Map<String, String> result = (Map<String, String>) serverRequest(
                    openRecordAudioCommandPar, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_MOVIE_AUDIO, 2);
            if (result == null) {
                return -1;
            }
            return Integer.valueOf(result.get("Status"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Returns the Value field parsed as a long when Status is 0, and 0 otherwise. A missing reply,
     * a non-numeric Value or one past the long range also ends as 0.
     */
    public long sdFreeSpace() {
        String sdSpaceCommand = String.format("cmd=%d", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_DISK_FREE_SPACE);
        long freeSpace = 0;

        try {
            Map<String, String> result = (Map<String, String>) serverRequest(
                    sdSpaceCommand, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_DISK_FREE_SPACE, 2);
            if ((result != null) && Integer.valueOf(result.get("Status")) == 0) {
                String sizeStr = result.get("Value");
                freeSpace = Long.valueOf(sizeStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return freeSpace;
    }

    /**
     * Same rules as sdFreeSpace, for the total-space command.
     */
    public long sdTotalSpace() {
        String sdSpaceCommand = String.format("cmd=%d", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_DISK_TOTAL_SPACE);
        long totalSpace = 0;

        try {
            Map<String, String> result = (Map<String, String>) serverRequest(
                    sdSpaceCommand, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_DISK_TOTAL_SPACE, 2);
            if ((result != null) && Integer.valueOf(result.get("Status")) == 0) {
                String sizeStr = result.get("Value");
                totalSpace = Long.valueOf(sizeStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return totalSpace;
    }

    /**
     * Returns the device's Value when Status is 0, else 0. loadSDInfo reads 0 as no card, so there
     * a failed request and an empty slot look the same.
     */
    public int getSDCardStatus() {
        String sdStatusMode = String.format("cmd=%d", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_DISK_STATE);
        int status = 0;

        try {
            Map<String, String> result = (Map<String, String>) serverRequest(
                    sdStatusMode, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_DISK_STATE, 2);
            if ((result != null) && Integer.valueOf(result.get("Status")) == 0) {
                status = Integer.valueOf(result.get("Value"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Costs one request for the state, plus one each for free and total space when the card is
     * normal or full; in every other case both sizes stay 0.
     */
    public ZALLERIX_RTSPSDInfoModel loadSDInfo() {
        int stateValue = getSDCardStatus();
        long totalSpace = 0;
        long freeSpace = 0;
        int sd_status = ZALLERIX_RTSPSDInfoModel.LuSDCardState_nocard;

        // Mapping: 0, negative values and values from 3 up to WIFIAPP_CMD_DISK_STATE keep the
        // no-card state. 1 and 2 are normal. Values above WIFIAPP_CMD_DISK_STATE carry that
        // command number added to a sub-status.
        switch (stateValue) {
            case 0: { // 无SD卡
                break;
            }
            case 1:
            case 2: {
                sd_status = ZALLERIX_RTSPSDInfoModel.LuSDCardState_normal;
                // Free space is fetched before total space; each is 0 if its own request fails.
                freeSpace = sdFreeSpace();
                totalSpace = sdTotalSpace();
                break;
            }
            default: {
                // 状态值大于命令码时，减去命令码得到实际状态
                if (stateValue > ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_DISK_STATE) {
                    // Example: a state of WIFIAPP_CMD_DISK_STATE + 5 gives sub-status 5, read as a
                    // full card with both sizes fetched; WIFIAPP_CMD_DISK_STATE + 3 gives 3, read
                    // as a card error with sizes left at 0.
                    int status = stateValue - ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_DISK_STATE;
                    if (status == 5) {
                        freeSpace = sdFreeSpace();
                        totalSpace = sdTotalSpace();
                        sd_status = ZALLERIX_RTSPSDInfoModel.LuSDCardState_sdfull;
                    } else {
                        sd_status = ZALLERIX_RTSPSDInfoModel.LuSDCardState_sderror;
                    }
                }
            }
        }

        // mContext is passed through, so initNVTHandler must have run first.
        ZALLERIX_RTSPSDInfoModel sdInfo = new ZALLERIX_RTSPSDInfoModel();
        sdInfo.initWithCardState(mContext, sd_status, totalSpace, freeSpace);

        return sdInfo;
    }

    public ZALLERIX_RTSPParamModel getVideoResInfo() {

        String videoMode = String.format("cmd=%d", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_RES_CAPACITY);
        try {
            // parseResCapacityXMLData returns null when the reply has no Item element, and a
            // missing reply makes it throw into the catch below, so either way this returns null.
            return (ZALLERIX_RTSPParamModel) serverRequest(videoMode, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_RES_CAPACITY, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getBatteryStatus() {
        String batteryMode = String.format("cmd=%d", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_GET_BATTERY);
        int status = 0;

        try {
            Map<String, String> result = (Map<String, String>) serverRequest(batteryMode, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_GET_BATTERY, 2);
            // Same rule as getSDCardStatus: Value when Status is 0, else 0.
            if ((result != null) && Integer.valueOf(result.get("Status")) == 0) {
                status = Integer.valueOf(result.get("Value"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * The value is put into the query without encoding. The status is the device's, or -1 when
     * there is no reply.
     */
    public int setValueForCmd(String value, int cmd) {
        // Example: value "1" with command c gives "cmd=c&par=1".
        String modeValue = String.format("cmd=%d&par=%s", cmd, value);
        int status = -1;
        try {
            Map<String, String> result = (Map<String, String>) serverRequest(
                    modeValue, cmd, 2);
            if (result != null) {
                // A non-numeric or missing Status throws and also ends as -1.
                status = Integer.valueOf(result.get("Status"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    // 流映像链接切换
    public int changeVideoPipe() {
        String changeVideoPipeMode = String.format("cmd=%d", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_PIP_VIEW);
        // Unlike setValueForCmd, status starts at 0 here, so a missing reply or a non-numeric
        // Status returns 0 rather than -1.
        int status = 0;
        try {
            Map<String, String> result = (Map<String, String>) serverRequest(
                    changeVideoPipeMode, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_PIP_VIEW, 2);
            if (result != null) {
                status = Integer.valueOf(result.get("Status"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    // 格式化SD卡
    public int formateSDCard() {
        // par=1 is always sent; status starts at 0, so no reply reads as 0.
        String formatCmdPar = String.format("cmd=%d&par=1", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_FORMAT);
        int status = 0;
        try {
            Map<String, String> result = (Map<String, String>) serverRequest(
                    formatCmdPar, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_FORMAT, 2);
            if (result != null) {
                status = Integer.valueOf(result.get("Status"));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }


    // 复位设备
    public int resetDevice() {

        // Same shape as formateSDCard: par=1 is sent, and 0 comes back when no reply arrives.
        String resetCmdPar = String.format("cmd=%d&par=1", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_SYSRESET);
        int status = 0;
        try {
            Map<String, String> result = (Map<String, String>) serverRequest(
                    resetCmdPar, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_SYSRESET, 2);
            if (result != null) {
                status = Integer.valueOf(result.get("Status"));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    // 检查设备的WiFi信息
    public ZALLERIX_RTSPWiFiInfoModel getWiFiInfo() {

        String wifiMode = String.format("cmd=%d", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_GET_SSID_PASSPHRASE);
        ZALLERIX_RTSPWiFiInfoModel wiFiInfoModel = null;
        try {
            // This command number makes serverRequest skip logging the reply body and routes the
            // reply to parseSSIDCapacityXMLData.
            Map<String, String> result = (Map<String, String>) serverRequest(wifiMode, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_GET_SSID_PASSPHRASE, 2);
            if (result != null) {
                // A model is built only when a map came back; otherwise null is returned.
                wiFiInfoModel = new ZALLERIX_RTSPWiFiInfoModel();
                wiFiInfoModel.initWithNVTInfo(result);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return wiFiInfoModel;
    }

    // WiFi名称设置
    public int modifyWiFiName(String wifiName) {

        // The WiFi name goes into str percent-encoded, so '&', '#', '+' or spaces stay in it.
        String changeWiFiNameMode = String.format("cmd=%d&str=%s", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_SET_SSID, Uri.encode(wifiName));
        // status starts at 0, so a missing reply or a non-numeric Status returns 0.
        int status = 0;
        try {
            Map<String, String> result = (Map<String, String>) serverRequest(changeWiFiNameMode, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_SET_SSID, 2);
            if (result != null) {
                status = Integer.valueOf(result.get("Status"));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    // WiFi密码设置
    public int modifyWiFiPassword(String wifiPwd) {

        // The password goes into str percent-encoded, like the name. It is not logged, because
        // serverRequest logs only the command number for requests.
        String changeWiFiPwdMode = String.format("cmd=%d&str=%s", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_SET_PASSPHRASE, Uri.encode(wifiPwd));
        // As in modifyWiFiName, a missing reply returns 0.
        int status = 0;

        try {
            Map<String, String> result = (Map<String, String>) serverRequest(changeWiFiPwdMode, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_SET_PASSPHRASE, 2);
            if (result != null) {
                status = Integer.valueOf(result.get("Status"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    // 与连接客户连线(wifi切换时)
    public void reconnectWiFi() {

        String linkToClientMode = String.format("cmd=%d", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_RECONNECT_WIFI);
        try {
            // The parsed reply is discarded; callers learn nothing about the outcome.
            serverRequest(linkToClientMode, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_RECONNECT_WIFI, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* function: 账回闪存路徑下所有档案资讯(cmd = 3015)
     -------------------------------------------------------------------------------------*/
    public List<ZALLERIX_RTSPDeviceFileModel> loadDeviceFiles(int style) {

        String filesCmdPar = String.format("cmd=%d", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_FILELIST);

        try {
            // A 10-second timeout allows for a long list, so the call may block up to 12 seconds.
            // Null comes back on any failure, including a SIZE value that is not a number.
            return (List<ZALLERIX_RTSPDeviceFileModel>) serverRequest(filesCmdPar, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_FILELIST, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 删除选定档案(column = 4003 ,par = FileModel不带引号（A:\\PHOTO\\PLAY_CLOUD\\20170127_021003B.avi）)
    public int deleteOneFile(ZALLERIX_RTSPDeviceFileModel deviceFileModel) {

        // devicePath goes into str as it is, without the percent-encoding used for the WiFi name.
        // status starts at 0, so no reply returns 0.
        String deleteOneFileMode = String.format("cmd=%d&str=%s", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_DELETE_ONE, deviceFileModel.devicePath);
        int status = 0;
        try {
            Map<String, String> result = (Map<String, String>) serverRequest(
                    deleteOneFileMode, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_DELETE_ONE, 2);
            if (result != null) {
                status = Integer.valueOf(result.get("Status"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    public int deleteOneFile(String urlPath) {
        // Same request as the model overload, with the caller's path string placed into str
        // unchanged.
        String deleteOneFileMode = String.format("cmd=%d&str=%s", ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_DELETE_ONE, urlPath);
        int status = 0;
        try {
            Map<String, String> result = (Map<String, String>) serverRequest(
                    deleteOneFileMode, ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_DELETE_ONE, 2);
            if (result != null) {
                status = Integer.valueOf(result.get("Status"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * api is the query placed after "custom=1&". cmd picks the parser and decides what is logged,
     * and timeout in seconds bounds each network phase. The calling thread blocks for up to
     * timeout plus 2 seconds. Network IOExceptions stay inside the worker; what reaches the caller
     * comes from the parser or from an interrupted wait.
     */
    public Object serverRequest(final String api, final int cmd, final int timeout) throws Exception {

        // A one-element array lets the Runnable hand the reply body back, since captured locals
        // must be final. It stays null when the request fails or has not finished.
        final String[] strResult = {null};
        // The worker counts it down once when its request ends; the caller waits on it.
        final CountDownLatch controller = new CountDownLatch(1);

        Thread sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Example: api "cmd=N&par=1" gives the path /?custom=1&cmd=N&par=1 on
                // baseIPAddress.
                String session_url = "http://" + baseIPAddress + "/?custom=1&" + api;

                try {
                    Request request = new Request.Builder()
                            .url(session_url)
                            .get()
                            .build();

                    // 请求参数可能含有WiFi密码，不写入日志
                    ZALLERIX_LogUtil.d(TAG, "will send request for cmd " + cmd);

                    // A new client is built for each request. The timeout applies separately to
                    // connecting, writing and reading, so with timeout 2 each of these phases may
                    // take 2 seconds.
                    OkHttpClient.Builder builder =
                            new OkHttpClient.Builder()
                                    .connectTimeout(timeout, TimeUnit.SECONDS)
                                    .writeTimeout(timeout, TimeUnit.SECONDS)
                                    .readTimeout(timeout, TimeUnit.SECONDS);

                    // When the data center supplies a socket factory, this client's sockets are
                    // created through it; otherwise OkHttp's default factory is used.
                    SocketFactory wiFiSocketFactory = ZALLERIX_RTSPDataCenter.shareInstance().getWiFiSocketFactory();
                    if (wiFiSocketFactory != null) {
                        builder.socketFactory(wiFiSocketFactory);
                    }


                    OkHttpClient httpClient = builder.build();
                    // execute runs synchronously on this worker thread, and the body is read fully
                    // into a string.
                    Response response = httpClient.newCall(request).execute();
                    String result = response.body().string();
                    // Written before countDown; the latch's countDown and await pair makes the
                    // value visible to the waiting thread.
                    strResult[0] = result;
                    // WiFi信息的回复含有密码，不写入日志
                    if (cmd != ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_GET_SSID_PASSPHRASE) {
                        ZALLERIX_LogUtil.d(TAG, cmd + " response with result " + result);
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                // Reached after an IOException too, so a failed connection releases the caller at
                // once instead of after the full wait.
                controller.countDown();
            }
        });

        sendThread.start();
        // The boolean from await is ignored. If the worker has not finished within timeout plus 2
        // seconds, strResult[0] is still null and goes to the parser as it is; a reply arriving
        // later is never read.
        controller.await(timeout + 2, TimeUnit.SECONDS);

        // Replies that are not flat key-value lists get their own parser. On a null reply each of
        // these parsers throws when it calls getBytes, and that exception reaches the command
        // method's catch.
        if (cmd == ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_QUERY_CUR_STATUS) {
            return  parseXML2CurrentStatus(strResult[0]);
        } else if (cmd == ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_BASIC_PARAM) {
            return parseXMLBasicSetting(strResult[0]);
        } else  if (cmd == ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_RES_CAPACITY) { // 账取影片分辨率
            return parseResCapacityXMLData(strResult[0]);
        } else if (cmd == ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_GET_SSID_PASSPHRASE) {
            return parseSSIDCapacityXMLData(strResult[0]);
        } else if (cmd == ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_FILELIST) {
            return parseXMLData2FileList(strResult[0]);
        } else  if (cmd == ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_GET_PLAY_ADDRESS) {
            return parsePlayAddressXMLData(strResult[0]);
        }

        ZALLERIX_LogUtil.d(TAG, "==result: " + strResult[0]);
        // Every other command, including all that only report a status, goes through parseXMLData,
        // which returns null for a null reply.
        return parseXMLData(strResult[0]);
    }

    /***********************************************************************************************
     * 处理带有底下格式所有命令.
     * <function id="3014">
     * <cmd>1009</cmd><status>-1</status>
     * <cmd>2001</cmd><status>-1</status>
     * <cmd>2005</cmd><status>-1</status>
     * <cmd>2006</cmd><status>-3</status>
     * <cmd>2007</cmd><status>-1</status>
     * <cmd>2008</cmd><status>0</status>
     * </function>
     * @param xmlStr
     * @return resultMap
     * @throws Exception
     *
     *************************************************************************************************/
    public static Map<String,String> parseXML2CurrentStatus(String xmlStr) throws Exception {

        // Collects the Cmd and Status texts in document order into two lists and then pairs them
        // by position.
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = factory.newPullParser();
        xmlPullParser.setInput(new ByteArrayInputStream(xmlStr.getBytes()), "UTF-8");

        List<String> cmds = new ArrayList<>();
        List<String> status = new ArrayList<>();

        int eventType = xmlPullParser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {

                case XmlPullParser.START_TAG:
                    String nodeName = xmlPullParser.getName();
                    // Tag names are compared exactly, so only elements spelled Cmd and Status in
                    // this case are collected.
                    if (nodeName.equals("Cmd")) {
                        cmds.add(xmlPullParser.nextText());
                    } else if (nodeName.equals("Status")) {
                        status.add(xmlPullParser.nextText());
                    }
                    break;
                case XmlPullParser.END_DOCUMENT:
                    break;
                default:
                    break;
            }
            eventType = xmlPullParser.next();
        }

        // Null when there is no Cmd at all or the lists differ in length, for example three Cmd
        // elements with two Status elements, since pairing by position would then be off.
        if (cmds.size() <= 0 || cmds.size() != status.size())
        {
            return null;
        }

        // A command number that appears twice keeps the status of its last occurrence.
        Map<String,String> resultMap = new HashMap<String,String>();
        for (int i = 0; i < cmds.size(); i++) {
            resultMap.put(cmds.get(i), status.get(i));
        }

        return resultMap;
    }

    /**
     * Builds one ZALLERIX_RTSPParamModel per Item element, from the last Cmd and Name seen and the
     * Index and Id texts gathered since the previous Item, and keys each model by its name field.
     * A later model with the same name replaces the earlier one. Cmd and Name are not reset
     * between Items, so an Item without its own keeps the previous values. Returns an empty map
     * when the reply has no Item.
     */
    public  Map<String,ZALLERIX_RTSPParamModel> parseXMLBasicSetting(String xmlStr) throws Exception {

        XmlPullParserFactory pullFactory =  XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = pullFactory.newPullParser();
        xmlPullParser.setInput(new ByteArrayInputStream(xmlStr.getBytes()), "UTF-8");

        Map<String,ZALLERIX_RTSPParamModel> resultMap = new HashMap<>();
        int eventType = xmlPullParser.getEventType();

        String cmdName = null;
        String cmd = null;

        List<String> file_index = new ArrayList<>();
        List<String> list_id = new ArrayList<>();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String nodeName = xmlPullParser.getName();
                    if (nodeName.equals("Cmd")) {
                        cmd = xmlPullParser.nextText();
                    } else if (nodeName.equals("Name")) {
                        cmdName = xmlPullParser.nextText();
                    } else if (nodeName.equals("Index")) {
                        file_index.add(xmlPullParser.nextText());
                    } else if (nodeName.equals("Id")) {
                        list_id.add(xmlPullParser.nextText());
                    }

                    break;
                case XmlPullParser.END_TAG:
                    if(xmlPullParser.getName().equals("Item")){
                        ZALLERIX_RTSPParamModel paraModel = new ZALLERIX_RTSPParamModel(mContext, cmd, cmdName, file_index, list_id);
                        resultMap.put(paraModel.name, paraModel);

                        // Cleared after each model is built, so the next Item's Index and Id lists
                        // start empty.
                        file_index.clear();
                        list_id.clear();
                    }

                    break;
            }
            eventType = xmlPullParser.next();
        }

        return resultMap;
    }

    /***********************************************************************************************
     * Parse下列格式xml
     *  <function id="-1">
     *  <Cmd>3006</Cmd><Status>0</Status>
     *  </function>
     *
     * @param xmlStr
     * @return resultMap
     * @throws Exception
     *
     *************************************************************************************************/
    public Map<String,String> parseXMLData(String xmlStr) throws Exception {

        // A null reply, as after a timeout in serverRequest, yields null rather than an exception;
        // callers treat null as no reply.
        if (xmlStr == null) {
            return null;
        }
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = factory.newPullParser();
        xmlPullParser.setInput(new ByteArrayInputStream(xmlStr.getBytes()), "UTF-8");

        Map<String,String> resultMap = new HashMap<String,String>();

        int eventType = xmlPullParser.getEventType();

        String name = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = xmlPullParser.getName();
                    // The Function wrapper holds child elements, which nextText cannot read, so it
                    // is passed over and its children are read on their own start tags.
                    if (name.equals("Function")) {
                        break;
                    }
                    // Every other element is stored under its tag name with its text, and a
                    // repeated tag keeps its last text. nextText leaves the parser on that
                    // element's end tag. Example: a Status element holding 0 gives the entry
                    // Status=0.
                    resultMap.put(name, xmlPullParser.nextText());
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            eventType = xmlPullParser.next();
        }
        return resultMap;
    }


    /**
     * <function id="2002">
     * <size>
     * <Index>3</Index><Name>1280x720@60p</Name>
     * <Index>6</Index><Name>1920x1080@30p</Name>
     * </size>
     * </function>
     */
    public ZALLERIX_RTSPParamModel parseResCapacityXMLData(String xmlStr) throws Exception {

        // Gathers every Index and Name text in the reply into two lists that are never cleared.
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = factory.newPullParser();
        xmlPullParser.setInput(new ByteArrayInputStream(xmlStr.getBytes()), "UTF-8");

        List<String> file_name = new ArrayList<>();
        List<String> file_index = new ArrayList<>();

        int eventType = xmlPullParser.getEventType();
        ZALLERIX_RTSPParamModel paraMode = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String nodeName = xmlPullParser.getName();
                    if (nodeName.equals("Index")) {
                        file_index.add(xmlPullParser.nextText());
                    } else if (nodeName.equals("Name")) {
                        file_name.add(xmlPullParser.nextText());
                    }

                    break;
                case XmlPullParser.END_TAG:
                    // Each closing Item builds a fresh model from all Index and Name texts
                    // gathered so far, tagged with the movie-size command and the name MOVIE_SIZE.
                    // Only the model from the last Item is returned, and null if no Item appears.
                    if(xmlPullParser.getName().equals("Item")) {
                        String videoSizeCmd = String.valueOf(ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_MOVIE_REC_SIZE);
                        paraMode = new ZALLERIX_RTSPParamModel(mContext, videoSizeCmd, "MOVIE_SIZE", file_index, file_name);
                    }
                    break;
            }
            eventType = xmlPullParser.next();
        }

        return paraMode;
    }

    /***********************************************************************************************
     * 这位着xml的处理函式,处理播放的url(播放ip理论上相同,播放port和档名不同)
     * 格式：
     * <function id="2019">
     * <IP>rtsp://192.168.1.254:554/xxx.avi</IP>
     * <Port>554</Port>
     * <Fname>onepath.avi</Fname>
     * </function>
     *
     * 当命令回复2009时，xml格式为下
     * <NVTFUNC id="2019">
     *     <ERRCODE>0</ERRCODE>
     *     <DBPATH>A:\PHOTO\PLAY_SMALL\20170319_095312F.avi</DBPATH>
     *     <LIST>
     *         <IP>rtsp://192.168.1.254:554/xxx.avi</IP>
     *         <Port>554</Port>
     *         <Fname>20170319_095312F.avi</Fname>
     *         <Fpstm>1489888392</Fpstm>
     *     </LIST>
     * </NVTFUNC>
     *
     * @param xmlStr
     * @return  NVT_FUNC_RETURN
     * @throws Exception
     *
     *************************************************************************************************/
    public Map<String,String>  parsePlayAddressXMLData(String xmlStr) throws Exception {

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = factory.newPullParser();

        xmlPullParser.setInput(new ByteArrayInputStream(xmlStr.getBytes()), "UTF-8");

        // Every element other than LIST is stored under its tag name with its text in one flat
        // map; a repeated tag keeps its last text.
        Map<String,String> resultMap = new HashMap<String,String>();
        String name = null;

        int eventType = xmlPullParser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:

                    name = xmlPullParser.getName();
                    ZALLERIX_LogUtil.d(TAG, "START_TAG name: " + name);
                    // LIST holds child elements, which nextText cannot read, so it is skipped and
                    // its children are read on their own start tags.
                    if (name.equals("LIST")) {
                        break;
                    }
                    resultMap.put(name, xmlPullParser.nextText());

                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            eventType = xmlPullParser.next();
        }

        return  resultMap;

    }

    /*
    <function id="3029">
    <SSID>DSC000000</SSID>
    <KEY>********</KEY>
    </function>
    */
    public Map<String,String>  parseSSIDCapacityXMLData(String xmlStr) throws Exception {

        // Same walk as parsePlayAddressXMLData: every element except LIST is stored by tag name,
        // so the result holds keys such as SSID and KEY.
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = factory.newPullParser();
        xmlPullParser.setInput(new ByteArrayInputStream(xmlStr.getBytes()), "UTF-8");

        Map<String,String> resultMap = new HashMap<String,String>();

        int eventType = xmlPullParser.getEventType();
        String name = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = xmlPullParser.getName();
                    // Only tag names are logged here; the texts, which include the passphrase, are
                    // not.
                    ZALLERIX_LogUtil.d(TAG, "START_TAG name: " + name);
                    if (name.equals("LIST")) {
                        break;
                    }
                    resultMap.put(name, xmlPullParser.nextText());

                    break;
                case XmlPullParser.END_TAG:

                    break;
            }
            eventType = xmlPullParser.next();
        }
        return resultMap;
    }


    // 档案列表xml
    /***********************************************************************************************
     * 格式
     * <function id="3015">
     * <CARD><LETTER>A</LETTER><FOLDER><NAME>PHOTO</NAME><FILE><NAME>01-22 14.57.47F.avi</NAME>
     * <FPATH>A:\\PHOTO\\PLAY_SMALL\\01-22_14.57.47F.avi</FPATH><SIZE>2429696</SIZE>
     * <TIME>2017-01-22 14:57:48</TIME><TIMECODE>1485075456</TIMECODE><ATTR>0</ATTR></FILE>
     * <FILE><NAME>01-22 11.36.09F.avi</NAME><FPATH>A:\\PHOTO\\PLAY_SMALL\\01-22_11.36.09F.avi</FPATH>
     * <SIZE>856327</SIZE><TIME>2017-01-22 11:36:10</TIME><TIMECODE>1485063360</TIMECODE>
     * <ATTR>0</ATTR></FILE></FOLDER></CARD></function>
     *--------------------------------------------------------------------
     * @param xmlStr
     * @return
     * @throws Exception
     *************************************************************************************************/
    public List<ZALLERIX_RTSPDeviceFileModel> parseXMLData2FileList(String xmlStr) throws Exception {

        // Logs the whole reply at error level before parsing.
        ZALLERIX_LogUtil.e(TAG, "file list: " + xmlStr);
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = factory.newPullParser();
        xmlPullParser.setInput(new ByteArrayInputStream(xmlStr.getBytes()), "UTF-8");
        List<ZALLERIX_RTSPDeviceFileModel> resultArray = new ArrayList<ZALLERIX_RTSPDeviceFileModel>();

        int eventType = xmlPullParser.getEventType();
        // These hold the last value seen for each field and are not reset after a file is built,
        // so a file that lacks a tag takes the previous file's value.
        String fName = null;
        String fFpath = null;
        String fSize = null;
        String fTimeStr = null;
        String fTimeCode = null;
        String attr = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String nodeName = xmlPullParser.getName();

                    // NAME also matches a folder's NAME; a file's own NAME comes later inside the
                    // file and overwrites it before the file is built.
                    if (nodeName.equals("NAME")) {
                        fName = xmlPullParser.nextText();
                    } else if (nodeName.equals("FPATH")) {
                        fFpath = xmlPullParser.nextText();
                    } else if (nodeName.equals("SIZE")) {
                        fSize = xmlPullParser.nextText();
                    } else if (nodeName.equals("TIMECODE")) {
                        fTimeCode = xmlPullParser.nextText();
                    } else if (nodeName.equals("TIME")) {
                        fTimeStr = xmlPullParser.nextText();
                    } else if (nodeName.equals("ATTR")) {
                        attr = xmlPullParser.nextText();
                    }

                    break;

                case XmlPullParser.END_TAG:
                    // A model is built on each closing File tag from the fields seen so far; the
                    // tag name is matched exactly.
                    if (xmlPullParser.getName().equals("File")) {
                        // The view and thumbnail URLs are the same: the host followed by FPATH as
                        // given.
                        String fUrl = "http://" + baseIPAddress + "/" + fFpath;
                        String fThumbUrl = "http://" + baseIPAddress + "/" + fFpath;

                        String fDownloadUrl;
                        // Image files get command 4002 in their download URL and all other files
                        // get 4001; the choice rests only on the file name.
                        if (ZALLERIX_BasicFileModel.isImageFile(fName)) {
                            fDownloadUrl = String.format(Locale.ENGLISH, "http://%s/%s?custom=1&cmd=4002", baseIPAddress, fFpath);
                        } else {
                            fDownloadUrl = String.format(Locale.ENGLISH, "http://%s/%s?custom=1&cmd=4001", baseIPAddress, fFpath);
                        }
                        // SIZE is parsed with Long.parseLong, so a missing or non-numeric SIZE
                        // throws, ends the parse, and makes loadDeviceFiles return null. The empty
                        // string and the 0 passed here are the same for every file.
                        ZALLERIX_RTSPDeviceFileModel fileModel = new ZALLERIX_RTSPDeviceFileModel(mContext, fName, Long.parseLong(fSize), fTimeStr, fTimeCode,
                                "",fFpath, fUrl, fDownloadUrl, fThumbUrl, 0);

                        // ATTR text "33" marks the file locked and any other text leaves it
                        // unlocked; if no ATTR has been seen yet, attr is null and equals throws.
                        fileModel.locked = attr.equals("33");
                        resultArray.add(fileModel);
                    }
                    break;
            }
            eventType = xmlPullParser.
                    next();
        }
        // Files come out in reply order; an empty list means no closing File tag was found.
        return resultArray;
    }
}
