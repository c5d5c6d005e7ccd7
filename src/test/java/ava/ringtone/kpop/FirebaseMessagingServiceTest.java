/*
 * Sends push messages through the app's messaging service the way the push library would.
 * PushDelivery builds the intent the library starts; startService checks that this intent was the
 * next service start and runs that service until it stops itself; push then reads the notification
 * posted under id 100. The tests check the notification's channel, custom layout and title rules,
 * the setting that turns pushes off, that tapping the bar opens home through the splash, and that
 * a new token is stored and registered with the server.
 */
package ava.ringtone.kpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.messaging.PushDelivery;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import apiserver.ApiServer;
import ava.ringtone.kpop.activity.MainActivity;
import settings.AppSettings;

/** Push through the app's own messaging service, as the push side delivers to it. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {

    private ApiServer server;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        Main.newInstall();
        server = Main.startServer();
        Main.setOnline(true);
        notifications = (NotificationManager) Main.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Android starting the service the push side asked for, with that intent, until it stops itself. */
    private static void startService(Intent intent) throws ClassNotFoundException {
        // The delivery call must itself have asked Android to start this exact intent, otherwise
        // the test fails before any service runs.
        assertEquals(intent, shadowOf(Main.app()).getNextStartedService());
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        // Started with no flags and start id 1; it is destroyed only after it stops itself, which
        // await waits up to 15 s for.
        ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        Main.await(() -> shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
    }

    private Notification push(String title) throws ClassNotFoundException {
        // Earlier notifications are cancelled first, so a null result means this message posted
        // none.
        notifications.cancelAll();
        startService(PushDelivery.deliver(Main.app(), new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", title).addData("body", "Listen now").build()));
        // getNotification gives null when nothing was posted under id 100.
        return shadowOf(notifications).getNotification(100);
    }

    @Test
    public void dataMessageBecomesANotificationThatOpensTheAppThroughItsStart() throws Exception {
        // The push arrives while the app is closed: its new process runs the messaging service alone.
        Main.clearConfig();
        // The title "song|New tone" must show only its second part, "New tone".
        Notification notification = push("song|New tone");
        assertNotNull(notification);
        assertEquals("ringtone_push", notification.getChannelId());
        assertNotNull(notifications.getNotificationChannel("ringtone_push"));
        assertEquals(R.layout.fcm_bar, notification.contentView.getLayoutId());
        // The RemoteViews are inflated into a throwaway parent so the test can read the bar's text
        // and click it.
        View bar = notification.contentView.apply(Main.app(), new FrameLayout(Main.app()));
        assertEquals("New tone", ((TextView) bar.findViewById(R.id.tv_title)).getText().toString());

        // The click fires the bar's intent, which starts an activity; that activity, once past the
        // splash, must be MainActivity.
        bar.findViewById(R.id.linearLayout).performClick();
        Intent open = shadowOf(Main.app()).getNextStartedActivity();
        assertTrue(Main.pastSplash(Main.start(open)) instanceof MainActivity);
    }

    @Test
    public void titleRulesAndThePushSetting() throws Exception {
        // Titles split on "|" by their first part: "News|extra" shows News, while "song|New tone"
        // above showed New tone, and three parts post nothing.
        assertEquals("News", ((TextView) push("News|extra").contentView.apply(Main.app(), new FrameLayout(Main.app()))
                .findViewById(R.id.tv_title)).getText().toString());
        assertNull(push("a|b|c"));
        // With pushes turned off in settings even a plain title posts nothing.
        AppSettings.setPushEnabled(false);
        assertNull(push("News"));
    }

    @Test
    public void newTokenIsRegisteredWithTheServer() throws Exception {
        startService(PushDelivery.newToken(Main.app(), "token-1"));
        // Waits until the server has the token; the same token must also be kept under fcm_token
        // in settings.
        Main.await(() -> server.deviceTokens().contains("token-1"));
        assertEquals("token-1", AppSettings.getString("fcm_token"));
        // Every register_device request, among whatever else was sent, must carry the app's own
        // package name.
        for (String request : server.requests()) {
            JSONObject json = new JSONObject(request);
            if (json.getString("method_name").equals("register_device")) {
                assertEquals(Main.app().getPackageName(), json.getString("package_name"));
            }
        }
    }
}
