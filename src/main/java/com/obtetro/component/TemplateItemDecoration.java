/*
 * Adds an 80 dp bottom offset to the final items of the RecyclerView: the last two positions when
 * the item count is even, only the last one when it is odd. An AdapterTemplate whose page list is
 * null or empty gets no offset; any other adapter follows the same rule directly.
 */
package com.obtetro.component;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obtetro.util.AppUtils;
import com.obtetro.adapter.AdapterTemplate;

public class TemplateItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getAdapter() == null) return;
        int pos = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter().getItemCount();
        if (parent.getAdapter() instanceof AdapterTemplate) {
            AdapterTemplate adapter = (AdapterTemplate) parent.getAdapter();
            if (adapter.getPages() == null || adapter.getPages().size() <= 0) {
                return;
            }
            // E.g. 8 items pad positions 6 and 7, while 7 items pad only position 6; no adapter at
            // all means no offset.
            if (count % 2 == 0) {
                if (pos == count - 1 || pos == count - 2) {
                    outRect.bottom = AppUtils.dpToPx(80.0F);
                }
            } else {
                if (pos == count - 1) {
                    outRect.bottom = AppUtils.dpToPx(80.0F);
                }
            }
        } else {
            if (count % 2 == 0) {
                if (pos == count - 1 || pos == count - 2) {
                    outRect.bottom = AppUtils.dpToPx(80.0F);
                }
            } else {
                if (pos == count - 1) {
                    outRect.bottom = AppUtils.dpToPx(80.0F);
                }
            }
        }
    }
}
