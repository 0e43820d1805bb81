/*
 * Shows a bottom-anchored action sheet for one moment, offering report, block, view-posts and
 * delete actions. Which of these appear depends on whether the moment's author (extra_user_id) is
 * the cached current user. Resource and view injection in onCreateView must finish before
 * onViewCreated reads the arguments and sets visibility. Each click runs its action and then
 * dismisses the sheet. Delete goes through a confirmation alert and then a server call. On success
 * that call posts MomentDelEvent and notifies the OnOperateListener.
 */
package x.dating.moments.dialog;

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

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.response.XResp;
import x.dating.lib.app.XApp;
import x.dating.lib.dialog.XAlertDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.listener.OnReportUserListener;
import x.dating.lib.model.CUserBean;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;
import x.dating.moments.R;
import x.dating.moments.event.MomentDelEvent;

public class MoreDialog extends DialogFragment {

    public static final String TAG = "MoreDialog";

    @XView private View btnReport;
    @XView private View btnBlock;
    @XView private TextView btnAll;
    @XView private View btnDelete;

    /**
     * Layout id passed to inflate in onCreateView; it is never assigned in this class, so RInject
     * must run before inflation.
     */
    @XResource private int dialogMomentMore;
    /**
     * Author id compared with the cached user's id to pick the visible actions; stays 0 when no
     * arguments were set.
     */
    protected long userId;
    private String username;

    private OnOperateListener callback;
    /**
     * String id of the moment, used by the delete request and carried in MomentDelEvent; null when
     * no arguments were set.
     */
    private String momentId;
    private OnReportUserListener reportUserListener;

    /**
     * Must be set before the delete succeeds; a null callback just skips the notification.
     */
    public void setCallback(OnOperateListener callback) {
        this.callback = callback;
    }

    /**
     * Handed to the block flow so the caller hears about the outcome of a block.
     */
    public void setReportUserListener(OnReportUserListener reportUserListener) {
        this.reportUserListener = reportUserListener;
    }

    /**
     * Expects extra_user_id (long), extra_target_id (moment id string) and extra_username in args;
     * they are read in onViewCreated.
     */
    public static MoreDialog newInstance(Bundle args) {
        MoreDialog fragment = new MoreDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom theme is applied here because the style must be set before the Dialog is
        // created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before content is set, and DialogFragment sets the
        // content only after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);
        // Lets the sheet lay out under the status bar while keeping insets stable as system bars
        // change.
        getDialog().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // Resource injection comes first because dialogMomentMore must hold the layout id before
        // inflate uses it.
        RInject.getInstance().inject(this);
        View view = inflater.inflate(dialogMomentMore, container);
        // Binds the @XView fields and @XClick handler to the inflated view, so the button fields
        // are null before this line.
        XInject.getInstance().inject(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId =  bundle.getLong("extra_user_id");
            momentId = bundle.getString("extra_target_id");
            username = bundle.getString("extra_username");
        }

        // If userId is 42 and the cached user is 42, block and report are hidden, delete is shown
        // and btnAll reads label_view_my_post; any other user id flips all three.
        CUserBean userBean = XApp.getInstance().getCachedUser();
        btnBlock.setVisibility(((userId != userBean.getId()) ? View.VISIBLE : View.GONE));
        btnReport.setVisibility(((userId != userBean.getId()) ? View.VISIBLE : View.GONE));
        // The null checks let the sheet work with a layout that omits btnAll or btnDelete.
        if (btnAll != null) {
            String btnAllName = (userBean.getId() == userId)
                    ? XVUtils.getString(R.string.label_view_my_post) :
                    XVUtils.getString(R.string.label_view_user_post, username);
            btnAll.setText(btnAllName);
        }
        if (btnDelete != null) {
            btnDelete.setVisibility(((userId == userBean.getId()) ? View.VISIBLE : View.GONE));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = XVUtils.getScreenWidth();
            int height = XVUtils.getScreenHeight();
            // Bottom gravity plus a full-screen layout and the transparent background set in
            // onCreateView make the sheet sit at the bottom over a see-through window.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @XClick(ids = {"btnReport", "btnBlock", "btnAll", "btnDelete", "btnCancel"})
    public void onClick(View v) {
        // Debounces repeated taps so one action isn't fired twice.
        if (XVUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btnReport) {
            AppUtils.doReportUser(getFragmentManager(), userId);
        } else if (id == R.id.btnBlock) {
            AppUtils.doBlockUser(getContext(), R.string.tips_block_post_confirm, userId, reportUserListener);
        } else if (id == R.id.btnAll) {
            openUserPost();
        } else if (id == R.id.btnDelete) {
            doDelete();
        }
        // Runs for every bound id, including btnCancel, which has no branch of its own; the delete
        // confirmation lives in its own XAlertDialog, so it stays up.
        dismiss();
    }

    private void openUserPost() {
        String title = XApp.getInstance().getCachedUser().getId() == userId
                ? XVUtils.getString(R.string.label_moments_posts_title)
                : XVUtils.getString(R.string.label_moments_user_posts_title, username);
        Bundle bundle = new Bundle();
        // Here extra_target_id carries the author's user id as a long, unlike the moment id string
        // this dialog received under the same key.
        bundle.putLong("extra_target_id", userId);
        bundle.putString("extra_page_title", title);
        RouteX.getInstance().make(getContext()).build("UserPostsActivity")
                .with(bundle).navigation();
    }

    private void doDelete() {
        // Cancel only closes the alert; only the positive button sends the delete request.
        final XAlertDialog dialog = new XAlertDialog(getContext());
        dialog.builder().setCanceledOnTouchOutside(true)
                .setMsg(R.string.delete_moment_dialog_title)
                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.label_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doHttpDelete();
                dialog.dismiss();
            }
        }).show();
    }

    private void doHttpDelete() {
        Call<XResp> deleteMomentApi = XClient.deleteMoment(momentId);
        deleteMomentApi.enqueue(new XCallBack<XResp>() {
            @Override
            public void onSuccess(Call<XResp> call, XResp res) {
                // Posted before the callback so subscribed lists such as MomentsFragment drop the
                // moment by its id.
                XEventBus.getInstance().post(new MomentDelEvent(momentId));
                if (callback != null) {
                    callback.delSuccess();
                }
            }

            @Override
            public void onError(XResp response) {
                // Errors without a message are not shown to the user.
                if (response != null && !TextUtils.isEmpty(response.getMessage())) {
                    XToast.textToast(response.getMessage());
                }
            }
        });
    }

    /**
     * Called only after the server confirms the deletion.
     */
    public interface OnOperateListener {
        void delSuccess();
    }
}
