/*
 * Constant strings for two custom permission names under the app's package namespace.
 */
package com.dorvatra.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dorvatra.app.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.dorvatra.app.permission.MAPS_RECEIVE";
    }
}
