/*
 * Requests a call access token from the auth endpoint and passes it to the delegate. getAuthToken
 * sends a GET with identity and device query parameters and parses the body into TokenTwilio. A
 * non-null token goes to retrieveAccessToken, and a request error goes to didFailWithError with
 * the generic message. A response without a token calls neither method.
 */
package com.alrivel.evaconnect.models.call;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.alrivel.evaconnect.utils.K;

public class GlobalCallManager {
    IGlobalCallService delegate;

    static String AUTH_URL = K.TWILIO_AUTH_URL;
    static String DEVICE = "android";

    public GlobalCallManager(IGlobalCallService delegate) {
        this.delegate = delegate;
    }

    public void getAuthToken(String userId) {

        // For example, userId 42 requests AUTH_URL?identity=42&device=android.
        AndroidNetworking.get(AUTH_URL+"?identity="+userId+"&device="+DEVICE)
                .addHeaders("Content-Type", "application/json")
                .addHeaders("X-Powered-By", "Powered by Eva")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsObject(TokenTwilio.class, new ParsedRequestListener<TokenTwilio>() {
                    @Override
                    public void onResponse(TokenTwilio response) {

                        // When the token is null, the delegate gets no callback at all.
                        if (response.token != null) {
                            delegate.retrieveAccessToken(response.token);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        delegate.didFailWithError(K.ERROR, K.GENERIC_ERROR);
                    }
                });
    }
}
