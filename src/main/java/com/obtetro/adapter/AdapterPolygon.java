/*
 * Feeds a RecyclerView with polygon pieces, each row showing a piece's order number beside a
 * PolygonView that draws the piece. setItems copies the given list and drops pieces already marked
 * clicked, so only unfinished pieces are bound by position. Each holder wires its PolygonView's
 * piece-move callback to the adapter's PieceLongClickListener and passes the holder itself, so the
 * listener can reach the holder's view.
 */
package com.obtetro.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.color.by.number.poly.art.puzzle.R;
import com.obtetro.layout.PolygonItem;
import com.obtetro.listener.PieceLongClickListener;
import com.obtetro.view.PolygonView;

import java.util.ArrayList;

public class AdapterPolygon extends RecyclerView.Adapter {

    private PieceLongClickListener listener;

    /**
     * Null until setItems runs, and getItemCount reports 0 until then.
     */
    private ArrayList<PolygonItem> items;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindPolygonHolder((PolygonHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createPolygonHolder(parent, viewType);
    }

    @NonNull
    public PolygonHolder createPolygonHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_polygon, parent, false);
        return new PolygonHolder(view);
    }

    public void bindPolygonHolder(@NonNull final PolygonHolder holder, int position) {
        // Concatenating with an empty string selects the text overload of setText. Passing a bare
        // int would make setText look the number up as a string resource id.
        holder.idView.setText("" + items.get(position).getOrder());
        holder.polygonView.setPathWrapper(items.get(position));
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    public void setItems(ArrayList<PolygonItem> items) {
        this.items = new ArrayList<>();
        this.items.addAll(items);
        // 删除已完成的块儿
        for (int i=0; i<this.items.size(); i++) {
            if (this.items.get(i).isClicked()) {
                this.items.remove(i);
                // Stepping i back keeps the element that slid into slot i from being skipped. For
                // [a clicked, b clicked, c], a is removed at 0 and i returns to 0, so b is removed
                // next, leaving [c].
                i--;
            }
        }
    }

    public void setListener(PieceLongClickListener listener) {
        this.listener = listener;
    }

    public ArrayList<PolygonItem> getItems() {
        return items;
    }

    public class PolygonHolder extends RecyclerView.ViewHolder {
        private PolygonView polygonView;
        private TextView idView;

        public PolygonView getPolygonView() {
            return polygonView;
        }

        private PolygonHolder(View itemView) {
            super(itemView);
            polygonView = itemView.findViewById(R.id.polygon_view);
            idView = itemView.findViewById(R.id.polygon_id_view);
            polygonView.setPieceMoveListener(() -> {
                notifyPieceLongClick();
            });
        }

        private void notifyPieceLongClick() {
            // The listener is optional, and without setListener the callback is dropped.
            if (listener != null)
                listener.onPieceLongClick(this);
        }
    }
}
