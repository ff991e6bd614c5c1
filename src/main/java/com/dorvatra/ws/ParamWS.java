/*
 * Deletes one named parameter on the params object. It stores the caller's listener and then posts
 * the parameter's name under the param key.
 */
package com.dorvatra.ws;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.dorvatra.callback.OnNetworkOperationListener;

public class ParamWS extends DorvaTraWS {
	public static final String TAG = "ParamWS";
	public static final String WS_OBJECT_PARAMS 		= "params";
	
	// Webservice method
	public static final String WS_PARAMS_DELETE			= "ws_delete";
	
	// Parameters
	public static final String PARAM_PARAM 				= "param";

	// <-- Constructors -->
	
	public ParamWS(Context context, OnNetworkOperationListener listener) {
		super(context, listener);
	}
	
	public ParamWS(Context context) {
		super(context);
	}
	
	// <-- Getters & Setters -->
	@Override
	protected String getWebServiceName() {
		return WS_OBJECT_PARAMS;	
	}
	
	// <-- Public Methods -->
	
	/**
	 * Delete a parameter
	 * 	@param param parameter name
	 */
	public void deleteParameter(String param, OnNetworkOperationListener listener) {
		super.setListener(listener);		
		RequestParams requestParams = new RequestParams();
		// Only the parameter name is sent, with no token, and the name is passed through exactly
		// as given.
		requestParams.add(PARAM_PARAM, param);
		post(WS_PARAMS_DELETE, requestParams);
	}
}
