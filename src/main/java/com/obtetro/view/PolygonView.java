/*
 * Shows one polygon piece as a thumbnail of fixed height with a soft shadow, scaling the piece's
 * fill path to fit, and reports drag gestures to a PieceMoveListener. setPathWrapper stores the
 * piece and requests layout. onMeasure then works out a scale from the path bounds and sets the
 * width, and onDraw uses that scale to rebuild the item's clip path and draw it centred.
 * onTouchEvent tells a press held in place apart from a mostly vertical swipe, and both call
 * onPieceMove.
 */
package com.obtetro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.obtetro.layout.PolygonItem;
import com.obtetro.listener.PieceMoveListener;
import com.obtetro.util.AppUtils;

/**
 * A single polygon piece drawn to the screen.
 */
public class PolygonView extends View {

    /**
     * Reused for path bounds in both measuring and drawing.
     */
    private RectF rect;
    private PolygonItem pathWrapper;
    private Paint paint = new Paint();
    private Matrix matrix;

    /**
     * The fixed measured height of the view.
     */
    private int viewHeight;
    /**
     * The width used to compute the drawing scale.
     */
    private int maxWidth;
    /**
     * Height subtracted from the available size when computing the vertical scale.
     */
    private float reservedHeight;
    /**
     * Padding added on each side of the measured width.
     */
    private int padding;
    /**
     * The scale to use for drawing this view.
     */
    private float scale;
    private PieceMoveListener pieceMoveListener;
    /**
     * Set once a move in the current touch counts as a press held in place; cleared on each
     * ACTION_DOWN.
     */
    private boolean tapped;
    private float downX;
    private float downY;
    private long downTime;
    private GestureDetector gestureDetector;

    public PolygonView(Context context) {
        this(context, null);
    }

    public PolygonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolygonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
        paint.setAntiAlias(true);
        rect = new RectF();
        matrix = new Matrix();
        viewHeight = AppUtils.dpToPx(70.0f);
        maxWidth = AppUtils.dpToPx(80.0f);
        padding = AppUtils.dpToPx(5.0f);
        reservedHeight = AppUtils.dpToPx(50.0f);
        // A software layer is set so the paint's shadow layer is drawn under the path.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint.setShadowLayer(5.0f, 0.0f, 5.0f, Color.parseColor("#22000000"));

        // The detector's long-press callback forwards to pieceMoveListener when one is set.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                if (pieceMoveListener != null) {
                    pieceMoveListener.onPieceMove();
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pathWrapper != null) {
            float rectScaleX, rectScaleY;
            float width, height;
            rect.setEmpty();
            matrix.reset();
            // With exact set to false, the bounds come from the path's control points.
            pathWrapper.getFillPath().computeBounds(rect, false);
            width = rect.width();
            height = rect.height();
            rectScaleX = (maxWidth) / width;
            // The vertical ratio uses maxWidth minus reservedHeight, not viewHeight. For example,
            // at one pixel per dp, bounds of 200 by 100 give 80/200 = 0.4 and 30/100 = 0.3, so the
            // scale is 0.3.
            rectScaleY = (maxWidth - reservedHeight) / height;
            // Choose the lower of the two
            scale = rectScaleX < rectScaleY ? rectScaleX : rectScaleY;
            // With that scale of 0.3, the width is 200 * 0.3 + 2 * 5 = 70 and the height is always
            // viewHeight.
            setMeasuredDimension(Math.round(width * scale + padding * 2),
                    viewHeight);
        }
    }

    public void setPathWrapper(PolygonItem pathWrapper) {
        this.pathWrapper = pathWrapper;
        // Shows the view again and triggers onMeasure, so the scale is worked out for the new
        // path.
        setVisibility(View.VISIBLE);
        // Means that the path needs recalculating
        requestLayout();
    }

    public PolygonItem getPathWrapper() {
        return pathWrapper;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: // 手指按下屏幕
                downX = event.getX(); // 记录手指按下时的坐标
                downY = event.getY();
                downTime = event.getEventTime();
                tapped = false;
                break;
            case MotionEvent.ACTION_MOVE: // 手指滑动屏幕
                // 判断手指滑动距离
                float tempX = event.getX();
                float tempY = event.getY();
                // The click check is made only until it first succeeds in a touch.
                if (!tapped) {
                    // 点击 or 移动
                    tapped = isClick(downX, downY, tempX, tempY,
                            downTime, event.getEventTime());
                }

                // A move under 20 px sideways but over 10 px vertically counts as a vertical drag.
                // For example, going from (100,100) to (105,115) fails isClick because dy is 15,
                // then passes this test.
                if (!tapped) {
                    if (Math.abs(tempX - downX) < 20 && Math.abs(tempY - downY) > 10) { //允许误差范围
                        if (pieceMoveListener != null) {
                            pieceMoveListener.onPieceMove();
                            return true;
                        }
                        // With no listener set, the down point moves forward so the next move is
                        // measured from here.
                        downY = tempY;
                        downX = tempX;
                    } else {
                        // Moves that are too small or mostly sideways are left unhandled.
                        return false;
                    }
                } else {
                    // After a held press, every later move in the touch calls onPieceMove.
                    if (pieceMoveListener != null) {
                        pieceMoveListener.onPieceMove();
                        return true;
                    }
                }
                break;
            default:
                // Every other action, including ACTION_UP, is treated as a click.
                performClick();
                break;
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pathWrapper != null) {
            matrix.setScale(scale, scale);
            // The clip path is rebuilt from the fill path at the measured scale on every draw.
            pathWrapper.getFillPath().transform(matrix, pathWrapper.getClipPath());
            if (pathWrapper.isUsesGradient()) {
                pathWrapper.getGradient().setLocalMatrix(matrix);
                paint.setShader(pathWrapper.getGradient());
            } else {
                paint.setShader(null);
                paint.setColor(pathWrapper.getColor());
            }
            rect.setEmpty();
            pathWrapper.getClipPath().computeBounds(rect, true);
            canvas.save();
            // The first shift moves the bounds' top-left to the origin. The second centers the
            // shape in the view.
            canvas.translate(-rect.left, -rect.top);
            canvas.translate((getWidth() - rect.width()) / 2,
                    (getHeight() - rect.height()) / 2);
            canvas.drawPath(pathWrapper.getClipPath(), paint);
            canvas.restore();
        }
    }

    public void setPieceMoveListener(PieceMoveListener pieceMoveListener) {
        this.pieceMoveListener = pieceMoveListener;
    }

    /**
     * True only when both offsets are within 10 px and at least 150 ms have passed since the
     * press; a 4 px shift after 200 ms passes, while the same shift after 100 ms fails.
     */
    private boolean isClick(float x, float y, float x2, float y2,
                            long downTime, long upTime) {
        float offsetX = Math.abs(x2 - x);
        float offsetY = Math.abs(y2 - y);
        float offset = 10;// 移动偏移量
        if (offsetX <= offset && offsetY <= offset
                && upTime - downTime >= 150) {
            return true;
        }
        return false;
    }

}
