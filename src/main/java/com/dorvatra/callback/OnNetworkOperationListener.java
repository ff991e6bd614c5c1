/*
 * Callback for a network request: start, finish, success with status, or error.
 */
package com.dorvatra.callback;

public interface OnNetworkOperationListener {
	
	public void onStart();
	
	public void onFinish();
	
	public void onSuccess(int statusCode, String content);
	
	public void onError(Throwable error, String content);
}
