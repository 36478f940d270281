/*
 * Passes each push message's data to Voice.handleMessage, which calls back with a parsed call
 * invite or cancellation; each callback starts IncomingCallNotificationService with the matching
 * action and the invite as a parcelable extra.
 */
package com.alrivel.evaconnect.service;

import android.content.Intent;

import com.alrivel.evaconnect.utils.K;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;
import com.twilio.voice.CancelledCallInvite;
import com.twilio.voice.MessageListener;
import com.twilio.voice.Voice;

/**
 * Receives pushed messages and hands call invites and their cancellations on to
 * IncomingCallNotificationService.
 */
public class VoiceMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Voice.handleMessage(this, remoteMessage.getData(), new MessageListener() {
            @Override
            public void onCallInvite(CallInvite callInvite) {
                // The extra key matches the one onStartCommand reads back with getParcelableExtra.
                startService(intent(K.ACTION_INCOMING_CALL)
                        .putExtra(K.INCOMING_CALL_INVITE, callInvite));
            }

            @Override
            public void onCancelledCallInvite(CancelledCallInvite cancelledCallInvite, CallException callException) {
                startService(intent(K.ACTION_CANCEL_CALL)
                        .putExtra(K.CANCELLED_CALL_INVITE, cancelledCallInvite));
            }
        });
    }

    /**
     * An explicit intent, so only the notification service receives it; the action picks the
     * branch in its onStartCommand switch.
     */
    private Intent intent(String action) {
        return new Intent(this, IncomingCallNotificationService.class).setAction(action);
    }
}
