/*
 * Turns touch events into pan, pinch-zoom and fling changes on a caller-supplied Matrix, editing
 * it in place. onTouchEvent switches between tap, drag and pinch modes: drags go through
 * translateBy, which clamps the shift at the content edges, and pinches rebuild the matrix in
 * applyPinch from the scale and anchor captured by beginPinch. Releasing a pinch calls
 * snapToBounds, and a fling reported by the GestureDetector starts a decaying FlingAnimator; every
 * animator is created only after cancelAnimations, so at most one runs. Each change is reported to
 * the MatrixChangeListener, and temporary matrices and rectangles are borrowed from GeometryPool
 * and returned.
 */
package com.obtetro.gesture;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.obtetro.listener.MatrixChangeListener;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * @brief:自定义变换矩阵
 */

public class MatrixGestureHandler {
    /**
     * Pixels a finger must move from where it went down (lastFocus) before a tap becomes a drag.
     */
    private static final int MINDISTANCE = 25;
    private Context context;
    /**
     * Current matrix animation or null; while it runs, ACTION_MOVE is ignored, flings are refused
     * and touch-down doesn't cancel it.
     */
    private MatrixAnimator animator;
    /**
     * Current fling or null; cancelAnimations clears it on touch-down, on a second pointer and
     * before any new animation.
     */
    private FlingAnimator flingAnimator;
    private int notifyDepth;
    private GestureDetector gestureDetector;
    /**
     * The caller's matrix, edited in place by every pan, pinch and animation frame and never
     * reassigned, so the caller always sees the current transform.
     */
    private Matrix matrix;
    private List<OnTransformListener> listeners;
    private List<OnTransformListener> pendingListeners;
    /**
     * Both sizes must be above 0 (hasSize) or translating, pinching, snapping and flinging do
     * nothing.
     */
    private float viewWidth;
    private float viewHeight;
    /**
     * Enforced only after release by snapToBounds; a pinch may exceed it while fingers are down.
     */
    private float maxScale;
    /**
     * Lower bound applied by snapToBounds; getRect also divides the view size by it, so it must
     * not be 0.
     */
    private float minScale;
    private float scaleLimit;
    private float deltaX;
    private float deltaY;
    private float lastTouchX;
    private float lastTouchY;

    // Touch modes
    static final int TAP_MODE = 0;
    static final int DRAG_MODE = 1;
    static final int PINCH_MODE = 2;
    static final int FAILTOUCH_MODE = 4;

    /**
     * Reset to TAP_MODE on each ACTION_DOWN and ACTION_UP; becomes DRAG_MODE once a move passes
     * MINDISTANCE, and PINCH_MODE on a second pointer.
     */
    private int touchMode = TAP_MODE;

    public static final int FLING_STOP = 0;
    public static final int FLING_CANCEL = 4;

    /**
     * While FLING_CANCEL, the next fling the detector reports is swallowed and the state goes back
     * to FLING_STOP.
     */
    private int flingState = FLING_STOP;

    /**
     * Origin of contentRect; boundsTop also offsets translateBy's vertical limits, whereas its
     * horizontal limits run from 0 to the view width.
     */
    private float boundsLeft;
    private float boundsTop;

    // The tools to calculate the pinch magnification
    private PointF lastFocus = new PointF();
    /**
     * Content point, before the matrix is applied, that lay under the fingers' midpoint when the
     * pinch began; applyPinch keeps it under the current midpoint.
     */
    private PointF midPoint = new PointF();
    /**
     * Matrix scale divided by finger distance at pinch start, so multiplying by the current
     * distance scales by the distance ratio; e.g. scale 1 at 200 px gives 0.005, and 300 px later
     * gives 1.5.
     */
    private float startScale = 0.0f;

    /**
     * Called after every touch event and matrix change; onTouchEvent calls it without a null
     * check, so it must be supplied.
     */
    private MatrixChangeListener listener;

    /**
     * Receives the handler from notifyListeners after each translation and each animation frame,
     * but not after pinch updates.
     */
    public interface OnTransformListener {
        public void onTransform(MatrixGestureHandler handler);
    }

    /**
     * Keeps a reference to the caller's matrix rather than a copy, and builds the GestureDetector
     * that onTouchEvent passes every event to after its own handling.
     */
    public MatrixGestureHandler(Matrix matrix, Context context, float viewWidth, float viewHeight, float maxScale, float minScale, float left, float top, MatrixChangeListener listener, float scaleLimit) {
        this.boundsLeft = left;
        this.boundsTop = top;
        this.maxScale = maxScale;
        this.matrix = matrix;
        this.context = context;
        this.minScale = minScale;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.scaleLimit = scaleLimit;
        this.listener = listener;
        gestureDetector = new GestureDetector(this.context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (flingState == FLING_CANCEL) {
                    flingState = FLING_STOP;
                    return true;
                }

                // onTouchEvent resets touchMode to TAP_MODE on ACTION_UP before the detector sees
                // that event, so a drag released quickly still flings; if releasing a pinch
                // started a snap animation, the running animator blocks it.
                if (touchMode == TAP_MODE &&
                        (animator == null || !animator.isRunning()) &&
                        touchMode != FAILTOUCH_MODE) {
                    startFling(velocityX, velocityY);
                    return true;
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }
        });
    }


    /**
     * Both rectangles are identical, so setRectToRect yields identity; the result is an identity
     * matrix either way, reusing m when it is given.
     */
    public Matrix getMatrix(Matrix m) {
        if (m == null)
            m = new Matrix();
        else
            m.reset();

        if (!hasSize()) {
            return m;
        }

        RectF viewRct = GeometryPool.obtainRect(0.0f, 0.0f, getViewWidth(), getViewHeight());
        RectF drawRct = GeometryPool.obtainRect(0.0f, 0.0f, getViewWidth(), getViewHeight());

        m.setRectToRect(viewRct, drawRct, Matrix.ScaleToFit.CENTER);

        GeometryPool.recycleRect(drawRct);
        GeometryPool.recycleRect(viewRct);

        return m;
    }

    public Matrix getTransformedMatrix(Matrix m) {
        m = getMatrix(m);
        m.postConcat(matrix);
        return m;
    }

    /**
     * Treats the content as the view size divided by minScale and maps that through the matrix;
     * e.g. a 1000x800 view with minScale 0.5 gives 2000x1600, which a matrix scale of 0.5 maps
     * back to 1000x800.
     */
    public RectF getRect(RectF r) {
        if (r == null)
            r = new RectF();
        else
            r.setEmpty();
        if (!hasSize()) {
            return r;
        }
        Matrix m = GeometryPool.obtainMatrix();
        getTransformedMatrix(m);
        r.set(0.0f, 0.0f, getViewWidth() / minScale, getViewHeight() / minScale);
        m.mapRect(r);
        GeometryPool.recycleMatrix(m);
        return r;
    }

    public float getViewWidth() {
        return viewWidth;
    }

    public float getViewHeight() {
        return viewHeight;
    }

    /**
     * notifyDepth counts calls in progress, so a listener can trigger a nested notification
     * without the list being replaced mid-loop; a pending list takes over only once the outermost
     * call finishes.
     */
    private void notifyListeners() {
        if (listeners == null) {
            return;
        }
        notifyDepth++;
        for (OnTransformListener listener : listeners) {
            listener.onTransform(this);
        }
        notifyDepth--;
        if (notifyDepth == 0 && pendingListeners != null) {
            this.listeners = pendingListeners;
            pendingListeners = null;
        }
    }

    protected float getMaxScale() {
        return maxScale;
    }

    private boolean hasSize() {
        return (getViewWidth() > 0.0f && getViewHeight() > 0.0f);
    }

    /**
     * Always returns true so the gesture's later events keep arriving; each event also goes to the
     * detector and triggers onMatrixChange, whatever the mode.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                touchMode = TAP_MODE;
                lastFocus.set(event.getX(), event.getY());
                // Touch-down stops a fling, but a running matrix animation is left to finish.
                if (!(animator != null && animator.isRunning())) {
                    cancelAnimations();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchMode == PINCH_MODE) {
                    snapToBounds();
                }
                touchMode = TAP_MODE;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The shifted action gives the lifting pointer's index; if pointer 0 or 1 leaves a
                // pinch of three or more, the pinch restarts from the other one and pointer 2, and
                // any other lift leaves it as is.
                if (touchMode == PINCH_MODE && event.getPointerCount() > 2) {
                    if (event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT == 0) {
                        beginPinch(event.getX(1), event.getY(1),
                                event.getX(2), event.getY(2));
                    } else if (event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT == 1) {
                        beginPinch(event.getX(0), event.getY(0),
                                event.getX(2), event.getY(2));
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Any second or later pointer stops animations and restarts the pinch from
                // pointers 0 and 1.
                cancelAnimations();
                touchMode = PINCH_MODE;
                beginPinch(event.getX(0), event.getY(0),
                        event.getX(1), event.getY(1));

                break;
            case MotionEvent.ACTION_MOVE:
                // Moves during a matrix animation are dropped without updating lastFocus, so a
                // drag afterwards measures its first step from the older point.
                if (animator != null && animator.isRunning()) {
                    //动画运行中
                } else {
                    if (touchMode == PINCH_MODE) {
                        // After one of two fingers lifts, the mode stays PINCH_MODE but a lone
                        // pointer is skipped here, so the remaining finger does nothing until
                        // ACTION_UP.
                        if (event.getPointerCount() > 1) {
                            float distance = GeometryPool.distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                            float[] midptr = GeometryPool.midpoint(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                            // lastFocus tracks the midpoint so that snapToBounds later scales
                            // about where the fingers last were.
                            lastFocus.set(midptr[0], midptr[1]);
                            applyPinch(midPoint, startScale, distance, lastFocus);
                        }
                    } else {
                        float currentX = event.getX();
                        float currentY = event.getY();
                        deltaX = currentX - lastFocus.x;
                        deltaY = currentY - lastFocus.y;
                        if (touchMode == DRAG_MODE) {
                            translateBy(event.getX() - lastFocus.x, event.getY() - lastFocus.y);
                            lastFocus.set(event.getX(), event.getY());
                        } else {
                            // 防止移动的手势过于灵敏，会使得原定点和当前变换的手指点离得太近，所以形成拖动变换
                            // 得保证足够的距离才开始变换。
                            if (Math.abs(deltaX) >= MINDISTANCE || Math.abs(deltaY) >= MINDISTANCE) {
                                // The first drag step covers the whole distance moved since
                                // touch-down, e.g. 30 px, not only the part beyond MINDISTANCE.
                                touchMode = DRAG_MODE;
                                translateBy(currentX - lastFocus.x, currentY - lastFocus.y);
                                lastFocus.set(currentX, currentY);
                            }
                        }
                        lastTouchX = currentX;
                        lastTouchY = currentY;
                    }
                }
                break;
            default:
                break;
        }
        gestureDetector.onTouchEvent(event);
        listener.onMatrixChange();
        return true;
    }

    /**
     * Shifts the matrix by dx, dy after clamping each axis against the mapped content rectangle
     * from getRect, and returns whether anything moved; FlingAnimator stops when it returns false.
     */
    private boolean translateBy(float dx, float dy) {
        if (!hasSize()) {
            return false;
        }
        RectF rct = GeometryPool.obtainRect();
        getRect(rct);
        float currentViewWidth = getViewWidth();
        float currentViewHeight = getViewHeight();
        // Content narrower than the view never moves horizontally; the vertical test uses <=, so
        // content exactly as tall as the view is locked too.
        if (rct.right - rct.left < currentViewWidth) {
            dx = 0;
        } else {
            // A step that would open a gap at an edge is cut to close that edge exactly; e.g. left
            // at -30 with dx 50 gives dx 30, and left already at 0 or more gives 0.
            if (rct.left + dx > 0) {
                if (rct.left < 0) {
                    dx = -rct.left;
                } else {
                    dx = 0;
                }
            } else if (rct.right + dx < currentViewWidth) {
                if (rct.right > currentViewWidth) {
                    dx = currentViewWidth - rct.right;
                } else {
                    dx = 0;
                }
            }
        }
        if (rct.bottom - rct.top <= currentViewHeight) {
            dy = 0;
        } else {
            // Same rule vertically, with the top limit at boundsTop and the bottom at boundsTop
            // plus the view height.
            if (rct.top + dy >= boundsTop) {
                if (rct.top < boundsTop) {
                    dy = boundsTop - rct.top;
                } else {
                    dy = 0;
                }
            } else if (rct.bottom + dy <= boundsTop + currentViewHeight) {
                if (rct.bottom > boundsTop + currentViewHeight) {
                    dy = (boundsTop + currentViewHeight) - rct.bottom;
                } else {
                    dy = 0;
                }
            }
        }
        GeometryPool.recycleRect(rct);
        matrix.postTranslate(dx, dy);
        notifyListeners();
        listener.onMatrixChange();
        return (dx != 0 || dy != 0);
    }

    /**
     * Also called when a finger lifts mid-pinch, rebasing scale and anchor on the remaining pair
     * so the content doesn't jump.
     */
    private void beginPinch(float x0, float y0, float x1, float y1) {
        startScale = GeometryPool.getScale(matrix)[0] / GeometryPool.distance(x0, y0, x1, y1);
        float[] mid = GeometryPool.midpoint(x0, y0, x1, y1);
        // mapPoints applies the matrix's inverse, turning the screen midpoint into content
        // coordinates for applyPinch.
        float[] tmp = GeometryPool.mapPoints(mid, matrix);
        midPoint.set(tmp[0], tmp[1]);
    }

    /**
     * Rebuilds the matrix as a scale about content point anchor, then a shift by focus - anchor,
     * so that point follows the fingers' midpoint. Earlier skew or rotation is dropped.
     */
    private void applyPinch(PointF anchor, float startScale, float distance, PointF focus) {
        if (!hasSize()) {
            return;
        }
        // No limits here; the result may pass maxScale or minScale until snapToBounds runs on
        // ACTION_UP.
        float newScale = startScale * distance;
        Matrix temp = GeometryPool.obtainMatrix();
        temp.postScale(newScale, newScale, anchor.x, anchor.y);
        temp.postTranslate(focus.x - anchor.x, focus.y - anchor.y);
        matrix.set(temp);
        GeometryPool.recycleMatrix(temp);
        listener.onMatrixChange();
    }

    /**
     * Animates from the current matrix to one shifted by translateX, translateY and scaled about
     * x, y, plus an extra shift so the fixed square test leaves no gap inside contentRect.
     */
    public void animateTo(float scale, float translateX, float translateY, float x, float y, long duration) {
        Matrix tmpStartMatrix = GeometryPool.obtainMatrix();
        getTransformedMatrix(tmpStartMatrix);
        Matrix tmpEndMatrix = GeometryPool.copyMatrix(tmpStartMatrix);
        tmpEndMatrix.postTranslate(translateX, translateY);
        tmpEndMatrix.postScale(scale, scale, x, y);
        float dy = 0;
        float dx = 0;
        // Only this fixed square's mapped edges are compared with contentRect, here and in
        // snapToBounds.
        final RectF rectf = GeometryPool.obtainRect(0, 0, 500, 500);
        tmpEndMatrix.mapRect(rectf);
        if (contentRect == null) {
            contentRect = new RectF(boundsLeft, boundsTop, boundsLeft + getViewWidth(), boundsTop + getViewHeight());
        }
        // Bottom is checked after top and right after left, so when both edges of an axis show a
        // gap the later correction wins; e.g. mapped top 20 against contentRect.top 0 gives dy
        // -20.
        if (rectf.top > contentRect.top)
        {
            dy = -(rectf.top - contentRect.top);
        }
        if (rectf.bottom < contentRect.bottom)
        {
            dy = contentRect.bottom - rectf.bottom;
        }
        if (rectf.left > contentRect.left)
        {
            dx = -(rectf.left - contentRect.left);
        }
        if (rectf.right < contentRect.right)
        {
            dx = contentRect.right - rectf.right;
        }

        Matrix tmpSettledEndMatrix = GeometryPool.copyMatrix(matrix);
        tmpSettledEndMatrix.postTranslate(translateX, translateY);
        tmpSettledEndMatrix.postScale(scale, scale, x, y);
        tmpSettledEndMatrix.postTranslate(dx, dy);
        cancelAnimations();
        animator = new MatrixAnimator(matrix, tmpSettledEndMatrix, duration);
        animator.start();
        // Recycling right after construction is fine because MatrixAnimator copied the values it
        // needs.
        GeometryPool.recycleMatrix(tmpSettledEndMatrix);
        GeometryPool.recycleRect(rectf);
        GeometryPool.recycleMatrix(tmpEndMatrix);
        GeometryPool.recycleMatrix(tmpStartMatrix);

    }

    private RectF contentRect;

    /**
     * Runs on release after a pinch: brings the scale back within minScale and maxScale about
     * lastFocus, then shifts away any gap at the edges, animating for 300 ms only when something
     * changes.
     */
    private void snapToBounds() {
        if (!hasSize()) {
            return;
        }
        Matrix transformedMatrix = GeometryPool.obtainMatrix();
        getTransformedMatrix(transformedMatrix);
        float currentScale = GeometryPool.getScale(transformedMatrix)[0];
        float baseScale = GeometryPool.getScale(matrix)[0];
        float maxScale = getMaxScale();
        float scaleRatio = 1.0f;
        // E.g. scale 4 with maxScale 3 gives a ratio of 0.75, and scale 0.4 with minScale 0.5
        // gives 1.25.
        if (currentScale > maxScale) {
            scaleRatio = maxScale / currentScale;
        }
        // Checked second, so minScale wins if the two bounds conflict.
        if (((baseScale * scaleRatio) < minScale)) {
            scaleRatio = (minScale / baseScale);
        }
        boolean scaled = (scaleRatio != 1.0f);

        Matrix prescaled = GeometryPool.copyMatrix(transformedMatrix);
        prescaled.postScale(scaleRatio, scaleRatio, lastFocus.x, lastFocus.y);
        float dy = 0;
        float dx = 0;
        final RectF rectf = GeometryPool.obtainRect(0, 0, 500, 500);
        prescaled.mapRect(rectf);
        if (contentRect == null) {
            contentRect = new RectF(boundsLeft, boundsTop, boundsLeft + getViewWidth(), boundsTop + getViewHeight());
        }
        if (rectf.top > contentRect.top)
        {
            dy = -(rectf.top - contentRect.top);
        }
        if (rectf.bottom < contentRect.bottom)
        {
            dy = contentRect.bottom - rectf.bottom;
        }
        if (rectf.left > contentRect.left)
        {
            dx = -(rectf.left - contentRect.left);
        }
        if (rectf.right < contentRect.right)
        {
            dx = contentRect.right - rectf.right;
        }
        boolean translated = (dx != 0 || dy != 0);
        if (translated
                || scaled) {
            Matrix endMatrix = GeometryPool.copyMatrix(matrix);
            endMatrix.postScale(scaleRatio, scaleRatio, lastFocus.x, lastFocus.y);
            endMatrix.postTranslate(dx, dy);
            cancelAnimations();
            animator = new MatrixAnimator(matrix, endMatrix);
            animator.start();
            GeometryPool.recycleMatrix(endMatrix);
        }
        GeometryPool.recycleRect(rectf);
        GeometryPool.recycleMatrix(prescaled);
        GeometryPool.recycleMatrix(transformedMatrix);
    }

    /**
     * The velocity from the detector is divided by 60 to get the first step per update; e.g. 3000
     * px/s moves 50 px.
     */
    private void startFling(float velocityX, float velocityY) {
        if (!hasSize()) {
            return;
        }
        cancelAnimations();
        flingAnimator = new FlingAnimator(velocityX / 60.0f, velocityY / 60.0f);
        flingAnimator.start();
    }

    private class FlingAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
        private float[] velocity;

        public FlingAnimator(float velocityX, float velocityY) {
            setFloatValues(0.0f, 1.0f);
            // The long duration leaves the end to onAnimationUpdate, which cancels the fling.
            setDuration(1000000L);
            addUpdateListener(this);
            velocity = new float[]{velocityX, velocityY};
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            boolean somethingChanged = translateBy(velocity[0], velocity[1]);
            // Each update shrinks the step by 10%: 50, 45, 40.5 px and so on, stopping on the 38th
            // update when it drops below 1 px, or earlier when translateBy reports no movement.
            velocity[0] *= 0.9f;
            velocity[1] *= 0.9f;
            if (!somethingChanged || (GeometryPool.distance(0.0f, 0.0f, velocity[0], velocity[1]) < 1.0f)) {
                animation.cancel();
            }
        }
    }

    private void cancelAnimations() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (flingAnimator != null) {
            flingAnimator.cancel();
            flingAnimator = null;
        }
    }

    /**
     * Interpolates all nine values linearly from copies taken at construction, writing into the
     * handler's matrix, not start.
     */
    private class MatrixAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
        private float[] startValues;
        private float[] endValues;
        private float[] currentValues;

        public MatrixAnimator(Matrix start, Matrix end, long duration) {
            startValues = new float[9];
            endValues = new float[9];
            currentValues = new float[9];
            setFloatValues(0.0f, 1.0f);
            setDuration(duration);
            addUpdateListener(this);
            start.getValues(startValues);
            end.getValues(endValues);
        }

        public MatrixAnimator(Matrix start, Matrix end) {
            this(start, end, 300L);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // No interpolator is set, so pct follows ValueAnimator's default easing rather than
            // elapsed time directly.
            float pct = (Float) (animation.getAnimatedValue());
            for (int i = 0; i < 9; i++) {
                currentValues[i] = startValues[i] + (endValues[i] - startValues[i]) * pct;
            }

            matrix.setValues(currentValues);
            notifyListeners();
            listener.onMatrixChange();
        }
    }

    /**
     * Static pools shared by every handler; each keeps at most 2 idle objects and creates new ones
     * when empty, so borrowing more than 2 at once still works.
     */
    public static class GeometryPool {
        private static MatrixPool matrixPool = new MatrixPool(2);

        public static Matrix obtainMatrix() {
            return matrixPool.obtain();
        }

        public static Matrix copyMatrix(Matrix m) {
            Matrix matrix = matrixPool.obtain();
            if (m != null) {
                matrix.set(m);
            }
            return matrix;
        }

        /**
         * A recycled object may be handed out again reset, so the caller must stop using it.
         */
        public static void recycleMatrix(Matrix matrix) {
            matrixPool.recycle(matrix);
        }

        private static class MatrixPool extends ObjectPool<Matrix> {
            public MatrixPool(int maxSize) {
                super(maxSize);
            }

            @Override
            protected Matrix create() {
                return new Matrix();
            }

            @Override
            protected Matrix reset(Matrix matrix) {
                matrix.reset();
                return matrix;
            }
        }

        private static RectPool rectPool = new RectPool(2);

        public static RectF obtainRect() {
            return rectPool.obtain();
        }

        public static RectF obtainRect(float left, float top, float right, float bottom) {
            RectF r = rectPool.obtain();
            r.set(left, top, right, bottom);
            return r;
        }

        public static void recycleRect(RectF rectf) {
            rectPool.recycle(rectf);
        }

        private static class RectPool extends ObjectPool<RectF> {

            public RectPool(int maxSize) {
                super(maxSize);
            }

            @Override
            protected RectF create() {
                return new RectF();
            }

            @Override
            protected RectF reset(RectF rect) {
                rect.setEmpty();
                return rect;
            }
        }

        static public float distance(float x1, float y1, float x2, float y2) {
            float dx = x1 - x2;
            float dy = y1 - y2;
            return (float) Math.sqrt(dx * dx + dy * dy);
        }

        static public float[] midpoint(float x1, float y1, float x2, float y2) {
            return new float[]{(x1 + x2) / 2.0f, (y1 + y2) / 2.0f};
        }

        /**
         * Returns the raw MSCALE entries, which equal the scale only while the matrix has no
         * rotation or skew; null gives 0, 0.
         */
        public static float[] getScale(Matrix m) {
            if (m != null) {
                float[] values = new float[9];
                m.getValues(values);
                return new float[]{values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]};
            } else {
                return new float[2];
            }
        }

        /**
         * Maps through the inverse of m, not m itself; expects one x, y pair and returns 0, 0 when
         * either argument is null.
         */
        public static float[] mapPoints(float[] pts, Matrix m) {
            if (pts != null && m != null) {
                float[] mapped = new float[2];
                Matrix matrix = GeometryPool.obtainMatrix();
                m.invert(matrix);
                matrix.mapPoints(mapped, pts);
                GeometryPool.recycleMatrix(matrix);
                return mapped;
            } else {
                return new float[2];
            }
        }
    }

    private static abstract class ObjectPool<T> {
        private Queue<T> pool;
        private int maxSize;

        public ObjectPool(int maxSize) {
            this.maxSize = maxSize;
            pool = new LinkedList<T>();
        }

        public T obtain() {
            if (pool.size() == 0) {
                return create();
            } else {
                return reset(pool.poll());
            }
        }

        /**
         * Null is ignored, and objects beyond maxSize are dropped for the garbage collector.
         */
        public void recycle(T object) {
            if (object != null) {
                if (pool.size() < maxSize) {
                    pool.offer(object);
                }
            }
        }

        protected abstract T reset(T value);

        protected abstract T create();
    }

}
