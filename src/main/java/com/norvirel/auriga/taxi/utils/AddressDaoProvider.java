/*
 * Lazily opens the app's "booking-app-db" SQLite database through the greenDAO helper and hands
 * out its address DAO. closeDb closes it and clears the database and DAO, and the next
 * getAddressDao reopens it. getSQLiteDatabase returns null before the first getAddressDao call and
 * after closeDb.
 */
package com.norvirel.auriga.taxi.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvirel.auriga.taxi.database.dao.AddressDao;
import com.norvirel.auriga.taxi.database.dao.DaoMaster;
import com.norvirel.auriga.taxi.database.dao.DaoSession;

public class AddressDaoProvider {
	private AddressDao addressDao;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private SQLiteDatabase db;

	public AddressDao getAddressDao(Context context) {
		// Either field being null triggers a full reopen, so a call after closeDb builds a new
		// helper, session and DAO.
		if (addressDao == null || db == null) {
			produceAddressDao(context);
		}
		return addressDao;
	}

	private void produceAddressDao(Context context) {
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "booking-app-db", null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		addressDao = daoSession.getAddressDao();
	}

	public SQLiteDatabase getSQLiteDatabase() {
		return db;
	}

	public void closeDb() {
		if (db != null) {
			db.close();
			db.releaseReference();
			db = null;
			addressDao = null;
		}
	}
}
