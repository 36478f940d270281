/*
 * Robolectric tests of how screens react when backend requests fail. An unreachable backend makes
 * login and registration show the generic error and leaves the user logged out. A saved token the
 * backend refuses makes Home show the invalid-credentials alert and still reach the intro pages.
 * Each test restarts the test backend first, and the first test then stops it.
 */
package com.alrivel.evaconnect.models;

import static com.alrivel.evaconnect.TestBackend.await;
import static com.alrivel.evaconnect.TestBackend.text;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.widget.EditText;

import com.alrivel.evaconnect.R;
import com.alrivel.evaconnect.TestBackend;
import com.alrivel.evaconnect.controllers.HomeActivity;
import com.alrivel.evaconnect.controllers.LoginActivity;
import com.alrivel.evaconnect.controllers.RegisterActivity;
import com.alrivel.evaconnect.models.login.TokenData;
import com.alrivel.evaconnect.utils.K;
import com.alrivel.evaconnect.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.restart();
    }

    @Test
    public void anUnreachableBackendGivesTheGenericError() throws Exception {
        // The backend is stopped before any request, so login and registration both fail to
        // connect.
        TestBackend.stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextTextEmailAddress)).setText("ana@eva.test");
        ((EditText) login.findViewById(R.id.editTextTextPassword)).setText("secreto1");
        login.findViewById(R.id.btnLogin).performClick();
        await(() -> text(login, K.GENERIC_ERROR) != null);
        // A failed login must not leave a user marked as logged in.
        assertFalse(Utils.isUserLogged(login));

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.editTextTextPersonName)).setText("Pedro");
        ((EditText) register.findViewById(R.id.editTextTextEmailAddress)).setText("pedro@eva.test");
        ((EditText) register.findViewById(R.id.editTextTextPassword)).setText("secreto4");
        register.findViewById(R.id.btnRegister).performClick();
        await(() -> text(register, K.GENERIC_ERROR) != null);
    }

    @Test
    public void aRefusedTokenOnHomeShowsTheCredentialsAlertAndTheIntroPages() {
        Context context = RuntimeEnvironment.getApplication();
        // A token and a user are saved directly, so Home starts as if the user were logged in,
        // with an access token the test backend does not accept.
        TokenData token = new TokenData();
        token.token_type = "Bearer";
        token.access_token = "revoked";
        Utils.saveAuthToken(token, context);
        User user = new User();
        user.name = "Ana";
        Utils.saveUser(user, context);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home answers the refused token with the invalid-credentials alert.
        await(() -> text(home, K.INVALID_CREDENTIALS) != null);
        // Even after the refusal, Home attaches the intro pager.
        await(() -> home.findViewById(R.id.info_viewpager).getParent() != null);
        assertNotNull(text(home, K.INVALID_CREDENTIALS));
    }
}
