/*
 * Shows and edits the profile of the user identified by getSecret and getUserId, and loads it
 * through a chain of web service calls. onCreate builds one service object per call and starts
 * only the user request. When that request succeeds, its callback stores the user, requests the
 * region list and fills the form. displayProvincias then restores the saved region and city into
 * two linked spinners. The newsletter button's label holds the subscription state: the check,
 * subscribe and unsubscribe callbacks set it, and onClickSubscribe reads it to choose the call.
 * saveProfile sends the form fields as typed, and logout clears the stored credentials.
 */
package com.torlarex.mpla.mympla;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torlarex.mpla.MyFragment;
import com.torlarex.mpla.R;
import com.torlarex.mpla.common.DialogDatePicker;
import com.torlarex.mpla.common.Item;
import com.torlarex.mpla.common.MyArrayAdapter;
import com.torlarex.mpla.common.Utils;
import com.torlarex.mpla.home.Home;
import com.torlarex.mpla.ws.ListenerWebserviceResponse;
import com.torlarex.mpla.ws.WS_GetProvincias;
import com.torlarex.mpla.ws.WS_GetUser;
import com.torlarex.mpla.ws.WS_IsSubscribed;
import com.torlarex.mpla.ws.WS_SetUser;
import com.torlarex.mpla.ws.WS_Subscribe;
import com.torlarex.mpla.ws.WS_Unsubscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class Profile extends MyFragment implements View.OnClickListener {
    private WS_SetUser ws_setUser;
    private WS_GetProvincias ws_getProvincias;
    private WS_GetUser ws_getUser;
    private WS_Unsubscribe ws_unsubscribe;
    private WS_IsSubscribed ws_isSubscribed;
    private WS_Subscribe ws_subscribe;
    private User user;
    /**
     * Stays false until the region spinner is touched, and is never reset; it gates the region
     * listener so that only a user's choice rebuilds the city list.
     */
    private boolean updateCities;
    /**
     * Uses the same dd/MM/yyyy pattern that displayUser parses, so a loaded date and a picked date
     * are written the same way.
     */
    private SimpleDateFormat sdf;
    /**
     * Birthdate in epoch milliseconds. It starts at the current time, seeds the date picker, and
     * is replaced by the saved date in displayUser or the picked date in onSetDate.
     */
    private long birthdate;
    protected EditText fieldName;
    protected TextView errorName;
    protected EditText fieldAddress;
    protected TextView errorAddress;
    protected Spinner spinnerRegion;
    protected TextView errorRegion;
    protected Spinner spinnerCity;
    protected TextView errorCity;
    protected TextView spinnerBirthdate;
    protected TextView errorBirthdate;
    protected EditText fieldCardNumber;
    protected TextView errorCardNumber;
    protected EditText fieldPhone;
    protected TextView errorPhone;
    protected EditText fieldEmail;
    protected TextView errorEmail;
    private Button btnNewsletter;
    /**
     * Server regions plus one hint region appended last; every region's city list also ends in a
     * hint city with id 0.
     */
    private ArrayList<Provincia> provincias;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        updateCities = false;
        birthdate = new GregorianCalendar().getTimeInMillis();
        sdf = new SimpleDateFormat("dd/MM/yyyy");
        // Started only from the user callback, after user is assigned.
        ws_getProvincias = new WS_GetProvincias(getActivity(), new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                provincias = ws_getProvincias.getProvincias();
                // add hint entries
                provincias.add(new Provincia(0, "hint"));
                // The hint region gets a city list too, holding only its hint city, so selecting
                // it still yields a one-entry city list.
                for (Provincia p : provincias) {
                    p.addCity(new Item(0, "hint"));
                }
                displayProvincias();
            }

            @Override
            public void onError(int idError, HashMap errors) {
                // The form stays and the error shows in a toast.
                showLoadError(null, true);
            }
        });
        ws_getUser = new WS_GetUser(getActivity(), new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                // The user must be stored before provinces are requested, because displayProvincias
                // reads the saved region and city from it.
                user = ws_getUser.getUser();
                ws_getProvincias.execute();
                displayUser();
            }

            @Override
            public void onError(int idError, HashMap errors) {
                // The error shows in place of the form.
                showLoadError(null, false);
            }
        }, getSecret(), getUserId());
        // The user request is the only call started here; every other request waits on its
        // response or on a click.
        ws_getUser.execute();
        ws_setUser = new WS_SetUser(getActivity(), new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                // if there wasn't email previously and the current user has set email
                if (user.getEmail().length() == 0 && fieldEmail.getText().toString().length() > 0) {
                    // we update the user with the new value
                    user.setEmail(fieldEmail.getText().toString());
                    // we check if it's subscribed
                    ws_isSubscribed.setEmail(user.getEmail());
                    ws_isSubscribed.execute();
                }
                // Shown whether or not the subscription check was started.
                Toast.makeText(getActivity(), R.string.profile_updated_successfully, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(int idError, HashMap errors) {
                Toast.makeText(getActivity(), R.string.erro_webservices, Toast.LENGTH_LONG).show();
            }
        }, getSecret(), getUserId());
        ws_setUser.setShowLoading(true);
        ws_isSubscribed = new WS_IsSubscribed(getActivity(), new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                // The label mirrors the server's answer; onClickSubscribe compares it with the
                // subscribe string to choose the next call.
                btnNewsletter.setText((ws_isSubscribed.isSubscribed() ? R.string.unsubscribe : R.string.subscribe));
            }

            // On failure the label is left as it was.
            @Override
            public void onError(int idError, HashMap errors) {

            }
        });
        ws_subscribe = new WS_Subscribe(getActivity(), new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                Toast.makeText(getActivity(), getString(R.string.newsletter_subscribed), Toast.LENGTH_SHORT).show();
                // Setting the label makes the next click unsubscribe.
                btnNewsletter.setText(R.string.unsubscribe);
            }

            @Override
            public void onError(int idError, HashMap errors) {
                String msg = getString(R.string.erro_webservices);
                // Maps two codes to specific texts: -100 to the newsletter email message and 214
                // to the already-subscribed message; any other code keeps the generic web service
                // message.
                if (idError == -100) {
                    msg = getString(R.string.newsletter_error_email);
                } else if (idError == 214) {
                    msg = getString(R.string.newsletter_error_already);
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });
        ws_subscribe.setShowLoading(true);
        ws_unsubscribe = new WS_Unsubscribe(getActivity(), new ListenerWebserviceResponse() {
            @Override
            public void onSuccess() {
                Toast.makeText(getActivity(), getString(R.string.newsletter_unsubscribed), Toast.LENGTH_SHORT).show();
                // Flips the label back so the next click subscribes.
                btnNewsletter.setText(R.string.subscribe);
            }

            @Override
            public void onError(int idError, HashMap errors) {
                Toast.makeText(getActivity(), getString(R.string.erro_webservices), Toast.LENGTH_SHORT).show();
            }
        });
        ws_unsubscribe.setShowLoading(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.profile, container, false);
        super.myOnCreateView(v);
        fieldName  = (EditText) v.findViewById(R.id.profile_field_name);
        errorName  = (TextView) v.findViewById(R.id.profile_error_name);
        fieldAddress  = (EditText) v.findViewById(R.id.profile_field_address);
        errorAddress  = (TextView) v.findViewById(R.id.profile_error_address);
        spinnerRegion  = (Spinner) v.findViewById(R.id.profile_spinner_region);
        errorRegion  = (TextView) v.findViewById(R.id.profile_error_region);
        spinnerCity  = (Spinner) v.findViewById(R.id.profile_spinner_city);
        errorCity  = (TextView) v.findViewById(R.id.profile_error_city);
        spinnerBirthdate  = (TextView) v.findViewById(R.id.profile_spinner_birthdate);
        errorBirthdate  = (TextView) v.findViewById(R.id.profile_error_birthdate);
        fieldCardNumber  = (EditText) v.findViewById(R.id.profile_field_card_number);
        errorCardNumber  = (TextView) v.findViewById(R.id.profile_error_card_number);
        fieldPhone  = (EditText) v.findViewById(R.id.profile_field_phone);
        errorPhone  = (TextView) v.findViewById(R.id.profile_error_phone);
        fieldEmail  = (EditText) v.findViewById(R.id.profile_field_email);
        errorEmail  = (TextView) v.findViewById(R.id.profile_error_email);
        // Marks that the user has touched the region spinner, which lets the region listener
        // rebuild the city list from then on.
        spinnerRegion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                updateCities = true;
                // Returning false leaves the touch unconsumed, so the spinner still opens its
                // list.
                return false;
            }
        });
        // The birthdate label, the newsletter button and the save button all go through onClick,
        // which dispatches by view id.
        spinnerBirthdate.setOnClickListener(this);
        btnNewsletter = (Button) v.findViewById(R.id.profile_btn_newsletter);
        btnNewsletter.setOnClickListener(this);
        v.findViewById(R.id.profile_btn_save).setOnClickListener(this);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each service object is asked to cancel its request when the fragment is destroyed; the
        // null checks cover fields that were never assigned.
        if (ws_setUser != null) {
            ws_setUser.cancelRequest(getActivity());
        }
        if (ws_getProvincias != null) {
            ws_getProvincias.cancelRequest(getActivity());
        }
        if (ws_getUser != null) {
            ws_getUser.cancelRequest(getActivity());
        }
        if (ws_unsubscribe != null) {
            ws_unsubscribe.cancelRequest(getActivity());
        }
        if (ws_isSubscribed != null) {
            ws_isSubscribed.cancelRequest(getActivity());
        }
        if (ws_subscribe != null) {
            ws_subscribe.cancelRequest(getActivity());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id ==  R.id.action_logout) {
            logout();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the stored secret and user id, then asks Home to switch to its MN_MYMPLA section.
     */
    private void logout() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("secret", "");
        editor.putInt("user_id", 0);
        // commit writes synchronously, so the cleared values are stored before the section switch.
        editor.commit();
        ((Home)getActivity()).simulateItemMenuClick(Home.MN_MYMPLA);
    }

    /**
     * Copies the loaded user into the form fields, then swaps the loading view for the form.
     */
    private void displayUser() {
        fieldName.setText(user.getName());
        fieldAddress.setText(user.getAddress());
        // An empty saved birthdate leaves birthdate at its current-time default and leaves the
        // label unchanged.
        if (user.getBirthdate().length() > 0) {
            birthdate = Utils.getTimeInMillis(user.getBirthdate(), "dd/MM/yyyy");
            spinnerBirthdate.setText(user.getBirthdate());
        }
        // A card number of 0 or below shows as an empty field instead of a number.
        fieldCardNumber.setText((user.getNumberMpla() > 0 ? String.valueOf(user.getNumberMpla()) : ""));
        fieldPhone.setText(user.getTelephone());
        fieldEmail.setText(user.getEmail());
        // check if it's subscribed
        if (user.getEmail().length() > 0) {
            // An existing email cannot be focused for editing. A new email can be entered only
            // while the stored one is empty, and that is the case ws_setUser's success callback
            // checks for.
            fieldEmail.setFocusable(false);
            ws_isSubscribed.setEmail(user.getEmail());
            ws_isSubscribed.execute();
        }
        layoutResults.setVisibility(View.VISIBLE);
        layoutLoading.setVisibility(View.GONE);
    }

    /**
     * Puts the region list into its spinner, restores the user's saved region and city, and then
     * installs the listener that swaps city lists on later region changes.
     */
    private void displayProvincias() {

        MyArrayAdapter<Provincia> adapter = new MyArrayAdapter<Provincia>(getActivity(), R.layout.spinner_item, provincias);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        adapter.setHint(getString(R.string.hint_your_region));
        spinnerRegion.setAdapter(adapter);
        // If the saved region or saved city is not in the list, displayCities is never called and
        // the city spinner gets no adapter; a save then sends city id 0.
        if (user.getIdRegion() > 0) { // user has set region
            for (int i = 0; i < provincias.size(); i++) {
                if (provincias.get(i).getId() == user.getIdRegion()) {
                    // select region
                    spinnerRegion.setSelection(i);
                    if (user.getIdCity() > 0) {
                        for (int j = 0; j < provincias.get(i).getCities().size(); j++) {
                            if (user.getIdCity() == provincias.get(i).getCities().get(j).getId()) {
                                displayCities(provincias.get(i).getCities(), j);
                                break;
                            }
                        }
                    } else {
                        // Example: server regions A (id 3) and B (id 7) plus the hint give size 3.
                        // A saved region 7 matches at i = 1, and with no saved city the city
                        // spinner gets B's list with its last entry, the hint, selected.
                        displayCities(provincias.get(i).getCities(), provincias.get(i).getCities().size() - 1);
                    }
                    break;
                }
            }
        } else { // user doesn't have any region set
            // With no saved region, the hint region, last in the list, is selected together with
            // its lone hint city.
            spinnerRegion.setSelection(provincias.size() - 1);
            displayCities(provincias.get(provincias.size() - 1).getCities(), provincias.get(provincias.size() - 1).getCities().size() - 1);
            // Disabled after displayCities because that method always enables the spinner; no city
            // can be picked until a region is.
            spinnerCity.setEnabled(false);
        }

        spinnerRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A selection set in code can also reach this listener. The flag limits rebuilding
                // to after a real touch; otherwise the restored city would be replaced by the
                // hint.
                if (updateCities) {
                    // Each newly chosen region starts with its hint city, the last entry,
                    // selected.
                    displayCities(((Provincia) parent.getItemAtPosition(position)).getCities(), ((Provincia) parent.getItemAtPosition(position)).getCities().size() - 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * idSelected is a position in cities, not an id. An out-of-range position, such as -1 from an
     * empty list, skips setSelection.
     */
    private void displayCities(ArrayList<Item> cities, int idSelected) {
        MyArrayAdapter<Item> adapter = new MyArrayAdapter<Item>(getActivity(), R.layout.spinner_item, cities);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        adapter.setHint(getString(R.string.hint_your_city));
        spinnerCity.setAdapter(adapter);
        if (idSelected < cities.size() && idSelected >= 0) {
            spinnerCity.setSelection(idSelected);
        }
        // Always re-enables the spinner; a caller that wants it disabled must do so afterwards, as
        // displayProvincias does.
        spinnerCity.setEnabled(true);
    }

    @Override
    protected void hideAllErrors() {
        hideError(fieldEmail, errorEmail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_spinner_birthdate:
                onClickSpinnerBirthdate(v);
                break;
            case R.id.profile_btn_newsletter:
                onClickSubscribe();
                break;
            case R.id.profile_btn_save:
                saveProfile();
                break;
        }
    }

    /**
     * Hides the keyboard and clears the old email error, then acts on the email typed in the
     * field, not the stored one.
     */
    public void onClickSubscribe() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(fieldEmail.getWindowToken(), 0);
        hideAllErrors();
        if (Utils.isValidEmail(fieldEmail.getText().toString())) {
            // The button label is the subscription state: the subscribe text means subscribe, and
            // any other text means unsubscribe.
            if (btnNewsletter.getText().toString().equals(getString(R.string.subscribe))) {
                ws_subscribe.setEmail(fieldEmail.getText().toString());
                ws_subscribe.execute();
            } else {
                ws_unsubscribe.setEmail(fieldEmail.getText().toString());
                ws_unsubscribe.execute();
            }
        } else {
            showError(fieldEmail, errorEmail, getString(R.string.newsletter_error_email));
        }

    }

    /**
     * Opens the date picker seeded with the current birthdate. The view id travels as requestCode,
     * and the chosen date comes back through onSetDate.
     */
    public void onClickSpinnerBirthdate(View v) {
        DialogDatePicker datePicker = new DialogDatePicker();
        Bundle args = new Bundle();
        args.putInt("requestCode", v.getId());
        args.putLong("date", birthdate);
        datePicker.setArguments(args);
        datePicker.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onSetDate(int requestCode, long newBirthdate) {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeInMillis(newBirthdate);
        birthdate = newBirthdate;
        // saveProfile sends this label, not birthdate, so the label must hold the dd/MM/yyyy text.
        spinnerBirthdate.setText(sdf.format(gc.getTimeInMillis()));
    }

    /**
     * Sends the form as typed, with no local validation; a failure shows only as the toast from
     * ws_setUser's callback.
     */
    private void saveProfile() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(fieldEmail.getWindowToken(), 0);
        ws_setUser.setName(fieldName.getText().toString());
        ws_setUser.setAddress(fieldAddress.getText().toString());
        // The selected city may be the hint, whose id is 0, and so is no city at all (the cities
        // not shown yet). Only the city id is sent, not the region.
        Item city = (Item)spinnerCity.getSelectedItem();
        ws_setUser.setIdCity(city != null ? city.getId() : 0);
        ws_setUser.setBirthdate(spinnerBirthdate.getText().toString());
        ws_setUser.setNumberMpla(fieldCardNumber.getText().toString());
        ws_setUser.setTelephone(fieldPhone.getText().toString());
        ws_setUser.setEmail(fieldEmail.getText().toString());
        ws_setUser.execute();
    }
}
