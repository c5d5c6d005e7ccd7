/*
 * Shows wallpaper categories in a one-column RecyclerView and opens a WallpaperListFragment for
 * the chosen one. onCreateView wires the list, adapter, decoration and helpers, then calls
 * loadCategories. That method fetches from the server through BellCategoryTask when the network is
 * up, or reads the DatabaseHelper cache otherwise. Both paths append into the list the adapter
 * holds and end in refreshCategories or updateEmptyState, which swap between the list and an error
 * view whose retry button reloads. onAttach must run before a server result arrives, because that
 * result is posted through hostActivity.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import adapters.WallpaperCategoryAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ava.ringtone.kpop.R;
import ava.ringtone.kpop.activity.MainActivity;
import ava.ringtone.kpop.activity.WallpaerActivity;
import ava.ringtone.kpop.methods.RingtoneHelper;

import settings.AppSettings;

import config.AppConfig;

import app.database.DatabaseHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.listener.CategoryCallback;
import listener.CategoryClickListener;

import model.CategoryItem2;

import listeners.ItemClickListener;

import app.fetch.BellCategoryTask;

import java.util.ArrayList;
import java.util.Objects;

public class CategoryFragment extends Fragment {
    private CircularProgressBar loadProgress;
    private FrameLayout emptyContainer;
    /**
     * The adapter holds this same instance, so rows change by mutating this list and calling
     * notifyDataSetChanged. Assigning a new list object here would leave the adapter showing the
     * old one.
     */
    private ArrayList categories;
    private DatabaseHelper categoryCache;
    public WallpaperCategoryAdapter categoryAdapter;
    private RingtoneHelper categoryLoader;
    private RecyclerView categoryList;
    /**
     * Picks the error layout in updateEmptyState, so it must hold one of the three error strings
     * whenever the list is shown empty.
     */
    private String errorMessage;
    private Activity hostActivity;
    public View rootView;
    /**
     * Starts at 1 and goes up by one after each non-empty server result.
     */
    private int currentPage = 1;
    private AppSettings appSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category, container, false);
        // Handed to RingtoneHelper below; whenever RingtoneHelper invokes it, the category opens
        // through openCategoryDelayed.
        CategoryClickListener catClickListener = (position, name) -> openCategoryDelayed(position, name);

        categoryCache = new DatabaseHelper(getActivity());
        categoryLoader = new RingtoneHelper(getActivity(), catClickListener);
        categories = new ArrayList<>();
        appSettings = new AppSettings(getActivity());

        loadProgress = rootView.findViewById(R.id.load_progress);
        emptyContainer = rootView.findViewById(R.id.load_empty);


        categoryList = rootView.findViewById(R.id.category);
        // The adapter gets the categories list itself, so later addAll calls on that list feed it
        // directly.
        categoryAdapter = new WallpaperCategoryAdapter(getActivity(), categories, position -> onCategoryClick(position));
        categoryList.setAdapter(categoryAdapter);

        // One span gives a single column; the decoration below is built with the same span count
        // so its column math matches.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        categoryList.setNestedScrollingEnabled(false);
        categoryList.setLayoutManager(gridLayoutManager);

        int spanCount = 1;
        int spacingInPixels = dpToPx(2);
        categoryList.addItemDecoration(new GridSpacingDecoration(spanCount, spacingInPixels, true));
        categoryList.setItemAnimator(new DefaultItemAnimator());


        // Touches reach this ItemClickListener as well as the adapter callback, and both call
        // handleAdCounter with the position and an empty string.
        categoryList.addOnItemTouchListener(new ItemClickListener(getActivity(), (view, position) -> onCategoryTouched(view, position)));

        // The offline path fills the list before this returns, while a server result arrives later
        // through the task callback.
        loadCategories();

        categoryList.setHasFixedSize(true);
        return rootView;
    }

    /**
     * Spreads a fixed spacing over the columns of a grid so that each column gets the same total
     * horizontal gap. With includeEdge true, the outer edges, the first row's top and each item's
     * bottom get spacing as well; with false, only the gaps between items do.
     */
    public static class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spanCount;
        private final int spacing;
        private final boolean includeEdge;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            // The adapter position gives the column as position modulo spanCount, and positions
            // below spanCount form the first row.
            int childAdapterPosition = parent.getChildAdapterPosition(view);
            int column = childAdapterPosition % spanCount;
            if (!this.includeEdge) {
                // Example with spanCount 3 and spacing 6: column 0 gets left 0 and right 4, column
                // 1 gets 2 and 2, column 2 gets 4 and 0. Adjacent items end up 6 apart and the
                // outer edges stay flush.
                rect.left = (column * spacing) / spanCount;
                rect.right = spacing - (((column + 1) * spacing) / spanCount);
                // Only rows after the first get a top gap; both returns leave bottom unchanged.
                if (childAdapterPosition >= spanCount) {
                    rect.top = spacing;
                    return;
                }
                return;
            }
            // Example with spanCount 3 and spacing 6: column 0 gets left 6 and right 2, column 1
            // gets 4 and 4, column 2 gets 2 and 6. With the span count of 1 used here, each item
            // gets 6 on both sides.
            rect.left = spacing - ((column * spacing) / spanCount);
            rect.right = ((column + 1) * spacing) / spanCount;
            if (childAdapterPosition < spanCount) {
                rect.top = spacing;
            }
            rect.bottom = spacing;
        }
    }

    private int dpToPx(int dp) {
        // The result is rounded to whole pixels. For example, 2 dp at density 2.75 gives 5.5,
        // which rounds to 6.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    //    callbacks
    private void onCategoryClick(int position) {
        categoryLoader.handleAdCounter(position, "");
    }

    private void onCategoryTouched(View view, int position) {
        categoryLoader.handleAdCounter(position, "");
    }

    private void openCategoryDelayed(int position, String name) {
        // A zero delay still goes through the main queue, so openCategory runs after the current
        // callback returns, not inside it.
        new Handler(Looper.getMainLooper()).postDelayed(() -> openCategory(position), 0);
    }

    private void onRetryClick(View view) {
        // Reloads into the existing categories list without clearing it first.
        loadCategories();
    }

    //    category load
    private void loadCategories() {
        if (categoryLoader.isNetworkAvailable()) {
            // RingtoneHelper builds the request from the action get_wallpaper_cat, the wallpaper
            // type saved in AppSettings and AppConfig.wallpaperCategory. execute starts the task,
            // which reports back through onStart and then onEnd.
            new BellCategoryTask(getActivity(), new CategoryCallback() {
                @Override
                public void onStart() {
                    loadProgress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEnd(String result, String successCode, String message, ArrayList resCategoryArrayList) {
                    // Data is shown only when result is "1" and successCode is not "-1". Any other
                    // combination shows the server error view.
                    if (!result.equals("1")) {
                        errorMessage = getString(R.string.err_server);
                        updateEmptyState();
                        loadProgress.setVisibility(View.GONE);
                    } else {
                        if (!successCode.equals("-1")) {
                            // The list and adapter are changed only on the UI thread of
                            // hostActivity, which onAttach sets.
                            hostActivity.runOnUiThread(() -> handleCategories(resCategoryArrayList));
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        loadProgress.setVisibility(View.GONE);
                    }
                }

                private void handleCategories(ArrayList resCategoryArrayList) {
                    // An empty server list sets the no-data message, which selects
                    // layout_err_nodata in updateEmptyState.
                    if (resCategoryArrayList.isEmpty()) {
                        errorMessage = getString(R.string.err_err_no_data_found);
                        updateEmptyState();
                    } else {
                        currentPage += 1;
                        categories.addAll(resCategoryArrayList);
                        refreshCategories();
                    }
                }
            }, categoryLoader.buildWallpaperRequest("get_wallpaper_cat", 0, "", appSettings.getWallType(), "", "", "", AppConfig.wallpaperCategory)).execute();
        } else {
            // Offline, the cached list fills the list the adapter shows. An empty cache shows the
            // no-internet view.
            categories.addAll(categoryCache.getCategories());
            if (!categories.isEmpty()) {
                refreshCategories();
            } else {
                errorMessage = getString(R.string.err_internet_not_conn);
                updateEmptyState();
            }
            loadProgress.setVisibility(View.GONE);
        }
    }

    private void refreshCategories() {
        // notifyDataSetChanged rebinds every row, and updateEmptyState then shows the list because
        // it is non-empty.
        categoryAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    public void updateEmptyState() {
        if (!categories.isEmpty()) {
            categoryList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            categoryList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Cleared first so that repeated errors leave a single error view, not a stack of
            // them.
            emptyContainer.removeAllViews();

            View view = null;
            LayoutInflater inflater = (LayoutInflater) this.requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is found by matching errorMessage against the three string resources. If
            // it matches none, view stays null and requireNonNull throws NullPointerException; a
            // null errorMessage throws on equals.
            if (errorMessage.equals(getString(R.string.err_err_no_data_found))) {
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view = inflater.inflate(R.layout.layout_err_server, null);
            }
            Objects.requireNonNull(view).<TextView>findViewById(R.id.tv_empty_msg).setText(errorMessage);
            view.findViewById(R.id.btn_empty_try).setOnClickListener(v -> onRetryClick(v));
            emptyContainer.addView(view);
        }
    }


    //  category open
    private void openCategory(int position) {
        // Sets a static field on MainActivity to this string before the new fragment is committed.
        MainActivity.selectedFragment = "FragmentWallpaperCategories";
        Fragment fragment = new WallpaperListFragment();
        Bundle bundle = new Bundle();
        // The new fragment receives cid, cname and an empty from. position indexes categories
        // directly, so it must lie within the list's current size or get throws
        // IndexOutOfBoundsException.
        bundle.putString("cid", ((CategoryItem2) categories.get(position)).getId());
        bundle.putString("cname", ((CategoryItem2) categories.get(position)).getName());
        bundle.putString("from", "" );
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
        // Slide animations for enter and exit; the two zeros give no animation on pop enter and
        // pop exit.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,0, 0);
        // The category name also serves as the fragment tag.
        fragmentTransaction.replace(R.id.frame_container, fragment, ((CategoryItem2) categories.get(position)).getName());
        fragmentTransaction.commit();

        // The host must be a WallpaerActivity with a support action bar, or the cast or
        // requireNonNull throws.
        androidx.appcompat.app.ActionBar actionBar = ((WallpaerActivity) this.requireActivity()).getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);

        androidx.appcompat.app.ActionBar titleActionBar = ((WallpaerActivity) this.requireActivity()).getSupportActionBar();
        Objects.requireNonNull(titleActionBar);
        // The title is the category name passed through RingtoneHelper.unescapeHtml.
        titleActionBar.setTitle(RingtoneHelper.unescapeHtml(((CategoryItem2) categories.get(position)).getName()));
    }


    //    activity load
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException for any other host; hostActivity is what the server
        // callback in loadCategories posts through.
        hostActivity = (WallpaerActivity) context;
    }
}
