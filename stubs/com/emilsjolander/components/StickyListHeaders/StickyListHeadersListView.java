// Stand-in for the StickyListHeaders library's StickyListHeadersListView: a ListView that draws the
// header of the first visible row's group pinned at its top, pushed up by the next group's header.
package com.emilsjolander.components.StickyListHeaders;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class StickyListHeadersListView extends ListView {
    private View pinnedHeader;

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (adapter instanceof WrapperListAdapter) adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        if (!(adapter instanceof StickyListHeadersCursorAdapter) || getChildCount() == 0) return;
        StickyListHeadersCursorAdapter stickyAdapter = (StickyListHeadersCursorAdapter) adapter;
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        if (position < 0 || position >= stickyAdapter.getCount()) return;

        pinnedHeader = stickyAdapter.getHeaderView(position, pinnedHeader);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = pinnedHeader.getMeasuredHeight();
        pinnedHeader.layout(0, 0, width, height);

        int top = getPaddingTop();
        // The next group's header pushes the pinned one up as it reaches it.
        if (getChildCount() > 1 && position + 1 < stickyAdapter.getCount() && stickyAdapter.isFirstInGroup(position + 1)) {
            top = Math.min(top, getChildAt(1).getTop() - height);
        }
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getHeight());
        canvas.translate(getPaddingLeft(), top);
        pinnedHeader.draw(canvas);
        canvas.restore();
    }
}
