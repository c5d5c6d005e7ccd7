// Stand-in for the AdMob SDK (not served): no network, no content.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;

/** An empty view: the stand-in media has nothing to show. */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored: nothing is drawn, unlike AdMob's MediaView.
     */
    public void setMediaContent(MediaContent mediaContent) {
    }
}
