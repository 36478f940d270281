/*
 * Each start command carries one action and either a call invite or a cancelled invite, and is
 * handled at once: an incoming invite posts a high-priority notification and is rebroadcast,
 * accept and reject come back from that notification's buttons, and a cancellation removes the
 * notification and is rebroadcast. The notification's id, its content intent and its button
 * intents are all built from the invite's call id, which ties every step back to the same
 * notification. The service stops itself after each command and keeps no state between them.
 */
package com.alrivel.evaconnect.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alrivel.evaconnect.R;
import com.alrivel.evaconnect.controllers.GlobalCallActivity;
import com.alrivel.evaconnect.utils.K;
import com.twilio.voice.CallInvite;
import com.twilio.voice.CancelledCallInvite;

/**
 * Shows an incoming call invite as a notification with Aceptar and Rechazar, tells the open call
 * screen of invites and cancellations through a local broadcast, and carries out the answer.
 */
public class IncomingCallNotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Incoming and cancelled invites arrive from VoiceMessagingService; accept and reject
        // arrive from this service's own notification PendingIntents.
        String action = intent.getAction();
        CallInvite callInvite = intent.getParcelableExtra(K.INCOMING_CALL_INVITE);
        CancelledCallInvite cancelledCallInvite = intent.getParcelableExtra(K.CANCELLED_CALL_INVITE);
        // A call's notification id is made from its call id, so the call screen's Rechazar, which
        // sends none, and a cancellation reach the invite's notification.
        String callSid = callInvite != null ? callInvite.getCallSid() : cancelledCallInvite.getCallSid();
        int notificationId = callSid.hashCode();
        // Written into the intent so the broadcast copies below carry the notification id too.
        intent.putExtra(K.INCOMING_CALL_NOTIFICATION_ID, notificationId);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (action != null) {
            switch (action) {
                case K.ACTION_INCOMING_CALL:
                    notificationManager.notify(notificationId, createNotification(notificationManager, callInvite, notificationId));
                    // The copy keeps the action and every extra, including the id just added.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(intent));
                    break;
                case K.ACTION_ACCEPT:
                    notificationManager.cancel(notificationId);
                    // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK;
                    // the call screen receives ACTION_ACCEPT with the invite and id.
                    startActivity(callScreenIntent(K.ACTION_ACCEPT, callInvite, notificationId)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                case K.ACTION_REJECT:
                    // Rejection goes through the invite itself; the notification is removed
                    // afterwards and no broadcast is sent.
                    callInvite.reject(this);
                    notificationManager.cancel(notificationId);
                    break;
                case K.ACTION_CANCEL_CALL:
                    notificationManager.cancel(notificationId);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(intent));
                    break;
            }
        }
        // stopSelf with this startId stops the service only if no newer start has arrived, and
        // START_NOT_STICKY keeps the system from recreating it after a kill.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private Notification createNotification(NotificationManager notificationManager, CallInvite callInvite,
                                            int notificationId) {
        // Notification channels exist only from API 26; creating an already existing channel again
        // on each invite leaves it as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(K.VOICE_CHANNEL_HIGH_IMPORTANCE,
                    K.INCOMING_CALL, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        // A caller identity such as client:x is shown as x.
        String from = callInvite.getFrom().replace("client:", "");
        // The content intent's request code is the notification id, so each call gets its own
        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras of one that already exists.
        return new NotificationCompat.Builder(this, K.VOICE_CHANNEL_HIGH_IMPORTANCE)
                .setSmallIcon(R.drawable.ic_call_black_24dp)
                .setContentTitle(K.INCOMING_CALL)
                .setContentText(from + " " + K.IS_CALLING_YOU)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, notificationId,
                        callScreenIntent(K.ACTION_INCOMING_CALL_NOTIFICATION, callInvite, notificationId),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .addAction(0, K.ACCEPT_CALL, serviceIntent(K.ACTION_ACCEPT, callInvite, notificationId))
                .addAction(0, K.REJECT_CALL, serviceIntent(K.ACTION_REJECT, callInvite, notificationId))
                .build();
    }

    private Intent callScreenIntent(String action, CallInvite callInvite, int notificationId) {
        return withInvite(new Intent(this, GlobalCallActivity.class), action, callInvite, notificationId);
    }

    private PendingIntent serviceIntent(String action, CallInvite callInvite, int notificationId) {
        Intent intent = withInvite(new Intent(this, IncomingCallNotificationService.class), action, callInvite, notificationId);
        // The request code adds the action's hash to the notification id; for one action,
        // different calls give different ids and so different codes, and the two buttons of one
        // call also differ by action.
        return PendingIntent.getService(this, action.hashCode() + notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static Intent withInvite(Intent intent, String action, CallInvite callInvite, int notificationId) {
        return intent.setAction(action)
                .putExtra(K.INCOMING_CALL_INVITE, callInvite)
                .putExtra(K.INCOMING_CALL_NOTIFICATION_ID, notificationId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no interface; the service works only through start commands.
        return null;
    }
}
