/*
 * Draws a polygon colouring puzzle and renders the same pieces off screen for saving and sharing.
 * On screen, unfilled pieces get an outline, filled pieces get a solid colour or a gradient, drag
 * hints are shaded, and an optional white overlay path can be faded out. setPathWrapperArrayList
 * must run first: it copies the pieces, indexes them by order key, builds the base matrix from
 * PolygonLayout and creates a gesture handler whose callback, refreshPaths, re-projects every
 * piece and redraws. focusPolygon and fitToScreen animate that handler. Off screen, saveWork
 * stores a thumbnail and the click list, getAlbumBitmap paints a captioned picture, and
 * startVideoExport encodes an MP4 on a worker thread.
 */
package com.obtetro.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Environment;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.color.by.number.poly.art.puzzle.R;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obtetro.activity.MainActivity;
import com.obtetro.component.TypefaceManager;
import com.obtetro.dbflow.UserWorkModel;
import com.obtetro.encoder.EncodeCallback;
import com.obtetro.encoder.VideoEncoder;
import com.obtetro.gesture.MatrixGestureHandler;
import com.obtetro.layout.PolygonItem;
import com.obtetro.layout.PolygonLayout;
import com.obtetro.util.AppUtils;
import com.obtetro.util.BitmapUtils;
import com.obtetro.util.LogUtils;
import com.obtetro.util.MatrixUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PPView extends View {
    /**
     * fillPaint is shared by on-screen, thumbnail and video drawing, so each use sets its shader,
     * or clears it and sets a colour, before every piece. strokePaint outlines unfilled pieces,
     * and saveWork narrows its width for the thumbnail before restoring 4 px.
     */
    private Paint hintPaint, fillPaint, fadePaint,albumPaint,strokePaint;
    /**
     * While set through setSave, every touch is consumed and nothing reaches the gesture handler.
     */
    private boolean saving;
    private Bitmap albumBitmap,thumbnailBitmap;
    private MatrixGestureHandler gestureManager;
    /**
     * pathMatrix maps fill-path coordinates to the screen and is handed to the gesture handler,
     * which changes it in place. zoomMatrix is scratch space for focusPolygon to preview a zoom
     * without touching pathMatrix.
     */
    private Matrix pathMatrix,zoomMatrix;
    /**
     * pathWrappers keeps the order it was given. pathWrapperMap indexes the same items by
     * getOrder(), and where two items share an order key the later one wins.
     */
    private ArrayList<PolygonItem> pathWrappers;
    private HashMap<Integer,PolygonItem> pathWrapperMap;
    /**
     * The click record: setClickSquareList appends to it, the video replays it in sequence, and
     * saveWork stores it as JSON.
     */
    private ArrayList<Integer> clickSquareIds;
    /**
     * Held by reference, not copied, so a later change by the caller shows at the next redraw.
     */
    private ArrayList<Integer> dragPolygonIds;
    private ValueAnimator fadeAnimator;
    private int fadeAlpha,canvasWidth, canvasHeight;
    private Path animationPath;
    private String videoName,thumbnailName,svgFileName;
    /**
     * Frame counter for the click-replay and hold phases of the video; it restarts at 0 between
     * the two replays.
     */
    private int animStep = 0;
    private VideoEncoder videoEncoder;
    private boolean offline;
    private Matrix scaleMatrix;
    private ArrayList<String> frameNames;
    /**
     * Maps a frame index to a decoded, frame-sized image. A soft reference lets the runtime
     * reclaim an image under memory pressure, so each read checks get() for null.
     */
    private HashMap<Integer,SoftReference<Bitmap>> frameCache;
    /**
     * Counts the opening video frames that show the whole picture. Once it reaches 32, the replay
     * phases begin.
     */
    private int introFrame;
    /**
     * Set for 300 ms by focusPolygon so that a second request during a running zoom is dropped.
     */
    private boolean animating;
    /**
     * scale and the translations are per-call results of focusPolygon. centerX and centerY are
     * half the canvas size and serve as the pivot of every animated zoom.
     */
    private float scale,translateX,translateY,centerX,centerY;
    private RectF pathBounds,mappedBounds;
    private int screenWidth,screenHeight;
    /**
     * Both start as the same activity. releaseResources clears only callbackActivity, which stops
     * completion and share callbacks, while refreshPaths still calls hostActivity.
     */
    private MainActivity callbackActivity,hostActivity;
    private boolean finished;
    /**
     * loopCount is 0 during the first replay and its short hold, and 1 during the second replay
     * and its long hold.
     */
    private int loopCount,frameWidth,frameHeight;
    private int frameIndex = 0;

    public PPView(Context context) {
        this(context, null);
    }

    public PPView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PPView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context must be a MainActivity. Any other context makes this cast throw
        // ClassCastException, so the view cannot be built from a plain Context.
        hostActivity = (MainActivity) context;
        strokePaint = new Paint();
        strokePaint.setColor(context.getResources().getColor(R.color.setting_title));
        strokePaint.setStrokeWidth(4.0f);
        strokePaint.setStyle(Paint.Style.STROKE);

        hintPaint = new Paint();
        hintPaint.setColor(context.getResources().getColor(R.color.hint_area_color));
        // 38 of 255 is about 15% opacity, so hint areas only tint what lies under them.
        hintPaint.setAlpha(38);
        hintPaint.setStyle(Paint.Style.FILL);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fadePaint = new Paint();
        fadePaint.setColor(Color.WHITE);
        fadePaint.setStyle(Paint.Style.FILL);
        clickSquareIds = new ArrayList<>();
        callbackActivity = hostActivity;
        screenWidth = AppUtils.getScreenWidth(context);
        screenHeight = AppUtils.getScreenHeight(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before setPathWrapperArrayList runs or after releaseResources has
        // nulled the list.
        if (pathWrappers != null) {
            drawPaths(canvas);
        }
    }



    /**
     * index is an order key and must exist in pathWrapperMap. The call is ignored until
     * setPathWrapperArrayList has run, and for the 300 ms of the previous focus animation.
     */
    public void focusPolygon(int index) {
        if (gestureManager != null && !animating) {
            animating = true;
            // Below the minimum piece scale, zoom up to exactly that scale. Example: threshold
            // 2, current 0.5 gives a factor of 4.
            scale = MatrixUtils.getScaleX(pathMatrix) <= PolygonLayout.getInstance().getMinPieceScale() ? PolygonLayout.getInstance().getMinPieceScale() / MatrixUtils.getScaleX(pathMatrix) : 1.0f;
            Path path = pathWrapperMap.get(index).getFillPath();
            if(pathBounds == null){
                pathBounds = new RectF();
            }
            // The bounds are in fill-path coordinates, before any matrix. The true flag asks for
            // exact bounds rather than control-point bounds.
            path.computeBounds(pathBounds,true);
            if(zoomMatrix == null){
                zoomMatrix = new Matrix();
            }
            if(mappedBounds == null){
                mappedBounds = new RectF();
            }
            zoomMatrix.reset();
            // The zoom is previewed on a copy of the current matrix, so the bounds test sees where
            // the piece would land after scaling.
            zoomMatrix.set(pathMatrix);
            if(scale != 1.0f){
                zoomMatrix.postScale(scale,scale,centerX,centerY);
            }
            zoomMatrix.mapRect(mappedBounds,pathBounds);
            // If the zoomed piece crosses an edge tested here, the pan moves its centre to the
            // pivot. Example: a mapped centre of (900, 700) with a pivot of (540, 540) gives a pan
            // of (-360, -160).
            if(mappedBounds.left < 0 || mappedBounds.right > screenWidth || mappedBounds.top < 0 || mappedBounds.bottom > screenWidth + PolygonLayout.getInstance().getVerticalOffset()){
                translateX = centerX - mappedBounds.centerX();
                translateY = centerY - mappedBounds.centerY();
            }else{
                translateX = 0.0f;
                translateY = 0.0f;
            }
            // No animation is started when neither scale nor position would change.
            if (scale != 1.0f || translateX != 0.0f || translateY != 0.0f){
                gestureManager.animateTo(scale, translateX,translateY,centerX,centerY, 300L);
            }
            // The guard is cleared by a posted runnable after 300 ms, whether or not an animation
            // was started.
            postDelayed(() -> animating = false, 300L);
        }
    }

    /**
     * The incoming list is copied, but the PolygonItem objects are shared with the caller, and
     * their paths are changed in place later.
     */
    public void setPathWrapperArrayList(ArrayList<PolygonItem> pathWrappers) {
        if (pathMatrix == null) {
            pathMatrix = new Matrix();
        }
        // Resetting first keeps repeated calls from stacking the base scale and offset onto an
        // earlier transform.
        pathMatrix.reset();
        if (this.pathWrappers == null) {
            this.pathWrappers = new ArrayList<>();
        }
        this.pathWrappers.clear();
        this.pathWrappers.addAll(pathWrappers);
        canvasWidth = PolygonLayout.getInstance().getBaseWidth();
        canvasHeight = PolygonLayout.getInstance().getCurrentWidth();
        // Integer division happens before the float conversion. Example: a base width of 1081
        // gives 540, not 540.5.
        centerX = canvasWidth/2;
        centerY = canvasHeight/2;
        if(pathWrapperMap == null){
            pathWrapperMap = new HashMap<>(this.pathWrappers.size());
        }
        pathWrapperMap.clear();
        for(int i = 0; i < this.pathWrappers.size(); i++){
            pathWrapperMap.put(this.pathWrappers.get(i).getOrder(),this.pathWrappers.get(i));
        }
        // Scale is applied before translate, so the vertical offset is in screen pixels and is not
        // multiplied by the scale.
        pathMatrix.postScale(PolygonLayout.getInstance().getScale(),PolygonLayout.getInstance().getScale());
        pathMatrix.postTranslate(0,PolygonLayout.getInstance().getVerticalOffset());
        // Each call replaces the handler, and the previous one stops driving this view. The
        // handler edits pathMatrix directly and calls refreshPaths after each change.
        gestureManager = new MatrixGestureHandler(pathMatrix, getContext(),
                        canvasWidth, canvasHeight,
                        PolygonLayout.getInstance().getMaxScale(),
                        PolygonLayout.getInstance().getScale(),
                        0.0f,PolygonLayout.getInstance().getVerticalOffset(),
                        () -> refreshPaths(),PolygonLayout.getInstance().getScale());

        invalidate();
    }

    private void refreshPaths() {
        // After releaseResources a touch cancelled at detach, or a running animation, moves nothing.
        if (pathWrappers == null) {
            return;
        }
        for (int i = 0; i < pathWrappers.size(); i++) {
            // Each screen path is rebuilt from its fill path every time, so successive gestures
            // never compound their transforms.
            pathWrappers.get(i).getPath().reset();
            pathWrappers.get(i).getFillPath().transform(pathMatrix, pathWrappers.get(i).getPath());
            pathWrapperMap.put(pathWrappers.get(i).getOrder(),pathWrappers.get(i));
        }
        // The host updates its text after every gesture or animation step, so this runs at gesture
        // frequency.
        hostActivity.refreshTextView();
        invalidate();
    }

    public MatrixGestureHandler getGestureManager() {
        return gestureManager;
    }

    public void setFinish(boolean finished){
        this.finished = finished;
    }

    /**
     * Marks the work finished for saveWork, animates back to base scale if zoomed, and always
     * starts the host's completion animation.
     */
    public void fitToScreen() {
        //重置矩阵
        finished = true;
        // Compared by exact float equality, so even a tiny drift in scale counts as zoomed.
        float baseScale = PolygonLayout.getInstance().getScale();
        float currentScale = MatrixUtils.getScaleX(pathMatrix);
        // Only a scale difference triggers the reset. A view that is panned at base scale is left
        // where it is, but the completion animation still starts.
        if (baseScale != currentScale) {
            // Example: a base scale of 2 and a current scale of 4 give 0.5, halving the size back
            // to the base.
            float scale = baseScale / currentScale;
            // getWidth() / 2 is integer division. The result measures how far the matrix origin
            // sits from the view centre.
            float translateX = getWidth() / 2 - MatrixUtils.getTranslateX(pathMatrix);
            float translateY = getHeight() / 2 - MatrixUtils.getTranslateY(pathMatrix);
            if (gestureManager != null && (scale != 1.0f || translateX != 0.0f || translateY != 0.0f)) {
                gestureManager.animateTo(scale, translateX, translateY,centerX,centerY, 500L);
            }
        }
        // Runs even when no reset animation was started.
        if (callbackActivity != null) {
            callbackActivity.startCompletionAnimation();
        }
    }

    private void drawPaths(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        // Layers are painted bottom to top: hint tints, then outlines of unfilled pieces, then
        // fills of clicked pieces, then the fade overlay.
        if(dragPolygonIds != null){
            for(int i = 0; i < dragPolygonIds.size(); i++){
                // Drag ids that have no piece in the map are skipped rather than drawn.
                if(pathWrapperMap.get(dragPolygonIds.get(i)) != null){
                    canvas.drawPath(pathWrapperMap.get(dragPolygonIds.get(i)).getPath(), hintPaint);
                }
            }
        }
        for (int i = 0; i < pathWrappers.size(); i++) {
            if (pathWrappers.get(i).getPath() != null && !pathWrappers.get(i).isClicked()) {
                canvas.drawPath(pathWrappers.get(i).getPath(), strokePaint);
            }
        }
        for (int i = 0; i < pathWrappers.size(); i++) {
            if (pathWrappers.get(i).getPath() != null && pathWrappers.get(i).isClicked()) {
                if (pathWrappers.get(i).isUsesGradient()) {
                    // The gradient is defined in fill-path space, so it receives the same matrix
                    // as the path to stay aligned while zooming and panning.
                    pathWrappers.get(i).getGradient().setLocalMatrix(pathMatrix);
                    fillPaint.setShader(pathWrappers.get(i).getGradient());
                } else {
                    fillPaint.setShader(null);
                    // getColor is drawn as an ARGB colour.
                    fillPaint.setColor(pathWrappers.get(i).getColor());
                }
                canvas.drawPath(pathWrappers.get(i).getPath(), fillPaint);
            }
        }
        if(animationPath != null){
            canvas.drawPath(animationPath,fadePaint);
        }
    }

    public void startFadeAnimation(){
        if(animationPath != null && fadePaint != null){
            // Built once and reused. Its end listener clears animationPath, so each later fade
            // needs a new path from setAnimationPath first.
            if(fadeAnimator == null){
                fadeAnimator = ValueAnimator.ofInt(255,0);
                fadeAnimator.setDuration(300);
                fadeAnimator.setRepeatCount(0);
                fadeAnimator.addUpdateListener(this::onFadeUpdate);
                fadeAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animationPath = null;
                        invalidate();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
            fadeAnimator.start();
        }
    }

    private void onFadeUpdate(ValueAnimator animation) {
        // Alpha comes from the fraction, not from the animated int. Example: a fraction of 0.5
        // gives Math.round(127.5), which is 128.
        fadeAlpha = Math.round(255 * (1.0f - animation.getAnimatedFraction()));
        fadePaint.setAlpha(fadeAlpha);
        invalidate();
    }

    public void setSave(boolean save) {
        this.saving = save;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (saving) {
            return true;
        }
        // Until a puzzle is loaded there is no handler, so the event falls through to performClick
        // and is reported as unhandled.
        if (gestureManager != null) {
            gestureManager.onTouchEvent(event);
            return true;
        }
        performClick();
        return false;
    }

    public void setDragPolygonIdList(ArrayList<Integer> dragPolygonIds) {
        this.dragPolygonIds = dragPolygonIds;
        invalidate();
    }

    public ArrayList<Integer> getClickSquareList() {
        return clickSquareIds;
    }

    public void setClickSquareList(ArrayList<Integer> clickSquareIds) {
        // Appends rather than replaces, so calling this twice duplicates the click history. A null
        // argument is ignored.
        if (clickSquareIds != null && this.clickSquareIds != null) {
            this.clickSquareIds.addAll(clickSquareIds);
        }
    }

    public ArrayList<PolygonItem> getPathWrapperArrayList() {
        return pathWrappers;
    }

    public HashMap<Integer,PolygonItem> getPathWrapperHashMap(){
        return pathWrapperMap;
    }

    public Matrix getPathMatrix(){
        return pathMatrix;
    }

    public void startVideoExport(){
        scaleMatrix = new Matrix();
        // Frames are 1000 px wide. The height is set just below from the picture's row and column
        // counts.
        frameWidth = 1000;
        frameHeight = 1000;
        if(videoName == null || TextUtils.isEmpty(videoName)){
            videoName = "polyArt";
        }
        // The picture's own ratio: 20 columns and 10 rows give 1000 * 10 / 20 = 500.
        frameHeight = frameHeight * PolygonLayout.getInstance().getRows() / PolygonLayout.getInstance().getColumns();
        // Maps the column count onto the 1000 px frame width. Example: 20 columns give 50 px per
        // unit.
        float scale = frameWidth / (float)PolygonLayout.getInstance().getColumns();
        scaleMatrix.postScale(scale,scale);
        // Each export starts with an empty cache and with all phase counters at zero.
        frameCache = new HashMap<>();
        introFrame = 0;
        animStep = 0;
        frameIndex = 0;
        loopCount = 0;
        // The worker thread reads and writes this view's fields, including the counters, the
        // cache, fillPaint and the pieces' clip paths, without any locking.
        new VideoExportThread().start();
    }

    private Bitmap loadFrameBitmap(int frameIndex){
        Bitmap bitmap = BitmapUtils.loadScaledBitmap(getContext(),frameNames.get(frameIndex),frameWidth);
        // If a frame image fails to load, the image of the last name is used in its place.
        if(bitmap == null){
            bitmap = BitmapUtils.loadScaledBitmap(getContext(),frameNames.get(frameNames.size() - 1),frameWidth);
        }
        Bitmap dstBitmap = scaleToFrame(bitmap);
        // Stores the image under the requested index so that later frames can reuse it.
        frameCache.put(frameIndex,new SoftReference<>(dstBitmap));
        return dstBitmap;
    }

    /**
     * Scales a frame image to frameWidth x frameHeight.
     */
    private Bitmap scaleToFrame(Bitmap bitmap){
        Bitmap dstBitmap;
        // Both branches give a frameWidth x frameHeight result. Example: a 500x500 image going
        // into a 1000x500 frame takes the matrix branch with scaleX 2 and scaleY 1.
        if(bitmap.getWidth() > frameWidth){
            dstBitmap = Bitmap.createScaledBitmap(bitmap,frameWidth,frameHeight,true);
        }else{
            Matrix scaleMatrix = new Matrix();
            float scaleX = frameWidth / (float)bitmap.getWidth();
            float scaleY = frameHeight / (float)bitmap.getHeight();
            scaleMatrix.postScale(scaleX,scaleY);
            dstBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),scaleMatrix,true);
        }
        return dstBitmap;
    }


    class VideoExportThread extends Thread{
        @Override
        public void run() {
            // Names frame1 to frame29 are built only on the first export. Every export preloads
            // them under keys 0 to 28, and images that fail to load are left out of the cache.
            if (frameNames == null) {
                frameNames = new ArrayList<>();
                for (int i = 1; i < 30; i++) {
                    frameNames.add("frame" + i);
                }
            }
            for (int i = 0; i < frameNames.size(); i++) {
                Bitmap bitmap = BitmapUtils.loadScaledBitmap(getContext(), frameNames.get(i), frameWidth);
                if (bitmap != null) {
                    Bitmap dstBitmap = scaleToFrame(bitmap);
                    frameCache.put(i, new SoftReference<>(dstBitmap));
                }
            }

            // Local name with the extension. The field keeps the bare name, which saveWork also
            // uses.
            String videoName = PPView.this.videoName + ".mp4";
            // Shadows the field too: sorted by SVG index, so each replayed entry is a position here.
            ArrayList<PolygonItem> pathWrappers = new ArrayList<>(PPView.this.pathWrappers);
            Collections.sort(pathWrappers, (a, b) -> a.getIndex() - b.getIndex());
            loopCount = 0;
            // The file goes in a folder under external storage, so storage permission is needed
            // before writing it.
            File dstVideoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Poly Art/", videoName);
            // The encoder calls onDraw once per output frame, and the counters below decide which
            // phase each frame belongs to.
            videoEncoder = new VideoEncoder(new EncodeCallback() {
                @Override
                public void onDraw(Canvas canvas) {
                    canvas.drawColor(Color.WHITE);
                    // The opening frames paint every piece, whether or not it was clicked, so the
                    // video starts on the finished picture.
                    if (introFrame < 32) {
                        for (int i = 0; i < pathWrappers.size(); i++) {
                            pathWrappers.get(i).getClipPath().reset();
                            pathWrappers.get(i).getFillPath().transform(scaleMatrix, pathWrappers.get(i).getClipPath());
                            if (pathWrappers.get(i).isUsesGradient()) {
                                pathWrappers.get(i).getGradient().setLocalMatrix(scaleMatrix);
                                fillPaint.setShader(pathWrappers.get(i).getGradient());
                            } else {
                                fillPaint.setShader(null);
                                fillPaint.setColor(pathWrappers.get(i).getColor());
                            }
                            canvas.drawPath(pathWrappers.get(i).getClipPath(), fillPaint);
                        }
                        introFrame++;
                    } else {
                        // This test comes before the loopCount check, so resetting animStep to 0
                        // below makes the click replay run a second time. Entries are SVG
                        // indices, positions in the sorted copy above.
                        if (animStep <= clickSquareIds.size()) {
                            // Frame k paints the first k recorded clicks, so pieces appear one per
                            // frame. Frame 0 shows only white.
                            for (int i = 0; i < animStep; i++) {
                                int order = clickSquareIds.get(i);
                                pathWrappers.get(order).getClipPath().reset();
                                pathWrappers.get(order).getFillPath().transform(scaleMatrix, pathWrappers.get(order).getClipPath());
                                if (pathWrappers.get(order).isUsesGradient()) {
                                    pathWrappers.get(order).getGradient().setLocalMatrix(scaleMatrix);
                                    fillPaint.setShader(pathWrappers.get(order).getGradient());
                                } else {
                                    fillPaint.setShader(null);
                                    fillPaint.setColor(pathWrappers.get(order).getColor());
                                }
                                canvas.drawPath(pathWrappers.get(order).getClipPath(), fillPaint);
                            }
                            animStep++;
                        } else {
                            if (loopCount < 1) {
                                // Holds the fully coloured picture for about 16 frames. Example:
                                // with 10 clicks, replay frames run with animStep 0 to 10, the
                                // hold covers 11 to 25, and at 26 a blank frame resets animStep
                                // for the second pass.
                                if (animStep < clickSquareIds.size() + 32/2) {
                                    for (int i = 0; i < clickSquareIds.size(); i++) {
                                        int order = clickSquareIds.get(i);
                                        pathWrappers.get(order).getClipPath().reset();
                                        pathWrappers.get(order).getFillPath().transform(scaleMatrix, pathWrappers.get(order).getClipPath());
                                        if (pathWrappers.get(order).isUsesGradient()) {
                                            pathWrappers.get(order).getGradient().setLocalMatrix(scaleMatrix);
                                            fillPaint.setShader(pathWrappers.get(order).getGradient());
                                        } else {
                                            fillPaint.setShader(null);
                                            fillPaint.setColor(pathWrappers.get(order).getColor());
                                        }
                                        canvas.drawPath(pathWrappers.get(order).getClipPath(), fillPaint);
                                    }
                                    animStep++;
                                } else {
                                    loopCount++;
                                    animStep = 0;
                                }
                            } else {
                                // The second hold lasts about 32 frames. With 10 clicks it covers
                                // animStep 11 to 41, and the image sequence starts at 42.
                                if (animStep < clickSquareIds.size() + 32) {
                                    for (int i = 0; i < clickSquareIds.size(); i++) {
                                        int order = clickSquareIds.get(i);
                                        pathWrappers.get(order).getClipPath().reset();
                                        pathWrappers.get(order).getFillPath().transform(scaleMatrix, pathWrappers.get(order).getClipPath());
                                        if (pathWrappers.get(order).isUsesGradient()) {
                                            pathWrappers.get(order).getGradient().setLocalMatrix(scaleMatrix);
                                            fillPaint.setShader(pathWrappers.get(order).getGradient());
                                        } else {
                                            fillPaint.setShader(null);
                                            fillPaint.setColor(pathWrappers.get(order).getColor());
                                        }
                                        canvas.drawPath(pathWrappers.get(order).getClipPath(), fillPaint);
                                    }
                                    animStep++;
                                } else {
                                    // Plays cached images 0 to size-2, reloading any whose soft
                                    // reference was cleared or that failed to preload. Once the
                                    // last index is reached, that image repeats on every later
                                    // frame until the encoder stops.
                                    if (frameCache.size() > 0) {
                                        if (frameIndex < frameCache.size() - 1) {
                                            if(frameCache.get(frameIndex) != null && frameCache.get(frameIndex).get() != null){
                                                canvas.drawBitmap(frameCache.get(frameIndex).get(),0,0,null);
                                                frameIndex++;
                                            }else{
                                                Bitmap frameBitmap = loadFrameBitmap(frameIndex);
                                                frameCache.put(frameIndex,new SoftReference<>(frameBitmap));
                                                canvas.drawBitmap(frameBitmap,0,0,null);
                                                frameIndex++;
                                            }
                                        } else {
                                            if(frameCache.get(frameCache.size() - 1) != null && frameCache.get(frameCache.size() - 1).get() != null){
                                                canvas.drawBitmap(frameCache.get(frameIndex).get(),0,0,null);
                                            }else{
                                                Bitmap frameBitmap = loadFrameBitmap(frameCache.size() - 1);
                                                frameCache.put(frameCache.size() - 1,new SoftReference<>(frameBitmap));
                                                canvas.drawBitmap(frameBitmap,0,0,null);
                                            }

                                        }
                                    } else {
                                        // With an empty cache, the current image is loaded on each
                                        // frame without advancing frameIndex, and a failed load
                                        // leaves only the white background.
                                        Bitmap bitmap = BitmapUtils.loadScaledBitmap(getContext(), frameNames.get(frameIndex),frameWidth);
                                        if (bitmap != null) {
                                            Bitmap dstBitmap = scaleToFrame(bitmap);
                                            frameCache.put(frameIndex, new SoftReference<>(dstBitmap));
                                            canvas.drawBitmap(dstBitmap, 0, 0, null);
                                        }
                                    }

                                }
                            }

                        }
                    }
                }

                @Override
                public void onComplete() {
                    // Lets the host start sharing the finished file.
                    LogUtils.logError("ad==", "onSuccess");
                    if (callbackActivity != null) {
                        callbackActivity.prepareShareVideo();
                    }
                }

                @Override
                public void onError(String errMsg) {
                    LogUtils.logError("ad==", "onError==" + errMsg);
                    if (callbackActivity != null) {
                        // On failure the host receives only a no-op notification, and the message
                        // is logged.
                        callbackActivity.noOpCallback();
                    }
                }
            }, 2, 32);
            if (dstVideoFile.exists()) {
                // An earlier export with the same name is removed before encoding.
                dstVideoFile.delete();
            }
            // The sum divided by 32 is integer division, done before 5.0f is added. Example: 100
            // clicks and 29 frame names give 129 / 32 = 4, so 9.0 seconds.
            float duration = (clickSquareIds.size() + frameNames.size()) / 32 + 5.0f;
            videoEncoder.encode(duration, frameWidth, frameHeight, dstVideoFile.getAbsolutePath());
        }
    }

    public void saveWork() {
        try {
            // A square thumbnail half the screen wide, less 10 dp. Example: a 1080 px screen at
            // density 3 gives (1080 - 30) / 2 = 525.
            int thumbnailWidth = (AppUtils.getScreenWidth(getContext()) - AppUtils.dpToPx(10.0f)) / 2;
            thumbnailBitmap = Bitmap.createBitmap(thumbnailWidth, thumbnailWidth, Bitmap.Config.ARGB_8888);
            Matrix scaleMatrix = new Matrix();
            float scale = thumbnailWidth / (float) PolygonLayout.getInstance().getColumns();
            scaleMatrix.postScale(scale, scale);
            // The screen-to-thumbnail ratio uses integer division. Example: 1080 / 525 = 2 gives a
            // 2 px stroke. The width goes back to 4 px after drawing.
            strokePaint.setStrokeWidth(4.0f / (AppUtils.getScreenWidth(getContext()) / thumbnailWidth));
            Canvas canvas = new Canvas(thumbnailBitmap);
            for (int i = 0; i < pathWrappers.size(); i++) {
                pathWrappers.get(i).getClipPath().reset();
                pathWrappers.get(i).getFillPath().transform(scaleMatrix, pathWrappers.get(i).getClipPath());
                // Clicked pieces are filled and the rest are outlined, matching the on-screen look
                // without hints or overlay.
                if (pathWrappers.get(i).isClicked()) {
                    if (pathWrappers.get(i).isUsesGradient()) {
                        pathWrappers.get(i).getGradient().setLocalMatrix(scaleMatrix);
                        fillPaint.setShader(pathWrappers.get(i).getGradient());
                    } else {
                        fillPaint.setShader(null);
                        fillPaint.setColor(pathWrappers.get(i).getColor());
                    }
                    canvas.drawPath(pathWrappers.get(i).getClipPath(), fillPaint);
                } else {
                    canvas.drawPath(pathWrappers.get(i).getClipPath(), strokePaint);
                }
            }
            strokePaint.setStrokeWidth(4.0f);

            // The thumbnail file name is the work name plus "finish", and the same string is
            // stored as the file URI below.
            BitmapUtils.saveBitmapToFile(callbackActivity, videoName + "finish", thumbnailBitmap);

            UserWorkModel workModel = new UserWorkModel();
            workModel.setManipulationTime(System.currentTimeMillis());
            workModel.setFileUri(videoName + "finish");
            workModel.setSvgFileName(svgFileName);
            workModel.setOffline(offline);
            workModel.setName(videoName);
            workModel.setThumbnailUrl(thumbnailName);
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // The click list is stored as a JSON array of integers, such as [3,7,1], so the replay
            // order is kept.
            workModel.setClickJson(mapper.writeValueAsString(clickSquareIds));
            workModel.setFinish(finished);
            workModel.save();

        } catch (Exception e) {
            LogUtils.logError("save==", e.getMessage());
        }
    }

    public Bitmap getAlbumBitmap() {
        // Width and height both start at the screen width. The height is then rescaled to the
        // picture's row and column ratio.
        int w = AppUtils.getScreenWidth(getContext());
        int h = AppUtils.getScreenWidth(getContext());
        // The picture's own ratio, as in startVideoExport.
        h = h * PolygonLayout.getInstance().getRows() / PolygonLayout.getInstance().getColumns();
        float scale = w / (float) (PolygonLayout.getInstance().getColumns());
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(scale, scale);
        albumPaint = new Paint();
        albumPaint.setStyle(Paint.Style.FILL);
        // ARGB_4444 keeps 4 bits per channel, which halves memory against ARGB_8888 at the cost of
        // colour depth. Each call replaces the albumBitmap field.
        albumBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(albumBitmap);
        canvas.drawColor(Color.WHITE);
        // Every piece is painted filled, whether or not it was clicked, so the album always shows
        // the completed picture.
        for (int i = 0; i < pathWrappers.size(); i++) {
            pathWrappers.get(i).getClipPath().reset();
            pathWrappers.get(i).getFillPath().transform(scaleMatrix, pathWrappers.get(i).getClipPath());
            if (pathWrappers.get(i).isUsesGradient()) {
                pathWrappers.get(i).getGradient().setLocalMatrix(scaleMatrix);
                albumPaint.setShader(pathWrappers.get(i).getGradient());
            } else {
                albumPaint.setShader(null);
                albumPaint.setColor(pathWrappers.get(i).getColor());
            }
            canvas.drawPath(pathWrappers.get(i).getClipPath(), albumPaint);
        }
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(50f);
        textPaint.setColor(getResources().getColor(R.color.window_title_text_color));
        textPaint.setTypeface(TypefaceManager.getInstance().loadTypeface(getContext(), "megrin.ttf"));
        float textWidth = textPaint.measureText("Poly Jigsaw");
        float textHeight = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
        // The caption is placed near the bottom-right corner: its right edge sits 50 px from the
        // edge, and its baseline is one text height plus 40 px above the bottom.
        canvas.drawText("Poly Jigsaw", canvas.getWidth() - textWidth - 50f, canvas.getHeight() - textHeight - 40f, textPaint);
        return albumBitmap;
    }

    public void setVideoName(String name) {
        videoName = name;
    }

    public void setThumbnailName(String name) {
        this.thumbnailName = name;
    }

    public void releaseResources(){
        try{
            // Only keys 0 to size-1 are visited. Each live image is recycled and its reference
            // cleared.
            for(int i = 0; frameCache != null && i < frameCache.size(); i++){
                if(frameCache.get(i) != null && frameCache.get(i).get() != null && !frameCache.get(i).get().isRecycled()){
                    frameCache.get(i).get().recycle();
                    frameCache.get(i).clear();
                }
            }
            if(albumBitmap != null && !albumBitmap.isRecycled()){
                albumBitmap.recycle();
            }
            if(thumbnailBitmap != null && !thumbnailBitmap.isRecycled()){
                thumbnailBitmap.recycle();
            }
            // With callbackActivity gone, fitToScreen and the encoder callbacks no longer reach
            // the activity.
            callbackActivity = null;
            // If no puzzle was ever loaded, this line throws and the empty catch swallows it. The
            // bitmaps have already been recycled by then.
            pathWrapperMap.clear();
            pathWrappers.clear();
            pathWrapperMap = null;
            pathWrappers = null;
        }catch (Exception e){

        }
    }

    public void setSvgFileName(String svgFileName) {
        this.svgFileName = svgFileName;
    }

    public void setOffline(boolean isOffline) {
        this.offline = isOffline;
    }

    /**
     * No invalidate is called here, so the overlay shows at the next redraw. startFadeAnimation
     * fades it out and then drops it.
     */
    public void setAnimationPath(Path animationPath){
        this.animationPath = animationPath;
    }
}
