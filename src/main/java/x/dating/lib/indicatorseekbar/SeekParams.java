package x.dating.lib.indicatorseekbar;

/**
 * What an IndicatorSeekBar passes to OnSeekChangeListener.onSeeking.
 */
public class SeekParams {
    /**
     * 当前进度
     */
    public int progress;
}
