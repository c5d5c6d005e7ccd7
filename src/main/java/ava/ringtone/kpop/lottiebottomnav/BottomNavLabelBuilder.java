package ava.ringtone.kpop.lottiebottomnav;

/**
 * Builds a BottomNavLabel, new or as a copy of another one. MainActivity and WallpaerActivity name
 * the same setters differently, so both names are here.
 */
public class BottomNavLabelBuilder {
    private final BottomNavLabel label;

    private BottomNavLabelBuilder(BottomNavLabel label) {
        this.label = label;
    }

    public static BottomNavLabelBuilder create(String title) {
        BottomNavLabel label = new BottomNavLabel();
        label.title = title;
        return new BottomNavLabelBuilder(label);
    }

    public static BottomNavLabelBuilder forTitle(String title) {
        return create(title);
    }

    public static BottomNavLabelBuilder from(BottomNavLabel source) {
        return new BottomNavLabelBuilder(new BottomNavLabel(source));
    }

    public BottomNavLabelBuilder label(String title) {
        label.title = title;
        return this;
    }

    public BottomNavLabelBuilder setTitle(String title) {
        return label(title);
    }

    public BottomNavLabelBuilder selectedColor(int color) {
        label.selectedColor = color;
        return this;
    }

    public BottomNavLabelBuilder setSelectedTextColor(int color) {
        return selectedColor(color);
    }

    public BottomNavLabelBuilder unselectedColor(int color) {
        label.unselectedColor = color;
        return this;
    }

    public BottomNavLabelBuilder setTextColor(int color) {
        return unselectedColor(color);
    }

    public BottomNavLabelBuilder selectedTextSize(int size) {
        label.selectedTextSize = size;
        return this;
    }

    public BottomNavLabelBuilder setSelectedTextSize(int size) {
        return selectedTextSize(size);
    }

    public BottomNavLabelBuilder unselectedTextSize(int size) {
        label.unselectedTextSize = size;
        return this;
    }

    public BottomNavLabelBuilder setTextSize(int size) {
        return unselectedTextSize(size);
    }

    public BottomNavLabel build() {
        return label;
    }
}
