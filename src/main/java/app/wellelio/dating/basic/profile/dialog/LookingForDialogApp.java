/*
 * Runs a bottom-anchored dialog for choosing the gender and age range of the user's search filter.
 * Both start from the cached user's filter values, falling back to the picker's match-gender data
 * and to integer resources when those are empty. The seek bar listener and the gender picker
 * callback keep selectedGender, minValue and maxValue current. Saving dismisses the dialog and
 * passes those three values to the listener given to setListener.
 */
package app.wellelio.dating.basic.profile.dialog;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.wellelio.dating.R;

import java.util.Map;
import java.util.Set;

import x.dating.lib.app.XApp;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XView;
import x.dating.lib.model.CUserBean;
import x.dating.lib.rangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import x.dating.lib.selector.listener.OnDataPickedListener;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.AgeRangeSeekBar;
import x.dating.lib.widget.XToolbar;

public class LookingForDialogApp extends DialogFragment implements XToolbar.OnButtonClick {

    public static final String TAG = "LookingForDialogApp";

    /**
     * Receives the gender value and the age bounds as last reported by the seek bar.
     */
    public interface OnAgePickedListener {
        void onAgePicked(String gender, Number minValue, Number maxValue);
    }

    @XView
    private XToolbar mDialogToolbar;
    @XView
    private LinearLayout lnlContent;
    @XView
    private TextView tvPrompt;
    @XView
    private AgeRangeSeekBar mRangeSeekBar;
    @XView
    private TextView tvGender;
    private OnAgePickedListener mListener;
    private XPickerM mSelector;

    /**
     * minValue and maxValue stay null until the seek bar listener first fires, so a save before
     * that passes nulls.
     */
    private String selectedGender;
    private Number minValue;
    private Number maxValue;

    public void setListener(OnAgePickedListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features such as FEATURE_NO_TITLE must be requested before the dialog's content
        // is set, which is why this runs ahead of inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout._cm_dialog_looking_for, container);
        // Fills the @XView fields from the inflated view, so onViewCreated and later callbacks can
        // use them.
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mSelector = XPickerM.getInstance();

        mDialogToolbar.setTitle(R.string.label_looking_for);
        mDialogToolbar.setOnButtonClick(this);

        initSeekingGender();

        mRangeSeekBar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number min, Number max) {
                minValue = min;
                maxValue = max;

                tvPrompt.setText(min + " - " + max);
            }
        });
    }

    private void initSeekingGender() {
        CUserBean userBean = XApp.getInstance().getCachedUser();

        // An empty cached filter falls back to the picker's totalKey, so the value must parse as
        // an int on the next line.
        selectedGender = TextUtils.isEmpty(userBean.getFilterGender()) ? XPickerM.getInstance().getMatchGender().totalKey : userBean.getFilterGender();

        // When isContainsTs accepts the parsed value, 32 is subtracted; for example 34 is stored
        // as 2 in the picker while selectedGender keeps the unadjusted string.
        int gender = Integer.parseInt(selectedGender);if (XPickerM.getInstance().getMatchGender().isContainsTs(gender)) gender = gender - 32;

        mSelector.getMatchGender().selected = "" + gender;

        // Shows the label the picker returns for its current selection.
        tvGender.setText(mSelector.getMatchGender().getData(1));
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // An UNSPECIFIED measure yields the content's natural height, and the window is then
            // sized to full screen width by that height and pinned to the bottom.
            lnlContent.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int height = lnlContent.getMeasuredHeight();
            int width = XVUtils.getScreenWidth();
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        CUserBean cachedUser = XApp.getInstance().getCachedUser();

        // Empty cached bounds fall back to the default-age integer resources; a non-numeric cached
        // value would make Float.parseFloat throw.
        String filterMinAge = TextUtils.isEmpty(cachedUser.getFilterMinAge()) ? "" + XVUtils.getInteger(R.integer.app_default_min_age) : cachedUser.getFilterMinAge();
        String filterMaxAge = TextUtils.isEmpty(cachedUser.getFilterMaxAge()) ? "" + XVUtils.getInteger(R.integer.app_default_max_age) : cachedUser.getFilterMaxAge();

        mRangeSeekBar.setMinStartValue(Float.parseFloat(filterMinAge))//起始最小值
                .setMaxStartValue(Float.parseFloat(filterMaxAge))//起始最大值
                .setGap(1)
                .apply();
    }

    @XClick(ids = "tvGender")
    public void onClick(View v) {
        // Ignores rapid repeat taps so the picker is not opened twice.
        if (XVUtils.isFastClick()) {
            return;
        }

        if (v.getId() == R.id.tvGender) {
            pickGender();
        }
    }

    private void pickGender() {
        mSelector.getMatchGender().showPicker(getFragmentManager(), R.string.label_pick_gender, false, true, new OnDataPickedListener() {
            @Override
            public void onDataPicked(Set<Map.Entry<String, String>> selectedDatas, String key, String data, int totalKey) {
                // selectedGender takes the numeric totalKey, while the picker's selection takes
                // the entry key.
                selectedGender = "" + totalKey;
                mSelector.getMatchGender().selected = key;
                tvGender.setText(data);
            }

            @Override
            public void back() {

            }

            @Override
            public void clear() {
            }
        });
    }

    @Override
    public void onCancelClick() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onSaveClick() {
        // The listener is still called after dismissal, because it only needs the stored field
        // values.
        dismissAllowingStateLoss();

        if (mListener != null) {
            mListener.onAgePicked(selectedGender, minValue, maxValue);
        }
    }
}
