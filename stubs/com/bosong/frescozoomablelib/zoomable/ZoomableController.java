// Stand-in for frescozoomablelib (com.bosong.frescozoomablelib, not served), on the real Fresco drawee classes.
package com.bosong.frescozoomablelib.zoomable;

public interface ZoomableController {
    /** Swipe-down-to-close: called while an unzoomed image is dragged down, and when it is let go. */
    interface OnSwipeDownListener {
        void onSwipeDown(float translateY);

        void onSwipeRelease(float translateY);
    }
}
