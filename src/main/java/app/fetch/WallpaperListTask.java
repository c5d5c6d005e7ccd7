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
    private final ArrayList favList;
    private int pageNumber = -1;

    public WallpaperListTask(WallpaperListener listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
        this.favList = new ArrayList<Wallpaper>();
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
        String params = (String) param;
        return parseWallpapers(params);
    }

    protected String parseWallpapers(String param) {
        String rawFeedsData = HttpUtils.fetchText(
                config.AppConfig.apiUrl,
                request
        );
        try {
            JSONObject objFeedTrendS = new JSONObject(rawFeedsData);
            JSONArray objFeedTrendArr = objFeedTrendS.getJSONArray("onlinebell");
            for (int i = 0; i < objFeedTrendArr.length(); i++) {

                JSONObject objFeedc = objFeedTrendArr.getJSONObject(i);

                if (objFeedc.has("num")) {
                    String num = objFeedc.getString("num");
                    this.pageNumber = Integer.parseInt(num);
                }

                String wId = objFeedc.getString("id");

                String cid = objFeedc.getString("cid");
                String catName = objFeedc.getString("category_name");

                String wImage = objFeedc.getString("wallpaper_image").replace(" ", "%20");
                String wImageTB = objFeedc.getString("wallpaper_image_thumb").replace(" ", "%20");
                String wPh = "";

                String t_views = objFeedc.getString("total_views");

                String total_rate = objFeedc.getString("total_rate");
                String rate_avg = objFeedc.getString("rate_avg");
                String wall_tags = objFeedc.getString("wall_tags");
                String wType = objFeedc.getString("wallpaper_type");
                String wColors = objFeedc.getString("wall_colors");

                boolean isFavourite = objFeedc.getBoolean("is_favorite");

                Wallpaper wItem = new Wallpaper(wId, cid, catName, wImage, wImageTB, wColors,
                        t_views, total_rate, rate_avg, wPh, wall_tags, wType, isFavourite);

                this.favList.add(wItem);
            }
        } catch (Exception e) {
            Timber.tag(tag).e(Log.getStackTraceString(e));
            return "0";
        }
        return "1";
    }

    protected void deliverWallpapers(String result) {
        listener.onEnd(String.valueOf(result), "0", "", favList, this.pageNumber);
    	super.onPostExecute(result);
    }
}
