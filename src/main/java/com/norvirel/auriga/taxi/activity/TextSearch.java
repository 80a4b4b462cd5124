/*
 * Lets the user type a place phrase, looks it up in a background task, lists the matches, and on a
 * tap saves the chosen match as an address row and opens MapSearch with that row's id. The
 * customization settings decide whether the lookup uses the Android geocoder, the places searcher,
 * or both. A search starts when the keyboard's search action is pressed, or while typing once the
 * text ends in a single space. The taskRunning flag allows only one search at a time, and
 * searchWhileTyping stops an empty result from a typed search from showing a dialog.
 */
package com.norvirel.auriga.taxi.activity;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.taxi.dialog.ErrorDialog;
import com.norvirel.auriga.taxi.utils.AddressDaoProvider;
import com.norvirel.auriga.taxi.utils.AddressToString;
import com.norvirel.auriga.taxi.utils.BookingDaoProvider;
import com.norvirel.auriga.taxi.utils.ValidatedGeocoder;
import com.norvirel.auriga.taxi.utils.apisearchers.APISearcher;
import com.norvirel.auriga.taxi.utils.apisearchers.GooglePlaces;
import com.norvirel.auriga.util.CommonUtil;
import com.norvirel.auriga.util.customization.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import roboguice.util.RoboAsyncTask;

public class TextSearch extends RoboTrackedActivity
{
	/**
	 * Upper limit passed to the geocoder only; the places searcher's result count is not capped
	 * here.
	 */
	private static final int MAX_RESULT = 20;
	
	private EditText etSearchText;
	private ListView lvSearchResults;
	private ArrayAdapter<String> adapter;
	/**
	 * Set in onPreExecute and cleared in onFinally; while it is true, requestSearch drops new
	 * requests rather than queueing them.
	 */
	private boolean taskRunning = false;
	private Button bActionbarBack;

	private String errorInTextSearch;
	private String searchNoMatches;
	private String OK;

	/**
	 * Parallel lists: row i of the list view shows addressList.get(i) and stands for
	 * addresses.get(i). setAddresses replaces both together.
	 */
	private List<Address> addresses;
	private List<String> addressList;
	
	@Inject private BookingDaoProvider bookingDaoProvider;
	@Inject private AddressDaoProvider addressDaoProvider;
	
	/**
	 * True when the current search came from typing. onSuccess then shows no "no matches" dialog
	 * for an empty result.
	 */
	private boolean searchWhileTyping = false;
	
	protected void bindResourcesToFields()
	{
		etSearchText = (EditText) findViewById(R.id.etSearchText);
		lvSearchResults = (ListView) findViewById(R.id.lvSearchResults);
		bActionbarBack = (Button) findViewById(R.id.bActionbarBack);

		errorInTextSearch = getResources().getString(R.string.errorInTextSearch);
		searchNoMatches = getResources().getString(R.string.searchNoMatches);
		OK = getResources().getString(R.string.OK);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_search);
		
		// The fields must be bound before the listeners are set, because the listeners use
		// etSearchText, bActionbarBack and lvSearchResults.
		bindResourcesToFields();
		setEditTextSearchButton();
		setListeners();
	}

	private void setListeners()
	{
		bActionbarBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		lvSearchResults.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				startMapSearchToShowSelectedResultItem(position);
			}
		});

	}
	
	protected void startMapSearchToShowSelectedResultItem(int position)
	{
		// position is the tapped row index, valid because the adapter was built from addressList
		// in the same order as addresses.
		Address address = addresses.get(position);
		com.norvirel.auriga.taxi.database.model.Address addressEntity = createAddressEntityWithAddressData(address);
		
		// insert address into database and close connection immediately
		addressDaoProvider.getAddressDao(getApplicationContext()).insert(addressEntity);
		addressDaoProvider.closeDb();
		
		Intent intent = new Intent(getApplicationContext(), MapSearch.class);
		intent.putExtra(MapSearch.EXTRA_ADDRESS_ID, addressEntity.getId());
		startActivity(intent);
		// Finishing after startActivity takes this screen off the back stack, so Back from
		// MapSearch does not return to the result list.
		finish();
	}

	private com.norvirel.auriga.taxi.database.model.Address createAddressEntityWithAddressData(Address address)
	{
		com.norvirel.auriga.taxi.database.model.Address addressEntity = new com.norvirel.auriga.taxi.database.model.Address();
		processBuildingNumber(address, addressEntity);
		addressEntity.setPostCode(address.getPostalCode());
		addressEntity.setStreetName(address.getThoroughfare());
		addressEntity.setTownOrDistrict(address.getLocality());
		addressEntity.setLatitude(address.getLatitude());
		addressEntity.setLongitude(address.getLongitude());
		
		return addressEntity;
	}

	/**
	 * Example: subThoroughfare "12" with featureName "Baker House" gives "Baker House, 12". With
	 * no subThoroughfare, featureName becomes the house number only when both it and locality are
	 * non-empty and differ ignoring case. So feature "LONDON" with locality "London" sets nothing,
	 * and an empty locality also sets nothing.
	 */
	private void processBuildingNumber(Address address, com.norvirel.auriga.taxi.database.model.Address addressEntity)
    {
	    if(CommonUtil.isStringEmpty(address.getSubThoroughfare()))
	    {
	    	boolean isFeatureNameSameAsLocality = true;
	    	if(CommonUtil.isStringNotEmpty(address.getLocality()) && CommonUtil.isStringNotEmpty(address.getFeatureName()))
			{
	    		isFeatureNameSameAsLocality = address.getLocality().equalsIgnoreCase(address.getFeatureName());
			}
	    	
			if(!isFeatureNameSameAsLocality)
			{
				addressEntity.setHouseNo(address.getFeatureName());
			}
	    }
	    else
	    {
	    	String houseNumber = address.getSubThoroughfare();
	    		
	    	if(CommonUtil.isStringNotEmpty(address.getFeatureName()))
	    	{
	    		houseNumber = address.getFeatureName() + ", " + houseNumber;
	    	}
	    	
	    	addressEntity.setHouseNo(houseNumber);
	    }
    }

	private void setEditTextSearchButton()
	{
		etSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
            	// A null event means the action came from the soft keyboard. Requiring ACTION_DOWN
            	// otherwise keeps a hardware key's up event from starting a second search.
            	// Returning false leaves the action unconsumed.
            	if(event == null || event.getAction() == KeyEvent.ACTION_DOWN)
        		{
            		if(actionId == EditorInfo.IME_ACTION_SEARCH)
            		{
            			// Cleared so that an explicit search with no matches does show the dialog.
            			searchWhileTyping = false;
            			
            			String searchPhrase = etSearchText.getText().toString();
            			if(searchPhrase.trim().length() > 0)
            			{
            				requestSearch(searchPhrase);
            			}
            		}
        		}
            	
                return false;
            }
        });
		
		etSearchText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				String value = s.toString();
		        String allNonWhite = value.trim();
				// Example: "Main " trims to 4 characters and ends in one space, so it searches.
				// "Main  " ends in two spaces and "abc " trims to 3, so neither does. A search
				// requested while one is running is dropped.
				if  (allNonWhite.length()>3 && value.endsWith(" ") && !value.endsWith("  "))
		        {
					searchWhileTyping = true;
					requestSearch(value);
		        }
			}
		});
	}
	
	private void setAddresses(List<Address> addressesFromGeocoder)
	{
		// Rebuilds the display strings in the same order as the addresses, keeping both lists
		// aligned.
		this.addresses = addressesFromGeocoder;
		
		addressList = new ArrayList<String>();
		for(Address address : addresses)
		{
			addressList.add(AddressToString.androidAddressToString(address));
		}
	}
	
	private void requestSearch(final String locationString)
	{
		if(!taskRunning)
		{
			RoboAsyncTask<List<Address>> task = new RoboAsyncTask<List<Address>>(this)
			{
				@Override
				protected void onPreExecute() throws Exception
				{
					taskRunning = true;
					super.onPreExecute();
				}
				
				@Override
				public List<Address> call()	throws Exception
				{
					List<Address> result = new ArrayList<Address>();
					
					// When both sources are enabled, geocoder matches come first and places
					// matches follow. With neither enabled the list is empty and the no-results
					// path runs.
					if(Settings.getInstance().getSettings().textSearchUseGeocoder())
					{
						result.addAll(ValidatedGeocoder.getFromLocationName(TextSearch.this, locationString, MAX_RESULT));
					}
					
					if(Settings.getInstance().getSettings().textSearchUsePlacesAPI())
					{
						APISearcher plcesAPISearcher = new APISearcher(new GooglePlaces());
						result.addAll(plcesAPISearcher.search(locationString));
					}
				
					return result;
				}
				
				@Override
				public void onSuccess(List<Address> result)
				{
					setAddresses(result);
					// The list is refreshed even when empty, so old results are cleared after the
					// dialog is shown.
					if(addressList.size() < 1 && !searchWhileTyping)
					{
						showNoResultsDialog();
					}
	
					showResults();
				}

				@Override
				protected void onException(Exception e) throws RuntimeException
				{
					super.onException(e);
					
					ErrorDialog dialog = new ErrorDialog(TextSearch.this);

					// An IOException gets a network-specific message; any other exception gets a
					// generic one.
					if(e instanceof IOException)
					{
						dialog.setMessage("Cant get search results due to network related problems.");
					}
					else
					{
						dialog.setMessage("Error occured during search.");
					}
					dialog.setTitle("Error!");
					dialog.show();
				}
				
				@Override
				protected void onFinally() throws RuntimeException
				{
					super.onFinally();
					
					// onFinally runs after success or failure, so a failed search still allows the
					// next one.
					taskRunning = false;
				}
			};
			task.execute();
		}
	}

	private void showResults()
    {
	    // A new adapter is built from an array copy of addressList on each result, replacing the
	    // previous rows.
	    adapter =
        		new ArrayAdapter<String>(TextSearch.this, R.layout.item_text_search_result, R.id.text,
        				addressList.toArray(new String[addressList.size()]));
        
        lvSearchResults.setAdapter(adapter);
        lvSearchResults.invalidate();
    }

	private void showNoResultsDialog()
    {
	    ErrorDialog dialog = new ErrorDialog(this);
	    dialog.setMessage(searchNoMatches);
	    dialog.setTitle(errorInTextSearch);
	    dialog.setButtonText(OK);
	    dialog.show();
    }

	@Override
    protected void onDestroy()
    {
		super.onDestroy();
		bookingDaoProvider.closeDb();
    }
}
