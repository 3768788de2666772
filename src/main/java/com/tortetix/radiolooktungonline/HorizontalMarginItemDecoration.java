/*
 * RecyclerView decoration that puts the same horizontal gap on the left and right of every item,
 * sized from a dimension resource.
 */
package com.tortetix.radiolooktungonline;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.RecyclerView;

class HorizontalMarginItemDecoration extends RecyclerView.ItemDecoration {
    private int horizontalMarginInPx;

    public HorizontalMarginItemDecoration(Context context, @DimenRes int horizontalMarginInDp) {
        // getDimension returns the resource value already converted to pixels as a float; the cast
        // drops any fraction.
        horizontalMarginInPx = (int) (context.getResources().getDimension(horizontalMarginInDp));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = horizontalMarginInPx;
            outRect.left = horizontalMarginInPx;
    }
}
