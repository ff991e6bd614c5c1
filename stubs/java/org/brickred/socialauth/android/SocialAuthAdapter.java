/*
 * A plain stand-in for SocialAuth Android's SocialAuthAdapter: the app only declares a field of
 * this type and never uses it.
 */
package org.brickred.socialauth.android;

public class SocialAuthAdapter {
}
