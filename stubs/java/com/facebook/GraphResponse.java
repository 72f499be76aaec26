/*
 * Stand-in for the Facebook SDK (a sign-in service that is not had here): only what the app's
 * Login calls. The account "signed in" on the stand-in is the one given to
 * AccessToken.setCurrentAccessToken and Profile.setCurrentProfile.
 */
package com.facebook;

public class GraphResponse {
}
