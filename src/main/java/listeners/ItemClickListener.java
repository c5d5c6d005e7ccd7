/*
 * Turns raw touches on a RecyclerView into item taps. onInterceptTouchEvent feeds every event to a
 * GestureDetector. When the detector reports a completed single tap over a child view, the
 * callback gets that view and its adapter position. The listener only watches the touch stream and
 * never takes it over.
 */
package listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Touch listener for a RecyclerView that reports a single tap on one of its items, with the
 * tapped item view and its adapter position. Touches are never consumed, so the item's own
 * click handlers still run.
 */
public class ItemClickListener implements RecyclerView.OnItemTouchListener {

    /**
     * Receives the tapped item view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public ItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        // The detector's onTouchEvent returns true for the up event of a single tap, because this
        // override returns true. The other SimpleOnGestureListener callbacks keep their default
        // false, so scrolls and flings produce no callback.
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            // getChildAdapterPosition can give RecyclerView.NO_POSITION (-1), for example while
            // the child is being removed, so the callback may receive -1.
            listener.onItemClick(childView, view.getChildAdapterPosition(childView));
        }
        // Because intercept always returns false, RecyclerView never routes events to onTouchEvent
        // below, which is why it and onRequestDisallowInterceptTouchEvent can stay empty.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
