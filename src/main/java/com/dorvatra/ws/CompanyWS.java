package com.dorvatra.ws;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.dorvatra.callback.OnNetworkOperationListener;

/**
 * Client for the companies object; listings are paged by page and limit.
 */
public class CompanyWS extends DorvaTraWS {
	public static final String TAG = "CompanyWS";
	public static final String WS_OBJECT_COMPANIES 		= "companies";
	
	// Webservice ID
	public static final String WS_COMPANY_LIST				= "ws_list";
	public static final String WS_COMPANY_DETAILS			= "ws_get";
	
	// Parameters
	public static final String PARAM_COMPANY_ID 			= "company";
	public static final String PARAM_PAGE 					= "page";
	public static final String PARAM_LIMIT 					= "limit";
	
	// <-- Constructors -->
	
	public CompanyWS(Context context, OnNetworkOperationListener listener) {
		super(context, listener);
	}
	
	public CompanyWS(Context context) {
		super(context);
	}
	
	// <-- Getters & Setters -->
	@Override
	protected String getWebServiceName() {
		return WS_OBJECT_COMPANIES;	
	}
	
	// <-- Public Methods -->
	
	/**
	 * 	@param token user token
	 * 	@param page results page asked
	 * 	@param limit number of results per page
	 */
	public void getListOfCompanies(String token, int page, int limit, OnNetworkOperationListener listener) {
		super.setListener(listener);		
		RequestParams requestParams = new RequestParams();
		requestParams.add("token", token); 
		// Page and limit are sent as decimal text, such as page 2 and limit 20 becoming "2" and
		// "20"; no range check is made.
		requestParams.add(PARAM_PAGE, String.valueOf(page));
		requestParams.add(PARAM_LIMIT, String.valueOf(limit));
		post(WS_COMPANY_LIST, requestParams);
	}
	
	/**
	 * Get company details
	 * 	@param token user token
	 * 	@param idCompany id company asked
	 */
	public void getCompanyDetails(String token, int idCompany, OnNetworkOperationListener listener) {
		super.setListener(listener);	
		RequestParams requestParams = new RequestParams();
		requestParams.add("token", token);
		// The company id goes under the key "company", not "id".
		requestParams.add(PARAM_COMPANY_ID, String.valueOf(idCompany));
		post(WS_COMPANY_DETAILS, requestParams);
	}
	
}
