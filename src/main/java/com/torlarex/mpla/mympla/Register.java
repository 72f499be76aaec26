/*
 * Collects a name, email, password and password confirmation, checks them locally, and sends them
 * through WS_Register. onClickRegister hides the keyboard and clears old errors, then either
 * submits or calls showLocalErrors to mark each failing field. A successful response returns the
 * new secret and user id to the calling activity and closes the screen; a failed one shows its
 * message under the password field.
 */
package com.torlarex.mpla.mympla;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.torlarex.mpla.MainActivity;
import com.torlarex.mpla.R;
import com.torlarex.mpla.ws.ListenerWebserviceResponse;
import com.torlarex.mpla.ws.WS_Register;

import java.util.HashMap;

public class Register extends MainActivity {
    private WS_Register ws_register;
    protected EditText fieldName;
    protected TextView errorName;
    protected EditText fieldEmail;
    protected TextView errorEmail;
    protected EditText fieldPassword;
    protected TextView errorPassword;
    protected EditText fieldConfirmPassword;
    protected TextView errorConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        setToolBar(true);

        fieldName  = (EditText) findViewById(R.id.register_field_name);
        errorName  = (TextView) findViewById(R.id.register_error_name);
        fieldEmail  = (EditText) findViewById(R.id.register_field_email);
        errorEmail  = (TextView) findViewById(R.id.register_error_email);
        fieldPassword  = (EditText) findViewById(R.id.register_field_password);
        errorPassword  = (TextView) findViewById(R.id.register_error_password);
        fieldConfirmPassword  = (EditText) findViewById(R.id.register_field_confirm_password);
        errorConfirmPassword  = (TextView) findViewById(R.id.register_error_confirm_password);

        ws_register = new WS_Register(this, new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                // The secret and user id go into a Bundle stored under Intent.EXTRA_INTENT, and
                // RESULT_OK with that Intent is handed back before finishing.
                Intent i = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("secret", ws_register.getSecret());
                bundle.putInt("user_id", ws_register.getUserId());
                i.putExtra(Intent.EXTRA_INTENT, bundle);
                setResult(Activity.RESULT_OK, i);
                finish();
            }

            @Override
            public void onError(int idError, HashMap errors) {
                // Error code 1 shows the error_user text and any other code the generic web
                // service text, always under the password field.
                showError(fieldPassword, errorPassword, getString((idError == 1)?R.string.error_user:R.string.erro_webservices));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending registration request is asked to cancel when the activity is destroyed.
        if (ws_register != null) {
            ws_register.cancelRequest(this);
        }
    }

    /**
     * Submits only when the name, email and password have text and the confirmation equals the
     * password exactly; otherwise each failing field gets its own error.
     */
    public void onClickRegister(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.fieldName.getWindowToken(), 0);
        // Errors from an earlier attempt are cleared first, so only current failures remain.
        hideAllErrors();
        if ( this.fieldName.getText().length() > 0
             && this.fieldEmail.getText().length() > 0
             && this.fieldPassword.getText().length() > 0
             && this.fieldConfirmPassword.getText().toString().equals(this.fieldPassword.getText().toString())) {
            submitData();
        } else {
            showLocalErrors();
        }
    }

    /**
     * Checks the fields one by one instead of stopping at the first failure, so several errors can
     * show at once.
     */
    private void showLocalErrors() {
        if (fieldName.getText().length() == 0) {
            showError(fieldName, errorName, getString(R.string.error_name));
        }
        if (fieldEmail.getText().length() == 0) {
            showError(fieldEmail, errorEmail, getString(R.string.error_email));
        }

        if (fieldPassword.getText().length() == 0 || fieldConfirmPassword.getText().length() == 0) {
            if (fieldPassword.getText().length() == 0) {
                showError(fieldPassword, errorPassword, getString(R.string.error_password));
            } else if (fieldPassword.getText().length() < 6) {
                showError(fieldPassword, errorPassword, getString(R.string.error_password_6));
            }
            if (fieldConfirmPassword.getText().length() == 0) {
                showError(fieldConfirmPassword, errorConfirmPassword, getString(R.string.error_confirm_password));
            }
        } else if (!fieldConfirmPassword.getText().toString().equals(fieldPassword.getText().toString())) {
            showError(fieldConfirmPassword, errorConfirmPassword, getString(R.string.error_password_not_match));
        }
    }

    /**
     * Copies the three fields into ws_register before execute; the confirmation is not sent.
     */
    private void submitData() {
        ws_register.setName(fieldName.getText().toString());
        ws_register.setEmail(fieldEmail.getText().toString());
        ws_register.setPassword(fieldPassword.getText().toString());
        ws_register.execute();
    }

    @Override
    protected void hideAllErrors() {
        hideError(fieldName, errorName);
        hideError(fieldEmail, errorEmail);
        hideError(fieldPassword, errorPassword);
        hideError(fieldConfirmPassword, errorConfirmPassword);
    }
}
