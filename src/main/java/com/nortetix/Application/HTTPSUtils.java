package com.nortetix.Application;

import android.content.Context;

import okhttp3.OkHttpClient;

/** Gives the screens the app's one OkHttp client. */
public class HTTPSUtils {
    private static final OkHttpClient client = new OkHttpClient();

    public HTTPSUtils(Context context) {
    }

    public OkHttpClient getInstance() {
        return client;
    }
}
