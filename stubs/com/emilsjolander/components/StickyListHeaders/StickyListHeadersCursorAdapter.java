// Stand-in for the StickyListHeaders library's StickyListHeadersCursorAdapter: a CursorAdapter whose
// rows (still one per cursor row) each wrap the item view under its group's header, the header
// shown only on the first row of each group.
package com.emilsjolander.components.StickyListHeaders;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;

public abstract class StickyListHeadersCursorAdapter extends CursorAdapter {
    private final Context context;

    public StickyListHeadersCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
    }

    protected abstract View newHeaderView(Context context, Cursor cursor);

    protected abstract void bindHeaderView(View view, Context context, Cursor cursor);

    protected abstract long getHeaderId(Context context, Cursor cursor);

    /** A vertical LinearLayout: child 0 is the header view, child 1 the item view. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean first = isFirstInGroup(position);
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.addView(newHeaderView(context, cursor));
            row.addView(newView(context, cursor, row));
        }
        View header = row.getChildAt(0);
        header.setVisibility(first ? View.VISIBLE : View.GONE);
        if (first) bindHeaderView(header, context, cursor);
        bindView(row.getChildAt(1), context, cursor);
        return row;
    }

    /** True when the row's header id differs from the previous row's (or it is row 0). */
    boolean isFirstInGroup(int position) {
        return position == 0 || headerIdAt(position) != headerIdAt(position - 1);
    }

    long headerIdAt(int position) {
        getCursor().moveToPosition(position);
        return getHeaderId(context, getCursor());
    }

    /** The header for the group of the given row, reusing convertView when given. */
    View getHeaderView(int position, View convertView) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        View header = convertView != null ? convertView : newHeaderView(context, cursor);
        bindHeaderView(header, context, cursor);
        return header;
    }
}
