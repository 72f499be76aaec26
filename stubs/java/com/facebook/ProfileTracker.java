/*
 * Stand-in for the Facebook SDK (a sign-in service that is not had here): only what the app's
 * Login calls. The account "signed in" on the stand-in is the one given to
 * AccessToken.setCurrentAccessToken and Profile.setCurrentProfile.
 */
package com.facebook;

public abstract class ProfileTracker {

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() { Profile.trackers.add(this); }

    public void stopTracking() { Profile.trackers.remove(this); }
}
