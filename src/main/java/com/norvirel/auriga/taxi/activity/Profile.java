/*
 * An injected-dependency activity where the user edits a name, phone and email, checks them
 * against per-country rules, and stores them in the shared ProfileData. onCreate binds views and
 * message strings, wires the buttons, and reads the launch extra. Each onResume refills the fields
 * from ProfileData and, once if the extra asked, runs the dialog-showing validation. Save checks
 * the fields in a fixed order and shows the first failing message. On success it stores trimmed
 * values as valid and clears booking authentication; onPause always stores the fields and clears
 * the valid flag if a silent check fails.
 */
package com.norvirel.auriga.taxi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.inject.Inject;
import com.norvirel.auriga.taxi.BookingService;
import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.taxi.database.dao.AddressDao;
import com.norvirel.auriga.taxi.database.model.Address;
import com.norvirel.auriga.taxi.dialog.ErrorDialog;
import com.norvirel.auriga.taxi.model.ProfileData;
import com.norvirel.auriga.taxi.model.testing.FakeBooking;
import com.norvirel.auriga.taxi.utils.AddressDaoProvider;
import com.norvirel.auriga.taxi.utils.PhoneCaller;
import com.norvirel.auriga.util.customization.CustomizationSettings;
import com.norvirel.auriga.util.customization.Settings;

import java.util.List;
import java.util.regex.Matcher;

public class Profile extends RoboTrackedActivity {

	/**
	 * Intent extra key; when true, the next onResume runs the dialog-showing validation once, then
	 * clears the flag.
	 */
	public static final String EXTRA_START_WITH_VALIDATION = "startWithValidation";

	/**
	 * Minimum trimmed phone lengths used by isPhoneTooShort; the UK value applies to any country
	 * code that matches none of ES, IE or PT.
	 */
	private static final int MIN_UK_PHONE_NUMBER_LENGHT = 11;
	private static final int MIN_PT_PHONE_NUMBER_LENGHT = 9;
	private static final int MIN_ES_PHONE_NUMBER_LENGHT = 9;
	private static final int MIN_IE_PHONE_NUMBER_LENGHT = 8;

	private Button bCallbackOption;

	private Button bSave;
	private Button bFavouriteAddresses;

	private EditText etName;
	private EditText etPhone;
	private EditText etEmail;

	@Inject
	private ProfileData profileData;

	@Inject
	private BookingService bookingService;

	private Button bActionbarBack;
	private LinearLayout llCallOffice;

	/**
	 * Dialog messages, loaded from resources in bindResourcesToFields and shown as the body of the
	 * invalid-data dialog.
	 */
	private String tooShortPhone;

	private String wrongPhoneBegin;

	private String invalidProfileData;

	private String emailNotCorrect;

	private String noEmail;

	private String emailEndingWithCOUK;

	private String noPhone;

	private String noName;

	/**
	 * Resource country codes, compared without regard to case with the settings' country code to
	 * pick phone rules.
	 */
	private String countryCodeEs;
	private String countryCodePt;
	private String countryCodeIe;

	private boolean startWithValidation;

	private String profileEmpty;

	@Inject
	private AddressDaoProvider addressDaoProvider;
	
	/**
	 * Read once, when the activity object is built, and used by every country check.
	 */
	CustomizationSettings customizationSettings = Settings.getInstance().getSettings();

	private View llCalbackLayout;

	

	protected void bindResourcesToFields() {


		llCalbackLayout = findViewById(R.id.llCalbackLayout);
		// Callback is shown only when the resource string is exactly "true"; equals is
		// case-sensitive, so any other value, "TRUE" included, hides the layout.
		boolean isCallBackEnable = getResources().getString(R.string.callback_enable).equals("true") ? true : false;
		if (isCallBackEnable == false) {
			llCalbackLayout.setVisibility(View.GONE);
		}

		bCallbackOption = (Button) findViewById(R.id.bCallbackOption);
		bSave = (Button) findViewById(R.id.bSave);
		etName = (EditText) findViewById(R.id.etName);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etEmail = (EditText) findViewById(R.id.etEmail);
		bActionbarBack = (Button) findViewById(R.id.bActionbarBack);
		bFavouriteAddresses = (Button) findViewById(R.id.bFavouriteAddresses);
		llCallOffice = (LinearLayout) findViewById(R.id.llCallOffice);
		
		emailNotCorrect = getResources().getString(R.string.onEmailnotCorrect);
		noEmail = getResources().getString(R.string.onNoEmail);
		
		tooShortPhone = getResources().getString(R.string.onTooShortPhone);

		countryCodeEs = getResources().getString(R.string.country_code_es);
		countryCodePt = getResources().getString(R.string.country_code_pt);
		countryCodeIe = getResources().getString(R.string.country_code_ie);

		// Picks the wrong-prefix message with the same branch order, ES, IE, PT, then UK, as
		// isPhoneNotBeginningCorrectly, so the message matches the rule applied.
		if (isCountryCodeEs()) {
			wrongPhoneBegin = getResources().getString(R.string.onWrongEsPhoneBegin);
		} else if (isCountryCodeIe()) {
			wrongPhoneBegin = getResources().getString(R.string.onWrongIePhoneBegin);
		} else if (isCountryCodePt()) {
			wrongPhoneBegin = getResources().getString(R.string.onWrongPtPhoneBegin);
		} else {
			wrongPhoneBegin = getResources().getString(R.string.onWrongUkPhoneBegin);
		}

		noPhone = getResources().getString(R.string.onNoPhone);

		noName = getResources().getString(R.string.onNoName);
		profileEmpty = getResources().getString(R.string.onProfileEmpty);
		emailEndingWithCOUK = getResources().getString(R.string.onEmailCOUK);
		invalidProfileData = getResources().getString(R.string.invalidProfileData);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		// Must run before setListeners and refreshFavouritesButtonVisibility, which use the button
		// fields assigned here.
		bindResourcesToFields();
		setListeners();
		refreshFavouritesButtonVisibility();
		getExtraContent();
	}

	private void getExtraContent() {
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			// Without extras the flag keeps its default false.
			startWithValidation = extra.getBoolean(EXTRA_START_WITH_VALIDATION);
		}
	}

	private void refreshFavouritesButtonVisibility() {
		// Raw clause limits the query to rows whose Active column is 1; the button goes INVISIBLE,
		// keeping its space, when none exist, and the database is closed after each check.
		List<Address> allAddresses = addressDaoProvider.getAddressDao(this).queryRaw("WHERE "+AddressDao.Properties.Active.columnName+" = 1");
		bFavouriteAddresses.setVisibility(allAddresses.isEmpty() ? View.INVISIBLE : View.VISIBLE);
		addressDaoProvider.closeDb();
	}

	private void setListeners() {
		bCallbackOption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), PickCallback.class);
				startActivity(i);
			}
		});

		bSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onUserWantsToSaveData();
			}
		});

		bActionbarBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bFavouriteAddresses.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFavouriteAddresses();
			}
		});

		llCallOffice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhoneCaller.askIfMakeCallAndCallIfYes(Profile.this);				
			}
		});
	}

	protected void showFavouriteAddresses() {
		Intent favouriteAddresses = new Intent(getApplicationContext(), Favourites.class);
		// Run mode tells Favourites it was opened from this screen.
		favouriteAddresses.putExtra(Favourites.RUN_MODE, Favourites.RunMode.CALLED_FROM_PROFILE);
		startActivity(favouriteAddresses);
	}

	private void onUserWantsToSaveData() {

		if (validateDataInLayoutAndNotifyUserOnErrors()) {
			// Name comparison must run before persistData overwrites the stored name; when a
			// dialog is shown, finishing is left to the dialog's close listener.
			boolean showedTestEnvironmentMessage = showTestEnvironmentMessageIfNeeded(profileData.getName(), getTrimmedValue(etName));
			persistData();
			if (!showedTestEnvironmentMessage) {
				finish();
			}
			bookingService.cleanAuthentication();//make sure re-authentication with new profile data are done
		} else {
			// Not valid data
			persistProfileNotValid();
		}
	}

	/**
	 * Only the flag changes; previously stored name, phone and email stay as they were.
	 */
	private void persistProfileNotValid() {
		profileData.setValidProfile(false);
	}

	private void persistData() {
		profileData.setEmail(getTrimmedValue(etEmail));
		profileData.setName(getTrimmedValue(etName));
		profileData.setPhone(getTrimmedValue(etPhone));
		profileData.setValidProfile(true);
	}

	/**
	 * Shows a dialog only when the name changed, ignoring case: moving to the special test name
	 * reports the test URL, moving away from it reports the prod URL. "Ann" to "ann" shows
	 * nothing; the return value tells the caller whether finish is pending on a dialog.
	 */
	private boolean showTestEnvironmentMessageIfNeeded(String previousName, String newName) {
		CustomizationSettings settings = Settings.getInstance().getSettings();
		boolean showedTestEnvironmentMessage = false;
		if (!previousName.equalsIgnoreCase(newName)) {
			if (FakeBooking.isProfileNameSpecialTestString(newName)) {
				showDialog("Test base URL set", settings.getWSTestUrl());
				showedTestEnvironmentMessage = true;
			} else {
				if (FakeBooking.isProfileNameSpecialTestString(previousName)) {
					showDialog("Prod base URL set", settings.getWSProdUrl());
					showedTestEnvironmentMessage = true;
				}
			}
		}
		return showedTestEnvironmentMessage;
	}

	/**
	 * Closing this dialog finishes the activity.
	 */
	private void showDialog(String title, String message) {
		ErrorDialog dialog = new ErrorDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setOnCloseListener(new ErrorDialog.OnCloseListener() {
			@Override
			public void onClose() {
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * Checks run in priority order and only the first failure is shown. All three fields empty
	 * gives profileEmpty, not noName; name "Ann" with empty phone and email gives noPhone.
	 */
	private boolean validateDataInLayoutAndNotifyUserOnErrors() {
		boolean isValid = false;
		if (isProfileEmpty()) {
			showInvalidDataDialog(profileEmpty);
		} else if (isNameEmpty()) {
			showInvalidDataDialog(noName);
		} else if (isPhoneEmpty()) {
			showInvalidDataDialog(noPhone);
		} else if (isPhoneTooShort()) {
			showInvalidDataDialog(tooShortPhone);
		} else if (isPhoneNotBeginningCorrectly()) {
			showInvalidDataDialog(wrongPhoneBegin);
		} else if (isEmailEmpty()) {
			showInvalidDataDialog(noEmail);
		} else if (isEmailNotCorrect()) {
			showInvalidDataDialog(emailNotCorrect);
		} else if (isEmailEndingWithCommonCOUKError()) {
			showInvalidDataDialog(emailEndingWithCOUK);
		} else {
			isValid = true;
		}
		return isValid;
	}

	private boolean isEmailEndingWithCommonCOUKError() {
		return getTrimmedValue(etEmail).toLowerCase().endsWith(".couk");
	}

	private boolean isProfileEmpty() {
		return isNameEmpty() && isPhoneEmpty() && isEmailEmpty();
	}

	/**
	 * Same checks as the notifying version without dialogs; the profile-empty case is already
	 * covered by the single empty checks, and || stops at the first error. Used from onPause.
	 */
	private boolean validateDataInLayoutSilently() {
		boolean hasAnyError = false;
		hasAnyError = hasAnyError || isNameEmpty();
		hasAnyError = hasAnyError || isPhoneEmpty();
		hasAnyError = hasAnyError || isPhoneTooShort();
		hasAnyError = hasAnyError || isPhoneNotBeginningCorrectly();
		hasAnyError = hasAnyError || isEmailEmpty();
		hasAnyError = hasAnyError || isEmailNotCorrect();
		hasAnyError = hasAnyError || isEmailEndingWithCommonCOUKError();
		return !hasAnyError;
	}

	private boolean isEmailNotCorrect() {
		Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(getTrimmedValue(etEmail));
		// matches() needs the whole trimmed string to fit the email pattern, not just part of it.
		return !matcher.matches();
	}

	private void showInvalidDataDialog(String message) {
		ErrorDialog dialog = new ErrorDialog(this);
		dialog.setMessage(message);
		dialog.setTitle(invalidProfileData);
		dialog.show();
	}

	private boolean isPhoneTooShort() {

		// Starting value is always overwritten by one of the branches below.
		boolean phoneTooShort = true;
		if (isCountryCodeEs()) {
			phoneTooShort = getTrimmedValue(etPhone).length() >= MIN_ES_PHONE_NUMBER_LENGHT ? false : true;
		} else if (isCountryCodeIe()) {
			phoneTooShort = getTrimmedValue(etPhone).length() >= MIN_IE_PHONE_NUMBER_LENGHT ? false : true;
		} else if (isCountryCodePt()) {
			phoneTooShort = getTrimmedValue(etPhone).length() >= MIN_PT_PHONE_NUMBER_LENGHT ? false : true;
		} else {
			// Length counts every character left after trimming, spaces and '+' included;
			// "0712345678" has 10 characters, under the UK minimum of 11, so it is too short.
			phoneTooShort = getTrimmedValue(etPhone).length() >= MIN_UK_PHONE_NUMBER_LENGHT ? false : true;
		}
		return phoneTooShort;
	}

	private boolean isCountryCodeEs() {
		return isCountryCodeEqual(countryCodeEs);
	}

	private boolean isCountryCodePt() {
		return isCountryCodeEqual(countryCodePt);
	}

	private boolean isCountryCodeIe() {
		return isCountryCodeEqual(countryCodeIe);
	}

	private boolean isCountryCodeEqual(String countryCode) {
	
		// Case-insensitive, so "es" and "ES" both match.
		return customizationSettings.getCountryCode().equalsIgnoreCase(countryCode);
	}

	private boolean isEmailEmpty() {
		return getTrimmedValue(etEmail).equals("");
	}

	private boolean isPhoneEmpty() {
		return getTrimmedValue(etPhone).equals("");
	}

	private boolean isPhoneNotBeginningCorrectly() {
		boolean wrongPhoneBegin = true;
		if (isCountryCodeEs()) {
			// Each country accepts a fixed list of leading digits on the trimmed phone; for UK,
			// "02071234567" passes on "02" while "03..." fails.
			wrongPhoneBegin = phoneBeginsWith("6") || phoneBeginsWith("7") || phoneBeginsWith("8") || phoneBeginsWith("9") ? false : true;
		} else if (isCountryCodeIe()) {
			wrongPhoneBegin = phoneBeginsWith("01") || phoneBeginsWith("02") || phoneBeginsWith("04") || phoneBeginsWith("05") || phoneBeginsWith("06")
					|| phoneBeginsWith("07") || phoneBeginsWith("08") || phoneBeginsWith("09") ? false : true;
		} else if (isCountryCodePt()) {
			wrongPhoneBegin = phoneBeginsWith("2") || phoneBeginsWith("9") ? false : true;
		} else {
			wrongPhoneBegin = phoneBeginsWith("01") || phoneBeginsWith("02") || phoneBeginsWith("07") ? false : true;
		}
		return wrongPhoneBegin;
	}

	private boolean phoneBeginsWith(String prefix) {
		return getTrimmedValue(etPhone).startsWith(prefix);
	}

	private boolean isNameEmpty() {
		return getTrimmedValue(etName).equals("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fields are refilled from stored data on every resume; edits survive a pause because
		// onPause stores them first.
		restoreDataFromPrefs();
		if (startWithValidation) {
			// Result is ignored: this only shows the first error, and the flag is reset so it
			// happens once per launch.
			validateDataInLayoutAndNotifyUserOnErrors();
			startWithValidation = false;
		}
		refreshFavouritesButtonVisibility();
	}

	private void restoreDataFromPrefs() {
		bCallbackOption.setText(getCallbackNameFromPrefs());
		etName.setText(profileData.getName());
		etPhone.setText(profileData.getPhone());
		etEmail.setText(profileData.getEmail());
	}

	private String getTrimmedValue(EditText textEdit) {
		// trim drops leading and trailing whitespace, so a field of only spaces counts as empty.
		return textEdit.getText().toString().trim();
	}

	private String getCallbackNameFromPrefs() {
		// Button text is the enum constant name of the stored callback option.
		return profileData.getCallback().name();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Compared before persistData so the old name is still stored.
		showTestEnvironmentMessageIfNeeded(profileData.getName(), getTrimmedValue(etName));
		// Typed values are stored even when invalid; the silent check then only clears the valid
		// flag.
		persistData();
		if (!validateDataInLayoutSilently()) {
			persistProfileNotValid();
		}
	}

}
