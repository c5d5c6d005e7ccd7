/*
 * Binds a list of ringtones to a RecyclerView and plays one of them at a time through a single
 * static MediaPlayer shared by every adapter instance. Null entries become ad rows, and each
 * ringtone row gets a database-backed favorite toggle, a play control and a select button. A tap
 * on play records the position in AppConfig.playingPosition, makes that row the static
 * currentViewHolder and prepares the player asynchronously. Once prepared, the player starts and
 * updatePlaybackUi sets up the row's seek bar plus a 100 ms message loop that keeps the bar at the
 * playback position. Completion, a tap on another row, or stopMediaPlayer return the player and
 * the row's controls to idle.
 */
package adapters;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ava.ringtone.kpop.R;
import ava.ringtone.kpop.methods.RingtoneHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import config.AppConfig;
import app.database.DatabaseHelper;
import dialogs.LoadingDialog;
import listeners.ClickListener;
import logging.Logger;
import model.Ringtone;
import ads.AdManager;
import app.util.ImageLoader;
import app.util.ThemeColors;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * Raw-typed adapter: the lists hold Ringtone objects or null, and every callback casts the holder
 * to its concrete type before use.
 */
public class RingtoneListAdapter extends RecyclerView.Adapter {
    private static final String TAG = RingtoneListAdapter.class.getName();
    /**
     * Row that owns the current playback; being static, it outlives any one adapter and is
     * replaced whenever another row starts playing.
     */
    public static RingtoneViewHolder currentViewHolder;
    /**
     * Shared by all instances; null when nothing is loaded, or allocated but idle after
     * stopMediaPlayer.
     */
    private static MediaPlayer mediaPlayer;
    private final Context context;
    /**
     * Same list object as ringtones from the constructor, so removals made through ringtones show
     * here too.
     */
    private final ArrayList allRingtones;
    private final ClickListener listener;
    private final DatabaseHelper ringtoneStore;
    private final int initialPosition = 0;
    final File ringtoneDir;
    final Context appContext;
    final LoadingDialog loadingDialog;
    final File ringtoneFile;
    private final boolean repeatEnabled = false;
    private final int defaultVolume = 1;
    /**
     * Written to AppConfig.playingPosition after a release, the same -1 that stopMediaPlayer uses.
     */
    private final int noSelection = -1;
    private final RingtoneHelper ringtoneHelper;
    private boolean hasStarted = true;
    /**
     * Message 1845 drives the seek bar. Each tick copies the player's position in milliseconds
     * into the current row's bar and posts itself again 100 ms later, so the bar moves about ten
     * times a second while playing.
     */
    private final Handler progressHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        public boolean handleMessage(Message message) {
            // Other message codes are left unhandled by this callback.
            if (message.what != 1845) return false;

            try {
                RingtoneListAdapter.currentViewHolder.seekBar.setProgress(RingtoneListAdapter.mediaPlayer.getCurrentPosition());
                try {
                    RingtoneListAdapter.mediaPlayer.getCurrentPosition();
                } catch (Exception e) {
                    Logger.forTag(RingtoneListAdapter.TAG).error(Log.getStackTraceString(e));
                }
                RingtoneListAdapter.this.progressHandler.sendEmptyMessageDelayed(1845, 100L);
                return true;
            } catch (Exception e) {
                // A failure before the re-post, such as a null player or holder after release,
                // ends the loop because no next tick is scheduled.
                Logger.forTag(RingtoneListAdapter.TAG).error(Log.getStackTraceString(e));
                return false;
            }
        }
    });
    private ArrayList ringtones;

    /**
     * The context must be an Activity, because the loading dialog is built from it by cast. The
     * Music-folder path and the app.mp3 file inside it are only computed here; a File object
     * creates nothing on disk.
     */
    public RingtoneListAdapter(Context context, ArrayList ringtones, ClickListener listener, String category) {
        this.context = context;
        this.ringtones = ringtones;
        this.allRingtones = ringtones;
        this.listener = listener;
        this.ringtoneHelper = new RingtoneHelper(context);
        this.ringtoneStore = new DatabaseHelper(context);
        this.loadingDialog = new LoadingDialog((Activity) context);
        this.loadingDialog.setMessage("Please Wait...");
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.setCancelable(false);
        this.ringtoneDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), context.getString(R.string.app_name));
        Logger.forTag("DIRECTORY").info(String.valueOf(this.ringtoneDir));
        this.ringtoneFile = new File(this.ringtoneDir, "app.mp3");
        this.appContext = context;
    }

    /**
     * stop() then reset() leaves the player idle but not released. No row counts as playing
     * afterwards, so the next tap on any row prepares a fresh player.
     */
    public static void stopMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        AppConfig.playingPosition = -1;

    }

    /**
     * Looks up the row's song id in the database; called on every bind, so the store is queried
     * once per bound row.
     */
    private Boolean isFavorite(int position) {
        return this.ringtoneStore.hasSongForRadio(((Ringtone) this.ringtones.get(position)).getSongId());
    }

    /**
     * When toggleSong returns false, the row is dropped from the list. notifyItemRangeChanged
     * rebinds the rows after it, because each click lambda captured its bound position. Example:
     * removing position 2 of 5 moves the old row 3 to index 2, but its lambda says 3 until it is
     * rebound.
     */
    private void onFavoriteClicked(RecyclerView.ViewHolder holder, int position, View view) {
        if (!this.ringtoneStore.toggleSong((Ringtone) this.ringtones.get(holder.getAdapterPosition()))) {
            this.ringtones.remove(position);
            this.notifyItemRemoved(position);
            this.notifyItemRangeChanged(position, this.ringtones.size());
        }
        // Runs even after a removal, animating or resetting the icon of the holder that was
        // clicked.
        this.toggleIconAnimation(((RingtoneViewHolder) holder).favoriteIcon);
    }

    /**
     * A tap on a different row first returns the old row and player to idle, then prepares the new
     * one; playback and the bar only appear once onPrepared runs. Any exception, including a null
     * player on the same-row path, is logged and the tap has no further effect.
     */
    private void onPlayClicked(int position, RecyclerView.ViewHolder holder, Ringtone ringtone, View view) {
        try {
            // On the row that owns the player, taps toggle between pause and start (hasStarted
            // starts true).
            if (position == AppConfig.playingPosition) {
                if (!this.hasStarted) {
                    mediaPlayer.start();
                    this.hasStarted = true;
                } else {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    } else {
                        mediaPlayer.start();
                    }
                }
                // Brings the bar and icons in line with the new playing state and starts or stops
                // the 1845 ticker.
                this.updatePlaybackUi();
            } else {
                // Claimed before preparation, so a second tap on this row while it loads takes the
                // same-row branch.
                AppConfig.playingPosition = position;
                this.ringtoneHelper.sendSongsRequest((Ringtone) this.ringtones.get(position));
                // The previous row is reset only if a player already exists, so the very first tap
                // skips this.
                if (mediaPlayer != null && RingtoneListAdapter.currentViewHolder != null) {
                    this.resetHolder(currentViewHolder);
                }

                // Released rather than only reset, because preparePlayer always builds a new
                // MediaPlayer.
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                RingtoneListAdapter.currentViewHolder = (RingtoneViewHolder) holder;
                ((RingtoneViewHolder) holder).loadingBar.setVisibility(View.VISIBLE);
                Logger.forTag("startMediaPlayer").error(ringtone.getUrl());
                this.preparePlayer(ringtone.getUrl());
            }

        } catch (Exception e) {
            Logger.forTag(TAG).error(Log.getStackTraceString(e));
        }
    }

    /**
     * The listener receives the adapter position, while the list lookup below uses the bound
     * position. AppConfig.ringtones is emptied and then holds only this ringtone.
     */
    private void onSelectClicked(RecyclerView.ViewHolder holder, int position, View view) {
        this.listener.onItemClick(holder.getAdapterPosition());
        RingtoneListAdapter.stopMediaPlayer();
        ((RingtoneViewHolder) holder).playStopIcon.setProgress(0.0F);
        ((RingtoneViewHolder) holder).loadingBar.setVisibility(View.GONE);
        ImageLoader.loadResource(R.drawable.play).into(((RingtoneViewHolder) holder).playIcon);
        AppConfig.ringtones.clear();
        AppConfig.ringtones.add((Ringtone) this.ringtones.get(position));
    }

    /**
     * Copies the animator's current float, between 0 and 1, into the Lottie progress, so the
     * ValueAnimator rather than Lottie's own playback drives the frames.
     */
    private static void applyAnimatedProgress(LottieAnimationView view, ValueAnimator animator) {
        float progress = (Float) animator.getAnimatedValue();
        view.setProgress(progress);
    }

    /**
     * Toggles on progress: an icon at 0 is animated up to 1 over 800 ms, and any other value snaps
     * back to 0 with no animation. A favorite icon bound at 1 is therefore cleared at once on tap,
     * while one at 0 fills in.
     */
    private void toggleIconAnimation(LottieAnimationView view) {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F).setDuration(800L);
        animator.addUpdateListener((updated) -> applyAnimatedProgress(view, updated));
        if (view.getProgress() == 0.0F) {
            view.setRepeatCount(3);
            animator.start();
        } else {
            view.setProgress(0.0F);
        }

    }

    /**
     * Builds a fresh player for the URL and prepares it without blocking the caller; playback
     * starts in onPrepared. If setDataSource throws, the error is logged and mediaPlayer keeps the
     * unprepared instance.
     */
    private void preparePlayer(String url) {
        try {
            mediaPlayer = new MediaPlayer();
            // Tags the stream as music content for the audio system.
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener((mp) -> onPrepared(mp));
        } catch (Exception e) {
            Logger.forTag(TAG).error(Log.getStackTraceString(e));
        }

    }

    /**
     * Works on currentViewHolder and reads the player's state, so it must run after the player is
     * prepared. The bar's max is the duration in milliseconds, which matches the 1845 ticker and
     * the seekTo in onStopTrackingTouch.
     */
    private void updatePlaybackUi() {
        try {
            currentViewHolder.seekBar.setMax(mediaPlayer.getDuration());
            currentViewHolder.seekBar.setProgress(mediaPlayer.getCurrentPosition());
            currentViewHolder.seekBar.setEnabled(true);
            if (mediaPlayer.isPlaying()) {
                this.progressHandler.sendEmptyMessageDelayed(1845, 100L);
                ImageLoader.loadResource(R.drawable.pause).into(currentViewHolder.playIcon);
                currentViewHolder.loadingBar.setVisibility(View.GONE);
                // The play-stop icon is set to loop and zeroed, so toggleIconAnimation sees 0 and
                // animates it up to 1.
                currentViewHolder.playStopIcon.setRepeatCount(ValueAnimator.INFINITE);
                currentViewHolder.playStopIcon.setProgress(0.0F);
                this.toggleIconAnimation(currentViewHolder.playStopIcon);
            } else {
                // Paused: the ticker is cancelled so the bar stays where it is, and the play-stop
                // icon rests on its end frame.
                this.progressHandler.removeMessages(1845);
                ImageLoader.loadResource(R.drawable.play).into(currentViewHolder.playIcon);
                currentViewHolder.playStopIcon.setProgress(1.0F);
                currentViewHolder.loadingBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.forTag(TAG).error(Log.getStackTraceString(e));
        }

    }

    /**
     * True only for the index equal to the list size, one past the last entry.
     */
    public boolean isFooterPosition(int position) {
        return position == this.ringtones.size();
    }

    /**
     * The completion listener is attached here, so only a player that actually prepared releases
     * itself at the end.
     */
    private void onPrepared(MediaPlayer player) {
        mediaPlayer.setOnCompletionListener((completed) -> onPlaybackCompleted(completed));
        mediaPlayer.start();
        this.updatePlaybackUi();
    }

    private void onPlaybackCompleted(MediaPlayer player) {
        this.releasePlayer();
    }

    /**
     * Called on completion and public for outside callers; the current row is reset before the
     * player is freed. If mediaPlayer is already null, reset throws, the catch logs it, and
     * playingPosition keeps its old value.
     */
    public void releasePlayer() {
        try {
            if (RingtoneListAdapter.currentViewHolder != null) {
                this.resetHolder(currentViewHolder);
            }

            mediaPlayer.reset();
            mediaPlayer.release();
            currentViewHolder.seekBar.setProgress(0);
            mediaPlayer = null;
            AppConfig.playingPosition = noSelection;
        } catch (Exception e) {
            Logger.forTag(TAG).error(Log.getStackTraceString(e));
        }

    }

    /**
     * Returns a row to its idle look: bar disabled and at 0, play icon shown. The 1845 ticker is
     * cancelled only when this is the current row, since the ticker always writes to
     * currentViewHolder.
     */
    public void resetHolder(RingtoneViewHolder holder) {
        try {
            if (holder == RingtoneListAdapter.currentViewHolder) {
                this.progressHandler.removeMessages(1845);
            }

            holder.seekBar.setEnabled(false);
            holder.seekBar.setProgress(0);
            try {
                // These two views belong to currentViewHolder, not to holder. The inner catch
                // means a null currentViewHolder still lets the play-icon reset below run.
                currentViewHolder.loadingBar.setVisibility(View.GONE);
                currentViewHolder.playStopIcon.setProgress(1.0F);
            } catch (Exception e) {
                Logger.forTag(TAG).error(Log.getStackTraceString(e));
            }

            ImageLoader.loadResource(R.drawable.play).into(holder.playIcon);
        } catch (Exception e) {
            Logger.forTag(TAG).error(Log.getStackTraceString(e));
        }

    }

    @Override
    public int getItemCount() {
        return this.ringtones.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they follow the slot rather than the ringtone in it.
        return position;
    }

    /**
     * Ringtone rows use their own position as the type, so each has a distinct type and
     * RecyclerView only recycles its holder for that same position. Example: a null at position 3
     * gives -1003, while a ringtone there gives 3.
     */
    @Override
    public int getItemViewType(int position) {
        if (isFooterPosition(position)) {
            return -1;  // Progress bar placeholder
        }
        // A null entry marks an ad slot, typed -1000 less its position so no row's type meets it
        return this.ringtones.get(position) == null ? -1000 - position : position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RingtoneViewHolder) {
            Boolean isFav = isFavorite(position);
            // The click lambdas below capture position as it was at bind time; rows that shift are
            // corrected only when rebound.
            Ringtone ringtone = (Ringtone) this.ringtones.get(position);
            if (Boolean.TRUE.equals(isFav)) {
                ((RingtoneViewHolder) holder).favoriteIcon.setProgress(1f);
            } else {
                ((RingtoneViewHolder) holder).favoriteIcon.setProgress(0f);
            }
            ((RingtoneViewHolder) holder).favoriteIcon.setOnClickListener((view) -> onFavoriteClicked(holder, position, view));
            ((RingtoneViewHolder) holder).nameText.setText(ringtone.getName());

            Random random = new Random();
            int[] colors = context.getResources().getIntArray(R.array.ringtone_colors);
            int randomColorIndex = random.nextInt(colors.length);
            // The first 100 positions take a fixed index from AppConfig.colorIndexes, so their
            // tint stays the same across rebinds. Beyond that, a new random color is drawn on
            // every bind; colorIndexes entries must be valid indexes into ringtone_colors.
            if (position < 100) {
                ((RingtoneViewHolder) holder).iconBackground.setColorFilter(colors[AppConfig.colorIndexes[position]]);
            } else {
                ((RingtoneViewHolder) holder).iconBackground.setColorFilter(colors[randomColorIndex]);
            }
            ((RingtoneViewHolder) holder).playLayout.setOnClickListener((view) -> onPlayClicked(position, holder, ringtone, view));
            ((RingtoneViewHolder) holder).moreButton.setOnClickListener((view) -> onSelectClicked(holder, position, view));
            return;
        } else if (holder instanceof AdViewHolder) {
            // Every bind of an ad row asks AdManager to fill its container again.
            AdManager.showBanner(((AdViewHolder) holder).adContainer, context, 2);
            return;
        }
        // Reached only for the footer holder; with a single item in the adapter, the shared
        // progress view is hidden.
        if (getItemCount() == 1) {
            ProgressViewHolder.progressView.setVisibility(View.GONE);
            return;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must mirror getItemViewType: -1 is the footer, -1000 and below an ad, anything else a
        // ringtone row.
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            return new ProgressViewHolder(view);  // Progress bar placeholder
        } else if (viewType <= -1000) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_ad, parent, false);
            return new AdViewHolder(view);  // Ad placeholder
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ringtone, parent, false);
            return new RingtoneViewHolder(view);  // Regular ringtone item
        }
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * Static, so it points at the view of the most recently created footer holder.
         */
        private static CircularProgressBar progressView;

        ProgressViewHolder(View itemView) {
            super(itemView);
            progressView = itemView.findViewById(R.id.load_progress);
        }
    }

    private static class AdViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout adContainer;

        AdViewHolder(View adView) {
            super(adView);
            adContainer = adView.findViewById(R.id.adView);
        }
    }

    /**
     * An inner class, so it can reach the adapter's context and the static player. Its seek bar
     * starts disabled with max 0 until updatePlaybackUi enables it and sets the duration.
     */
    private class RingtoneViewHolder extends RecyclerView.ViewHolder implements SeekBar.OnSeekBarChangeListener {
        private final ImageView iconBackground;
        private final TextView nameText;
        private final ImageView playIcon;
        private final ImageView moreButton;
        private final ProgressBar loadingBar;
        private final Runnable progressUpdater = new Runnable() {
            @Override
            public void run() {
                long duration = mediaPlayer.getDuration();
                long position = mediaPlayer.getCurrentPosition();
                int progress = RingtoneViewHolder.this.seekHelper.calculatePercent(position, duration);
                RingtoneViewHolder.this.seekBar.setProgress(progress);
                RingtoneViewHolder.this.updateHandler.postDelayed(this, 100L);
            }
        };
        final RelativeLayout adLayout;
        final LottieAnimationView favoriteIcon;
        final SeekBar seekBar;
        final RelativeLayout playLayout;
        LottieAnimationView playStopIcon;
        RingtoneHelper seekHelper;

        private Handler updateHandler;

        /**
         * Ignores the frame info and tints with the theme's primary color in SRC_ATOP mode, which
         * keeps each layer's alpha and replaces its color.
         */
        private ColorFilter createColorFilter(LottieFrameInfo frameInfo) {
            return new PorterDuffColorFilter(
                    ThemeColors.resolvePrimaryColor(RingtoneListAdapter.this.appContext),
                    PorterDuff.Mode.SRC_ATOP
            );
        }

        public void scheduleProgressUpdate() {
            updateHandler.postDelayed(progressUpdater, 100);
        }


        // --- SeekBar callbacks ---
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            updateHandler.removeCallbacks(progressUpdater); // Stop updating UI while user drags
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {


            updateHandler.removeCallbacks(progressUpdater); // make sure updater is stopped

            int duration = mediaPlayer.getDuration();
            int progress = seekBar.getProgress();
            // The bar counts milliseconds: its max is the duration.

            mediaPlayer.seekTo(progress);

            // The 1845 ticker moves the bar on from there.

        }

        private RingtoneViewHolder(View itemView) {
            super(itemView);
            this.nameText = this.itemView.findViewById(R.id.tv_songlist_name);
            TextView categoryText = this.itemView.findViewById(R.id.tv_songlist_cat);
            this.adLayout = this.itemView.findViewById(R.id.adView);
            this.loadingBar = this.itemView.findViewById(R.id.progressbar_new);
            this.moreButton = this.itemView.findViewById(R.id.listItemMoreButton);
            this.iconBackground = this.itemView.findViewById(R.id.ringtone_icon_bg);
            this.playStopIcon = this.itemView.findViewById(R.id.play_stop_icon);
            this.favoriteIcon = this.itemView.findViewById(R.id.add_to_favs_btn);
            this.favoriteIcon.setAnimation("add_to_fav_icon.json");
            // The ** key path matches every layer of the favorite animation, so the whole icon
            // takes the primary color.
            this.favoriteIcon.addValueCallback(
                    new KeyPath("**"),
                    LottieProperty.COLOR_FILTER,
                    frameInfo -> createColorFilter(frameInfo)
            );
            this.playStopIcon = this.itemView.findViewById(R.id.play_stop_icon);
            this.playIcon = this.itemView.findViewById(R.id.play);
            this.playLayout = itemView.findViewById(R.id.ringtone_play);
            this.playStopIcon.setAnimation("play_stop.json");
            this.seekBar = this.itemView.findViewById(R.id.sbProgress);


            seekBar.setOnSeekBarChangeListener(this);
            // The seek handlers post through it.
            updateHandler = new Handler(Looper.getMainLooper());
            // Clicks are off and the max is 0 until playback enables the bar, which keeps the
            // thumb at the start.
            seekBar.setClickable(false);
            seekBar.setProgress(0);
            seekBar.setMax(0);
            seekBar.setPadding(0, 0, 0, 0);
            seekBar.setEnabled(false);  // disables touch interaction like dragging

        }
    }
}
