/*
 * Shows one moment with its comments or likes listed below it, and lets the user like, unlike,
 * comment and reply. The moment comes either as a serialized bean in the intent extras or, when
 * the pull flag is set, is fetched by id before any list loads; both paths end in onRefresh.
 * Comments and likes are cached in separate lists and copied into dataList, the one list the
 * adapter draws, whenever a page arrives or the tab changes. Likes, unlikes and comments are
 * patched into these lists and tab counts locally without reloading, then posted on the event bus.
 */
package x.dating.moments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.MomentBean;
import x.dating.api.model.MomentsOperBean;
import x.dating.api.response.GetMomentRes;
import x.dating.api.response.GetMomentsOperRes;
import x.dating.api.response.XResp;
import x.dating.lib.app.XActivity;
import x.dating.lib.app.XApp;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.listener.OnReportUserListener;
import x.dating.lib.model.CUserBean;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.InputMethodUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.DetectDelEventEditText;
import x.dating.lib.widget.XLoading;
import x.dating.lib.widget.XRefresh;
import x.dating.moments.adapter.DetailsAdapter;
import x.dating.moments.dialog.MoreDialog;
import x.dating.moments.event.MomentCommentsEvent;
import x.dating.moments.event.MomentVoteEvent;
import x.dating.moments.view.MomentView;

@XLyt(lyt = "atty_moment_details")
public class DetailsActivity extends XActivity implements XRefresh
    .OnRefreshListener, MomentView.OnItemClickListener, DetectDelEventEditText.OnDelKeyEventListener,
        DetailsAdapter.OnItemClickListener, MoreDialog.OnOperateListener, OnReportUserListener {

  @XResource(type = "menu") private int menuMomentDetails;
  @XView protected XLoading mDataLoadLayout;
  @XView protected XRefresh mRefreshLayout;
  @XView protected RecyclerView mRecyclerView;
  @XView private View btnPost;
  @XView private DetectDelEventEditText etContent;

  /**
   * The current user's id, set at the end of initUI; it is matched against entry ids to find the
   * user's own like and to stop the user replying to their own entry.
   */
  private long ownId;

  protected MomentBean mMomentBean;
  protected String momentId;
  protected boolean isPullData;
  protected MomentView mMomentView;
  protected DetailsAdapter adapter;
  /**
   * The adapter holds this list by reference, so it is always cleared and refilled in place from
   * commentsList or votesList, never replaced.
   */
  protected List<MomentsOperBean> dataList = new ArrayList<>();
  protected List<MomentsOperBean> votesList = new ArrayList<>();
  protected List<MomentsOperBean> commentsList = new ArrayList<>();
  /**
   * Next page number for each tab; votesPageNum starts at 0, but the first onRefresh runs on the
   * likes tab and sets it to 1 before any request.
   */
  protected int commentPageNum = 1;
  private int votesPageNum;
  // 1 = comments, 2 = likes
  private int currentDataType = 2;
  //For Paging
  protected boolean isRefresh;
  private String replyStart = "";

  protected Call<GetMomentsOperRes> dataGetCall;
  protected Call<GetMomentRes> momentGetCall;

  /**
   * When not pulling, the bean extra is required, and its id replaces any target id read from the
   * extras.
   */
  @Override
  protected void getExtraData() {
    Intent intent = getIntent();
    if (intent != null && intent.getExtras() != null) {
      Bundle bundle = intent.getExtras();
      isPullData = bundle.getBoolean("extra_is_pull_data", false);
      momentId = bundle.getString("extra_target_id");
      if (!isPullData) {
        mMomentBean = (MomentBean) bundle.getSerializable("extra_moment_bean");
        momentId = mMomentBean.getId();
      }
    }
    // Rebuilds the options menu once the bean is known; the pull path does the same after its
    // fetch succeeds.
    if (!isPullData) invalidateOptionsMenu();
  }

  @Override
  protected void initTopBar() {
    mToolbar.setVisibility(View.GONE);
  }

  @Override protected void initUI(Bundle savedInstanceState) {
    // With no bean and no pull to fetch one, the screen is left without its views set up.
    if (mMomentBean == null && !isPullData) return;
    initMomentView();
    LinearLayoutManager manager = new LinearLayoutManager(mContext);
    manager.setOrientation(LinearLayoutManager.VERTICAL);
    mRecyclerView.setLayoutManager(manager);
    initDetailsAdapter();
    initInputLayout();
    mRefreshLayout.setRefreshListener(this);
    // The pull path shows a loader and fetches the moment first, and its success calls onRefresh,
    // so the list load always follows the bean.
    if (isPullData) {
      mDataLoadLayout.showLoading();
      httpGetMoment();
    } else {
      mDataLoadLayout.showContent();
      onRefresh();
    }
    ownId = XApp.getInstance().getCachedUser().getId();
  }

  protected void initMomentView() {
    mMomentView = new MomentView(mContext);
    mMomentView.setFragmentManager(getSupportFragmentManager());
    mMomentView.setListener(this);
    // In the pull path the header is filled later, from httpGetMoment's success.
    if (!isPullData) mMomentView.initUI(mMomentBean);
  }

  protected void initDetailsAdapter() {
    adapter = new DetailsAdapter(mContext, dataList);
    adapter.setMomentView(mMomentView);
    adapter.setItemClickListener(this);
    mRecyclerView.setAdapter(adapter);
  }

  private void initInputLayout() {
    etContent.setDelKeyEventListener(this);
  }

  private void httpGetMoment() {
    momentGetCall = XClient.getMomentById(momentId);
    momentGetCall.enqueue(new XCallBack<GetMomentRes>() {
      @Override public void onSuccess(Call<GetMomentRes> call, GetMomentRes response) {
        // The bean must be set before onRefresh, because the list callback reads its totals.
        mMomentBean = response.getRes();
        mMomentView.initUI(mMomentBean);
        invalidateOptionsMenu();
        mDataLoadLayout.showContent();
        onRefresh();
      }

      @Override public void onError(XResp resp, final Call<GetMomentRes> retryCall) {
        mDataLoadLayout.showNetworkError(new View.OnClickListener() {
          @Override public void onClick(View v) {
            if (XVUtils.isFastClick()) return;
            // Retry cancels the failed call and issues a fresh request rather than re-enqueuing
            // it.
            if (retryCall != null)
              retryCall.cancel();
            mDataLoadLayout.showLoading();
            httpGetMoment();
          }
        });
      }
    });
  }

  /**
   * Resets only the current tab's page to 1; the other tab keeps its page and cache.
   */
  @Override public void onRefresh() {
    isRefresh = true;
    if (currentDataType == 1) {
      commentPageNum = 1;
    } else if (currentDataType == 2) {
      votesPageNum = 1;
    }
    httpGetDataList();
  }

  @Override public void onLoadMore() {
    isRefresh = false;
    if (currentDataType == 1) {
      commentPageNum++;
    } else if (currentDataType == 2) {
      votesPageNum++;
    }
    httpGetDataList();
  }

  /**
   * Requests 15 items per page for whichever tab is current.
   */
  protected void httpGetDataList() {
    if (currentDataType == 1) {
      dataGetCall = XClient.getCommentsList(momentId, commentPageNum, 15);
    } else if (currentDataType == 2) {
      dataGetCall = XClient.getVoteList(momentId, votesPageNum, 15);
    }
    // Captured now so the response is filed under the tab and mode that requested it, even if the
    // user switches tabs before it returns.
    final int dataType = currentDataType;
    final boolean refresh = isRefresh;
    dataGetCall.enqueue(new XCallBack<GetMomentsOperRes>() {
      @Override public void onSuccess(Call<GetMomentsOperRes> call, GetMomentsOperRes response) {
        // dataList is rebuilt in full each time. A refresh also empties that tab's cache first,
        // while a load-more appends to it; for example, 15 cached comments plus a second page of
        // 15 gives 30.
        dataList.clear();
        if (refresh) {
          if (dataType == 1) {
            commentsList.clear();
          } else {
            votesList.clear();
          }
          mRefreshLayout.finishRefreshing();
        } else {
          mRefreshLayout.finishLoadmore();
        }
        if (response != null) {
          if (response.getRes() != null && !response.getRes().isEmpty()) {
            if (dataType == 1) {
              commentsList.addAll(response.getRes());
            } else {
              votesList.addAll(response.getRes());
            }
          }
        }
        // Filled from the tab that is current when the response arrives, so a late reply for the
        // other tab only updates that tab's cache.
        if (currentDataType == 1) {
          dataList.addAll(commentsList);
        } else {
          dataList.addAll(votesList);
        }
        // The tab count here is the moment's total for that tab.
        mMomentView.updateTabTipsCnt(dataType,
            dataType == 1 ? mMomentBean.getTotalComments() : mMomentBean.getTotalVotes());
        mDataLoadLayout.showContent();
        adapter.notifyDataSetChanged();
      }

      // A network failure reaches only this one-argument onError.
      @Override public void onError(XResp resp) {
        if (refresh) {
          mRefreshLayout.finishRefreshing();
        } else {
          mRefreshLayout.finishLoadmore();
        }
      }

      // Retry shows the loader and restarts from page 1 of the current tab.
      @Override public void onError(XResp resp, final Call<GetMomentsOperRes> retryCall) {
        mDataLoadLayout.showNetworkError(new View.OnClickListener() {
          @Override public void onClick(View v) {
            if (XVUtils.isFastClick()) return;
            if (retryCall != null) retryCall.cancel();
            mDataLoadLayout.showLoading();
            onRefresh();
          }
        });
      }
    });
  }

  /**
   * Moves to the comments tab and focuses the input so the keyboard opens for typing.
   */
  @Override public void onCommentClick(View v) {
    mMomentView.switchTab(1);
    etContent.requestFocus();
    InputMethodUtils.showSoftKeyboard(this);
  }

  /**
   * A getVoted above 0 means the user has already liked, so the click unlikes; otherwise it likes.
   */
  @Override public void onLikeClick(View v) {
    mMomentView.switchTab(2);
    if (mMomentBean.getVoted() > 0) {
      doHttpRevote();
    } else {
      doHttpLike();
    }
  }

  /**
   * On success this clears the voted flag, drops every loaded like whose id is the user's own, and
   * shows getTotalVotes minus one; the count is a local value and is not written back to the bean.
   */
  private void doHttpRevote() {
    XClient.revokeMoment(mMomentBean.getId()).enqueue(new XCallBack<XResp>() {
      @Override public void onSuccess(Call<XResp> call, XResp response) {
        mMomentBean.setVoted(0);
        boolean isDelSuccess = false;
        // The bean's total drops by one, so a total of 10 becomes and shows 9.
        int votes = mMomentBean.getTotalVotes() - 1;
        if (!votesList.isEmpty()) {
          Iterator<MomentsOperBean> iterator = votesList.iterator();
          while (iterator.hasNext()) {
            MomentsOperBean bean = iterator.next();
            if (bean.getId() == ownId) {
              iterator.remove();
              isDelSuccess = true;
            }
          }
        }
        // The shown list changes only when the user's own entry was among the loaded
        // likes.
        mMomentView.updateTabTipsCnt(2, votes);
        mMomentView.updateLikeButton(false);
        if (isDelSuccess) {
          dataList.clear();
          dataList.addAll(votesList);
          adapter.notifyDataSetChanged();
        }
        // Other screens learn of the unlike through this event, posted with false.
        XEventBus.getInstance().post(new MomentVoteEvent(mMomentBean.getId(), false));
      }

      @Override public void onError(XResp resp) {
        if (resp != null && !TextUtils.isEmpty(resp.getMessage()))
          XToast.textToast(resp.getMessage());
      }
    });
  }

  /**
   * On success this prepends an entry for the current user, stamped with the current time, to both
   * the likes cache and dataList instead of reloading, and shows getTotalVotes plus one.
   */
  protected void doHttpLike() {
    XClient.voteMoment(mMomentBean.getId(), mMomentBean.getProfileId()).enqueue(new XCallBack<XResp>() {
      @Override public void onSuccess(Call<XResp> call, XResp response) {
        mMomentBean.setVoted(1);
        // The bean's total grows by one, so a total of 10 becomes and shows 11.
        int votes = mMomentBean.getTotalVotes() + 1;
        MomentsOperBean bean = new MomentsOperBean();
        CUserBean userBean = XApp.getInstance().getCachedUser();
        bean.setId(userBean.getId());
        bean.setName(userBean.getName());
        bean.setMainPhoto(userBean.getMainPhoto());
        bean.setCreateAt(System.currentTimeMillis());
        votesList.add(0, bean);
        dataList.add(0, bean);
        adapter.notifyDataSetChanged();
        mMomentView.updateTabTipsCnt(2, votes);
        mMomentView.updateLikeButton(true);
        adapter.notifyDataSetChanged();
        doRateWhenLike();
        // Other screens learn of the like through this event, posted with true.
        XEventBus.getInstance().post(new MomentVoteEvent(mMomentBean.getId(), true));
      }

      @Override public void onError(XResp resp) {
        if (resp != null && !TextUtils.isEmpty(resp.getMessage()))
          XToast.textToast(resp.getMessage());
      }
    });
  }

  /**
   * An empty hook that subclasses can override; it runs after each successful like.
   */
  protected void doRateWhenLike() {
  }

  /**
   * Only the outcomes act here: a successful block or a deletion closes the screen, and the other
   * callbacks do nothing.
   */
  @Override public void beginBlockUser() {
  }

  @Override public void blockUserSuccessful() {
    finish();
  }

  @Override public void blockUserFailed() {
  }

  @Override public void delSuccess() {
    finish();
  }

  @Override public void onDeleteClick() {
    String content = etContent.getText().toString();
    if (!TextUtils.isEmpty(content) && content.equals(replyStart)) {
      etContent.setText("");
    }
  }

  @Override public void onItemClick(MomentsOperBean bean) {
    if (bean.getId() == ownId) return;
    replyStart = "@" + bean.getName();
    etContent.setText(replyStart + " ");
    etContent.requestFocus();
    etContent.setSelection(replyStart.length() + 1);
    InputMethodUtils.showSoftKeyboard(this);
  }

  /**
   * Hides the keyboard whenever the screen leaves the foreground.
   */
  @Override public void onPause() {
    super.onPause();
    InputMethodUtils.hideSoftKeyboard(etContent);
  }

  @XClick(ids = { "ivHomeIndicate", "btnMore" })
  public void onMenuClick(View view) {
    // Fast repeat clicks are dropped before the view id is dispatched.
    if (XVUtils.isFastClick()) return;
    int id = view.getId();
    if (id == R.id.ivHomeIndicate) {
      finish();
    } else if (id == R.id.btnMore) {
      onMoreClicked();
    }
  }

  protected void onMoreClicked() {
    Bundle bundle = new Bundle();
    // profileId must parse as a long, or parseLong throws NumberFormatException.
    bundle.putLong("extra_user_id", Long.parseLong(mMomentBean.getProfileId()));
    bundle.putString("extra_username", mMomentBean.getProfile().getName());
    bundle.putString("extra_target_id", momentId);
    MoreDialog dialog = MoreDialog.newInstance(bundle);
    dialog.setCallback(this);
    dialog.setReportUserListener(this);
    dialog.show(getSupportFragmentManager(), "MoreDialog");
  }

  @XClick(ids = { "btnPost" }) public void onPostClick(View view) {
    if (XVUtils.isFastClick()) return;
    if (view.getId() == R.id.btnPost) {
      doHttpComment();
    }
  }

  private void doHttpComment() {
    final String comment = etContent.getText().toString();
    // Rejects an empty field, or one holding only the reply prefix and its space, such as "@Ann ".
    if (TextUtils.isEmpty(comment) || comment.equals(replyStart + " ")) {
      XToast.textToast(R.string.tips_moment_comment_requested);
      return;
    }
    XClient.commentMoment(mMomentBean.getId(), comment, mMomentBean.getProfileId()).enqueue(new XCallBack<XResp>() {
      @Override public void onSuccess(Call<XResp> call, XResp response) {
        // Switches to comments and prepends a local entry instead of refetching. The input is
        // cleared, and the shown count is the bean's comment total plus one.
        mMomentView.switchTab(1);
        MomentsOperBean bean = new MomentsOperBean();
        CUserBean userBean = XApp.getInstance().getCachedUser();
        bean.setId(userBean.getId());
        bean.setName(userBean.getName());
        bean.setMainPhoto(userBean.getMainPhoto());
        bean.setComments(comment);
        bean.setCreateAt(System.currentTimeMillis());
        commentsList.add(0, bean);
        dataList.add(0, bean);
        adapter.notifyDataSetChanged();
        etContent.setText("");
        InputMethodUtils.hideSoftKeyboardIfShow(DetailsActivity.this);
        int comments = mMomentBean.getTotalComments() + 1;
        mMomentView.updateTabTipsCnt(currentDataType, comments);
        XEventBus.getInstance().post(new MomentCommentsEvent(mMomentBean.getId()));
      }

      @Override public void onError(XResp resp) {
        if (resp != null && !TextUtils.isEmpty(resp.getMessage()))
          XToast.textToast(resp.getMessage());
      }
    });
  }

  /**
   * Clicking the current tab again does nothing. An empty cache triggers a page-1 fetch whose
   * response fills dataList, while a filled cache is copied in directly.
   */
  @Override public void onTabClick(int type) {
    if (currentDataType == type) return;
    currentDataType = type;
    if (currentDataType == 1) {
      if (commentsList.isEmpty()) {
        onRefresh();
      } else {
        dataList.clear();
        dataList.addAll(commentsList);
      }
    } else {
      if (votesList.isEmpty()) {
        onRefresh();
      } else {
        dataList.clear();
        dataList.addAll(votesList);
      }
    }
    // The adapter is told the new tab before it redraws.
    adapter.setCurrentDataType(currentDataType);
    adapter.notifyDataSetChanged();
  }

  @Subscribe(thread = EventThread.MAIN_THREAD)
  public void onInnerNoticeEvent(InnerNoticeEvent event) {
    AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));
  }

  /**
   * Cancels any in-flight moment or list request.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    if (dataGetCall != null) dataGetCall.cancel();
    if (momentGetCall != null) momentGetCall.cancel();
  }
}
