/*
 * Bottom dialog for picking an age range on a two-thumb seek bar; the choice is returned through
 * OnAgePickedListener on save. Create it with newInstanse so the title resource goes in the
 * arguments. onCreateView injects the layout and views, and onViewCreated wires the toolbar title
 * and seek bar listeners. onResume seeds the bar from the cached user's filter ages, or from the
 * app defaults when they are empty. Changes are kept in minValue and maxValue and shown in two
 * labels that are moved to sit centred on their thumbs.
 */
package x.dating.basic.profiles.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import x.dating.basic.R;
import x.dating.lib.app.XApp;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.model.CUserBean;
import x.dating.lib.rangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.AgeRangeSeekBar;
import x.dating.lib.widget.XToolbar;

/**
 * 谁是你心中所想
 */
public class AgeRangeDialog extends DialogFragment implements XToolbar.OnButtonClick {

	public static final String ARG_TITLE = "arg_title";

	@XView private XToolbar mDialogToolbar;
	@XView private AgeRangeSeekBar mRangeSeekBar;
	@XView private TextView tvMinAge;
	@XView private TextView tvMaxAge;

	@XResource private int dialogAgeRange;

	private OnAgePickedListener mListener;

	public void setListener(OnAgePickedListener listener) {
		mListener = listener;
	}

	/**
	 * title is a string resource id; 0 makes onViewCreated fall back to label_looking_for.
	 */
	public static AgeRangeDialog newInstanse(int title) {
		AgeRangeDialog dialog = new AgeRangeDialog();
		Bundle bundle = new Bundle();
		bundle.putInt(ARG_TITLE, title);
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
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// RInject must run before inflate because it supplies dialogAgeRange; XInject then binds
		// the @XView fields from the inflated view, so mDialogToolbar is usable only after it.
		RInject.getInstance().inject(this);
		View view = inflater.inflate(dialogAgeRange, container);
		XInject.getInstance().inject(this, view);
		mDialogToolbar.setOnButtonClick(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		int title = R.string.label_looking_for;
		Bundle args = getArguments();
		// getInt returns 0 for a missing key, so the check also covers absent arguments.
		if (args != null && args.getInt(ARG_TITLE) > 0) {
			title = args.getInt(ARG_TITLE);
		}
		mDialogToolbar.setTitle(title);

		mRangeSeekBar.setListener(new AgeRangeSeekBar.OnSetupThumbListener() {
			@Override
			public void onSetupThumb(RectF thumbRect, boolean isMin) {
				setTipsViewPos(thumbRect.left, isMin);
			}
		});

		mRangeSeekBar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
			@Override
			public void valueChanged(Number minValue, Number maxValue) {
				// Keeps the latest values for onSaveClick, which reports them as they are.
				AgeRangeDialog.this.minValue = minValue;
				AgeRangeDialog.this.maxValue = maxValue;
				tvMinAge.setText(minValue + "");
				tvMaxAge.setText(maxValue + "");
			}
		});
	}

	/*设置view的位置 isMini：true根据minview的位置 false根据maxview位置*/
	private void setTipsViewPos(float X, boolean isMin) {
		View view;
		if (isMin) { // 左边
			view = tvMinAge;
		} else {
			view = tvMaxAge;
		}
		// Centres the label on the thumb. Example: thumb left 100, thumb width 40, label width 30
		// gives 100 + 20 - 15 = 105. The label's half width uses integer division, and the width
		// is 0 before the label is laid out.
		float leftPs = X + mRangeSeekBar.getThumbWidth() / 2.0F - view.getWidth() / 2;
		// New params replace the label's existing ones; only the left margin is set.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int) leftPs;
		view.setLayoutParams(params);
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			// Full screen width and one third of the screen height, anchored to the bottom.
			getDialog().getWindow().setLayout(XVUtils.getScreenWidth(), XVUtils.getScreenHeight() * 1 / 3);// 设置大小
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		CUserBean user = XApp.getInstance().getCachedUser();
		// Each bound falls back to its default on its own; both strings must parse as floats
		// below.
		String minAge = TextUtils.isEmpty(user.getFilterMinAge()) ? "" + XVUtils.getInteger(R.integer.app_default_min_age) : user.getFilterMinAge();
		String maxAge = TextUtils.isEmpty(user.getFilterMaxAge()) ? "" + XVUtils.getInteger(R.integer.app_default_max_age) : user.getFilterMaxAge();
		if (TextUtils.isEmpty(user.getFilterMinAge()) && TextUtils.isEmpty(user.getFilterMaxAge())) {
			tvMinAge.setText(XVUtils.getInteger(R.integer.app_default_min_age) + "");
			tvMaxAge.setText(XVUtils.getInteger(R.integer.app_default_max_age) + "");

		} else {
			tvMinAge.setText(minAge);
			tvMaxAge.setText(maxAge);
		}
		// Start values are set on every resume, so the bar returns to the saved filter each time
		// the dialog comes back to the foreground.
		mRangeSeekBar.setMinStartValue(Float.parseFloat(minAge)).setMaxStartValue(Float.parseFloat(maxAge)).setGap(1.0F).apply();
	}

	/**
	 * Null until the seek bar's change listener first fires, so onSaveClick can pass null values.
	 */
	private Number minValue ;
	private Number maxValue ;

	@Override
	public void onCancelClick() {
		dismissAllowingStateLoss();
	}

	@Override
	public void onSaveClick() {
		// The dialog is dismissed first, then the listener receives the values.
		dismissAllowingStateLoss();
		if (mListener != null) {
			mListener.onAgePicked(minValue, maxValue);
		}
	}

	public interface OnAgePickedListener {

		void onAgePicked(Number min, Number max);

	}
}
