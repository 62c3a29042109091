package com.zaldabex.volleyRequest;

import android.content.Context;

/**
 * The report screen's image request object: it holds the VolleyInterface that an image upload's
 * reply would go to. The report upload itself goes through the Retrofit client
 * (com.zaldabex.retrofit.NetworkClient and UploadAPIs), so nothing sends a request through this
 * class and it has no request method.
 */
public class VolleyImagePostRequest {

    private final VolleyInterface mResultCallback;

    public VolleyImagePostRequest(VolleyInterface resultCallback, Context context) {
        mResultCallback = resultCallback;
    }
}
