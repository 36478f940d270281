/*
 * Drives the login, registration and logout screens end to end under Robolectric against the local
 * backend process, which TestBackend restarts with fresh data before each test. Tests move from
 * screen to screen the way a user would, clicking buttons, then follow started intents with next
 * and wait for network answers with await, which runs the main looper until a condition holds.
 * Results are checked on screen by exact text, in the stored session through Utils, and, for
 * logout, by asking the backend directly whether the old token still works.
 */
package com.alrivel.evaconnect.controllers;

import static com.alrivel.evaconnect.TestBackend.await;
import static com.alrivel.evaconnect.TestBackend.next;
import static com.alrivel.evaconnect.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.alrivel.evaconnect.MainActivity;
import com.alrivel.evaconnect.R;
import com.alrivel.evaconnect.TestBackend;
import com.alrivel.evaconnect.models.login.TokenData;
import com.alrivel.evaconnect.utils.K;
import com.alrivel.evaconnect.utils.Utils;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Before
    public void setUp() throws Exception {
        // Restarting gives each test fresh data, so a registration in one test does not make the
        // same email taken in another.
        TestBackend.restart();
    }

    private RegisterActivity openRegister() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The login-button text confirms Main shows its logged-out screen before Register is
        // tapped.
        assertNotNull(text(main, "Iniciar sesión"));
        main.findViewById(R.id.btnRegister).performClick();
        return next(main);
    }

    private static void fill(RegisterActivity register, String name, String email, String password) {
        ((EditText) register.findViewById(R.id.editTextTextPersonName)).setText(name);
        ((EditText) register.findViewById(R.id.editTextTextEmailAddress)).setText(email);
        ((EditText) register.findViewById(R.id.editTextTextPassword)).setText(password);
        register.findViewById(R.id.btnRegister).performClick();
    }

    @Test
    public void registerOpensLoginAndTheSameEmailAgainIsRefused() throws Exception {
        RegisterActivity register = openRegister();
        fill(register, "Pedro Gómez", "pedro@eva.test", "secreto4");
        // Registration success shows up only as the start of the next activity, which must be
        // LoginActivity.
        await(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        RegisterActivity again = openRegister();
        fill(again, "Pedro Gómez", "pedro@eva.test", "secreto4");
        // The second attempt with the same email gets the backend's 422, shown as K.USER_EXISTS,
        // and opens nothing.
        await(() -> text(again, K.USER_EXISTS) != null);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void registerReportsOnlyTheFirstBadFieldAndSendsNothing() throws Exception {
        RegisterActivity register = openRegister();
        // All three fields are bad, yet only the name message appears, so fields are checked in
        // order and checking stops at the first failure; a name of a single space counts as empty.
        fill(register, " ", "no-email", "123");
        assertNotNull(text(register, K.INVALID_NAME));
        assertNull(text(register, K.INVALID_EMAIL));
        fill(register, "Pedro", "no-email", "123");
        assertNotNull(text(register, K.INVALID_EMAIL));
        fill(register, "Pedro", "pedro@eva.test", "123");
        assertNotNull(text(register, K.INVALID_PASSWORD));
        // Running the looper lets any pending work finish before asserting that no screen was
        // started.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsAnAlert() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnLogin).performClick();
        LoginActivity login = next(main);
        ((EditText) login.findViewById(R.id.editTextTextEmailAddress)).setText("ana@eva.test");
        ((EditText) login.findViewById(R.id.editTextTextPassword)).setText("otra-clave");
        login.findViewById(R.id.btnLogin).performClick();
        // The backend's 401 becomes K.INVALID_CREDENTIALS, and nothing is stored because the token
        // is saved only after the user fetch succeeds.
        await(() -> text(login, K.INVALID_CREDENTIALS) != null);
        assertFalse(Utils.isUserLogged(login));
        assertNull(Utils.getAuthToken(login));
    }

    @Test
    public void loginOpensHomeAndMainGoesStraightThereAfterwards() throws Exception {
        HomeActivity home = TestBackend.login("ana@eva.test", "secreto1");
        assertTrue(Utils.isUserLogged(home));
        // The stored user and the drawer header both carry the name the backend returned for this
        // account.
        assertEquals("Dra. Ana Torres", Utils.getUser(home).name);
        TextView header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.textUsernm);
        assertEquals("Dra. Ana Torres", header.getText().toString());

        // With a saved session, a new MainActivity starts Home during setup, with no click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutFromTheDrawerClearsTheSessionAndRevokesTheToken() throws Exception {
        HomeActivity home = TestBackend.login("ana@eva.test", "secreto1");
        TokenData token = Utils.getAuthToken(home);
        // The home menu item opens the drawer; settle draws frames so its animation ends and
        // isDrawerOpen turns true.
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        TestBackend.settle(home);
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));

        NavigationView nav = home.findViewById(R.id.nav_view);
        // Selecting the logout item sends the revoke request; the wait covers that round trip
        // before LoginActivity starts.
        nav.getMenu().performIdentifierAction(R.id.navItemLogout, 0);
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Utils.isUserLogged(home));
        assertNull(Utils.getUser(home));
        assertNull(Utils.getAuthToken(home));

        // A plain request with the old token must now get 401, showing the backend revoked it
        // rather than the app only forgetting it locally.
        HttpURLConnection connection = (HttpURLConnection) new URL(K.API_URL + "user").openConnection();
        connection.setRequestProperty("Authorization", token.token_type + " " + token.access_token);
        assertEquals(401, connection.getResponseCode());
    }

    @Test
    public void forgotPasswordOpensTheResetPageAndBackReturnsToMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnLogin).performClick();
        LoginActivity login = next(main);
        login.findViewById(R.id.btnResetPass).performClick();
        Intent reset = shadowOf(login).getNextStartedActivity();
        // Forgot password hands the reset page to another app through an ACTION_VIEW intent
        // carrying the page address.
        assertEquals(Intent.ACTION_VIEW, reset.getAction());
        assertEquals("https://portal.example/password/reset", reset.getDataString());

        login.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Register is built directly, without passing through Main, so its back must open Main by
        // itself.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }
}
