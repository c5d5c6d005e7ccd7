/*
 * Sets up process-wide services once, when the application starts. onCreate stores the instance
 * that getInstance returns, starts the ads SDK and runs the app initializers and the image loader.
 * It then opens the database and refills AppConfig.ringtoneList from it when settings report the
 * list as not loaded. Last, it registers event tracking, the default Calligraphy font through
 * ViewPump, and Firebase Analytics. The class also supplies the WorkManager configuration and
 * installs MultiDex before onCreate runs.
 */
package ava.ringtone.kpop;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import androidx.work.Configuration;

import ava.ringtone.kpop.methods.RingtoneHelper;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.firebase.analytics.FirebaseAnalytics;

import config.AppConfig;

import app.database.DatabaseHelper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import listeners.StyleListener;

import androidx.multidex.MultiDex;

import settings.AppSettings;

import startup.SafeInitializer;

import timber.log.Timber;

import tracking.EventTracker;

import util.AdHelper;
import util.AppInitializer;
import app.util.ImageLoader;

import io.github.inflationx.viewpump.ViewPump;

public class MyApplication extends Application implements Configuration.Provider {
    private static final String logTag = MyApplication.class.getName();
    public static final boolean isDebug = false;


    /**
     * Set in onCreate, so getInstance returns null if it is called before the application has been
     * created.
     */
    private static MyApplication instance;
    public static synchronized MyApplication getInstance() {
        return instance;
    }


    private static AdHelper adHelper;
    private static void onAdsInitialized(InitializationStatus initializationStatus) {
    }

    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        // Gives WorkManager its configuration, which logs at DEBUG level and above.
        return new androidx.work.Configuration.Builder().setMinimumLoggingLevel(Log.DEBUG).build();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can load on devices without native multidex support.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Context context = getApplicationContext();
        MobileAds.initialize(this, MyApplication::onAdsInitialized);
        // The ad helper is created only when an ad key is configured; otherwise adHelper stays
        // null.
        if (!AppConfig.adKey.isEmpty()){
            adHelper = new AdHelper(this);
        }


        AppInitializer.init(context);
        SafeInitializer.initialize(this);


        // ImageLoader
        ImageLoader.init(this);
        ImageLoader.setEnabled(AppSettings.isLogEnabled());
        // isDebug is a compile-time false, so the indicators stay off whatever the verbose setting
        // is.
        ImageLoader.setIndicatorsEnabled(isDebug && AppSettings.isVerboseLog());

        try {
            settings = new AppSettings(this);

            DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
            databaseHelper.onCreate(databaseHelper.getWritableDatabase());

            // Clearing first keeps the database rows from being appended a second time to the
            // shared static list.
            if (!settings.isListLoaded()){
                AppConfig.ringtoneList.clear();
                AppConfig.ringtoneList.addAll(databaseHelper.getSongs());
            }
        } catch (Exception e) {
           Timber.tag(logTag).e(Log.getStackTraceString(e));
        }


        ringtoneHelper = new RingtoneHelper(this);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();


        EventTracker.create()
                .setListener(new StyleListener())
                .setEnabled(false)
                .setDebug(false)
                .start();




        // Each inflated view gets fonts/roboto.ttf unless its fontPath attribute names another
        // font. This applies only in contexts wrapped by ViewPumpContextWrapper, as BaseActivity
        // does in attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                    new CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/roboto.ttf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()
                ))
                .build());


        FirebaseAnalytics.getInstance(getApplicationContext());

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ImageLoader.shutdown();
    }



    /**
     * Created in onCreate. Both fields are package-private, so only classes in this package can
     * read them.
     */
    AppSettings settings;
    RingtoneHelper ringtoneHelper;


}
