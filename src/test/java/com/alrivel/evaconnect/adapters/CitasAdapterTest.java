/*
 * Binds CitasAdapter rows under Robolectric and checks two things the adapter derives from the
 * saved user and each appointment: whether the join button is enabled, and whose name the row
 * shows. The user's type is written with Utils.saveUser before binding, because the tests expect
 * the adapter to read it from storage when a row is bound.
 */
package com.alrivel.evaconnect.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alrivel.evaconnect.R;
import com.alrivel.evaconnect.models.User;
import com.alrivel.evaconnect.models.date.Cita;
import com.alrivel.evaconnect.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CitasAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds an appointment with a fixed start and fixed names; only status, tipo and hora vary
     * between cases.
     */
    private Cita cita(String status, String tipo, String hora) {
        Cita cita = new Cita();
        cita.nombre_usuario = "Luis Pérez";
        cita.nombre_servidor = "Dra. Ana Torres";
        cita.datos_cita = new com.alrivel.evaconnect.models.date.DatosCita();
        cita.datos_cita.inicio = "2026-12-14 09:00:00";
        cita.datos_cita.status = status;
        cita.datos_cita.tipo = tipo;
        cita.hora = hora;
        return cita;
    }

    private CitasAdapter.CitasViewHolder bind(CitasAdapter adapter, int position) {
        // Each call creates a fresh holder, so nothing carries over from an earlier bound row.
        CitasAdapter.CitasViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void joinIsOfferedOnlyForARunningApprovedCall() {
        User specialist = new User();
        specialist.type = 1;
        Utils.saveUser(specialist, context);
        // Row 0 is approved, a call, with hora ten minutes after the start; each other row changes
        // one of these, to pending, to an in-person tipo, or to an hora seventy minutes after the
        // start, and only row 0 may have the button enabled.
        CitasAdapter adapter = new CitasAdapter(context, Arrays.asList(
                cita("approved", "call", "2026-12-14 09:10:00"),
                cita("pending", "call", "2026-12-14 09:10:00"),
                cita("approved", "presencial", "2026-12-14 09:10:00"),
                cita("approved", "call", "2026-12-14 10:10:00")));
        assertTrue(bind(adapter, 0).itemView.findViewById(R.id.btn_ingresar_card).isEnabled());
        for (int i = 1; i < 4; i++) {
            assertFalse(bind(adapter, i).itemView.findViewById(R.id.btn_ingresar_card).isEnabled());
        }
    }

    @Test
    public void eachSideSeesTheOtherPartysName() {
        Cita cita = cita("approved", "call", "2026-12-14 09:10:00");
        // The same adapter is bound twice with different saved types, so the shown name must
        // follow the user saved at bind time.
        CitasAdapter adapter = new CitasAdapter(context, Arrays.asList(cita));
        User user = new User();
        user.type = 1;
        Utils.saveUser(user, context);
        // Type 1 is shown nombre_usuario, type 2 nombre_servidor.
        assertEquals("Luis Pérez", ((TextView) bind(adapter, 0).itemView.findViewById(R.id.txt_username_card)).getText());
        user.type = 2;
        Utils.saveUser(user, context);
        assertEquals("Dra. Ana Torres", ((TextView) bind(adapter, 0).itemView.findViewById(R.id.txt_username_card)).getText());
    }
}
