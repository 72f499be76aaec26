package com.torlarex.mpla;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlarex.mpla.home.Home;

/**
 * Base of every section fragment: the result, loading and no-result views, the user's stored
 * secret and id, and the helpers that reach the host activity.
 */
public class MyFragment extends Fragment {

    /**
     * What a section asks of its host activity.
     */
    public interface MyFragmentListener {
        void onClickHome();

        void onShowAlert(String message);
    }

    protected SharedPreferences sharedPreferences;
    protected FrameLayout layoutResults;
    protected FrameLayout layoutLoading;
    protected FrameLayout layoutNoResults;
    protected TextView fieldError;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    protected void myOnCreateView(View view) {
        layoutResults = (FrameLayout) view.findViewById(R.id.layout_results);
        layoutLoading = (FrameLayout) view.findViewById(R.id.layout_loading);
        layoutNoResults = (FrameLayout) view.findViewById(R.id.layout_no_results);
        fieldError = (TextView) view.findViewById(R.id.field_error);
    }

    /**
     * A failed request: the loading view and the refresh stop, and the error shows in place of the
     * results when none were loaded, else in a toast over the loaded ones.
     */
    protected void showLoadError(SwipeRefreshLayout swipeRefreshLayout, boolean loaded) {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
        if (loaded) {
            Toast.makeText(getActivity(), R.string.erro_webservices, Toast.LENGTH_LONG).show();
        } else {
            fieldError.setText(R.string.erro_webservices);
            layoutNoResults.setVisibility(View.VISIBLE);
        }
        layoutLoading.setVisibility(View.GONE);
    }

    protected String getSecret() {
        return sharedPreferences.getString("secret", "");
    }

    protected int getUserId() {
        return sharedPreferences.getInt("user_id", 0);
    }

    /**
     * Home hands on the dates picked in DialogDatePicker; sections that ask for one override this.
     */
    public void onSetDate(int requestCode, long date) {
    }

    protected void showError(EditText field, TextView error, String message) {
        ((MainActivity) getActivity()).showError(field, error, message);
    }

    protected void hideError(EditText field, TextView error) {
        ((MainActivity) getActivity()).hideError(field, error);
    }

    protected void hideAllErrors() {
    }

    protected void onClickWebsite(String url) {
        ((Home) getActivity()).onClickWebsite(url);
    }
}
