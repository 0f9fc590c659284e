/*
 * Keeps, in one shared instance, a pattern's polygons and the matrix that maps pattern grid
 * coordinates to screen pixels. parseDimensions sets columns and rows, setupDimensions derives
 * scale and vertical offset from them and the screen, reset clears the collections, and
 * loadPolygons then runs computeLayout. computeLayout marks saved clicked polygons from the
 * database, gives each polygon a shuffled order and sorts by it, picks a solid colour or a
 * gradient, transforms each path to screen space, records which polygon orders meet at each
 * vertex, and fits the order number as text inside each shape. Other code reads the results
 * through the getters.
 */
package com.obtetro.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obtetro.component.LayoutItem;
import com.obtetro.dbflow.UserWorkModel;
import com.obtetro.dbflow.UserWorkModel_Table;
import com.obtetro.util.AppUtils;
import com.obtetro.util.LogUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 全局的布局管理器。管理所有的多边形坐标。
 PolygonItem中的多边形路径在这里进行变换（平移、缩放）。
 */
public class PolygonLayout {

    private static PolygonLayout instance;
    /**
     * The list passed to loadPolygons, kept by reference; computeLayout sorts it in place, so the
     * caller's list is reordered.
     */
    private ArrayList<PolygonItem> polygons;
    // 列数与行数
    private int columns;
    private int rows;
    // 存储多边形的坐标点 与 包含它的所有多边形序号；
    private HashMap<PointF, ArrayList<Integer>> pointToOrders;
    private RectF bounds;
    /**
     * Indices read from the saved click JSON; they refer to list positions from before sorting.
     */
    private ArrayList<Integer> clickedIndices;

    // 文字锚点坐标集合。
    private List<Float> pointList = new ArrayList<>();
    // transform的逆矩阵。
    private Matrix inverseMatrix;
    /**
     * 文字锚点经逆矩阵映射回原始坐标系后的坐标。
     */
    private float[] localPoints;
    /**
     * pointList mapped to pattern space and back again by transform, so it holds screen anchors
     * again.
     */
    private float[] screenPoints;
    /**
     * Gradient descriptions keyed by colour string; a polygon whose colour string is a key gets a
     * gradient instead of a solid colour.
     */
    private HashMap<String, LayoutItem> gradientMap;
    // 变换使用的矩阵。将图案坐标变换为屏幕坐标。
    private Matrix transform;
    /**
     * Pixel y shift that centres the scaled pattern vertically, set by setupDimensions.
     */
    private float verticalOffset;
    private UserWorkModel workModel;
    private TextPaint textPaint;
    private int viewWidth;
    private int viewHeight;
    private PointF textAnchor;
    private Region viewRegion;
    private Region shapeRegion;
    private Rect textBounds;
    private PointF pointKey;
    /**
     * Only stored and read here; loadPolygons clears it.
     */
    private boolean dragScaleApplied;
    private Region drawRegion;
    private Region tempRegion;
    private Region screenRegion;

    private PolygonLayout() {
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static PolygonLayout getInstance() {
        if (instance == null) {
            instance = new PolygonLayout();
        }
        return instance;
    }

    public boolean isDragScaleApplied() {
        return dragScaleApplied;
    }

    public void setDragScaleApplied(boolean dragScaleApplied) {
        this.dragScaleApplied = dragScaleApplied;
    }

    /**
     * Clears every collection while keeping the objects, and recreates the regions; screenRegion
     * uses viewWidth and viewHeight, which stay 0 until setupDimensions has run.
     */
    public void reset() {
        if (pointToOrders == null) {
            pointToOrders = new HashMap<>();
        }
        if (polygons == null) {
            polygons = new ArrayList<>();
        }
        if (pointList != null) {
            pointList.clear();
        }
        if (gradientMap != null) {
            gradientMap.clear();
        }
        if (clickedIndices != null) {
            clickedIndices.clear();
        }
        pointToOrders.clear();
        polygons.clear();
        drawRegion = new Region();
        tempRegion = new Region();
        screenRegion = new Region(0,0,viewWidth,viewHeight);
    }

    public void setColumns(String value) {
        columns = Integer.parseInt(value);
    }

    public void setRows(String value) {
        rows = Integer.parseInt(value);
    }

    /**
     * Takes columns and rows from the third and fourth fields; e.g. "0 0 40 60" gives 40 columns
     * and 60 rows. Fewer than four fields throws ArrayIndexOutOfBoundsException, and a non-integer
     * field throws NumberFormatException.
     */
    public void parseDimensions(String value) {
        String[] fields = value.split(" ");
        setColumns(fields[2]);
        setRows(fields[3]);
    }

    public ArrayList<PolygonItem> getPolygons() {
        return polygons;
    }

    /**
     * Replaces the polygon list instead of copying it; the list must not be null, since
     * computeLayout reads its size.
     */
    public void loadPolygons(ArrayList<PolygonItem> polygons, String name) {
        this.polygons = polygons;
        dragScaleApplied = false;
        computeLayout(name);
    }


    private static ArrayList<Integer> shuffledIndices;


    /**
     * 在这里变换坐标 ，存储每一个点 。
     */
    private void computeLayout(String name) {
        // Clicked state is restored only when a name is given and a saved UserWorkModel with a
        // non-empty click JSON exists.
        if (name != null) {
            workModel = SQLite.select().from(UserWorkModel.class)
                    .where(UserWorkModel_Table.name.eq(name))
                    .querySingle();
            if (workModel != null) {
                if (workModel.getClickJson() != null) {
                    if (!TextUtils.isEmpty(workModel.getClickJson())) {
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        try {
                            // Any exception while parsing or marking, such as an index past the
                            // list, is caught and logged, and polygons marked before it stay
                            // clicked.
                            clickedIndices = mapper.readValue(workModel.getClickJson(), ArrayList.class);
                            for (int i = 0; i < clickedIndices.size(); i++) {
                                polygons.get(clickedIndices.get(i)).setClicked(true);
                            }
                        } catch (Exception e) {
                            LogUtils.logError("ad==", e.getMessage());
                        }
                    }
                }
            }
        }
        if (shuffledIndices == null) {
            shuffledIndices = new ArrayList<>();
        }
        shuffledIndices.clear();
        for (int i = 0; i < polygons.size(); i++) {
            // Orders run from 1 to the polygon count and are then shuffled.
            shuffledIndices.add(i + 1);
        }
        Collections.shuffle(shuffledIndices);
        if (transform == null) {
            transform = new Matrix();
        }
        if (bounds == null) {
            bounds = new RectF();
        }
        // Scale first, then shift down; scale and verticalOffset come from setupDimensions, so it
        // must run before loadPolygons. Example: point (2, 3) with scale 27 and offset 260 maps to
        // (54, 341).
        transform.reset();
        transform.postScale(scale, scale);
        transform.postTranslate(0, verticalOffset);


        float[] points;
        float x;
        float y;
        PolygonItem polygonItem;
        for (int i = 0; i < polygons.size(); i++) {
            polygonItem = polygons.get(i);
            // index keeps the position from before sorting, the same numbering the saved click
            // indices use.
            polygonItem.setIndex(i);
            polygonItem.setOrder(shuffledIndices.get(i));
        }
        // Example with three polygons: shuffle [3, 1, 2] gives polygon 0 order 3, polygon 1 order
        // 1 and polygon 2 order 2, and sorting yields [polygon 1, polygon 2, polygon 0], so list
        // position i holds order i+1.
        Collections.sort(polygons);
        for (int i = 0; i < polygons.size(); i++) {
            polygonItem = polygons.get(i);
            // A polygon without a path gets no colour, vertex entries or text anchor; the anchor
            // arrays are still refreshed before it is skipped.
            if (polygonItem.getPath() == null) {
                if (inverseMatrix == null) {
                    inverseMatrix = new Matrix();
                }
                transform.invert(inverseMatrix);
                // Anchors go to pattern space through the inverse matrix into localPoints and back
                // into screenPoints; both arrays are rebuilt in full on each pass, so after the
                // loop they cover every anchor added.
                localPoints = new float[pointList.size()];
                screenPoints = new float[pointList.size()];
                for (int j = 0; j < pointList.size(); j++) {
                    localPoints[j] = pointList.get(j);
                }
                inverseMatrix.mapPoints(localPoints);
                transform.mapPoints(screenPoints, localPoints);
                continue;
            }
            // 看看原颜色还是叠加渐变色。
            if (gradientMap != null) {
                // Gradient when the colour string is a key in gradientMap, otherwise a solid
                // colour.
                if (gradientMap.get(polygonItem.getColorString()) != null) {
                    polygonItem.setUsesGradient(true);
                    // 渐变
                    LayoutItem info = gradientMap.get(polygonItem.getColorString());
                    float[] positions = new float[info.getStyles().size()];
                    int[] colors = new int[info.getStyles().size()];
                    for (int j = 0; j < info.getStyles().size(); j++) {
                        positions[j] = info.getStyles().get(j).getSize();
                        // This parseColor is outside any try, so a bad gradient colour string
                        // throws out of computeLayout.
                        colors[j] = Color.parseColor(info.getStyles().get(j).getText());
                    }
                    // Bounds are taken before the path is transformed further down, so the
                    // gradient is laid out in pattern coordinates; setting transform as its local
                    // matrix carries it to the screen along with the path.
                    polygonItem.getPath().computeBounds(bounds, true);
                    // The start point is the bounds' left and top plus the getScale and
                    // getRotation fractions of width and height, and the end point uses getOffsetX
                    // and getOffsetY the same way; e.g. bounds (0,0)-(4,2) with fractions 0, 0, 1,
                    // 1 run from (0,0) to (4,2).
                    LinearGradient gradient = new LinearGradient(bounds.left + bounds.width() * info.getScale(),
                            bounds.top + bounds.height() * info.getRotation(),
                            bounds.left + bounds.width() * info.getOffsetX(),
                            bounds.top + bounds.height() * info.getOffsetY(),
                            colors,
                            positions,
                            Shader.TileMode.CLAMP);
                    gradient.setLocalMatrix(transform);
                    polygonItem.setGradient(gradient);
                } else {
                    polygonItem.setUsesGradient(false);
                    // 纯色
                    try {
                        // An unparseable colour falls back to -1, which as an ARGB int is opaque
                        // white.
                        polygonItem.setColor(Color.parseColor(polygonItem.getColorString()));
                    } catch (Exception e) {
                        polygonItem.setColor(-1);
                    }
                }
            } else {
                polygonItem.setUsesGradient(false);
                // 纯色
                try {
                    polygonItem.setColor(Color.parseColor(polygonItem.getColorString()));
                } catch (Exception e) {
                    polygonItem.setColor(-1);
                }
            }

            // Only path is transformed. points keeps pattern coordinates, so pointToOrders keys
            // are pattern coordinates too.
            polygonItem.getPath().transform(transform);
            points = polygonItem.getPoints();
            // Each vertex collects the orders of every polygon that has it, without duplicates;
            // e.g. a corner shared by polygons with orders 4 and 7 maps to [4, 7].
            for (int j = 0; j < points.length / 2; j++) {
                x = points[j * 2];
                y = points[j * 2 + 1];
                pointKey = new PointF(x, y);
                if (pointToOrders.get(pointKey) == null) {
                    ArrayList<Integer> indices = new ArrayList<>();
                    indices.add(polygonItem.getOrder());
                    pointToOrders.put(pointKey, indices);
                } else {
                    if (!pointToOrders.get(pointKey).contains(polygonItem.getOrder())) {
                        pointToOrders.get(pointKey).add(polygonItem.getOrder());
                    }
                }
            }
            // Screen-space anchor from the pattern points and transform, then moved by fitText so
            // the order text fits inside the shape.
            textAnchor = AppUtils.calculatePolygonCentroid(transform, points);
            textAnchor = fitText(polygonItem, textAnchor, polygonItem.getPath(), polygonItem.getOrder() + "");
            // Anchors are stored as flat x, y pairs in sorted order, one pair per polygon with a
            // path.
            pointList.add(textAnchor.x);
            pointList.add(textAnchor.y);

            if (inverseMatrix == null) {
                inverseMatrix = new Matrix();
            }
            transform.invert(inverseMatrix);
            localPoints = new float[pointList.size()];
            screenPoints = new float[pointList.size()];
            for (int j = 0; j < pointList.size(); j++) {
                localPoints[j] = pointList.get(j);
            }
            inverseMatrix.mapPoints(localPoints);
            transform.mapPoints(screenPoints, localPoints);

        }
    }

    /**
     * Shrinks the polygon's text size until the text rectangle, centred horizontally on the anchor
     * with its baseline at the anchor's y, has both its top-left and bottom-right corners inside
     * the shape; returns the text's left x and that baseline y for drawing.
     */
    private PointF fitText(PolygonItem polygonItem, PointF textAnchor, Path path, String text) {
        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        // The view region is set once, on first use, from viewWidth and viewHeight, so parts of a
        // shape outside that area never count as inside.
        if (viewRegion == null) {
            viewRegion = new Region();
            viewRegion.set(0, 0, viewWidth, viewHeight);
        }
        if (shapeRegion == null) {
            shapeRegion = new Region();
        }
        shapeRegion.setPath(path, viewRegion);
        textPaint.setTextSize(polygonItem.getTextSize());
        float centerX = textAnchor.x;
        float centerY = textAnchor.y;
        float rectLeft = centerX - measureTextWidth(text, textPaint) / 2f;
        float rectRight = centerX + measureTextWidth(text, textPaint) / 2f;
        float rectTop = centerY + measureTextTop(text, textPaint);
        float rectBottom = centerY + measureTextBottom(text, textPaint);
        // 确保文字矩形的左上角与右下角都在path内
        while (!(shapeRegion.contains(Math.round(rectLeft), Math.round(rectTop)) && shapeRegion.contains(Math.round(rectRight), Math.round(rectBottom)))) {
            // Halves on each step; e.g. 20 becomes 10, then 5, then 2.5 is raised to 3 and the
            // loop stops, so the size never drops below 3 even if the text still does not fit.
            textPaint.setTextSize(textPaint.getTextSize() / 2f);
            if (textPaint.getTextSize() <= 3f) {
                textPaint.setTextSize(3);
                // After clamping only the left edge is recomputed, since it is the only edge
                // returned.
                rectLeft = centerX - measureTextWidth(text, textPaint) / 2f;
                break;
            }
            rectLeft = centerX - measureTextWidth(text, textPaint) / 2f;
            rectRight = centerX + measureTextWidth(text, textPaint) / 2f;
            rectTop = centerY + measureTextTop(text, textPaint);
            rectBottom = centerY + measureTextBottom(text, textPaint);
        }
        polygonItem.setTextSize(textPaint.getTextSize());
        // Text size in pattern units; e.g. size 10 with scale 27 gives about 0.37.
        polygonItem.setPatternTextSize(textPaint.getTextSize() / scale);
        return new PointF(rectLeft, centerY);
    }

    /**
     * Width of the text's tight pixel bounds, not its advance width.
     */
    private float measureTextWidth(String text, TextPaint textPaint) {
        if (textBounds == null) {
            textBounds = new Rect();
        }
        textBounds.setEmpty();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        return textBounds.width();
    }

    /**
     * getTextBounds measures from the baseline, so bottom is usually positive and top usually
     * negative; adding them to the anchor y places the baseline on the anchor.
     */
    public float measureTextBottom(String text, Paint paint) {
        if (textBounds == null) {
            textBounds = new Rect();
        }
        textBounds.setEmpty();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        return textBounds.bottom;
    }

    public float measureTextTop(String text, Paint paint) {
        if (textBounds == null) {
            textBounds = new Rect();
        }
        textBounds.setEmpty();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        return textBounds.top;
    }

    /**
     * Pixels per grid cell, set by setupDimensions.
     */
    private float scale;
    private float minPieceScale;
    private float maxScale;
    private int baseWidth;
    private int currentWidth;

    /**
     * 根据屏幕尺寸计算缩放比例与垂直偏移。
     */
    public void setupDimensions(Context context) {
        // The screen size is read only while the stored value is 0, so later calls keep the first
        // measurement; the height leaves out 100dp.
        if (viewWidth == 0) {
            viewWidth = AppUtils.getScreenWidth(context);
        }
        if (viewHeight == 0) {
            viewHeight = AppUtils.getScreenHeight(context) - AppUtils.dpToPx(100.0f);
        }

        // Needs columns from parseDimensions(). Example: width 1080 with 40 columns gives scale
        // 27, minimum piece scale 40.5 and maximum scale 135.
        scale = (float) viewWidth / columns;
        minPieceScale = 1.5f * scale;
        maxScale = 5 * scale;
        baseWidth = viewWidth;
        currentWidth = baseWidth;
        // Centres the pattern's height vertically. Example: height 1600 with 40 rows gives
        // (1600-1080)/2 = 260.
        verticalOffset = (viewHeight - rows * scale) / 2f;
    }

    /**
     * The live map, keyed in pattern coordinates.
     */
    public HashMap<PointF, ArrayList<Integer>> getPointToOrders() {
        return pointToOrders;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Pattern-space anchors from the last computeLayout; null before any polygon has been
     * processed.
     */
    public float[] getLocalPoints() {
        return localPoints;
    }

    public float[] getScreenPoints() {
        return screenPoints;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public float getMinPieceScale() {
        return minPieceScale;
    }

    public int getBaseWidth() {
        return baseWidth;
    }

    public int getCurrentWidth() {
        return currentWidth;
    }

    public void setGradientMap(HashMap<String, LayoutItem> gradientMap) {
        this.gradientMap = gradientMap;
    }

    /**
     * Null until a saved click JSON has been parsed.
     */
    public ArrayList<Integer> getClickedIndices() {
        return clickedIndices;
    }

    public float getVerticalOffset() {
        return verticalOffset;
    }
}
