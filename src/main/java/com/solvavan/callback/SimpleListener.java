/*
 * Callback that carries only a completion signal and no data.
 */
package com.solvavan.callback;

public interface SimpleListener {
    void onComplete();
}
