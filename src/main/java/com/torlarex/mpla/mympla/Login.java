/*
 * Login screen offering email/password sign-in, Facebook sign-in, password recovery and
 * registration. Both sign-in paths end in performLogin, which stores the returned secret and user
 * id in shared preferences and switches the hosting Home activity to its MN_MYMPLA menu item.
 * Registration ends there too when its activity returns RESULT_OK with a bundle. The Facebook flow
 * is chained: the login result arrives through onActivityResult and the CallbackManager, then the
 * user's name and email are gathered before the Facebook-backed request is sent. Both web-service
 * requests are cancelled in onDestroy.
 */
package com.torlarex.mpla.mympla;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.torlarex.mpla.MyFragment;
import com.torlarex.mpla.R;
import com.torlarex.mpla.home.Home;
import com.torlarex.mpla.ws.ListenerWebserviceResponse;
import com.torlarex.mpla.ws.WS_Login;
import com.torlarex.mpla.ws.WS_LoginFace;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends MyFragment implements View.OnClickListener
{
	/**
	 * Request code for the registration activity; onActivityResult treats every other code as
	 * belonging to the Facebook SDK.
	 */
	private static final int REGISTER = 4692;

	private EditText fieldEmail;
	private TextView errorEmail;
	private EditText fieldPassword;
	private TextView errorPassword;

	private CallbackManager callbackManager;
	private WS_Login ws_login;
	private WS_LoginFace ws_loginFace;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ws_login = new WS_Login(getActivity(), new ListenerWebserviceResponse() {
			@Override
			public void onSuccess()
			{
				performLogin(ws_login.getSecret(), ws_login.getUserId());
			}
			@Override
			public void onError(int error, HashMap extra)
			{
				// Every failure is shown under the password field, whatever the error code.
				showError(fieldPassword, errorPassword, getString(R.string.error_login));
			}
		});

		ws_loginFace = new WS_LoginFace(getActivity(), new ListenerWebserviceResponse() {
			@Override
			public void onSuccess()
			{
				performLogin(ws_loginFace.getSecret(), ws_loginFace.getUserId());
			}
			@Override
			public void onError(int error, HashMap extra)
			{
				((MyFragmentListener)getActivity()).onShowAlert(getString(R.string.erro_webservices));
			}
		});

		callbackManager = CallbackManager.Factory.create();
		// Registered on each fragment creation; results reach this callback only because
		// onActivityResult forwards them to callbackManager.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			private ProfileTracker mProfileTracker;

			@Override
			public void onSuccess(final LoginResult loginResult)
			{
				// Without an access token the callback does nothing further.
				if (loginResult.getAccessToken() != null)
				{
					// The Facebook user id is the one value required; the name and email gathered
					// below are best-effort.
					ws_loginFace.setIdFacebook(loginResult.getAccessToken().getUserId());

					try
					{
						Profile profile = Profile.getCurrentProfile();
						if (profile != null)
						{
							ws_loginFace.setName(profile.getName());
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}

					// Covers a profile that is not loaded yet at this point: when the SDK
					// publishes it, its name overwrites any earlier one and tracking stops.
					mProfileTracker = new ProfileTracker() {
						@Override
						protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile)
						{
							ws_loginFace.setName(currentProfile.getName());
							mProfileTracker.stopTracking();
						}
					};
					mProfileTracker.startTracking();

					GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject json, GraphResponse response)
						{
							// the request below goes with the name known by now
							mProfileTracker.stopTracking();
							if (json != null)
							{
								try
								{
									// The Graph name is used only as a fallback when neither the
									// current profile nor the tracker supplied one.
									if ((ws_loginFace.getName().length() == 0) && (!json.isNull("name")))
									{
										ws_loginFace.setName(json.getString("name"));
									}
									if (!json.isNull("email"))
									{
										ws_loginFace.setEmail(json.getString("email"));
									}
								}
								catch (JSONException ex)
								{
									ex.printStackTrace();
								}
							}
							// Sends the request whether or not a name or email was found; the id
							// set above is the only condition.
							if (ws_loginFace.getIdFacebook().length() > 0)
							{
								ws_loginFace.execute();
							}
							else
							{
								((MyFragmentListener)getActivity()).onShowAlert(getString(R.string.erro_webservices));
							}
						}
					});
					Bundle parameters = new Bundle();
					// Asks the Graph API for only these three fields of the signed-in user.
					parameters.putString("fields", "id,name,email");
					request.setParameters(parameters);
					request.executeAsync();
				}
			}
			@Override
			public void onCancel() {}
			@Override
			public void onError(FacebookException ex) {}
		});
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.login, container, false);

		fieldEmail = (EditText)view.findViewById(R.id.login_field_email);
		errorEmail = (TextView)view.findViewById(R.id.login_error_email);
		fieldPassword = (EditText)view.findViewById(R.id.login_field_password);
		errorPassword = (TextView)view.findViewById(R.id.login_error_password);

		view.findViewById(R.id.login_btn_login).setOnClickListener(this);
		view.findViewById(R.id.login_btn_recover_password).setOnClickListener(this);
		view.findViewById(R.id.login_btn_face).setOnClickListener(this);
		view.findViewById(R.id.login_btn_register).setOnClickListener(this);

		return view;
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (ws_login != null)
		{
			ws_login.cancelRequest(getActivity());
		}
		if (ws_loginFace != null)
		{
			ws_loginFace.cancelRequest(getActivity());
		}
	}


	@Override
	protected void hideAllErrors()
	{
		hideError(fieldEmail, errorEmail);
		hideError(fieldPassword, errorPassword);
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.login_btn_login:
				onClickLogin();
				break;
			case R.id.login_btn_recover_password:
				onClickRecoverPassword();
				break;
			case R.id.login_btn_face:
				onClickFacebook();
				break;
			case R.id.login_btn_register:
				onClickRegister();
				break;
		}
	}


	private void onClickRecoverPassword()
	{
		// The action string is the package resource followed by the screen resource, and Android
		// resolves it through the intent filter declaring that action. The current email text
		// travels in a bundle under EXTRA_INTENT so ForgotPassword can prefill it.
		Intent intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_forgot_password));
		Bundle bundle = new Bundle();
		bundle.putString("email", fieldEmail.getText().toString());
		intent.putExtra(Intent.EXTRA_INTENT, bundle);
		getActivity().startActivity(intent);
	}


	private void onClickRegister()
	{
		Intent intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_register));
		// Started from the fragment, so the result returns to this fragment's onActivityResult
		// with REGISTER.
		startActivityForResult(intent, REGISTER);
	}


	private void onClickFacebook()
	{
		// Only public_profile is requested; the outcome returns through onActivityResult to the
		// callback registered in onCreate.
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
	}


	private void onClickLogin()
	{
		InputMethodManager inputMethodMgr = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodMgr.hideSoftInputFromWindow(fieldEmail.getWindowToken(), 0);

		hideAllErrors();

		// Both fields must be non-empty; otherwise each empty one gets its own error, so an empty
		// password alone marks only the password field.
		if ((fieldEmail.getText().length() > 0) && (fieldPassword.getText().length() > 0))
		{
			ws_login.setEmail(fieldEmail.getText().toString());
			ws_login.setPassword(fieldPassword.getText().toString());
			ws_login.execute();
		}
		else
		{
			if (fieldEmail.getText().length() == 0)
			{
				showError(fieldEmail, errorEmail, getString(R.string.error_email));
			}
			if (fieldPassword.getText().length() == 0)
			{
				showError(fieldPassword, errorPassword, getString(R.string.error_password));
			}
		}
	}


	private void performLogin(String secret, int idUser)
	{
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("secret", secret);
		editor.putInt("user_id", idUser);
		// commit saves synchronously before the menu switch, and the cast requires the host
		// activity to be Home.
		editor.commit();
		((Home)getActivity()).simulateItemMenuClick(Home.MN_MYMPLA);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REGISTER)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// The registration activity must return its secret and user_id in a bundle under
				// EXTRA_INTENT; without that bundle nothing happens.
				Bundle bundle = data.getBundleExtra(Intent.EXTRA_INTENT);
				if (bundle != null)
				{
					performLogin(bundle.getString("secret"), bundle.getInt("user_id"));
				}
			}
		}
		else
		{
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
}
