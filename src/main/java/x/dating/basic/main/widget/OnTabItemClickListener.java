/*
 * Callback that receives the integer code of the tab a user picked.
 */
package x.dating.basic.main.widget;

public interface OnTabItemClickListener {

    void onTabItemClick(int id);
}
