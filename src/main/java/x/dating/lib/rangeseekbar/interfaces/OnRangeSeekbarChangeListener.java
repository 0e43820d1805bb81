package x.dating.lib.rangeseekbar.interfaces;

/**
 * Hears every change of the selected range of a range seek bar.
 */
public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
