/*
 * Start page: reuses the news section's behaviour with its own layout, adding a menu button that
 * asks the hosting activity to open or close the drawer.
 */
package com.torlarex.mpla.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlarex.mpla.MyFragment;
import com.torlarex.mpla.R;
import com.torlarex.mpla.news.News;

public class Start extends News {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.start, container, false);
        myOnCreateView(view);
        view.findViewById(R.id.start_btn_menu).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Any other click goes to the inherited news handler.
        if (v.getId() == R.id.start_btn_menu) {
            ((MyFragment.MyFragmentListener) getActivity()).onClickHome();
        } else {
            super.onClick(v);
        }
    }
}
