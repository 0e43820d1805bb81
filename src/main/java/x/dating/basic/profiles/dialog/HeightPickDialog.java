/*
 * Lets the user pick a height on a seek bar and returns it through OnPickedListener when the
 * toolbar's save button is pressed. The seek bar's progress is a 1-based position in the height
 * picker's cached list, so progress p shows the label at index p-1. onViewCreated sets the start
 * value, the min and max labels and the seek listener. The label changes while the user drags, but
 * the stored value only changes when the drag ends.
 */
package x.dating.basic.profiles.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.List;
import java.util.Map;

import x.dating.basic.R;
import x.dating.lib.indicatorseekbar.IndicatorSeekBar;
import x.dating.lib.indicatorseekbar.OnSeekChangeListener;
import x.dating.lib.indicatorseekbar.SeekParams;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XToolbar;

/**
 * Height picker dialog.
 */
public class HeightPickDialog extends DialogFragment implements
        XToolbar.OnButtonClick, OnSeekChangeListener {

    public final static String TAG = "HeightPickDialog";
    public final static String ARG_SELECTED = "arg_selected";
    
    private OnPickedListener mListener;
    /**
     * The height as a string of the 1-based position, for example "60" for the list entry at index
     * 59.
     */
    private String selected;

    private TextView tvDistanceProgress;
    private List<Map.Entry<String, String>> heightDataList;
    private XPickerM.MustacheHeight mustacheHeight;

    @XResource
    private int dialogHeightPicker;

    @XView
    private XToolbar mDialogToolbar;
    @XView
    private IndicatorSeekBar mIndicatorSeekBar;
    @XView
    private TextView tvMinTips;
    @XView
    private TextView tvMaxTips;

    public void setListener(OnPickedListener listener) {
        this.mListener = listener;
    }

    public static HeightPickDialog newInstance(String selected) {
        Bundle args = new Bundle();
        args.putString(ARG_SELECTED, selected);
        HeightPickDialog fragment = new HeightPickDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        RInject.getInstance().inject(this);
        View view = inflater.inflate(dialogHeightPicker, container);
        XInject.getInstance().inject(this, view);
        // The toolbar's cancel and save buttons call onCancelClick and onSaveClick in this class.
        mDialogToolbar.setOnButtonClick(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        String defaultHeight = "" + XVUtils.getInteger(R.integer.app_default_height);
        if (null != bundle) {
            // If there are no arguments, selected stays null; the check below then falls back to
            // the default, because TextUtils.isEmpty treats null as empty.
            selected = bundle.getString(ARG_SELECTED, defaultHeight);
        }
        // Fall back to the default height
        if (TextUtils.isEmpty(selected) || "0".equals(selected)) {
            selected = defaultHeight;
        }

        tvDistanceProgress = (TextView) XVUtils.findViewById(mIndicatorSeekBar.getIndicatorContentView(),
                R.id.tvProgress);

        mDialogToolbar.setTitle(R.string.label_height);
        mustacheHeight = XPickerM.getInstance().getHeight();
        heightDataList = mustacheHeight.getCacheDataList();
        int minProgress = XVUtils.getInteger(R.integer.app_default_min_height);
        int maxProgress = XVUtils.getInteger(R.integer.app_default_max_height);
        // The min and max resource values are 1-based positions too, so each reads index value-1;
        // a value of 0 or one past the list end would throw.
        tvMinTips.setText(heightDataList.get(minProgress-1).getValue());
        tvMaxTips.setText(heightDataList.get(maxProgress-1).getValue());
        // selected must be a numeric string; for "60", the label at index 59 is shown and the bar
        // starts at 60.
        int rawDefaultHeightPos = Integer.parseInt(selected)-1;
        tvDistanceProgress.setText(heightDataList.get(rawDefaultHeightPos).getValue());
        mIndicatorSeekBar.setProgress(Integer.parseInt(selected));
        mIndicatorSeekBar.setOnSeekChangeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // Full screen width and two thirds of its height, so a 1800 px tall screen gives a
            // 1200 px dialog, anchored at the bottom.
            getDialog().getWindow().setLayout(XVUtils.getScreenWidth(),
                    XVUtils.getScreenHeight()*2/3);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCancelClick() {
        dismiss();
    }

    @Override
    public void onSaveClick() {
        if (null != mListener) {
            // Passes the value from the last released drag, or the starting value if the bar was
            // never moved.
            mListener.onPicked(selected);
        }
        dismiss();
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        // Only the floating label follows the drag here; selected is not changed until
        // onStopTrackingTouch.
        int rawPos = seekParams.progress-1;    // list index for the progress
        tvDistanceProgress.setText(heightDataList.get(rawPos).getValue());
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        // Storing the value on release means onSaveClick always sends the position where the user
        // let go.
        selected = seekBar.getProgress() + "";
    }

    public interface OnPickedListener {
        void onPicked(String value);
    }
}
