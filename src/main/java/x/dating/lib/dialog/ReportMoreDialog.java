/*
 * Shows a bottom action sheet offering block or unblock, report and cancel for one user, and hands
 * each choice to a ReportCallback before closing. Arguments decide the block button's label and
 * whether it is shown at all. onCreateView fills the layout id and views through the two
 * injectors. That must happen before onViewCreated or setBlockText touch btnBlock.
 */
package x.dating.lib.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import x.dating.lib.R;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.utils.XVUtils;

public class ReportMoreDialog extends DialogFragment {

    public static final String TAG = "ReportMoreDialog";

    @XView private TextView btnBlock;
    @XView private TextView btnReport;
    @XView private View vDivider;
    @XView private View vBlockDivider;

    /**
     * Nothing here assigns this id, so RInject must set it before inflate uses it.
     */
    @XResource private int dialogReportMore;

    private long userId;
    private ReportCallback callback;

    public void setCallback(ReportCallback callback) {
        this.callback = callback;
    }

    public static ReportMoreDialog newInstance(Bundle args) {
        ReportMoreDialog fragment = new ReportMoreDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        RInject.getInstance().inject(this);
        View view = inflater.inflate(dialogReportMore, container);
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The local defaults match the getBoolean defaults, so missing arguments and missing keys
        // both give a visible Block button.
        boolean isBlock = false;
        boolean isShowBlock = true;
        Bundle extra = getArguments();
        if(extra!=null){
            userId = extra.getLong("extra_user_id", -1L);
            isBlock = extra.getBoolean("extra_is_blocked_by_me", false);
            isShowBlock = extra.getBoolean("extra_is_show_block", true);
        }

        // isBlock true means the user is already blocked, so the button offers Unblock instead.
        btnBlock.setText(isBlock ? R.string.label_unblock : R.string.label_block);
        btnBlock.setVisibility(isShowBlock ? View.VISIBLE : View.GONE);
    }

    /**
     * Lets the host flip the label after a block change; it must only be called after onCreateView
     * has bound btnBlock.
     */
    public void setBlockText(boolean isBlock){
        btnBlock.setText(isBlock ? R.string.label_unblock : R.string.label_block);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = XVUtils.getScreenWidth();
            int height = XVUtils.getScreenHeight();
            // A full-screen window with bottom gravity keeps the sheet at the bottom while the
            // root layout covers the screen and catches outside taps through mRootViewLayout.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @XClick(ids = {"mRootViewLayout", "btnBlock", "btnReport", "btnCancel"})
    public void onClick(View view) {
        // The callback, if set, runs before the dialog closes; every click that passes the
        // fast-click guard ends in dismiss().
        if (XVUtils.isFastClick()) return;
        int vId = view.getId();
        if(vId == R.id.mRootViewLayout){
            dismissAllowingStateLoss();
        }else if(vId == R.id.btnBlock){
            if(callback!=null){
                callback.onBlockClick();
            }
        }else if(vId == R.id.btnReport){
            if(callback!=null){
                callback.onReportClick();
            }
        }else if(vId == R.id.btnCancel){
            if(callback!=null){
                callback.onCancelClick();
            }
        }
        dismiss();
    }

    /**
     * Each method matches one button; none is called for a tap on the root layout.
     */
    public interface ReportCallback {
        void onBlockClick();
        void onReportClick();
        void onCancelClick();
    }
}
