/*
 * Plain holder for one ad slot, filled by fromJson from one entry of the server's ad settings. Its
 * fields are public and can be changed after parsing.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad slot of the server's ad_type list: whether it is on, the chance in percent (0 to 100)
 * that it shows, and the network that fills it ("admob", "iron", "coupang" or another value).
 */
public class AdConfig {

    public boolean enabled;
    public int percent;
    public String network;

    /**
     * Reads the keys enabled, percent and network; a missing or mistyped key throws.
     */
    public static AdConfig fromJson(JSONObject json) throws JSONException {
        AdConfig adConfig = new AdConfig();
        // org.json is lenient here. getBoolean also accepts the strings "true" and "false" in any
        // case, and getInt accepts numeric strings and decimals, truncating them: "75.0" gives 75.
        adConfig.enabled = json.getBoolean("enabled");
        adConfig.percent = json.getInt("percent");
        adConfig.network = json.getString("network");
        return adConfig;
    }
}
