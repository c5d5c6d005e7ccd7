// Stand-in for the IronSource (LevelPlay) SDK (not served): no network, no content.
package com.ironsource.mediationsdk;

public class ISBannerSize {
    /**
     * These sizes carry no dimensions, while the real BANNER is 320 by 50.
     */
    public static final ISBannerSize BANNER = new ISBannerSize();
    public static final ISBannerSize SMART = new ISBannerSize();

    private ISBannerSize() {
    }
}
