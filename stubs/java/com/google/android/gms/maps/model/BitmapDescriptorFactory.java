/*
 * A plain stand-in for Google Play Services' BitmapDescriptorFactory: makes the BitmapDescriptor
 * stand-in.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
