/*
 * Builds the top bar from the action_bar layout. The constructor inflates the layout and adds it
 * as a child view.
 */
package com.norvirel.auriga.taxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.norvirel.auriga.taxi.R;

/** Top bar inflated from the action_bar layout */
public class ActionBar extends RelativeLayout {
    
    private LayoutInflater inflater;
    private RelativeLayout barView;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
        // With a null root, the inflated view gets no layout params from its parent, so addView
        // gives it defaults.
        barView = (RelativeLayout) inflater.inflate(R.layout.action_bar , null);
        addView(barView);
    }

}
