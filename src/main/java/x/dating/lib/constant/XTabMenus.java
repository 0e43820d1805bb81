/*
 * Swipe tab indexes and main menu IDs. The numbers overlap between the two sets, so a value alone
 * does not tell which is meant.
 */
package x.dating.lib.constant;

public interface XTabMenus {

    int TAB_SWIPE_MATCHED = 0;
    int TAB_SWIPE_MY_LIKES = 1;
    int TAB_SWIPE_VISITORS = 2;
    int TAB_SWIPE_LIKES_ME = 4;

    int TAB_MENU_SEARCH = 1;
    int TAB_MENU_PROFILE = 2;
    int TAB_MENU_MESSAGE = 3;
    int TAB_MENU_SWIPE = 4;
    int TAB_MENU_MOMENTS = 5;
    int TAB_MENU_VISITORS = 6;
    int TAB_MENU_PICKIT = 7;
    int TAB_MENU_CONNECTION = 8;


}
