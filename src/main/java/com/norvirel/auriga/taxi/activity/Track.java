/*
 * Shows a live tracking screen for the booking whose id ViewedBookingIdProvider supplies, loaded
 * from the database. Pickup, vehicle and user-location markers are drawn on a map. A one-second
 * timer started in onResume and cancelled in onPause counts ticks and starts a booking-service
 * status request every refresh interval. It skips ticks while a request is in flight. Each
 * response saves a changed status to the database. A DESPATCHED booking gets its vehicle redrawn
 * and the map re-spanned; any other status shows a message and stops the timer. Bookings that
 * FakeBooking flags take simulated positions and status, and use the test refresh interval.
 */
package com.norvirel.auriga.taxi.activity;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.inject.Inject;
import com.norvirel.auriga.booking.ksoap.model.BookingStatus;
import com.norvirel.auriga.booking.ksoap.model.BookingStatusExtended;
import com.norvirel.auriga.booking.ksoap.model.Position;
import com.norvirel.auriga.booking.ksoap.model.VehicleInformation;
import com.norvirel.auriga.taxi.BookingService;
import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.taxi.database.dao.BookingDao;
import com.norvirel.auriga.taxi.database.model.Booking;
import com.norvirel.auriga.taxi.itamizedoverlay.TrackItemizedOverlay;
import com.norvirel.auriga.taxi.model.ViewedBookingIdProvider;
import com.norvirel.auriga.taxi.model.testing.FakeBooking;
import com.norvirel.auriga.taxi.utils.BookingDaoProvider;
import com.norvirel.auriga.taxi.utils.CurrentLocationFinder;
import com.norvirel.auriga.taxi.utils.GeoCoordinatesUtil;
import com.norvirel.auriga.taxi.utils.UserLocationItemizedOverlay;
import com.norvirel.auriga.util.CommonUtil;
import com.norvirel.auriga.util.customization.CustomizationSettings;
import com.norvirel.auriga.util.customization.Settings;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Track extends RoboMapTrackedActivity
{
	/**
	 * Tick period of the timer. It drives both the "Waiting" label and the countdown to the next
	 * status request.
	 */
	private final static int TIMER_INTERVAL_IN_MS = 1000;

	private Booking booking;
	private Drawable vehicleDrawable;
	private Drawable pickupDrawable;
	/**
	 * Holds the item most recently generated, whether pickup or vehicle.
	 */
	private OverlayItem vehicleItem;

	private Button bActionbarBack;
	private ProgressBar pbRefreshing;
	private TextView tvCabDetails;
	private TextView tvRefreshing;
	private TextView tvTrackStatus;
	private TextView tvMiddleMessage;

	private Timer timer;
	/**
	 * Counts ticks modulo the refresh interval; a request fires on a tick where it is 0.
	 */
	private int currentWaitingTime = 0;
	/**
	 * Non-null while a status request is in flight. timerFired ignores ticks then, so the
	 * countdown pauses until onFinally clears it.
	 */
	private BookingService.GetStatusExtendedAsyncCall getVehicleInformationTask;
	/**
	 * Read from customization settings and used as a modulus in timerFired. A zero value would
	 * throw ArithmeticException there.
	 */
	private int PROD_REFRESH_TIME_IN_SEC;
	private int TEST_REFRESH_TIME_IN_SEC;
	
	@Inject private BookingDaoProvider bookingDaoProvider;
	private BookingDao bookingDao;

	private MapView mapView;
	private List<Overlay> mapOverlays;
	/**
	 * Kept so the previous vehicle overlay can be removed before a new one is added.
	 */
	private TrackItemizedOverlay vehicleLocationOverlay;
	private UserLocationItemizedOverlay userLocationOverlay;
	private GeoPoint pickupPosition;
	/**
	 * Stays null until the first location fix arrives.
	 */
	private GeoPoint userPosition;
	private GeoPoint vehiclePosition;

	@Inject private CurrentLocationFinder currentLocationFinder;
	private String currentLocation;
	
	@Inject private BookingService bookingService;
	/**
	 * Created only when the booking is flagged as fake; it is null otherwise.
	 */
	private FakeBooking fakeBooking;
	@Inject private ViewedBookingIdProvider viewedBookingProvider;
	
	protected void bindResourcesToFields()
	{
		bActionbarBack = (Button) findViewById(R.id.bActionbarBack);
		
		tvCabDetails = (TextView) findViewById(R.id.tvCabDetails);
		tvTrackStatus = (TextView) findViewById(R.id.tvTrackStatus);
		tvMiddleMessage = (TextView) findViewById(R.id.tvMiddleMessage);
		tvRefreshing = (TextView) findViewById(R.id.tvRefreshing);
		pbRefreshing = (ProgressBar) findViewById(R.id.pbRefreshing);
		mapView = (MapView) findViewById(R.id.mapview);
		currentLocation = getResources().getString(R.string.currentLocation);
		
		CustomizationSettings cs = Settings.getInstance().getSettings();
		PROD_REFRESH_TIME_IN_SEC = cs.getProdTrackRefreshIntervalInSeconds();
		TEST_REFRESH_TIME_IN_SEC = cs.getTestTrackRefreshIntervalInSeconds();
		
		vehicleDrawable = getResources().getDrawable(R.drawable.taxi_marker);
		pickupDrawable = getResources().getDrawable(R.drawable.destination_marker);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_track);
		
		bindResourcesToFields();
		
		// Only the message is visible at first. The map stays hidden until a validated response
		// arrives.
		tvMiddleMessage.setVisibility(View.VISIBLE);
		pbRefreshing.setVisibility(View.INVISIBLE);
		tvRefreshing.setVisibility(View.INVISIBLE);
		mapView.setVisibility(View.INVISIBLE);
		mapView.setBuiltInZoomControls(true);
		
		mapOverlays = mapView.getOverlays();
		generateVehicleItemizedOverlay();

		setListeners();
		
		// The DAO must exist before loadBookingFromDB, and the booking must load because its
		// pickup coordinates are read next.
		bookingDao = bookingDaoProvider.getBookingDao(this);
		
		loadBookingFromDB();
		
		Position position = new Position();
		position.setLatitude(booking.getFromAddress().getLatitude());
		position.setLongitude(booking.getFromAddress().getLongitude());
		pickupPosition = GeoCoordinatesUtil.produceGeoPoint(position);
		drawPickupPositionOnMap(pickupPosition);
		requestCurrentLocationUpdate();
		
		Position from = new Position();
		from.setLatitude(booking.getFromAddress().getLatitude());
		from.setLongitude(booking.getFromAddress().getLongitude());
		
		// A fake booking starts the vehicle at the simulator's start position. Otherwise the
		// vehicle sits at the pickup point until a DESPATCHED response gives its real position.
		if(FakeBooking.isSubjectToFake(booking))
		{
			fakeBooking = new FakeBooking(from);
			vehiclePosition = GeoCoordinatesUtil.produceGeoPoint(fakeBooking.getStartingPosition());
		}
		else
		{
			vehiclePosition = GeoCoordinatesUtil.produceGeoPoint(from);
		}
		
		// The first request is sent at once. Timer ticks that arrive while it runs are skipped,
		// because getVehicleInformationTask is set.
		refreshBookingStatus();
	}
	
	private LocationListener locationListener = new LocationListener()
	{
		// Each fix replaces the user-location overlay: the old one is removed, a new one is added,
		// and the map is re-spanned to fit pickup, vehicle and user.
		public void onLocationChanged(Location location)
		{
			if (location != null)
			{
				userPosition = GeoCoordinatesUtil.produceGeoPoint(location);

				if (userPosition != null)
				{
					mapOverlays.remove(userLocationOverlay);
					displayPointOnOverlay(userPosition);

					mapView.invalidate();
				} 
				else
				{
					displayPointOnOverlay(userPosition);
				}
				spanMapBetweenMapPoints();
			}
		}
		
		public void onProviderDisabled(String provider)
		{
		}

		public void onProviderEnabled(String provider)
		{
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
	};

	private void requestCurrentLocationUpdate()
	{
		// The listener is registered before the search starts so the first fix is not missed.
		// onDestroy unregisters the finder.
		currentLocationFinder.setLocationListener(locationListener);
		currentLocationFinder. findBestLocation();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// A cancelled java.util.Timer cannot schedule again, so startRefreshingTimer creates a new
		// Timer on every resume.
		startRefreshingTimer();
	}
	
	private void loadBookingFromDB()
	{
		booking = bookingDao.load(viewedBookingProvider.getViewedBookingId());
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		stopRefreshingTimer();
	}

	private void stopRefreshingTimer()
	{
		// Also called from updateDisplay once the booking is no longer despatched. Polling then
		// stays off until the next onResume.
		timer.cancel();
	}

	private void setListeners()
	{
		bActionbarBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Track.this.finish();
			}
		});
	}

	@Override
	protected boolean isRouteDisplayed()
	{
		return false;
	}
	
	private void startRefreshingTimer()
	{
		timer = new Timer();
		// TimerTask runs on the timer's background thread, so each tick is posted to the UI thread
		// because timerFired changes views. The first tick comes after 1 ms, then every second.
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						timerFired();
					}
				});
			}
		}, 1, TIMER_INTERVAL_IN_MS);
	}

	private void timerFired()
	{
		if (getVehicleInformationTask == null)
		{
			// The dot count cycles through 0 to 3 as the tick counter advances.
			String labelText = CommonUtil.addNCharacters("Waiting", '.', currentWaitingTime % 4);
			tvRefreshing.setText(labelText);
			tvRefreshing.setVisibility(View.VISIBLE);
			
			// Example: an interval of 5 gives counter values 0 (request), 1, 2, 3, 4, 0 (request),
			// so a request goes out about every 5 seconds plus the time each request takes. An
			// interval of 1 keeps the counter at 0, so a request starts on the first tick after
			// the last one ends.
			int refreshTimeInSeconds = FakeBooking.isSubjectToFake(booking) ? TEST_REFRESH_TIME_IN_SEC : PROD_REFRESH_TIME_IN_SEC;
			if (currentWaitingTime == 0)
			{
				refreshBookingStatus();
			}
			currentWaitingTime = ((currentWaitingTime + 1) % refreshTimeInSeconds);
		}
	}

	private void refreshBookingStatus()
	{
		// serviceId is the booking's identifier sent to the booking service; each call builds a
		// new task bound to this activity.
		getVehicleInformationTask = bookingService.new GetStatusExtendedAsyncCall(this, booking.getServiceId())
		{
			@Override
			protected void onPreExecute() throws Exception
			{
				super.onPreExecute();
				
				tvRefreshing.setText(R.string.resfreshing);
				tvRefreshing.setVisibility(View.VISIBLE);
				pbRefreshing.setVisibility(View.VISIBLE);
			}

			@Override
			public void requestFailed(String errorDescription)
			{
				// On failure the map is left as it was, and the service's error text is shown in
				// place of the cab details.
				tvTrackStatus.setText(R.string.general_error);
				tvTrackStatus.setVisibility(View.VISIBLE);
				tvCabDetails.setText(errorDescription);
			}

			@Override
			public void gotValidatedResponse(BookingStatusExtended result)
			{
				pbRefreshing.setVisibility(View.INVISIBLE);
				// The map is shown before gotExtendedStatus, which hides it again for any status
				// other than DESPATCHED.
				mapView.setVisibility(View.VISIBLE);
				
				gotExtendedStatus(result);
			}

			@Override
			protected void onFinally() throws RuntimeException
			{
				tvRefreshing.setVisibility(View.INVISIBLE);
				pbRefreshing.setVisibility(View.INVISIBLE);
				
				// Clearing the task here, after success or failure, lets the next timer tick
				// continue the countdown.
				getVehicleInformationTask = null;
			}
		};
		getVehicleInformationTask.execute();
	}

	private void gotExtendedStatus(BookingStatusExtended statusExtended)
	{
		BookingStatus status = statusExtended.getStatus();
		// The stored status is the enum name, so valueOf maps it back. The row is written only
		// when the server's status differs.
		if(status != BookingStatus.valueOf(booking.getStatus()))
		{
			booking.setStatus(status.name());
			bookingDao.update(booking);
		}
		
		// A fake booking shows the simulator's position, status and description. The server's
		// status is still saved above.
		if(FakeBooking.isSubjectToFake(booking))
		{
			vehiclePosition = GeoCoordinatesUtil.produceGeoPoint(fakeBooking.getCurrentPosition());
			updateDisplay(fakeBooking.getCurrentStatus(), fakeBooking.getCarDescription());
		}
		else 
		if(status == BookingStatus.DESPATCHED)
		{
			VehicleInformation vehicle = statusExtended.getVehicle();
			String carDescription = vehicle.getVehicleDescription();
			
			vehiclePosition = GeoCoordinatesUtil.produceGeoPoint(vehicle.getPosition());
			updateDisplay(status, carDescription);
		}
		else
		{
			updateDisplay(status, null);
		}
	}

	private void updateDisplay(final BookingStatus status, final String vehicleDescription)
	{
		// Any status other than DESPATCHED stops polling and hides the map.
		if(status != BookingStatus.DESPATCHED)
		{
			stopRefreshingTimer();

			mapView.setVisibility(View.GONE);
		}
		
		if (status == BookingStatus.DESPATCHED)
		{
			if(CommonUtil.isStringNotEmpty(vehicleDescription))
			{
				tvTrackStatus.setText(R.string.trackingCab);
				tvCabDetails.setText(vehicleDescription);
			}
			else
			{
				tvTrackStatus.setText(R.string.trackingYourCab);
				tvCabDetails.setText("");
			}
			
			tvTrackStatus.setVisibility(View.VISIBLE);
			tvMiddleMessage.setVisibility(View.GONE);
			mapView.setVisibility(View.VISIBLE);
			
			drawVehiclePositionOnMap(vehiclePosition);
			
			spanMapBetweenMapPoints();
		}
		else
		{
			// Statuses other than DONE, CANCELLED and BOOKED keep whatever middle message was
			// already set.
			switch (status)
			{
			case DONE:
				tvMiddleMessage.setText(R.string.track_middle_message_not_despatched_but_done);
				break;
			case CANCELLED:
				tvMiddleMessage.setText(R.string.track_middle_message_not_despatched_but_cancelled);
				break;
			case BOOKED:
				tvMiddleMessage.setText(R.string.track_middle_message_not_despatched_but_booked);
				break;
			default:
				break;
			}
			
			mapView.setVisibility(View.GONE);
			tvMiddleMessage.setVisibility(View.VISIBLE);
			tvTrackStatus.setVisibility(View.INVISIBLE);
		}
	}

	private void drawPickupPositionOnMap(GeoPoint position)
	{
		addPositionToNewItemizedOverlay(position);
		mapView.invalidate();
	}

	private void drawVehiclePositionOnMap(GeoPoint position)
	{
		// The previous vehicle marker is removed first, so only the newest vehicle position is
		// drawn.
		mapOverlays.remove(vehicleLocationOverlay);
		addPositionToNewItemizedOverlay(position);
		mapView.invalidate();
	}

	private void addPositionToNewItemizedOverlay(GeoPoint position)
	{
		TrackItemizedOverlay itemizedOverlay = generateItemizedOverlayWithItem(position);
		mapOverlays.add(itemizedOverlay);
	}

	private TrackItemizedOverlay generateItemizedOverlayWithItem(GeoPoint position)
	{
		vehicleItem = generateOverlayItem(position);
		
		TrackItemizedOverlay itemizedOverlay;
		// The overlay kind is chosen by comparing with the pickup point. A vehicle exactly at
		// pickup would get the pickup marker and leave vehicleLocationOverlay unchanged.
		if (position.equals(pickupPosition))
		{
			itemizedOverlay = generatePickupItemizedOverlay();
		}
		else
		{
			itemizedOverlay = generateVehicleItemizedOverlay();
			vehicleLocationOverlay = itemizedOverlay;
		}
		
		itemizedOverlay.addOverlay(vehicleItem);
		
		return itemizedOverlay;
	}

	private OverlayItem generateOverlayItem(GeoPoint position)
	{
		return new OverlayItem(position, "", "");
	}

	private TrackItemizedOverlay generatePickupItemizedOverlay()
	{
		return new TrackItemizedOverlay(pickupDrawable);
	}

	private TrackItemizedOverlay generateVehicleItemizedOverlay()
	{
		return new TrackItemizedOverlay(vehicleDrawable);
	}
	
	private void displayPointOnOverlay(GeoPoint point)
	{
		// Builds a new overlay each time; the location listener removes the earlier one before
		// calling this.
		Drawable drawable = getResources().getDrawable(R.drawable.current_location_marker);
		userLocationOverlay = new UserLocationItemizedOverlay(drawable, mapView);
	
		OverlayItem overlayitem = new OverlayItem(point, currentLocation, "");
	
		userLocationOverlay.addOverlay(overlayitem);
	
		mapOverlays.add(userLocationOverlay);
	}
	
	private void spanMapBetweenMapPoints()
	{
		MapController controller = mapView.getController();
		// The span covers pickup, vehicle and user positions. The map zooms to fit them, then
		// animates to their centre.
		GeoCoordinatesUtil.Span span = GeoCoordinatesUtil.span(pickupPosition, vehiclePosition, userPosition);
		controller.zoomToSpan(span.latitudeSpan, span.longitudeSpan);
		controller.animateTo(span.center);
		mapView.invalidate();
	}
	
	@Override
    protected void onDestroy()
    {
		super.onDestroy();
		bookingDaoProvider.closeDb();
		// Releases the database and the location finder registered in
		// requestCurrentLocationUpdate.
		currentLocationFinder.unregisterReceiver();
    }
}
