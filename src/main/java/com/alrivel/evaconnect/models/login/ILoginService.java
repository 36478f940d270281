package com.alrivel.evaconnect.models.login;

import android.content.Context;

/**
 * Callbacks used by LoginManager. appContext supplies the context the implementor runs in.
 */
public interface ILoginService {
    Context appContext();
    void didLoginDone();
    void didFailWithError(String title, String msg);
}
