/*
 * Draws a grey 270-degree stroke arc, 10 dp in radius, centred in the view, and spins it by
 * redrawing itself. startAnim begins a loop in onDraw that turns the arc a step and asks for the
 * next frame, and reset ends the loop and puts the arc back at angle 0. TwinklingRefreshLayout
 * calls startAnim when loading more begins and reset when it ends.
 */
package x.dating.thd.refreshlayout.Footer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import x.dating.thd.refreshlayout.IBottomView;

/**
 * Bottom view of TwinklingRefreshLayout: a grey arc in the middle that turns while more is
 * loading.
 */
public class LoadingView extends View implements IBottomView {

    private Paint mPaint;
    private RectF mOval = new RectF();
    private float mRadius;
    private int mAngle;
    private boolean isRunning;

    public LoadingView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 10 * density;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * density);
        mPaint.setColor(Color.GRAY);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void startAnim() {
        isRunning = true;
        // onDraw only asks for the next frame while running, so this first redraw starts the loop.
        invalidate();
    }

    @Override
    public void reset() {
        isRunning = false;
        mAngle = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The oval is centred on every draw, so it follows size changes, and the one RectF is
        // reused.
        mOval.set(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius);
        canvas.drawArc(mOval, mAngle, 270, false, mPaint);
        if (isRunning) {
            // Turning 12 degrees about every 16 ms gives one turn in 30 frames, about half a
            // second. The modulo keeps the angle within 0 to 359.
            mAngle = (mAngle + 12) % 360;
            postInvalidateDelayed(16);
        }
    }
}
