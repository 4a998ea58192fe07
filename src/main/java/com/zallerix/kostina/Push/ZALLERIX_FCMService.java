/*
 * Receives Firebase Cloud Messaging callbacks. onMessageReceived logs each message and posts a
 * system notification through doShowFCMNotification only when the message carries a notification
 * payload. Data-only messages are just logged. onNewToken stores the refreshed token in local
 * settings, then asks the shared RTSP data center to report it from a background thread.
 * Notifications go to channel ID "FujidaPro", which the application class also registers at
 * startup.
 */
package com.zallerix.kostina.Push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zallerix.kostina.DataCenter.ZALLERIX_RTSPDataCenter;
import com.zallerix.kostina.R;
import com.zallerix.kostina.Tools.ZALLERIX_DefaultSettings;
import com.zallerix.kostina.Tools.ZALLERIX_LogUtil;

/**
 * 接收 FCM 推送消息并显示通知，Token 更新时保存并上报
 */
public class ZALLERIX_FCMService extends FirebaseMessagingService{

    private static final String TAG = "MyFCMService";

    public ZALLERIX_FCMService(){
        ZALLERIX_LogUtil.e(TAG, "MyFCMService crated...");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        ZALLERIX_LogUtil.i(TAG, "===============通知来啦=================");
        ZALLERIX_LogUtil.i(TAG, "onMessageReceived: " + message.getFrom());

        if (message.getData().size() > 0) {
            ZALLERIX_LogUtil.i(TAG, "getData: "+ message.getData());
        }

        if (message.getNotification() != null) {
            ZALLERIX_LogUtil.i(TAG, "title: "+ message.getNotification().getTitle() + " body: " + message.getNotification().getBody());
            // The notification ID is the current time in milliseconds with its first four digits
            // dropped. A 13-digit value leaves 9 digits, at most 999,999,999, which is below
            // Integer.MAX_VALUE, so the later Integer.parseInt succeeds. Messages arriving in
            // different milliseconds get distinct IDs and do not replace each other.
            String id = Long.valueOf(System.currentTimeMillis()).toString().substring(4);
            doShowFCMNotification(
                    getApplicationContext(),
                    id,
                    message.getNotification().getTitle(),
                    message.getNotification().getBody()
            );
        }
    }

    /**
     * Builds and posts one auto-cancelling notification with the given title and text, using id as
     * the notification ID. The id must parse as an int, or parseInt throws before anything is
     * posted. The builder path splits at API 26, where a channel is required.
     */
    public void doShowFCMNotification(Context context, String id, String title, String message){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        // 可以写消息收到之后的打开策略
        Intent activityIntent = new Intent();
        PendingIntent intent = null;
        // From Android 12 (API 31, above R) a PendingIntent needs an explicit mutability flag.
        // Every notification uses request code 110 and the same empty Intent, so they all share
        // one PendingIntent slot: CANCEL_CURRENT replaces it and UPDATE_CURRENT updates it in
        // place.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            intent = PendingIntent.getActivity(context, 110, activityIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        }
        else {
            intent = PendingIntent.getActivity(context, 110, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        /** SDK26添加了通知渠道的概念
         * 安卓8.0版本需要为其指定相应的渠道，否则通知将不能正常显示。
         * */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists does not change its importance. If the
            // application class already created "FujidaPro" with high importance, that setting
            // stays in effect over the default importance given here.
            NotificationChannel channel_provider  = new NotificationChannel("FujidaPro", "NovaCam",
                    NotificationManager.IMPORTANCE_DEFAULT);  //默认重要优先级
            channel_provider.enableVibration(true);  //震动

            // 创建通知渠道
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel_provider);
            }
            /** 用 NotificationCompat.Builder 创建通知对象
             * 需要指定渠道ID
             * */
            NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(context, "FujidaPro");
            compatBuilder.setSmallIcon(R.mipmap.ic_launcher) //
                    .setLargeIcon(largeIcon)
                    .setContentIntent(intent)
                    .setTicker(title) //消息标题
                    .setContentText(message)//消息内容
                    .setContentTitle(title)
                    .setAutoCancel(true);
            notificationManager.notify(Integer.parseInt(id), compatBuilder.build());
        }
        else{
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)//设置小图标图片
                    .setLargeIcon(largeIcon)
                    .setDefaults(Notification.DEFAULT_ALL)//设置铃声与震动方式
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setContentIntent(intent)
                    .setTicker(title) //消息标题
                    .setContentText(message)//消息内容
                    .setContentTitle(title);
            // setDefaults replaces the earlier DEFAULT_ALL, so of the default sound, vibration and
            // lights only the default vibration is applied.
            builder.setDefaults(Notification.DEFAULT_VIBRATE);//设置静音
            Notification notification = builder.build();
            notificationManager.notify(Integer.parseInt(id), notification);
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * Token 更新时保存到本地并上报
     */
    @Override
    public void onNewToken( String token) {
        ZALLERIX_LogUtil.d(TAG, "onNewToken FCM: " + token);

        // A null token is neither stored nor reported.
        if(token == null) return;
        /// 记录下当前的 FCMToken
        ZALLERIX_DefaultSettings.setStringForKey(getApplicationContext(), token, "g_FCMTokenKey");

        // The report runs on its own thread so it does not block the callback. It starts only
        // after the token has been written to settings.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ZALLERIX_RTSPDataCenter.shareInstance().reportRegistID();
            }
        }).start();
    }
}
