/*
 * A plain stand-in for Google Play Services' Google+ Person: the profile a test hands to
 * Plus.setTestAccount. Only the id, display name, given and family names and image URL it is given
 * are known; the other fields are empty (null, or 0 for counts and kinds).
 */
package com.google.android.gms.plus.model.people;

public class Person {

    private final String mId;
    private final String mDisplayName;
    private final Name mName;
    private final Image mImage;

    public Person(String id, String displayName, String givenName, String familyName, String imageUrl) {
        mId = id;
        mDisplayName = displayName;
        mName = new Name(givenName, familyName);
        mImage = new Image(imageUrl);
    }

    public static class Name {

        private final String mGivenName;
        private final String mFamilyName;

        Name(String givenName, String familyName) {
            mGivenName = givenName;
            mFamilyName = familyName;
        }

        public String getGivenName() {
            return mGivenName;
        }

        public String getFamilyName() {
            return mFamilyName;
        }
    }

    public static class Image {

        private final String mUrl;

        Image(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Name getName() {
        return mName;
    }

    public Image getImage() {
        return mImage;
    }

    public String getAboutMe() {
        return null;
    }

    public String getBirthday() {
        return null;
    }

    public int getCircledByCount() {
        return 0;
    }

    public int getGender() {
        return 0;
    }

    public String getCurrentLocation() {
        return null;
    }

    public String getLanguage() {
        return null;
    }

    public String getNickname() {
        return null;
    }

    public int getPlusOneCount() {
        return 0;
    }

    public int getObjectType() {
        return 0;
    }
}
