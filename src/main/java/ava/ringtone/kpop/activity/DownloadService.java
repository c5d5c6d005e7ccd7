/*
 * Runs a foreground service that keeps a static queue of ringtone downloads and fetches them one
 * after another with OkHttp. onStartCommand adds entries for START or ADD intents, and START calls
 * startDownload, which enqueues a request for the head entry. The response callback streams the
 * body to disk through saveToFile, then on the main thread drops the head and either starts the
 * next entry or posts a finished event. Progress, start and finish are posted as sticky Result
 * events, which onReceiverMsg, subscribed on the same bus, turns into updates of the one ongoing
 * notification. stopDownloads, reached from a STOP intent or from onDestroy, cancels the tagged
 * calls, deletes the head's partial file and empties the queues.
 */
package ava.ringtone.kpop.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import ava.ringtone.kpop.R;

import progress.ProgressHelper;
import progress.ProgressListener;

import okio.BufferedSource;

import org.greenrobot.eventbus.Subscribe;

import logging.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.util.EventBusProvider;
import app.util.Result;

import model.Ringtone;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Foreground service that downloads queued ringtones one at a time. fileNames, filePaths,
 * downloadUrls and queuedRingtones are parallel queues. Index 0 in each is the file being
 * downloaded, so every add and remove must touch all four together.
 */
public class DownloadService extends Service {
    /**
     * Static, so the queues outlive a single service instance and hasDownloads can read them
     * without one. They are changed on the main thread and read through get(0) on the OkHttp
     * callback thread.
     */
    public static final ArrayList<String> fileNames = new ArrayList<>();
    public static final ArrayList<String> filePaths = new ArrayList<>();
    public static final ArrayList<String> downloadUrls = new ArrayList<>();
    public static final ArrayList<Ringtone> queuedRingtones = new ArrayList<>();
    /**
     * Counts entries accepted since the last batch ended: each START and each ADD that is not a
     * duplicate adds one, and the finish case in onReceiverMsg and stopDownloads set it back to 0.
     * It is the total in the "n/total" notification text.
     */
    public static int batchCount = 0;
    RemoteViews smallNotificationViews;
    OkHttpClient httpClient;
    String currentFileName;
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    RemoteViews notificationViews;
    private final String logTag = this.getClass().getName();
    /**
     * Bound to the main looper, so queue changes posted from network callbacks run on the main
     * thread, in order with onStartCommand and stopDownloads. Messages sent to it go to
     * handleMessage.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> handleMessage(msg));
    Thread downloadThread;
    /**
     * Set to false when a download thread starts and to true once the queue runs dry. While it is
     * true, onProgressChanged posts nothing. It is written from the main thread and from the
     * download thread.
     */
    Boolean finished = false;
    /**
     * Holds the most recent call only; stopDownloads cancels through the dispatcher's running
     * calls instead.
     */
    Call currentCall;


    /**
     * Builds the notification and makes the service foreground under id 1002. onCreate calls it
     * once, after notificationManager is set, because the channel is created through that manager.
     */
    private void createNotification() {
        // Tapping Close sends this intent back to this service's onStartCommand, which routes the
        // STOP action to stopDownloads.
        Intent stopIntent = new Intent(this, DownloadService.class);
        stopIntent.setAction("com.mydownload.action.STOP");
        PendingIntent stopPendingIntent;
        // FLAG_IMMUTABLE exists only from API 23, so older versions pass the other two flags
        // alone.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        notificationViews = new RemoteViews(getPackageName(), R.layout.down_notification);
        smallNotificationViews = new RemoteViews(getPackageName(), R.layout.down_notification_small);


        // The channel id given here must match the channel created below on API 26 and later, or
        // the notification has no channel to post to.
        notificationBuilder = new NotificationCompat
            .Builder(this, "download_ch_1")
            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
            .setTicker(getResources().getString(R.string.downloading))
            .setOngoing(true)
            .setContentTitle(getString(R.string.app_name))
            .setSmallIcon(R.drawable.ic_notifications).setChannelId("download_ch_1").setWhen(System.currentTimeMillis()).setOnlyAlertOnce(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationBuilder.setPriority(NotificationManager.IMPORTANCE_LOW);
        } else {
            notificationBuilder.setPriority(Notification.PRIORITY_LOW);
        }
        // API 26 and later use the standard template with a Close action and the builder's own
        // title, text and progress. Older versions use the two custom layouts, so every case in
        // onReceiverMsg has to update whichever form this branch chose.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("download_ch_1",
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            // Creating a channel whose id already exists does not add a second one, so a later
            // onCreate can run this again.
            notificationManager.createNotificationChannel(notificationChannel);
            final NotificationCompat.Action closeNotification = new NotificationCompat.Action(android.R.drawable.ic_menu_close_clear_cancel, "Close", stopPendingIntent);
            notificationBuilder.addAction(closeNotification);

            notificationBuilder.setContentTitle(getString(R.string.app_name));
            notificationBuilder.setContentText(getResources().getString(R.string.downloading) + " (0%)");
        } else {
            notificationViews.setTextViewText(R.id.nf_title, getString(R.string.app_name));
            notificationViews.setProgressBar(R.id.progress, 100, 0, false);
            notificationViews.setProgressBar(R.id.progress2, 100, 0, false);
            notificationViews.setProgressBar(R.id.progress3, 100, 0, false);
            notificationViews.setProgressBar(R.id.progress4, 100, 0, false);
            notificationViews.setTextViewText(R.id.nf_percentage, getResources().getString(R.string.downloading) + " (0%)");

            smallNotificationViews.setTextViewText(R.id.nf_title, getString(R.string.app_name));
            smallNotificationViews.setProgressBar(R.id.progress, 100, 0, false);
            smallNotificationViews.setProgressBar(R.id.progress2, 100, 0, false);
            smallNotificationViews.setProgressBar(R.id.progress3, 100, 0, false);
            smallNotificationViews.setProgressBar(R.id.progress4, 100, 0, false);
            smallNotificationViews.setTextViewText(R.id.nf_percentage, getResources().getString(R.string.downloading) + " (0%)");


            notificationViews.setOnClickPendingIntent(R.id.iv_stop_download, stopPendingIntent);
            smallNotificationViews.setOnClickPendingIntent(R.id.status_bar_collapse, stopPendingIntent);

            // The small layout is shown collapsed and the large one when the notification is
            // expanded; both carry the stop button.
            notificationBuilder.setCustomContentView(smallNotificationViews);
            notificationBuilder.setCustomBigContentView(notificationViews);
        }

        // Each notify in onReceiverMsg reuses id 1002, so those calls replace this notification
        // instead of adding new ones.
        startForeground(1002, notificationBuilder.build());

    }

    /**
     * True while any entry is queued, including the one being downloaded. It reads the static
     * list, so it works when no instance is running.
     */
    public static Boolean hasDownloads() {
        return !filePaths.isEmpty();
    }

    // Progress is reported through events; handler messages are not processed.
    private static boolean handleMessage(Message msg) {
        return false;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The subscription is sticky, so the latest sticky Result already on the bus is delivered
        // as soon as this registers.
        EventBusProvider.getBus().register(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        createNotification();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistered first, so no later event can update a notification that is being
            // removed.
            EventBusProvider.getBus().unregister(this);
            stopForeground(true);
            // A null intent makes stopDownloads end the service with stopSelf.
            stopDownloads(null);
        } catch (Exception e) {
            Logger.tag(logTag).error(Log.getStackTraceString(e));
        }


    }

    private void stopDownloads(Intent intent) {
        try {


            batchCount = 0;
            // Taken before the calls are cancelled: a cancelled call's callback may remove its
            // entry from the queues before they are cleared below.
            String current = filePaths.isEmpty() ? null : filePaths.get(0) + "/" + fileNames.get(0);
            if (httpClient != null) {
                // Cancels each running call carrying the "c_tag" tag that startDownload sets. The
                // callbacks then find the call cancelled or the queues empty, and leave the queues
                // to this method.
                for (Call c : httpClient.dispatcher().runningCalls()) {
                    if (Objects.requireNonNull(c.request().tag()).equals("c_tag")) {
                        c.cancel();
                    }

                }
            }
            if (downloadThread != null) {
                downloadThread.interrupt();
                downloadThread = null;
            }
            // Kept in its own try so an empty queue, where current is null and new File throws,
            // does not skip the clears below.
            try {
                File file = new File(current);

                file.delete();
            } catch (Exception e) {
                Logger.tag(logTag).error(Log.getStackTraceString(e));
            }
            queuedRingtones.clear();
            fileNames.clear();
            downloadUrls.clear();
            filePaths.clear();

            stopForeground(true);
            // A STOP intent names this class, so stopService with it stops this service. onDestroy
            // passes null and goes through stopSelf.
            if (intent != null) {

                stopService(intent);
            } else {
                stopSelf();
            }
        } catch (Exception e) {
            Logger.tag(logTag).error(Log.getStackTraceString(e));

        }
    }

    /**
     * Runs on the main thread for every Result on the bus, including ones posted from OkHttp
     * threads. Code 0 means a file started or an entry was added, 1 carries a percent, and 2 means
     * the batch is done. Each case removes its sticky event afterwards so that a newly registered
     * instance does not replay it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReceiverMsg(Result messageEvent) {
        Logger.tag("messageEvent").debug(String.valueOf(messageEvent));
        int calculatedProgress;
        switch (messageEvent.code) {
            case 0:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    // Shows the head entry's title. An ADD also posts code 0, which recounts the
                    // total while the title stays on the file being downloaded.
                    notificationBuilder.setContentTitle(queuedRingtones.get(0).getTitle());
                    // With batchCount = 3 and three URLs left this reads 1/3. After the first entry
                    // is removed it reads 2/3.
                    notificationBuilder.setContentText((batchCount - (downloadUrls.size() - 1)) + "/" + batchCount + " " + getResources().getString(R.string.downloading));
                } else {
                    notificationViews.setTextViewText(R.id.nf_title, queuedRingtones.get(0).getTitle());
                    notificationViews.setTextViewText(R.id.nf_percentage, (batchCount - (downloadUrls.size() - 1)) + "/" + batchCount + " " + getResources().getString(R.string.downloading));
                    smallNotificationViews.setTextViewText(R.id.nf_title, queuedRingtones.get(0).getTitle());
                    smallNotificationViews.setTextViewText(R.id.nf_percentage, (batchCount - (downloadUrls.size() - 1)) + "/" + batchCount + " " + getResources().getString(R.string.downloading));
                }
                notificationManager.notify(1002, notificationBuilder.build());
                EventBusProvider.getBus().removeStickyEvent(messageEvent);
                break;
            case 1:
                // The message is the whole percent from onProgressChanged as text, for example
                // "45".
                calculatedProgress = Integer.parseInt(messageEvent.message);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    notificationBuilder
                            .setProgress(100, calculatedProgress, false)
                            .setContentText(getResources().getString(R.string.downloading) + " (" + calculatedProgress + "%)");
                } else {
                    notificationViews.setProgressBar(R.id.progress, 100, calculatedProgress, false);
                    notificationViews.setProgressBar(R.id.progress2, 100, calculatedProgress + 10, false);
                    notificationViews.setProgressBar(R.id.progress3, 100, calculatedProgress, false);
                    notificationViews.setProgressBar(R.id.progress4, 100, calculatedProgress + 10, false);
                    smallNotificationViews.setProgressBar(R.id.progress, 100, calculatedProgress, false);
                    smallNotificationViews.setProgressBar(R.id.progress2, 100, calculatedProgress + 10, false);
                    smallNotificationViews.setProgressBar(R.id.progress3, 100, calculatedProgress, false);
                    smallNotificationViews.setProgressBar(R.id.progress4, 100, calculatedProgress + 10, false);
                }
                notificationManager.notify(1002, notificationBuilder.build());
                EventBusProvider.getBus().removeStickyEvent(messageEvent);

                break;
            case 2:
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Logger.tag(logTag).error(Log.getStackTraceString(e));
                }

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    // Reads n/n, for example 3/3 for a batch of three, even when some files in the
                    // batch were skipped.
                    notificationBuilder.setProgress(100, 100, false)
                            .setContentText(batchCount + "/" + batchCount + " " + getString(R.string.downloaded));
                } else {
                    notificationViews.setProgressBar(R.id.progress, 100, 100, false);
                    notificationViews.setProgressBar(R.id.progress2, 100, 100, false);
                    notificationViews.setProgressBar(R.id.progress3, 100, 100, false);
                    notificationViews.setProgressBar(R.id.progress4, 100, 100, false);
                    notificationViews.setTextViewText(R.id.nf_percentage,
                            (batchCount) + "/" + batchCount + " " + getString(R.string.downloaded));
                    smallNotificationViews.setProgressBar(R.id.progress, 100, 100, false);
                    smallNotificationViews.setProgressBar(R.id.progress2, 100, 100, false);
                    smallNotificationViews.setProgressBar(R.id.progress3, 100, 100, false);
                    smallNotificationViews.setProgressBar(R.id.progress4, 100, 100, false);
                    smallNotificationViews.setTextViewText(R.id.nf_percentage,
                            (batchCount) + "/" + batchCount + " " + getString(R.string.downloaded));
                }

                notificationManager.notify(1002, notificationBuilder.build());
                // Reset so that the next START counts its batch from 1.
                batchCount = 0;
                EventBusProvider.getBus().removeStickyEvent(messageEvent);

                break;
        }


    }

    /**
     * Handles START (queue and start), STOP (stop everything) and ADD (queue only). Every path
     * returns START_STICKY, so the system may restart the service with a null intent, which falls
     * through to the final return.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {

            if (intent.getAction() != null && intent.getAction().equals("com.mydownload.action.START")) {
                // Appends the extras to all four queues as one entry and counts it in the batch
                // before starting.
                downloadUrls.add(intent.getStringExtra("downloadUrl"));
                filePaths.add(intent.getStringExtra("file_path"));
                fileNames.add(intent.getStringExtra("file_name"));
                queuedRingtones.add((Ringtone) intent.getSerializableExtra("item"));
                batchCount++;
                currentFileName = intent.getStringExtra("file_name");
                startDownload();

            } else if (intent.getAction() != null && intent.getAction().equals("com.mydownload.action.STOP")) {
                stopDownloads(intent);
            } else if (intent.getAction() != null && intent.getAction().equals("com.mydownload.action.ADD")) {
                // ADD only queues: the entry is reached when the running download's callback calls
                // startDownload for the next head. An item whose id matches a queued one is
                // ignored and adds neither to the queues nor to batchCount.
                Ringtone item = (Ringtone) intent.getSerializableExtra("item");
                boolean alreadyQueued = false;
                for (Ringtone queued : queuedRingtones) {
                    if (item.getId().equals(queued.getId())) {
                        alreadyQueued = true;
                        break;
                    }
                }
                if (!alreadyQueued) {
                    batchCount++;
                    downloadUrls.add(intent.getStringExtra("downloadUrl"));
                    filePaths.add(intent.getStringExtra("file_path"));
                    fileNames.add(intent.getStringExtra("file_name"));
                    queuedRingtones.add(item);
                    // Makes onReceiverMsg recount with the larger total. Example: batchCount 2
                    // with two URLs left reads 1/2; after this ADD batchCount is 3 with three URLs
                    // left, so it reads 3 - (3 - 1) = 1, or 1/3.
                    EventBusProvider.getBus().postSticky(new Result(alreadyQueued, 0, "0"));

                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    handler.sendMessage(msg);


                }
                return Service.START_STICKY;
            }
        }

        return Service.START_STICKY;
    }


    /**
     * Replaces everything from the last dot in the absolute path onward with newExtension, or
     * appends newExtension when the path has no dot after index 0. Example: "/d/song.mp3" with ""
     * gives "/d/song".
     */
    public String replaceExtension(File file, String newExtension) {
        String fileName = file.getAbsolutePath();
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex > 0) {

            fileName = fileName.substring(0, dotIndex) + newExtension;
        } else {
            fileName += newExtension;
        }

        return fileName;
    }


    /**
     * Downloads downloadUrls[0] into filePaths[0]/fileNames[0]. Each call replaces httpClient and
     * downloadThread. The thread only enqueues the request, and the callback calls this method
     * again for the next entry.
     */
    public void startDownload() {

        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                finished = false;


                // A new client is made for each entry, so stopDownloads reaches the calls of the
                // latest client only.
                httpClient = new OkHttpClient();
                // Asking for identity encoding stops OkHttp from requesting gzip and unpacking it
                // on the fly, so the body arrives as the raw file. The "c_tag" tag is what
                // stopDownloads matches when cancelling.
                Request request = new Request.Builder()
                        .url(downloadUrls.get(0))
                        .addHeader("Accept-Encoding", "identity")
                        .get()
                        .tag("c_tag")
                        .build();
                currentCall = httpClient.newCall(request);
                currentCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.tag(logTag).error(Log.getStackTraceString(e));
                        // A request that fails (no connection) is skipped like a failed file: its
                        // entry leaves the queues on the main thread, then the next one starts or
                        // the batch ends. A stop's cancel leaves the queues to stopDownloads.
                        handler.post(() -> {
                            if (!call.isCanceled() && !downloadUrls.isEmpty()) {
                                queuedRingtones.remove(0);
                                fileNames.remove(0);
                                filePaths.remove(0);
                                downloadUrls.remove(0);
                                if (!downloadUrls.isEmpty()) {
                                    startDownload();
                                } else {
                                    EventBusProvider.getBus().postSticky(new Result(true, 2, "0"));
                                    finished = true;
                                }
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) {
                        // The wrapped body reports to this listener: onProgressStart posts code 0
                        // and onProgressChanged posts code 1. Both go through the bus to
                        // onReceiverMsg on the main thread.
                        ResponseBody body = ProgressHelper.withProgress(Objects.requireNonNull(response.body()), new ProgressListener() {
                            @Override
                            public void onProgressChanged(long bytesRead, long contentLength, float progress, float speed) {
                                if (!finished) {

                                    int calculatedProgress;
                                    // Truncates: a progress of 0.457 gives 45.
                                    calculatedProgress = (int) (progress * 100);
                                    EventBusProvider.getBus().postSticky(new Result(false, 1, calculatedProgress + ""));

                                    Message msg = handler.obtainMessage();
                                    msg.what = 1;
                                    msg.obj = calculatedProgress + "";
                                    handler.sendMessage(msg);
                                }

                            }

                            @Override
                            public void onProgressFinish() {
                                super.onProgressFinish();
                            }

                            @Override
                            public void onProgressStart(long contentLength) {
                                super.onProgressStart(contentLength);
                                EventBusProvider.getBus().postSticky(new Result(true, 0, 0 + ""));
                                Message msg = handler.obtainMessage();
                                msg.what = 0;
                                handler.sendMessage(msg);
                            }
                        });
                        try {
                            BufferedSource source = body.source();

                            // An error status (not found, server error) brings an error page, not
                            // the tone: nothing is saved and the file is skipped.
                            if (response.isSuccessful()) {
                                // The target is the head entry's directory and name joined with
                                // "/"; saveToFile writes it at that path.
                                saveToFile(filePaths.get(0) + "/" + fileNames.get(0), source, queuedRingtones.get(0));
                            } else {
                                // Closing the unused response releases its connection.
                                response.close();
                            }
                        } catch (Exception ex) {
                            // A failed file is skipped; the queue moves on.
                        }
                        // On the main thread, where onStartCommand adds to the queues,
                        // stopDownloads clears them and onReceiverMsg reads them. Skipped when
                        // stopDownloads has already emptied the lists, where remove(0) would throw.
                        handler.post(() -> {
                            if (!downloadUrls.isEmpty()) {
                                queuedRingtones.remove(0);
                                fileNames.remove(0);
                                filePaths.remove(0);
                                downloadUrls.remove(0);

                                // A further entry starts with a fresh thread and client. Otherwise
                                // code 2 is posted and finished stops any late progress events.
                                if (!call.isCanceled() && !downloadUrls.isEmpty()) {
                                    startDownload();
                                } else {
                                    EventBusProvider.getBus().postSticky(new Result(true, 2, "0"));

                                    Message msg = handler.obtainMessage();
                                    msg.what = 2;
                                    msg.obj = "0";
                                    handler.sendMessage(msg);
                                    finished = true;

                                }
                            }
                        });


                    }
                });

            }
        });
        downloadThread.start();

    }

    /**
     * Appending ".mp3" and then stripping the last extension gives the path back unchanged, so the
     * file is written at exactly path. The ringtone's file name is set to the last path part
     * without ".mp3": "/d/a.mp3" gives "a". Errors are logged, not thrown, so onResponse still
     * moves the queue on.
     */
    public void saveToFile(String path, BufferedSource source, Ringtone ringtone) {
        try {
            final File f = new File(replaceExtension(new File(path + ".mp3"), ""));
            ringtone.setFileName(f.getName().replace(".mp3", ""));
            OutputStream os = new BufferedOutputStream(Files.newOutputStream(f.toPath()));


            int len;

            InputStream is = source.inputStream();

            // Copies up to 2 KB per read until read returns -1 at the end of the stream.
            byte[] buffer = new byte[2 * 1024];

            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }

            is.close();
            os.close();
            source.close();
        } catch (Exception e) {
            Logger.tag(logTag).error(Log.getStackTraceString(e));
        }


    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
