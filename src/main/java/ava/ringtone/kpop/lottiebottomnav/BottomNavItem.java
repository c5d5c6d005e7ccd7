/*
 * Holds one bottom-nav entry in package-private fields that BottomNavItemFactory writes and
 * LottieBottomNav reads through the getters; the copy constructor lets the factory derive a
 * variant of an existing item.
 */
package ava.ringtone.kpop.lottiebottomnav;

/**
 * One bottom-nav entry: the Lottie files (in assets) shown when selected and unselected, its label,
 * a tag, the progress the unselected icon rests at, and whether the icon plays on its own.
 * Built with BottomNavItemFactory.
 */
public class BottomNavItem {

    /**
     * Where the Lottie file comes from: Raw files are loaded by name from assets/.
     */
    public enum MenuIconSource {
        Raw
    }

    String selectedIcon;
    String unselectedIcon;
    MenuIconSource source;
    BottomNavLabel label;
    String tag;
    /**
     * Passed to setProgress on the unselected icon by LottieBottomNav.showItem; it is ignored
     * while the item is selected or when autoPlay is set, because the icon then plays instead.
     */
    float progress;
    boolean autoPlay;

    BottomNavItem() {
    }

    /**
     * Copies field by field; the label reference is shared with other, not duplicated, and
     * BottomNavItemFactory.copy then replaces it with its own label.
     */
    BottomNavItem(BottomNavItem other) {
        this.selectedIcon = other.selectedIcon;
        this.unselectedIcon = other.unselectedIcon;
        this.source = other.source;
        this.label = other.label;
        this.tag = other.tag;
        this.progress = other.progress;
        this.autoPlay = other.autoPlay;
    }

    public String getSelectedIcon() {
        return selectedIcon;
    }

    public String getUnselectedIcon() {
        return unselectedIcon;
    }

    public MenuIconSource getSource() {
        return source;
    }

    public BottomNavLabel getLabel() {
        return label;
    }

    public String getTag() {
        return tag;
    }

    public float getProgress() {
        return progress;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }
}
