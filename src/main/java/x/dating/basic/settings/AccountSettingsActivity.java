/*
 * Shows the account settings screen and routes its three buttons. The email and password buttons
 * open their settings screens by route name. The delete button first asks for the password in a
 * dialog and opens the account deletion screen only when that dialog reports success. In-app
 * notices received on the event bus are shown over the screen.
 */
package x.dating.basic.settings;

import android.os.Bundle;
import android.view.View;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import x.dating.basic.R;
import x.dating.basic.settings.dialog.EnterPasswordDialog;
import x.dating.lib.app.XActivity;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.XVUtils;

@XLyt(lyt = "activity_account_settings")
public class AccountSettingsActivity extends XActivity {

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_account);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
    }

    @Override
    @XClick(ids = {"btnUpdateEmail", "btnPassword", "btnDelete"})
    public void onClick(View view) {
        // Fast repeated taps are dropped, so one burst of taps opens at most one screen or dialog.
        if (XVUtils.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.btnUpdateEmail) {
            RouteX.getInstance().make(mContext).build("EmailSettingsActivity").navigation();
        } else if (id == R.id.btnPassword) {
            RouteX.getInstance().make(mContext).build("PassSettingsActivity").navigation();
        } else if (id == R.id.btnDelete) {
            EnterPasswordDialog dialog = new EnterPasswordDialog(mContext);
            // Deletion is reached only through onSuccess; if the dialog never calls it, the user
            // stays on this screen.
            dialog.setOnValidatePasswordResult(new EnterPasswordDialog.OnValidatePasswordResult() {
                @Override
                public void onSuccess() {
                    RouteX.getInstance().make(mContext).build("DeleteAccountActivity").navigation();
                }
            });
            dialog.show();
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent event) {
        AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));
    }
}
