/*
 * Base for the requests in this package. A subclass sets url and method and overrides setParams,
 * setBody or parseJson. execute first tries a cached reply on disk, then checks connectivity, then
 * sends one of five request kinds through a Volley queue. Each reply, cached or fresh, goes
 * through onSuccessResponse: it may be saved, parseJson sets success and errorCode, and the
 * listener's onSuccess or onError is called. When offline on the main screen, a connectivity
 * receiver resends the request once a connection returns. Each instance owns its own queue and
 * progress dialog.
 */
package com.torlarex.mpla.ws;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.torlarex.mpla.MainActivity;
import com.torlarex.mpla.R;
import com.torlarex.mpla.common.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base para executar os Webservices
 */
public class Webservice {

    /**
     * The five values for method. Any other value makes executeMethod send no request.
     */
    protected static final int POST = 0;
    protected static final int GET = 1;
    protected static final int GETARRAY = 2;
    protected static final int POSTARRAY = 3;
    protected static final int POST_BODY = 4;

    protected ListenerWebserviceResponse listener;
    protected Context context;
    protected int method;
    protected String secret;
    protected int userId;
    protected String url;
    protected ProgressDialog progressDialog;
    /**
     * showLoading decides whether the dialog appears at all. keepShowLoading keeps it open after a
     * success, while errors close it anyway.
     */
    protected boolean showLoading;
    protected boolean keepShowLoading = false;
    protected JsonObjectRequest jsObjRequest;
    protected JsonArrayRequest jsonArrayRequest;
    protected StringRequest postRequest;
    protected RequestQueue queue;
    /**
     * State of the current call. parseJson may clear success or set a non-zero errorCode, and
     * onSuccessResponse reads both to choose the callback.
     */
    protected Boolean success;
    /**
     * With cache true, a saved file is answered before any network use. fileName is empty by
     * default, so no reply is saved, but hasCache still looks up a file named only by the page,
     * e.g. outros/1.json.
     */
    protected Boolean cache;
    protected String dir;
    protected String fileName;
    /**
     * The page number is part of the cache file name, so each page of a paged call is saved and
     * found separately.
     */
    protected int currentPage;
    protected Boolean hasConnection;
    protected Boolean showConnectionDialog;
    protected BroadcastReceiver connectionReceiver;
    protected int errorCode;
    /**
     * Passed as is to onError. Nothing shown here adds to it, so listeners get it empty unless a
     * subclass fills it.
     */
    protected HashMap<String, String> errors;

    public Webservice(Context context, ListenerWebserviceResponse listener) {
        this.context = context;
        this.listener = listener;

        success = true;
        showLoading = false;
        hasConnection = true;
        showConnectionDialog = true;
        errorCode = 0;
        errors = new HashMap<>();
        method = POST;
        currentPage = 1;
        dir = "outros";
        fileName = "";
        cache = true;
        secret = "";
        userId = 0;

        // A new queue for each instance. cancelRequest stops it.
        queue = Volley.newRequestQueue(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.loading));
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // Runs when the user cancels the dialog. Touches outside it are ignored, so the back key
        // is the usual way.
        progressDialog.setOnCancelListener(new ProgressDialog.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (queue != null) {
                    try {
                        if (jsObjRequest != null)
                            queue.cancelAll(jsObjRequest);
                        if (jsonArrayRequest != null)
                            queue.cancelAll(jsonArrayRequest);
                        if (postRequest != null)
                            queue.cancelAll(postRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Construtor para utilizar quando são necessários dados do utilizador
     */
    public Webservice(Context context, ListenerWebserviceResponse listener, String secret, int userId) {
        // Runs the common setup first, then stores the credentials that the default setParams
        // sends.
        this(context, listener);

        this.secret = secret;
        this.userId = userId;
    }

    public void setShowLoading(boolean show) {
        this.showLoading = show;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public void setKeepShowLoading(boolean keepShowLoading) {
        this.keepShowLoading = keepShowLoading;
    }

    public boolean isKeepShowLoading() {
        return keepShowLoading;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getUrl() {
        return url;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public String getSecret() {
        return secret;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Executar o webservice
     */
    public void execute() {
        // Resets the per-call state, so a reused instance does not carry an earlier error into the
        // new result.
        errors = new HashMap<>();
        errorCode = 0;
        success = true;

        // A cached reply ends the call without a network check. When offline, nothing is sent now,
        // and checkConnection may arrange a later resend.
        if (!hasCache()) {
            if (checkConnection())
                executeMethod();
        }
    }

    /**
     * Executar o método indicado
     */
    protected void executeMethod() {
        // The switch only picks the sender. The reply arrives later through a Volley callback on
        // the main thread.
        showLoadingAnimation();

        switch (method) {
            case POST:
                executePost();
                break;
            case GET:
                executeGet();
                break;
            case GETARRAY:
                executeGetWithArrayAsResult();
                break;
            case POSTARRAY:
                executePostWithArrayAsResult();
                break;
            case POST_BODY:
                executePostBody();
                break;
        }
    }

    /**
     * Verificar se a resposta está em cache
     */
    public boolean hasCache() {
        if (cache) {
            // Example: dir "news", fileName "list" and currentPage 2 give
            // filesDir/news/list2.json, the same path that saveFile writes and loadFile reads.
            String loc = context.getFilesDir() + "/" + (dir.length() > 0 ? dir + "/" : "") + fileName + currentPage + ".json";
            File file = new File(loc);
            if (file.exists()) {
                String response = loadFile();
                // An empty or unreadable file makes loadFile return "", and the call then falls
                // through to the network.
                if (response != null && response.length() > 0) {
                    // save is false, so a reply read from the cache is not written back.
                    onSuccessResponse(getResponse(response), false);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shared by all request kinds. An HTTP error status becomes errorCode. A failure with no
     * response, such as a timeout, keeps the 0 set in execute, so onError is called with 0.
     */
    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            NetworkResponse networkResponse = volleyError.networkResponse;
            if (networkResponse != null) {
                errorCode = networkResponse.statusCode;
            }

            // force is true, so the dialog closes even when keepShowLoading is set.
            hideLoadingAnimation(true);
            listener.onError(errorCode, errors);

            volleyError.fillInStackTrace();
        }
    };

    public void executeGet() {
        // GET with a JSON object reply. Each request is tagged with the context, which is how
        // cancelRequest cancels all of a screen's requests.
        jsObjRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, "", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onSuccessResponse(response, true);
            }
        }, errorListener);

        jsObjRequest.setRetryPolicy(getRetryPolicy());
        queue.add(jsObjRequest);
        jsObjRequest.setTag(context);
    }

    public void executeGetWithArrayAsResult() {
        showLoadingAnimation();
        // Array replies are wrapped as {"results": array}, so parseJson always receives an object.
        jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                JSONObject jsonTemp = new JSONObject();
                try {
                    jsonTemp.put("results", response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onSuccessResponse(jsonTemp, true);
            }
        }, errorListener);

        jsonArrayRequest.setRetryPolicy(getRetryPolicy());
        queue.add(jsonArrayRequest);
        jsonArrayRequest.setTag(context);
    }

    public void executePost() {
        showLoadingAnimation();

        // Form post: Volley sends setParams() as URL-encoded fields. The text reply is parsed by
        // getResponse, and a reply that is not JSON gives null, which parseJson turns into a
        // failure.
        postRequest = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onSuccessResponse(getResponse(response), true);
            }
        }, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return setParams();
            }
        };

        postRequest.setRetryPolicy(getRetryPolicy());
        queue.add(postRequest);
        postRequest.setTag(context);
    }

    public void executePostBody() {
        showLoadingAnimation();

        // Same as executePost, but the payload is setBody's bytes, because overriding getBody
        // replaces the encoded form fields.
        postRequest = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onSuccessResponse(getResponse(response), true);
            }
        }, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return setParams();
            }

            @Override
            public byte[] getBody() {
                return setBody();
            }
        };

        postRequest.setRetryPolicy(getRetryPolicy());
        queue.add(postRequest);
        postRequest.setTag(context);
    }

    public void executePostWithArrayAsResult() {
        showLoadingAnimation();
        // POST whose payload is setBody's bytes and whose JSON array reply is wrapped as in
        // executeGetWithArrayAsResult.
        jsonArrayRequest = new JsonArrayRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                JSONObject jsonTemp = new JSONObject();
                try {
                    jsonTemp.put("results", response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onSuccessResponse(jsonTemp, true);
            }
        }, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return setParams();
            }

            @Override
            public byte[] getBody() {
                return setBody();
            }
        };

        jsonArrayRequest.setRetryPolicy(getRetryPolicy());
        queue.add(jsonArrayRequest);
        jsonArrayRequest.setTag(context);
    }

    protected DefaultRetryPolicy getRetryPolicy() {
        // Timeout 20 s and no retry, so a request that gets no answer reports its error after 20 s
        // and a post is sent once.
        return new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        );
    }

    /**
     * Cancelar o pedido de webservice
     */
    public void cancelRequest(Context activity) {
        // Cancels every queued request tagged with that context, drops the connection receiver and
        // stops this instance's queue, whose threads would otherwise outlive the screen.
        queue.cancelAll(activity);
        unregisterConnectionReceiver();
        queue.stop();
    }

    /**
     * Resposta de sucesso do webservice
     */
    protected void onSuccessResponse(JSONObject jsonObject, Boolean save) {
        // Only network replies are written, and only when fileName is set; the write runs on its
        // own thread and adds "date" to a copy of this object.
        if (fileName.length() > 0 && save)
            saveFile(jsonObject);

        // The save thread is only started here, so parsing and the listener run without waiting
        // for the file write.
        parseJson(jsonObject);

        // Both flags must hold. Example: a well-formed reply with status 3 keeps success true but
        // sets errorCode 3, so the listener gets onError(3, errors).
        if (success && errorCode == 0) {
            listener.onSuccess();
        } else {
            listener.onError(errorCode, errors);
        }

        // Closed after the callback, and only when keepShowLoading is off.
        hideLoadingAnimation(false);
    }

    /**
     * Parsing de batch exterior
     * JsonArrays tem de estar no formato results: jsonArray
     */
    public void parseFromBatch(JSONObject jsonObject) {
        // For replies fetched by other code: the object goes through the same save, parse and
        // callback steps as a network reply. Array replies must already be wrapped under
        // "results".
        onSuccessResponse(jsonObject, true);
    }

    /**
     * Parâmetros do Post
     */
    protected Map<String, String> setParams() {
        // Default form fields. With the short constructor these are "" and "0".
        Map<String, String> params = new HashMap<>();
        params.put("secret", secret);
        params.put("user_id", String.valueOf(userId));

        return params;
    }

    /**
     * No raw body by default. Only the POST_BODY and POSTARRAY senders call this.
     */
    protected byte[] setBody() {
        return null;
    }

    /**
     * Efetuar o parsing da resposta em json
     */
    protected JSONObject getResponse(String response) {
        try {
            // JSON nulls become empty strings before parsing, so getString returns "" for them
            // instead of the text "null".
            String temp = response.replaceAll(": null", ": \"\"").replaceAll(":null", ":\"\"");
            return new JSONObject(temp);
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Efetuar o parsing da resposta em Json
     */
    protected void parseJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                // The status field is the server's error code, and 0 means success. A missing
                // status marks the call failed while errorCode stays 0.
                errorCode = jsonObject.getInt("status");
            } catch (Exception e) {
                success = false;
            }
        } else
            success = false;
    }

    /**
     * Mostrar a janela de loading
     */
    public void showLoadingAnimation() {
        if (showLoading)
            progressDialog.show();
    }

    /**
     * Esconder a janela de loading
     */
    public void hideLoadingAnimation(boolean force) {
        // Example: with keepShowLoading true, a success (force false) leaves the dialog up, and an
        // error (force true) closes it.
        if (progressDialog.isShowing() && (!keepShowLoading || force))
            progressDialog.dismiss();
    }

    /**
     * Gravar json para ficheiro
     */
    protected void saveFile(final JSONObject jsonObject) {
        // Failures are only printed, so a write that fails just leaves the reply uncached.
        Thread t = new Thread() {
            public void run() {
                try {
                    Calendar calendar = new GregorianCalendar();
                    // The save time in milliseconds is stored under "date" and comes back with
                    // later cached replies. It goes into a copy, since the caller parses this
                    // object meanwhile.
                    JSONObject json = new JSONObject(jsonObject.toString());
                    json.put("date", calendar.getTimeInMillis());

                    FileOutputStream out;
                    if (dir.length() > 0) {
                        File folder = new File(context.getFilesDir() + "/" + dir);
                        // If the folder cannot be made, the thread returns and nothing is cached.
                        if (!folder.exists() || !folder.isDirectory())
                            if (!folder.mkdirs())
                                return;

                        File file = new File(folder, fileName + currentPage + ".json");
                        out = new FileOutputStream(file);
                    } else {
                        // Without dir, the file goes straight into the app's private files
                        // directory.
                        out = context.openFileOutput(fileName + currentPage + ".json", Context.MODE_PRIVATE);
                    }

                    OutputStreamWriter outWriter = new OutputStreamWriter(out);
                    // toString(1) indents the JSON by one space. It is read back as one string, so
                    // the layout does not matter.
                    outWriter.write(json.toString(1));
                    outWriter.flush();
                    outWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        };
        t.start();
    }

    /**
     * Carregar a pagina
     */
    protected String loadFile() {
        try {
            // The same path that hasCache checks and saveFile writes.
            File file = new File(context.getFilesDir(), (dir.length() > 0 ? dir + File.separator : "") + fileName + currentPage + ".json");
            InputStream in = new FileInputStream(file);
            // The buffer is sized from available(), which for a local file stream is its remaining
            // length.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();

            return new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // An empty string tells hasCache to use the network instead.
            return "";
        }
    }

    /**
     * Offline on a MainActivity with the dialog allowed, the connection dialog shows and a
     * receiver waits to resend. From any other context it just returns false, and the listener is
     * not called.
     */
    protected boolean checkConnection() {
        hasConnection = true;
        if (!Utils.checkConnection(context)) {
            if (context instanceof MainActivity && showConnectionDialog) {
                ((MainActivity) context).connectionDialog.show();
                registerConnectionReceiver();
            }
            hasConnection = false;
        } else {
            // Online, any receiver still waiting from an earlier offline call is removed.
            unregisterConnectionReceiver();
        }
        return hasConnection;
    }

    protected void registerConnectionReceiver() {
        // A receiver from an earlier offline call is dropped before it is replaced.
        unregisterConnectionReceiver();
        connectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Resends the stored method once, when a connectivity broadcast reports a
                // connection.
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) && Utils.checkConnection(context)) {
                    unregisterConnectionReceiver();
                    // Calls executeMethod rather than execute, so the cache is not checked again
                    // and the call's state is not reset.
                    executeMethod();
                }
            }
        };

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the constructor's context. cancelRequest or a later online check removes
        // it.
        context.registerReceiver(connectionReceiver, filter);
    }

    /**
     * Unregistering a receiver that is already removed throws, and the exception is caught. The
     * field is not cleared, so repeated calls are harmless.
     */
    protected void unregisterConnectionReceiver() {
        try {
            if (connectionReceiver != null) {
                context.unregisterReceiver(connectionReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These field readers return a fallback instead of throwing on a missing or wrongly typed
     * field: -1, "-", false or -1.0.
     */
    protected int getInt(JSONObject jsObject, String field) {
        try {
            return jsObject.getInt(field);
        } catch (JSONException e) {
            return -1;
        }
    }

    protected String getString(JSONObject jsObject, String field) {
        try {
            return jsObject.getString(field);
        } catch (JSONException e) {
            return "-";
        }
    }

    protected Boolean getBoolean(JSONObject jsObject, String field) {
        try {
            return jsObject.getBoolean(field);
        } catch (JSONException e) {
            return false;
        }
    }

    protected double getDouble(JSONObject jsObject, String field) {
        try {
            return jsObject.getDouble(field);
        } catch (JSONException e) {
            return -1.0;
        }
    }

    protected Calendar getCalendar(JSONObject jsObject, String field) {
        // A missing field gives a calendar set to -1 ms. A present field's text is converted by
        // Utils.getTimeInMillis.
        Calendar calendar = new GregorianCalendar();
        try {
            calendar.setTimeInMillis(Utils.getTimeInMillis(jsObject.getString(field)));
        } catch (JSONException e) {
            calendar.setTimeInMillis(-1);
        }

        return calendar;
    }
}
