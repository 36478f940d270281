/*
 * Appointment record parsed from a citas array. getCurrentDate sets hora on the first entry from
 * the response's top-level hora.
 */
package com.alrivel.evaconnect.models.date;

public class Cita {
    public String id_cita;
    public String id_usuario;
    public String id_servidor;
    public String nombre_usuario;
    public String nombre_servidor;
    public DatosCita datos_cita;
    public String hora;
}
