/*
 * Holds two distinct integer message error codes, each a single bit.
 */
package x.dating.im.dialog;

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
import x.dating.im.R;
import x.dating.lib.dialog.XAlertDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.listener.OnReportUserListener;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;

/**
 * Bottom-anchored full-screen dialog with actions on one chat partner: view profile, report, block
 * or unblock, delete the conversation, or cancel. It reads the partner id and block state from its
 * argument bundle, binds views and clicks through the injection helpers, and closes itself after
 * any handled button. Deleting goes through a confirmation dialog and then a server call whose
 * outcome goes to the OnOperateListener. That listener and the report listener are both optional
 * and are set by the caller.
 */
public class MoreDialog extends DialogFragment
{
    public static final String TAG = "MoreDialog";

    /**
     * Partner id from "extra_user_id"; it is the target of report, block, unblock and the delete
     * request.
     */
    protected long userId;

    @XView
    private TextView btnBlock;

    /**
     * Layout resource id filled in by RInject; it must be set before the view is inflated.
     */
    @XResource
    private int dialogChatMore;

    /**
     * 是否已经屏蔽
     */
    private boolean isBlockByMe;

    /**
     * Only the block call receives this listener; unblock is passed null instead.
     */
    private OnReportUserListener reportUserListener;

    private OnOperateListener callback;

    public void setCallback(OnOperateListener callback)
    {
        this.callback = callback;
    }

    public void setReportUserListener(OnReportUserListener reportUserListener)
    {
        this.reportUserListener = reportUserListener;
    }

    /**
     * Arguments should carry extra_user_id and may carry extra_is_block_by_me, which onViewCreated
     * reads.
     */
    public static MoreDialog newInstance(Bundle bundle)
    {
        MoreDialog f = new MoreDialog();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Resource ids must be injected before inflating, because dialogChatMore names the layout.
        // View injection comes after, because it looks up btnBlock and the click targets in the
        // inflated view.
        RInject.getInstance().inject(this);
        View view = inflater.inflate(dialogChatMore, container);
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Without arguments the fields keep their defaults, so the button reads Block and acts on
        // user id 0.
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            userId = bundle.getLong("extra_user_id");
            isBlockByMe = bundle.getBoolean("extra_is_block_by_me", false);
        }
        //根据条件设置 「屏蔽」或「解除屏蔽」
        btnBlock.setText(isBlockByMe ? R.string.label_unblock : R.string.label_block);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            // The window spans the full screen size, and its content is pinned to the bottom.
            int width = XVUtils.getScreenWidth();
            int height = XVUtils.getScreenHeight();
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            getDialog().getWindow().setLayout(width, height);
        }
    }

    /**
     * Cancel has no branch of its own and just reaches the final dismiss, so every handled click
     * closes this dialog. A fast repeat click returns early and leaves it open.
     */
    @XClick(ids = {"btnViewProfiles", "btnReport", "btnBlock", "btnDelete", "btnCancel"})
    public void onClick(View view)
    {
        if (XVUtils.isFastClick())
        {
            return;
        }
        int id = view.getId();
        if (id == R.id.btnViewProfiles)
        {
            if (callback != null)
            {
                callback.onOpenProfile();
            }
        }
        else if (id == R.id.btnDelete)
        {
            doDelete();
        }
        else if (id == R.id.btnReport)
        {
            AppUtils.doReportUser(getFragmentManager(), userId);
        }
        else if (id == R.id.btnBlock)
        {
            // The label set in onViewCreated and this choice both follow isBlockByMe, so a button
            // that reads Unblock does unblock.
            if (isBlockByMe)
            {
                AppUtils.doUnblockUser(getContext(), userId, null);
            }
            else
            {
                AppUtils.doBlockUser(getContext(), userId, reportUserListener);
            }
        }
        dismiss();
    }

    /**
     * 确认删除会话
     */
    private void doDelete()
    {
        // The confirmation is a separate dialog on this fragment's context, and only its Delete
        // button starts the request.
        final XAlertDialog confirmDialog = new XAlertDialog(getContext());
        confirmDialog
                .builder()
                .setCanceledOnTouchOutside(true)
                .setMsg(R.string.tips_delete_conversion)
                .setNegativeButton(R.string.label_cancel, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        confirmDialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.label_delete, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        doHttpDelete();
                        confirmDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 调用接口删除
     */
    private void doHttpDelete()
    {
        // String concatenation turns the numeric id into the string the API takes, e.g. 42 becomes
        // "42".
        Call<XResp> call = XClient.deleteConversation("" + userId);
        call.enqueue(new XCallBack<XResp>()
        {
            @Override
            public void onSuccess(Call<XResp> call, XResp res)
            {
                if (callback != null)
                {
                    callback.delConvSuccess();
                }
            }

            @Override
            public void onError(XResp res)
            {
                // The listener hears of the failure before any server message is shown. A null
                // response or a blank message gives no toast.
                if (callback != null)
                {
                    callback.delConvFailure();
                }
                if (res != null && !TextUtils.isEmpty(res.getMessage()))
                {
                    XToast.textToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Implemented by the host to react to delete outcomes and the profile button. Each call is
     * skipped when no listener is set.
     */
    public interface OnOperateListener
    {
        /**
         * 删除成功
         */
        void delConvSuccess();

        /**
         * 删除失败
         */
        void delConvFailure();

        /**
         * 查看资料
         */
        void onOpenProfile();
    }
}
