/*
 * Callback that receives a failure as a numeric code and a message.
 */
package com.solvavan.callback;

public interface ErrorListener {
    void onError(int code, String message);
}
