/*
 * Shows a bottom dialog with a two-thumb seek bar for picking a height range and returns the
 * chosen bounds through OnPickedListener. newInstance stores the bar's limits and starting thumbs
 * as arguments, and initHeightRange applies them from onViewCreated. The change listener keeps
 * startMin and startMax as the current selection and updates the two labels. Each thumb setup
 * moves its label through setTipsViewPos, and save hands the current pair to the listener.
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

import androidx.fragment.app.DialogFragment;

import x.dating.lib.R;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.listener.OnPickedListener;
import x.dating.lib.rangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.AgeRangeSeekBar;
import x.dating.lib.widget.XToolbar;

public class HeightRangeDialog extends DialogFragment implements XToolbar.OnButtonClick {


    @XResource
    private int dialogRangePicker;


    @XView
    protected AgeRangeSeekBar mRangeSeekBar;

    @XView
    protected TextView tvMax;

    public static final String TAG = "HeightRangeDialog";

    /**
     * Start values from integer resources, read at construction. They also serve as limits when no
     * arguments are set, and after setup they hold the live selection.
     */
    protected int startMin = XVUtils.getInteger(R.integer.app_default_min_height);
    protected int startMax = XVUtils.getInteger(R.integer.app_default_max_height);

    @XView
    private TextView tvMin;
    @XView
    private XToolbar mDialogToolbar;

    private OnPickedListener mListener;

    /**
     * Fetched once at construction; turns a slider value string into the label text.
     */
    private XPickerM.MustacheHeight mustacheHeight = XPickerM.getInstance().getHeight();

    public void setListener(OnPickedListener listener) {
        mListener = listener;
    }

    /**
     * declaredMin and declaredMax become the bar's limits, startMin and startMax its initial thumb
     * positions.
     */
    public static HeightRangeDialog newInstance(int declaredMin, int declaredMax, int startMin, int startMax) {
        HeightRangeDialog dialog = new HeightRangeDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_min", declaredMin);
        bundle.putInt("extra_max", declaredMax);
        bundle.putInt("extra_min_start", startMin);
        bundle.putInt("extra_max_start", startMax);
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // RInject fills dialogRangePicker before it is inflated; XInject then binds the view
        // fields to the result.
        RInject.getInstance().inject(this);
        View view = inflater.inflate(dialogRangePicker, container);
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mDialogToolbar.setTitle(R.string.label_height_range);
        mDialogToolbar.setOnButtonClick(this);
        initHeightRange();
    }

    protected void initHeightRange() {
        Bundle bundle = getArguments();
        float declaredMin = startMin;
        float declaredMax = startMax;
        if (bundle != null) {
            // When arguments exist, a missing limit reads as 0, while a missing start value falls
            // back to its limit.
            declaredMin = bundle.getInt("extra_min");
            declaredMax = bundle.getInt("extra_max");
            startMin = bundle.getInt("extra_min_start", (int) declaredMin);
            startMax = bundle.getInt("extra_max_start", (int) declaredMax);
        }
        mRangeSeekBar.setMinValue(declaredMin);
        mRangeSeekBar.setMaxValue(declaredMax);

        mRangeSeekBar.setMinStartValue(startMin).setMaxStartValue(startMax).setGap(1).apply();

        // Called with each thumb's rectangle so its label can follow the thumb.
        mRangeSeekBar.setListener(new AgeRangeSeekBar.OnSetupThumbListener() {
            @Override
            public void onSetupThumb(RectF rectF, boolean isMin) {
                setTipsViewPos(rectF.left, isMin);
            }
        });

        mRangeSeekBar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                // The selection is written back into startMin and startMax, which onSaveClick
                // reports.
                startMin = minValue.intValue();
                startMax = maxValue.intValue();
                tvMin.setText(mustacheHeight.getData("" + minValue));
                tvMax.setText(mustacheHeight.getData("" + maxValue));
            }
        });
    }

    // Centers the value label above the given thumb position
    private void setTipsViewPos(float pos, boolean isMin) {
        TextView textView = isMin ? tvMin : tvMax;
        // Example: a thumb left of 100, thumb width 40 and label width 60 give a left margin of
        // 100 + 20 - 30 = 90. The label width is halved with integer division.
        float x1 = pos + mRangeSeekBar.getThumbWidth() / 2.0F - textView.getWidth() / 2;

        // New FrameLayout params replace the label's old ones, so only the computed left margin is
        // kept.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) x1;
        textView.setLayoutParams(params);

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Anchored to the bottom but sized to the full screen.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            getDialog().getWindow().setLayout(XVUtils.getScreenWidth(), XVUtils.getScreenHeight());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCancelClick() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onSaveClick() {
        // Dismisses first, then reports the selection with the first argument fixed at 2; nothing
        // is reported if no listener is set.
        dismissAllowingStateLoss();
        if (mListener != null) {
            mListener.onPicked(2, startMin, startMax);
        }
    }
}
