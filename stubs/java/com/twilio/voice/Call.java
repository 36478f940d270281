/*
 * Stand-in for Twilio's Voice SDK call: keeps its hold and mute state and reports its end.
 */
package com.twilio.voice;

import java.util.Set;

public class Call {

    public enum CallQualityWarning {
        HIGH_RTT, HIGH_JITTER, HIGH_PACKET_LOSS, LOW_MOS, CONSTANT_AUDIO_INPUT_LEVEL
    }

    public interface Listener {
        void onRinging(Call call);

        void onConnected(Call call);

        void onConnectFailure(Call call, CallException callException);

        void onReconnecting(Call call, CallException callException);

        void onReconnected(Call call);

        void onDisconnected(Call call, CallException callException);

        void onCallQualityWarningsChanged(Call call, Set<CallQualityWarning> currentWarnings,
                                          Set<CallQualityWarning> previousWarnings);
    }

    private final Listener listener;
    private boolean onHold;
    private boolean muted;
    private boolean disconnected;

    Call(Listener listener) {
        this.listener = listener;
    }

    /** A call hung up before it connected never connects. */
    void connected() {
        if (!disconnected) {
            listener.onConnected(this);
        }
    }

    public void disconnect() {
        if (!disconnected) {
            disconnected = true;
            Voice.MAIN.post(() -> listener.onDisconnected(this, null));
        }
    }

    /**
     * Only the flag is stored here. Unlike the Voice SDK, where hold stops the call's audio both
     * ways and mute stops sending the microphone, no audio changes.
     */
    public void hold(boolean hold) {
        onHold = hold;
    }

    public boolean isOnHold() {
        return onHold;
    }

    /**
     * As with hold, muting only records the flag, and the call's audio goes on as before.
     */
    public void mute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }
}
