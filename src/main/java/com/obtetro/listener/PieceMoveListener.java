/*
 * Single no-argument callback, onPieceMove, passing no data to implementers.
 */
package com.obtetro.listener;

public interface PieceMoveListener {
    void onPieceMove();
}
