/*
 * Draws each polygon item's order number as a text label. setPathWrapperArrayList must come first:
 * it copies the items and takes the local and screen point arrays from the PolygonLayout
 * singleton. updateMatrix then maps the local points through a matrix into the screen array and
 * redraws. onDraw draws nothing until both the items and the screen points exist, and each label
 * sits at its item's point pair.
 */
package com.obtetro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.color.by.number.poly.art.puzzle.R;
import com.obtetro.layout.PolygonItem;
import com.obtetro.layout.PolygonLayout;
import com.obtetro.util.AppUtils;
import com.obtetro.util.MatrixUtils;

import java.util.ArrayList;

public class PPTextView extends View {
    private ArrayList<PolygonItem> pathWrappers;

    private TextPaint textPaint;

    //图片适配屏幕时的
    private int width;
    private int maxHeight;

    private float textScale;


    // 图片矩阵
    private Matrix matrix;

    private float[] originalPoints;
    private float[] mappedPoints;


    public PPTextView(Context context) {
        this(context, null);
    }

    public PPTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PPTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        textPaint = new TextPaint();

        // Starting label scale; updateMatrix later replaces it with the matrix's x scale.
        textScale = PolygonLayout.getInstance().getScale();

        textPaint.setColor(context.getResources().getColor(R.color.setting_title));
        textPaint.setTextSize(15);

        //Hardware layer
        setLayerType(View.LAYER_TYPE_HARDWARE,null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mappedPoints != null && pathWrappers != null) {
            drawLabels(canvas);
        }


    }


    public void setPathWrapperArrayList(ArrayList<PolygonItem> pathWrapperArrayList) {
        if (matrix == null) {
            matrix = new Matrix();
        }
        matrix.reset();

        if (pathWrappers == null) {
            pathWrappers = new ArrayList<>();
        }
        pathWrappers.clear();
        pathWrappers.addAll(pathWrapperArrayList);

        //屏幕宽度与可绘制的最大高度
        width = AppUtils.getScreenWidth(getContext());
        // Vertical limit for labels is the screen height less 100dp, so on a 1920px screen at 3x
        // density any label below y 1620 is skipped.
        maxHeight = AppUtils.getScreenHeight(getContext()) - AppUtils.dpToPx(100);

        //初始化 originalPoints 与 mappedPoints
        originalPoints = PolygonLayout.getInstance().getLocalPoints();
        mappedPoints = PolygonLayout.getInstance().getScreenPoints();

        // 初始化缩放比例
        matrix.postScale(PolygonLayout.getInstance().getScale(), PolygonLayout.getInstance().getScale());
    }

    public void setPathMatrix(Matrix targetMatrix){
        if(matrix==null){
            matrix = new Matrix();
        }
        matrix.set(targetMatrix);

        // Only requests a redraw; label positions come from mappedPoints, which change only in
        // updateMatrix.
        invalidate();
    }

    private void drawLabels(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);

        int pNum = pathWrappers.size();

        for(int i = 0; i < pNum; ++i){

            if(pathWrappers.get(i).isClicked()){
                continue;
            }

            // Points are stored as x,y pairs, so item i uses entries 2i and 2i+1. A label whose
            // anchor falls off screen is skipped, e.g. x 1100 when width is 1080.
            if(mappedPoints[2*i] < 0 || mappedPoints[2*i]>width || mappedPoints[2*i+1] > maxHeight || mappedPoints[2*i+1] < 0){
                continue;
            }

            // Item 0 with patternTextSize 10 at scale 2 gets a 20px number.
            textPaint.setTextSize(pathWrappers.get(i).getPatternTextSize() * textScale);

            canvas.drawText(pathWrappers.get(i).getOrder() + "" ,  mappedPoints[2*i], mappedPoints[2*i+1], textPaint);
        }
    }

    /**
     * With pathWrappers null, onDraw draws nothing until setPathWrapperArrayList builds a new
     * list.
     */
    public void clear(){
        this.pathWrappers.clear();
        this.pathWrappers = null;
    }

    public void updateMatrix(Matrix matrix){

        // mappedPoints is set only by setPathWrapperArrayList, which also creates the matrix, so
        // this guard keeps this.matrix from being null below.
        if(mappedPoints == null || originalPoints == null){
            return;
        }

        this.matrix.set(matrix);

        textScale = MatrixUtils.getScaleX(this.matrix);

        this.matrix.mapPoints(mappedPoints, originalPoints);

        invalidate();
    }
}
