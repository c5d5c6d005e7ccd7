// Stand-in for the Facebook Audience Network SDK (not served): no network, no content.
package com.facebook.ads;

/** Only passed through to the load config; the stand-in does not use it. */
public class RewardData {
    public RewardData(String userId, String currency, int amount) {
    }
}
