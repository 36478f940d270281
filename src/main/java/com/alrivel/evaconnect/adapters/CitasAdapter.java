/*
 * Binds a list of Cita records to cards in a RecyclerView. Each card shows a name, plus the day,
 * full date and hour, all taken from the appointment's inicio string. It also has an enter button
 * that opens GlobalCallActivity with the K.ACTION_DATE_ACTIVE action. The button is enabled only
 * for approved appointments of tipo "call" that pass Utils.isValidDate.
 */
package com.alrivel.evaconnect.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrivel.evaconnect.R;
import com.alrivel.evaconnect.controllers.GlobalCallActivity;
import com.alrivel.evaconnect.models.User;
import com.alrivel.evaconnect.models.date.Cita;
import com.alrivel.evaconnect.utils.K;
import com.alrivel.evaconnect.utils.Utils;

import java.util.List;

public class CitasAdapter extends RecyclerView.Adapter<CitasAdapter.CitasViewHolder> {
    private List<Cita> citas;
    private Context context;

    /**
     * The list is kept by reference, so later changes to it appear only after the adapter is
     * notified.
     */
    public CitasAdapter(Context ctx, List<Cita> citas) {
        this.citas = citas;
        this.context = ctx;
    }

    @Override
    public CitasAdapter.CitasViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.cita_card, parent, false);
        return new CitasViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CitasAdapter.CitasViewHolder holder, int position) {
        Cita cita = citas.get(position);
        // A logged user of any type other than 2 sees nombre_usuario, and type 2 sees
        // nombre_servidor.
        String name = isSocialServer() ? cita.nombre_usuario : cita.nombre_servidor;
        holder.txtUsername.setText(name);
        holder.txtDay.setText(Utils.getStringDayFromString(cita.datos_cita.inicio));
        holder.txtDate.setText(Utils.getStringFullDateFromString(cita.datos_cita.inicio));
        holder.txtHour.setText(Utils.getStringHourFromString(cita.datos_cita.inicio));
        // All three conditions must hold. A pending appointment, or an approved one whose tipo is
        // not "call", leaves the button disabled. status and tipo are expected to be non-null
        // because equals is called on them.
        holder.btnIngresar
                .setEnabled(Utils.isValidDate(cita) && cita.datos_cita.status.equals("approved") && cita.datos_cita.tipo.equals("call"));

        holder.btnIngresar
                .setOnClickListener(view -> {
                    final Intent callActivity = new Intent(context, GlobalCallActivity.class);
                    callActivity.setAction(K.ACTION_DATE_ACTIVE);
                    context.startActivity(callActivity);
                });

    }

    @Override
    public int getItemCount() {
        return citas.size();
    }

    /**
     * Reads the stored user again on every bind.
     */
    private Boolean isSocialServer() {
        User user = Utils.getUser(context);
        return user.type != 2;
    }

    /**
     * Holds one card's views, looked up once when the card is inflated so binding does not repeat
     * findViewById.
     */
    public class CitasViewHolder extends RecyclerView.ViewHolder {

        TextView txtUsername;
        TextView txtDay;
        TextView txtDate;
        TextView txtHour;
        Button btnIngresar;

        public CitasViewHolder(View view) {
            super(view);
            this.txtUsername = view.findViewById(R.id.txt_username_card);
            this.txtDay = view.findViewById(R.id.txt_day_card);
            this.txtDate = view.findViewById(R.id.txt_full_date_card);
            this.txtHour = view.findViewById(R.id.txt_hour_card);
            this.btnIngresar = view.findViewById(R.id.btn_ingresar_card);
        }
    }
}
