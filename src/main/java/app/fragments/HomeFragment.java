/*
 * Shows one category's songs in a list that loads page by page from the server, with null
 * placeholder rows spaced among them, and opens a detail screen or starts playback from a row.
 * loadSongs runs a RingtoneListTask for the current page, and its callback appends the results to
 * ringtones, advances page and notifies the adapter. EndlessScrollListener asks for further pages,
 * gated by isLoading and noMoreData, and refreshRequested marks that a scroll-triggered load has
 * happened. While ringtones is empty, updateEmptyView inflates an error layout chosen by
 * errorMessage, with a retry button that calls loadSongs again.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.RingtoneAdapter3;

import listener.CategoryClickListener;

import app.listener.SongLoadCallback;

import config.AppConfig;

import app.database.DatabaseHelper;

import app.fetch.RingtoneListTask;

import app.recycler.EndlessScrollListener;

import logging.Logger;

import model.Ringtone;

import ads.AdManager;

import ava.ringtone.kpop.R;
import ava.ringtone.kpop.activity.MainActivity;
import ava.ringtone.kpop.methods.RingtoneHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Objects;

public class HomeFragment extends Fragment {
    //Todo remove unused variables
    private Activity activity;
    private androidx.fragment.app.FragmentManager fragmentManager;
    private RingtoneHelper ringtoneHelper;
    public RingtoneAdapter3 ringtoneAdapter;
    private RecyclerView recyclerView;
    /**
     * Rows of the adapter, both Ringtone items and null placeholders; the list grows across pages
     * and is never cleared in this class.
     */
    private ArrayList ringtones;
    private CircularProgressBar loadProgress;
    private Toolbar toolbar;
    private FrameLayout emptyView;
    private GridLayoutManager gridLayoutManager;
    /**
     * Set from AdManager.chooseAdType(2); the value NOTHING turns off placeholder insertion.
     */
    private String adMode;
    private final int adSpacing = AppConfig.adSpacing;
    private static final String TAG = HomeFragment.class.getName();
    private String errorMessage;
    /**
     * Stops endless scrolling once a page comes back empty or there is no network.
     */
    private Boolean noMoreData = false;
    /**
     * Becomes true at the first scroll-triggered load and stays true, so onSongsLoaded updates the
     * empty view only for the first load.
     */
    private Boolean refreshRequested = false;
    /**
     * Keeps scroll events from starting a second request while one is still running.
     */
    private Boolean isLoading = false;
    private final Boolean enabled = true;
    /**
     * Next page to request. It advances only when a page returns songs, so a failed or empty fetch
     * asks for the same page again.
     */
    int page = 1;
    private String categoryId = "";
    RingtoneListTask songLoader;

    /**
     * Without a network this shows the internet error and sets noMoreData, so scrolling asks for
     * no more pages. Otherwise one task is built for the current page and categoryId.
     */
    private void loadSongs() {
        if (ringtoneHelper.isNetworkAvailable()) {
            songLoader = new RingtoneListTask(new SongLoadCallback() {
                @Override
                public void onStart() {
                    // Only the first load shows the progress indicator; later pages leave it
                    // hidden.
                    if (ringtones.isEmpty()) {
                        loadProgress.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String success, String responseCode, String errorMsg, ArrayList list) {
                    // The list is used only when success is "1" and the response code is not "-1";
                    // anything else counts as a server error. In every case the progress bar is
                    // hidden and isLoading is cleared, so another page can be requested.
                    if (success.equals("1")) {
                        if (!responseCode.equals("-1")) {
                            activity.runOnUiThread(() -> handleSongs(list));
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }
                    } else {
                        errorMessage = getString(R.string.err_server);
                        updateEmptyView();
                    }
                    loadProgress.setVisibility(View.GONE);
                    isLoading = false;
                }

                private void handleSongs(ArrayList list) {
                    // check if empty
                    if (list.isEmpty()) {
                        noMoreData = true;
                        try {
                            ringtoneAdapter.hideLoading();
                        } catch (Exception e) {
                            Logger.tag(TAG).log(Log.getStackTraceString(e));
                        }
                        errorMessage = getString(R.string.err_err_no_data_found);
                        updateEmptyView();
                    } else {
                        // The count since the last null runs across pages, but the first song of
                        // each page and its last song never get a placeholder, so a page boundary
                        // can stretch a gap. Take adSpacing 4, a first page of three songs and a
                        // second of ten. The second page's first song brings the count to 4, but
                        // counter is 0, so the first null comes after that page's fifth song,
                        // eight songs in.
                        page++;
                        for (int counter = 0; counter < list.size(); counter++) {
                            Ringtone ringtone = (Ringtone) list.get(counter);
                            ringtones.add(ringtone);
                            int pos = ringtones.lastIndexOf(null);
                            if ((ringtones.size() - (pos + 1)) % adSpacing == 0 && list.size() - 1 != counter
                                    && counter > 0 && !adMode.equals("NOTHING")) {
                                //ads
                                ringtones.add(null);
                            }
                        }

                        onSongsLoaded();
                    }
                }
            }, ringtoneHelper.buildSongRequest(
                    "cat_songs_new", page, "", "", "",
                    "", categoryId, "", "", "",
                    "", "", "", "",
                    "", "", "",
                    null, AppConfig.bellCategory));
            songLoader.execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
            noMoreData = true;
            loadProgress.setVisibility(View.GONE);
        }
    }

    private void onNavigationClick(View view) {
        ((MainActivity) requireActivity()).handleBackNavigation();
    }

    /**
     * Builds the same detail arguments as in FavoritesFragment, but names the back-stack entry
     * after the song's category. commitAllowingStateLoss does not throw if the activity has
     * already saved its state. It also stops RingtoneAdapter3 playback and routes the toolbar's
     * navigation icon to MainActivity.handleBackNavigation.
     */
    private void openDetail(int position) {
        MainActivity.selectedFragment = "FragmentRingtoneDetail";
        Fragment fragment = new RingtoneDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("id", ((Ringtone) ringtones.get(position)).getId());
        arguments.putString("cat_id", ((Ringtone) ringtones.get(position)).getCatId());
        arguments.putString("title", ((Ringtone) ringtones.get(position)).getTitle());
        arguments.putString("url", ((Ringtone) ringtones.get(position)).getUrl());
        arguments.putString("radio_id", ((Ringtone) ringtones.get(position)).getRadioId());
        arguments.putString("total_views", ((Ringtone) ringtones.get(position)).getTotalViews());
        arguments.putString("total_download", ((Ringtone) ringtones.get(position)).getTotalDownload());
        arguments.putString("cid", ((Ringtone) ringtones.get(position)).getCid());
        arguments.putString("category_name", ((Ringtone) ringtones.get(position)).getCategoryName());
        arguments.putString("category_image", ((Ringtone) ringtones.get(position)).getCategoryImage());
        arguments.putString("category_image_thumb", ((Ringtone) ringtones.get(position)).getCategoryImageThumb());
        arguments.putInt("position", position);
        fragment.setArguments(arguments);
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 0, 0);
        // Hides the fragment at the index equal to the back-stack count, which is the top one when
        // each entry added one fragment over a single root.
        transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
        transaction.add(R.id.frame_container, fragment, ((Ringtone) ringtones.get(position)).getTitle());
        transaction.addToBackStack(((Ringtone) ringtones.get(position)).getCategoryName());
        transaction.commitAllowingStateLoss();
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle(((Ringtone) ringtones.get(position)).getTitle());
        RingtoneAdapter3.stopPlayback();
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    /**
     * A zero-delay post runs openDetail after the current main-thread message finishes.
     */
    private void openDetailDelayed(int position, String type) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> openDetail(position), 0);
    }
    /**
     * Lets ringtoneHelper count the tap for ads, then copies all loaded rows, placeholders
     * included, into AppConfig.playlist with the tapped index.
     */
    private void playRingtone(int position) {
        ringtoneHelper.handleAdCounter(position, "");
        AppConfig.playlist.clear();
        AppConfig.playlist.addAll(ringtones);
        AppConfig.playPosition = position;
    }

    private void retryLoad(View view) {
        loadSongs();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host is MainActivity; the load callback hands its
        // list handling to the UI thread through this activity.
        activity = (MainActivity) context;
    }

    /**
     * When ringtones is empty, errorMessage must equal one of the three error strings. Any other
     * value leaves errorView null, and requireNonNull throws.
     */
    public void updateEmptyView() {
        // set new view
        if (!ringtones.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Cleared first so that repeated failures do not stack error layouts.
            emptyView.removeAllViews();
            View errorView;
            LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (errorMessage.equals(getString(R.string.err_err_no_data_found))) {
                // Inflated with no parent; the addView call below attaches it to emptyView.
                errorView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                errorView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                errorView = inflater.inflate(R.layout.layout_err_server, null);
            } else {
                errorView = null;
            }
            Objects.requireNonNull(errorView);
            ((TextView) errorView.findViewById(R.id.tv_empty_msg)).setText(
                    errorMessage);
            // Retry requests the same page again, since page advances only on success.
            errorView.findViewById(R.id.btn_empty_try).setOnClickListener(this::retryLoad);
            emptyView.addView(errorView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        fragmentManager = getParentFragmentManager();
        toolbar = ((MainActivity) requireActivity()).getToolbar();
        CategoryClickListener ringtoneClickListener = this::openDetailDelayed;
        DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
        ringtoneHelper = new RingtoneHelper(getActivity(), ringtoneClickListener);
        ringtones = new ArrayList<>();
        // The arguments must be present and hold a cid, which selects the category requested from
        // the server. Without arguments, getArguments returns null and this line throws
        // NullPointerException.
        categoryId = this
                .getArguments()
                .getString("cid");
        Logger.tag("cid").debug(categoryId);
        loadProgress = rootView.findViewById(R.id.load_progress);
        emptyView = rootView.findViewById(R.id.load_empty);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        ringtoneAdapter = new RingtoneAdapter3(getActivity(), ringtones, this::playRingtone,"");
        recyclerView.setAdapter(ringtoneAdapter);
        // Footer rows take the full width whatever the span count; with one span, every row is
        // full width anyway.
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return ringtoneAdapter.isFooter(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // The page field, not nextPage, decides which page loadSongs requests.
        recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int nextPage, int totalItemsCount, RecyclerView recyclerView) {
                // After the last page, this only hides the loading footer.
                if (noMoreData) {
                    ringtoneAdapter.hideLoading();
                } else {
                    // Fetch more data from API call
                    if (!isLoading) {
                        // Set before posting, so scroll events that arrive before the posted load
                        // runs do not queue a second load.
                        isLoading = true;
                        new Handler(Looper.getMainLooper()).postDelayed(this::reloadSongs, 0);
                    }
                }
            }

            private void reloadSongs() {
                refreshRequested = true;
                loadSongs();
            }
        });
        // Posted so the first load runs after onCreateView returns. By then adMode, which
        // handleSongs reads, has been assigned on the line below.
        new Handler(Looper.getMainLooper()).postDelayed(this::loadSongs, 0);
        adMode = AdManager.chooseAdType(2);
        //Performance optimization
        recyclerView.setHasFixedSize(true);
        return rootView;
    }

    /**
     * The first load also refreshes the empty view; scroll-triggered pages only notify the
     * adapter.
     */
    private void onSongsLoaded() {
        if (!refreshRequested) {
            ringtoneAdapter.notifyDataSetChanged();
            updateEmptyView();
        } else {
            ringtoneAdapter.notifyDataSetChanged();
        }
    }
}
