/*
 * Fetches a category list with the given request body and hands it to a LoadListener.
 * parseCategories runs in the background, turning each data entry into a CategoryItem and
 * recording any status entry. deliverCategories then reports the "1"/"0" result, the status code
 * and message, and the list.
 */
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
    /**
     * These default to "0" and empty when the reply has no entry with a "success" key.
     */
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
        return parseCategories((String) param);
    }

    protected String parseCategories(String param) {
        try {
            String response = HttpUtils.fetchText(
                    config.AppConfig.apiUrl,
                    request
            );

            //Parse the JSON response
            JSONObject root = new JSONObject(response);
            JSONArray entries = root.getJSONArray("onlinebell");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                // Entries with a "success" key carry a status instead of data, and data and status
                // entries may share one array; if several status entries appear, the last one
                // wins.
                if (!entry.has("success")) {
                    String cId = entry.getString("cid");
                    // Only the name is HTML-unescaped; the image URLs are kept as sent, spaces
                    // included.
                    String cName = RingtoneHelper.unescapeHtml(entry.getString("category_name"));
                    String cImage = entry.getString("category_image");
                    String cImageThumb = entry.getString("category_image_thumb");
                    CategoryItem category = new CategoryItem(cId, cName, cImage, cImageThumb);
                    categories.add(category);
                } else {
                    successCode = entry.getString("success");
                    message = entry.getString("msg");
                }
            }
        } catch (Exception e) {
            Timber.tag(tag).e(Log.getStackTraceString(e));
            // The list keeps the items added before the failure and is still delivered with "0".
            return "0";
        }
        return "1";
    }

    protected void deliverCategories(String result) {
        listener.onEnd(result, successCode, message, categories);
    	super.onPostExecute(result);
    }
}
