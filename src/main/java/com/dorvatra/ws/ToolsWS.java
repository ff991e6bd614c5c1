/*
 * Uploads a file to the tools object as two plain text form fields, the file and its type. It sets
 * the listener on the base class and then calls the inherited post.
 */
package com.dorvatra.ws;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.dorvatra.callback.OnNetworkOperationListener;

public class ToolsWS extends DorvaTraWS {
	public static final String TAG = "ToolsWS";
	public static final String WS_OBJECT_TOOLS		 		= "tools";
	
	// Webservice ID
	public static final String WS_TOOLS_UPLOAD_FILE			= "ws_upload";
	
	// Parameters
	public static final String PARAM_TYPE 					= "type";
	public static final String PARAM_FILE 					= "file";

	// <-- Constructors -->
	
	public ToolsWS(Context context, OnNetworkOperationListener listener) {
		super(context, listener);
	}
	
	public ToolsWS(Context context) {
		super(context);
	}
	
	// <-- Getters & Setters -->
	@Override
	protected String getWebServiceName() {
		return WS_OBJECT_TOOLS;	
	}
	
	// <-- Public Methods -->
	
	/**
	 * Upload file
	 * 	@param fileToUpload File
	 * 	@param type file type
	 */
	public void uploadFile(String fileToUpload, String type, OnNetworkOperationListener listener) {
		super.setListener(listener);		
		RequestParams requestParams = new RequestParams();
		// The file arrives as a String and goes out through add, so it is an ordinary text field.
		// CandidateWS.uploadCVFile instead sends a stream part with put.
		requestParams.add(PARAM_FILE, fileToUpload);
		requestParams.add(PARAM_TYPE, type);
		// No token is sent with this upload.
		post(WS_TOOLS_UPLOAD_FILE, requestParams);
	}
}
