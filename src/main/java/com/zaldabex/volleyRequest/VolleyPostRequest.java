/*
 * Builds Volley string requests that send a JSON body and routes them through one shared queue,
 * whose HTTP stack passes every URL through serverUrl before connecting. The public make methods
 * differ only in HTTP method and whether the reply dismisses the shared progress dialog; all go
 * through send. Replies and errors both reach the same VolleyInterface, errors first turned into a
 * short message by errorMessage.
 */
package com.zaldabex.volleyRequest;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zaldabex.utils.Utils;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Sends the app's JSON requests and hands the raw reply body to the VolleyInterface, on the main
 * thread. makePOSTRequest dismisses the progress dialog on reply; makePOSTRequestProgress leaves
 * that to the caller.
 */
public class VolleyPostRequest {

    /** The system property that points every request at another server, e.g. "http://127.0.0.1:8080". */
    public static final String SERVER_PROPERTY = "zaldabex.server";

    /**
     * One queue for the whole process, rebuilt only when a different application context arrives;
     * the old queue is stopped first.
     */
    private static RequestQueue requestQueue;
    private static Context queueContext;

    private final VolleyInterface mResultCallback;

    public VolleyPostRequest(VolleyInterface resultCallback, Context context) {
        mResultCallback = resultCallback;
    }

    /** Replaces the scheme and host of the URL when the server property is set. */
    public static String serverUrl(String url) {
        // The property is read for every request, so setting it takes effect on the next request
        // without rebuilding the queue.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        // The pattern matches the scheme, "://" and everything up to the first "/", so only the
        // path and query survive: a URL ending in "/api/login" becomes the server value followed
        // by "/api/login".
        return url.replaceFirst("^[a-zA-Z]+://[^/]+", server);
    }

    public static synchronized RequestQueue getRequestQueue(Context context) {
        Context app = context.getApplicationContext();
        if (requestQueue == null || queueContext != app) {
            if (requestQueue != null) {
                requestQueue.stop();
            }
            // The rewriter is the hook that sends every request of this queue through serverUrl.
            requestQueue = Volley.newRequestQueue(app, new HurlStack(VolleyPostRequest::serverUrl));
            queueContext = app;
        }
        return requestQueue;
    }

    public void makePOSTRequest(String url, JSONObject body, Context context) {
        send(Request.Method.POST, url, body, context, true);
    }

    public void makePOSTRequestProgress(String url, JSONObject body, Context context) {
        send(Request.Method.POST, url, body, context, false);
    }

    public void makeGETRequest(String url, JSONObject body, Context context) {
        // The body is dropped for GET; getBody then returns null and no body is sent.
        send(Request.Method.GET, url, null, context, true);
    }

    private void send(int method, String url, final JSONObject body, Context context, final boolean dismiss) {
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissing before the callback means a progress dialog that the callback itself
                // opens is not closed here.
                if (dismiss) Utils.dismissProgressDialog();
                if (mResultCallback != null) mResultCallback.notifySuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dismiss) Utils.dismissProgressDialog();
                if (mResultCallback != null) mResultCallback.notifyError(errorMessage(error));
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
            }
        };
        // 30 seconds per attempt and no retries, so each failure reaches notifyError once.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        // Caching is off, so each call goes to the server.
        request.setShouldCache(false);
        getRequestQueue(context).add(request);
    }

    /**
     * An HTTP error reply gives its status, e.g. a 404 gives "Server error 404"; failures with no
     * reply, such as a timeout, give the error's message or, lacking one, its toString.
     */
    static String errorMessage(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            return "Server error " + response.statusCode;
        }
        return error.getMessage() != null ? error.getMessage() : error.toString();
    }
}
