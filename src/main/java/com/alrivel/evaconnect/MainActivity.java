/*
 * Entry screen that applies the app theme, connects PusherService on each creation, and goes
 * straight to HomeActivity when Utils reports a logged-in user. Otherwise it stays and offers
 * login and register buttons.
 */
package com.alrivel.evaconnect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.alrivel.evaconnect.controllers.HomeActivity;
import com.alrivel.evaconnect.controllers.LoginActivity;
import com.alrivel.evaconnect.controllers.RegisterActivity;
import com.alrivel.evaconnect.service.PusherService;
import com.alrivel.evaconnect.utils.Utils;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the views inflated afterwards use it.
        setTheme(R.style.Theme_Eva);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            getSupportActionBar().hide();
        }
        catch (NullPointerException e) {}

        PusherService.connect(this);
        userLogged();
    }

    private void userLogged() {
        if (Utils.isUserLogged(this)) {
            startActivity(new Intent(this, HomeActivity.class));
        }
    }

    public void onLoginClick(View view) {
        startActivity(new Intent(this, LoginActivity.class));
    }

    public void onRegisterClick(View view) {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    /**
     * Back does nothing, so the user cannot leave this screen with the back button.
     */
    @Override
    public void onBackPressed() {}
}
