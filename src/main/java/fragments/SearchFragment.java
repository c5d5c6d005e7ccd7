/*
 * Shows wallpaper search results in a two-column staggered grid. A search starts from the
 * argument, the search button or an editor action, runs WallpaperListTask with a
 * get_wallpaper_search request and replaces the wallpapers list with the reply, switching between
 * the empty-state image, the no-results view and the grid. The adapter hands a tapped position to
 * RingtoneHelper.handleAdCounter; the helper was built with a callback that opens the details
 * screen after copying the results into AppConfig.wallpapers.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import ava.ringtone.kpop.R;
import ava.ringtone.kpop.activity.WallPaperDetailsActivity;
import ava.ringtone.kpop.methods.RingtoneHelper;

import adapters.WallpaperAdapter;

import app.fetch.WallpaperListTask;
import app.listener.WallpaperListener;

import config.AppConfig;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import settings.AppSettings;

/**
 * Wallpaper search hosted in WallpaerActivity. The term comes from the "search_item" argument
 * (a tag tapped on the details screen) or from the search box; the server answers all matches
 * of get_wallpaper_search at once.
 */
public class SearchFragment extends Fragment {

    /**
     * Refilled in place with each reply's items, and copied into AppConfig.wallpapers when a
     * result is opened.
     */
    private final ArrayList wallpapers = new ArrayList();
    private WallpaperAdapter wallpaperAdapter;
    private RingtoneHelper apiClient;
    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private RelativeLayout emptyStateView;
    private RelativeLayout noResultsView;
    private EditText searchInput;
    private String wallType;

    public SearchFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper_search, container, false);

        // Read once per view creation; the same wall type goes to the adapter, to every request
        // and into the details intent.
        wallType = new AppSettings(getActivity()).getWallType();
        apiClient = new RingtoneHelper(getActivity(), (pos, type) -> openDetails(pos));

        recyclerView = view.findViewById(R.id.recycler);
        wallpaperAdapter = new WallpaperAdapter(getActivity(), wallType, wallpapers, position -> apiClient.handleAdCounter(position, ""));
        // Two columns stacked vertically, so tiles of different heights pack without row gaps.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(wallpaperAdapter);

        emptyStateView = view.findViewById(R.id.empty_state_image);
        noResultsView = view.findViewById(R.id.no_results_found);
        progressBar = view.findViewById(R.id.load_progress);
        // Start state: the empty-state image shows until the first search runs, with no spinner
        // and no no-results message.
        progressBar.setVisibility(View.GONE);
        emptyStateView.setVisibility(View.VISIBLE);
        noResultsView.setVisibility(View.GONE);

        searchInput = view.findViewById(R.id.search_view);
        ImageView searchButton = view.findViewById(R.id.search);
        searchButton.setOnClickListener(v -> runSearch());
        // Any editor action, not only the search key, starts a search, and returning true marks
        // the action as handled.
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            runSearch();
            return true;
        });

        String searchItem = getArguments() != null ? getArguments().getString("search_item", "") : "";
        // A non-empty argument is put into the box and searched at once, so a tag tapped on the
        // details screen opens with its results.
        if (searchItem != null && !searchItem.isEmpty()) {
            searchInput.setText(searchItem);
            runSearch();
        }
        return view;
    }

    private void runSearch() {
        String keyword = searchInput.getText().toString().trim();
        // Whitespace-only input or no network does nothing: the views keep their current state and
        // no request is sent.
        if (keyword.isEmpty() || !apiClient.isNetworkAvailable())
            return;
        // Once any search runs, the empty-state image is hidden, and nothing in this view shows it
        // again.
        emptyStateView.setVisibility(View.GONE);
        // Only spaces are encoded by hand, so "blue sky" is sent as "blue%20sky" and every other
        // character goes to buildWallpaperRequest as typed; page 0 with the reply holding all
        // matches means no more pages are requested.
        new WallpaperListTask(new WallpaperListener() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onEnd(String result, String code, String message, ArrayList items, int num) {
                // The reply can arrive after the fragment has been detached, and in that case it
                // is dropped before any view is touched.
                if (!isAdded())
                    return;
                progressBar.setVisibility(View.GONE);
                // Cleared before the result is checked, so a failed search (result other than "1")
                // shows the no-results view instead of the previous matches.
                wallpapers.clear();
                if (result.equals("1"))
                    wallpapers.addAll(items);
                wallpaperAdapter.notifyDataSetChanged();
                // After every reply exactly one of the grid and the no-results view is visible.
                recyclerView.setVisibility(wallpapers.isEmpty() ? View.GONE : View.VISIBLE);
                noResultsView.setVisibility(wallpapers.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, apiClient.buildWallpaperRequest("get_wallpaper_search", 0, "", wallType, "", keyword.replace(" ", "%20"), "", AppConfig.wallpaperCategory)).execute();
    }

    /**
     * Search results come in one reply, so the details screen gets page 0 (no loading more).
     */
    private void openDetails(int position) {
        Intent intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
        intent.putExtra("pos", position);
        intent.putExtra("pos_type", 4);
        intent.putExtra("page", 0);
        intent.putExtra("wallType", wallType);
        intent.putExtra("color_ids", "");

        // The shared list is replaced just before the details screen starts, so the pos extra
        // indexes into exactly these results.
        AppConfig.wallpapers.clear();
        AppConfig.wallpapers.addAll(wallpapers);

        startActivity(intent);
    }
}
