/*
 * Provides a centred progress dialog. The constructor loads the rotate_forever animation, injects
 * the layout id, inflates the view, binds its fields and sets it as content. show() and dismiss()
 * are guarded against a finishing activity (or a destroyed one on API 17 and later). Exceptions
 * thrown by the framework dismiss are caught and printed.
 */
package x.dating.lib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import x.dating.lib.R;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;

public class XProgressDialog extends Dialog {

    private Animation animation;

    @XResource
    private int dialogXProgress;

    private Context mContext;

    public XProgressDialog(Context context) {
        this(context, R.style.Theme_CustomDialog_Progress);
        mContext = context;
    }

    public XProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        animation = AnimationUtils.loadAnimation(context, R.anim.rotate_forever);
        // RInject must run before inflation because dialogXProgress is read as the layout id.
        // XInject then binds fields against the inflated view.
        RInject.getInstance().inject(this);
        View view = LayoutInflater.from(mContext).inflate(dialogXProgress, null);
        XInject.getInstance().inject(this, view);
        setContentView(view);
        if (getWindow() != null){
            getWindow().getAttributes().gravity = Gravity.CENTER;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        if (mContext instanceof Activity) {
            if (((Activity) mContext).isFinishing()) {
                return;
            }
        }
        super.show();
    }

    @Override
    public void dismiss() {
        // getContext() returns the dialog's themed wrapper, so its base context is the context
        // that was passed in.
        Context context = ((ContextWrapper)getContext()).getBaseContext();
        if (context instanceof Activity) {
            // Activity.isDestroyed() exists only from API 17, so older versions check
            // isFinishing() alone.
            if (Build.VERSION.SDK_INT >= 17){
                if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                    dismissWithExceptionHandling();
                }
            } else {
                if (!((Activity) context).isFinishing()) {
                    dismissWithExceptionHandling();
                }
            }
        } else{
            dismissWithExceptionHandling();
        }
    }

    /**
     * Failures from the framework dismiss, such as IllegalArgumentException when the window is no
     * longer attached, are printed instead of propagating to the caller.
     */
    private void dismissWithExceptionHandling() {
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
