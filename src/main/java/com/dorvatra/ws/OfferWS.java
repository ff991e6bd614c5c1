package com.dorvatra.ws;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.dorvatra.callback.OnNetworkOperationListener;

/**
 * Client for the offers object: search, favorites, applying and status.
 */
public class OfferWS extends DorvaTraWS {
	public static final String TAG = "OfferWS";
	public static final String WS_OBJECT_OFFERS = "offers";
	
	// Webservice ID
	public static final String WS_OFFER_SEARCH								= "ws_search";
	public static final String WS_OFFER_SET_FAVORITE						= "ws_set_favorite";
	public static final String WS_OFFER_APPLY								= "ws_apply";
	public static final String WS_OFFER_STATUS								= "ws_offer_status";
	
	// Parameters
	public static final String PARAM_PAGE 						= "page";
	public static final String PARAM_LIMIT 						= "limit";
	public static final String PARAM_MODE 						= "mode";
	public static final String PARAM_DATA 						= "data";
	public static final String PARAM_TYPE 						= "type";
	public static final String PARAM_KEYWORD 					= "keyword";
	public static final String PARAM_LOCALISATION 				= "localisation";
	public static final String PARAM_OFFER_ID					= "offer";
	public static final String PARAM_IS_FAVORITE 				= "fav";
	/**
	 * Declared here but never added by any method in this class.
	 */
	public static final String PARAM_COMPANY_ID 				= "company_id";
	
	// Parameter values
	public static final String PARAM_MODE_SEARCH 				= "search";
	public static final String PARAM_MODE_COMPANY 				= "company";
	public static final String PARAM_MODE_FAVORITES 			= "favorites";
	public static final String PARAM_MODE_PREFS 				= "prefs";
	
	// JSON parameter
	public static final String JSON_PARAM_OFFER_FAVORITE 		= "favorite";
	public static final String JSON_PARAM_OFFER_APPLIED 		= "applied";
	
	
	// <-- Constructors -->
	
	public OfferWS(Context context, OnNetworkOperationListener listener) {
		super(context, listener);
	}
	
	public OfferWS(Context context) {
		super(context);
	}
	
	// <-- Getters & Setters -->
	@Override
	protected String getWebServiceName() {
		return WS_OBJECT_OFFERS;	
	}
	
	// <-- Public Methods -->
	
	
	/**
	 *	Get jobs list 
	 *	@param token user token
	 *  @param page search results page
	 *  @param limit number of jobs per page
	 *  @param mode search mode (Can set following mode : PARAM_MODE_SEARCH, PARAM_MODE_COMPANY, PARAM_MODE_PREFS, PARAM_MODE_FAVORITES)
	 *  @param dataJsonObject data -> Optionnal JSON object
	 *  @param listener
	 */
	public void search(String token, int page, int limit, String mode, String dataJsonObject, OnNetworkOperationListener listener) {
		super.setListener(listener);		
		RequestParams requestParams = new RequestParams();
		requestParams.add("token", token);
		requestParams.add(PARAM_PAGE, String.valueOf(page));
		requestParams.add(PARAM_LIMIT, String.valueOf(limit));
		requestParams.add(PARAM_MODE, mode);
		// The data text is sent as given; the comment above calls it optional.
		requestParams.add(PARAM_DATA, dataJsonObject);
		// Writes the search data to the debug log on every search.
		Log.d(TAG, " search offers ==> data : " + dataJsonObject);
		post(WS_OFFER_SEARCH, requestParams);
	}


	
	/**
	 *	Add / Remove offer to/from favorites
	 *	@param token user token
	 *  @param idOffer offer id
	 *  @param isFavorite Is favorite or not
	 *  @param listener
	 */
	public void setFavorite(String token, int idOffer, boolean isFavorite, OnNetworkOperationListener listener) {
		super.setListener(listener);		
		RequestParams requestParams = new RequestParams();
		requestParams.add("token", token);
		requestParams.add(PARAM_OFFER_ID, String.valueOf(idOffer));
		// The flag is sent as "1" for true and "0" for false, not as "true" or "false".
		requestParams.add(PARAM_IS_FAVORITE, (isFavorite ? "1" : "0"));
		post(WS_OFFER_SET_FAVORITE, requestParams);
	}
	

	/**
	 *	Apply to offer
	 *	@param token user token
	 *  @param idOffer offer id
	 *  @param listener
	 */
	public void apply(String token, int idOffer, OnNetworkOperationListener listener) {
		super.setListener(listener);		
		RequestParams requestParams = new RequestParams();
		requestParams.add("token", token);
		requestParams.add(PARAM_OFFER_ID, String.valueOf(idOffer));
		post(WS_OFFER_APPLY, requestParams);
	}

	/**
	 *	Get offer status
	 *	@param token user token
	 *  @param idOffer offer id
	 *  @param listener
	 */
	public void getOfferStatus(String token, int idOffer, OnNetworkOperationListener listener) {
		super.setListener(listener);		
		RequestParams requestParams = new RequestParams();
		requestParams.add("token", token);
		requestParams.add(PARAM_OFFER_ID, String.valueOf(idOffer));
		post(WS_OFFER_STATUS, requestParams);
	}

}
