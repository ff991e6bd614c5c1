/*
 * Requests the country list, or the cities of one country, from the countries object. Each call
 * sets the listener on the base class and then posts a RequestParams under a ws_ method ID.
 */
package com.dorvatra.ws;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.dorvatra.callback.OnNetworkOperationListener;

public class CountryWS extends DorvaTraWS {

	public static final String TAG = "CountryWS";
	public static final String WS_OBJECT_COUNTRIES 					= "countries";
	
	// Webservice ID
	public static final String WS_COUNTRY_GET_LIST					= "ws_list";
	/**
	 * This is the same ID string as CandidateWS's city call, but it is posted under countries and
	 * carries a country field.
	 */
	public static final String WS_COUNTRY_GET_CITIES				= "ws_get_cities";

	// Parameters
	public static final String PARAM_COUNTRY 						= "country";
	
	// <-- Constructors -->
	
	public CountryWS(Context context, OnNetworkOperationListener listener) {
		super(context, listener);
	}
	
	public CountryWS(Context context) {
		super(context);
	}
	
	// <-- Getters & Setters -->
	@Override
	protected String getWebServiceName() {
		return WS_OBJECT_COUNTRIES;	
	}
	
	// <-- Public Methods -->
	
	/**
	 * Get list of cities of specific country
	 * 	@param countryId Country ID
	 */
	public void getCitiesOfCountry(int countryId, OnNetworkOperationListener listener) {
		super.setListener(listener);		
		RequestParams requestParams = new RequestParams();
		// The int ID is sent as decimal text, so 42 becomes "42".
		requestParams.add(PARAM_COUNTRY, String.valueOf(countryId));
		post(WS_COUNTRY_GET_CITIES, requestParams);
	}
	
	/**
	 * Get list of countries
	 */
	public void getListOfCountries(OnNetworkOperationListener listener) {
		super.setListener(listener);		
		RequestParams requestParams = new RequestParams();
		// Sends no fields, so the full list is requested.
		post(WS_COUNTRY_GET_LIST, requestParams);
	}
}
