/*
 * Provides app-wide helpers for a ringtone and wallpaper client: runtime permission requests,
 * toasts, screen measuring, connectivity checks, request bodies for the remote API, music
 * downloads and interstitial ad handling. Every API request follows one path. An ApiPayload is
 * turned into a Gson JsonObject, method_name, package_name and per-method fields are added, and
 * the JSON string is passed through ApiPayload.encode into a single multipart form part named
 * data. Ad state is static and shared by all instances. loadInterstitialAd caches an AdMob ad or
 * registers the IronSource listener and sets interstitialPending; handleAdCounter then shows an ad
 * on every adInterval-th click while one is pending, before forwarding the click to the callback.
 * Instance methods use the context given to a constructor, and the screen-size methods cast it to
 * Activity.
 */
package ava.ringtone.kpop.methods;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ava.ringtone.kpop.R;
import ava.ringtone.kpop.activity.DownloadService;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

import config.AppConfig;
import app.database.DatabaseHelper;
import app.dialog.DialogManager;
import listener.CategoryClickListener;
import model.Ringtone;
import settings.AppSettings;
import security.KeyStoreHelper;
import app.task.BackgroundTask;
import ads.AdManager;
import util.ApiPayload;
import app.util.FullscreenWebView;
import app.util.HttpUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import es.dmoral.toasty.Toasty;

import timber.log.Timber;

public class RingtoneHelper {

    /**
     * Holds the loaded AdMob ad across all instances. It is set only in onAdLoaded and cleared on
     * dismiss, show failure or load failure, so a non-null value means an ad that can be shown
     * once.
     */
    private static InterstitialAd interstitialAd;
    private Activity activity;
    private final Context context;
    /**
     * Key under a fixed alias, fetched from KeyStoreHelper when present and generated otherwise;
     * both constructors must assign it because it is final.
     */
    private final SecretKey secretKey;
    /**
     * Static readiness flag for the IronSource interstitial. It is written only by the listener
     * from registerIronSourceListener and read by loadInterstitialAd to skip registering again.
     */
    public static Boolean ironReady = false;
    /**
     * Receives the click forwarded at the end of handleAdCounter; only the two-argument
     * constructor sets it.
     */
    private CategoryClickListener callback;
    static {
        // Static initializers run in source order, so this assignment runs first and the field
        // initializer further down then sets the same false value again.
        interstitialPending = false;
    }

    @SerializedName("song")
    String defaultType = "song";

    /**
     * One shared Gson instance, used to turn a fresh ApiPayload into a JsonObject tree before
     * method-specific fields are added.
     */
    public static final Gson gson = new Gson();
    private static final String logTag = RingtoneHelper.class.getName();

    /**
     * Sends one request with the whole array as soon as any entry is found missing, passing the
     * full array and not only the missing entries; the break keeps it to a single request.
     */
    public static void requestPermissionsIfMissing(Activity activity, String[] permissions, int requestCode) {
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                requestPermissions(activity, permissions, requestCode);
                break;
            }
        }
    }
    /**
     * Shows s in Toasty's info style for the short duration; showLongToast below uses the error
     * style for the long duration.
     */
    public static void showShortToast(Context context, String s){

        Toasty.info(context,s
                , Toast.LENGTH_SHORT, true).show();
    }
    public static void showLongToast(Context context, String s){
        Toasty.error(context, s, Toast.LENGTH_LONG, true).show();
    }

    /**
     * Returns true only when write-settings access is already held. False means a request was
     * started and the outcome arrives later under requestCode. From Android M the grant is made on
     * the system settings screen for this package, not through the runtime permission dialog, so
     * canWrite decides; older versions use the manifest permission check.
     */
    public static boolean requestWriteSettings(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(activity)) {
                Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                settingsIntent.setData(Uri.parse("package:" + activity.getPackageName()));
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(settingsIntent, requestCode);
                return false;
            } else {
                return true;
            }
        } else if (!hasPermission(activity, Manifest.permission.WRITE_SETTINGS)) {
            requestPermissionsIfMissing(activity, new String[]{Manifest.permission.WRITE_SETTINGS}, requestCode);
            return false;
        } else {
            return true;
        }
    }

    private static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Checks the grant against the given Activity and returns true only for PERMISSION_GRANTED.
     */
    public static boolean hasPermission(Activity context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns 1 while the stored popViewTime is less than one hour old, else 0. Example: a time
     * stored 30 minutes ago gives 1; one stored 90 minutes ago clears popViewTime and gives 0. An
     * empty or unparseable value also gives 0, and every 0 path resets popViewd to false.
     */
    public static int checkPopupCooldown() {
        Date currentDate = new Date();
        // The stored string must be in this shared format for parse to succeed.
        DateFormat df = AppConfig.dateFormat;
        df.format(currentDate);

        String lastShown = AppSettings.getString("popViewTime");
        if (!lastShown.isEmpty()) {
            Date lastDate = null;
            try {
                lastDate = df.parse(lastShown);
            } catch (ParseException e) {
                // A parse failure is only logged and leaves lastDate null, which skips the
                // cooldown and keeps the stored string as it is.
                Timber.tag(logTag).e(Log.getStackTraceString(e));
            }

            if (lastDate != null) {
                if (currentDate.getTime() - lastDate.getTime() < TimeUnit.HOURS.toMillis(1L)) {
                    return 1;
                }
                // Reached only when the hour has passed, so the stale time is cleared and the next
                // call sees an empty value.
                AppSettings.putString("popViewTime", "");
            }
        }

        AppSettings.putBoolean("popViewd", false);
        return 0;
    }


    /**
     * Downloads the item as an mp3 into a folder named after the app under the public Music
     * directory; if that file already exists, it resets the animation and shows a notice instead.
     * New downloads go to DownloadService with a START action when nothing is queued and an ADD
     * action otherwise, both carrying the URL, folder, file name and item. A background task then
     * reports the download to the API.
     */
    public static void downloadSong(Context context, Ringtone item, LottieAnimationView lottieAnimationView) {
        File fileDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), context.getString(R.string.app_name));
        Timber.tag("DIRECTORY").d(String.valueOf(fileDirectory));
        if (!fileDirectory.exists()) {
            // Creates any missing parent folders as well as the app folder itself.
            fileDirectory.mkdirs();
        }
        String.valueOf(System.currentTimeMillis());
        String itemName = item.getName();

        // The file name is the item name plus .mp3, so two items with the same name map to one
        // file and the second is treated as already downloaded.
        File mp3FilePath = new File(fileDirectory, itemName + ".mp3");
        Timber.tag("download2").d(String.valueOf(mp3FilePath));
        if (!mp3FilePath.exists()) {
            String downloadLink = item.getUrl();
            showShortToast(context,itemName + ".mp3"+context.getResources().getString(R.string.download_the_file));
            Intent serviceIntent;
            if (!DownloadService.hasDownloads()) {
                // 다운로드 작업이 없다면 제일 처음 다운로드를 설정할 때는 단순히 실행
                serviceIntent = new Intent(context, DownloadService.class);
                serviceIntent.setAction("com.mydownload.action.START");
                serviceIntent.putExtra("downloadUrl", downloadLink);
                serviceIntent.putExtra("file_path", fileDirectory.toString());
                serviceIntent.putExtra("file_name", mp3FilePath.getName());
                serviceIntent.putExtra("item", item);
                context.startService(serviceIntent);

            } else {
                // 다운로드 작업이 이미 진행중이라면 큐에 해당 작업을 추가해야됨
                serviceIntent = new Intent(context, DownloadService.class);
                serviceIntent.setAction("com.mydownload.action.ADD");
                serviceIntent.putExtra("downloadUrl", downloadLink);
                serviceIntent.putExtra("file_path", fileDirectory.toString());
                serviceIntent.putExtra("file_name", mp3FilePath.getName());
                serviceIntent.putExtra("item", item);
                context.startService(serviceIntent);
            }
            // Reports the download off the main thread. The response text is discarded and the
            // empty onError drops failures, so a failed report never affects the download already
            // handed to the service.
            new BackgroundTask<String, Void, String>() {
                @Override
                protected String doInBackground(String url) {
                    return buildRequest(url);
                }

                @Override
                protected void onError(Exception e) {
                }

                protected String buildRequest(String url) {
                    // Same body format as buildSongRequest with method download: base payload plus
                    // download_id, encoded into the single data form part.
                    JsonObject requestData = (JsonObject) gson.toJsonTree(new ApiPayload());
                    requestData.addProperty("method_name", "download");
                    requestData.addProperty("package_name", context.getPackageName());
                    requestData.addProperty("download_id", item.getId());
                    HttpUtils.fetchText(AppConfig.apiUrl, (new MultipartBody.Builder()).setType(MultipartBody.FORM).addFormDataPart("data", ApiPayload.encode(requestData.toString())).build());
                    return null;
                }
            }.execute();
        } else {
            // 이미 다운로드한 파일이 있으면 애니메이션 진행도를 0으로 초기화하고 안내 메시지를 표시
            lottieAnimationView.setProgress(0);
            showShortToast(context,context.getResources().getString(R.string.already_download));
        }
    }


    /**
     * Wraps url between the decoded prefix and suffix from AppConfig, and appends the decoded
     * banner suffix when the text contains banner. Each pair of double-quote characters is first
     * turned into one single quote.
     */
    public static String buildAdUrl(String url) {
        url.replace("\"","'");

        String iPath = url.replace("\"\"", "'");
        iPath.contains("#######");

        String urlPrefix = AppConfig.coupangScriptStart;
        String encodedSuffix = AppConfig.coupangScriptEnd;
        String bannerSuffix = AppConfig.bannerUrlSuffix;

        try {
            // The three AppConfig pieces are URL-decoded on every call; every Java runtime must
            // support UTF-8, so the RuntimeException wrap is not expected to trigger.
            urlPrefix = URLDecoder.decode(urlPrefix, "UTF-8");
            encodedSuffix = URLDecoder.decode(encodedSuffix, "UTF-8");
            bannerSuffix = URLDecoder.decode(bannerSuffix, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        String modifiedUrl = urlPrefix + iPath + encodedSuffix;

        // The check runs on the quote-replaced text, so a path containing banner gets the extra
        // suffix after the normal one.
        if (iPath.contains("banner")) {
            modifiedUrl += bannerSuffix;
        }

        return modifiedUrl;
    }

    public static FullscreenWebView createWebView(Context context) {
        return new FullscreenWebView(context);
    }

    /**
     * Replaces the five basic named entities, one pass per entity; numeric references such as
     * &#39; are left as they are. Example: &lt;b&gt; becomes <b>.
     */
    public static String unescapeHtml(String html) {
        // &amp; comes last, so an escaped entity such as &amp;lt; becomes &lt; and not <.
        String[] entities = {"&gt;", "&lt;", "&quot;", "&apos;", "&amp;"};
        // Paired with entities by index, so both arrays must keep the same length and order.
        String[] replacements = {">", "<", "\"", "'", "&"};
        for (int i = 0; i < entities.length; i++) {
            html = html.replace(entities[i], replacements[i]);
        }
        return html;
    }

    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }
    /**
     * Builds the multipart body for a song API call. method_name and package_name are always set,
     * plus only the fields the matching case adds; a method name not listed gets just the base
     * fields. methodName must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    public RequestBody buildSongRequest(String methodName, int page, String itemType, String id, String searchText, String style, String categoryId, String language, String itemCount, String bellCount, String category2, String userEmail, String userPassword, String userName, String userPhone, String userId, String verificationCode, File file, String flag) {
        JsonObject requestData = (JsonObject) gson.toJsonTree(new ApiPayload());
        requestData.addProperty("method_name", methodName);
        requestData.addProperty("package_name", this.context.getPackageName());

        switch (methodName) {
            // page is sent as text, so page 2 becomes "2", and flag travels as use_cat_id.
            case "all_songs_new":
                requestData.addProperty("page", String.valueOf(page));
                requestData.addProperty("use_cat_id", flag);
                break;
            case "most_viewed_new":
                requestData.addProperty("page", String.valueOf(page));
                requestData.addProperty("use_cat_id", flag);
                break;
            case "user_register":
                requestData.addProperty("name", userName);
                requestData.addProperty("email", userEmail);
                requestData.addProperty("password", userPassword);
                requestData.addProperty("phone", userPhone);
                break;
            case "user_login":
                requestData.addProperty("email", userEmail);
                requestData.addProperty("password", userPassword);
                break;
            case "cat_songs_new":
                requestData.addProperty("cat_id", categoryId);
                requestData.addProperty("page", String.valueOf(page));
                requestData.addProperty("use_cat_id", flag);
                break;
            case "user_id_by_songs":
                requestData.addProperty("user_by_id", userId);
                requestData.addProperty("page", String.valueOf(page));
                break;
            case "song_search_new":
                requestData.addProperty("page", String.valueOf(page));
                requestData.addProperty("search_text", searchText);
                requestData.addProperty("use_cat_id", flag);
                break;
            case "songs_new":
                requestData.addProperty("songs_id", id);
                break;
            case "download":
                requestData.addProperty("download_id", id);
                break;
        }

        // The whole JSON goes through ApiPayload.encode and is sent as one form field named data,
        // the format shared by every request in this class.
        return (new MultipartBody.Builder())
                .setType(MultipartBody.FORM)
                .addFormDataPart("data", ApiPayload.encode(requestData.toString()))
                .build();
    }


    /**
     * On Android Q and later, returns true when the active network has cellular, Wi-Fi or Ethernet
     * transport. On older versions it returns true when the legacy active NetworkInfo reports
     * connected. A null context, a missing ConnectivityManager, no active network or any other
     * transport gives false.
     */
    public static boolean isOnline(Context context) {
        if (context == null){ return false;}

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final Network network = connectivity.getActiveNetwork();

                // With no active network the capabilities come back null, which falls through to
                // false.
                final NetworkCapabilities activeNetwork = connectivity.getNetworkCapabilities(network);

                if (activeNetwork != null) {
                    if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {

                        return true;
                    }
                    if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    }
                    if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }

                }

            }  else {
                // Any exception from the legacy API is only logged, and the method reports
                // offline.
                try {
                    final NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        Timber.tag("update_statut").i("Network is available : true");
                        return true;
                    }
                } catch (Exception e) {
                    Timber.tag("update_statut").i("%s", e . getMessage ());
                }
            }
        }
        Timber.tag("update_statut").i("Network is available : FALSE ");

        return false;
    }

    /**
     * Treats null, an empty String, an EditText whose text is blank after trimming, an empty List
     * and an empty HashMap as empty. Any other type, such as a Set, returns false. Example: an
     * EditText holding three spaces gives true, while the String "   " gives false because strings
     * are not trimmed.
     */
    public static boolean isNullOrEmpty(Object obj) {
        if (obj == null) {
            return true;
        } else if (obj instanceof String) {
            return ((String) obj).isEmpty();
        } else if(obj instanceof EditText){
            return ((EditText) obj).getText().toString().trim().isEmpty();
        }else if (obj instanceof List) {
            return ((List<?>) obj).isEmpty();
        } else if (obj instanceof HashMap) {
            return ((HashMap<?, ?>) obj).isEmpty();
        }

        return false;
    }

    /**
     * No-op click handler; AlertDialog closes itself after a button click, so nothing more is
     * needed.
     */
    private static void ignoreDialogClick(DialogInterface dialogInterface, int i) {
    }
    /**
     * Serves as the cancel handler of the dialog shown for the ETC ad type and only dismisses that
     * dialog.
     */
    private static void closeDialogOnClick(DialogManager dialogManager, View view) {
        dialogManager.dismiss();
    }

    /**
     * Rewrites the literal &size=300x300 token to the dimensions for the requested layout name.
     * Names are compared with localized string resources, an empty size counts as portrait, and
     * any other value leaves the URL unchanged. Example: with size equal to the landscape string,
     * &size=300x300 becomes &size=350x200. A URL without that exact token comes back unchanged in
     * every case, and size must not be null.
     */
    public String resizeImageUrl(String imageUrl, String size) {
        String resizedImageUrl;
        if (size.equals(context.getString(R.string.portrait)) || size.isEmpty()) {
            resizedImageUrl = imageUrl.replace("&size=300x300", "&size=200x350");
        } else if (size.equals(context.getString(R.string.landscape))) {
            resizedImageUrl = imageUrl.replace("&size=300x300", "&size=350x200");
        } else if (size.equals(context.getString(R.string.details))) {
            resizedImageUrl = imageUrl.replace("&size=300x300", "&size=500x500");
        } else if (size.equals(context.getString(R.string.home).concat("Portrait"))) {
            resizedImageUrl = imageUrl.replace("&size=300x300", "&size=400x550");
        } else if (size.equals(context.getString(R.string.home).concat("Landscape"))) {
            resizedImageUrl = imageUrl.replace("&size=300x300", "&size=550x400");
        } else if (size.equals(context.getString(R.string.home).concat("Square"))) {
            resizedImageUrl = imageUrl.replace("&size=300x300", "&size=500x500");
        } else if(size.equals(context.getString(R.string.categories))){
            resizedImageUrl = imageUrl.replace("&size=300x300", "&size=300x250");
        }else {
            resizedImageUrl = imageUrl;
        }
        return resizedImageUrl;
    }

    /**
     * Splits the usable screen width into columns equal items, with padding dp on both outer edges
     * and between items, which makes columns + 1 gaps. Example: width 1080 px, 3 columns and 8 dp
     * at density 2 give 16 px gaps, and (1080 - 64) / 3 = 338.67, truncated to 338. columns must
     * be positive for a meaningful width.
     */
    public int calculateItemWidth(int columns, int padding) {
        float paddingInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, context.getResources().getDisplayMetrics());
        int screenWidth = getScreenWidth();
        float totalPadding = paddingInPixels * (columns + 1);
        int itemWidth = (int) ((screenWidth - totalPadding) / columns);
        return itemWidth;
    }


    /**
     * Truncates both times to whole seconds before dividing, then truncates the percentage.
     * Example: position 30500 ms and duration 120000 ms give 30 / 120 = 25.
     */
    public int calculatePercent(long position, long duration) {
        int positionSeconds = (int) (position / 1000);
        int durationSeconds = (int) (duration / 1000);
        double percentage = ((double) positionSeconds / (double) durationSeconds) * 100.0;
        return (int) percentage;
    }


    /**
     * Returns the window height in pixels. On Android R and later, landscape on a small screen
     * (smallest width under 600 dp) keeps the full bounds height; other cases subtract the bottom
     * system bar inset, so bounds of 2400 with a 48 px inset give 2352. Older versions return the
     * default display height. The context must be an Activity because of the casts.
     */
    public int getAvailableHeight() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = ((Activity)context).getWindowManager().getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            WindowInsets windowInsets = windowMetrics.getWindowInsets();
            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());

            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && context.getResources().getConfiguration().smallestScreenWidthDp < 600) {
                return bounds.height();
            } else {
                int navigationBarHeight = insets.bottom;
                return bounds.height() - navigationBarHeight;
            }
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.heightPixels;
        }
    }

    /**
     * Returns the usable width in pixels. On R and later this is the window bounds minus the left
     * and right system bar insets, so 2400 with a 126 px right inset gives 2274; older versions
     * return the resource display width. The R branch needs an Activity context.
     */
    public int getScreenWidth() {
        int windowWidth;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = ((Activity)context).getWindowManager().getCurrentWindowMetrics();
            WindowInsets windowInsets = windowMetrics.getWindowInsets();
            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            windowWidth = windowMetrics.getBounds().width() - insets.left - insets.right;
        } else {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            windowWidth = displayMetrics.widthPixels;
        }
        return windowWidth;
    }

    /**
     * Shows a modal dialog that back and outside touches cannot dismiss, so the OK button is the
     * only way to close it.
     */
    public void showAlertDialog(String title, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.ok), (dialog, which) -> ignoreDialogClick(dialog, which));
        builder.show();
    }


    /**
     * Wallpaper counterpart of buildSongRequest, with the same base fields and the same single
     * encoded data part. The list methods send type as an empty string, only the two category list
     * methods send subtype, and search sends no page.
     */
    public RequestBody buildWallpaperRequest(String methodName, int page, String colorId, String subtype, String categoryId, String keyword, String wallpaperId, String flag) {
        JsonObject requestData = (JsonObject) gson.toJsonTree(new ApiPayload());
        requestData.addProperty("method_name", methodName);
        requestData.addProperty("package_name", context.getPackageName());

        switch (methodName) {
            // cat_list and get_wallpaper_cat share one branch by falling through.
            case "cat_list":
            case "get_wallpaper_cat":
                requestData.addProperty("type", subtype);
                break;
            case "get_wallpaper_most_viewed":
                requestData.addProperty("page", String.valueOf(page));
                requestData.addProperty("type", "");
                requestData.addProperty("color_id", colorId);
                requestData.addProperty("use_cat_id", flag);
                break;
            case "get_wallpaper_most_rated":
                requestData.addProperty("page", String.valueOf(page));
                requestData.addProperty("type", "");
                requestData.addProperty("color_id", colorId);
                requestData.addProperty("use_cat_id", flag);
                break;
            case "get_wallpaper_latest":
                requestData.addProperty("page", String.valueOf(page));
                requestData.addProperty("type", "");
                requestData.addProperty("color_id", colorId);
                requestData.addProperty("use_cat_id", flag);
                break;
            case "get_wallpaper_search":
                requestData.addProperty("search_text", keyword);
                requestData.addProperty("type", "");
                requestData.addProperty("color_id", colorId);
                requestData.addProperty("use_cat_id", flag);
                break;
            case "get_wallpaper":
                requestData.addProperty("page", String.valueOf(page));
                requestData.addProperty("type", "");
                requestData.addProperty("cat_id", categoryId);
                requestData.addProperty("color_id", colorId);
                break;
            case "get_wallpaper_single":
                requestData.addProperty("wallpaper_id", wallpaperId);
                break;
            case "get_wallpaper_color_code":
                requestData.addProperty("color_id", colorId);
                break;
            case "download_wallpaper":
                requestData.addProperty("wallpaper_id", wallpaperId);
                break;
        }

        return (new MultipartBody.Builder())
                .setType(MultipartBody.FORM)
                .addFormDataPart("data", ApiPayload.encode(requestData.toString()))
                .build();
    }


    /**
     * Applies the same connectivity rule as isOnline, but uses this instance's context and has no
     * null check for it.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NetworkCapabilities capabilities = conMgr.getNetworkCapabilities(conMgr.getActiveNetwork());
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }
                }
            } else {
                try {
                    NetworkInfo activeNetworkInfo = conMgr.getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        Timber.tag("update_statut").i("Network is available : true");
                        return true;
                    }
                } catch (Exception e) {
                    Timber.tag("update_statut").i("%s", e.getMessage());
                }
            }
        }
        Timber.tag("update_statut").i("Network is available : FALSE ");
        return false;
    }


    /**
     * Prepares an interstitial from the network that AdManager.chooseAdType picks for items. For
     * ADMOB it loads only when no ad is cached; for IRON it registers the listener only while
     * ironReady is false. interstitialPending is set for every ad type, including types not
     * handled here, so the next interval hit in handleAdCounter tries to show an ad.
     */
    public void loadInterstitialAd(Context context, int items) {
        String adType = AdManager.chooseAdType(items);
        switch (adType) {
            case "ADMOB" -> {
                if (interstitialAd == null) {
                    loadAdmobInterstitial(context);
                }
            }
            case "IRON" -> {
                if (!ironReady) {
                    registerIronSourceListener();
                }
            }
        }
        interstitialPending = true;
    }

    /**
     * Starts an asynchronous load whose result reaches the static interstitialAd only in
     * onAdLoaded, so showAdmobInterstitial does nothing until then.
     */
    public void loadAdmobInterstitial(Context context) {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(context, AppConfig.interstitialAdUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The interstitialAd reference stays null until an ad is loaded.
                RingtoneHelper.interstitialAd = interstitialAd;
                // The callback is attached before the ad is shown, so a later dismiss or failed
                // show can clear the static reference; after that, loadInterstitialAd loads a
                // fresh ad.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Set the ad reference to null so you don't show the ad a second time.
                        RingtoneHelper.interstitialAd = null;
                        Timber.tag("TAG").d("The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Set the ad reference to null so you don't show the ad a second time.
                        RingtoneHelper.interstitialAd = null;
                        Timber.tag("TAG").d("The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Timber.tag("TAG").d("The ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                RingtoneHelper.interstitialAd = null;
            }
        });
    }


    /**
     * Sets a global IronSource interstitial listener whose only effect is tracking readiness.
     * ironReady turns true when an ad is ready and false after a load failure, a close or a show
     * failure.
     */
    public void registerIronSourceListener() {
        IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
            /**
             * Invoked when the interstitial ad was loaded successfully.
             * @param adInfo - AdInfo object that includes information about the ad
             */
            @Override
            public void onAdReady(AdInfo adInfo) {
                Timber.tag("IRON").d("onInterstitialAdReady");
                ironReady = true;
            }

            /**
             * Invoked when the interstitial ad loading process has failed.
             * @param ironSourceError - An object which represents the reason of loading failure.
             */
            @Override
            public void onAdLoadFailed(IronSourceError ironSourceError) {
                Timber.tag("IRON").d("onInterstitialAdLoadFailed " + ironSourceError);
                ironReady = false;
            }

            /**
             * Invoked when the interstitial ad unit has opened.
             * @param adInfo - AdInfo object that includes information about the ad.
             */
            @Override
            public void onAdOpened(AdInfo adInfo) {

            }

            /**
             * Invoked when the interstitial ad was closed.
             * @param adInfo - AdInfo object that includes information about the ad.
             */
            @Override
            public void onAdClosed(AdInfo adInfo) {
                ironReady = false;
            }

            /**
             * Invoked when the ad fails to show.
             * @param ironSourceError - An object which represents the reason of showing failure.
             */
            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                Timber.tag("IRON").d("onInterstitialAdShowFailed " + ironSourceError);
                ironReady = false;
            }

            /**
             * Invoked when end user clicked on the interstitial ad.
             */
            @Override
            public void onAdClicked(AdInfo adInfo) {

            }

            @Override
            public void onAdShowSucceeded(AdInfo adInfo) {

            }
        });
    }

    /**
     * Sends a songs_new request for the item's id in the background. Only the id reaches the body
     * because that case reads nothing else, and the response and any error are discarded.
     */
    public void sendSongsRequest( Ringtone item) {
        new BackgroundTask<String, Void, String>() {
            @Override
            protected String doInBackground(String url) {
                return buildRequest(url);
            }

            @Override
            protected void onError(Exception e) {
            }

            protected String buildRequest(String url) {
                HttpUtils.fetchText(AppConfig.apiUrl, buildSongRequest("songs_new", 0, "", item.getId(), "", "", "", "", "", "", "", "", "", "", "", "", "", null, AppConfig.bellCategory));
                return null;
            }
        }.execute();
    }

    /**
     * Opens the store page for this package through the market scheme and falls back to the web
     * store address when no app handles that scheme. The flags open the store as a separate task
     * that is not kept in history.
     */
    public void rateApp() {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * Shares AppConfig.shareText as plain text through the system chooser, titled with the
     * share_app string.
     */
    public void shareApp() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.shareText);
        shareIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_app)));
    }

    /**
     * Rounds amount down to whole thousands before applying the percent, then rounds the product
     * down and scales back up. Example: percent 50 and amount 2500 give 2500 / 1000 = 2, then 0.5
     * * 2 = 1.0, then 1 * 1000 = 1000.
     */
    public int calculateAmount(int percent, int amount) {
        return (int) ((percent / 100.0) * (amount / 1000)) * 1000;
    }
    /**
     * The system bar background flag must be set for setStatusBarColor to take effect; the bar
     * then draws transparent over the window.
     */
    public void makeStatusBarTransparent(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
    public void configureWindow(Window window) {
    }
    /**
     * Does nothing when no AdMob ad is cached; the context must be an Activity because show needs
     * one.
     */
    public void showAdmobInterstitial(Context context) {
        if (interstitialAd != null) {
            interstitialAd.show((Activity) context);
        }
    }

    /**
     * Shared across instances. loadInterstitialAd sets it and handleAdCounter clears it when it
     * reaches an interval, so at most one ad is shown per load.
     */
    public static boolean interstitialPending = false;

    /**
     * Counts clicks only while an ad is pending. On every adInterval-th count it clears the flag
     * and shows the ad type that chooseAdType(1) picks. Example: with adInterval 3 and the counter
     * at 2, the next pending click makes it 3 and shows an ad. The click is always forwarded to
     * callback afterwards, so callback must have been set by the two-argument constructor.
     */
    public void handleAdCounter(int position, String categoryName) {
        if (interstitialPending) {
            AppConfig.adCounter++;
            // AppConfig.adCounter is global, so clicks from every helper instance add to the same
            // count.
            if (AppConfig.adCounter % AppConfig.adInterval == 0) {
                interstitialPending = false;
                String adType = AdManager.chooseAdType(1);
                switch (adType) {
                    // Arrow cases do not fall through, so each type runs only its own branch.
                    case "ETC" -> {
                        // Handle ETC ad type
                        DialogManager dialogManager = new DialogManager(context, false);
                        dialogManager.showPhotoDialog();
                        dialogManager.showDialog();
                        dialogManager.cancelButton.setOnClickListener(view -> closeDialogOnClick(dialogManager, view));
                    }
                    case "IRON" -> // Handle IRON ad type
                            showIronInterstitial();
                    case "ADMOB" -> // Handle ADMOB ad type
                            showAdmobInterstitial(context);
                    default -> {
                    }
                }
            }
        }
        callback.onCategoryClick(position, categoryName);
    }

    /**
     * Shows an ad only when IronSource reports an interstitial ready; otherwise the call is
     * skipped without notice.
     */
    public void showIronInterstitial() {
        if(IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        }
    }

    // Shares the app text directly through KakaoTalk when it is installed
    public void shareViaKakaoTalk() {
        // Builds a plain-text share and asks the package manager for every activity that accepts
        // it. The first activity whose class name starts with the prefix below is launched as an
        // explicit component in a new task. When none matches, nothing is launched and there is no
        // fallback.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_app));
        shareIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.shareText);
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!resolveInfos.isEmpty()) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                if (resolveInfo.activityInfo.name.startsWith("com.kakao.talk")) {
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    shareIntent.setComponent(componentName);
                    context.startActivity(shareIntent);
                    return;
                }
            }
        }
    }

    /**
     * Loads the key under the fixed alias, or generates it when absent, then calls
     * DatabaseHelper.getInstance with the context, which the two-argument constructor does not do.
     * callback stays null, so handleAdCounter must not be called on an instance built this way.
     */
    public RingtoneHelper(Context context) {
        boolean hasKey;
        this.context = context;
        KeyStoreHelper keyStore = new KeyStoreHelper(context);
        hasKey = keyStore.hasKey("onlinebell");
        if (hasKey){
            this.secretKey = keyStore.getKey("onlinebell", null);
        }else{
            this.secretKey = keyStore.generateKey("onlinebell", null);
        }
        DatabaseHelper.getInstance(context);
    }
    /**
     * Use this constructor when handleAdCounter is needed, since it stores the click callback; it
     * sets up the key the same way but skips the DatabaseHelper.getInstance call.
     */
    public RingtoneHelper(Context context, CategoryClickListener callback) {
        boolean hasKey;
        this.context = context;
        this.callback = callback;
        KeyStoreHelper keyStore = new KeyStoreHelper(context);
        hasKey = keyStore.hasKey("onlinebell");
        if (hasKey){
            this.secretKey = keyStore.getKey("onlinebell", null);
        }else{
            this.secretKey = keyStore.generateKey("onlinebell", null);
        }
    }
}
