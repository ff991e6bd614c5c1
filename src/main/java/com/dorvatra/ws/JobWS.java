/*
 * Fetches the list of available jobs from the jobs object. It stores the caller's listener on the
 * base class and then makes one post with no fields.
 */
package com.dorvatra.ws;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.dorvatra.callback.OnNetworkOperationListener;

public class JobWS extends DorvaTraWS {
	public static final String TAG = "JobWS";
	public static final String WS_OBJECT_JOBS 		= "jobs";
	
	// Webservice ID
	public static final String WS_JOB_GET_LIST		= "ws_list";
	
	// <-- Constructors -->
	
	public JobWS(Context context, OnNetworkOperationListener listener) {
		super(context, listener);
	}
	
	public JobWS(Context context) {
		super(context);
	}
	
	// <-- Getters & Setters -->
	@Override
	protected String getWebServiceName() {
		return WS_OBJECT_JOBS;	
	}
	
	// <-- Public Methods -->
	
	/**
	 * Get list of available jobs
	 */
	public void getListOfJobs(OnNetworkOperationListener listener) {
		super.setListener(listener);		
		RequestParams requestParams = new RequestParams();
		// Unlike OfferWS.search, no token, page or limit is sent, so the list is requested in a
		// single call.
		post(WS_JOB_GET_LIST, requestParams);
	}
	
}
