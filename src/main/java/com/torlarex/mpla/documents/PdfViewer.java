/*
 * Shows one PDF whose URL arrives as a string under ARG_URL, in a bundle stored as the intent's
 * EXTRA_INTENT extra. Once the storage permission is granted, an AsyncTask saves the file in an
 * app-named subfolder of the public Downloads folder, unless it is already there. It then loads
 * the file into a PDFView and keeps the action bar subtitle on the current page and page count. A
 * denied permission or a failed download closes the screen.
 */
package com.torlarex.mpla.documents;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.torlarex.mpla.MainActivity;
import com.torlarex.mpla.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PdfViewer extends MainActivity {

    public static final String ARG_URL = "url";
    /**
     * This request code ties the answer in onRequestPermissionsResult back to this request.
     */
    private static final int WOW_PERMISSIONS_REQUEST_STORAGE = 1;

    private String pdfUrl;

    private PDFView pdfView;
    private FrameLayout layoutLoading, layoutResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_viewer);
        setToolBar(true);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle b = intent.getBundleExtra(Intent.EXTRA_INTENT);
            // Without the bundle or the key, pdfUrl stays null, and the download task needs it.
            // Callers must therefore send the URL the way Documents.onClick does.
            if (b != null) {pdfUrl = b.getString(ARG_URL);}
        }

        layoutLoading = (FrameLayout)findViewById(R.id.layout_loading);
        layoutResult  = (FrameLayout)findViewById(R.id.layout_results);

        pdfView = (PDFView)findViewById(R.id.pdfview);

        checkStoragePermission();
    }

    private void checkStoragePermission() {
        // caso não tenha dado permissão para o storage, requisitá-la
        if (ContextCompat.checkSelfPermission(this, super.getString(R.string.storage_permission)) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{super.getString(R.string.storage_permission)},
                    WOW_PERMISSIONS_REQUEST_STORAGE);
        } else {
            new DownloadPdfTask().execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        switch (requestCode) {
            case WOW_PERMISSIONS_REQUEST_STORAGE:
                // permissão do utilizador para acesso ao storage
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new DownloadPdfTask().execute();
                } else {
                    // caso não exista essa permissão, não mostrar a aplicação, pois esta precisa de permissões para gravar em disco
                    super.finish();
                }
                break;
        }
    }

    private class DownloadPdfTask extends AsyncTask<Object, Object, Object> {

        private File file;

        @Override
        protected void onPreExecute() {
            File filedir = new File(Environment.getExternalStorageDirectory()
                    + File.separator + Environment.DIRECTORY_DOWNLOADS
                    + File.separator + PdfViewer.this.getString(R.string.app_name));
            filedir.mkdirs();
            // The name is the URL from its last slash onward, slash included. For a URL ending in
            // /docs/report.pdf this gives /report.pdf, which File joins under filedir as
            // report.pdf. The URL must contain a slash, or substring(-1) throws.
            file = new File(filedir, pdfUrl.substring(pdfUrl.lastIndexOf("/")));
        }

        @Override
        protected Object doInBackground(Object... params) {
            // An existing file is reused without checking it against the server; it only gets its
            // name once the whole download is written.
            if (!file.exists()) { // verificar se o pdf já foi descarregado
                File part = new File(file.getPath() + ".part");
                try {
                    // criar url connection
                    URL url = new URL(pdfUrl);
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    c.setRequestMethod("GET");
                    // A GET sends no body; output on would make it a POST.
                    c.setDoOutput(false);
                    c.connect();

                    // Opening the part file without append truncates any leftover from an earlier
                    // attempt. The 4 KB buffer is copied until read reports no more bytes, and
                    // both streams close before the finally block drops the connection.
                    try (FileOutputStream fos = new FileOutputStream(part, false); InputStream is = c.getInputStream()) {
                        byte[] buffer = new byte[1024 * 4];
                        int len1;
                        while ((len1 = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, len1);
                        }
                    } finally {
                        c.disconnect();
                    }
                    part.renameTo(file);
                } catch (MalformedURLException me) {
                    me.printStackTrace();
                } catch (IOException ie) {
                    ie.printStackTrace();
                    // remove a incomplete file so the download is retried next time
                    part.delete();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread; a failed download leaves no file, and the screen closes with
            // the error.
            if (!file.exists()) {
                Toast.makeText(PdfViewer.this, R.string.erro_webservices, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // The loading layout stays visible until the PDF view reports that it has loaded, and
            // then gives way to the result layout.
            pdfView.fromFile(file)
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        // With 12 pages the subtitle reads 1, then the from string, then 12. Each
                        // page change rewrites it with the page and count the view passes in.
                        getSupportActionBar().setSubtitle("1" + getString(R.string.from) + nbPages);
                        layoutLoading.setVisibility(View.GONE);
                        layoutResult.setVisibility(View.VISIBLE);
                    }
                })
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        getSupportActionBar().setSubtitle(page + getString(R.string.from) + pageCount);
                    }
                })
                .load();
        }
    }
}
