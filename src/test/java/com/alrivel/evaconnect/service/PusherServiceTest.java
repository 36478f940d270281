/*
 * Robolectric tests of PusherService's static Pusher client. Opening MainActivity after a patient
 * login connects the client, and the date and online-call channels for an id subscribe as private
 * channels and then disconnect. A disconnect with no client must do nothing.
 */
package com.alrivel.evaconnect.service;

import static com.alrivel.evaconnect.TestBackend.await;
import static org.junit.Assert.assertEquals;

import com.alrivel.evaconnect.MainActivity;
import com.alrivel.evaconnect.TestBackend;

import com.pusher.client.Pusher;
import com.pusher.client.connection.ConnectionState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PusherServiceTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.restart();
    }

    @Test
    public void disconnectBeforeAnyConnectDoesNothing() throws Exception {
        Field field = PusherService.class.getDeclaredField("pusher");
        field.setAccessible(true);
        // pusher is a static field that may still hold an earlier test's client, so it is cleared
        // by reflection to reach the never-connected state.
        field.set(null, null);
        // The test passes if this returns without throwing.
        PusherService.disconnect();
    }

    @Test
    public void launchConnectsAndThePrivateChannelsSubscribe() throws Exception {
        TestBackend.login("luis@eva.test", "secreto2");
        // Opening MainActivity after login is what connects the client read below.
        Robolectric.buildActivity(MainActivity.class).setup();
        Field field = PusherService.class.getDeclaredField("pusher");
        field.setAccessible(true);
        Pusher pusher = (Pusher) field.get(null);
        await(() -> pusher.getConnection().getState() == ConnectionState.CONNECTED);
        PusherService.connectPusherDate("7");
        PusherService.connectPusherOnlineCall("7");
        await(() -> PusherService.getDateChannel().isSubscribed() && PusherService.getOnlineCallChannel().isSubscribed());
        // The names carry Pusher's "private-" prefix, which makes the server require authorization
        // before subscribing. The id "7" is appended after the event group.
        assertEquals("private-paciente.citas.7", PusherService.getDateChannel().getName());
        assertEquals("private-llamada.online.7", PusherService.getOnlineCallChannel().getName());
        // Disconnecting must close the very client that connected, which the wait below checks.
        PusherService.disconnect();
        await(() -> pusher.getConnection().getState() == ConnectionState.DISCONNECTED);
    }
}
