/*
 * Wraps one shared Picasso instance for loading images into views and for building image requests
 * with placeholders, error images, resizing and width-capping transforms. init must run before any
 * other method: it sets up a memory cache sized from available RAM, an OkHttp client with a 50 MiB
 * external disk cache, and the Picasso that uses both. shutdown releases them and leaves picasso
 * null until init runs again. setEnabled switches every request builder to load nothing, which
 * leaves only the placeholders. The loadThumbnail methods keep their Picasso Target on the
 * ImageView's tag and cancel the earlier one before starting a new load.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import ava.ringtone.kpop.MyApplication;
import ava.ringtone.kpop.R;

import com.squareup.picasso.Target;
import com.squareup.picasso.Cache;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import timber.log.Timber;

public abstract class ImageLoader {

    /**
     * All three are set by init and cleared by shutdown; the loader methods dereference picasso
     * directly.
     */
    private static Cache memoryCache;
    private static Picasso picasso;
    private static OkHttpClient httpClient;
    /**
     * When false, every request builder loads null, so no network request is made.
     */
    private static boolean enabled = true;

    private static int memoryCacheSize(Context context) {
        ActivityManager am = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memInfo);
        // Takes 12% of currently available memory: 1,000,000,000 bytes available gives
        // 120,000,000. The cast narrows any double above Integer.MAX_VALUE down to
        // Integer.MAX_VALUE.
        return (int) ((memInfo.availMem * 12.0) / 100);
    }

    /**
     * Initialize Picasso image cache.
     *
     * @param context The context
     */
    public static void init(Context context) {
        memoryCache = new LruCache(memoryCacheSize(context));

        // Files go under a "picasso" folder in the external cache directory, up to 50 × 1024 ×
        // 1024 bytes. Each call, redirects included, must finish within 20 seconds.
        httpClient = new OkHttpClient.Builder()
                .cache(new okhttp3.Cache(new File(context.getExternalCacheDir(), "picasso"), 50 * 1024 * 1024))
                .callTimeout(20, TimeUnit.SECONDS)
                .build();

        // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel.
        picasso = new Picasso.Builder(context)
                .memoryCache(memoryCache)
                .downloader(new OkHttp3Downloader(httpClient))
                .defaultBitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static void loadThumbnail(Context context, String url, final ImageView imageView) {
        if (MyApplication.isDebug) {
            Timber.d("Thumbnail - initThumbnail() called with url = [" + (url == null ? "null" : url) + "]");
        }

        // Null or empty URLs leave the view untouched. A whitespace-only URL gets past this check
        // and, through requestDefault, loads null with the default placeholder.
        if (ImageLoader.isEmpty(url)) {
            return;
        }

        // The listener is kept as the view's tag, which replaces any earlier tag and holds the
        // listener for as long as the view holds its tag. A load still running for the view's
        // earlier url is cancelled, so its image can't land after this one.
        if (imageView.getTag() instanceof Target) picasso.cancelRequest((Target) imageView.getTag());
        // Picasso keeps only a weak reference to a Target, so the tag is what keeps this callback
        // alive until the load ends.
        imageView.setTag(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap loadedImage, Picasso.LoadedFrom from) {
                if (MyApplication.isDebug) {
                    Timber.d("Thumbnail - onLoadingComplete() called with: url = [" + url + "], loadedImage = [" + loadedImage + " -> " + loadedImage.getWidth() + "x" + loadedImage.getHeight() + "], from = [" + from + "]");
                }
                imageView.setImageBitmap(loadedImage);
                // Fades the view to full opacity in 50 ms; a view that starts at alpha 0 appears
                // gradually.
                imageView.animate().setDuration(50).alpha(1).start();
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                Timber.e(e, "Thumbnail - onBitmapFailed() called with: url = [" + url + "]");
                imageView.setImageDrawable(errorDrawable);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                if (MyApplication.isDebug) {
                    Timber.d("Thumbnail - onLoadingStarted() called with: url = [" + url + "]");

                }
                imageView.setImageDrawable(placeHolderDrawable);
            }
        });
        loadPlayerThumbnail(context, url).into((Target) imageView.getTag());

    }

    public static void loadThumbnailSized(Context context, String url, final ImageView imageView, final int listImageWidth, final int listImageHeight) {
        if (MyApplication.isDebug) {
            Timber.d("Thumbnail - initThumbnail() called with url = [" + (url == null ? "null" : url) + "]");
        }

        if (ImageLoader.isEmpty(url)) {
            return;
        }

        // The same tag and cancel scheme as loadThumbnail; the view's earlier request is dropped
        // before the new Target is set.
        if (imageView.getTag() instanceof Target) picasso.cancelRequest((Target) imageView.getTag());
        imageView.setTag(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap loadedImage, Picasso.LoadedFrom from) {
                if (MyApplication.isDebug) {
                    Timber.d("Thumbnail - onLoadingComplete() called with: url = [" + url + "], loadedImage = [" + loadedImage + " -> " + loadedImage.getWidth() + "x" + loadedImage.getHeight() + "], from = [" + from + "]");
                }
                imageView.setImageBitmap(loadedImage);
                imageView.animate().setDuration(50).alpha(1).start();
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                Timber.e(e, "Thumbnail - onBitmapFailed() called with: url = [" + url + "]");
                imageView.setImageDrawable(errorDrawable);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                if (MyApplication.isDebug) {
                    Timber.d("Thumbnail - onLoadingStarted() called with: url = [" + url + "]");

                }
                imageView.setImageDrawable(placeHolderDrawable);
            }
        });


        // resize fixes the decoded size at width by height first; the transform then caps the
        // width at listImageWidth.
        loadPlayerThumbnailSized(context, url, listImageWidth, listImageHeight).into((Target) imageView.getTag());

    }

    /**
     * Checks that a string is null, empty, or all characters are whitespace.
     */
    public static boolean isBlank(String string) {
        if (isEmpty(string)) return true;

        int length = string.length();
        int offset = 0;
        // Steps by code point, so a surrogate pair advances two chars. Only the five ASCII
        // characters in isWhitespace count: "  \t" is blank, while " a" returns false at offset 1.
        while (offset < length) {
            int codePoint = string.codePointAt(offset);
            if (!isWhitespace(codePoint)) return false;
            offset += Character.charCount(codePoint);
        }
        return true;
    }

    public static boolean isEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Other Unicode spaces, such as a no-break space, are not treated as whitespace here.
     */
    public static boolean isWhitespace(int codePoint) {
        return codePoint == ' '
                || codePoint == '\t'
                || codePoint == '\n'
                || codePoint == '\f'
                || codePoint == '\r';
    }

    public static RequestCreator loadWithDefault(String url) {
        return loadWithPlaceholder(url, R.drawable.category_item_icon_bg);
    }

    public static RequestCreator loadImage(String url) {
        return request(url);
    }

    private static RequestCreator loadWithPlaceholder(String url, int defaultIcon) {
        if (!enabled || isBlank(url)) {
            // Loading a null path makes no request and only shows the placeholder. fit() sizes the
            // request to the target view, so it works only with into(ImageView).
            return picasso.load((String) null).placeholder(defaultIcon).fit().error(defaultIcon);
        }
        return picasso.load(url).fit().error(defaultIcon);
    }

    private static RequestCreator request(String url) {
        if (!enabled || isBlank(url)) {
            return picasso.load((String) null);
        }
        return picasso.load(url);
    }

    /**
     * Requests using a resource for the image.
     */
    public static RequestCreator loadResource(int id) {
        // The same resource is also shown if decoding it fails.
        return picasso.load(id).error(id);
    }

    /**
     * Thumbnail request scaled down to at most the largest_width dimension.
     */
    public static RequestCreator loadPlayerThumbnail(final Context context, String url) {
        return requestDefault(url).tag("PICASSO_PLAYER_THUMBNAIL_TAG").transform(new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                return getBitmap(source);
            }

            @Override
            public String key() {
                return "PICASSO_PLAYER_THUMBNAIL_TRANSFORMATION_KEY";
            }

            private Bitmap getBitmap(Bitmap source) {
                // The width is capped at the largest_width dimension, and the height keeps the
                // aspect ratio. A 1280×720 source with a 640 cap gives 640 and 720/(1280/640)=360.
                float maxWidth = Math.min(context.getResources().getDimension(R.dimen.largest_width), source.getWidth());
                int width = (int) maxWidth;
                int height = (int) (source.getHeight() / (source.getWidth() / maxWidth));
                Bitmap result = Bitmap.createScaledBitmap(source, width, height, true);
                // createScaledBitmap returns the source itself when the size is unchanged, and the
                // source is recycled. The code therefore scales one pixel narrower to get a
                // separate bitmap: a 500×300 source under a larger cap becomes 499 by
                // 300/(500/499)≈299.
                if (result == source) {
                    result = Bitmap.createScaledBitmap(source, width - 1, (int) (source.getHeight() / (source.getWidth() / (maxWidth - 1f))), true);
                    // Picasso expects a transformation that returns a new bitmap to recycle its
                    // source.
                    source.recycle();
                } else {
                    source.recycle();
                }
                return result;
            }
        });
    }

    public static RequestCreator loadPlayerThumbnailSized(final Context context, String url, final int listImageWidth, final int listImageHeight) {
        return requestSized(url, listImageWidth, listImageHeight).tag("PICASSO_PLAYER_THUMBNAIL_TAG").transform(new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                return getBitmap(source);
            }

            @Override
            public String key() {
                return "PICASSO_PLAYER_THUMBNAIL_TRANSFORMATION_KEY";
            }

            private Bitmap getBitmap(Bitmap source) {
                // The same scaling as loadPlayerThumbnail, with the cap taken from listImageWidth
                // instead of a dimension resource.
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

    private static RequestCreator requestWithPlaceholder(String url, int defaultIcon) {
        // The placeholder is set only in the disabled or blank case; a real URL shows nothing
        // until it loads or fails.
        if (!enabled || isBlank(url))
            return picasso.load((String) null).placeholder(defaultIcon)
                    .error(defaultIcon);

        return picasso.load(url)
                .error(defaultIcon);
    }

    public static RequestCreator requestDefault(String url) {
        return requestWithPlaceholder(url, R.drawable.default_image);
    }

    public static RequestCreator requestSized(String url, int width, int height) {
        return requestWithSize(url, R.drawable.default_image, width, height);
    }

    private static RequestCreator requestWithSize(String url, int defaultIcon, int width, int height) {
        if (!enabled || isBlank(url)) {
            // The resize is applied even when nothing is loaded, and the placeholder shows in that
            // case.
            return picasso.load((String) null).placeholder(defaultIcon)
                    .resize(width, height)
                    .error(defaultIcon);
        }
        return picasso.load(url)
                .resize(width, height)
                .error(defaultIcon);
    }

    public static void setIndicatorsEnabled(boolean enabled) {
        // Throws NullPointerException before init or after shutdown, since picasso is null then.
        picasso.setIndicatorsEnabled(enabled);
    }

    public static void setEnabled(boolean enabled) {
        ImageLoader.enabled = enabled;
    }

    /**
     * Release resources held by Picasso.
     */
    public static void shutdown() {
        // Clearing the fields lets the caches be collected; any loader call after this fails until
        // init runs again.
        memoryCache = null;
        httpClient = null;

        if (picasso != null) {
            picasso.shutdown();
            picasso = null;
        }
    }

}
