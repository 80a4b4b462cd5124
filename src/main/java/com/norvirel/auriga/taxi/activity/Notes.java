/*
 * Shows the notes of the booking being edited and writes the text back when the user leaves. The
 * notes are loaded into the field on create. Both OK and the back button save the field's current
 * text to that booking and close the screen; the database is closed on destroy.
 */
package com.norvirel.auriga.taxi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.inject.Inject;
import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.taxi.database.dao.BookingDao;
import com.norvirel.auriga.taxi.database.model.Booking;
import com.norvirel.auriga.taxi.model.EditedBookingProvider;
import com.norvirel.auriga.taxi.utils.BookingDaoProvider;

public class Notes extends RoboTrackedActivity {

	private BookingDao bookingDao;

	@Inject private BookingDaoProvider bookingDaoProvider;
	@Inject private EditedBookingProvider editedBookingProvider;
	
	private EditText etNotes;
    private Button bOk;
	private Button bActionbarBack;
	
    protected void bindResourcesToFields(){
    	etNotes = (EditText) findViewById(R.id.etNotes);
	    bOk = (Button) findViewById(R.id.bOk);
		bActionbarBack = (Button) findViewById(R.id.bActionbarBack);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_notes);
		bindResourcesToFields();
		
		setListeners();
		loadCurrentBookingNotesToView();
	}

	private void loadCurrentBookingNotesToView() {
		bookingDao = bookingDaoProvider.getBookingDao(this);
		Booking booking = bookingDao.load(editedBookingProvider.getEditedBookingId());
		// Null notes leave the field as it is from the layout.
		if(booking.getNotes() != null) {
			etNotes.setText(booking.getNotes());
		}
	}

	private void setListeners() {
    	bOk.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  	    		writeNotesToBooking();
  			}
  		});
    	// Back also saves, so leaving the screen never drops typed text.
    	bActionbarBack.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  	    		writeNotesToBooking();
  			}
  		});
    	
	}

	private void writeNotesToBooking() {
		// The booking is reloaded before the update, so the edit applies to its current stored
		// state.
		bookingDao = bookingDaoProvider.getBookingDao(this);
		Booking booking = bookingDao.load(editedBookingProvider.getEditedBookingId());
		booking.setNotes(etNotes.getText().toString());
		bookingDao.update(booking);
		finish();
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	bookingDaoProvider.closeDb();
    }
}
