/*
 * Reads single entries of an Android 3x3 Matrix: each getter copies all nine values into a new
 * array and returns the one at the matching Matrix index constant.
 */
package com.obtetro.util;

import android.graphics.Matrix;

public class MatrixUtils {
    public static float getScaleX(Matrix matrix) {
        return getValue(matrix, Matrix.MSCALE_X);
    }

    public static float getTranslateX(Matrix matrix) {
        return getValue(matrix, Matrix.MTRANS_X);
    }

    public static float getTranslateY(Matrix matrix) {
        return getValue(matrix, Matrix.MTRANS_Y);
    }

    private static float getValue(Matrix matrix, int index) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[index];
    }
}
