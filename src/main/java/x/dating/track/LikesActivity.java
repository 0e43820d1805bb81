/*
 * Hosts three tabs (likes me, matches and my likes) and swaps a routed fragment into
 * mContainerLayout for whichever tab is selected. getExtraData picks the starting page from the
 * launch intent, and initUI selects the matching tab. Each tab click sets currentPage before
 * setSelected restyles the tabs and calls switchPage. currentPageStr holds the name of the
 * fragment routed last, and switchPage passes it to the router alongside the new name, so it must
 * be updated after every navigation. In-app notice events from the bus are shown on the main
 * thread.
 */
package x.dating.track;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import x.dating.lib.app.XActivity;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.XVUtils;

/**
 * <p>
 * Like Me，My Like，Matches
 */
@XLyt(lyt = "atty_track_likes")
public class LikesActivity extends XActivity {

    /**
     * Page ids compared against currentPage; they are separate from the tab view ids that
     * setSelected and changeTabStyle receive.
     */
    protected static final int PAGE_LIKES_ME = 1;
    protected static final int PAGE_MATCHES = 2;
    protected static final int PAGE_LIKES  = 3;

    @XView
    protected TextView  mTabLikesMe ;
    @XView
    protected TextView  mTabMatches ;
    @XView
    protected TextView  mTabLikes ;

    protected int     currentPage = PAGE_LIKES_ME;
    /**
     * Starts empty, so the first switchPage hands "" to the router as the previous page name.
     */
    protected String  currentPageStr = "";


    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        // With no intent or no extras, currentPage keeps its default of PAGE_LIKES_ME.
        if(null == intent || null == intent.getExtras()){
            return;
        }

        // Bundle.getInt returns 0 when the key is absent, so extras without "extra_target_tab"
        // open Matches, and any nonzero value, such as 1, opens Likes Me.
        int targetTab = intent.getExtras().getInt("extra_target_tab");
        if(targetTab == 0){
            currentPage = PAGE_MATCHES;
        } else {
            currentPage = PAGE_LIKES_ME;
        }

    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_my_likes);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // Only two start tabs are mapped here; any page other than PAGE_LIKES_ME selects the
        // Matches tab.
        int currentTabSelectId = currentPage == PAGE_LIKES_ME ? R.id.mTabLikesMe : R.id.mTabMatches;
        setSelected(currentTabSelectId);
    }


    @XClick(ids = {"mTabLikesMe", "mTabMatches", "mTabLikes"})
    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before currentPage changes, so page and tab style stay in
        // step.
        if(XVUtils.isFastClick()) return;

        int viewId = v.getId();
        if( viewId == R.id.mTabLikesMe ){
            currentPage = PAGE_LIKES_ME;
        } else if( viewId == R.id.mTabMatches ){
            currentPage = PAGE_MATCHES;
        } else if( viewId == R.id.mTabLikes ){
            currentPage = PAGE_LIKES;
        }

        // Passes the clicked view id, which changeTabStyle compares against each of the three tab
        // ids.
        setSelected(viewId);
    }

    protected void setSelected(int resid){
        changeTabStyle(resid);

        switchPage();
    }

    /**
     * Each tab is marked selected and bold only when its id equals resid, and the others are reset
     * to normal, so at most one tab is highlighted.
     */
    protected void changeTabStyle(int resid){
        Typeface tf_selected = Typeface.defaultFromStyle(Typeface.BOLD);
        Typeface tf_normal = Typeface.defaultFromStyle(Typeface.NORMAL);

        mTabLikesMe.setSelected(resid == R.id.mTabLikesMe);
        mTabLikesMe.setTypeface(resid == R.id.mTabLikesMe ? tf_selected : tf_normal);
        mTabMatches.setSelected(resid == R.id.mTabMatches);
        mTabMatches.setTypeface(resid == R.id.mTabMatches ? tf_selected : tf_normal);
        mTabLikes.setSelected(resid == R.id.mTabLikes);
        mTabLikes.setTypeface(resid == R.id.mTabLikes ? tf_selected : tf_normal);
    }

    protected void switchPage(){

        // Each branch routes the new fragment with the previous name and then records the new
        // name. If currentPage matches no branch, nothing is routed and currentPageStr is left
        // unchanged.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if(currentPage == PAGE_LIKES) {
            RouteX.getInstance()
                    .make(fm)
                    .build("MyLikesFragment", currentPageStr)
                    .navigation(R.id.mContainerLayout , ft, true);
            currentPageStr = "MyLikesFragment";
        } else if(currentPage == PAGE_MATCHES) {
            RouteX.getInstance()
                    .make(fm)
                    .build("MatchedFragment", currentPageStr)
                    .navigation(R.id.mContainerLayout , ft, true);
            currentPageStr = "MatchedFragment";
        } else if(currentPage == PAGE_LIKES_ME) {
            RouteX.getInstance()
                    .make(fm)
                    .build("LikesMeFragment", currentPageStr)
                    .navigation(R.id.mContainerLayout , ft, true);
            currentPageStr = "LikesMeFragment";
        }
    }


    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent event) {
        // The subscriber runs on the main thread, so the notice can touch views directly.
        AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));
    }

}
