/*
 * Moves a news item between screens by flattening it into a Parcel and rebuilding it.
 * writeToParcel writes the title, description, image, the date as milliseconds and the highlight
 * flag as one byte. The Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package com.torlarex.mpla.news;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * One news item. Parcelable because News hands it to NewsDetails in a Bundle.
 */
public class Noticia implements Parcelable {
    private String title;
    private String description;
    private String image;
    private Calendar date;
    private boolean highlight;

    /**
     * Builds an item field by field; the date stays null until setDate runs.
     */
    public Noticia() {
    }

    protected Noticia(Parcel in) {
        title = in.readString();
        description = in.readString();
        image = in.readString();
        // The date comes back as a new GregorianCalendar in the receiver's default time zone. Only
        // the instant survives, not the original calendar type or zone.
        date = new GregorianCalendar();
        date.setTimeInMillis(in.readLong());
        highlight = in.readByte() != 0;
    }

    public static final Creator<Noticia> CREATOR = new Creator<Noticia>() {
        @Override
        public Noticia createFromParcel(Parcel in) {
            return new Noticia(in);
        }

        @Override
        public Noticia[] newArray(int size) {
            return new Noticia[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(image);
        // The date must be set before parcelling, or this line throws NullPointerException.
        dest.writeLong(date.getTimeInMillis());
        // The flag is written as 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte((byte) (highlight ? 1 : 0));
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public Calendar getDate() { return date; }
    public void setDate(Calendar date) { this.date = date; }

    public boolean isHighlight() { return highlight; }
    public void setHighlight(boolean highlight) { this.highlight = highlight; }
}
