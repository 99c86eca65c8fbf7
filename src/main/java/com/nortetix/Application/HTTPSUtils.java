/*
 * Sends form POSTs to the server through one OkHttp client that every instance shares, because the
 * client is static. post builds the form from the map and adds the token saved under "token" in
 * the "MyUserInfo" preferences as the usertoken header. It then enqueues the call on OkHttp's own
 * threads. The reply body reaches the caller's Handler as a message with what 100, so a handler
 * built on the main thread reads it there.
 */
package com.nortetix.Application;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Gives the screens the app's one OkHttp client. */
public class HTTPSUtils {
    /**
     * Static, so each HTTPSUtils that any screen creates reuses this same client and its
     * connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The context is not kept, so creating an instance costs nothing beyond the shared static
     * client.
     */
    public HTTPSUtils(Context context) {
    }

    public OkHttpClient getInstance() {
        return client;
    }

    /** Posts params as a form with the saved usertoken; the reply body goes to handler as what 100. */
    public void post(String path, Map<String, String> params, final Handler handler) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        // A missing token gives "", which is still sent as the usertoken header value.
        String token = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", 0).getString("token", "");
        // The path is appended straight after the server address with nothing between them, so the
        // path itself must supply any separator.
        Request request = new Request.Builder().post(builder.build())
                .url(MyApplication.getInstance().getNewURL() + path).addHeader("usertoken", token).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed call is only printed; no message reaches the handler, so the screen
                // waiting on it gets no reply at all.
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body on OkHttp's background thread; sendToTarget then
                // passes it to the handler's own thread, where the screen may touch its views.
                handler.obtainMessage(100, response.body().string()).sendToTarget();
            }
        });
    }
}
