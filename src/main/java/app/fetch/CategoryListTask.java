package app.fetch;

import android.util.Log;

import ava.ringtone.kpop.methods.RingtoneHelper;

import app.listener.LoadListener;
import app.model.CategoryItem;
import app.task.BackgroundTask;
import app.util.HttpUtils;

import java.util.ArrayList;

import okhttp3.RequestBody;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListTask extends BackgroundTask {

    private final String tag = getClass().getName();
    private final LoadListener listener;
    private final RequestBody request;
    private final ArrayList categories;
    private String successCode = "0", message = "";

    public CategoryListTask(LoadListener listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
        this.categories = new ArrayList<CategoryItem>();
    }

    @Override
    protected void onPostExecute(Object result) {deliverCategories((String) result);}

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
        return parseCategories(params);
    }

    protected String parseCategories(String param) {
        try {
            String rawFeedsData = HttpUtils.fetchText(
                    config.AppConfig.apiUrl,
                    request
            );

            //Parse the JSON response
            JSONObject objFeedTrendS = new JSONObject(rawFeedsData);
            JSONArray objFeedTrendArr = objFeedTrendS.getJSONArray("onlinebell");
            for (int i = 0; i < objFeedTrendArr.length(); i++) {
                JSONObject objFeedc = objFeedTrendArr.getJSONObject(i);
                if (!objFeedc.has("success")) {
                    String cId = objFeedc.getString("cid");
                    String cName = RingtoneHelper.unescapeHtml(objFeedc.getString("category_name"));
                    String cImage = objFeedc.getString("category_image");
                    String cImageThumb = objFeedc.getString("category_image_thumb");
                    CategoryItem cTrend = new CategoryItem(cId, cName, cImage, cImageThumb);
                    categories.add(cTrend);
                } else {
                    successCode = objFeedc.getString("success");
                    message = objFeedc.getString("msg");
                }
            }
        } catch (Exception e) {
            Timber.tag(tag).e(Log.getStackTraceString(e));
            return "0";
        }
        return "1";
    }

    protected void deliverCategories(String result) {
        listener.onEnd(result, successCode, message, categories);
    	super.onPostExecute(result);
    }
}
