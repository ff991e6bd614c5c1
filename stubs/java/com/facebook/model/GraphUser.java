/*
 * A plain stand-in for the Facebook SDK 3 GraphUser: the fields of a Facebook user that the app
 * reads.
 */
package com.facebook.model;

public interface GraphUser extends GraphObject {

    public String getFirstName();

    public String getLastName();

    public GraphPlace getLocation();
}
