/*
 * Lists ringtones in a RecyclerView and plays one at a time through a single static MediaPlayer
 * shared by every adapter instance. A tap on a row's play area goes to onPlayClicked, which either
 * toggles the existing player or resets the previous row, discards its player and, 100 ms later,
 * prepares the new URL asynchronously; onPrepared then starts it and refreshPlayState switches the
 * row to its playing look. While playing, message 1845 on the main-thread handler moves
 * currentHolder's seek bar every 100 ms until showPausedState, resetHolder or releasePlayer
 * removes it. The playing row is tracked by AppConfig.selectedPosition and the static
 * currentHolder, and releasePlayer and stopPlayback set the position back to -1. Rows also toggle
 * favourites in the database with a Lottie animation and open a licence dialog.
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

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.dialog.DialogManager;

import app.database.DatabaseHelper;

import app.util.ImageLoader;
import app.util.ThemeColors;

import config.AppConfig;

import dialogs.LoadingDialog;

import logging.Logger;

import model.Ringtone;

import listeners.ClickListener;

import com.airbnb.lottie.value.LottieFrameInfo;

import com.airbnb.lottie.LottieProperty;

import com.airbnb.lottie.model.KeyPath;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class RingtoneAdapter extends RecyclerView.Adapter {
    private static final String TAG = RingtoneAdapter.class.getName();

    private final boolean isCompact = false;

    private final Context context;
    private final DatabaseHelper favorites;

    private final int defaultType = 1;


    /**
     * Static, so one player serves every adapter instance; it is null after releasePlayer or a row
     * switch until prepareAndPlay builds the next one.
     */
    private static MediaPlayer mediaPlayer;
    final LoadingDialog progressDialog;
    /**
     * items and originalItems both receive the same list object passed to the constructor, not a
     * copy.
     */
    private ArrayList items;
    private final ArrayList originalItems;
    final File musicDir;
    final File ringtoneFile;
    final int accentColor;

    private final int unselectedId = -1;

    /**
     * Public and static, so it stays set across adapter instances until a tap on another row
     * replaces it.
     */
    public static RingtoneViewHolder currentHolder = null;

    /**
     * The context is cast to Activity for the loading dialog, so it must be an Activity or
     * construction throws ClassCastException.
     */
    public RingtoneAdapter(Context context, ArrayList ringtones, ClickListener clickListener, String category) {
        this.context = context;

        this.items = ringtones;
        this.originalItems = ringtones;

        RingtoneHelper ringtoneHelper = new RingtoneHelper(context);

        this.favorites = new DatabaseHelper(context);

        this.progressDialog = new LoadingDialog((Activity) context);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(false);
        progressDialog.setCancelable(false);
        // Builds only a path to a folder named after the app inside the shared Music directory;
        // the File constructor creates nothing on disk.
        this.musicDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), context.getString(R.string.app_name));
        Logger.withTag("DIRECTORY").debug(String.valueOf(musicDir));
        this.ringtoneFile = new File(musicDir, "app.mp3");
        accentColor = ThemeColors.resolvePrimaryColor(context);
    }

    /**
     * Looks the row up in the favourites database by its radio id; position must index into items.
     */
    private Boolean isFavorite(int position) {
        return this.favorites.hasSongForRadio(((Ringtone) this.items.get(position)).getRadioId());
    }

    /**
     * Reads the holder's adapter position at click time rather than the bound one, so the toggle
     * hits the item the row shows now.
     */
    private void onFavoriteClicked(final RecyclerView.ViewHolder holder, final View view) {
        final int position = holder.getAdapterPosition();
        Ringtone ringtone = (Ringtone) this.items.get(position);
        // The toggle's Boolean result is discarded; animateFavIcon decides the direction from the
        // icon's current progress instead.
        this.favorites.toggleSong(ringtone).booleanValue();
        animateFavIcon(((RingtoneViewHolder) holder).favButton);
    }

    private void onMenuClicked(final Ringtone ringtone, final View view) {
        showOptionsDialog(ringtone);
    }

    private void playRingtone(final Ringtone ringtone) {
        prepareAndPlay(ringtone.getUrl());
    }

    private void onPlayClicked(final int position, final RecyclerView.ViewHolder holder, final Ringtone ringtone, final View view) {
        try {

            Logger.info(String.valueOf(AppConfig.selectedPosition));
            Logger.withTag("position").debug(String.valueOf(position));
            // Same row as the selected one: pause or resume the existing player. Example:
            // selectedPosition 4 and row 4 playing, a tap pauses it; the next tap resumes it.
            if (position == AppConfig.selectedPosition) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    showPausedState();
                } else {
                    mediaPlayer.start();
                    refreshPlayState();
                }
            } else {
                // A different row: record it first, then clear the previous row and discard its
                // player so only one plays. Example: row 2 playing, tap on row 5 resets row 2's
                // views, releases the player, and row 5 shows its spinner.
                AppConfig.selectedPosition = position;
                if (mediaPlayer != null) {
                    if (currentHolder != null) {
                        resetHolder(currentHolder);
                    }

                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                currentHolder = (RingtoneViewHolder) holder;
                currentHolder.loadingBar.setVisibility(View.VISIBLE);


                try {
                    // Playback is posted 100 ms later on the main thread; the spinner shown above
                    // stays until refreshPlayState hides it.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> {
                        playRingtone(ringtone);
                    }, 100);

                } catch (Exception e) {
                    Logger.withTag(TAG).error(Log.getStackTraceString(e));
                }
            }
        } catch (Exception e) {
            Logger.withTag(TAG).error(Log.getStackTraceString(e));
        }
    }

    private static void dismissDialog(DialogManager styledAlertDialog, View view) {
        styledAlertDialog.dismiss();
    }

    /**
     * Copies the animator's 0 to 1 value onto the Lottie progress on every frame.
     */
    private static void updateAnimatorProgress(final LottieAnimationView lottie, final ValueAnimator valueAnimator) {
        lottie.setProgress((float) valueAnimator.getAnimatedValue());
    }

    /**
     * Completion tears the player down fully and clears the selection, so replaying the same row
     * takes the new-row path.
     */
    private void onPlaybackComplete(final MediaPlayer mediaPlayer) {
        releasePlayer();
    }

    /**
     * Works on the static field rather than the callback argument; onCompletion is attached only
     * once preparation has finished.
     */
    private void onPrepared(final MediaPlayer player) {
        mediaPlayer.setOnCompletionListener(this::onPlaybackComplete);
        mediaPlayer.start();
        refreshPlayState();
    }


    /**
     * Views of one ringtone row; the holder is also the listener for drags on its own seek bar.
     */
    private class RingtoneViewHolder extends RecyclerView.ViewHolder implements SeekBar.OnSeekBarChangeListener {
        final SeekBar seekBar;
        final LottieAnimationView favButton;
        private final ImageView copyrightButton;
        private final TextView titleText;
        private final ImageView ringtoneIconBg;
        private final ProgressBar loadingBar;
        private final ImageView playImage;
        final RelativeLayout adContainer;
        private Handler progressHandler;

        LottieAnimationView playStopIcon;
        final RelativeLayout playLayout;

        RingtoneHelper progressCalculator;

        // Tints the whole favourite animation with the accent color
        private ColorFilter createColorFilter(LottieFrameInfo frameInfo) {
            return new PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        }

        /**
         * Once posted, re-posts itself every 100 ms, turning position and duration into a
         * percentage through progressCalculator; only the drag callbacks remove it.
         */
        private final Runnable progressTicker = new Runnable() {
            @Override
            public void run() {
                long totalDuration = mediaPlayer.getDuration();
                long currentPosition = mediaPlayer.getCurrentPosition();
                int normalizedProgress = RingtoneViewHolder.this.progressCalculator.calculatePercent(currentPosition, totalDuration);
                RingtoneViewHolder.this.seekBar.setProgress(normalizedProgress);
                progressHandler.postDelayed(this, 100);
            }
        };

        public void scheduleProgressUpdate() {
            progressHandler.postDelayed(progressTicker, 100);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops ticker updates so they cannot move the thumb while the user drags it.
            progressHandler.removeCallbacks(progressTicker);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            progressHandler.removeCallbacks(progressTicker);
            int duration = mediaPlayer.getDuration();
            int selectedProgress = seekBar.getProgress();
            // The bar counts milliseconds: its max is the duration.
            mediaPlayer.seekTo(selectedProgress);
            // The 1845 ticker moves the bar on from there.
        }

        /**
         * Starts with the seek bar disabled, non-clickable, unpadded, and with max and progress at
         * zero; refreshPlayState later sets max to the duration and enables it.
         */
        private RingtoneViewHolder(View view) {
            super(view);
            this.copyrightButton = itemView.findViewById(R.id.copyright_button);
            this.ringtoneIconBg = itemView.findViewById(R.id.ringtone_icon_bg);
            this.titleText = itemView.findViewById(R.id.tv_songlist_name);
            TextView categoryText = itemView.findViewById(R.id.tv_songlist_cat);
            this.adContainer = itemView.findViewById(R.id.adView);
            this.loadingBar = itemView.findViewById(R.id.progressbar_new);
            this.playStopIcon = itemView.findViewById(R.id.play_stop_icon);
            this.favButton = itemView.findViewById(R.id.add_to_favs_btn);
            // Both Lottie views load JSON assets by name; for the favourite icon progress 0 means
            // not favourite and 1 favourite, as onBindViewHolder sets it.
            this.favButton.setAnimation("add_to_fav_icon.json");

            favButton.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, this::createColorFilter);

            this.playStopIcon = itemView.findViewById(R.id.play_stop_icon);
            this.playImage = itemView.findViewById(R.id.play);
            this.playLayout = itemView.findViewById(R.id.ringtone_play);
            this.playStopIcon.setAnimation("play_stop.json");

            this.seekBar = itemView.findViewById(R.id.sbProgress);
            this.seekBar.setOnSeekBarChangeListener(this);
            // The seek handlers post through it.
            this.progressHandler = new Handler(Looper.getMainLooper());
            this.seekBar.setClickable(false);
            this.seekBar.setProgress(zeroValue);
            this.seekBar.setMax(zeroValue);
            this.seekBar.setPadding(zeroValue, zeroValue, zeroValue, zeroValue);
            this.seekBar.setEnabled(false);


        }


    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * Static, so it holds the bar of the most recently created footer; onBindViewHolder
         * reaches it without a holder reference.
         */
        private static CircularProgressBar progressBar;

        private ProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.load_progress);
        }
    }

    /**
     * Animates 0 to 1 over 800 ms when the icon sits at 0, otherwise snaps it back to 0. Example:
     * a non-favourite row at 0 animates to filled, a favourite row at 1 clears at once.
     */
    private void animateFavIcon(LottieAnimationView favButton) {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(800L);

        animator.addUpdateListener(animator1 -> updateAnimatorProgress(favButton, animator1));
        float currentProgress = favButton.getProgress();
        if (currentProgress == 0.0f) {
            favButton.setRepeatCount(3);
            animator.start();
        } else {
            favButton.setProgress(0.0f);
        }
    }

    private void prepareAndPlay(String audioUrl) {
        try {
            // A row tapped within another's 100 ms delay left its player here: it goes first.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            // The attributes mark the stream as music; prepareAsync returns at once and onPrepared
            // starts playback later, so the row keeps its spinner until then.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            mediaPlayer.setDataSource(audioUrl);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this::onPrepared);
        } catch (Exception e) {
            Logger.withTag(TAG).error(Log.getStackTraceString(e));
        }
    }

    /**
     * Stops and resets without releasing. currentHolder stays as it was; no row counts as selected,
     * so the next tap on any row prepares a fresh player.
     */
    public static void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        AppConfig.selectedPosition = -1;
    }

    /**
     * Leaves the bar at the paused point in milliseconds and removes pending 1845 ticks so it
     * stays put; the icons switch to play and the Lottie icon rests on its end frame.
     */
    private void showPausedState() {
        try {
            currentHolder.seekBar.setMax(mediaPlayer.getDuration());
            currentHolder.seekBar.setProgress(mediaPlayer.getCurrentPosition());
            handler.removeMessages(1845);
            ImageLoader.loadResource(R.drawable.play).into(currentHolder.playImage);
            currentHolder.playStopIcon.setProgress(1f);
            currentHolder.loadingBar.setVisibility(View.GONE);

        } catch (Exception e) {
            Logger.withTag(TAG).error(Log.getStackTraceString(e));
        }
    }

    /**
     * Max and progress are both in milliseconds, matching the value onStopTrackingTouch passes to
     * seekTo; isPlaying picks the branch, and right after onPrepared's start it is true, so ticks
     * begin 100 ms later.
     */
    private void refreshPlayState() {
        try {
            currentHolder.seekBar.setMax(mediaPlayer.getDuration());
            currentHolder.seekBar.setProgress(mediaPlayer.getCurrentPosition());
            currentHolder.seekBar.setEnabled(true);
            if (mediaPlayer.isPlaying()) {
                handler.sendEmptyMessageDelayed(1845, 100L);
                ImageLoader.loadResource(R.drawable.pause).into(currentHolder.playImage);
                currentHolder.loadingBar.setVisibility(View.GONE);
                // Infinite repeat and a reset to 0 make animateFavIcon always take its animating
                // branch for the play/stop icon.
                currentHolder.playStopIcon.setRepeatCount(ValueAnimator.INFINITE);
                currentHolder.playStopIcon.setProgress(0f);
                animateFavIcon(currentHolder.playStopIcon);
            } else {
                handler.removeMessages(1845);
                ImageLoader.loadResource(R.drawable.play).into(currentHolder.playImage);
                currentHolder.playStopIcon.setProgress(1f);
                currentHolder.loadingBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.withTag(TAG).error(Log.getStackTraceString(e));
        }
    }

    /**
     * Zero used for the seek bar's initial max, progress and padding and for the reset in
     * releasePlayer.
     */
    private final int zeroValue = 0;

    /**
     * True only for a position equal to the list size, one past the last item.
     */
    public boolean isFooterPosition(int position) {
        return position == this.items.size();
    }

    /**
     * Resets the current row first, which also removes pending 1845 ticks, so no tick reads the
     * player after release; clearing selectedPosition makes the next tap on any row, even the same
     * one, start fresh. An exception, such as a null player, is logged and skips the remaining
     * steps.
     */
    public void releasePlayer() {
        try {
            if (currentHolder != null) {
                resetHolder(currentHolder);
            }

            mediaPlayer.reset();
            mediaPlayer.release();
            currentHolder.seekBar.setProgress(zeroValue);
            mediaPlayer = null;
            AppConfig.selectedPosition = unselectedId;
        } catch (Exception e) {
            Logger.withTag(TAG).error(Log.getStackTraceString(e));
        }
    }

    /**
     * Builds a new DialogManager on each call, fills it through showLicenceDialog for this
     * ringtone and shows it; OK dismisses it.
     */
    public void showOptionsDialog(Ringtone ringtone) {
        DialogManager styledAlertDialog = new DialogManager(this.context, Boolean.TRUE);
        if (!styledAlertDialog.isShowing()) {
            styledAlertDialog.showLicenceDialog(ringtone);
            styledAlertDialog.showDialog();
            styledAlertDialog.okButton.setOnClickListener(view -> dismissDialog(styledAlertDialog, view));
        }
    }

    // Refreshes the current holder's seek bar every 100 ms while message 1845 keeps being re-sent
    private class ProgressHandler implements Handler.Callback {


        private ProgressHandler() {
        }

        @Override

        public boolean handleMessage(Message message) {
            // Returns true only when a 1845 tick was handled and rescheduled; if reading the
            // player throws, for example once it is null, the error is logged, no new message is
            // sent and the loop ends.
            if (message.what == 1845) {
                try {
                    currentHolder.seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    try {
                        int currentPosition = mediaPlayer.getCurrentPosition();
                    } catch (Exception e) {
                        Logger.withTag(RingtoneAdapter.TAG).error(Log.getStackTraceString(e));
                    }
                    handler.sendEmptyMessageDelayed(1845, 100L);
                    return true;
                } catch (Exception e2) {
                    Logger.withTag(RingtoneAdapter.TAG).error(Log.getStackTraceString(e2));
                }
            }
            return false;
        }
    }

    /**
     * Every 1845 tick goes through this main-looper handler, so seek-bar updates run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new ProgressHandler());

    public void resetHolder(RingtoneViewHolder ringtoneViewHolder) {
        try {
            // Ticks always update currentHolder, so they are cancelled only when the holder being
            // reset is that one.
            if (ringtoneViewHolder == currentHolder) {
                handler.removeMessages(1845);
            }
            ringtoneViewHolder.seekBar.setEnabled(false);
            ringtoneViewHolder.seekBar.setProgress(0);
            // The inner try keeps a null currentHolder from skipping the play image reset below.
            try {
                currentHolder.loadingBar.setVisibility(View.GONE);
                currentHolder.playStopIcon.setProgress(1);
            } catch (Exception e) {
                Logger.withTag(TAG).error(Log.getStackTraceString(e));
            }

            ImageLoader.loadResource(R.drawable.play).into(ringtoneViewHolder.playImage);
        } catch (Exception e) {
            Logger.withTag(TAG).error(Log.getStackTraceString(e));
        }
    }


    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when it moves.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 marks the footer. onCreateViewHolder inflates the progress layout for exactly this value.
        if (isFooterPosition(position)) {
            return -1;
        }
        // Each row gets its own type equal to its position, plus 1000 for a null item: position 3
        // gives 3, a null at 3 gives 1003. Every type except -1 inflates the ringtone layout, and
        // since RecyclerView pools views by type, rows at different positions do not share
        // recycled views.
        return this.items.get(position) == null ? position + 1000 : position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Binds favourite state, title, colour and listeners; the play listener captures the bound
        // position, which onPlayClicked compares with AppConfig.selectedPosition.
        if (holder instanceof RingtoneViewHolder) {
            Boolean favorite = isFavorite(position);
            final Ringtone ringtone = (Ringtone) this.items.get(position);
            if (Boolean.TRUE.equals(favorite)) {
                ((RingtoneViewHolder) holder).favButton.setProgress(1.0f);
            } else {
                ((RingtoneViewHolder) holder).favButton.setProgress(0.0f);
            }
            RingtoneViewHolder ringtoneViewHolder = (RingtoneViewHolder) holder;
            ringtoneViewHolder.favButton.setOnClickListener(view -> onFavoriteClicked(holder, view));
            ringtoneViewHolder.copyrightButton.setVisibility(View.VISIBLE);
            ringtoneViewHolder.copyrightButton.setOnClickListener(view -> onMenuClicked(ringtone, view));

            ringtoneViewHolder.titleText.setText(ringtone.getTitle());
            Random random = new Random();
            int[] colors = this.context.getResources().getIntArray(R.array.ringtone_colors);
            int randomIndex = random.nextInt(colors.length);
            // Rows below 100 take a colour index fixed in AppConfig.colorIndexes, so their colour
            // stays the same across rebinds; later rows pick a random colour on every bind.
            // Example: position 7 uses colors[AppConfig.colorIndexes[7]].
            if (position < 100) {
                ((RingtoneViewHolder) holder).ringtoneIconBg.setColorFilter(colors[AppConfig.colorIndexes[position]]);
            } else {
                ((RingtoneViewHolder) holder).ringtoneIconBg.setColorFilter(colors[randomIndex]);
            }

            ringtoneViewHolder.playLayout.setOnClickListener(view -> onPlayClicked(position, holder, ringtone, view));
        } else if (getItemCount() == 1) {
            ProgressViewHolder.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        // -1 is the footer type returned by getItemViewType.
        if (viewType == -1) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_progressbar, viewGroup, false);
            return new ProgressViewHolder(view);
        }
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_ringtone2, viewGroup, false);
        return new RingtoneViewHolder(view);
    }
}
