/*
 * Lists the stored bookings that have a status, newest booking date first, from a raw SQLite
 * cursor shown through BookingsCursorAdapter. Tapping a row puts its booking id into
 * ViewedBookingIdProvider and opens BookingDetails in CALLED_WHEN_MULTIPLE mode, which reads that
 * id back. onResume requeries the cursor so deletions or status changes made on the details screen
 * show up. onDestroy closes the database and cursors.
 */
package com.norvirel.auriga.taxi.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.inject.Inject;
import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.taxi.adapter.BookingsCursorAdapter;
import com.norvirel.auriga.taxi.database.dao.BookingDao;
import com.norvirel.auriga.taxi.model.ViewedBookingIdProvider;
import com.norvirel.auriga.taxi.utils.BookingDaoProvider;

/**
 * Represents LIST of the Order's in records (BookingDao). 
 * 
 */
public class Bookings extends RoboTrackedActivity {

	private ListView lvBookings;
	private Button bActionbarBack;

	private BookingsCursorAdapter adapter;
	@Inject private ViewedBookingIdProvider viewedBookingIdProvider;

	private Cursor cursor;
	@Inject BookingDaoProvider bookingDaoProvider;
	private BookingDao bookingDao;

	/**
	 * Appended to the status column name to form the WHERE clause.
	 */
	private static final String notNull = " IS NOT NULL";

	protected void bindResourcesToFields() {
		lvBookings = (ListView) findViewById(R.id.lvBookings);
		bActionbarBack = (Button) findViewById(R.id.bActionbarBack);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookings);

		bindResourcesToFields();

		bookingDao = produceBookingDao();
		// The cursor must exist before the adapter is built from it.
		produceDataCursor();
		adapter = new BookingsCursorAdapter(this, cursor);
		lvBookings.setAdapter(adapter);
		setListeners();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads rows each time the screen returns, e.g. after BookingDetails has deleted one.
		cursor.requery();
		adapter.notifyDataSetChanged();
	}

	private void produceDataCursor() {
		String selectionColumn = BookingDao.Properties.Status.columnName;
		// Rows whose status column is NULL are left out of the list.
		String selection = selectionColumn + notNull;
		String bookingDateColumn = BookingDao.Properties.BookingDate.columnName;
		// Sorts by booking date with the newest first, with the column qualified by the table
		// name.
		String sortOrder = BookingDao.TABLENAME + "." + bookingDateColumn + " DESC";
		bookingDao.queryBuilder();
		cursor = bookingDaoProvider.getSQLiteDatabase().query(bookingDao.getTablename(), null, selection, null, null,
				null, sortOrder);

	}

	private BookingDao produceBookingDao() {
		return bookingDaoProvider.getBookingDao(this);
	}

	private void setListeners() {
		bActionbarBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lvBookings.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id comes from the row view's tag, which must be a Long; the position and id
				// arguments are not used.
				viewedBookingIdProvider.setViewedBookingId((Long) view.getTag());

				Intent intent = new Intent(getApplicationContext(), BookingDetails.class);
				// CALLED_WHEN_MULTIPLE makes the details screen label its back button with the
				// bookings text.
				intent.putExtra(BookingDetails.RUN_MODE, BookingDetails.RunMode.CALLED_WHEN_MULTIPLE);
				startActivity(intent);
			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		bookingDaoProvider.closeDb();
		// Both the activity's cursor and the adapter's current cursor are closed, along with the
		// database opened by the adapter's address DAO provider.
		cursor.close();
		adapter.getCursor().close();
		adapter.getAddressDaoProvider().closeDb();
	}

}
