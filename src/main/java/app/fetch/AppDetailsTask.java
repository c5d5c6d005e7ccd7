package app.fetch;

import android.content.Context;
import android.util.Log;

import ava.ringtone.kpop.methods.RingtoneHelper;

import config.AppConfig;
import app.listener.ConfigListener;
import model.AdConfig;
import model.AdItem;
import app.model.AppDetails;
import app.model.CoupangItem;
import app.task.BackgroundTask;
import app.util.HttpUtils;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDetailsTask extends BackgroundTask {

    private final String tag = getClass().getName();
    private final ConfigListener listener;
    private String message = "", successCode = "0";
    private final RingtoneHelper api;

    public AppDetailsTask(Context baseContext, ConfigListener listener) {
        this.listener = listener;
        this.api = new RingtoneHelper(baseContext);
    }

    @Override
    protected void onPostExecute(Object result) {deliverAppDetails((String) result);}

    @Override
    protected void onError(Exception e) {

    }

    @Override
    protected void onPreExecute() {
        this.listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object param) {
        String params = (String) param;
        return parseAppDetails(params);
    }

    protected String parseAppDetails(String param) {
        try {
            String rawappData = HttpUtils.fetchText(
                    AppConfig.apiUrl,
                    api.buildSongRequest("app_details", 0, "", "", "",
                            "", "", "", "", "", "",
                            "", "", "", "", "", "",
                            null, AppConfig.bellCategory)

            );

            JSONObject jObjS = new JSONObject(rawappData);
            if (jObjS.has("onlinebell")) {
                JSONArray jArr = jObjS.getJSONArray("onlinebell");

                // looping through all app detail entries
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject c = jArr.getJSONObject(i);
                    if (!c.has("success")) {
                        AppConfig.appId = c.getString("app_id");
                        AppConfig.packageName = c.getString("package_name");
                        AppConfig.fcmKey = c.getString("fcm_key");

                        String inter_ad_click = c.getString("interstital_ad_click");
                        if (!inter_ad_click.isEmpty())
                            AppConfig.adInterval = Integer.parseInt(c.getString("interstital_ad_click"));
                        AppConfig.adIndex = c.getInt("ad_idx");
                        AppConfig.company = c.getString("company");
                        AppConfig.email = c.getString("email");
                        AppConfig.website = c.getString("website");
                        AppConfig.contact = c.getString("contact");
                        AppConfig.purchaseCode = c.getString("purchase_code");
                        AppConfig.onlineBellsKey = c.getString("onlinebells_key");
                        AppConfig.privacyPolicy = c.getString("privacy_policy");

                        String strAdmobID = c.getString("admob_id");
                        String[] admob_AD_ID = strAdmobID.split("\\|");

                        AppConfig.admobFirstId = admob_AD_ID[0];
                        AppConfig.admobSecondId = admob_AD_ID[1];
                        AppConfig.admobThirdId = admob_AD_ID[2];

                        if (admob_AD_ID.length == 4) {
                            AppConfig.admobFourthId = admob_AD_ID[3];
                        } else if (admob_AD_ID.length == 5) {
                            AppConfig.admobFourthId = admob_AD_ID[3];
                            AppConfig.admobFifthId = admob_AD_ID[4];
                        }

                        // reward id
                        String reward_id = c.getString("reward_id");
                        if (!reward_id.isEmpty()) {
                            String[] rewardID = reward_id.split("\\|");
                            AppConfig.rewardIds = rewardID;
                        } else {
                            AppConfig.rewardIds = new String[0];
                        }

                        // admob_app_open_id
                        String app_open_id = c.getString("admob_app_open_id");
                        if (!app_open_id.isEmpty()) {
                            AppConfig.admobAppOpenId = c.getString("admob_app_open_id");
                        }

                        String strFBAdID = c.getString("fb_id");
                        String[] facebook_AD_ID = strFBAdID.split("\\|");
                        AppConfig.fbFirstId = facebook_AD_ID[0];
                        AppConfig.fbSecondId = facebook_AD_ID[1];
                        AppConfig.fbThirdId = facebook_AD_ID[2];
                        if (facebook_AD_ID.length > 3)
                            AppConfig.fbFourthId = facebook_AD_ID[3];

                        AppConfig.fLink = c.getString("f_link");
                        String allValues[] = AppConfig.fLink.split("::");

                        for (String str : allValues) {
                            String val[] = str.split("\\|");
                            AdItem at = new AdItem();
                            int index = Integer.parseInt(val[0]);
                            at.type = index;
                            at.link = val[1];
                            at.imageUrl = val[2];

                            if (index == 1)
                                AppConfig.middleAdItems.add(at);
                            else if (index == 2)
                                AppConfig.imageAdsForAction2.add(at);
                            else if (index == 3)
                                AppConfig.imageAdsForAction3.add(at);
                            else if (index == 4)
                                AppConfig.exitAdItems.add(at);
                            else if (index == 5)
                                AppConfig.imageAdsForAction5.add(at);
                            else if (index == 6)
                                AppConfig.imageAdsForAction6.add(at);
                            else if (index == 8)
                                AppConfig.popupAdItems.add(at);
                        }

                        String jsonStr = c.getJSONArray("ad_type").toString();

                        JSONArray jsonArray = new JSONArray(jsonStr);
                        AppConfig.adTypesJson = jsonArray.toString();
                        // only the first ten ad type entries are read
                        for (int x = 0; x < 10; x++) {
                            AdConfig xx = AdConfig.fromJson(jsonArray.getJSONObject(x));
                            AppConfig.adConfigs.add(xx);
                        }

                        String list_per_ad = c.getString("list_per_ad");
                        if (!list_per_ad.isEmpty())
                            AppConfig.adSpacing = Integer.parseInt(c.getString("list_per_ad"));

                        AppConfig.ironSourceAppKey = c.getString("iron_app_key");
                        AppConfig.ironUserId = c.getString("iron_user_id");

                        AppConfig.shareText = c.getString("share_text");
                        AppConfig.coupangLink = c.getString("coupang_link");
                        String[] strArr = AppConfig.coupangLink.split("\\|");
                        int ii = 0;

                        // exactly ten coupang entries, numbered from 1
                        for (int k = 0; k < 10; k++) {
                            ii = ii + 1;
                            String[] linkBody = strArr[k].split("::");
                            CoupangItem st = new CoupangItem(ii, linkBody);
                            AppConfig.coupangItems.add(st);
                        }

                        AppConfig.coupangScriptStart = c.getString("coupang_srcript_start");
                        AppConfig.coupangScriptEnd = c.getString("coupang_srcript_end");
                        AppConfig.coupangWarning = c.getString("coupang_warning");

                        // The update prompt SplashActivity shows: on when "update_enabled" is 1 and
                        // "latest_version_code" differs from the installed version code. A reply
                        // without these fields leaves it off.
                        AppConfig.updateEnabled = c.optInt("update_enabled") == 1;
                        AppConfig.latestVersionCode = c.optString("latest_version_code");
                        AppConfig.updateMessage = c.optString("update_message");
                        AppConfig.updateUrl = c.optString("update_url");
                        AppConfig.updateCancelable = c.optInt("update_cancelable") == 1;

                        int ring = c.getInt("use_solution");
                        if (ring == 1) {
                            AppConfig.useRingtones = true;
                            AppConfig.useWallpapers = false;
                        } else if (ring == 2) {
                            AppConfig.useRingtones = false;
                            AppConfig.useWallpapers = true;
                        }
                        // The ringtone/wallpaper tabs of both homes lead to the other part, so they
                        // show only when both parts are used.
                        AppConfig.tabsEnabled = AppConfig.showTabLayout = AppConfig.useRingtones && AppConfig.useWallpapers;

                        int ring_cat_s = c.getInt("use_bell_category");
                        AppConfig.useRingtoneCategory = AppConfig.useRingtones && ring_cat_s == 0;

                        int wall_cat_s = c.getInt("use_wallpaper_category");
                        AppConfig.useWallpaperCategory = AppConfig.useWallpapers && wall_cat_s == 0;

                        if (!c.getString("bell_category").isEmpty())
                            AppConfig.bellCategory = c.getString("bell_category");

                        if (!c.getString("wallpaper_category").isEmpty())
                            AppConfig.wallpaperCategory = c.getString("wallpaper_category");

                        int ring_m_m_s = c.getInt("use_bell_more_menu");
                        if (ring_m_m_s == 0 && !c.getString("bell_more_menu_url").isEmpty()) {
                            AppConfig.useBellMoreMenu = true;
                            AppConfig.bellMoreMenuUrl = c.getString("bell_more_menu_url");
                        } else {
                            AppConfig.useBellMoreMenu = false;
                        }

                        int wall_m_m_s = c.getInt("use_wallpaper_more_menu");
                        if (wall_m_m_s == 0 && !c.getString("wallpaper_more_menu_url").isEmpty()) {
                            AppConfig.useWallpaperMoreMenu = true;
                            AppConfig.wallpaperMoreMenuUrl = c.getString("wallpaper_more_menu_url");
                        } else {
                            AppConfig.useWallpaperMoreMenu = false;
                        }

                        String use_ring = String.valueOf(AppConfig.useRingtones),
                                use_wallpaper = String.valueOf(AppConfig.useWallpapers),
                                use_ring_cat = String.valueOf(AppConfig.useRingtoneCategory),
                                use_wall_cat = String.valueOf(AppConfig.useWallpaperCategory);

                        String use_ring_option = String.valueOf(AppConfig.useRingtoneOption),
                                use_wall_option = String.valueOf(AppConfig.useWallpaperOption);

                        String bell_category = AppConfig.bellCategory;
                        String wall_category = AppConfig.wallpaperCategory;

                        String use_ring_more_menu = String.valueOf(AppConfig.useBellMoreMenu),
                                use_wall_more_menu = String.valueOf(AppConfig.useWallpaperMoreMenu);

                        String r_more_menu = String.valueOf(AppConfig.bellMoreMenuUrl);
                        String w_more_menu_val = String.valueOf(AppConfig.wallpaperMoreMenuUrl);

                        String app_id = AppConfig.appId;
                        String app_package_name = c.getString("package_name");
                        String admob_banner_id = AppConfig.admobFirstId;
                        String admob_d = AppConfig.admobSecondId;
                        String admob_g = AppConfig.admobThirdId;
                        String admob_h = AppConfig.admobFourthId;
                        String fb_banner_id = AppConfig.fbFirstId;
                        String fb_d = AppConfig.fbSecondId;
                        String fb_g = AppConfig.fbThirdId;
                        String fb_h = AppConfig.fbFourthId;
                        String privacy_policy_url = c.getString("privacy_policy");
                        String admob_app_open_id = AppConfig.admobAppOpenId;
                        String admob_i = AppConfig.admobFifthId;
                        String fcm_key = AppConfig.fcmKey;
                        String iron_src_user_id = AppConfig.ironUserId;
                        String iron_app_key = AppConfig.ironSourceAppKey;
                        String inter_ad_click_val = String.valueOf(AppConfig.adInterval);
                        String ad_types = AppConfig.adTypesJson;
                        String f_link_val = AppConfig.fLink;
                        String share_text = AppConfig.shareText;
                        String ad_active_idx = String.valueOf(AppConfig.adIndex);

                        Timber.tag("USE_WALLPAPER_CAT_NO").d(AppConfig.wallpaperCategory);

                        AppConfig.settings = new AppDetails(app_id, app_package_name, ad_active_idx,
                                admob_banner_id, admob_app_open_id, admob_d, admob_g, admob_h,
                                admob_i, fb_banner_id, fb_d, fb_g, fb_h, fcm_key,
                                iron_src_user_id, iron_app_key, inter_ad_click_val,
                                ad_types, f_link_val, privacy_policy_url, share_text,
                                use_ring, use_wallpaper, use_ring_cat, use_wall_cat,
                                use_ring_option, use_wall_option, bell_category, wall_category,
                                use_ring_more_menu, use_wall_more_menu, r_more_menu, w_more_menu_val
                        );
                    } else {
                        successCode = c.getString("success");
                        message = c.getString("msg");
                    }
                }
            }
        } catch (Exception e) {
            Timber.tag(tag).e(Log.getStackTraceString(e));
            return "0";
        }
        return "1";
    }

    protected void deliverAppDetails(String result) {
        listener.onEnd(result, successCode, message);
    	super.onPostExecute(result);
    }
}
