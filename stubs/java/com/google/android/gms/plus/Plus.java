/*
 * A plain stand-in for Google Play Services' Plus (Google+ API). The signed-in account is the one
 * handed through setTestAccount; PeopleApi and AccountApi answer with it once a GoogleApiClient is
 * connected, and with null otherwise.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    public static final String API = "Plus.API";
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private static String sTestAccountName;
    private static Person sTestPerson;

    /** Test hook: the Google account (its name is the email) and profile that connect; null for none. */
    public static void setTestAccount(String accountName, Person person) {
        sTestAccountName = accountName;
        sTestPerson = person;
    }

    /** The handed profile, for GoogleApiClient.connect(). */
    public static Person getTestPerson() {
        return sTestPerson;
    }

    public static final class PlusOptions {

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {

            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }

    public static final class People {

        public Person getCurrentPerson(GoogleApiClient googleApiClient) {
            return googleApiClient.isConnected() ? sTestPerson : null;
        }
    }

    public static final class Account {

        public String getAccountName(GoogleApiClient googleApiClient) {
            return googleApiClient.isConnected() ? sTestAccountName : null;
        }
    }
}
