/*
 * Stand-in for the Facebook SDK (a sign-in service that is not had here): only what the app's
 * Login calls. The account "signed in" on the stand-in is the one given to
 * AccessToken.setCurrentAccessToken and Profile.setCurrentProfile.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        /**
         * The stand-in answers a log-in at once through the registered callback, so no activity
         * result is ever its own.
         */
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
