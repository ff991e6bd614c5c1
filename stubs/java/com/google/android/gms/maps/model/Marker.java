/*
 * A plain stand-in for Google Play Services' Marker: a marker added to the GoogleMap stand-in,
 * holding its options and whether its info window was asked to show.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions mOptions;
    private boolean mInfoWindowShown;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.mPosition;
    }

    public String getTitle() {
        return mOptions.mTitle;
    }

    public String getSnippet() {
        return mOptions.mSnippet;
    }

    public BitmapDescriptor getIcon() {
        return mOptions.mIcon;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }
}
