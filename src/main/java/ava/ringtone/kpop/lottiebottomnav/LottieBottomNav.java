/*
 * Lays out a horizontal row with one inflated lottie_menu_item per BottomNavItem, each given an
 * equal share of the width. setMenuItemList builds the views and two parallel lists, menuItems and
 * itemViews, that share indexes. Taps go through setSelectedIndex, which updates selectedIndex and
 * redraws the old and the new item with showItem. Each icon's animation events are forwarded to
 * the callback with the item's index; the callback may be set before or after the items, since
 * every listener reads the field only when it fires.
 */
package ava.ringtone.kpop.lottiebottomnav;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import ava.ringtone.kpop.DataBinderMapperImpl;
import ava.ringtone.kpop.R;

import databinding.LottieMenuItemBinding;

import navigation.BottomNavCallback;

/**
 * A row of equally wide menu items, each a Lottie icon over a label (layout lottie_menu_item). A tap
 * selects an item: its selected icon plays and its label takes the selected colour and size, the
 * previous item goes back to its unselected icon at its resting progress, and the callback hears of
 * the change.
 */
public class LottieBottomNav extends LinearLayout {

    /**
     * Same order and size as itemViews: index i in one belongs to index i in the other, and
     * showItem relies on that pairing.
     */
    private final ArrayList<BottomNavItem> menuItems = new ArrayList<>();
    private final ArrayList<LottieMenuItemBinding> itemViews = new ArrayList<>();
    private BottomNavCallback callback;
    /**
     * -1 while no item is selected, otherwise an index into menuItems.
     */
    private int selectedIndex = -1;

    public LottieBottomNav(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public LottieBottomNav(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public LottieBottomNav(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void setCallback(BottomNavCallback callback) {
        this.callback = callback;
    }

    /**
     * Replaces the items. The first one is shown selected, without a callback.
     */
    public void setMenuItemList(ArrayList<BottomNavItem> items) {
        // Views, items and bindings are dropped together so the two lists and the child views
        // start out aligned again.
        removeAllViews();
        menuItems.clear();
        itemViews.clear();
        menuItems.addAll(items);
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        for (int i = 0; i < menuItems.size(); i++) {
            // Copied into a final local so each listener and click handler keeps its own item's
            // position rather than the loop counter.
            final int index = i;
            View view = LayoutInflater.from(getContext()).inflate(R.layout.lottie_menu_item, this, false);
            // The mapper's result is cast to LottieMenuItemBinding, so for this layout id it must
            // return that type.
            LottieMenuItemBinding binding = (LottieMenuItemBinding) mapper.getDataBinder(null, view, R.layout.lottie_menu_item);
            binding.menuContainer.setOnClickListener(v -> setSelectedIndex(index));
            binding.lmiMenuItem.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Fires for every play, including those that showItem starts while the list is
                    // being set up and those of autoPlay items, not only after taps.
                    if (callback != null) callback.onAnimationStart(index, menuItems.get(index));
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (callback != null) callback.onAnimationEnd(index, menuItems.get(index));
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (callback != null) callback.onAnimationCancel(index, menuItems.get(index));
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            itemViews.add(binding);
            // Width 0 with weight 1 splits the row equally; with three items each one gets a third
            // of the width.
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Set before the loop below so that showItem paints item 0 as selected and every other
        // item as unselected; an empty list leaves -1 and draws nothing.
        selectedIndex = menuItems.isEmpty() ? -1 : 0;
        for (int i = 0; i < menuItems.size(); i++) {
            showItem(i, i == selectedIndex);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Selects the item at index; an index outside the list leaves no item selected. Selecting the
     * item that is already selected does nothing. A change to an item calls onMenuSelected.
     */
    public void setSelectedIndex(int index) {
        // With three items, for example, 5 or -2 become -1, which clears the selection without
        // calling onMenuSelected.
        if (index < 0 || index >= menuItems.size()) {
            index = -1;
        }
        if (index == selectedIndex) {
            return;
        }
        // Kept so that the previous item can be redrawn unselected and passed to onMenuSelected;
        // it is -1 when nothing was selected before.
        int oldIndex = selectedIndex;
        // Updated before showItem and the callback run, so getSelectedIndex already returns the
        // new value inside onMenuSelected.
        selectedIndex = index;
        if (oldIndex >= 0) {
            showItem(oldIndex, false);
        }
        if (index >= 0) {
            showItem(index, true);
            if (callback != null) {
                callback.onMenuSelected(oldIndex, index, menuItems.get(index));
            }
        }
    }

    private void showItem(int index, boolean selected) {
        BottomNavItem item = menuItems.get(index);
        LottieMenuItemBinding binding = itemViews.get(index);
        BottomNavLabel label = item.getLabel();
        // Title, colour and size are all rewritten on every call, so a change of state never
        // leaves styling from the other state behind.
        binding.lmiMenuText.setText(label.getTitle());
        binding.lmiMenuText.setTextColor(selected ? label.getSelectedColor() : label.getUnselectedColor());
        binding.lmiMenuText.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? label.getSelectedTextSize() : label.getUnselectedTextSize());
        // Stops any running animation before the file is swapped, so an item losing the selection
        // does not keep playing its selected animation.
        binding.lmiMenuItem.cancelAnimation();
        // Loaded by asset file name; when both icons are the same file (the factory's default),
        // only the play-or-rest behaviour below tells the states apart.
        binding.lmiMenuItem.setAnimation(selected ? item.getSelectedIcon() : item.getUnselectedIcon());
        // Selected items always play; unselected ones play only with autoPlay set, otherwise they
        // rest at the item's progress, so 0.5f holds the middle of the animation.
        if (selected || item.isAutoPlay()) {
            binding.lmiMenuItem.playAnimation();
        } else {
            binding.lmiMenuItem.setProgress(item.getProgress());
        }
    }
}
