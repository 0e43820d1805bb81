/*
 * A settings screen built on the shared SettingsFragment that hides the bottom area and adds two
 * click actions for crash logs. One button asks for confirmation and then clears the stored crash
 * logs; the other opens the crash log viewer.
 */
package app.wellelio.dating.basic.settings.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.wellelio.dating.R;
import app.wellelio.dating._cm_CrashLogsActivity;

import x.dating.basic.settings.fragment.SettingsFragment;
import x.dating.lib.dialog.XAlertDialog;
import x.dating.lib.handler.CrashHandler;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.utils.XVUtils;

@XLyt(lyt = "frag_settings")
public class SettingsFragmentApp extends SettingsFragment {

    @XView
    private ViewGroup mBottomLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after the parent's onViewCreated, so the parent's setup of the view comes
        // first and this hides the bottom area afterwards.
        mBottomLayout.setVisibility(View.GONE);
    }

    @XClick(ids = {"btnUpdate", "btnGo"})
    public void onDebugClick(View v) {
        if (XVUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btnUpdate) {

            final XAlertDialog alertDialog = new XAlertDialog(getActivity());

            // Cancel only dismisses the dialog; Yes clears the logs through CrashHandler. Tapping
            // outside the dialog also cancels it.
            alertDialog.builder().setCanceledOnTouchOutside(true).setMsg("Want to clear Crash logs?").
                    setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    }).
                    setPositiveButton(R.string.label_yes, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CrashHandler.getInstance().clear();
                        }
                    }).show();
        } else if (id == R.id.btnGo) {
            startActivity(new Intent(mActivity, _cm_CrashLogsActivity.class));
        }
    }
}
