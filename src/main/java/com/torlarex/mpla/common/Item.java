package com.torlarex.mpla.common;

/**
 * An id and a name; spinners show it by its name.
 */
public class Item {
    private int id;
    private String name;

    public Item(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() { return id; }

    public String getName() { return name; }

    @Override
    public String toString() { return name; }
}
