package com.torlarex.mpla.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ArrayAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter whose last entry is a hint: selected, it shows the hint text, and it is left
 * out of the drop-down.
 */
public class MyArrayAdapter<T> extends ArrayAdapter<T> {
    private String hint = "";

    public MyArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        if (position == getCount() - 1) {
            view.setText("");
            view.setHint(hint);
        }
        return view;
    }

    /**
     * The hint gets an empty view that takes no room, and a recycled empty view is not reused.
     */
    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        if (position == getCount() - 1) {
            View empty = new View(getContext());
            empty.setVisibility(View.GONE);
            return empty;
        }
        return super.getDropDownView(position, convertView instanceof TextView ? convertView : null, parent);
    }
}
