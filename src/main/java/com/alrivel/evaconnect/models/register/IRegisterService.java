package com.alrivel.evaconnect.models.register;

import android.content.Context;

/**
 * Callbacks used by RegisterManager. didLoginDone reports a finished registration.
 */
public interface IRegisterService {
    Context appContext();
    void didLoginDone();
    void didFailWithError(String title, String msg);
}
