/*
 * Shows a single moment with owner-specific actions. The owner sees a delete button, and everyone
 * else sees a more button that opens a dialog for the moment's author. Deleting asks for
 * confirmation, calls the delete API, then broadcasts a delete event on the bus and tells the
 * optional operate listener. Both listeners must be set before the buttons are tapped, or the
 * dialog and delete callback receive null.
 */
package app.wellelio.dating.moments.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import app.wellelio.dating.R;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.MomentBean;
import x.dating.api.response.XResp;
import x.dating.lib.app.XApp;
import x.dating.lib.dialog.XAlertDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XView;
import x.dating.lib.listener.OnReportUserListener;
import x.dating.lib.model.CUserBean;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;
import x.dating.moments.dialog.MoreDialog;
import x.dating.moments.event.MomentDelEvent;
import x.dating.moments.view.MomentView;

/**
 * App端自己特有方法
 *
 */
public class MomentViewApp extends MomentView {

    @XView
    public View btnMore, btnDelete;

    /**
     * Passed to the more dialog as its callback and told of a successful delete; may stay null,
     * which the delete path checks.
     */
    private MoreDialog.OnOperateListener operateListener;


    public void setOperateListener(MoreDialog.OnOperateListener operateListener) {
        this.operateListener = operateListener;
    }

    /**
     * Passed to the more dialog; null if never set.
     */
    private OnReportUserListener reportUserListener;

    public void setReportUserListener(OnReportUserListener reportUserListener) {
        this.reportUserListener = reportUserListener;
    }

    /**
     * Chains to the two-argument constructor, which passes -1 as the default style attribute.
     */
    public MomentViewApp(Context context){
        this(context, null);
    }

    public MomentViewApp(Context context, AttributeSet attrs){
        this(context, attrs, -1);
    }

    /**
     * Replaces the like icons; the other two constructors chain here. Bounds are set to the minimum
     * size so the drawables have a non-empty draw area.
     */
    public MomentViewApp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        voteNormal = XVUtils.getDrawable(R.drawable._cm_ic_moment_like);
        voteNormal.setBounds(0, 0, voteNormal.getMinimumWidth(), voteNormal.getMinimumHeight());
        voteActivity = XVUtils.getDrawable(R.drawable._cm_ic_moment_liked);
        voteActivity.setBounds(0, 0, voteActivity.getMinimumWidth(), voteActivity.getMinimumHeight());
    }

    /**
     * Runs the base binding first, then picks which action button to show by comparing the
     * moment's profile id with the cached user's id as text.
     */
    @Override
    public void initUI(MomentBean bean) {
        super.initUI(bean);
        CUserBean meBean = XApp.getInstance().getCachedUser();
        // Without a cached user both buttons keep their layout visibility.
        if(null == meBean) return;
        boolean shown = bean.getProfileId().equals("" + meBean.getId());
        btnDelete.setVisibility(shown ? View.VISIBLE : View.GONE);
        btnMore.setVisibility(shown ? View.GONE : View.VISIBLE);
    }

    @XClick(ids = {"btnMore", "btnDelete"})
    public void onOperateClick(View view) {
        // Double taps and clicks made before a moment is bound are ignored.
        if(XVUtils.isFastClick() || null == mMomentBean) return;
        int id = view.getId();
        if (id == R.id.btnMore) {
            Bundle bundle = new Bundle();
            // The profile id must be numeric text, because it is parsed to a long for the dialog's
            // user id.
            bundle.putLong("extra_user_id", Long.parseLong(mMomentBean.getProfileId()));
            bundle.putString("extra_username", mMomentBean.getProfile().getName());
            bundle.putString("extra_target_id", mMomentBean.getId());
            MoreDialog moreDialog = MoreDialog.newInstance(bundle);
            moreDialog.setCallback(operateListener);
            moreDialog.setReportUserListener(reportUserListener);
            // fm is the fragment manager held by the base view.
            moreDialog.show(fm, "MoreDialog");
        } else if (id == R.id.btnDelete) {
            doDelete();
        }
    }

    /**
     * Shows a confirmation dialog; only the delete button starts the network call, and either
     * button closes the dialog.
     */
    private void doDelete(){
        XAlertDialog dialog = new XAlertDialog(getContext());
        dialog.builder().setCanceledOnTouchOutside(true).setMsg(R.string.delete_moment_dialog_title)
                .setNegativeButton(R.string.label_cancel, v-> dialog.dismiss())
                .setPositiveButton(R.string.label_delete, v-> {
                    doHttpDelete();
                    dialog.dismiss();
                }).show();
    }

    /**
     * On success, a MomentDelEvent with the moment id goes on the bus so subscribed lists can drop
     * it, then the operate listener hears delSuccess.
     */
    private void doHttpDelete() {
        XClient.deleteMoment(mMomentBean.getId()).enqueue(new XCallBack<XResp>() {
            @Override
            public void onSuccess(Call<XResp> call, XResp response) {
                XEventBus.getInstance().post(new MomentDelEvent(mMomentBean.getId()));
                if(null != operateListener)
                    operateListener.delSuccess();
            }

            @Override
            public void onError(XResp it) {
                // Errors are shown only when the response carries a non-empty message; otherwise
                // they pass silently.
                if(null != it && !TextUtils.isEmpty(it.getMessage()))
                    XToast.textToast(it.getMessage());
            }
        });
    }

}
