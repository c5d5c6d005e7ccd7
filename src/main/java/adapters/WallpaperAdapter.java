/*
 * Shows wallpapers in a staggered grid, with ad banners where the list holds null and a loading
 * footer spanning all columns. Each bind sizes the thumbnail from the wallpaper's own orientation
 * through computeSize, which writes the shared width and height fields. The image is then loaded
 * at that size. The favourite icon mirrors the favourites database and toggles it on tap with a
 * Lottie animation. Taps on the image go to the listener with the bound position.
 */
package adapters;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import ava.ringtone.kpop.R;
import ava.ringtone.kpop.methods.RingtoneHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import config.AppConfig;

import app.database.DatabaseHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;

import listeners.ClickListener;

import model.Wallpaper;

import ads.AdManager;
import app.util.ImageLoader;
import app.util.ThemeColors;

public class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = WallpaperAdapter.class.getName();
    private final int selectedIndex = -1;
    private final ClickListener listener;
    private final Boolean checked = false;
    private final Context context;
    private final ArrayList items;
    private final List cache = new ArrayList();
    /**
     * The favourites database, queried on each bind and toggled on tap.
     */
    private final DatabaseHelper favorites;
    private String orientation;
    /**
     * Written by each bind and read right after within it, so they only hold the last bound row's
     * values.
     */
    private int width = 0, height = 0;
    private RingtoneHelper helper;
    public WallpaperAdapter(Context context, String orientation, ArrayList items, ClickListener listener) {
        this.items = items;
        this.context = context;
        this.orientation = orientation;

        this.helper = new RingtoneHelper(context);
        this.listener = listener;

        this.helper = new RingtoneHelper(context);

        this.favorites = new DatabaseHelper(context);
    }

    /**
     * Looks the wallpaper up by id, so the position must hold a Wallpaper, not an ad slot.
     */
    private Boolean isFavorite(int position) {
        return favorites.isFav(((Wallpaper) items.get(position)).getId());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // -1 marks the loading footer, a null item an ad slot
    @Override
    public int getItemViewType(int position) {
        // A position equal to items.size() is the footer. For example, a null at position 5 gives
        // -1005 and a wallpaper at 5 gives 5. RecyclerView pools holders by view type, so a holder
        // is only reused at its own position.
        if (isFooter(position)) {
            return -1;
        }
        // View types are per position: wallpapers use their position and ads -1000 less it, so
        // the two never meet, however long the list.
        return items.get(position) == null ? -1000 - position : position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Only wallpaper rows read the database and load images. An ad row gets a banner from
        // AdManager.
        if (holder instanceof WallpaperHolder) {

            // 1.0 shows the favourite state and 0.0 the plain one, matching the start values
            // animateFavIcon checks.
            if (isFavorite(position)) {
                ((WallpaperHolder) holder).favIcon.setProgress(1.0f);
            } else {
                ((WallpaperHolder) holder).favIcon.setProgress(0.0f);
            }

            ((WallpaperHolder) holder).favIcon.setOnClickListener(v -> onFavoriteClicked(position, holder, v));

            // Replaces the orientation passed to the constructor with the item's own orientation.
            orientation = ((Wallpaper) items.get(position)).getType();

            // Must run before the layout params below, which read width and height.
            computeSize(orientation);

            if (AppConfig.showTitles) {
                ((WallpaperHolder) holder).title.setText(RingtoneHelper.unescapeHtml(((Wallpaper) items.get(position)).getTitle()));
            }

            // For example, a portrait item with width 400 gives a 400 by 540 image and a bottom
            // strip 81 pixels high, 15% of the height.
            RelativeLayout.LayoutParams stripParams = new RelativeLayout.LayoutParams(width,
                    (int) (height * 0.15));
            stripParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((WallpaperHolder) holder).background.setLayoutParams(stripParams);
            ((WallpaperHolder) holder).image.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

            // Requests the thumbnail at the computed size, so it matches the view.
            ImageLoader.loadThumbnailSized(context, ((Wallpaper) items.get(position)).getImage(), ((WallpaperHolder) holder).image, width, height);

            ((WallpaperHolder) holder).image.setOnClickListener(v -> onWallpaperClicked(position, v));

        } else if (holder instanceof AdHolder) {

            AdManager.showBanner(((AdHolder) holder).adView, context, 2);

        } else if (getItemCount() == 1) {
            LoadingHolder.progressBar.setVisibility(View.GONE);
        }

        // The cast needs a StaggeredGridLayoutManager on the list. Only view type -1, the footer,
        // spans all columns.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.setFullSpan(getItemViewType(position) == -1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // -1 builds the footer, -1000 and below an ad row, and anything else a wallpaper row.
        if (viewType == -1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            return new LoadingHolder(v);
        } else if (viewType <= -1000) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_ad, parent, false);
            holder = new AdHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_wallpaper, parent, false);
            holder = new WallpaperHolder(v);
        }

        return holder;
    }

    /**
     * Toggles the stored state, then animates. From 0.0 the icon plays to 1.0, and otherwise it
     * snaps to 0.0, so it follows the toggle as long as bind set it from the database.
     */
    private void onFavoriteClicked(int position, RecyclerView.ViewHolder holder, View v) {
        favorites.toggleFav((Wallpaper) items.get(position));

        animateFavIcon(((WallpaperHolder) holder).favIcon);
    }

    private void onWallpaperClicked(int position, View v) {
        listener.onItemClick(position);
    }

    /**
     * Finds where this position's item sits in another list by equals, or -1 if it is absent.
     */
    public int indexInList(int position, ArrayList list) {
        return list.indexOf(items.get(position));
    }

    /**
     * Uses the static bar, that is, the last loading row created. It does nothing before any
     * exists.
     */
    public void hideLoading() {
        try {
            if (LoadingHolder.progressBar != null)
                LoadingHolder.progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            timber.log.Timber.tag(TAG).e(Log.getStackTraceString(e));
        }
    }

    public boolean isFooter(int position) {
        return position == items.size();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private static class AdHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout adView;

        private AdHolder(View itemView) {
            super(itemView);

            adView = itemView.findViewById(R.id.adView);
        }
    }

    private static class LoadingHolder extends RecyclerView.ViewHolder {

        /**
         * Static, so each new loading row overwrites it. hideLoading and bind act on the latest
         * one.
         */
        private static CircularProgressBar progressBar;

        private LoadingHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.load_progress);
        }
    }

    /**
     * Inner, not static, because createTint reads the adapter's context.
     */
    private class WallpaperHolder extends RecyclerView.ViewHolder {

        private final RoundedImageView image;
        private final TextView title;
        private final View background;
        final LottieAnimationView favIcon;

        private ColorFilter createTint(LottieFrameInfo<ColorFilter> frameInfo) {
            // Ignores the frame info and returns a fresh SRC_ATOP filter in the theme's primary
            // colour. Each layer is painted that colour while keeping its own alpha.
            return new PorterDuffColorFilter(ThemeColors.resolvePrimaryColor(WallpaperAdapter.this.context), PorterDuff.Mode.SRC_ATOP);
        }

        private WallpaperHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.imageView);
            title = itemView.findViewById(R.id.left_top_text);
            background = itemView.findViewById(R.id.view_wall);
            favIcon = itemView.findViewById(R.id.add_to_favs);

            favIcon.setAnimation("add_to_fav_icon.json");
            // Tints every layer of the favourite animation
            favIcon.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, this::createTint);
        }

    }

    /**
     * All orientations use a two-column width, and the height follows the orientation. Width 400
     * gives 540 for portrait or empty, 320 for landscape, and 400 for anything else. The orientation
     * must not be null.
     */
    private void computeSize(String orientation) {

        // calculateItemWidth(2, 1) is called in every branch, so only the height ratio differs:
        // 1.35, 0.8 or 1.
        if (orientation.isEmpty() || orientation.equals(context.getString(R.string.portrait))) {
            width = helper.calculateItemWidth(2, 1);
            height = (int) (width * 1.35);
        } else if (orientation.equals(context.getString(R.string.landscape))) {
            width = helper.calculateItemWidth(2, 1);
            height = (int) (width * 0.8);
        } else {
            width = helper.calculateItemWidth(2, 1);
            height = width;
        }
    }

    private static void updateAnimatedProgress(LottieAnimationView animationView, ValueAnimator animator) {
        animationView.setProgress((Float) animator.getAnimatedValue());
    }

    private void animateFavIcon(LottieAnimationView animationView) {
        // The Lottie repeat count is set on the view, while progress comes from this animator,
        // which runs 0.0 to 1.0 over 800 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(800L);
        valueAnimator.addUpdateListener(animation -> updateAnimatedProgress(animationView, animation));
        if (animationView.getProgress() == 0.0f) {
            animationView.setRepeatCount(3);
            valueAnimator.start();
        } else {
            animationView.setProgress(0.0f);
        }
    }

}
