/*
 * Handles push messages and token refreshes from Firebase Cloud Messaging. onMessageReceived drops
 * a message when push is turned off in AppSettings or the data payload is empty. Otherwise it
 * passes the title and body strings to handlePayload, which picks the text to show, stores it in
 * currentTitle and calls sendNotification. sendNotification posts a custom-layout notification
 * that opens SplashActivity. onNewToken saves the token and, through a main-looper Handler, starts
 * RegisterDeviceTask, which sends the token and package name to the API endpoint in the
 * background. currentTitle is state shared by handlePayload and sendNotification, so it must be
 * set before each post.
 */
package ava.ringtone.kpop;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import ava.ringtone.kpop.activity.SplashActivity;

import com.google.firebase.messaging.RemoteMessage;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

import settings.AppSettings;

import app.task.BackgroundTask;

import timber.log.Timber;

import app.util.HttpUtils;
import util.ApiPayload;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    /**
     * Shared instance that RegisterDeviceTask uses to turn an ApiPayload into a JSON tree.
     */
    public static final Gson gson = new Gson();
    /**
     * Read again from AppSettings for every incoming message.
     */
    Boolean notificationsEnabled;

    private final String placeholderId = "0";
    private final String placeholderText = "";
    /**
     * Written by handlePayload and read by sendNotification into the tv_title view of the
     * notification layout.
     */
    String currentTitle;


    private int getNotificationColor() {
        return 0xee2c7a;
    }

    /**
     * Sets the accent color on the builder as a side effect and returns the small icon resource,
     * so one call both colors the notification and picks its icon.
     */
    private int getSmallIcon(NotificationCompat.Builder builder) {
        builder.setColor(getNotificationColor());
        return R.drawable.ic_notifications;
    }


    /**
     * The title may hold parts separated by '|'. A one-part title is shown as is. With two parts,
     * a first part of exactly "song" selects the second part; otherwise the first part is shown.
     * For example, "song|Hello" shows "Hello" and "News|x" shows "News". A title with three or
     * more parts posts nothing. A null title or body throws in split and ends in the catch block,
     * so nothing is posted.
     */
    private void handlePayload(String title, String body) {

        try {
            Timber.tag("FirebaseMessagingServic").e("title: %s",title);
            Timber.e("bodys: %s", body);
            String[] bodys = body.split("\\|");
            String[] titles = title.split("\\|");

            Timber.tag("FirebaseMessagingServic").e("titles: %s", Arrays.toString(titles));

            if(titles.length == 1){
                currentTitle = titles[0];

                sendNotification();

            }else if(titles.length == 2){
                if (titles[0].equals("song")){
                    currentTitle = titles[1];
                    Timber.tag("FirebaseMessagingServic").e("song 1: %s", currentTitle);
                    Timber.e("sendNotification 2: ");

                    sendNotification();

                }else {
                    currentTitle = titles[0];
                    Timber.tag("FirebaseMessagingServic").e("song 2: %s", currentTitle);
                    Timber.tag("FirebaseMessagingServic").e("sendNotification 3: ");

                    sendNotification();
                }

            }

        } catch (Exception e) {
            Timber.tag("FirebaseMessagingServic").e("Exception: %s", e.getMessage());

        }
    }


    /**
     * Posts, or replaces, notification ID 100 using currentTitle and the current time. Tapping the
     * layout's linearLayout view starts SplashActivity with the extra notification_id set to 100.
     * Because the request code is 0 and FLAG_UPDATE_CURRENT is set, each message reuses one
     * PendingIntent and updates its extras.
     */
    private void sendNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        intent.putExtra("notification_id", 100);


        //버전오레오이상 일때
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26, notifications are shown only through a channel. Creating an existing
            // channel ID again does not add a second channel.
            notificationManager.createNotificationChannel(new NotificationChannel("ringtone_push", "ringtone Channel", NotificationManager.IMPORTANCE_HIGH));
        }
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists from API 23, which is why the code splits on version; from API
            // 31 a mutability flag is required.
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Date c = Calendar.getInstance().getTime();
        // The pattern "a K:mm" gives an AM/PM marker and an hour from 0 to 11 in the default
        // locale. For example, 13:05 formats as "PM 1:05" in English.
        SimpleDateFormat df = new SimpleDateFormat("a K:mm");
        String formattedDate = df.format(c);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.fcm_bar);
        remoteViews.setTextViewText(R.id.tv_title, currentTitle);
        remoteViews.setTextViewText(R.id.tv_time, formattedDate);
        remoteViews.setOnClickPendingIntent(R.id.linearLayout, pendingIntent);

        NotificationManager notificationManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    FirebaseMessagingService.this, "100")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContent(remoteViews)
                    .setChannelId("ringtone_push")
                    .setLights(Color.RED, 800, 800)
                    .setAutoCancel(true);
            // Because getSmallIcon also sets the color, the icon is set a second time here, to
            // ic_notifications, replacing ic_launcher.
            builder.setSmallIcon(getSmallIcon(builder));

            Notification notification = builder.build();
            // FLAG_ONLY_ALERT_ONCE stops sound and vibration from repeating when the next message
            // replaces notification 100.
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;

            notificationManager2.notify(100, notification);
        } else {
            // Below API 26 the builder is made without a channel ID, and setChannelId has no
            // effect on those versions.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(FirebaseMessagingService.this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContent(remoteViews)
                    .setChannelId("ringtone_push")
                    .setLights(Color.RED, 800, 800)
                    .setAutoCancel(true);
            builder.setSmallIcon(getSmallIcon(builder));

            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;

            notificationManager2.notify(100, notification);
        }
    }



   //푸시를 받았을때 리스너 처리부분
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Reading the setting for each message means a toggle in the app takes effect without
        // restarting the service.
        notificationsEnabled = AppSettings.isPushEnabled();

        Timber.d(String.valueOf(notificationsEnabled));
        if (!notificationsEnabled)
            return;

        // Check if message contains a data payload.
        if (remoteMessage.getData().isEmpty())
            return;


        Timber.tag("FirebaseMessagingServic").e("Data Payload: %s",remoteMessage.getData().toString());

        try {

            // Only the data keys title and body drive what is shown. A missing key yields null,
            // which handlePayload catches.
            Map<String, String> notification = remoteMessage.getData();
           String title = notification.get("title");
           String body = notification.get("body");
            handlePayload(title, body

            );


        } catch (Exception e) {
            Timber.tag("FirebaseMessagingServic").e("Exception: %s",e.getMessage());
        }
    }


    @Override
    public void onNewToken(final String token) {
        super.onNewToken(token);

        //저장하는 부분

        AppSettings.putString("fcm_token", token);


        // The token is stored before registration, so it is kept even if the network call fails.
        // The Handler posts to the main looper, so RegisterDeviceTask is always started from the
        // main thread, whatever thread this callback runs on.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                new RegisterDeviceTask(token).execute();
            }
        };

        handler.obtainMessage().sendToTarget();
    }

    /**
     * Registers the token with the backend. It builds an ApiPayload JSON tree, adds method_name,
     * package_name and push_token, encodes the tree into a multipart form field named data and
     * posts it to AppConfig.apiUrl. Each entry of the onlinebell array in the reply is read for
     * success and msg. A missing key, bad JSON or network error throws and is only logged.
     */
    private class RegisterDeviceTask extends BackgroundTask<Void, Void, Void> {
        private final String token;

        public RegisterDeviceTask(String token) {
            this.token = token;
        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void params) {
            try {
                JsonObject data = (JsonObject) gson.toJsonTree(new ApiPayload());
                data.addProperty("method_name", "register_device");
                data.addProperty("package_name", getPackageName());
                data.addProperty("push_token", token);

                String response = HttpUtils.fetchText(config.AppConfig.apiUrl, new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("data", ApiPayload.encode(data.toString())).build());



                JSONObject obj = new JSONObject(response);

                JSONArray entries = obj.getJSONArray("onlinebell");

                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);

                    entry.getString("success");
                    entry.getString("msg");

                }


            } catch (Exception e) {
                Timber.tag("FirebaseMessagingServic").e(Log.getStackTraceString(e));
            }
            return null;
        }

        @Override
        protected void onError(Exception e) {
        }

        @Override
        public void onPostExecute(Void result) {
        }
    }
}
