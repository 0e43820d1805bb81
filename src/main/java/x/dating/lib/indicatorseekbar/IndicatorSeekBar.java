/*
 * Wraps a platform SeekBar in a vertical LinearLayout and shifts its 0-based progress by isb_min,
 * so callers read and write values in the isb_min..isb_max range. Every progress change, whether
 * from touch or from setProgress, moves the indicator view and hands the shifted value to the
 * OnSeekChangeListener. Layout passes move the indicator too, so it still follows the thumb after
 * a size change. The tick dots are painted in dispatchDraw before the children.
 */
package x.dating.lib.indicatorseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import x.dating.lib.R;
import x.dating.lib.utils.XVUtils;

/**
 * A seek bar from isb_min to isb_max with isb_ticks_count tick dots spread evenly along the track,
 * and an indicator (the isb_indicator_content_layout layout) above it that follows the thumb.
 */
public class IndicatorSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    /**
     * Diameter of each tick dot in dp; dispatchDraw halves the converted pixel size to get the
     * radius.
     */
    private static final int TICK_SIZE_DP = 6;

    private SeekBar mSeekBar;
    private View mIndicatorContentView;
    private OnSeekChangeListener mListener;
    /**
     * Offset between the inner SeekBar's progress, which starts at 0, and the values this view
     * exposes.
     */
    private int mMin;
    /**
     * Dots are drawn only when this is above 1, because the spacing divides by mTicksCount - 1.
     */
    private int mTicksCount;
    private Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // attrs is null when the one-argument constructor is used, and then every default below
        // applies: min 0, max 100, no ticks, light gray dots.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IndicatorSeekBar);
        mMin = ta.getInt(R.styleable.IndicatorSeekBar_isb_min, 0);
        int max = ta.getInt(R.styleable.IndicatorSeekBar_isb_max, 100);
        mTicksCount = ta.getInt(R.styleable.IndicatorSeekBar_isb_ticks_count, 0);
        mTickPaint.setColor(ta.getColor(R.styleable.IndicatorSeekBar_isb_tick_color, Color.LTGRAY));
        int indicatorLayout = ta.getResourceId(R.styleable.IndicatorSeekBar_isb_indicator_content_layout, 0);
        Drawable thumb = ta.getDrawable(R.styleable.IndicatorSeekBar_isb_thumb);
        Drawable track = ta.getDrawable(R.styleable.IndicatorSeekBar_isb_track);
        ta.recycle();

        if (indicatorLayout != 0) {
            // Inflated with attachToRoot false and added explicitly, so it becomes the first child
            // and sits above the seek bar in the vertical layout.
            mIndicatorContentView = LayoutInflater.from(context).inflate(indicatorLayout, this, false);
            addView(mIndicatorContentView);
        }
        mSeekBar = new SeekBar(context);
        if (thumb != null) {
            mSeekBar.setThumb(thumb);
        }
        if (track != null) {
            mSeekBar.setProgressDrawable(track);
        }
        // The inner range is 0..max-min; with min 18 and max 99 the inner max is 81, and inner
        // progress 0 is reported as 18.
        mSeekBar.setMax(max - mMin);
        mSeekBar.setOnSeekBarChangeListener(this);
        addView(mSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The view inflated from isb_indicator_content_layout, or null without one.
     */
    public View getIndicatorContentView() {
        return mIndicatorContentView;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.mListener = listener;
    }

    public int getProgress() {
        // Adds the offset back: inner progress 10 with mMin 18 gives 28.
        return mSeekBar.getProgress() + mMin;
    }

    /**
     * Values outside isb_min..isb_max are clamped.
     */
    public void setProgress(int progress) {
        // Subtracts the offset: setProgress(30) with mMin 18 sets inner progress 12.
        mSeekBar.setProgress(progress - mMin);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so programmatic changes also move the indicator and notify the
        // listener.
        moveIndicator();
        if (mListener != null) {
            SeekParams params = new SeekParams();
            params.progress = getProgress();
            mListener.onSeeking(params);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (mListener != null) {
            mListener.onStartTrackingTouch(this);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mListener != null) {
            mListener.onStopTrackingTouch(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Widths are 0 before the first layout, so moveIndicator must run again here to place the
        // indicator correctly.
        moveIndicator();
    }

    /**
     * Centres the indicator over the thumb, keeping it inside this view.
     */
    private void moveIndicator() {
        if (mIndicatorContentView == null || mSeekBar.getThumb() == null) {
            return;
        }
        // Adds the seek bar's left edge and left padding to the thumb's bounds centre and removes
        // the thumb offset, giving the thumb centre in this layout's coordinates.
        float thumbX = mSeekBar.getLeft() + mSeekBar.getPaddingLeft() - mSeekBar.getThumbOffset()
                + mSeekBar.getThumb().getBounds().centerX();
        float x = thumbX - mIndicatorContentView.getWidth() / 2f;
        // Clamps the indicator inside this view: width 300 and indicator 80 turn a thumb at 20 (x
        // = -20) into 0, and a thumb at 290 (x = 250) into 220.
        x = Math.max(0, Math.min(x, getWidth() - mIndicatorContentView.getWidth()));
        // Only the translation changes, measured from the indicator's laid-out left, so the layout
        // position stays fixed and no new layout is requested.
        mIndicatorContentView.setTranslationX(x - mIndicatorContentView.getLeft());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Ticks go first so that the track and the thumb are drawn over them
        if (mTicksCount > 1) {
            float left = mSeekBar.getLeft() + mSeekBar.getPaddingLeft();
            // Width of the track between the paddings; the first and last dots sit on its ends.
            float width = mSeekBar.getWidth() - mSeekBar.getPaddingLeft() - mSeekBar.getPaddingRight();
            float y = mSeekBar.getTop() + mSeekBar.getHeight() / 2f;
            float radius = XVUtils.dip2px(TICK_SIZE_DP) / 2f;
            for (int i = 0; i < mTicksCount; i++) {
                // With width 200 and 5 ticks the dots fall at left + 0, 50, 100, 150 and 200, all
                // on the seek bar's vertical centre.
                canvas.drawCircle(left + width * i / (mTicksCount - 1), y, radius, mTickPaint);
            }
        }
        super.dispatchDraw(canvas);
    }
}
