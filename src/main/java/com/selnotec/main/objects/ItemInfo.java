/*
 * Plain holder for an item's title, label, priority and selection state. Its index and tags have
 * only getters in this class, so here they keep their defaults of -1 and null.
 */
package com.selnotec.main.objects;

public class ItemInfo {
    private int index = -1;
    private String[] tags = null;
    private String title = "";
    private String label = "";
    private int priority = -1;
    private boolean selected = false;

    public int getIndex() {
        return index;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }

}
