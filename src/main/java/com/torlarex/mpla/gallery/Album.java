package com.torlarex.mpla.gallery;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A photo album: its title, date and the URLs of its photos in order.
 */
public class Album {
    private String title;
    private Calendar date;
    private ArrayList<String> urls = new ArrayList<>();

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public Calendar getDate() { return date; }
    public void setDate(Calendar date) { this.date = date; }

    public ArrayList<String> getUrls() { return urls; }
    public void addUrl(String url) { urls.add(url); }
}
