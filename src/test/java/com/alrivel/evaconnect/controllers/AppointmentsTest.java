/*
 * Robolectric tests of the Home screen's appointment list and its ways into a call, run against a
 * test backend that TestBackend restarts before each test. Tests log in through TestBackend, let
 * Home settle, then read views and the intents Robolectric records instead of launching. A
 * specialist's running card joins the call, and a patient with no appointments gets the intro
 * pages and a missing-appointment alert. chooseOnlineCall is shared with CallTest, which uses it
 * to reach the call screen. The help page counts and the plain CallActivity layout are also
 * checked.
 */
package com.alrivel.evaconnect.controllers;

import static com.alrivel.evaconnect.TestBackend.next;
import static com.alrivel.evaconnect.TestBackend.settle;
import static com.alrivel.evaconnect.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alrivel.evaconnect.R;
import com.alrivel.evaconnect.TestBackend;
import com.alrivel.evaconnect.models.date.Cita;
import com.alrivel.evaconnect.utils.K;
import com.alrivel.evaconnect.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {

    @Before
    public void setUp() throws Exception {
        // Restarting the backend for each test keeps changes made by one test, such as a finished
        // appointment, out of the next.
        TestBackend.restart();
    }

    @Test
    public void specialistSeesTheCardsAndJoinsTheRunningOne() throws Exception {
        HomeActivity home = TestBackend.login("ana@eva.test", "secreto1");
        settle(home);
        RecyclerView list = home.findViewById(R.id.citas_recycler_view);
        // The account used here has two appointments, and the first card is the one running now.
        assertEquals(2, list.getChildCount());
        View running = list.getChildAt(0);
        // The expected day and date come from ten minutes before now, so they follow the
        // appointment's start even when the test runs just after midnight.
        Date now = new Date(System.currentTimeMillis() - 10 * 60 * 1000);
        assertEquals("Luis Pérez", ((TextView) running.findViewById(R.id.txt_username_card)).getText().toString());
        // The weekday is written in Spanish and upper-cased, so a Monday shows as LUNES.
        assertEquals(new SimpleDateFormat("EEEE", new Locale("es", "ES")).format(now).toUpperCase(),
                ((TextView) running.findViewById(R.id.txt_day_card)).getText().toString());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(now),
                ((TextView) running.findViewById(R.id.txt_full_date_card)).getText().toString());
        assertTrue(((TextView) running.findViewById(R.id.txt_hour_card)).getText().toString().matches("\\d\\d:\\d\\d"));
        // Only the running card can be joined, so its button is on and the second card's is off.
        assertTrue(running.findViewById(R.id.btn_ingresar_card).isEnabled());
        assertFalse(list.getChildAt(1).findViewById(R.id.btn_ingresar_card).isEnabled());

        // Utils keeps the running appointment, and here its id is "1".
        Cita current = Utils.getDateActive(home);
        assertTrue(Utils.isDateActive(home));
        assertEquals("1", current.id_cita);

        running.findViewById(R.id.btn_ingresar_card).performClick();
        // Robolectric records the intent the click starts instead of opening the screen, so the
        // intent is read back and checked.
        Intent join = shadowOf(home).getNextStartedActivity();
        assertEquals(GlobalCallActivity.class.getName(), join.getComponent().getClassName());
        assertEquals(K.ACTION_DATE_ACTIVE, join.getAction());
    }

    @Test
    public void patientWithoutAppointmentsSeesTheIntroPagesAndNoCall() throws Exception {
        // An empty Cita is saved before login, so no active appointment can be carried over, and
        // isDateActive later reads false.
        Utils.saveDateActive(new Cita(), RuntimeEnvironment.getApplication());
        HomeActivity home = TestBackend.login("marta@eva.test", "secreto3");
        settle(home);
        ViewPager2 pager = home.findViewById(R.id.info_viewpager);
        // The intro pager counts as shown only while it is attached to a parent.
        assertNotNull(pager.getParent());
        assertEquals(3, pager.getAdapter().getItemCount());
        assertNotNull(text(home, home.getString(R.string.pviewer_text1)));
        assertFalse(Utils.isDateActive(home));

        chooseOnlineCall(home);
        // With no running appointment, the online call option shows the K.DATE_MISSING alert and
        // starts nothing.
        assertNotNull(text(home, K.DATE_MISSING));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Taps the meet button, then the sheet's online call option. */
    static DialogFragment chooseOnlineCall(HomeActivity home) {
        home.findViewById(R.id.btnMeet).performClick();
        settle(home);
        // The sheet is found by its "options" tag, and the caller gets it back so it can check
        // that the sheet was dismissed.
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("options");
        TestBackend.find(sheet.requireView(), home.getString(R.string.make_online_call)).performClick();
        settle(home);
        return sheet;
    }

    @Test
    public void onlineCallOptionOpensTheCallScreen() throws Exception {
        HomeActivity home = TestBackend.login("ana@eva.test", "secreto1");
        DialogFragment sheet = chooseOnlineCall(home);
        assertFalse(sheet.isAdded());
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(GlobalCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(K.ACTION_DATE_ACTIVE, call.getAction());
    }

    @Test
    public void helpShowsFourPagesToSpecialistsAndFiveToPatients() throws Exception {
        HomeActivity home = TestBackend.login("ana@eva.test", "secreto1");
        home.findViewById(R.id.btnHelp).performClick();
        // next gives the HelpActivity that the help button started.
        HelpActivity help = next(home);
        assertEquals(4, ((ViewPager2) help.findViewById(R.id.info_viewpager)).getAdapter().getItemCount());

        // This help screen is built straight from an intent whose USER_TYPE is 2, which this test
        // expects to give five pages.
        Intent patient = new Intent(home, HelpActivity.class).putExtra(K.USER_TYPE, 2);
        HelpActivity patientHelp = Robolectric.buildActivity(HelpActivity.class, patient).setup().get();
        assertEquals(5, ((ViewPager2) patientHelp.findViewById(R.id.info_viewpager)).getAdapter().getItemCount());
    }

    @Test
    public void callActivityOpensItsLayout() {
        CallActivity call = Robolectric.buildActivity(CallActivity.class).setup().get();
        ViewGroup content = call.findViewById(android.R.id.content);
        // The first child of the content view is the root of the activity's layout.
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
    }
}
