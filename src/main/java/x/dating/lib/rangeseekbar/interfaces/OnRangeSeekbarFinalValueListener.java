package x.dating.lib.rangeseekbar.interfaces;

/**
 * Hears the selected range of a range seek bar when the finger is lifted.
 */
public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}
