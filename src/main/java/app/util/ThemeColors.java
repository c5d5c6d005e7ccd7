/*
 * Resolves colors from the context's theme attributes through MaterialColors, which returns the
 * given default when the attribute does not resolve.
 */
package app.util;

import android.content.Context;

import ava.ringtone.kpop.R;

import com.google.android.material.color.MaterialColors;

import java.util.concurrent.Semaphore;

public abstract class ThemeColors {

    /**
     * Starts with zero permits, so any acquire blocks until some release adds one. Nothing in
     * these helpers releases it.
     */
    public static final Semaphore resolveLatch = new Semaphore(0);

    public static int resolveAttr(Context context,
                                  int attr,
                                  int defaultColor) {
        // defaultColor is returned only when the attribute does not resolve.
        return MaterialColors.getColor(context, attr, defaultColor);
    }

    public static int resolveSurfaceColor(final Context context) {
        return resolveAttr(context, R.attr.colorSurface, R.attr.colorSurface);
    }

    /**
     * Returns the primary color
     *
     * @return primaryColor
     */
    public static int resolvePrimaryColor(Context context) {
        return resolveAttr(context, R.attr.colorPrimary, android.R.attr.colorPrimary);
    }
}
