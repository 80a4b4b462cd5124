/*
 * Lazily opens the app's "booking-app-db" SQLite database through the greenDAO helper and hands
 * out its booking DAO. closeDb closes it and clears the database and DAO, and the next
 * getBookingDao reopens it. getSQLiteDatabase returns null before the first getBookingDao call and
 * after closeDb.
 */
package com.norvirel.auriga.taxi.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvirel.auriga.taxi.database.dao.BookingDao;
import com.norvirel.auriga.taxi.database.dao.DaoMaster;
import com.norvirel.auriga.taxi.database.dao.DaoSession;

public class BookingDaoProvider {
	private BookingDao bookingDao;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private SQLiteDatabase db;

	public BookingDao getBookingDao(Context context) {
		// Either field being null triggers a full reopen, so a call after closeDb builds a new
		// helper, session and DAO.
		if (bookingDao == null || db == null) {
			produceBookingDao(context);
		}
		return bookingDao;
	}

	private void produceBookingDao(Context context) {
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "booking-app-db", null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		bookingDao = daoSession.getBookingDao();
	}

	public SQLiteDatabase getSQLiteDatabase() {
		return db;
	}

	public void closeDb() {
		if (db != null) {
			db.close();
			db.releaseReference();
			db = null;
			bookingDao = null;
		}
	}
}
