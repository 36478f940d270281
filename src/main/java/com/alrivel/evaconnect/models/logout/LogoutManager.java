/*
 * Sends a logout request for the given id, authorized with the token saved at login, and reports
 * success or failure to the delegate. This class reads the stored token but does not itself remove
 * the saved token or user.
 */
package com.alrivel.evaconnect.models.logout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.alrivel.evaconnect.models.login.TokenData;
import com.alrivel.evaconnect.utils.K;
import com.alrivel.evaconnect.utils.Utils;

import org.json.JSONObject;

/**
 * Revokes the stored auth token at the backend. Without a stored token nothing is sent and the
 * delegate is not called.
 */
public class LogoutManager {
    ILogoutService delegate;

    public LogoutManager(ILogoutService delegate) {
        this.delegate = delegate;
    }

    public void logoutUser(String id) {
        // Read from storage on each call, so the token revoked is always the one saved by the
        // latest login.
        TokenData tk = Utils.getAuthToken(delegate.appContext());
        if (tk != null) {
            AndroidNetworking.post(K.API_URL + "logout")
                    .addHeaders("Authorization", tk.token_type + " " + tk.access_token)
                    .addBodyParameter("id", id)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            delegate.didLogout();
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Any error, whatever its code, gets the generic message.
                            delegate.didFailWithError(K.ERROR, K.GENERIC_ERROR);
                        }
                    });
        }
    }
}
