package ava.ringtone.kpop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import app.util.FullscreenWebView;
import ava.ringtone.kpop.Main;
import ava.ringtone.kpop.R;
import settings.AppSettings;

/** Back on the ringtone home: the exit dialog the config picks, its buttons, the review request. */
@RunWith(BaseActivityTest.ExitRunner.class)
public class BaseActivityTest {

    private ApiServer server;

    @Before
    public void setUp() {
        Main.newInstall();
        server = Main.startServer();
        Main.setOnline(true);
        ExitRunner.exits.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns whatever dialog was shown last, which is an earlier one if back showed none.
     */
    private static Dialog back(MainActivity home) {
        home.getOnBackPressedDispatcher().onBackPressed();
        Main.run(200);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void exitDialogOfTheConfiguredProviderAndItsButtons() {
        // Network and ad_idx of the exit slot, and the ad the dialog shows (none: the plain confirm).
        Object[][] cases = {{"iron", "1", null}, {"etc", "1", ImageView.class}, {"coupang", "1", FullscreenWebView.class},
                {"admob", "1", NativeAdView.class}, {"admob", "2", com.facebook.ads.AdView.class}};
        // Each case reconfigures slot 4 and the ad_idx on the server and opens a new home, so
        // cases do not share dialogs or exit records.
        for (Object[] c : cases) {
            Main.adSlots(server, Map.of(4, (String) c[0]), 100);
            server.setAppDetail("ad_idx", c[1]);
            ExitRunner.exits.clear();
            MainActivity home = (MainActivity) Main.home();

            Dialog dialog = back(home);
            assertTrue(dialog.isShowing());
            // After the first back on a fresh install, the review token must read 1.
            assertEquals(1, AppSettings.getInAppReviewToken());
            ImageView photo = dialog.findViewById(R.id.dialogPhoto);
            ViewGroup frame = dialog.findViewById(R.id.dialogFrame);
            if (c[2] == ImageView.class) {
                // Waits up to 100 rounds of 100 ms, which is 10 s of app time, for the picture to
                // appear before the assertion decides.
                for (int i = 0; i < 100 && photo.getDrawable() == null; i++) {
                    Main.run(100);
                }
                assertTrue(photo.isShown() && photo.getDrawable() != null);
            } else if (c[2] != null) {
                // The case's class is cast unchecked, and the ad view is searched for inside
                // dialogFrame.
                View ad = Main.find(frame, (Class<? extends View>) c[2]);
                assertTrue(c[0] + " " + c[2], ad != null && ad.isShown());
            } else {
                // Plain confirm: no picture is shown and the frame is empty.
                assertTrue(!photo.isShown() && frame.getChildCount() == 0);
            }
            // Cancel only closes the dialog, so the next back must open it again.
            dialog.findViewById(R.id.dialogCancelButton).performClick();
            Main.run(200);
            assertFalse(dialog.isShowing());

            dialog = back(home);
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.dialogNeutralButton).performClick();
            Main.run(200);
            // Neutral sends the user to the launcher with a CATEGORY_HOME intent and leaves the
            // activity running.
            assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
            assertFalse(home.isFinishing());

            dialog = back(home);
            dialog.findViewById(R.id.dialogOkButton).performClick();
            // OK finishes home and, through the interceptor, records System.exit(0). exits was
            // cleared for this case, so List.of(0) also proves that no earlier button exited.
            assertTrue(home.isFinishing());
            assertEquals(List.of(0), ExitRunner.exits);
        }
    }

    /**
     * On count 5 back asks Play for a review first. Robolectric has no Play Store, so the real
     * library answers the request with a failure, and the app then shows the configured exit ad.
     */
    @Test
    public void everyFifthCountAsksForAReview() {
        Main.adSlots(server, Map.of(4, "etc"), 100);
        new AppSettings(Main.app()).setFirstLaunch(false);
        // A launch count of 4, stored before home opens, becomes review count 5 once it has
        // opened.
        AppSettings.setLaunchCount(4);
        MainActivity home = (MainActivity) Main.home();
        assertEquals(5, AppSettings.getReviewCount());

        Dialog dialog = back(home);
        // Gives the review request time to fail before the exit dialog is checked.
        Main.run(500);
        // Token 2 records that this back asked for a review.
        assertEquals(2, AppSettings.getInAppReviewToken());
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.dialogPhoto).isShown());
    }

    /**
     * Robolectric's runner, with BaseActivity instrumented so that its System.exit call is recorded
     * instead of ending the JVM; the test goes on where the process would have ended.
     */
    public static class ExitRunner extends RobolectricTestRunner {
        /**
         * Static, so the interceptor and the tests share it; setUp and each case clear it.
         */
        public static final List<Integer> exits = new ArrayList<>();

        public ExitRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        /**
         * The call is redirected here. It records the status System.exit would have received and
         * returns normally, so the code after the call keeps running.
         */
        public static void exit(int status) {
            exits.add(status);
        }

        @Override
        protected Collection<Interceptor> findInterceptors() {
            // Keeps Robolectric's own interceptors and adds the exit one after them.
            List<Interceptor> all = new ArrayList<>(super.findInterceptors());
            all.add(new ExitInterceptor());
            return all;
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // BaseActivity is instrumented so that its System.exit call sites go through the
            // interceptors. ExitRunner is left to the outer class loader, so the sandboxed test
            // and the redirected call see one exits list.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .addInstrumentedClass(BaseActivity.class.getName()).doNotAcquireClass(ExitRunner.class).build();
        }
    }

    public static class ExitInterceptor extends Interceptor {
        public ExitInterceptor() {
            // Matches calls to System.exit in instrumented classes.
            super(new MethodRef(System.class, "exit"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            // Used when the call is dispatched reflectively: params[0] is the boxed status, and
            // null stands for System.exit's void result.
            return (theClass, value, params) -> {
                ExitRunner.exit((Integer) params[0]);
                return null;
            };
        }

        @Override
        public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            // Used when the call is linked as a method handle: ExitRunner.exit has System.exit's
            // (int)void type, so findStatic with the same type finds it.
            return MethodHandles.lookup().findStatic(ExitRunner.class, "exit", type);
        }
    }
}
