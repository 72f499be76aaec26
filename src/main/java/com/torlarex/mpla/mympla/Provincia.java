/*
 * Adds a list of city Items to an Item; getCities returns the live list, so changes made through
 * it show here.
 */
package com.torlarex.mpla.mympla;

import com.torlarex.mpla.common.Item;

import java.util.ArrayList;

public class Provincia extends Item {
    private ArrayList<Item> cities = new ArrayList<Item>();

    public Provincia(int id, String name) {
        super(id, name);
    }

    public ArrayList<Item> getCities() {
        return cities;
    }

    public void addCity(Item city) {
        cities.add(city);
    }
}
