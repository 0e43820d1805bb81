/*
 * Contract for showing an in-app notice, described by an InnerNoticeEvent, on a given Activity,
 * plus a page alias string constant.
 */
package x.dating.lib.manager;

import android.app.Activity;

import androidx.annotation.NonNull;

import x.dating.lib.rxbus.event.InnerNoticeEvent;

/**
 * <p>
 * 内部提示
 * </p>
 */

public interface IInnerAppNoticeManager {

    String C_PAGE_ALIAS = "InnerAppNoticeManager";

    void showNotice(@NonNull final Activity activity,@NonNull final InnerNoticeEvent noticeEvent);

}
