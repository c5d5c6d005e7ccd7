// Stand-in for the IronSource (LevelPlay) SDK (not served): no network, no content.
package com.ironsource.mediationsdk.adunit.adapter.utility;

/**
 * Carries no data, while the real AdInfo reports details such as the ad network and revenue.
 */
public class AdInfo {
    public AdInfo() {
    }
}
