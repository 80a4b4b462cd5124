/*
 * Lets the user choose a callback method for the profile on a scrolling wheel, with a hint for
 * each option. Options and hints come from the app settings and are matched by index, so wheel
 * item i shows hint i. The wheel starts on the profile's current method, and turning it updates
 * the hint. OK stores the method whose name is at the selected index; back leaves without saving.
 * A layout listener splits the panel background at half its height.
 */
package com.norvirel.auriga.taxi.activity;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.taxi.model.ProfileData;
import com.norvirel.auriga.util.customization.Settings;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class PickCallback extends RoboTrackedActivity {

    @Inject private ProfileData profileData;
	
    /**
     * Each option string must be the name of a ProfileData.CallbackMethod constant, since it is
     * turned back into the enum with valueOf.
     */
    private String[] callbackOptions;
	/**
	 * Read with the same index as callbackOptions, so it needs at least as many entries.
	 */
	private String[] callbackHints;
	private TextView tvCallbackHint;
	private Button bOk;
	private Button bActionbarBack;
	private WheelView wheelPickCallback;
	private LinearLayout wheelsBody;
    private ArrayWheelAdapter<String> adapter;
    
    protected void bindResourcesToFields(){
    	bOk = (Button) findViewById(R.id.bOk);
    	wheelPickCallback = (WheelView) findViewById(R.id.wheelCallbackMethod);
    	wheelsBody = (LinearLayout) findViewById(R.id.llWheelsBody);
    	bActionbarBack = (Button) findViewById(R.id.bActionbarBack);
    	tvCallbackHint = (TextView) findViewById(R.id.tvCallbackHint);
    }

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_pick_callback);
		bindResourcesToFields();
		
		prepareCallbackOptions();
		prepareHintOptions();
		setUpWheel();
		setListeners();
		// Runs after the views are bound, since it needs the wheel panel.
		fixWheelBackground();	
	}

	private void prepareHintOptions() {
		callbackHints = Settings.getInstance().getSettings().getCallbackHintOptions();
	}

	private void prepareCallbackOptions() {
		callbackOptions = Settings.getInstance().getSettings().getAvailableCallbackOptions();
	}
	
	private void setListeners() {
		bOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The isFinishing check means a second tap while the screen is closing neither
				// saves again nor calls finish again.
				if (!isFinishing()) {
					saveOptionSelected();
					finish();
				}
			}

			private void saveOptionSelected() {
				if (!isFinishing()) {
					int option = wheelPickCallback.getCurrentItem();
					// Enum.valueOf throws IllegalArgumentException if the option text is not
					// exactly a constant name.
					profileData.setCallback(ProfileData.CallbackMethod.valueOf(callbackOptions[option]));
				}
			}
		});
		bActionbarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		wheelPickCallback.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The new wheel index picks the matching hint.
				tvCallbackHint.setText(callbackHints[newValue]);
				
			}
		});
	}

	private void setUpWheel() {
		// Five rows of the wheel are visible at a time.
		wheelPickCallback.setVisibleItems(5);
		adapter = new CallbackArrayWheelAdapter(this, callbackOptions);
		adapter.setItemResource(R.layout.pick_callback_wheel_item);
        wheelPickCallback.setViewAdapter(adapter);
        
        setCurreentOption();
	}

	private void setCurreentOption() {
		int i  = findCallbackNumberThatIsEqualToTheCurrentlySelectedOption();
		wheelPickCallback.setCurrentItem(i);
		// The starting hint is set here because setting the item in code happens before the change
		// listener is added.
		tvCallbackHint.setText(callbackHints[i]);
	}

	private int findCallbackNumberThatIsEqualToTheCurrentlySelectedOption() {
		for(int i = 0; i < callbackOptions.length; i++) {
			// Matches on the enum constant name; with no match the loop falls through and the
			// wheel starts on item 0.
			if(callbackOptions[i].equals(profileData.getCallback().name())) {
				return i;
			}
		}
		return 0;
	}

	private void fixWheelBackground() {
		  ViewTreeObserver vto = wheelsBody.getViewTreeObserver(); 
		  // Runs on every layout pass, so the split follows the panel's current height.
		  vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			    @Override 
		      public void onGlobalLayout() { 

		        // Start the second background layer at half the body's height
		        LayerDrawable ld = (LayerDrawable) wheelsBody.getBackground();
		        // Insets the top of layer 1 by half the height: a 400-pixel panel puts the layer's
		        // top edge at 200.
		        ld.setLayerInset(1, 0, wheelsBody.getHeight()/2, 0, 0);
		      } 
		    }); 

	}
	
	 
	private class CallbackArrayWheelAdapter extends ArrayWheelAdapter<String> {
	    public CallbackArrayWheelAdapter(Context context, String[] items) {
	        super(context, items);
	    }
	    
	    @Override
	    protected void configureTextView(TextView view) {
	    	super.configureTextView(view);
	    	// Wheel items are left-aligned.
	    	view.setGravity(Gravity.LEFT);
	    }
	}
	 
}
