/*
 * Gives MyApplication one static entry point that prepares Fresco before any drawee view exists.
 */
package util;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Start-up work MyApplication runs before any screen is shown. Fresco is the one library that
 * nothing else initializes: WallPaperDetailsActivity inflates a ZoomableDraweeView (a Fresco
 * drawee view) and builds its controller with Fresco.newDraweeControllerBuilder(), both of which
 * need Fresco initialized first.
 */
public class AppInitializer {

    /**
     * Private, so the class is only used through its static method.
     */
    private AppInitializer() {
    }

    /**
     * Initializes Fresco with its default image pipeline.
     *
     * @param context The application context
     */
    public static void init(Context context) {
        // Must run before any Fresco view is inflated or any controller builder is requested. A
        // drawee created earlier finds no initialized pipeline.
        Fresco.initialize(context);
    }
}
