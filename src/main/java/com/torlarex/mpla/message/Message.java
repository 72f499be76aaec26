/*
 * Loads a title and description from a web service and shows them in two text fields, with a
 * button that returns home through the hosting activity. The request is built in onCreate, fired
 * in onStart only while the title is still empty, and cancelled in onDestroy. Its success callback
 * writes to the fields, so onCreateView must have set them up first.
 */
package com.torlarex.mpla.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlarex.mpla.MyFragment;
import com.torlarex.mpla.R;
import com.torlarex.mpla.ws.ListenerWebserviceResponse;
import com.torlarex.mpla.ws.WS_GetMessage;

import java.util.HashMap;

public class Message extends MyFragment implements View.OnClickListener
{
	private String title;
	private String description;

	private WS_GetMessage ws_getMessage;
	private TextView fieldTitle;
	private TextView fieldDescription;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		title = "";
		description = "";

		ws_getMessage = new WS_GetMessage(getActivity(), new ListenerWebserviceResponse() {
			@Override
			public void onSuccess()
			{
				title = ws_getMessage.getTitle();
				description = ws_getMessage.getDescription();
				displayMessage();
			}
			@Override
			public void onError(int error, HashMap extra)
			{
				// On failure only the loading layout is hidden; the fields keep their empty text
				// and the title stays empty, so the next onStart asks again.
				layoutLoading.setVisibility(View.GONE);
			}
		});
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.message, container, false);

		view.findViewById(R.id.message_btn_menu).setOnClickListener(this);

		fieldTitle = (TextView)view.findViewById(R.id.field_title);
		fieldDescription = (TextView)view.findViewById(R.id.field_message);

		myOnCreateView(view);

		return view;
	}


	@Override
	public void onClick(View view)
	{
		// The hosting activity must implement MyFragmentListener, or the cast throws
		// ClassCastException.
		if (view.getId() == R.id.message_btn_menu)
		{
			((MyFragmentListener)getActivity()).onClickHome();
		}
	}


	@Override
	public void onStart()
	{
		super.onStart();

		if (title.length() == 0)
		{
			ws_getMessage.execute();
		}
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (ws_getMessage != null)
		{
			ws_getMessage.cancelRequest(getActivity());
		}
	}


	private void displayMessage()
	{
		fieldTitle.setText(title);
		fieldDescription.setText(description);

		layoutLoading.setVisibility(View.GONE);
	}
}
