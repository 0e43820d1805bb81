/*
 * Zero-based step tab indexes, where step N is N-1 (TAB_STEP_THREE is 2), plus the same swipe tab
 * constants that XTabMenus declares.
 */
package x.dating.lib.constant;

public interface XTabs {

    int TAB_STEP_ONE = 0;
    int TAB_STEP_TWO = 1;
    int TAB_STEP_THREE = 2;
    int TAB_STEP_FOUR = 3;
    int TAB_STEP_FIVE = 4;
    int TAB_STEP_SIX = 5;
    int TAB_STEP_SEVEN = 6;
    int TAB_STEP_EIGHT = 7;
    int TAB_STEP_NINE = 8;
    int TAB_STEP_TEN = 9;

    /**
     * A class that implements both XTabs and XTabMenus cannot use these names unqualified, because
     * the compiler reports them as ambiguous.
     */
    int TAB_SWIPE_MATCHED = 0;
    int TAB_SWIPE_MY_LIKES = 1;
    int TAB_SWIPE_VISITORS = 2;
    int TAB_SWIPE_LIKES_ME = 4;
}
