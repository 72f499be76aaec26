/*
 * Lets the user subscribe an email address to the newsletter. onClickSubscribe hides the keyboard
 * and old errors, checks the address, then disables the button and runs the request. Success shows
 * a toast and returns to the home screen. Failure shows a toast chosen by error code and enables
 * the button again, so the user can retry. Back always opens the home screen rather than the
 * previous one, and onDestroy cancels any request still pending.
 */
package com.torlarex.mpla.newsletter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torlarex.mpla.MainActivity;
import com.torlarex.mpla.R;
import com.torlarex.mpla.common.Utils;
import com.torlarex.mpla.ws.ListenerWebserviceResponse;
import com.torlarex.mpla.ws.WS_Subscribe;

import java.util.HashMap;

public class Newsletter extends MainActivity {

    private EditText fieldEmail;
    private TextView errorEmail;
    private WS_Subscribe ws_subscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsletter);
        setToolBar(true);

        //  Save the instance of the components for future reference
        fieldEmail = (EditText) findViewById(R.id.newsletter_field_email);
        errorEmail = (TextView) findViewById(R.id.newsletter_error_email);

        //  Create the webservice object to be used to subscribe user
        ws_subscribe = new WS_Subscribe(this, new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                Toast.makeText(Newsletter.this, getString(R.string.newsletter_subscribed), Toast.LENGTH_SHORT).show();
                // goBack starts the home screen and finishes this activity.
                goBack();
            }

            @Override
            public void onError(int errorCode, HashMap data) {

                String msg = getString(R.string.erro_webservices);
                // Code 214 shows the newsletter_error_already text and -100 shows the
                // invalid-email text. Any other code falls back to the generic webservice error.
                if (errorCode == 214) {
                    msg = getString(R.string.newsletter_error_already);
                } else if (errorCode == -100) {
                    msg = getString(R.string.newsletter_error_email);
                }

                Toast.makeText(Newsletter.this, msg, Toast.LENGTH_SHORT).show();
                // Undoes the setClickable(false) from onClickSubscribe.
                findViewById(R.id.newsletter_btn_subscribe).setClickable(true);
            }
        });

        // Enables the loading display while the request runs.
        ws_subscribe.setShowLoading(true);
    }

    @Override
    public void onBackPressed() {
        // Back is sent to goBack, so pressing it opens the home screen.
        goBack();
    }

    @Override
    protected void goBack() {
        // Like the details screen, the target is addressed by an action made of the package string
        // plus a screen name.
        Intent intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_home));
        startActivity(intent);
        // Finishing removes this screen from the back stack after starting home.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //  Remove current request if necessary when the activity is destroyed
        if (ws_subscribe != null) {
            ws_subscribe.cancelRequest(this);
        }
    }

    @Override
    protected void hideAllErrors() {
        // The one field and its error label are reset together. onClickSubscribe runs this before
        // each check, so stale messages do not remain.
        hideError(fieldEmail, errorEmail);
    }

    public void onClickSubscribe(View view) {
        //  Hide software keyboard and errors before validate the form
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(fieldEmail.getWindowToken(), 0);
        hideAllErrors();

        // Invalid input never reaches the webservice; it only shows the inline error below.
        if (Utils.isValidEmail(fieldEmail.getText().toString())) {

            //  Set the email value to be subscribed
            ws_subscribe.setEmail(fieldEmail.getText().toString());

            //  Make the view unclickable avoiding send data repeatedly
            findViewById(R.id.newsletter_btn_subscribe).setClickable(false);

            //  Subscribe the user to newsletter
            ws_subscribe.execute();
        } else {
            // Shows the email error beside the field instead of as a toast.
            showError(fieldEmail, errorEmail, getString(R.string.newsletter_error_email));
        }
    }
}
