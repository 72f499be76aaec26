package com.torlarex.mpla.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Utils {

    /**
     * Text format of the dates the web service sends.
     */
    private static final String WS_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static RequestQueue requestQueue;
    private static Context requestQueueApplication;

    /**
     * The one queue that the images of every list, pager and screen load through: made once per
     * application, so opening a screen starts no more dispatcher threads.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        Context application = context.getApplicationContext();
        if (requestQueue == null || requestQueueApplication != application) {
            requestQueue = Volley.newRequestQueue(application);
            requestQueueApplication = application;
        }
        return requestQueue;
    }

    /**
     * setBackgroundResource resets the padding to the new background's, so the view's own padding
     * is put back afterwards. The resource may be a colour or a drawable; 0 removes the background.
     */
    public static void setViewBackgroundWithoutResettingPadding(View view, int backgroundResource) {
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackgroundResource(backgroundResource);
        view.setPadding(left, top, right, bottom);
    }

    public static boolean checkConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static long getTimeInMillis(String date) {
        return getTimeInMillis(date, WS_DATE_PATTERN);
    }

    /**
     * Text that does not match the pattern gives -1, as a missing date does in Webservice.
     */
    public static long getTimeInMillis(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(date).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
