/*
 * Stand-in for the Facebook SDK (a sign-in service that is not had here): only what the app's
 * Login calls. The account "signed in" on the stand-in is the one given to
 * AccessToken.setCurrentAccessToken and Profile.setCurrentProfile.
 */
package com.facebook;

import java.util.ArrayList;

public class Profile {
    private static Profile currentProfile;
    static final ArrayList<ProfileTracker> trackers = new ArrayList<>();

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() { return currentProfile; }

    /**
     * Tells every tracker that is tracking, as the SDK does when the signed-in profile changes.
     */
    public static void setCurrentProfile(Profile profile) {
        Profile oldProfile = currentProfile;
        currentProfile = profile;
        for (ProfileTracker tracker : new ArrayList<>(trackers)) {
            tracker.onCurrentProfileChanged(oldProfile, profile);
        }
    }

    public String getId() { return id; }

    public String getName() { return name; }
}
