/*
 * Shows a full-screen tip dialog whose message resource and request type come from the fragment
 * arguments. newInstance stores both values and onAttach reads them back. onCreateView injects the
 * layout id and binds the views, and onViewCreated then sets the text. Any of the three clickable
 * views dismisses the dialog, but only btnStart first sends addVisible with the type and, on
 * success, notifies the registered listener.
 */
package x.dating.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.response.XResp;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;
import x.dating.thd.statusbar.StatusBarCompat;
import x.dating.track.R;

public class FreeTipsDialog extends DialogFragment {

    public static final String TAG = "FreeTipsDialog";

    private static final String ARG_KEY_TIPS_RES = "tips_res";
    private static final String ARG_KEY_TYPE = "type";
    /**
     * This default stays in effect when no arguments bundle was set.
     */
    private int tipsRes = R.string.label_rate_us_rate;
    private String type;

    @XResource
    private int dialogFreeTips;

    @XView
    private TextView tvTips;

    private OnButtonClickListener listener;

    public interface OnButtonClickListener {
        void onButtonClick();
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public static FreeTipsDialog newInstance(int tipsRes, String type) {
        FreeTipsDialog dialog = new FreeTipsDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_KEY_TIPS_RES, tipsRes);
        bundle.putString(ARG_KEY_TYPE, type);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // With no bundle, tipsRes keeps its initializer and type stays null. With a bundle that
        // lacks the type key, type falls back to "like_me".
        Bundle bundle = getArguments();
        if (bundle == null) return;
        tipsRes = bundle.getInt(ARG_KEY_TIPS_RES, R.string.label_rate_us_rate);
        type = bundle.getString(ARG_KEY_TYPE, "like_me");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The window is configured before the layout is inflated into it: no title, a transparent
        // background, and dismissal by back or by touching outside.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        // RInject must run before inflating because dialogFreeTips is filled by it. XInject runs
        // afterwards, since it needs the inflated view to bind tvTips.
        RInject.getInstance().inject(this);
        View view = inflater.inflate(dialogFreeTips, container);
        XInject.getInstance().inject(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The tip text is set only when tipsRes is above 0x7F000000; otherwise the layout's own
        // text stays.
        if (tipsRes > 0x7F000000)
            tvTips.setText(tipsRes);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The content is laid out under the system bars, and then the status bar is colored
            // black.
            dialog.getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            StatusBarCompat.setStatusBarColor(dialog.getWindow(), XVUtils.getColor(
                    R.color.color_black), false);

            // The window is sized to the full screen and pinned to the top.
            int width = XVUtils.getScreenWidth();
            int height = XVUtils.getScreenHeight();
            Window window = dialog.getWindow();
            window.setGravity(Gravity.TOP);
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @XClick(ids = {"mRootViewLayout", "btnStart", "btnNo"})
    public void onClick(View view) {
        if (XVUtils.isFastClick()) return;
        // Tapping the root or btnNo only closes the dialog. btnStart also sends the request.
        if (view.getId() == R.id.btnStart) {
            XClient.addVisible(type)
                    .enqueue(new XCallBack<XResp>() {
                        @Override
                        public void onSuccess(Call<XResp> call, XResp response) {
                            // The reply can arrive after the dialog is already gone, because
                            // dismissal happens right after enqueueing. The listener therefore
                            // must not rely on the dialog.
                            if (listener != null) listener.onButtonClick();
                        }

                        @Override
                        public void onError(XResp error) {
                            if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                                XToast.textToast(error.getMessage());
                            }
                        }
                    });
        }
        // Using the state-loss variant lets the dismissal go through even if the host's state has
        // already been saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
