/*
 * Activity that asks the server to send a password-recovery email for an address the user enters.
 * The address is prefilled from the "email" string in the bundle stored under Intent.EXTRA_INTENT,
 * which Login sends. Tapping recover hides the keyboard, clears errors, and either sends the
 * request or marks the field as empty. On success a toast quotes the address and the activity
 * finishes; on error a message appears under the field.
 */
package com.torlarex.mpla.mympla;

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
import com.torlarex.mpla.ws.ListenerWebserviceResponse;
import com.torlarex.mpla.ws.WS_Recover;

import java.util.HashMap;

public class ForgotPassword extends MainActivity
{
	private String email;

	private EditText fieldEmail;
	private TextView errorEmail;

	private WS_Recover ws_recover;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		setToolBar(true);

		Intent intent = getIntent();
		if (intent != null)
		{
			Bundle bundle = intent.getBundleExtra(Intent.EXTRA_INTENT);
			if (bundle != null)
			{
				email = bundle.getString("email");
			}
		}

		fieldEmail = (EditText)findViewById(R.id.forgot_password_field_email);
		// email stays null when no bundle arrived, and setText(null) leaves the field empty.
		fieldEmail.setText(email);

		errorEmail = (TextView)findViewById(R.id.forgot_password_error_email);

		ws_recover = new WS_Recover(this, new ListenerWebserviceResponse() {
			@Override
			public void onSuccess()
			{
				Toast.makeText(ForgotPassword.this, String.format(getString(R.string.recover_password_success), fieldEmail.getText()), Toast.LENGTH_LONG).show();

				finish();
			}
			@Override
			public void onError(int error, HashMap extra)
			{
				// Error code 1 is reported as an invalid address; every other code gets the
				// generic web-service message.
				showError(fieldEmail, errorEmail, getString(error == 1 ? R.string.error_invalid_email : R.string.erro_webservices));
			}
		});
		ws_recover.setShowLoading(true);
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (ws_recover != null)
		{
			ws_recover.cancelRequest(this);
		}
	}


	/**
	 * Has the public void (View) signature that an android:onClick attribute in a layout requires.
	 */
	public void onClickRecover(View view)
	{
		InputMethodManager inputMethodMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodMgr.hideSoftInputFromWindow(fieldEmail.getWindowToken(), 0);

		hideAllErrors();

		if (fieldEmail.getText().length() > 0)
		{
			ws_recover.setEmail(fieldEmail.getText().toString());
			ws_recover.execute();
		}
		else if (fieldEmail.getText().length() == 0)
		{
			showError(fieldEmail, errorEmail, getString(R.string.error_email));
		}
	}


	@Override
	protected void hideAllErrors()
	{
		hideError(fieldEmail, errorEmail);
	}
}
