/*
 * Reports a clicked item's position in a list, plus a completion signal.
 */
package com.solvavan.callback;

public interface PositionListener {
    void onItemClicked(int position);
    void onComplete();
}
