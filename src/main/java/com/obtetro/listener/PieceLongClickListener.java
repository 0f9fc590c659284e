/*
 * Single callback receiving the AdapterPolygon.PolygonHolder that was long-clicked.
 */
package com.obtetro.listener;

import com.obtetro.adapter.AdapterPolygon;

public interface PieceLongClickListener {
    void onPieceLongClick(AdapterPolygon.PolygonHolder clickedHolder);
}
