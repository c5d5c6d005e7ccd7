/*
 * Single-method callback that hands the clicked item's adapter position to whoever implements it.
 */
package listeners;

/**
 * Click callback the adapters are built with; it gets the adapter position of the clicked item.
 */
public interface ClickListener {

    void onItemClick(int position);
}
