/*
 * A TextView that draws its text and one compound drawable as a centred group, and tints that
 * drawable. Three attributes are read from the ThemeImageView styleable: needTheme,
 * drawablePosition and fixedColor. onDraw shifts the canvas for centring, stores the chosen
 * drawable in a field and applies its tint. The overridden setPressed, setSelected and setEnabled
 * then tint that stored drawable with colorPrimary or clear it. Until the first draw, the field is
 * null and these setters leave the drawable alone.
 */
package x.dating.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import x.dating.lib.R;
import x.dating.lib.utils.XVUtils;

public class XTextView extends TextView {
    private TypedArray typedArray;
    private Boolean needTheme = false;
    private int position;
    private Drawable drawable;
    private int fixedColor;

    public XTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ThemeImageView);
        needTheme = typedArray.getBoolean(R.styleable.ThemeImageView_needTheme, false);
        // The position indexes the array from getCompoundDrawables, which is ordered left, top,
        // right, bottom. Centring only happens for 0 (horizontal) and 1 (vertical).
        position = typedArray.getInt(R.styleable.ThemeImageView_drawablePosition, 0);
        // 注意是 Color
        fixedColor = typedArray.getColor(R.styleable.ThemeImageView_fixedColor, 0);
        typedArray.recycle();
    }

    public XTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public XTextView(Context context) {
        this(context, null, -1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas is saved before translating, so that restoreToCount undoes the shift after
        // super.onDraw.
        int saveCount = canvas.save();
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable tmp = drawables[position];
            // This drawable is kept for the state setters below.
            drawable = tmp;

            if (tmp != null) {
                float textWidth = 0;
                float textHeight = getPaint().getTextSize();
                if (position == 0) {
                    String text = getText().toString();
                    // left、right 都需要算上 paddingLeft、paddingRight
                    textWidth = getPaint().measureText(text) +
                            getCompoundDrawablePadding() +
                            drawable.getIntrinsicWidth() +
                            getPaddingLeft() +
                            getPaddingRight();
                    // Example: width 300, text 100, drawable padding 8, icon 24, paddings 10 and
                    // 10 give textWidth 152, so translateX = (300 - 152) / 2 = 74.
                    float translateX = (getWidth() - textWidth) / 2;
                    canvas.translate(translateX, 0);
                } else if (position == 1) {
                    // top、bottom 都需要算上 paddingTop、paddingBottom
                    textHeight += getCompoundDrawablePadding() +
                            drawable.getIntrinsicHeight() +
                            getPaddingTop() +
                            getPaddingBottom();
                    // The starting height is the paint's text size, not the line height. Example:
                    // size 40, padding 8, icon 24, paddings 10 and 10 give 92, so a 200-high view
                    // shifts by 54.
                    float translateY = (getHeight() - textHeight) / 2;
                    canvas.translate(0, translateY);
                }

                // A fixedColor of 0 means no fixed tint. When needTheme is set, the block below
                // replaces this filter, or clears it in the normal state.
                if (fixedColor != 0)
                    drawable.setColorFilter(fixedColor, PorterDuff.Mode.SRC_IN);
                if (needTheme) {
                    // Disabled is treated like pressed or selected, which matches
                    // setEnabled(false) below.
                    if (isPressed() || isSelected() || !isEnabled()) {
                        drawable.setColorFilter(XVUtils.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                    } else {
                        drawable.clearColorFilter();
                    }
                }
            }
        }
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * The new colour is applied on the next onDraw. A value of 0 stops it from being re-applied
     * there.
     */
    public void setFixedColor(int color) {
        fixedColor = color;
        invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Releasing a press keeps the tint while the view is still selected. setSelected(false)
        // and setEnabled(true) clear it unconditionally.
        if (drawable != null && needTheme) {
            if (pressed) {
                drawable.setColorFilter(XVUtils.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            } else if (!isSelected()) {
                drawable.clearColorFilter();
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (drawable != null && needTheme) {
            if (selected) {
                drawable.setColorFilter(XVUtils.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            } else {
                drawable.clearColorFilter();
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (drawable != null && needTheme) {
            if (!enabled) {
                drawable.setColorFilter(XVUtils.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            } else {
                drawable.clearColorFilter();
            }
        }
    }
}
