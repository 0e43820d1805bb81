package x.dating.lib.indicatorseekbar;

public interface OnSeekChangeListener {
    /**
     * Called whenever the progress changes, by touch or by setProgress.
     */
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
