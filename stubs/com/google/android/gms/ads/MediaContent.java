// Stand-in for the AdMob SDK (not served): no network, no content.
package com.google.android.gms.ads;

public interface MediaContent {
    VideoController getVideoController();
}
