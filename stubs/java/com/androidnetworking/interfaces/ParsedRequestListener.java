/*
 * Stand-in for the Fast Android Networking library's listener for an answer parsed into a class.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface ParsedRequestListener<T> {
    void onResponse(T response);

    void onError(ANError anError);
}
