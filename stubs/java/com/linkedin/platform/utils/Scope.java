/*
 * A plain stand-in for the LinkedIn SDK's Scope: the member permissions a sign-in asks for (not
 * checked by the stand-ins).
 */
package com.linkedin.platform.utils;

public class Scope {

    public static final String R_BASICPROFILE = "r_basicprofile";
    public static final String R_FULLPROFILE = "r_fullprofile";
    public static final String R_EMAILADDRESS = "r_emailaddress";
    public static final String R_CONTACTINFO = "r_contactinfo";

    private Scope() {
    }

    public static Scope build(String... permissions) {
        // The permissions are dropped here; the LinkedIn SDK's Scope keeps them.
        return new Scope();
    }
}
