/*
 * Holds one joining entry: the user's UID, name and department, a title, a company ID, a time kept
 * as text, and a numeric id. It can be built empty and filled through the setters, or filled in
 * one call.
 */
package com.obbenor.Constants;

public class ListJoining {
    private String UID;
    private String Name;
    private String Depart;
    private String Title;
    private String CompanyID;
    /**
     * Kept as a String, so no parsing or date check is applied here.
     */
    private String Time;
    private int id;

    public ListJoining() {
    }

    /**
     * The argument order differs from the field order: id comes fourth, after depart and before
     * title, so callers must pass it in that position.
     */
    public ListJoining(String UID, String name, String depart, int id, String title,String companyID,String time) {
        this.UID = UID;
        Name = name;
        Depart = depart;
        Title = title;
        CompanyID = companyID;
        Time = time;
        this.id = id;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getCompanyID() {
        return CompanyID;
    }

    public void setCompanyID(String companyID) {
        CompanyID = companyID;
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
