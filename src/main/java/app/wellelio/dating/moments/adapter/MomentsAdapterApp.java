/*
 * Customizes the moments list adapter. It swaps in the app's own like and liked icons, and gives
 * each row a delete button on the signed-in user's moments and a more button on everyone else's.
 */
package app.wellelio.dating.moments.adapter;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.wellelio.dating.R;

import java.util.List;

import x.dating.api.model.MomentBean;
import x.dating.lib.app.XApp;
import x.dating.lib.model.CUserBean;
import x.dating.lib.utils.XVUtils;
import x.dating.moments.adapter.MomentsAdapter;

/**
 * App端自己特有方法
 *
 */
public class MomentsAdapterApp extends MomentsAdapter {

    public MomentsAdapterApp(Activity activity, List<MomentBean> dataList) {
        super(activity, dataList);

        // Bounds are set to each drawable's minimum size so the icons have a non-empty area to
        // draw in.
        voteNormal = XVUtils.getDrawable(R.drawable._cm_ic_moment_like);
        voteNormal.setBounds(0, 0, voteNormal.getMinimumWidth(), voteNormal.getMinimumHeight());
        voteActivity = XVUtils.getDrawable(R.drawable._cm_ic_moment_liked);
        voteActivity.setBounds(0, 0, voteActivity.getMinimumWidth(), voteActivity.getMinimumHeight());
    }

    /**
     * The empty body means a like made through this adapter runs no extra rating step.
     */
    @Override
    protected void doRateWhenLike(MomentBean bean){
    }

    @Override
    protected void setAppUnique(RecyclerView.ViewHolder holder, int position, MomentBean bean){
        CUserBean meBean = XApp.getInstance().getCachedUser();
        // With no cached user the row keeps whatever button visibility its recycled holder already
        // had.
        if(null == meBean) return;
        ItemViewHolder itemVH = (ItemViewHolder) holder;
        // The numeric user id is turned into text to match the string profile id, so user 42 owns
        // a moment whose profile id is "42".
        boolean shown = bean.getProfileId().equals("" + meBean.getId());
        itemVH.btnDelete.setVisibility(shown ? View.VISIBLE : View.GONE);
        itemVH.btnMore.setVisibility(shown ? View.GONE : View.VISIBLE);
        // The mask is hidden only on the last row: with 5 items, position 4 gets GONE and
        // positions 0 to 3 get VISIBLE.
        itemVH.vMask.setVisibility(position >= (getItemCount() - 1) ? View.GONE : View.VISIBLE);
    }
}
