package com.torlarex.mpla.contacts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlarex.mpla.MyFragment;
import com.torlarex.mpla.R;

/**
 * Contacts section. Its buttons call Home's onClickWeb, onClickFacebook, onClickInstagram,
 * onClickTwitter and onClickYoutube through android:onClick in the layout.
 */
public class Contacts extends MyFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contacts, container, false);
    }
}
