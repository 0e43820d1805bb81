/*
 * A dialog fragment, anchored to the bottom of the screen, that lets the user pick an age range
 * with a two-thumb seek bar and reports the chosen bounds to a listener on save. newInstance puts
 * the bar's limits and starting thumb values into the arguments. onCreateView injects the layout
 * id and views, then onViewCreated wires the toolbar and calls initAgeRange, which reads those
 * arguments. Seek bar changes keep startMin and startMax current, and onSaveClick hands those
 * fields to the listener.
 */
package x.dating.lib.dialog;

import android.app.Dialog;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import x.dating.lib.R;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.listener.OnPickedListener;
import x.dating.lib.rangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.AgeRangeSeekBar;
import x.dating.lib.widget.XToolbar;

public class AgeRangeDialog extends DialogFragment implements XToolbar.OnButtonClick {
    public final static String TAG = "AgeRangeDialog";
    private OnPickedListener mListener;
    @XView private XToolbar mDialogToolbar;
    @XView protected AgeRangeSeekBar mRangeSeekBar;
    @XView protected TextView tvMax;
    @XView private TextView tvMin;
    /**
     * These defaults apply when no arguments are set; afterwards both fields track the live
     * selection, so they are what save reports.
     */
    protected int startMin = XVUtils.getInteger(R.integer.app_default_min_age);
    protected int startMax = XVUtils.getInteger(R.integer.app_default_max_age);
    @XResource
    private int dialogRangePicker;

    public void setListener(OnPickedListener mListener) {
        this.mListener = mListener;
    }

    /**
     * min and max bound the bar, while minStart and maxStart set where the thumbs first sit.
     */
    public static AgeRangeDialog newInstance(int min, int max, int minStart, int maxStart) {
        AgeRangeDialog dialog = new AgeRangeDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_min", min);
        bundle.putInt("extra_max", max);
        bundle.putInt("extra_min_start", minStart);
        bundle.putInt("extra_max_start", maxStart);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // RInject must fill dialogRangePicker before the inflate below, which uses it as the
        // layout id; XInject then binds the @XView fields from the inflated view, so those fields
        // are null until this runs.
        RInject.getInstance().inject(this);
        View view = inflater.inflate(dialogRangePicker, container);
        XInject.getInstance().inject(this,view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mDialogToolbar.setTitle(R.string.label_age_range);
        mDialogToolbar.setOnButtonClick(this);
        initAgeRange();
    }

    protected void initAgeRange() {
        Bundle bundle = getArguments();
        float min = startMin;
        float max = startMax;
        // When arguments exist, missing extra_min or extra_max read as 0, and missing start keys
        // fall back to those bounds, so thumbs start at the ends.
        if(bundle != null) {
            min = bundle.getInt("extra_min");
            max = bundle.getInt("extra_max");
            startMin = bundle.getInt("extra_min_start",(int)min);
            startMax = bundle.getInt("extra_max_start",(int)max);
        }
        mRangeSeekBar.setMinValue(min);
        mRangeSeekBar.setMaxValue(max);
        mRangeSeekBar.setMinStartValue(startMin).setMaxStartValue(startMax).setGap(1).apply();

        // The bar reports each thumb's rectangle here so the matching label can be positioned over
        // it.
        mRangeSeekBar.setListener(new AgeRangeSeekBar.OnSetupThumbListener() {
            @Override
            public void onSetupThumb(RectF thumbRect, boolean isLeft) {
                setTipsViewPos(thumbRect.left, isLeft);
            }
        });

        mRangeSeekBar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override public void valueChanged(Number minValue, Number maxValue) {
                // Storing the values here is what lets onSaveClick report the latest range without
                // querying the bar.
                startMin = minValue.intValue();
                startMax = maxValue.intValue();
                tvMin.setText(minValue+"");
                tvMax.setText(maxValue+"");
            }
        });
    }
    private void setTipsViewPos(float x, boolean isLeft) {
        View tipsView = isLeft?tvMin:tvMax;
        // Centers the label over the thumb: with thumb left 100, thumb width 40 and label width
        // 30, the margin is 100 + 20 - 15 = 105.
        float leftMargin = x + mRangeSeekBar.getThumbWidth() / 2.0F - tipsView.getWidth() / 2;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = (int)leftMargin;
        tipsView.setLayoutParams(lp);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if(dialog != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // The window is sized to the full screen dimensions, with gravity set to bottom just
            // above.
            getDialog().getWindow().setLayout(XVUtils.getScreenWidth(),XVUtils.getScreenHeight());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCancelClick() { dismissAllowingStateLoss(); }

    @Override
    public void onSaveClick() {
        dismissAllowingStateLoss();
        // The listener gets the last range the bar reported, or the starting values if the user
        // never moved a thumb.
        if(mListener !=null) {
            mListener.onPicked(1,startMin,startMax);
        }
    }
}
