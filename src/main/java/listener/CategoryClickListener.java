/*
 * Callback contract carrying an opened item's position together with its category name or type.
 */
package listener;

/**
 * Called by RingtoneHelper when an item is opened, with its position and its category name
 * (or type).
 */
public interface CategoryClickListener {

    void onCategoryClick(int position, String name);
}
