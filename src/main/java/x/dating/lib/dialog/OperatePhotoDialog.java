/*
 * Shows a bottom dialog with change, delete and cancel buttons for a photo. Change and delete each
 * open an XAlertDialog confirmation; its positive button calls OperateListener.onSetMainPhoto or
 * onDelete. Cancel dismisses the dialog. displayChange lets the caller hide the change button.
 */
package x.dating.lib.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import x.dating.lib.R;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.utils.XVUtils;

public class OperatePhotoDialog extends DialogFragment {

    public static final String TAG = "OperatePhotoDialog";

    /**
     * Layout id with no assignment in this class; RInject fills it before onCreateView inflates
     * it.
     */
    @XResource
    private int dialogOperatePhoto;
    /**
     * Bound only after inflation.
     */
    @XView
    private View btnChange;

    public interface OperateListener {
        void onDelete();

        void onSetMainPhoto();
    }


    /**
     * Optional; when it is unset, confirming in either alert just closes the alert.
     */
    private OperateListener listener;

    public void setListener(OperateListener listener) {
        this.listener = listener;
    }

    public static OperatePhotoDialog newInstance() {
        return new OperatePhotoDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No title, transparent background, a tap outside cancels, and the layout extends under
        // the status bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        RInject.getInstance().inject(this);
        View view = inflater.inflate(dialogOperatePhoto, container);
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = XVUtils.getScreenWidth();
            int height = XVUtils.getScreenHeight();
            // Anchored to the bottom and sized to the full screen, applied again each time the
            // dialog starts.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            getDialog().getWindow().setLayout(width, height);
        }
    }


    /**
     * Call only after onCreateView; before that, btnChange has not been bound.
     */
    public void displayChange(boolean show) {
        btnChange.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @XClick(ids = {"btnChange", "btnDelete", "btnCancel"})
    public void onClick(View view) {
        // Ignores taps that isFastClick reports as too quick.
        if (XVUtils.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.btnChange) {
            // The confirmation uses the hosting activity as its context. Its positive button calls
            // the listener and then dismisses the alert only, so this dialog stays open.
            final XAlertDialog dialog = new XAlertDialog(getActivity());
            dialog.builder().setCanceledOnTouchOutside(true)
                    .setMsg(R.string.tips_set_main_photo)
                    .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.label_yes, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) listener.onSetMainPhoto();
                            dialog.dismiss();
                        }
                    }).show();
        } else if (id == R.id.btnDelete) {
            // Same confirmation pattern for deletion, with a delete label on the positive button.
            final XAlertDialog dialog = new XAlertDialog(getActivity());
            dialog.builder().setCanceledOnTouchOutside(true)
                    .setMsg(R.string.delete_photo_dialog_title)
                    .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.label_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) listener.onDelete();
                            dialog.dismiss();
                        }
                    }).show();
        } else if (id == R.id.btnCancel) {
            // Cancel is the only button that dismisses this dialog directly.
            dismiss();
        }
    }
}
