/*
 * Shows ringtones in a RecyclerView and plays them one at a time. Song entries get a playable row,
 * null entries get a banner-ad row, and view type -1 gets a footer spinner. All instances share
 * one static MediaPlayer and one static currentHolder, and AppConfig.playingPosition records which
 * position is playing. A tap on the play area releases any earlier player, shows the row's spinner
 * and prepares the URL 100 ms later. onPrepared then starts playback, and updateProgress and the
 * 1845 message loop drive that row's seek bar, icons and spinner until completion calls
 * resetPlayer.
 */
package adapters;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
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

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Random;

import model.Ringtone;

import app.database.DatabaseHelper;
import ads.AdManager;
import app.util.ImageLoader;
import app.util.ThemeColors;

import com.airbnb.lottie.value.LottieFrameInfo;

import config.AppConfig;

import dialogs.LoadingDialog;

import logging.Logger;

import listeners.ClickListener;

import com.airbnb.lottie.LottieProperty;

import com.airbnb.lottie.model.KeyPath;

public class RingtoneAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final LoadingDialog progressDialog;
    public final ClickListener listener;
    private final RingtoneHelper ringtoneHelper;
    private final Context context;
    private final int firstValue = 1;
    /**
     * Holds Ringtone objects or null, where null becomes an ad row. Adapter positions index
     * straight into this list.
     */
    private ArrayList songs;
    private final ArrayList originalSongs;
    private final DatabaseHelper favoritesStore;
    private final boolean isInitialized = false;
    private static final String TAG = RingtoneAdapter3.class.getName();
    private boolean paused = true;
    /**
     * Static, so a new adapter instance or a second list still controls the same player. It is
     * null before the first tap and after resetPlayer or a switch to another row.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * The row that updateProgress, resetHolder and the 1845 loop update. It is static like the
     * player, so it outlives the adapter that bound it.
     */
    public static RingtoneViewHolder currentHolder;
    private final int noSelection = -1;
    private final int initialIndex = 0;
    final Context appContext;
    /**
     * Resolved once in the constructor and used by each row's Lottie colour filter, so rows
     * created later keep the colour from construction time.
     */
    final int accentColor;


    /**
     * Looks the song up by its radio id, not by position, so the answer follows the song if the
     * list shifts.
     */
    private Boolean isFavorite(int position) {
        return favoritesStore.hasSongForRadio(((Ringtone) songs.get(position)).getRadioId());
    }


    /**
     * Reads the position at click time through getAdapterPosition, not the position captured at
     * bind. The toggle result is only logged, and animateFavorite picks its direction from the
     * view's current progress.
     */
    private void onFavoriteClicked(RecyclerView.ViewHolder holder, View view) {
        boolean favorite = favoritesStore.toggleSong((Ringtone) songs.get(holder.getAdapterPosition()));
        Logger.forTag("isFav2").error(String.valueOf(favorite));
        animateFavorite(((RingtoneViewHolder) holder).favButton);

    }

    /**
     * Runs on the main looper about 100 ms after the tap that scheduled it.
     */
    private void startPlayback(Ringtone ringtone) {
        preparePlayer(ringtone.getUrl());
    }
    /**
     * Chooses between two cases by comparing the tapped position with the shared
     * AppConfig.playingPosition. A different position starts new playback, and the same position
     * toggles pause and resume. Any exception, such as a null player on a repeat tap, is logged
     * and the tap has no further effect.
     */
    private void onPlayClicked(int position, RecyclerView.ViewHolder holder, Ringtone ringtone, View view) {
        try {

            // After stopPlayback or resetPlayer the value is -1, so a tap on the row that just
            // played takes this branch and starts fresh.
            if (position != AppConfig.playingPosition) {
                AppConfig.playingPosition = position;
                ringtoneHelper.sendSongsRequest((Ringtone) songs.get(position));
                // The old row is reset before currentHolder moves to the new one, because
                // resetHolder only stops the 1845 loop for the holder that is current.
                if (mediaPlayer != null) {
                    if (currentHolder != null) {
                        resetHolder(currentHolder);
                    }
                    // The field is set to null so preparePlayer builds a new instance instead of
                    // releasing this one a second time.
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                currentHolder = (RingtoneViewHolder) holder;
                // The spinner stays visible until updateProgress hides it once the player is
                // prepared, or until the row is reset.
                currentHolder.loadingBar.setVisibility(View.VISIBLE);
                Logger.forTag("song url").debug(ringtone.getUrl());
                try {
                    // If another row is tapped within these 100 ms, both delayed calls run, and
                    // the later one releases the player the earlier one created.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> startPlayback(ringtone), 100);
                } catch (Exception e) {

                    Logger.forTag(TAG).error(Log.getStackTraceString(e));
                }

            } else {
                // paused starts true, so every repeat tap pauses or resumes by isPlaying.
                if (!paused) {
                    mediaPlayer.start();
                    paused = true;
                } else if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
                // Reads isPlaying after the toggle. A pause stops the 1845 loop and shows the play
                // icon, and a resume restarts the loop.
                updateProgress();
            }
        } catch (Exception e) {

            Logger.forTag(TAG).error(Log.getStackTraceString(e));
        }

    }

    /**
     * Stops playback but keeps the player instance; no row counts as playing. It resets this row's
     * visuals before handing the position to the listener.
     */
    private void onMoreClicked(RecyclerView.ViewHolder holder, int position, View view) {
        stopPlayback();
        ((RingtoneViewHolder) holder).playStopIcon.setProgress(0);
        ((RingtoneViewHolder) holder).loadingBar.setVisibility(View.GONE);
        ImageLoader.loadResource(R.drawable.play).into(((RingtoneViewHolder) holder).playButton);
        // Cleared first so that whoever handles onItemClick finds exactly this one song in
        // AppConfig.ringtones.
        AppConfig.ringtones.clear();
        AppConfig.ringtones.add((Ringtone) songs.get(position));
        listener.onItemClick(position);
    }

    // Message 1845 refreshes the seek bar of the playing item every 100 ms.
    private final Handler uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // The loop continues only while each step succeeds. An exception, for example after
            // the player has been set to null, logs the error, returns false and does not post
            // again.
            if (message.what == 1845) {
                try {

                    // Progress is in milliseconds, matching the max that updateProgress sets from
                    // getDuration.
                    currentHolder.seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    try {

                        int currentPosition = mediaPlayer.getCurrentPosition();
                    } catch (Exception e) {
                        Logger.forTag(TAG).error(Log.getStackTraceString(e));

                    }
                    // Each successful step posts the next one. updateProgress and resetHolder stop
                    // the chain with removeMessages(1845).
                    RingtoneAdapter3.this.uiHandler.sendEmptyMessageDelayed(1845, 100L);
                    return true;
                } catch (Exception e) {

                    Logger.forTag(TAG).error(Log.getStackTraceString(e));
                    return false;
                }
            }
            return false;
        }
    });

    /**
     * The animator was built with ofFloat, so its animated value is a Float between 0 and 1 and
     * fits directly as Lottie progress.
     */
    private static void updateLottieProgress(LottieAnimationView lottieAnimationView, ValueAnimator valueAnimator) {
        lottieAnimationView.setProgress((float) valueAnimator.getAnimatedValue());
    }

    /**
     * Frees the player and the playing position when a track ends, so the next tap on any row,
     * including this one, starts a new player.
     */
    private void onPlaybackComplete(MediaPlayer mediaPlayer) {
        resetPlayer();
    }

    /**
     * Called once prepareAsync finishes. It starts playback before calling updateProgress, so
     * updateProgress sees isPlaying as true, starts the loop and shows the pause icon.
     */
    private void onPrepared(MediaPlayer player) {
        mediaPlayer.setOnCompletionListener(complete -> onPlaybackComplete(complete));
        mediaPlayer.start();
        updateProgress();
    }

    /**
     * Plays forward or snaps back depending on the view's current progress. At exactly 0 it drives
     * progress from 0 to 1 over 800 ms, and at any other value it jumps back to 0. For example, a
     * heart bound at 1 for a favourite clears at once when tapped, and an empty one fills in.
     */
    private void animateFavorite(LottieAnimationView animationView) {

        // Custom animation speed or duration.
        @SuppressLint("Recycle") ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(800);
        animator.addUpdateListener(animation -> updateLottieProgress(animationView, animation));
        // The 800 ms animator only sets progress itself, so the repeat count set here applies to
        // the view's own playback, not to this animator.
        if (animationView.getProgress() == 0f) {
            animationView.setRepeatCount(3);
            animator.start();
        } else {
            animationView.setProgress(0f);
        }
    }

    /**
     * Replaces the static player with a fresh one, releasing one that a row tapped within another's
     * 100 ms delay left there. prepareAsync returns at once, and onPrepared starts playback later.
     * On failure the exception is only logged and the row keeps its spinner.
     */
    private void preparePlayer(String url) {

        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();

            // Audio attributes are set before setDataSource and prepareAsync.
            mediaPlayer.setAudioAttributes(
                    new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());

            mediaPlayer.setDataSource(url);

            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(this::onPrepared);
        } catch (Exception e) {

            Logger.forTag(TAG).error(Log.getStackTraceString(e));
        }
    }

    /**
     * Stops and resets but does not release or null the player. The next tap on a different row
     * releases it. No row of any list counts as playing afterwards.
     */
    public static void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        AppConfig.playingPosition = -1;
    }

    /**
     * The context must be an Activity because LoadingDialog receives it cast to Activity. songs
     * and originalSongs point to the same list object.
     */
    public RingtoneAdapter3(Context context, ArrayList songs, ClickListener listener, String type) {
        this.context = context;
        this.songs = songs;
        this.originalSongs = songs;
        this.listener = listener;
        ringtoneHelper = new RingtoneHelper(context);
        favoritesStore = new DatabaseHelper(context);
        progressDialog = new LoadingDialog((Activity) context);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(false);
        progressDialog.setCancelable(false);
        accentColor = ThemeColors.resolvePrimaryColor(context);
        appContext = context;
    }

    /**
     * The adView container is where AdManager.showBanner places the banner for a null entry.
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout adView;

        private AdViewHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.adView);
        }
    }

    /**
     * The static field keeps the spinner of the most recently created footer holder, and both
     * hideLoading and onBindViewHolder act on it. Until a footer holder has been created it is
     * null.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private static CircularProgressBar progressBar;

        private ProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.load_progress);
        }
    }

    /**
     * Holds one song row's views and listens to its seek bar. Dragging is only possible after
     * updateProgress enables the bar.
     */
    private class RingtoneViewHolder extends RecyclerView.ViewHolder implements SeekBar.OnSeekBarChangeListener {
        private Handler handler;
        RingtoneHelper ringtoneHelper;

        LottieAnimationView playStopIcon;
        final LottieAnimationView favButton;
        final RelativeLayout adContainer;
        private final ProgressBar loadingBar;

        private final ImageView iconBackground;
        private final TextView nameText;
        private final ImageView playButton;
        final RelativeLayout playWrapper;
        private final ImageView moreButton;
        final SeekBar seekBar;

        /**
         * frameInfo is ignored, and every frame returns the same accentColor tint with SRC_ATOP,
         * which keeps the animation's shapes but replaces their colour.
         */
        private ColorFilter createColorFilter(LottieFrameInfo frameInfo) {
            return new PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        }


        private final Runnable progressUpdater = new Runnable() {
            @Override
            public void run() {
                long duration = mediaPlayer.getDuration();  // get media duration
                long currentPosition = mediaPlayer.getCurrentPosition();  // get current position of media player
                int progress = ringtoneHelper.calculatePercent(currentPosition, duration);  // calculate progress percentage
                seekBar.setProgress(progress);  // set seek bar progress
                handler.postDelayed(this, 100);  // update progress every 100 ms
            }
        };

        public void startProgressUpdates() {
            handler.postDelayed(progressUpdater, 100);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // No action needed here
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            handler.removeCallbacks(progressUpdater);  // stop updating progress when user starts seeking
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            handler.removeCallbacks(progressUpdater);  // stop updating progress when user stops seeking

            int duration = mediaPlayer.getDuration();  // get media duration
            int newPosition = seekBar.getProgress();  // the bar counts milliseconds: its max is the duration

            mediaPlayer.seekTo(newPosition);  // seek to new position
            // The 1845 ticker moves the bar on from there.
        }

        private RingtoneViewHolder(View view) {
            super(view);
            iconBackground = itemView.findViewById(R.id.ringtone_icon_bg);
            nameText = itemView.findViewById(R.id.tv_songlist_name);
            TextView categoryText = itemView.findViewById(R.id.tv_songlist_cat);
            adContainer = itemView.findViewById(R.id.adView);
            loadingBar = itemView.findViewById(R.id.progressbar_new);
            moreButton = itemView.findViewById(R.id.listItemMoreButton);
            playStopIcon = itemView.findViewById(R.id.play_stop_icon);
            favButton = itemView.findViewById(R.id.add_to_favs_btn);
            // The KeyPath "**" matches every layer, so the whole favourite animation takes the
            // accent colour.
            favButton.setAnimation("add_to_fav_icon.json");
            favButton.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER,
                    frameInfo -> createColorFilter(frameInfo));


            playStopIcon = itemView.findViewById(R.id.play_stop_icon);
            playButton = itemView.findViewById(R.id.play);
            playWrapper = itemView.findViewById(R.id.ringtone_play);
            playStopIcon.setAnimation("play_stop.json");
            seekBar = itemView.findViewById(R.id.sbProgress);

            seekBar.setOnSeekBarChangeListener(this);
            // The seek handlers post through it.
            handler = new Handler(Looper.getMainLooper());
            // The bar starts disabled with max 0, so an idle row shows an empty bar that cannot be
            // dragged. updateProgress sets the real max and enables it.
            seekBar.setClickable(false);
            seekBar.setProgress(0);
            seekBar.setMax(0);
            seekBar.setPadding(0, 0, 0, 0);
            seekBar.setEnabled(false);

        }
    }

    /**
     * Hides the spinner of the last footer holder created. It needs a footer holder to exist
     * first, because the static field is null until then.
     */
    public void hideLoading() {
        ProgressViewHolder.progressBar.setVisibility(View.GONE);
    }

    /**
     * The position just past the last entry, so for a list of 20 songs position 20 is the footer.
     */
    public boolean isFooter(int position) {
        return position == songs.size();
    }

    /**
     * Syncs currentHolder with the player's state. While playing, it starts the 1845 loop, shows
     * the pause icon, hides the spinner and restarts the Lottie icon from 0. Otherwise it stops
     * the loop, shows the play icon and leaves the Lottie icon at 1. Exceptions, for example when
     * the player or holder is null, are logged and the remaining steps are skipped.
     */
    private void updateProgress() {

        try {
            // The max is the duration in milliseconds. A 30-second ringtone gives 30000, and
            // halfway through the bar reads 15000.
            currentHolder.seekBar.setMax(mediaPlayer.getDuration());
            currentHolder.seekBar.setProgress(mediaPlayer.getCurrentPosition());
            currentHolder.seekBar.setEnabled(true);
            if (mediaPlayer.isPlaying()) {
                uiHandler.sendEmptyMessageDelayed(1845, 100L);
                ImageLoader.loadResource(R.drawable.pause).into(currentHolder.playButton);
                currentHolder.loadingBar.setVisibility(View.GONE);
                // animateFavorite then finds progress 0, animates it forward over 800 ms and sets
                // the repeat count to 3, replacing INFINITE.
                currentHolder.playStopIcon.setRepeatCount(ValueAnimator.INFINITE);
                currentHolder.playStopIcon.setProgress(0);
                animateFavorite(currentHolder.playStopIcon);
            } else {
                uiHandler.removeMessages(1845);

                ImageLoader.loadResource(R.drawable.play).into(currentHolder.playButton);
                currentHolder.playStopIcon.setProgress(1F);
                currentHolder.loadingBar.setVisibility(View.GONE);

            }
        } catch (Exception e) {

            Logger.forTag(TAG).error(Log.getStackTraceString(e));
        }
    }

    /**
     * Used when a track completes. It clears the row, releases the player and frees the position.
     * The steps run in order inside one try, so the first exception skips all later steps,
     * including nulling the field and resetting playingPosition.
     */
    public void resetPlayer() {
        try {

            if (currentHolder != null) {
                resetHolder(currentHolder);
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            currentHolder.seekBar.setProgress(0);
            mediaPlayer = null;
            AppConfig.playingPosition = -1;

        } catch (Exception e) {

            Logger.forTag(TAG).error(Log.getStackTraceString(e));
        }
    }

    /**
     * Returns a row to its idle look: empty, disabled bar and play icon. The 1845 loop is stopped
     * only when the given holder is the current one.
     */
    public void resetHolder(RingtoneViewHolder ringtoneViewHolder) {

        try {
            if (ringtoneViewHolder == currentHolder) {
                uiHandler.removeMessages(1845);
            }
            ringtoneViewHolder.seekBar.setEnabled(false);
            ringtoneViewHolder.seekBar.setProgress(0);
            // The spinner and icon changes act on currentHolder. Their own try keeps a failure
            // there from skipping the play-icon reset below.
            try {
                currentHolder.loadingBar.setVisibility(View.GONE);
                currentHolder.playStopIcon.setProgress(1F);
            } catch (Exception e) {

                Logger.forTag(TAG).error(Log.getStackTraceString(e));
            }
            ImageLoader.loadResource(R.drawable.play).into(ringtoneViewHolder.playButton);
        } catch (Exception e) {

            Logger.forTag(TAG).error(Log.getStackTraceString(e));
        }
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * The id equals the position, so an item's id changes when entries before it are added or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * -1 marks the footer and -1000-position marks a null entry shown as an ad. For example, a null at
     * position 5 gives type -1005, and a song at 1005 keeps 1005. onCreateViewHolder relies on
     * exactly these ranges.
     */
    @Override
    public int getItemViewType(int position) {
        if (isFooter(position)) {
            return -1;
        }
        if (songs.get(position) == null) {
            return -1000 - position;
        }
        // A song row's type is its position, so each song position has its own view type and
        // RecyclerView does not reuse one song row's holder for another song position.
        return position;
    }

    /**
     * Binds by holder class. The play and more listeners capture this bind's position, while the
     * favourite listener reads the position at click time.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof RingtoneViewHolder) {
            RingtoneViewHolder ringtoneViewHolder = (RingtoneViewHolder) holder;
            Boolean favorite = isFavorite(position);
            Ringtone ringtone = (Ringtone) songs.get(position);
            if (favorite) {
                ((RingtoneViewHolder) holder).favButton.setProgress(1F);
            } else {
                ((RingtoneViewHolder) holder).favButton.setProgress(0F);
            }
            ringtoneViewHolder.favButton.setOnClickListener((o) -> {
                        onFavoriteClicked(holder, o);
                    }
            );
            ringtoneViewHolder.nameText.setText(ringtone.getName());
            Random random = new Random();
            int[] colors = context.getResources().getIntArray(R.array.ringtone_colors);
            int randomIndex = random.nextInt(colors.length);
            // Positions below 100 take their colour index from AppConfig.colorIndexes, so their
            // colour stays the same across rebinds, and that array needs a valid index into
            // ringtone_colors for each such position. From position 100 on, a new random colour is
            // picked on every bind.
            if (position<100){
                ringtoneViewHolder.iconBackground.setColorFilter(colors[AppConfig.colorIndexes[position]]);

            }else {

                ringtoneViewHolder.iconBackground.setColorFilter(colors[randomIndex]);
            }

            ringtoneViewHolder.playWrapper.setOnClickListener((o)-> {

                onPlayClicked(position, holder, ringtone, o);
            });
            ringtoneViewHolder.moreButton.setOnClickListener(o -> onMoreClicked(holder, position, o));
        } else if (holder instanceof AdViewHolder) {
            AdManager.showBanner(((AdViewHolder) holder).adView, context, 2);
        } else if (getItemCount() == 1) {
            ProgressViewHolder.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Checks run in order: -1 gives the footer, anything at or below -1000 gives an ad, and
        // every other value, including song positions from 0 up, gives a song row. For example,
        // -1005 inflates an ad and 7 inflates a song row.
        if (viewType == -1) {
            return new ProgressViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_progressbar, viewGroup, false));
        }
        if (viewType <= -1000) {
            return new AdViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_list_ad, viewGroup, false));
        }
        return new RingtoneViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_ringtone, viewGroup, false));
    }
}
