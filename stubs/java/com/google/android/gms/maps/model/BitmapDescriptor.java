/*
 * A plain stand-in for Google Play Services' BitmapDescriptor: a marker icon, kept as the
 * drawable resource id it was made from.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
