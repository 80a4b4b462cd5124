/*
 * Runs the screen where a taxi booking is composed and sent, keeping the draft as a database row
 * rather than only in the views. onCreate inserts a new draft and publishes its id through
 * editedBookingProvider, so the date, notes and address screens edit the same row while this one
 * is paused. onResume reloads that row and redraws the form, and onPause writes the passenger
 * count back and saves. Pressing book saves, validates and hands the row to BookingService's async
 * call; a success copies the service's id, job number and status in and clears the setting-up
 * flag. When the screen finishes, onDestroy deletes the row if that flag is still set, then closes
 * both DAO databases.
 */
package com.norvirel.auriga.taxi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.norvirel.auriga.booking.ksoap.model.BookingInformation;
import com.norvirel.auriga.booking.ksoap.model.BookingResult;
import com.norvirel.auriga.taxi.BookingService;
import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.taxi.database.dao.AddressDao;
import com.norvirel.auriga.taxi.database.dao.BookingDao;
import com.norvirel.auriga.taxi.database.model.Address;
import com.norvirel.auriga.taxi.database.model.Booking;
import com.norvirel.auriga.taxi.dialog.ErrorDialog;
import com.norvirel.auriga.taxi.dialog.FiveOptionDialog;
import com.norvirel.auriga.taxi.dialog.FullScreenDialog;
import com.norvirel.auriga.taxi.dialog.TwoOptionDialog;
import com.norvirel.auriga.taxi.model.EditedBookingProvider;
import com.norvirel.auriga.taxi.model.ProfileData;
import com.norvirel.auriga.taxi.utils.AddressDaoProvider;
import com.norvirel.auriga.taxi.utils.AddressToString;
import com.norvirel.auriga.taxi.utils.BookingDaoProvider;
import com.norvirel.auriga.taxi.utils.DateFormatter;
import com.norvirel.auriga.taxi.utils.PhoneCaller;
import com.norvirel.auriga.taxi.utils.ValidationConstants;
import com.norvirel.auriga.util.CommonUtil;

import java.util.Date;

public class Book extends RoboTrackedActivity implements View.OnClickListener {


    private Button bWhen;
    private Button bFrom;
    private Button bTo;
    private Button bVia;
    private Button bPassengers;
    private ImageButton bPassengerMinus;
    private ImageButton bPassengersPlus;
    private Button bNotes;
    private Button bBook;
    private LinearLayout llCallOffice;
    private Button bActionbarBack;
    /**
     * The draft being edited. onResume replaces it with a fresh load each time, so references
     * taken before a pause can be stale.
     */
    private Booking booking;
    private BookingDao bookingDao;
    private String cancelDialogTitle;
    private String cancelDialogQuestion;
    private String yes;
    private String no;
    /**
     * Id of the draft last read from editedBookingProvider in onResume.
     */
    private long bookingId;
    private String bookingSucceededDialogText;
    /**
     * Evaluated per instance from the runtime class, giving the simple name of this activity.
     */
    private final String LOG_TAG = getClass().getSimpleName();

    @Inject
    private BookingService bookingService;
    @Inject
    private ProfileData profileData;
    /**
     * Message text shown in the five-option dialog that asks how to choose an address.
     */
    private String howToFindLocation;
    @Inject
    private BookingDaoProvider bookingDaoProvider;
    @Inject
    private AddressDaoProvider addressDaoProvider;
    private AddressDao addressDao;
    @Inject
    private EditedBookingProvider editedBookingProvider;


    /**
     * Must run after setContentView, because findViewById searches the inflated layout and returns
     * null before it. The strings are read once here for later dialogs.
     */
    protected void bindResourcesToFields() {
        bWhen = (Button) findViewById(R.id.bWhen);
        bFrom = (Button) findViewById(R.id.bFrom);
        bTo = (Button) findViewById(R.id.bTo);
        bVia = (Button) findViewById(R.id.bVia);
        bPassengers = (Button) findViewById(R.id.bPassengers);
        bPassengerMinus = (ImageButton) findViewById(R.id.bPassengersMinus);
        bPassengersPlus = (ImageButton) findViewById(R.id.bPassengersPlus);
        bNotes = (Button) findViewById(R.id.bNotes);
        bBook = (Button) findViewById(R.id.bBook);
        llCallOffice = (LinearLayout) findViewById(R.id.llCallOffice);
        bActionbarBack = (Button) findViewById(R.id.bActionbarBack);

        cancelDialogTitle = getResources().getString(R.string.book_cancel_dialog_title);
        cancelDialogQuestion = getResources().getString(R.string.book_cancel_dialog_question);
        bookingSucceededDialogText = getResources().getString(R.string.booking_succeeded_dialog_text);
        no = getResources().getString(R.string.no);
        yes = getResources().getString(R.string.yes);
        howToFindLocation = getResources().getString(R.string.howToFindLocation);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);
        bindResourcesToFields();
        setListeners();
        // The passengers button text is where the count lives; getPassengersValue and onPause
        // parse it, so it must hold a number before any tap.
        setPassengersValue(1);
        // Both DAOs must exist before initializeNewBooking loads default addresses and inserts the
        // row.
        bookingDao = bookingDaoProvider.getBookingDao(this);
        addressDao =  addressDaoProvider.getAddressDao(this);
        // A screen recreated from saved state (a rotation) keeps editing the draft whose id
        // onSaveInstanceState stored; onResume loads it.
        if(savedInstanceState == null) {
            initializeNewBooking();
        }
        // The count starts at 1, so minus begins disabled; fillFormWithBookingData in onResume
        // recomputes this from the stored count.
        greyOutPassengerMinusButton();
    }

    /**
     * Every new visit to this screen starts a new draft row flagged as setting up. Its id is published
     * through editedBookingProvider so that PickDate, Notes, TextSearch, MapSearch and Favourites
     * edit the same row. The row must be inserted before the id is read, or no id is assigned yet.
     */
    private void initializeNewBooking() {
        booking = new Booking();
        booking.setPassengers(1);
        booking.setSettingUp(true);
        setupDefaultBookingAddresses();
        bookingDao.insert(booking);
        editedBookingProvider.setEditedBookingId(booking.getId());
    }

    private void setupDefaultBookingAddresses() {
        // NO_VALUE means no default address is configured. The slot then stays null.
        if(profileData.getDefaultFromAddressId() != ProfileData.NO_VALUE) {
            booking.setFromAddress(addressDao.load(profileData.getDefaultFromAddressId()));
        }
        if(profileData.getDefaultToAddressId() != ProfileData.NO_VALUE) {
            booking.setToAddress(addressDao.load(profileData.getDefaultToAddressId()));
        }
    }


    private void setListeners() {
        llCallOffice.setOnClickListener(this);
        bBook.setOnClickListener(this);
        bNotes.setOnClickListener(this);
        bPassengersPlus.setOnClickListener(this);
        bPassengerMinus.setOnClickListener(this);
        bPassengers.setOnClickListener(this);
        bVia.setOnClickListener(this);
        bTo.setOnClickListener(this);
        bFrom.setOnClickListener(this);
        bWhen.setOnClickListener(this);

        // An untouched draft closes at once; a draft with any change asks first. In both cases
        // finishing lets onDestroy delete the unbooked row.
        bActionbarBack.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if(isBookingEditedByTheUser()) {
                            askIfTouchedBookingShouldBeWiped();
                        } else {
                            Book.this.finish();
                        }
                    }
                }
        );
    }

    /**
     * Only the yes answer finishes; the draft is not deleted here but in onDestroy, because
     * finishing sets isFinishing.
     */
    private void askIfTouchedBookingShouldBeWiped() {
        TwoOptionDialog twoOptionDialog = new TwoOptionDialog(this);
        twoOptionDialog.setTitle(cancelDialogTitle);
        twoOptionDialog.setMessage(cancelDialogQuestion);
        twoOptionDialog.setOptionOneText(no);
        twoOptionDialog.setOptionTwoText(yes);

        twoOptionDialog.setSelectionListener(new TwoOptionDialog.SelectionListener() {
            @Override
            public void selectedOption(int optionSelected) {
                // OPTION_TWO is the second option, labelled yes. Any other choice leaves the dialog
                // closed and the draft untouched.
                switch (optionSelected) {
                    case TwoOptionDialog.OPTION_TWO:
                        Book.this.finish();
                        break;
                    default:
                        break;
                }
            }
        });
        twoOptionDialog.show();
    }

    /**
     * One handler serves every view registered in setListeners; an id matching none of the
     * branches is ignored.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.llCallOffice) {
            PhoneCaller.askIfMakeCallAndCallIfYes(this);
        } else if (viewId == R.id.bBook) {
            makeBooking();
        } else if (viewId == R.id.bNotes) {
            startNotesActivity();
        } else if (viewId == R.id.bPassengers) {
            onPassengersButtonClicked();
        } else if (viewId == R.id.bPassengersMinus) {
            onPassengersMinusButtonClicked();
        } else if (viewId == R.id.bPassengersPlus) {
            onPassengersPlusButtonClicked();
        } else if (viewId == R.id.bVia) {
            // The address slot must be recorded before the dialog is built, because
            // produceFiveOptionDialogWithTexts, clearAddress, startMapSearch and the search
            // screens read it from the provider.
            editedBookingProvider.setAddressDescription(EditedBookingProvider.AddressDescription.Via);
            startFiveOptionDialog();
        } else if (viewId == R.id.bTo) {
            editedBookingProvider.setAddressDescription(EditedBookingProvider.AddressDescription.To);
            startFiveOptionDialog();
        } else if (viewId == R.id.bFrom) {
            editedBookingProvider.setAddressDescription(EditedBookingProvider.AddressDescription.From);
            startFiveOptionDialog();
        } else if (viewId == R.id.bWhen) {
            selectWhen();
        }
    }

    /**
     * PickDate writes the date into the shared row; this form shows it only after onResume
     * reloads.
     */
    private void selectWhen() {
        Intent intent = new Intent(getApplicationContext(), PickDate.class);
        startActivity(intent);
    }

    private void startFiveOptionDialog() {
        FiveOptionDialog fiveOptionDialog = produceFiveOptionDialogWithTexts();

        // Indexes 0 to 3 map to map search, text search, favourites and clearing the slot; any
        // other index does nothing.
        fiveOptionDialog.setSelectionListener(new TwoOptionDialog.SelectionListener() {
            @Override
            public void selectedOption(int optionSelected) {
                switch (optionSelected) {
                    case 0:
                        Book.this.startMapSearch();
                        break;
                    case 1:
                        Book.this.startTextSearch();
                        break;
                    case 2:
                        startFavourites();
                        break;
                    case 3:
                        clearAddress();
                        break;
                    default:
                        break;
                }
            }
        });
        fiveOptionDialog.show();
    }

    /**
     * EditedAddressTask runs only the branch for the slot recorded in editedBookingProvider, so
     * clearing From leaves To and Via alone. The row is saved and all three address buttons
     * redrawn, so the cleared one shows its prompt.
     */
    private void clearAddress() {
        editedBookingProvider.new EditedAddressTask<Void>() {
            @Override
            public Void whenVia() {
                booking.setViaAddress(null);
                return null;
            }
            @Override
            public Void whenTo() {
                booking.setToAddress(null);
                return null;
            }
            @Override
            public Void whenFrom() {
                booking.setFromAddress(null);
                return null;
            }
        }.execute();
        bookingDao.update(booking);
        updateAddresses();
    }

    /**
     * The run-mode extra tells Favourites it was opened from a booking rather than on its own.
     */
    protected void startFavourites() {
        Intent intent = new Intent(getApplicationContext(), Favourites.class);
        intent.putExtra(Favourites.RUN_MODE, Favourites.RunMode.CALLED_FROM_BOOKING);
        startActivity(intent);
    }


    /**
     * Title and the clear option's label are chosen by the slot being edited; for To the fourth
     * button reads the clear-To text and the title asks for the To location.
     */
    private FiveOptionDialog produceFiveOptionDialogWithTexts() {
        final FiveOptionDialog dialog = new FiveOptionDialog(this);
        dialog.setMessage(howToFindLocation);
        editedBookingProvider.new EditedAddressTask<Void>() {
            @Override
            public Void whenVia() {
                dialog.setOptionText(R.id.bOptionFour, R.string.clearVia);
                dialog.setTitle(R.string.setViaLocation);
                return null;
            }

            @Override
            public Void whenTo() {
                dialog.setOptionText(R.id.bOptionFour, R.string.clearTo);
                dialog.setTitle(R.string.setToLocation);
                return null;
            }

            @Override
            public Void whenFrom() {
                dialog.setOptionText(R.id.bOptionFour, R.string.clearFrom);
                dialog.setTitle(R.string.setFromLocation);
                return null;
            }
        }.execute();
        return dialog;
    }

    private void startTextSearch() {
        // Records a search event with value 0 before opening text search.
        getTracker().trackEvent(Category.SEARCH, Action.TEXT_SEARCH, Label.BOOK_LABEL, 0);
        Intent intent = new Intent(getApplicationContext(), TextSearch.class);
        startActivity(intent);
    }

    /**
     * Passes the id of the address already in the edited slot so the map can start from it. Only
     * one branch can match because the provider holds a single slot; an empty slot sends no extra.
     */
    private void startMapSearch() {
        getTracker().trackEvent(Category.SEARCH, Action.MAP_SEARCH, Label.BOOK_LABEL, 0);
        Intent intent = new Intent(getApplicationContext(), MapSearch.class);
        if(userWantsToSelectFrom() && booking.getFromAddress() != null) {
            intent.putExtra(MapSearch.EXTRA_ADDRESS_ID, booking.getFromAddress().getId());
        } else if(userWantsToSelectTo() && booking.getToAddress() != null) {
            intent.putExtra(MapSearch.EXTRA_ADDRESS_ID, booking.getToAddress().getId());
        } else if(userWantsToSelectVia() && booking.getViaAddress() != null) {
            intent.putExtra(MapSearch.EXTRA_ADDRESS_ID, booking.getViaAddress().getId());
        }
        startActivity(intent);
    }

    private boolean userWantsToSelectVia() {
        return editedBookingProvider.getAddressDescription().equals(EditedBookingProvider.AddressDescription.Via);
    }

    private boolean userWantsToSelectTo() {
        return editedBookingProvider.getAddressDescription().equals(EditedBookingProvider.AddressDescription.To);
    }

    private boolean userWantsToSelectFrom() {
        return editedBookingProvider.getAddressDescription().equals(EditedBookingProvider.AddressDescription.From);
    }

    /**
     * Adds one up to the maximum, then sets minus from the resulting count.
     */
    private void onPassengersPlusButtonClicked() {
        int actualValue = getPassengersValue();
        actualValue = increasePassengersValueIfPossible(actualValue);
        greyOutPassengerMinusIfNeeded(actualValue);
    }

    /**
     * Minus is disabled only when the count equals MIN_PASSENGER_VALUE; any other count enables
     * it.
     */
    private void greyOutPassengerMinusIfNeeded(int actualValue) {
        if(actualValue == ValidationConstants.MIN_PASSENGER_VALUE) {
            greyOutPassengerMinusButton();
        } else {
            enablePassengerMinus();
        }
    }

    private void enablePassengerMinus() {
        bPassengerMinus.setEnabled(true);
    }

    /**
     * Subtracts one unless already at the minimum, then sets minus from the result.
     */
    private void onPassengersMinusButtonClicked() {
        int actualValue = getPassengersValue();
        actualValue = decreasePassengersValueIfPossible(actualValue);
        greyOutPassengerMinusIfNeeded(actualValue);
    }

    /**
     * Steps down only above MIN_PASSENGER_VALUE, so this path never takes the count below it; at
     * the minimum the value comes back unchanged.
     */
    private int decreasePassengersValueIfPossible(int actualValue) {
        if(actualValue > ValidationConstants.MIN_PASSENGER_VALUE) {
            actualValue--;
            setPassengersValue(actualValue);
        }
        return actualValue;
    }

    /**
     * Tapping the count itself cycles it: below MAX_PASSENGERS it adds one; at MAX_PASSENGERS or
     * above it shows the limit dialog and wraps back to 1.
     */
    private void onPassengersButtonClicked() {
        int actualValue = getPassengersValue();
        if(actualValue >= ValidationConstants.MAX_PASSENGERS) {
            showTooManyPassengersDialog();
            actualValue = 1;
            setPassengersValue(actualValue);
        } else {
            actualValue++;
            setPassengersValue(actualValue);
        }

        greyOutPassengerMinusIfNeeded(actualValue);
    }

    /**
     * At or above MAX_PASSENGERS it only shows the limit dialog and returns the count unchanged,
     * so the plus button never exceeds the cap.
     */
    private int increasePassengersValueIfPossible(int actualValue) {
        if(actualValue >= ValidationConstants.MAX_PASSENGERS) {
            showTooManyPassengersDialog();
        } else {
            actualValue++;
            setPassengersValue(actualValue);
        }
        return actualValue;
    }

    private void showTooManyPassengersDialog() {
        ErrorDialog errorDialog = new ErrorDialog(this);
        errorDialog.setMessage(R.string.forMoreThanFour);
        errorDialog.setTitle(R.string.maxPassengers);
        errorDialog.show();
    }

    private void greyOutPassengerMinusButton() {
        bPassengerMinus.setEnabled(false);
    }

    /**
     * Writing the text is the only place the count is stored on screen; the booking row gets it in
     * onPause or makeBooking.
     */
    private void setPassengersValue(int actualValue) {
        bPassengers.setText(Integer.toString(actualValue));
    }

    /**
     * Parses the button text; it relies on the text always being a number written by
     * setPassengersValue.
     */
    private int getPassengersValue() {
        return Integer.valueOf(bPassengers.getText().toString());
    }


    /**
     * Order matters: the count and a default date go into the row and it is saved before
     * validation, so even a rejected booking keeps its values. Only a valid booking is tracked and
     * sent.
     */
    private void makeBooking() {
        setPassengersNumberToSelectedByUser();
        ifDateNotSelectedSetToNow();
        bookingDao.update(booking);
        if(validateBooking()) {
            getTracker().trackEvent(Category.BOOK, Action.BOOK_CAB, Label.BOOK_LABEL, 0);
            // Shown before the request starts and dismissed in onFinally, so it covers the whole
            // call.
            final FullScreenDialog bookingDialog = showBookingDialog();
            // Anonymous BookAsyncCall subclass: the service calls requestFailed or
            // gotValidatedResponse with the outcome and onFinally at the end.
            this.bookingService.new BookAsyncCall(this, booking, profileData) {
                @Override
                public void requestFailed(String errorDescription) {
                    // Concatenating with an empty string turns a null description into the text
                    // null, so Log.e always gets a string.
                    Log.e(Book.this.LOG_TAG, "" + errorDescription);
                    showFailedRequestDialog(errorDescription);
                }

                private void showFailedRequestDialog(String errorDescription) {
                    FullScreenDialog bookingErrorDialog = produceFailedRequestDialog(errorDescription);
                    bookingErrorDialog.show();
                }

                private FullScreenDialog produceFailedRequestDialog(final String errorDescription) {
                    // Back only dismisses this dialog and leaves the form open, so the user can
                    // edit and book again or call the office.
                    final FullScreenDialog bookingErrorDialog = new FullScreenDialog(Book.this, R.layout.dialog_booking_error);

                    LinearLayout bCallOffice = (LinearLayout) bookingErrorDialog.findViewById(R.id.llCallOffice);
                    bCallOffice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PhoneCaller.askIfMakeCallAndCallIfYes(Book.this);
                        }
                    });

                    Button bBack = (Button) bookingErrorDialog.findViewById(R.id.bBack);
                    bBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bookingErrorDialog.dismiss();
                        }
                    });
                    TextView tvBookingErrorMessage = (TextView) bookingErrorDialog.findViewById(R.id.tvBookingErrorMessage);
                    tvBookingErrorMessage.setText(errorDescription);
                    return bookingErrorDialog;
                }

                @Override
                public void gotValidatedResponse(BookingResult[] result) {
                    // Only the first result is read; its id, job number and status feed both the
                    // log line and the stored row.
                    BookingInformation bookingInformation = result[0].getInformation();
                    Log.i(Book.this.LOG_TAG, String.format("Got response: id=%s job=%s status=%s", bookingInformation.getId(), bookingInformation.getJobNumber(), bookingInformation.getStatus().name()));
                    updateBookingFromResultInfo(bookingInformation);
                    showValidatedResponseDialog(bookingInformation);
                }
				
				private void showValidatedResponseDialog(
						BookingInformation bookingInformation) {
                    FullScreenDialog bookingSuccessDialog = produceValidatdeResponseDialog(bookingInformation);
                    bookingSuccessDialog.show();
						
				}

				// Clearing the setting-up flag is what keeps the row after the screen finishes,
				// since onDestroy deletes only rows still flagged. The entity saves itself here
				// rather than through bookingDao.
				private void updateBookingFromResultInfo(BookingInformation bookingInformation) {
					Book.this.booking.setServiceId(bookingInformation.getId());
					Book.this.booking.setJob(bookingInformation.getJobNumber());
					Book.this.booking.setStatus(bookingInformation.getStatus().name());
					Book.this.booking.setSettingUp(false);
					Book.this.booking.update();
				}

                // OK both dismisses and finishes the screen; the message string gets the job
                // number substituted by String.format.
                private FullScreenDialog produceValidatdeResponseDialog(BookingInformation bookingInformation) {
                    final FullScreenDialog bookingSuccessDialog = new FullScreenDialog(Book.this, R.layout.dialog_booking_success);

                    Button bOk = (Button) bookingSuccessDialog.findViewById(R.id.bOk);
                    bOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bookingSuccessDialog.dismiss();
                            Book.this.finish();
                        }
                    });

                    LinearLayout bCallOffice = (LinearLayout) bookingSuccessDialog.findViewById(R.id.llCallOffice);
                    bCallOffice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PhoneCaller.askIfMakeCallAndCallIfYes(Book.this);
                        }
                    });
                    TextView tvBookingSuccessMessage = (TextView) bookingSuccessDialog.findViewById(R.id.tvBookingSuccessMessage);
                    tvBookingSuccessMessage.setText(String.format(Book.this.bookingSucceededDialogText, bookingInformation.getJobNumber()));
                    return bookingSuccessDialog;
                }

                // Dismisses the progress dialog created before execute, whatever the result was.
                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    bookingDialog.dismiss();
                }
            }.execute();
        }
    }

    private FullScreenDialog showBookingDialog() {
        FullScreenDialog bookingDialog = produceBookingInProgressDialog();
        bookingDialog.show();
        return bookingDialog;
    }

    /**
     * The progress dialog's call-office link lets the user phone while the request is still
     * running.
     */
    private FullScreenDialog produceBookingInProgressDialog() {
        FullScreenDialog bookingDialog = new FullScreenDialog(this, R.layout.dialog_booking_progress);

        LinearLayout bCallOffice = (LinearLayout) bookingDialog.findViewById(R.id.llCallOffice);
        bCallOffice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PhoneCaller.askIfMakeCallAndCallIfYes(Book.this);
            }
        });
        return bookingDialog;
    }

    /**
     * Checks run in order and the first failure wins: with no From and no To, only the From
     * message appears. The house-number check runs only when From is not empty, so getFromAddress
     * is non-null there.
     */
    private boolean validateBooking() {
        boolean isValid = true;
        int errorMessageId = 0;
        if(isFromEmpty()) {
            errorMessageId = R.string.booking_validation_address_from_message;
            isValid = false;
        } else if(isToEmpty()) {
            errorMessageId = R.string.booking_validation_address_to_message;
            isValid = false;
        } else if(CommonUtil.isStringEmpty(booking.getFromAddress().getHouseNo())) {
            errorMessageId = R.string.booking_validation_address_from_no_house;
            isValid = false;
        }

        if(!isValid) {
            ErrorDialog errorDialog = new ErrorDialog(this);
            errorDialog.setMessage(errorMessageId);
            errorDialog.setTitle(R.string.booking_validation_error);
            errorDialog.show();
        }
        return isValid;
    }

    /**
     * && binds tighter than ||, so From is empty when it is null or street, postcode and house
     * number are all blank. With only a postcode it is not empty, but it then fails the
     * house-number check.
     */
    private boolean isFromEmpty() {
        return booking.getFromAddress() == null || CommonUtil.isStringEmpty(booking.getFromAddress().getStreetName()) && CommonUtil.isStringEmpty(booking.getFromAddress().getPostCode()) && CommonUtil.isStringEmpty(booking.getFromAddress().getHouseNo());
    }

    /**
     * Unlike From, house number is not considered: To is empty only when null or both street and
     * postcode are blank.
     */
    private boolean isToEmpty() {
        return booking.getToAddress() == null || CommonUtil.isStringEmpty(booking.getToAddress().getStreetName()) && CommonUtil.isStringEmpty(booking.getToAddress().getPostCode());
    }

    private void setPassengersNumberToSelectedByUser() {
        booking.setPassengers(getPassengersValue());
    }

    /**
     * A null date means now, matching the form's now label; booking fixes it to the current time
     * at the moment of sending.
     */
    private void ifDateNotSelectedSetToNow() {
        if(booking.getBookingDate() == null) {
            booking.setBookingDate(new Date());
        }
    }

    private void startNotesActivity() {
        Intent intent = new Intent(getApplicationContext(), Notes.class);
        startActivity(intent);
    }


    /**
     * Publishing the id again lets the recreated activity's onResume load this same row, since
     * onCreate skips creating a draft when saved state exists.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        editedBookingProvider.setEditedBookingId(booking.getId());
    }

    /**
     * A null address shows the slot's prompt instead of text, which is how cleared slots are
     * drawn.
     */
    private void fillButtonFromAddress(Button button, Address address) {
        if(address != null) {
            String buttonText = AddressToString.convert(address);
            button.setText(buttonText);
        } else {
            button.setText(getPromptForButton(button.getId()));
        }
    }

    /**
     * Via has its own prompt; From and To share the tap-to-select text.
     */
    private int getPromptForButton(int buttonId) {
        return buttonId == R.id.bVia ? R.string.booking_via_button_prompt : R.string.tapToselect;
    }

    /**
     * Rebuilds the form from the stored row. A null date shows now, a stored count also resets the
     * minus button, and notes replace the button text only when present.
     */
    private void fillFormWithBookingData() {
        if(booking.getBookingDate() != null) {
            String dateString = DateFormatter.format(booking.getBookingDate());
            bWhen.setText(dateString);
        } else {
            bWhen.setText(R.string.now);
        }
        updateAddresses();
        if(booking.getPassengers() != null) {
            setPassengersValue(booking.getPassengers());
            greyOutPassengerMinusIfNeeded(booking.getPassengers());
        }
        if(booking.getNotes() != null) {
            bNotes.setText(booking.getNotes());
        }
    }

    /**
     * Redraws all three slots together, so a change to one is safe to follow with this call.
     */
    private void updateAddresses() {
        fillButtonFromAddress(bFrom, booking.getFromAddress());
        fillButtonFromAddress(bTo, booking.getToAddress());
        fillButtonFromAddress(bVia, booking.getViaAddress());
    }

    /**
     * Any set date, any address, a count other than 1 or non-empty notes counts as edited. Default
     * addresses from the profile therefore make a fresh draft count as edited.
     */
    private boolean isBookingEditedByTheUser() {
        return areSomeBookingValuesChangedFromDefault() ||
                isPassengersValueChanged() ||
                isNotesNotEmpty();
    }

    private boolean isNotesNotEmpty() {
        return CommonUtil.isStringNotEmpty(booking.getNotes());
    }

    private boolean isPassengersValueChanged() {
        return getPassengersValue() != 1;
    }

    private boolean areSomeBookingValuesChangedFromDefault() {
        return booking.getBookingDate() != null ||
                booking.getFromAddress() != null ||
                booking.getToAddress() != null ||
                booking.getViaAddress() != null;
    }

    /**
     * Saves before the next screen starts, so PickDate, Notes and the search screens read the
     * current count and id from the row.
     */
    @Override
    protected void onPause() {
        super.onPause();

        editedBookingProvider.setEditedBookingId(booking.getId());
        booking.setPassengers(Integer.parseInt(bPassengers.getText().toString()));

        bookingDao.update(booking);
    }

    /**
     * Reloads the row by the shared id to pick up what other screens saved while this one was
     * paused, then redraws the form.
     */
    @Override
    protected void onResume() {
        super.onResume();

        bookingId = editedBookingProvider.getEditedBookingId();
        booking = bookingDao.loadDeep(bookingId);
        bookingDao.refresh(booking);
        fillFormWithBookingData();
    }

    /**
     * Runs the cleanup only when the activity is really closing, not on a configuration change, so
     * a rotation keeps the draft. An unbooked draft is deleted, the shared id cleared and both
     * databases closed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(isFinishing()) {
            if(booking.getSettingUp()) {
                bookingDao.delete(booking);
            }
            editedBookingProvider.setEditedBookingToNull();
            bookingDaoProvider.closeDb();
            addressDaoProvider.closeDb();
        }
    }
}
