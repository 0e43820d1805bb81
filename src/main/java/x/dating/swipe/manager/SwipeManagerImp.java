package x.dating.swipe.manager;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import x.dating.api.model.ProfileBean;
import x.dating.lib.manager.ISwipeManager;
import x.dating.lib.route.RouteM;
import x.dating.swipe.dialog.MatchDialog;

/**
 * Shows the match dialog for a like made outside the swipe cards, such as on a search row.
 */
public class SwipeManagerImp implements ISwipeManager {

    @Override
    public void showMatchDialog(@NonNull final ProfileBean otherProfile, FragmentManager fragmentManager) {
        MatchDialog dialog = (MatchDialog) RouteM.get("MatchDialog");
        dialog.setExtraData(otherProfile);
        dialog.show(fragmentManager, "MatchDialog");
    }
}
