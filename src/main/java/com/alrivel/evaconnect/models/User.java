/*
 * Plain holder for a user record, with public fields and no behaviour.
 */
package com.alrivel.evaconnect.models;

public class User {
    public String id;
    public String user_id;
    public int type;
    public String email;
    public String name;
    public String telefono;
}
