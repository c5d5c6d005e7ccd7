/*
 * Fluent builder over one BottomNavItem: create or copy makes the item, each setter changes it in
 * place and returns the factory for chaining, and build hands back that same instance.
 */
package ava.ringtone.kpop.lottiebottomnav;

/**
 * Builds a BottomNavItem, new or as a copy of another one with a new label.
 */
public class BottomNavItemFactory {
    /**
     * The single item every setter writes; build returns it rather than a copy, so setters called
     * after build still change the item already handed out.
     */
    private final BottomNavItem item;

    private BottomNavItemFactory(BottomNavItem item) {
        this.item = item;
    }

    /**
     * The same Lottie file serves as the selected and the unselected icon until one is set.
     */
    public static BottomNavItemFactory create(String icon, BottomNavItem.MenuIconSource source, BottomNavLabel label, String tag) {
        // Progress starts at 0f and autoPlay at false unless the setters below change them.
        BottomNavItem item = new BottomNavItem();
        item.selectedIcon = icon;
        item.unselectedIcon = icon;
        item.source = source;
        item.label = label;
        item.tag = tag;
        return new BottomNavItemFactory(item);
    }

    public static BottomNavItemFactory copy(BottomNavItem source, BottomNavLabel label) {
        // The copy constructor duplicates every field of source, so the new item differs from it
        // only in the label until other setters run.
        BottomNavItem item = new BottomNavItem(source);
        item.label = label;
        return new BottomNavItemFactory(item);
    }

    public BottomNavItemFactory selectedIcon(String icon) {
        item.selectedIcon = icon;
        return this;
    }

    public BottomNavItemFactory unselectedIcon(String icon) {
        item.unselectedIcon = icon;
        return this;
    }

    public BottomNavItemFactory lottieProgress(float progress) {
        item.progress = progress;
        return this;
    }

    public BottomNavItemFactory autoPlay(boolean autoPlay) {
        item.autoPlay = autoPlay;
        return this;
    }

    public BottomNavItem build() {
        return item;
    }
}
