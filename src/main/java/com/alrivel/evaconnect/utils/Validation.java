package com.alrivel.evaconnect.utils;

import android.util.Patterns;

/**
 * Checks of the login and registration fields. Each returns false for a null value.
 */
public class Validation {

    public Boolean validateName(String name) {
        return name != null && !name.trim().isEmpty();
    }

    public Boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A password needs at least six characters.
     */
    public Boolean validatePassword(String password) {
        return password != null && password.length() >= 6;
    }
}
