package com.torlarex.mpla.documents;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.torlarex.mpla.R;
import com.torlarex.mpla.common.BitmapLruCache;
import com.torlarex.mpla.common.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

// Fornece as views que representam os items pertencentes ao recyclerview
// Recebe um array list de objeto documento, para mostrar a informação nos elementos do recycler view
public class AdapterDocuments extends RecyclerView.Adapter<AdapterDocuments.ViewHolder> {

    private ArrayList<Document> documents;
    private ImageLoader.ImageCache imageCache;
    private final ImageLoader imageLoader;
    private SimpleDateFormat sdf;
    private Documents fragment;

    /**
     * The fragment is the click listener for every row and also supplies the activity for the
     * Volley request queue, so it must be attached to an activity when this adapter is built.
     */
    public AdapterDocuments(Documents fragment) {
        this.fragment = fragment;
        this.documents = new ArrayList<>();
        // Dates show as day/month/year, so 5 March 2016 becomes "05/03/2016".
        this.sdf = new SimpleDateFormat("dd/MM/yyyy");
        this.imageCache = new BitmapLruCache();
        this.imageLoader = new ImageLoader(Utils.getRequestQueue(fragment.getActivity()), imageCache);
    }

    // define o array list
    public void setDocuments(ArrayList<Document> documents) {
        // Keeps the caller's list itself rather than a copy, and does not refresh the rows;
        // callers call notifyDataSetChanged afterwards, as displayDocuments does.
        this.documents = documents;
    }

    // Cria uma nova ViewHolder -- invocado pelo Layout de Gestão
    // Cria uma nova view que contém o layout para um documento
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_document, parent, false);
        return new ViewHolder(view);
    }

    // Coloca a informação no ViewHolder para apresentar o item da vizualização de uma recycle view
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Skips positions past the end of the list; the holder then keeps whatever it showed
        // before.
        if(position < documents.size()) {
            holder.image.setImageUrl(documents.get(position).getImage(), imageLoader);
            holder.date.setText(sdf.format(documents.get(position).getDate().getTime()));
            holder.title.setText(documents.get(position).getTitle());
            holder.category.setText(documents.get(position).getCatTitle());
            // The tag holds the PDF value that Documents.onClick reads when the row is tapped.
            holder.itemView.setTag(documents.get(position).getPdf());
        }
    }

    // Retornar o tamanho do dataset
    @Override
    public int getItemCount() {
        return documents.size();
    }

    // Fornece a referencia a um tipo de view que está a ser utilizado (personalizado views )
    public class ViewHolder extends RecyclerView.ViewHolder {
        public NetworkImageView image;
        public TextView date, title, category;
        public ViewHolder(View view) {
            super(view);
            // All rows share the fragment as listener; only the view's tag tells the rows apart.
            view.setOnClickListener(fragment); // define o listener de eventos para a view
            image = (NetworkImageView)view.findViewById(R.id.row_document_image);
            date = (TextView)view.findViewById(R.id.row_document_field_date);
            title = (TextView)view.findViewById(R.id.row_document_field_title);
            category = (TextView)view.findViewById(R.id.row_document_field_category);
        }
    }
}
