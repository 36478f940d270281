/*
 * Callbacks GlobalCallManager uses to get a context and report a token or a failure.
 */
package com.alrivel.evaconnect.models.call;

import android.content.Context;

public interface IGlobalCallService {
    Context appContext();
    void retrieveAccessToken(String token);
    void didFailWithError(String title, String msg);
}
