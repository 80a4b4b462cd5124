/*
 * Fills each row of a bookings list from a booking cursor: the date, status and id come straight
 * from the row, while the two address ids are looked up through an AddressDao and turned into
 * display text. The DAO is obtained once in the constructor from the adapter's own
 * AddressDaoProvider and reused by every bind, and getAddressDaoProvider hands that same provider
 * to callers.
 */
package com.norvirel.auriga.taxi.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.taxi.database.dao.AddressDao;
import com.norvirel.auriga.taxi.database.dao.BookingDao;
import com.norvirel.auriga.taxi.database.model.Address;
import com.norvirel.auriga.taxi.utils.AddressDaoProvider;
import com.norvirel.auriga.taxi.utils.AddressToString;
import com.norvirel.auriga.taxi.utils.DateFormatter;

import java.util.Date;

public class BookingsCursorAdapter extends CursorAdapter {

    private AddressDaoProvider addressDaoProvider = new AddressDaoProvider();
    private AddressDao addressDao;

	public AddressDaoProvider getAddressDaoProvider() {
		return addressDaoProvider;
	}
    
    public BookingsCursorAdapter(Context context, Cursor c) {
        super(context, c);
        // setup the addressDao for the lifetime of the adapter
        addressDao = addressDaoProvider.getAddressDao(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Look up the row's views
        TextView tvWhen = (TextView) view.findViewById(R.id.tvWhen);
        TextView tvFrom = (TextView) view.findViewById(R.id.tvFrom);
        TextView tvTo = (TextView) view.findViewById(R.id.tvTo);
        TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);

        // Extract data from cursor
        long when = cursor.getLong(cursor.getColumnIndex(BookingDao.Properties.BookingDate.columnName));
        String status = cursor.getString(cursor.getColumnIndex(BookingDao.Properties.Status.columnName));

        // Populate fields with extracted data
        tvWhen.setText(DateFormatter.format(new Date(when)));

        
        Long fromId = cursor.getLong(cursor.getColumnIndex(BookingDao.Properties.FromAddressId.columnName));
        
        // Each bind does two primary-key loads, one per address, on the DAO opened in the
        // constructor.
        Address addressFrom = addressDao.load(fromId);

        // The from field is cleared when no address has that id, so a reused row shows no old text.
        if (addressFrom != null) {
            tvFrom.setText(AddressToString.convert(addressFrom));
        } else {
            tvFrom.setText("");
        }

        Long toId = cursor.getLong(cursor.getColumnIndex(BookingDao.Properties.ToAddressId.columnName));
        
        Address addressTo = addressDao.load(toId);

        // The to field likewise.
        if (addressTo != null) {
            tvTo.setText(AddressToString.convert(addressTo));
        } else {
            tvTo.setText("");
        }

        // Add booking ID to the Tag for later retrieval
        view.setTag(cursor.getLong(cursor.getColumnIndex(BookingDao.Properties.Id.columnName)));
        
        tvStatus.setText(status);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.item_bookings, parent, false);
        // The newly inflated row is filled at once from the cursor's current position.
        bindView(v, context, cursor);
        return v;
    }
}
