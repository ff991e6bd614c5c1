/*
 * Asks the Interstitials object for an ad. It sets the listener on the shared base class and then
 * makes one post that carries only the token.
 */
package com.dorvatra.ws;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.dorvatra.callback.OnNetworkOperationListener;

public class IntertitielWS extends DorvaTraWS {
	public static final String TAG = "IntertitielWS";
	/**
	 * This is the only capitalised object name among these classes; the others are all lower case.
	 */
	public static final String WS_OBJECT_INTERSTITIALS 			= "Interstitials";
	
	// Webservice ID
	public static final String WS_INTERSTITIAL_GET				= "ws_get";

	/**
	 * This class never sends this value. It differs from WS_OBJECT_INTERSTITIALS only in the case
	 * of its first letter.
	 */
	public static final String JSON_INTERSTTITIALS 				= "interstitials";

	// <-- Constructors -->
	
	public IntertitielWS(Context context, OnNetworkOperationListener listener) {
		super(context, listener);
	}
	
	public IntertitielWS(Context context) {
		super(context);
	}
	
	// <-- Getters & Setters -->
	@Override
	protected String getWebServiceName() {
		return WS_OBJECT_INTERSTITIALS;	
	}
	
	// <-- Public Methods -->
	
	/**
	 * 	Get ad 
	 */
	public void getAdBanner(String token, OnNetworkOperationListener listener) {
		super.setListener(listener);	
		RequestParams requestParams = new RequestParams();
		requestParams.add("token", token);
		post(WS_INTERSTITIAL_GET, requestParams);
	}
}
