/*
 * Animates a set of polygon pieces on a SurfaceView by drawing one more piece each frame in a
 * given fill order, then holding the finished picture before starting over.
 * setPathWrapperArrayList sorts the pieces and rebuilds each drawn path at the layout's scale, and
 * setFillOrderArrayList supplies the order to reveal them in. Once the surface exists, a
 * DrawThread locks the canvas about every 16 ms, scales it by the factor surfaceChanged took from
 * the surface width, fills the background and draws the revealed range. The volatile running flag,
 * shared by the UI thread and DrawThread, is what ends the loop.
 */
package com.obtetro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obtetro.layout.PolygonItem;
import com.obtetro.layout.PolygonLayout;
import com.obtetro.util.AppUtils;
import com.obtetro.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;

public class PolygonSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private  final String tag = getClass().getSimpleName();
    private SurfaceHolder holder;
    /**
     * Read by DrawThread on every pass, so a write from the UI thread stops the loop after the
     * frame in progress.
     */
    private volatile boolean running;
    private DrawThread drawThread;

    /**
     * Count of fill-order entries drawn on the next frame; it runs from 0 to one past the list
     * size.
     */
    private int frameIndex;
    private float scale = 1;
    private Paint paint;
    /**
     * Frames drawn so far with the finished picture on show.
     */
    private int loopCount;

    private int bgColor;
    private ArrayList<PolygonItem> pathWrappers;
    private Matrix matrix;
    private ArrayList<Integer> fillOrder;

    public PolygonSurfaceView(Context context) {
        this(context, null);
    }

    public PolygonSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public PolygonSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resetState();
        holder = getHolder();
        // The screen stays on while this surface is shown.
        holder.setKeepScreenOn(true);
        holder.addCallback(this);
    }

    private void resetState() {
        frameIndex = 0;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        loopCount = 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtils.logError(tag,"surfaceCreated");
        // A new DrawThread starts on each surface creation; frameIndex is not reset, so the
        // animation picks up where it was.
        running = true;
        drawThread=new DrawThread();
        drawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // A zero width leaves the previous scale in place.
        LogUtils.logError(tag,"surfaceChanged");
        /**
         * 处理surfaceview 分屏与全屏缩放的比例问题,按屏幕宽度处理
         */
        if (width != 0) {
            //小于实际屏幕，分屏或画中画
            if (width < AppUtils.getScreenWidth(getContext())) {
                // A surface narrower than the screen scales down. For example, width 540 on a
                // 1080 screen gives 0.5. A full-width surface draws at 1.
                scale = (float) width / AppUtils.getScreenWidth(getContext());
            } else {
                scale = 1;
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The draw thread finishes the frame in progress and leaves its loop before the surface
        // goes.
        running = false;
        try {
            // Blocks the calling thread until DrawThread has posted its last frame and returned.
            drawThread.join();
        } catch (InterruptedException e) {
            LogUtils.logError(tag, e.getMessage());
        }
        LogUtils.logError(tag,"surfaceDestroyed");
    }


    @Override
    public boolean performClick() {
        super.performClick();
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event is consumed and counted as a click.
        performClick();
        return true;
    }

    /**
     * Draws fill-order positions from startIndex up to, but not including, stopIndex. Each entry
     * is a piece's SVG index, its position in pathWrappers.
     */
    private void drawRange(Canvas canvas, int startIndex, int stopIndex) {
        for (int i = startIndex; i < stopIndex; i++) {
            int index = fillOrder.get(i);
            //如果使用渐变，设置渐变矩阵
            if (pathWrappers.get(index).isUsesGradient()) {
                // The gradient gets the same matrix the paths were built with, so it lines up with
                // the scaled shape.
                pathWrappers.get(index).getGradient().setLocalMatrix(matrix);
                paint.setShader(pathWrappers.get(index).getGradient());
            }
            //绘制颜色
            else {
                paint.setShader(null);
                paint.setColor(pathWrappers.get(index).getColor());
            }

            // Draws the path built in setPathWrapperArrayList, not the raw fill path.
            canvas.drawPath(pathWrappers.get(index).getPath(), paint);
        }
    }

    public void setDrawPolygon(boolean drawPolygon) {
        // Setting false ends the running DrawThread; setting true does not start a thread that has
        // already exited.
        this.running = drawPolygon;
    }

    public void setPathWrapperArrayList(ArrayList<PolygonItem> arrayList) {
        // The list is copied so sorting does not reorder the caller's list; the PolygonItem
        // objects themselves are shared.
        pathWrappers = new ArrayList<PolygonItem>();
        pathWrappers.addAll(arrayList);
        // Sorted by SVG index, the value each fill-order entry holds.
        Collections.sort(pathWrappers, (a, b) -> a.getIndex() - b.getIndex());

        matrix = new Matrix();

        matrix.postScale(PolygonLayout.getInstance().getScale(), PolygonLayout.getInstance().getScale());
        matrix.postTranslate(0, 0);

        for (int i = 0; i < pathWrappers.size(); i++) {
            // Each item's drawn path is cleared and refilled from its fill path at the layout
            // scale.
            pathWrappers.get(i).getPath().reset();
            pathWrappers.get(i).getFillPath().transform(matrix, pathWrappers.get(i).getPath());
        }
    }

    public void setFillOrderArrayList(ArrayList<Integer> arrayList) {
        // Kept by reference; the entries must be valid positions in pathWrappers.
        this.fillOrder = arrayList;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    class DrawThread extends Thread {
        public void run() {
            while (running) {
                // The lock is this thread object itself.
                synchronized (this) {//获得同步锁
                    Canvas canvas = holder.lockCanvas();//获得画布
                    try {
                        // The sleep happens while the canvas is locked and sets the frame pace to
                        // roughly 60 per second.
                        Thread.sleep(16);//睡眠16毫秒
                        canvas.save();//保存当前的画板状态
                        canvas.scale(scale, scale);
                        canvas.drawColor(bgColor);//填充背景颜色
                        if (pathWrappers != null && fillOrder != null) {
                            if (frameIndex <= fillOrder.size()) {
                                // With frameIndex 0 nothing but the background is drawn; at
                                // fillOrder.size() every piece is drawn and frameIndex moves one
                                // past the end.
                                drawRange(canvas, 0, frameIndex);
                                frameIndex++;
                            } else {
                                // loopCount goes 0 to 100 here, which is 101 frames, and one more
                                // frame in the else branch resets both counters, so the full
                                // picture stays up for 102 frames before the reveal restarts.
                                if (loopCount <= 100) {
                                    drawRange(canvas, 0, fillOrder.size());
                                    loopCount++;
                                } else {
                                    drawRange(canvas, 0, fillOrder.size());
                                    frameIndex = 0;
                                    loopCount = 0;
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logError("cjy==", e.getMessage());
                    } finally {
                        // Only a canvas obtained from lockCanvas is restored and posted.
                        if (canvas != null) {
                            canvas.restore();//恢复之前的画板状态
                            holder.unlockCanvasAndPost(canvas);//解除画布锁定并提交画的内容
                        }
                    }
                }
            }
        }
    }
}
