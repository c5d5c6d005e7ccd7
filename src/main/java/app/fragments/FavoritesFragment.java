/*
 * Lists the songs saved in the local database as favourites, with null placeholder rows spaced
 * among them, and opens a detail screen or starts playback from a row. onCreateView reads the
 * saved songs into the favourites buffer. buildFavouriteList copies them into ringtones with the
 * placeholders. refreshList then notifies the shared adapter, toggles the empty state and empties
 * the buffer. Playing a row replaces the shared AppConfig playlist with ringtones, placeholders
 * included, and row taps reach openDetail through a zero-delay post on the main looper.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.RingtoneListAdapter;

import listener.CategoryClickListener;

import config.AppConfig;

import app.database.DatabaseHelper;

import logging.Logger;

import model.Ringtone;

import app.util.ThemeColors;

import ava.ringtone.kpop.activity.MainActivity;
import ava.ringtone.kpop.methods.RingtoneHelper;

import com.airbnb.lottie.LottieAnimationView;

import com.airbnb.lottie.value.LottieFrameInfo;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Objects;

import com.airbnb.lottie.LottieProperty;

import com.airbnb.lottie.model.KeyPath;

public class FavoritesFragment extends Fragment {

    public View rootView;
    RecyclerView recyclerView;
    /**
     * ringtones holds the adapter's rows, both Ringtone items and null placeholders, so positions
     * reported by the adapter index into it. favourites is only a staging copy of the database
     * rows.
     */
    ArrayList ringtones, favourites;
    RingtoneHelper ringtoneHelper;
    CircularProgressBar loadProgress;
    RelativeLayout noFavsView;
    /**
     * Static, so each onCreateView replaces the instance that other code reaches through this
     * field.
     */
    public static RingtoneListAdapter favouritesAdapter;
    RelativeLayout exploreButton;
    private androidx.fragment.app.FragmentManager fragmentManager;
    private final int adSpacing = AppConfig.adSpacing;
    private Activity activity;
    Boolean emptyFlag = false, loadingFlag = false;
    int page = 1;


    /**
     * Copies the row's fields into string arguments for RingtoneDetailFragment and adds that
     * fragment over the current screen on the back stack. It then switches the action bar to an up
     * arrow titled with the song. Because it uses commit, a call made after the activity saved its
     * state throws IllegalStateException.
     */
    private void openDetail(int position) {
        MainActivity.selectedFragment = "FragmentRingtoneDetail";
        Fragment fragment = new RingtoneDetailFragment();
        Bundle args = new Bundle();
        args.putString("id", ((Ringtone) ringtones.get(position)).getId());
        args.putString("cat_id", ((Ringtone) ringtones.get(position)).getCatId());
        args.putString("title", ((Ringtone) ringtones.get(position)).getTitle());
        args.putString("url", ((Ringtone) ringtones.get(position)).getUrl());
        args.putString("radio_id", ((Ringtone) ringtones.get(position)).getRadioId());
        args.putString("total_views", ((Ringtone) ringtones.get(position)).getTotalViews());
        args.putString("total_download", ((Ringtone) ringtones.get(position)).getTotalDownload());
        args.putString("cid", ((Ringtone) ringtones.get(position)).getCid());
        args.putString("category_name", ((Ringtone) ringtones.get(position)).getCategoryName());
        args.putString("category_image", ((Ringtone) ringtones.get(position)).getCategoryImage());
        args.putString("category_image_thumb", ((Ringtone) ringtones.get(position)).getCategoryImageThumb());
        args.putInt("position", position);
        fragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(ava.ringtone.kpop.R.anim.slide_in_right, ava.ringtone.kpop.R.anim.slide_out_left, 0, 0);
        // Hides the fragment at the index equal to the back-stack count. That is the top one when
        // each entry added a single fragment over one root; with no entries it hides index 0.
        fragmentTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
        fragmentTransaction.add(ava.ringtone.kpop.R.id.frame_container, fragment, ((Ringtone) ringtones.get(position)).getTitle());
        fragmentTransaction.addToBackStack(getString(ava.ringtone.kpop.R.string.favourite));
        fragmentTransaction.commit();
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle(((Ringtone) ringtones.get(position)).getTitle());
        RingtoneListAdapter.stopMediaPlayer();
    }

    /**
     * Posting with no delay defers the transaction until the current main-thread message, such as
     * the click that triggered it, has finished.
     */
    private void openDetailDelayed(int position, String type) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> openDetail(position), 0);
    }
    /**
     * Lottie calls this for the layers matched by the wildcard key path. SRC_ATOP paints the
     * theme's primary colour only over each layer's opaque pixels, keeping its shape. It reads
     * activity, which onAttach sets before the view exists.
     */
    private ColorFilter createTintFilter(LottieFrameInfo<ColorFilter> frameInfo) {
        int primary = ThemeColors.resolvePrimaryColor(activity);
        return new PorterDuffColorFilter(primary, PorterDuff.Mode.SRC_ATOP);
    }
    private void openExplore(View view) {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // From API 33 the animation travels with the start request; older versions set it on the
        // current activity right after the start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityOptions options = ActivityOptions.makeCustomAnimation(
                    getActivity(), ava.ringtone.kpop.R.anim.back_enter, ava.ringtone.kpop.R.anim.back_exit);
            startActivity(intent, options.toBundle());
        } else {
            startActivity(new Intent(getActivity(), MainActivity.class));
            requireActivity().overridePendingTransition(ava.ringtone.kpop.R.anim.back_enter, ava.ringtone.kpop.R.anim.back_exit);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is MainActivity; createTintFilter
        // resolves its colour from this field.
        activity = (MainActivity) context;
    }
    /**
     * Lets ringtoneHelper count the tap for ads first, then copies every row into
     * AppConfig.playlist along with the tapped index.
     */
    private void playRingtone(int position) {
        ringtoneHelper.handleAdCounter(position,"");
        AppConfig.playlist.clear();
        AppConfig.playlist.addAll(ringtones);
        AppConfig.playPosition = position;
    }
    /**
     * A placeholder goes after every adSpacing songs counted since the last null. lastIndexOf
     * returns -1 when there is none, so the count is then the whole size. The first and the last
     * favourite never get one, and an adSpacing of 0 makes the modulo throw ArithmeticException.
     * For example, with adSpacing 3 and seven favourites the rows become S S S null S S S null S.
     */
    private void buildFavouriteList() {
        for (int i = 0; i < favourites.size(); i++) {
            ringtones.add((Ringtone) favourites.get(i));
            int j = ringtones.lastIndexOf(null);
            if ((ringtones.size()-(j+1)) % adSpacing == 0 && favourites.size()-1!=i && i>0){
                //ads
                ringtones.add(null);
            }
        }

        // A playPosition of -1 matches no row index of the new playlist.
        AppConfig.playlist.clear();
        AppConfig.playlist.addAll(ringtones);
        AppConfig.playPosition = -1;
        refreshList();
    }
    /**
     * favourites is cleared last, after buildFavouriteList has copied its songs into ringtones, so
     * any later build starts from an empty buffer.
     */
    private void refreshList() {
        favouritesAdapter.notifyDataSetChanged();
        updateEmptyState();
        favourites.clear();
    }
    /**
     * Hides the progress bar either way. It shows the no-favourites view only when ringtones has
     * no rows, and placeholders count as rows.
     */
    public void updateEmptyState() {
        if (ringtones.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            noFavsView.setVisibility(View.VISIBLE);
            loadProgress.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noFavsView.setVisibility(View.GONE);
            loadProgress.setVisibility(View.GONE);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(ava.ringtone.kpop.R.layout.fragment_favorites, container, false);
        fragmentManager = getParentFragmentManager();
        // Clicks reported through RingtoneHelper arrive at openDetailDelayed.
        CategoryClickListener ringtoneClickListener = this::openDetailDelayed;
        ringtoneHelper = new RingtoneHelper(getActivity(), ringtoneClickListener);
        DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
        ringtones = new ArrayList<>();
        favourites = new ArrayList<>();
        loadProgress = rootView.findViewById(ava.ringtone.kpop.R.id.load_progress);
        loadProgress.setVisibility(View.GONE);

        LottieAnimationView emptyAnimation = rootView.findViewById(ava.ringtone.kpop.R.id.addToFavEmpty);
        emptyAnimation.setAnimation("add_to_fav_icon.json");
        emptyAnimation.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, this::createTintFilter);
        emptyAnimation.playAnimation();

        noFavsView = rootView.findViewById(ava.ringtone.kpop.R.id.no_favs_view);
        exploreButton = rootView.findViewById(ava.ringtone.kpop.R.id.explore_btn_no_favs);
        exploreButton.setOnClickListener(view -> openExplore(view));
        recyclerView = rootView.findViewById(ava.ringtone.kpop.R.id.recycler);
        // The adapter is attached while ringtones is still empty; buildFavouriteList fills it and
        // then notifies the adapter.
        favouritesAdapter = new RingtoneListAdapter(getActivity(), ringtones, this::playRingtone,"");
        recyclerView.setAdapter(favouritesAdapter);
        // A row the adapter removes (un-favourited) may leave the list empty.
        favouritesAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyState();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setNestedScrollingEnabled(false);
        favourites.addAll(dbHelper.getSongs());
        Logger.tag("arrayListTemp").log(String.valueOf(favourites));

        // Sets the empty view from the raw favourites; refreshList later repeats the check on
        // ringtones through updateEmptyState.
        if (favourites.isEmpty()) {
            this.noFavsView.setVisibility(View.VISIBLE);
        }else{
            this.noFavsView.setVisibility(View.GONE);
        }

        buildFavouriteList();

        //Performance optimization
        recyclerView.setHasFixedSize(true);
        return rootView;
    }

}
