/*
 * Builds the view for one card in the stacked-card list. It inflates the card layout and shrinks
 * the card's root container to the shared card size from StackCardConfig, less 15 dp on each
 * dimension.
 */
package x.dating.swipe.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.stackcards.StackCardConfig;
import x.dating.lib.stackcards.model.BaseCardItem;
import x.dating.lib.utils.XVUtils;
import x.dating.swipe.R;

/**
 * 首页-卡片的item项
 */
public class ProfileCardItem extends BaseCardItem {

    private Context mContext;
    @XResource
    private int itemProfileCard;
    public ProfileCardItem(Context context, int position) {
        super(context, position);
        this.mContext = context;
    }

    @Override
    public View getView(View view, ViewGroup parent) {
        // Injection has to run first, because itemProfileCard is the layout id used by the inflate
        // call below.
        RInject.getInstance().inject(this);
        // The view passed in is ignored, so each call inflates a new card.
        View cardRootView = View.inflate(mContext, itemProfileCard, null);
        ViewGroup mRootViewLayout = (ViewGroup) XVUtils.findViewById(cardRootView, R.id.lnlRootView);
        StackCardConfig config = StackCardConfig.getInstance();
        ViewGroup.LayoutParams cardLayoutParams = mRootViewLayout.getLayoutParams();
        // Example: a default width of 1000 px at a density where 15 dp equals 45 px gives 955 px.
        // The height is reduced the same way.
        cardLayoutParams.width = config.getDefaultItemWidth() - XVUtils.dip2px(15);
        cardLayoutParams.height = config.getDefaultItemHeight() - XVUtils.dip2px(15);
        return cardRootView;
    }

}
