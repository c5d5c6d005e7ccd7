/*
 * Turns scroll events of a grid or staggered grid into page requests. Each onScrolled finds the
 * last visible position and the item count, and compares them with the count saved at the last
 * load. A drop in the count resets paging, a rise ends the wait for a page, and nearing the end
 * while not waiting fires onLoadMore and starts waiting again. The waiting flag starts true, so
 * nothing is requested until the first items appear, and a load that adds no items leaves it true.
 */
package app.recycler;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Scroll listener for paged lists. When the user scrolls to within visibleThreshold items of
 * the end, onLoadMore is called once with the next page number; it is called again only after
 * the item count has grown (or after resetState).
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    // The minimum number of items below the current scroll position before loading more.
    private int visibleThreshold = 5;
    // The page of the data loaded so far.
    private int currentPage = 0;
    // The total number of items after the last load.
    private int previousTotalItemCount = 0;
    // True while waiting for the last requested page to arrive.
    private boolean loading = true;
    // The page the data starts at.
    private final int startingPageIndex = 0;

    private final RecyclerView.LayoutManager layoutManager;

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // The threshold scales with the span count: with 2 columns it becomes 10, so loading
        // starts about five rows before the end.
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    public EndlessScrollListener(StaggeredGridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    /**
     * Staggered grids report one last position per span, and the largest is used. A -1 entry,
     * meaning no position, never beats the starting 0.
     */
    private int getLastVisibleItem(int[] lastVisibleItemPositions) {
        int maxPosition = 0;
        for (int position : lastVisibleItemPositions) {
            if (position > maxPosition) {
                maxPosition = position;
            }
        }
        return maxPosition;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = 0;
        int totalItemCount = layoutManager.getItemCount();

        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions);
        } else if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        // The list shrank (it was cleared): start over from the first page.
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            // An empty list is treated as waiting, so no request fires until the first page
            // arrives.
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        // The item count grew: the requested page has arrived.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // Close enough to the end and not waiting for a page: ask for the next one.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            // With 20 items and a threshold of 10, last visible position 11 gives 21 > 20 and
            // requests the next page, while position 10 gives 20 and keeps waiting.
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            loading = true;
        }
    }

    /**
     * Forgets the pages counted so far, for when the list is reloaded from the start.
     */
    public void resetState() {
        this.currentPage = this.startingPageIndex;
        this.previousTotalItemCount = 0;
        this.loading = true;
    }

    /**
     * Asks for the next page.
     */
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
