/*
 * A GridLayoutManager that can raise its span count so that columns keep about the width they
 * would have if the screen width were split into the requested count. onAttachedToWindow keeps a
 * weak reference to the RecyclerView and applies computeSpanCount to spanCount, the last count
 * passed through the overridden setSpanCount. If the view has no width yet, a one-shot global
 * layout listener repeats this after layout. The adjusted count goes through super.setSpanCount,
 * so spanCount keeps the requested value for later recomputation.
 */
package com.mivorio.dev516441.app513259;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Picks the span count, from the requested one up to eight more, whose column width
     * comes closest to the reference column width. Returns the requested span count while
     * the view is not attached or not laid out yet.
     */
    protected final int computeSpanCount( int requestedSpanCount)
    {
        RecyclerView rv = recyclerViewRef.get();
        if( rv == null) // recyclerview is not associated with this layout yet
            return requestedSpanCount;

        // A width of zero means the view has not been laid out yet. The listener recomputes once
        // it has.
        if( rv.getWidth() == 0)
        {
            rv.getViewTreeObserver().addOnGlobalLayoutListener( new SpanUpdateListener(rv));
            return requestedSpanCount;
        }

        Context context = rv.getContext();

        if( ThemeUtils.useAdaptiveColumns( context))
        {
            int fullWidthPx = rv.getWidth();

            // requestedSpanCount must not be zero. For example, a screen width of 1080 with 3
            // requested gives an itemWidth of 360. On a view 1600 wide the loop computes diff 173
            // for 3 spans, 40 for 4, 40 for 5 (not smaller, so 4 is kept) and 94 for 6, where it
            // breaks and returns 4.
            final int itemWidth = ThemeUtils.getScreenWidth( context) / requestedSpanCount;

            int mindiff = Integer.MAX_VALUE;
            int bestfit = requestedSpanCount;
            int prevdiff = Integer.MAX_VALUE;

            // At most nine candidates are tried, and the loop stops at the first rise after the
            // minimum.
            for( int itemspn = requestedSpanCount; itemspn < requestedSpanCount + 9; itemspn++)
            {
                int diff = Math.abs( fullWidthPx / itemspn - itemWidth);
                if( diff < mindiff) {
                    mindiff = diff;
                    bestfit = itemspn;
                }
                else // stop once the difference grows again
                    if( diff > prevdiff)
                        break;

                prevdiff = diff;
            }

            return bestfit;
        }
        else
        {
            rv.getWidth();
            return requestedSpanCount;
        }
    }


    /**
     * Weak, so the manager does not keep a detached view alive. It is reset to null on detach,
     * which makes computeSpanCount return the requested count.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>( null);

    /**
     * The requested count. It is only written by the setSpanCount override, so calls that bypass
     * the override do not change it.
     */
    protected int spanCount;


    public ColumnGridLayoutManager( Context context, int spanCount) {
        super( context, spanCount);
    }


    protected final class SpanUpdateListener implements ViewTreeObserver.OnGlobalLayoutListener
    {
        private RecyclerView recyclerView;

        public SpanUpdateListener( RecyclerView rv)
        {
            recyclerView =  rv;
        }

        @Override
        public final void onGlobalLayout()
        {
            // The listener removes itself before recomputing, so it runs only once per
            // registration. The older method name is needed before API 16.
            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(
                        SpanUpdateListener.this);
            else
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(
                        SpanUpdateListener.this);

            // force grid to resize
            ColumnGridLayoutManager.super.setSpanCount( computeSpanCount( spanCount));
        }
    }


    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<>( view);
        // super.setSpanCount bypasses the override, so spanCount stays at the requested value
        // instead of the adjusted one.
        super.setSpanCount( computeSpanCount( spanCount));
    }


    @Override
    public void onDetachedFromWindow( RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow( view, recycler);
        recyclerViewRef = new WeakReference<>( null);
    }


    @Override
    public void setSpanCount( int spanCount ) {
        // A count set from outside is applied as given. It is only adapted at the next attach, or
        // when a pending layout listener fires.
        super.setSpanCount( spanCount );
        this.spanCount = spanCount;
    }
}
