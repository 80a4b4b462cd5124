/*
 * The main menu screen routes five buttons to other screens. The Bookings and Track buttons first
 * ask the booking service to refresh stored bookings' statuses. Only after a validated response do
 * they re-query local bookings with a non-null status and choose a screen or an explanatory
 * dialog. The Book button opens booking only for a valid profile. Otherwise a dialog leads to the
 * profile screen. The injected booking DAO provider is closed when the activity is destroyed.
 */
package com.norvirel.auriga.taxi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.norvirel.auriga.booking.ksoap.model.BookingStatus;
import com.norvirel.auriga.taxi.BookingService;
import com.norvirel.auriga.taxi.Delegate;
import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.taxi.database.dao.BookingDao;
import com.norvirel.auriga.taxi.database.model.Booking;
import com.norvirel.auriga.taxi.dialog.ErrorDialog;
import com.norvirel.auriga.taxi.model.ProfileData;
import com.norvirel.auriga.taxi.model.ViewedBookingIdProvider;
import com.norvirel.auriga.taxi.model.testing.FakeBooking;
import com.norvirel.auriga.taxi.utils.BookingDaoProvider;
import com.norvirel.auriga.taxi.utils.BookingRefreshUtils;
import com.norvirel.auriga.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class MainMenu extends RoboTrackedActivity {
		
	private TextView bBook;
	private TextView  bBookings;
	private ImageView bInfo;
	private TextView  bProfile;
	private TextView  bTrack;

	@Inject
	private ProfileData profileData;
    private String multipleBookingsMessage;
    private String multipleBookings;
    private String noDespatcheBookings;
    private String noBookingsInProgress;
    private String info;
    private String noProfileDataMessage;
    private String noProfileDataTitle;
	
	
	@Inject
	private ViewedBookingIdProvider viewedBookingIdProvider;
	
	@Inject
	private BookingDaoProvider bookingDaoProvider;

    @Inject
    BookingService bookingService;
	
	/**
	 * Must run after setContentView, because findViewById searches the inflated layout; called
	 * earlier, every view field would be null and setListeners would throw. The dialog strings are
	 * cached here so later dialogs need no resource lookups.
	 */
	protected void bindResourcesToFields() {
		bBook = (TextView) findViewById(R.id.bBook);
		bBookings = (TextView) findViewById(R.id.bBookings);
		bInfo = (ImageView) findViewById(R.id.bInfo);
		bProfile = (TextView) findViewById(R.id.bProfile);
		bTrack = (TextView) findViewById(R.id.bTrack);
		
		multipleBookingsMessage = getResources().getString(R.string.multipleBookingsMessage);
	    multipleBookings = getResources().getString(R.string.multipleBookings);
	    noDespatcheBookings = getResources().getString(R.string.noDespatchedBookings);
	    noBookingsInProgress = getResources().getString(R.string.noBookingsInProgress);
	    info = getResources().getString(R.string.info);
        noProfileDataMessage = getResources().getString(R.string.onNoProfileDataMessage);
        noProfileDataTitle = getResources().getString(R.string.onNoProfileDataTitle);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		// Order matters: binding needs the layout set just above, and setListeners needs the bound
		// views.
		bindResourcesToFields();
		setListeners();
	}

	private void setListeners() {
		bProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startNewActivityWithoutExtras(Profile.class);
			};
		});
		bBookings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainMenu.this.startBookingsOrBookingDetails();
			}

		});
		bInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startNewActivityWithoutExtras(Info.class);
			}
		});
		bTrack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainMenu.this.startTrackActivityIfDataToShow();
			}
		});
		bBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid profile shows a dialog instead, and closing that dialog opens Profile
                // with the validation extra.
                if(profileData.isValidProfile()) {
                    startNewActivityWithoutExtras(Book.class);
                } else {
                    showErrorOnNotValidProfile();
                }
            }
        });
	}

	/**
	 * Unlike startNewActivityWithoutExtras, this sets Profile.EXTRA_START_WITH_VALIDATION to true.
	 */
	private void startProfileActivityWithInitialValidation() {
    	Intent intent = new Intent(getApplicationContext(), Profile.class);
    	intent.putExtra(Profile.EXTRA_START_WITH_VALIDATION, true);
	    startActivity(intent);
	}

	/**
	 * Navigation waits for the status refresh; if the request fails, refreshStatusOfBookings shows
	 * its error dialog and no screen is opened.
	 */
	private void startBookingsOrBookingDetails() {
		this.refreshStatusOfBookings(new Delegate<Void, Void>() {
			@Override
			public Void execute(Void t) {
				doStartBookingOrBookingDetails();
				return null;
			}
		});
	}

	private void doStartBookingOrBookingDetails() {
		List<Booking> bookings = findAllBookingWithStatus();
		// Only exactly one booking that is not still setting up goes straight to BookingDetails in
		// CALLED_WHEN_SINGLE mode, with its id stored as the viewed one. Zero bookings, two or
		// more, or one still setting up open the Bookings list.
		if (bookings.size() == 1 && !bookings.get(0).getSettingUp()) {
			viewedBookingIdProvider.setViewedBookingId(bookings.get(0).getId());
			Intent intent = new Intent(getApplicationContext(), BookingDetails.class);
			intent.putExtra(BookingDetails.RUN_MODE, BookingDetails.RunMode.CALLED_WHEN_SINGLE);
			startActivity(intent);
		} else {
			startNewActivityWithoutExtras(Bookings.class);
		}
	}


	private List<Booking> findAllBookingWithStatus() {
		// Opens the DAO through the provider on each call and returns only rows whose status
		// column is not null, so bookings never given a status are ignored everywhere here.
		return bookingDaoProvider.getBookingDao(this).queryBuilder().where(BookingDao.Properties.Status.isNotNull()).list();
	}
	
	protected void startTrackActivityIfDataToShow() {
		this.refreshStatusOfBookings(new Delegate<Void, Void>() {
			@Override
			public Void execute(Void t) {
				doStartTrack();
				return null;
			}
		});
	}

	private void doStartTrack() {
		List<Booking> bookings = findAllBookingWithStatus();
		List<Booking> despatchedBookings = new ArrayList<Booking>();
		List<Booking> bookedBookings = new ArrayList<Booking>();
		this.getDespatchedAndBookedBookings(bookings, despatchedBookings, bookedBookings);
		// Example traces: 0 despatched and 0 booked gives the no-bookings dialog. 2 despatched
		// gives the multiple-bookings message formatted with 2. 0 despatched and 3 booked gives
		// the no-despatched message formatted with 3. Exactly 1 despatched, with any number
		// booked, falls through to Track.
		if (despatchedBookings.size() == 0 && bookedBookings.size() == 0) {
	        this.showErrorDialogOnNoBookings();
		} else if (despatchedBookings.size() > 1) {
	        this.showErrorDialogStartingBookings(despatchedBookings, multipleBookingsMessage, multipleBookings);
		} else if (despatchedBookings.size() == 0 && bookedBookings.size() > 0) {
			this.showErrorDialogStartingBookings(bookedBookings, noDespatcheBookings, multipleBookings);
		} else {
			this.startTrackActivityToViewTheOnlyDespatchedBooking(despatchedBookings);
		}
	}

	private void refreshStatusOfBookings(Delegate<Void, Void> afterRefreshing) {
		// Only bookings picked by BookingRefreshUtils.getBookingToUpdate are sent to the service.
		// The callback passed in runs solely from gotValidatedResponse.
		List<Booking> bookings = findAllBookingWithStatus();
		List<Booking> bookingsToRefresh = BookingRefreshUtils.getBookingToUpdate(bookings);

		Delegate<Booking, Void> afterRefreshingAction = new Delegate<Booking, Void>() {
			@Override
			public Void execute(Booking t) {
				// Persists each booking the service call hands back, so the re-query in the
				// callback sees the fresh statuses.
				t.update();
				return null;
			}
		};

		// Uses inner-class creation syntax, so the call object is bound to the injected
		// bookingService instance.
		bookingService.new GetStatusOfSpecifiedBookingsCall(this, bookingsToRefresh, afterRefreshingAction){
			@Override
			public void requestFailed(String errorDescription) {
				ErrorDialog refreshingStatusFailed = new ErrorDialog(MainMenu.this);
				refreshingStatusFailed.setMessage(errorDescription);
				refreshingStatusFailed.setTitle(R.string.details_error_refreshing_status);
				refreshingStatusFailed.show();
			}

			@Override
			public void gotValidatedResponse(Void result) {
				// The delegate takes Void, so null is the only argument available.
				afterRefreshing.execute(null);
			}
		}.execute();
	}

	private void startTrackActivityToViewTheOnlyDespatchedBooking(List<Booking> despatchedBookings) {
		// Precondition: the list is non-empty; doStartTrack calls this only when it holds exactly
		// one booking.
		viewedBookingIdProvider.setViewedBookingId(despatchedBookings.get(0).getId());
	    startNewActivityWithoutExtras(Track.class);
	}
    
	private void getDespatchedAndBookedBookings(List<Booking> bookings, List<Booking> despatchedBookings, List<Booking> bookedBookings) {
		for (Booking booking : bookings) {
			this.addToDespatchedOrBookedIfBelongs(despatchedBookings, bookedBookings, booking);
		}
	}

	private void addToDespatchedOrBookedIfBelongs(List<Booking> despatchedBookings, List<Booking> bookedBookings, Booking booking) {
		if (booking.getStatus() != null) {
			// valueOf throws IllegalArgumentException if the stored status text is not the exact
			// name of a BookingStatus constant.
			BookingStatus bookingStatus = BookingStatus.valueOf(booking.getStatus());
			// A booking matched by FakeBooking.isSubjectToFake counts as despatched whatever its
			// status. Statuses other than DESPATCHED and BOOKED land in neither list.
			if (CommonUtil.isIn(bookingStatus, BookingStatus.DESPATCHED) || FakeBooking.isSubjectToFake(booking)) {
				despatchedBookings.add(booking);
			} else if (CommonUtil.isIn(bookingStatus, BookingStatus.BOOKED)) {
				bookedBookings.add(booking);
			}
		}
	}

	private void showErrorDialogOnNoBookings() {
        ErrorDialog noBookings = new ErrorDialog(this);
        noBookings.setMessage(noBookingsInProgress);
        noBookings.setTitle(info);
        noBookings.show();
	}


	/**
	 * The message is a format string that receives the list size, so its placeholder must accept
	 * an integer. Closing the dialog always opens the Bookings list.
	 */
	private void showErrorDialogStartingBookings(List<Booking> despatchedBookings, String message, String title) {
		ErrorDialog errorDialog = new ErrorDialog(this);
		errorDialog.setMessage(String.format(message, despatchedBookings.size()));
		errorDialog.setTitle(title);
		errorDialog.setOnCloseListener(new ErrorDialog.OnCloseListener() {
			@Override
			public void onClose() {
				startNewActivityWithoutExtras(Bookings.class);
			}
		});
		errorDialog.show();
	}

	private void startNewActivityWithoutExtras(Class<?> cls) {
		// Builds the intent from the application context with no extras.
		Intent intent = new Intent(getApplicationContext(), cls);
	    startActivity(intent);
	}

    private void showErrorOnNotValidProfile() {
        ErrorDialog errorDialog = new ErrorDialog(this);

        errorDialog.setMessage(noProfileDataMessage);
        errorDialog.setTitle(noProfileDataTitle);
        errorDialog.setOnCloseListener(new ErrorDialog.OnCloseListener() {
            @Override
            public void onClose() {
                startProfileActivityWithInitialValidation();
            }
        });
        errorDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database held by the provider after the superclass teardown.
        bookingDaoProvider.closeDb();
    }
}
