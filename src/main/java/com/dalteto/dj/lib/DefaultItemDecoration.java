/*
 * Pads every RecyclerView item by the same space on all four sides; neighbours each add it, so
 * space 8 leaves 16 between items and 8 at the edges.
 */
package com.dalteto.dj.lib;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DefaultItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public DefaultItemDecoration(int space) {
        this.mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        outRect.left = mSpace;
        outRect.bottom = mSpace;
        outRect.top = mSpace;
        outRect.right = mSpace;
    }

}
