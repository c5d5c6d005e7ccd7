/*
 * Lists the MP3 files in the app-named folder under public Music storage and opens a detail screen
 * for the one picked. onCreateView wires the adapter to the items list, then startLoading hands
 * off to a worker that posts refreshList back to the main thread. There loadRingtones fills items,
 * and hideLoading shows either the list or an empty view whose retry button repeats the load. A
 * row tap copies items into AppConfig.playList, while the helper's callback leads through
 * openDetailAt and selectItem to openDetail, which stacks a RingtoneDetailFragment.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import ava.ringtone.kpop.R;
import ava.ringtone.kpop.activity.MainActivity;
import ava.ringtone.kpop.methods.RingtoneHelper;

import app.database.DatabaseHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import logging.Logger;
import config.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import model.Ringtone;
import listener.CategoryClickListener;
import adapters.RingtoneAdapter2;

public class DownloadListFragment extends Fragment {
    public View rootView;
    CircularProgressBar loadProgress;
    RecyclerView recycler;
    /**
     * Holds Ringtone objects; the same instance is handed to the adapter, so clearing or filling
     * it changes the rows shown after the next notifyDataSetChanged.
     */
    ArrayList items;
    androidx.fragment.app.FragmentManager fragmentManager;
    RingtoneAdapter2 listAdapter;
    DatabaseHelper storage;
    RingtoneHelper ringtoneHelper;
    private static final String TAG = DownloadListFragment.class.getName();
    private FrameLayout emptyContainer;
    private Activity activity;
    /**
     * Text for the empty view; updateEmptyState sets it again before showing it.
     */
    private String errorMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        fragmentManager = getParentFragmentManager();
        // Clicks reported by the helper reach onItemSelected, which leads to the detail screen.
        CategoryClickListener categoryClickListener = this::onItemSelected;
        storage = new DatabaseHelper(getActivity());
        ringtoneHelper = new RingtoneHelper(getActivity(),categoryClickListener);

        items = new ArrayList();
        loadProgress = rootView.findViewById(R.id.load_progress);
        emptyContainer = rootView.findViewById(R.id.load_empty);
        recycler = rootView.findViewById(R.id.recyclerView);
        // Row taps call selectPosition with the tapped index.
        listAdapter = new RingtoneAdapter2(getContext(), items, this::selectPosition, "");
        recycler.setAdapter(listAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(linearLayoutManager);
        recycler.setNestedScrollingEnabled(false);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setNestedScrollingEnabled(false);
        // The posted refreshList queues on the main thread, so it runs only after this method
        // returns and the setup below is in place before items are filled.
        startLoading();
        recycler.setHasFixedSize(true);
        return rootView;
    }

    private void startLoading() {
        // A new single-thread executor is made on each call, including each retry.
        Executor executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        try {
            // Clearing first keeps a retry from appending the same files a second time; errors
            // here are only logged and the load still starts.
            this.items.clear();
            this.loadProgress.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Logger.tag(TAG).error(Log.getStackTraceString(e));
        }

        executor.execute(() -> scanInBackground(handler));
    }

    private void selectItem(int position) {
        AppConfig.ringtones.clear();
        // Throws IndexOutOfBoundsException if position is outside items.
        Ringtone ringtone = (Ringtone) items.get(position);
        // Replaces ringtones with a single entry for this song; the song id fills two fields
        // and the rest are empty.
        AppConfig.ringtones.add(new Ringtone(ringtone.getId(), "", ringtone.getTitle(), ringtone.getId(), ringtone.getUrl(), "", "", "", "", "", "", "", "", "", ""));
        // A zero delay still defers the transaction to a later pass of the main loop.
        new Handler(Looper.getMainLooper()).postDelayed(() -> openDetail(ringtone, position), 0);
    }

    /**
     * Runs on the main thread: fills items first, then refreshes the adapter, spinner and empty
     * view in that order.
     */
    private void refreshList() {
        loadRingtones();
        hideLoading();
    }

    // The scan itself is posted back to the main thread
    private void scanInBackground(Handler handler) {
        handler.post(this::refreshList);
    }

    private void onNavigationClick(View v) {
        ((MainActivity) requireActivity()).handleBackNavigation();
    }


    private void openDetail(Ringtone ringtone, int position) {
        Toolbar toolbar = ((MainActivity) requireActivity()).getToolbar();

        MainActivity.selectedFragment = "FragmentRingtoneDetail";
        Fragment fragment = new RingtoneDetailFragment();
        Bundle args = new Bundle();
        args.putString("id", ringtone.getId());
        args.putString("title", ringtone.getTitle());
        args.putString("url", ringtone.getUrl());
        // The file's index id is reused as radio_id, and from marks the source as DOWNLOAD.
        args.putString("radio_id", ringtone.getId());
        args.putString("from", "DOWNLOAD");
        args.putInt("position", position);
        fragment.setArguments(args);

        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 0, 0);
        // Hides the fragment at the index equal to the back stack depth, e.g. the first fragment
        // when nothing is stacked; get throws if the fragment list is shorter than that.
        transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
        transaction.add(R.id.frame_container, fragment, ringtone.getTitle());
        transaction.addToBackStack(ringtone.getTitle());
        // Commits even if state was already saved, so the change can be lost on restore instead of
        // throwing.
        transaction.commitAllowingStateLoss();
        androidx.appcompat.app.ActionBar actionBar = ((MainActivity) requireActivity()).getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle(ringtone.getTitle());

        // The toolbar's back arrow now routes to MainActivity.handleBackNavigation.
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));


    }

    /**
     * Matches by suffix only and is case-sensitive, so song.MP3 is not listed.
     */
    private static boolean isMp3(File dir, String name) {
        return name.endsWith(".mp3");
    }



    private void openDetailAt(int position) {
        MainActivity.selectedFragment = "FragmentRingtoneDetail";
        selectItem(position);
    }

    /**
     * The name is ignored; only the position is passed on, after a zero-delay post.
     */
    private void onItemSelected(int position, String name) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> openDetailAt(position), 0);
    }

    /**
     * Gives the player the whole current list and the tapped index, after the helper's ad counter
     * is updated with this position.
     */
    private void selectPosition(int position) {
        ringtoneHelper.handleAdCounter(position, "");
        AppConfig.playList.clear();
        AppConfig.playList.addAll(this.items);
        AppConfig.playPosition = position;
    }

    private void onRetryClick(View view) {
        startLoading();
    }

    private void loadRingtones() {
        // The folder is the app name under public Music; listFiles returns null if it is missing
        // or not a directory, which leads to the else branch.
        File filesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), getString(R.string.app_name));
        Logger.tag("DIRECTORY").log(String.valueOf(filesDir));
        File[] musicFiles = filesDir.listFiles((dir, name) -> isMp3(dir, name));
        if (musicFiles != null) {
            // Order is whatever listFiles returns, and each entry's id is its index as a string:
            // 0, 1, 2 and so on.
            for (int i = 0; i < musicFiles.length; i++) {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(musicFiles[i].getAbsolutePath());
                String musicFileName = musicFiles[i].getName();
                // A file without a duration (null) is listed as 00:00.
                String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long timeInMillisec = duration == null ? 0 : Long.parseLong(duration);
                try {
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    Logger.tag(TAG).error(Log.getStackTraceString(e));
                }
                String formatDuration = formatDuration(timeInMillisec);
                String filePath = musicFiles[i].getAbsolutePath();
                this.items.add(new Ringtone(String.valueOf(i), filePath, musicFileName, formatDuration));
                // The playlist is reset to the items so far on every file, so after the loop it
                // equals the full list; -1 is not a valid index into it.
                AppConfig.playList.clear();
                AppConfig.playList.addAll(this.items);
                AppConfig.playPosition = -1;
            }
        } else {
            // An existing but empty folder leaves items empty without reaching this line.
            this.errorMessage = getString(R.string.err_err_no_data_found);
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds by integer division, showing the hour
     * only when nonzero: 3,725,000 gives 1:02:05, 65,000 gives 01:05, 0 gives 00:00.
     */
    public static String formatDuration(long millis) {
        int hour = (int) (millis / (60 * 60 * 1000));
        millis = millis % (60 * 60 * 1000);
        int minutes = (int) (millis / (60 * 1000));
        millis = millis % (60 * 1000);
        int seconds = (int) (millis / 1000);
        String duration = "";
        duration = hour != 0 ? duration + hour + ":" : duration;
        duration = minutes < 10 ? duration + "0" + minutes : duration + minutes;
        duration = seconds < 10 ? duration + ":" + "0" + seconds : duration + ":" + seconds;
        return duration;
    }

    private void hideLoading() {
        // Must follow loadRingtones so the adapter sees the new rows.
        this.listAdapter.notifyDataSetChanged();
        this.loadProgress.setVisibility(View.GONE);
        updateEmptyState();
    }

    public void updateEmptyState() {
        if (!items.isEmpty()) {
            recycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recycler.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Cleared before adding so repeated empty loads don't stack copies of the error
            // layout.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyLayout = inflater.inflate(R.layout.layout_err_nodata, null);

            errorMessage = getString(R.string.err_err_no_data_found);
            ((TextView) emptyLayout.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            // Retry calls startLoading again, which clears items first.
            emptyLayout.findViewById(R.id.btn_empty_try).setOnClickListener(this::onRetryClick);
            emptyContainer.addView(emptyLayout);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host is a MainActivity.
        activity = (MainActivity) context;
    }
}
