/*
 * POST request with a JSON body. It builds its full URL from the configured server URL plus the
 * given path, logs that URL, and queues itself in the constructor, so creating one also sends it.
 */
package com.rentevan.mfstab_minop.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.rentevan.mfstab_minop.device.AppConfig;
import com.rentevan.mfstab_minop.device.AppLogger;

import org.json.JSONObject;

public class JsonPostRequest extends JsonObjectRequest {

    public JsonPostRequest(Context context, final String reqUrl, JSONObject jsonRequest,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, AppConfig.getServerUrl(context)+reqUrl, jsonRequest, listener, errorListener);
        AppLogger.writePunchLog("VolleyServiceHandler Url "+ AppConfig.getServerUrl(context)+reqUrl);

        // A 60000 ms timeout with 0 retries means the request is tried once and fails after a
        // minute with no reply.
        setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        setShouldCache(false);

        // The path reqUrl becomes the queue tag, and AppController must already be created.
        AppController.getInstance().

                addToRequestQueue(this, reqUrl);

    }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

    }
