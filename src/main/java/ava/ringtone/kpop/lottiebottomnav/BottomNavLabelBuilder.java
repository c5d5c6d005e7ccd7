/*
 * Fluent builder around one BottomNavLabel: create starts from a title with zero colours and
 * sizes, from starts from a copy of an existing label, each setter changes the label in place and
 * returns the builder, and build returns that same label.
 */
package ava.ringtone.kpop.lottiebottomnav;

/**
 * Builds a BottomNavLabel, new or as a copy of another one.
 */
public class BottomNavLabelBuilder {
    /**
     * build returns this object itself, so setters called afterwards still change the label
     * already handed out.
     */
    private final BottomNavLabel label;

    private BottomNavLabelBuilder(BottomNavLabel label) {
        this.label = label;
    }

    public static BottomNavLabelBuilder create(String title) {
        BottomNavLabel label = new BottomNavLabel();
        label.title = title;
        return new BottomNavLabelBuilder(label);
    }

    public static BottomNavLabelBuilder from(BottomNavLabel source) {
        // Copies first, so the builder's setters never change source.
        return new BottomNavLabelBuilder(new BottomNavLabel(source));
    }

    /**
     * Replaces the title, for example after from() copied a label that is to be restyled.
     */
    public BottomNavLabelBuilder label(String title) {
        label.title = title;
        return this;
    }

    public BottomNavLabelBuilder selectedColor(int color) {
        label.selectedColor = color;
        return this;
    }

    public BottomNavLabelBuilder unselectedColor(int color) {
        label.unselectedColor = color;
        return this;
    }

    public BottomNavLabelBuilder selectedTextSize(int size) {
        label.selectedTextSize = size;
        return this;
    }

    public BottomNavLabelBuilder unselectedTextSize(int size) {
        label.unselectedTextSize = size;
        return this;
    }

    public BottomNavLabel build() {
        return label;
    }
}
