package com.obbenor.Constants;

/**
 * One of a member's items as listed on the order screen: Description is the item's name and
 * Description2 its description.
 */
public class ListItem {
    private String Description;
    private String Description2;
    private int id;

    public ListItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getDescription2() {
        return Description2;
    }

    public void setDescription2(String description2) {
        Description2 = description2;
    }
}
