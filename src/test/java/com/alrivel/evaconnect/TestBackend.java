package com.alrivel.evaconnect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alrivel.evaconnect.controllers.HomeActivity;
import com.alrivel.evaconnect.controllers.LoginActivity;

import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the backend stand-in (stubs/backend/server.py) on one port for the whole JVM, restarted
 * with fresh data for each test, and helps tests follow the app from screen to screen.
 */
public final class TestBackend {

    private static Process process;
    private static int port;

    public static synchronized void restart() throws Exception {
        if (port == 0) {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            System.setProperty("evaconnect.backend", "http://127.0.0.1:" + port);
            System.setProperty("evaconnect.realtime", "127.0.0.1:" + port);
            Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
        }
        stop();
        process = new ProcessBuilder("python3", "stubs/backend/server.py", "--port", String.valueOf(port))
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        assertTrue(String.valueOf(line), line != null && line.startsWith("listening on"));
    }

    public static synchronized void stop() throws InterruptedException {
        if (process != null) {
            process.destroy();
            process.waitFor();
        }
    }

    /** Runs the main looper until the condition holds, while answers come from the backend. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets half a second pass on the main looper, drawing the window so animations run. */
    public static void settle(Activity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Logs in from MainActivity through the Login screen, as a user does, and opens Home. */
    public static HomeActivity login(String email, String password) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnLogin).performClick();
        LoginActivity login = next(main);
        ((EditText) login.findViewById(R.id.editTextTextEmailAddress)).setText(email);
        ((EditText) login.findViewById(R.id.editTextTextPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        HomeActivity home = next(login);
        await(() -> home.findViewById(R.id.btnMeet).isEnabled());
        return home;
    }

    /** Opens the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Finds a view showing exactly this text anywhere in the activity's window. */
    public static TextView text(Activity activity, CharSequence text) {
        return find(activity.getWindow().getDecorView(), text.toString());
    }

    public static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
