/*
 * Holds one user's UID, name, department and numeric id, set either by the four-argument
 * constructor or by the setters after the empty one.
 */
package com.obbenor.Constants;

public class ListUsers {
    private String UID;
    private String Name;
    private String Depart;
    private int id;

    public ListUsers() {
    }

    /**
     * The arguments come in the order UID, name, depart, id, and id is the only int.
     */
    public ListUsers(String UID, String name, String depart, int id) {
        this.UID = UID;
        Name = name;
        Depart = depart;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDepart() {
        return Depart;
    }

    public void setDepart(String depart) {
        Depart = depart;
    }
}
