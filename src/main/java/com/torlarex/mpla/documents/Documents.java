package com.torlarex.mpla.documents;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.torlarex.mpla.MyFragment;
import com.torlarex.mpla.R;
import com.torlarex.mpla.ws.ListenerWebserviceResponse;
import com.torlarex.mpla.ws.WS_GetDocuments;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Shows the documents in three switchable views: shelf grid, calendar grouped by year, and plain
 * list. It is also the click listener for every cover and row.
 */
public class Documents extends MyFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private ArrayList<Year> years;
    protected ArrayList<Document> documents;
    private AdapterDocuments adapterDocuments;
    private AdapterDocumentsCalendar adapterCalendar;
    private GridView gridShelf;

    private MenuItem menuShelf, menuCalendar, menuList;
    protected SwipeRefreshLayout swipeRefreshLayout;
    private WS_GetDocuments ws_getDocuments;
    private FrameLayout layoutResultsShelf;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the menu fields stay null.
        setHasOptionsMenu(true);

        documents = new ArrayList<>();
        years = new ArrayList<>();

        adapterDocuments = new AdapterDocuments(this);
        adapterCalendar = new AdapterDocumentsCalendar();

        // ws_getDocuments must be set here, because refresh and onDestroy use it.
        myOnCreate();
    }

    // rotina específica para continuar onCreate
    protected void myOnCreate() {
        // pedido para obter documentos do webservice
        ws_getDocuments = new WS_GetDocuments(getActivity(), new ListenerWebserviceResponse() {
            // resposta a pedido caso a operação tenha sucesso
            @Override
           public void onSuccess() {
                // Replaces the whole list with the web service result, and displayDocuments
                // rebuilds every view from it.
                documents = ws_getDocuments.getDocuments();
                displayDocuments(); // exibe documentos obtidos
            }

            // resposta a pedido caso a operação tenha falhado
            @Override
            public void onError(int errorCode, HashMap<String, String> errorFields) {
                showLoadError(swipeRefreshLayout, documents.size() > 0);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.documents, container, false);
        myOnCreateView(inflatedView);
        return inflatedView;
    }

    // carrega o menu resource (define o menu da actionbar)
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_documents, menu);
        menuShelf = menu.findItem(R.id.action_shelf);
        menuShelf.setVisible(false); // esconder menu durante o loading
        menuCalendar = menu.findItem(R.id.action_calendar);
        menuCalendar.setVisible(false); // esconder menu durante o loading
        menuList = menu.findItem(R.id.action_list);
        menuList.setVisible(false); // esconder menu durante o loading
        super.onCreateOptionsMenu(menu, inflater);
    }

    // esperar para o item do menu definido ser selecionado e tratar em conformidade
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_calendar:
                // The arguments are shelf, calendar, list, in that order, and exactly one of them
                // is true.
                switchTo(false, true, false);
                return true;
            case R.id.action_list:
                switchTo(false, false, true);
                return true;
            case R.id.action_shelf:
                switchTo(true, false, false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // caso seja necessário mudar o layout da recycle view
    private void switchTo(boolean shelf, boolean calendar, boolean list) {
        // The menu item for the current view is hidden, so only the other two can be chosen.
        menuShelf.setVisible(!shelf);
        layoutResultsShelf.setVisibility(shelf ? View.VISIBLE : View.GONE);
        menuCalendar.setVisible(!calendar);
        menuList.setVisible(!list);
        layoutResults.setVisibility((list || calendar) ? View.VISIBLE : View.GONE);
        // The shelf uses its own grid, so the recycler has no adapter while the shelf is shown.
        recyclerView.setAdapter((list ? adapterDocuments : (calendar ? adapterCalendar : null)));
    }

    // Cria um layout de personalização RecyclerView para gerenciar os documentos
    @Override
    protected void myOnCreateView(View rootView) {
        super.myOnCreateView(rootView);
        layoutResultsShelf = (FrameLayout)rootView.findViewById(R.id.layout_results_shelf);
        gridShelf = (GridView)rootView.findViewById(R.id.gridview);
        swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.yellow);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() { refresh(); } // o que fazer depois de um refresh acontecer
        });
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);
        // use a layout linear
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager); // define o layout manager
    }

    // função para chamar o webservice
    protected void refresh() {
        // The same request object is run again for every refresh.
        ws_getDocuments.execute();
    }

    // se os documentos ainda não tiverem sido obtidos, obtem-os
    @Override
    public void onStart() {
        super.onStart();
        // Only fetches when nothing is loaded, so returning to the fragment keeps the loaded
        // documents. An empty result leaves the list empty, so the next onStart fetches again.
        if (documents.size() == 0) { refresh(); }
    }

    // destruir pedidos no webservice, caso sejam eles que provoquem problemas
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ws_getDocuments != null) {
            ws_getDocuments.cancelRequest(getActivity());
        }
    }

    // Popular RecyclerView com documentos
    protected void displayDocuments() {
        // Relies on the views and menu items already existing, since both branches use them.
        if (documents.size() > 0) {
            // rebuild the years from scratch, so a refresh does not duplicate documents
            years.clear();
            // separate documents by year
            for (Document document : documents) {
                int i;
                // go through all the years
                for (i = 0; i < years.size(); i++) {
                    if(document.getDate().get(Calendar.YEAR) == years.get(i).getYear()) {
                        break;
                    }
                }
                // i equals the size only when no year matched, so the new Year is added at index i
                // and the next line fills it.
                if(i == years.size()) {
                    years.add(new Year(document.getDate().get(Calendar.YEAR)));
                }
                years.get(i).addDocument(document);
            }
            // populate the gridviews
            for(Year year : years) {
                // setCoverAdapter passes in the year's list, so this runs only after every
                // document has been grouped.
                year.setCoverAdapter(new CoverAdapter(this));
            }
            // populate calendar recycleview
            adapterCalendar.setYears(years);
            adapterCalendar.notifyDataSetChanged();
            // populate shelf gridview
            AdapterShelf adapterShelf = new AdapterShelf(this);
            adapterShelf.setDocuments(documents);
            gridShelf.setAdapter(adapterShelf);
            // populate list recycler view
            adapterDocuments.setDocuments(documents);
            adapterDocuments.notifyDataSetChanged(); // notify the adapter that the dataset changed
            // make the swipeRefreshLayout not refreshing anymore
            if (swipeRefreshLayout.isRefreshing()) {swipeRefreshLayout.setRefreshing(false);}
            // show content
            switchTo(true, false, false);
        } else {
            // show no results message
            swipeRefreshLayout.setRefreshing(false);
            layoutResults.setVisibility(View.GONE);
            layoutResultsShelf.setVisibility(View.GONE);
            menuShelf.setVisible(false);
            menuCalendar.setVisible(false);
            menuList.setVisible(false);
            fieldError.setText(R.string.no_documents);
            layoutNoResults.setVisibility(View.VISIBLE);
        }
        // The loading view is hidden in both branches.
        layoutLoading.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The action is two string resources joined together. The tag is the PDF value set by the
        // adapters, so a clicked view without a tag would throw.
        Intent i = new Intent(getString(R.string.app_package) + getString(R.string.ecra_pdf_viewer));
        Bundle b = new Bundle();
        b.putString(PdfViewer.ARG_URL, v.getTag().toString());
        // PdfViewer reads this bundle with getBundleExtra(Intent.EXTRA_INTENT) and the ARG_URL
        // key.
        i.putExtra(Intent.EXTRA_INTENT, b);
        startActivity(i);
    }
}
