/*
 * Fetches a list of colors with the given request body and hands it to a ColorListener.
 * parseColors runs in the background, building a ColorItem for each data entry and recording any
 * status entry. deliverColors then reports the "1"/"0" result, the status code and message, and
 * the list.
 */
package app.fetch;

import android.util.Log;

import java.util.ArrayList;

import okhttp3.RequestBody;

import app.listener.ColorListener;
import model.ColorItem;
import app.task.BackgroundTask;
import app.util.HttpUtils;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONObject;

public class ColorListTask extends BackgroundTask {

    private final String tag = getClass().getName();
    private final ColorListener listener;
    private final RequestBody request;
    private final ArrayList colors;
    /**
     * These default to "0" and empty when no entry carries a "success" key.
     */
    private String successCode = "0", message = "";

    public ColorListTask(ColorListener listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
        this.colors = new ArrayList<ColorItem>();
    }

    @Override
    protected void onPostExecute(Object result) {deliverColors((String) result);}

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
        return parseColors((String) param);
    }

    protected String parseColors(String param) {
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
                // Entries with a "success" key hold the status code and message instead of a
                // color; the last such entry wins.
                if (!entry.has("success")) {
                    String cId = entry.getString("color_id");
                    String cName = entry.getString("color_name");
                    String cCode = entry.getString("color_code");
                    // Only the image URL has its spaces replaced with %20; the color code is kept
                    // as plain text.
                    String cImage = entry.getString("color_image").replace(" ","%20");
                    ColorItem color = new ColorItem(cId, cName, cCode, cImage);
                    colors.add(color);
                } else {
                    successCode = entry.getString("success");
                    message = entry.getString("msg");
                }
            }
        } catch (Exception e) {
            Timber.tag(tag).e(Log.getStackTraceString(e));
            // Any missing key or malformed reply ends here. Colors added before the failure stay
            // in the list that is delivered.
            return "0";
        }
        return "1";
    }

    protected void deliverColors(String result) {
        listener.onEnd(result, successCode, message, colors);
    	super.onPostExecute(result);
    }
}
