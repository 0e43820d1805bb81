package app.wellelio.dating.manager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.wellelio.dating.R;

import com.tapadoo.alerter.Alerter;

import x.dating.api.model.ProfileBean;
import x.dating.lib.manager.IInnerAppNoticeManager;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.XVUtils;

public class InnerAppNoticeManagerImp implements IInnerAppNoticeManager {

    @Override
    public void showNotice(final Activity activity, InnerNoticeEvent event) {
        if (activity == null || event == null) return;

        String content = "";
        String userName = event.userName;

        // pushType must be numeric; null or non-numeric text throws NumberFormatException before
        // any alert is shown.
        final int pushType = Integer.parseInt(event.pushType);
        // Any type not listed leaves content empty, and the alert still shows with only the title.
        switch (pushType) {
            case 1000:
                content = XVUtils.getString(R.string.push_message, userName);
                break;
            case 1001:
                content = XVUtils.getString(R.string.push_visitor, userName);
                break;
            case 1004:
                content = XVUtils.getString(R.string.push_match_like, userName);
                break;
            case 1003:
                content = XVUtils.getString(R.string.push_match);
                break;
            case 1005:
                content = XVUtils.getString(R.string.push_like_moment, userName);
                break;
            case 1006:
                content = XVUtils.getString(R.string.push_comment_moment, userName);
                break;
            case 1012:
            case 1011:
                content = event.content;
                break;
        }

        // Type 1012 stays up 5000 ms, every other type 3000 ms.
        Alerter.create(activity)
                .setTitle(R.string.label_notices_title)
                .setText(content)
                .setTextAppearance(R.style.AlertTextAppearance_Text)
                .setTitleAppearance(R.style.AlertTextAppearance_Title)
                .setIcon(R.drawable.alerter_ic_notifications)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setDuration(pushType == 1012 ? 5000L : 3000L)
                .enableProgress(false)
                .enableSwipeToDismiss()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Types 1011 and 1006-style text alerts differ on tap: 1012 opens the chat
                        // like 1000, while 1011 does nothing.
                        if (pushType == 1000
                                || pushType == 1012) {
                            ProfileBean peerUser = new ProfileBean();
                            // Requires a numeric user ID; otherwise Long.parseLong throws inside
                            // the click handler.
                            peerUser.setId(Long.parseLong(event.getUserID()));
                            peerUser.setName(event.getUserName());
                            AppUtils.toChat(activity, peerUser);
                        } else if (pushType == 1001) {
                            RouteX.getInstance().make(activity)
                                    .build("VisitorsActivity")
                                    .navigation();
                        } else if (pushType == 1004
                                || pushType == 1003) {
                            // 1003 gives 1, so tab 0 is sent; 1004 gives 0, so tab 4 is sent.
                            int extraTargetTab = pushType == 1003 ? 1 : 0;
                            Bundle bundle = new Bundle();
                            // A match opens tab 0, a like opens tab 4
                            bundle.putInt("extra_target_tab",
                                    extraTargetTab == 0 ? 4 : 0);
                            RouteX.getInstance()
                                    .make(activity)
                                    .build("LikesActivity")
                                    .with(bundle)
                                    .navigation();
                        } else if (pushType == 1005
                                || pushType == 1006) {
                            RouteX.getInstance()
                                    .make(activity)
                                    .build("NoticesActivity")
                                    .navigation();
                        }
                    }
                }).show();
    }
}
