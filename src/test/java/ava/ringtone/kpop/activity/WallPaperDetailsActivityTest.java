/*
 * Opens the wallpaper detail screen by tapping the first item of WallpaerActivity's popular list,
 * and checks it against a local ApiServer. It covers the view count rising for each shown page,
 * the resolution text, paging and double-tap zoom, asking for the next page at the end, the
 * download behind a rewarded ad, and the share and KakaoTalk intents. open() needs the home screen
 * that setUp builds, and it waits on the looper clock until the resolution text is filled. The
 * server's wallpaperViews and wallpaperDownloads counters are read before and after each action,
 * so a rise proves a request reached the server.
 */
package ava.ringtone.kpop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import apiserver.ApiServer;
import ava.ringtone.kpop.Main;
import ava.ringtone.kpop.R;
import config.AppConfig;

/** The wallpaper detail screen, opened from the popular list. */
@RunWith(RobolectricTestRunner.class)
public class WallPaperDetailsActivityTest {

    private ApiServer server;
    private WallpaerActivity home;

    @Before
    public void setUp() {
        server = Main.startServer();
        Main.setOnline(true);
        home = Main.startWallpapers(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private WallPaperDetailsActivity open() {
        // Position 0 of the popular list is the most viewed wallpaper, and the tests expect its
        // pid to be "15".
        RecyclerView list = home.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView).performClick();
        WallPaperDetailsActivity details = (WallPaperDetailsActivity) Main.next(home);
        // The image spinners turn for ever here, so the looper runs with its clock (Main.runUntil).
        Main.runUntil(() -> ((TextView) details.findViewById(R.id.tv_details_resolution)).length() > 0);
        return details;
    }

    private String pid(int position) {
        return AppConfig.wallpapers.get(position).getPid();
    }

    private static void touch(View view, int action, long time) {
        // Down and up time are both the given time, so every call is a separate gesture step. The
        // touch lands at the view's centre, with meta state 0.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    @Test
    public void pagesThroughTheListZoomsAndCountsViews() {
        // Read before opening, because opening sends get_wallpaper_single, which adds one to
        // total_views on the server.
        int views = server.wallpaperViews("15");
        WallPaperDetailsActivity details = open();
        assertEquals("15", pid(0));
        assertEquals(views + 1, server.wallpaperViews("15"));
        // The server draws Portrait wallpapers at 360x640, so this expects wallpaper 15 to be
        // Portrait.
        assertEquals("360x640", ((TextView) details.findViewById(R.id.tv_details_resolution)).getText().toString());

        ViewPager pager = details.findViewById(R.id.vp_wall_details);
        // Taken before the swipe, because the swipe itself sends the view request for the second
        // wallpaper.
        int next = server.wallpaperViews(pid(1));
        pager.setCurrentItem(1);
        RecyclerView tags = details.findViewById(R.id.rv_tags);
        // Waits both for the view request and for the tag list to refresh. The tags come from the
        // comma list in wall_tags, and the first one must be shown first.
        Main.runUntil(() -> server.wallpaperViews(pid(1)) == next + 1 && tags.findViewHolderForAdapterPosition(0) != null);
        assertEquals(AppConfig.wallpapers.get(1).getTags().split(",")[0],
                ((TextView) tags.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_tags)).getText().toString());

        View image = pagerImage(pager);
        // Unzoomed, the image can't scroll right. Two taps, down and up at 0 and 50 ms and again
        // at 150 and 200 ms, make a double tap, after which it can.
        assertFalse(image.canScrollHorizontally(1));
        long now = SystemClock.uptimeMillis();
        touch(image, MotionEvent.ACTION_DOWN, now);
        touch(image, MotionEvent.ACTION_UP, now + 50);
        touch(image, MotionEvent.ACTION_DOWN, now + 150);
        touch(image, MotionEvent.ACTION_UP, now + 200);
        assertTrue("zoomed in", image.canScrollHorizontally(1));

        // The last page asks the server for the next one.
        pager.setCurrentItem(AppConfig.wallpapers.size() - 1);
        // Page "3" is expected because two pages of PAGE_SIZE 10 are already loaded, the 20 items
        // the home list holds. The request is matched as exact JSON text, so the order in which
        // the app writes its fields matters.
        Main.runUntil(() -> server.requests().toString().contains("\"method_name\":\"get_wallpaper_most_viewed\",\"package_name\":\"ava.ringtone.kpop\",\"page\":\"3\""));

        details.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(details.isFinishing());
    }

    private static View pagerImage(ViewPager pager) {
        // ViewPager keeps neighbouring pages as children too, so the page on screen is the one
        // whose left edge equals the pager's scroll offset; the test fails if no page matches.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return page.findViewById(R.id.my_image_view);
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void downloadAfterTheRewardedAdSavesTheImageAndCountsIt() {
        WallPaperDetailsActivity details = open();
        int downloads = server.wallpaperDownloads("15");
        // No ad to show (its load failed): the user is asked to try again, and then it shows.
        WallPaperDetailsActivity.rewardedInterstitialAd = null;
        watchAd(details);
        assertEquals(details.getString(R.string.please_try_again), ShadowToast.getTextOfLatestToast());
        watchAd(details);
        // download_wallpaper raises the server's count by one. Only then are the saved toast and
        // the one file in the Pictures folder named after the app checked.
        Main.runUntil(() -> server.wallpaperDownloads("15") == downloads + 1);
        assertEquals(details.getString(R.string.wallpaper_saved), ShadowToast.getTextOfLatestToast());
        File folder = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), details.getString(R.string.app_name));
        assertEquals(1, folder.list().length);
    }

    /**
     * The path to the ad takes three clicks: the download button, yes on the warning dialog, then
     * watch-ad in the fragment tagged AdDialogFragment. Each run(200) lets the next dialog or
     * fragment appear before it is looked up.
     */
    private static void watchAd(WallPaperDetailsActivity details) {
        details.findViewById(R.id.wallpaper_download).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        warning.findViewById(R.id.btn_yes).performClick();
        Main.run(200);
        DialogFragment choice = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("AdDialogFragment");
        choice.requireView().findViewById(R.id.btn_watch_ad).performClick();
        Main.run(200);
    }

    @Test
    public void shareAndKakaoTalkHandTheImageOn() {
        WallPaperDetailsActivity details = open();
        // Sharing must wrap an image/jpeg ACTION_SEND in a chooser, with a non-empty file attached
        // as EXTRA_STREAM.
        details.findViewById(R.id.wallpaper_shareapp).performClick();
        Main.runUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        ResolveInfo kakao = new ResolveInfo();
        kakao.activityInfo = new ActivityInfo();
        kakao.activityInfo.packageName = "com.kakao.talk";
        kakao.activityInfo.name = "com.kakao.talk.activity.IntentFilterActivity";
        kakao.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        kakao.activityInfo.applicationInfo.packageName = "com.kakao.talk";
        // Registers a KakaoTalk activity for image/jpeg ACTION_SEND, so the package manager has a
        // KakaoTalk target to resolve.
        shadowOf(details.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), kakao);
        details.findViewById(R.id.wallpaper_kakaotalk).performClick();
        Main.runUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent toKakao = shadowOf(details).getNextStartedActivity();
        // The KakaoTalk button must address KakaoTalk's package directly rather than go through a
        // chooser.
        assertEquals("com.kakao.talk", toKakao.getComponent().getPackageName());
        assertTrue(toKakao.hasExtra(Intent.EXTRA_STREAM));
    }
}
