/*
 * A plain stand-in for the Facebook SDK 3 GraphPlace: a place (e.g. a user's location), read by
 * property name.
 */
package com.facebook.model;

public interface GraphPlace extends GraphObject {
}
