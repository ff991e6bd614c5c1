/*
 * Map fragment that hands its GoogleMap to a listener once the hosting activity has been created.
 */
package com.dorvatra.view;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

public class CustomMapFragment extends SupportMapFragment {

    public static final String TAG = "CustomMapFragment";

    private OnMapReadyCallback mCallback;

    public void setOnMapReadyCallback(OnMapReadyCallback callback) {
        mCallback = callback;
    }

    /**
     * Notify map is ready
     */
    public interface OnMapReadyCallback {
        public void onMapReady(GoogleMap map);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(mCallback != null) {
            // The callback is invoked only here, so it must be set before onActivityCreated runs;
            // setting it later never delivers the map.
            mCallback.onMapReady(getMap());
        }
    }
}
