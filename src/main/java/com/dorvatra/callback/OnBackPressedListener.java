/*
 * Callback contract with a single method to run a back action.
 */
package com.dorvatra.callback;

public interface OnBackPressedListener {
	public void doBack();
}
