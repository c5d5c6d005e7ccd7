/*
 * Fetches a page of wallpapers with the given request body and hands them to a WallpaperListener,
 * together with a page number read from the reply. parseWallpapers runs in the background and
 * returns "1" or "0". deliverWallpapers reports that result with a fixed "0" status and an empty
 * message, since no status entries are read.
 */
package app.fetch;

import android.util.Log;

import java.util.ArrayList;

import okhttp3.RequestBody;

import app.listener.WallpaperListener;
import model.Wallpaper;
import app.task.BackgroundTask;
import app.util.HttpUtils;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallpaperListTask extends BackgroundTask {

    private final String tag = getClass().getName();
    private final WallpaperListener listener;
    private final RequestBody request;
    private final ArrayList wallpapers;
    /**
     * Stays -1 when no entry carries "num"; otherwise the last "num" seen wins.
     */
    private int pageNumber = -1;

    public WallpaperListTask(WallpaperListener listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
        this.wallpapers = new ArrayList<Wallpaper>();
    }

    @Override
    protected void onPostExecute(Object result) {deliverWallpapers((String) result);}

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
        return parseWallpapers((String) param);
    }

    protected String parseWallpapers(String param) {
        // The fetch sits outside the try, so anything it throws leaves this method rather than
        // turning into "0".
        String response = HttpUtils.fetchText(
                config.AppConfig.apiUrl,
                request
        );
        try {
            JSONObject root = new JSONObject(response);
            JSONArray entries = root.getJSONArray("onlinebell");
            for (int i = 0; i < entries.length(); i++) {

                JSONObject entry = entries.getJSONObject(i);

                // Any entry may carry "num", but that entry must still hold every wallpaper key
                // read below, or the parse stops.
                if (entry.has("num")) {
                    String num = entry.getString("num");
                    // A non-numeric "num" throws NumberFormatException, and the task returns "0".
                    this.pageNumber = Integer.parseInt(num);
                }

                String wId = entry.getString("id");

                String cid = entry.getString("cid");
                String catName = entry.getString("category_name");

                String wImage = entry.getString("wallpaper_image").replace(" ", "%20");
                String wImageTB = entry.getString("wallpaper_image_thumb").replace(" ", "%20");
                // Always empty here, and passed to the Wallpaper constructor in that form.
                String wPh = "";

                String t_views = entry.getString("total_views");

                String total_rate = entry.getString("total_rate");
                String rate_avg = entry.getString("rate_avg");
                String wall_tags = entry.getString("wall_tags");
                String wType = entry.getString("wallpaper_type");
                String wColors = entry.getString("wall_colors");

                // org.json getBoolean accepts a JSON boolean or the strings "true"/"false" in any
                // letter case; anything else throws and fails the parse.
                boolean isFavourite = entry.getBoolean("is_favorite");

                Wallpaper wallpaper = new Wallpaper(wId, cid, catName, wImage, wImageTB, wColors,
                        t_views, total_rate, rate_avg, wPh, wall_tags, wType, isFavourite);

                this.wallpapers.add(wallpaper);
            }
        } catch (Exception e) {
            Timber.tag(tag).e(Log.getStackTraceString(e));
            return "0";
        }
        return "1";
    }

    protected void deliverWallpapers(String result) {
        // The status is always "0" and empty because this parser reads no "success" entries; the
        // page number is passed along with the list.
        listener.onEnd(result, "0", "", wallpapers, this.pageNumber);
    	super.onPostExecute(result);
    }
}
