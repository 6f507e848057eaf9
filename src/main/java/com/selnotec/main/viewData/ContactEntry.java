package com.selnotec.main.viewData;

/**
 * A phone contact offered for import as staff: its name, its number (digits only), the letter of
 * the section it is listed under, and whether it is picked.
 */
public class ContactEntry {
    private final String name;
    private final String phone;
    private String catalog = "#";
    private boolean selected = false;

    public ContactEntry(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public void setSectionKey(String catalog) {
        this.catalog = catalog;
    }

    public String getCatalog() {
        return catalog;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
