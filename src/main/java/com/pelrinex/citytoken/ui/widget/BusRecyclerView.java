/*
 * Tells an OnItemScrollChangeListener which child sits at index 0 and what its adapter position
 * is. onLayout reports after every layout pass, even when nothing changed, and onScrolled reports
 * only when the index-0 view differs by identity from the one stored in firstChild.
 */
package com.pelrinex.citytoken.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports the view at child index 0, with getChildAdapterPosition(firstChild), to the listener whenever that view
 * changes.
 */
public class BusRecyclerView extends RecyclerView {

    private OnItemScrollChangeListener scrollListener;
    /**
     * Last view reported; onScrolled compares against it by reference, so a scroll that keeps the
     * same top view sends no callback.
     */
    private View firstChild;

    public void setOnItemScrollChangeListener(OnItemScrollChangeListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public BusRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Reset on every layout, so the next scroll compares against the view laid out last.
        firstChild = getChildAt(0);
        if (scrollListener != null) {
            scrollListener.onItemScrolled(firstChild, getChildAdapterPosition(firstChild));
        }
    }

    @Override
    public void onScrollStateChanged(int newState) {

    }

    @Override
    public void onScrolled(int dx, int dy) {
        View current = getChildAt(0);
        // Reports only after a listener is set and a child exists; the stored view changes only
        // together with a report.
        if (scrollListener != null && current != null && current != firstChild) {
            firstChild = current;
            scrollListener.onItemScrolled(firstChild, getChildAdapterPosition(firstChild));
        }
    }

    public interface OnItemScrollChangeListener {
        void onItemScrolled(View view, int position);
    }
}
