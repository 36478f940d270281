/*
 * Stand-in for the Fast Android Networking library (com.amitshekhar.android:android-networking),
 * which no registry here serves: the members this app calls, handing the requests on to OkHttp.
 */
package com.androidnetworking;

import android.content.Context;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    static OkHttpClient client;

    public static void initialize(Context context) {
        client();
    }

    static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder("GET", url);
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder("POST", url);
    }
}
