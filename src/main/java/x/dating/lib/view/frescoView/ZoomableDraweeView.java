/*
 * Zooms and pans the picture by keeping one Matrix that onDraw applies to the canvas before the
 * Drawee draws, so the view's bounds never change, only what is painted inside them. Touch events
 * go to the superclass first, then to a pinch detector, a scroll and double-tap detector, and the
 * optional caller detector. Pinch and double tap change the matrix and mScale together through
 * zoomTo, while a drag translates the matrix. Both then call keepInBounds to pull the picture back
 * over the view. canScrollHorizontally reads the same mapped rectangle.
 */
package x.dating.lib.view.frescoView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * SimpleDraweeView that zooms with two fingers (1x to 3x) or a double tap, and pans while
 * zoomed. While it can still pan sideways it tells a parent ViewPager so, which then leaves the
 * drag to it.
 */
public class ZoomableDraweeView extends SimpleDraweeView {

    /**
     * Upper bound applied in zoomTo; the lower bound is 1, the unzoomed size.
     */
    private static final float MAX_SCALE = 3f;
    /**
     * Target of a double tap made while unzoomed.
     */
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Scale and translation built up by gestures; its scale must equal mScale, since zoomTo
     * divides by mScale to get the relative step.
     */
    private Matrix mMatrix = new Matrix();
    /**
     * Stays within 1 to MAX_SCALE, because only zoomTo changes it and zoomTo clamps.
     */
    private float mScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    /**
     * Null until setTapListener is called, and onTouchEvent skips it while null.
     */
    private GestureDetector mTapDetector;

    public ZoomableDraweeView(Context context) {
        super(context);
        init();
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Each constructor calls this, so both detectors exist before any touch arrives.
     */
    private void init() {
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is relative to its previous event, so multiplying by
                // mScale gives the new absolute zoom; e.g. at 2x a factor of 1.1 asks for 2.2.
                zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Unzoomed, the picture exactly fills the view, so any pan would just be undone by
                // keepInBounds.
                if (mScale > 1f) {
                    // distanceX is the previous position minus the current one, so negating it
                    // moves the picture with the finger.
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    keepInBounds();
                    invalidate();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles: any zoom above 1 returns to 1, otherwise zooms to DOUBLE_TAP_SCALE
                // around the tap.
                zoomTo(mScale > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }
        });
    }

    /**
     * The listener hears the taps on this view (single tap, double tap, long press...).
     */
    public void setTapListener(GestureDetector.SimpleOnGestureListener tapListener) {
        // Each call builds a new detector and replaces the earlier one.
        mTapDetector = new GestureDetector(getContext(), tapListener);
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        // Scaling by the ratio of new to old around the focus keeps the point under the fingers
        // still; e.g. going from 2x to 3x scales by 1.5.
        scale = Math.max(1f, Math.min(scale, MAX_SCALE));
        mMatrix.postScale(scale / mScale, scale / mScale, focusX, focusY);
        mScale = scale;
        // Scaling down around an off-centre point can leave the picture shifted, so it is pushed
        // back over the view.
        keepInBounds();
        invalidate();
    }

    /**
     * Keeps the zoomed view covering its own bounds, so no gap opens at an edge.
     */
    private void keepInBounds() {
        // At scale 1 or more the mapped rectangle is at least as large as the view, so only one
        // side per axis can show a gap; e.g. left at 30 gives dx of -30.
        RectF rect = getZoomedRect();
        float dx = 0;
        float dy = 0;
        if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    private RectF getZoomedRect() {
        // Uses the view's own bounds, not the image's, so every edge check works on the view area.
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        mMatrix.mapRect(rect);
        return rect;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (mScale <= 1f) {
            return false;
        }
        RectF rect = getZoomedRect();
        // A negative direction asks about content to the left, which exists while the left edge is
        // off screen.
        return direction < 0 ? rect.left < 0 : rect.right > getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Tap to retry of the controller goes first
        if (super.onTouchEvent(event)) {
            return true;
        }
        if (event.getPointerCount() > 1) {
            // A pinch belongs to this view, not to a scrolling parent
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (mTapDetector != null) {
            mTapDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Save and restore keep the matrix from affecting anything drawn later on the same canvas.
        int saveCount = canvas.save();
        canvas.concat(mMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
