/*
 * Nested object held in each Cita's datos_cita, with three string fields that Gson fills from
 * matching JSON keys.
 */
package com.alrivel.evaconnect.models.date;

public class DatosCita {
    public String inicio;
    public String status;
    public String tipo;
}
