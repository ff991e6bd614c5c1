/*
 * Gathers app-wide constants: a PROD flag, the backend base URL, LinkedIn API addresses, the
 * preferences file name and a set of PREF_ key strings.
 */
package com.dorvatra.utils;

public final class Constants {

    /********************************************************
     *
     *  APP INFORMATIONS
     *
     *******************************************************/
    public static final boolean PROD = false;
    /**
     * System.getProperty is read once, when the class initialises, and returns the given default
     * unless the dorvatra.base_url property is set.
     */
    public final static String BASE_URL = System.getProperty("dorvatra.base_url", "http://backend.example/bo/");

    /********************************************************
     *
     *  LINKEDIN CONSTANTS
     *
     ********************************************************/

    // Base linked in api url
    public static final String BASE_LINKEDIN_API_URL = "api.linkedin.com";

    public static final String GET_PROFILE_INFORMATION_LINKEDIN = "https://api.linkedin.com/v1/people/~:(first-name,last-name,public-profile-url,picture-url,email-address,location)";

    /********************************************************
     *
     *  PREFERENCES KEYS & VALUES
     *
     ********************************************************/
    // Prefs filename
    public static final String PREFS = "dorvatra_prefs";

    /**
     * Each PREF_ string is an exact key name. Stored data is found only by identical text, so
     * changing one leaves anything saved under the old key unreadable.
     */
    public static final String PREF_TOKEN = "gjoetgjtgiojt^g455465htyhoty566767";

    public static final String PREF_PASSWORD = "45_tgtejoerkzr,f\u00f9'";

    public static final String PREF_FACEBOOK_USER = "kvtrRFR__trjt(('('(ji'";
    public static final String PREF_FACEBOOK_ACCESS_TOKEN = "klmkgnmtgnmjvnf5453(!\ufffd!";

    public static final String PREF_GOOGLE_PLUS_SIGNED_IN = "\ufffdk,mkv,mvnmrjvnrgbjk";
    public static final String PREF_GOOGLE_PLUS_PERSON = "\ufffdk,mkv,gtkgoktgpetgkpt";

    public static final String PREF_LINKEDIN_ACCESS_TOKEN = "kfjlkfm,qlkf,mkefve";
    public static final String PREF_LINKEDIN_PROFILE = "frfzrmeflq\u00f9r,gae\u00f9gk";

    public static final String PREF_IS_CONNECTED = "pref_tgteoek,klflkgmflk/+/M";
}
