/*
 * Base activity that provides the exit and review flow. On creation it picks an ad provider with
 * AdManager.chooseAdType(4), stores it in the static adProvider shared by all instances, and
 * preloads that provider's ads. showAdForSelectedProvider shows the exit dialog for that provider.
 * Its buttons quit the app, go to the home screen or close the dialog, and most of them draw a new
 * provider for the next time. requestInAppReview increments a counter and asks Play for the review
 * flow. When that request fails it shows the selected provider's dialog, and when the flow
 * completes successfully it shows the default dialog. attachBaseContext wraps the context so
 * ViewPump fonts apply.
 */
package ava.ringtone.kpop.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import ava.ringtone.kpop.MyApplication;

import com.google.android.gms.tasks.Task;

import app.dialog.DialogManager;

import app.fragments.FacebookAdDialogFragment;
import app.fragments.NativeAdDialogFragment;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import settings.AppSettings;

import timber.log.Timber;

import ads.AdManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class BaseActivity extends AppCompatActivity {
    private final String className = getClass().getName();

    protected MyApplication app;

    /**
     * Each provider layout has its own dialog manager, so each one keeps its own showing state and
     * button listeners.
     */
    private  DialogManager etcAdsView;

    private  DialogManager ironAdsView;

    private  DialogManager coupangAdsView;

    /**
     * Static, so a provider drawn in one activity is the one shown in the next. It stays null
     * until the first onCreate, and showAdForSelectedProvider must not run before then, because a
     * switch on a null string throws NullPointerException.
     */
    public static String adProvider;

    private static void ignoreException(Exception ignored) {

    }

    /**
     * Completion listener of the review flow. Play does not report whether the user actually
     * reviewed, so success means only that the flow ended.
     */
    private void onReviewSuccess(Task<Void> task) {
        Timber.tag("inAppReview").d("Success");
        // A failed flow also completes; onReviewFailed shows the dialog then, since a second
        // showDefaultAd would dismiss it.
        if (task.isSuccessful()) {
            showDefaultAd();
        }
    }

    private void onReviewFailed(Exception e) {
        Timber.tag("inAppReview").d("Failed");
        showDefaultAd();
    }

    /**
     * Only a successful request carries a ReviewInfo. A failed request is handled by
     * onReviewRequestFailed through the failure listener, so this method does nothing in that
     * case.
     */
    private void launchReviewFlow(ReviewManager manager, Task<ReviewInfo> request) {

        if (request.isSuccessful()) {
            ReviewInfo reviewInfo = request.getResult();
            Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
            // The flow gets two failure listeners: this one discards the exception, and the one
            // below shows the default dialog.
            flow.addOnFailureListener(BaseActivity::ignoreException);
            flow.addOnCompleteListener(task -> onReviewSuccess(task))
                    .addOnFailureListener(e1 -> onReviewFailed(e1));
        }
    }

    private void initAdSelection(){
        // The assignment inside the call stores the chosen provider in adProvider before that
        // provider's ads are loaded.
        AdManager.loadAdsByType(this, this, adProvider = AdManager.chooseAdType(4));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        app = (MyApplication) getApplication();

        // The dialog managers exist only from onCreate onward, so any show or dismiss call must
        // come after it.
        etcAdsView = new DialogManager(this,true);
        coupangAdsView = new DialogManager(this,true);
        ironAdsView = new DialogManager(this,true);


        initAdSelection();

    }

    @Override
    public void onDestroy() {
        try {
            // A failure while releasing ads is logged, so super.onDestroy still runs.
            AdManager.destroyAll();
        } catch (Exception e) {
            Timber.tag(className).e(Log.getStackTraceString(e));
        }
        super.onDestroy();
    }

    /**
     * finishAffinity closes this task's activities, and System.exit then ends the whole process,
     * so no code after this call runs.
     */
    public void exitApp() {
        finishAffinity();
        System.runFinalization();
        System.exit(0);
    }

    private void onEtcExitClick(View v) {
        etcAdsView.dismiss();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // ID 101 is cancelled before the exit so that notification does not remain after the
        // process ends.
        notificationManager.cancel(101);
        exitApp();
    }

    public void goToHomeScreen(){
        Intent goHome = new Intent(Intent.ACTION_MAIN);
        goHome.addCategory(Intent.CATEGORY_HOME);
        // Sends the user to the launcher without finishing any activity, so the app stays in the
        // background.
        goHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(goHome);
    }

    private void onEtcHomeClick(View v) {
        etcAdsView.dismiss();
        goToHomeScreen();
        // After home or skip, a new provider is drawn so the next exit may show a different
        // dialog. The exit buttons skip this because the process ends.
        adProvider = AdManager.chooseAdType(4);
    }

    private void onEtcSkipClick(View v) {
        etcAdsView.dismiss();
        adProvider = AdManager.chooseAdType(4);
    }

    private void onCoupangExitClick(View v) {
        coupangAdsView.dismiss();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(101);
        exitApp();
    }

    private void onCoupangHomeClick(View v) {
        coupangAdsView.dismiss();
        goToHomeScreen();
        adProvider = AdManager.chooseAdType(4);
    }

    private void onCoupangSkipClick(View v) {
        coupangAdsView.dismiss();
        adProvider  = AdManager.chooseAdType(4);
    }

    private void onDefaultSkipClick(View v) {
        ironAdsView.dismiss();
        adProvider  = AdManager.chooseAdType(4);
    }

    private void onDefaultExitClick(View v) {
        ironAdsView.dismiss();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(101);
        exitApp();
    }

    private void onDefaultHomeClick(View v) {
        ironAdsView.dismiss();
        adProvider  = AdManager.chooseAdType(4);
        goToHomeScreen();
    }

    private void onReviewRequestFailed(Exception e) {
        Timber.tag("inAppReview").e(e, "In-App Request Failed %s");
        showAdForSelectedProvider();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void showAdForSelectedProvider() {
        // The IRON, ETC, COUPANG and default branches toggle: if their dialog is already showing,
        // the call dismisses it instead of showing it again. The ADMOB and FACEBOOK branches show
        // a new dialog fragment on every call.
        switch (adProvider) {
            case "IRON":
                showDefaultAd();
                break;
            case "ETC":
                if (!etcAdsView.isShowing()) {
                    etcAdsView.showAdDialog();
                    etcAdsView.showDialog();

                    // Listeners are set on each show and replace those from the previous show.
                    etcAdsView.okButton.setOnClickListener(this::onEtcExitClick);
                    etcAdsView.neutralButton.setOnClickListener(this::onEtcHomeClick);
                    etcAdsView.cancelButton.setOnClickListener(this::onEtcSkipClick);
                } else {
                    etcAdsView.dismiss();
                }
                break;
            case "COUPANG":
                if (!coupangAdsView.isShowing()) {
                    coupangAdsView.showExitDialog();
                    coupangAdsView.showDialog();

                    coupangAdsView.okButton.setOnClickListener(this::onCoupangExitClick);
                    coupangAdsView.neutralButton.setOnClickListener(this::onCoupangHomeClick);
                    coupangAdsView.cancelButton.setOnClickListener(this::onCoupangSkipClick);
                } else {
                    coupangAdsView.dismiss();
                }
                break;
            case "ADMOB":
                // The preloaded native ad is copied into unifiedNativeAd, and the dialog fragment
                // is built from that same ad.
                AdManager.unifiedNativeAd = AdManager.loadedNativeAd;

                FragmentManager fm = getSupportFragmentManager();
                NativeAdDialogFragment nativeAdDialog = new NativeAdDialogFragment(AdManager.loadedNativeAd);
                nativeAdDialog.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_Dialog_Alert);
                nativeAdDialog.show(fm, "dlg_native_ad");

                break;
            case "FACEBOOK":
                AdManager.previousFacebookRectangleAd = AdManager.facebookRectangleAd;

                FragmentManager fm2 = getSupportFragmentManager();
                FacebookAdDialogFragment facebookAdDialog = new FacebookAdDialogFragment(AdManager.previousFacebookRectangleAd);
                facebookAdDialog.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_Dialog_Alert);
                facebookAdDialog.show(fm2, "dlg_native_ad");

                break;
            default:
                showDefaultAd();
                break;
        }
    }

    public void showDefaultAd() {
        if (!ironAdsView.isShowing()) {
            ironAdsView.showExitConfirmDialog();
            ironAdsView.showDialog();

            ironAdsView.cancelButton.setOnClickListener(this::onDefaultSkipClick);
            ironAdsView.okButton.setOnClickListener(this::onDefaultExitClick);
            ironAdsView.neutralButton.setOnClickListener(this::onDefaultHomeClick);
        } else {
            ironAdsView.dismiss();
        }
    }

    public void requestInAppReview() {

        Timber.tag("getInAppReviewToken").d(String.valueOf(AppSettings.getInAppReviewToken()));
        Timber.tag("getReviewCount").d(String.valueOf(AppSettings.getReviewCount()));
        // getInAppReviewToken must not return 0 here, because the remainder divides by it.
        Timber.tag("getReviewCount2").d(String.valueOf(AppSettings.getReviewCount()%AppSettings.getInAppReviewToken()));



        int reviewToken = AppSettings.getInAppReviewToken();

        // The token is incremented on every call, before the review flow is requested and whether
        // or not it appears.
        AppSettings.setInAppReviewToken(reviewToken + 1);

        ReviewManager manager = ReviewManagerFactory.create(this);

        Task<ReviewInfo> request = manager.requestReviewFlow();
        // A failed request goes to onReviewRequestFailed, which shows the selected provider's
        // dialog rather than the default one.
        request.addOnCompleteListener(task1 -> launchReviewFlow(manager, task1))
                .addOnFailureListener(e -> onReviewRequestFailed(e));

        Timber.tag("inAppReview").d("in app token complete, show in app review if available");

    }

}
