/*
 * Callback reporting a checked-state change together with the checkable view.
 */
package com.dorvatra.callback;

import android.widget.Checkable;

public interface OnCheckedChangeListener {
	
	public void onCheckedChanged(Checkable checkable, boolean isChecked);
}
