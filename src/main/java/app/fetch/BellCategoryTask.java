/*
 * Fetches the ringtone category list with a request body built by the caller, stores each category
 * in the local database and hands the list to a CategoryCallback. parseBellCategories runs in the
 * background and returns "1" or "0". deliverBellCategories passes that result and the collected
 * list to the listener, always with "0" and an empty message as the status.
 */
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
    /**
     * Filled on the background thread and handed to the listener afterwards; items parsed before a
     * failure stay in it.
     */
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
        return parseBellCategories((String) param);
    }

    protected String parseBellCategories(String param) {
        try {
            String response = HttpUtils.fetchText(
                    config.AppConfig.apiUrl,
                    request
            );

            JSONObject root = new JSONObject(response);
            JSONArray entries = root.getJSONArray("onlinebell");
            // The cached categories give way only to a list that arrived.
            database.clearCategories();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                String cat_id = entry.getString("cid");
                String cat_name = entry.getString("category_name");

                // Spaces in both image URLs become %20; other characters are left as they are.
                String cImg = entry.getString("category_image").replace(" ","%20");
                String cImgTH = entry.getString("category_image_thumb").replace(" ","%20");
                String cTotal_Wall = entry.getString("category_total_wall");

                CategoryItem2 category = new CategoryItem2(cat_id, cat_name, cImg, cImgTH, cTotal_Wall);
                // Each category goes both to the list and to the database, in the same order as
                // the reply.
                this.categories.add(category);
                this.database.insertCategory(category);
            }
        } catch (Exception e) {
            Timber.tag(tag).e(Log.getStackTraceString(e));
            return "0";
        }
        return "1";
    }

    protected void deliverBellCategories(String result) {
        listener.onEnd(result, "0", "", categories);
    	super.onPostExecute(result);
    }
}
