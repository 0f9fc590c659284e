package com.obtetro.util;

import android.graphics.RectF;

public class TouchUtils {
    /**
     * A drop hits when the centre of the dropped rectangle lies inside the target rectangle.
     */
    public static boolean isTouchInRect(RectF dropped, RectF target) {
        return target.contains(dropped.centerX(), dropped.centerY());
    }
}
