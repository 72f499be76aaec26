package com.torlarex.mpla;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Base of every screen: preferences, the toolbar, the offline dialog, push messages and the
 * field error helpers.
 */
public class MainActivity extends AppCompatActivity implements MyFragment.MyFragmentListener {

    /**
     * Handler of the screen in front; MyFirebaseMessagingService sends it the push text under
     * "message".
     */
    public static Handler handlerPush;

    protected SharedPreferences sharedPreferences;
    /**
     * Shown by Webservice when a request finds no connection.
     */
    public AlertDialog connectionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        connectionDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.no_connection)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handlerPush = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onShowAlert(msg.getData().getString("message"));
            }
        };
    }

    /**
     * Uses the layout's toolbar as the action bar; with back set it shows the up arrow, which
     * calls onClickHome.
     */
    protected void setToolBar(boolean back) {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(back);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onClickHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClickHome() {
        goBack();
    }

    protected void goBack() {
        finish();
    }

    public String getSecret() {
        return sharedPreferences.getString("secret", "");
    }

    @Override
    public void onShowAlert(String message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    protected void showError(EditText field, TextView error, String message) {
        error.setText(message);
        error.setVisibility(View.VISIBLE);
        field.requestFocus();
    }

    protected void hideError(EditText field, TextView error) {
        error.setVisibility(View.GONE);
    }

    protected void hideAllErrors() {
    }
}
