/*
 * Runs a one-to-one chat screen with a single peer whose ProfileBean comes from the intent extras,
 * replaced by the locally stored copy when one exists. initUI relies on mProfileBean already being
 * set, then starts testCanMessage. On first load its success chains into httpGetMessageHistory,
 * which prepends a page of older messages to messageList, the list the adapter also holds.
 * onSendClick gates sending using block flags, status and errorCode, the value shared with
 * showErrorPrompt. Event-bus handlers registered in initUI update send states, incoming messages,
 * block and connection prompts until onDestroy unregisters them. Pausing or leaving marks the
 * conversation read through readMsg.
 */
package x.dating.im;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.MessageBean;
import x.dating.api.model.ProfileBean;
import x.dating.api.response.GetCanMessageRes;
import x.dating.api.response.GetMessagesRes;
import x.dating.api.response.XResp;
import x.dating.im.adapter.ChatAdapter;
import x.dating.im.dialog.MoreDialog;
import x.dating.im.event.EventDBMessageBeanAdd;
import x.dating.im.event.EventIMConnectionChange;
import x.dating.im.event.EventMessageReceipts;
import x.dating.im.event.OnMsgReadEvent;
import x.dating.im.view.MsgInputView;
import x.dating.im.widget.ChatListView;
import x.dating.im.widget.MessageRelativeLayout;
import x.dating.lib.app.XActivity;
import x.dating.lib.dialog.XProgressDialog;
import x.dating.lib.greendao.service.CUserBeanDBService;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.listener.OnReportUserListener;
import x.dating.lib.manager.IPaymentManager;
import x.dating.lib.route.RouteM;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.BlockChangedEvent;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.rxbus.event.NetworkChangeEvent;
import x.dating.lib.rxbus.event.UserUpgradeEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.ScreenUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XLoading;

/**
 * Layout is bound by name through the XLyt annotation, and the XView fields below are filled from
 * views with matching ids.
 */
@XLyt(lyt = "atty_chat")
public class ChatActivity extends XActivity implements SwipeRefreshLayout.OnRefreshListener, OnReportUserListener,
        MsgInputView.OnBtnClickListener, IMService.SendMessageCallBack {

    /**
     * Stored as the tag of mPromptLayout when the network drops; onPromptClick compares against it
     * to open the Wi-Fi settings.
     */
    public static final String PROMPT_TYPE_NETWORK = "prompt_type_network";

    /**
     * Value written to pickType when an audio recording is started.
     */
    public static final int PICK_FROM_AUDIO = 3;

    @XView
    private XLoading mDataLoadLayout;
    @XView
    private LinearLayout mTopLayout;
    @XView
    protected MsgInputView mInputLayout;
    @XView
    private MessageRelativeLayout mMessageRelativeLayout;
    @XView
    private SwipeRefreshLayout mSwipeRefreshLayout;
    @XView
    private ChatListView mChatListView;
    @XView
    private LinearLayout mPromptLayout;
    @XView
    private ImageView ivPrompt;
    @XView
    private TextView tvPrompt;
    @XView
    private TextView tvTitle;
    @XView
    private View btnSend;
    @XView
    private View btnVoip;
    @XView
    private View btnMore;
    @XView
    protected TextView btnFeedback;

    @XResource
    private int headerChatList;

    private ChatAdapter mAdapter;
    /**
     * Same list instance is handed to the adapter, so changes appear only after a notify call;
     * index 0 holds the oldest loaded message, history pages are inserted at the front and new
     * messages appended.
     */
    private List<MessageBean> messageList = new ArrayList<>();

    private XProgressDialog progressDialog;
    /**
     * Page requested by httpGetMessageHistory, starting at 1 and increased on each
     * pull-to-refresh; notifyDataChange also reads it to choose where to scroll.
     */
    private int pageNum = 1;
    protected ProfileBean mProfileBean;
    private Animation rotateAnimation;
    private Call<GetCanMessageRes> testCanMessageCall;
    private Call<GetMessagesRes> getMessageCall;
    /**
     * Set to true when onSendClick redirects to BillingActivity instead of sending.
     */
    protected boolean isOpenBilling = false;
    protected boolean isGo2PlayStore = false;
    /**
     * Filled from the canMessage response or from an error receipt; onSendClick only allows
     * sending when it equals 1, and showErrorPrompt tests its 0x20 and 0x40 bits.
     */
    protected int errorCode;
    protected long openRateTime = System.currentTimeMillis();
    protected int pickType = -1;
    /**
     * Guard that keeps readMsg from starting a second updateConversation request while one is
     * pending; both callbacks clear it.
     */
    private boolean isReadingMsg = false;


    @Override
    protected void getExtraData() {
        Intent intent = getIntent();

        if (intent != null && intent.getExtras() != null) {
            // The id of this serialized profile is used straight away as the key for the local
            // user lookup.
            mProfileBean = (ProfileBean) intent.getExtras().getSerializable("extra_profile_bean");
            // Prefers the database user converted to a profile; when the lookup yields null, the
            // intent copy is kept.
            ProfileBean pb = AppUtils.user2profile(CUserBeanDBService.getUserById("" + mProfileBean.getId()));
            if (pb != null) {
                mProfileBean = pb;
            }
        }

    }

    @Override
    protected void initTopBar() {
        // The base toolbar is hidden because the title is drawn in tvTitle by setTopBar.
        mToolbar.setVisibility(View.GONE);
        setTopBar();
    }

    /**
     * Called again after every successful canMessage, always starting from the current profile
     * name, so the label is applied to a fresh string each time.
     */
    protected void setTopBar() {
        if (mProfileBean == null) {
            return;
        }

        String name = mProfileBean.getName();

        // Statuses 2 and 3 get the unavailable label unless the name already ends with ")", e.g. a
        // name ending in ")" is shown unchanged.
        if (mProfileBean.getStatus() == 2 || mProfileBean.getStatus() == 3) {
            if (!name.endsWith(")")) {
                name += XVUtils.getString(R.string.label_unavailable);
            }
        }

        tvTitle.setText(name);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // getAdapter reads and may modify mProfileBean, so the profile must be loaded before this
        // line.
        mAdapter = getAdapter(messageList);
        mChatListView.setFocusable(false);//解决 页面刚进来的时候，输入框处于焦点
        mChatListView.setClickable(false);
        mChatListView.setFocusableInTouchMode(false);
        mChatListView.setAdapter(mAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Gives the custom layout a reference to the list it wraps.
        mMessageRelativeLayout.setListView(mChatListView);

        progressDialog = new XProgressDialog(mContext);

        initInputLayout();

        // Reconnect bar is visible only while the IM service is not connected; tapping it triggers
        // a reconnect in onClick.
        mTopLayout.setVisibility(IMService.getInstance().isConnectedServer() ? View.GONE : View.VISIBLE);

        // Loading view stays up until the canMessage check and the first history page finish,
        // because each success path calls showContent.
        mDataLoadLayout.showLoading();

        testCanMessage(false);

        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);

        // Registration enables the @Subscribe handlers below; onDestroy removes it.
        XEventBus.getInstance().register(this);
    }

    protected void initInputLayout() {
        mInputLayout.setProfileBean(mProfileBean);
        mInputLayout.setFragmentManager(getSupportFragmentManager());
        mInputLayout.setClickListener(this);
        mInputLayout.setMessageCallBack(this);
    }

    /**
     * With isOnlyTest false, success chains into loading the first history page; with true, it
     * only refreshes profile and errorCode and shows content, as done after an unblock or upgrade.
     */
    protected void testCanMessage(final boolean isOnlyTest) {

        if (mProfileBean == null) {
            return;
        }

        testCanMessageCall = XClient.canMessage("" + mProfileBean.getId());
        testCanMessageCall.enqueue(new XCallBack<GetCanMessageRes>(false) {
            @Override
            public void onSuccess(Call<GetCanMessageRes> call, GetCanMessageRes res) {
                // A profile returned by the server replaces the current one, and the title and
                // input view are refreshed to match it.
                if (res != null && res.getRes() != null && res.getRes().getProfile() != null) {
                    mProfileBean = res.getRes().getProfile();
                    setTopBar();
                    setProfileForInput();
                }

                // Runs even when the response carried no profile, using whatever profile is
                // current.
                onCanMessageTested();

                // errorCode keeps its previous value when the response body is missing; from the
                // initial 0 that makes onSendClick open billing.
                if (res != null && res.getRes() != null) {
                    errorCode = res.getRes().getErrorCode();
                }

                if (!isOnlyTest) {
                    httpGetMessageHistory();
                } else {
                    mDataLoadLayout.showContent();
                }

            }

            @Override
            public void onError(XResp res, final Call<GetCanMessageRes> retryCall) {
                // Retry cancels the failed call, shows loading again and repeats the check with
                // the same isOnlyTest flag.
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (XVUtils.isFastClick()) {
                            return;
                        }
                        if (retryCall != null) {
                            retryCall.cancel();
                        }

                        mDataLoadLayout.showLoading();
                        testCanMessage(isOnlyTest);
                    }
                });
            }
        });

    }


    protected void setProfileForInput() {
        mInputLayout.setProfileBean(mProfileBean);
    }

    /**
     * Peers whose client is "System" get a read-only screen: no menu, no call button, no input,
     * and a feedback button instead.
     */
    protected void onCanMessageTested() {
        if (mProfileBean.getClient().equals("System")) {
            btnMore.setVisibility(View.GONE);
            // Null check lets layouts that have no btnVoip view still work.
            if (btnVoip != null) {
                btnVoip.setVisibility(View.GONE);
            }
            displayInput(View.GONE);
            btnFeedback.setVisibility(View.VISIBLE);
        } else {
            btnMore.setVisibility(View.VISIBLE);
            invalidateOptionsMenu();
        }
    }

    protected void displayInput(int visibility) {
        mInputLayout.setVisibility(visibility);
    }

    /**
     * Bit 0x20 is checked before 0x40, so errorCode 0x60 shows the blocked-me text; with neither
     * bit set, the layout is shown with its previous text.
     */
    private void showErrorPrompt() {

        mPromptLayout.setVisibility(View.VISIBLE);

        if ((errorCode & 0x20) > 0) {//blocked me
            String text = XVUtils.getString(R.string.tips_message_error_blocked_me, mProfileBean.getName());
            tvPrompt.setText(text);
        } else if ((errorCode & 0x40) > 0) {//you blocked
            String text = XVUtils.getString(R.string.tips_message_error_you_blocked, mProfileBean.getName());
            tvPrompt.setText(text);
        }

    }

    private void httpGetMessageHistory() {


        // Requests 15 messages of page pageNum; each page lands at index 0, e.g. page 2 puts its
        // 15 items above the 15 already shown.
        getMessageCall = XClient.getMessageList("" + mProfileBean.getId(), pageNum, 15);
        getMessageCall.enqueue(new XCallBack<GetMessagesRes>() {
            @Override
            public void onSuccess(Call<GetMessagesRes> call, GetMessagesRes res) {
                mDataLoadLayout.showContent();
                if (res != null && res.getRes() != null) {
                    messageList.addAll(0, res.getRes());
                }
                notifyDataChange();
            }

            @Override
            public void onError(XResp res, final Call<GetMessagesRes> call) {

                // Retry cancels the failed call and reloads the same pageNum.
                mDataLoadLayout.showNetworkError(view -> {
                    if (XVUtils.isFastClick()) {
                        return;
                    }

                    if (call != null) {
                        call.cancel();
                    }
                    mDataLoadLayout.showLoading();
                    httpGetMessageHistory();
                });
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The payment manager is looked up by route name and may be absent, hence the null check.
        IPaymentManager paymentManager = (IPaymentManager) RouteM.get("PaymentManagerImp");
        if (paymentManager != null) {
            paymentManager.checkNotConsumePurchase(mContext);
            paymentManager.checkLocalPurchase(mContext);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Passes false so a failed read update never closes the screen on pause.
        readMsg(false);
    }


    private ChatAdapter getAdapter(List<MessageBean> chatMessages) {

        // Any status other than 1 clears the peer's main photo before the adapter receives the
        // profile.
        if (mProfileBean.getStatus() != 1) {
            mProfileBean.setMainPhoto("");
        }

        return new ChatAdapter(this, chatMessages, mProfileBean, new ChatAdapter.MessageChatResend() {
            @Override
            public void sendMessageAgain(MessageBean message, Runnable resendMsg) {
                resendMsg(message);
            }
        });
    }

    private void resendMsg(MessageBean entity) {

        if (entity == null) {
            return;
        }

        // Marks the message with send state -2 before handing it to IMService, whose callbacks
        // sendingMessage and sendFailure then refresh the list.
        entity.setSendState(-2);

        IMService.getInstance().sendMessage(entity, this);
    }


    /**
     * Also ends the swipe-refresh spinner; the scroll is posted 200 ms later so it runs after the
     * list has handled the data change.
     */
    public void notifyDataChange() {
        mAdapter.notifyDataSetChanged();
        mSwipeRefreshLayout.setRefreshing(false);
        mChatListView.clearFocus();

        // After a refresh the top is shown so the prepended older page is visible; on page 1 the
        // list jumps to the bottom. pageNum is never reset, so later calls keep taking the top
        // branch.
        if (pageNum != 1) {
            mChatListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mChatListView.setSelection(0);
                }
            }, 200);
        } else {
            mChatListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mChatListView.setSelection(mChatListView.getBottom());
                }
            }, 200);
        }
    }


    /**
     * Fast repeated clicks are dropped. The call button only hides the keyboard here, and the more
     * menu opens MoreDialog with the peer id and whether this user blocked them.
     */
    @XClick(ids = {"ivHomeIndicate", "btnVoip", "btnMore"})
    public void onMenuClick(View v) {

        if (XVUtils.isFastClick()) {
            return;
        }

        int vid = v.getId();

        if (vid == R.id.ivHomeIndicate) {
            onBackPressed();
        } else if (vid == R.id.btnVoip) {
            ScreenUtils.hideSoftKeyboardIfShow(this);
        } else if (vid == R.id.btnMore) {
            Bundle bundle = new Bundle();
            bundle.putLong("extra_user_id", mProfileBean.getId());
            bundle.putBoolean("extra_is_block_by_me", mProfileBean.getBlockedByMe() > 0);
            MoreDialog dialog = MoreDialog.newInstance(bundle);
            dialog.setCallback(new MoreDialog.OnOperateListener() {
                @Override
                public void onOpenProfile() {
                    AppUtils.toUserProfile(mContext, mProfileBean);
                }

                @Override
                public void delConvSuccess() {
                    // Deleting the conversation closes the chat.
                    finish();
                }

                @Override
                public void delConvFailure() {

                }
            });
            // Block progress and results come back through beginBlockUser, blockUserSuccessful and
            // blockUserFailed.
            dialog.setReportUserListener(this);
            dialog.show(getSupportFragmentManager(), "MoreDialog");
        }

    }

    @Override
    @XClick(ids = {"mPromptLayout", "mTopLayout", "btnFeedback"})
    public void onClick(View v) {

        if (XVUtils.isFastClick()) {
            return;
        }

        // The prompt bar acts according to the type stored in its tag, which is set only for
        // network prompts.
        if (v.getId() == R.id.mPromptLayout) {
            String promptType = (String) mPromptLayout.getTag(R.id.tag_prompt_type);
            onPromptClick(mContext, promptType);
        } else if (v.getId() == R.id.mTopLayout) {
            // Reconnects by closing the current connection before logging in again.
            IMService.getInstance().closeConnection();
            IMService.getInstance().loginInIM();
        } else if (v.getId() == R.id.btnFeedback) {
            RouteX.getInstance().make(mContext).build("FeedbackActivity").navigation();
        }
    }

    /**
     * Empty or null types are ignored, and only the network type opens the Wi-Fi settings.
     */
    public void onPromptClick(Context context, String promptType) {

        if (TextUtils.isEmpty(promptType)) {
            return;
        }

        if (promptType.equals(PROMPT_TYPE_NETWORK)) {
            context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }


    @Override
    public void beginBlockUser() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    /**
     * A successful block closes the chat, since this user can no longer message the peer.
     */
    @Override
    public void blockUserSuccessful() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        finish();
    }

    @Override
    public void blockUserFailed() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // Loads the next older page; notifyDataChange stops the spinner when it arrives.
        pageNum++;
        httpGetMessageHistory();
    }


    /**
     * Checks run in order: you blocked them, they blocked you, status other than 0 or 1, then
     * errorCode other than 1. For example, status 2 shows the unavailable prompt even when
     * errorCode is 1; returning true lets the input view send.
     */
    @Override
    public boolean onSendClick() {


        if (mProfileBean.getBlockedByMe() > 0) {//you blocked
            mPromptLayout.setVisibility(View.VISIBLE);
            String str = XVUtils.getString(R.string.tips_message_error_you_blocked, mProfileBean.getName());
            tvPrompt.setText(str);
            return false;
        }

        if (mProfileBean.getBlockedMe() > 0) {//blocked
            mPromptLayout.setVisibility(View.VISIBLE);
            String str = XVUtils.getString(R.string.tips_message_error_blocked_me, mProfileBean.getName());
            tvPrompt.setText(str);
            return false;
        }

        if (mProfileBean.getStatus() != 1 && mProfileBean.getStatus() != 0) {
            mPromptLayout.setVisibility(View.VISIBLE);
            String str = XVUtils.getString(R.string.tips_user_not_available, mProfileBean.getName());
            tvPrompt.setText(str);
            return false;
        }

        if (errorCode != 1) {
            isOpenBilling = true;
            RouteX.getInstance().make(mContext).build("BillingActivity").navigation();
            return false;
        }

        return true;
    }

    @Override
    public void onMsgSent(MessageBean messageBean) {
        // Appends the sent message to the shared list and marks it sent; no adapter notify is
        // called here.
        messageList.add(messageBean);
        // 页面显示各种消息发送状态，1为消息发送成功
        messageBean.setSendState(1);

        mChatListView.setSelection(mChatListView.getBottom());
    }


    /**
     * Always returns false; the recorder opens only from the permission callback, after every
     * requested permission is granted.
     */
    @Override
    public boolean onAudioRecordClick() {

        ScreenUtils.hideSoftKeyboardIfShow(this);
        pickType = PICK_FROM_AUDIO;

        XXPermissions.with(mContext)
                .permission(Manifest.permission.RECORD_AUDIO)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all)
                            onAudioPermissionGranted();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // A permanent denial sends the user to the system permission page, while a
                        // plain denial is only logged.
                        if (never) {
                            XXPermissions.startPermissionActivity(mContext, permissions);
                        } else {
                            Log.i("DevUser Test", "获取录音和日历权限失败");
                        }
                    }
                });

        return false;
    }

    protected void onAudioPermissionGranted() {
        mInputLayout.showAudioRecorder();
    }

    /**
     * ==========================消息发送状态回调 start=============================
     */
    @Override
    public void sendingMessage() {
        // 页面显示各种消息发送状态
        notifyDataChange();
    }

    @Override
    public void sendFailure() {
        // 页面显示消息发送各种状态,-1为消息发送失败
        notifyDataChange();
    }


    /*
     * 监听 消息发送回来的回执（成功或者失败）
     */
    @Subscribe
    public void onEventReceipts(EventMessageReceipts event) {

        if (event == null || mProfileBean == null) {
            return;
        }

        if (messageList == null || messageList.isEmpty()) {
            return;
        }

        // For chat receipts addressed to the open peer, the list is searched from the newest
        // message back for the one whose id equals the receipt's cId, and the first match found is
        // updated.
        if (event.getType() == Message.Type.chat) {//发送消息成功或失败
            if (event.getsId() == mProfileBean.getId()) {//确定是发给当前聊天窗口的消息

                int messageSize = messageList.size();

                for (int i = messageSize - 1; i >= 0; i--) {
                    MessageBean dbMessageBean = messageList.get(i);

                    if (dbMessageBean == null) {
                        continue;
                    }

                    if (dbMessageBean.getId().equals(event.getcId())) {
                        if (event.getType() == Message.Type.chat) {
                            dbMessageBean.setSendState(1);
                        } else {
                            dbMessageBean.setSendState(-1);
                        }

                        break;
                    }
                }

                notifyDataChange();
            }
        } else if (event.getType() == Message.Type.error) {

            // event.code must be a decimal integer, because Integer.parseInt throws on anything
            // else; the parsed value then drives showErrorPrompt.
            errorCode = Integer.parseInt(event.code);

            showErrorPrompt();
        }
    }


    /**
     * Adds stored messages that were sent either to or from the current peer, then scrolls to the
     * end.
     */
    @Subscribe
    public void onEventMessageBeanAdd(EventDBMessageBeanAdd event) {
        if (event != null && event.getMessageBean() != null) {
            if (event.getMessageBean().getFromId() == mProfileBean.getId() || event.getMessageBean().getToId() == mProfileBean.getId()) {
                messageList.add(event.getMessageBean());

                mAdapter.notifyDataSetChanged();

                mChatListView.setSelection(mChatListView.getBottom());
            }
        }
    }


    /**
     * Losing the network tags the prompt as a network prompt so tapping opens Wi-Fi settings;
     * regaining it hides the prompt whatever it was showing.
     */
    @Subscribe
    public void onNetworkChangeEvent(NetworkChangeEvent event) {

        if (event == null) {
            return;
        }

        if (event.isConnected) {
            mPromptLayout.setVisibility(View.GONE);
        } else {
            tvPrompt.setText(R.string.tips_network_failed);
            mPromptLayout.setTag(R.id.tag_prompt_type, PROMPT_TYPE_NETWORK);
            mPromptLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps blockedByMe in step so onSendClick sees the change; an unblock also re-checks the
     * canMessage state to refresh errorCode.
     */
    @Subscribe
    public void onEventBlockChanged(BlockChangedEvent event) {
        if (event.getUserID() == mProfileBean.getId()) {
            mProfileBean.setBlockedByMe(event.isBlocked() ? 1 : 0);

            if (event.isBlocked()) {
                mPromptLayout.setVisibility(View.VISIBLE);
                String str = XVUtils.getString(R.string.tips_message_error_you_blocked, mProfileBean.getName());
                tvPrompt.setText(str);
            } else {
                mPromptLayout.setVisibility(View.GONE);
                testCanMessage(true);
            }
        }
    }

    /**
     * Status 1 spins the prompt icon, any other status stops it, and the reconnect bar follows the
     * live connection state.
     */
    @Subscribe
    public void onEventIMConnectionChange(EventIMConnectionChange event) {

        if (event.status == 1) {
            ivPrompt.startAnimation(rotateAnimation);
        } else {
            ivPrompt.clearAnimation();
        }

        mTopLayout.setVisibility(IMService.getInstance().isConnectedServer() ? View.GONE : View.VISIBLE);
    }

    /**
     * After an upgrade, the canMessage state is checked again so errorCode reflects the new
     * account.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUpgrade(UserUpgradeEvent event) {
        if (event != null) {
            testCanMessage(true);
        }
    }

    /**
     * Inner notices whose push type is "1000" are not shown on this screen.
     */
    @Override
    protected boolean shownInnerAppNotice(InnerNoticeEvent event) {

        return (event != null && !event.getPushType().equals("1000"));
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent event) {
        AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));

    }


    @Override
    public void onBackPressed() {
        // Marks the conversation read before the normal back handling; if that request fails and
        // the activity is still open, readMsg finishes it.
        readMsg(true);
        super.onBackPressed();
    }

    /**
     * At most one request runs at a time; success posts OnMsgReadEvent so other screens can
     * refresh their unread state.
     */
    private void readMsg(boolean isBack) {
        if (!isReadingMsg) {
            isReadingMsg = true;
            XClient.updateConversation("" + mProfileBean.getId()).enqueue(new XCallBack<XResp>() {
                @Override
                public void onSuccess(Call<XResp> call, XResp res) {
                    isReadingMsg = false;

                    XEventBus.getInstance().post(new OnMsgReadEvent());
                }

                @Override
                public void onError(XResp res) {
                    isReadingMsg = false;

                    if (isBack && !isFinished()) {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the input view's resources and then unregisters from the bus only if still
        // registered, so a second unregister never happens.
        destroyInput();

        if (XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().unregister(this);
        }
    }

    protected void destroyInput() {
        mInputLayout.onDestroy();
    }


}
