/*
 * Shows a full-screen, cancellable yes/no dialog that, on yes, calls the rate endpoint and then
 * notifies a listener. The theme is applied in onCreate, onCreateView strips the window's title
 * and background, and onStart stretches the window to the screen size. Both buttons dismiss the
 * dialog at once. The listener set through setListener hears back only when the rate request
 * succeeds, which happens after the dialog is gone.
 */
package app.wellelio.dating.im.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.wellelio.dating.R;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.response.XResp;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.utils.XVUtils;
import x.dating.thd.statusbar.StatusBarCompat;

public class FreeMsgDialog extends DialogFragment {

    public static final String TAG = "FreeMsgDialog";
    /**
     * Optional; while null, a successful rate call notifies nobody.
     */
    private OnClickListener mListener;

    public void setListener(OnClickListener listener) {
        mListener = listener;
    }

    public static FreeMsgDialog newInstance() {
        FreeMsgDialog fragment = new FreeMsgDialog();
        Bundle args = new Bundle();
        // The arguments are an empty Bundle, and nothing here reads them.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android needs setStyle before the dialog is built, so it sits here rather than in a
        // later callback.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        // The window settings above apply to the dialog that already exists; the view is inflated
        // between the two inject calls.
        RInject.getInstance().inject(this);
        View root = inflater.inflate(R.layout._cm_dialog_free_msg, container);
        // Takes the inflated root, so it can only run after inflate.
        XInject.getInstance().inject(this, root);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Full-screen layout that draws behind the status bar
            dialog.getWindow().getDecorView().setSystemUiVisibility(1280);
            StatusBarCompat.setStatusBarColor(dialog.getWindow(), XVUtils.getColor(R.color.color_black), false);
            // The window spans the full screen width and height and is anchored to the top, so the
            // layout covers the area behind the status bar.
            int width = XVUtils.getScreenWidth();
            int height = XVUtils.getScreenHeight();
            dialog.getWindow().setGravity(Gravity.TOP);
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @XClick(ids = {"btnYes", "btnNo"})
    public void onClick(View view) {
        // Rapid repeat taps return here without dismissing the dialog.
        if (XVUtils.isFastClick()) return;

        int id = view.getId();

        if (id == R.id.btnYes) {
            // The request is queued asynchronously, and the dismissal below does not wait for it.
            // Only a successful response reaches the listener.
            XClient.doRate().enqueue(new XCallBack<XResp>() {
                @Override
                public void onSuccess(Call<XResp> call, XResp response) {
                    if (mListener != null) {
                        mListener.onYesClick();
                    }
                }
            });
        }

        // Runs for both buttons. The state-loss variant still dismisses after the host has saved
        // its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public interface OnClickListener {
        void onYesClick();
    }
}
