package com.torlarex.mpla.gallery;

import java.util.Calendar;

/**
 * A video of the gallery: title, date, preview image and the address the player opens.
 */
public class Video {
    private String title;
    private Calendar date;
    private String preview;
    private String url;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public Calendar getDate() { return date; }
    public void setDate(Calendar date) { this.date = date; }

    public String getPreview() { return preview; }
    public void setPreview(String preview) { this.preview = preview; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
