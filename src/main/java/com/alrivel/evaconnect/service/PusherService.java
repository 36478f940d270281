/*
 * Keeps one process-wide realtime client and up to two private channel subscriptions in static
 * fields, so every caller shares the same connection. connect reads the stored auth token and
 * builds options. It attaches an authorizer that sends that token to the backend's broadcasting
 * auth endpoint, then replaces any earlier client and opens the connection. The two subscribe
 * methods act only once connect has created a client; before that they leave the channel fields
 * untouched. The getters then return whatever was last subscribed, which may be null.
 */
package com.alrivel.evaconnect.service;

import android.content.Context;

import com.alrivel.evaconnect.models.login.TokenData;
import com.alrivel.evaconnect.utils.K;
import com.alrivel.evaconnect.utils.Utils;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PrivateChannel;
import com.pusher.client.util.HttpAuthorizer;

import java.util.HashMap;

public class PusherService {

    private static final String PUSHER_KEY = "YOUR_PUSHER_APP_KEY";
    private static final String PUSHER_CLUSTER = "us2";
    /**
     * Channel names are a prefix plus the id the caller passes, e.g. DATE_CHANNEL + "42" gives
     * "private-paciente.citas.42"; the "private-" prefix is what makes the client ask the
     * authorizer before subscribing.
     */
    private static final String DATE_CHANNEL = "private-paciente.citas.";
    private static final String ONLINE_CHANNEL = "private-llamada.online.";
    private static final String PUSHER_AUTH_URL = K.API_URL + "broadcasting/auth";
    /**
     * Stays null until connect finds a token; disconnect does not clear it, so the subscribe
     * methods still reach a client that has been disconnected.
     */
    private static Pusher pusher;
    private static PrivateChannel dateChannel;
    private static PrivateChannel onlineChannel;
    private static PusherOptions options;

    /**
     * Does nothing when no auth token is stored. Otherwise each call builds fresh options and a
     * new client, disconnecting and replacing the previous one.
     */
    public static void connect(Context context) {
        TokenData authToken = Utils.getAuthToken(context);
        if (authToken != null) {
            options = new PusherOptions();
            options.setCluster(PUSHER_CLUSTER);
            options.setUseTLS(true);
            // The system property evaconnect.realtime ("host:port"), when set, points the client
            // at that host without TLS instead of the cluster.
            String realtime = System.getProperty("evaconnect.realtime");
            if (realtime != null) {
                options.setHost(realtime.substring(0, realtime.lastIndexOf(':')));
                options.setWsPort(Integer.parseInt(realtime.substring(realtime.lastIndexOf(':') + 1)));
                options.setUseTLS(false);
            }

            HashMap<String, String> authorizationHeader = new HashMap<>();
            // Header value is token_type, a space, then access_token, e.g. "Bearer abc"; every
            // channel auth request carries it.
            authorizationHeader.put("Authorization", authToken.token_type + " " + authToken.access_token);
            HttpAuthorizer authorizer = new HttpAuthorizer(PUSHER_AUTH_URL);
            authorizer.setHeaders(authorizationHeader);
            options.setAuthorizer(authorizer);

            // Runs before the new client is built so the previous client's socket is closed rather
            // than left open beside the replacement.
            disconnect();
            pusher = new Pusher(PUSHER_KEY, options);
            pusher.connect();
        }
    }

    public static void connectPusherOnlineCall(String date_channel_id) {
        if (pusher != null) {
            // Overwrites the stored channel reference, so a second call with another id leaves the
            // getter returning only the newest channel.
            onlineChannel = pusher.subscribePrivate(ONLINE_CHANNEL + date_channel_id);
        }
    }

    public static void connectPusherDate(String date_channel_id) {
        if (pusher != null) {
            dateChannel = pusher.subscribePrivate(DATE_CHANNEL + date_channel_id);
        }
    }

    public static PrivateChannel getOnlineCallChannel() {
        return onlineChannel;
    }

    public static PrivateChannel getDateChannel() {
        return dateChannel;
    }

    public static void disconnect() {
        if (pusher != null) {
            pusher.disconnect();
        }
    }

}
