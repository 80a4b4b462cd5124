package com.norvirel.auriga.taxi.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.taxi.dialog.TwoOptionDialog;
import com.norvirel.auriga.util.customization.CustomizationSettings;
import com.norvirel.auriga.util.customization.Settings;

public final class PhoneCaller {

    /**
     * Dialogue to ask if user wants to make this call. If yes, do so, if no, pass..
     * 
     * @param context
     */
    public static void askIfMakeCallAndCallIfYes(final Context context) {
        // A new dialog is built on each request. Its message comes from the customization settings
        // rather than resources.
        TwoOptionDialog dialog = new TwoOptionDialog(context);
        dialog.setTitle(context.getString(R.string.phoneCall));
        CustomizationSettings cs = Settings.getInstance().getSettings();
        dialog.setMessage(cs.getPhoneCallMessage());
        dialog.setOptionOneText(context.getString(R.string.cancel));
        dialog.setOptionTwoText(context.getString(R.string.dialNow));
        dialog.setSelectionListener(new TwoOptionDialog.SelectionListener() {
            @Override
            public void selectedOption(int optionSelected) {
                // Only OPTION_TWO, labelled dial now, starts the call; every other value, including
                // closing the dialog, does nothing.
                switch(optionSelected) {
                    case TwoOptionDialog.OPTION_TWO:
                        call(context);
                        break;
                    default:
                    //do nothing..
                }
            }
        });
        dialog.show();
    }

    /**
     * Actual call is made by this method..
     * 
     * @param context
     */
    private static void call(final Context context) {
        CustomizationSettings cs = Settings.getInstance().getSettings();
        // ACTION_DIAL opens the dialer with the number filled in and leaves the final tap to the
        // user, so no call permission is needed. The number from settings follows the prefix from
        // resources.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(context.getString(R.string.callActionBeginning) + cs.getInfoPhone()));
        context.startActivity(callIntent);
    }

}
