/*
 * Shows the call layout with the action bar hidden. If there is no action bar, the null pointer
 * error is caught and ignored.
 */
package com.alrivel.evaconnect.controllers;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alrivel.evaconnect.R;

public class CallActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        try {
            getSupportActionBar().hide();
        }
        catch (NullPointerException e) {}
    }
}
