/*
 * Likes-received list that opens the routed match dialog when a like produces a match, and
 * otherwise hands bus events to the base handlers. The three event overrides only call the base
 * methods, carrying subscribe annotations for delivery on the main thread.
 */
package app.wellelio.dating.track.fragment;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import x.dating.api.model.ProfileBean;
import x.dating.lib.inject.XLyt;
import x.dating.lib.route.RouteM;
import x.dating.lib.rxbus.event.ComingNewEvent;
import x.dating.lib.rxbus.event.LikeProfileEvent;
import x.dating.lib.rxbus.event.UserUpgradeEvent;
import x.dating.swipe.dialog.MatchDialog;
import x.dating.track.fragment.LikesMeFragment;

@XLyt(lyt = "frag_track_likes")
public class LikesMeFragmentApp extends LikesMeFragment {

    @Override
    public void onLiked(ProfileBean profile, boolean like, boolean match) {
        // A like without a match opens nothing here.
        if (match) {
            MatchDialog dialog = (MatchDialog) RouteM.get("MatchDialog");
            // The matched profile is attached before showing so the dialog has it when its view is
            // created.
            dialog.setExtraData(profile);
            dialog.show(getFragmentManager(), "MatchDialog");
        }
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onComingNew(ComingNewEvent event) {
        super.onComingNew(event);
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUpgrade(UserUpgradeEvent event) {
        super.onUpgrade(event);
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onLikeProfileEvent(LikeProfileEvent event) {
        super.onLikeProfileEvent(event);
    }
}
