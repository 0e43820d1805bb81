/*
 * Sets up the shared region picker screen for this app: city picking is turned on, the top bar
 * shows the location label, and the sorted list's section titles get this app's colors and item
 * height. The base class runs the screen and calls these hooks. The RxBus subscriber shows in-app
 * notices while the picker is open.
 */
package app.wellelio.dating;

import android.content.Intent;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import x.dating.lib.app.XRegionActivity;
import x.dating.lib.inject.XLyt;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.sortedrecycleview.TitleDecoration;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.XVUtils;

/**
 * 类说明：城市选择页
 */
@XLyt(lyt = "aty_region_picker")
public class XRegionActivityApp extends XRegionActivity
{
    @Override
    protected boolean canPickCity()
    {
        return true;
    }

    @Override
    protected void initContentView()
    {

    }

    @Override
    protected void onExtraDataGot(Intent extraData)
    {
        super.onExtraDataGot(extraData);
    }

    @Override
    protected void initTopBar()
    {
        setCenterTitle(R.string.label_location);
    }

    /**
     * Builds the section-title style by chaining setters on one attributes object. Both colors
     * come from app resources, and the height is passed as the raw number 40.
     */
    @Override
    protected TitleDecoration.TitleAttributes initTitleDecoration()
    {
        TitleDecoration.TitleAttributes attributes = new TitleDecoration.TitleAttributes(mContext);
        attributes
                .setBackgroundColor(XVUtils.getColor(R.color.color_region_picker_title_decoration))
                .setTextColor(XVUtils.getColor(R.color.colorAccent))
                .setItemHeight(40);
        return attributes;
    }

    /**
     * notice
     *
     * @param event event
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent event)
    {
        // The event, the hosting activity and the result of shownInnerAppNotice for that event are
        // all passed to AppUtils, which decides how the notice is shown.
        AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));
    }
}
