/*
 * Registration screen that checks the name, email and password fields and passes them to
 * RegisterManager, which reports back through the IRegisterService callbacks implemented here.
 * onCreate must run before any click handler, because initGUI assigns the text fields that
 * validation reads. A loading indicator is shown before each request and hidden by whichever
 * callback answers. Both callbacks wrap their UI work in runOnUiThread, so it runs on the main
 * thread whichever thread calls them.
 */
package com.alrivel.evaconnect.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.alrivel.evaconnect.MainActivity;
import com.alrivel.evaconnect.R;
import com.alrivel.evaconnect.models.register.IRegisterService;
import com.alrivel.evaconnect.models.register.RegisterManager;
import com.alrivel.evaconnect.utils.Alert;
import com.alrivel.evaconnect.utils.K;
import com.alrivel.evaconnect.utils.LoadingProgress;
import com.alrivel.evaconnect.utils.Validation;

public class RegisterActivity extends AppCompatActivity implements IRegisterService {
    EditText txtEmail;
    EditText txtName;
    EditText txtPassword;

    Validation validator = new Validation();
    /**
     * Built when the activity is constructed, with this activity as its delegate; the manager
     * reaches the context and reports results through the IRegisterService methods below.
     */
    RegisterManager registerManager = new RegisterManager(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        AndroidNetworking.initialize(getApplicationContext());
        LoadingProgress.build(this);
        initGUI();
    }

    @Override
    public void onBackPressed() {
        // Back opens MainActivity instead of the default behaviour and closes this screen. The
        // transition plays no enter animation and the given exit animation.
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(0, R.anim.play_panel_close_background);
        finish();
    }

    /**
     * Stops early when validateFields rejects input, which has already shown the warning.
     * Otherwise the progress shown here stays up until didLoginDone or didFailWithError hides it.
     */
    public void onRegisterClick(View view) {
        String name = txtName.getText().toString();
        String email = txtEmail.getText().toString();
        String password = txtPassword.getText().toString();
        if (!validateFields()) return;
        LoadingProgress.show();
        registerManager.userRegister(name,email,password);
    }

    public void onFbSignInClick(View view) {

    }

    public void onGoogleSignInClick(View view) {

    }

    /**
     * Finishing here means Back from the login screen does not return to registration.
     */
    public void onLoginClick(View view) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void initGUI(){
        try {
            // getSupportActionBar returns null when the theme has no action bar, and the catch
            // turns that case into a no-op.
            getSupportActionBar().hide();
        }catch (NullPointerException e){}
        txtName = findViewById(R.id.editTextTextPersonName);
        txtEmail = findViewById(R.id.editTextTextEmailAddress);
        txtPassword = findViewById(R.id.editTextTextPassword);
    }

    /**
     * Checks the name, then the email, then the password, and stops at the first failure, so only
     * one warning appears. For example, an empty name with a bad email shows only the name
     * warning. Reaching the final return means all three passed, so it yields true.
     */
    private Boolean validateFields() {
        String name = txtName.getText().toString();
        String email = txtEmail.getText().toString();
        String password = txtPassword.getText().toString();

        Boolean nameFlag = validator.validateName(name);

        if (!nameFlag) {
            Alert.show(this, K.WARNING, K.INVALID_NAME);
            return false;
        }

        Boolean emailFlag = validator.validateEmail(email);

        if (!emailFlag) {
            Alert.show(this, K.WARNING, K.INVALID_EMAIL);
            return false;
        }

        Boolean passwordFlag = validator.validatePassword(password);

        if (!passwordFlag) {
            Alert.show(this, K.WARNING, K.INVALID_PASSWORD);

            return false;
        }

        return nameFlag && emailFlag && passwordFlag;

    }


    @Override
    public void didLoginDone() {
        // After success, the login screen opens on top, and this activity is not finished.
        runOnUiThread(() -> {
            LoadingProgress.hide();
            startActivity(new Intent(this, LoginActivity.class));
        });
    }

    @Override
    public void didFailWithError(String title, String message) {
        runOnUiThread(() -> {
            LoadingProgress.hide();
            Alert.show(this, title, message);
        });
    }

    @Override
    public Context appContext() {
        return this;
    }
}
