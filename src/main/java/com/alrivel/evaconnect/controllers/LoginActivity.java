/*
 * Login screen that validates the entered email and password, then asks LoginManager for an auth
 * token and waits for its callback. On success it saves the logged-in state and opens
 * HomeActivity. On failure it shows the title and message supplied by the manager. It also opens a
 * web password-reset page and the registration screen.
 */
package com.alrivel.evaconnect.controllers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.alrivel.evaconnect.MainActivity;
import com.alrivel.evaconnect.R;
import com.alrivel.evaconnect.models.login.ILoginService;
import com.alrivel.evaconnect.models.login.LoginManager;
import com.alrivel.evaconnect.utils.Alert;
import com.alrivel.evaconnect.utils.K;
import com.alrivel.evaconnect.utils.LoadingProgress;
import com.alrivel.evaconnect.utils.Utils;
import com.alrivel.evaconnect.utils.Validation;

public class LoginActivity extends AppCompatActivity
        implements ILoginService {

    Validation validator = new Validation();
    /**
     * Created with this activity as its delegate, so the login result returns through didLoginDone
     * or didFailWithError.
     */
    LoginManager loginManager = new LoginManager(this);

    EditText txtEmail;
    EditText txtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The networking library is initialized before the login button can send any request.
        AndroidNetworking.initialize(getApplicationContext());
        // The overlay must be built here before onLoginClick calls show.
        LoadingProgress.build(this);
        initGUI();
    }

    public void onLoginClick(View view) {
        String email = txtEmail.getText().toString();
        String password = txtPassword.getText().toString();
        // validate fields
        if (!validateFields()) return;
        // The overlay appears only after validation passes, and stays until one of the delegate
        // callbacks hides it.
        LoadingProgress.show();
        loginManager.getAuthtoken(email, password);
    }

    public void onResetPassClick(View view) {
        // The reset page opens in whichever app handles ACTION_VIEW for the parsed URI.
        final Uri uri = Uri.parse("https://portal.example/password/reset");
        final Intent intent = new Intent();
        intent.setData(uri);
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }

    // Social sign-in is not implemented.
    public void onFbSignInClick(View view) {}

    public void onGoogleSignInClick(View view) {}

    public void onRegisterClick(View view) {
        startActivity(new Intent(this, RegisterActivity.class));
        // finish removes this screen from the back stack after registration opens.
        finish();
    }


    private void initGUI() {
        try {
            getSupportActionBar().hide();
        } catch (NullPointerException e) {}
        txtEmail = findViewById(R.id.editTextTextEmailAddress);
        txtPassword = findViewById(R.id.editTextTextPassword);
    }

    /**
     * Back starts MainActivity with a custom exit animation and finishes this activity.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(0, R.anim.play_panel_close_background);
        finish();
    }

    // validate fields
    private Boolean validateFields() {
        // Email is checked first, and the first invalid field shows its warning and returns false,
        // so each click shows at most one alert. An invalid email with an empty password reports
        // only the email.
        final String email = txtEmail.getText().toString();
        final String password = txtPassword.getText().toString();
        Boolean validEmail = validator.validateEmail(email);
        if (!validEmail) {
            Alert.show(this, K.WARNING, K.INVALID_EMAIL);
            return false;
        }
        Boolean validPassword = validator.validatePassword(password);
        if (!validPassword) {
            Alert.show(this, K.WARNING, K.INVALID_PASSWORD);
            return false;
        }
        // Both checks have passed by this point, so this always returns true.
        return validEmail && validPassword;
    }

    private void saveData() {
        // Runs from didLoginDone, before HomeActivity is opened.
        Utils.saveUserLogged(this);
    }

    // region: delegates

    @Override
    public Context appContext() {
        return this;
    }

    @Override
    public void didLoginDone() {
        // Saving, hiding the overlay and opening HomeActivity are posted to the UI thread, in that
        // order.
        runOnUiThread(() -> {
            saveData();
            LoadingProgress.hide();
            startActivity(new Intent(this, HomeActivity.class));
        });
    }

    @Override
    public void didFailWithError(String title, String message) {
        // Hides the overlay first, then shows the error passed by LoginManager.
        runOnUiThread(() -> {
            LoadingProgress.hide();
            Alert.show(this, title, message);
        });
    }
}
