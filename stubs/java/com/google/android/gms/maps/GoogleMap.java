/*
 * A plain stand-in for Google Play Services' GoogleMap: it draws nothing, and keeps the markers
 * added and the camera moves asked for, in order, so that getMarkers and getCameraUpdates (this
 * stand-in's own) can read them back.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<CameraUpdate> mCameraUpdates = new ArrayList<CameraUpdate>();

    GoogleMap() {
    }

    /** There is no location layer: the setting is ignored. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /**
     * Only records the update, in order; no camera moves.
     */
    public void animateCamera(CameraUpdate update) {
        mCameraUpdates.add(update);
    }

    public List<Marker> getMarkers() {
        return mMarkers;
    }

    public List<CameraUpdate> getCameraUpdates() {
        return mCameraUpdates;
    }
}
