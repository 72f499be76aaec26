package com.torlarex.mpla.documents;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.torlarex.mpla.R;

import java.util.ArrayList;

/**
 * Shows one row per Year, and each row holds a grid of that year's covers.
 */
public class AdapterDocumentsCalendar extends RecyclerView.Adapter<AdapterDocumentsCalendar.ViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 before setYears is called.
     */
    private ArrayList<Year> years = new ArrayList<>();

    // define o array list
    public void setYears(ArrayList<Year> years) {
        this.years = years;
    }

    // Cria uma nova ViewHolder -- invocado pelo Layout de Gestão
    // Cria uma nova view que contém o layout para um ano de documento
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_document_calendar, parent, false);
        return new ViewHolder(view);
    }

    // Coloca a informação no ViewHolder para apresentar o item da vizualização de uma recycle view
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if(position < years.size()) {
            holder.date.setText(String.valueOf(years.get(position).getYear()));
            // Each Year brings its own CoverAdapter, so the grid is set again on every bind;
            // otherwise a recycled row would keep another year's covers. Each Year needs
            // setCoverAdapter called before it is bound here.
            holder.covers.setAdapter(years.get(position).getCoverAdapter());
        }
    }

    // Retornar o tamanho do dataset
    @Override
    public int getItemCount() { return years.size(); }

    // Fornece a referencia a um tipo de view que está a ser utilizado (personalizado views )
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView date;
        public GridView covers;
        public ViewHolder(View view) {
            super(view);
            date = (TextView)view.findViewById(R.id.row_document_field_date);
            covers = (GridView)view.findViewById(R.id.gridview);
        }
    }
}
