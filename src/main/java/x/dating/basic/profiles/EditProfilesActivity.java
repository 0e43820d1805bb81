/*
 * Loads the signed-in user's profile from the server, shows each stored code as readable text, and
 * lets the user change one field at a time through picker dialogs, a date dialog, an age-range
 * dialog, a height dialog, a region screen or the About me box. Each picker change updates the
 * in-memory ProfileBean and its label first, then sends a small map of "_cm_" keys to
 * httpUpdateProfiles. On success the sent pairs are written into the cached user, subclasses get
 * onUpdateSuccessful, and a ProfilesUpdateEvent is posted. Region results arrive over the event
 * bus, which initUI registers and onDestroy unregisters. mProfileBean stays null until the first
 * successful fetch, so taps are ignored before then.
 */
package x.dating.basic.profiles;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.ProfileBean;
import x.dating.api.response.GetProfileRes;
import x.dating.api.response.XResp;
import x.dating.basic.R;
import x.dating.basic.dialog.DatePickerDialog;
import x.dating.basic.profiles.dialog.AgeRangeDialog;
import x.dating.basic.profiles.dialog.FieldPickDialog;
import x.dating.basic.profiles.dialog.HeightPickDialog;
import x.dating.basic.utils.BasicUtils;
import x.dating.lib.app.XActivity;
import x.dating.lib.app.XApp;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.model.LocationBean;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.rxbus.event.OnRegionPickedEvent;
import x.dating.lib.rxbus.event.ProfilesUpdateEvent;
import x.dating.lib.selector.XPicker;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.ScreenUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XLoading;

/**
 * The activity itself receives the field, height and date dialog results. The age-range dialog
 * reports through an anonymous listener, and the region screen reports through the event bus.
 */
@XLyt(lyt = "atty_edit_profile")
public class EditProfilesActivity extends XActivity implements FieldPickDialog.OnFieldPickedListener, HeightPickDialog.OnPickedListener, DatePickerDialog.OnDatePickedListener {
    @XView
    private XLoading mDataLoadLayout;
    @XView
    protected TextView tvGender;
    @XView
    protected TextView tvBirthday;
    @XView
    protected TextView tvRegion;

    @XView
    protected TextView tvSeeking;
    @XView
    protected TextView tvMinAge;
    @XView
    protected TextView tvMaxAge;

    @XView
    protected TextView tvIncome;
    @XView
    protected TextView tvHeight;
    @XView
    protected TextView tvEducation;
    @XView
    protected TextView tvBodyType;
    @XView
    protected TextView tvRelationshipStatus;
    @XView
    protected TextView tvEthnicity;
    @XView
    protected TextView tvReligion;
    @XView
    protected TextView tvSmoking;
    @XView
    protected TextView tvDrinking;
    @XView
    protected EditText tvAboutMe;
    @XView
    protected TextView btnSave;
    /**
     * Kept in a field so initAboutMe can detach the previous watcher before attaching a new one,
     * so repeated loads do not stack watchers.
     */
    private TextWatcher aboutMeWatcher;
    /**
     * Local copy of the profile that the handlers change as picks are made, so dialogs reopen with
     * the latest value even before the server answers.
     */
    protected ProfileBean mProfileBean;
    /**
     * Built from the profile in initRegion, handed to the region screen, and replaced by the
     * picked location when it comes back.
     */
    protected LocationBean mLocationBean;

    /**
     * Shared singleton whose picker tables turn stored codes into display text; pickField passes
     * the same pickers to the dialogs.
     */
    protected XPickerM xPickerM = XPickerM.getInstance();

    @Override
    protected void initTopBar() {
        this.setCenterTitle(R.string.label_edit_profiles);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        mDataLoadLayout.showContent();
        mDataLoadLayout.showLoading();
        // The fetch runs asynchronously; the loading state stays until its callback switches to
        // content or to the network-error view.
        httpGetProfilesDetails();

        // The check stops a second registration if initUI runs again; onRegionPicked and
        // onInnerNoticeEvent depend on this registration.
        if (!XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().register(this);
        }
    }

    /**
     * Fetches the profile by the cached user's id. On success the cache is refreshed and the page
     * filled. A null response or body only shows the content view, so mProfileBean stays null and
     * taps stay ignored.
     */
    protected void httpGetProfilesDetails() {
        XClient.getProfilesDetails(XApp.getInstance().getCachedUser().getId()).enqueue(new XCallBack<GetProfileRes>() {
            @Override
            public void onSuccess(Call<GetProfileRes> call, GetProfileRes resp) {
                mDataLoadLayout.showContent();
                if (null == resp || null == resp.getRes()) {
                    return;
                }
                AppUtils.updateProfileCache(resp.getRes());
                initPage(resp.getRes());
            }

            @Override
            public void onError(XResp error, Call<GetProfileRes> retryCall) {
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (XVUtils.isFastClick()) {
                            return;
                        }

                        // The earlier call is cancelled before a new request is issued, so two
                        // fetches for one retry do not both fill the page.
                        if (null != retryCall) {
                            retryCall.cancel();
                        }

                        mDataLoadLayout.showLoading();
                        // Retrying calls this method again, so each attempt gets a fresh callback
                        // and its own retry handler.
                        httpGetProfilesDetails();
                    }
                });
            }
        });
    }

    protected void initPage(ProfileBean bean) {
        // mProfileBean must be set before initAppPage, which reads gender and height from this
        // field rather than from its argument. Every click and picker handler below also
        // dereferences it, so onClick ignores taps until a successful fetch has reached this point.
        mProfileBean = bean;
        initAppPage(mProfileBean);
        tvBirthday.setText(BasicUtils.getBirthdayFormat(mProfileBean.getBirthday()));
        initRegion(mProfileBean);

        // Each optional field is set only when the profile has a value. An empty value leaves the
        // layout's default text. The seeking label passes an extra argument 1 to getData, unlike
        // the other fields.
        if (!TextUtils.isEmpty(bean.getFilterGender())) {
            tvSeeking.setText(xPickerM.getMatchGender().getData(mProfileBean.getFilterGender(), 1));
        }
        if (!TextUtils.isEmpty(bean.getIncome())) {
            tvIncome.setText(xPickerM.getIncome().getData(mProfileBean.getIncome()));
        }
        if (!TextUtils.isEmpty(bean.getEducation())) {
            tvEducation.setText(xPickerM.getEducation().getData(mProfileBean.getEducation()));
        }
        if (!TextUtils.isEmpty(bean.getBodyType())) {
            tvBodyType.setText(xPickerM.getBodyType().getData(mProfileBean.getBodyType()));
        }
        if (!TextUtils.isEmpty(bean.getRelationship())) {
            tvRelationshipStatus.setText(xPickerM.getRelationshipStatus().getData(mProfileBean.getRelationship()));
        }
        if (!TextUtils.isEmpty(bean.getEthnicity())) {
            tvEthnicity.setText(xPickerM.getEthnicity().getData(mProfileBean.getEthnicity()));
        }
        if (!TextUtils.isEmpty(bean.getReligion())) {
            tvReligion.setText(xPickerM.getReligion().getData(mProfileBean.getReligion()));
        }
        if (!TextUtils.isEmpty(bean.getSmoking())) {
            tvSmoking.setText(xPickerM.getSmoking().getData(mProfileBean.getSmoking()));
        }
        if (!TextUtils.isEmpty(bean.getDrinking())) {
            tvDrinking.setText(xPickerM.getDrinking().getData(mProfileBean.getDrinking()));
        }
        // Called last so its watcher is attached only after the loaded text is in place.
        initAboutMe(mProfileBean);
    }

    /**
     * Gender and height are read from mProfileBean, not from the argument, so initPage must assign
     * the field first.
     */
    protected void initAppPage(ProfileBean bean) {
        tvGender.setText(xPickerM.getGender().getData(mProfileBean.getGender()));

        // When the profile has no age filter, the integer resource is turned into a string by
        // concatenation, so the label always shows a number.
        String filterMinAge = TextUtils.isEmpty(bean.getFilterMinAge()) ? XVUtils.getInteger(R.integer.app_default_min_age) + "" : bean.getFilterMinAge();
        tvMinAge.setText(filterMinAge);

        String filterMaxAge = TextUtils.isEmpty(bean.getFilterMaxAge()) ? XVUtils.getInteger(R.integer.app_default_max_age) + "" : bean.getFilterMaxAge();
        tvMaxAge.setText(filterMaxAge);

        // An empty height or "0" means no height is set. The method returns early and tvHeight
        // keeps its layout text; nothing else in the method is skipped because this is its last
        // step.
        if (TextUtils.isEmpty(mProfileBean.getHeight()) || "0".equals(mProfileBean.getHeight())) {
            return;
        }
        String inHeight = xPickerM.getHeight().getData(mProfileBean.getHeight());
        String cmHeight = AppUtils.in2cm(inHeight);

        // The label is the picker's inch text followed by its centimetre conversion in
        // parentheses. onPicked builds the same format.
        tvHeight.setText(inHeight + " ( " + cmHeight + " )");
    }

    protected void initRegion(ProfileBean profileBean) {
        // A fresh bean on each load, so values from an earlier load do not linger.
        mLocationBean = new LocationBean();
        if (!TextUtils.isEmpty(profileBean.getCityName())) {
            mLocationBean.setCityName(profileBean.getCityName());
            // Whenever a city name is present, the city id string must be numeric, because
            // Long.parseLong throws on anything else.
            mLocationBean.setCityId(Long.parseLong(profileBean.getCityGeoNameId()));
        }
        if (!TextUtils.isEmpty(profileBean.getStateName())) {
            mLocationBean.setRegionCode(profileBean.getStateGeoNameId());
            mLocationBean.setStateName(profileBean.getStateName());
        }
        if (!TextUtils.isEmpty(profileBean.getCountryName())) {
            mLocationBean.setCountryCode(profileBean.getCountryGeoNameId());
            mLocationBean.setCountryName(profileBean.getCountryName());
        }

        // The label comes from the profile through BasicUtils, not from mLocationBean;
        // onGotAddress builds its own text later.
        tvRegion.setText(BasicUtils.makeRegion(profileBean));
    }

    protected void initAboutMe(ProfileBean profileBean) {
        // The watcher is detached before setText, so loading the saved introduction does not
        // reveal the Save button.
        tvAboutMe.removeTextChangedListener(aboutMeWatcher);
        if (!TextUtils.isEmpty(profileBean.getIntroduce())) {
            tvAboutMe.setText(profileBean.getIntroduce());
        }
        aboutMeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save appears only while the box holds text. Clearing it hides the button, so an
                // empty introduction cannot be saved from here. INVISIBLE keeps the button's space
                // in the layout.
                btnSave.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        tvAboutMe.addTextChangedListener(aboutMeWatcher);
    }

    @Override
    @XClick(ids = {"tvGender", "tvBirthday", "tvRegion", "tvSeeking", "tvAgeRange",
            "tvIncome", "tvHeight", "tvEducation", "tvBodyType", "tvRelationshipStatus", "tvEthnicity", "tvReligion", "tvSmoking", "tvDrinking"})
    public void onClick(View v) {
        // Ignores rapid repeat taps and any tap before the profile has loaded, because every
        // branch reads mProfileBean.
        if (XVUtils.isFastClick() || null == mProfileBean) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tvGender) {
            pickField(R.string.label_gender, xPickerM.getGender(), mProfileBean.getGender() + "");
        } else if (id == R.id.tvBirthday) {
            // No current date is passed to the dialog; the chosen value comes back through
            // onDatePicked.
            DatePickerDialog dlg = DatePickerDialog.newInstance();
            dlg.setDatePickedListener(this);
            dlg.show(getSupportFragmentManager(), "DatePickerDialog");
        } else if (id == R.id.tvRegion) {
            pickRegion();
        } else if (id == R.id.tvSeeking) {
            pickField(R.string.label_genders, xPickerM.getMatchGender(), mProfileBean.getFilterGender());
        } else if (id == R.id.tvAgeRange) {
            // The age-range row opens its own dialog instead of pickField because it edits two
            // values at once.
            pickSeeking();
        } else if (id == R.id.tvIncome) {
            pickField(R.string.label_annual_income, xPickerM.getIncome(), mProfileBean.getIncome());
        } else if (id == R.id.tvHeight) {
            pickHeight(mProfileBean.getHeight());
        } else if (id == R.id.tvEducation) {
            pickField(R.string.label_education, xPickerM.getEducation(), mProfileBean.getEducation());
        } else if (id == R.id.lnlBodyType || id == R.id.tvBodyType) {
            pickField(R.string.label_body_type, xPickerM.getBodyType(), mProfileBean.getBodyType());
        } else if (id == R.id.tvRelationshipStatus) {
            pickField(R.string.label_relationship_status, xPickerM.getRelationshipStatus(), mProfileBean.getRelationship());
        } else if (id == R.id.tvEthnicity) {
            pickField(R.string.label_ethnicity, xPickerM.getEthnicity(), mProfileBean.getEthnicity());
        } else if (id == R.id.tvReligion) {
            pickField(R.string.label_religion, xPickerM.getReligion(), mProfileBean.getReligion());
        } else if (id == R.id.lnlSmoking || id == R.id.tvSmoking) {
            pickField(R.string.label_smoking, xPickerM.getSmoking(), mProfileBean.getSmoking());
        } else if (id == R.id.lnlDrinking || id == R.id.tvDrinking) {
            pickField(R.string.label_drinking, xPickerM.getDrinking(), mProfileBean.getDrinking());
        }
    }

    /**
     * The dialog is told which picker to use by its class simple name, and that same string
     * returns as clz in onFieldPicked. isStateRegion is true only for the match-gender picker.
     */
    protected void pickField(int titleId, XPicker xPicker, String target) {
        boolean isStateRegion = false;
        if (xPicker.getClass().getSimpleName().equals(XPickerM.MustacheMatchGender.class.getSimpleName())) {
            isStateRegion = true;
        }
        FieldPickDialog dlg = FieldPickDialog.newInstance(XVUtils.getString(titleId),
                xPicker.getClass().getSimpleName(), target, isStateRegion);
        dlg.setListener(this);
        dlg.show(getSupportFragmentManager(), "FieldPickDialog");
    }

    /**
     * The current location is passed by route name to the region screen. The result returns as an
     * OnRegionPickedEvent, so it relies on the bus registration made in initUI.
     */
    protected void pickRegion() {
        Bundle data = new Bundle();
        data.putSerializable("extra_location_bean", mLocationBean);
        RouteX.getInstance().make(mContext).build("XRegionActivity").with(data).navigation();
    }

    protected void pickHeight(String height) {
        HeightPickDialog dlg = HeightPickDialog.newInstance(height);
        dlg.setListener(this);
        dlg.show(getSupportFragmentManager(), "HeightPickDialog");
    }

    /**
     * The bean and both labels change before the request is sent. The ages go into the map as
     * Number objects and become strings only when cached on success.
     */
    protected void pickSeeking() {
        AgeRangeDialog dlg = new AgeRangeDialog();
        dlg.setListener(new AgeRangeDialog.OnAgePickedListener() {
            @Override
            public void onAgePicked(Number minAge, Number maxAge) {
                mProfileBean.setFilterMinAge(minAge + "");
                mProfileBean.setFilterMaxAge(maxAge + "");

                tvMinAge.setText(minAge + "");
                tvMaxAge.setText(maxAge + "");

                Map<String, Object> httpParams = new HashMap<>();
                httpParams.put("_cm_filter_min_age", minAge);
                httpParams.put("_cm_filter_max_age", maxAge);
                httpUpdateProfiles(httpParams);
            }
        });
        dlg.show(getSupportFragmentManager(), "LookingForDialog");
    }

    @Override
    public void onDatePicked(String datetime, int index) {
        // The bean and label change first; a failed request leaves the new date shown, and onError
        // only shows a toast.
        mProfileBean.setBirthday(datetime);
        tvBirthday.setText(BasicUtils.getBirthdayFormat(datetime));
        Map<String, Object> httpParams = new HashMap<>();
        httpParams.put("_cm_birthday", datetime);
        httpUpdateProfiles(httpParams);
    }

    @Override
    public void onFieldPicked(String clz, String target) {
        // clz is matched against the same simple names that pickField sent. A name that matches no
        // branch leaves the map empty, and the empty map is still sent.
        Map<String, Object> httpParams = new HashMap<>();
        if (clz.equals(XPickerM.MustacheGender.class.getSimpleName())) {
            mProfileBean.setGender(target);
            tvGender.setText(xPickerM.getGender().getData(target));
            httpParams.put("_cm_gender", target);
        } else if (clz.equals(XPickerM.MustacheMatchGender.class.getSimpleName())) {
            mProfileBean.setFilterGender(target);
            tvSeeking.setText(xPickerM.getMatchGender().getData(target, 1));
            httpParams.put("_cm_filter_gender", target);
        } else if (clz.equals(XPickerM.MustacheIncome.class.getSimpleName())) {
            mProfileBean.setIncome(target);
            tvIncome.setText(xPickerM.getIncome().getData(target));
            httpParams.put("_cm_income", target);
        } else if (clz.equals(XPickerM.MustacheEducation.class.getSimpleName())) {
            mProfileBean.setEducation(target);
            tvEducation.setText(xPickerM.getEducation().getData(target));
            httpParams.put("_cm_education", target);
        } else if (clz.equals(XPickerM.MustacheBodyType.class.getSimpleName())) {
            mProfileBean.setBodyType(target);
            tvBodyType.setText(xPickerM.getBodyType().getData(target));
            httpParams.put("_cm_body_type", target);
        } else if (clz.equals(XPickerM.MustacheRelationshipStatus.class.getSimpleName())) {
            mProfileBean.setRelationship(target);
            tvRelationshipStatus.setText(xPickerM.getRelationshipStatus().getData(target));
            httpParams.put("_cm_relationship", target);
        } else if (clz.equals(XPickerM.MustacheEthnicity.class.getSimpleName())) {
            mProfileBean.setEthnicity(target);
            tvEthnicity.setText(xPickerM.getEthnicity().getData(target));
            httpParams.put("_cm_ethnicity", target);
        } else if (clz.equals(XPickerM.MustacheReligion.class.getSimpleName())) {
            mProfileBean.setReligion(target);
            tvReligion.setText(xPickerM.getReligion().getData(target));
            httpParams.put("_cm_religion", target);
        } else if (clz.equals(XPickerM.MustacheSmoking.class.getSimpleName())) {
            mProfileBean.setSmoking(target);
            tvSmoking.setText(xPickerM.getSmoking().getData(target));
            httpParams.put("_cm_smoking", target);
        } else if (clz.equals(XPickerM.MustacheDrinking.class.getSimpleName())) {
            mProfileBean.setDrinking(target);
            tvDrinking.setText(xPickerM.getDrinking().getData(target));
            httpParams.put("_cm_drinking", target);
        }
        httpUpdateProfiles(httpParams);
    }

    @Override
    public void onPicked(String in) {
        // An empty result from the height dialog is ignored, so the previous height stays.
        if (TextUtils.isEmpty(in)) {
            return;
        }
        // The bean stores the picker code, while the label shows the converted text, the same way
        // initAppPage does.
        mProfileBean.setHeight(in);

        String inHeight = xPickerM.getHeight().getData(in);
        String cmHeight = AppUtils.in2cm(inHeight);
        tvHeight.setText(inHeight + " ( " + cmHeight + " )");

        Map<String, Object> httpParams = new HashMap<>();
        httpParams.put("_cm_height", in);
        httpUpdateProfiles(httpParams);
    }

    /**
     * Sends the box's current text as the introduction. Hiding the button and the keyboard waits
     * for the success callback.
     */
    @XClick(ids = "btnSave")
    public void onSaveClick(View v) {
        if (XVUtils.isFastClick()) {
            return;
        }
        Map<String, Object> httpParams = new HashMap<>();
        // The value is a copy of the text as it stands when sent, so later edits do not change
        // what onSuccess caches.
        httpParams.put("_cm_introduce", tvAboutMe.getText().toString());
        httpUpdateProfiles(httpParams);
    }

    /**
     * Shared by every edit path. The callback reads the same map after the response, so callers
     * must not reuse the map after passing it.
     */
    public void httpUpdateProfiles(Map<String, Object> httpParams) {
        XClient.updateProfiles(httpParams).enqueue(new XCallBack<XResp>() {
            @Override
            public void onSuccess(Call<XResp> call, XResp resp) {
                // Each sent pair is cached under its "_cm_" key as a string, so, for example, a
                // min age of 25 is cached as "25".
                for (Map.Entry<String, Object> entry : httpParams.entrySet()) {
                    XApp.getInstance().cacheUser(entry.getKey(), entry.getValue().toString());
                }

                // Only an introduction save hides Save, clears focus and closes the keyboard;
                // picker updates leave the About me box alone.
                if (httpParams.containsKey("_cm_introduce")) {
                    btnSave.setVisibility(View.GONE);
                    tvAboutMe.clearFocus();
                    ScreenUtils.hideSoftKeyboardIfShow(mActivity);
                }

                // The subclass hook runs after the cache is updated and before other listeners are
                // told through ProfilesUpdateEvent.
                onUpdateSuccessful(httpParams);
                XEventBus.getInstance().post(new ProfilesUpdateEvent());
            }

            @Override
            public void onError(XResp error) {
                // Error code 20000 is dropped without a message. Any other error shows the
                // server's text. Local values and labels are not rolled back in either case.
                if (20000L == error.getCode()) {
                    return;
                }
                XToast.textToast(error.getMessage());
            }
        });
    }

    /**
     * Empty hook for subclasses; it receives exactly the pairs that were just saved.
     */
    protected void onUpdateSuccessful(Map<String, Object> httpParams) {
    }

    /**
     * Header Operate Listener
     */
    @XClick(ids = {"ivHomeIndicate", "btnDone"})
    public void XOperateClick(View v) {
        if (XVUtils.isFastClick()) {
            return;
        }
        // Closes the screen without sending the About me text. Picker changes were already sent as
        // they were made.
        finish();
    }

    @Subscribe
    public void onRegionPicked(OnRegionPickedEvent location) {
        // A null event, a missing location or a cancelled pick leaves the current location and
        // label unchanged.
        if (null == location || null == location.locationBean || location.isCancel) {
            return;
        }
        mLocationBean = location.locationBean;
        onGotAddress();
    }

    protected void onGotAddress() {
        // A location without a country code is not applied; the label keeps its earlier text and
        // nothing is sent.
        if (null == mLocationBean || TextUtils.isEmpty(mLocationBean.getCountryCode())) {
            return;
        }
        String address = "";
        Map<String, Object> httpParams = new HashMap<>();
        // The city is added only when its id is above zero, and the state only when its region
        // code is non-empty. For example, city "A", state "B" and country "C" give "A, B, C", and
        // a country alone gives "C".
        if (mLocationBean.getCityId() > 0) {
            address = mLocationBean.getCityName();
            httpParams.put("_cm_city_geo_name_id", mLocationBean.getCityId());
            httpParams.put("_cm_city_name", mLocationBean.getCityName());
        }
        if (!TextUtils.isEmpty(mLocationBean.getRegionCode())) {
            if (TextUtils.isEmpty(address)) {
                address = mLocationBean.getStateName();
            } else {
                address += ", " + mLocationBean.getStateName();
            }
            httpParams.put("_cm_state_geo_name_id", mLocationBean.getRegionCode());
            httpParams.put("_cm_state_name", mLocationBean.getStateName());
        }

        // The country always ends the text and is always sent. A missing city or state is left out
        // of the map rather than sent empty.
        if (TextUtils.isEmpty(address)) {
            address = mLocationBean.getCountryName();
        } else {
            address += ", " + mLocationBean.getCountryName();
        }
        tvRegion.setText(address);

        httpParams.put("_cm_country_geo_name_id", mLocationBean.getCountryCode());
        httpParams.put("_cm_country_name", mLocationBean.getCountryName());
        httpUpdateProfiles(httpParams);
    }

    /**
     * Subscribe inner app notice
     */

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent notice) {
        // The annotation delivers this on the main thread, and the notice is shown over the
        // activity.
        AppUtils.showInnerNotice(notice, mActivity, shownInnerAppNotice(notice));
    }


    /**
     * System Method
     */

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initUI, so a destroyed activity no longer receives region
        // or notice events.
        if (XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().unregister(this);
        }
    }
}
