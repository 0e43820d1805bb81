package x.dating.lib.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * A number badge drawn over a target view. bindTarget puts the badge in the overlay of the
 * target's parent, so the layout is left as it is, and keeps it on the target's bounds and
 * visibility after each layout pass. A number of 0 or less hides the badge; above 99 it shows
 * "99+".
 */
public class QBadgeView extends View {
    private static final int DEFAULT_BADGE_COLOR = 0xFFE84E40;

    private View mTargetView;
    private int mBadgeNumber;
    private int mBadgeGravity = Gravity.END | Gravity.TOP;
    private float mGravityOffsetX;
    private float mGravityOffsetY;

    private final Paint mBackgroundPaint;
    private final TextPaint mTextPaint;
    private final RectF mBadgeRect = new RectF();

    public QBadgeView(Context context) {
        super(context);
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setColor(DEFAULT_BADGE_COLOR);
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(toPx(11, true));
    }

    /**
     * The target must already have a parent ViewGroup. Returns this badge.
     */
    public QBadgeView bindTarget(View targetView) {
        mTargetView = targetView;
        // A parent without a background skips its draw(), and with it the overlay in software drawing.
        ((ViewGroup) targetView.getParent()).setWillNotDraw(false);
        ((ViewGroup) targetView.getParent()).getOverlay().add(this);
        followTarget();
        targetView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                followTarget();
            }
        });
        return this;
    }

    private void followTarget() {
        layout(mTargetView.getLeft(), mTargetView.getTop(), mTargetView.getRight(), mTargetView.getBottom());
        setVisibility(mTargetView.getVisibility());
        invalidate();
    }

    public void setBadgeNumber(int badgeNumber) {
        mBadgeNumber = badgeNumber;
        invalidate();
    }

    /**
     * Gravity within the target's bounds; a missing horizontal or vertical part means left or top.
     */
    public void setBadgeGravity(int gravity) {
        mBadgeGravity = gravity;
        invalidate();
    }

    public void setBadgeTextSize(int size, boolean isDpValue) {
        mTextPaint.setTextSize(toPx(size, isDpValue));
        invalidate();
    }

    /**
     * At an edge the offset moves the badge inwards from it. At a centre gravity a positive offset
     * moves it left or up, so TOP | CENTER_HORIZONTAL with -12 puts it 12 right of the middle.
     */
    public void setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        mGravityOffsetX = toPx(offsetX, isDpValue);
        mGravityOffsetY = toPx(offsetY, isDpValue);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBadgeNumber <= 0) {
            return;
        }
        String text = mBadgeNumber > 99 ? "99+" : String.valueOf(mBadgeNumber);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float height = textHeight * 1.2f;
        // One digit gives a circle, more digits a pill.
        float width = Math.max(height, mTextPaint.measureText(text) + textHeight * 0.8f);

        int gravity = Gravity.getAbsoluteGravity(mBadgeGravity, getLayoutDirection());
        float left;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.RIGHT:
                left = getWidth() - mGravityOffsetX - width;
                break;
            case Gravity.CENTER_HORIZONTAL:
                left = getWidth() / 2f - mGravityOffsetX - width / 2f;
                break;
            default:
                left = mGravityOffsetX;
                break;
        }
        float top;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.BOTTOM:
                top = getHeight() - mGravityOffsetY - height;
                break;
            case Gravity.CENTER_VERTICAL:
                top = getHeight() / 2f - mGravityOffsetY - height / 2f;
                break;
            default:
                top = mGravityOffsetY;
                break;
        }
        mBadgeRect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(mBadgeRect, height / 2f, height / 2f, mBackgroundPaint);
        canvas.drawText(text, mBadgeRect.centerX(), mBadgeRect.centerY() - (fm.ascent + fm.descent) / 2f, mTextPaint);
    }

    private float toPx(float value, boolean isDpValue) {
        return isDpValue ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()) : value;
    }
}
