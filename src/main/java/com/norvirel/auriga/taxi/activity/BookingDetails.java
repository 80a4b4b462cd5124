/*
 * Shows one stored booking, picked by the id held in ViewedBookingIdProvider, and lets the user
 * cancel it through the booking service, delete the local record, or open tracking. onCreate loads
 * the Booking row through the DAO and fills the labels. It then starts a status request whose
 * answer is written back into the same Booking and saved. showProperButtons derives which buttons
 * appear from that status string. Cancel and delete each go through a two-option dialog where only
 * the second option acts, and the Booking field and asyncTaskRunning flag are shared by the async
 * callbacks and the UI methods.
 */
package com.norvirel.auriga.taxi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.norvirel.auriga.booking.ksoap.model.BookingStatus;
import com.norvirel.auriga.taxi.BookingService;
import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.taxi.database.dao.BookingDao;
import com.norvirel.auriga.taxi.database.model.Booking;
import com.norvirel.auriga.taxi.dialog.TwoOptionDialog;
import com.norvirel.auriga.taxi.model.ViewedBookingIdProvider;
import com.norvirel.auriga.taxi.model.testing.FakeBooking;
import com.norvirel.auriga.taxi.utils.AddressToString;
import com.norvirel.auriga.taxi.utils.BookingDaoProvider;
import com.norvirel.auriga.taxi.utils.DateFormatter;
import com.norvirel.auriga.taxi.view.CapitalizedTextView;
import com.norvirel.auriga.util.CommonUtil;

/**
 * Class represents single booking's/order's details.
 * 
 */
public class BookingDetails extends RoboTrackedActivity {

	/**
	 * Tells the screen where it was opened from; the two values differ only in the label given to
	 * the back button.
	 */
	public enum RunMode {
		CALLED_WHEN_SINGLE, CALLED_WHEN_MULTIPLE
	}
	
	/**
	 * Intent extra key under which the caller must put a RunMode; retrieveExtraData reads it with
	 * no fallback value.
	 */
	public static final String RUN_MODE = "RUN_MODE";

	private RunMode runMode;

	/*GUI*/
	private CapitalizedTextView tvJob;
	private CapitalizedTextView tvFrom;
	private CapitalizedTextView tvVia;
	private CapitalizedTextView tvTo;
	private CapitalizedTextView tvWhen;
	private CapitalizedTextView tvStatus;
	private TextView tvErrorStatus;
	private LinearLayout progressLayout;
	private LinearLayout progressCancelling;
	/*Buttons*/
	private Button bTrackCab;
	private Button bDelete;
	private Button bCancel;
	private Button bActionbarBack;

	/**
	 * Must run after setContentView and before any method that touches the views or the dialog
	 * strings, since all of them read these fields.
	 */
	protected void bindResourcesToFields() {
		tvJob = (CapitalizedTextView) findViewById(R.id.tvJob);
		tvFrom = (CapitalizedTextView) findViewById(R.id.tvFrom);
		tvVia = (CapitalizedTextView) findViewById(R.id.tvVia);
		tvTo = (CapitalizedTextView) findViewById(R.id.tvTo);
		tvWhen = (CapitalizedTextView) findViewById(R.id.tvWhen);
		tvStatus = (CapitalizedTextView) findViewById(R.id.tvStatus);
		tvErrorStatus = (TextView) findViewById(R.id.tvErrorStatus);
		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		progressCancelling = (LinearLayout) findViewById(R.id.progressCancelling);
		
		bTrackCab = (Button) findViewById(R.id.bTrackCab);
		bDelete = (Button) findViewById(R.id.bDelete);
		bCancel = (Button) findViewById(R.id.bCancel);
		bActionbarBack = (Button) findViewById(R.id.bActionbarBack);

		// Strings
		cancelBooking = getResources().getString(R.string.cancelBooking);
		cancelBookingMessage = getResources().getString(R.string.cancelBookingMessage);
		yes = getResources().getString(R.string.yes);
		no = getResources().getString(R.string.no);
		deleteBooking = getResources().getString(R.string.deleteBooking);
		deleteRecord = getResources().getString(R.string.deleteRecord);
	}

	/**
	 * Dialog texts, filled once from resources in bindResourcesToFields.
	 */
	private String cancelBooking;
	private String cancelBookingMessage;
	private String yes;
	private String no;

	private String deleteBooking;
	private String deleteRecord;

	@Inject private BookingDaoProvider bookingDaoProvider;
	/**
	 * Obtained in loadBookingFromDb and used later to update and delete the same booking.
	 */
	private BookingDao bookingDao;
	@Inject private ViewedBookingIdProvider viewedBookingIdProvider;

	@Inject private BookingService bookingService;

	/**
	 * Single entity shared by every handler here; its status string is the state that decides
	 * which buttons are shown.
	 */
	private Booking booking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_booking_details);

		// Order matters: views must be bound before data fills them, and the booking must be
		// loaded before fillLayoutWithData, refreshBookingData and showProperButtons read it.
		// showProperButtons runs last so the buttons reflect the stored status until a refreshed
		// status arrives and sets them again.
		bindResourcesToFields();
		loadBookingFromDb();
		fillLayoutWithData();
		setListeners();
		refreshBookingData();
		retrieveExtraData();
		showProperButtons();
	}

	private void loadBookingFromDb() {
		bookingDao = bookingDaoProvider.getBookingDao(this);
		// Loads by the id that the list screen stored before starting this activity.
		booking = bookingDao.load(viewedBookingIdProvider.getViewedBookingId());
	}

	private void retrieveExtraData() {
		// The extras must hold RUN_MODE, otherwise runMode stays null and the comparison below
		// cannot be made.
		runMode = (RunMode) getIntent().getExtras().getSerializable(RUN_MODE);
		if (runMode.equals(RunMode.CALLED_WHEN_SINGLE)) {
			bActionbarBack.setText(R.string.mainMenu);
		} else {
			bActionbarBack.setText(R.string.bookings);
		}
	}

	private void fillLayoutWithData() {
		tvJob.setText(booking.getJob());
		tvFrom.setText(AddressToString.convert(booking.getFromAddress()));
		tvTo.setText(AddressToString.convert(booking.getToAddress()));

		// The via address is optional; with none, the via label keeps whatever text the layout
		// gave it.
		if (booking.getViaAddress() != null) {
			tvVia.setText(AddressToString.convert(booking.getViaAddress()));
		}

		tvWhen.setText(DateFormatter.format(booking.getBookingDate()));

		tvStatus.setText(booking.getStatus());
	}

	private void setListeners() {
		bDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				askIfDeleteAndReact();
			}
		});

		bCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				askIfCancelAndReact();
			}
		});

		bTrackCab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), Track.class);
				startActivity(intent);
			}
		});

		bActionbarBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void askIfCancelAndReact() {
		TwoOptionDialog dialog = new TwoOptionDialog(this);
		dialog.setTitle(cancelBooking);
		dialog.setMessage(cancelBookingMessage);

		dialog.setOptionOneText(no);
		dialog.setOptionTwoText(yes);

		dialog.setSelectionListener(new TwoOptionDialog.SelectionListener() {

			@Override
			public void selectedOption(int optionSelected) {
				// Only OPTION_TWO, labelled yes, triggers cancellation. Any other value leaves the
				// booking untouched.
				switch (optionSelected) {
					case TwoOptionDialog.OPTION_TWO:
						cancelCurrentBooking();
						break;
					default:
						break;
				}
			}
		});
		dialog.show();
	}

	/**
	 * Builds the error line from a string resource plus the service's description, e.g. the header
	 * text and the description "timeout" give "header: timeout". When CommonUtil reports the
	 * description empty, the header stands alone.
	 */
	private void showError(int errorHeaderResId, String errorDescription) {
		String errorStatus = getString(errorHeaderResId);
		if (CommonUtil.isStringNotEmpty(errorDescription)) {
			errorStatus += ": " + errorDescription;
		}
		tvErrorStatus.setText(errorStatus);
		tvErrorStatus.setVisibility(View.VISIBLE);
	}

	private void hideError() {
		// INVISIBLE rather than GONE keeps the error line's space in the layout, so other views do
		// not shift.
		tvErrorStatus.setVisibility(View.INVISIBLE);
	}

	private void cancelCurrentBooking() {
		// The cancel button is hidden while the request is in flight so it cannot be pressed
		// twice; requestFailed shows it again.
		bCancel.setVisibility(Button.GONE);
		progressCancelling.setVisibility(LinearLayout.VISIBLE);

		bookingService.new CancelAsyncCall(this, booking.getServiceId()) {

			@Override
			protected void onPreExecute() throws Exception {
				hideError();
			}

			@Override
			public void requestFailed(String errorDescription) {
				bCancel.setVisibility(Button.VISIBLE);
				showError(R.string.cancel_booking_error_occured, errorDescription);
			}

			@Override
			public void gotValidatedResponse(BookingStatus result) {
				// On success the returned status replaces the stored one and is saved. The buttons
				// are then recomputed and a fresh status request is made.
				getTracker().trackEvent(Category.BOOK, Action.BOOK_CANCEL, Label.BOOK_DETAILS_LABEL, 0);
				booking.setStatus(result.name());
				booking.update();
				showProperButtons();
				refreshBookingData();
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();

				// The cancelling spinner is hidden here rather than in the success or failure
				// handler.
				progressCancelling.setVisibility(LinearLayout.GONE);
			}
		}.execute();
	}

	private void askIfDeleteAndReact() {
		TwoOptionDialog dialog = new TwoOptionDialog(this);
		dialog.setTitle(deleteBooking);
		dialog.setMessage(deleteRecord);

		// Here option one is labelled cancel and option two ok; only ok deletes.
		dialog.setOptionOneText(getString(R.string.cancel));
		dialog.setOptionTwoText(getString(R.string.ok));

		dialog.setSelectionListener(new TwoOptionDialog.SelectionListener() {

			@Override
			public void selectedOption(int optionSelected) {
				switch (optionSelected) {
					case TwoOptionDialog.OPTION_TWO:
						deleteCurrentBooking();

						break;
					default:
						break;
				}
			}
		});
		dialog.show();
	}

	private void deleteCurrentBooking() {
		// Removes only the local row, with no service call. Finishing returns to the caller, and
		// the list screen requeries on resume, so the row disappears there.
		bookingDao.delete(booking);
		finish();
	}

	/**
	 * Set when a status request starts and cleared when it ends, so refreshBookingData starts no
	 * second request while one is pending.
	 */
	private boolean asyncTaskRunning;

	private void refreshBookingData() {
		// Cancel and delete stay hidden until a status is known; gotValidatedResponse calls
		// showProperButtons to show them again. If a request is already running, this method only
		// hides them.
		hideCancelAndDeleteButton();

		if (!asyncTaskRunning) {
			bookingService.new GetStatusAsyncCall(this, booking.getServiceId()) {
				@Override
				protected void onPreExecute() throws Exception {
					super.onPreExecute();
					progressLayout.setVisibility(LinearLayout.VISIBLE);
					asyncTaskRunning = true;
					
					hideError();
				}

				@Override
				public void requestFailed(String errorDescription) {
					// On failure the status label is cleared, but the stored status is kept.
					tvStatus.setText("");
					showError(R.string.details_error_refreshing_status, errorDescription);
				}

				@Override
				public void gotValidatedResponse(BookingStatus result) {
					tvStatus.setText(result.name());
					tvErrorStatus.setVisibility(View.INVISIBLE);
					booking.setStatus(result.name());
					// Persisting the new status keeps the list screen and later visits in step
					// with the service.
					bookingDao.update(booking);
					showProperButtons();
				}

				@Override
				protected void onFinally() throws RuntimeException {
					super.onFinally();

					progressLayout.setVisibility(LinearLayout.INVISIBLE);
					asyncTaskRunning = false;
				};
			}.execute();
		}
	}

	/**
	 * Hides {@link #bDelete} and {@link #bCancel} buttons.
	 */
	private void hideCancelAndDeleteButton() {
		bCancel.setVisibility(Button.GONE);
		bDelete.setVisibility(Button.GONE);
	}

	/**
	 * Determines proper state of buttons and sets them visible or invisible.
	 */
	private void showProperButtons() {
		// Starts from all action buttons hidden, then shows only those the status allows.
		hideCancelAndDeleteButton();
		bTrackCab.setVisibility(Button.INVISIBLE);
		
		progressCancelling.setVisibility(LinearLayout.GONE);

		// An empty status allows only deletion.
		if (CommonUtil.isStringEmpty(booking.getStatus())) {
			bDelete.setVisibility(Button.VISIBLE);
		} else {
			// Statuses written by this screen come from BookingStatus.name(), so valueOf maps them
			// back to the constant; a string matching no constant would throw
			// IllegalArgumentException.
			BookingStatus status = BookingStatus.valueOf(booking.getStatus());

			// Example: DESPATCHED shows cancel and, below, track; DONE or CANCELLED show only
			// delete; any other status shows neither.
			if (CommonUtil.isIn(status, BookingStatus.UNKNOWN, BookingStatus.BOOKED, BookingStatus.DESPATCHED)) {
				bCancel.setVisibility(Button.VISIBLE);
			} else if (CommonUtil.isIn(status, BookingStatus.DONE, BookingStatus.CANCELLED)) {
				bDelete.setVisibility(Button.VISIBLE);
			}

			// Tracking is offered for a despatched booking, or whenever
			// FakeBooking.isSubjectToFake accepts the booking, whatever its status.
			if (CommonUtil.isIn(status, BookingStatus.DESPATCHED) || FakeBooking.isSubjectToFake(booking)) {
				bTrackCab.setVisibility(Button.VISIBLE);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Closes the database opened through the provider in loadBookingFromDb.
		bookingDaoProvider.closeDb();
	}

}
