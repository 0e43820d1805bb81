/*
 * Sets up the moments feed fragment with the app-specific adapter and a vertical list. Every event
 * handler is re-declared here with its @Subscribe annotation and only forwards to the base
 * handler, so the bus annotations sit on this subclass while the work stays in the base fragment.
 * Only the notice-update handler asks the bus for main-thread delivery.
 */
package app.wellelio.dating.moments.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.wellelio.dating.moments.adapter.MomentsAdapterApp;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import x.dating.lib.inject.XLyt;
import x.dating.lib.rxbus.event.BlockChangedEvent;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.rxbus.event.NoticeUpdateEvent;
import x.dating.lib.rxbus.event.PhotoUploadSuccessEvent;
import x.dating.moments.event.MomentCommentsEvent;
import x.dating.moments.event.MomentDelEvent;
import x.dating.moments.event.MomentPostEvent;
import x.dating.moments.event.MomentVoteEvent;
import x.dating.moments.fragment.MomentsFragment;

@XLyt(lyt = "frag_moments")
public class MomentsFragmentApp extends MomentsFragment {

    @Override
    protected void initList() {
        // A vertical linear layout gives a single scrolling column of moments.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter is built over the fragment's shared dataList, so base handlers that change
        // that list change what this adapter shows.
        adapter = new MomentsAdapterApp(mActivity, dataList);
        // The fragment manager and delete flag are handed to the adapter before it is attached, so
        // the rows bound first already have them.
        adapter.setFragmentManager(getFragmentManager());
        adapter.setShowDel(isShowDel);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event){
        super.onPhotoUploaded(event);
    }

    /**
     * The post, comment, vote, delete and block handlers below follow the same pattern: annotate
     * here, delegate to super.
     */
    @Override
    @Subscribe
    public void onMomentPostEvent(MomentPostEvent event){
        super.onMomentPostEvent(event);
    }

    @Override
    @Subscribe
    public void onMomentCommentsEvent(MomentCommentsEvent event){
        super.onMomentCommentsEvent(event);
    }

    @Override
    @Subscribe
    public void onMomentVoteEvent(MomentVoteEvent event){
        super.onMomentVoteEvent(event);
    }

    @Override
    @Subscribe
    public void onMomentDelEvent(MomentDelEvent event){
        super.onMomentDelEvent(event);
    }

    @Override
    @Subscribe
    public void onEventBlockChanged(BlockChangedEvent event){
        super.onEventBlockChanged(event);
    }

    @Override
    @Subscribe
    public void onInnerNoticeEvent(InnerNoticeEvent event){
        super.onInnerNoticeEvent(event);
    }

    /**
     * Notice updates are delivered on the main thread, presumably because the base handler touches
     * views.
     */
    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onNoticeUpdateEvent(NoticeUpdateEvent event){
        super.onNoticeUpdateEvent(event);
    }

}
