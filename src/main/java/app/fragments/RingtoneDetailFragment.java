/*
 * Shows one ringtone's detail screen and lets the user download or delete its MP3, make it the
 * default ringtone, notification or alarm tone, or give it to a chosen contact. onCreateView
 * derives the target file from the title argument, checks which system defaults already point at
 * that file, and wires buttons that pass a tag through a permission step (PermissionFragment,
 * answered in onPermissionStatus) into handleButtonAction. Tone buttons run RingtoneDownloadTask,
 * which fetches AppConfig.ringtoneUrl into that file and then registers it in MediaStore through
 * setAsDefaultTone or setContactRingtone. The download button may first require a rewarded ad from
 * the chosen network, while a counter in AppConfig spaces out interstitials after completed
 * actions. Download state is refreshed by a sticky EventBus Result with code 5, which rechecks the
 * file and rebuilds the view by detaching and reattaching the fragment.
 */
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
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

import config.AppConfig;

import app.database.DatabaseHelper;

import app.dialog.DialogManager;

import model.Ringtone;

import app.task.BackgroundTask;

import ads.AdManager;
import app.util.EventBusProvider;
import app.util.Result;
import app.util.ThemeColors;

import dialogs.LoadingDialog;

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

import com.airbnb.lottie.LottieProperty;

import com.airbnb.lottie.model.KeyPath;

/**
 * PermissionFragment instances shown from here get this fragment as their target, and their
 * verdict comes back through onPermissionStatus together with the tag of the button that asked, so
 * every tag used below must also be handled there.
 */
public class RingtoneDetailFragment extends Fragment implements PermissionFragment.PermissionListener {
    private static final String TAG = RingtoneDetailFragment.class.getName();
    /**
     * Static so that other code can reach the list adapter of the screen that was built last;
     * onCreateView replaces it on every view rebuild.
     */
    public static RingtoneAdapter ringtoneAdapter;
    RelativeLayout smsButton;
    RelativeLayout contactButton;
    RelativeLayout ringtoneButton;
    RelativeLayout downloadButton;
    /**
     * Each check mark is shown instead of its text label when this ringtone is the current default
     * of that kind; handleButtonAction reads isShown() on them to choose between setting and
     * resetting.
     */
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
    /**
     * Public Music directory with a subfolder named after the app string; onCreateView creates it
     * if missing before any file is placed in it.
     */
    File musicDirectory;
    /**
     * The MP3 this screen downloads, deletes and registers; built once per view from the title and
     * also copied into AppConfig.currentFile.
     */
    File downloadFile;
    RelativeLayout alarmButton;
    TextView downloadTitle;
    /**
     * One dialog shared by RingtoneDownloadTask, setAsDefaultTone, setContactRingtone and
     * onDownloadComplete: the task shows it, and whichever path ends the action dismisses it.
     */
    LoadingDialog loadingDialog;
    TextView alarmText;
    TextView smsText;
    TextView contactText;
    TextView ringtoneText;
    /**
     * The ringtone title from the arguments; it names the MP3 file, names the back stack entry
     * when the download list opens, and is the tag refreshDetailFragment looks this fragment up
     * by.
     */
    public String title;
    public static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Set by the IronSource listener when a reward is granted and cleared again when the ad
     * closes, so only a rewarded viewing starts the download.
     */
    public static Placement rewardedPlacement;
    public View rootView;
    /**
     * True while an AdMob rewarded interstitial request is in flight; loadAdByNetwork checks it so
     * a second request is not started meanwhile.
     */
    public static boolean interstitialLoading;

    /**
     * Static, so one loaded ad is kept across instances of this screen; it is set to null when
     * shown, dismissed or failed so a fresh one gets loaded.
     */
    public static RewardedInterstitialAd rewardedInterstitialAd;
    /**
     * These flags are static and recomputed in every onCreateView; the three that onCreateView
     * fills decide which check marks start out visible.
     */
    public static Boolean contactToneSet = false;
    public static Boolean notificationToneSet = false;
    public static Boolean bellToneSet = false;
    public static Boolean alarmToneSet = false;
    /**
     * Result of AdManager.chooseAdType(9); "ADMOB" and "IRON" pick the rewarded ad path, and
     * "NOTHING" lets downloads start without an ad.
     */
    String adNetwork;
    private final int requestCode = 1112;
    /**
     * Mobile number of the contact picked last, filled by readContactNumber and read by
     * setContactRingtone after the download.
     */
    private String contactNumber;
    /**
     * Whether the MP3 is on disk as last checked; it is set in onCreateView, onEventRec and after
     * a download, and gates both tone registration and deletion.
     */
    private boolean fileExists = false;
    /**
     * Ad type for interstitials after finished actions; a value of NOTHING or empty means no
     * interstitial is shown.
     */
    private String adPlacement = "";
    /**
     * The parent manager, captured in onCreateView and used to find the fragment to hide when the
     * download list is opened.
     */
    androidx.fragment.app.FragmentManager fragmentManager;
    /**
     * Same list object as AppConfig.ringtones, shown by the adapter and copied into
     * AppConfig.selectedRingtones when a row is picked.
     */
    private ArrayList ringtoneList;
    RecyclerView recyclerView;
    private DialogManager dialogManager;
    /**
     * The attaching context cast to MainActivity in onAttach, passed to AdManager and
     * DialogManager.
     */
    private Activity hostActivity;

    /**
     * Registered in a field initializer because activity-result launchers must be registered
     * before the fragment is started; pickContact only launches it.
     */
    final androidx.activity.result.ActivityResultLauncher contactPickerLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new androidx.activity.result.ActivityResultCallback() {
                @Override
                public void onActivityResult(Object o) {
                    androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) o;
                    handleResult(result);
                }

                public void handleResult(androidx.activity.result.ActivityResult result) {
                    // A cancelled picker returns another result code, and then nothing happens at
                    // all.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = result.getData();
                        // The picker hands back the chosen contact's URI in the data intent;
                        // requireNonNull turns an absent intent into an exception rather than a
                        // later null query.
                        readContactNumber(Objects.requireNonNull(intent));

                        // readContactNumber leaves the number null when the contact has no mobile
                        // number, which ends here with an error toast instead of a download.
                        if (RingtoneHelper.isNullOrEmpty(contactNumber)) {
                            RingtoneHelper.showLongToast(requireActivity(), getString(R.string.errorNumber));
                        } else {
                            // Reuses the contact tag so the same download-then-assign path runs as
                            // for the other buttons.
                            handleButtonAction("contact_ringtone_btn");
                        }
                    }
                }
            });

    /**
     * Setting system tones needs the write-settings grant; without it a PermissionFragment is
     * shown and the tag is replayed from onPermissionStatus, with it the action runs at once.
     */
    private void requestSetPermission(String tag) {
        if (!canWriteSettings()) {
            androidx.fragment.app.FragmentManager fm = requireActivity().getSupportFragmentManager();
            PermissionFragment permissionFragment = new PermissionFragment(tag);
            permissionFragment.setTargetFragment(RingtoneDetailFragment.this, 300);
            permissionFragment.show(fm, "custom_persmissions_screen");
        } else {
            handleButtonAction(tag);
        }
    }


    /**
     * Registers the downloaded file as an audio entry in MediaStore and stores that entry's URI as
     * the custom ringtone of the contact whose phone number matches; the loading dialog is closed
     * on every exit path, either at once or through showDownloadCompleteUi.
     */
    private void setContactRingtone(String number, File file) {
        try {
            Cursor cursor;
            ContentValues values = new ContentValues();
            ContentResolver resolver = requireActivity().getContentResolver();
            // PhoneLookup's filter URI takes the raw number as its last path segment and returns
            // the contacts that own that number.
            Uri baseUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, number);
            String[] projection = new String[]{
                    ContactsContract.Contacts.Photo._ID,
                    ContactsContract.Contacts.LOOKUP_KEY};

            cursor = requireActivity().getContentResolver().query(baseUri, projection, null, null, null);

            // No contact matches the number: the dialog is dismissed and nothing is written.
            if (cursor == null || !cursor.moveToFirst()) {
                loadingDialog.dismiss();
                return;
            }
            cursor.moveToFirst();
            // Column 0 is the contact _ID and column 1 its LOOKUP_KEY, the pair getLookupUri needs
            // to address the contact row for the update.
            Uri lookupUri = ContactsContract.Contacts.getLookupUri(
                    cursor.getLong(0),
                    cursor.getString(1));
            values.put(MediaStore.MediaColumns.TITLE, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(file.getAbsolutePath()));
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.MediaColumns.ARTIST, R.string.app_name);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            Uri newUri = null;

            // From Android 10 the file is not registered by path: a new MediaStore row is inserted
            // and the bytes are streamed into it through the resolver.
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

                // Only a created row gives a URI to store as the contact's ringtone; the toast is
                // posted one second later while the dialog stays up.
                if (newUri != null) {
                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, newUri.toString());
                    resolver.update(lookupUri, values, null, null);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        showContactSetToast();
                    }, 1000);

                }
            } else {
                // Before Android 10 any older row for the same path is removed first, then a row
                // pointing at the file through the DATA column is inserted.
                resolver.delete(
                        MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()),
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[]{file.getAbsolutePath()});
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
            // Switches the button to its delete state and closes the dialog after the fixed delay
            // in showDownloadCompleteUi.
            showDownloadCompleteUi(loadingDialog);
        } catch (Exception e) {
            timber.log.Timber.tag(TAG).e(Log.getStackTraceString(e));
            loadingDialog.dismiss();
        }

    }

    /**
     * Starts the plain download: plays the download animation, flips the button to its delete
     * state at once, hands the ringtone to RingtoneHelper.downloadSong, and posts the code-5 event
     * that makes onEventRec recheck the file.
     */
    private void startDownload() {
        LottieAnimationView downloadAnim = rootView.findViewById(R.id.download_lottie);
        downloadAnim.setAnimation("down_icon.json");
        // The "**" key path matches every layer of the animation, so the whole icon is recoloured
        // by tintDownloadAnim on each frame.
        downloadAnim.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                frameInfo -> tintDownloadAnim(frameInfo));
        downloadAnim.playAnimation();
        // The toast is posted a second later, after the animation has started.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            showDownloadingToast();
        }, 1000);

        downloadIcon.setVisibility(View.GONE);
        deleteIcon.setVisibility(View.VISIBLE);
        downloadTitle.setText(getString(R.string.delete));
        // Always the first entry of the shared AppConfig.ringtones list is downloaded, together
        // with the animation view to drive.
        RingtoneHelper.downloadSong(requireActivity(), (Ringtone) AppConfig.ringtones.get(0), downloadAnim);
        org.greenrobot.eventbus.EventBus bus = EventBusProvider.getBus();
        // Code 5 is the only code onEventRec reacts to; the event is sticky-handled there, so it
        // is also seen once this fragment registers again.
        bus.post(new Result(true, 5, "0"));
    }

    // Read contact's number
    private void readContactNumber(Intent result) {
        String contactID = null;
        // Cleared first so a number from an earlier pick cannot survive a contact that has no
        // mobile number.
        contactNumber = null;

        // getData() method will have the Content Uri of the selected contact
        Uri contactUri = result.getData();
        //Query the content uri
        Cursor cursor = requireActivity().getContentResolver().query(contactUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
        //Moves the cursor to the first row in the result set query.
        if (cursor.moveToFirst()) {
            // Column index of the contact ID in the result
            int columnIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            //Gets the value of the given column for the current row
            contactID = cursor.getString(columnIndex);
        }
        // Closes the Cursor, releasing all of its resources and making it completely invalid.
        cursor.close();
        timber.log.Timber.tag("contactID").i("contactID is:%s", contactID);


        //define the columns I want the query to return
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};

        //define the selection criteria
        String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = " + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        // Only rows typed as mobile numbers for this contact ID match; the first such row is
        // taken, and a contact with only other number types leaves contactNumber null.
        String[] selectionArgs = {contactID};

        // query the content uri
        cursor = requireActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, selectionArgs, null);
        //Moves the cursor to the first row in the result set query.
        if (cursor.moveToFirst()) {
            //column index of the phone number
            int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            // Gets the value of the column.
            contactNumber = cursor.getString(columnIndex);
        }
        cursor.close();
        timber.log.Timber.tag("cNumber").i("cNumber is:%s", contactNumber);
    }

    /**
     * Places name inside directory; if the canonical path escapes it, only the last path segment
     * is kept. Example: "../Song.mp3" resolves to Music/Song.mp3, which does not start with
     * ".../Music/<app>/", so Music/<app>/Song.mp3 is returned instead.
     */
    private static File resolveInDirectory(File directory, String name) {
        File file = new File(directory, name);
        try {
            String base = directory.getCanonicalPath() + File.separator;
            // The trailing separator on base keeps a sibling such as a folder named with the same
            // prefix plus more letters from passing the prefix test.
            if (file.getCanonicalPath().startsWith(base)) {
                return file;
            }
        } catch (IOException e) {
            timber.log.Timber.tag(TAG).e(Log.getStackTraceString(e));
        }
        // Also reached when canonical paths cannot be computed, so the result is always a file
        // directly in directory or under it.
        return new File(directory, new File(name).getName());
    }

    /**
     * Looks up the type by the text after the last dot, for example "/x/Song.mp3" gives "mp3" and
     * then "audio/mpeg"; an unknown extension gives null.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * SRC_ATOP draws the theme's primary colour only where the animation already has pixels,
     * keeping its shape and transparency.
     */
    private ColorFilter tintDownloadAnim(com.airbnb.lottie.value.LottieFrameInfo frameInfo) {
        @ColorInt int color = ThemeColors.resolvePrimaryColor(context);
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }


    /**
     * Below Android 6 apps hold the write-settings right by install, so true is returned without
     * asking.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(getActivity());
        } else {
            return true;
        }
    }

    private void showDownloadingToast() {
        RingtoneHelper.showShortToast(getActivity(), getString(R.string.downloading));
    }

    /**
     * Toolbar back arrow of the download list; MainActivity decides how to leave that screen.
     */
    private void onNavigationClick(View v) {
        ((MainActivity) requireActivity()).handleBackNavigation();
    }

    /**
     * Opens the downloads list on top of this screen: the fragment at the index equal to the back
     * stack depth is hidden, the list is added to the shared container and recorded on the back
     * stack under this ringtone's title, and the action bar shows a back arrow and the list's
     * title.
     */
    private void openDownloadList(Toolbar toolbar) {
        DownloadListFragment downloadFragment = new DownloadListFragment();
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                0,
                0);
        // Relies on the manager's fragment order matching the back stack depth; with no back stack
        // entries, index 0 is hidden.
        ft.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
        ft.add(R.id.frame_container, downloadFragment, getString(R.string.download));
        // Named after title so popping returns to this screen.
        ft.addToBackStack(title);
        ft.commit();
        androidx.appcompat.app.ActionBar actionBar = ((MainActivity) requireActivity()).getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        androidx.appcompat.app.ActionBar titleActionBar = ((MainActivity) requireActivity()).getSupportActionBar();
        Objects.requireNonNull(titleActionBar).setTitle(getString(R.string.download));
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
    }

    /**
     * Playback of any row is stopped before the list opens so sound does not continue behind it.
     */
    private void onMoreLabelClick(View v) {
        RingtoneAdapter.stopPlayback();
        openDownloadListDelayed();
    }

    /**
     * Each tone button sends its own tag; the same tags are matched in handleButtonAction and
     * onPermissionStatus.
     */
    private void onAlarmButtonClick(View v) {
        requestSetPermission("alarm_btn");
    }

    private void onSmsButtonClick(View v) {
        requestSetPermission("sms_btn");
    }

    /**
     * The contact path needs contacts permission rather than write-settings, so it goes through
     * checkContactPermission.
     */
    private void onContactButtonClick(View v) {
        checkContactPermission();
    }

    private void onRingtoneButtonClick(View v) {
        requestSetPermission("ringtone_btn");
    }

    private ColorFilter tintDownloadView(com.airbnb.lottie.value.LottieFrameInfo frameInfo) {
        @ColorInt int color = ThemeColors.resolvePrimaryColor(context);
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    private ColorFilter tintDeleteView(com.airbnb.lottie.value.LottieFrameInfo frameInfo) {
        @ColorInt int color = ThemeColors.resolvePrimaryColor(context);
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    private void onDownloadButtonClick(View v) {
        requestDownloadPermission();
    }

    private void onDeleteButtonClick(View v) {
        showDeleteDialog();
    }

    /**
     * Publishes the whole visible list and the tapped index through AppConfig and redraws all rows
     * so the adapter can mark the chosen one.
     */
    private void onRingtoneSelected(int index) {
        AppConfig.selectedRingtones.clear();
        AppConfig.selectedRingtones.addAll(ringtoneList);
        AppConfig.selectedIndex = index;
        ringtoneAdapter.notifyDataSetChanged();
    }

    private void showInterstitialAd() {
        AdManager.showInterstitial(hostActivity, 7);
    }

    /**
     * Closes the loading dialog and counts one finished action; an interstitial follows only on
     * every adInterval-th action.
     */
    private void onDownloadComplete(LoadingDialog loadingDialog) {
        loadingDialog.dismiss();
        AppConfig.adCounter++;
        // The counter is shared through AppConfig. With adInterval 3 the counter goes 1, 2, 3 and
        // the third action qualifies, then the sixth, and so on.
        if (AppConfig.adCounter > 0 && AppConfig.adCounter % AppConfig.adInterval == 0) {
            // Placement NOTHING or empty means interstitials were never loaded in onCreateView, so
            // none is shown.
            if (!adPlacement.equals("NOTHING") && !adPlacement.isEmpty()) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    showInterstitialAd();
                }, 1000);
            }
        }
    }

    private ColorFilter tintDeleteAnim(com.airbnb.lottie.value.LottieFrameInfo frameInfo) {
        @ColorInt int color = ThemeColors.resolvePrimaryColor(context);
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Runs when the user confirms deletion: plays the delete animation, removes the MediaStore
     * files row whose DATA is this path, and, if the file was seen on disk, deletes it and turns
     * the button back into a download button.
     */
    private void onDeleteConfirmed(File file, DialogInterface dialog, int which) {
        LottieAnimationView deleteAnim = rootView.findViewById(R.id.delete_lottie);
        downloadLottie.setAnimation("delete_icon.json");
        downloadLottie.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                frameInfo -> tintDeleteAnim(frameInfo));
        downloadLottie.playAnimation();
        final String[] fileProjection = {file.getAbsolutePath()};
        ContentResolver contentResolver = requireActivity().getContentResolver();
        Uri filesUri = MediaStore.Files.getContentUri("external");
        // Only the files table of the external volume is matched, by absolute path.
        contentResolver.delete(filesUri, MediaStore.Files.FileColumns.DATA + "=?", fileProjection);
        // fileExists comes from the last check in onCreateView or onEventRec, so the disk file and
        // button are left as they are when no file was seen.
        if (fileExists) {
            contentResolver.delete(filesUri, MediaStore.Files.FileColumns.DATA + "=?", fileProjection);
            file.delete();
            deleteIcon.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
            downloadTitle.setText(getString(R.string.downloade));
            RingtoneHelper.showShortToast(getActivity(), getString(R.string.file_deleted));
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showRingtoneSetToast() {
        RingtoneHelper.showShortToast(getActivity(), getString(R.string.ringtone_set));
    }

    private void showAdAfterAlarm() {
        AdManager.showInterstitial(hostActivity, 7);
    }

    private void showAlarmSetToast() {
        RingtoneHelper.showShortToast(getActivity(), getString(R.string.alarm_set));
    }

    private void showAdAfterSms() {
        AdManager.showInterstitial(hostActivity, 7);
    }

    private void showRingtoneSetToastAfterRingtone() {
        RingtoneHelper.showShortToast(getActivity(), getString(R.string.ringtone_set));
    }

    private void showAdAfterRingtone() {
        AdManager.showInterstitial(hostActivity, 7);
    }


    private void showAlarmSetToastAfterAlarm() {
        RingtoneHelper.showShortToast(getActivity(), getString(R.string.alarm_set));
    }
    private void showNotificationSetToast() {
        RingtoneHelper.showShortToast(getActivity(), getString(R.string.noti_set));
    }

    private void showRingtoneSetToastOnAssign() {
        RingtoneHelper.showShortToast(getActivity(), getString(R.string.ringtone_set));
    }
    private void showContactSetToast() {
        RingtoneHelper.showShortToast(getActivity(), getString(R.string.contact_ringtone_set));
    }
    private void showContactSetToastDelayed() {
        RingtoneHelper.showShortToast(getActivity(), getString(R.string.contact_ringtone_set));
    }

    private static void cancelDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void onDialogConfirm(Dialog dialog, View view) {
        showAdDialog();
        dialog.dismiss();
    }

    private ColorFilter tintDownloadRetry(com.airbnb.lottie.value.LottieFrameInfo frameInfo) {
        @ColorInt int color = ThemeColors.resolvePrimaryColor(context);
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    private void onRewardEarned(RewardItem rewardItem) {
        startDownload();
    }

    /**
     * Central dispatcher once permissions are settled: download goes to downloadIfNeeded; alarm,
     * ringtone and SMS either reset the default when their check mark shows that this tone is in
     * use, or download and assign it; contact always downloads and assigns.
     */
    private void handleButtonAction(String tag) {
        switch (tag) {
            case "download_btn":
                downloadIfNeeded();
                break;

            case "alarm_btn":
                // A visible check mark means the current default is this file, so tapping again
                // restores a system tone instead.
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

            // No check mark or reset exists for contacts; each tap downloads and applies the tone
            // to the number picked last.
            case "contact_ringtone_btn":
                new RingtoneDownloadTask("contact").execute(AppConfig.ringtoneUrl);
                break;
        }
    }


    /**
     * Restores the alarm default to the first alarm listed by RingtoneManager, hides the check
     * mark, and counts the action toward the next interstitial.
     */
    private void resetAlarmTone() {
        RingtoneManager ringtoneManager = new RingtoneManager(getActivity());
        ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
        Cursor cursor = ringtoneManager.getCursor();
        // Only the first row is used; if the list is empty the default is left untouched, yet the
        // toast and UI change still follow.
        if (cursor.moveToNext()) {
            String notificationTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            String notificationUri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
            timber.log.Timber.tag(TAG).i("resetRingtone: " + notificationTitle + "-" + notificationUri);

            Uri uri = ringtoneManager.getRingtoneUri(cursor.getPosition());
            timber.log.Timber.tag(TAG).i("resetRingtone: %s", uri.getPath());
            RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_ALARM, uri);
        }
        // The toast waits one second, like the other confirmation toasts here.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            showAlarmSetToast();
        }, 1000);
        alarmCheckMark.setVisibility(View.GONE);
        alarmText.setVisibility(View.VISIBLE);
        // Same counting rule as onDownloadComplete: every adInterval-th action triggers an
        // interstitial one second later.
        AppConfig.adCounter++;
        if (AppConfig.adCounter > 0 && AppConfig.adCounter % AppConfig.adInterval == 0) {
            if (!adPlacement.equals("NOTHING") && !adPlacement.isEmpty()) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    showAdAfterAlarm();
                }, 1000);
            }
        }
    }

    /**
     * Same as resetAlarmTone but for the notification default, which the SMS button stands for.
     */
    private void resetSmsTone() {
        RingtoneManager ringtoneManager = new RingtoneManager(getActivity());
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = ringtoneManager.getCursor();
        if (cursor.moveToNext()) {
            String notificationTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            String notificationUri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
            timber.log.Timber.tag(TAG).i("resetRingtone: " + notificationTitle + "-" + notificationUri);

            Uri uri = ringtoneManager.getRingtoneUri(cursor.getPosition());
            timber.log.Timber.tag(TAG).i("resetRingtone: %s", uri.getPath());
            RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_NOTIFICATION, uri);
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            showNotificationSetToast();
        }, 1000);
        smsCheckMark.setVisibility(View.GONE);
        smsText.setVisibility(View.VISIBLE);
        AppConfig.adCounter++;
        if (AppConfig.adCounter > 0 && AppConfig.adCounter % AppConfig.adInterval == 0) {
            if (!adPlacement.equals("NOTHING") && !adPlacement.isEmpty()) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    showAdAfterSms();
                }, 1000);
            }
        }
    }

    /**
     * If the MP3 is already there, the button acts as delete; otherwise the download starts at
     * once when no rewarded network is in use, or after the warning dialog, ad dialog and a
     * rewarded ad.
     */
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

    /**
     * Same as resetAlarmTone but for the phone ringtone default.
     */
    private void resetRingtoneTone() {
        RingtoneManager ringtoneManager = new RingtoneManager(getActivity());
        ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
        Cursor cursor = ringtoneManager.getCursor();
        if (cursor.moveToNext()) {
            String notificationTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            String notificationUri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
            timber.log.Timber.tag(TAG).i("resetRingtone: " + notificationTitle + "-" + notificationUri);

            Uri uri = ringtoneManager.getRingtoneUri(cursor.getPosition());
            timber.log.Timber.tag(TAG).i("resetRingtone: %s", uri.getPath());

            RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, uri);
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            showRingtoneSetToastAfterRingtone();
        }, 1000);
        ringtoneCheckMark.setVisibility(View.GONE);
        ringtoneText.setVisibility(View.VISIBLE);
        AppConfig.adCounter++;
        if (AppConfig.adCounter > 0 && AppConfig.adCounter % AppConfig.adInterval == 0) {
            if (!adPlacement.equals("NOTHING") && !adPlacement.isEmpty()) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    showAdAfterRingtone();
                }, 1000);
            }
        }
    }

    /**
     * Asks for storage access before downloading: nothing below Android 6, WRITE_EXTERNAL_STORAGE
     * from 6 up to 12L, READ_MEDIA_IMAGES from 13 on; when missing, the permission screen is shown
     * with the download tag and onPermissionStatus continues.
     */
    public void requestDownloadPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                androidx.fragment.app.FragmentManager fm = requireActivity().getSupportFragmentManager();
                PermissionFragment permissionFragment = new PermissionFragment("download_btn");
                permissionFragment.setTargetFragment(RingtoneDetailFragment.this, 300);
                permissionFragment.show(fm, "custom_persmissions_screen");
            } else {
                downloadIfNeeded();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.READ_MEDIA_IMAGES);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                androidx.fragment.app.FragmentManager fm = requireActivity().getSupportFragmentManager();
                PermissionFragment permissionFragment = new PermissionFragment("download_btn");
                permissionFragment.setTargetFragment(RingtoneDetailFragment.this, 300);
                permissionFragment.show(fm, "custom_persmissions_screen");
            } else {
                downloadIfNeeded();
            }
        } else {
            // Below Android 6 permissions are granted at install, so the download proceeds
            // directly.
            downloadIfNeeded();
        }
    }

    /**
     * Registers the downloaded file in MediaStore with flags for the chosen kind and makes it the
     * system default for alarm, ringtone or notification; returns true once registered, false when
     * the file is absent, the copy fails or anything throws, in which case the caller closes the
     * dialog.
     */
    public boolean setAsDefaultTone(String type) {
        try {
            timber.log.Timber.tag("OUT").d(String.valueOf(downloadFile));
            if (!fileExists) {
                timber.log.Timber.tag("OUT 없다").d(String.valueOf(downloadFile));
            }
            // Nothing is registered unless a download has been confirmed on disk in this instance.
            if (downloadFile != null && fileExists) {
                int toneType;
                // Maps the kind to a number, for example "sms" to 3, and an unknown kind to -1,
                // which leaves the AppConfig flags as they were.
                switch (type) {
                    case "alarm":
                        toneType = 0;
                        break;
                    case "contact":
                        toneType = 1;
                        break;
                    case "ringtone":
                        toneType = 2;
                        break;
                    case "sms":
                        toneType = 3;
                        break;
                    default:
                        toneType = -1;
                        break;
                }

                // Exactly one of the three AppConfig flags is true afterwards: "sms" sets
                // isNotification and clears isAlarm and isRingtone, and these flags become the
                // IS_* columns below.
                switch (toneType) {
                    case 0:
                        AppConfig.isAlarm = true;
                        AppConfig.isNotification = AppConfig.isRingtone = false;
                        break;

                    // Contact tones keep whatever flags were set before.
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
                // Reads the artist tag from the file so the MediaStore entry carries it.
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                metaRetriever.setDataSource(downloadFile.getAbsolutePath());

                // The TITLE column becomes the file name with its extension, for example
                // "Song.mp3", which is the form onCreateView compares against to show the check
                // marks.
                String title = downloadFile.getName();
                metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String artist = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.TITLE, title);
                values.put(MediaStore.MediaColumns.SIZE, downloadFile.length());
                values.put(MediaStore.MediaColumns.ARTIST, artist);
                values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(downloadFile.getAbsolutePath()));
                values.put(MediaStore.Audio.Media.IS_RINGTONE, AppConfig.isRingtone);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, AppConfig.isNotification);
                values.put(MediaStore.Audio.Media.IS_ALARM, AppConfig.isAlarm);

                ContentResolver resolver = requireActivity().getContentResolver();

                // From Android 10 a new row is inserted without a path and the file's bytes are
                // copied into it; a copy error returns false before any default is changed.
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
                    // Opened for append, so the bytes just copied are kept.
                    try (OutputStream os = resolver.openOutputStream(newUri, "wa")) {
                    } catch (Exception e) {
                    }
                } else {
                    // Before Android 10 the row points at the file by its DATA path, and any older
                    // row for that path is deleted first.
                    values.put(MediaStore.MediaColumns.DATA, downloadFile.getAbsolutePath());
                    Uri ringtoneUri = MediaStore.Audio.Media.getContentUriForPath(downloadFile.getAbsolutePath());
                    resolver.delete(ringtoneUri, MediaStore.MediaColumns.DATA + "=?", new String[]{downloadFile.getAbsolutePath()});
                    newUri = resolver.insert(ringtoneUri, values);
                    resolver.insert(
                            MediaStore.Audio.Media.getContentUriForPath(downloadFile.getAbsolutePath()),
                            values
                    );
                }

                // Makes the new entry the system default of the matching type and shows that
                // button's check mark; "contact" matches no case here.
                switch (type) {
                    case "alarm":
                        RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_ALARM, newUri);
                        alarmCheckMark.setVisibility(View.VISIBLE);
                        alarmText.setVisibility(View.GONE);
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            showAlarmSetToastAfterAlarm();
                        }, 1000);
                        timber.log.Timber.tag("alarm").i(String.valueOf(newUri));
                        break;

                    case "ringtone":
                        RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, newUri);
                        ringtoneCheckMark.setVisibility(View.VISIBLE);
                        ringtoneText.setVisibility(View.GONE);
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            showRingtoneSetToastOnAssign();
                        }, 1000);
                        timber.log.Timber.tag("ringtoon").i(String.valueOf(newUri));
                        break;

                    case "sms":
                        RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_NOTIFICATION, newUri);
                        smsCheckMark.setVisibility(View.VISIBLE);
                        smsText.setVisibility(View.GONE);
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            showNotificationSetToast();
                        }, 1000);
                        timber.log.Timber.tag("sms").i(String.valueOf(newUri));
                        break;
                }

                // Switches the download button to delete and schedules onDownloadComplete to close
                // the dialog.
                showDownloadCompleteUi(loadingDialog);
                return true;
            }
        } catch (Exception e) {
            // Logged only; the false return below lets the caller dismiss the dialog.
            timber.log.Timber.tag(TAG).e(Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * Full-size, bottom-aligned dialog with a transparent background asking whether to watch an
     * ad; No only closes it, Yes opens the ad dialog.
     */
    public void showWarningDialog() {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.windowAnimations = R.style.AnimationPopupStyle;
            window.setAttributes(windowParams);
            window.setGravity(Gravity.BOTTOM);
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setCanceledOnTouchOutside(true) turns cancelable back on, so the dialog ends up
        // dismissable by touch outside and by back.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_warning);

        TextView btnCancel = dialog.findViewById(R.id.btn_no);
        TextView btnConfirm = dialog.findViewById(R.id.btn_yes);

        btnCancel.setOnClickListener(v -> cancelDialog(dialog, v));
        btnConfirm.setOnClickListener(v -> onDialogConfirm(dialog, v));
        dialog.show();
    }

    /**
     * The picked contact arrives in contactPickerLauncher's callback, which reads the number and
     * continues the contact flow.
     */
    public void pickContact() {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        contactPickerLauncher.launch(contactPickerIntent);
    }

    /**
     * Download path used after an IronSource reward: same animation and download as startDownload,
     * but without the toast or the code-5 event.
     */
    public void showDownloadedState() {
        LottieAnimationView downloadAnim = rootView.findViewById(R.id.download_lottie);
        downloadAnim.setAnimation("down_icon.json");
        downloadAnim.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                frameInfo -> tintDownloadRetry(frameInfo));
        downloadAnim.playAnimation();
        RingtoneHelper.downloadSong(requireActivity(), (Ringtone) AppConfig.ringtones.get(0), downloadAnim);
        deleteIcon.setVisibility(View.VISIBLE);
        downloadIcon.setVisibility(View.GONE);
        downloadTitle.setText(getString(R.string.delete));
    }

    /**
     * Shows the IronSource rewarded video only if one is ready; the reward itself is handled by
     * the listener set in registerRewardedVideoListener.
     */
    public void showIronSourceAd() {
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo();
        } else {
            RingtoneHelper.showShortToast(getActivity(), getString(R.string.please_try_again));
        }
    }

    /**
     * Shows the loaded AdMob rewarded interstitial; earning its reward starts the download.
     */
    public void showAdmobAd() {
        // No ad yet (still loading, or its load failed): the user is asked to try again, and an
        // ad is loaded unless one is on its way.
        if (rewardedInterstitialAd == null) {
            RingtoneHelper.showShortToast(getActivity(), getString(R.string.please_try_again));
            loadAdByNetwork(9);
            return;
        }
        // Whether the ad was closed or could not show, the used ad is dropped and a new one is
        // requested so the next tap has one.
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

        // Only the reward callback starts the download; closing early without the reward does not.
        rewardedInterstitialAd.show(requireActivity(), rewardItem -> onRewardEarned(rewardItem));
    }

    /**
     * Asks the user to watch an ad; confirming shows it from the chosen network, skipping does
     * nothing.
     */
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
        adDialog.show(requireActivity().getSupportFragmentManager(), "FragmentAdDialog");
    }

    /**
     * Any network other than ADMOB and IRON, including NOTHING, shows no ad.
     */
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

    /**
     * Registering each time the screen starts means a sticky code-5 event posted while it was
     * stopped is still delivered.
     */
    @Override
    public void onStart() {
        super.onStart();
        org.greenrobot.eventbus.EventBus bus = EventBusProvider.getBus();
        bus.register(this);
    }

    /**
     * Unregistered before the superclass call so no event reaches a stopped fragment.
     */
    @Override
    public void onStop() {
        org.greenrobot.eventbus.EventBus bus = EventBusProvider.getBus();
        bus.unregister(this);
        super.onStop();
    }

    /**
     * Receives PermissionFragment's verdict: the view is rebuilt first, then the action behind the
     * tag either proceeds or a toast names the feature that cannot be set; each missing flag
     * matters only for its own tags.
     */
    @Override
    public void onPermissionStatus(Boolean storagePermissionMissing, Boolean writeSettingsMissing, Boolean contactsPermissionMissing, String tag) {
        refreshDetailFragment();
        if (storagePermissionMissing && tag.equals("download_btn")) {
            String toastMsg = getString(R.string.unable_to_set_toast_message, getString(R.string.download));
            RingtoneHelper.showShortToast(getActivity(), toastMsg);
        } else if (!storagePermissionMissing && tag.equals("download_btn")) {
            downloadIfNeeded();
        }

        // One chain for the three write-settings tags, so at most one of their branches runs; the
        // download and contact checks above and below are separate.
        if (writeSettingsMissing && tag.equals("alarm_btn")) {
            String toastMsg = getString(R.string.unable_to_set_toast_message, getString(R.string.alarm_tone));
            RingtoneHelper.showShortToast(getActivity(), toastMsg);
        } else if (!writeSettingsMissing && tag.equals("alarm_btn")) {
            new RingtoneDownloadTask("alarm").execute(AppConfig.ringtoneUrl);
        } else if (writeSettingsMissing && tag.equals("ringtone_btn")) {
            String toastMsg = getString(R.string.unable_to_set_toast_message, getString(R.string.ringtone));
            RingtoneHelper.showShortToast(getActivity(), toastMsg);
        } else if (!writeSettingsMissing && tag.equals("ringtone_btn")) {
            new RingtoneDownloadTask("ringtone").execute(AppConfig.ringtoneUrl);
        } else if (writeSettingsMissing && tag.equals("sms_btn")) {
            String toastMsg = getString(R.string.unable_to_set_toast_message, getString(R.string.sms_notif));
            RingtoneHelper.showShortToast(getActivity(), toastMsg);
        } else if (!writeSettingsMissing && tag.equals("sms_btn")) {
            new RingtoneDownloadTask("sms").execute(AppConfig.ringtoneUrl);
        }
        // Contacts need both read and write permission, which checkContactPermission asked for;
        // when granted the picker opens.
        if (contactsPermissionMissing && tag.equals("contact_ringtone_btn")) {
            String toastMsg = getString(R.string.unable_to_set_toast_message, getString(R.string.contact_ringtone));
            RingtoneHelper.showShortToast(getActivity(), toastMsg);
        } else if (!contactsPermissionMissing && tag.equals("contact_ringtone_btn")) {
            pickContact();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The Lottie tints resolve the theme colour through this field.
        this.context = context;
        // The host must be MainActivity, otherwise this cast throws on attach.
        hostActivity = (MainActivity) context;
    }

    /**
     * Reacts only to code 5: after a short wait it rechecks whether the MP3 is on disk, removes
     * the sticky event so it is not delivered again on the next register, and rebuilds the view so
     * buttons follow the new state.
     */
    @org.greenrobot.eventbus.Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    public void onEventRec(Result event) {
        timber.log.Timber.tag("onEventRec").d(String.valueOf(event));
        if (event.code == 5) {
            try {
                // Waits 700 ms before checking, on the main thread.
                Thread.sleep(700);
            } catch (InterruptedException e) {
                timber.log.Timber.tag(TAG).e(Log.getStackTraceString(e));
            }
            // The recheck feeds fileExists, which onCreateView and the task read after the
            // rebuild.
            fileExists = RingtoneHelper.fileExists(String.valueOf(downloadFile));
            timber.log.Timber.tag("ifFileExist").d(String.valueOf(fileExists));
            EventBusProvider.getBus().removeStickyEvent(event);
            refreshDetailFragment();
        }
    }

    /**
     * The toolbar is read now, and the fragment transaction runs as a separate main-thread message
     * after the current one.
     */
    public void openDownloadListDelayed() {
        Toolbar toolbar = ((MainActivity) requireActivity()).getToolbar();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            openDownloadList(toolbar);

        }, 0);
    }

    /**
     * Installs the global IronSource rewarded-video listener: a reward only stores its placement,
     * and the download starts when the ad closes with a placement stored.
     */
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
                // Closing without a reward leaves rewardedPlacement null, so nothing downloads.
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

    /**
     * Requests a new rewarded interstitial unless one is already held; the flag is raised for the
     * duration of the request and lowered by either callback.
     */
    public void loadRewardedInterstitial() {
        if (rewardedInterstitialAd == null) {
            interstitialLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedInterstitialAd.load(requireActivity(), AppConfig.rewardedAdUnitId, adRequest, new RewardedInterstitialAdLoadCallback() {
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

    /**
     * Builds the screen and all its state from the arguments: file location, which system defaults
     * already use this tone, ad preloading, the loading dialog, button wiring and the list.
     * refreshDetailFragment reruns it, so everything here must be safe to repeat.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ringtone_detail, container, false);

        if (getActivity() != null) {
            // Tied to the view's lifecycle, so each rebuild drops the old callback and adds a
            // fresh one instead of stacking them.
            androidx.activity.OnBackPressedCallback callback = new androidx.activity.OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    ((MainActivity) requireActivity()).handleBackNavigation();
                }
            };
            requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);
        }
        MainActivity.selectedFragment = "FragmentRingtoneDetail";
        fragmentManager = getParentFragmentManager();
        storageHelper = new DatabaseHelper(getActivity());
        toneHelper = new RingtoneHelper(getActivity());
        dialogManager = new DialogManager(hostActivity, true);

        recyclerView = rootView.findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        // getArguments() must be set with these keys; title and url drive the rest of this method.
        String id = getArguments().getString("id");
        String categoryId = getArguments().getString("cat_id");
        String title = getArguments().getString("title");
        String url = getArguments().getString("url");
        String viewsCount = getArguments().getString("total_views");
        String downloadCount = getArguments().getString("total_download");
        String cid = getArguments().getString("cid");
        String categoryName = getArguments().getString("category_name");
        String categoryImagePath = getArguments().getString("category_image");
        String categoryImageThumb = getArguments().getString("category_image_thumb");
        int position = getArguments().getInt("position", 0);

        // The task downloads from this shared URL, so opening another detail screen changes what
        // any later task fetches.
        AppConfig.ringtoneUrl = url;
        // The detail list's playing-row marker (RingtoneAdapter): no row plays yet.
        AppConfig.selectedPosition = -1;
        this.title = title;
        musicDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                getString(R.string.app_name));
        timber.log.Timber.tag("DIRECTORY").d(String.valueOf(musicDirectory));

        if (!musicDirectory.exists()) {
            musicDirectory.mkdirs();
        }

        // For title "Song" the file becomes Music/<app>/Song.mp3, kept inside the folder by
        // resolveInDirectory.
        downloadFile = resolveInDirectory(musicDirectory, title + ".mp3");
        AppConfig.currentFile = downloadFile;
        // Decides below whether the button starts as download or delete.
        fileExists = RingtoneHelper.fileExists(String.valueOf(downloadFile));

        storageHelper = new DatabaseHelper(getActivity());
        toneHelper = new RingtoneHelper(getActivity());

        // The name compared with each default tone's MediaStore TITLE, which setAsDefaultTone
        // stores as the file name with ".mp3".
        String media = title + ".mp3";
        // Set below only where a default tone is this ringtone.
        notificationToneSet = bellToneSet = alarmToneSet = false;

        // Without the write-settings grant the defaults are not inspected and all three check
        // marks stay hidden.
        if (canWriteSettings()) {
            String notiTitle;
            String bellTitle;
            String alarmTitle;

            timber.log.Timber.tag("isMp3").d("title : %s", media);

            // Each default type is resolved to its MediaStore row, and the row's TITLE is compared
            // with this tone's file name; a match marks that kind as already set.
            Uri notiUri = RingtoneManager.getActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_NOTIFICATION);

            if (notiUri != null) {
                Cursor cr = requireActivity().getContentResolver().query(notiUri, null, null, null, null);

                if (cr.getCount() > 0) {
                    cr.moveToFirst();
                    notiTitle = cr.getString(cr.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    timber.log.Timber.tag("title1").d("notiTitle : %s", notiTitle);

                    if (media.equals(notiTitle)) {
                        notificationToneSet = true;
                    }
                }
                cr.close();
            }

            Uri bellUri = RingtoneManager.getActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE);

            if (bellUri != null) {
                Cursor cr = requireActivity().getContentResolver().query(bellUri, null, null, null, null);

                if (cr.getCount() > 0) {
                    cr.moveToFirst();
                    bellTitle = cr.getString(cr.getColumnIndex(MediaStore.Audio.Media.TITLE));

                    timber.log.Timber.tag("title2").d("bellTitle : %s", bellTitle);

                    if (media.equals(bellTitle)) {
                        bellToneSet = true;
                    }
                }
                cr.close();
            }

            Uri alarmUri = RingtoneManager.getActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_ALARM);

            if (alarmUri != null) {
                Cursor cr = requireActivity().getContentResolver().query(alarmUri, null, null, null, null);

                if (cr.getCount() > 0) {
                    cr.moveToFirst();
                    alarmTitle = cr.getString(cr.getColumnIndex(MediaStore.Audio.Media.TITLE));

                    timber.log.Timber.tag("title3").d("alarmTitle : %s", alarmTitle);

                    if (media.equals(alarmTitle)) {
                        alarmToneSet = true;
                    }
                }
                cr.close();
            }
        }

        // Interstitials are preloaded only when a placement is chosen, so later displays after
        // finished actions have something to show.
        adPlacement = AdManager.chooseAdType(7);
        timber.log.Timber.tag("InterialAdShow").d(adPlacement);

        if (!adPlacement.equals("NOTHING") && !adPlacement.isEmpty()) {
            AdManager.loadInterstitialByType(getActivity(), 7);
        }

        // The rewarded ad is preloaded here so it is usually ready when the download button needs
        // it.
        adNetwork = AdManager.chooseAdType(9);
        if (!adNetwork.equals("NOTHING") && !adNetwork.isEmpty()) {
            loadAdByNetwork(9);
        }

        // Not cancelable by back or touch, so only the action flows dismiss it.
        loadingDialog = new LoadingDialog(requireActivity());
        loadingDialog.setMessage(getResources().getString(R.string.please_wait));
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

        // Check marks replace labels for kinds whose default already is this file.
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

        // Both icons are recoloured to the theme's primary colour through their value callbacks.
        downloadLottie = rootView.findViewById(R.id.download_lottie);
        downloadLottie.setAnimation("down_icon.json");
        downloadLottie.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                frameInfo -> tintDownloadView(frameInfo));

        deleteLottie = rootView.findViewById(R.id.delete_lottie);
        deleteLottie.setAnimation("delete_icon.json");
        deleteLottie.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                frameInfo -> tintDeleteView(frameInfo));

        downloadTitle = rootView.findViewById(R.id.down_title);
        deleteIcon = rootView.findViewById(R.id.icon_delete);
        downloadIcon = rootView.findViewById(R.id.ico_single_download);

        // The starting button matches the file on disk: delete when it exists, download otherwise.
        if (fileExists) {
            deleteIcon.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
            downloadTitle.setText(getResources().getString(R.string.delete));
        } else {
            deleteIcon.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
            downloadTitle.setText(getResources().getString(R.string.download));
        }

        downloadContainer = rootView.findViewById(R.id.down_btn);
        downloadButton = rootView.findViewById(R.id.download_btn);
        downloadButton.setOnClickListener(view -> onDownloadButtonClick(view));
        deleteIcon.setOnClickListener(view -> onDeleteButtonClick(view));
        // Shares the list with AppConfig; row taps go to onRingtoneSelected.
        ringtoneList = AppConfig.ringtones;
        ringtoneAdapter = new RingtoneAdapter(getActivity(), ringtoneList, index -> onRingtoneSelected(index), "");
        recyclerView.setAdapter(ringtoneAdapter);

        return rootView;
    }

    /**
     * Prepares the rewarded ad for the chosen network: AdMob loads one unless a load is already in
     * flight, IronSource needs only its listener installed.
     */
    public void loadAdByNetwork(int value) {
        switch (adNetwork) {
            case "ADMOB":
                if (!interstitialLoading) {
                    loadRewardedInterstitial();
                }
                break;

            case "IRON":
                // The listener is global: this screen takes it over, loaded video or not.
                registerRewardedVideoListener();
                break;
        }
    }

    /**
     * Shows the delete state right away and leaves the dialog up for 2.5 seconds before
     * onDownloadComplete closes it and counts the action.
     */
    public void showDownloadCompleteUi(LoadingDialog loadingDialog) {
        deleteIcon.setVisibility(View.VISIBLE);
        downloadIcon.setVisibility(View.GONE);
        downloadTitle.setText(getResources().getString(R.string.delete));
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            onDownloadComplete(loadingDialog);
        }, 2500);
    }


    /**
     * Confirmation before deleting the MP3; the file reference is taken now so the button handler
     * uses it.
     */
    public void showDeleteDialog() {
        File file = downloadFile;
        com.google.android.material.dialog.MaterialAlertDialogBuilder alert = new com.google.android.material.dialog.MaterialAlertDialogBuilder(Objects.requireNonNull(getActivity()), android.R.style.Theme_Material_Light_Dialog_Alert);
        alert.setTitle("");
        alert.setMessage(getString(R.string.sure_delete));
        alert.setCancelable(true);
        alert.setPositiveButton(getString(R.string.delete), (dialog, which) -> {
            onDeleteConfirmed(file, dialog, which);
        });
        alert.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> dismissDialog(dialog, which));
        alert.show();
        // Posted as soon as the dialog is shown, which makes onEventRec recheck the file and
        // rebuild the view.
        org.greenrobot.eventbus.EventBus bus = EventBusProvider.getBus();
        bus.post(new Result(true, 5, "0"));
    }

    /**
     * Detaching and reattaching the same instance destroys and recreates its view, so onCreateView
     * runs again; this needs the fragment to be registered under its title as tag.
     */
    public void refreshDetailFragment() {
        Fragment currentFragment = requireActivity().getSupportFragmentManager().findFragmentByTag(title);
        FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
        ft.detach(currentFragment);
        ft.attach(currentFragment);
        ft.commit();
    }

    /**
     * Opens the contact picker only when both read and write contacts permissions are held on
     * Android 6 and up; otherwise the permission screen runs and onPermissionStatus opens it.
     */
    public void checkContactPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.READ_CONTACTS);
            int permissionCheckWrite = androidx.core.content.ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.WRITE_CONTACTS);

            // Either permission missing is enough to ask again for both.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED || permissionCheckWrite != PackageManager.PERMISSION_GRANTED) {
                androidx.fragment.app.FragmentManager fm = requireActivity().getSupportFragmentManager();
                PermissionFragment permissionFragment = new PermissionFragment("contact_ringtone_btn");
                permissionFragment.setTargetFragment(RingtoneDetailFragment.this, 300);
                permissionFragment.show(fm, "custom_persmissions_screen");
            } else {
                pickContact();
            }
        } else {
            pickContact();
        }
    }

    /**
     * Downloads the ringtone for one kind of use and then applies it: showing the loading dialog,
     * fetching the file unless it is already there, and handing the result to onDownloadFinished.
     */
    public class RingtoneDownloadTask extends BackgroundTask {
        /**
         * One of "alarm", "ringtone", "sms" or "contact", chosen by the button that started the
         * task.
         */
        final String kind;
        File outputFile;

        RingtoneDownloadTask(String kind) {
            this.kind = kind;
        }

        /**
         * The dialog appears before any work so every later path can close it.
         */
        @Override
        protected void onPreExecute() {
            loadingDialog.show();
            super.onPreExecute();
        }

        /**
         * The argument is always the URL string passed to execute.
         */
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

        /**
         * Returns "1" after a download, "2" when the file was already on disk, and "0" when
         * anything throws; the file itself is written to downloadFile.
         */
        protected String downloadFile(String url) {
            try {
                // An existing file is reused as is, so a second tone assignment does not fetch it
                // again.
                if (!fileExists) {
                    url = AppConfig.ringtoneUrl;
                    timber.log.Timber.tag("ringtone_set_url URL").d("Url: %s", AppConfig.ringtoneUrl);
                    URL downloadUrl = new URL(url);
                    outputFile = !String.valueOf(downloadFile).isEmpty() ? downloadFile : AppConfig.currentFile;
                    timber.log.Timber.tag("file URL").d("file: %s", outputFile);
                    URLConnection connection = downloadUrl.openConnection();
                    connection.connect();
                    int fileLength = connection.getContentLength();
                    timber.log.Timber.tag("Down").d("Lenght of file: %s", fileLength);
                    InputStream input = new BufferedInputStream(downloadUrl.openStream());
                    OutputStream output = Files.newOutputStream(outputFile.toPath());

                    // Copies in 1 KB chunks, reporting progress after each one.
                    byte[] data = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Progress is percent of the reported length: 51200 of 102400 bytes gives
                        // 5120000 / 102400 = 50.
                        publishProgress("" + (int) ((total * 100) / fileLength));
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                    // Publishes the finished file and marks it present, which is what
                    // onDownloadFinished and setAsDefaultTone check next.
                    AppConfig.currentFile = outputFile;
                    fileExists = true;
                    return "1";
                } else {
                    // Already downloaded: nothing is written.
                    return "2";
                }
            } catch (Exception e) {
                timber.log.Timber.tag(TAG).e(Log.getStackTraceString(e));
            }
            // Reached only after an exception; fileExists stays false, so the tone cannot be
            // assigned.
            return "0";
        }

        @Override
        protected void onError(Exception e) {
        }

        /**
         * The status string is not consulted; fileExists decides whether the contact path runs,
         * and every other case goes to setAsDefaultTone.
         */
        protected void onDownloadFinished(String result) {
            // A contact gets the tone only once it is on disk; else it goes the way of a tone
            // that could not be set.
            if (kind.equals("contact") && fileExists) {
                setContactRingtone(contactNumber, AppConfig.currentFile);
            } else if (!setAsDefaultTone(kind)) {
                // A tone set closes the dialog after its toast; one not set closes it here.
                loadingDialog.dismiss();
            }
        }
    }
}
