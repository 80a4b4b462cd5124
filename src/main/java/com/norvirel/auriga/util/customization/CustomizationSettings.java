package com.norvirel.auriga.util.customization;

//in order to use the code provided inside this application you should implement all the customizable content required in these methods 

public interface CustomizationSettings {
	/**
	 * Application backs every method with a resource lookup by key, so each key needs a resource
	 * of the right type. Test and prod values come as matching user, URL, password and partner
	 * sets.
	 */
	public String getWSTestUser();
	public String getWSTestUrl();
	public String getWSTestPassword();
	public String getWSTestPartner();
	
	public String getWSProdUser();
	public String getWSProdUrl();
	public String getWSProdPassword();
	public String getWSProdPartner();
	
	/**
	 * Both intervals are whole seconds, read from integer resources.
	 */
	public int getTestTrackRefreshIntervalInSeconds();
	public int getProdTrackRefreshIntervalInSeconds();
	
	
	public String getPhoneCallMessage(); // the message that appear while you are trying to make a call to one of the phone number listend inside the CallUseCase
	
	public String getInfoPhone(); //the Info use case will create automatic links for phone and email also when you specify them with an url prefix
	public String getInfoFriendEmailSubject(); //use the "mailto:" prefix as format for the email address
	public String getInfoFriendEmailBody();
	public String getInfoEmailSubject();
	public String getInfoEmailBody();
	public String getInfoEmailAddress();
	
	public String[] getAvailableCallbackOptions(); // it need to be the device first callback choice.
												   // the second choice for simplicity is the first available not corresponding the first selected
	
	public String getGooglePlaceApiKey();
	/**
	 * Radius and coordinates are returned as strings, not parsed.
	 */
	public String getGooglePlaceRadius();
	public String getGooglePlaceLocationLat();
	public String getGooglePlaceLocationLong();
	
	public String[] getCallbackHintOptions(); // specify random names that users may want to store inside their favorites
	
	public boolean textSearchUseGeocoder(); // the first result we pick it by default. It must be true if used together with textSearchUsePlacesAPI()
	public boolean textSearchUsePlacesAPI(); // the first result we pick it by default. It must be true if used together with textSearchUseGeocoder()
	
	public String getCountryCode();
	
	/**
	 * Parsed as doubles from string resources; nothing shown checks that each min is below its
	 * max.
	 */
	public double getBoundingBoxMaxLat();
	public double getBoundingBoxMinLat();
	public double getBoundingBoxMaxLon();
	public double getBoundingBoxMinLon();
	
}
