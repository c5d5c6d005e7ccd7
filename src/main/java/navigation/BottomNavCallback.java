/*
 * Callback contract of the bottom navigation: one method for a change of selection and three for
 * the life of an item's icon animation. Each gets the item's index and its BottomNavItem.
 */
package navigation;

import ava.ringtone.kpop.lottiebottomnav.BottomNavItem;

/**
 * Events of a LottieBottomNav: a change of the selected item, and the icon animation of an item.
 */
public interface BottomNavCallback {

    /**
     * Called when the selection moves from oldIndex to newIndex, by a tap or by setSelectedIndex.
     */
    void onMenuSelected(int oldIndex, int newIndex, BottomNavItem item);

    void onAnimationStart(int index, BottomNavItem item);

    void onAnimationEnd(int index, BottomNavItem item);

    void onAnimationCancel(int index, BottomNavItem item);
}
