package h9;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;

/**
 * Handles requests with a nonzero e or an android.resource URI.
 */
class z_2 extends y_2 {
    private final Context a;

    z_2(Context context) {
        this.a = context;
    }

    /**
     * The URI scheme is only checked when e is zero.
     */
    @Override public boolean c(w_2 data) {
        if (data.e != 0) {
            return true;
        }
        return ContentResolver.SCHEME_ANDROID_RESOURCE.equals(data.d.getScheme());
    }

    @Override public a_2 f(w_2 data, int networkPolicy)
            throws FileNotFoundException {
        Resources res = f0_2.m(a, data);
        int id = f0_2.l(res, data);
        // The bitmap is always tagged DISK.
        return new a_2(j(res, id, data), t_2.e_2.DISK);
    }

    // Decodes bounds first when sampling is needed, then decodes the bitmap itself
    private static Bitmap j(Resources resources, int id, w_2 data) {
        BitmapFactory.Options options = d(data);

        // The first decode fills options so b can adjust them before the second decode uses them.
        if (g(options)) {
            BitmapFactory.decodeResource(resources, id, options);
            b(data.h, data.i, options, data);
        }

        return BitmapFactory.decodeResource(resources, id, options);
    }
}
