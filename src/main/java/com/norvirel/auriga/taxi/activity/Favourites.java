/*
 * Lists saved addresses in a sticky-header list and acts on a tapped row in one of two modes,
 * chosen by the RUN_MODE intent extra. onCreate binds views and strings, gets the address DAO,
 * reads the mode, then loads a cursor of active or hidden addresses, favourites first, into a
 * FavouritesCursorAdapter. In booking mode a tap writes the address id into the booking being
 * edited and closes the screen. In profile mode a tap opens an options dialog. Its choice updates
 * address flags and the profile's default from/to ids, then the list is reloaded. onDestroy closes
 * the last cursor and both databases.
 */
package com.norvirel.auriga.taxi.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.emilsjolander.components.StickyListHeaders.StickyListHeadersListView;
import com.google.inject.Inject;
import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.taxi.adapter.FavouritesCursorAdapter;
import com.norvirel.auriga.taxi.database.dao.AddressDao;
import com.norvirel.auriga.taxi.database.dao.BookingDao;
import com.norvirel.auriga.taxi.database.model.Address;
import com.norvirel.auriga.taxi.database.model.Booking;
import com.norvirel.auriga.taxi.dialog.FavouriteOptionsDialog;
import com.norvirel.auriga.taxi.dialog.FavouriteOptionsDialog.FavouriteOptionsItemId;
import com.norvirel.auriga.taxi.dialog.TwoOptionDialog;
import com.norvirel.auriga.taxi.model.EditedBookingProvider;
import com.norvirel.auriga.taxi.model.ProfileData;
import com.norvirel.auriga.taxi.utils.AddressDaoProvider;
import com.norvirel.auriga.taxi.utils.BookingDaoProvider;

public class Favourites extends RoboTrackedActivity {
	
	/* Collaborators */
	private AddressDao addressDao;
	@Inject
	private ProfileData profileData;
	@Inject
	private AddressDaoProvider addressDaoProvider;
	@Inject
	private BookingDaoProvider bookingDaoProvider;
	@Inject
	private EditedBookingProvider editedBookingProvider;
	
	/* Configuration */
	private RunMode runMode;
	/**
	 * The starting intent must carry a RunMode under this key, because retrieveExtraData reads
	 * extras and runMode without null checks.
	 */
	public static final String RUN_MODE = "RUN_MODE";
	private String favouriteDialogMsg;
	private String recentDialogMsg;
	private String favouriteAndRecentDialogTitle;
	
	/* Resources */
	private StickyListHeadersListView stickyList;
	private Button bActionbarBack;
	private TextView tvActivityName;

	
	/**
	 * CALLED_FROM_BOOKING installs the booking-selection click listener and booking labels; any
	 * other value gets the manage-favourites listener and profile labels.
	 */
	public enum RunMode{CALLED_FROM_BOOKING, CALLED_FROM_PROFILE};
	
	/**
	 * Must run after setContentView, since findViewById searches the inflated layout; it also
	 * caches the dialog title and messages used for every dialog.
	 */
	protected void bindResourcesToFields() {
		stickyList=(StickyListHeadersListView)findViewById(R.id.stickyListFavourites);
		bActionbarBack=(Button) findViewById(R.id.bActionbarBack);
		tvActivityName=(TextView)findViewById(R.id.tvActivityName);
		
		favouriteDialogMsg=getResources().getString(R.string.favouriteAddressDialogMsg);
		recentDialogMsg=getResources().getString(R.string.recentAddressDialogMsg);
		favouriteAndRecentDialogTitle=getResources().getString(R.string.favouriteAndRecentAddressDialogTitle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favourites);
		bindResourcesToFields();
		
		// The DAO must exist before the list loads, because the query uses its table name and the
		// click listeners read and update through it.
		addressDao=addressDaoProvider.getAddressDao(this);
		
		// The mode must be read first, because setListAdapter uses runMode to choose which
		// item-click listener to install.
		retrieveExtraData();
		loadListDataToView();
	}

	/**
	 * Runs on create and again after every dialog option, so each database change is shown by a
	 * fresh query and a new adapter.
	 */
	private void loadListDataToView() {
		Cursor cursor=produceDataToBePresentedCursor();
		setListAdapter(cursor);
		setListeners(cursor);
	}

	private Cursor produceDataToBePresentedCursor() {
		// Descending order on the Favourite column puts rows with the flag at 1 before rows at 0,
		// so favourites come before recent addresses.
		String orderBy=AddressDao.Properties.Favourite.columnName+" DESC";
		// deleteAddress only clears Active, so a deleted row leaves this list unless its Hidden
		// column is 1.
		String selection=AddressDao.Properties.Active.columnName+" = 1 OR "+AddressDao.Properties.Hidden.columnName+" = 1";
		
		// A null column list returns every column in table order, which readEntity(cursor, 0) in
		// the profile listener relies on.
		return addressDaoProvider.getSQLiteDatabase().query(addressDao.getTablename(),
				null,
				selection,
				null,
				null,
				null,
				orderBy);
	}

	private void retrieveExtraData() {
		runMode=(RunMode) getIntent().getExtras().getSerializable(RUN_MODE);
		if(runMode.equals(RunMode.CALLED_FROM_BOOKING)){
			bActionbarBack.setText(R.string.bookACab);
			tvActivityName.setText(R.string.favourites);
		}else{
			bActionbarBack.setText(R.string.profile);
			tvActivityName.setText(R.string.manageFavourites);
		}
	}
	
	/**
	 * The back button only finishes; row taps are wired in setListAdapter, because that listener
	 * depends on runMode.
	 */
	private void setListeners(Cursor cursor){
		bActionbarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Favourites.this.finish();
			}
		});

	}

	private void setListAdapter(Cursor cursor) {
		// The cursor of the adapter being replaced is closed; the last one is closed in onDestroy.
		if(stickyList.getAdapter()!=null){
			((FavouritesCursorAdapter)stickyList.getAdapter()).getCursor().close();
		}
		FavouritesCursorAdapter adapter=new FavouritesCursorAdapter(this,cursor);
		stickyList.setAdapter(adapter);
		// setOnItemClickListener replaces any earlier listener, so repeated reloads never stack
		// handlers.
		if(runMode.equals(RunMode.CALLED_FROM_BOOKING)){
			setOnItemClickListenerForAddressSelection();
		}else{
			setOnItemClickListenerForFavouritesActivitySelection();
		}
	}
	
	private void setOnItemClickListenerForFavouritesActivitySelection() {
		stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// For a cursor adapter, getItem returns the shared cursor moved to this row, so
				// readEntity builds the Address from that row.
				Cursor cursor = (Cursor) parent.getAdapter().getItem(pos);
				final Address selectedAddress=addressDao.readEntity(cursor, 0);
				// The row's favourite, default-from and default-to flags go to the dialog; the
				// favourite flag also chooses the favourite or recent message.
				FavouriteOptionsDialog  dialog=generateDialogForRecentOrFavouriteAddress(selectedAddress.getFavourite(),selectedAddress.getFavouriteFrom(),selectedAddress.getFavouriteTo());
				dialog.setSelectionListener(new TwoOptionDialog.SelectionListener() {
					@Override
					public void selectedOption(int optionSelected) {
						runSelectedOption(optionSelected,selectedAddress);
					}
				});
				dialog.show();
			}
		});
	
	}

	private FavouriteOptionsDialog generateDialogForRecentOrFavouriteAddress(
			boolean isFavourite,boolean isDefaultFrom,boolean isDefaultTo) {
		FavouriteOptionsDialog dialog=new FavouriteOptionsDialog(this,isFavourite,isDefaultFrom,isDefaultTo);
		dialog.setTitle(favouriteAndRecentDialogTitle);
		setUpDialogProperMessageTxt(dialog,isFavourite);
		return dialog;
	}

	/**
	 * Every branch ends in a reload. For SET_FROM_DEFAULT the previous default loses its
	 * favouriteFrom flag first, then the chosen address gains it. If it was already the default,
	 * it is cleared and then set again, and ends up set.
	 */
	private void runSelectedOption(int optionSelected,Address address) {
		switch (optionSelected) {
		case FavouriteOptionsItemId.SET_FROM_DEFAULT:
			unsetCurrentDefaultFromAddress();
			setCurrentDefaultFromAddress(address);
			break;
		case FavouriteOptionsItemId.UNSET_FROM_DEFAULT:
			unsetCurrentFromAddress(address);
			break;
		case FavouriteOptionsItemId.SET_TO_DEFAULT:
			unsetCurrentDefaultToAddress();
			setCurrentDefaultToAddress(address);
			break;
		case FavouriteOptionsItemId.UNSET_TO_DEFAULT:
			unsetCurrentToAddress(address);
			break;
		case FavouriteOptionsItemId.ADD_AS_FAVOURITE:
			setAddressAsFavourite(address);
			break;
		case FavouriteOptionsItemId.DELETED:
			// Profile defaults pointing at this address are reset to NO_VALUE before the soft delete, so
			// no deleted address remains a default.
			unsetDefaultToFromAddressIfDeleted(address);
			deleteAddress(address);
			break;
		// An unknown option id changes nothing, but the list is still reloaded.
		default:
			break;
		}
		loadListDataToView(); //reload data onto screen
	}

	/**
	 * Clears favouriteTo on the address whose id the profile holds as default To; the profile id
	 * is left for setCurrentDefaultToAddress to overwrite right after.
	 */
	private void unsetCurrentDefaultToAddress() {
		long toDefaultAddressId = profileData.getDefaultToAddressId();
		// NO_VALUE means no default is set; the unset methods write the same value.
		if(toDefaultAddressId!=ProfileData.NO_VALUE){
			Address address=addressDao.load(toDefaultAddressId);
			address.setFavouriteTo(false);
			addressDao.update(address);
		}
	}

	private void unsetCurrentDefaultFromAddress() {
		long fromDefaultAddressId = profileData.getDefaultFromAddressId();
		if(fromDefaultAddressId!=ProfileData.NO_VALUE){
			Address address=addressDao.load(fromDefaultAddressId);
			address.setFavouriteFrom(false);
			addressDao.update(address);
		}
	}

	/**
	 * Both defaults are checked: if address 7 is the default From and the default To, both profile
	 * ids become NO_VALUE.
	 */
	private void unsetDefaultToFromAddressIfDeleted(Address address) {
		long addressId=address.getId();
		long currentDefaultFromId=profileData.getDefaultFromAddressId();
		long currentDefaultToId=profileData.getDefaultToAddressId();
		unsetIfNecessaryDefaultFrom(addressId, currentDefaultFromId);
		unsetIfNecessaryDefaultTo(addressId, currentDefaultToId);
	}

	private void unsetIfNecessaryDefaultTo(long addressId,
			long currentDefaultToId) {
		if(addressId==currentDefaultToId){
			profileData.setDefaultToAddressId(ProfileData.NO_VALUE);
		}
	}

	private void unsetIfNecessaryDefaultFrom(long addressId,
			long currentDefaultFromId) {
		if(addressId==currentDefaultFromId){
			profileData.setDefaultFromAddressId(ProfileData.NO_VALUE);
		}
	}

	private void setAddressAsFavourite(Address address) {
		address.setFavourite(true);
		addressDao.update(address);
	}

	/**
	 * A soft delete: the row stays in the table with Active set to false.
	 */
	private void deleteAddress(Address address) {
		address.setActive(false);
		addressDao.update(address);
	}

	/**
	 * Keeps the address a favourite while removing its To role, and the profile then has no
	 * default To.
	 */
	private void unsetCurrentToAddress(Address address) {
		address.setFavourite(true);
		address.setFavouriteTo(false);
		addressDao.update(address);
		profileData.setDefaultToAddressId(ProfileData.NO_VALUE);
	}

	/**
	 * Making an address the default To also makes it a favourite, and stores its id so a later
	 * unsetCurrentDefaultToAddress can find it.
	 */
	private void setCurrentDefaultToAddress(Address address) {
		address.setFavourite(true);
		address.setFavouriteTo(true);
		addressDao.update(address);
		profileData.setDefaultToAddressId(address.getId());
	}

	private void unsetCurrentFromAddress(Address address) {
		address.setFavourite(true);
		address.setFavouriteFrom(false);
		addressDao.update(address);
		profileData.setDefaultFromAddressId(ProfileData.NO_VALUE);
	}

	/**
	 * Mirrors setCurrentDefaultToAddress for the From role and the profile's default From id.
	 */
	private void setCurrentDefaultFromAddress(Address address) {
		address.setFavourite(true);
		address.setFavouriteFrom(true);
		addressDao.update(address);
		profileData.setDefaultFromAddressId(address.getId());
	}

	private void setUpDialogProperMessageTxt(FavouriteOptionsDialog dialog,
			boolean isFavourite) {
		if(isFavourite){
			dialog.setMessage(favouriteDialogMsg);
		}else{
			dialog.setMessage(recentDialogMsg);
		}
	}

	/**
	 * The id comes from the row's tvAddressId text. Long.decode reads it as decimal, but a leading
	 * 0 would make it octal and 0x or # would make it hex.
	 */
	private void setOnItemClickListenerForAddressSelection() {
		stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView addressIdTextView=(TextView) (view.findViewById(R.id.tvAddressId));
				final Long addressID=Long.decode(addressIdTextView.getText().toString());
				final BookingDao bookingDao=bookingDaoProvider.getBookingDao(Favourites.this);
				// The booking being edited is loaded by the id held in editedBookingProvider, and
				// the address id is written into it.
				final Booking booking=bookingDao.load(editedBookingProvider.getEditedBookingId());
				// Each callback writes the id into one slot of the booking (via, to or from). The
				// bookingDao.update call after execute saves whatever slot was changed.
				editedBookingProvider.new EditedAddressTask<Void>(){

					@Override
					public Void whenVia() {
						booking.setViaAddressId(addressID);
						return null;
					}

					@Override
					public Void whenTo() {
						booking.setToAddressId(addressID);
						return null;
					}

					@Override
					public Void whenFrom() {
						booking.setFromAddressId(addressID);
						return null;
					}
				}.execute();
				bookingDao.update(booking);
				finish();
			}
		});
	
	}
	
	/**
	 * Closes the cursor of the adapter still attached, then the booking and address databases it
	 * and the DAOs used.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((FavouritesCursorAdapter)stickyList.getAdapter()).getCursor().close();
		bookingDaoProvider.closeDb();
		addressDaoProvider.closeDb();
	}
}
