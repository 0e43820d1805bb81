/*
 * Chat screen built on the inherited chat activity. It wires in the app's message input view and
 * photo picking, and adds the rate-us flow. The photo picker is set up in initUI. The taps it
 * receives from the input view go through runtime permissions and activity results back into the
 * same picker, with pickType noting which flow is pending. A free-message dialog shown on resume
 * and a later successful send share a timestamp cache. Together they decide when to ask for a
 * rating.
 */
package app.wellelio.dating.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.wellelio.dating.R;
import app.wellelio.dating.im.dialog.FreeMsgDialog;
import app.wellelio.dating.im.view.MsgInputViewApp;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.isseiaoki.simplecropview.CropImageView;

import x.dating.api.model.MessageBean;
import x.dating.im.ChatActivity;
import x.dating.im.event.EventDBMessageBeanAdd;
import x.dating.im.event.EventIMConnectionChange;
import x.dating.im.event.EventMessageReceipts;
import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XApp;
import x.dating.lib.constant.XPhotoConst;
import x.dating.lib.dialog.CropPhotoDialog;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.manager.XPhotoPickM;
import x.dating.lib.model.CUserBean;
import x.dating.lib.rxbus.event.BlockChangedEvent;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.rxbus.event.NetworkChangeEvent;
import x.dating.lib.rxbus.event.UserUpgradeEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.DateUtils;
import x.dating.lib.utils.RateUsUtils;
import x.dating.lib.utils.ScreenUtils;
import x.dating.lib.utils.XVUtils;

@XLyt(lyt = "atty_chat")
public class ChatActivityApp extends ChatActivity implements
        MsgInputViewApp.OnOperateListener {

    /**
     * Holds the time of the first free-message dialog accepted today. showRateUs consumes it after
     * a send.
     */
    private static final String CACHE_KEY_POP_FREE_MSG = "cache_key_pop_free_msg";
    /**
     * Holds the time of the day's last rate-us prompt, which limits the prompt to once per
     * calendar day.
     */
    private static final String CACHE_KEY_SEND_MSG = "cache_key_send_msg";
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_GALLERY = 2;
    private XPhotoPickM photoChooseManager =
            XPhotoPickM.getInstance();
    @XView
    private MsgInputViewApp mMsgInputView;


    @Override
    protected void initTopBar() {
        super.initTopBar();
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // The superclass must run first, because initPhotoPick uses mContext and the fragment
        // manager set up by the base activity.
        super.initUI(savedInstanceState);
        initPhotoPick();
        mMsgInputView.setListener(this);
    }

    /**
     * 初始化选照片
     */
    private void initPhotoPick() {

        // Configures the shared picker instance for message photos. The launch callbacks use
        // request codes 101 for the gallery and 100 for the camera. onActivityResult later
        // forwards those results into the same picker.
        photoChooseManager
                .setContext(mContext)
                .setUploadType(XPhotoConst.PHOTO_TYPE_MSG)
                .setCropMode(CropImageView.CropMode.FIT_IMAGE)
                .setFragmentManager(getSupportFragmentManager())
                .setCropCallBack(new CropPhotoDialog.CropCallBack() {
                    @Override
                    public void onPickPhotoSuccessful() {

                    }

                    @Override
                    public void onPickPhotoFailed() {

                    }
                })
                .setCallBack(new XPhotoPickM.PickPhotoCallBack() {
                    @Override
                    public void startChoosePhoto(
                            Intent chooseIntent) {
                        ChatActivityApp.this
                                .startActivityForResult(chooseIntent,
                                        101);
                    }

                    @Override
                    public void takePhoto(Intent intent) {
                        ChatActivityApp.this.startActivityForResult(intent,
                                100);
                    }
                });
    }

    @Override
    protected void initInputLayout() {
        mMsgInputView.setProfileBean(mProfileBean);
        mMsgInputView.setFragmentManager(getSupportFragmentManager());
        mMsgInputView.setClickListener(this);
        mMsgInputView.setMessageCallBack(this);
    }

    @Override
    protected void setProfileForInput() {
        mMsgInputView.setProfileBean(mProfileBean);
    }

    @Override
    protected void displayInput(int visibility) {
        mMsgInputView.setVisibility(visibility);
    }

    //当拥有权限的时候，执行下面的方法
    @Override
    protected void onAudioPermissionGranted() {
        mMsgInputView.showAudioRecorder();
    }

    @Override
    protected void destroyInput() {
        mMsgInputView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        doRateUs();
    }

    /**
     * Only acts when the inherited isOpenBilling flag is set and the cached user has no gold. The
     * flag is cleared before the dialog shows, so returning to this screen again will not show the
     * dialog a second time.
     */
    protected void doRateUs() {
        CUserBean userBean = XApp.getInstance().getCachedUser();
        if (!isOpenBilling || userBean == null || userBean.getGold() > 0) {
            return;
        }
        isOpenBilling = false;
        boolean isShowRateUs = RateUsUtils.isShowRateUs(2);
        boolean canShow = RateUsUtils.canShowRateInLimitTime("cache_key_rate_time");
        if (isShowRateUs && canShow) {
            FreeMsgDialog freeMsgDialog = FreeMsgDialog.newInstance();
            // Accepting the dialog records today's pop and resets errorCode to 0. It then re-runs
            // the message permission check so the user can send.
            freeMsgDialog.setListener(() -> {
                cachePopFreeDialog();
                errorCode = 0;
                testCanMessage(true);
            });
            freeMsgDialog.show(getSupportFragmentManager(), "FreeMsgDialog");
        }
    }

    /**
     * Saves the current time only if no time is stored yet or the stored one is from an earlier
     * day. This keeps the first pop of each day. For example, pops at 09:00 and 15:00 on the same
     * day leave 09:00 stored.
     */
    private void cachePopFreeDialog() {
        ACache cache = ACache.get(XApp.getInstance());
        String cacheDat = cache.getAsString(CACHE_KEY_POP_FREE_MSG);
        if (TextUtils.isEmpty(cacheDat)) {
            cache.put(CACHE_KEY_POP_FREE_MSG, "" + System.currentTimeMillis());
        } else {
            if (!DateUtils.isSameDay(Long.parseLong(cacheDat), System.currentTimeMillis())) {
                cache.put(CACHE_KEY_POP_FREE_MSG, "" + System.currentTimeMillis());
            }
        }
    }

    @Override
    public void onTakePhoto() {
        // Hiding the keyboard and noting the pick type first lets onRequestPermissionsResult retry
        // the same flow if a permission prompt interrupts it.
        ScreenUtils.hideSoftKeyboardIfShow(this);
        pickType = PICK_FROM_CAMERA;
        photoChooseManager.takePhoto();
    }

    @Override
    public void onChoosePhoto() {
        ScreenUtils.hideSoftKeyboardIfShow(this);
        pickType = PICK_FROM_GALLERY;
        photoChooseManager.choosePhoto();
    }

    @XClick(ids = {"ivAvatar"})
    public void onAvatarClick(View v) {
        // isFastClick drops rapid repeat taps, so a double tap does not trigger back navigation
        // twice.
        if (XVUtils.isFastClick()) {
            return;
        }
        onBackPressed();
    }

    @Override
    public void onMsgSent(MessageBean messageBean) {
        super.onMsgSent(messageBean);
        showRateUs();
    }

    /**
     * 免费消息弹窗当天弹出后发送消息成功，每天最多弹一次评论us
     */
    private void showRateUs() {
        CUserBean userBean = XApp.getInstance().getCachedUser();
        if (userBean == null) {
            return;
        }
        ACache cache = ACache.get(XApp.getInstance());
        String cacheDat = cache.getAsString(CACHE_KEY_POP_FREE_MSG);
        if (TextUtils.isEmpty(cacheDat) || !DateUtils.isSameDay(Long.parseLong(cacheDat), System.currentTimeMillis())) {
            return;
        }
        // Removing the key before the gold check means one dialog pop allows at most one rating
        // attempt.
        cache.remove(CACHE_KEY_POP_FREE_MSG);
        if (userBean == null || userBean.getGold() > 0) {
            return;
        }
        // Becomes 1 only when the send key is missing or from an earlier day. In both cases it is
        // first refreshed to now.
        int doCount = 0;
        String sendCache = cache.getAsString(CACHE_KEY_SEND_MSG);
        if (TextUtils.isEmpty(sendCache)) {
            cache.put(CACHE_KEY_SEND_MSG, "" + System.currentTimeMillis());
            doCount = 1;
        } else {
            if (!DateUtils.isSameDay(Long.parseLong(sendCache), System.currentTimeMillis())) {
                cache.put(CACHE_KEY_SEND_MSG, "" + System.currentTimeMillis());
                doCount = 1;
            }
        }
        if (doCount != 0) {
            //rate us
            RateUsUtils.doRateUs(getSupportFragmentManager(), R.string.label_rate_us_rate, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries the pending pick after the permission answer and resets pickType to -1, so one
        // request causes at most one retry.
        if (pickType == PICK_FROM_GALLERY) {
            pickType = -1;
            photoChooseManager.choosePhoto();
        } else if (pickType == PICK_FROM_CAMERA) {
            pickType = -1;
            photoChooseManager.takePhoto();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled camera or gallery results are not forwarded, so the picker only sees completed
        // picks.
        if (resultCode != RESULT_CANCELED) {
            photoChooseManager.onActivityResult(requestCode,
                    resultCode, data);
        }
    }

    @Override
    @Subscribe
    public void onEventReceipts(EventMessageReceipts event) {
        super.onEventReceipts(event);
    }

    @Override
    @Subscribe
    public void onEventMessageBeanAdd(EventDBMessageBeanAdd event) {
        super.onEventMessageBeanAdd(event);
    }

    @Override
    @Subscribe
    public void onNetworkChangeEvent(NetworkChangeEvent event) {
        super.onNetworkChangeEvent(event);
    }

    @Override
    @Subscribe
    public void onEventBlockChanged(BlockChangedEvent event) {
        super.onEventBlockChanged(event);
    }

    @Override
    @Subscribe
    public void onEventIMConnectionChange(EventIMConnectionChange event) {
        super.onEventIMConnectionChange(event);
    }

    /**
     * Upgrade events arrive on the main thread because the base handling may update the UI.
     */
    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUpgrade(UserUpgradeEvent event) {
        super.onUpgrade(event);
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent noticeEvent) {
        AppUtils.showInnerNotice(noticeEvent, mActivity,
                shownInnerAppNotice(noticeEvent));
    }

}
