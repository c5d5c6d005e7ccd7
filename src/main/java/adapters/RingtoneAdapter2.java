/*
 * Lists downloaded ringtones and previews them with one MediaPlayer shared by every instance
 * through static fields. A static currentHolder and the global AppConfig.playingPosition go with
 * it. A tap on a row's play area either toggles the current player, or releases it and prepares a
 * new one asynchronously 100 ms later. Once prepared, playback starts and updatePlaybackUi
 * switches the row to its playing look. While it plays, a main-thread message loop copies the
 * player position onto that row's seek bar every 100 ms. Each row can also share its file, or
 * delete it after a confirmation dialog, which shifts the list and the playing position.
 */
package adapters;

import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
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

import config.AppConfig;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import listeners.ClickListener;

import model.Ringtone;

import ads.AdManager;
import app.util.ImageLoader;

public class RingtoneAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = RingtoneAdapter2.class.getName();
    private final ClickListener listener;
    private final Context context;
    private final int viewType = 1;
    /**
     * Static, so one player serves every adapter instance. It is null between releasePlayer and
     * the next preparation, and stays allocated but idle after stopPlayback.
     */
    private static MediaPlayer player;
    /**
     * The row whose seek bar, spinner and icons follow the player. It is replaced when another row
     * is tapped, and the progress loop reads it on every tick.
     */
    public static SongHolder currentHolder;
    private final ArrayList items;
    /**
     * The same list object the constructor stores in items. Its size is the item count, and
     * deleteFile removes entries through it.
     */
    private ArrayList songs;

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Identifies progress ticks sent to and removed from this handler.
     */
    private static final int MSG_UPDATE_PROGRESS = 1845;
    // Moves the seek bar of the playing item along every 100 ms
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Each tick reschedules itself, so one send keeps the loop going until removeMessages
            // cancels it. An exception skips the resend and so ends the loop.
            switch (message.what) {
                case MSG_UPDATE_PROGRESS:
                    try {
                        // The bar's max is the duration in milliseconds, so the raw position in
                        // milliseconds fits its scale. For example, 12,300 ms into a 30,000 ms
                        // clip puts the thumb at 41%.
                        currentHolder.seekBar.setProgress(player.getCurrentPosition());
                        try {
                            player.getCurrentPosition();
                        } catch (Exception e) {
                        }
                        handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 100);
                        return true;
                    } catch (Exception e) {
                        timber.log.Timber.tag(TAG).e(Log.getStackTraceString(e));
                    }

            }
            // Reached for other message codes and after a logged failure. No tick is queued on
            // this path.
            return false;
        }
    });

    /**
     * songs and items end up as one list object, so a change through either shows in both.
     */
    public RingtoneAdapter2(Context context, ArrayList songs, ClickListener listener, String category) {
        this.songs = songs;
        this.items = songs;
        this.context = context;
        this.listener = listener;

        new RingtoneHelper(context);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Only song rows get content. An ad row gets a banner, and a lone loading row hides its
        // spinner.
        if (holder instanceof SongHolder) {

            // The list must hold Ringtone objects at song positions, or this cast fails.
            final Ringtone song = (Ringtone) songs.get(position);

            ((SongHolder) holder).name.setText(song.getName());
            ((SongHolder) holder).category.setText(song.getDuration());
            ((SongHolder) holder).category.setVisibility(View.VISIBLE);
            ((SongHolder) holder).category.setVisibility(View.VISIBLE);
            ((SongHolder) holder).moreButton.setOnClickListener(view -> onMoreClicked(holder, position, view));

            ((SongHolder) holder).playLayout.setOnClickListener(view -> onSongClicked(position, holder, song, view));

            // A random colour is drawn on every bind, so rows past index 99 can change colour each
            // time they are rebound.
            Random rnd = new Random();

            // AppConfig.colorIndexes needs at least 100 entries, each a valid index into this
            // array, for the fixed-colour branch.
            int[] colors = context.getResources().getIntArray(R.array.ringtone_colors);
            int randomColor = colors[rnd.nextInt(colors.length)];

            // The first 100 items use fixed colour indexes, the rest a random colour
            if (position < 100) {
                ((SongHolder) holder).iconBackground.setColorFilter(colors[AppConfig.colorIndexes[position]]);
            } else {
                ((SongHolder) holder).iconBackground.setColorFilter(randomColor);
            }

            ((SongHolder) holder).moreButton.setVisibility(View.GONE);

            ((SongHolder) holder).shareButton.setVisibility(View.VISIBLE);
            ((SongHolder) holder).deleteButton.setVisibility(View.VISIBLE);

            ((SongHolder) holder).shareButton.setOnClickListener(v -> onShareClicked(holder, v));
            ((SongHolder) holder).deleteButton.setOnClickListener(v -> onDeleteClicked(holder, v));



        } else if (holder instanceof AdHolder) {
            // Banner loading is handed to AdManager with this row's container.
            AdManager.showBanner(((AdHolder) holder).adView, context, 2);
        } else if (getItemCount() == 1) {
            // Hides the spinner through the static field, which points at the most recently
            // created loading row.
            LoadingHolder.progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Stops playback without releasing the player and puts this row back to its play state. Then
     * it hands the position to the listener. No row counts as playing afterwards.
     */
    private void onMoreClicked(RecyclerView.ViewHolder holder, int position, View v) {
        stopPlayback();
        ((SongHolder) holder).playStopIcon.setProgress(0);
        ((SongHolder) holder).loading.setVisibility(View.GONE);
        ImageLoader.loadResource(R.drawable.play).into(((SongHolder) holder).playButton);
        // The position is the one captured when this row was bound.
        listener.onItemClick(position);
    }


    private void prepareFromItem(Ringtone song) {
        preparePlayer(song.getPath());
    }

    /**
     * position comes from bind time, so it matches playingPosition only for the row that started
     * the current preview. Any exception from the player is caught at the end and logged.
     */
    private void onSongClicked(int position, RecyclerView.ViewHolder holder, Ringtone song, View v) {
        try {
            // Same row: pause or resume the existing player, then refresh the icons and the
            // progress loop.
            if (position == AppConfig.playingPosition) {

                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }

                updatePlaybackUi();

            } else {
                // Recorded first, so the next tap on this row takes the toggle branch instead of
                // preparing again.
                AppConfig.playingPosition = position;

                // Tears down the previous preview. Its row goes back to the play state, and the
                // player is released and cleared, so the delayed preparation starts from null.
                if (player != null) {
                    if (currentHolder != null) {
                        resetSongHolder(currentHolder);
                    }
                    player.reset();
                    player.release();
                    player = null;
                }

                // The tapped row becomes the target of every later UI update. It shows its spinner
                // until updatePlaybackUi or a reset hides it.
                currentHolder = (SongHolder) holder;
                currentHolder.loading.setVisibility(View.VISIBLE);

                try {
                    // Preparation runs 100 ms later on the main looper rather than inside the
                    // click.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> prepareFromItem(song), 100);

                } catch (Exception e) {
                    timber.log.Timber.tag(TAG).e(Log.getStackTraceString(e));
                }
            }
        } catch (Exception e) {
            timber.log.Timber.tag(TAG).e(Log.getStackTraceString(e));
        }
    }

    /**
     * Reads the adapter position at click time, so it stays correct after earlier rows have been
     * removed.
     */
    private void onShareClicked(RecyclerView.ViewHolder holder, View v) {
        shareSong(holder.getAdapterPosition());
    }

    /**
     * Position is read at click time, as for sharing. The dialog then fixes it for the deletion.
     */
    private void onDeleteClicked(RecyclerView.ViewHolder holder, View v) {
        showDeleteDialog(holder.getAdapterPosition());
    }

    /**
     * The positive-button action of showDeleteDialog. It asks the MediaStore Files table to delete
     * rows matching the selection, with the absolute path as argument. Only if the file is still
     * on disk does it delete the file and drop the list entry.
     */
    private void deleteFile(File file, int position, DialogInterface dialog, int id) {
        String[] args = {file.getAbsolutePath()};
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");

        contentResolver.delete(uri, "_id=?", args);

        if (file.exists()) {

            contentResolver.delete(uri, "_id=?", args);

            file.delete();

            // Later rows shift up one. notifyItemRangeChanged makes them rebind, so their click
            // handlers capture the new positions.
            songs.remove(position);
            // The playing row below moves up one, and its position with it.
            if (position < AppConfig.playingPosition) {
                // For example, deleting row 2 while row 5 plays leaves playingPosition at 4.
                AppConfig.playingPosition--;
            }
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, songs.size());

            RingtoneHelper.showShortToast(context, context.getString(R.string.file_deleted));

            // The dialog is dismissed here only on the branch where the file existed.
            dialog.dismiss();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Copies the animator's current fraction, from 0.0 to 1.0, onto the Lottie frame.
     */
    private static void updateAnimatedProgress(LottieAnimationView animationView, ValueAnimator animator) {
        animationView.setProgress((Float) animator.getAnimatedValue());
    }

    /**
     * Completion releases the player and resets the row, so the next tap on any row starts a new
     * preparation.
     */
    private void onPlaybackCompleted(MediaPlayer mp) {
        releasePlayer();
    }

    /**
     * Runs once prepareAsync finishes. It starts the shared player and switches currentHolder to
     * the playing state.
     */
    private void onPrepared(MediaPlayer mp) {
        player.setOnCompletionListener(mediaPlayer -> onPlaybackCompleted(mediaPlayer));
        player.start();
        updatePlaybackUi();
    }

    /**
     * viewType -1 builds the loading row, 1000 and above an ad row, and every other value a song
     * row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            return new LoadingHolder(v);
        } else if (viewType >= 1000) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_ad, parent, false);
            return new AdHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_download, parent, false);
            return new SongHolder(v);
        }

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
         * Static, so it always refers to the bar of the last loading row created. The adapter
         * hides it through the class.
         */
        private static CircularProgressBar progressBar;

        private LoadingHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.load_progress);
        }
    }

    /**
     * Views for one ringtone row. Dragging its seek bar seeks the shared player. It also carries
     * its own handler and updater, which report progress as a percentage.
     */
    static class SongHolder extends RecyclerView.ViewHolder implements SeekBar.OnSeekBarChangeListener {

        private final TextView name, category;
        final RelativeLayout adLayout;
        private final ProgressBar loading;
        public final ImageView playButton, moreButton, shareButton, deleteButton;
        private final ImageView iconBackground;
        final RelativeLayout playLayout;
        final SeekBar seekBar;
        final LottieAnimationView playStopIcon;
        private Handler handler;
        RingtoneHelper helper;

        SongHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.tv_songlist_name);
            category = itemView.findViewById(R.id.tv_songlist_cat);

            adLayout = itemView.findViewById(R.id.adView);
            loading = itemView.findViewById(R.id.progressbar_new);
            playButton = itemView.findViewById(R.id.play);
            iconBackground = itemView.findViewById(R.id.ringtone_icon_bg);
            moreButton = itemView.findViewById(R.id.listItemMoreButton);

            playStopIcon = itemView.findViewById(R.id.play_stop_icon);
            // Loads the play/stop animation from the app's assets. The adapter sets progress 0.0
            // and 1.0 as its two resting states.
            playStopIcon.setAnimation("play_stop.json");

            playLayout = itemView.findViewById(R.id.ringtone_play);
            shareButton = itemView.findViewById(R.id.icon_share);
            deleteButton = itemView.findViewById(R.id.icon_delete);
            seekBar = itemView.findViewById(R.id.sbProgress);
            seekBar.setOnSeekBarChangeListener(this);
            // The seek handlers post through it.
            handler = new Handler(Looper.getMainLooper());
            // Starts disabled with max 0, so it cannot be dragged before updatePlaybackUi gives it
            // the duration.
            seekBar.setClickable(false);
            seekBar.setProgress(0);
            seekBar.setMax(0);
            seekBar.setPadding(0, 0, 0, 0);
            seekBar.setEnabled(false);
        }

        /**
         * Schedules progressUpdater, which then reposts itself every 100 ms until removeCallbacks
         * stops it.
         */
        public void startProgressUpdates() {
            handler.postDelayed(progressUpdater, 100);
        }

        private final Runnable progressUpdater = new Runnable() {
            @Override
            public void run() {
                // Position and duration are turned into a percentage by helper.calculatePercent
                // before the bar moves.
                long maxDuration = player.getDuration();
                long currentPosition = player.getCurrentPosition();

                int progress = helper.calculatePercent(currentPosition, maxDuration);
                seekBar.setProgress(progress);

                handler.postDelayed(this, 100);
            }
        };

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops this holder's own updater, so it does not move the thumb while the user drags.
            handler.removeCallbacks(progressUpdater);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            handler.removeCallbacks(progressUpdater);

            int totalDuration = player.getDuration();
            int seekPosition = seekBar.getProgress();  // the bar counts milliseconds: its max is the duration

            // Jumps the shared player to the released thumb position. For example, releasing at
            // 15,000 on a 30,000 max seeks to 15 s.
            player.seekTo(seekPosition);

            // The adapter's progress messages move the bar on from there.
        }
    }

    /**
     * The file and position are fixed when the dialog opens. Confirming passes both to deleteFile,
     * and cancelling only dismisses the dialog.
     */
    private void showDeleteDialog(int position) {

        File file = new File(((Ringtone) songs.get(position)).getPath());

        com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setCancelable(true);
        builder.setTitle("");
        builder.setMessage(context.getString(R.string.sure_delete));
        builder.setPositiveButton(context.getString(R.string.delete), (dialog, id) -> deleteFile(file, position, dialog, id));
        builder.setNegativeButton(context.getString(R.string.cancel), (dialog, id) -> dismissDialog(dialog, id));
        builder.show();
    }

    private void shareSong(int position) {
        final Uri ringtoneUri = Uri.parse("file://" + new File(((Ringtone) songs.get(position)).getPath()).getAbsolutePath());
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, ringtoneUri);
        context.startActivity(Intent.createChooser(shareIntent, ((Ringtone) songs.get(position)).getName()));
    }

    /**
     * Plays 0.0 to 1.0 over 800 ms when the icon sits at 0.0, and otherwise snaps it back to 0.0.
     * updatePlaybackUi sets progress 0.0 just before calling it, so the playing path always
     * animates.
     */
    private void animateIcon(LottieAnimationView animationView) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(800L);
        valueAnimator.addUpdateListener(animation -> updateAnimatedProgress(animationView, animation));
        if (animationView.getProgress() == 0.0F) {
            valueAnimator.start();
        } else {
            animationView.setProgress(0.0F);
        }
    }

    private void preparePlayer(String song) {
        try {
            // A row tapped within another's 100 ms delay left its player here: it goes first.
            if (player != null) {
                player.release();
            }
            player = new MediaPlayer();
            // Marks the stream as music before the data source is set.
            player.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build()
            );
            player.setDataSource(song);
            // prepareAsync returns at once. The prepared listener then calls onPrepared, which
            // starts playback.
            player.prepareAsync();
            player.setOnPreparedListener(mediaPlayer -> onPrepared(mediaPlayer));

        } catch (Exception e) {
            timber.log.Timber.tag(TAG).e(Log.getStackTraceString(e));
        }
    }

    /**
     * Static so other screens can stop the preview. It leaves currentHolder as it is; no row counts
     * as playing afterwards, so the next tap on any row prepares a fresh player.
     */
    public static void stopPlayback() {
        if (player != null) {
            // stop halts the audio, and reset returns the player to its idle state without
            // releasing it.
            player.stop();
            player.reset();
        }
        AppConfig.playingPosition = -1;
    }

    /**
     * Syncs currentHolder with the player. The bar's max becomes the duration in ms, for example
     * 30,000, and its progress the current position, so the loop's raw positions land on the same
     * scale.
     */
    private void updatePlaybackUi() {
        try {
            currentHolder.seekBar.setMax(player.getDuration());

            currentHolder.seekBar.setProgress(player.getCurrentPosition());
            currentHolder.seekBar.setEnabled(true);

            if (player.isPlaying()) {
                // Starts the 100 ms tick chain. Pausing removes it in the other branch, so
                // toggling does not stack a second chain onto the first.
                handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 100);
                ImageLoader.loadResource(R.drawable.pause).into(currentHolder.playButton);
                currentHolder.loading.setVisibility(View.GONE);

                // Resetting to 0.0 first makes animateIcon take its animate branch.
                currentHolder.playStopIcon.setRepeatCount(ValueAnimator.INFINITE);
                currentHolder.playStopIcon.setProgress(0.0f);

                animateIcon(currentHolder.playStopIcon);
            } else {
                handler.removeMessages(MSG_UPDATE_PROGRESS);
                ImageLoader.loadResource(R.drawable.play).into(currentHolder.playButton);
                // Frame 1.0 is the idle state that the pause and reset paths share.
                currentHolder.playStopIcon.setProgress(1.0f);
                currentHolder.loading.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            timber.log.Timber.tag(TAG).e(Log.getStackTraceString(e));
        }
    }

    /**
     * Full teardown after completion. The UI is reset first, then the player is reset and
     * released, then the field and playingPosition are cleared so the next tap prepares anew. Any
     * exception, such as from a null player, is logged and skips the remaining steps.
     */
    public void releasePlayer() {
        try {

            if (currentHolder != null)
                resetSongHolder(currentHolder);

            player.reset();
            player.release();
            currentHolder.seekBar.setProgress(0);
            player = null;
            AppConfig.playingPosition = -1;
        } catch (Exception e) {
            timber.log.Timber.tag(TAG).e(Log.getStackTraceString(e));
        }
    }

    /**
     * Returns a row to its idle look. Progress ticks are cancelled only when the row is the
     * current one. The spinner and icon steps act on currentHolder, and each caller in this
     * adapter passes currentHolder, so both refer to the same row.
     */
    public void resetSongHolder(SongHolder songHolder) {
        try {

            if (songHolder == currentHolder) {
                handler.removeMessages(MSG_UPDATE_PROGRESS);
            }
            songHolder.seekBar.setEnabled(false);
            songHolder.seekBar.setProgress(0);
            try {
                currentHolder.loading.setVisibility(View.GONE);
                currentHolder.playStopIcon.setProgress(1.0f);
            } catch (Exception e) {
                timber.log.Timber.tag(TAG).e(Log.getStackTraceString(e));
            }

            ImageLoader.loadResource(R.drawable.play).into(songHolder.playButton);
        } catch (Exception e) {
            timber.log.Timber.tag(TAG).e(Log.getStackTraceString(e));
        }
    }

}
