package ava.ringtone.kpop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/**
 * The start command (see README): starts the API stand-in, points the app at it and launches the
 * app from its manifest under Robolectric, as a new user would, answering "Allow" to the
 * permission request. For each screen it reaches it writes target/screens/NN-Screen.png and
 * prints the screen's visible texts. -Doffline=true starts it with no network.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Lets the class run as a plain program: JUnit runs the one test, each failure prints its
     * trace, and the exit status is 0 only when everything passed.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The path is relative, so the images land under the working directory the command is run
     * from.
     */
    private final File screens = new File("target/screens");
    /**
     * Raised before each use, so the first image is numbered 01.
     */
    private int shots;

    @Test
    public void start() throws IOException {
        ApiServer server = Main.startServer();
        // Boolean.getBoolean reads the system property; without -Doffline=true it is false, so the
        // app starts online.
        Main.setOnline(!Boolean.getBoolean("offline"));
        screens.mkdirs();
        try {
            Activity activity = Main.launch();
            while (activity != null) {
                settle(activity);
                show(activity);
                if (activity instanceof ava.ringtone.kpop.activity.MainActivity) {
                    ringtoneScreens((ava.ringtone.kpop.activity.MainActivity) activity);
                }
                Activity next = Main.next(activity);
                // Only MainActivity gets this second way out; any other screen that opens nothing
                // ends the loop.
                if (next == null && activity instanceof ava.ringtone.kpop.activity.MainActivity) {
                    // Then the wallpaper home, through the ringtone home's wallpaper tab.
                    activity.findViewById(R.id.wallpaper_button).performClick();
                    next = Main.next(activity);
                }
                activity = next;
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the app until it opens another screen or 10 s of its time pass. */
    private void settle(Activity activity) {
        // 20 rounds of 500 ms make the 10 s. Permissions are granted in every round because a
        // request may appear in any of them. peek leaves the pending activity in place for
        // Main.next to take.
        for (int i = 0; i < 20; i++) {
            Main.run(500);
            Main.grantRequestedPermissions(activity);
            if (shadowOf(activity).peekNextStartedActivity() != null) {
                return;
            }
        }
    }

    /**
     * The ringtone screens inside MainActivity, reached as a user taps through them: favourites
     * (after two hearts on the popular list), categories and one category, a search, a ringtone's
     * detail screen (after downloading it) and the downloads list.
     */
    private void ringtoneScreens(ava.ringtone.kpop.activity.MainActivity main) throws IOException {
        androidx.recyclerview.widget.RecyclerView popular = main.findViewById(R.id.recyclerView);
        // At most two hearts, and fewer when the list holds fewer rows.
        for (int row = 0; row < 2 && popular.getChildCount() > row; row++) {
            popular.getChildAt(row).findViewById(R.id.add_to_favs_btn).performClick();
        }
        String[] tabs = {"Favourites", "Categories"};
        // Bottom-nav children 1 and 2 are the Favourites and Categories tabs, named through
        // tabs[tab - 1].
        for (int tab = 1; tab <= 2; tab++) {
            main.bottomNav.getChildAt(tab).findViewById(R.id.menu_container).performClick();
            Main.run(1500);
            show(main, "MainActivity-" + tabs[tab - 1]);
        }
        androidx.recyclerview.widget.RecyclerView categories = main.findViewById(R.id.category);
        if (categories != null && categories.getChildCount() > 0) {
            View first = categories.getChildAt(0);
            // The centre of the first item: x is half its width from the list's left edge, and y
            // is its vertical middle in the list's coordinates.
            float x = first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
            // A down at time 0 and an up 50 ms later at the same point form a tap, delivered
            // through the list's own touch handling.
            categories.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            categories.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
            Main.run(1500);
            show(main, "MainActivity-Category");
        }
        // Search is opened by calling the menu handler directly with the toolbar's search item.
        main.onOptionsItemSelected(main.getToolbar().getMenu().findItem(R.id.item_search));
        Main.run(500);
        ((TextView) main.findViewById(R.id.search_view)).setText("tone 1");
        main.findViewById(R.id.search).performClick();
        Main.run(1500);
        show(main, "MainActivity-Search");
        // Switches back to the first tab before a detail screen is opened.
        main.bottomNav.getChildAt(0).findViewById(R.id.menu_container).performClick();
        Main.run(1500);
        androidx.fragment.app.Fragment detail = Main.openDetail(main, 0);
        Main.download(main, detail);
        Main.run(2000);
        // The platform reads the downloaded one-second tone's duration; the file is named after the opened ringtone.
        File tone = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MUSIC), "Kpop Ringtones/" + detail.getTag() + ".mp3");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(tone.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        show(main, "MainActivity-Detail");
        // The detail screen's more label leads on to the downloads list captured next.
        detail.requireView().findViewById(R.id.more_label).performClick();
        Main.run(1500);
        show(main, "MainActivity-Downloads");
    }

    private void show(Activity activity) throws IOException {
        // Screens are named by the activity's simple class name.
        show(activity, activity.getClass().getSimpleName());
    }

    private void show(Activity activity, String name) throws IOException {
        System.out.println("== " + name);
        capture(activity.getWindow().getDecorView(), name);
        // getShownDialogs also keeps dialogs that have since closed, so only those still showing
        // are captured, each with a -dialog suffix.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("-- dialog");
                capture(dialog.getWindow().getDecorView(), name + "-dialog");
            }
        }
    }

    private void capture(View root, String name) throws IOException {
        List<String> texts = new ArrayList<>();
        // Texts are printed even when the view has no size.
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("   " + text);
        }
        // A zero width or height cannot back a bitmap, so a view that is not laid out gets its
        // texts printed but no image and no shot number.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, shots at 2 and the name MainActivity-Search give
        // target/screens/03-MainActivity-Search.png.
        File file = new File(screens, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (" + file.getPath() + ")");
    }

    private static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view drops its whole subtree, so hidden parts of a layout add no
        // text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, and the order follows the view tree depth-first.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
