/*
 * Holds one polygon of a pattern: its vertices, parsed from a space-separated string into a float
 * array and a closed Path, plus colour, gradient, text sizes and a sort order. setPointsString
 * parses at once, and path, clipPath and fillPath start as three separate copies, so transforming
 * one leaves the others in pattern coordinates. PolygonLayout fills colour, gradient, index, order
 * and text sizes through the setters.
 */
package com.obtetro.layout;

import android.graphics.LinearGradient;
import android.graphics.Path;
import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * Sorting is ascending by order.
 */
public class PolygonItem implements Comparable {
    private boolean clicked;
    // 记录自己在列表中的属性
    private int index;
    // 解析后的颜色值，解析失败时为-1
    private int color;
    //points 是保存多边形的坐标。
    private float[] points;
    /**
     * Closed path built from points; PolygonLayout transforms this one in place to screen
     * coordinates.
     */
    private Path path;
    private Path clipPath;
    private Path fillPath;
    private String pointsString;
    private String colorString;
    private boolean usesGradient;
    private LinearGradient gradient;
    /**
     * Set by PolygonLayout to a shuffled value starting at 1; compareTo reads only this field.
     */
    private int order;
    private float patternTextSize;
    /**
     * Starting text size; the layout's fitting step may lower it.
     */
    private float textSize = 20;


    public void setPointsString(String pointsString) {
        this.pointsString = pointsString;
        // Parsing runs on every set, replacing points and all three paths.
        parsePoints();
    }

    public void setColorString(String colorString) {
        this.colorString = colorString;
    }

    /**
     * Reads "x y" pairs; e.g. "0 0 4 0 4 3" gives points {0,0,4,0,4,3} and a path from (0,0)
     * through (4,0) to (4,3), closed. A null or empty string keeps earlier values, and a
     * non-numeric token throws NumberFormatException from Float.valueOf.
     */
    public void parsePoints() {
        if (pointsString == null || TextUtils.isEmpty(pointsString)) {
            return;
        }
        String[] stringPoints = pointsString.split(" ");
        points = new float[stringPoints.length];
        float x;
        float y;
        // Only whole pairs are read, so a trailing unpaired value is not parsed and its slot in
        // points stays 0.
        for (int i = 0; i < stringPoints.length / 2; i++) {
            x = Float.valueOf(stringPoints[i * 2]);
            y = Float.valueOf(stringPoints[i * 2 + 1]);
            points[i * 2] = x;
            points[i * 2 + 1] = y;

            if (i == 0) {
                path = new Path();
                // Reserves room for one point per pair.
                path.incReserve(stringPoints.length / 2);
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        // The copies are taken after closing, so they share the shape but not later transforms of
        // path.
        clipPath = new Path(path);
        fillPath = new Path(path);

    }

    public Path getClipPath() {
        return clipPath;
    }

    public Path getPath() {
        return path;
    }

    public LinearGradient getGradient() {
        return gradient;
    }

    public void setGradient(LinearGradient gradient) {
        this.gradient = gradient;
    }


    @Override
    public int compareTo(@NonNull Object o) {
        // Any argument that is not a PolygonItem throws ClassCastException.
        return compareOrder((PolygonItem) o);
    }

    /**
     * Example: this order 3 and other order 5 return -1, so this item sorts first; equal orders
     * return 0.
     */
    public int compareOrder(@NonNull PolygonItem other) {
        if (other.getOrder() > order) {
            return -1;
        } else if (other.getOrder() < order) {
            return 1;
        } else {
            return 0;
        }
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public float[] getPoints() {
        return points;
    }

    public Path getFillPath() {
        return fillPath;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setPatternTextSize(float patternTextSize) {
        this.patternTextSize = patternTextSize;
    }

    public float getPatternTextSize() {
        return patternTextSize;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public boolean isUsesGradient() {
        return usesGradient;
    }

    public void setUsesGradient(boolean usesGradient) {
        this.usesGradient = usesGradient;
    }

    public String getColorString() {
        return colorString;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
