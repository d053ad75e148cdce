/*
 * Extends Application and acts as one in-memory store for the signed-in user's session. It holds
 * the UID, department, name, company ID, title, a Who value, an order count, a purchase flag and
 * the subscription start and end. MainService casts getApplicationContext() to this class, so the
 * manifest must name it as the application class. It reads CoID, Name, UID and Title before it
 * shows anything. Values live only as long as the app process and are set by other screens.
 */
package com.obbenor.Constants;

import android.app.Application;

public class UserCons extends Application {

        public String UID;
    public String Department;
    public String Name;
    public String CoID;
    public String Who;
    /**
     * MainService sets this to 0 when the company has no current orders.
     */
    public int OrderCount;
    /**
     * When true, MainService parses both subscription dates, so both must be set then.
     */
    public boolean Purchased;

    /**
     * Kept as a string of epoch milliseconds, which MainService converts with Long.parseLong; the
     * end date below uses the same form.
     */
    private String subscriptionStartDate;
    private String subscriptionEndDate;

    public String getSubscriptionEndDate() {
        return subscriptionEndDate;
    }

    public void setSubscriptionEndDate(String subscriptionEndDate) {
        this.subscriptionEndDate = subscriptionEndDate;
    }

    public String getSubscriptionStartDate() {
        return subscriptionStartDate;
    }

    public void setSubscriptionStartDate(String subscriptionStartDate) {
        this.subscriptionStartDate = subscriptionStartDate;
    }

    public boolean isPurchased() {
        return Purchased;
    }

    public void setPurchased(boolean purchased) {
        Purchased = purchased;
    }

    public int getOrderCount() {
        return OrderCount;
    }

    public void setOrderCount(int orderCount) {
        OrderCount = orderCount;
    }

    public String getWho() {
        return Who;
    }

    public void setWho(String who) {
        this.Who = who;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getCoID() {
        return CoID;
    }

    public void setCoID(String coID) {
        this.CoID = coID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    /**
     * Declared here after its accessors. MainService requires it to be non-null, together with
     * CoID, Name and UID.
     */
    public String Title;
        public String getDepartment() {
            return Department;
        }

        public void setDepartment(String department) {
            Department = department;
        }

        public String getUID() {
            return UID;
        }

        public void setUID(String UID) {
            this.UID = UID;
        }


}
