/*
 * Binds a concrete drag helper to one RecyclerView, its adapter and its layout manager, filling
 * the protected fields that PolygonDragHelper reads when it removes and reinserts items.
 */
package com.obtetro.drag;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obtetro.adapter.AdapterPolygon;

public class DragHelper extends PolygonDragHelper {

    public DragHelper(RecyclerView view, RecyclerView.Adapter recyclerViewAdapter, LinearLayoutManager layoutManager) {
        setupDependencies(view,recyclerViewAdapter,layoutManager);
    }

    public void setupDependencies(RecyclerView view, RecyclerView.Adapter recyclerViewAdapter, LinearLayoutManager layoutManager){
        recyclerView = view;
        // The adapter must be an AdapterPolygon; any other adapter throws ClassCastException here.
        adapter = (AdapterPolygon) recyclerViewAdapter;
        this.layoutManager = layoutManager;
    }
}
