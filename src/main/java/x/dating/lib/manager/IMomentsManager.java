/*
 * Contract for a moments view: build its layout from a Context, return it, load data for another
 * user through a listener, and cancel pending requests.
 */
package x.dating.lib.manager;

import android.content.Context;
import android.view.View;

import x.dating.lib.listener.OnDataLoadedListener;

/**
 * <p>
 * 动态接口
 * </p>
 */

public interface IMomentsManager {

    void cancelHttpRequest();

    void makeMomentsLayout(final Context context);

    View getMomentsLayout();

    void fillData(final long otherUserId,final OnDataLoadedListener onDataLoadedListener);
}
