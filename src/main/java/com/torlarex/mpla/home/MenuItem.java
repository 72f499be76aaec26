package com.torlarex.mpla.home;

/**
 * One drawer row: the Home menu id, its icon and label resources, and whether it is highlighted.
 */
public class MenuItem {
    private int id;
    private int icon;
    private int label;
    private boolean selected;

    public MenuItem(int id, int icon, int label) {
        this.id = id;
        this.icon = icon;
        this.label = label;
    }

    public int getId() { return id; }

    public int getIcon() { return icon; }

    public int getLabel() { return label; }

    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
