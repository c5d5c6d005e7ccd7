// Stand-in for the AdMob SDK (not served): no network, no content.
package com.google.android.gms.ads;

/** The stand-in never has video, so the lifecycle callbacks are never called. */
public final class VideoController {
    public boolean hasVideoContent() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
