/*
 * Keeps the single shared state for a connected camera and routes each operation to one of four
 * device-family back ends chosen by deviceType: the NVT handler instance, or the static Mstar,
 * GuoKeMstar and YiZhi data centers. Connecting takes two steps: connectDevice probes the family
 * it is given and returns a JSON summary or null, then doConnectDevice copies that summary into
 * the fields, may sync the clock and starts a background heartbeat thread. That thread broadcasts
 * record state and, after two failed probes in a row, disconnects and broadcasts that too. Two
 * ConnectivityManager callbacks track a Wi-Fi and a cellular network under mGlobalLock, and
 * rebindNetwork uses them to bind the process either to the camera's Wi-Fi or to a route with
 * internet access. initDataCenter must run before connecting, since the context and firmware model
 * it sets are used throughout.
 */
package com.zallerix.kostina.DataCenter;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.text.TextUtils;

import com.zallerix.kostina.Tools.ZALLERIX_BasicApplication;
import com.zallerix.kostina.Tools.ZALLERIX_DefaultSettings;
import com.zallerix.kostina.Tools.ZALLERIX_LogUtil;
import com.zallerix.kostina.Tools.ZALLERIX_Utils;

import java.net.Socket;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.SocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ZALLERIX_RTSPDataCenter {
    public String TAG = getClass().getName();
    public final static String g_nvt_cmd_broadcast_intent = "g_nvt_cmd_broadcast_intent";
    /**
     * Broadcast action sent by the heartbeat loop once two probes in a row have failed, after
     * disConnectDevice has already run.
     */
    public final static String g_disconnect_broadcast_intent = "g_disconnect_broadcast_intent";
    /**
     * Broadcast action sent on every heartbeat round in which the Mstar, GuoKeMstar or YiZhi
     * record-state read returns zero or more; the value travels in the "second" extra.
     */
    public final static String g_recordStateNotification = "g_recordStateNotification";
    // ZALLERIX_DefaultSettings key of the camera host; empty means each family's fixed address.
    public final static String g_cameraHostKey = "g_cameraHostKey";
    /**
     * Family codes stored in deviceType. With LuDeviceType_none the dispatching methods below fall
     * through to their defaults, usually -1 or null.
     */
    public final static int LuDeviceType_none = 0;
    public final static int LuDeviceType_nvt = 1;
    public final static int LuDeviceType_mstar = 2;
    public final static int LuDeviceType_yizhi = 3;
    public final static int LuDeviceType_guoke_mstar = 4;

    /**
     * Set only from the "deviceType" key in doConnectDevice and reset to LuDeviceType_none by
     * disConnectDevice; nearly every method branches on it.
     */
    public int deviceType;
    /**
     * True between doConnectDevice and disConnectDevice; disConnectDevice stops the heartbeat only
     * while this is set.
     */
    public boolean isConnected;
    /**
     * Starts at 1 from the constructor and is then taken from the "camnum" key, which also
     * defaults to 1 when absent.
     */
    public int channelNumber;
    public boolean needEnterPlayback;
    public boolean supportPipe;
    /**
     * Current setting values as strings keyed by command string; NVT keys are decimal command
     * numbers, which valueForCmd(int) builds. nvtGetDeviceCurrentstatus replaces the whole map and
     * leaves it null when no family is connected.
     */
    public Map<String,String> paramValueDict;
    /**
     * Setting models from the last getDeviceBasicParams call, keyed by whatever key the family's
     * back end uses.
     */
    public Map<String,ZALLERIX_RTSPParamModel> basicParamDict;
    public ZALLERIX_FWInfoModel fwModel;
    public ZALLERIX_RTSPDeviceInfoModel devinfoModel;
    public ZALLERIX_RTSPSDInfoModel sdinfoModel;
    public ZALLERIX_RTSPBatteryModel batteryModel;
    /**
     * Resolution model; refreshed only for NVT, left as it was for the two Mstar families and
     * nulled otherwise.
     */
    public ZALLERIX_RTSPParamModel resModel;

    /**
     * Lazily created by shareInstance.
     */
    private static ZALLERIX_RTSPDataCenter g_dataCenter;
    /**
     * While true, the three non-NVT families skip the record-state read in the heartbeat and count
     * the round as a success with value 0, which is still broadcast. disConnectDevice clears it.
     */
    public volatile boolean ignoreHeartBeat = false;
    private Context m_context = null;
    /**
     * Loop flag of the heartbeat thread; volatile because it is written from the caller's thread
     * and read by the heartbeat thread.
     */
    private volatile boolean _isCheckBeat;
    private Socket mListenSocket = null;
    /**
     * Last mode passed to setWorkmode, stored whatever the device family.
     */
    public int workmode;

    /**
     * Guards wifiNetwork, cellularNetwork, the two requested flags and networkManager, and is used
     * for the wait and notify between rebindNetwork and the network callbacks.
     */
    Object mGlobalLock = new Object();
    /**
     * Fetched lazily inside requestNetworks, so it is null until that runs; the callbacks rely on
     * it being set by then because they are registered only there.
     */
    ConnectivityManager networkManager = null;
    private Network wifiNetwork = null;
    private Network cellularNetwork = null;
    // Whether each callback is registered: a request can stay pending with its network still null.
    private boolean wifiRequested = false;
    private boolean cellularRequested = false;

    /**
     * onAvailable records the Wi-Fi network and wakes a rebindNetwork caller waiting on
     * mGlobalLock; onUnavailable and onLost clear it, unregister and drop wifiRequested.
     */
    ConnectivityManager.NetworkCallback mWiFiNetworkCallback = new ConnectivityManager.NetworkCallback()
    {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            ZALLERIX_LogUtil.e(TAG, "mWiFiNetworkCallback onAvailable....");
            synchronized (mGlobalLock){
                wifiNetwork = network;
                mGlobalLock.notify();
            }
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            ZALLERIX_LogUtil.e(TAG, "mWiFiNetworkCallback onUnavailable....");
            synchronized (mGlobalLock) {
                wifiNetwork = null;
                // The callback unregisters itself so that requestNetworks can register it again.
                // Registering the same callback object twice while it is active is rejected by
                // ConnectivityManager.
                networkManager.unregisterNetworkCallback(mWiFiNetworkCallback);
                wifiRequested = false;
                mGlobalLock.notify();
            }
        }

        // Also wakes a waiter, so a rebindNetwork wait can end early with wifiNetwork still null
        // and then keep waiting for the time left.
        @Override
        public void onLost(Network network) {
            super.onLost(network);
            ZALLERIX_LogUtil.e(TAG, "mWiFiNetworkCallback onLost...." + network);
            synchronized (mGlobalLock) {
                wifiNetwork = null;
                networkManager.unregisterNetworkCallback(mWiFiNetworkCallback);
                wifiRequested = false;
                mGlobalLock.notify();
            }
        }
    };

    /**
     * Mirror of the Wi-Fi callback for the cellular transport, guarded by the same lock and waking
     * the same waiter.
     */
    ConnectivityManager.NetworkCallback mCellularNetworkCallback = new ConnectivityManager.NetworkCallback()
    {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            ZALLERIX_LogUtil.e(TAG, "mCellularNetworkCallback onAvailable....");
            synchronized (mGlobalLock){
                cellularNetwork = network;
                mGlobalLock.notify();
            }
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            ZALLERIX_LogUtil.e(TAG, "mCellularNetworkCallback onUnavailable....");
            synchronized (mGlobalLock) {
                cellularNetwork = null;
                networkManager.unregisterNetworkCallback(mCellularNetworkCallback);
                cellularRequested = false;
                mGlobalLock.notify();
            }
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            ZALLERIX_LogUtil.e(TAG, "mCellularNetworkCallback onLost...." + network);
            synchronized (mGlobalLock) {
                cellularNetwork = null;
                networkManager.unregisterNetworkCallback(mCellularNetworkCallback);
                cellularRequested = false;
                mGlobalLock.notify();
            }
        }
    };

    /**
     * Maps start empty rather than null, so lookups work before any status has been loaded.
     */
    public ZALLERIX_RTSPDataCenter() {
        paramValueDict = new HashMap<>();
        basicParamDict = new HashMap<>();
        channelNumber = 1;
    }

    /**
     * Returns the one shared instance, creating it on the first call; the rest of the program
     * reaches this class through it.
     */
    public static ZALLERIX_RTSPDataCenter shareInstance() {
        if (g_dataCenter == null) {
            g_dataCenter = new ZALLERIX_RTSPDataCenter();
        }
        return g_dataCenter;
    }

    /**
     * Must be called before connectDevice or doConnectDevice: m_context is used for settings,
     * broadcasts and IP lookup, and fwModel is dereferenced in doConnectDevice and
     * checkFirmwareUpdate.
     */
    public void initDataCenter(Context cxt) {
        m_context = cxt;
        ZALLERIX_NVTNetHandler.shareInstance().initNVTHandler(cxt);
        fwModel = new ZALLERIX_FWInfoModel(m_context);
    }

    /**
     * Starts the heartbeat thread at most once. The flag is raised even when deviceType is none
     * and no thread starts, so later calls return early until stopListenDevice clears it.
     */
    public void startListenDevice () {
        if (_isCheckBeat) {
            return;
        }

        _isCheckBeat = true;
        if (deviceType != LuDeviceType_none) {
            (new Thread( new Runnable() {
                @Override
                public void run() {
                    enterCheckHeartBeat();
                }
            })).start();
        }
    }

    public void stopListenDevice() {
        exitCheckHeartBeat();
    }

    /**
     * Probes the device once per 3-second period until _isCheckBeat is cleared or two probes in a
     * row fail, in which case it disconnects, broadcasts g_disconnect_broadcast_intent and ends.
     */
    public void enterCheckHeartBeat() {
        ZALLERIX_LogUtil.i(TAG,"=============enterCheckHeartBeat begin...");
        int failCount = 0;
        while (_isCheckBeat) {
            long t1 = System.currentTimeMillis();
            // Stays -1 for any deviceType not handled below, for example none set mid-loop, so
            // that round counts as a failure.
            int ret = -1;
            if (deviceType == LuDeviceType_mstar) {
                if (ignoreHeartBeat) {
                    ret = 0;
                } else {
                    ret = ZALLERIX_MstarDataCenter.readRecordState();
                }

                // Only non-negative results are broadcast; a negative read counts toward the
                // failure limit.
                if (ret >= 0) {
                    Intent intent = new Intent(g_recordStateNotification);
                    intent.putExtra("second", ret);
                    m_context.sendBroadcast(intent);
                }
            } else if (deviceType == LuDeviceType_guoke_mstar) {
                if (ignoreHeartBeat) {
                    ret = 0;
                } else {
                    ret = ZALLERIX_GuoKeMstarDataCenter.readRecordState();
                }

                if (ret >= 0) {
                    Intent intent = new Intent(g_recordStateNotification);
                    intent.putExtra("second", ret);
                    m_context.sendBroadcast(intent);
                }
            } else if (deviceType == LuDeviceType_yizhi) {
                if (ignoreHeartBeat) {
                    ret = 0;
                } else {
                    ret = ZALLERIX_YiZhiDataCenter.readRecordState();
                }

                if (ret >= 0) {
                    Intent intent = new Intent(g_recordStateNotification);
                    intent.putExtra("second", ret);
                    m_context.sendBroadcast(intent);
                }
            } else if (deviceType == LuDeviceType_nvt) {
                // The NVT branch sends a heartbeat command instead, ignores ignoreHeartBeat and
                // broadcasts no record state.
                ret = ZALLERIX_NVTNetHandler.shareInstance().sendHeartBeat();
            }

            // Any success resets the count, so the sequence -1, 0, -1 never disconnects while -1,
            // -1 does on the second round.
            if (ret < 0) {
                failCount++;
            } else {
                failCount = 0;
            }
            // The flag check keeps a stop requested while the probe was running from turning into
            // a disconnect broadcast.
            if (failCount == 2 && _isCheckBeat) {
                // 两次连续心跳失败，断开连接
                disConnectDevice();
                // Sent after disConnectDevice, so receivers already see deviceType as none.
                Intent intent = new Intent(g_disconnect_broadcast_intent);
                m_context.sendBroadcast(intent);
                // disConnectDevice clears _isCheckBeat only when isConnected was set, so the
                // explicit break is what ends the loop in every case.
                break;
            }

            // The probe's own time counts toward the period: a probe taking 2500 ms leaves about
            // 500 ms of waiting, and one over 3000 ms leaves none. Sleeping in 100 ms steps lets a
            // stop take effect within about 100 ms.
            long t2 = System.currentTimeMillis();
            //每3秒检测一次心跳
            while (t2 - t1 < 3000 && _isCheckBeat) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                t2 = System.currentTimeMillis();
            }
        }
        ZALLERIX_LogUtil.i(TAG,"=============enterCheckHeartBeat end...");
    }

    /**
     * Only clears the flag; the thread leaves after its current probe or within one 100 ms sleep.
     */
    public void exitCheckHeartBeat() {
        _isCheckBeat = false;
    }

    /**
     * Turns the command number into its decimal string, so 2007 is looked up as "2007".
     */
    public String valueForCmd(int cmd) {
        return paramValueDict.get(Integer.valueOf(cmd).toString());
    }

    public String valueForCmd(String cmd) {
        return paramValueDict.get(cmd);
    }

    /**
     * Translates the shared key "MOVIE_AUDIO" into the YiZhi key "mic" or the GuoKeMstar key
     * "SoundRecord"; other keys and other families are looked up unchanged.
     */
    public ZALLERIX_RTSPParamModel paramModelForIdenfity(String identifity) {
        if (deviceType == LuDeviceType_yizhi) {
            if (identifity.equals("MOVIE_AUDIO")) {
                identifity = "mic";
            }
        } else if (deviceType == LuDeviceType_guoke_mstar) {
            if (identifity.equals("MOVIE_AUDIO")) {
                identifity = "SoundRecord";
            }
        }
        return basicParamDict.get(identifity);
    }

    public static boolean isNVTDeviceIP(String localIP) {
        return localIP != null && localIP.startsWith("192.168.1.");
    }

    public static boolean isYiZhiDeviceIP(String localIP) {
        return localIP != null && localIP.startsWith("192.168.169.");
    }

    public static boolean isMstarDeviceIP(String localIP) {
        return localIP != null && localIP.startsWith("192.72.1.");
    }

    public static boolean isGuoKeMstarDeviceIP(String localIP) {
        return localIP != null && localIP.startsWith("192.168.0.");
    }

    /**
     * Probes only the family given by defdevType; any other value, none included, is treated as
     * NVT. Returns null when the probe yields no version. Apart from back-end base addresses it
     * changes none of this object's fields; doConnectDevice applies the result. It can block for
     * about three seconds in rebindNetwork.
     */
    public JSONObject connectDevice(int defdevType) {
        int connDeviceType = LuDeviceType_none;
        String devVersion = null;
        boolean supportPipe = false;
        int channelNum = 1;
        boolean needEnterPlayback = false;
        String devssid = null;
        String uploadPath = null;

        // Binds the process to the Wi-Fi network first, waiting for it if needed, so the probe
        // requests reach the camera.
        rebindNetwork(false);
        // A camera host setting replaces the fixed addresses (YiZhi reads it in guessDeviceIP).
        String cameraHost = ZALLERIX_DefaultSettings.getStringForKey(m_context, g_cameraHostKey);
        if (!cameraHost.isEmpty()) {
            ZALLERIX_NVTNetHandler.baseIPAddress = ZALLERIX_MstarDataCenter.baseIPAddress = ZALLERIX_GuoKeMstarDataCenter.baseIPAddress = cameraHost;
        }

        if (defdevType == LuDeviceType_mstar) {
            devVersion = ZALLERIX_MstarDataCenter.getDeviceVersion();
            if (devVersion != null) {
                devssid = ZALLERIX_MstarDataCenter.getDeviceSSID();
                // A version ending in "_2" marks a two-channel device: "X_2" gives supportPipe
                // true and camnum 2, anything else 1.
                supportPipe = devVersion.endsWith("_2");
                channelNum = supportPipe ? 2 : 1;
                needEnterPlayback = true;
                connDeviceType = LuDeviceType_mstar;
            }
        } else if (defdevType == LuDeviceType_guoke_mstar) {
            devVersion = ZALLERIX_GuoKeMstarDataCenter.getDeviceVersion();
            if (devVersion != null) {
                devssid = ZALLERIX_GuoKeMstarDataCenter.getDeviceSSID();
                supportPipe = devVersion.endsWith("_2");
                channelNum = supportPipe ? 2 : 1;
                needEnterPlayback = true;
                connDeviceType = LuDeviceType_guoke_mstar;
            }
        } else if (defdevType == LuDeviceType_yizhi) {
            ZALLERIX_YiZhiDataCenter.guessDeviceIP(m_context);

            // A null map leaves devVersion null and the probe counts as failed.
            Map<String, String> devInfoMap = ZALLERIX_YiZhiDataCenter.getDeviceInfo();
            if (devInfoMap != null) {
                devVersion = devInfoMap.get("softver");
            }

            if (devVersion != null) {
                devssid = devInfoMap.containsKey("ssid") ? devInfoMap.get("ssid") : null;
                // YiZhi reports the channel count directly; camnum "2" gives supportPipe true, "1"
                // gives false.
                channelNum = Integer.parseInt(devInfoMap.get("camnum"));
                supportPipe = channelNum > 1;
                needEnterPlayback = true;
                connDeviceType = LuDeviceType_yizhi;
                // Runs only after the info read succeeded.
                ZALLERIX_YiZhiDataCenter.connectDevice(true);
            }
        } else {
            devVersion = ZALLERIX_NVTNetHandler.shareInstance().getDeviceVersion();
            if (devVersion != null) {
                ZALLERIX_RTSPWiFiInfoModel wifiModel = ZALLERIX_NVTNetHandler.shareInstance().getWiFiInfo();
                if (wifiModel != null) {
                    devssid = wifiModel.ssid;
                }

                supportPipe = devVersion.endsWith("_2");
                channelNum = supportPipe ? 2 : 1;
                // NVT needs playback entry only when the version string contains one of these two
                // markers.
                needEnterPlayback = devVersion.contains("_NT96675") || devVersion.contains("_NTCHIPA");
                uploadPath = ZALLERIX_NVTNetHandler.shareInstance().getUploadRootPath();
                if (uploadPath != null && uploadPath.startsWith("http://" + ZALLERIX_NVTNetHandler.baseIPAddress + "/Novatek")) {
                    uploadPath = "Novatek";
                }
                connDeviceType = LuDeviceType_nvt;
            }
        }

        if (connDeviceType == LuDeviceType_none) {
            return null;
        }

        // Keys read back by doConnectDevice; "uploadPath" and "ssid" are left out when null.
        JSONObject root = new JSONObject();
        try {
            root.put("deviceType", connDeviceType);
            root.put("supportPipe", supportPipe);
            root.put("camnum", channelNum);
            root.put("needEnterPlayback", needEnterPlayback);
            root.put("version", devVersion);
            if (uploadPath != null) {
                root.put("uploadPath", uploadPath);
            }

            if (devssid != null) {
                root.put("ssid", devssid);
            }
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked to keep the signature free of
            // it.
            throw new RuntimeException(e);
        }

        return root;
    }

    /**
     * Expects the object returned by connectDevice. optString gives "" for a missing key, so a
     * missing uploadPath becomes "", which getUploadFirmwareUrl treats as absent.
     */
    public void doConnectDevice(JSONObject devInfo) {
        deviceType = devInfo.optInt("deviceType");
        isConnected = true;
        needEnterPlayback = devInfo.optBoolean("needEnterPlayback");
        supportPipe = devInfo.optBoolean("supportPipe");
        channelNumber = devInfo.optInt("camnum", 1);
        fwModel.updateCurrentFirmware(devInfo.optString("version"), devInfo.optString("ssid"));
        fwModel.uploadPath = devInfo.optString("uploadPath");

        // Time sync runs on its own thread, only when the auto-sync setting is on, and reaches the
        // family through syncSystemTime using the deviceType just set.
        if (ZALLERIX_DefaultSettings.enableAutoSyncTime(m_context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    syncSystemTime();
                }
            }).start();
        }
        // Runs last because startListenDevice starts the thread only when deviceType is not none.
        startListenDevice();
    }

    /**
     * Cancels downloads before resetting deviceType; afterwards the dispatching methods take their
     * default paths. Also called from the heartbeat thread after two failures.
     */
    public void disConnectDevice() {
        ZALLERIX_DownloadManager.getInstance(m_context).cancelAllDownload();
        deviceType = LuDeviceType_none;
        if (isConnected) {
            isConnected = false;
            stopListenDevice();
        }
        // Clears the flag on the shared instance so the next connection's heartbeat reads real
        // record state again.
        shareInstance().ignoreHeartBeat = false;
    }

    /**
     * The three non-NVT families get the phone's current local time as a GregorianCalendar; the
     * NVT handler is called without one.
     */
    public void syncSystemTime() {
        if (deviceType == LuDeviceType_nvt) {
            ZALLERIX_NVTNetHandler.shareInstance().syncSystemTime();
        } else if (deviceType == LuDeviceType_mstar) {
            ZALLERIX_MstarDataCenter.syncSystemTime(new GregorianCalendar());
        } else if (deviceType == LuDeviceType_guoke_mstar) {
            ZALLERIX_GuoKeMstarDataCenter.syncSystemTime(new GregorianCalendar());
        } else if (deviceType == LuDeviceType_yizhi) {
            ZALLERIX_YiZhiDataCenter.syncSystemTime(new GregorianCalendar());
        }
    }

    public String getUploadFirmwareUrl() {
        if (deviceType == LuDeviceType_nvt) {
            if (fwModel.uploadPath != null && !fwModel.uploadPath.isEmpty()) {
                return "http://" + ZALLERIX_NVTNetHandler.baseIPAddress + "/" + fwModel.uploadPath;
            }
            return "http://" + ZALLERIX_NVTNetHandler.baseIPAddress + "/";
        } else if (deviceType == LuDeviceType_mstar) {
            return "http://" + ZALLERIX_MstarDataCenter.baseIPAddress + "/cgi-bin/FWupload.cgi";
        } else if (deviceType == LuDeviceType_guoke_mstar) {
            return "http://" + ZALLERIX_GuoKeMstarDataCenter.baseIPAddress + "/cgi-bin/FWupload.cgi";
        }
        return "http://" + ZALLERIX_NVTNetHandler.baseIPAddress + "/";
    }

    /**
     * For NVT, index 1 picks the movie live link and 0 the photo live link; any other index, a
     * null map or a missing entry falls back to a fixed rtsp path on the NVT base address.
     */
    public String getPlayAddress(int playIndex) {
        if (deviceType == LuDeviceType_nvt) {
            Map<String, String> playMap = ZALLERIX_NVTNetHandler.shareInstance().getPlayAddress();
            String playUrl = null;
            if (playMap != null) {
                if (playIndex == 1) {
                    playUrl = playMap.get("MovieLiveViewLink");
                } else if (playIndex == 0) {
                    playUrl = playMap.get("PhotoLiveViewLink");
                }
            }

            if (playUrl == null) {
                playUrl = "rtsp://" + ZALLERIX_NVTNetHandler.baseIPAddress + "/xxxx.mov";
            }

            return playUrl;
        } else if (deviceType == LuDeviceType_mstar) {
            return ZALLERIX_MstarDataCenter.getPlayAddress();
        } else if (deviceType == LuDeviceType_guoke_mstar) {
            return ZALLERIX_GuoKeMstarDataCenter.getPlayAddress();
        } else if (deviceType == LuDeviceType_yizhi) {
            return ZALLERIX_YiZhiDataCenter.getPlayAddress();
        }  else {
            return null;
        }
    }

    /**
     * Only NVT supports this; the other families get -1.
     */
    public int snapshotMovieMode() {
        if (deviceType == LuDeviceType_nvt) {
            return ZALLERIX_NVTNetHandler.shareInstance().snapshotMovieMode();
        } else {
            return -1;
        }
    }

    /**
     * YiZhi has no separate photo mode call, so its capture command is used.
     */
    public int snapshotPhotoMode() {
        if (deviceType == LuDeviceType_nvt) {
            return ZALLERIX_NVTNetHandler.shareInstance().snapshotPhotoMode();
        } else if (deviceType == LuDeviceType_mstar) {
            return ZALLERIX_MstarDataCenter.snapshotPhotoMode();
        } else if (deviceType == LuDeviceType_guoke_mstar) {
            return ZALLERIX_GuoKeMstarDataCenter.snapshotPhotoMode();
        } else if (deviceType == LuDeviceType_yizhi) {
            return ZALLERIX_YiZhiDataCenter.doCapture();
        } else {
            return -1;
        }
    }

    /**
     * Passes the start or stop request through; -1 when no family is connected.
     */
    public int startRecord(boolean start) {
        if (deviceType == LuDeviceType_nvt) {
            return ZALLERIX_NVTNetHandler.shareInstance().startRecord(start);
        } else if (deviceType == LuDeviceType_mstar) {
            return ZALLERIX_MstarDataCenter.startRecord(start);
        } else if (deviceType == LuDeviceType_guoke_mstar) {
            return ZALLERIX_GuoKeMstarDataCenter.startRecord(start);
        } else if (deviceType == LuDeviceType_yizhi) {
            return ZALLERIX_YiZhiDataCenter.startRecord(start);
        }

        return -1;
    }

    /**
     * Returns 0 rather than -1 when no family is connected.
     */
    public int getRecordState() {
        if (deviceType == LuDeviceType_nvt) {
            return ZALLERIX_NVTNetHandler.shareInstance().getRecordState();
        } else if (deviceType == LuDeviceType_mstar) {
            return ZALLERIX_MstarDataCenter.readRecordState();
        } else if (deviceType == LuDeviceType_guoke_mstar) {
            return ZALLERIX_GuoKeMstarDataCenter.readRecordState();
        } else if (deviceType == LuDeviceType_yizhi) {
            return ZALLERIX_YiZhiDataCenter.readRecordState();
        }

        return 0;
    }

    /**
     * Mstar families report 0 for the front pipe and 1 otherwise, matching the pipe == 0 test in
     * changeVideoPipe; NVT always reports 0.
     */
    public int channelIndex() {
        if (deviceType == LuDeviceType_nvt)  {
            return 0;
        } else if (deviceType == LuDeviceType_mstar) {
            return ZALLERIX_MstarDataCenter.isFrontPipe() ? 0 : 1;
        } else if (deviceType == LuDeviceType_guoke_mstar) {
            return ZALLERIX_GuoKeMstarDataCenter.isFrontPipe() ? 0 : 1;
        } else if (deviceType == LuDeviceType_yizhi) {
            return ZALLERIX_YiZhiDataCenter.channelIndex();
        }
        return 0;
    }

    /**
     * Serves every family, not only NVT, and replaces paramValueDict with the back end's map, or
     * with null when none is connected.
     */
    public Map<String,String> nvtGetDeviceCurrentstatus() {
        if (deviceType == LuDeviceType_nvt) {
            paramValueDict = ZALLERIX_NVTNetHandler.shareInstance().getDeviceCurrentStatus();
        } else if (deviceType == LuDeviceType_mstar) {
            paramValueDict = ZALLERIX_MstarDataCenter.getDeviceCurrentStatus();
        } else if (deviceType == LuDeviceType_guoke_mstar) {
            paramValueDict = ZALLERIX_GuoKeMstarDataCenter.getDeviceCurrentStatus();
        } else if (deviceType == LuDeviceType_yizhi) {
            paramValueDict = ZALLERIX_YiZhiDataCenter.getDeviceCurrentStatus();
        } else {
            paramValueDict = null;
        }
        return paramValueDict;
    }

    /**
     * Refreshes the current values first so that valueForCmd reads fresh data when filling each
     * model. NVT and Mstar models are matched by cmd, GuoKeMstar and YiZhi models by paramName.
     */
    public Map<String,ZALLERIX_RTSPParamModel> getDeviceBasicParams() {
        if (deviceType == LuDeviceType_nvt) {
            nvtGetDeviceCurrentstatus();
            basicParamDict = ZALLERIX_NVTNetHandler.shareInstance().getDeviceBasicParams();
            for (ZALLERIX_RTSPParamModel model : basicParamDict.values()) {
                model.setCurValue(valueForCmd(model.cmd));
            }
        } else if (deviceType == LuDeviceType_mstar) {
            nvtGetDeviceCurrentstatus();
            basicParamDict = ZALLERIX_MstarDataCenter.getDeviceBasicParams(m_context);
            for (ZALLERIX_RTSPParamModel model : basicParamDict.values()) {
                model.setCurValue(valueForCmd(model.cmd));
            }
        } else if (deviceType == LuDeviceType_guoke_mstar) {
            nvtGetDeviceCurrentstatus();
            basicParamDict = ZALLERIX_GuoKeMstarDataCenter.getDeviceBasicParams(m_context);
            for (ZALLERIX_RTSPParamModel model : basicParamDict.values()) {
                model.setCurValue(valueForCmd(model.paramName));
            }
        } else if (deviceType == LuDeviceType_yizhi) {
            nvtGetDeviceCurrentstatus();
            basicParamDict = ZALLERIX_YiZhiDataCenter.getDeviceBasicParams(m_context);
            for (ZALLERIX_RTSPParamModel model : basicParamDict.values()) {
                model.setCurValue(valueForCmd(model.paramName));
            }
        } else {
            basicParamDict = null;
        }
        return basicParamDict;
    }

    /**
     * Only NVT supports this; the other families get -1.
     */
    public int openRecordAudio(boolean open) {
        if (deviceType == LuDeviceType_nvt) {
            return ZALLERIX_NVTNetHandler.shareInstance().openRecordAudio(open);
        } else {
            return -1;
        }
    }

    /**
     * Caches the result in sdinfoModel, which formatSDCard refreshes after a successful format.
     */
    public ZALLERIX_RTSPSDInfoModel loadSDInfo() {
        if (deviceType == LuDeviceType_nvt) {
            sdinfoModel = ZALLERIX_NVTNetHandler.shareInstance().loadSDInfo();
        } else if (deviceType == LuDeviceType_mstar) {
            sdinfoModel = ZALLERIX_MstarDataCenter.loadSDInfo(m_context);
        } else if (deviceType == LuDeviceType_guoke_mstar) {
            sdinfoModel = ZALLERIX_GuoKeMstarDataCenter.loadSDInfo(m_context);
        } else if (deviceType == LuDeviceType_yizhi) {
            sdinfoModel = ZALLERIX_YiZhiDataCenter.loadSDInfo(m_context);
        } else {
            sdinfoModel = null;
        }

        return sdinfoModel;
    }

    /**
     * Reads the current value from paramValueDict, so it should follow nvtGetDeviceCurrentstatus
     * to show fresh data. YiZhi gets null.
     */
    public ZALLERIX_RTSPParamModel getVideoResInfo() {
        if (deviceType == LuDeviceType_nvt) {
            resModel = ZALLERIX_NVTNetHandler.shareInstance().getVideoResInfo();
            if (resModel != null) {
                resModel.setCurValue(valueForCmd(resModel.cmd));
            }
        } else if (deviceType == LuDeviceType_mstar || deviceType == LuDeviceType_guoke_mstar) {
            // mstar keeps the previous value
        } else {
            resModel = null;
        }

        return resModel;
    }

    /**
     * NVT wraps its raw status code in a new model; the Mstar families keep the previous model and
     * YiZhi gets null.
     */
    public ZALLERIX_RTSPBatteryModel getBatteryInfo () {
        if (deviceType == LuDeviceType_nvt) {
            int battStatus = ZALLERIX_NVTNetHandler.shareInstance().getBatteryStatus();
            batteryModel = new ZALLERIX_RTSPBatteryModel(battStatus);
        } else if (deviceType == LuDeviceType_mstar || deviceType == LuDeviceType_guoke_mstar) {
            // mstar doesn't support battery info
        } else {
            batteryModel = null;
        }

        return batteryModel;
    }

    /**
     * Each family's version string is wrapped in a new model; a null version or no connection
     * leaves devinfoModel null.
     */
    public ZALLERIX_RTSPDeviceInfoModel getDeviceInfo() {
        if (deviceType == LuDeviceType_nvt) {
            String str = ZALLERIX_NVTNetHandler.shareInstance().getDeviceVersion();
            if (str != null) {
                devinfoModel = new ZALLERIX_RTSPDeviceInfoModel(str);
            } else {
                devinfoModel = null;
            }
        } else if (deviceType == LuDeviceType_mstar) {
            String str = ZALLERIX_MstarDataCenter.getDeviceVersion();
            if (str != null) {
                devinfoModel = new ZALLERIX_RTSPDeviceInfoModel(str);
            } else {
                devinfoModel = null;
            }
        } else if (deviceType == LuDeviceType_guoke_mstar) {
            String str = ZALLERIX_GuoKeMstarDataCenter.getDeviceVersion();
            if (str != null) {
                devinfoModel = new ZALLERIX_RTSPDeviceInfoModel(str);
            } else {
                devinfoModel = null;
            }
        } else if (deviceType == LuDeviceType_yizhi) {
            String str = ZALLERIX_YiZhiDataCenter.getDeviceVersion();
            if (str != null) {
                devinfoModel = new ZALLERIX_RTSPDeviceInfoModel(str);
            } else {
                devinfoModel = null;
            }
        } else {
            devinfoModel = null;
        }

        return devinfoModel;
    }

    /**
     * No YiZhi branch exists, so the call does nothing for that family.
     */
    public void excuteUpdateFirmware() {
        if (deviceType == LuDeviceType_mstar) {
            ZALLERIX_MstarDataCenter.excuteUpdateFirmware();
        } else if (deviceType == LuDeviceType_guoke_mstar) {
            ZALLERIX_GuoKeMstarDataCenter.excuteUpdateFirmware();
        } else if (deviceType == LuDeviceType_nvt) {
            ZALLERIX_NVTNetHandler.shareInstance().excuteUpdateFirmware();
        }
    }

    /**
     * The NVT call takes no pipe argument, so pipe is not passed on; the Mstar families receive
     * true for pipe 0 and YiZhi receives the index unchanged.
     */
    public int changeVideoPipe(int pipe) {
        if (deviceType == LuDeviceType_nvt) {
            return ZALLERIX_NVTNetHandler.shareInstance().changeVideoPipe();
        } else if (deviceType == LuDeviceType_mstar) {
            return ZALLERIX_MstarDataCenter.changeVideoPipe(pipe == 0);
        } else if (deviceType == LuDeviceType_guoke_mstar) {
            return ZALLERIX_GuoKeMstarDataCenter.changeVideoPipe(pipe == 0);
        } else if (deviceType == LuDeviceType_yizhi) {
            return ZALLERIX_YiZhiDataCenter.changeVideoPipe(pipe);
        }
        return -1;
    }

    /**
     * value must be a String; NVT parses it as an int, so "1" becomes 1 and a non-numeric string
     * throws NumberFormatException.
     */
    public int setValue(String cmd, Object value) {
        if (deviceType == LuDeviceType_nvt) {
            return ZALLERIX_NVTNetHandler.shareInstance().setValueForCmd(cmd,
                    Integer.parseInt((String)value));
        } else if (deviceType == LuDeviceType_mstar) {
            return ZALLERIX_MstarDataCenter.setValue(cmd, (String)value);
        } else if (deviceType == LuDeviceType_guoke_mstar) {
            return ZALLERIX_GuoKeMstarDataCenter.setValue(cmd, (String)value);
        } else if (deviceType == LuDeviceType_yizhi) {
            return ZALLERIX_YiZhiDataCenter.setValue(cmd, (String)value);
        }
        return -1;
    }

    /**
     * On success, code 0, sdinfoModel is reloaded before returning; the back end's code is
     * returned as it is.
     */
    public int formatSDCard() {
        if (deviceType == LuDeviceType_nvt) {
            int ret = ZALLERIX_NVTNetHandler.shareInstance().formateSDCard();
            if (ret == 0) {
                loadSDInfo();
            }
            return ret;
        } else if (deviceType == LuDeviceType_mstar) {
            int ret = ZALLERIX_MstarDataCenter.formateSDCard();
            if (ret == 0) {
                loadSDInfo();
            }
            return ret;
        } else if (deviceType == LuDeviceType_guoke_mstar) {
            int ret = ZALLERIX_GuoKeMstarDataCenter.formateSDCard();
            if (ret == 0) {
                loadSDInfo();
            }
            return ret;
        } else if (deviceType == LuDeviceType_yizhi) {
            int ret = ZALLERIX_YiZhiDataCenter.formateSDCard();
            if (ret == 0) {
                loadSDInfo();
            }
            return ret;
        }
        return -1;
    }

    /**
     * NVT returns the handler's code and reloads the parameters on success; the other families
     * report 0 without reading the back end's result.
     */
    public int resetDevice() {
        int ret = -1;
        if (deviceType == LuDeviceType_nvt) {
            ret = ZALLERIX_NVTNetHandler.shareInstance().resetDevice();
            if (ret == 0) {
                getDeviceBasicParams();
            }
        } else if (deviceType == LuDeviceType_mstar) {
            ZALLERIX_MstarDataCenter.resetDevice();
            ret = 0;
        } else if (deviceType == LuDeviceType_guoke_mstar) {
            ZALLERIX_GuoKeMstarDataCenter.resetDevice();
            ret = 0;
        } else if (deviceType == LuDeviceType_yizhi) {
            ZALLERIX_YiZhiDataCenter.resetDevice();
            ret = 0;
        }

        return ret;
    }

    /**
     * Only NVT supports this. The password call's result is not checked, so the reconnect depends
     * only on the name change succeeding.
     */
    public int modifyWiFIName(String ssid, String password) {
        int ret = -1;
        if (deviceType == LuDeviceType_nvt) {
            ret = ZALLERIX_NVTNetHandler.shareInstance().modifyWiFiName(ssid);
            if (ret == 0) {
                ZALLERIX_NVTNetHandler.shareInstance().modifyWiFiPassword(password);
            }

            if (ret == 0) {
                ZALLERIX_NVTNetHandler.shareInstance().reconnectWiFi();
            }
        }

        return ret;
    }

    /**
     * Reconnects Wi-Fi only after the name change returns 0.
     */
    public int modifyWiFiName(String ssid) {
        int ret = -1;
        if (deviceType == LuDeviceType_nvt) {
            ret = ZALLERIX_NVTNetHandler.shareInstance().modifyWiFiName(ssid);
            if (ret == 0) {
                ZALLERIX_NVTNetHandler.shareInstance().reconnectWiFi();
            }
        }

        return ret;
    }

    /**
     * Reconnects Wi-Fi only after the password change returns 0.
     */
    public int modifyWiFiPassword(String password) {
        int ret = -1;
        if (deviceType == LuDeviceType_nvt) {
            ret = ZALLERIX_NVTNetHandler.shareInstance().modifyWiFiPassword(password);
            if (ret == 0) {
                ZALLERIX_NVTNetHandler.shareInstance().reconnectWiFi();
            }
        }

        return ret;
    }

    /**
     * Returns null when no family is connected.
     */
    public List<ZALLERIX_RTSPDeviceFileModel> loadDeviceFiles(int fileType) {
        if (deviceType == LuDeviceType_nvt) {
            return ZALLERIX_NVTNetHandler.shareInstance().loadDeviceFiles(fileType);
        } else if (deviceType == LuDeviceType_mstar) {
            return ZALLERIX_MstarDataCenter.loadDeviceFiles(m_context, fileType);
        } else if (deviceType == LuDeviceType_guoke_mstar) {
            return ZALLERIX_GuoKeMstarDataCenter.loadDeviceFiles(m_context, fileType);
        } else if (deviceType == LuDeviceType_yizhi) {
            return ZALLERIX_YiZhiDataCenter.loadDeviceFiles(m_context, fileType);
        } else {
            return null;
        }
    }

    /**
     * Deletes by model; the String overload below passes a name or path string instead.
     */
    public int deleteOneFile(ZALLERIX_RTSPDeviceFileModel model) {
        if (deviceType == LuDeviceType_nvt) {
            return  ZALLERIX_NVTNetHandler.shareInstance().deleteOneFile(model);
        } else if (deviceType == LuDeviceType_mstar) {
            return ZALLERIX_MstarDataCenter.deleteOneFile(model);
        } else if (deviceType == LuDeviceType_guoke_mstar) {
            return ZALLERIX_GuoKeMstarDataCenter.deleteOneFile(model);
        } else if (deviceType == LuDeviceType_yizhi) {
            return ZALLERIX_YiZhiDataCenter.deleteOneFile(model);
        }

        return -1;
    }

    public int deleteOneFile(String model) {
        if (deviceType == LuDeviceType_nvt) {
            return  ZALLERIX_NVTNetHandler.shareInstance().deleteOneFile(model);
        } else if (deviceType == LuDeviceType_mstar) {
            return ZALLERIX_MstarDataCenter.deleteOneFile(model);
        } else if (deviceType == LuDeviceType_guoke_mstar) {
            return ZALLERIX_GuoKeMstarDataCenter.deleteOneFile(model);
        } else if (deviceType == LuDeviceType_yizhi) {
            return ZALLERIX_YiZhiDataCenter.deleteOneFile(model);
        }

        return -1;
    }

    /**
     * NVT has no lock call and returns -1, as no connection does.
     */
    public int lockOneFile(ZALLERIX_RTSPDeviceFileModel model) {
        if (deviceType == LuDeviceType_nvt) {
            return -1;
        } else if (deviceType == LuDeviceType_mstar) {
            return ZALLERIX_MstarDataCenter.lockOneFile(model);
        } else if (deviceType == LuDeviceType_guoke_mstar) {
            return ZALLERIX_GuoKeMstarDataCenter.lockOneFile(model);
        } else if (deviceType == LuDeviceType_yizhi) {
            return ZALLERIX_YiZhiDataCenter.lockOneFile(model);
        }

        return -1;
    }

    public int unlockOneFile(ZALLERIX_RTSPDeviceFileModel model) {
        if (deviceType == LuDeviceType_nvt) {
            return -1;
        } else if (deviceType == LuDeviceType_mstar) {
            return ZALLERIX_MstarDataCenter.unlockOneFile(model);
        } else if (deviceType == LuDeviceType_guoke_mstar) {
            return ZALLERIX_GuoKeMstarDataCenter.unlockOneFile(model);
        } else if (deviceType == LuDeviceType_yizhi) {
            return ZALLERIX_YiZhiDataCenter.unlockOneFile(model);
        }

        return -1;
    }

    /**
     * Binds to an internet route first so the push server can be reached, then registers only when
     * both the stored token and the firmware name are non-empty.
     */
    public void reportRegistID() {
        rebindNetwork(true);

        String regID = ZALLERIX_DefaultSettings.getStringForKey(m_context, "g_FCMTokenKey");
        // 注册推送
        if (fwModel != null && fwModel.curFwName.length() > 0 && regID.length() > 0) {
            ZALLERIX_PushServerHandler.getInstance(m_context).registPushInfo(regID, fwModel.curFwName, fwModel.curVer);
        }
    }

    /**
     * Tries the push server first and falls back to locally saved info. Returns the inner "data"
     * object after storing it in fwModel, or null when there is no firmware name, no info, or a
     * JSON error.
     */
    public JSONObject checkFirmwareUpdate() {
        if (!TextUtils.isEmpty(fwModel.curFwName)) {
            JSONObject data = ZALLERIX_PushServerHandler.getInstance(m_context).getVersionInfoForFirmware(fwModel.curFwName);
            if (data == null) {
                try {
                    data = ZALLERIX_DefaultSettings.loadFirmwareInfo(m_context, fwModel.curFwName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (data != null) {
                try {
                    data = data.getJSONObject("data");
                    fwModel.updateLatestInfo(m_context, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    data = null;
                }
                return data;
            }
        }

        return null;
    }

    /**
     * For NVT, mode 0 stays 0, 2 stays 2 and any other value becomes 1; the other families enter
     * playback only for mode 2 and leave it otherwise.
     */
    public void setWorkmode(int mode) {
        workmode = mode;
        if (deviceType == LuDeviceType_nvt) {
            int nvtMode = 0;
            if (mode == 2) {
                nvtMode = 2;
            } else if (mode != 0) {
                nvtMode = 1;
            }
            ZALLERIX_NVTNetHandler.shareInstance().setWorkMode(nvtMode);
        } else if (deviceType == LuDeviceType_mstar) {
            if (mode == 2) {
                ZALLERIX_MstarDataCenter.enterPlaybackMode(true);
            } else {
                ZALLERIX_MstarDataCenter.enterPlaybackMode(false);
            }
        } else if (deviceType == LuDeviceType_guoke_mstar) {
            if (mode == 2) {
                ZALLERIX_GuoKeMstarDataCenter.enterPlaybackMode(true);
            } else {
                ZALLERIX_GuoKeMstarDataCenter.enterPlaybackMode(false);
            }
        } else if (deviceType == LuDeviceType_yizhi) {
            if (mode == 2) {
                ZALLERIX_YiZhiDataCenter.enterPlaybackMode(true);
            } else {
                ZALLERIX_YiZhiDataCenter.enterPlaybackMode(false);
            }
        }
    }
    /**
     * Only the GuoKeMstar and YiZhi families act on this; NVT and Mstar branches are empty.
     */
    public void enterSettingMode(boolean enter) {
        if (deviceType == LuDeviceType_nvt) {

        } else if (deviceType == LuDeviceType_mstar) {

        } else if (deviceType == LuDeviceType_guoke_mstar) {
            ZALLERIX_GuoKeMstarDataCenter.enterSettingMode(enter);
        } else if (deviceType == LuDeviceType_yizhi) {
            ZALLERIX_YiZhiDataCenter.enterSettingMode(enter);
        }
    }

    public void tryConnectDevice() {
    }

    /***************************************************/
    /**
     * nvt 特有方法
     */
    public String strError() {
        if (deviceType == LuDeviceType_nvt) {
            return ZALLERIX_NVTNetHandler.shareInstance().strError;
        } else {
            return null;
        }
    }

    /**
     * An audio value of "1" means recording with sound is on; non-NVT families always report
     * false.
     */
    public boolean recordAudio() {
        if (deviceType != LuDeviceType_nvt) {
            return false;
        }
        String str = paramValueDict.get(Integer.valueOf(ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_MOVIE_AUDIO).toString());
        return str.equals("1");
    }

    /**
     * Looks up the capture-size model by its decimal command key; null for non-NVT families.
     */
    public ZALLERIX_RTSPParamModel photoModel() {
        if (deviceType != LuDeviceType_nvt) {
            return null;
        }
        return basicParamDict.get(Integer.valueOf(ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_CAPTURESIZE).toString());
    }

    /**
     * Sockets from this factory go over the Wi-Fi network whatever the process binding; null until
     * onAvailable has fired.
     */
    public SocketFactory getWiFiSocketFactory() {
        synchronized (mGlobalLock) {
            return wifiNetwork != null ? wifiNetwork.getSocketFactory() : null;
        }
    }

    /**
     * Same as the Wi-Fi factory but for cellular; null until its callback has reported a network.
     */
    public SocketFactory getCellularSocketFactory() {
        synchronized (mGlobalLock) {
            return cellularNetwork != null ? cellularNetwork.getSocketFactory() : null;
        }
    }

    /**
     * Registers a callback only for a transport whose callback is not registered yet, whether its
     * network has appeared or is still pending. The onLost and onUnavailable handlers unregister
     * their own callback and clear the field and its flag, so a later call here can register it
     * again.
     */
    public void requestNetworks(){
        synchronized (mGlobalLock) {
            if (networkManager == null) {
                // Taken from ZALLERIX_BasicApplication.m_context, not from this object's
                // m_context.
                networkManager = (ConnectivityManager) ZALLERIX_BasicApplication.m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
            }

            if (!wifiRequested) {
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                // Each request asks for a network with internet capability on one transport.
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                NetworkRequest request = builder.build();
                // The request stays active while the callback is registered, so later availability
                // changes keep arriving on it.
                networkManager.requestNetwork(request, mWiFiNetworkCallback);
                wifiRequested = true;
            }

            if (!cellularRequested) {
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                NetworkRequest request = builder.build();
                networkManager.requestNetwork(request, mCellularNetworkCallback);
                cellularRequested = true;
            }
        }
    }

    /**
     * True when the address falls in any of the four camera ranges.
     */
    boolean isDeviceIP(String localIP) {
        return isNVTDeviceIP(localIP) || isMstarDeviceIP(localIP) || isYiZhiDeviceIP(localIP) || isGuoKeMstarDeviceIP(localIP);
    }

    /**
     * With true, binds the process to a route that reaches the internet; with false, waits up to
     * three seconds for Wi-Fi and binds to it when the phone's address is in a camera range. When
     * no case applies the binding is left as it was.
     */
    public void rebindNetwork(boolean native2internet) {
        ZALLERIX_LogUtil.d(TAG, "-----------rebindNetwork " + native2internet);
        // Registers the callbacks first so a network that appears during the wait below is seen.
        requestNetworks();

        String localIP = ZALLERIX_Utils.getLocalIPAddress(m_context);
        if (native2internet) {
            ZALLERIX_LogUtil.d(TAG, "-----------需要外网 " + localIP);
            // An address outside the camera ranges means the Wi-Fi is an ordinary network, so
            // binding to it reaches the internet.
            if (localIP != null && !isDeviceIP(localIP)) {
                // 肯定是有网络的
                ZALLERIX_LogUtil.d(TAG, "不是设备的IP，肯定有网络");
                synchronized (mGlobalLock) {
                    if (wifiNetwork != null) {
                        ZALLERIX_LogUtil.d(TAG, "wifiNetwork有效，绑定到设备WiFi");
                        networkManager.bindProcessToNetwork(wifiNetwork);
                    }
                }
            } else {
                // 可以是蜂窝网络或者wifi没有上外网
                if (ZALLERIX_Utils.isMobileAvailable(m_context)) {
                    if (localIP != null) {
                        ZALLERIX_LogUtil.d(TAG, "是设备的IP，但是有蜂窝网络");
                    } else {
                        ZALLERIX_LogUtil.d(TAG, "没有连接wifi，但是有蜂窝网络");
                    }
                    synchronized (mGlobalLock) {
                        if (cellularNetwork != null) {
                            ZALLERIX_LogUtil.d(TAG, "cellularNetwork有效，绑定到蜂窝网络");
                            networkManager.bindProcessToNetwork(cellularNetwork);
                        }
                    }
                }
            }
        } else {
            ZALLERIX_LogUtil.d(TAG, "-----------需要内网 " + localIP);
            synchronized (mGlobalLock) {
                // The wait happens only when no Wi-Fi network has been reported yet.
                if (wifiNetwork == null) {
                    try {
                        // Bounded at 3000 ms in all, so connectDevice stalls at most about three
                        // seconds here when no Wi-Fi network ever shows up. A wakeup without it
                        // (the cellular callback, or a spurious one) waits on for the time left.
                        long end = System.currentTimeMillis() + 3000;
                        for (long left = 3000; wifiNetwork == null && left > 0; left = end - System.currentTimeMillis()) {
                            mGlobalLock.wait(left);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Read again because Wi-Fi may have come up during the wait.
                    localIP = ZALLERIX_Utils.getLocalIPAddress(m_context);
                    if (wifiNetwork != null) {
                        ZALLERIX_LogUtil.d(TAG, "-----------需要内网--------wifi 已 激活 " + localIP);
                    } else {
                        ZALLERIX_LogUtil.d(TAG, "-----------需要内网--------wifi 没有 激活 " + localIP);
                    }
                }
            }

            // Binds to Wi-Fi only when the phone's address is in a camera range, so a Wi-Fi
            // network that is not a camera's leaves the binding unchanged.
            if (localIP != null && isDeviceIP(localIP)) {
                ZALLERIX_LogUtil.d(TAG, "是设备的IP，可以绑定到WIFI通信");
                if (wifiNetwork != null) {
                    ZALLERIX_LogUtil.d(TAG, "wifiNetwork有效，绑定到设备WiFi");
                    networkManager.bindProcessToNetwork(wifiNetwork);
                }
            }
        }
    }
}
