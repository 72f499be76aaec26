/*
 * A plain holder with no logic. Each field stays null until its setter runs, so a reader must
 * allow for any field being unset.
 */
package com.torlarex.mpla.documents;

import java.util.Calendar;

/**
 * One document or press release as WS_GetDocuments reads it.
 */
public class Document {
    private String title;
    /**
     * The getter hands out this same Calendar object, so a caller that changes it changes the
     * document.
     */
    private Calendar date;
    private String image;
    private String pdf;
    private String catTitle;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public Calendar getDate() { return date; }
    public void setDate(Calendar date) { this.date = date; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public String getPdf() { return pdf; }
    public void setPdf(String pdf) { this.pdf = pdf; }

    public String getCatTitle() { return catTitle; }
    public void setCatTitle(String catTitle) { this.catTitle = catTitle; }
}
