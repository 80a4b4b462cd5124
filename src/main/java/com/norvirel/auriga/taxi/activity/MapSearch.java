/*
 * Lets the user pick an address by dragging a map, then saves it and attaches it to the booking
 * being edited. Each touch at a high enough zoom restarts a timer, and when the timer fires the
 * map center is reverse geocoded in the background; the result fills the address text and
 * house-number field. The first location fix centers the map once, unless the screen was opened
 * with a stored address id, which is shown instead. The shared `address` field holds the current
 * pick, and OK reads it: it validates the pick, saves it as an active address row, sets the from,
 * to or via slot chosen by the edited-booking provider, and closes.
 */
package com.norvirel.auriga.taxi.activity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.inject.Inject;
import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.taxi.database.dao.AddressDao;
import com.norvirel.auriga.taxi.database.dao.BookingDao;
import com.norvirel.auriga.taxi.database.model.Booking;
import com.norvirel.auriga.taxi.dialog.ErrorDialog;
import com.norvirel.auriga.taxi.itamizedoverlay.TrackItemizedOverlay;
import com.norvirel.auriga.taxi.model.EditedBookingProvider;
import com.norvirel.auriga.taxi.utils.AddressDaoProvider;
import com.norvirel.auriga.taxi.utils.BookingDaoProvider;
import com.norvirel.auriga.taxi.utils.CurrentLocationFinder;
import com.norvirel.auriga.taxi.utils.DaoUtils;
import com.norvirel.auriga.taxi.utils.GeoCoordinatesUtil;
import com.norvirel.auriga.taxi.utils.UserLocationItemizedOverlay;
import com.norvirel.auriga.taxi.utils.ValidatedGeocoder;
import com.norvirel.auriga.util.CommonUtil;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.util.RoboAsyncTask;

public class MapSearch extends RoboMapTrackedActivity {
    
    /**
     * Intent extra with the stored address id; onCreate reads it whenever the intent has any
     * extras at all.
     */
    public static final String EXTRA_ADDRESS_ID = "extraAddressId";
    /**
     * Zoom level applied every time the map is centered on a point.
     */
    private static final int ZOOM_START_VALUE = 17;
	public static final String NULL_ADDRESS_VAULE = "null";
	
	@Inject private BookingDaoProvider bookingDaoProvider;
	@Inject private AddressDaoProvider addressDaoProvider;
	@Inject private EditedBookingProvider editedBookingProvider;
	@Inject private CurrentLocationFinder currentLocationFinder;
	
	private Button bActionbarBack;
	private Button bOk;
    private EditText etHomeNumber;
    private TextView tvAddress;
	private ProgressBar progressCircle;

	private MapView mapView;
    private UserLocationItemizedOverlay userLocationOverlay;
	private TrackItemizedOverlay itemizedOverlay;

    
    private GeoPoint userLocationPoint;
    /**
     * Updated each time a geocode request reads the map center.
     */
    private GeoPoint currentMapCenter;
	private Timer updateTimer;
    
    /**
     * Address the OK button saves; while it is null, OK does nothing.
     */
    private Address address;
	private String fillHouseNo;
	private String noHouseNo;
	private String dragTheMap;
	private String currentLocation;
	private String outOfBounds;
	/**
	 * True until the first location fix has centered the map, or false from the start when an
	 * extra address is shown.
	 */
	private boolean zoomOnCurrentLocationUpdate = true;
    /**
     * Counts geocode requests for the debug log.
     */
    private int count;
	/**
	 * Database row for the current pick: loaded from the extra id, or found or created on save.
	 */
	private com.norvirel.auriga.taxi.database.model.Address addressEntity;
    /**
     * Static so the touch handler of the inner overlay can read the integer resources; it is set
     * in onCreate.
     */
    private static Resources resources;
    
    private LocationListener locationListener = new LocationListener() {
	    public void onLocationChanged(Location location) {
	    	
	    	if (location != null) {
	    	    
	        	userLocationPoint = GeoCoordinatesUtil.produceGeoPoint(location);
	        	
	        	if (userLocationPoint != null) {
	        	    // Removes the previous marker overlay before adding a new one, so only one
	        	    // current-location marker stays on the map.
	        	    mapView.getOverlays().remove(userLocationOverlay);
	            	displayPointOnOverlay(userLocationPoint);
	            	mapView.invalidate();
	        	} else {
		        	// With no point, a marker overlay is still added, but the old one is not
		        	// removed and the map is not redrawn.
		        	displayPointOnOverlay(userLocationPoint);
	        	}
	        	
	        	// Only the first usable fix moves the map and starts a lookup; the flag is then
	        	// cleared, so later fixes only move the marker.
	        	if(zoomOnCurrentLocationUpdate) {
	        		setCurrentMapPointingLocation(userLocationPoint);
	        		requestAddressUpdateOnCurrentlyPointedLocation();
	        		zoomOnCurrentLocationUpdate = false;
	        	}
	    }
	 }

	public void onStatusChanged(String provider, int status, Bundle extras) { }

	public void onProviderEnabled(String provider) { }

	public void onProviderDisabled(String provider) { }
	};

    private class MyTrackItemizedOverlay extends TrackItemizedOverlay {
	    public MyTrackItemizedOverlay(Drawable defaultMarker) {
	    	super(defaultMarker);
	    	// Calls populate() right after construction so the overlay is ready before it is drawn
	    	// or touched.
	    	populate();
	    }
    	
	    @Override
	    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
	    	
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					requestAddressUpdateOnCurrentlyPointedLocation();
				}
			};
	
			// Restart the delay on each touch so the address is looked up only once the map settles
			if(mapView.getZoomLevel() >= resources.getInteger(R.integer.geocoder_zoom_level)) {
				// A cancelled java.util.Timer can't take new tasks, so a fresh Timer is created
				// before scheduling. Below the geocoder zoom level, touches start no lookup at
				// all.
				updateTimer.cancel();
		    	updateTimer.purge();
		    	updateTimer = new Timer();
		    	
		    	updateTimer.schedule(timerTask, resources.getInteger(R.integer.reverse_geocoder_delay));
			}
	    	
			// The touch is still passed on, so map dragging keeps working.
			return super.onTouchEvent(event, mapView);
	    }
    }

    protected void bindResourcesToFields(){
		bActionbarBack = (Button) findViewById(R.id.bActionbarBack);
    	mapView = (MapView) findViewById(R.id.mapview);
    	etHomeNumber = (EditText) findViewById(R.id.etHomeNumber);
    	tvAddress = (TextView) findViewById(R.id.tvAddress);
	   	progressCircle = (ProgressBar) findViewById(R.id.progressCircle);
	    bOk = (Button) findViewById(R.id.bOk);
	   	
	    fillHouseNo = getResources().getString(R.string.pleaseFillHouseNo);
	   	noHouseNo = getResources().getString(R.string.noHouseNo);
	   	outOfBounds = getResources().getString(R.string.outOfBounds);
	   	dragTheMap = getResources().getString(R.string.dragTheMap);
	   	currentLocation = getResources().getString(R.string.currentLocation);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources =  getResources();
		
		setContentView(R.layout.activity_map_search);
		bindResourcesToFields();

	    mapView.setBuiltInZoomControls(true);
	    etHomeNumber.setVisibility(View.INVISIBLE);
	        	    	
    	updateTimer = new Timer();
    	
	    setListeners();
	    
	    addMyTrackItemizedOverlayToTrackMapMovement();
	    
		// Any extras, even without the id key, disable centering on the first fix and load the
		// extra address.
		if(getIntent().getExtras() != null) {
			zoomOnCurrentLocationUpdate = false;
			showExtraAddress();
			
		}
	    // A lookup at start happens when there is no address yet, or when the loaded one has no
	    // postcode, street or house number.
	    if(shouldRefreshOnStart())
	    	requestAddressUpdateOnCurrentlyPointedLocation();
	    	
	   	// Registered last, so a fix can only arrive after the views, timer and overlays exist.
	   	requestCurrentLocationUpdate();
	}
	
	private boolean shouldRefreshOnStart() {
		return address == null || ( 
				CommonUtil.isStringEmpty(address.getPostalCode()) && 
				CommonUtil.isStringEmpty(address.getThoroughfare()) && 
				CommonUtil.isStringEmpty(address.getSubThoroughfare()));
	}

	private void addMyTrackItemizedOverlayToTrackMapMovement() {
		Drawable marker=getResources().getDrawable(R.drawable.destination_marker);
	    itemizedOverlay = new MyTrackItemizedOverlay(marker);
	    mapView.getOverlays().add(itemizedOverlay);
	}

	private void showExtraAddress() {
		Long extraAddressID = getIntent().getExtras().getLong(EXTRA_ADDRESS_ID);
		if(extraAddressID != null) {
			loadAddressEntity(extraAddressID);
			setMapViewCenterToAddressEtity();
		}
	
		// Builds the label from the entity loaded above.
		String addressString = ValidatedGeocoder.buildAddressStringFromAddressEntity(addressEntity);
		
		tvAddress.setText(addressString);
		etHomeNumber.setText(addressEntity.getHouseNo());
		etHomeNumber.setVisibility(View.VISIBLE);
	}

	private void setMapViewCenterToAddressEtity() {
		// GeoPoint takes microdegrees: for example, a latitude of 51.5 becomes 51500000.
		int lat = (int) (addressEntity.getLatitude()  * 1E6);
		int lon = (int) (addressEntity.getLongitude() * 1E6);
		GeoPoint targetPoint = new GeoPoint(lat, lon);
		
		mapView.getController().setCenter(targetPoint);
		mapView.getController().setZoom(ZOOM_START_VALUE);
		// Recorded so the center is known before any geocode lookup runs.
		currentMapCenter = mapView.getMapCenter();
	}

	private void loadAddressEntity(Long extraAddressID) {
		// The database is closed right after the single load.
		addressEntity = addressDaoProvider.getAddressDao(this).load(extraAddressID);
		addressDaoProvider.closeDb();
		// Mirrors the entity into an Address, so the start-up refresh check and the OK button see
		// the stored values.
		address = new Address(Locale.getDefault());
		
		address.setLocality(addressEntity.getTownOrDistrict());
		address.setPostalCode(addressEntity.getPostCode());
		address.setThoroughfare(addressEntity.getStreetName());
		address.setSubThoroughfare(addressEntity.getHouseNo());
		address.setLatitude(addressEntity.getLatitude());
		address.setLongitude(addressEntity.getLongitude());
	}

	private void setListeners() {
    	bActionbarBack.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  	    		finish();
  			}
  		});
    	bOk.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  	    		if(address != null) { 
  	    	    	// Whatever is typed in the house-number field replaces the geocoded house
  	    	    	// number before validation.
  	    	    	address.setSubThoroughfare(etHomeNumber.getText().toString());
  	    	    	// Saves and attaches only when validation passes; otherwise the screen stays
  	    	    	// open.
  	    	    	if(validateAddress()) {
  	    	    		com.norvirel.auriga.taxi.database.model.Address currentAddress = saveCurrentAddressToFavourites();
  	    	    		addAddressToBooking(currentAddress);
  	    	    		finish();
  	    	    	}
  	    		}
  			}
  		});
    }

	private void requestCurrentLocationUpdate() {
		currentLocationFinder.setLocationListener(locationListener);
		currentLocationFinder.findBestLocation();
	}

    private boolean validateAddress() {
    	// Validation depends on which slot is being edited: the from address needs a house number,
    	// while to and via addresses always pass.
    	return editedBookingProvider.new EditedAddressTask<Boolean>() {

			@Override
			public Boolean whenFrom() {
				if(address == null)
					return true;
				
				// True when the house number is empty; the dialog is then shown and false
				// returned, which blocks saving.
				boolean allGood = ValidatedGeocoder.isGoogleAddressElementEmpty(address.getSubThoroughfare());
				if(allGood) {
					showNoHouseNoDialog();
				}
				return !allGood;
			}

			@Override
			public Boolean whenTo() {
				return true;
			}

			@Override
			public Boolean whenVia() {
				return true;
			}
    	}.execute();
	}

	private void showNoHouseNoDialog() {
		ErrorDialog dialog = new ErrorDialog(this);
    	dialog.setMessage(fillHouseNo);
    	dialog.setTitle(noHouseNo);
 	   	dialog.show();
	}
	
	protected void addAddressToBooking(final com.norvirel.auriga.taxi.database.model.Address address) {
		BookingDao bookingDao = bookingDaoProvider.getBookingDao(this);
		// Loads the edited booking; the task below sets only the slot that matches the edit mode.
		final Booking booking = bookingDao.load(editedBookingProvider.getEditedBookingId());
		
		editedBookingProvider.new EditedAddressTask<Void>(){
			public Void whenFrom() {
				booking.setFromAddress(address);
				return null;
			}

			public Void whenTo() {
				booking.setToAddress(address);
				return null;
			}

			public Void whenVia() {
				booking.setViaAddress(address);
				return null;
			}
		}.execute();
		
		// Writes the booking back after the slot is set.
		bookingDao.update(booking);
    }
	
	private com.norvirel.auriga.taxi.database.model.Address tryFindSameActiveAddressAlreadyInDatabase(Address addressToCheck) {
		// Looks for an active row (Active = "1") with the same town, postcode, street and house
		// number; the first match is reused, so picking the same place twice doesn't add a second
		// row.
		List<com.norvirel.auriga.taxi.database.model.Address> addresses = DaoUtils.queryParametrized(
				addressDaoProvider.getAddressDao(this), new String[] {
					AddressDao.Properties.TownOrDistrict.columnName,
					AddressDao.Properties.PostCode.columnName,
					AddressDao.Properties.StreetName.columnName,
					AddressDao.Properties.HouseNo.columnName,
					AddressDao.Properties.Active.columnName }, new String[] { 
						addressToCheck.getLocality(),
						addressToCheck.getPostalCode(),
						addressToCheck.getThoroughfare(),
						addressToCheck.getSubThoroughfare(),
						"1" });
		return addresses.isEmpty() ? null : addresses.get(0);
	}
	
	protected com.norvirel.auriga.taxi.database.model.Address saveCurrentAddressToFavourites() {
		if (address == null)
			return null;
		
		// The match, if there is one, becomes the entity that is updated; otherwise a new row is
		// made.
		addressEntity = tryFindSameActiveAddressAlreadyInDatabase(address);
		
		if(addressEntity == null)
			produceDefaultAddressEntity();
		
		// The entity fields are overwritten from the geocoded address, and insertOrReplace either
		// updates the matched row or inserts the new one.
		putAddressDataToAddresEntity();
		insertAddressEntityToDb();
		return addressEntity;
	}

	private void insertAddressEntityToDb() {
		AddressDao addressDao = addressDaoProvider.getAddressDao(this);
		addressDao.insertOrReplace(addressEntity);
	}

	private void putAddressDataToAddresEntity() {
		addressEntity.setHouseNo(address.getSubThoroughfare());
		addressEntity.setPostCode(address.getPostalCode());
		addressEntity.setStreetName(address.getThoroughfare());
		addressEntity.setTownOrDistrict(address.getLocality());
		addressEntity.setLatitude(address.getLatitude());
		addressEntity.setLongitude(address.getLongitude());
	}

	private void produceDefaultAddressEntity() {
		// A new row starts active and not marked as a favourite in any role.
		addressEntity = new com.norvirel.auriga.taxi.database.model.Address();
		addressEntity.setFavourite(false);
		addressEntity.setFavouriteFrom(false);
		addressEntity.setFavouriteTo(false);
		addressEntity.setActive(true);
	}
    
	protected boolean isRouteDisplayed() {
		return false;
	}

    private void requestAddressUpdateOnCurrentlyPointedLocation() {
    	// Reverse geocodes the map center in the background; the spinner is visible from the start
    	// of the task until its end, whatever the result.
    	RoboAsyncTask<ValidatedGeocoder.GeocoderResult> task = new RoboAsyncTask<ValidatedGeocoder.GeocoderResult>(this) {
		    @Override
		    protected void onPreExecute() throws Exception {
		    	progressCircle.setVisibility(View.VISIBLE);
		    	super.onPreExecute();
		    }
		    
		    @Override
		    public ValidatedGeocoder.GeocoderResult call() throws Exception {
		    	count++;
		    	Log.d("Geocoder", "Count: " + count);
		    	// The center is read when the task runs, not when it was scheduled, so a lookup
		    	// uses wherever the map is at that moment.
		    	currentMapCenter = mapView.getMapCenter();
		    	
		    	return ValidatedGeocoder.obtainAddressOfTheMapCenter(MapSearch.this, currentMapCenter);
		    }
		    
		    @Override
		    public void onSuccess(ValidatedGeocoder.GeocoderResult result) {
		    	// An out-of-bounds result is not kept, so OK can't save it. An empty result can
		    	// still let OK save it.
		    	address = result.getValidationResult() == ValidatedGeocoder.ValidationResult.OUT_OF_BOUNDS ? null : result.getAddress();
		    	// NO_ADDRESS and any unknown result reset the fields to the drag hint,
		    	// OUT_OF_BOUNDS shows the out-of-bounds text, and OK shows the address with its
		    	// house number.
		    	switch (result.getValidationResult()) {
				case NO_ADDRESS:
					backToDefaultTextFieldsValues();
					break;
				case OUT_OF_BOUNDS:
					setTextFieldsOutOfBounds();
					break;
				case OK:
					setTextFieldsFromAddress(result.getAddress());
					break;
				default:
					backToDefaultTextFieldsValues();
					break;
				}
		    }
	
			private void setTextFieldsOutOfBounds() {
				etHomeNumber.setText("");
		    	etHomeNumber.setVisibility(View.INVISIBLE);
		    	tvAddress.setText(outOfBounds);
			}
	
			private void setTextFieldsFromAddress(Address address) {
			    tvAddress.setText(ValidatedGeocoder.buildAddressStringFromAddress(address));
			    etHomeNumber.setText(address.getSubThoroughfare());
			    etHomeNumber.setVisibility(View.VISIBLE);
			}
		    
		    @Override
		    protected void onException(Exception e) throws RuntimeException {
		     if (e instanceof NullPointerException) {
		      super.onException(e);
		     } else {
		      super.onException(e);
		     }
		    }
		    
		    @Override
		    protected void onFinally() throws RuntimeException {
		     super.onFinally();
		     // Runs after success or failure, so the spinner never stays visible.
		     progressCircle.setVisibility(View.INVISIBLE);
		    }
    	};
    	task.execute();
    }

	/**
	 * Clears and hides the house number and asks the user to drag the map.
	 */
	private void backToDefaultTextFieldsValues() {
		etHomeNumber.setText("");
    	etHomeNumber.setVisibility(View.INVISIBLE);
    	tvAddress.setText(dragTheMap);
	}

	
	private void setCurrentMapPointingLocation(GeoPoint geoPoint) {
		moveMapViewToPoint(geoPoint);
	}
	
	private void displayPointOnOverlay(GeoPoint geoPoint) {
		    Drawable marker=getResources().getDrawable(R.drawable.current_location_marker);    
            // A new overlay is built on each call.
            userLocationOverlay = new UserLocationItemizedOverlay(marker,mapView);
            
		    OverlayItem overlayitem = new OverlayItem(geoPoint, currentLocation, "");
		    userLocationOverlay.addOverlay(overlayitem);
            mapView.getOverlays().add(userLocationOverlay);
	}
	
  	private void moveMapViewToPoint(GeoPoint geoPoint) {
  		MapController mapController = mapView.getController();
  		mapController.setCenter(geoPoint);
  		// Centers at once and also animates to the same point, then sets the start zoom.
  		mapController.animateTo(geoPoint);
  		mapController.setZoom(ZOOM_START_VALUE);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Cancelling the timer stops a pending lookup from firing after the screen is gone.
    	updateTimer.cancel();
    	bookingDaoProvider.closeDb();
    	addressDaoProvider.closeDb();
		currentLocationFinder.unregisterReceiver();
    }
	
}
