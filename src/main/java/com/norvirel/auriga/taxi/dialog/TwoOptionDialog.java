/*
 * Two-button choice dialog built on ErrorDialog's constructor sequence. It replaces the OK wiring
 * with handlers for bOptionOne and bOptionTwo, each of which dismisses the dialog and reports
 * OPTION_ONE or OPTION_TWO to an optional SelectionListener. Subclasses reuse notifySafely and the
 * protected listener field.
 */
package com.norvirel.auriga.taxi.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.norvirel.auriga.taxi.R;

public class TwoOptionDialog extends ErrorDialog {
	
    protected SelectionListener selectionListener;
	public static final int OPTION_ONE = 0;
	public static final int OPTION_TWO = 1;
    
	public void setSelectionListener(SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	public TwoOptionDialog(Context context) {
		super(context, R.layout.dialog_two_option);
		
    }

    protected TwoOptionDialog(Context context, int id) {
        super(context, id);

    }

    /**
     * A null listener is skipped, so choosing still works when none was set.
     */
    protected void notifySafely(SelectionListener selectionListener, int optionId) {
        if(selectionListener != null) {
            selectionListener.selectedOption(optionId);
        }
    }

    /**
     * The handlers read selectionListener when clicked, so the listener may be set after
     * construction.
     */
    @Override
    protected void setButtons() {
        Button btnOne = findViewById(R.id.bOptionOne);
        btnOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
                notifySafely(selectionListener, OPTION_ONE);
            }
        });
        Button btnTwo = findViewById(R.id.bOptionTwo);
        btnTwo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
                notifySafely(selectionListener, OPTION_TWO);
            }
        });
    }

    public void setOptionOneText(String text) {
        Button btn = findViewById(R.id.bOptionOne);
        btn.setText(text);
    }

    public void setOptionTwoText(String text) {
        Button btn = findViewById(R.id.bOptionTwo);
        btn.setText(text);
    }
    
    /**
     * Back counts as choosing option one and notifies the listener with OPTION_ONE.
     */
    @Override
	public void onBackPressed() {
    	Button btn = findViewById(R.id.bOptionOne);
    	btn.performClick();
	}
 
    
    public interface SelectionListener{
    	void selectedOption(int optionId);
    }

}
