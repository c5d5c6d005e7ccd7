/*
 * Shows a one-column list of categories fetched from the network and opens a chosen category's
 * song list in place of this screen. onCreateView wires the views, the adapter and a
 * RingtoneHelper, then calls loadCategories. loadCategories runs a CategoryListTask for the
 * current page; a non-empty result is appended to categories, page advances and the adapter is
 * refreshed. Failures and empty results set errorMessage, and updateEmptyState swaps the list for
 * an error layout whose retry button starts another load. Item taps go to
 * RingtoneHelper.handleAdCounter, and the callback handed to RingtoneHelper leads to
 * openCategoryDelayed, which posts openCategory to the main thread.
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

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ava.ringtone.kpop.R;
import ava.ringtone.kpop.activity.MainActivity;
import ava.ringtone.kpop.methods.RingtoneHelper;

import adapters.CategoryAdapter;

import config.AppConfig;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Objects;

import app.model.CategoryItem;

import listeners.ItemClickListener;

public class CategoryFragment2 extends Fragment {

    private RecyclerView categoryList;

    public CategoryAdapter adapter;
    private RingtoneHelper dataManager;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    /**
     * Next page to request, starting at 1. It advances only after a load returns a non-empty list,
     * so a retry after a failure or an empty result asks for the same page again.
     */
    private int page = 1;
    private Activity activity;
    /**
     * Filled by handleLoadedList. The adapter is given this list in onCreateView, and refreshList
     * calls notifyDataSetChanged after each append.
     */
    private ArrayList categories;
    /**
     * Must hold the text of err_err_no_data_found, err_internet_not_conn or err_server whenever
     * updateEmptyState runs with an empty list, because the error layout is chosen by comparing
     * against those strings.
     */
    private String errorMessage;
    public View rootView;
    private FragmentManager fragmentManager;

    /**
     * Splits spacing among the cells of a row so that neighbouring columns are evenly spaced. Each
     * cell's left and right insets come from its column index; with includeEdge the outer edges
     * and the first row also get the full spacing.
     */
    public static class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int columnCount;
        private final boolean includeEdge;
        private final int spacing;

        public GridSpacingDecoration(int columnCount, int spacing, boolean includeEdge) {
            this.columnCount = columnCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
        public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
            int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
            // With includeEdge, 3 columns and spacing 12: column 0 gets left 12 and right 4,
            // column 1 gets left 8 and right 8, and column 2 gets left 4 and right 12. Each inner
            // gap is then 4 + 8 = 12, and both outer edges are 12.
            int column = childAdapterPosition % columnCount;
            if (this.includeEdge) {
                rect.left = this.spacing - ((this.spacing * column) / columnCount);
                rect.right = ((column + 1) * this.spacing) / columnCount;
                // Only the first row gets a top inset here, while every row gets a bottom inset,
                // so rows end up exactly one spacing apart.
                if (childAdapterPosition < columnCount) {
                    rect.top = this.spacing;
                }
                rect.bottom = this.spacing;
                return;
            }
            // Without edges, in the same 3-column, spacing-12 case: column 0 gets left 0 and right
            // 8, column 1 gets left 4 and right 4, and column 2 gets left 8 and right 0. The outer
            // edges are 0 and the inner gaps are 12.
            rect.left = (this.spacing * column) / columnCount;
            rect.right = this.spacing - ((this.spacing * (column + 1)) / columnCount);
            // Every row except the first gets a top inset, so spacing appears only between rows.
            if (childAdapterPosition >= columnCount) {
                rect.top = this.spacing;
            }
        }
    }

    // Converts dp to pixels
    private int dpToPx(int dp) {
        // Rounds to the nearest pixel. For example, 2 dp at a density of 2.75 gives 5.5, which
        // rounds to 6.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is a MainActivity. The stored
        // activity is later used to run load results on the UI thread.
        this.activity = (MainActivity) context;
    }

    /**
     * Opens the category at index position, which must be valid for categories, and passes its id
     * and name on as "cid" and "name".
     */
    private void openCategory(int position) {
        MainActivity.selectedFragment = "FragmentCategories";
        HomeFragment homeFragment = new HomeFragment();
        Bundle arguments = new Bundle();
        arguments.putString("cid", ((CategoryItem) this.categories.get(position)).getId());
        arguments.putString("name", ((CategoryItem) this.categories.get(position)).getName());
        arguments.putString("from", "");
        homeFragment.setArguments(arguments);
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        // Enter and exit animations are set, but the pop animations are 0, so going Back reverses
        // the transaction without animation.
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 0, 0);
        // Hides the fragment whose index in the parent manager's list equals the current back
        // stack count, then adds HomeFragment over it. Because the transaction goes on the back
        // stack, popping it removes HomeFragment and shows the hidden fragment again.
        transaction.hide(this.fragmentManager.getFragments().get(this.fragmentManager.getBackStackEntryCount()));
        transaction.add(R.id.frame_container, homeFragment, ((CategoryItem) this.categories.get(position)).getName());
        transaction.addToBackStack(getString(R.string.categories));
        transaction.commit();
        // requireNonNull throws if the activity has no support action bar. When it has one, the
        // bar shows the up arrow and the category name as its title.
        ActionBar actionBar = ((MainActivity) requireActivity()).getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBar titleActionBar = ((MainActivity) requireActivity()).getSupportActionBar();
        Objects.requireNonNull(titleActionBar);
        titleActionBar.setTitle(((CategoryItem) this.categories.get(position)).getName());
    }

    private void openCategoryDelayed(final int position, String label) {
        // Even a delay of 0 defers openCategory until the main looper handles the message, so it
        // runs on the main thread after the current call returns.
        new Handler(Looper.getMainLooper()).postDelayed(() -> openCategory(position), 0);
    }

    private void onItemClick(View view, int position) {
        // Passes the tapped position with an empty label. This fragment opens a category only
        // through the callback given to RingtoneHelper in onCreateView.
        dataManager.handleAdCounter(position, "");
    }

    private void onRetryClick(View v) { loadCategories(); }

    private void loadCategories() {
        // With no network, no task runs, and the no-internet layout is shown straight away.
        if (dataManager.isNetworkAvailable()) {
            // The request is built from "cat_list", the page value at the moment loadCategories
            // runs, and AppConfig.bellCategory.
            new app.fetch.CategoryListTask(new app.listener.LoadListener() {
                @Override // interfaces.LoadListener
                public void onEnd(String result, final String successCode, String message, final ArrayList loadedCategories) {
                    // A result of "1" with a successCode other than "-1" counts as success, and
                    // the list is then handled on the UI thread. Any other result, or a
                    // successCode of "-1", leads to the server error layout.
                    if (result.equals("1")) {
                        if (!successCode.equals("-1")) {
                            activity.runOnUiThread(() -> handleLoadedList(loadedCategories));
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                        return;
                    }
                    errorMessage = getString(R.string.err_server);
                    updateEmptyState();
                }

                @Override // interfaces.LoadListener
                public void onStart() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                // Handling logic for empty vs non-empty list
                private void handleLoadedList(ArrayList list) {
                    // An empty list leaves both categories and page unchanged. If earlier pages
                    // already filled categories, updateEmptyState keeps the list visible and the
                    // error text is not shown.
                    if (list.isEmpty()) {
                        CategoryFragment2.this.errorMessage = CategoryFragment2.this.getString(R.string.err_err_no_data_found);
                        CategoryFragment2.this.updateEmptyState();
                    } else {
                        CategoryFragment2.this.page++;
                        CategoryFragment2.this.categories.addAll(list);
                        refreshList();
                    }
                }
            }, dataManager.buildSongRequest("cat_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, AppConfig.bellCategory)).execute();
        } else {
            progressBar.setVisibility(View.GONE);
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }
    }

    private void refreshList() {
        // The refresh is followed by a re-check, so after the first non-empty page the list
        // replaces any error layout shown earlier.
        this.adapter.notifyDataSetChanged();
        updateEmptyState();
    }


    public void updateEmptyState() {
        // Each call clears and re-inflates the error layout, so repeated failures never stack
        // views. If errorMessage matches none of the three strings, view is null and
        // requireNonNull throws NullPointerException.
        if (this.categories.isEmpty()) {
            this.categoryList.setVisibility(View.GONE);
            this.emptyContainer.setVisibility(View.VISIBLE);
            this.emptyContainer.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = errorMessage.equals(getString(R.string.err_err_no_data_found))
                    ? layoutInflater.inflate(R.layout.layout_err_nodata, null)
                    : errorMessage.equals(getString(R.string.err_internet_not_conn))
                    ? layoutInflater.inflate(R.layout.layout_err_internet, null)
                    : errorMessage.equals(getString(R.string.err_server))
                    ? layoutInflater.inflate(R.layout.layout_err_server, null)
                    : null;
            Objects.requireNonNull(view);
            ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            // Retry calls loadCategories again for the same page.
            view.findViewById(R.id.btn_empty_try).setOnClickListener(v -> onRetryClick(v));
            this.emptyContainer.addView(view);
            return;
        }
        this.categoryList.setVisibility(View.VISIBLE);
        this.emptyContainer.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = layoutInflater.inflate(R.layout.fragment_category, parent, false);
        fragmentManager = getParentFragmentManager();

        dataManager = new RingtoneHelper(getActivity());

        // categories must exist before the adapter is built and before loadCategories appends to
        // it.
        categories = new ArrayList();
        ((MainActivity) requireActivity()).getToolbar();

        // This second helper replaces the one created above and carries the callback that leads to
        // openCategoryDelayed.
        dataManager = new RingtoneHelper(getActivity(), (position, label) -> openCategoryDelayed(position, label));
        progressBar = rootView.findViewById(R.id.load_progress);
        emptyContainer = rootView.findViewById(R.id.load_empty);

        categoryList = rootView.findViewById(R.id.category);
        adapter = new CategoryAdapter(categories, getContext());
        categoryList.setAdapter(adapter);

        // The span count of 1 must match the column count given to GridSpacingDecoration below, or
        // insets would be computed for the wrong column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        categoryList.setNestedScrollingEnabled(false);
        categoryList.setLayoutManager(gridLayoutManager);

        categoryList.addItemDecoration(new GridSpacingDecoration(1, dpToPx(2), true));
        categoryList.setItemAnimator(new DefaultItemAnimator());
        categoryList.addOnItemTouchListener(new ItemClickListener(getActivity(), (view, position) -> onItemClick(view, position)));
        // Runs only after progressBar, emptyContainer, categoryList and adapter are assigned,
        // since the load callbacks use all of them.
        loadCategories();
        categoryList.setHasFixedSize(true);
        return rootView;
    }

}
