package x.dating.lib.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import x.dating.lib.listener.OnBackPressedListener;

/**
 * Passes a back press down to the visible fragments that listen for it.
 */
public class BackPressedUtil {

    public static boolean handleBackPress(FragmentActivity activity) {
        return handleBackPress(activity.getSupportFragmentManager());
    }

    public static boolean handleBackPress(Fragment fragment) {
        return handleBackPress(fragment.getChildFragmentManager());
    }

    /**
     * The top-most fragment is asked first; true as soon as one of them handles the press.
     */
    private static boolean handleBackPress(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment.isVisible() && fragment instanceof OnBackPressedListener
                    && ((OnBackPressedListener) fragment).onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
