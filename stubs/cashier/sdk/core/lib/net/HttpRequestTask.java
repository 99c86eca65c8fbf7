// Stand-in written for this project for the Sand cashier SDK's net helpers (cashier.sdk.core.lib).
package cashier.sdk.core.lib.net;

import android.app.Activity;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** POSTs a JSON body to a URL and hands the reply to the callback on the activity's UI thread. */
public class HttpRequestTask implements Runnable {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private final String url, body;
    private final Activity activity;
    private final HttpCallback callback;

    public HttpRequestTask(String url, String body, Activity activity, HttpCallback callback) {
        this.url = url;
        this.body = body;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url)
                .post(RequestBody.create(JSON, body)).build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            final String reply = response.body().string();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(reply);
                }
            });
        } catch (final Exception e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(e);
                }
            });
        }
    }
}
