/*
 * Shows wallpapers in a staggered grid, with null entries as banner-ad cells and view type -1 as a
 * footer spinner that spans the full width. Each bind computes the cell size from that wallpaper's
 * orientation, applies it to the image and its bottom overlay, and loads the thumbnail. Tapping
 * the image passes the position to the listener. Tapping the heart toggles the favourite in
 * DatabaseHelper and, when the toggle returns false, removes the item from the list and notifies
 * the grid.
 */
package adapters;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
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
import com.makeramen.roundedimageview.RoundedImageView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import app.database.DatabaseHelper;
import ads.AdManager;
import app.util.ImageLoader;
import app.util.ThemeColors;

import com.airbnb.lottie.value.LottieFrameInfo;

import config.AppConfig;

import model.Wallpaper;

import listeners.ClickListener;

import com.airbnb.lottie.LottieProperty;

import com.airbnb.lottie.model.KeyPath;

public class WallpaperAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Overwritten on every bind with the wallpaper being bound, so it only reflects the most
     * recently bound item.
     */
    private  String currentOrientation;
    private final Context context;
    private final int footerViewType = -1;
    /**
     * Kept as the caller's own list object, so removals in onFavoriteClicked also change the
     * caller's list. Entries are Wallpaper objects or null for ads.
     */
    private final ArrayList wallpapers;
    private final Boolean isFooterAdded = false;
    private final ClickListener listener;
    private RingtoneHelper ringtoneHelper;
    private final DatabaseHelper favoritesStore;
    /**
     * Written by applyImageSize right before each use in onBindViewHolder, so values from one bind
     * do not carry over to another orientation.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;


    public WallpaperAdapter2(Context context, String orientation, ArrayList wallpapers, ClickListener listener) {
        this.wallpapers = wallpapers;
        this.context = context;
        this.currentOrientation = orientation;
        this.ringtoneHelper = new RingtoneHelper(context);
        this.listener = listener;
        ringtoneHelper = new RingtoneHelper(context);
        favoritesStore = new DatabaseHelper(context);

    }

    /**
     * Checks the favourites store by the wallpaper's id.
     */
    private Boolean isFavorite(int position) {
        return this.favoritesStore.isFav(((Wallpaper) this.wallpapers.get(position)).getId());
    }

    /**
     * Finds the item at the position in another list by equals, or returns -1 when it is absent.
     */
    public int indexInList(int position, ArrayList list) {
        return list.indexOf(this.wallpapers.get(position));
    }

    public boolean isFooter(int position) {
        return position == this.wallpapers.size();
    }

    /**
     * When the toggle returns false, the item leaves this list. notifyItemRangeChanged then
     * rebinds the cells after it, so their listeners capture the shifted positions. For example,
     * removing position 3 from 10 items leaves 9, and the old position 4 is rebound as 3.
     */
    private void onFavoriteClicked(int position, RecyclerView.ViewHolder holder, View view) {
        boolean favorite = this.favoritesStore.toggleFav((Wallpaper) this.wallpapers.get(position));
        if (!favorite) {
            this.wallpapers.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, this.wallpapers.size());
        }
        animateFavorite(((WallpaperViewHolder) holder).favButton);
    }

    private void onItemClicked(int position, View view) {
        this.listener.onItemClick(position);
    }


    /**
     * The animator was built with ofFloat, so its animated value is a Float between 0 and 1 and
     * fits directly as Lottie progress.
     */
    private static void updateLottieProgress(LottieAnimationView lottieAnimationView, ValueAnimator valueAnimator) {
        lottieAnimationView.setProgress((float) valueAnimator.getAnimatedValue());
    }

    @Override
    public int getItemCount() {
        return this.wallpapers.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Uses the same scheme as the ringtone list: -1 for the footer, -1000-position for a null ad
     * entry, and the position itself for a wallpaper.
     */
    @Override
    public int getItemViewType(int position) {
        if (isFooter(position)) {
            return this.footerViewType;
        }
        if (this.wallpapers.get(position) == null) {
            return -1000 - position;
        }
        return position;
    }

    /**
     * The primary colour is resolved again on every call instead of being cached, so each frame
     * uses the current theme colour.
     */
    private ColorFilter createColorFilter(LottieFrameInfo frameInfo) {
        return new PorterDuffColorFilter(ThemeColors.resolvePrimaryColor(this.context), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * All three cases use the same two-column width and differ only in height. With a width of
     * 400, an empty or portrait orientation gives 540, landscape gives 280, and any other value
     * gives a 400 square. orientation must not be null because isEmpty is called on it.
     */
    private void applyImageSize(String orientation) {
        if (orientation.isEmpty() || orientation.equals(context.getString(R.string.portrait))) {
            this.itemWidth = this.ringtoneHelper.calculateItemWidth(2, 1);
            this.itemHeight = (int) (this.itemWidth * 1.35d);
        } else if (orientation.equals(context.getString(R.string.landscape))) {
            this.itemWidth = this.ringtoneHelper.calculateItemWidth(2, 1);
            this.itemHeight = (int) (this.itemWidth * 0.7d);
        } else {
            this.itemWidth = this.ringtoneHelper.calculateItemWidth(2, 1);
            this.itemHeight = this.itemWidth;
        }
    }

    /**
     * Plays forward or snaps back depending on the view's current progress. At exactly 0 it drives
     * progress from 0 to 1 over 800 ms, and at any other value it jumps back to 0.
     */
    private void animateFavorite(LottieAnimationView animationView) {

        // Custom animation speed or duration.
        @SuppressLint("Recycle") ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(800);
        animator.addUpdateListener(animation -> updateLottieProgress(animationView, animation));
        if (animationView.getProgress() == 0f) {
            animationView.setRepeatCount(3);
            animator.start();
        } else {
            animationView.setProgress(0f);
        }
    }

    /**
     * A wallpaper cell gets its favourite state, size, optional title, overlay, thumbnail and
     * click listeners. Ad cells get a banner and the footer may hide its spinner. The full-span
     * flag is set for every holder type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof WallpaperViewHolder) {
            if (isFavorite(position)) {
                ((WallpaperViewHolder) holder).favButton.setProgress(1F);
            } else {
                ((WallpaperViewHolder) holder).favButton.setProgress(0F);

            }
            ((WallpaperViewHolder) holder).favButton.setOnClickListener((o)-> onFavoriteClicked(position, holder, o));
            this.currentOrientation = ((Wallpaper) this.wallpapers.get(position)).getOrientation();
            applyImageSize(this.currentOrientation);
            // The title is unescaped from HTML entities and set only when AppConfig.showTitles is
            // on.
            if (AppConfig.showTitles) {
                ((WallpaperViewHolder) holder).topText.setText(RingtoneHelper.unescapeHtml(((Wallpaper) this.wallpapers.get(position)).getTitle()));
            }
            // The overlay is 40% of the image height, for example 216 for 540.
            // ALIGN_PARENT_BOTTOM pins it to the bottom.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.itemWidth, (int) (this.itemHeight * 0.4d));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((WallpaperViewHolder) holder).viewWall.setLayoutParams(layoutParams);
            ((WallpaperViewHolder) holder).imageView.setLayoutParams(new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight));
            ImageLoader.loadThumbnail(context, ((Wallpaper) this.wallpapers.get(position)).getThumbnailUrl(), ((WallpaperViewHolder) holder).imageView);
            ((WallpaperViewHolder) holder).imageView.setOnClickListener((o)-> onItemClicked(position, o));
        } else if (holder instanceof AdViewHolder) {
            AdManager.showBanner(((AdViewHolder) holder).adView, context, 2);
        } else if (getItemCount() == 1) {
            ProgressViewHolder.progressBar.setVisibility(View.GONE);
        }
        ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(getItemViewType(position) == this.footerViewType);
    }

    /**
     * Checks run in order: -1 gives the footer, anything at or below -1000 gives an ad, and every
     * other value gives a wallpaper cell.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == -1) {
            return new ProgressViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_progressbar, viewGroup, false));
        }
        if (viewType <= -1000) {
            return new AdViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_list_ad, viewGroup, false));
        }
        return new WallpaperViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_wallpaper, viewGroup, false));
    }

    private static class AdViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout adView;

        private AdViewHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.adView);

        }
    }

    /**
     * The static field keeps the spinner of the most recently created footer holder, and
     * onBindViewHolder hides that one.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private static CircularProgressBar progressBar;

        private ProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.load_progress);
        }
    }

    /**
     * Holds one cell's image, title, bottom overlay and favourite animation. The animation is
     * tinted on every frame by the adapter's createColorFilter.
     */
    private class WallpaperViewHolder extends RecyclerView.ViewHolder {
        private final RoundedImageView imageView;
        LottieAnimationView favButton;
        private final TextView topText;
        private final View viewWall;

        private WallpaperViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.imageView);
            this.favButton = view.findViewById(R.id.add_to_favs);
            this.topText = view.findViewById(R.id.left_top_text);
            this.viewWall = view.findViewById(R.id.view_wall);

            this.favButton = view.findViewById(R.id.add_to_favs);

            favButton.setAnimation("add_to_fav_icon.json");
            favButton.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER,
                    frameInfo -> createColorFilter(frameInfo));

        }
    }
}
