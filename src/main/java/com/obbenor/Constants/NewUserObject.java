package com.obbenor.Constants;

/**
 * Written with setValue as a joining request or a member record. The database names each
 * property after its getter, so the stored children are companyID, department, name, title,
 * userUID and time.
 */
public class NewUserObject {
    private String companyID;
    private String department;
    private String name;
    private String title;
    private String userUID;
    private String time;

    public NewUserObject() {
    }

    public String getCompanyID() {
        return companyID;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserUID() {
        return userUID;
    }

    public void setUserUID(String userUID) {
        this.userUID = userUID;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
