/*
 * Application subclass that, when the process starts, stores itself as a static instance, sets up
 * Iconify with FontAwesome icons and starts the DeviceLocation service. Other classes reach it
 * through getInstance to queue Volley requests. The request queue is created on first use and
 * reused after that, and each request is tagged with the given tag, or with TAG when the tag is
 * empty.
 */
package com.rentevan.mfstab_minop.volley;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.rentevan.mfstab_minop.service.DeviceLocation;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 *  App controller to set up the Application.
 */

public class AppController extends Application {

    public static final String TAG = "AppController";
    private static AppController instance;
    private RequestQueue requestQueue;
    HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            HostnameVerifier hv =
                    HttpsURLConnection.getDefaultHostnameVerifier();
            return hv.verify("example.com", session);
        }
    };

    public static synchronized AppController getInstance() {
        // Returns null until onCreate has run.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Iconify.with(new FontAwesomeModule());

        startService(new Intent(this, DeviceLocation.class));


    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

        // On the first call this also creates the queue.
        getRequestQueue().add(req);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built from the application context, so the queue holds no activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());

        }

        return requestQueue;
    }

}
