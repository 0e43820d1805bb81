/*
 * Tints the whole image with one colour, from the fixedColor attribute or from setFixedColor,
 * using SRC_IN so the drawable's shape and alpha stay and only its colours are replaced.
 */
package x.dating.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import x.dating.lib.R;

/**
 * ImageView counterpart of XTextView: the ThemeImageView fixedColor attribute tints the image.
 */
public class XImageView extends ImageView {
    private int fixedColor;

    public XImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ThemeImageView);
        // 0 means no fixed colour.
        fixedColor = typedArray.getColor(R.styleable.ThemeImageView_fixedColor, 0);
        typedArray.recycle();
        // Every constructor passes through here, so a colour from XML shows from the first draw.
        applyFixedColor();
    }

    public XImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XImageView(Context context) {
        this(context, null, 0);
    }

    public void setFixedColor(int color) {
        fixedColor = color;
        applyFixedColor();
    }

    private void applyFixedColor() {
        // A colour of 0 cannot be used as a tint; it clears any colour filter instead, including
        // one set directly through setColorFilter.
        if (fixedColor != 0) {
            setColorFilter(fixedColor, PorterDuff.Mode.SRC_IN);
        } else {
            clearColorFilter();
        }
    }
}
