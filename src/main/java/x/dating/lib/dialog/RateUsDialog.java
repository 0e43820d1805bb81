/*
 * Full-screen prompt asking the user to rate the app, with a tip text taken from a string resource
 * passed to newInstance. Cancel and root taps, yes and no each end in dismissAllowingStateLoss,
 * and yes also calls RateUsUtils.openPlayStore. An optional OnClickListener hears about showing,
 * cancel, yes and dismissal; a back press or an outside touch goes through onCancel, which reports
 * both cancel and dismiss.
 */
package x.dating.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import x.dating.lib.R;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.utils.RateUsUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.thd.statusbar.StatusBarCompat;

/**
 * 评分弹窗
 */
public class RateUsDialog extends DialogFragment{
    public static final String TAG = "RateUsDialog";
    private static final String ARG_KEY_TIPS_RES = "tips_res";
    @XView
    private TextView tvTips;
    @XResource
    private int dialogRateUs;
    /**
     * Optional; every callback site null-checks it.
     */
    private OnClickListener mListener;
    private int tipsRes;

    public void setListener(OnClickListener listener) {
        mListener = listener;
    }


    /**
     * tips is a string resource id, later passed to TextView.setText(int).
     */
    public static RateUsDialog newInstance(int tips) {
        RateUsDialog dialog = new RateUsDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_KEY_TIPS_RES, tips);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When the argument is missing, label_rate_us_rate is used; getArguments() has to be
        // non-null, so build the dialog through newInstance.
        tipsRes = getArguments().getInt(ARG_KEY_TIPS_RES, R.string.label_rate_us_rate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // requestWindowFeature has to run before the dialog's content is set, so it comes before
        // the view is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0)); // 设置背景透明（不想要默认的）
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        // The layout id has to be resolved before inflate, and the views injected after it, so
        // that tvTips is set when setText runs.
        RInject.getInstance().inject(this);
        View view = inflater.inflate(dialogRateUs, container);
        XInject.getInstance().inject(this, view);
        tvTips.setText(tipsRes);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // The layout flags let the window draw under the status bar, and the setLayout below
            // stretches it to the full screen size from the top.
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            StatusBarCompat.setStatusBarColor(dialog.getWindow(), XVUtils.getColor(R.color.color_black), false);
            // 设置DialogFragment的宽高
            int width = XVUtils.getScreenWidth();
            int height = XVUtils.getScreenHeight();
            dialog.getWindow().setGravity(Gravity.TOP);
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // super.show only commits a transaction, so onShow can fire before the dialog is actually
        // visible.
        super.show(manager, tag);
        if(mListener!=null) mListener.onShow();
    }

    /**
     * btnNo notifies nothing of its own and only dismisses; a tap on the root layout counts as a
     * cancel.
     */
    @XClick(ids = {"btnCancel", "mRootViewLayout", "btnYes", "btnNo"})
    public void onClick(View v) {
        //prevent quick click
        if (XVUtils.isFastClick()) return;
        int id = v.getId();
        if (id == R.id.btnCancel || id == R.id.mRootViewLayout) {
            if(mListener!=null) mListener.onCancelClick();
        } else if (id == R.id.btnYes) {
            if(mListener!=null) mListener.onYesClick();
            RateUsUtils.openPlayStore(getActivity());
        }
        // Every click that passes the debounce closes the dialog, which also sends onDismiss.
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        if(mListener!=null) mListener.onDismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back press or outside touch (enabled in onCreateView) cancels the dialog; the listener
        // gets onCancelClick and then onDismiss.
        super.onCancel(dialog);
        if(mListener!=null) {
            mListener.onCancelClick();
            mListener.onDismiss();
        }
    }

    /**
     * on click listener
     */
    public interface OnClickListener {
        void onShow();

        void onCancelClick();

        void onYesClick();

        void onDismiss();
    }
}
