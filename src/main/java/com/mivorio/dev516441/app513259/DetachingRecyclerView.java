/*
 * Behaves as a plain RecyclerView, with all three constructors passing straight to the base class,
 * except that once it leaves its window it swaps in a null adapter and has the existing item views
 * removed and recycled.
 */
package com.mivorio.dev516441.app513259;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        swapAdapter(null, true); // drop the adapter and its views once detached
    }
}
