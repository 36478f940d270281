/*
 * Stand-in for Twilio's Voice SDK (com.twilio:voice-android), which is served but loads a native
 * Android library and needs Twilio's cloud: calls connect at once on this device, registration
 * always succeeds, and pushed data becomes a call invite or its cancellation.
 */
package com.twilio.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class Voice {

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    public enum RegistrationChannel {
        FCM
    }

    public static Call connect(Context context, ConnectOptions options, Call.Listener listener) {
        Call call = new Call(listener);
        MAIN.post(() -> listener.onRinging(call));
        MAIN.post(call::connected);
        return call;
    }

    public static void register(String accessToken, RegistrationChannel channel, String fcmToken,
                                RegistrationListener listener) {
        MAIN.post(() -> listener.onRegistered(accessToken, fcmToken));
    }

    /**
     * Reads the pushed data's "twi_message_type" ("twilio.voice.call" or "twilio.voice.cancel"),
     * "twi_call_sid" and "twi_from"; returns false for any other message.
     */
    public static boolean handleMessage(Context context, Map<String, String> data, MessageListener listener) {
        String type = data.get("twi_message_type");
        String sid = data.get("twi_call_sid");
        if ("twilio.voice.call".equals(type)) {
            listener.onCallInvite(new CallInvite(sid, data.get("twi_from")));
            return true;
        }
        if ("twilio.voice.cancel".equals(type)) {
            listener.onCancelledCallInvite(new CancelledCallInvite(sid), null);
            return true;
        }
        return false;
    }
}
