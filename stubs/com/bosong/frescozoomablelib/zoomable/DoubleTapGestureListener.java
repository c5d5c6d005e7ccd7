// Stand-in for frescozoomablelib (com.bosong.frescozoomablelib, not served), on the real Fresco drawee classes.
package com.bosong.frescozoomablelib.zoomable;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** A double tap zooms in at the tapped point, or back out if the image is already zoomed. */
public class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final ZoomableDraweeView draweeView;

    public DoubleTapGestureListener(ZoomableDraweeView zoomableDraweeView) {
        this.draweeView = zoomableDraweeView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        draweeView.toggleZoom(e.getX(), e.getY());
        return true;
    }
}
