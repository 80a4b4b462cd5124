package com.norvirel.auriga.taxi.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog that covers the whole screen with the given layout, without a title.
 */
public class FullScreenDialog extends Dialog {

	public FullScreenDialog(Context context, int layout) {
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		setContentView(layout);
	}
}
