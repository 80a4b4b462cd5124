/*
 * Shows contact details and offers a phone call, an email to the info address, or a recommendation
 * email to send to a friend. bindResourcesToFields reads the address, subjects and bodies from the
 * CustomizationSettings singleton and the chooser and error texts from string resources. onCreate
 * then labels the phone and mail buttons and wires every button. Both email actions build an
 * ACTION_SEND intent of the message/rfc822 type behind a chooser. If no app can handle the intent,
 * a short toast is shown.
 */
package com.norvirel.auriga.taxi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.taxi.utils.PhoneCaller;
import com.norvirel.auriga.util.customization.CustomizationSettings;
import com.norvirel.auriga.util.customization.Settings;

public class Info extends RoboTrackedActivity {

	/* Configuration */
	private static final String EMAIL_MESSAGE_TYPE = "message/rfc822";
	private String infoAddress;
	private String infoSubject;
	private String infoBody;
	private String noEmailClients;
	private String emailClientPickerHeader;
	private String friendEmailSubject;
	private String friendEmailBody;
	
	/* Resources */
	private Button bPhone;
	private Button bMail;
	private Button bTellFriend;
	private Button bDone;
	private Button bActionbarBack;

	/**
	 * Called after setContentView so the button lookups find the inflated views.
	 */
	protected void bindResourcesToFields() {
		bPhone = (Button) findViewById(R.id.bPhone);
		bMail = (Button) findViewById(R.id.bMail);
		bTellFriend = (Button) findViewById(R.id.bTellAFriend);
		bDone = (Button) findViewById(R.id.bDone);
		bActionbarBack = (Button) findViewById(R.id.bActionbarBack);
		
		CustomizationSettings cs=Settings.getInstance().getSettings();
		infoAddress=cs.getInfoEmailAddress();
		infoSubject=cs.getInfoEmailSubject();
		infoBody=cs.getInfoEmailBody();
		noEmailClients = getResources().getString(R.string.noEmailClients);
		emailClientPickerHeader = getResources().getString(R.string.emailClientPickerHeader);
		friendEmailSubject=cs.getInfoFriendEmailSubject();
		friendEmailBody=cs.getInfoFriendEmailBody();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		bindResourcesToFields();
		
		CustomizationSettings cs=Settings.getInstance().getSettings();
		// The configured phone number is appended to the button's layout text, so the label keeps
		// its prefix.
		bPhone.setText(bPhone.getText()+cs.getInfoPhone());
		bMail.setText(cs.getInfoEmailAddress());
		
		setListeners();
	}

	private void setListeners() {
		bPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any confirmation and the call itself are handled by PhoneCaller, with this
				// activity as context.
				PhoneCaller.askIfMakeCallAndCallIfYes(Info.this);
			}
		});
		bMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendInfoEmail();
			}
		});
		bTellFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFriendEmail();
			}
		});
		bDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Info.this.finish();
			}
		});
		// The action-bar back button and Done both just finish the activity.
		bActionbarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Info.this.finish();
			}
		});
	}

	private void sendInfoEmail() {
		Intent i=new Intent(android.content.Intent.ACTION_SEND);
        i.setType(EMAIL_MESSAGE_TYPE);
        i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {infoAddress});
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, infoSubject);
        i.putExtra(android.content.Intent.EXTRA_TEXT, infoBody);
        try {
            // The chooser always asks which mail app to use. ActivityNotFoundException is caught
            // so a device with no mail app gets a toast instead of a crash.
            startActivity(Intent.createChooser(i, emailClientPickerHeader));
        } catch (android.content.ActivityNotFoundException ex) {
            makeToastOnNoEmailClient();
        }
	}
	
	private void makeToastOnNoEmailClient() {
		Toast.makeText(Info.this, noEmailClients, Toast.LENGTH_SHORT).show();
	}

	private void sendFriendEmail() {
		Intent i=new Intent(android.content.Intent.ACTION_SEND);
        i.setType(EMAIL_MESSAGE_TYPE);
        // The recipient list is empty, so the user enters the friend's address in the mail app.
        String[] emailTo={};
        i.putExtra(android.content.Intent.EXTRA_EMAIL, emailTo);
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, friendEmailSubject);
        i.putExtra(android.content.Intent.EXTRA_TEXT, friendEmailBody);
        try {
            startActivity(Intent.createChooser(i, emailClientPickerHeader));
        } catch (android.content.ActivityNotFoundException ex) {
            makeToastOnNoEmailClient();
        }
	}
}
