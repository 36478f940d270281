package com.alrivel.evaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alrivel.evaconnect.controllers.HomeActivity;
import com.alrivel.evaconnect.controllers.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.restart();
    }

    @Test
    public void mainShowsLoginAndRegisterAndLoginReachesHome() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(TestBackend.text(main, "Registrarse"));
        TestBackend.text(main, "Iniciar sesión").performClick();
        LoginActivity login = TestBackend.next(main);
        ((android.widget.EditText) login.findViewById(R.id.editTextTextEmailAddress)).setText("ana@eva.test");
        ((android.widget.EditText) login.findViewById(R.id.editTextTextPassword)).setText("secreto1");
        login.findViewById(R.id.btnLogin).performClick();
        TestBackend.await(() -> org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null);
        HomeActivity home = TestBackend.next(login);
        TestBackend.await(() -> home.findViewById(R.id.citas_recycler_view).getVisibility() == android.view.View.VISIBLE);
        androidx.recyclerview.widget.RecyclerView rv = home.findViewById(R.id.citas_recycler_view);
        assertEquals(2, rv.getAdapter().getItemCount());
    }
}
