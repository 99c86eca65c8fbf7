// Stand-in written for this project for the Sand cashier SDK's net helpers (cashier.sdk.core.lib).
package cashier.sdk.core.lib.net;

/** Called on the UI thread with the reply body, or with what went wrong. */
public interface HttpCallback {
    void onSuccess(String response);

    void onFailure(Exception e);
}
