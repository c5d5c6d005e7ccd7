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
        String params = (String) param;
        return parseColors(params);
    }

    protected String parseColors(String param) {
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
                    String cId = objFeedc.getString("color_id");
                    String cName = objFeedc.getString("color_name");
                    String cCode = objFeedc.getString("color_code");
                    String cImage = objFeedc.getString("color_image").replace(" ","%20");
                    ColorItem cItem = new ColorItem(cId, cName, cCode, cImage);
                    colors.add(cItem);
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

    protected void deliverColors(String result) {
        listener.onEnd(result, successCode, message, colors);
    	super.onPostExecute(result);
    }
}
