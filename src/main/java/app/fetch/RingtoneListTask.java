/*
 * Fetches a page of ringtones with the given request body and hands them to a SongLoadCallback.
 * parseRingtones runs in the background, building a Ringtone from fifteen fields of each data
 * entry and recording any status entry. deliverRingtones then passes the "1"/"0" result, the
 * status code and message, and the list to the listener.
 */
package app.fetch;

import android.util.Log;

import java.util.ArrayList;

import okhttp3.RequestBody;

import app.listener.SongLoadCallback;
import model.Ringtone;
import app.task.BackgroundTask;
import app.util.HttpUtils;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONObject;

public class RingtoneListTask extends BackgroundTask {

    private final String tag = getClass().getName();
    private final SongLoadCallback listener;
    private final RequestBody request;
    /**
     * These stay "0" and empty unless the reply holds an entry with a "success" key.
     */
    private String successCode = "0", message = "";
    private final ArrayList ringtones;

    public RingtoneListTask(SongLoadCallback listener, RequestBody request) {
        this.listener = listener;
        this.ringtones = new ArrayList<Ringtone>();
        this.request = request;
    }

    @Override
    protected void onPostExecute(Object result) {deliverRingtones((String) result);}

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
        return parseRingtones((String) param);
    }

    protected String parseRingtones(String param) {
        // The fetch sits outside the try, so an exception it throws leaves this method instead of
        // becoming "0"; only parsing failures are caught.
        String response = HttpUtils.fetchText(
                config.AppConfig.apiUrl,
                request);
        try {
            JSONObject root = new JSONObject(response);
            JSONArray entries = root.getJSONArray("onlinebell");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                // Entries carrying "success" are status, not ringtones; data and status entries
                // may share one array.
                if (!entry.has("success")) {
                    String tid = entry.getString("id");
                    String cat_id = entry.getString("cat_id");
                    String track_title = entry.getString("title");
                    String track_id = entry.getString("ringtone_id");
                    String track_url = entry.getString("url");
                    String total_view = entry.getString("total_views");
                    String total_download = entry.getString("total_download");

                    // Category fields are repeated on every ringtone entry. All fifteen keys must
                    // be present, or the parse stops with "0" and keeps only the ringtones already
                    // added.
                    String c_id = entry.getString("cid");
                    String catName = entry.getString("category_name");
                    String cImg = entry.getString("category_image");
                    String cImgTH = entry.getString("category_image_thumb");

                    String t_author = entry.getString("author");
                    String t_licence = entry.getString("licence");
                    String t_author_url = entry.getString("author_url");
                    String t_licence_url = entry.getString("licence_url");

                    // The constructor takes only strings in a fixed order, so the argument order
                    // here must match the Ringtone constructor.
                    Ringtone song = new Ringtone(tid, cat_id, track_title, track_id, track_url, total_view, total_download, c_id, catName, cImg, cImgTH, t_author, t_licence, t_author_url, t_licence_url);
                    this.ringtones.add(song);
                } else {
                    // If several status entries appear, the last one's code and message are
                    // delivered.
                    successCode = entry.getString("success");
                    message = entry.getString("msg");
                }
            }
        } catch (Exception e) {
            Timber.tag(tag).e(Log.getStackTraceString(e));
            return "0";
        }
        return "1";
    }

    protected void deliverRingtones(String result) {
        listener.onEnd(result, successCode, message, ringtones);
    	super.onPostExecute(result);
    }
}
