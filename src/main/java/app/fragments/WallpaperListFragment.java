/*
 * Loads one category's wallpapers page by page into a two-column staggered grid. loadWallpapers
 * starts a WallpaperListTask for the current page, and its onEnd either appends the items and
 * advances page or marks the end or an error. The scroll listener calls loadWallpapers again near
 * the bottom, guarded by the loading and endReached flags. A tap goes through the helper's ad
 * counter, and openDetails hands the loaded list and paging state to the details screen.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import ava.ringtone.kpop.R;
import ava.ringtone.kpop.activity.WallPaperDetailsActivity;
import ava.ringtone.kpop.methods.RingtoneHelper;

import adapters.WallpaperAdapter;

import app.fetch.WallpaperListTask;
import app.listener.WallpaperListener;
import app.recycler.EndlessScrollListener;

import config.AppConfig;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import settings.AppSettings;

/**
 * Wallpapers of one category (args "cid", "cname", "from"), paged from the server with
 * get_wallpaper. It uses the layout of WallpaperFragment without the colour bar.
 */
public class WallpaperListFragment extends Fragment {

    /**
     * The adapter holds this same list, so addAll followed by notifyDataSetChanged is how new
     * pages appear.
     */
    private final ArrayList wallpapers = new ArrayList();
    private WallpaperAdapter wallpaperAdapter;
    private RingtoneHelper apiClient;
    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private String cid = "";
    private String wallType;
    /**
     * The next page to request, starting at 1. It advances only after a successful, non-empty
     * page.
     */
    private int page = 1;
    /**
     * Set before a request starts and cleared in onEnd, so scrolling cannot start a second request
     * while one is running.
     */
    private boolean loading = false;
    /**
     * Set once the server returns an empty page. No further pages are requested after that.
     */
    private boolean endReached = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallpaper, container, false);

        if (getArguments() != null)
            cid = getArguments().getString("cid", "");
        wallType = new AppSettings(getActivity()).getWallType();
        // The callback opens details for the reported position and ignores its second argument.
        apiClient = new RingtoneHelper(getActivity(), (pos, type) -> openDetails(pos));

        rootView.findViewById(R.id.layout_colors).setVisibility(View.GONE);
        // Pull-to-refresh is switched off, so reloading happens only through the empty view's
        // retry button.
        rootView.findViewById(R.id.swipe_refresh).setEnabled(false);
        progressBar = rootView.findViewById(R.id.load_progress);
        emptyContainer = rootView.findViewById(R.id.load_empty);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        wallpaperAdapter = new WallpaperAdapter(getActivity(), wallType, wallpapers, position -> apiClient.handleAdCounter(position, ""));
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wallpaperAdapter);
        // The page number the listener counts is ignored; the fragment's own page field decides
        // what is fetched.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int nextPage, int totalItemsCount, RecyclerView view) {
                if (!endReached && !loading)
                    loadWallpapers();
            }
        });

        loadWallpapers();
        return rootView;
    }

    private void loadWallpapers() {
        // Without a network the grid is replaced by the internet error view and loading stays
        // false, so the retry button can start the request.
        if (!apiClient.isNetworkAvailable()) {
            showEmpty(R.layout.layout_err_internet, R.string.err_internet_not_conn);
            return;
        }
        loading = true;
        new WallpaperListTask(new WallpaperListener() {
            @Override
            public void onStart() {
                // The spinner is shown only while the list is still empty. Later pages load
                // without it.
                if (wallpapers.isEmpty())
                    progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onEnd(String result, String code, String message, ArrayList items, int num) {
                loading = false;
                // loading is cleared before this check, so the flag stays right even after the
                // fragment has left its activity, when the views are not touched.
                if (!isAdded())
                    return;
                progressBar.setVisibility(View.GONE);
                // On failure the error view appears only if nothing is listed yet. Otherwise the
                // page is dropped and page keeps its value.
                if (!result.equals("1")) {
                    if (wallpapers.isEmpty())
                        showEmpty(R.layout.layout_err_server, R.string.err_server);
                    return;
                }
                if (items.isEmpty()) {
                    endReached = true;
                } else {
                    wallpapers.addAll(items);
                    // For example, a first page of 20 items leaves page at 2 for the next request.
                    page++;
                    wallpaperAdapter.notifyDataSetChanged();
                }
                // Reached when the first page came back empty: endReached is set and the no-data
                // view replaces the grid.
                if (wallpapers.isEmpty())
                    showEmpty(R.layout.layout_err_nodata, R.string.err_err_no_data_found);
            }
        }, apiClient.buildWallpaperRequest("get_wallpaper", page, "", wallType, cid, "", "", AppConfig.wallpaperCategory)).execute();
    }

    private void showEmpty(int layout, int message) {
        recyclerView.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
        // Cleared first, so that a repeated error swaps the message instead of stacking views.
        emptyContainer.removeAllViews();
        View view = getLayoutInflater().inflate(layout, emptyContainer, false);
        ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(message);
        view.findViewById(R.id.btn_empty_try).setOnClickListener(v -> onRetry());
        emptyContainer.addView(view);
    }

    private void onRetry() {
        emptyContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        loadWallpapers();
    }

    /**
     * pos_type 3 with "cid" lets the details screen page on through this category.
     */
    private void openDetails(int position) {
        Intent intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
        intent.putExtra("pos", position);
        // The page passed here is the next page to fetch, not the last one loaded.
        intent.putExtra("pos_type", 3);
        intent.putExtra("page", page);
        intent.putExtra("wallType", wallType);
        intent.putExtra("color_ids", "");
        intent.putExtra("cid", cid);

        // The shared list is replaced with the items loaded so far before the screen starts.
        AppConfig.wallpapers.clear();
        AppConfig.wallpapers.addAll(wallpapers);

        startActivity(intent);
    }
}
