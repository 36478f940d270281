/*
 * Logs a user in with two chained requests: getAuthtoken posts the email and password to the OAuth
 * endpoint, and on success getUser calls the user endpoint with the returned token. The token and
 * user are saved through Utils only once both requests have succeeded, so a failure at either step
 * leaves nothing stored. Every path ends in exactly one delegate call, either didLoginDone or
 * didFailWithError with a title and message.
 */
package com.alrivel.evaconnect.models.login;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.alrivel.evaconnect.models.User;
import com.alrivel.evaconnect.utils.K;
import com.alrivel.evaconnect.utils.Utils;

/**
 * Trades the credentials for an auth token, then fetches the token's user. Both are stored before
 * the delegate hears of the login.
 */
public class LoginManager {
    /**
     * Receives every result and also supplies the Context used for saving.
     */
    ILoginService delegate;

    public LoginManager(ILoginService delegate) {
        this.delegate = delegate;
    }

    public void getAuthtoken(String email, String password) {
        AndroidNetworking.post(K.OAUTH_URL)
                .addBodyParameter("username", email)
                .addBodyParameter("password", password)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsObject(TokenData.class, new ParsedRequestListener<TokenData>() {
                    @Override
                    public void onResponse(TokenData token) {
                        getUser(token);
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A 401 means the server refused the credentials; any other error code
                        // gets the generic message.
                        if (anError.getErrorCode() != 401) {
                            delegate.didFailWithError(K.ERROR, K.GENERIC_ERROR);
                        } else {
                            delegate.didFailWithError(K.ERROR, K.INVALID_CREDENTIALS);
                        }
                    }
                });
    }

    private void getUser(TokenData token) {
        // The Authorization header is the token type and access token joined by one space, the
        // same form LogoutManager sends.
        AndroidNetworking.get(K.API_URL + "user")
                .addHeaders("Authorization", token.token_type + " " + token.access_token)
                .addHeaders("Content-Type", "application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsObject(User.class, new ParsedRequestListener<User>() {
                    @Override
                    public void onResponse(User user) {
                        // The token is saved before the user, and both before didLoginDone, so the
                        // delegate can already read them from storage when it reacts.
                        Utils.saveAuthToken(token, delegate.appContext());
                        Utils.saveUser(user, delegate.appContext());
                        delegate.didLoginDone();
                    }

                    @Override
                    public void onError(ANError anError) {
                        delegate.didFailWithError(K.ERROR, K.GENERIC_ERROR);
                    }
                });
    }
}
