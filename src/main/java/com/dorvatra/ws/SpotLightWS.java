package com.dorvatra.ws;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.dorvatra.callback.OnNetworkOperationListener;

/**
 * Client for spotlight offers and companies.
 */
public class SpotLightWS extends DorvaTraWS {
	public static final String TAG = "SpotLightWS";
	public static final String WS_OBJECT_SPOTLIGHTS 				= "spotlights";
	
	// Webservice ID
	public static final String WS_SPOTLIGHT_GET_OFFERS_AND_COMPANIES= "ws_get";

	// Parameters
	public static final String PARAM_NB_OFFERS 						= "offers";
	public static final String PARAM_NB_COMPANIES 					= "companies";
	
	// <-- Constructors -->
	
	public SpotLightWS(Context context, OnNetworkOperationListener listener) {
		super(context, listener);
	}
	
	public SpotLightWS(Context context) {
		super(context);
	}
	
	// <-- Getters & Setters -->
	@Override
	protected String getWebServiceName() {
		return WS_OBJECT_SPOTLIGHTS;	
	}
	
	// <-- Public Methods -->
	
	/**
	 * Get list of offers and companies on spotlight
	 * 	@param nbOffers number of offers asked
	 * 	@param nbCompanies number of companies asked
	 */
	public void getOffersAndCompaniesOnSpotLight(int nbOffers, int nbCompanies, OnNetworkOperationListener listener) {
		super.setListener(listener);		
		RequestParams requestParams = new RequestParams();
		requestParams.add(PARAM_NB_OFFERS, String.valueOf(nbOffers));
		requestParams.add(PARAM_NB_COMPANIES, String.valueOf(nbCompanies));
		post(WS_SPOTLIGHT_GET_OFFERS_AND_COMPANIES, requestParams);
	}
}
