package com.zaldabex.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaldabex.volleyRequest.VolleyPostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Builds the Retrofit client for uploads. The base URL goes through VolleyPostRequest.serverUrl,
 * so the server setting points these requests at the same server as the JSON requests.
 */
public class NetworkClient {

    private static final String BASE_URL = "https://telehealth.example/";

    /**
     * baseUrl may be empty, and then the app's own server is used; otherwise it must end in "/".
     * Callbacks of the calls it makes arrive on the main thread (set here, since Retrofit picks
     * its Android defaults only on a device).
     */
    public static Retrofit getRetrofitClient(Context context, String baseUrl) {
        String url = (baseUrl == null || baseUrl.isEmpty()) ? BASE_URL : baseUrl;
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(VolleyPostRequest.serverUrl(url))
                .client(okHttpClient)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
