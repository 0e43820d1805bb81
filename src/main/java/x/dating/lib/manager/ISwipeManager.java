/*
 * Contract with a single method that shows a match dialog for another profile through a given
 * FragmentManager.
 */
package x.dating.lib.manager;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import x.dating.api.model.ProfileBean;

/**
 * <p>
 * 滑动接口
 * </p>
 */

public interface ISwipeManager {

    void showMatchDialog(@NonNull final ProfileBean otherProfile, FragmentManager fragmentManager);

}
