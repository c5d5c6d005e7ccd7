package app.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.f_2;
import androidx.fragment.app.t_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ava.ringtone.kpop.R;
import ava.ringtone.kpop.activity.MainActivity;
import ava.ringtone.kpop.methods.RingtoneHelper;

import adapters.RingtoneAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import app.config.AppConfig;

import app.database.DatabaseHelper;

import app.dialog.DialogManager;

import app.model.Ringtone;

import app.task.BackgroundTask;

import app.util.AdType;
import app.util.EventBusProvider;
import app.util.Result;
import app.util.ThemeColors;

import app.widget.LoadingDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;

import q2.x_2;

import v2.e_2;

public class RingtoneDetailFragment extends f_2 implements PermissionFragment.PermissionListener {
    private static final String TAG = "i2.r2";
    public static RingtoneAdapter ringtoneAdapter;
    RelativeLayout smsButton;
    RelativeLayout contactButton;
    RelativeLayout ringtoneButton;
    RelativeLayout downloadButton;
    RelativeLayout ringtoneCheckMark;
    RelativeLayout alarmCheckMark;
    RelativeLayout smsCheckMark;
    RelativeLayout downloadContainer;
    RelativeLayout contactCheckMark;
    Context context;
    LottieAnimationView downloadLottie;
    LottieAnimationView deleteLottie;
    ImageView deleteIcon;
    ImageView downloadIcon;
    DatabaseHelper storageHelper;
    RingtoneHelper toneHelper;
    File musicDirectory;
    File downloadFile;
    RelativeLayout alarmButton;
    TextView downloadTitle;
    LoadingDialog loadingDialog;
    TextView alarmText;
    TextView smsText;
    TextView contactText;
    TextView ringtoneText;
    public String title;
    public static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    public static Placement rewardedPlacement;
    public View rootView;
    public static boolean interstitialLoading;

    public static RewardedInterstitialAd rewardedInterstitialAd;
    public static Boolean contactToneSet = false;
    public static Boolean notificationToneSet = false;
    public static Boolean bellToneSet = false;
    public static Boolean alarmToneSet = false;
    String adNetwork;
    private final int requestCode = 1112;
    private String contactNumber;
    private boolean fileExists = false;
    private String adPlacement = "";
    androidx.fragment.app.m_2 fragmentManager;
    private ArrayList ringtoneList;
    RecyclerView recyclerView;
    private DialogManager adHelper;
    private Activity hostActivity;

    final d.c_2 contactPickerLauncher = o1(
            new e.c_2(), new d.b_2() {
                @Override
                public void a(Object o) {
                    d.a_2 result = (d.a_2) o;
                    handleResult(result);
                }

                public void handleResult(d.a_2 result) {
                    if (result.b() == Activity.RESULT_OK) {
                        Intent intent = result.a();
                        readContactNumber(Objects.requireNonNull(intent));

                        if (RingtoneHelper.isNullOrEmpty(contactNumber)) {
                            RingtoneHelper.showLongToast(q1(), Q(R.string.errorNumber));
                        } else {
                            handleButtonAction("contact_ringtone_btn");
                        }
                    }
                }
            });

    private void requestSetPermission(String tag) {
        if (!canWriteSettings()) {
            androidx.fragment.app.m_2 fm = q1().z();
            PermissionFragment ritunalFragment = new PermissionFragment(tag);
            ritunalFragment.E1(RingtoneDetailFragment.this, 300);
            ritunalFragment.Y1(fm, "custom_persmissions_screen");
        } else {
            handleButtonAction(tag);
        }
    }


    private void setContactRingtone(String number, File file) {
        try {
            Cursor cursor;
            ContentValues values = new ContentValues();
            ContentResolver resolver = q1().getContentResolver();
            Uri baseUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, number);
            String[] projection = new String[]{
                    ContactsContract.Contacts.Photo._ID,
                    ContactsContract.Contacts.LOOKUP_KEY};

            cursor = q1().getContentResolver().query(baseUri, projection, null, null, null);

            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            cursor.moveToFirst();
            Uri lookupUri = ContactsContract.Contacts.getLookupUri(
                    cursor.getLong(0),
                    cursor.getString(1));
            values.put(MediaStore.MediaColumns.TITLE, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(file.getAbsolutePath()));
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.MediaColumns.ARTIST, R.string.app_name);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            Uri newUri = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                newUri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                // Copy the file bytes into the new MediaStore entry
                try (OutputStream os = resolver.openOutputStream(newUri)) {
                    int size = (int) file.length();
                    byte[] bytes = new byte[size];
                    try {
                        BufferedInputStream buf = new BufferedInputStream(Files.newInputStream(file.toPath()));
                        buf.read(bytes, 0, bytes.length);
                        buf.close();
                        os.write(bytes);
                        os.close();
                        os.flush();
                    } catch (IOException e) {
                    }
                } catch (Exception e) {
                }

                if (newUri != null) {
                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, newUri.toString());
                    resolver.update(lookupUri, values, null, null);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        showContactSetToast();
                    }, 1000);

                }
            } else {
                resolver.delete(
                        MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()),
                        MediaStore.MediaColumns.DATA
                                + "=\""
                                + file.getAbsolutePath()
                                + "\"",
                        null);
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                newUri = resolver.insert(
                        MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()),
                        values);

                if (newUri != null) {
                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, newUri.toString());
                    resolver.update(lookupUri, values, null, null);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        showContactSetToastDelayed();
                    }, 1000);
                }

            }
            cursor.close();
            showDownloadCompleteUi(loadingDialog);
        } catch (Exception e) {
            hc.a_2.e(TAG).c(Log.getStackTraceString(e));
        }

    }

    private void startDownload() {
        LottieAnimationView downloadAnim = rootView.findViewById(R.id.download_lottie);
        downloadAnim.setAnimation("down_icon.json");
        downloadAnim.i(
                new e_2("**"),
                x_2.K,
                frameInfo -> tintDownloadAnim(frameInfo));
        downloadAnim.u();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            showDownloadingToast();
        }, 1000);

        downloadIcon.setVisibility(View.GONE);
        deleteIcon.setVisibility(View.VISIBLE);
        downloadTitle.setText(Q(R.string.delete));
        RingtoneHelper.downloadSong(q1(), (Ringtone) AppConfig.ringtones.get(0), downloadAnim);
        storageHelper.toggleSong((Ringtone) AppConfig.ringtones.get(0));
        ec.c_2 bus = EventBusProvider.getBus();
        bus.o(new Result(true, 5, "0"));
    }

    // Read contact's number
    private void readContactNumber(Intent result) {
        String contactID = null;
        contactNumber = null;

        // getData() method will have the Content Uri of the selected contact
        Uri contactUri = result.getData();
        //Query the content uri
        Cursor cursor = q1().getContentResolver().query(contactUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
        //Moves the cursor to the first row in the result set query.
        if (cursor.moveToFirst()) {
            // Column index of the contact ID in the result
            int columnIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            //Gets the value of the given column for the current row
            contactID = cursor.getString(columnIndex);
        }
        // Closes the Cursor, releasing all of its resources and making it completely invalid.
        cursor.close();
        hc.a_2.e("contactID").f("contactID is:%s", contactID);


        //define the columns I want the query to return
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};

        //define the selection criteria
        String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = " + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        String[] selectionArgs = {contactID};

        // query the content uri
        cursor = q1().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, selectionArgs, null);
        //Moves the cursor to the first row in the result set query.
        if (cursor.moveToFirst()) {
            //column index of the phone number
            int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            // Gets the value of the column.
            contactNumber = cursor.getString(columnIndex);
        }
        cursor.close();
        hc.a_2.e("cNumber").f("cNumber is:%s", contactNumber);
    }

    private static File resolveInDirectory(File directory, String name) {
        File file = new File(directory, name);
        try {
            String base = directory.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(base)) {
                return file;
            }
        } catch (IOException e) {
            hc.a_2.e(TAG).c(Log.getStackTraceString(e));
        }
        return new File(directory, new File(name).getName());
    }

    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    private ColorFilter tintDownloadAnim(d3.b_2 frameInfo) {
        @ColorInt int color = ThemeColors.resolvePrimaryColor(context);
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }


    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(k());
        } else {
            return true;
        }
    }

    private void showDownloadingToast() {
        RingtoneHelper.showShortToast(k(), Q(R.string.downloading));
    }

    private void onNavigationClick(View v) {
        ((MainActivity) q1()).handleBackNavigation();
    }

    private void setupToolbar(Toolbar toolbar) {
        DownloadListFragment downloadFragment = new DownloadListFragment();
        t_2 ft = E().m();
        ft.s(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                0,
                0);
        ft.o((f_2) fragmentManager.r0().get(fragmentManager.m0()));
        ft.b(R.id.frame_container, downloadFragment, Q(R.string.download));
        ft.f(title);
        ft.h();
        androidx.appcompat.app.a_2 actionBar = ((MainActivity) q1()).K();
        Objects.requireNonNull(actionBar).m(true);
        androidx.appcompat.app.a_2 actionBara = ((MainActivity) q1()).K();
        Objects.requireNonNull(actionBara).o(Q(R.string.download));
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
    }

    private void onMoreLabelClick(View v) {
        RingtoneAdapter.stopPlayback();
        setupToolbarDelayed();
    }

    private void onAlarmButtonClick(View v) {
        requestSetPermission("alarm_btn");
    }

    private void onSmsButtonClick(View v) {
        requestSetPermission("sms_btn");
    }

    private void onContactButtonClick(View v) {
        checkContactPermission();
    }

    private void onRingtoneButtonClick(View v) {
        requestSetPermission("ringtone_btn");
    }

    private ColorFilter tintDownloadView(d3.b_2 frameInfo) {
        @ColorInt int color = ThemeColors.resolvePrimaryColor(context);
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    private ColorFilter tintDeleteView(d3.b_2 frameInfo) {
        @ColorInt int color = ThemeColors.resolvePrimaryColor(context);
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    private void onDownloadButtonClick(View v) {
        requestDownloadPermission();
    }

    private void onDeleteButtonClick(View v) {
        showDeleteDialog();
    }

    private void onRingtoneSelected(int index) {
        AppConfig.selectedRingtones.clear();
        AppConfig.selectedRingtones.addAll(ringtoneList);
        AppConfig.selectedIndex = index;
        ringtoneAdapter.h();
    }

    private void showInterstitialAd() {
        AdType.showInterstitial(hostActivity, 7);
    }

    private void onDownloadComplete(LoadingDialog loadingDialog) {
        loadingDialog.dismiss();
        AppConfig.adCounter++;
        if (AppConfig.adCounter > 0 && AppConfig.adCounter % AppConfig.adInterval == 0) {
            if (!adPlacement.equals("NOTHING") && !adPlacement.isEmpty()) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    showInterstitialAd();
                }, 1000);
            }
        }
    }

    private ColorFilter tintDeleteAnim(d3.b_2 frameInfo) {
        @ColorInt int color = ThemeColors.resolvePrimaryColor(context);
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    private void onDeleteConfirmed(File file, DialogInterface dialog, int which) {
        LottieAnimationView deleteAnim = rootView.findViewById(R.id.delete_lottie);
        downloadLottie.setAnimation("delete_icon.json");
        downloadLottie.i(
                new e_2("**"),
                x_2.K,
                frameInfo -> tintDeleteAnim(frameInfo));
        downloadLottie.u();
        final String[] fileProjection = {file.getAbsolutePath()};
        ContentResolver contentResolver = q1().getContentResolver();
        Uri filesUri = MediaStore.Files.getContentUri("external");
        contentResolver.delete(filesUri, MediaStore.Files.FileColumns.DATA + "=?", fileProjection);
        if (fileExists) {
            contentResolver.delete(filesUri, MediaStore.Files.FileColumns.DATA + "=?", fileProjection);
            file.delete();
            deleteIcon.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
            downloadTitle.setText(Q(R.string.downloade));
            RingtoneHelper.showShortToast(k(), Q(R.string.file_deleted));
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showRingtoneSetToast() {
        RingtoneHelper.showShortToast(k(), Q(R.string.ringtone_set));
    }

    private void showAdAfterAlarm() {
        AdType.showInterstitial(hostActivity, 7);
    }

    private void showAlarmSetToast() {
        RingtoneHelper.showShortToast(k(), Q(R.string.alarm_set));
    }

    private void showAdAfterSms() {
        AdType.showInterstitial(hostActivity, 7);
    }

    private void showRingtoneSetToastAfterRingtone() {
        RingtoneHelper.showShortToast(k(), Q(R.string.ringtone_set));
    }

    private void showAdAfterRingtone() {
        AdType.showInterstitial(hostActivity, 7);
    }


    private void showAlarmSetToastAfterAlarm() {
        RingtoneHelper.showShortToast(k(), Q(R.string.alarm_set));
    }
    private void showNotificationSetToast() {
        RingtoneHelper.showShortToast(k(), Q(R.string.noti_set));
    }

    private void showRingtoneSetToastOnAssign() {
        RingtoneHelper.showShortToast(k(), Q(R.string.ringtone_set));
    }
    private void showContactSetToast() {
        RingtoneHelper.showShortToast(k(), Q(R.string.contact_ringtone_set));
    }
    private void showContactSetToastDelayed() {
        RingtoneHelper.showShortToast(k(), Q(R.string.contact_ringtone_set));
    }

    private static void cancelDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void onDialogConfirm(Dialog dialog, View view) {
        showAdDialog();
        dialog.dismiss();
    }

    private ColorFilter tintDownloadRetry(d3.b_2 frameInfo) {
        @ColorInt int color = ThemeColors.resolvePrimaryColor(context);
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    private void onRewardEarned(RewardItem rewardItem) {
        startDownload();
    }

    private void handleButtonAction(String tag) {
        switch (tag) {
            case "download_btn":
                downloadIfNeeded();
                break;

            case "alarm_btn":
                if (alarmCheckMark.isShown()) {
                    resetAlarmTone();
                } else {
                    new RingtoneDownloadTask("alarm").execute(AppConfig.ringtoneUrl);
                }
                break;

            case "ringtone_btn":
                if (ringtoneCheckMark.isShown()) {
                    resetRingtoneTone();
                } else {
                    new RingtoneDownloadTask("ringtone").execute(AppConfig.ringtoneUrl);
                }
                break;

            case "sms_btn":
                if (smsCheckMark.isShown()) {
                    resetSmsTone();
                } else {
                    new RingtoneDownloadTask("sms").execute(AppConfig.ringtoneUrl);
                }
                break;

            case "contact_ringtone_btn":
                new RingtoneDownloadTask("contact").execute(AppConfig.ringtoneUrl);
                break;
        }
    }


    private void resetAlarmTone() {
        RingtoneManager ringtoneManager = new RingtoneManager(k());
        ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
        Cursor cursor = ringtoneManager.getCursor();
        if (cursor.moveToNext()) {
            String notificationTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            String notificationUri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
            hc.a_2.e(TAG).f("resetRingtone: " + notificationTitle + "-" + notificationUri);

            Uri uri = ringtoneManager.getRingtoneUri(cursor.getPosition());
            hc.a_2.e(TAG).f("resetRingtone: %s", uri.getPath());
            RingtoneManager.setActualDefaultRingtoneUri(k(), RingtoneManager.TYPE_ALARM, uri);
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            showRingtoneSetToast();
        }, 1000);
        alarmCheckMark.setVisibility(View.GONE);
        AppConfig.adCounter++;
        if (AppConfig.adCounter > 0 && AppConfig.adCounter % AppConfig.adInterval == 0) {
            if (!adPlacement.equals("NOTHING") && !adPlacement.isEmpty()) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    showAdAfterAlarm();
                }, 1000);
            }
        }
    }

    private void resetSmsTone() {
        RingtoneManager ringtoneManager = new RingtoneManager(k());
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = ringtoneManager.getCursor();
        if (cursor.moveToNext()) {
            String notificationTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            String notificationUri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
            hc.a_2.e(TAG).f("resetRingtone: " + notificationTitle + "-" + notificationUri);

            Uri uri = ringtoneManager.getRingtoneUri(cursor.getPosition());
            hc.a_2.e(TAG).f("resetRingtone: %s", uri.getPath());
            RingtoneManager.setActualDefaultRingtoneUri(k(), RingtoneManager.TYPE_NOTIFICATION, uri);
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            showAlarmSetToast();
        }, 1000);
        smsCheckMark.setVisibility(View.GONE);
        AppConfig.adCounter++;
        if (AppConfig.adCounter > 0 && AppConfig.adCounter % AppConfig.adInterval == 0) {
            if (!adPlacement.equals("NOTHING") && !adPlacement.isEmpty()) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    showAdAfterSms();
                }, 1000);
            }
        }
    }

    private void downloadIfNeeded() {
        if (RingtoneHelper.fileExists(String.valueOf(downloadFile))) {
            showDeleteDialog();
        } else {
            if (adNetwork.equals("NOTHING")) {
                startDownload();
            } else {
                showWarningDialog();
            }
        }
    }

    private void resetRingtoneTone() {
        RingtoneManager ringtoneManager = new RingtoneManager(k());
        ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
        Cursor cursor = ringtoneManager.getCursor();
        if (cursor.moveToNext()) {
            String notificationTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            String notificationUri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
            hc.a_2.e(TAG).f("resetRingtone: " + notificationTitle + "-" + notificationUri);

            Uri uri = ringtoneManager.getRingtoneUri(cursor.getPosition());
            hc.a_2.e(TAG).f("resetRingtone: %s", uri.getPath());

            RingtoneManager.setActualDefaultRingtoneUri(k(), RingtoneManager.TYPE_RINGTONE, uri);
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            showRingtoneSetToastAfterRingtone();
        }, 1000);
        ringtoneCheckMark.setVisibility(View.GONE);
        AppConfig.adCounter++;
        if (AppConfig.adCounter > 0 && AppConfig.adCounter % AppConfig.adInterval == 0) {
            if (!adPlacement.equals("NOTHING") && !adPlacement.isEmpty()) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    showAdAfterRingtone();
                }, 1000);
            }
        }
    }

    public void requestDownloadPermission() {
        if (Build.VERSION.SDK_INT < 33 && Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = androidx.core.content.a_2.a(
                    q1(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                androidx.fragment.app.m_2 fm = q1().z();
                PermissionFragment ritunalFragment = new PermissionFragment("download_btn");
                ritunalFragment.E1(RingtoneDetailFragment.this, 300);
                ritunalFragment.Y1(fm, "custom_persmissions_screen");
            } else {
                downloadIfNeeded();
            }
        } else if (Build.VERSION.SDK_INT >= 33) {
            int permissionCheck = androidx.core.content.a_2.a(
                    q1(),
                    Manifest.permission.READ_MEDIA_IMAGES);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                androidx.fragment.app.m_2 fm = q1().z();
                PermissionFragment ritunalFragment = new PermissionFragment("download_btn");
                ritunalFragment.E1(RingtoneDetailFragment.this, 300);
                ritunalFragment.Y1(fm, "custom_persmissions_screen");
            } else {
                downloadIfNeeded();
            }
        } else {
            downloadIfNeeded();
        }
    }

    public boolean setAsDefaultTone(String type) {
        try {
            hc.a_2.e("OUT").a(String.valueOf(downloadFile));
            if (!fileExists) {
                hc.a_2.e("OUT 없다").a(String.valueOf(downloadFile));
            }
            if (downloadFile != null && fileExists) {
                int rType;
                switch (type) {
                    case "alarm":
                        rType = 0;
                        break;
                    case "contact":
                        rType = 1;
                        break;
                    case "ringtone":
                        rType = 2;
                        break;
                    case "sms":
                        rType = 3;
                        break;
                    default:
                        rType = -1;
                        break;
                }

                switch (rType) {
                    case 0:
                        AppConfig.isAlarm = true;
                        AppConfig.isNotification = AppConfig.isRingtone = false;
                        break;

                    case 1:
                        break;

                    case 2:
                        AppConfig.isRingtone = true;
                        AppConfig.isNotification = AppConfig.isAlarm = false;
                        break;

                    case 3:
                        AppConfig.isNotification = true;
                        AppConfig.isAlarm = AppConfig.isRingtone = false;
                        break;
                }

                Uri newUri = null;
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                metaRetriever.setDataSource(downloadFile.getAbsolutePath());

                String title = downloadFile.getName();
                metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String artist = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.TITLE, title);
                values.put(MediaStore.MediaColumns.SIZE, downloadFile.length());
                values.put(MediaStore.MediaColumns.ARTIST, artist);
                values.put(MediaStore.MediaColumns.MIME_TYPE, RingtoneDetailFragment.this.getMimeType(downloadFile.getAbsolutePath()));
                values.put(MediaStore.Audio.Media.IS_RINGTONE, AppConfig.isRingtone);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, AppConfig.isNotification);
                values.put(MediaStore.Audio.Media.IS_ALARM, AppConfig.isAlarm);

                ContentResolver resolver = q1().getContentResolver();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    newUri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                    try (OutputStream os = resolver.openOutputStream(newUri)) {
                        int size = (int) downloadFile.length();
                        byte[] bytes = new byte[size];
                        try {
                            BufferedInputStream buf = new BufferedInputStream(Files.newInputStream(downloadFile.toPath()));
                            buf.read(bytes, 0, bytes.length);
                            buf.close();
                            os.write(bytes);
                            os.close();
                            os.flush();
                        } catch (IOException e) {
                            return false;
                        }
                    } catch (Exception e) {
                        return false;
                    }
                    try (OutputStream os = resolver.openOutputStream(newUri)) {
                    } catch (Exception e) {
                    }
                } else {
                    values.put(MediaStore.MediaColumns.DATA, downloadFile.getAbsolutePath());
                    Uri ringtoneUri = MediaStore.Audio.Media.getContentUriForPath(downloadFile.getAbsolutePath());
                    resolver.delete(ringtoneUri, MediaStore.MediaColumns.DATA + "='" + downloadFile.getAbsolutePath() + "'", null);
                    newUri = resolver.insert(ringtoneUri, values);
                    resolver.insert(
                            MediaStore.Audio.Media.getContentUriForPath(downloadFile.getAbsolutePath()),
                            values
                    );
                }

                switch (type) {
                    case "alarm":
                        RingtoneManager.setActualDefaultRingtoneUri(k(), RingtoneManager.TYPE_ALARM, newUri);
                        alarmCheckMark.setVisibility(View.VISIBLE);
                        alarmText.setVisibility(View.GONE);
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            showAlarmSetToastAfterAlarm();
                        }, 1000);
                        hc.a_2.e("alarm").f(String.valueOf(newUri));
                        break;

                    case "ringtone":
                        RingtoneManager.setActualDefaultRingtoneUri(k(), RingtoneManager.TYPE_RINGTONE, newUri);
                        ringtoneCheckMark.setVisibility(View.VISIBLE);
                        ringtoneText.setVisibility(View.GONE);
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            showRingtoneSetToastOnAssign();
                        }, 1000);
                        hc.a_2.e("ringtoon").f(String.valueOf(newUri));
                        break;

                    case "sms":
                        RingtoneManager.setActualDefaultRingtoneUri(k(), RingtoneManager.TYPE_NOTIFICATION, newUri);
                        smsCheckMark.setVisibility(View.VISIBLE);
                        smsText.setVisibility(View.GONE);
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            showNotificationSetToast();
                        }, 1000);
                        hc.a_2.e("sms").f(String.valueOf(newUri));
                        break;
                }

                showDownloadCompleteUi(loadingDialog);
                return true;
            }
        } catch (Exception e) {
            hc.a_2.e(TAG).c(Log.getStackTraceString(e));
        }
        return false;
    }

    public void showWarningDialog() {
        Dialog dialog = new Dialog(k(), android.R.style.Theme_Material_Light_Dialog_Alert);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams windowparams = window.getAttributes();
            windowparams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowparams.height = WindowManager.LayoutParams.MATCH_PARENT;
            windowparams.windowAnimations = R.style.AnimationPopupStyle;
            window.setAttributes(windowparams);
            window.setGravity(Gravity.BOTTOM);
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_warning);

        TextView btnCancel = (TextView) dialog.findViewById(R.id.btn_no);
        TextView btnConfirm = (TextView) dialog.findViewById(R.id.btn_yes);

        btnCancel.setOnClickListener(v -> cancelDialog(dialog, v));
        btnConfirm.setOnClickListener(v -> onDialogConfirm(dialog, v));
        dialog.show();
    }

    public void pickContact() {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        contactPickerLauncher.a(contactPickerIntent);
    }

    public void showDownloadedState() {
        LottieAnimationView downloadAnim = rootView.findViewById(R.id.download_lottie);
        downloadAnim.setAnimation("down_icon.json");
        downloadAnim.i(
                new e_2("**"),
                x_2.K,
                frameInfo -> tintDownloadRetry(frameInfo));
        downloadAnim.u();
        RingtoneHelper.downloadSong(q1(), (Ringtone) AppConfig.ringtones.get(0), downloadAnim);
        deleteIcon.setVisibility(View.VISIBLE);
        downloadIcon.setVisibility(View.GONE);
        downloadTitle.setText(Q(R.string.delete));
    }

    public void showIronSourceAd() {
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo();
        }
    }

    public void showAdmobAd() {
        if (rewardedInterstitialAd == null) {
            return;
        }
        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                rewardedInterstitialAd = null;
                loadRewardedInterstitial();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                rewardedInterstitialAd = null;
                loadRewardedInterstitial();
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }
        });

        rewardedInterstitialAd.show(q1(), rewardItem -> onRewardEarned(rewardItem));
    }

    public void showAdDialog() {
        AdDialogFragment adDialog = AdDialogFragment.newInstance();
        adDialog.setListener(new AdDialogFragment.AdListener() {
            @Override
            public void onAdWatched() {
                showAdByNetwork(9);
            }

            @Override
            public void onAdSkipped() {
            }
        });
        adDialog.Y1(q1().z(), "FragmentAdDialog");
    }

    public void showAdByNetwork(int value) {
        switch (adNetwork) {
            case "ADMOB":
                showAdmobAd();
                break;

            case "IRON":
                showIronSourceAd();
                break;
        }
    }

    @Override
    public void L0() {
        super.L0();
        ec.c_2 bus = EventBusProvider.getBus();
        bus.q(this);
    }

    @Override
    public void M0() {
        ec.c_2 bus = EventBusProvider.getBus();
        bus.t(this);
        super.M0();
    }

    @Override
    public void onPermissionResult(Boolean isStoragePermissionGranted, Boolean isSettingsPermissionGranted, Boolean isContactPermissionsGranted, String tag) {
        refreshDetailFragment();
        if (isStoragePermissionGranted && tag.equals("download_btn")) {
            String toastMsg = R(R.string.unable_to_set_toast_message, Q(R.string.download));
            RingtoneHelper.showShortToast(k(), toastMsg);
        } else if (!isStoragePermissionGranted && tag.equals("download_btn")) {
            downloadIfNeeded();
        }

        if (isSettingsPermissionGranted && tag.equals("alarm_btn")) {
            String toastMsg = R(R.string.unable_to_set_toast_message, Q(R.string.alarm_tone));
            RingtoneHelper.showShortToast(k(), toastMsg);
        } else if (!isSettingsPermissionGranted && tag.equals("alarm_btn")) {
            new RingtoneDownloadTask("alarm").execute(AppConfig.ringtoneUrl);
        } else if (isSettingsPermissionGranted && tag.equals("ringtone_btn")) {
            String toastMsg = R(R.string.unable_to_set_toast_message, Q(R.string.ringtone));
            RingtoneHelper.showShortToast(k(), toastMsg);
        } else if (!isSettingsPermissionGranted && tag.equals("ringtone_btn")) {
            new RingtoneDownloadTask("ringtone").execute(AppConfig.ringtoneUrl);
        } else if (isSettingsPermissionGranted && tag.equals("sms_btn")) {
            String toastMsg = R(R.string.unable_to_set_toast_message, Q(R.string.sms_notif));
            RingtoneHelper.showShortToast(k(), toastMsg);
        } else if (!isSettingsPermissionGranted && tag.equals("sms_btn")) {
            new RingtoneDownloadTask("sms").execute(AppConfig.ringtoneUrl);
        }
        if (isContactPermissionsGranted && tag.equals("contact_ringtone_btn")) {
            String toastMsg = R(R.string.unable_to_set_toast_message, Q(R.string.contact_ringtone));
            RingtoneHelper.showShortToast(k(), toastMsg);
        } else if (!isContactPermissionsGranted && tag.equals("contact_ringtone_btn")) {
            pickContact();
        }
    }

    @Override
    public void l0(Context context) {
        super.l0(context);
        hostActivity = (MainActivity) context;
    }

    @ec.m_2(sticky = true, threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    public void onEventRec(Result se) {
        hc.a_2.e("onEventRec").a(String.valueOf(se));
        if (se.code == 5) {
            try {
                Thread.sleep(700);
            } catch (InterruptedException e) {
                hc.a_2.e(TAG).c(Log.getStackTraceString(e));
            }
            fileExists = RingtoneHelper.fileExists(String.valueOf(downloadFile));
            hc.a_2.e("ifFileExist").a(String.valueOf(fileExists));
            EventBusProvider.getBus().r(se);
            refreshDetailFragment();
        }
    }

    public void setupToolbarDelayed() {
        Toolbar toolbar = ((MainActivity) q1()).getToolbar();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            setupToolbar(toolbar);

        }, 0);
    }

    public void registerRewardedVideoListener() {
        IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
            @Override
            public void onAdAvailable(AdInfo adInfo) {
            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                if (rewardedPlacement != null) {
                    showDownloadedState();
                    rewardedPlacement = null;
                }
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                rewardedPlacement = placement;
            }

            @Override
            public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
            }

            @Override
            public void onAdUnavailable() {
            }
        });
    }

    public void loadRewardedInterstitial() {
        if (rewardedInterstitialAd == null) {
            interstitialLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedInterstitialAd.load(q1(), AppConfig.rewardedAdUnitId, adRequest, new RewardedInterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    rewardedInterstitialAd = null;
                    interstitialLoading = false;
                }

                @Override
                public void onAdLoaded(RewardedInterstitialAd ad) {
                    rewardedInterstitialAd = ad;
                    interstitialLoading = false;
                }
            });
        }
    }

    @Override
    public View s0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ringtone_detail, container, false);

        if (k() != null) {
            androidx.activity.p_2 callback = new androidx.activity.p_2(true) {
                @Override
                public void d() {
                    ((MainActivity) q1()).handleBackNavigation();
                }
            };
            q1().getOnBackPressedDispatcher().h(V(), callback);
        }
        MainActivity.selectedFragment = "FragmentRingtoneDetail";
        fragmentManager = E();
        storageHelper = new DatabaseHelper(k());
        toneHelper = new RingtoneHelper(k());
        adHelper = new DialogManager(hostActivity, true);

        recyclerView = rootView.findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(k());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.c_2());

        String id = o().getString("id");
        String categoryId = o().getString("cat_id");
        String title = o().getString("title");
        String url = o().getString("url");
        String viewsCount = o().getString("total_views");
        String downloadCount = o().getString("total_download");
        String cid = o().getString("cid");
        String categoryName = o().getString("category_name");
        String categoryImagePath = o().getString("category_image");
        String categoryImageThumb = o().getString("category_image_thumb");
        int position = o().getInt("position", 0);

        AppConfig.ringtoneUrl = url;
        AppConfig.selectedPosition = position;
        this.title = title;
        musicDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                Q(R.string.app_name));
        hc.a_2.e("DIRECTORY").a(String.valueOf(musicDirectory));

        if (!musicDirectory.exists()) {
            musicDirectory.mkdirs();
        }

        downloadFile = resolveInDirectory(musicDirectory, title + ".mp3");
        AppConfig.currentFile = downloadFile;
        fileExists = RingtoneHelper.fileExists(String.valueOf(downloadFile));

        storageHelper = new DatabaseHelper(k());
        toneHelper = new RingtoneHelper(k());

        new ArrayList();

        String media = title + ".mp3";

        if (canWriteSettings()) {
            String notiTitle;
            String bellTitle;
            String alarmTitle;

            hc.a_2.e("isMp3").a("title : %s", media);

            Uri notiUri = RingtoneManager.getActualDefaultRingtoneUri(k(), RingtoneManager.TYPE_NOTIFICATION);

            if (notiUri != null) {
                Cursor cr = q1().getContentResolver().query(notiUri, null, null, null, null);

                if (cr.getCount() > 0) {
                    cr.moveToFirst();
                    notiTitle = cr.getString(cr.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    hc.a_2.e("title1").a("notiTitle : %s", notiTitle);

                    if (media.equals(notiTitle)) {
                        notificationToneSet = true;
                    }
                }
                cr.close();
            }

            Uri bellUri = RingtoneManager.getActualDefaultRingtoneUri(k(), RingtoneManager.TYPE_RINGTONE);

            if (bellUri != null) {
                Cursor cr = q1().getContentResolver().query(bellUri, null, null, null, null);

                if (cr.getCount() > 0) {
                    cr.moveToFirst();
                    bellTitle = cr.getString(cr.getColumnIndex(MediaStore.Audio.Media.TITLE));

                    hc.a_2.e("title2").a("bellTitle : %s", bellTitle);

                    if (media.equals(bellTitle)) {
                        bellToneSet = true;
                    }
                }
                cr.close();
            }

            Uri alarmUri = RingtoneManager.getActualDefaultRingtoneUri(k(), RingtoneManager.TYPE_ALARM);

            if (alarmUri != null) {
                Cursor cr = q1().getContentResolver().query(alarmUri, null, null, null, null);

                if (cr.getCount() > 0) {
                    cr.moveToFirst();
                    alarmTitle = cr.getString(cr.getColumnIndex(MediaStore.Audio.Media.TITLE));

                    hc.a_2.e("title3").a("alarmTitle : %s", alarmTitle);

                    if (media.equals(alarmTitle)) {
                        alarmToneSet = true;
                    }
                }
                cr.close();
            }
        }

        adPlacement = AdType.chooseAdType(7);
        hc.a_2.e("InterialAdShow").a(adPlacement);

        if (!adPlacement.equals("NOTHING") && !adPlacement.isEmpty()) {
            AdType.loadInterstitialByType(k(), 7);
        }

        adNetwork = AdType.chooseAdType(9);
        if (!adNetwork.equals("NOTHING") && !adNetwork.isEmpty()) {
            loadAdByNetwork(9);
        }

        loadingDialog = new LoadingDialog(q1());
        loadingDialog.setMessage(K().getString(R.string.please_wait));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        alarmText = rootView.findViewById(R.id.tv_alarm);
        smsText = rootView.findViewById(R.id.tv_sms);
        contactText = rootView.findViewById(R.id.tv_contact);
        ringtoneText = rootView.findViewById(R.id.tv_ringtone);

        contactCheckMark = rootView.findViewById(R.id.contact_set_check_mark);
        ringtoneCheckMark = rootView.findViewById(R.id.ringtone_set_check_mark);
        alarmCheckMark = rootView.findViewById(R.id.alarm_set_check_mark);
        smsCheckMark = rootView.findViewById(R.id.sms_set_check_mark);
        TextView moreLabel = rootView.findViewById(R.id.more_label);
        moreLabel.setOnClickListener(view -> onMoreLabelClick(view));

        if (alarmToneSet) {
            alarmText.setVisibility(View.GONE);
            alarmCheckMark.setVisibility(View.VISIBLE);
        }

        if (bellToneSet) {
            ringtoneText.setVisibility(View.GONE);
            ringtoneCheckMark.setVisibility(View.VISIBLE);
        }

        if (notificationToneSet) {
            smsText.setVisibility(View.GONE);
            smsCheckMark.setVisibility(View.VISIBLE);
        }

        alarmButton = rootView.findViewById(R.id.alarm_btn);
        alarmButton.setOnClickListener(view -> onAlarmButtonClick(view));
        smsButton = rootView.findViewById(R.id.sms_btn);
        smsButton.setOnClickListener(view -> onSmsButtonClick(view));
        contactButton = rootView.findViewById(R.id.contact_ringtone_btn);
        contactButton.setOnClickListener(view -> onContactButtonClick(view));
        ringtoneButton = rootView.findViewById(R.id.ringtone_ringtone_btn);
        ringtoneButton.setOnClickListener(view -> onRingtoneButtonClick(view));

        downloadLottie = rootView.findViewById(R.id.download_lottie);
        downloadLottie.setAnimation("down_icon.json");
        downloadLottie.i(
                new e_2("**"),
                x_2.K,
                frameInfo -> tintDownloadView(frameInfo));

        deleteLottie = rootView.findViewById(R.id.delete_lottie);
        deleteLottie.setAnimation("delete_icon.json");
        deleteLottie.i(
                new e_2("**"),
                x_2.K,
                frameInfo -> tintDeleteView(frameInfo));

        downloadTitle = rootView.findViewById(R.id.down_title);
        deleteIcon = rootView.findViewById(R.id.icon_delete);
        downloadIcon = rootView.findViewById(R.id.ico_single_download);

        if (fileExists) {
            deleteIcon.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
            downloadTitle.setText(K().getString(R.string.delete));
        } else {
            deleteIcon.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
            downloadTitle.setText(K().getString(R.string.download));
        }

        downloadContainer = rootView.findViewById(R.id.down_btn);
        downloadButton = rootView.findViewById(R.id.download_btn);
        downloadButton.setOnClickListener(view -> onDownloadButtonClick(view));
        deleteIcon.setOnClickListener(view -> onDeleteButtonClick(view));
        ringtoneList = new ArrayList<>();
        ringtoneList = AppConfig.ringtones;
        ringtoneAdapter = new RingtoneAdapter(k(), ringtoneList, position1 -> onRingtoneSelected(position1), "");
        recyclerView.setAdapter(ringtoneAdapter);

        return rootView;
    }

    public void loadAdByNetwork(int value) {
        switch (adNetwork) {
            case "ADMOB":
                if (!interstitialLoading) {
                    loadRewardedInterstitial();
                }
                break;

            case "IRON":
                if (!IronSource.isRewardedVideoAvailable()) {
                    registerRewardedVideoListener();
                }
                break;
        }
    }

    public void showDownloadCompleteUi(LoadingDialog loadingDialog) {
        deleteIcon.setVisibility(View.VISIBLE);
        downloadIcon.setVisibility(View.GONE);
        downloadTitle.setText(K().getString(R.string.delete));
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            onDownloadComplete(loadingDialog);
        }, 2500);
    }


    public void showDeleteDialog() {
        File file = downloadFile;
        e7.b_2 alert = new e7.b_2(Objects.requireNonNull(k()), android.R.style.Theme_Material_Light_Dialog_Alert);
        alert.l("");
        alert.g(Q(R.string.sure_delete));
        alert.d(true);
        alert.j(Q(R.string.delete), (dialog, which) -> {
            onDeleteConfirmed(file, dialog, which);
        });
        alert.h(K().getString(R.string.cancel), (dialog, which) -> dismissDialog(dialog, which));
        alert.n();
        ec.c_2 bus = EventBusProvider.getBus();
        bus.o(new Result(true, 5, "0"));
    }

    public void refreshDetailFragment() {
        f_2 currentFragment = q1().z().f0(title);
        t_2 ft = q1().z().m();
        ft.l(currentFragment);
        ft.g(currentFragment);
        ft.h();
    }

    public void checkContactPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = androidx.core.content.a_2.a(
                    q1(),
                    Manifest.permission.READ_CONTACTS);
            int permissionCheckWrite = androidx.core.content.a_2.a(
                    q1(),
                    Manifest.permission.WRITE_CONTACTS);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED || permissionCheckWrite != PackageManager.PERMISSION_GRANTED) {
                androidx.fragment.app.m_2 fm = q1().z();
                PermissionFragment ritunalFragment = new PermissionFragment("contact_ringtone_btn");
                ritunalFragment.E1(RingtoneDetailFragment.this, 300);
                ritunalFragment.Y1(fm, "custom_persmissions_screen");
            } else {
                pickContact();
            }
        } else {
            pickContact();
        }
    }

    public class RingtoneDownloadTask extends BackgroundTask {
        final String kind;
        File outputFile;

        RingtoneDownloadTask(String kind) {
            this.kind = kind;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object o) {
            String url = (String) o;
            return downloadFile(url);
        }

        @Override
        protected void onPostExecute(Object o) {
            String str = (String) o;
            onDownloadFinished(str);
        }

        protected String downloadFile(String url) {
            try {
                if (!fileExists) {
                    url = AppConfig.ringtoneUrl;
                    hc.a_2.e("ringtone_set_url URL").a("Url: %s", AppConfig.ringtoneUrl);
                    URL downloadUrl = new URL(url);
                    outputFile = !String.valueOf(downloadFile).isEmpty() ? downloadFile : AppConfig.currentFile;
                    hc.a_2.e("file URL").a("file: %s", outputFile);
                    URLConnection connection = downloadUrl.openConnection();
                    connection.connect();
                    int fileLength = connection.getContentLength();
                    hc.a_2.e("Down").a("Lenght of file: %s", fileLength);
                    InputStream input = new BufferedInputStream(downloadUrl.openStream());
                    OutputStream output = Files.newOutputStream(outputFile.toPath());

                    byte[] data = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        publishProgress("" + (int) ((total * 100) / fileLength));
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                    AppConfig.currentFile = outputFile;
                    fileExists = true;
                    return "1";
                } else {
                    return "2";
                }
            } catch (Exception e) {
                hc.a_2.e(TAG).c(Log.getStackTraceString(e));
            }
            return "0";
        }

        @Override
        protected void onError(Exception e) {
        }

        protected void onDownloadFinished(String result) {
            if (kind.equals("contact")) {
                setContactRingtone(contactNumber, AppConfig.currentFile);
            } else {
                setAsDefaultTone(kind);
            }
        }
    }
}
