package app.fetch;

import android.content.Context;
import android.util.Log;

import app.database.DatabaseHelper;

import app.listener.CategoryCallback;
import model.CategoryItem2;
import app.task.BackgroundTask;
import app.util.HttpUtils;

import java.util.ArrayList;

import okhttp3.RequestBody;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONObject;

public class BellCategoryTask extends BackgroundTask {

    private final String tag = getClass().getName();
    private final CategoryCallback listener;
    private final RequestBody request;
    private final ArrayList categories;
    private final DatabaseHelper database;


    public BellCategoryTask(Context baseContext, CategoryCallback listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
        this.categories = new ArrayList<CategoryItem2>();
        this.database = new DatabaseHelper(baseContext);
    }

    @Override
    protected void onPostExecute(Object result) {deliverBellCategories((String) result);}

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
        return parseBellCategories(params);
    }

    protected String parseBellCategories(String param) {
        try {
            String rawFeedsData = HttpUtils.fetchText(
                    config.AppConfig.apiUrl,
                    request
            );

            JSONObject objFeedCatS = new JSONObject(rawFeedsData);
            JSONArray objFeedCatArr = objFeedCatS.getJSONArray("onlinebell");
            // The cached categories give way only to a list that arrived.
            database.clearCategories();
            for (int i = 0; i < objFeedCatArr.length(); i++) {
                JSONObject objFeedc = objFeedCatArr.getJSONObject(i);
                String cat_id = objFeedc.getString("cid");
                String cat_name = objFeedc.getString("category_name");

                String cImg = objFeedc.getString("category_image").replace(" ","%20");
                String cImgTH = objFeedc.getString("category_image_thumb").replace(" ","%20");
                String cTotal_Wall = objFeedc.getString("category_total_wall");

                CategoryItem2 caItem = new CategoryItem2(cat_id, cat_name, cImg, cImgTH, cTotal_Wall);
                this.categories.add(caItem);
                this.database.insertCategory(caItem);
            }
        } catch (Exception e) {
            Timber.tag(tag).e(Log.getStackTraceString(e));
            return "0";
        }
        return "1";
    }

    protected void deliverBellCategories(String result) {
        listener.onEnd(String.valueOf(result), "0", "", categories);
    	super.onPostExecute(result);
    }
}
