/*
 * Posts name, email and password to the register endpoint and turns the answer into one delegate
 * call: didLoginDone on any successful JSON reply, or an error message. No token or user is saved
 * here.
 */
package com.alrivel.evaconnect.models.register;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.alrivel.evaconnect.utils.K;

import org.json.JSONObject;

/**
 * Registers a new user. The backend answers 422 when the email is already taken.
 */
public class RegisterManager {
    IRegisterService delegate;

    public RegisterManager(IRegisterService delegate) {
        this.delegate = delegate;
    }

    public void userRegister(String name, String email, String password) {
        AndroidNetworking.post(K.API_URL + "register")
                .addBodyParameter("name", name)
                .addBodyParameter("email", email)
                .addBodyParameter("password", password)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A finished registration is reported through the login-named callback;
                        // the delegate decides what follows.
                        delegate.didLoginDone();
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Only 422 gets the taken-email message; every other error code gets the
                        // generic one.
                        if (anError.getErrorCode() != 422) {
                            delegate.didFailWithError(K.ERROR, K.GENERIC_ERROR);
                        } else {
                            delegate.didFailWithError(K.ERROR, K.USER_EXISTS);
                        }
                    }
                });
    }
}
