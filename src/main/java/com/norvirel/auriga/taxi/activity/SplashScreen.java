/*
 * Splash screen that makes sure the address database holds hidden placeholder rows and then opens
 * the main menu. onCreate sets the layout and syncs the device identifier through OpenUDIDmanager.
 * The splash base class's background hook opens the DAO, adds the two hidden rows when fewer than
 * two exist, and closes the database; startNextActivity launches MainMenu.
 */
package com.norvirel.auriga.taxi.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;
import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.taxi.database.dao.AddressDao;
import com.norvirel.auriga.taxi.database.model.Address;
import com.norvirel.auriga.taxi.utils.AddressDaoProvider;

import org.open.udid.OpenUDIDmanager;

import roboguice.activity.RoboSplashActivity;

public class SplashScreen extends RoboSplashActivity {
	@Inject
	private AddressDaoProvider addressDaoProvider;

	private AddressDao addressDao;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		OpenUDIDmanager.sync(getApplicationContext());
	}

	protected void startNextActivity() {
		Intent i = new Intent(getApplicationContext(), MainMenu.class);
		startActivity(i);
	}

	protected void doStuffInBackground(Application application) {
		super.doStuffInBackground(application);
		// A new provider is built here in place of the injected one, and the DAO is opened with
		// the application context passed in.
		addressDaoProvider = new AddressDaoProvider();
		addressDao = addressDaoProvider.getAddressDao(application);
		if (areNoHiddenAddressesAlreadyinDb()) {
			generateAndINsertHiddenFavouriteAddress();
			generateHiddenAndNoFavouriteAddress();
		}
		// Closed after the check and inserts so no connection stays open once the splash moves on.
		addressDaoProvider.closeDb();
	}

	private boolean areNoHiddenAddressesAlreadyinDb() {
		// Counts rows whose Hidden column is set, true or false; with a count of 1, both rows are
		// inserted, giving 3.
		long count = addressDao.queryBuilder().where(AddressDao.Properties.Hidden.isNotNull()).count();
		return count < 2;
	}

	private void generateHiddenAndNoFavouriteAddress() {
		Address address = new Address();
		address.setHidden(true);
		address.setFavourite(false);
		addressDao.insert(address);
	}

	private void generateAndINsertHiddenFavouriteAddress() {
		Address address = new Address();
		address.setHidden(true);
		address.setFavourite(true);
		addressDao.insert(address);
	}
}
