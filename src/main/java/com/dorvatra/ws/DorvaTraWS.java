package com.dorvatra.ws;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dorvatra.callback.OnNetworkOperationListener;
import com.dorvatra.utils.Constants;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every web service client: posts an action of the object named by getWebServiceName to
 * BASE_URL + object + "/" + action, and hands the answer to the listener as onStart, then
 * onSuccess or onError, then onFinish.
 *
 * Every answer is a JSON object: {"status": "ok", "data": ...} on success, or
 * {"status": "error", "error_code": "...", "error_message": "..."} when the server refuses the
 * request (for example the error code "invalid_token" for an unknown or expired token).
 */
public abstract class DorvaTraWS {

	private static final String TAG = "DorvaTraWS";

	// JSON answer
	public static final String JSON_STATUS 					= "status";
	public static final String JSON_ERROR_CODE 				= "error_code";
	public static final String JSON_ERROR_MESSAGE 			= "error_message";

	// Status values
	public static final String STATUS_OK 					= "ok";

	protected Context mContext;

	private OnNetworkOperationListener mListener;

	// One client, with its connection pool and threads, serves every web service instance. Each
	// request gets a context of its own: in the client's one context, the connection set there by
	// one request could be read by another running at the same time, after it had been released.
	private static final AsyncHttpClient sClient = new AsyncHttpClient() {

		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(client, new BasicHttpContext(), uriRequest, contentType, responseHandler, context);
		}
	};

	// <-- Constructors -->

	public DorvaTraWS(Context context, OnNetworkOperationListener listener) {
		mContext = context;
		mListener = listener;
	}

	public DorvaTraWS(Context context) {
		mContext = context;
	}

	// <-- Getters & Setters -->

	/**
	 * The object part of the URL, such as "candidates".
	 */
	protected abstract String getWebServiceName();

	public void setListener(OnNetworkOperationListener listener) {
		mListener = listener;
	}

	// <-- Protected Methods -->

	/**
	 * The listener set when the request is sent gets its answer, so two requests sent in a row on
	 * the same instance each reach their own caller.
	 */
	protected void post(String action, RequestParams requestParams) {
		final OnNetworkOperationListener listener = mListener;
		// For example object "candidates" and action "list" give BASE_URL + "candidates/list".
		String url = Constants.BASE_URL + getWebServiceName() + "/" + action;
		Log.d(TAG, "post " + url);
		// The context groups the request in the client, which can cancel the requests of one
		// context.
		sClient.post(mContext, url, requestParams, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				if (listener != null) {
					listener.onStart();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// Called for any 2xx answer, even one whose status is "error"; callers check it
				// with isRequestOK.
				if (listener != null) {
					listener.onSuccess(statusCode, responseString);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (listener != null) {
					// responseString may be null when no answer arrived; the throwable then holds
					// the cause.
					listener.onError(throwable, responseString);
				}
			}

			@Override
			public void onFinish() {
				if (listener != null) {
					listener.onFinish();
				}
			}
		});
	}

	// <-- Static Methods -->

	/**
	 * True when the device has a connected network.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when the device has no network at all.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * The server may print text (warnings, debug echoes) before or after its JSON answer: keeps
	 * only what lies from the first '{' to the last '}'. Content with no JSON object is returned as
	 * it is.
	 */
	public static String cleanContentFromEchoMessages(String content) {
		// content must not be null; toJSON checks it first.
		int start = content.indexOf('{');
		int end = content.lastIndexOf('}');
		// "Notice: x{\"status\":\"ok\"}\n" becomes {"status":"ok"}; a '}' only before the first
		// '{' counts as no object.
		if (start < 0 || end < start) {
			return content;
		}
		return content.substring(start, end + 1);
	}

	/**
	 * True when the answer's status is "ok".
	 */
	public static boolean isRequestOK(String content) {
		JSONObject json = toJSON(content);
		// optString gives "" when the status is missing, so such an answer is not OK; "OK" is
		// accepted.
		return json != null && STATUS_OK.equalsIgnoreCase(json.optString(JSON_STATUS));
	}

	/**
	 * The answer's error code, such as "invalid_token", or null when it has none.
	 */
	public static String getErrorCode(String content) {
		return getString(content, JSON_ERROR_CODE);
	}

	/**
	 * The answer's error message, or null when it has none.
	 */
	public static String getErrorMessage(String content) {
		return getString(content, JSON_ERROR_MESSAGE);
	}

	// <-- Private Methods -->

	private static String getString(String content, String key) {
		JSONObject json = toJSON(content);
		// A missing key and a JSON null both give null rather than text.
		if (json == null || json.isNull(key)) {
			return null;
		}
		// A value that is not a string comes back as its text, e.g. 42 gives "42".
		return json.optString(key);
	}

	/**
	 * Parses the answer once echoed text around it is removed; null for a null or non JSON answer.
	 */
	private static JSONObject toJSON(String content) {
		if (content == null) {
			return null;
		}
		try {
			return new JSONObject(cleanContentFromEchoMessages(content));
		} catch (JSONException e) {
			Log.d(TAG, "answer is not JSON : " + content);
			return null;
		}
	}
}
