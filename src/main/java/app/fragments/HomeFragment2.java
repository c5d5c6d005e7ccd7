/*
 * Shows a one-column, endlessly paged list of ringtones from the server, with null entries mixed
 * into the list where ad rows go. onCreateView wires the adapter, grid and scroll listener, then
 * posts forceRefresh for the first page. Each page goes loadRingtones → RingtoneListTask →
 * SongLoadCallback.onEnd → onSongsLoaded → onPageLoaded. The flags loading, reachedEnd and
 * forceReload and the counter page are shared between the scroll listener and the callback.
 * Tapping an item first copies the list into AppConfig, then opens a RingtoneDetailFragment on top
 * of this one through the parent fragment manager.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ava.ringtone.kpop.R;
import ava.ringtone.kpop.activity.MainActivity;
import ava.ringtone.kpop.methods.RingtoneHelper;

import adapters.RingtoneAdapter3;

import app.fetch.RingtoneListTask;

import app.database.DatabaseHelper;

import ads.AdManager;

import config.AppConfig;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Objects;

import okhttp3.RequestBody;

import model.Ringtone;

import listener.CategoryClickListener;
import app.listener.SongLoadCallback;

import app.recycler.EndlessScrollListener;

public class HomeFragment2 extends Fragment {

    private static final String TAG = HomeFragment2.class.getName();
    FragmentManager fragmentManager;
    private ArrayList items;  // Holds ringtone items and null placeholders for ads
    public RingtoneAdapter3 adapter;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private RingtoneHelper apiClient;
    private int page = 1;
    /**
     * Set true by the scroll listener before a page is requested and cleared only at the end of
     * onEnd, so only one scroll-triggered load runs at a time.
     */
    private Boolean loading;
    /**
     * Once true, scrolling never requests another page; the retry button still calls loadRingtones
     * directly, after clearing it.
     */
    private Boolean reachedEnd = false;
    /**
     * False for the first load started by forceRefresh and true for every later scroll-triggered
     * page; onPageLoaded only refreshes the empty/error state on the first load.
     */
    private Boolean forceReload = false;
    /**
     * Kept so the running RingtoneListTask stays referenced; each load replaces it with a new
     * task.
     */
    RingtoneListTask currentTask;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private final int adInterval = AppConfig.adSpacing; // Number of items between ad placeholders
    private final Boolean trueFlag = true;
    private String errorMessage;
    private int listType; // listType = 0 {most_viewed_new}, = 1 {all_songs_new}
    private String adType;
    /**
     * Constructor
     */
    public HomeFragment2() {
        loading = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Static marker on MainActivity that records which screen is showing; openDetail
        // overwrites it when the detail screen opens.
        MainActivity.selectedFragment = "FragmentHome";


        if (getArguments() != null) {
            this.listType = getArguments().getInt("pos");
        }
        // listType defaults to 0 when the "pos" argument is missing; only 0 and 1 map to a request
        // in loadRingtones.
        if (String.valueOf(listType).isEmpty()) listType = 1;

        timber.log.Timber.tag("ring_pos").d(String.valueOf(listType));

        fragmentManager = getParentFragmentManager();
        // Initializing variables
        CategoryClickListener categoryClickListener = this::onItemClicked;
        new DatabaseHelper(getActivity());
        apiClient = new RingtoneHelper(getActivity(), categoryClickListener);
        items = new ArrayList<>();

        progressBar = rootView.findViewById(R.id.load_progress);
        emptyContainer = rootView.findViewById(R.id.load_empty);


        // Initializing adapter
        recyclerView = rootView.findViewById(R.id.recyclerView);

        // The adapter gets the same items list this fragment fills, so adding to items followed by
        // notifyDataSetChanged is enough to show new rows.
        adapter = new RingtoneAdapter3(getActivity(), items, this::storeSelection, "");
        recyclerView.setAdapter(adapter);

        // Configuring grid layout
        layoutManager = new GridLayoutManager(getActivity(), 1);
        // The grid has a span count of 1, so both branches return 1 and every row, ad or not,
        // takes the full width.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // If position is an ad, it should span the full width
                return adapter.isFooter(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        // Adding event listener
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            // Marks the load as a follow-up page so onPageLoaded skips updateEmptyState.
            private void loadNextPage() {
                forceReload = true;
                loadRingtones();
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // After an empty page or a lost connection, scrolling only hides the adapter's
                // loading footer and asks for nothing more.
                if (reachedEnd) {

                    adapter.hideLoading();
                } else {
                    if (!loading) {
                        // Indicating process
                        loading = true;

                        // Performing loading on the main looper
                        new Handler(Looper.getMainLooper()).postDelayed(this::loadNextPage, 0);
                    }
                }
            }
        });

        // Run process
        new Handler(Looper.getMainLooper()).postDelayed(this::forceRefresh, 0);

        // Determining ad type
        adType = AdManager.chooseAdType(2);

        // Safe to declare here because item changes never resize the RecyclerView itself; new
        // pages only change its contents.
        recyclerView.setHasFixedSize(true);
        return rootView;
    }

    /**
     * Events
     */
    // ClickListener for list items
    private void onItemClicked(int position, String origin) {
        // Posted to the main looper so the fragment transaction runs outside the click callback.
        new Handler(Looper.getMainLooper()).postDelayed(() -> openDetail(position), 0);
    }

    // Store selection
    private void storeSelection(int position) {
        // The adapter calls this before an item is played or opened; it updates the ad counter and
        // copies the whole list, null ad slots included, into AppConfig for other screens.
        apiClient.handleAdCounter(position, "");
        AppConfig.currentList.clear();
        AppConfig.currentList.addAll(items);
        AppConfig.currentPosition = position;
    }

    // ClickListener for navigation back to list
    private void onNavigationClick(View v) {
        ((MainActivity) requireActivity()).handleBackNavigation();
    }

    // ClickListener for retry button
    private void onRetryClicked(View v) {
        // A retry may find the network back, so scrolling may page again.
        reachedEnd = false;
        loadRingtones();
    }

    // Opening the detail screen for the clicked item
    private void openDetail(int position) {

        Toolbar toolbar = ((MainActivity) requireActivity()).getToolbar();
        MainActivity.selectedFragment = "FragmentRingtoneDetail";
        // Every field the detail screen needs is passed as a string argument, so position must
        // point at a Ringtone and not at a null ad slot.
        Fragment fragment = new RingtoneDetailFragment();
        Bundle args = new Bundle();
        args.putString("id", ((Ringtone) items.get(position)).getId());
        args.putString("cat_id", ((Ringtone) items.get(position)).getCatId());
        args.putString("title", ((Ringtone) items.get(position)).getTitle());
        args.putString("url", ((Ringtone) items.get(position)).getUrl());
        args.putString("radio_id", ((Ringtone) items.get(position)).getRadioId());
        args.putString("total_views", ((Ringtone) items.get(position)).getTotalViews());
        args.putString("total_download", ((Ringtone) items.get(position)).getTotalDownload());
        args.putString("cid", ((Ringtone) items.get(position)).getCid());
        args.putString("category_name", ((Ringtone) items.get(position)).getCategoryName());
        args.putString("category_image", ((Ringtone) items.get(position)).getCategoryImage());
        args.putString("category_image_thumb", ((Ringtone) items.get(position)).getCategoryImageThumb());
        args.putInt("position", position);
        fragment.setArguments(args);


        FragmentTransaction transaction = getParentFragmentManager()
                .beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 0, 0);
        // Hides the fragment whose index equals the back stack depth: 0 for the first push, 1
        // after one entry. The new detail fragment is tagged with the ringtone title, and the
        // entry is named with R.string.popula.
        transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()))
                .add(R.id.frame_container, fragment, ((Ringtone) items.get(position)).getTitle())
                .addToBackStack(getString(R.string.popula))
                .commit();

        ActionBar actionBar = ((MainActivity) requireActivity()).getSupportActionBar();

        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle(((Ringtone) items.get(position)).getTitle());
        // While the detail screen is shown, the toolbar's up arrow goes back through
        // MainActivity.handleBackNavigation.
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        // Stops any preview the list adapter is playing before the detail screen takes over.
        RingtoneAdapter3.stopPlayback();

    }

    /**
     * Loading functionality
     */

    // Force refresh
    private void forceRefresh() {
        // Marks the first page so onPageLoaded also switches between list and empty view.
        forceReload = false;
        loadRingtones();
    }

    // Implement loading
    private void loadRingtones() {
        // With no network, nothing is requested; the error view shows only if items is still
        // empty, and reachedEnd stops further scroll loads until retry clears it.
        if (!apiClient.isNetworkAvailable()) {
            // Store error message
            errorMessage = getString(R.string.err_internet_not_conn);

            // Force reload
            updateEmptyState();

            // Prevent the further loadings
            reachedEnd = true;

            // Hide loading indicator
            progressBar.setVisibility(View.GONE);
        } else {
            // For a listType other than 0 or 1, request stays null and is passed to the task unchanged.
            RequestBody request = null;
            switch (listType) {
                case 0:
                    // Both list types send the current page and AppConfig.bellCategory; they
                    // differ only in the list name.
                    request = apiClient.buildSongRequest("most_viewed_new", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, AppConfig.bellCategory);
                    break;
                case 1:
                    request = apiClient.buildSongRequest("all_songs_new", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, AppConfig.bellCategory);
                    break;
            }
            // Only the success path is posted through runOnUiThread; the error paths, the progress
            // bar change and clearing loading run on whichever thread calls onEnd.
            currentTask = new RingtoneListTask(new SongLoadCallback() {
                @Override
                public void onStart() {
                    // Show loading indicator
                    if (items.isEmpty()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String result, String successCode, String message, ArrayList recordArraylist) {
                    // Only result "1" together with a successCode other than "-1" counts as
                    // success; every other result shows the server error.
                    if (result.equals("1")) {
                        if (!successCode.equals("-1")) {
                            activity.runOnUiThread(() -> onSongsLoaded(recordArraylist));
                        } else {
                            // Store error message
                            errorMessage = getString(R.string.err_server);

                            // Force reload
                            updateEmptyState();
                        }
                    } else {
                        // Store error message
                        errorMessage = getString(R.string.err_server);

                        // Force reload
                        updateEmptyState();
                    }
                    // Hide loading indicator
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }

                private void onSongsLoaded(ArrayList recordArraylist) {
                    // An empty page means the end of the list: no more paging, the loading footer
                    // is hidden, and the no-data view appears only if items is still empty.
                    if (recordArraylist.isEmpty()) {
                        // Indicate end
                        reachedEnd = true;
                        // Hide loading indicator
                        try {
                            adapter.hideLoading();
                        } catch (Exception err) {
                            timber.log.Timber.tag(TAG).e(Log.getStackTraceString(err));
                        }
                        // Store error message
                        errorMessage = getString(R.string.err_err_no_data_found);

                        // Force reload
                        updateEmptyState();
                    } else {
                        // Increase page
                        page++;
                        // Process received data
                        for (int i = 0; i < recordArraylist.size(); i++) {
                            // Example with adInterval 4 on an empty list and a 10-item page: after
                            // the 4th item the count since the last null is 4, so a null is added;
                            // after the 8th item (9 − 5 = 4) another is added. No null follows the
                            // page's last item or its first (i = 0). The count carries across
                            // pages because it is measured from the last null in items.
                            items.add(recordArraylist.get(i));

                            int lastIndex = items.lastIndexOf(null);
                            // An adType of "NOTHING" adds no ad slots at all.
                            if ((items.size() - (lastIndex + 1)) % adInterval == 0 && recordArraylist.size() - 1 != i && i > 0 && !adType.equals("NOTHING"))
                                items.add(null);
                        }
                        onPageLoaded();
                    }
                }
            }, request);
            // Execution is asynchronous; results come back through the SongLoadCallback above.
            currentTask.execute();
        }
    }

    /**
     * Set in onAttach and used by onEnd to get back onto the UI thread.
     */
    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        activity = (MainActivity) context;
    }

    private void onPageLoaded() {
        // Check if it's first page
        if (!forceReload) {
            // Both branches refresh the whole adapter; the first load also swaps between the list
            // and the empty container.
            adapter.notifyDataSetChanged();
            updateEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * When items is empty, errorMessage must equal one of the three error strings; any other value
     * leaves errorView null and requireNonNull throws.
     */
    public void updateEmptyState() {
        if (!items.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Insert view
            emptyContainer.removeAllViews();

            View errorView = null;
            LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (errorMessage.equals(getString(R.string.err_err_no_data_found))) {
                errorView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                errorView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                errorView = inflater.inflate(R.layout.layout_err_server, null);
            }
            // Throws NullPointerException when errorMessage matches none of the three strings
            // above.
            Objects.requireNonNull(errorView);
            ((TextView) errorView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            // The retry button on any of the three error layouts restarts loading with the current
            // page.
            errorView.findViewById(R.id.btn_empty_try).setOnClickListener(this::onRetryClicked);

            emptyContainer.addView(errorView);
        }
    }
}
