package x.dating.im.audiorecorder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import x.dating.im.R;

/**
 * Shows the recording time in the middle with a moving wave of bars on each side while a
 * recording runs. Colours and sizes come from the vwv_* attributes.
 */
public class VoiceWaveView extends View {

    /**
     * Bars drawn on each side of the text.
     */
    private static final int LINE_COUNT = 8;
    private static final long FRAME_DELAY = 100;

    private Paint mLinePaint;
    private Paint mTextPaint;
    private float lineWidth;
    private String text = "";
    private boolean isRecording;
    /**
     * Advanced on each frame, so the wave runs from the text outwards.
     */
    private float phase;

    private final Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            phase += 0.5f;
            invalidate();
            if (isRecording) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public VoiceWaveView(Context context) {
        this(context, null);
    }

    public VoiceWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VoiceWaveView);
        int lineColor = typedArray.getColor(R.styleable.VoiceWaveView_vwv_LineColor, Color.GRAY);
        lineWidth = typedArray.getDimension(R.styleable.VoiceWaveView_vwv_LineWidth,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        int textColor = typedArray.getColor(R.styleable.VoiceWaveView_vwv_TextColor, Color.BLACK);
        float textSize = typedArray.getDimension(R.styleable.VoiceWaveView_vwv_TextSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        typedArray.recycle();

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(lineColor);
        mLinePaint.setStrokeWidth(lineWidth);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(textColor);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /**
     * Clears the time and starts the wave.
     */
    public void startRecord() {
        text = "";
        isRecording = true;
        removeCallbacks(frameRunnable);
        post(frameRunnable);
    }

    /**
     * Stops the wave; the bars stay flat until the next start.
     */
    public void stopRecord() {
        isRecording = false;
        removeCallbacks(frameRunnable);
        phase = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frameRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        canvas.drawText(text, centerX, centerY - (fm.ascent + fm.descent) / 2, mTextPaint);

        // The bars start past the time text, which RecordLayout gives five characters wide, and are
        // spaced by three line widths.
        float textHalf = mTextPaint.measureText("00:00") / 2 + lineWidth * 3;
        float maxHalfHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < LINE_COUNT; i++) {
            float halfHeight = lineWidth / 2;
            if (isRecording) {
                halfHeight = maxHalfHeight * (0.2f + 0.8f * Math.abs((float) Math.sin(phase - i * 0.6f)));
            }
            float offset = textHalf + i * lineWidth * 3;
            canvas.drawLine(centerX - offset, centerY - halfHeight, centerX - offset, centerY + halfHeight, mLinePaint);
            canvas.drawLine(centerX + offset, centerY - halfHeight, centerX + offset, centerY + halfHeight, mLinePaint);
        }
    }
}
