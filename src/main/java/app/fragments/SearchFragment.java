/*
 * Searches ringtones by the typed text and shows them in a one-column grid, loading more pages as
 * the user scrolls. A search tap clears the list and resets paging, then runSearch builds a
 * request for the current pageNumber and runs a RingtoneListTask. Its callback appends the songs,
 * with null placeholder slots between them, and refreshes the adapter or shows an empty state. The
 * scroll listener and the callback share endReached, isLoading and isPaginating to avoid duplicate
 * or pointless loads. storeSelection copies the list into AppConfig, and
 * openRingtoneDetailDelayed, given to RingtoneHelper as its click listener, opens a detail
 * fragment over this one.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

import config.AppConfig;

import app.database.DatabaseHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Objects;

import model.Ringtone;

import listener.CategoryClickListener;

import app.listener.SongLoadCallback;

import app.recycler.EndlessScrollListener;

public class SearchFragment extends Fragment {

    private EditText searchInput;

    private RingtoneHelper searchRequester;

    private RecyclerView recyclerView;

    public RingtoneAdapter3 resultsAdapter;

    // Lists

    private ArrayList<Ringtone> items;

    private String adType;

    private Activity activity;

    /**
     * Parent fragment manager, set in onCreateView; openRingtoneDetail uses it to pick the
     * fragment to hide.
     */
    FragmentManager fragmentManager;

    // Loader

    private CircularProgressBar progressBar;

    // Empty View

    private RelativeLayout emptyStateView;
    private RelativeLayout noResultsView;

    // Grid

    private GridLayoutManager layoutManager;

    // Variables

    private Toolbar toolbar;
    /**
     * Replaced by a new task on every runSearch call.
     */
    RingtoneListTask searchTask;
    /**
     * Songs between placeholder slots; used as a modulus in handleSongs, so it must not be zero.
     */
    private final int adSpacing = AppConfig.adSpacing;
    /**
     * Page sent with the next request; it advances only when a page returns songs and goes back to
     * 1 on a new search.
     */
    int pageNumber = 1;

    public SearchFragment() {

    }

    /**
     * Set when a page comes back empty; after that, scrolling loads nothing until a new search.
     */
    private Boolean endReached = false;
    /**
     * True once a scroll-triggered load has run; refreshResults then skips updateEmptyState.
     */
    private Boolean isPaginating = false;
    /**
     * Set by onLoadMore before posting a load and cleared in onEnd, so only one scroll load is
     * pending at a time.
     */
    private Boolean isLoading = false;

    /**
     * The request is built when this runs, so it uses the pageNumber and input text of that
     * moment; only spaces are turned into %20.
     */
    private void runSearch() {

        searchTask = new RingtoneListTask(new SongLoadCallback() {

            // An empty page marks the end of results; the list itself is left as it was.
            private void handleSongs(ArrayList<Ringtone> songs) {
                if (songs.isEmpty()) {
                    endReached = true;
                    updateEmptyState();
                } else {
                    // Incremented before appending so the next scroll load asks for the following
                    // page.
                    pageNumber++;
                    for (int i = 0; i < songs.size(); i++) {
                        items.add(songs.get(i));
                        // Insert a null placeholder slot after every adSpacing items since the last one
                        int lastNullIndex = items.lastIndexOf(null);
                        // With adSpacing 3 and no earlier null, the third song makes (3 - 0) % 3
                        // == 0, so a null goes in at index 3. The next null follows three songs
                        // later. No null is added after the first song of a page or after its last
                        // one.
                        if ((items.size() - (lastNullIndex + 1)) % adSpacing == 0 && songs.size() - 1 != i) {
                            // "NOTHING".equals(...) stays false while adType is null, so
                            // placeholders are inserted unless adType is exactly "NOTHING".
                            if (i > 0 && !"NOTHING".equals(adType)) {
                                items.add(null);
                            }
                        }
                    }
                    refreshResults();
                }
            }

            @Override
            public void onEnd(String result, String successCode, String message, ArrayList<Ringtone> songs) {
                // Only result "1" with a successCode other than "-1" counts as results; any other
                // reply shows the empty state.
                if (result.equals("1")) {
                    if (!successCode.equals("-1")) {
                        // Songs are appended on the UI thread because the list is the adapter's
                        // backing list.
                        activity.runOnUiThread(() -> handleSongs(songs));
                    } else {
                        updateEmptyState();
                    }
                } else {
                    updateEmptyState();
                }
                // Runs on every outcome, so after a failed page the next scroll can try again.
                progressBar.setVisibility(View.GONE);
                isLoading = false;
            }

            @Override
            public void onStart() {
                // The spinner shows only for a first page; later pages load behind the visible
                // list.
                if (items.isEmpty()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

        }, searchRequester.buildSongRequest("song_search_new", pageNumber, "", "", searchInput.getText().toString().replace(" ", "%20"), "", "", "", "", "", "", "", "", "", "", "", "", null, AppConfig.bellCategory));
        searchTask.execute();


    }

    private void onBackClicked(View view) {
        MainActivity mainActivity = (MainActivity) requireActivity();
        mainActivity.handleBackNavigation();
    }

    /**
     * Every field is read from items.get(position), so position must point at a song, not a null
     * placeholder slot.
     */
    private void openRingtoneDetail(int position) {
        MainActivity.selectedFragment = "FragmentRingtoneDetail";
        Fragment fragment = new RingtoneDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", items.get(position).getId());
        bundle.putString("cat_id", items.get(position).getCatId());
        bundle.putString("title", items.get(position).getTitle());
        bundle.putString("url", items.get(position).getUrl());
        bundle.putString("radio_id", items.get(position).getRadioId());
        bundle.putString("total_views", items.get(position).getTotalViews());
        bundle.putString("total_download", items.get(position).getTotalDownload());
        bundle.putString("cid", items.get(position).getCid());
        bundle.putString("category_name", items.get(position).getCategoryName());
        bundle.putString("category_image", items.get(position).getCategoryImage());
        bundle.putString("category_image_thumb", items.get(position).getCategoryImageThumb());
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 0, 0);
        // Hides the parent manager's fragment at the index equal to its back-stack count; with an
        // empty back stack, that is the first fragment.
        transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
        transaction.add(R.id.frame_container, fragment, items.get(position).getTitle());
        // Because of the back-stack entry, popping it removes the detail fragment and shows the
        // hidden one again.
        transaction.addToBackStack(getString(R.string.search));
        // Allows the commit after state is saved instead of throwing, though the transaction can
        // then be lost when state is restored.
        transaction.commitAllowingStateLoss();
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle(items.get(position).getTitle());
        RingtoneAdapter3.stopPlayback();
        // The toolbar back arrow now leads back through MainActivity.handleBackNavigation.
        toolbar.setNavigationOnClickListener(view -> SearchFragment.this.onBackClicked(view));
    }

    /**
     * cat is not used; posting with no delay defers the fragment transaction to a later turn of
     * the main loop.
     */
    private void openRingtoneDetailDelayed(int position, String cat) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> openRingtoneDetail(position), 0);
    }

    /**
     * AppConfig.currentList is cleared and refilled in place, so it receives every row of items,
     * null placeholder slots included.
     */
    private void storeSelection(int position) {
        searchRequester.handleAdCounter(position, "");
        ArrayList<Ringtone> currentList = AppConfig.currentList;
        currentList.clear();
        currentList.addAll(items);
        AppConfig.currentPosition = position;
    }

    /**
     * With empty input the tap does nothing and the current results remain.
     */
    private void onSearchClicked(View view) {
        if (!searchInput.getText().toString().isEmpty()) {
            // A new query starts over from its first page.
            items.clear();
            // The adapter is told right away so it does not bind stale positions while the new
            // request runs.
            resultsAdapter.notifyDataSetChanged();
            pageNumber = 1;
            endReached = false;
            isPaginating = false;
            runSearch();
            // Hides the initial prompt shown before the first search.
            emptyStateView.setVisibility(View.GONE);
        }
    }

    /**
     * Both branches notify the adapter; only a non-paginating load also updates the empty and
     * no-results views.
     */
    private void refreshResults() {
        if (!isPaginating) {
            resultsAdapter.notifyDataSetChanged();
            updateEmptyState();
        } else {
            resultsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The initial prompt is hidden in both branches; the no-results view shows only when items is
     * empty.
     */
    public void updateEmptyState() {
        if (items.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            noResultsView.setVisibility(View.VISIBLE);
            emptyStateView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyStateView.setVisibility(View.GONE);
            noResultsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        fragmentManager = getParentFragmentManager();
        toolbar = ((MainActivity) requireActivity()).getToolbar();

        // Matches CategoryClickListener's (position, cat) shape, so RingtoneHelper can open the
        // detail screen.
        CategoryClickListener categoryClickListener = this::openRingtoneDetailDelayed;
        new DatabaseHelper(getActivity());
        searchRequester = new RingtoneHelper(getActivity(), categoryClickListener);
        items = new ArrayList<>();

        // Recycler View

        recyclerView = view.findViewById(R.id.recycler);

        // The adapter shares the items list, so it must be notified after each change made here.
        resultsAdapter = new RingtoneAdapter3(getActivity(), items, this::storeSelection, "");
        recyclerView.setAdapter(resultsAdapter);

        // One column; the span lookup below matters only if the span count changes.
        layoutManager = new GridLayoutManager(getActivity(), 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Footer rows span getSpanCount() columns; every other row takes one.
                return resultsAdapter.isFooter(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Both flags must allow it: no load past the end and none while one is pending.
                if (!endReached) {
                    if (!isLoading) {
                        isLoading = true;
                        Handler handler = new Handler(Looper.getMainLooper());
                        // Posting moves runSearch out of the scroll callback to a later turn of
                        // the main loop.
                        handler.postDelayed(this::loadNextPage, 0);
                    }
                }
            }

            private void loadNextPage() {
                isPaginating = true;
                runSearch();
            }

        });

        // Loader

        emptyStateView = view.findViewById(R.id.empty_state_image);

        progressBar = view.findViewById(R.id.load_progress);

        noResultsView = view.findViewById(R.id.no_results_found);

        // Start state: no spinner, prompt visible, results hidden until a search.
        progressBar.setVisibility(View.GONE);
        emptyStateView.setVisibility(View.VISIBLE);

        searchInput = view.findViewById(R.id.search_view);

        ImageView searchButton = view.findViewById(R.id.search);
        searchButton.setOnClickListener(this::onSearchClicked);

        recyclerView.setHasFixedSize(true);

        return view;
    }

}
