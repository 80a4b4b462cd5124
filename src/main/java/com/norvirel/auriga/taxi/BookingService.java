/*
 * Runs the booking webservice requests (book, cancel, status and extended status) as background
 * tasks that share one webservice client and one authentication session. The constructor builds a
 * SOAP transport, a reconnecting client and the service around a single Authentication object.
 * Each task's call() goes through executeWithLogin, which logs in with the injected credentials
 * when there is no session and repeats the request if the session turns out to be invalid. A
 * result then passes the task's validateResult before it reaches gotValidatedResponse, and any
 * failure is reduced to a message for requestFailed. Callers subclass the nested task types to
 * supply those two callbacks.
 */
package com.norvirel.auriga.taxi;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.norvirel.auriga.booking.ksoap.model.BookingResult;
import com.norvirel.auriga.booking.ksoap.model.BookingStatus;
import com.norvirel.auriga.booking.ksoap.model.BookingStatusExtended;
import com.norvirel.auriga.booking.ws.AurigaWebservice;
import com.norvirel.auriga.booking.ws.Authentication;
import com.norvirel.auriga.booking.ws.BookingParamsBuilder;
import com.norvirel.auriga.booking.ws.Credentials;
import com.norvirel.auriga.booking.ws.WebserviceReconnectingClient;
import com.norvirel.auriga.booking.ws.WebserviceSimpleClient;
import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceException;
import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceNotAuthenticatedException;
import com.norvirel.auriga.booking.ws.exceptions.AurigaWebserviceXMLException;
import com.norvirel.auriga.taxi.database.model.Booking;
import com.norvirel.auriga.taxi.model.ProfileData;
import com.norvirel.auriga.util.CommonUtil;
import com.norvirel.auriga.util.CommunicationSettingsProvider;
import com.norvirel.auriga.util.customization.CustomizationSettings;
import com.norvirel.auriga.util.customization.Settings;

import java.util.List;

import org.ksoap2.transport.HttpTransportSE;

import roboguice.util.RoboAsyncTask;

@Singleton
public class BookingService {

	/**
	 * Number of extra attempts allowed after a not-authenticated failure, so a request runs at
	 * most four times.
	 */
	private static final int INVALID_SESSION_REPETITION_COUNT = 3;

	private AurigaWebservice service;
	private Authentication authentication;
	/**
	 * Kept as a field so loginIfNeccessary can point it at the credentials URL before each login.
	 */
	private HttpTransportSE transport;

	@Inject
	private CommunicationSettingsProvider configurationProvider;

	/**
	 * Field injection runs after this constructor, so createObjects must not touch
	 * configurationProvider; only later login calls read it.
	 */
	public BookingService() {
		createObjects();
	}

	private void createObjects() {
		service = new AurigaWebservice();
		authentication = new Authentication();

		// The transport starts at the production URL from the customization settings;
		// loginIfNeccessary later replaces it with the URL in the current credentials.
		CustomizationSettings cs = Settings.getInstance().getSettings();
		transport = new HttpTransportSE(cs.getWSProdUrl());
		WebserviceSimpleClient client = new WebserviceSimpleClient(transport);

		WebserviceReconnectingClient reconnectingClient = new WebserviceReconnectingClient(5);
		// The same Authentication instance goes to both the reconnecting client and the service,
		// so a session lost or gained through one is seen by the other and by loginIfNeccessary.
		reconnectingClient.setAuthentication(authentication);
		reconnectingClient.setClient(client);

		service.setAuthentication(authentication);
		service.setClient(reconnectingClient);
	}

	private void loginIfNeccessary() throws AurigaWebserviceException {
		if (!authentication.isAuthenticated()) {
			Credentials currentCredentials = configurationProvider.getCredentials();
			String deviceId = configurationProvider.getDeviceId();
			// The URL is set before login so that the login request and every call after it go to
			// the server named in the credentials.
			transport.setUrl(currentCredentials.getUrl());
			service.login(currentCredentials, deviceId);
		}
	}

	/**
	 * Marks the shared session as lost, so the next request through executeWithLogin logs in again
	 * first.
	 */
	public void cleanAuthentication() {
		authentication.lostAuthentication();
	}

	/**
	 * Logs in before each attempt while there is no session. Retries only on
	 * AurigaWebserviceNotAuthenticatedException, so a lost session logs in again. Any other
	 * exception propagates at once, and the last not-authenticated exception is rethrown.
	 */
	private <T> T executeWithLogin(ParameterlessDelegate<T> method)
			throws AurigaWebserviceException {
		// Trace: attempts one to three fail and raise counter to 3; the fourth failure finds
		// counter at 3 and rethrows, so there are four attempts in all.
		int counter = 0;
		while (true) {
			try {
				loginIfNeccessary();
				return method.execute();
			} catch (AurigaWebserviceNotAuthenticatedException e) {
				if (counter >= INVALID_SESSION_REPETITION_COUNT)
					throw e;
				counter++;
			}
		}
	}

	/**
	 * Base class for the request tasks. The result of call() reaches onSuccess, where
	 * validateResult throws on a bad value, so gotValidatedResponse only ever receives accepted
	 * results.
	 */
	private abstract class AbstractAurigaAsyncCall<T> extends RoboAsyncTask<T> {
		protected AbstractAurigaAsyncCall(Context context) {
			super(context);
		}

		@Override
		protected final void onSuccess(T result) throws Exception {
			validateResult(result);
			gotValidatedResponse(result);
		}

		@Override
		protected final void onException(Exception e)
				throws RuntimeException {
			super.onException(e);
			// XML exceptions report an empty message. Every other exception, including the
			// RuntimeExceptions that validateResult throws during onSuccess, is turned into text
			// by processException.
			if (e instanceof AurigaWebserviceXMLException) {
				requestFailed("");
			}			
			else if (e instanceof AurigaWebserviceXMLException) {
				requestFailed("");
			} else {
				requestFailed(processException(e));
			}
		}

		protected abstract String processException(Exception e);

		protected abstract void validateResult(T result);

		public abstract void gotValidatedResponse(T result);
		
		public abstract void requestFailed(String message);
	}

	public abstract class GetStatusExtendedAsyncCall
			extends AbstractAurigaAsyncCall<BookingStatusExtended> {
		private String bookingId;

		protected GetStatusExtendedAsyncCall(Context context, String bookingId) {
			super(context);
			this.bookingId = bookingId;
		}

		@Override
		public final BookingStatusExtended call() throws Exception {
			return executeWithLogin(new ParameterlessDelegate<BookingStatusExtended>() {
				@Override
				public BookingStatusExtended execute() throws AurigaWebserviceException {
					return service.getStatusExtended(bookingId);
				}
			});
		}

		@Override
		protected final String processException(Exception e){
			// The message is passed on unchanged, so the texts thrown by validateResult reach
			// requestFailed as written.
			return e.getMessage();
		}

		@Override
		protected final void validateResult(BookingStatusExtended result) {
			// Rejects null, and rejects a DESPATCHED status whose vehicle or vehicle position is
			// missing. For example, DESPATCHED with a vehicle but a null position fails, while any
			// other status with no vehicle passes.
			if (result == null || (result.getStatus() == BookingStatus.DESPATCHED
					&& notContainsVehicleInfoAndPosition(result))) {
				throw new RuntimeException("Invalid position returned by server");
			}
		}
		
		private boolean notContainsVehicleInfoAndPosition(BookingStatusExtended result) {
			return result.getVehicle() == null || result.getVehicle().getPosition() == null;
		}
	}

	public abstract class CancelAsyncCall
			extends AbstractAurigaAsyncCall<BookingStatus> {
		private String bookingId;

		protected CancelAsyncCall(Context context, String bookingId) {
			super(context);
			this.bookingId = bookingId;
		}

		@Override
		public final BookingStatus call() throws Exception {
			return executeWithLogin(new ParameterlessDelegate<BookingStatus>() {
				@Override
				public BookingStatus execute() throws AurigaWebserviceException {
					return service.cancel(bookingId);
				}
			});
		}

		@Override
		protected final String processException(Exception e){
			return e.getMessage();
		}

		@Override
		protected final void validateResult(BookingStatus result) {
			// Accepts only what CommonUtil.isIn matches against CANCELLED; anything else becomes a
			// failure message for requestFailed.
			if (!CommonUtil.isIn(result, BookingStatus.CANCELLED)) {
				throw new RuntimeException("Invalid status returned by server. Should be CANCELLED.");
			}
		}
	}

	public abstract class GetStatusAsyncCall
			extends AbstractAurigaAsyncCall<BookingStatus> {
		private String bookingId;

		protected GetStatusAsyncCall(Context context, String bookingId) {
			super(context);
			this.bookingId = bookingId;
		}

		@Override
		public final BookingStatus call() throws Exception {
			return executeWithLogin(new ParameterlessDelegate<BookingStatus>() {
				@Override
				public BookingStatus execute() throws AurigaWebserviceException {
					return service.getStatus(bookingId);
				}
			});
		}

		@Override
		protected final String processException(Exception e){
			return e.getMessage();
		}

		@Override
		protected final void validateResult(BookingStatus result) {
			// Only null is rejected; any status value is accepted.
			if (result == null) {
				throw new RuntimeException("There was problem refreshing this booking data");
			}
		}
	}

	public abstract class GetStatusOfSpecifiedBookingsCall
	extends AbstractAurigaAsyncCall<Void> {
		private List<Booking> bookings;
		private Delegate<Booking, Void> afterStatusRefreshedAction;

		protected GetStatusOfSpecifiedBookingsCall(Context context, List<Booking> bookings, Delegate<Booking, Void> afterStatusRefreshedAction) {
			super(context);
			this.bookings = bookings;
			this.afterStatusRefreshedAction = afterStatusRefreshedAction;
		}

		@Override
		public final Void call() throws Exception {
			// Bookings are queried one at a time, each with its own login and retry. An exception
			// stops the loop, and bookings earlier in the list stay updated with their callbacks
			// already run.
			for (final Booking booking : bookings) {
				BookingStatus status = executeWithLogin(new ParameterlessDelegate<BookingStatus>() {
					@Override
					public BookingStatus execute() throws AurigaWebserviceException {
						return service.getStatus(booking.getServiceId());
					}
				});
				// A null status leaves the booking unchanged and skips its callback. Otherwise the
				// enum name is stored and the callback runs inside call(), on the task's
				// background thread.
				if (status != null) {
					booking.setStatus(status.name());
					afterStatusRefreshedAction.execute(booking);
				}
			}
			return null;
		}

		@Override
		protected final String processException(Exception e){
			return e.getMessage();
		}

		/**
		 * Nothing to check, because call() always returns null for Void.
		 */
		@Override
		protected final void validateResult(Void result) {
		}
	}

	public abstract class BookAsyncCall
	extends AbstractAurigaAsyncCall<BookingResult[]> {
		private ProfileData profileData;
		private Booking booking;

		protected BookAsyncCall(Context context, Booking booking, ProfileData profileData) {
			super(context);
			this.profileData = profileData;
			this.booking = booking;
		}

		@Override
		public final BookingResult[] call() throws Exception {
			// Parameters are collected once, outside the retry loop, and each attempt calls
			// build() again on the same builder.
			final BookingParamsBuilder params = new BookingParamsBuilder();
			params.withGeneralProperties(booking.getBookingDate(), booking.getNotes(), 1);
			params.withPassenger(profileData.getName(), profileData.getPhone(), profileData.getEmail(), profileData.getCallback().getServiceText());
			// The pickup address is read without a null check, so every booking must have one; the
			// via and destination addresses are added only when present.
			params.withPickup(booking.getFromAddress().getHouseNo(),
					booking.getFromAddress().getStreetName(),
					booking.getFromAddress().getTownOrDistrict(),
					booking.getFromAddress().getPostCode(),
					booking.getFromAddress().getLatitude(),
					booking.getFromAddress().getLongitude());
			if (booking.getViaAddress() != null) {
				params.withVia(booking.getViaAddress().getHouseNo(),
						booking.getViaAddress().getStreetName(),
						booking.getViaAddress().getTownOrDistrict(),
						booking.getViaAddress().getPostCode(),
						booking.getViaAddress().getLatitude(),
						booking.getViaAddress().getLongitude());
			}
			if (booking.getToAddress() != null) {
				params.withDest(booking.getToAddress().getHouseNo(),
						booking.getToAddress().getStreetName(),
						booking.getToAddress().getTownOrDistrict(),
						booking.getToAddress().getPostCode(),
						booking.getToAddress().getLatitude(),
						booking.getToAddress().getLongitude());
			}
			return executeWithLogin(new ParameterlessDelegate<BookingResult[]>() {
				@Override
				public BookingResult[] execute() throws AurigaWebserviceException {
					return service.book(params.build());
				}
			});
		}

		@Override
		protected final String processException(Exception e){
			return e.getMessage();
		}

		@Override
		protected final void validateResult(BookingResult[] result) {			
			// Only the first result is inspected, and a null or empty array counts as a failure.
			if (result == null || result.length < 1) {
				throw new RuntimeException("No result returned by server");
			}
			if (!result[0].isSuccess()) {
				int errorCode = result[0].getError().getCode();				
				String userError = "";
				// Known error codes pick a specific message: 5, 13 and 14 share the address text,
				// and any other code gets the generic one. For example, code 7 yields the 'from'
				// address text, then two line separators, then the phone sentence.
				switch (errorCode) {
				case 1:
					userError = "We may be too busy to accept bookings via the app.";
					break;
				case 5:
					userError = "There was a problem with the addresses in your booking.";
					break;
				case 7:
					userError = "There was a problem with the 'from' address in your booking.";
					break;
				case 13:
					userError = "There was a problem with the addresses in your booking.";
					break;
				case 14:
					userError = "There was a problem with the addresses in your booking.";
					break;

				default:
					userError = "There was a problem with your booking.";
					break;
				}
				userError = userError + CommonUtil.LINE_SEPARATOR + CommonUtil.LINE_SEPARATOR + "We will be happy to take your booking over the phone. Please feel free to call the office (below)";
				throw new RuntimeException(userError);				
			}
		}
	}

	/**
	 * Wraps one webservice call so that executeWithLogin can repeat it after logging in again.
	 */
	private interface ParameterlessDelegate<T> {
		T execute() throws AurigaWebserviceException;
	}
}
