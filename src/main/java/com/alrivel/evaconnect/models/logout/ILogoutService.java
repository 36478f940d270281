/*
 * Lets LogoutManager reach a Context and report a finished or failed logout.
 */
package com.alrivel.evaconnect.models.logout;

import android.content.Context;

/**
 * Callbacks used by LogoutManager.
 */
public interface ILogoutService {
    Context appContext();
    void didLogout();
    void didFailWithError(String title, String msg);
}
