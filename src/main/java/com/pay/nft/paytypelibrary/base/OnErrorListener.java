/*
 * Receives a user-facing error message from the order flow.
 */
package com.pay.nft.paytypelibrary.base;

public interface OnErrorListener {
    void onError(String msg);
}
