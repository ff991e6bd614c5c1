/*
 * Builds the requests for candidate accounts. Each public method stores the caller's listener on
 * the base class, fills a loopj RequestParams with form fields under the key constants declared
 * here, and passes it to the inherited post with one of the ws_ method IDs. getWebServiceName ties
 * every one of these calls to the candidates object. Calls that act on a signed-in user carry a
 * token field. Login, logout, sign-up, password reset and the city list do not.
 */
package com.dorvatra.ws;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.dorvatra.callback.OnNetworkOperationListener;

import java.io.FileInputStream;

import org.json.JSONArray;

public class CandidateWS extends DorvaTraWS {

	public static final String TAG = "CandidateWS";
	/**
	 * This is the object name returned by getWebServiceName, and the ws_ IDs below name methods on
	 * it. The same ID string can therefore mean something else under another object: ws_get_cities
	 * also appears in CountryWS, where it is posted under countries.
	 */
	public static final String WS_OBJECT_CANDIDATES 		= "candidates";
	
	// Webservice ID
	public static final String WS_CANDIDATE_CONNECT			= "ws_connect";
	public static final String WS_CANDIDATE_DISCONNECT		= "ws_disconnect";
	public static final String WS_CANDIDATE_CONFIG			= "ws_config";
	public static final String WS_CANDIDATE_PASSWORD_RESET	= "ws_password_reset";
	/**
	 * Both updatePassword and updateUserPassword post to this ID, and they send the same three
	 * fields.
	 */
	public static final String WS_CANDIDATE_EDIT_PASSWORD	= "ws_edit_password";
	public static final String WS_CANDIDATE_SET_PARAMS		= "ws_set_params";
	public static final String WS_CANDIDATE_UPLOAD_FILE		= "ws_upload";
	public static final String WS_CANDIDATE_PUSH_REGISTER	= "ws_push_register";
	public static final String WS_CANDIDATE_GET				= "ws_get";
	public static final String WS_CANDIDATE_SIGN_UP			= "ws_signup";
	public static final String WS_CANDIDATE_GET_CITIES		= "ws_get_cities";

	public static final String PARAM_LOGIN 					= "login";
	public static final String PARAM_PASSWORD 				= "password";
	public static final String PARAM_NEW_PASSWORD 			= "new_password";
	/**
	 * The email goes out under the key mail, not email. Both resetPassword and signUp use this
	 * key.
	 */
	public static final String PARAM_EMAIL  				= "mail";
	public static final String PARAM_FIRST_NAME 			= "firstname";
	public static final String PARAM_LAST_NAME 				= "lastname";
	public static final String PARAM_COUNTRY 				= "country";
	public static final String PARAM_CITY 					= "city";
	public static final String PARAM_PARAMS 				= "params";
	public static final String PARAM_TYPE 					= "type";
	public static final String PARAM_FILE 					= "file";
	public static final String PARAM_PUSH_TOKEN 			= "push_token";
	public static final String PARAM_PLATEFORM 				= "platform";
	public static final String PARAM_ID 					= "id";
	
	/**
	 * This is the only value pushRegister ever sends for the platform field, so callers cannot
	 * choose another.
	 */
	public static final String PLATEFORM_ANDROID 			= "android";
	
	
	// <-- Constructors -->
	
	public CandidateWS(Context context, OnNetworkOperationListener listener) {
		super(context, listener);
	}
	
	public CandidateWS(Context context) {
		super(context);
	}
	
	// <-- Getters & Setters -->
	@Override
	protected String getWebServiceName() {
		return WS_OBJECT_CANDIDATES;	
	}
	
	// <-- Public Methods -->
	
	/**
	 * 	@param login user login
	 *  @param password user password
	 */
	public void login(String login, String password, OnNetworkOperationListener listener) {
		// The listener is stored first, so it is already set when post runs at the end. The login
		// and password go out unchanged as two form fields.
		super.setListener(listener);		
		RequestParams requestParams = new RequestParams();
		requestParams.add(PARAM_LOGIN, login);
		requestParams.add(PARAM_PASSWORD, password);
		post(WS_CANDIDATE_CONNECT, requestParams);
	}
	
	public void logout(OnNetworkOperationListener listener) {
		super.setListener(listener);		
		RequestParams requestParams = new RequestParams();
		// Sends an empty parameter set, so nothing in the request itself identifies the user being
		// logged out.
		post(WS_CANDIDATE_DISCONNECT, requestParams);
	}
	
	/**
	 * Reset user password
	 * 	@param email user email
	 */
	public void resetPassword(String email, OnNetworkOperationListener listener) {
		super.setListener(listener);		
		RequestParams requestParams = new RequestParams();
		requestParams.add(PARAM_EMAIL, email);
		post(WS_CANDIDATE_PASSWORD_RESET, requestParams);
	}
	
	/**
	 * @param email user email
	 * @param password user password
	 * @param firstName user first name
	 * @param lastName user last name
	 * @param country user country
	 * @param city user city
	 */
	public void signUp(String email, String password, String firstName, String lastName, String country, String city, OnNetworkOperationListener listener) {
		super.setListener(listener);
		RequestParams requestParams = new RequestParams();
		requestParams.add(PARAM_EMAIL, email);
		requestParams.add(PARAM_PASSWORD, password);
		requestParams.add(PARAM_FIRST_NAME, firstName);
		requestParams.add(PARAM_LAST_NAME, lastName);
		requestParams.add(PARAM_COUNTRY, country);
		requestParams.add(PARAM_CITY, city);
		// Sends six fields and no token, since sign-up runs before the caller has one. Each value
		// goes in under its own key, exactly as passed.
		post(WS_CANDIDATE_SIGN_UP, requestParams);
	}
	
	/**
	 * Get list of cities
	 */
	public void getCities(OnNetworkOperationListener listener) {
		super.setListener(listener);
		RequestParams requestParams = new RequestParams();
		post(WS_CANDIDATE_GET_CITIES, requestParams);
	}
	
	
	/**
	 * 	Update user information 
	 * 	@param token user token
	 * 	@param firstName user first name
	 *  @param lastName user last name
	 */
	public void updateConfig(String token, String firstName, String lastName, String country, String city, OnNetworkOperationListener listener) {
		super.setListener(listener);
		RequestParams requestParams = new RequestParams();
		requestParams.add(PARAM_FIRST_NAME, firstName);
		requestParams.add(PARAM_LAST_NAME, lastName);
		// The token key is written as a literal rather than a constant here, as in every other
		// token-carrying call in this class.
		requestParams.add("token", token);
		requestParams.add(PARAM_COUNTRY, country);
		requestParams.add(PARAM_CITY, city);
		post(WS_CANDIDATE_CONFIG, requestParams);
	}
	
	/**
	 * 	Update user password
	 * 	@param token user token
	 * 	@param oldPassword user's old password
	 *  @param newPassword user's new password
	 *  @param listener: callback result
	 */
	public void updatePassword(String token, String oldPassword, String newPassword, OnNetworkOperationListener listener) {
		super.setListener(listener);
		RequestParams requestParams = new RequestParams();
		requestParams.add("token", token);
		requestParams.add(PARAM_PASSWORD, oldPassword);
		requestParams.add(PARAM_NEW_PASSWORD, newPassword);
		// Builds the same request as updateUserPassword: the same method ID and the same three
		// keys in the same order.
		post(WS_CANDIDATE_EDIT_PASSWORD, requestParams);
	}
	
	public void setParams(String token, JSONArray params, OnNetworkOperationListener listener) {
		super.setListener(listener);		
		RequestParams requestParams = new RequestParams();
		requestParams.add("token", token);
		// The array is turned into one text field with JSONArray.toString. For example, an array
		// of two objects becomes a single compact JSON string. A null array throws
		// NullPointerException here, before anything is posted.
		requestParams.add(PARAM_PARAMS, params.toString());
		post(WS_CANDIDATE_SET_PARAMS, requestParams);
	}
	
	public void uploadCVFile(String token, String fileType, FileInputStream inputStream, OnNetworkOperationListener listener) {
		super.setListener(listener);		
		RequestParams requestParams = new RequestParams();
		// Uses put instead of add because the stream has to become a file part. Once a stream is
		// added, loopj sends a multipart body, and token and type travel as parts of that same
		// body.
		requestParams.put("token", token);
		requestParams.put(PARAM_TYPE, fileType);
		// The stream is stored unread. It is read only when the request body is written, so the
		// caller must not close it before then.
		requestParams.put(PARAM_FILE, inputStream);
		post(WS_CANDIDATE_UPLOAD_FILE, requestParams);
	}
	
	
	public void pushRegister(String token, String pushToken, OnNetworkOperationListener listener) {
		super.setListener(listener);		
		RequestParams requestParams = new RequestParams();
		requestParams.add("token", token);
		requestParams.add(PARAM_PLATEFORM, PLATEFORM_ANDROID);
		requestParams.add(PARAM_PUSH_TOKEN, pushToken);
		post(WS_CANDIDATE_PUSH_REGISTER, requestParams);
	}
	
	public void getUserInformations(String token, OnNetworkOperationListener listener) {
		super.setListener(listener);		
		RequestParams requestParams = new RequestParams();
		requestParams.add("token", token);
		// Fetches the signed-in candidate's own record, with the token as the only field.
		post(WS_CANDIDATE_GET, requestParams);
	}
	
	/**
	 * 	Update user password
	 * 	@param token user token
	 * 	@param oldPassword user's old password
	 *  @param newPassword user's new password
	 *  @param listener: callback result
	 */
	public void updateUserPassword(String token, String oldPassword, String newPassword, OnNetworkOperationListener listener) {
		super.setListener(listener);		
		RequestParams requestParams = new RequestParams();
		requestParams.add("token", token);
		requestParams.add(PARAM_PASSWORD, oldPassword);
		requestParams.add(PARAM_NEW_PASSWORD, newPassword);
		// Builds the same request as updatePassword: the same ID and the same three keys, so
		// either method can be called for a password change.
		post(WS_CANDIDATE_EDIT_PASSWORD, requestParams);
	}

}
