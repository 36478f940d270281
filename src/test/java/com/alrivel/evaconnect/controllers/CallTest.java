/*
 * Robolectric tests of GlobalCallActivity, the online call screen, for both roles. The specialist
 * places, toggles, times out, hangs up and finishes calls, and the patient answers, rejects or
 * loses pushed calls. Each test reaches the screen through Home's meet button, using
 * AppointmentsTest.chooseOnlineCall, and builds it from the intent Home recorded. Pushes go
 * through VoiceMessagingService, and runStartedServices then drains the services it starts,
 * because Robolectric does not run started services by itself. setUp grants the microphone and
 * telephony so the screen can start, and most checks then wait with await until the screen reaches
 * the expected state.
 */
package com.alrivel.evaconnect.controllers;

import static com.alrivel.evaconnect.TestBackend.await;
import static com.alrivel.evaconnect.TestBackend.next;
import static com.alrivel.evaconnect.TestBackend.settle;
import static com.alrivel.evaconnect.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.alrivel.evaconnect.R;
import com.alrivel.evaconnect.TestBackend;
import com.alrivel.evaconnect.service.VoiceMessagingService;
import com.alrivel.evaconnect.utils.K;
import com.alrivel.evaconnect.utils.Utils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /**
     * This is the sandbox's Application, and it is used to read notifications and to grant or deny
     * permissions.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBackend.restart();
        app = RuntimeEnvironment.getApplication();
        // The process's lifecycle is kept for the whole sandbox, as one process's would be.
        if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState() == Lifecycle.State.INITIALIZED) {
            // Running the initializer only while the state is still INITIALIZED stops later tests
            // from attaching it a second time.
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        }
        // The microphone is granted up front, so the screen opens without asking for it.
        // aMicrophoneDeniedOnceIsAskedForAgain turns this back off.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
    }

    /** Logs in and opens the call screen from Home's meet button and its online call option. */
    private ActivityController<GlobalCallActivity> openCallScreen(String email, String password) throws Exception {
        HomeActivity home = TestBackend.login(email, password);
        AppointmentsTest.chooseOnlineCall(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Robolectric only records started activities, so the call screen is built here from
        // Home's intent and carried through its setup.
        ActivityController<GlobalCallActivity> controller = Robolectric.buildActivity(GlobalCallActivity.class, intent).setup();
        TestBackend.settle(controller.get());
        return controller;
    }

    private static FloatingActionButton fab(GlobalCallActivity screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void specialistPlacesTheCallTogglesItsControlsAndHangsUp() throws Exception {
        GlobalCallActivity screen = openCallScreen("ana@eva.test", "secreto1").get();
        // The call button stays disabled until the screen is ready, so the test waits for it
        // before clicking.
        await(() -> fab(screen, R.id.call_action_fab).isEnabled());
        // The specialist's screen hides this patient label, while the patient's shows it, as
        // patientAnswersAPushedCall checks.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.txtPacienteMain).getVisibility());

        fab(screen, R.id.call_action_fab).performClick();
        TextView chronometer = screen.findViewById(R.id.chronometer);
        // Right after the click, and before the call connects, the chronometer shows the
        // connecting text.
        assertEquals("Conectando...", chronometer.getText().toString());
        assertEquals(View.VISIBLE, fab(screen, R.id.hangup_action_fab).getVisibility());
        // The pattern accepts only 30:00 to 49:59, so it proves the countdown has replaced the
        // connecting text and bounds the time left with the fifty-minute rule UtilsTest checks.
        await(() -> chronometer.getText().toString().matches("[34]\\d:\\d\\d"));

        // Each control is clicked twice, and its tint after the second click must differ from its
        // tint after the first, so each click flips it.
        for (int id : new int[] {R.id.mute_action_fab, R.id.hold_action_fab, R.id.speaker_action_fab}) {
            fab(screen, id).performClick();
            int first = fab(screen, id).getBackgroundTintList().getDefaultColor();
            fab(screen, id).performClick();
            assertNotEquals(first, fab(screen, id).getBackgroundTintList().getDefaultColor());
        }

        // Hanging up brings back the call button, hides the chronometer and disables the controls.
        fab(screen, R.id.hangup_action_fab).performClick();
        settle(screen);
        assertEquals(View.VISIBLE, fab(screen, R.id.call_action_fab).getVisibility());
        assertEquals(View.INVISIBLE, chronometer.getVisibility());
        assertFalse(fab(screen, R.id.mute_action_fab).isEnabled());
    }

    @Test
    public void theCountdownsEndHangsUp() throws Exception {
        GlobalCallActivity screen = openCallScreen("ana@eva.test", "secreto1").get();
        await(() -> fab(screen, R.id.call_action_fab).isEnabled());
        fab(screen, R.id.call_action_fab).performClick();
        TextView chronometer = screen.findViewById(R.id.chronometer);
        await(() -> chronometer.getText().toString().matches("\\d\\d:\\d\\d"));
        // This moves the main looper's clock 41 minutes ahead, so the countdown's delayed ticks
        // run out at once instead of in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(41));
        settle(screen);
        assertEquals(View.INVISIBLE, chronometer.getVisibility());
        assertEquals(View.VISIBLE, fab(screen, R.id.call_action_fab).getVisibility());
    }

    /** With no appointment left, a call screen opened from a call's notification has nothing to finish. */
    @Test
    public void specialistFinishesTheAppointment() throws Exception {
        GlobalCallActivity screen = openCallScreen("ana@eva.test", "secreto1").get();
        // Finishing the appointment sends the specialist back to Home, which has one card left
        // instead of two.
        fab(screen, R.id.finish_action_fab).performClick();
        // The finish request runs asynchronously, so the test waits until an activity has been
        // recorded as started.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertFalse(Utils.isDateActive(screen));
        HomeActivity home = next(screen);
        settle(home);
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) home.findViewById(R.id.citas_recycler_view)).getChildCount());

        push("twilio.voice.call");
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        GlobalCallActivity called = Robolectric.buildActivity(GlobalCallActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        fab(called, R.id.finish_action_fab).performClick();
        settle(called);
        // Nothing is started, so finishing here does not go back to Home.
        assertNull(shadowOf(called).getNextStartedActivity());
    }

    @Test
    public void aFailedTokenOrFinishRequestIsShownAndFreesTheScreen() throws Exception {
        HomeActivity home = TestBackend.login("ana@eva.test", "secreto1");
        AppointmentsTest.chooseOnlineCall(home);
        // The backend is stopped after the sheet has started the call screen but before that
        // screen is built, so its token request fails.
        TestBackend.stop();
        GlobalCallActivity screen = next(home);
        await(() -> text(screen, K.GENERIC_ERROR) != null);
        fab(screen, R.id.finish_action_fab).performClick();
        // The finish request fails too, and the loading overlay must still be taken down.
        await(() -> !screen.findViewById(R.id.spin_progress).isShown());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aMicrophoneDeniedOnceIsAskedForAgain() throws Exception {
        HomeActivity home = TestBackend.login("ana@eva.test", "secreto1");
        AppointmentsTest.chooseOnlineCall(home);
        // Denying the permission with the rationale flag set makes the screen ask again as it
        // opens.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        GlobalCallActivity screen = next(home);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric does not answer permission requests, so after granting, the result is passed
        // to the screen by hand.
        screen.onRequestPermissionsResult(1, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        await(() -> fab(screen, R.id.call_action_fab).isEnabled());
    }

    /** Delivers a push to the messaging service and runs the services it starts, as Android would. */
    private void push(String type) {
        // The intent carries the Firebase messaging action, with extras in the shape of a Twilio
        // Voice push. The caller's "client:" prefix is dropped later, so the prompt reads "Dra.
        // Ana Torres te está llamando...".
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("twi_message_type", type)
                .putExtra("twi_call_sid", "CA42")
                .putExtra("twi_from", "client:Dra. Ana Torres")
                .putExtra("twi_to", "Luis Pérez");
        // A single start command hands the push to the messaging service.
        Robolectric.buildService(VoiceMessagingService.class, message).create().startCommand(0, 1);
        runStartedServices();
    }

    private void runStartedServices() {
        // Posted work runs first, so services started from main-thread callbacks are already
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // The loop runs until the queue is empty, so it also runs services started by the services
        // it runs.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, started).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                // A component naming a class that does not exist fails the test.
                throw new AssertionError(e);
            }
        }
        // Work posted by the services just run, such as dialogs and notification updates, runs
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void patientAnswersAPushedCall() throws Exception {
        ActivityController<GlobalCallActivity> controller = openCallScreen("luis@eva.test", "secreto2");
        GlobalCallActivity screen = controller.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtPacienteMain).getVisibility());
        // The patient cannot place a call, so the call button stays disabled and the patient waits
        // for a push.
        assertFalse(fab(screen, R.id.call_action_fab).isEnabled());

        push("twilio.voice.call");
        // A pushed call posts exactly one notification and also shows a dialog with the same text.
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        assertEquals("Dra. Ana Torres te está llamando...",
                shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentText().toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Dra. Ana Torres te está llamando...", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Answering starts a service, and running it clears the notification and starts the call
        // screen.
        runStartedServices();
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        // The screen is already open, so the answer reaches it as a new intent and not as a new
        // activity.
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        TextView chronometer = screen.findViewById(R.id.chronometer);
        await(() -> chronometer.getText().toString().matches("[34]\\d:\\d\\d"));
        assertEquals(View.VISIBLE, fab(screen, R.id.hangup_action_fab).getVisibility());
    }

    @Test
    public void patientHangsUpAnAnsweredCallBeforeItConnects() throws Exception {
        ActivityController<GlobalCallActivity> controller = openCallScreen("luis@eva.test", "secreto2");
        GlobalCallActivity screen = controller.get();
        push("twilio.voice.call");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runStartedServices();
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        // Hanging up before the call connects still returns the screen to idle.
        fab(screen, R.id.hangup_action_fab).performClick();
        settle(screen);
        assertEquals(View.VISIBLE, fab(screen, R.id.call_action_fab).getVisibility());
        assertTrue(fab(screen, R.id.hangup_action_fab).isEnabled());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.chronometer).getVisibility());
    }

    @Test
    public void patientRejectsACallAndACancelledOneClosesTheDialog() throws Exception {
        openCallScreen("luis@eva.test", "secreto2");
        push("twilio.voice.call");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Rejecting a call closes its dialog and removes its notification.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runStartedServices();
        assertFalse(dialog.isShowing());
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());

        push("twilio.voice.call");
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(second.isShowing());
        // A cancel push for the ringing call closes the second dialog and leaves no notification
        // behind.
        push("twilio.voice.cancel");
        assertFalse(second.isShowing());
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }
}
