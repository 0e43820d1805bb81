/*
 * Settings screen that ties a push-notification switch to the server profile and routes menu
 * buttons to other screens by activity name. It also opens the privacy and terms pages in a
 * browser activity, and runs sign-out. Sign-out goes from a confirm dialog to the logout request,
 * then clears local state, routes to SplashActivity and finishes the host activity. The fragment
 * registers on XEventBus when its view is created and unregisters in onDetach or onDestroy,
 * whichever comes first.
 */
package x.dating.basic.settings.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.response.XResp;
import x.dating.basic.R;
import x.dating.lib.app.ExitApplication;
import x.dating.lib.app.XApp;
import x.dating.lib.app.XFragment;
import x.dating.lib.dialog.XAlertDialog;
import x.dating.lib.dialog.XProgressDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.manager.IMessageManager;
import x.dating.lib.model.CUserBean;
import x.dating.lib.model.FilterBean;
import x.dating.lib.route.RouteM;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.utils.RateUsUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;

@XLyt(lyt = "frag_settings")
public class SettingsFragment extends XFragment {

    @XView
    private Switch mSwitch;

    private XProgressDialog progressDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initNotice();

        progressDialog = new XProgressDialog(mActivity);

        // The guard avoids a second registration when the view is created again for the same
        // fragment.
        if (!XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().register(this);
        }
    }

    private void initNotice() {
        final CUserBean user = XApp.getInstance().getCachedUser();
        // Without a cached user, the switch keeps its default state and gets no listener, so
        // toggling it sends nothing.
        if (null == user) return;

        // Only the value "1" shows as on; any other value shows as off.
        mSwitch.setChecked(user.getPushSettings().equals("1"));
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                final String value = "_cm_push_settings";
                final String data = isChecked ? "1" : "0";
                // Kept so the same listener can be reattached after a failed update reverts the
                // switch.
                final CompoundButton.OnCheckedChangeListener listener = this;
                XClient.updateProfiles(value, data).enqueue(new XCallBack<XResp>() {
                    @Override
                    public void onSuccess(Call<XResp> call, XResp response) {
                        // The local cache changes only after the server accepts the value, so the
                        // cache and the server stay in step.
                        XApp.getInstance().cacheUser(value, data);
                    }

                    @Override
                    public void onError(XResp response) {
                        super.onError(response);
                        // The listener is detached while the switch is reverted, so the revert
                        // sends no second update. For example, a failed turn-on sets the switch
                        // back to off silently, and then the listener is restored.
                        mSwitch.setOnCheckedChangeListener(null);
                        mSwitch.setChecked(!isChecked);
                        mSwitch.setOnCheckedChangeListener(listener);
                        // As elsewhere, code 20000 shows no toast.
                        if (20000L != response.getCode()) {
                            XToast.textToast(response.getMessage());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @XClick(ids = {"btnUpdateEmail", "btnPassword", "btnBlock", "btnFeedback",
            "btnRateUs", "btnDelete", "btnLogout", "btnPPSA"})
    public void onItemClick(View view) {
        if (XVUtils.isFastClick()) return;
        int id = view.getId();

        if (id == R.id.btnUpdateEmail) {
            RouteX.getInstance().make(mContext).build("EmailSettingsActivity").navigation();
        } else if (id == R.id.btnPassword) {
            RouteX.getInstance().make(mContext).build("PassSettingsActivity").navigation();
        } else if (id == R.id.btnBlock) {
            RouteX.getInstance().make(mContext).build("BlacklistActivity").navigation();
        } else if (id == R.id.btnFeedback) {
            RouteX.getInstance().make(mContext).build("FeedbackActivity").navigation();
        } else if (id == R.id.btnRateUs) {
            RateUsUtils.openPlayStore(mActivity);
        } else if (id == R.id.btnDelete) {
            RouteX.getInstance().make(mContext).build("DeleteAccountActivity").navigation();
        } else if (id == R.id.btnPPSA) {
            RouteX.getInstance().make(mContext).build("TeamsActivity").navigation();
        } else if (id == R.id.btnLogout) {
            doSignOut();
        }
    }

    /**
     * Signs out only after the user confirms; the positive button starts the request and then
     * closes the dialog.
     */
    protected void doSignOut() {
        final XAlertDialog confirmDialog = new XAlertDialog(getActivity());
        confirmDialog.builder().setCanceledOnTouchOutside(true)
                .setMsg(R.string.logout_dialog_title)
                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                }).setPositiveButton(R.string.btn_logout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doHttpSignOut();
                confirmDialog.dismiss();
            }
        }).show();
    }

    /**
     * The local state is cleared only when the logout request succeeds; on an error the user stays
     * signed in and sees the server message.
     */
    private void doHttpSignOut() {
        if (null != progressDialog) {
            progressDialog.show();
        }

        XClient.logout().enqueue(new XCallBack<XResp>() {
            @Override
            public void onSuccess(Call<XResp> call, XResp response) {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
                doClearLocalCache();
            }

            @Override
            public void onError(XResp response) {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
                if (20000L != response.getCode()) {
                    XToast.textToast(response.getMessage());
                }
            }
        });
    }

    private void doClearLocalCache() {
        // Looked up by name and may be null, in which case the message-server disconnect and the
        // user clear are skipped.
        IMessageManager mIMManager = (IMessageManager) RouteM.get("MessageManagerImp");
        if (null != mIMManager) {
            mIMManager.disconnectServer();
            mIMManager.clearCurrentUser();
        }
        ExitApplication.getInstance().exit();
        FilterBean.getInstance().clear();
        XApp.getInstance().clearCachedUser();
        XApp.getInstance().setSystemNoticeBean(null);

        // Routes to the splash screen only after the local user, filter and notice state are
        // cleared.
        RouteX.getInstance().make(mContext).build("SplashActivity").navigation();

        // getActivity can be null once the fragment is detached, since this runs from a network
        // callback.
        if (null != getActivity()) {
            getActivity().finish();
        }
    }

    @XClick(ids = {"btnPrivacyPolicy", "btnTermsOfService"})
    public void onSAClick(View view) {
        if (XVUtils.isFastClick()) return;
        String title;
        String agreementUrl;
        // Any id other than the privacy button is treated as the terms of service.
        if (view.getId() == R.id.btnPrivacyPolicy) {
            title = XVUtils.getString(R.string.label_privacy_policy);
            agreementUrl = XVUtils.getString(R.string.app_privacy_policy_url_path);
        } else {
            title = XVUtils.getString(R.string.label_service_agreement);
            agreementUrl = XVUtils.getString(R.string.app_service_agreement_url_path);
        }

        // The page title and the target URL travel to BrowserActivity under these two extra keys.
        Bundle bundle = new Bundle();
        bundle.putString("extra_page_title", title);
        bundle.putString("extra_target_url", agreementUrl);
        RouteX.getInstance().make(mContext).build("BrowserActivity").with(bundle).navigation();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both onDetach and onDestroy unregister; the isRegistered check turns the later call into
        // a no-op.
        if (XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().unregister(this);
        }
    }

}
