/*
 * Plain holder for a label's text and style, filled by BottomNavLabelBuilder through package
 * access and read by LottieBottomNav.showItem whenever it switches an item between selected and
 * unselected.
 */
package ava.ringtone.kpop.lottiebottomnav;

/**
 * The text under a bottom-nav icon, with its colours and sizes (sp) for the selected and the
 * unselected state. Built with BottomNavLabelBuilder.
 */
public class BottomNavLabel {
    String title;
    /**
     * Colours and sizes stay 0 unless set; a colour int of 0 is fully transparent and a text size
     * of 0 sp shows nothing.
     */
    int selectedColor;
    int unselectedColor;
    int selectedTextSize;
    int unselectedTextSize;

    BottomNavLabel() {
    }

    /**
     * Field-by-field copy used by BottomNavLabelBuilder.from, so a derived label can be changed
     * without touching its source.
     */
    BottomNavLabel(BottomNavLabel other) {
        this.title = other.title;
        this.selectedColor = other.selectedColor;
        this.unselectedColor = other.unselectedColor;
        this.selectedTextSize = other.selectedTextSize;
        this.unselectedTextSize = other.unselectedTextSize;
    }

    public String getTitle() {
        return title;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public int getUnselectedColor() {
        return unselectedColor;
    }

    public int getSelectedTextSize() {
        return selectedTextSize;
    }

    public int getUnselectedTextSize() {
        return unselectedTextSize;
    }
}
