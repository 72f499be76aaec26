/*
 * Runs the account flows end to end through Robolectric. Each test makes fresh accounts with
 * unique e-mails using the app's own register and subscribe requests. It then drives Home and the
 * login, register, recover-password, profile and newsletter screens by typing and clicking. It
 * checks visible error texts, toasts, the current section and the stored secret. Checks after a
 * network step sit behind waitFor conditions. The main looper is idled after menu and picker steps
 * so queued work runs before the next assertion.
 */
package com.torlarex.mpla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.torlarex.mpla.home.Home;
import com.torlarex.mpla.mympla.Login;
import com.torlarex.mpla.mympla.Profile;
import com.torlarex.mpla.ws.ListenerWebserviceResponse;
import com.torlarex.mpla.ws.WS_Register;
import com.torlarex.mpla.ws.WS_Subscribe;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    /**
     * System.nanoTime makes each address differ from earlier ones in the run, so a sign-up hits a
     * taken address only where a test signs up the same one on purpose.
     */
    private static String newEmail() {
        return "user" + System.nanoTime() + "@example.org";
    }

    /** The end of one of the app's own requests, which must succeed. */
    private static class Done implements ListenerWebserviceResponse {
        boolean done;

        @Override
        public void onSuccess() {
            done = true;
        }

        @Override
        public void onError(int errorCode, HashMap<String, String> errors) {
            // Any error code turns into an AssertionError that names it, so setup steps accept
            // only success.
            throw new AssertionError("request failed: " + errorCode);
        }
    }

    /** Creates an account on the web service through the app's own request. */
    private static void signUp(String email, String password) {
        Done done = new Done();
        WS_Register register = new WS_Register(context(), done);
        register.setName("Teste");
        register.setEmail(email);
        register.setPassword(password);
        // execute starts the request, and the account counts as created only once done is set, so
        // signUp does not return before that.
        register.execute();
        waitFor(() -> done.done);
    }

    /** Subscribes the e-mail to the newsletter through the app's own request. */
    private static void subscribe(String email) {
        Done done = new Done();
        WS_Subscribe subscribe = new WS_Subscribe(context(), done);
        subscribe.setEmail(email);
        subscribe.execute();
        waitFor(() -> done.done);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Returns the error text only while its view is visible and null while it is hidden, so
     * assertEquals(null, ...) checks that a field shows no error.
     */
    private static String error(View root, int id) {
        TextView error = root.findViewById(id);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    private static Home openAccount() {
        Home home = launch();
        // Idling the main looper runs what the menu click queued, so section(home) reflects the
        // new section.
        home.simulateItemMenuClick(Home.MN_MYMPLA);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static Home signIn(String email, String password) {
        Home home = openAccount();
        View login = section(home).getView();
        type(login, R.id.login_field_email, email);
        type(login, R.id.login_field_password, password);
        click(home, R.id.login_btn_login);
        // Sign-in is treated as done once the section has become Profile.
        waitFor(() -> section(home) instanceof Profile);
        return home;
    }

    @Test
    public void accountButtonOpensLoginWhenSignedOutAndProfileWhenSignedIn() {
        Home home = launch();
        openDrawer(home);
        RecyclerView menu = home.findViewById(R.id.left_drawer);
        // Scrolling to position 10 and idling lays out the lower drawer rows, so clickText can
        // find the my_mpla row.
        menu.scrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idle();
        clickText(menu, R.string.my_mpla);
        assertTrue(section(home) instanceof Login);
        assertEquals(home.getString(R.string.my_mpla), home.getSupportActionBar().getTitle());

        String email = newEmail();
        signUp(email, "segredo1");
        // signIn works on a second Home from launch. Reopening my_mpla on the first Home still
        // gives Profile, so the signed-in state is shared between instances rather than kept per
        // activity.
        signIn(email, "segredo1");
        openDrawer(home);
        clickText(menu, R.string.my_mpla);
        assertTrue(section(home) instanceof Profile);
    }

    @Test
    public void loginShowsFieldErrorsAndWrongPasswordThenSignsIn() {
        Home home = openAccount();
        View login = section(home).getView();
        // With both fields empty, one click shows both errors, not only the first.
        click(home, R.id.login_btn_login);
        assertEquals(home.getString(R.string.error_email), error(login, R.id.login_error_email));
        assertEquals(home.getString(R.string.error_password), error(login, R.id.login_error_password));

        String email = newEmail();
        signUp(email, "segredo1");
        type(login, R.id.login_field_email, email);
        type(login, R.id.login_field_password, "errada");
        click(home, R.id.login_btn_login);
        // A wrong password shows error_login under the password field once the answer arrives,
        // while the e-mail error stays hidden.
        waitFor(() -> error(login, R.id.login_error_password) != null);
        assertEquals(home.getString(R.string.error_login), error(login, R.id.login_error_password));
        assertEquals(null, error(login, R.id.login_error_email));

        type(login, R.id.login_field_password, "segredo1");
        click(home, R.id.login_btn_login);
        waitFor(() -> section(home) instanceof Profile);
        // A non-empty secret in preferences shows that the login was stored.
        assertFalse(home.getSecret().isEmpty());
    }

    @Test
    public void facebookLoginSignsInThroughTheWebService() {
        // A unique Facebook id, with a current token and profile built from it, lets the login
        // button proceed without a real Facebook sign-in.
        String id = "fb" + System.nanoTime();
        AccessToken.setCurrentAccessToken(new AccessToken(id));
        com.facebook.Profile.setCurrentProfile(new com.facebook.Profile(id, "Ana Facebook"));
        Home left = openAccount();
        // the user leaves for the news before the web service answers
        left.findViewById(R.id.login_btn_face).performClick();
        // Switching to News right after the click means the Facebook request answers into a
        // section that is gone.
        left.simulateItemMenuClick(Home.MN_NEWS);
        // Fifty rounds of a 10 ms sleep plus idling, about half a second, give that late answer
        // time to arrive and run.
        for (int i = 0; i < 50; i++) {
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The abandoned sign-in must not store a secret.
        assertEquals("", left.getSecret());

        Home home = openAccount();
        click(home, R.id.login_btn_face);
        waitFor(() -> section(home) instanceof Profile);
        EditText name = loaded(home, R.id.profile_field_name);
        // The profile name comes from the Facebook profile set above.
        assertEquals("Ana Facebook", name.getText().toString());
    }

    @Test
    public void registerChecksTheFormRefusesATakenEmailAndSignsIn() {
        Home home = openAccount();
        click(home, R.id.login_btn_register);
        // Register is started for a result, so the test takes that intent and starts the activity
        // itself to drive its form.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        Activity register = start(request.intent);
        View form = register.getWindow().getDecorView();

        clickText(form, R.string.register);
        assertEquals(register.getString(R.string.error_name), error(form, R.id.register_error_name));
        assertEquals(register.getString(R.string.error_email), error(form, R.id.register_error_email));
        assertEquals(register.getString(R.string.error_password), error(form, R.id.register_error_password));
        assertEquals(register.getString(R.string.error_confirm_password), error(form, R.id.register_error_confirm_password));

        // A three-letter password replaces the plain password error with error_password_6.
        type(form, R.id.register_field_password, "abc");
        clickText(form, R.string.register);
        assertEquals(register.getString(R.string.error_password_6), error(form, R.id.register_error_password));

        type(form, R.id.register_field_name, "Rui");
        type(form, R.id.register_field_password, "segredo1");
        type(form, R.id.register_field_confirm_password, "segredo2");
        // With a valid password but a different confirmation, only the confirm field keeps an
        // error and the password error is cleared.
        clickText(form, R.string.register);
        assertEquals(null, error(form, R.id.register_error_password));
        assertEquals(register.getString(R.string.error_password_not_match), error(form, R.id.register_error_confirm_password));

        String taken = newEmail();
        signUp(taken, "outra123");
        type(form, R.id.register_field_email, taken);
        type(form, R.id.register_field_confirm_password, "segredo1");
        clickText(form, R.string.register);
        // An e-mail that signUp already registered is refused, and error_user shows under the
        // password field rather than the e-mail one.
        waitFor(() -> error(form, R.id.register_error_password) != null);
        assertEquals(register.getString(R.string.error_user), error(form, R.id.register_error_password));

        type(form, R.id.register_field_email, newEmail());
        clickText(form, R.string.register);
        waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // The register screen's OK result is handed back to Home by hand. Home then switches to
        // Profile showing the new name.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(section(home) instanceof Profile);
        EditText name = loaded(home, R.id.profile_field_name);
        assertEquals("Rui", name.getText().toString());
    }

    @Test
    public void forgotPasswordTakesTheLoginEmailAndTellsUnknownFromKnown() {
        Home home = openAccount();
        String email = newEmail();
        // The e-mail typed on the login screen is carried over into the recover form.
        type(section(home).getView(), R.id.login_field_email, email);
        click(home, R.id.login_btn_recover_password);
        Activity recover = startNext(home);
        View form = recover.getWindow().getDecorView();
        EditText field = form.findViewById(R.id.forgot_password_field_email);
        assertEquals(email, field.getText().toString());

        field.setText("");
        clickText(form, R.string.recover_password);
        assertEquals(recover.getString(R.string.error_email), error(form, R.id.forgot_password_error_email));

        // An address with no account yet gets error_invalid_email. The same address succeeds only
        // after signUp.
        field.setText(email);
        clickText(form, R.string.recover_password);
        waitFor(() -> error(form, R.id.forgot_password_error_email) != null);
        assertEquals(recover.getString(R.string.error_invalid_email), error(form, R.id.forgot_password_error_email));

        signUp(email, "segredo1");
        clickText(form, R.string.recover_password);
        waitFor(recover::isFinishing);
        // The success toast is formatted with the address itself.
        assertEquals(recover.getString(R.string.recover_password_success, email), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileLoadsRegionsPicksADateSavesTheFormAndLogsOut() {
        String email = newEmail();
        signUp(email, "segredo1");
        Home home = signIn(email, "segredo1");
        EditText name = loaded(home, R.id.profile_field_name);
        assertEquals("Teste", name.getText().toString());
        View form = section(home).getView();
        Spinner region = form.findViewById(R.id.profile_spinner_region);
        Spinner city = form.findViewById(R.id.profile_spinner_city);
        // Regions arrive asynchronously. The count of 4 with position 3 selected means three
        // regions plus the trailing hint entry of MyArrayAdapter, so the hint shows. The city
        // spinner stays disabled until a real region is picked.
        waitFor(() -> region.getAdapter() != null);
        assertEquals(4, region.getAdapter().getCount());
        assertEquals(3, region.getSelectedItemPosition());
        assertEquals(home.getString(R.string.hint_your_region), ((TextView) region.getSelectedView()).getHint().toString());
        assertFalse(city.isEnabled());

        region.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        region.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(city.isEnabled());
        // Picking region 1 loads its cities, with Lubango first.
        assertEquals("Lubango", city.getAdapter().getItem(0).toString());
        city.setSelection(0);

        click(home, R.id.profile_spinner_birthdate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 1990, 2, 5 is 5 March and shows day first as 05/03/1990.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05/03/1990", ((TextView) form.findViewById(R.id.profile_spinner_birthdate)).getText().toString());

        name.setText("Teste Novo");
        type(form, R.id.profile_field_card_number, "1234");
        click(home, R.id.profile_btn_save);
        waitFor(() -> home.getString(R.string.profile_updated_successfully).equals(ShadowToast.getTextOfLatestToast()));

        // Reopening the section reloads the profile. The new name, card number, birth date, region
        // Huíla and city Lubango show that the save was stored.
        home.simulateItemMenuClick(Home.MN_MYMPLA);
        EditText reloaded = loaded(home, R.id.profile_field_name);
        assertEquals("Teste Novo", reloaded.getText().toString());
        View again = section(home).getView();
        assertEquals("1234", ((EditText) again.findViewById(R.id.profile_field_card_number)).getText().toString());
        assertEquals("05/03/1990", ((TextView) again.findViewById(R.id.profile_spinner_birthdate)).getText().toString());
        Spinner savedCity = again.findViewById(R.id.profile_spinner_city);
        waitFor(() -> savedCity.getAdapter() != null);
        assertEquals("Huíla", ((Spinner) again.findViewById(R.id.profile_spinner_region)).getSelectedItem().toString());
        assertEquals("Lubango", savedCity.getSelectedItem().toString());

        // Logging out goes back to Login and empties the stored secret.
        shadowOf(home).clickMenuItem(R.id.action_logout);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(section(home) instanceof Login);
        assertEquals("", home.getSecret());
    }

    @Test
    public void profileNewsletterButtonSubscribesAndUnsubscribes() {
        String email = newEmail();
        signUp(email, "segredo1");
        // The account is subscribed before sign-in, so the profile first offers to unsubscribe.
        subscribe(email);
        Home home = signIn(email, "segredo1");
        loaded(home, R.id.profile_field_name);
        Button newsletter = section(home).getView().findViewById(R.id.profile_btn_newsletter);
        // The button text names the next action: unsubscribe while subscribed, subscribe
        // otherwise.
        waitFor(() -> newsletter.getText().toString().equals(home.getString(R.string.unsubscribe)));
        newsletter.performClick();
        waitFor(() -> newsletter.getText().toString().equals(home.getString(R.string.subscribe)));
        assertEquals(home.getString(R.string.newsletter_unsubscribed), ShadowToast.getTextOfLatestToast());

        newsletter.performClick();
        waitFor(() -> home.getString(R.string.newsletter_subscribed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(home.getString(R.string.unsubscribe), newsletter.getText().toString());
        // After saving and reopening, the button still reads unsubscribe, so a profile save does
        // not undo the subscription.
        click(home, R.id.profile_btn_save);
        home.simulateItemMenuClick(Home.MN_MYMPLA);
        loaded(home, R.id.profile_field_name);
        Button reopened = section(home).getView().findViewById(R.id.profile_btn_newsletter);
        waitFor(() -> reopened.getText().toString().equals(home.getString(R.string.unsubscribe)));
    }

    @Test
    public void profileTellsFailedLoadsAndSavesWithoutRegions() {
        // The body returned here is put back in finally, so later tests do not see the empty
        // region list.
        String old = serve("get_provincias.json", "{\"status\":1,\"data\":[]}");
        try {
            String email = newEmail();
            signUp(email, "segredo1");
            Home home = signIn(email, "segredo1");
            loaded(home, R.id.profile_field_name);
            // An empty region list brings the erro_webservices toast, yet saving still succeeds
            // without a region.
            waitFor(() -> home.getString(R.string.erro_webservices).equals(ShadowToast.getTextOfLatestToast()));
            click(home, R.id.profile_btn_save);
            waitFor(() -> home.getString(R.string.profile_updated_successfully).equals(ShadowToast.getTextOfLatestToast()));

            // With an unknown secret nothing loads, so the error shows in field_error, as in
            // showLoadError's branch for nothing loaded.
            PreferenceManager.getDefaultSharedPreferences(home).edit().putString("secret", "unknown").commit();
            home.simulateItemMenuClick(Home.MN_MYMPLA);
            TextView error = loaded(home, R.id.field_error);
            assertEquals(home.getString(R.string.erro_webservices), error.getText().toString());
        } finally {
            serve("get_provincias.json", old);
        }
    }

    @Test
    public void newsletterScreenSubscribesRefusesRepeatsAndBadEmailsAndGoesBackHome() {
        // The newsletter screen is opened by an action built from the package string and the
        // screen-name string.
        Intent open = new Intent(context().getString(R.string.app_package) + context().getString(R.string.ecra_newsletter));
        Activity newsletter = start(open);
        View form = newsletter.getWindow().getDecorView();
        // An address with no @ gets newsletter_error_email, checked with no waitFor, so the error
        // appears at once.
        type(form, R.id.newsletter_field_email, "sem-arroba");
        click(newsletter, R.id.newsletter_btn_subscribe);
        assertEquals(newsletter.getString(R.string.newsletter_error_email), error(form, R.id.newsletter_error_email));

        String email = newEmail();
        type(form, R.id.newsletter_field_email, email);
        click(newsletter, R.id.newsletter_btn_subscribe);
        // A new address subscribes, and the screen finishes with the newsletter_subscribed toast
        // and starts Home.
        waitFor(newsletter::isFinishing);
        assertEquals(newsletter.getString(R.string.newsletter_subscribed), ShadowToast.getTextOfLatestToast());
        assertTrue(startNext(newsletter) instanceof Home);

        Activity repeat = start(open);
        type(repeat.getWindow().getDecorView(), R.id.newsletter_field_email, email);
        click(repeat, R.id.newsletter_btn_subscribe);
        // Repeating an address gives newsletter_error_already and leaves the button clickable for
        // another try.
        waitFor(() -> repeat.getString(R.string.newsletter_error_already).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(repeat.findViewById(R.id.newsletter_btn_subscribe).isClickable());

        // Back also finishes the screen and starts Home, rather than only closing it.
        repeat.onBackPressed();
        assertTrue(repeat.isFinishing());
        assertTrue(startNext(repeat) instanceof Home);
    }
}
