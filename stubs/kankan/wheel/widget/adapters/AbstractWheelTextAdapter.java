// Stand-in for the android-wheel library's AbstractWheelTextAdapter: builds a WheelView item view
// (an inflated layout or a plain TextView) and puts the item's text in it.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context) {
        this(context, 0, 0);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    protected abstract CharSequence getItemText(int index);

    public abstract int getItemsCount();

    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) return null;
        View view = convertView;
        if (view == null) {
            view = itemResourceId != 0 ? inflater.inflate(itemResourceId, parent, false) : new TextView(context);
        }
        TextView textView = getTextView(view, itemTextResourceId);
        textView.setText(getItemText(index));
        configureTextView(textView);
        return view;
    }

    /** Styles only the plain TextView made when no item layout is set; inflated layouts keep their own look. */
    protected void configureTextView(TextView view) {
        if (itemResourceId == 0) {
            view.setGravity(Gravity.CENTER);
            view.setLines(1);
        }
    }

    /** The view with the given id inside the item, or the item itself (which must be a TextView) when the id is 0. */
    protected TextView getTextView(View view, int textResource) {
        return textResource == 0 ? (TextView) view : (TextView) view.findViewById(textResource);
    }
}
