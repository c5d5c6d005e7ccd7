package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import ava.ringtone.kpop.MyApplication;
import ava.ringtone.kpop.R;

import app.bitmap.loader.c0_2;
import app.bitmap.loader.d_2;
import app.bitmap.loader.e0_2;
import app.bitmap.loader.m_2;
import app.bitmap.loader.s_2;
import app.bitmap.loader.t_2;
import app.bitmap.loader.x_2;

import java.io.File;
import java.util.concurrent.TimeUnit;

import jb.c_2;
import jb.z_2;

/**
 * init() must run before any request method, because picasso is used without a null check.
 * shutdown() clears it again.
 */
public abstract class ImageLoader {

    private static d_2 memoryCache;
    private static t_2 picasso;
    private static z_2 httpClient;
    private static boolean enabled = true;

    private static int memoryCacheSize(Context context) {
        ActivityManager am = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memInfo);
        // This is 12% of the memory available at init time; for example, 2,000,000,000 bytes gives
        // 240,000,000. The double-to-int cast clamps at Integer.MAX_VALUE, which is reached at
        // about 17.9 GB available.
        return (int) ((memInfo.availMem * 12.0) / 100);
    }

    /**
     * Initialize Picasso image cache.
     *
     * @param context The context
     */
    public static void init(Context context) {
        memoryCache = new m_2(memoryCacheSize(context));

        // 50 * 1024 * 1024 = 52,428,800 bytes. getExternalCacheDir() can return null, and then
        // "picasso" resolves as a relative path.
        httpClient = new z_2.a_2()
                .c(new c_2(new File(context.getExternalCacheDir(), "picasso"), 50 * 1024 * 1024))
                .d(20, TimeUnit.SECONDS)
                .b();

        picasso = new t_2.b_2(context)
                .d(memoryCache)
                .c(new s_2(httpClient))
                .b(Bitmap.Config.RGB_565)
                .a();
    }

    public static void loadThumbnail(Context context, String url, final ImageView imageView) {
        if (MyApplication.isDebug) {
            hc.a_2.b("Thumbnail - initThumbnail() called with url = [" + (url == null ? "null" : url) + "]");
        }

        // A null or empty url returns without touching the view, so any earlier image stays
        // visible.
        if (ImageLoader.isEmpty(url)) {
            return;
        }

        // The listener is kept as the view's tag, which replaces any earlier tag and holds the
        // listener for as long as the view holds its tag.
        imageView.setTag(new c0_2() {
            @Override
            public void a(Bitmap loadedImage, t_2.e_2 from) {
                if (MyApplication.isDebug) {
                    hc.a_2.b("Thumbnail - onLoadingComplete() called with: url = [" + url + "], loadedImage = [" + loadedImage + " -> " + loadedImage.getWidth() + "x" + loadedImage.getHeight() + "], from = [" + from + "]");
                }
                imageView.setImageBitmap(loadedImage);
                // Fades to full opacity over 50 ms; the starting alpha is left to the caller.
                imageView.animate().setDuration(50).alpha(1).start();
            }

            @Override
            public void b(Exception e, Drawable errorDrawable) {

                hc.a_2.d(e, "Thumbnail - onBitmapFailed() called with: url = [" + url + "]");
            }

            @Override
            public void c(Drawable placeHolderDrawable) {
                if (MyApplication.isDebug) {
                    hc.a_2.b("Thumbnail - onLoadingStarted() called with: url = [" + url + "]");

                }
            }
        });
        loadPlayerThumbnail(context, url).h((c0_2) imageView.getTag());

    }

    /**
     * Same as loadThumbnail, but the bitmap is capped at listImageWidth instead of the
     * largest_width dimension.
     */
    public static void loadThumbnailSized(Context context, String url, final ImageView imageView, final int listImageWidth, final int listImageHeight) {
        if (MyApplication.isDebug) {
            hc.a_2.b("Thumbnail - initThumbnail() called with url = [" + (url == null ? "null" : url) + "]");
        }

        if (ImageLoader.isEmpty(url)) {
            return;
        }

        imageView.setTag(new c0_2() {
            @Override
            public void a(Bitmap loadedImage, t_2.e_2 from) {
                if (MyApplication.isDebug) {
                    hc.a_2.b("Thumbnail - onLoadingComplete() called with: url = [" + url + "], loadedImage = [" + loadedImage + " -> " + loadedImage.getWidth() + "x" + loadedImage.getHeight() + "], from = [" + from + "]");
                }
                imageView.setImageBitmap(loadedImage);
                imageView.animate().setDuration(50).alpha(1).start();
            }

            @Override
            public void b(Exception e, Drawable errorDrawable) {

                hc.a_2.d(e, "Thumbnail - onBitmapFailed() called with: url = [" + url + "]");
            }

            @Override
            public void c(Drawable placeHolderDrawable) {
                if (MyApplication.isDebug) {
                    hc.a_2.b("Thumbnail - onLoadingStarted() called with: url = [" + url + "]");

                }
            }
        });


        loadPlayerThumbnailSized(context, url, listImageWidth, listImageHeight).h((c0_2) imageView.getTag());

    }

    /**
     * Checks that a string is null, empty, or all characters are whitespace.
     */
    public static boolean isBlank(String string) {
        if (isEmpty(string)) return true;

        int length = string.length();
        int offset = 0;
        while (offset < length) {
            // Walks by code point, so a surrogate pair advances two chars. Only the five ASCII
            // characters below count as whitespace; other Unicode spaces count as content.
            int i = string.codePointAt(offset);
            if (!isWhitespace(i)) return false;
            offset += Character.charCount(i);
        }
        return true;
    }

    public static boolean isEmpty(String string) {
        return string == null || string.isEmpty();
    }

    public static boolean isWhitespace(int codePoint) {
        return codePoint == ' '
                || codePoint == '\t'
                || codePoint == '\n'
                || codePoint == '\f'
                || codePoint == '\r';
    }

    public static x_2 loadWithDefault(String url) {
        return loadWithPlaceholder(url, R.drawable.category_item_icon_bg);
    }

    public static x_2 loadImage(String url) {
        return request(url);
    }

    private static x_2 loadWithPlaceholder(String url, int defaultIcon) {
        // A disabled loader or a blank url still builds a request, with a null url, so the
        // placeholder drawable is shown.
        if (!enabled || isBlank(url)) {
            return picasso.k(null).i(defaultIcon).d().c(defaultIcon);
        }
        return picasso.k(url).d().c(defaultIcon);
    }

    private static x_2 request(String url) {
        if (!enabled || isBlank(url)) {
            return picasso.k(null);
        }
        return picasso.k(url);
    }

    /**
     * Requests using a resource for the image.
     */
    public static x_2 loadResource(int id) {
        return picasso.i(id).c(id);
    }

    /**
     * Thumbnail request scaled down to at most the largest_width dimension.
     */
    public static x_2 loadPlayerThumbnail(final Context context, String url) {
        return requestDefault(url).k("PICASSO_PLAYER_THUMBNAIL_TAG").l(new e0_2() {
            @Override
            public Bitmap a(Bitmap source) {
                return getBitmap(source);
            }

            @Override
            public String b() {
                return "PICASSO_PLAYER_THUMBNAIL_TRANSFORMATION_KEY";
            }

            private Bitmap getBitmap(Bitmap source) {
                // The width never exceeds the source width. For example, a 1200x800 source with a
                // 600 px limit gives 600x400.
                float maxWidth = Math.min(context.getResources().getDimension(R.dimen.largest_width), source.getWidth());
                int width = (int) maxWidth;
                int height = (int) (source.getHeight() / (source.getWidth() / maxWidth));
                Bitmap result = Bitmap.createScaledBitmap(source, width, height, true);
                // createScaledBitmap returns the source itself when the size is unchanged. Scaling
                // one pixel narrower yields a new bitmap, so the source can be recycled; for
                // example, 500x500 under a 600 px limit becomes 499x499.
                if (result == source) {
                    result = Bitmap.createScaledBitmap(source, width - 1, (int) (source.getHeight() / (source.getWidth() / (maxWidth - 1f))), true);
                    source.recycle();
                } else {
                    source.recycle();
                }
                return result;
            }
        });
    }

    public static x_2 loadPlayerThumbnailSized(final Context context, String url, final int listImageWidth, final int listImageHeight) {
        return requestSized(url, listImageWidth, listImageHeight).k("PICASSO_PLAYER_THUMBNAIL_TAG").l(new e0_2() {
            @Override
            public Bitmap a(Bitmap source) {
                return getBitmap(source);
            }

            @Override
            public String b() {
                return "PICASSO_PLAYER_THUMBNAIL_TRANSFORMATION_KEY";
            }

            private Bitmap getBitmap(Bitmap source) {
                float maxWidth = Math.min(listImageWidth, source.getWidth());
                int width = (int) maxWidth;
                int height = (int) (source.getHeight() / (source.getWidth() / maxWidth));
                Bitmap result = Bitmap.createScaledBitmap(source, width, height, true);
                if (result == source) {
                    result = Bitmap.createScaledBitmap(source, width - 1, (int) (source.getHeight() / (source.getWidth() / (maxWidth - 1f))), true);
                    source.recycle();
                } else {
                    source.recycle();
                }
                return result;
            }
        });
    }

    private static x_2 requestWithPlaceholder(String url, int defaultIcon) {
        if (!enabled || isBlank(url))
            return picasso.k(null).i(defaultIcon)
                    .c(defaultIcon);

        return picasso.k(url)
                .c(defaultIcon);
    }

    public static x_2 requestDefault(String url) {
        return requestWithPlaceholder(url, R.drawable.default_image);
    }

    public static x_2 requestSized(String url, int width, int height) {
        return requestWithSize(url, R.drawable.default_image, width, height);
    }

    private static x_2 requestWithSize(String url, int defaultIcon, int width, int height) {
        if (!enabled || isBlank(url)) {
            return picasso.k(null).i(defaultIcon)
                    .j(width, height)
                    .c(defaultIcon);
        }
        return picasso.k(url)
                .j(width, height)
                .c(defaultIcon);
    }

    public static void setIndicatorsEnabled(boolean enabled) {
        picasso.n(enabled);
    }

    public static void setEnabled(boolean enabled) {
        // Affects only requests built after this call.
        ImageLoader.enabled = enabled;
    }

    /**
     * Release resources held by Picasso.
     */
    public static void shutdown() {
        // After shutdown, init() must run again before any load.
        memoryCache = null;
        httpClient = null;

        if (picasso != null) {
            picasso.o();
            picasso = null;
        }
    }

}
