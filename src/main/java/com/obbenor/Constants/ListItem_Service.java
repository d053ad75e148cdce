/*
 * Holds one ordered item as one row of the service list. It keeps who ordered and their
 * department, the order time as a number, the item's name, description and quantity, and two
 * values that place the item within its order. MainService creates one per item with the empty
 * constructor and fills it through the setters.
 */
package com.obbenor.Constants;

public class ListItem_Service {
    private int id;
    private String Depart;
    private String Name;
    /**
     * MainService parses this value from the order's key.
     */
    private long TimeLong;
    private String ItemName;
    private String Description;
    private int Qty;
    /**
     * True only for the final item of its order, so a row can tell where one order ends.
     */
    private boolean LastItem;
    /**
     * The total number of items in the order this item belongs to, so every item of one order
     * carries the same value.
     */
    private int SameOrderCount;

    public int getSameOrderCount() {
        return SameOrderCount;
    }

    public void setSameOrderCount(int sameOrderCount) {
        SameOrderCount = sameOrderCount;
    }

    public ListItem_Service() {

    }
    /**
     * Sets every field at once, with arguments in field order.
     */
    public ListItem_Service(int id, String depart, String name, long timeLong, String itemName, String description, int qty, boolean lastItem, int sameOrderCount) {
        this.id = id;
        Depart = depart;
        Name = name;
        TimeLong = timeLong;
        ItemName = itemName;
        Description = description;
        Qty = qty;
        LastItem = lastItem;
        SameOrderCount = sameOrderCount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDepart() {
        return Depart;
    }

    public void setDepart(String depart) {
        Depart = depart;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public long getTimeLong() {
        return TimeLong;
    }

    public void setTimeLong(long timeLong) {
        TimeLong = timeLong;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public int getQty() {
        return Qty;
    }

    public void setQty(int qty) {
        Qty = qty;
    }

    public boolean isLastItem() {
        return LastItem;
    }

    public void setLastItem(boolean lastItem) {
        LastItem = lastItem;
    }
}
