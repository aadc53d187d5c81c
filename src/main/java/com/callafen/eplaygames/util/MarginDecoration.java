/*
 * Adds spacing around grid cells in a RecyclerView, with the pixel margin taken from a dimension
 * resource. Offsets depend on the item's adapter position, the column count, whether a header is
 * present and whether the device is in tablet mode.
 */
package com.callafen.eplaygames.util;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.callafen.eplaygames.R;

public class MarginDecoration extends RecyclerView.ItemDecoration {

    private int margin;
    private int columnCount;
    private boolean hasHeader;
    private int items;
    private boolean isTablet;

    public MarginDecoration(Context context, boolean hasHeader, int columnCount, int items) {
        margin = context.getResources().getDimensionPixelSize(R.dimen.grid_margin);
        this.columnCount = columnCount;
        this.hasHeader = hasHeader;
        this.items = items;
        isTablet = context.getResources().getBoolean(R.bool.tabletMode);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view);
        // The column comes from the raw adapter position, so a header at position 0 shifts every
        // later item by one column.
        int column = position % columnCount;

        // Tablets and header-less grids share one rule: three columns get only side margins, and
        // otherwise column 0 gets a double left margin. With margin 8, column 0 gets (16, 8, 8,
        // 8).
        if (isTablet || !hasHeader) {
                if (columnCount == 3) {
                    outRect.set(margin, 0, margin, 0);
                } else {
                    Log.d("recyclerView", "position: " + position + " last: " + (position > items - 1 - columnCount));
                    if (column == 0) {
                        // first column
                        outRect.set(margin * 2, margin, margin, margin);
                    } else {
                        // second column
                        outRect.set(margin, margin, margin * 2, margin);
                    }
                }
        } else {
            // Position 0 is the header and gets no offset, leaving outRect as passed in.
            if (position != 0) {
                // With a header, positions 1 and 2 form the first row of items and get a doubled
                // top margin.
                boolean top = position == 1 || position == 2;
                // With two columns, odd positions land in column 1 but are the left column on
                // screen, hence the double left margin.
                if (column == 1) {
                    // second column
                    outRect.set(margin * 2, margin * (top ? 2 : 1), margin, margin);
                } else {
                    outRect.set(margin, margin * (top ? 2 : 1), margin * 2, margin);
                }
            }
        }
    }
}
