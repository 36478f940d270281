/*
 * Unit tests of the Utils date helpers, the Validation rules and the Alert and LoadingProgress
 * views. The date tests build appointments with the cita helper and use fixed strings in the
 * "yyyy-MM-dd HH:mm:ss" form. From these, the tests check formatting, whether an appointment is
 * running and the countdown. The view tests open a LoginActivity and inspect the banner colour and
 * the form's enabled state.
 */
package com.alrivel.evaconnect.utils;

import static com.alrivel.evaconnect.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alrivel.evaconnect.R;
import com.alrivel.evaconnect.controllers.LoginActivity;
import com.alrivel.evaconnect.models.date.Cita;
import com.alrivel.evaconnect.models.date.DatosCita;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Builds an approved call appointment. inicio is its start, and hora is the moment compared
     * against it. A null hora is left for getDatesWithActualStartTime to fill.
     */
    static Cita cita(String inicio, String hora) {
        Cita cita = new Cita();
        cita.datos_cita = new DatosCita();
        cita.datos_cita.inicio = inicio;
        cita.datos_cita.status = "approved";
        cita.datos_cita.tipo = "call";
        cita.hora = hora;
        return cita;
    }

    @Test
    public void datesAreShownInSpanishAndBadDatesAsNothing() {
        // 14 December 2026 is a Monday, so the day reads LUNES.
        assertEquals("LUNES", Utils.getStringDayFromString("2026-12-14 09:30:00"));
        assertEquals("14/12/2026", Utils.getStringFullDateFromString("2026-12-14 09:30:00"));
        assertEquals("09:30", Utils.getStringHourFromString("2026-12-14 09:30:00"));
        // A string that does not parse, including an empty one, gives an empty result instead of
        // an error.
        assertEquals("", Utils.getStringDayFromString("14/12/2026"));
        assertEquals("", Utils.getStringFullDateFromString(""));
        assertEquals("", Utils.getStringHourFromString("mañana"));
    }

    @Test
    public void anAppointmentRunsOnlyStrictlyWithinItsHour() {
        // A moment equal to the start does not count, 09:59:59 does, and 10:00:00 is already past
        // the hour.
        assertFalse(Utils.isValidDate(cita("2026-12-14 09:00:00", "2026-12-14 09:00:00")));
        assertTrue(Utils.isValidDate(cita("2026-12-14 09:00:00", "2026-12-14 09:59:59")));
        assertFalse(Utils.isValidDate(cita("2026-12-14 09:00:00", "2026-12-14 10:00:00")));
        assertFalse(Utils.isValidDate(cita("2026-12-14 09:00:00", "mañana")));
        Cita listed = cita("2026-12-14 09:00:00", null);
        // Filling in 09:10 as each listed appointment's hora makes the appointment running.
        Utils.getDatesWithActualStartTime(Collections.singletonList(listed), "2026-12-14 09:10:00");
        assertTrue(Utils.isValidDate(listed));
    }

    @Test
    public void theCountdownRunsToTheFiftiethMinute() {
        // The countdown ends at minute fifty, so at 09:20 there are 50 − 20 = 30 minutes left.
        assertEquals(30 * 60 * 1000, Utils.timeToLeft("2026-12-14 09:00:00", "2026-12-14 09:20:00"));
        // Past minute fifty the result goes negative: at 09:51 it is minus one minute.
        assertEquals(-60 * 1000, Utils.timeToLeft("2026-12-14 09:00:00", "2026-12-14 09:51:00"));
        // A current time that does not parse gives the full fifty minutes.
        assertEquals(50 * 60 * 1000, Utils.timeToLeft("2026-12-14 09:00:00", "ahora"));
        assertEquals("07", Utils.formatMinutesOrSeconds(7));
        // The value is taken modulo 60, so 125 gives 125 − 120 = 5, written as "05".
        assertEquals("05", Utils.formatMinutesOrSeconds(125));
    }

    @Test
    public void validationRules() {
        Validation validation = new Validation();
        assertTrue(validation.validateName("Ana"));
        assertFalse(validation.validateName("  "));
        assertTrue(validation.validateEmail("ana@eva.test"));
        assertFalse(validation.validateEmail("ana@"));
        assertFalse(validation.validateEmail(""));
        assertTrue(validation.validatePassword("secret"));
        // These cases only show that a six-letter password passes and a five-digit one fails.
        assertFalse(validation.validatePassword("12345"));
    }

    @Test
    public void alertsTakeTheirLookFromTheTitle() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A title outside the three constants, such as "Aviso", gets the warning colour.
        String[] titles = {K.ERROR, K.SUCCESS, K.WARNING, "Aviso"};
        int[] colors = {R.color.error, R.color.success, R.color.warning, R.color.warning};
        for (int i = 0; i < titles.length; i++) {
            Alert.show(activity, titles[i], "mensaje " + i);
            // The banner whose background is checked is the grandparent of the message's text
            // view.
            View banner = (View) text(activity, "mensaje " + i).getParent().getParent();
            assertEquals(ContextCompat.getColor(activity, colors[i]), ((ColorDrawable) banner.getBackground()).getColor());
        }
    }

    @Test
    public void loadingDisablesTheFormUnderneathUntilHidden() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View email = activity.findViewById(R.id.editTextTextEmailAddress);
        View login = activity.findViewById(R.id.btnLogin);
        View overlay = activity.findViewById(R.id.spin_progress);
        LoadingProgress.show();
        assertTrue(overlay.isShown());
        assertFalse(email.isEnabled());
        assertFalse(login.isEnabled());
        // A second load overlapping the first.
        LoadingProgress.show();
        LoadingProgress.hide();
        assertFalse(overlay.isShown());
        assertTrue(email.isEnabled());
        assertTrue(login.isEnabled());
    }
}
