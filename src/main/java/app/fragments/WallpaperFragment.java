/*
 * Shows one wallpaper feed in a two-column grid, chosen by the "pos" argument: 0 (latest), 1 (most
 * viewed) and 2 (most rated) come from the server page by page, and 3 reads recent items from the
 * local database. loadWallpapers handles every load, and it is called by the initial post, the
 * endless-scroll listener, the color Go button, the empty view's retry and the refresh handler; it
 * appends into wallpapers, the list the adapter draws. These callers and the server callback share
 * the flags page, endReached, loading and refreshing, which decide whether another page is
 * requested and whether the empty view is rebuilt. Without a network connection it falls back to
 * items cached in the "latest" table, which server results fill as they arrive.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ava.ringtone.kpop.R;
import ava.ringtone.kpop.activity.WallPaperDetailsActivity;
import ava.ringtone.kpop.activity.WallpaerActivity;
import ava.ringtone.kpop.methods.RingtoneHelper;

import adapters.ColorAdapter;
import adapters.WallpaperAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.fetch.WallpaperListTask;

import config.AppConfig;

import app.database.DatabaseHelper;

import settings.AppSettings;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import okhttp3.RequestBody;

import model.Wallpaper;

import app.recycler.EndlessScrollListener;
import listeners.ItemClickListener;

import listener.CategoryClickListener;
import app.listener.WallpaperListener;

public class WallpaperFragment extends Fragment {

    private final String TAG = getClass().getName();


    private FloatingActionButton fab;

    private String errorMessage;
    private Activity activity;

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private SwipeRefreshLayout swipeRefresh;




    /**
     * Backing list of WallpaperAdapter. Loads append to it, and only onColorsGoClick clears it.
     */
    private ArrayList wallpapers;

    private RecyclerView colorsRecycler;
    private ColorAdapter colorAdapter;
    private WallpaperAdapter wallpaperAdapter;

    private CircularProgressBar progressBar;


    private RingtoneHelper apiClient;
    private DatabaseHelper repository;


    private RecyclerView recyclerView;

    private RelativeLayout colorsLayout;
    private Button colorsButton;



    /**
     * Feed selector taken from the "pos" argument: 0, 1 and 2 map to server feeds and 3 to the
     * local recent list. Other values build no request.
     */
    private int wallpaperType;
    private String wallType;



    private final int pageSize = AppConfig.pageSize;

    private FrameLayout emptyContainer;

    StaggeredGridLayoutManager gridLayoutManager;

    Boolean enabled = true;
    View rootView;


    private AppSettings prefs;
    /**
     * Next server page to request. It starts at 1 and advances only after a non-empty page is
     * appended.
     */
    private int page = 1;




    /**
     * endReached stops the scroll listener from requesting more. It is set after an empty server
     * page and after any recent or offline read, and it is cleared by a retry or by a color change
     * outside the recent list.
     */
    private Boolean endReached = false;
    /**
     * refreshing is set by scroll-triggered loads and makes notifyDataChanged skip rebuilding the
     * empty view. loading blocks a second scroll request until the server callback finishes.
     */
    private Boolean refreshing = false;
    private Boolean loading = false;



    EndlessScrollListener pagingListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast ties this fragment to WallpaerActivity: any other host throws
        // ClassCastException here.
        activity = ((WallpaerActivity) context);
    }

    /**
     * Selected colors as joined by ColorAdapter. The value starts empty and goes into every query
     * and into the details intent.
     */
    private String colorIds = "";

    String adType;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wallpaper, container, false);


        // The popular list (pos 1) is the wallpaper home; the latest tab keeps the name its tab set.
        if (getArguments() != null && getArguments().getInt("pos") == 1)
            WallpaerActivity.selectedFragment = "FragmentWallpaper";
        setHasOptionsMenu(true);
        prefs = new AppSettings(getActivity());


        // If getArguments() is null, wallpaperType keeps the int default 0 and the latest feed is used.
        if (getArguments() != null)
            wallpaperType = getArguments().getInt("pos");


        if (String.valueOf(wallpaperType).isEmpty())
            wallpaperType = 1;

        timber.log.Timber.tag("wall_pos").d(String.valueOf(wallpaperType));



       // Stores the orientation flag from AppConfig in the settings. The flags are checked in the
       // order portrait, landscape, square, and an empty string is stored when none is set.
       String wallTempType = "";

        if (AppConfig.isPortrait)
            wallTempType = "Portrait";
        else if (AppConfig.isLandscape)
            wallTempType = "Landscape";
        else if (AppConfig.isSquare)
            wallTempType = "Square";


        timber.log.Timber.tag("wallTempType").d(wallTempType);
        prefs.setWallTempType(wallTempType);


        // RingtoneHelper keeps this listener, which sends (pos, type) back into openDetails.
        CategoryClickListener listener = (pos, type) -> WallpaperFragment.this.openDetails(pos,type);

        repository = new DatabaseHelper(getActivity());
        apiClient = new RingtoneHelper(getActivity(),listener);

        wallpapers = new ArrayList();
        // WallpaerActivity hands the same fragment back on each return to its tab: paging
        // starts again with the new lists.
        page = 1;
        endReached = false;




        appBarLayout = ((WallpaerActivity) requireActivity()).getAppBarLayout();
        toolbar = ((WallpaerActivity) requireActivity()).getToolbar();
        ((WallpaerActivity) requireActivity()).getMainContent();


        colorsLayout = rootView.findViewById(R.id.layout_colors);
        colorsButton = rootView.findViewById(R.id.button_colors_go);
        colorsRecycler = rootView.findViewById(R.id.rv_wall_colors);
        fab = rootView.findViewById(R.id.fab);


        progressBar = rootView.findViewById(R.id.load_progress);
        progressBar.setVisibility(View.GONE);

        emptyContainer = rootView.findViewById(R.id.load_empty);


        recyclerView = rootView.findViewById(R.id.recyclerView);
        // The adapter draws wallpapers directly, so appending to that list and then notifying is
        // how new items appear.
        wallpaperAdapter = new WallpaperAdapter(getActivity(), wallType, wallpapers, this::onWallpaperClick);

        // Items scale in with a slight overshoot over 500 ms, and each item animates only on its
        // first appearance.
        jp.wasabeef.recyclerview.adapters.AnimationAdapter animAdapter = new jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter(wallpaperAdapter);
        animAdapter.setFirstOnly(true);
        animAdapter.setDuration(500);
        animAdapter.setInterpolator(new OvershootInterpolator(0.9f));


        recyclerView.setAdapter(animAdapter);

        gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.color_0, R.color.color_1, R.color.color_2, R.color.color_3, R.color.color_4, R.color.color_5);
        swipeRefresh.setEnabled(false);
        swipeRefresh.setOnRefreshListener(this::onRefresh);

        // When the listener asks for more, a load is posted only if paging has not ended and no
        // load is in flight. Once paging has ended, the adapter's loading item is hidden instead.
        recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int nextPage, int totalItemsCount, RecyclerView view) {
                if (endReached) {
                    wallpaperAdapter.hideLoading();
                } else if (!loading) {
                    loading = true;
                    new Handler(Looper.getMainLooper()).postDelayed(this::loadMore, 0);
                }
            }

            // Marks this as a scroll load, so notifyDataChanged keeps the current view instead of
            // rebuilding the empty state.
            private void loadMore() {
                refreshing = true;
                loadWallpapers();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // There is one first-visible position per span, two spans here, and only the first
                // span's value is used. Because the test is above 6, positions [7, 8] show the
                // button and [6, 5] hide it.
                int[] firstVisibleItemPositions = gridLayoutManager.findFirstVisibleItemPositions(new int[2]);
                timber.log.Timber.tag("positions").d(Arrays.toString(gridLayoutManager.findFirstVisibleItemPositions(null)));


                int firstVisibleItem = 0;

                if (firstVisibleItemPositions != null && firstVisibleItemPositions.length > 0) {
                    firstVisibleItem = firstVisibleItemPositions[0];
                }

                timber.log.Timber.tag("firstVisibleItem").d(String.valueOf(firstVisibleItem));




                if (firstVisibleItem > 6) {
                    fab.show();
                } else {
                    fab.hide();
                }
            }
        });


        // The button scrolls back to the top and reopens the app bar.
        fab.setOnClickListener(this::scrollToTop);




        setupColorsList();

        wallType = prefs.getWallType();

        wallType = prefs.getWallType();
        // The first load is posted, so it runs on the main thread after onCreateView returns, by
        // which time wallType has been read from the settings.
        new Handler(Looper.getMainLooper()).postDelayed(this::loadWallpapers, 0);


        adType = ads.AdManager.chooseAdType(2);



        recyclerView.setHasFixedSize(true);


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Applies the selected colors as a new query. Emptying the grid first makes onStart treat the
     * load as a first load, and on the latest feed that also clears the "latest" table. For the
     * server feeds, paging restarts at page 1 with endReached and refreshing cleared; the recent
     * list (type 3) leaves these flags as they are.
     */
    private void onColorsGoClick(View view) {
        colorIds = colorAdapter.joinSelectedColors();
        wallpapers.clear();
        if (wallpaperAdapter != null) {
            wallpaperAdapter.notifyDataSetChanged();
        }

        if (wallpaperType != 3) {
            page = 1;
            refreshing = false;
            // endReached takes the value refreshing was just given, false.
            endReached = refreshing;
        }


        loadWallpapers();
    }

    /**
     * Runs one load into wallpapers, chosen in this order: the recent list for type 3, a server
     * page when the network is up, otherwise the cached "latest" rows. Each branch sets
     * errorMessage before any call that can reach the empty-layout choice in updateEmptyState.
     */
    private void loadWallpapers() {
        RequestBody request;

        if (wallpaperType == 3) {
            wallpapers.addAll(repository.getRecent(prefs.getWallType(), colorIds, "30"));
            // With no recent items, the empty view tells that there is no data.
            errorMessage = getString(R.string.err_err_no_data_found);
            notifyDataChanged();

            // The recent list has no further pages, so endReached stops the scroll listener from
            // loading more, and its loading item is hidden at once.
            endReached = true;
            progressBar.setVisibility(View.INVISIBLE);
            setLoadingState(false);
            try {
                wallpaperAdapter.hideLoading();
            } catch (Exception e) {
                timber.log.Timber.tag(TAG).e(Log.getStackTraceString(e));
            }


        } else if (apiClient.isNetworkAvailable()) {


            // Each server feed uses the same request builder with a different action name, plus
            // the next page, the color filter, the wall type and the global category.
            if (wallpaperType == 0) {
                request = apiClient.buildWallpaperRequest("get_wallpaper_latest", page, colorIds, wallType, "", "", "", AppConfig.wallpaperCategory);

            } else if (wallpaperType == 1) {
                request = apiClient.buildWallpaperRequest("get_wallpaper_most_viewed", page, colorIds, wallType, "", "", "", AppConfig.wallpaperCategory);

            } else if (wallpaperType == 2) {
                request = apiClient.buildWallpaperRequest("get_wallpaper_most_rated", page, colorIds, wallType, "", "", "", AppConfig.wallpaperCategory);

            } else {
                request = null;
            }


            new WallpaperListTask(new WallpaperListener() {


                // Runs on the UI thread. Each
                // item is also stored in the "latest" table, which is what the offline branch
                // reads. page moves forward only on a non-empty result, for example from 1 to 2
                // after the first page.
                private void appendWallpapers(ArrayList list) {
                    for (Wallpaper wallpaper : (ArrayList<Wallpaper>) list) {
                        repository.insertIfAbsent(wallpaper, "latest");
                        wallpapers.add(wallpaper);
                    }

                    page = page + 1;
                    notifyDataChanged();
                }


                @Override
                public void onEnd(String status, String code, String message, ArrayList items, int count) {
                    if (status.equals("1")) {
                        if (!code.equals("-1")) {
                            if (items.isEmpty()) {
                                endReached = true;
                                try {
                                    wallpaperAdapter.hideLoading();
                                } catch (Exception e) {
                                    timber.log.Timber.tag(TAG).e(Log.getStackTraceString(e));
                                }
                                errorMessage = getString(R.string.err_err_no_data_found);
                                updateEmptyState();
                            } else {
                                activity.runOnUiThread(() -> appendWallpapers(items));
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                    } else {
                        errorMessage = getString(R.string.err_server);
                        updateEmptyState();
                    }
                    setLoadingState(false);
                    loading = false;
                }

                @Override
                public void onStart() {
                    if (wallpapers.isEmpty()) {
                        if (wallpaperType == 0) {
                            repository.clearTable("latest");
                        }
                        setLoadingState(true);
                    }
                }
            }, request).execute();
        } else {
            // Offline, every feed reads the same "latest" table and differs only in the second
            // argument ("", "views", "rate"). Paging ends because the cache is read in one call.
            if (wallpaperType == 0) {
                wallpapers.addAll(repository.getItemsByType("latest", "", wallType, colorIds));

            } else if (wallpaperType == 1) {
                wallpapers.addAll(repository.getItemsByType("latest", "views", wallType, colorIds));

            } else if (wallpaperType == 2) {
                wallpapers.addAll(repository.getItemsByType("latest", "rate", wallType, colorIds));

            }

            // With nothing stored, the empty view tells of the missing connection.
            errorMessage = getString(R.string.err_internet_not_conn);
            notifyDataChanged();


            endReached = true;
            setLoadingState(false);
        }
    }

    private void onColorClick(View view, int position) {
        colorAdapter.toggleSelection(position);
    }


    private void openDetails(int position, String type) {
        Intent intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
        // The index is into wallpapers, the shown list (paged, cached or recent), which is copied
        // into AppConfig.wallpapers below.
        intent.putExtra("pos", this.wallpaperAdapter.indexInList(position, wallpapers));
        // pos_type carries the feed code 0 to 3, and page carries the next page to fetch, for
        // example 2 after one page has loaded.
        intent.putExtra("pos_type", this.wallpaperType);
        intent.putExtra("page", page);
        intent.putExtra("wallType", wallType);
        intent.putExtra("color_ids", colorIds);

        ArrayList<Wallpaper> list = AppConfig.wallpapers;

        list.clear();
        list.addAll(wallpapers);

        startActivity(intent);
    }

    /**
     * Taps are passed to handleAdCounter with an empty second argument rather than opening details
     * here.
     */
    private void onWallpaperClick(int position) {
        this.apiClient.handleAdCounter(position,"");
    }

    /**
     * Resets the stored scroll listener if there is one, waits two seconds on the calling thread,
     * then hides the indicator and loads again. Any exception, including an interrupted sleep, is
     * dropped.
     */
    private void onRefresh() {
        timber.log.Timber.tag("xxx").e("onRefresh");
        try {
            if (pagingListener != null) {
                pagingListener.resetState();
            }
            Thread.sleep(2000L);

            setLoadingState(false);
            loadWallpapers();
        } catch (Exception e) {
        }
    }

    /**
     * Always redraws the grid. The empty-state check runs only when the load was not started by
     * scrolling.
     */
    public void notifyDataChanged() {
        if (!refreshing) {
            wallpaperAdapter.notifyDataSetChanged();
            updateEmptyState();
        } else {
            wallpaperAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A non-empty list shows the grid. Otherwise the empty container gets the error layout that
     * matches errorMessage, so errorMessage must equal one of the three strings compared below or
     * the call throws.
     */
    public void updateEmptyState() {

        if (!this.wallpapers.isEmpty()) {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.emptyContainer.setVisibility(View.GONE);

            return;
        }
        this.recyclerView.setVisibility(View.GONE);
        this.emptyContainer.setVisibility(View.VISIBLE);
        // Removing the old views first keeps a single error layout in the container when this runs
        // more than once.
        this.emptyContainer.removeAllViews();


        LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;

        if (this.errorMessage.equals(getString(R.string.err_err_no_data_found))) {
            view = inflater.inflate(ava.ringtone.kpop.R.layout.layout_err_nodata, null);
        } else if (this.errorMessage.equals(getString(R.string.err_internet_not_conn))) {
            view = inflater.inflate(ava.ringtone.kpop.R.layout.layout_err_internet, null);
        } else if (this.errorMessage.equals(getString(R.string.err_server))) {
            view = inflater.inflate(ava.ringtone.kpop.R.layout.layout_err_server, null);
        }

        Objects.requireNonNull(view);

        ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(this.errorMessage);
        // The retry button in every error layout leads to onEmptyRetry.
        view.findViewById(R.id.btn_empty_try).setOnClickListener(this::onEmptyRetry);

        this.emptyContainer.addView(view);


    }

    /**
     * Scrolls the grid back to the first item and, when the toolbar sits directly inside an
     * AppBarLayout, expands that bar with animation so the toolbar shows again.
     */
    private void scrollToTop(View view) {
        this.recyclerView.smoothScrollToPosition(0);
        if (this.toolbar.getParent() instanceof AppBarLayout) {

            ((AppBarLayout) this.toolbar.getParent()).setExpanded(true,true);
        }
    }

    private void onEmptyRetry(View view) {
        // The offline read ended paging; a retry that reaches the server pages on.
        endReached = false;
        loadWallpapers();
    }

    private void setRefreshing(boolean show) {
        swipeRefresh.setRefreshing(show);
    }

    /**
     * Wires up the horizontal color picker only when colors are enabled and AppConfig has some;
     * otherwise the whole colors row is hidden.
     */
    private void setupColorsList() {


        if (AppConfig.isColorsEnabled&& !AppConfig.colorList.isEmpty()) {
            ArrayList colors = AppConfig.colorList;
            colorsRecycler.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            colorsRecycler.setLayoutManager(linearLayoutManager);
            colorsRecycler.setNestedScrollingEnabled(false);
            colorAdapter = new ColorAdapter(getActivity(), colors);
            colorsRecycler.setAdapter(colorAdapter);
            colorsButton.setOnClickListener(this::onColorsGoClick);
            // A tap on a color only toggles its selection. The query changes only when the Go
            // button is pressed.
            colorsRecycler.addOnItemTouchListener(new ItemClickListener(getActivity(), this::onColorClick));
        } else {
            colorsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding takes effect at once. Showing is posted to the SwipeRefreshLayout, so it runs later
     * on the main thread, after any work already queued for that view.
     */
    private void setLoadingState(boolean show) {
        if (!show) {
            swipeRefresh.setRefreshing(show);
        } else {
            swipeRefresh.post(() -> setRefreshing(show));
        }
    }


}
