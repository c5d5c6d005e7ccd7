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

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final File screens = new File("target/screens");
    private int shots;

    @Test
    public void start() throws IOException {
        ApiServer server = Main.startServer();
        Main.setOnline(!Boolean.getBoolean("offline"));
        screens.mkdirs();
        try {
            Activity activity = Main.launch();
            while (activity != null) {
                settle(activity);
                show(activity);
                Activity next = Main.next(activity);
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
        for (int i = 0; i < 20; i++) {
            Main.run(500);
            Main.grantRequestedPermissions(activity);
            if (shadowOf(activity).peekNextStartedActivity() != null) {
                return;
            }
        }
    }

    private void show(Activity activity) throws IOException {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name);
        capture(activity.getWindow().getDecorView(), name);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("-- dialog");
                capture(dialog.getWindow().getDecorView(), name + "-dialog");
            }
        }
    }

    private void capture(View root, String name) throws IOException {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("   " + text);
        }
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (" + file.getPath() + ")");
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
