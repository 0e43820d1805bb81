/*
 * Draws a two-thumb range bar and turns touches into a pair of whole-number values. xOf maps a
 * value to a thumb's left edge and valueAt maps it back. Both use the width that remains after
 * padding and one thumb width, so a thumb's left edge runs from paddingLeft to width minus
 * paddingRight minus thumb width. onDraw rebuilds the thumb rectangles from the selected values on
 * every frame, and onTouchEvent picks a thumb from those rectangles, so hit testing follows the
 * last draw. The range, start and gap setters only store their value, with no redraw or
 * notification.
 */
package x.dating.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import x.dating.lib.R;
import x.dating.lib.rangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import x.dating.lib.rangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

/**
 * Two-thumb seek bar over whole numbers from ars_min_value to ars_max_value, e.g. an age range.
 * The thumbs stay at least the gap apart. Start values take effect on apply().
 */
public class AgeRangeSeekBar extends View {

    /**
     * Which thumb the current gesture drags; THUMB_NONE when no finger is down, which also draws
     * both thumbs unpressed.
     */
    private static final int THUMB_NONE = 0;
    private static final int THUMB_MIN = 1;
    private static final int THUMB_MAX = 2;

    /**
     * Bounds of the range as floats; the selections themselves are rounded to whole numbers.
     */
    private float mMinValue;
    private float mMaxValue;
    /**
     * Read only by apply().
     */
    private float mMinStartValue;
    private float mMaxStartValue;
    /**
     * Zero unless set, so by default the thumbs may meet; moveThumb floors or ceils the limit it
     * gives.
     */
    private float mGap;
    /**
     * The values the listeners receive, kept as ints.
     */
    private int mSelectedMin;
    private int mSelectedMax;
    private int mPressedThumb = THUMB_NONE;

    private int mBarColor;
    private int mBarHighlightColor;
    private float mBarHeight;
    private Drawable mThumb;
    private int mThumbColor;
    private float mThumbSize;

    /**
     * One Paint for bar, highlight and round thumbs; its colour is set before each use.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused: it holds the whole track first, then is narrowed to the highlighted part.
     */
    private RectF mBarRect = new RectF();
    /**
     * Filled in onDraw and read in onTouchEvent to decide which thumb a touch takes.
     */
    private RectF mLeftThumbRect = new RectF();
    private RectF mRightThumbRect = new RectF();

    private OnSetupThumbListener mListener;
    private OnRangeSeekbarChangeListener mChangeListener;
    private OnRangeSeekbarFinalValueListener mFinalValueListener;

    public AgeRangeSeekBar(Context context) {
        this(context, null);
    }

    public AgeRangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AgeRangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts the dp defaults: a 4dp bar and a 24dp thumb.
        float density = getResources().getDisplayMetrics().density;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AgeRangeSeekBar);
        mMinValue = ta.getFloat(R.styleable.AgeRangeSeekBar_ars_min_value, 0);
        mMaxValue = ta.getFloat(R.styleable.AgeRangeSeekBar_ars_max_value, 100);
        mBarColor = ta.getColor(R.styleable.AgeRangeSeekBar_ars_bar_color, Color.LTGRAY);
        mBarHighlightColor = ta.getColor(R.styleable.AgeRangeSeekBar_ars_bar_highlight_color, Color.DKGRAY);
        mBarHeight = ta.getDimension(R.styleable.AgeRangeSeekBar_ars_bar_height, 4 * density);
        // Optional; when absent a circle of mThumbColor and mThumbSize is drawn instead.
        mThumb = ta.getDrawable(R.styleable.AgeRangeSeekBar_ars_thumb);
        mThumbColor = ta.getColor(R.styleable.AgeRangeSeekBar_ars_thumb_color, Color.DKGRAY);
        mThumbSize = ta.getDimension(R.styleable.AgeRangeSeekBar_ars_thumb_size, 24 * density);
        ta.recycle();
        // Start values default to the bounds, so apply() with no setter calls selects the whole
        // range.
        mMinStartValue = mMinValue;
        mMaxStartValue = mMaxValue;
        // Rounded to whole numbers, e.g. 18.6 becomes 19.
        mSelectedMin = Math.round(mMinValue);
        mSelectedMax = Math.round(mMaxValue);
    }

    public void setListener(OnSetupThumbListener listener) {
        this.mListener = listener;
    }

    /**
     * The listener hears the current range at once, then every change.
     */
    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.mChangeListener = listener;
        // Reports the current pair at once, even though nothing has changed.
        notifyValueChanged();
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        this.mFinalValueListener = listener;
    }

    public AgeRangeSeekBar setMinValue(float minValue) {
        this.mMinValue = minValue;
        return this;
    }

    public AgeRangeSeekBar setMaxValue(float maxValue) {
        this.mMaxValue = maxValue;
        return this;
    }

    public AgeRangeSeekBar setMinStartValue(float minStartValue) {
        this.mMinStartValue = minStartValue;
        return this;
    }

    public AgeRangeSeekBar setMaxStartValue(float maxStartValue) {
        this.mMaxStartValue = maxStartValue;
        return this;
    }

    /**
     * Smallest distance between the two values while dragging.
     */
    public AgeRangeSeekBar setGap(float gap) {
        this.mGap = gap;
        return this;
    }

    /**
     * Moves the thumbs to the start values (rounded, kept within min and max) and reports them.
     */
    public void apply() {
        // Each value is clamped on its own; the gap and the order of the two are applied only in
        // moveThumb.
        mSelectedMin = clamp(Math.round(mMinStartValue), Math.round(mMinValue), Math.round(mMaxValue));
        mSelectedMax = clamp(Math.round(mMaxStartValue), Math.round(mMinValue), Math.round(mMaxValue));
        notifyValueChanged();
        invalidate();
    }

    public float getThumbWidth() {
        // The same width feeds xOf and valueAt, so drawn thumbs and touch positions agree.
        return mThumb != null ? mThumb.getIntrinsicWidth() : mThumbSize;
    }

    private float getThumbHeight() {
        return mThumb != null ? mThumb.getIntrinsicHeight() : mThumbSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for the taller of thumb and bar plus vertical padding, rounded up; the width
        // is what the parent offers.
        int height = (int) Math.ceil(Math.max(getThumbHeight(), mBarHeight)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float thumbWidth = getThumbWidth();
        float thumbHeight = getThumbHeight();
        // Vertical centre of the content area, shared by bar and thumbs.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // These are left edges; each thumb is drawn one thumb width to the right of its edge.
        float left = xOf(mSelectedMin);
        float right = xOf(mSelectedMax);
        mLeftThumbRect.set(left, centerY - thumbHeight / 2, left + thumbWidth, centerY + thumbHeight / 2);
        mRightThumbRect.set(right, centerY - thumbHeight / 2, right + thumbWidth, centerY + thumbHeight / 2);

        // Bar from the first thumb centre to the last, highlighted between the thumbs
        mBarRect.set(getPaddingLeft() + thumbWidth / 2, centerY - mBarHeight / 2,
                getWidth() - getPaddingRight() - thumbWidth / 2, centerY + mBarHeight / 2);
        mPaint.setColor(mBarColor);
        // Ends are rounded with half the bar height as radius; the highlight at 464 is square.
        canvas.drawRoundRect(mBarRect, mBarHeight / 2, mBarHeight / 2, mPaint);
        mBarRect.left = mLeftThumbRect.centerX();
        mBarRect.right = mRightThumbRect.centerX();
        mPaint.setColor(mBarHighlightColor);
        canvas.drawRect(mBarRect, mPaint);

        drawThumb(canvas, mLeftThumbRect, mPressedThumb == THUMB_MIN);
        drawThumb(canvas, mRightThumbRect, mPressedThumb == THUMB_MAX);

        // The same RectF objects are passed on every draw and overwritten on the next, so a
        // listener that keeps them sees later positions.
        if (mListener != null) {
            mListener.onSetupThumb(mLeftThumbRect, true);
            mListener.onSetupThumb(mRightThumbRect, false);
        }
    }

    private void drawThumb(Canvas canvas, RectF rect, boolean pressed) {
        if (mThumb != null) {
            // The pressed state lets a state-list drawable show its pressed look; an empty array
            // gives the default look.
            mThumb.setState(pressed ? new int[]{android.R.attr.state_pressed} : new int[0]);
            mThumb.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
            mThumb.draw(canvas);
        } else {
            mPaint.setColor(mThumbColor);
            // Radius is half the thumb width, centred in the thumb's rectangle.
            canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false lets the touch go elsewhere, and no thumb moves.
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb follows the finger; on a tie, the one on the finger's side
                float toMin = Math.abs(x - mLeftThumbRect.centerX());
                float toMax = Math.abs(x - mRightThumbRect.centerX());
                if (toMin == toMax) {
                    // A tie happens when both thumbs sit on one value; a finger left of the centre
                    // then takes the min thumb, so dragging left or right can always split them.
                    mPressedThumb = x < mLeftThumbRect.centerX() ? THUMB_MIN : THUMB_MAX;
                } else {
                    mPressedThumb = toMin < toMax ? THUMB_MIN : THUMB_MAX;
                }
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // On press the thumb jumps to the finger instead of waiting for a move.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the drag like a lift, so the final listener hears the values even
                // when a parent takes the gesture, whether or not they changed.
                mPressedThumb = THUMB_NONE;
                invalidate();
                if (mFinalValueListener != null) {
                    mFinalValueListener.finalValue(mSelectedMin, mSelectedMax);
                }
                return true;
        }
        // Other actions, such as a second finger going down, are not handled.
        return false;
    }

    private void moveThumb(float x) {
        // The finger is taken as the thumb's centre, so half a thumb is subtracted to get the left
        // edge. E.g. with no padding, a width of 330 and a 30 thumb the usable width is 300; over
        // a range 18 to 78, a finger at 165 gives edge 150 and value 18 + 150/300*60 = 48.
        int value = Math.round(valueAt(x - getThumbWidth() / 2));
        int min = mSelectedMin;
        int max = mSelectedMax;
        if (mPressedThumb == THUMB_MIN) {
            // The min thumb stays between the lower bound and floor(max minus gap), e.g. max 40
            // and gap 2.5 allow up to 37; the max thumb likewise stays at least ceil(min plus
            // gap).
            min = clamp(value, Math.round(mMinValue), (int) Math.floor(mSelectedMax - mGap));
        } else if (mPressedThumb == THUMB_MAX) {
            max = clamp(value, (int) Math.ceil(mSelectedMin + mGap), Math.round(mMaxValue));
        }
        // Listeners hear only real changes, but the redraw always happens so the pressed look
        // shows.
        if (min != mSelectedMin || max != mSelectedMax) {
            mSelectedMin = min;
            mSelectedMax = max;
            notifyValueChanged();
        }
        invalidate();
    }

    private void notifyValueChanged() {
        if (mChangeListener != null) {
            mChangeListener.valueChanged(mSelectedMin, mSelectedMax);
        }
    }

    /**
     * Left edge of the thumb for a value.
     */
    private float xOf(float value) {
        // A zero or negative range puts every thumb at the left padding instead of dividing by
        // zero. With the numbers in moveThumb, value 48 maps to 30/60*300 = 150.
        float range = mMaxValue - mMinValue;
        float usable = getWidth() - getPaddingLeft() - getPaddingRight() - getThumbWidth();
        return getPaddingLeft() + (range > 0 ? (value - mMinValue) / range * usable : 0);
    }

    /**
     * Value for a thumb whose left edge is at x.
     */
    private float valueAt(float x) {
        // Before layout the width is 0, so usable is not positive and the lower bound is returned.
        float usable = getWidth() - getPaddingLeft() - getPaddingRight() - getThumbWidth();
        return mMinValue + (usable > 0 ? (x - getPaddingLeft()) / usable * (mMaxValue - mMinValue) : 0);
    }

    /**
     * When low exceeds high, low wins, e.g. clamp(5, 10, 8) gives 10.
     */
    private static int clamp(int value, int low, int high) {
        return Math.max(low, Math.min(value, high));
    }

    public interface OnSetupThumbListener {
        /**
         * Called on each draw with where a thumb is, so that a label can follow it.
         */
        void onSetupThumb(RectF thumbRect, boolean isLeft);
    }
}
