/*
 * Groups one calendar year's documents and hands that same list to its CoverAdapter, so documents
 * added later show in it too. getCoverAdapter returns null until setCoverAdapter is called, and
 * setCoverAdapter needs a non-null adapter.
 */
package com.torlarex.mpla.documents;

import java.util.ArrayList;

public class Year {
    private int year;
    private ArrayList<Document> documents;
    private CoverAdapter coverAdapter;

    public Year(int year) {
        this.year = year;
        documents = new ArrayList<>();
    }

    public int getYear() {
        return year;
    }

    public ArrayList<Document> getDocuments() {
        return documents;
    }

    public void addDocument(Document document) { documents.add(document); }

    public CoverAdapter getCoverAdapter() {
        return coverAdapter;
    }

    public void setCoverAdapter(CoverAdapter coverAdapter) {
        this.coverAdapter = coverAdapter;
        this.coverAdapter.setDocuments(documents);
    }
}
