/*
 * Five-button variant of the option dialog. Each button dismisses it and reports its position, 0
 * to 4, to the selection listener, while back closes it silently.
 */
package com.norvirel.auriga.taxi.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.norvirel.auriga.taxi.R;

public class FiveOptionDialog extends TwoOptionDialog implements View.OnClickListener {

  public FiveOptionDialog(Context context) {
    super(context, R.layout.dialog_five_option);
  }

    @Override
  protected void setButtons() {
        findViewById(R.id.bOptionOne).setOnClickListener(this);
        findViewById(R.id.bOptionTwo).setOnClickListener(this);
        findViewById(R.id.bOptionThree).setOnClickListener(this);
        findViewById(R.id.bOptionFour).setOnClickListener(this);
        findViewById(R.id.bOptionFive).setOnClickListener(this);
    }
  
    @Override
    public void onClick(View view) {
        // Stays -1 and is reported for any view other than the five buttons.
        int selectedViewNumber = -1;
        int viewId = view.getId();
        if (viewId == R.id.bOptionOne) {
            selectedViewNumber = 0;
        } else if (viewId == R.id.bOptionTwo) {
            selectedViewNumber = 1;
        } else if (viewId == R.id.bOptionThree) {
            selectedViewNumber = 2;
        } else if (viewId == R.id.bOptionFour) {
            selectedViewNumber = 3;
        } else if (viewId == R.id.bOptionFive) {
            selectedViewNumber = 4;
        }
        dismiss();
        notifySafely(selectionListener, selectedViewNumber);
    }
    /**
     * Dismisses without notifying, so no option counts as chosen.
     */
    @Override
    public void onBackPressed() {
        dismiss();
    }

    /**
     * optionId is a view id such as R.id.bOptionThree, not the 0-4 index. stringId is a string
     * resource.
     */
    public void setOptionText(int optionId, int stringId) {
        Button btn = findViewById(optionId);
        btn.setText(stringId);
    }
}
