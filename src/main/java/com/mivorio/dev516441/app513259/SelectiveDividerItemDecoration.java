package com.mivorio.dev516441.app513259;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A divider {@link android.support.v7.widget.RecyclerView.ItemDecoration} for a RecyclerView.
 * View holders that implement the {@link com.mivorio.dev516441.app513259.SelectiveDividerItemDecoration.Selectable}
 * interface decide whether a divider is drawn before their item.
 */
public class SelectiveDividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Drawn for every child after the first one on screen whose holder passes shouldDrawDivider,
     * and reserved as leading space in getItemOffsets.
     */
    private Drawable divider;
    private int orientation;
    private boolean hasHeader;
    private int basePadding;
    /** True to draw a divider for all views, even those whose holders don't implement the {@link Selectable} interface. */
    private boolean selectAllByDefault;
    // Specifies how much extra space to add to the first and last items along
    // the main scroll direction (horizontally for a LinearLayoutManager with HORIZONTAL
    // or vertically for a LinearLayoutManager with VERTICAL).

    private int edgeSpacing;

    /**
     * Creates a divider {@link android.support.v7.widget.RecyclerView.ItemDecoration} that can be used with a
     * {@link android.support.v7.widget.RecyclerView}.
     *
     * @param context      Current context, it will be used to access resources.
     * @param attrs        Attribute set containing attributes from a theme with the <i>android:listDivider</i> attribute.
     * @param orientation Divider orientation. Should be {@link LinearLayout#HORIZONTAL}
     *                     or {@link LinearLayout#VERTICAL}.
     */
    public SelectiveDividerItemDecoration(Context context,
                                          AttributeSet attrs,
                                          int orientation) {
        // Resolves android:listDivider from the given attributes or the current theme. The
        // TypedArray must be recycled once the drawable is read.
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        // Only the two LinearLayout orientations are accepted; anything else fails here rather
        // than drawing wrongly later.
        if (orientation != LinearLayout.HORIZONTAL && orientation != LinearLayout.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
        // Always true here, so adapter position 0 counts as a header: it never gets edge spacing,
        // and position 1 is treated as the first item.
        hasHeader = true;
        basePadding = context.getResources().getDimensionPixelOffset(R.dimen.material_padding);
        // Edge spacing starts equal to the base padding.
        edgeSpacing = basePadding;
    }

    /**
     * Draws vertical or horizontal dividers to the given {@code canvas} for the data set in the
     * given {@link android.support.v7.widget.RecyclerView}.
     *
     * @param c The canvas onto which the dividers will be drawn.
     * @param parent The {@link android.support.v7.widget.RecyclerView} that the dividers will be drawn to.
     * @param state The current {@link android.support.v7.widget.RecyclerView} state.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayout.VERTICAL) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            final int dividerHeight = divider.getIntrinsicHeight();
            // Starts at 1, so the first child currently on screen never gets a divider above it,
            // even when it is selectable.
            for (int i = 1; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                if (shouldDrawDivider(child, parent)) {
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                    // Aligned to the child's top edge outside its top margin, following its
                    // translation so the divider moves with item animations. Adding 0.5f rounds,
                    // e.g. a translation of 2.6 gives 3.
                    final int top = child.getTop() - params.topMargin + (int) (child.getTranslationY() + 0.5f);

                    divider.setBounds(left, top, right, top + dividerHeight);
                    divider.draw(c);
                }
            }
        } else {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            final int dividerWidth =  divider.getIntrinsicHeight();
            for (int i = 1; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                if (shouldDrawDivider(child, parent)) {
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                    final int left = child.getLeft() - params.leftMargin + (int) (child.getTranslationX() + 0.5f);
                    divider.setBounds(left, top, left + dividerWidth, bottom);
                    divider.draw(c);
                }
            }
        }
    }

    /**
     * A holder that implements Selectable decides for itself; any other holder falls back to
     * selectAllByDefault.
     */
    private boolean shouldDrawDivider(View child, RecyclerView parent) {
        final RecyclerView.ViewHolder currentHolder = parent.getChildViewHolder(child);
        if (currentHolder instanceof Selectable) {
            return ((Selectable) currentHolder).isSelectable();
        } else {
            return selectAllByDefault;
        }
    }

    /**
     * Override for {@link android.support.v7.widget.RecyclerView.ItemDecoration#getItemOffsets}. Calculates if and how much
     * offset an item in the {@code RecyclerView} should have.
     *
     * @param outRect The {@link android.graphics.Rect} that will receive the output.
     * @param parentView  The {@link View} to decorate with an offset.
     * @param parent  The {@link android.support.v7.widget.RecyclerView} that this decoration item is attached to.
     * @param state   The current {@link android.support.v7.widget.RecyclerView} state.
     */
    @Override
    public void getItemOffsets(
        Rect outRect, View parentView,
        RecyclerView parent, RecyclerView.State state) {

        // Views that are not laid out report RecyclerView.NO_POSITION (-1), which fails the
        // position > 0 test below and so gets no divider space. The adapter must be set, or the
        // next line throws.
        int position = parent.getChildLayoutPosition(parentView);
        int itemCount = parent.getAdapter().getItemCount();
        int firstSpacing = 0;
        int lastSpacing = 0;
        // These branches exclude each other: with a header and exactly one item, position 1 gets
        // only the leading spacing, never the trailing one.
        if (position == (hasHeader ? 1 : 0)) {
            // this is the first item
            firstSpacing = edgeSpacing;
        } else if (position == (parent.getAdapter().getItemCount() - 1)) {
            // this the last item
            lastSpacing = edgeSpacing;
        }

        // Position 0 never gets divider space. Example with a 1px divider, basePadding 16 and
        // edgeSpacing 16: the first item gets 33px before it, a middle item 17px, and the last
        // item 17px before and 16px after.
        if (position > 0 && shouldDrawDivider(parentView, parent)) {
            int first = basePadding + firstSpacing;
            if (orientation == LinearLayout.VERTICAL) {
                int topOffset = divider.getIntrinsicHeight();
                outRect.set(0, topOffset, 0, 0);
                outRect.set(0, topOffset + first, 0, lastSpacing);
            } else {
                int topOffset = divider.getIntrinsicWidth();
                outRect.set(topOffset, 0, 0, 0);
                outRect.set(topOffset + first, 0, lastSpacing, 0);
            }
        } else {
            if (orientation == LinearLayout.VERTICAL) {
                outRect.set(0, firstSpacing, 0, lastSpacing);
            } else {
                outRect.set(firstSpacing, 0, lastSpacing, 0);
            }
        }
    }

    /**
     * Implemented by view holders to choose per item whether a divider is drawn before it.
     */
    public interface Selectable {
        /**
         *
         * @return true if this view is selectable (we want a divider before it).
         */
        public boolean isSelectable();
    }
}
