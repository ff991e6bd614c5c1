/*
 * Fetches the list of available fields from the fields object. It stores the caller's listener on
 * the base class and then makes one post with no parameters.
 */
package com.dorvatra.ws;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.dorvatra.callback.OnNetworkOperationListener;

public class FieldWS extends DorvaTraWS {
	public static final String TAG = "FieldWS";
	public static final String WS_OBJECT_FIELDS 		= "fields";
	
	// Webservice ID
	public static final String WS_FIELD_GET_LIST		= "ws_list";
	
	
	// <-- Constructors -->
	
	public FieldWS(Context context, OnNetworkOperationListener listener) {
		super(context, listener);
	}
	
	public FieldWS(Context context) {
		super(context);
	}
	
	// <-- Getters & Setters -->
	@Override
	protected String getWebServiceName() {
		// Every post from this class goes to this object name.
		return WS_OBJECT_FIELDS;	
	}
	
	// <-- Public Methods -->
	
	/**
	 * Get list of available fields
	 */
	public void getListOfFields(OnNetworkOperationListener listener) {
		super.setListener(listener);		
		RequestParams requestParams = new RequestParams();
		// The request carries no token, filter or paging field.
		post(WS_FIELD_GET_LIST, requestParams);
	}
	
}
