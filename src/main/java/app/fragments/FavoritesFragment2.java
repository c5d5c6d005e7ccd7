/*
 * Shows the user's saved favorite wallpapers in a two-column staggered grid inside
 * WallpaerActivity, with an animated empty state when there are none. onCreateView reads all
 * favorites from DatabaseHelper into loaded at once, then posts loadNextPage, which copies them
 * into favorites, the list the adapter draws, and refreshes which view is visible. A grid tap goes
 * to RingtoneHelper.handleAdCounter, and that helper was built with a listener that routes to
 * openDetails. openDetails publishes loaded through the static AppConfig.wallpapers list before
 * starting WallPaperDetailsActivity with the matching index.
 */
package app.fragments;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import ava.ringtone.kpop.activity.WallPaperDetailsActivity;
import ava.ringtone.kpop.activity.WallpaerActivity;
import ava.ringtone.kpop.methods.RingtoneHelper;

import adapters.WallpaperAdapter2;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;

import config.AppConfig;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;

import app.util.ThemeColors;

import app.database.DatabaseHelper;

import listener.CategoryClickListener;

import model.Wallpaper;

import settings.AppSettings;

public class FavoritesFragment2 extends Fragment {

    private static final String TAG = FavoritesFragment2.class.getName();


    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    RelativeLayout noFavsView;

    private Activity activity;

    /**
     * Backing list handed to WallpaperAdapter2. It stays empty until loadNextPage copies loaded
     * into it, so that copy and the notify after it are what make items appear.
     */
    private ArrayList favorites;
    private String wallType;


    private CircularProgressBar progressBar;


    private RecyclerView recyclerView;
    private WallpaperAdapter2 favoritesAdapter;


    /**
     * Every favorite read from the database in onCreateView. openDetails indexes into this list
     * and publishes it to AppConfig.wallpapers.
     */
    private ArrayList loaded;





    private final Boolean flag = false;
    private final String colorIds = "";
    private final int pageSize = AppConfig.pageSize;
    private RingtoneHelper ringtoneHelper;
    RelativeLayout exploreButton;



    Boolean isVisible = true;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast ties this fragment to WallpaerActivity: attaching it to any other host throws
        // ClassCastException here.
        activity = ((WallpaerActivity) context);
    }



    /**
     * Counts loads. It is reset to 1 in onCreateView and becomes 2 once loadNextPage has copied a
     * non-empty set of favorites. openDetails sends it as the "page" extra.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ava.ringtone.kpop.R.layout.fragment_wallpapers_favorites, container, false);

        setHasOptionsMenu(true);

        wallType = new AppSettings(getActivity()).getWallType();

        // RingtoneHelper keeps this listener, which sends (pos, type) back into openDetails.
        CategoryClickListener listener = (pos, type) -> FavoritesFragment2.this.openDetails(pos,type);

        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
        ringtoneHelper = new RingtoneHelper(getActivity(),listener);
        // New lists on every view creation, so a returning tab starts from what the database holds
        // now instead of appending to the previous lists.
        favorites = new ArrayList();
        loaded = new ArrayList();
        // WallpaerActivity hands the same fragment back on each return to its tab.
        page = 1;


        progressBar = root.findViewById(ava.ringtone.kpop.R.id.load_progress);
        progressBar.setVisibility(View.GONE);


        LottieAnimationView animationView = root.findViewById(ava.ringtone.kpop.R.id.addToFavEmpty);
        animationView.setAnimation("add_to_fav_icon.json");


        // Tint every layer ("**") of the empty-state animation with the theme color
        animationView.addValueCallback(new com.airbnb.lottie.model.KeyPath("**"), com.airbnb.lottie.LottieProperty.COLOR_FILTER, this::tintColorFilter);
        animationView.playAnimation();


        appBarLayout = ((WallpaerActivity) requireActivity()).getAppBarLayout();
        toolbar = ((WallpaerActivity) requireActivity()).getToolbar();
        ((WallpaerActivity) requireActivity()).getMainContent();

        noFavsView = root.findViewById(ava.ringtone.kpop.R.id.no_favs_view);
        exploreButton = root.findViewById(ava.ringtone.kpop.R.id.explore_btn_no_favs);
        exploreButton.setOnClickListener(this::onExploreClick);

        recyclerView = root.findViewById(ava.ringtone.kpop.R.id.recycler);

        // The adapter holds favorites, not loaded, and item taps go to onItemClick.
        favoritesAdapter = new WallpaperAdapter2(getActivity(), wallType, favorites, this::onItemClick);

        // Items scale in with a slight overshoot over 500 ms. setFirstOnly(true) animates each
        // item only on its first appearance, not when it is scrolled back into view.
        jp.wasabeef.recyclerview.adapters.AnimationAdapter animAdapter = new jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter(favoritesAdapter);
        animAdapter.setFirstOnly(true);
        animAdapter.setDuration(500);
        animAdapter.setInterpolator(new OvershootInterpolator(0.9f));


        recyclerView.setAdapter(animAdapter);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);


        // All favorites are read in one call; there is no paging against the database.
        loaded.addAll(databaseHelper.getFavs());

        // This uses loaded because favorites is still empty at this point. The posted loadNextPage
        // later works out the same state again from favorites.
        if (loaded.isEmpty()) {
            noFavsView.setVisibility(View.VISIBLE);
        } else {
            noFavsView.setVisibility(View.GONE);
        }



        // A zero delay still posts the call, so loadNextPage runs on the main thread after
        // onCreateView has returned.
        new Handler(Looper.getMainLooper()).postDelayed(this::loadNextPage, 0);




        recyclerView.setHasFixedSize(true);







        return root;
    }

    private void openDetails(int position, String type) {
        // The adapter position is turned into an index into loaded, because that list is copied
        // into AppConfig.wallpapers below and the details screen reads "pos" against it.
        int index = favoritesAdapter.indexInList(position, loaded);
        Intent intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
        intent.putExtra("pos", index);
        intent.putExtra("pos_type", 4);
        intent.putExtra("page", page);
        intent.putExtra("wallType", wallType);
        intent.putExtra("color_ids", "");

        List<Wallpaper> list = AppConfig.wallpapers;
        // AppConfig.wallpapers is static and shared. It is cleared first, so it holds exactly
        // this screen's items in the same order as the index.
        list.clear();
        list.addAll(loaded);

        startActivity(intent);
    }

    /**
     * Lottie calls this for the animation's color property. The frame info is ignored and a
     * SRC_ATOP filter in the theme's primary color is returned, which keeps each layer's shape and
     * alpha but replaces its color.
     */
    private ColorFilter tintColorFilter(com.airbnb.lottie.value.LottieFrameInfo<ColorFilter> frameInfo) {
        return new PorterDuffColorFilter(ThemeColors.resolvePrimaryColor(activity), PorterDuff.Mode.SRC_ATOP);
    }

    private void onExploreClick(View view) {
        Intent intent = new Intent(getActivity(), WallpaerActivity.class);

        // From API 33 (TIRAMISU) the transition goes in through ActivityOptions. Older versions
        // call overridePendingTransition right after starting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityOptions options = ActivityOptions.makeCustomAnimation(getActivity(), ava.ringtone.kpop.R.anim.back_enter, ava.ringtone.kpop.R.anim.back_exit);
            startActivity(intent, options.toBundle());
        } else {
            startActivity(intent);
            requireActivity().overridePendingTransition(ava.ringtone.kpop.R.anim.back_enter, ava.ringtone.kpop.R.anim.back_exit);

        }
    }


    /**
     * Taps are passed to handleAdCounter with an empty second argument rather than opening details
     * here.
     */
    private void onItemClick(int position) {

        ringtoneHelper.handleAdCounter(position,"");
    }




    /**
     * Posted only from onCreateView, so loaded moves into favorites once per view creation. With
     * favorites present, page goes from 1 to 2.
     */
    private void loadNextPage() {



        if (this.loaded.isEmpty()) {
            // In the empty branch the progress bar call is guarded, and any exception is logged
            // through Timber instead of being thrown.
            try {
                this.progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                timber.log.Timber.tag(TAG).e(Log.getStackTraceString(e));
            }
            updateEmptyState();
        } else {
            page++;
            this.favorites.addAll(this.loaded);
            refreshList();
        }
        // This runs after either branch, so the progress bar always ends hidden.
        this.progressBar.setVisibility(View.GONE);
    }

    /**
     * Redraws the whole grid, then works out again which of the grid and the empty view to show.
     */
    public void refreshList() {

        this.favoritesAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * Decides from favorites, the drawn list: a non-empty list shows the grid and an empty one
     * shows noFavsView. The progress bar is hidden in both cases.
     */
    public void updateEmptyState() {
        if (!this.favorites.isEmpty()) {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.noFavsView.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);
            return;
        }
        this.recyclerView.setVisibility(View.GONE);
        this.noFavsView.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
    }


}
