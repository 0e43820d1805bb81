/*
 * Hosts the swipe card stack: it loads a round of profiles from the server, turns them into card
 * items and feeds them to the StackCardsView adapter. If the cached user has no main photo, an
 * upload-prompt card goes first and cards cannot be dismissed. Each dismiss removes the top card
 * and sends a like or pass request by direction code. Status changes go to OnStatusChangeListener,
 * and RxBus events (avatar upload, like, block) act on the top card. The constructor injects
 * resources, inflates, injects views and registers on the bus, so onDestroyView must be called to
 * unregister.
 */
package x.dating.swipe.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.isseiaoki.simplecropview.CropImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.ProfileBean;
import x.dating.api.response.GetSwipeListRes;
import x.dating.api.response.PostMatchRes;
import x.dating.api.response.XResp;
import x.dating.lib.app.AppFilters;
import x.dating.lib.app.XApp;
import x.dating.lib.constant.XPhotoConst;
import x.dating.lib.dialog.UploadPhotoDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.manager.IMessageManager;
import x.dating.lib.model.CUserBean;
import x.dating.lib.route.RouteM;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.BlockChangedEvent;
import x.dating.lib.rxbus.event.LikeProfileEvent;
import x.dating.lib.rxbus.event.PhotoUploadSuccessEvent;
import x.dating.lib.rxbus.event.TabSwitchEvent;
import x.dating.lib.stackcards.StackCardConfig;
import x.dating.lib.stackcards.StackCardsView;
import x.dating.lib.stackcards.model.BaseCardItem;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.RateUsUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.swipe.R;
import x.dating.swipe.adaper.CardAdapter;
import x.dating.swipe.config.Status;
import x.dating.swipe.dialog.MatchDialog;
import x.dating.swipe.listener.OnStatusChangeListener;

public class CardLayout extends FrameLayout implements StackCardsView.OnCardSwipedListener,
        CardAdapter.OnItemClickListener {

    /**
     * Receives scanning/browse/terminated transitions and the server index; cleared in
     * onDestroyView.
     */
    private OnStatusChangeListener mListener;
    /**
     * May veto handling of a loaded list by returning false; gets null after a failed load.
     */
    private OnLoadDataListener dataListener;
    /**
     * When set, it takes over the post-like callback from the rate-us helper.
     */
    private OnLikedListener likedListener;

    @XView
    private StackCardsView mCardsView;
    @XView
    private View btnRefresh;
    @XView
    private TextView tvLabel;
    private CardAdapter mAdapter;
    @XView
    private ViewGroup mEmptyLayout;
    private Context mContext;
    private Activity activity;
    private FragmentManager fragmentManager;
    /**
     * Card items last built from dataList; its contents replace the adapter's on each non-empty
     * load.
     */
    private List<BaseCardItem> cardItemList = new ArrayList<>();
    /**
     * Profiles from the last non-empty response; an empty or failed load leaves it untouched.
     */
    public List<ProfileBean> dataList = new ArrayList<>();
    private ProfileCardItem mProfileCardItem;
    @XResource
    private int lytSwipeCard;
    /**
     * True only when the cached user has a non-empty main photo; decides whether a profile card
     * leads the deck and whether swipes are allowed.
     */
    private boolean hasPhoto = false;

    /**
     * Set by a failed load and cleared when loading starts or succeeds; only in this state does a
     * tap on the empty layout report browse to scanning.
     */
    private boolean isDataLoadError = false;

    public void setListener(OnStatusChangeListener mListener) {
        this.mListener = mListener;
    }

    public void setLikedListener(OnLikedListener likedListener) {
        this.likedListener = likedListener;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setDataListener(OnLoadDataListener dataListener) {
        this.dataListener = dataListener;
    }

    public CardLayout(Context context) {
        this(context, null);
    }

    public CardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // lytSwipeCard is only assigned by resource injection, so it must run before inflate reads
        // it.
        RInject.getInstance().inject(this);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater.from(mContext).inflate(lytSwipeCard, this);
        // The @XView fields and @XClick handler can only be bound after the layout is inflated
        // into this view.
        XInject.getInstance().inject(this, this);
        initUI();
    }

    private void initUI(){
        testHasPhoto();
        mCardsView.addOnCardSwipedListener(this);
        mAdapter = new CardAdapter();
        mAdapter.setOnItemClickListener(this);
        mCardsView.setAdapter(mAdapter);
        // The guard keeps a second initUI on the same instance from registering twice.
        if (!XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().register(this);
        }
    }

    public void testHasPhoto() {
        CUserBean u = XApp.getInstance().getCachedUser();
        // A null cached user counts the same as one without a photo.
        hasPhoto = u != null && !TextUtils.isEmpty(u.getMainPhoto());
        // Without a photo the stack refuses swipes until onPhotoUploaded enables them.
        mCardsView.setAllowDismiss(hasPhoto);
    }

    /**
     * Re-checks the photo first, so a photo added since the last load drops the profile card from
     * the new deck.
     */
    public void startLoading() {
        testHasPhoto();

        isDataLoadError = false;

        // The round size comes from an integer resource and the filters from the shared AppFilters
        // instance.
        XClient.getMatched(XVUtils.getInteger(R.integer.app_swipe_round_size), AppFilters.getInstance())
                .enqueue(new XCallBack<GetSwipeListRes>() {
                    @Override
                    public void onSuccess(Call<GetSwipeListRes> call, GetSwipeListRes response) {
                        isDataLoadError = false;
                        // mListener hears scanning to browse on every successful load, even an empty one.
                        if (mListener != null) {
                            mListener.onDataLoaded(response.getIndex());
                            mListener.onStatusChange(Status.STATUS_SPARK_SCANNING, Status.STATUS_SPARK_BROWSE);
                        }
                        // A false return stops here, after mListener is notified but before any
                        // view or list changes.
                        if (dataListener != null && !dataListener.onDataLoaded(response.getRes())) {
                            return;
                        }
                        // An empty result shows the empty layout with the refresh button instead
                        // of the stack.
                        if (response == null || response.getRes() == null || response.getRes().isEmpty()) {
                            mEmptyLayout.setVisibility(VISIBLE);
                            mCardsView.setVisibility(GONE);
                            tvLabel.setText(R.string.tips_swipe_list_empty);
                            btnRefresh.setVisibility(VISIBLE);
                        } else {
                            dataList.clear();
                            dataList.addAll(response.getRes());
                            loadData();
                            cardItemList.clear();
                            cardItemList.addAll(loadData());
                            // A reload replaces the cards still in the deck instead of dealing them twice.
                            while (mAdapter.getCount() > 0) {
                                mAdapter.remove(0);
                            }
                            // A fresh load starts from an emptied adapter, so onCardDismiss always
                            // sees the new first card at index 0.
                            mAdapter.appendItems(cardItemList);
                            mEmptyLayout.setVisibility(GONE);
                            mCardsView.setVisibility(VISIBLE);
                        }
                    }

                    @Override
                    public void onError(XResp error) {
                        // mListener hears the same scanning to browse change as on success, with
                        // an empty index.
                        if (mListener != null) {
                            mListener.onDataLoaded("");
                            mListener.onStatusChange(Status.STATUS_SPARK_SCANNING, Status.STATUS_SPARK_BROWSE);
                        }
                        if (dataListener != null)
                            dataListener.onDataLoaded(null);

                        // After a failure the refresh button is hidden; a tap on the empty layout
                        // then signals browse to scanning instead.
                        isDataLoadError = true;
                        mEmptyLayout.setVisibility(VISIBLE);
                        mCardsView.setVisibility(GONE);
                        tvLabel.setText(R.string.tips_network_failed);
                        btnRefresh.setVisibility(GONE);
                    }
                });
    }

    /**
     * Builds the deck from dataList: without a photo an upload-prompt card takes index 0 and photo
     * cards shift up by one. For example, 3 profiles and no photo give 4 items with indexes 0, 1,
     * 2, 3; with a photo they give 3 items with indexes 0, 1, 2.
     */
    private List<BaseCardItem> loadData() {
        int size = hasPhoto ? dataList.size() : dataList.size() + 1;
        List<BaseCardItem> items = new ArrayList<>(size);

        // Add profile card item
        if (!hasPhoto) {
            mProfileCardItem = new ProfileCardItem(mContext, 0);
            items.add(mProfileCardItem);
        }

        // Add card items with photo
        for (int i = 0; i < dataList.size(); i++) {
            // Photo cards come from the route registry by name and are set up through init, not a
            // constructor.
            PhotoCardItem item = (PhotoCardItem) RouteM.get("PhotoCardItem");
            int index = hasPhoto ? i : i + 1;
            item.init(mContext, index, dataList.get(i));
            // Allows dismissal for all four direction codes, 1, 2, 4 and 8 (15 in total), matching
            // the cases handled in onCardDismiss.
            item.dismissDir = (1 | 2 | 4 | 8);
            item.fastDismissAllowed = true;
            items.add(item);
        }
        return items;
    }

    @Override
    public void onItemClick(BaseCardItem item, View view) {
        if (item instanceof ProfileCardItem) {
            Bundle args = new Bundle();
            args.putInt("upload_type", XPhotoConst.PHOTO_TYPE_AVATAR);
            args.putSerializable("arg_crop_mode", CropImageView.CropMode.CIRCLE_SQUARE);
            UploadPhotoDialog.newInstance(args).show(fragmentManager, "UploadPhotoDialog");
        } else if (item instanceof PhotoCardItem) {
            PhotoCardItem item1 = (PhotoCardItem) item;
            AppUtils.toUserProfile(mContext, item1.getProfileBean());
        }
    }

    @Override
    public void onCardDismiss(int dir) {
        BaseCardItem item = mAdapter.remove(0);
        // A dismissed profile card sends no like or pass and skips the terminated check below.
        if(item instanceof ProfileCardItem)
            return;
        if (item instanceof PhotoCardItem) {
            PhotoCardItem item1 = (PhotoCardItem) item;
            // Codes 1 and 8 send a pass and 2 and 4 send a like; any other code removes the card
            // without a request.
            switch (dir) {
                case 1:
                case 8:
                    doPass(item1.getProfileBean());
                    break;
                case 2:
                case 4:
                    doMatch(item1.getProfileBean());
                    break;
            }
        }
        // Browse to terminated is sent once the last card is gone.
        if (mAdapter.getCount() == 0 && mListener != null) {
            mListener.onStatusChange(Status.STATUS_SPARK_BROWSE, Status.STATUS_SPARK_TERMINATED);
        }
    }

    /**
     * Sends a like; a positive isMatched shows the match dialog, and either likedListener or the
     * rate-us helper then gets the match result.
     */
    private void doMatch(final ProfileBean profileBean) {
        XClient.likeProfile(profileBean.getId()).enqueue(new XCallBack<PostMatchRes>() {
            @Override
            public void onSuccess(Call<PostMatchRes> call, PostMatchRes res) {
                if(res.isMatched > 0){
                    MatchDialog dialog = (MatchDialog)RouteM.get("MatchDialog");
                    dialog.setExtraData(profileBean);
                    dialog.show(fragmentManager, "MatchDialog");
                }

                if (likedListener != null) {
                    likedListener.onLiked(profileBean, res.isMatched > 0);
                } else {
                    RateUsUtils.doRateUsWhenLike(res.isMatched > 0, activity);
                }
            }
        });
    }

    /**
     * Sends a pass; a successful response is only logged.
     */
    private void doPass(ProfileBean item) {
        XClient.dislikeProfile(item.getId()).enqueue(new XCallBack<XResp>() {
            @Override
            public void onSuccess(Call<XResp> call, XResp response) {
                Log.i("Swipe Test", "========doPass: onSuccess");
            }
        });
    }

    @Override
    public void onCardScrolled(View view, float percent, int dir) {
        Object tag = view.getTag();
        // Only photo cards put a ViewHolder in the view tag, so the profile card shows no icons.
        if (tag instanceof PhotoCardItem.ViewHolder) {
            PhotoCardItem.ViewHolder holder = (PhotoCardItem.ViewHolder) tag;
            LayoutParams lpLike = (LayoutParams) holder.ivLike.getLayoutParams();
            LayoutParams lpDislike = (LayoutParams) holder.ivDislike.getLayoutParams();
            int maxSize = StackCardConfig.getInstance().getOperateIconMaxSize();
            if (percent > 0) {
                int iconSize = (int) (maxSize * (percent + 0.25));
                lpLike.width = iconSize;
                lpLike.height = iconSize;
                lpDislike.width = iconSize;
                lpDislike.height = iconSize;
                switch (dir) {
                    case 1:
                    case 8:
                        holder.ivDislike.setAlpha(percent);
                        holder.ivDislike.setLayoutParams(lpDislike);
                        holder.ivLike.setAlpha(0);
                        break;
                    case 2:
                    case 4:
                        holder.ivLike.setAlpha(percent);
                        holder.ivLike.setLayoutParams(lpLike);
                        holder.ivDislike.setAlpha(0);
                        break;
                }
            } else {
                holder.ivLike.setAlpha(0);
                holder.ivDislike.setAlpha(0);
            }
        }
    }

    @XClick(ids = {"mEmptyLayout", "btnRefresh"})
    public void onClick(View v) {
        // Repeated quick taps are ignored.
        if (XVUtils.isFastClick())
            return;
        int id = v.getId();
        if (id == R.id.mEmptyLayout) {
            if (isDataLoadError && mListener != null) {
                mListener.onStatusChange(Status.STATUS_SPARK_BROWSE, Status.STATUS_SPARK_SCANNING);
            }
        } else if (id == R.id.btnRefresh) {
            // The refresh button does not reload here; it posts a tab switch to tab 1.
            XEventBus.getInstance().post(new TabSwitchEvent(1));
        }
    }

    /**
     * 头像上传成功
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        // Ignores events with no pictures, because the first picture's URL is needed.
        if (event == null || event.pictures == null || event.pictures.isEmpty()) {
            return;
        }
        if(event.uploadType == XPhotoConst.PHOTO_TYPE_AVATAR) {
            hasPhoto = true;
            String photoUrl = event.pictures.get(0).getImageUrl();
            // Updates the cached user's main photo, so later testHasPhoto calls find it.
            XApp.getInstance().cacheUser("_cm_main_photo", photoUrl);

            // If the upload prompt is still on top, it is swiped off with code 2 and swipes are
            // enabled; onCardDismiss then drops the profile card without a request.
            BaseCardItem item = mAdapter.get(0);
            if (item != null && item instanceof ProfileCardItem) {
                mCardsView.removeCover(2);
                mCardsView.setAllowDismiss(true);
            }
        }
    }

    /**
     * 外部喜欢/不喜欢当前item
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onEventLikeProfile(LikeProfileEvent event) {
        // Acts only when the liked or passed user is the current top card, swiping it away with
        // the same codes swipeCard uses (2 for like, 1 for pass).
        if (event != null && mAdapter != null) {
           BaseCardItem curItem = mAdapter.get(0);
           if(curItem != null && curItem instanceof PhotoCardItem){
               PhotoCardItem item = (PhotoCardItem) curItem;
               if(item.getProfileBean().getId() == event.getUserID()){
                   item.getProfileBean().setLikedByMe(event.isLiked() ? 1 : 0);
                   mCardsView.removeCover(event.isLiked() ? 2 : 1);
               }
           }
        }
    }

    /**
     * 屏蔽用户
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onEventBlock(BlockChangedEvent event) {
        // Only a block of the top card's user has an effect: the card is marked as blocked and
        // swiped off with code 1.
        if (event != null && mAdapter != null) {
            if(event.isBlocked()) {
                BaseCardItem curItem = mAdapter.get(0);
                if (curItem != null && curItem instanceof PhotoCardItem) {
                    PhotoCardItem item = (PhotoCardItem) curItem;
                    if (item.getProfileBean().getId() == event.getUserID()) {
                        item.getProfileBean().setBlockedMe(1);
                        mCardsView.removeCover(1);
                    }
                }
            }
        }
    }

    /**
     * Once this runs, later load callbacks no longer reach mListener and bus events stop arriving;
     * dataListener and likedListener stay set.
     */
    public void onDestroyView() {
        mCardsView.removeOnCardSwipedListener(this);
        if (mListener != null) {
            mListener = null;
        }
        if (XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().unregister(this);
        }
    }

    /**
     * Swipes the top card programmatically, with code 2 for a like and 1 for a pass.
     */
    public void swipeCard(boolean isLiked) {
        mCardsView.removeCover(isLiked ? 2 : 1);
    }

    /**
     * 跳转到聊天界面
     */
    public void openChat() {
        BaseCardItem curItem = mAdapter.get(0);
        if (curItem instanceof ProfileCardItem)
            return;

        if (curItem instanceof PhotoCardItem) {
            PhotoCardItem item = (PhotoCardItem) curItem;
            ProfileBean bean = item.getProfileBean();
            if (bean != null) {
                AppUtils.toChat(mContext, bean);
            }
        }
    }

    /**
     * 语音通话
     */
    public void openVoip(Activity activity, FragmentManager fragmentManager) {
        BaseCardItem curItem = mAdapter.get(0);
        if (curItem instanceof ProfileCardItem)
            return;

        if (curItem instanceof PhotoCardItem) {
            PhotoCardItem item = (PhotoCardItem) curItem;
            ProfileBean bean = item.getProfileBean();
            if (bean != null) {
                IMessageManager m = (IMessageManager) RouteM.get("MessageManagerImp");
                if (m != null) {
                    m.makeVoipCall(activity, bean.getId(), fragmentManager);
                }
            }
        }
    }

    public interface OnLoadDataListener {
        /**
         * @param dataList 数据加载完成，返回是否需要处理该数据， return false 表示不需要处理
         */
        boolean onDataLoaded(List<ProfileBean> dataList);
    }

    public interface OnLikedListener {
        void onLiked(ProfileBean bean, boolean isMatched);
    }

}
