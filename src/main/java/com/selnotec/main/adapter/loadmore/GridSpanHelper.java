package com.selnotec.main.adapter.loadmore;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Helper class to manage span size lookups for GridLayoutManagers.
 */
class GridSpanHelper {
    /**
     * Applies providing lookup to the span size lookup of GridLayout manager.
     *
     * @param wrapped Wrapped adapter
     * @param recyclerView RecyclerView
     * @param lookup Span size lookup
     */
    public static void apply(RecyclerView.Adapter wrapped, RecyclerView recyclerView, final SpanSizeCallback lookup) {
        wrapped.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager rvLayoutManager = recyclerView.getLayoutManager();
        // Only GridLayoutManager gets a new lookup; other managers are left as they are.
        if (rvLayoutManager instanceof GridLayoutManager) {
            final GridLayoutManager glm = (GridLayoutManager) rvLayoutManager;
            // The lookup in place is kept and handed to the callback, so ordinary rows can still
            // defer to it.
            final GridLayoutManager.SpanSizeLookup previousLookup = glm.getSpanSizeLookup();

            // Each call wraps whatever lookup is current, so calling apply twice adds a second
            // layer of delegation.
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    return lookup.getSpanSize(glm, previousLookup, position);
                }
            });

            glm.setSpanCount(glm.getSpanCount());
        }
    }

    /**
     * Callback called to request a span size from the lookup.
     */
    public interface SpanSizeCallback {
        /**
         * Receives the manager, the lookup in place before apply, and the adapter position.
         */
        int getSpanSize(GridLayoutManager glm, GridLayoutManager.SpanSizeLookup previousLookup, int position);
    }
}
