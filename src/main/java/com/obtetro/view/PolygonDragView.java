package com.obtetro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obtetro.layout.PolygonItem;
import com.obtetro.layout.PolygonLayout;
import com.obtetro.util.MatrixUtils;

/**
 * DragView for a polygon.
 */
public class PolygonDragView extends View {

    private Paint paint = new Paint();
    private PolygonItem pathWrapper;
    /**
     * The path exactly as will be drawn.
     */
    private Path path;

    private RectF rect;
    private Matrix matrix;
    private float rectWidth, rectHeight;
    /**
     * Drag-scale-applied state of the shared layout, read when the view is created.
     */
    private boolean scaleLocked;

    public PolygonDragView(Context context) {
        this(context, null);
    }

    public PolygonDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolygonDragView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStyle(Paint.Style.FILL);
        rect = new RectF();
        matrix = new Matrix();
        // Captured once per instance. updatePath later sets the shared flag, but this does
        // not change this view's own flag; only views created after that read it as locked.
        scaleLocked = PolygonLayout.getInstance().isDragScaleApplied();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (path != null) {
            canvas.save();
            // The path keeps its layout coordinates, so shifting by the bounds' top-left draws the
            // shape starting at the view's origin.
            canvas.translate(-rect.left, -rect.top);
            canvas.drawPath(path, paint);
            canvas.restore();
        }
    }

    public void setPathWrapper(PolygonItem pathWrapper) {
        this.pathWrapper = pathWrapper;
    }

    /**
     * Rebuilds the drawn path from the given matrix. If the matrix scale is not
     * above the layout's minimum piece scale and the scale is not locked, the
     * minimum piece scale is applied as scale instead.
     */
    public void updatePath(Matrix matrix) {
        if (pathWrapper != null) {
            path = new Path();
            // The minimum piece scale replaces the given matrix only while that matrix's horizontal
            // scale is at or below it and this view was created before the layout was marked
            // as having it applied.
            if (MatrixUtils.getScaleX(matrix) <= PolygonLayout.getInstance().getMinPieceScale() && !scaleLocked) {
                PolygonLayout.getInstance().setDragScaleApplied(true);

                this.matrix.setScale(PolygonLayout.getInstance().getMinPieceScale(), PolygonLayout.getInstance().getMinPieceScale());
                pathWrapper.getFillPath().transform(this.matrix, path);
            } else {
                this.matrix.set(matrix);
                pathWrapper.getFillPath().transform(this.matrix, path);
            }

            // Exact bounds, so the reported width and height match the shape as drawn.
            path.computeBounds(rect, true);
            rectWidth = rect.width();
            rectHeight = rect.height();

            if (pathWrapper.isUsesGradient()) {
                // The gradient gets the same matrix as the path so its colors move and scale with
                // the shape.
                pathWrapper.getGradient().setLocalMatrix(this.matrix);
                paint.setShader(pathWrapper.getGradient());
            } else {
                paint.setShader(null);
                // The item's color is used directly as the ARGB fill color.
                paint.setColor(pathWrapper.getColor());
            }
        }
    }

    public Path getPath() {
        return path;
    }

    public PolygonItem getPathWrapper() {
        return pathWrapper;
    }

    public float getRectWidth() {
        return rectWidth;
    }

    public float getRectHeight() {
        return rectHeight;
    }
}
