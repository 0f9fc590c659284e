/*
 * Lifts a polygon out of a RecyclerView into a floating window that follows the finger, and
 * animates it back when it is dropped. startDrag hides the source item and adds a PolygonDragView
 * to the WindowManager. onTouchEvent then moves that window on each event and, on up, cancel or an
 * outside touch, hands the window's final position to the ViewGestureListener. While dragging,
 * raising the window above the middle of the list removes the item from the adapter once.
 * animateDropBack slides the window toward the list, puts a removed item back at its old position
 * partway through, and at the end shows the source view again and removes the window; the subclass
 * must fill recyclerView, adapter and layoutManager before any drag.
 */
package com.obtetro.drag;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.obtetro.adapter.AdapterPolygon;
import com.obtetro.listener.ViewGestureListener;
import com.obtetro.util.AppUtils;
import com.obtetro.view.PolygonDragView;
import com.obtetro.view.PolygonView;

public abstract class PolygonDragHelper {
    private PolygonDragView dragView;
    /**
     * Last raw screen coordinates seen by onTouchEvent; startDrag places the drag window with
     * them, so they are updated even when no drag is running.
     */
    private float touchX;
    private float touchY;
    /**
     * Gap in pixels kept between the finger and the bottom of the drag window, so the shape is not
     * covered by the finger.
     */
    private int dragOffset = AppUtils.dpToPx(50.0f);
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View sourceView;
    private boolean dragging;
    /**
     * Adapter position of the dragged item, used both to remove it and to reinsert it at the same
     * place.
     */
    private int position;
    private ViewGestureListener listener;
    protected RecyclerView recyclerView;
    protected AdapterPolygon adapter;
    protected LinearLayoutManager layoutManager;
    /**
     * Screen position of the source view at drag start; only its x is used, as the drop target's
     * x.
     */
    private int[] sourceLocation;
    private int[] targetLocation;
    /**
     * Screen position of the RecyclerView, computed on first use and reused for every later drag.
     */
    private int[] recyclerLocation;
    /**
     * Set by animateDropBack and cleared by the evaluator, so a removed item is reinserted only
     * once per drop.
     */
    private boolean insertPending;
    /**
     * True once updateDragPosition has taken the item out of the adapter; the evaluator reinserts
     * only in that case.
     */
    private boolean removedFromList;
    /**
     * Allows one removal per drag: startDrag sets it and the removal clears it.
     */
    private boolean canRemove;

    /**
     * Records the raw touch point, then, only while dragging, moves the window and ends the drag
     * on up, cancel or outside touch; returns true during a drag so the caller treats the event as
     * consumed, false otherwise.
     */
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        touchX = event.getRawX();
        touchY = event.getRawY();

        if (!dragging) return false;

        updateDragPosition(touchX, touchY);

        if (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL
                || event.getActionMasked() == MotionEvent.ACTION_OUTSIDE) {
            finishDrag();
        }

        return true;
    }

    /**
     * Reports the drag window's final top-left position and the drag view to the listener, then
     * clears dragging so onTouchEvent ignores later events.
     */
    private void finishDrag() {
        if(dragging){
            float x = layoutParams.x;
            float y = layoutParams.y;
            if (listener != null) {
                listener.onViewScroll(position,x,y,dragView);
            }
        }
        dragging = false;
    }

    /**
     * 把dragView动画移回列表位置，动画结束后恢复原view并移除dragView。
     */
    public void animateDropBack(int currentIndex, float currentX, float currentY, View animateView) {
        // Lets the evaluator put a removed item back once during this animation.
        insertPending = true;
        if (recyclerLocation == null) {
            recyclerLocation = new int[2];
            recyclerLocation = getScreenLocation(recyclerView, recyclerLocation);
        }
        if (targetLocation == null) {
            targetLocation = new int[2];
        }
        layoutManager.findFirstVisibleItemPosition();
        // The target y is the RecyclerView's top on screen, read again on every drop in case the
        // list has moved.
        targetLocation = getScreenLocation(recyclerView, targetLocation);

        // Slides from the given point to the source item's original x and the list's top y.
        PositionEvaluator evaluator = new PositionEvaluator(currentX, currentY, sourceLocation[0], targetLocation[1]);
        // Start and end values are the same view; the evaluator only takes the view from them and
        // computes the position itself.
        ValueAnimator animator = ValueAnimator.ofObject(evaluator, animateView, animateView);//0.5 secs
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only after the animation ends is the hidden source item shown again and the
                // floating window removed, which also clears dragView so startDrag can run again.
                sourceView.setVisibility(View.VISIBLE);
                removeDragView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Returns at once while a drag window exists, so only one drag runs until removeDragView
     * clears dragView.
     */
    public void startDrag(@NonNull AdapterPolygon.PolygonHolder holder, @Nullable Matrix matrix) {
        if (dragView != null) {
            return;
        }
        PolygonView view = holder.getPolygonView();
        position = holder.getAdapterPosition();
        removedFromList = false;
        sourceView = view;
        // The list item stays GONE while its copy floats and until the drop animation ends.
        sourceView.setVisibility(View.GONE);
        dragging = true;
        canRemove = true;
        sourceLocation = new int[2];
        view.getLocationOnScreen(sourceLocation);
        // Uses the touch point stored by the last onTouchEvent, so that call must come before
        // startDrag.
        showDragView(view, touchX, touchY, 1.0f, matrix);
        hideView(dragView);
        if (listener != null) {
            listener.onViewSelected(dragView);
        }
    }

    /**
     * Removes from the adapter's backing list first, then notifies; the range change over all
     * remaining items makes every visible holder rebind with its new position.
     */
    private void removeItem(int position) {
        adapter.getItems().remove(position);
        adapter.notifyItemRemoved(position);
        adapter.notifyItemRangeChanged(0, adapter.getItems().size());
    }

    /**
     * Adds the drag view as its own window, so it can move over the whole screen independent of
     * the list's layout.
     */
    public void showDragView(PolygonView view, float cursorX, float cursorY, float alpha, @Nullable Matrix matrix) {
        dragView = createDragView(view, matrix);
        windowManager = (WindowManager) dragView.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        layoutParams = createLayoutParams(dragView);
        layoutParams.x = Math.round(cursorX - dragView.getWidth() / 2);
        // The window's bottom edge sits dragOffset pixels above the touch point.
        layoutParams.y = Math.round(cursorY - dragView.getHeight() - dragOffset);
        windowManager.addView(dragView, layoutParams);
    }

    /**
     * With LEFT|TOP gravity, x and y are absolute offsets from the screen's top-left.
     * FLAG_NOT_TOUCH_MODAL lets touches outside the window reach windows behind it,
     * FLAG_WATCH_OUTSIDE_TOUCH delivers ACTION_OUTSIDE, which onTouchEvent treats as a drop, and
     * FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges. Width and height are the
     * shape's rectangle, rounded.
     */
    private WindowManager.LayoutParams createLayoutParams(PolygonDragView view) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.token = view.getWindowToken();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = Math.round(view.getRectWidth());
        params.height = Math.round(view.getRectHeight());
        return params;
    }

    /**
     * The copy shares the source view's PathWrapper and applies the given matrix, which may be
     * null, to its path; subclasses can override this to build a different copy.
     */
    protected PolygonDragView createDragView(PolygonView view, Matrix matrix) {
        PolygonDragView polygonDragView = new PolygonDragView(view.getContext());
        polygonDragView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        polygonDragView.setPathWrapper(view.getPathWrapper());
        polygonDragView.updatePath(matrix);
        return polygonDragView;
    }

    /**
     * 手指每滑动一段距离，我们要移动dragView，还要判断它的交互时机
     */
    private void updateDragPosition(float cursorX, float cursorY) {
        // Does nothing when no drag window exists. Example: touch (500, 1200), rect 200×100 and
        // dragOffset 150 px give window position (400, 950).
        if (dragView != null) {
            // Drag the view to follow the finger
            float x = cursorX - dragView.getRectWidth() / 2;
            float y = cursorY - dragView.getRectHeight() - dragOffset;
            layoutParams.x = Math.round(x);
            layoutParams.y = Math.round(y);
            windowManager.updateViewLayout(dragView, layoutParams);
            if(recyclerLocation==null){
                recyclerLocation = new int[2];
                recyclerLocation = getScreenLocation(recyclerView,recyclerLocation);
            }
            // Remove the item once the drag view rises above the middle of the list
            if((layoutParams.y+layoutParams.height)<(recyclerLocation[1]+recyclerView.getHeight()/2)&&canRemove){
                removedFromList = true;
                canRemove = false;
                removeItem(position);
            }
        }
    }

    private int[] getScreenLocation(View view, int[] locationValue) {
        view.getLocationOnScreen(locationValue);
        return locationValue;
    }

    /**
     * The null checks make a second call, or a call before any drag, do nothing.
     */
    public void removeDragView() {
        if (dragView != null && windowManager != null) {
            windowManager.removeView(dragView);
            dragView = null;
        }
    }

    /**
     * Needs showDragView to have run, since windowManager is only set there.
     */
    public void updateLayout(View view, WindowManager.LayoutParams params) {
        windowManager.updateViewLayout(view, params);
    }

    public void setListener(ViewGestureListener listener) {
        this.listener = listener;
    }

    private void hideView(View view) {
    }


    /**
     * Drives the drop animation by writing into the shared layoutParams on each frame instead of
     * returning an interpolated value.
     */
    class PositionEvaluator implements TypeEvaluator {
        float startX, startY, endX, endY;

        public PositionEvaluator(float startX, float startY, float endX, float endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            PolygonDragView view = (PolygonDragView) startValue;
            // Linear interpolation. Example: start (100,900), end (40,300), fraction 0.5 gives
            // (70,600). The result is truncated to int.
            float positionX = startX + (endX - startX) * fraction;
            float positionY = startY + (endY - startY) * fraction;
            layoutParams.x = (int) positionX;
            layoutParams.y = (int) positionY;

            // From 60% of the animation on, a removed item goes back into the adapter at its old
            // position with the drag view's PathWrapper; clearing insertPending keeps this to one
            // insert.
            if (fraction >= 0.6f && insertPending && removedFromList) {
                insertPending = false;
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                adapter.getItems().add(position, view.getPathWrapper());
                // When the item returns at the first visible position, the list scrolls to that
                // position so it is brought into view.
                if (position == firstVisiblePosition) {
                    recyclerView.scrollToPosition(position);
                }
                adapter.notifyItemInserted(position);
                adapter.notifyItemRangeChanged(0, adapter.getItems().size());
            }
            // Moves the floating window on every frame; the view itself is returned as the
            // animated value.
            windowManager.updateViewLayout(view, layoutParams);
            return view;
        }
    }
}
