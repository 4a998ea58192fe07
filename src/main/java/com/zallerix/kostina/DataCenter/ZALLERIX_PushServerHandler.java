/*
 * Talks to a push and firmware server and to the camera: it registers or updates the app's push
 * token, asks for the newest firmware of a model, downloads a firmware file to disk and uploads a
 * file to the camera as a multipart form. getInstance hands out one shared handler and swaps in
 * the caller's Context each time. One listener set through setInterface receives download
 * progress, upload progress and both finished results. Server queries and downloads run
 * synchronously on the calling thread, while the upload is enqueued and reports back through this
 * object's own onFailure and onResponse. Each download or upload rebuilds mClient, and
 * getContentLength uses the client that downloadFirmware has just built.
 */
package com.zallerix.kostina.DataCenter;

import android.content.Context;

import com.zallerix.kostina.Tools.ZALLERIX_DefaultSettings;
import com.zallerix.kostina.Tools.ZALLERIX_FileManager;
import com.zallerix.kostina.Tools.ZALLERIX_LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import org.json.JSONException;
import org.json.JSONObject;

public class ZALLERIX_PushServerHandler implements Callback {

    private static String TAG = ZALLERIX_PushServerHandler.class.getSimpleName();

    /**
     * Overwritten on every getInstance call; registPushInfo and serverRequest read stored settings
     * through it.
     */
    private Context m_context = null;

    /**
     * Progress values are shares of the total length. updateUploadProgress and uploadFinished come
     * from OkHttp's background threads, while downloadSize and downloadFinished come from whatever
     * thread called downloadFirmware.
     */
    public interface ZALLERIX_PushServerHandlerInterface {
        void downloadSize(float progress);
        void updateUploadProgress(float progress);
        void downloadFinished(boolean success);
        void uploadFinished(boolean success);
    }

    private OkHttpClient mClient = null;
    /**
     * Set by downloadFirmware to its synchronous GET for the file body.
     */
    private Call mDownloadingCall = null;
    private ZALLERIX_PushServerHandlerInterface mInterface = null;
    /**
     * Created lazily by getInstance on first use and kept for the life of the process.
     */
    private static ZALLERIX_PushServerHandler g_pushServer = null;

    /**
     * Wraps a request body so every chunk OkHttp writes is counted and reported to the listener as
     * upload progress, while type and length come unchanged from the wrapped body.
     */
    private class LuUploadRequestBody extends RequestBody {
        private BufferedSink mBufferedSink;
        private RequestBody mRequestBody;

        public LuUploadRequestBody(RequestBody requestBody) {
            this.mRequestBody = requestBody;
        }

        @Override
        public MediaType contentType() {
            return this.mRequestBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            ZALLERIX_LogUtil.d(ZALLERIX_PushServerHandler.TAG, "contentLength: " + this.mRequestBody.contentLength());
            return this.mRequestBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink bufferedSink) throws IOException {
            // each attempt writes to its own sink, with the progress counted from 0 again
            this.mBufferedSink = Okio.buffer(sink(bufferedSink));
            // The wrapped multipart body writes through the counting sink, so its bytes reach the
            // network only via the write override below.
            this.mRequestBody.writeTo(this.mBufferedSink);
            // Pushes out bytes still held in the counting buffer; without it the tail of the body
            // could stay behind.
            this.mBufferedSink.flush();
        }

        private Sink sink(BufferedSink sink) {
            return new ForwardingSink(sink) {
                long bytesWritten = 0;
                long contentLength = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    // The length is looked up on the first write and again while it is still 0; a
                    // failing lookup leaves it at 0.
                    if (this.contentLength == 0) {
                        try {
                            this.contentLength = LuUploadRequestBody.this.contentLength();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    this.bytesWritten += byteCount;
                    // The total includes the multipart boundaries and headers, so the share
                    // reaches 1 on the last chunk; e.g. 524288 bytes written of 2097152 gives
                    // 0.25.
                    float progress = ((float) this.bytesWritten) / ((float) this.contentLength);
                    if (ZALLERIX_PushServerHandler.this.mInterface != null) {
                        ZALLERIX_PushServerHandler.this.mInterface.updateUploadProgress(progress);
                    }
                }
            };
        }
    }

    /**
     * Returns the shared handler, creating it on first use; every call overwrites the stored
     * Context, so later requests use the most recent caller's context.
     */
    public static ZALLERIX_PushServerHandler getInstance(Context context) {
        if (g_pushServer == null) {
            g_pushServer = new ZALLERIX_PushServerHandler();
        }
        g_pushServer.m_context = context;
        return g_pushServer;
    }

    public void setInterface(ZALLERIX_PushServerHandlerInterface pushServerHandlerInterface) {
        this.mInterface = pushServerHandlerInterface;
    }

    /**
     * Registers the token on first use and updates it afterwards: a non-empty app id stored under
     * g_pushAppidKey selects appUserUpdate with that id, otherwise appUserRegister runs and the id
     * in its data object is saved for next time. If any argument is null, the three values are
     * only logged and nothing is sent.
     */
    public void registPushInfo(String token,String firmMode ,String version) {
        if (token == null || firmMode == null || version == null) {
            ZALLERIX_LogUtil.d(TAG,"token = " + token);
            ZALLERIX_LogUtil.d(TAG,"firmMode = " +  firmMode);
            ZALLERIX_LogUtil.d(TAG,"version = " + version);
        } else {
            JSONObject obj = null;
            Map<String, String> map = new HashMap<>();
            map.put("pushToken", token);
            map.put("firmWareModel",firmMode);
            map.put("firmWareVersion",version);
            String userIdKey = ZALLERIX_DefaultSettings.getStringForKey(m_context,"g_pushAppidKey");

            if (userIdKey.length() > 0) {
                map.put("id", userIdKey);
                obj = serverRequest("appUserUpdate", map);
            } else {
                map.put("userType","1");
                obj = serverRequest("appUserRegister", map);
                ZALLERIX_LogUtil.d(TAG,"--------" + obj);
                if (obj != null) {
                    if (obj.has("data")) {
                        try {
                            JSONObject data = obj.getJSONObject("data");
                            String id = data.getString("id");
                            // The arguments here are value first, then key.
                            ZALLERIX_DefaultSettings.setStringForKey(m_context,id,"g_pushAppidKey");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the parsed newest-version reply, or null when the model is null or the request or
     * parsing fails; serverRequest caches a reply that carries data.
     */
    public JSONObject getVersionInfoForFirmware(String firmMode) {
        JSONObject result = null;
        if (firmMode != null) {
            Map<String, String> map = new HashMap<>();
            map.put("firmWareModel", firmMode);
            result = serverRequest("getNewestVersion", map);
        } else {
            ZALLERIX_LogUtil.d(TAG,"firmMode = " +  firmMode);
        }
        return result;
    }

    /**
     * Builds base + apiName + "?" + key=value& pairs, sends it as a synchronous GET with 5-second
     * timeouts and returns the reply parsed as JSON, or null on an I/O or JSON error. It adds
     * sysLanguage to args, so the caller's map is changed. With one pair firmWareModel=X1 and an
     * English locale the query holds firmWareModel=X1&sysLanguage=2& in HashMap iteration order,
     * ending in "&".
     */
    private JSONObject serverRequest(String apiName,Map<String, String> args) {
        JSONObject result = null;
        String sysLanguage = null;
        String requestUrlString = null;
        String language = Locale.getDefault().getLanguage();
        ZALLERIX_LogUtil.i("MainMenu", "locale:" + language);

        // Only the language prefix is tested; ru, vi and zh each get their own code, and every
        // other language gets "2".
        if (language.startsWith("ru")) {
            sysLanguage = "3";
        } else if (language.startsWith("vi")) {
            sysLanguage = "4";
        } else if (language.startsWith("zh")) {
            sysLanguage = "1";
        } else {
            sysLanguage = "2";
        }
        args.put("sysLanguage",sysLanguage);

        String pushServer = ZALLERIX_DefaultSettings.getStringForKey(m_context, "g_pushServerKey");
        // A server stored under g_pushServerKey replaces the built-in base; apiName is appended
        // directly, so the stored value must end with a separator.
        requestUrlString = (pushServer.length() > 0 ? pushServer : "http://203.0.113.10:8080/DgsServer/push/api/") + apiName + "?";
        // Needed after the reply for the cache step; null when the call carries no model.
        String modelValue = args.get("firmWareModel");

        if (null != args) {
            Set keys = args.keySet();
            for (Object key : keys) {
                String keyString = (String) key;
                String vlaueString = args.get(key);
                // Values are escaped by encodeUrl; keys are appended as they are.
                requestUrlString = requestUrlString + String.format("%s=%s&" ,keyString,encodeUrl(vlaueString));
            }
        }

        try {
            Request request = new Request.Builder()
                    .url(requestUrlString)
                    .get()
                    .build();

            ZALLERIX_LogUtil.d(TAG, "will send request to url " + request.url());
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS);
            // Sockets come from the RTSP data center's cellular factory when it has one, otherwise
            // OkHttp's default factory is used.
            SocketFactory cellularSocketFactory = ZALLERIX_RTSPDataCenter.shareInstance().getCellularSocketFactory();
            if (cellularSocketFactory != null) {
                builder.socketFactory(cellularSocketFactory);
            }
            OkHttpClient clientCall = builder.build();
            Response response = clientCall.newCall(request).execute();
            // string() reads the whole body and closes it; replies with an error status are parsed
            // the same way.
            String responseStr = response.body().string();
            ZALLERIX_LogUtil.d(TAG,"result: " + responseStr);
            if (responseStr != null) {
                result = new JSONObject(responseStr);
                // the newest-version reply is kept under its model for checkFirmwareUpdate's offline fallback
                if (apiName.equals("getNewestVersion") && result.has("data")) {
                    ZALLERIX_DefaultSettings.updateFirmwareInfo(m_context, modelValue, result);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Percent-escapes a fixed list of reserved characters one at a time. The value must not be
     * null. "%" is replaced first so the escapes added later are not escaped again; e.g. "a b%"
     * becomes "a b%25" and then "a%20b%25". Characters not in the list are left as they are here.
     */
    private String encodeUrl(String url) {
        String result = null;
        result = url;
        if (result.contains("%")) {
            result = result.replace("%","%25");
        }
        if (result.contains("+")) {
            result = result.replace("+","%2B");
        }
        if (result.contains(" ")) {
            result = result.replace(" ","%20");
        }
        if (result.contains("/")) {
            result = result.replace("/","%2F");
        }
        if (result.contains("?")) {
            result = result.replace("?","%3F");
        }
        if (result.contains("#")) {
            result = result.replace("#","%23");
        }
        if (result.contains("&")) {
            result = result.replace("&","%26");
        }
        if (result.contains("=")) {
            result = result.replace("=","%3D");
        }
        if (result.contains(":")) {
            result = result.replace(":","%3A");
        }
        if (result.contains("[")) {
            result = result.replace("[","%5B");
        }
        if (result.contains("]")) {
            result = result.replace("]","%5D");
        }
        if (result.contains("@")) {
            result = result.replace("@","%40");
        }
        if (result.contains("!")) {
            result = result.replace("!","%21");
        }
        if (result.contains("$")) {
            result = result.replace("$","%24");
        }
        if (result.contains("(")) {
            result = result.replace("(","%28");
        }
        if (result.contains(")")) {
            result = result.replace(")","%29");
        }
        if (result.contains("*")) {
            result = result.replace("*","%2A");
        }
        if (result.contains(",")) {
            result = result.replace(",","%2C");
        }
        if (result.contains(";")) {
            result = result.replace(";","%3B");
        }
        return result;
    }

    /**
     * Builds a fresh client with 10-second timeouts and retry on connection failure, removes any
     * old filepath.temp and probes the length. It then streams the body into the temp file in
     * reads of up to 2048 bytes and renames the file to filepath when the stream ends. Progress
     * goes to downloadSize and the outcome to downloadFinished. A failed length probe reports
     * false without downloading.
     */
    public void downloadFirmware(String url,String filepath) {
        ZALLERIX_LogUtil.d(TAG, "will download url: " + url);
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        SocketFactory cellularSocketFactory =  ZALLERIX_RTSPDataCenter.shareInstance().getCellularSocketFactory();
        if (cellularSocketFactory != null) {
            builder.socketFactory(cellularSocketFactory);
        }
        mClient = builder.build();

        String tmpPath = filepath + ".temp";
        // The temp file is opened in append mode below, so a leftover from an earlier attempt must
        // go first or its bytes would stay at the front.
        ZALLERIX_FileManager.deleteFile(tmpPath);
        // getContentLength runs on mClient, so the client has to be built above before this call.
        long totalLen = getContentLength(url);

        if(totalLen < 0){
            if(null != mInterface){
                mInterface.downloadFinished(false);
            }
            return;
        }
        Request request = new Request.Builder()
                .url(url)
                .build();
        mDownloadingCall = mClient.newCall(request);

        try {
            Response response = mDownloadingCall.execute();



            long downloadCount = 0;
            InputStream is = null;
            byte[] buff = new byte[2048];
            int len = 0;
            FileOutputStream fos = null;

            //检查临时目录
            File files = new File(tmpPath);
            ZALLERIX_LogUtil.e(TAG,"tmppath: " + tmpPath);
            try {
                if(!files.exists()){
                    files.createNewFile();
                }
                is = response.body().byteStream();
                fos = new FileOutputStream(files,true);
                while((len = is.read(buff)) != -1){
                    fos.write(buff,0,len);
                    // Counts the bytes actually read, which may be fewer than 2048 per pass; e.g.
                    // 1024000 of 2048000 gives a share of 0.5.
                    downloadCount += len;
                    // a length of 0 is unknown (e.g. a chunked reply): no share to show
                    float progress = totalLen > 0 ? (float)downloadCount / (float)totalLen : 0;
                    ZALLERIX_LogUtil.i(TAG, "download progress " + progress);
                    if(null != mInterface){
                        mInterface.downloadSize(progress);
                    }
                }
                fos.flush();
                // The temp name is swapped for filepath only after the stream has ended without an
                // exception.
                files.renameTo(new File(filepath));
                ZALLERIX_LogUtil.d(TAG, "did download file " + filepath);
                if(null != mInterface){
                    mInterface.downloadFinished(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if(null != mInterface){
                    mInterface.downloadFinished(false);
                }
            } finally {
                if(null != fos){
                    fos.close();
                }
                if(null != is){
                    is.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if(null != mInterface){
                mInterface.downloadFinished(false);
            }
        }

        return;
    }

    /**
     * Probes the resource with a full GET on mClient, reads only the declared length and closes
     * the reply. Returns -1 on an I/O error or non-success status, 0 when no length is declared,
     * otherwise the byte count.
     */
    private long getContentLength(String url) {
        long len = -1;
        // 请求需要获取的下载资源的响应头文件
        Request request = new Request.Builder()
                .url(url)
                .build();

        try {
            Response response = mClient.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                // 解析响应头，获得资源总长度
                ResponseBody body = response.body();
                // -1 stays for a failed request; a reply without a length gives 0
                len = Math.max(body.contentLength(), 0);
            }
            response.close();
        } catch (IOException e) {
            ZALLERIX_LogUtil.d(TAG, "getContentLength exception: " + e.toString());
            e.printStackTrace();
        }
        return len;
    }

    /**
     * Posts apkFile to url as a form whose single part fileupload1 carries the file. It uses a
     * fresh client with the Wi-Fi socket factory when one exists. The call is enqueued, so this
     * returns at once. Progress comes from LuUploadRequestBody and the result from onFailure or
     * onResponse. The data center's ignoreHeartBeat flag is set here, and both callbacks clear it.
     */
    public void uploadFirmware(String url, File apkFile){
        ZALLERIX_RTSPDataCenter.shareInstance().ignoreHeartBeat = true;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS);
        SocketFactory wiFiSocketFactory =  ZALLERIX_RTSPDataCenter.shareInstance().getWiFiSocketFactory();
        if (wiFiSocketFactory != null) {
            builder.socketFactory(wiFiSocketFactory);
        }
        mClient = builder.build();

        MultipartBody.Builder builderRequestBody = new MultipartBody.Builder();
        builderRequestBody.setType(MultipartBody.FORM); // 表单类型

        // 添加上传文件
        String fileName = apkFile.getName().toUpperCase();
        ZALLERIX_LogUtil.i(TAG, "url: " + url + " fileName: " + fileName + " file size " + apkFile.length());
        builderRequestBody.addPart(
                Headers.of("Content-Disposition", "form-data; name=\"fileupload1\"; filename=\"" + fileName + "\""),
                RequestBody.create(MediaType.parse("application/octet-stream"), apkFile));

        RequestBody requestBody = builderRequestBody.build();

        // The wrapper leaves the bytes unchanged and only adds progress reporting as they are
        // written.
        LuUploadRequestBody uploadRequestBody = new LuUploadRequestBody(requestBody);

        Request.Builder builderHeader = new Request.Builder()
                .url(url)
                .post(uploadRequestBody);

        Request request = builderHeader.build();

        // 上传
        mClient.newCall(request).enqueue(this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        ZALLERIX_RTSPDataCenter.shareInstance().ignoreHeartBeat = false;
        if(null != mInterface){
            mInterface.uploadFinished(false);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Only the status is used, so the unread body is closed at once; isSuccessful still works
        // because the code stays on the Response.
        response.close();
        // cleared before the listener, which may start the next file's upload (setting it again)
        ZALLERIX_RTSPDataCenter.shareInstance().ignoreHeartBeat = false;
        if(null != mInterface){
            // an HTTP error status is the camera refusing the file
            mInterface.uploadFinished(response.isSuccessful());
        }
    }
}
