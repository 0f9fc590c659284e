/*
 * Single callback MatrixGestureHandler invokes after touch events and matrix updates.
 */
package com.obtetro.listener;

public interface MatrixChangeListener {
    void onMatrixChange();

}
