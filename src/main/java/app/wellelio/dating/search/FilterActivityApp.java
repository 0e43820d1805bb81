/*
 * Builds the search filter screen. The extra filter type chooses between a short form (gender and
 * age) and a full form that adds region, distance, verified photos, height, religion and body
 * type. Starting values come from the cached user and the shared filter bean. Picker choices are
 * held in the selected fields and copied into the bean through setUniqueField. Regions return from
 * the region screen as a bus event, and moving the distance slider switches the filter to GPS
 * mode. Non-gold users are sent to billing when they turn on verified photos or touch the slider.
 */
package app.wellelio.dating.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.wellelio.dating.R;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.Map;
import java.util.Set;

import x.dating.lib.app.XApp;
import x.dating.lib.indicatorseekbar.IndicatorSeekBar;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.model.CUserBean;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.rxbus.event.OnRegionPickedEvent;
import x.dating.lib.selector.XPicker;
import x.dating.lib.selector.listener.OnDataPickedListener;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.GpsUtils;
import x.dating.lib.utils.StringUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.search.FilterActivity;

/**
 * App search filter pick
 *
 */
@XLyt(lyt = "atty_search_filter") public class FilterActivityApp extends FilterActivity {

    @XView
    private ViewGroup mBottomLayout;
    @XView
    private TextView tvGender, tvReligion, tvChurchAttendance, tvBodyType;
    /**
     * -1 means no religion or attendance chosen, matching the > -1 checks in initReligion and the
     * reset in clear().
     */
    private int selectedReligion = -1, selectedChurchAttendance = -1;
    /**
     * 1 is the full filter and the default when no extra is given; any other value hides the
     * bottom layout and skips the extra sections.
     */
    private int filterType = 1;
    /**
     * Starts true so the first setRegion call updates the label and location type; onRegionPicked
     * recomputes it for each pick.
     */
    private boolean isRegionChange = true;

    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        if(null != intent && null != intent.getExtras()){
            // A missing key falls back to 1, the full filter.
            filterType = intent.getExtras().getInt("extra_filter_type", 1);
        }
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_search_filter);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        CUserBean meBean = XApp.getInstance().getCachedUser();
        // Without a cached user nothing is set up, not even the bus registration, so region picks
        // will not reach this screen.
        if(null == meBean){
            return ;
        }
        mLayoutInflater = LayoutInflater.from(mContext);

        initFilterGender(meBean);
        initAgeRange(meBean);

        // Only the full filter builds the region, distance, photo, height, religion and body
        // sections and the loading dialog.
        if(1 == filterType) {
            mBottomLayout.setVisibility(View.VISIBLE);
            initRegion(meBean);
            initDistance(meBean);
            initPhotos();
            initHeightRange();
            initReligion();
            initBodyType();
            initLoadingDialog();
        }else{
            mBottomLayout.setVisibility(View.GONE);
        }

        // The registration check keeps a repeated initUI from subscribing this screen twice.
        if (!XEventBus.getInstance().isRegistered(this)){
            XEventBus.getInstance().register(this);
        }
    }

    @Override
    protected void initFilterGender(CUserBean mCachedUserBean){
        // An empty or non-numeric stored filter gender falls back to the gender AppUtils matches
        // to the user's own gender.
        selectedGender = TextUtils.isEmpty(mCachedUserBean.getFilterGender()) ||
                !StringUtils.isNumeric(mCachedUserBean.getFilterGender())
                ? AppUtils.getMatchGender(mCachedUserBean.getGender())
                : mCachedUserBean.getFilterGender();
        xPickerM.getMatchGender().selected = selectedGender;
        tvGender.setText(xPickerM.getMatchGender().getData(1));
    }

    /**
     * init region
     */
    @Override
    protected void initRegion(CUserBean mCachedUserBean) {
        if(null == mCachedUserBean) return;
        // Type 1 shows "anywhere", type 3 (GPS distance) shows the empty hint, and type 2 restores
        // the cached region; any other value leaves the region untouched.
        switch (mFilterBean.getLocationType()){
            case 1:
            case 3:
                // "-1" codes and city id -1 are the empty markers that setRegion skips when it
                // builds the label.
                mLocationBean.setCountryCode("-1");
                mLocationBean.setCountryName("");
                mLocationBean.setRegionCode("-1");
                mLocationBean.setStateName("");
                mLocationBean.setCityId(-1L);
                mLocationBean.setCityName("");
                if(mFilterBean.getLocationType() == 1){
                    tvRegion.setText(R.string.label_anywhere);
                } else {
                    tvRegion.setText("");
                    tvRegion.setHint(R.string.hint_region);
                }
                break;
            case 2:
                setCachedRegion(mCachedUserBean);
                break;
        }
    }

    @Override
    protected void initPhotos() {
        // Verify status 1 turns the switch on; the listener writes 1 or -1 back.
        mSwitch.setChecked(mFilterBean.getVerifyStatus() == 1);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean isGold = AppUtils.isGold(XApp.getInstance().getCachedUser().getGold());
                if(!isGold && isChecked){//不是黄金会员，请求购买
                    // Unchecking fires this listener again with false, which takes the else
                    // branch, so a non-gold user ends with verify status -1 and a trip to billing.
                    mSwitch.setChecked(!isChecked);
                    RouteX.getInstance().make(mContext).build("BillingActivity").navigation();
                } else {
                    mFilterBean.setVerifyStatus(isChecked ? 1 : -1);
                }
            }
        });
    }

    /**
     * init religion
     */
    private void initReligion(){
        // Values above -1 count as chosen, so index 0 is restored; the picker's selection is the
        // value as text.
        if(mFilterBean.getReligion() > -1){
            selectedReligion = mFilterBean.getReligion();
            xPickerM.getReligion().selected = "" + mFilterBean.getReligion();
            tvReligion.setText(xPickerM.getReligion().getData(1));
        }
        if(mFilterBean.getChurchAttendance() > -1){
            selectedChurchAttendance = mFilterBean.getChurchAttendance();
            xPickerM.getChurchServiceCycle().selected = "" + mFilterBean.getChurchAttendance();
            tvChurchAttendance.setText(xPickerM.getChurchServiceCycle().getData(1));
        }
    }

    @Override
    protected void initBodyType() {
        // The body type is always copied, but only values above 0 set the picker and label, so 0
        // shows nothing.
        selectedBodyType = mFilterBean.getBodyType();
        if(selectedBodyType > 0){
            xPickerM.getBodyType().selected = "" + mFilterBean.getBodyType();
            tvBodyType.setText(xPickerM.getBodyType().getData(1));
        }
    }

    @Override
    protected void showAnyWhereOption(boolean show) {
        // When show is false the current text is written back, so the label stays as it was.
        String text = tvRegion.getText().toString();
        tvRegion.setText(show ? XVUtils.getString(R.string.label_anywhere) : text);
    }

    @Override
    protected void doPickRegion() {
        Bundle bundle = new Bundle();
        // The current location goes to the region screen, whose pick comes back as an
        // OnRegionPickedEvent to onRegionPicked.
        bundle.putSerializable("extra_location_bean", mLocationBean);
        bundle.putBoolean("extra_is_show_all_options", true);
        RouteX.getInstance().make(mContext).build("XRegionActivity").with(bundle).navigation();
    }

    @Override
    protected void selectedLocationType(int locationType, boolean isClick) {
        super.selectedLocationType(locationType, isClick);
        // After the base class handles the type change, an "anywhere" location always shows the
        // anywhere label.
        if(mLocationBean.isAnywhere()) {
            tvRegion.setText(R.string.label_anywhere);
        }
    }

    @Override
    protected void showDistanceProgress(int progress) {
        // progress is used as an index into distanceOptions, so it must fall within that array.
        tvDistanceProgress.setText(XVUtils.getString(R.string.label_distance_progress, distanceOptions[progress]));
    }

    /**
     * attr click
     */
    @XClick(ids = {"tvGender", "tvReligion", "tvChurchAttendance", "tvBodyType"})
    public void onAttrClick(View view){
        // Rapid repeat taps are ignored so only one picker opens.
        if(XVUtils.isFastClick()) return;

        int id = view.getId();
        if (id == R.id.tvGender) {
            showPickDialog(xPickerM.getMatchGender(), R.string.label_pick_gender, tvGender);
        } else if (id == R.id.tvReligion) {
            showPickDialog(xPickerM.getReligion(), R.string.label_religion, tvReligion);
        } else if (id == R.id.tvChurchAttendance) {
            showPickDialog(xPickerM.getChurchServiceCycle(), R.string.label_church_attendance, tvChurchAttendance);
        } else if (id == R.id.tvBodyType) {
            showPickDialog(xPickerM.getBodyType(), R.string.label_body_type, tvBodyType);
        }
    }

    private void showPickDialog(XPicker xPicker, int titleText, TextView textView){
        xPicker.showPicker(getSupportFragmentManager(), titleText, true, new OnDataPickedListener() {
            @Override
            public void onDataPicked(Set<Map.Entry<String, String>> dataSet, String inputText, String selectedText, int selectedIndex) {
                // The picker keeps its choice as index text, e.g. index 2 becomes "2"; gender is
                // stored as text too, while the other fields keep the int index.
                xPicker.selected = "" + selectedIndex;
                textView.setText(selectedText);
                if(xPicker instanceof XPickerM.MustacheMatchGender){
                    selectedGender = "" + selectedIndex;
                } else if(xPicker instanceof XPickerM.MustacheReligion){
                    selectedReligion = selectedIndex;
                } else if(xPicker instanceof XPickerM.MustacheChurchServiceCycle){
                    selectedChurchAttendance = selectedIndex;
                } else if(xPicker instanceof XPickerM.MustacheBodyType){
                    selectedBodyType = selectedIndex;
                }
            }

            @Override
            public void clear() {
                // Clearing empties the label and resets the field to its no-choice value: "" for
                // gender and -1 for the rest.
                xPicker.selected = "";
                if(xPicker instanceof XPickerM.MustacheMatchGender){
                    tvGender.setText("");
                    selectedGender = "";
                } else if(xPicker instanceof XPickerM.MustacheReligion){
                    tvReligion.setText("");
                    selectedReligion = -1;
                } else if(xPicker instanceof XPickerM.MustacheChurchServiceCycle){
                    tvChurchAttendance.setText("");
                    selectedChurchAttendance = -1;
                } else if(xPicker instanceof XPickerM.MustacheBodyType){
                    tvBodyType.setText("");
                    selectedBodyType = -1;
                }
            }

            @Override
            public void back() {

            }
        });
    }

    @Override
    protected void setUniqueField() {
        // Writes only values that differ from the bean, so a cleared picker stores -1 and an
        // untouched one leaves the bean as it was.
        if(selectedReligion != mFilterBean.getReligion()){
            mFilterBean.setReligion(selectedReligion);
        }
        if(selectedChurchAttendance != mFilterBean.getChurchAttendance()){
            mFilterBean.setChurchAttendance(selectedChurchAttendance);
        }
    }

    @Override
    @Subscribe
    public void onRegionPicked(OnRegionPickedEvent onRegionPickedEvent){
        // Null events, events without a location, and cancelled picks leave the current region
        // alone.
        if(null != onRegionPickedEvent && null != onRegionPickedEvent.locationBean
                && !onRegionPickedEvent.isCancel){
            // Any difference in country code, region code or city id counts as a change; the
            // picked bean's codes must be non-null for equals.
            isRegionChange = !onRegionPickedEvent.locationBean.getCountryCode().equals(mLocationBean.getCountryCode())
                    || !onRegionPickedEvent.locationBean.getRegionCode().equals(mLocationBean.getRegionCode())
                    || onRegionPickedEvent.locationBean.getCityId() != mLocationBean.getCityId();
            mLocationBean = onRegionPickedEvent.locationBean;
            if(null != mGLocationM){
                // A picked region replaces GPS, so pending location updates are stopped.
                mGLocationM.cancelLocationUpdates();//有新的地址不再取GPS地址
            }
            setRegion();
        }
    }

    @Override
    protected void setRegion() {
        if(null == mLocationBean) return;
        String region = "";
        // Builds "city, state, country" from the parts that are set. City id 5 with region and
        // country codes set gives "City, State, Country"; with only a country it gives just the
        // country name.
        if(-1 != mLocationBean.getCityId()){
            region +=  mLocationBean.getCityName();
        }
        if(!TextUtils.isEmpty(mLocationBean.getRegionCode()) && !"-1".equals(mLocationBean.getRegionCode())) {
            region += TextUtils.isEmpty(region)
                    ? mLocationBean.getStateName()
                    : ", " + mLocationBean.getStateName();
        }
        if(!TextUtils.isEmpty(mLocationBean.getCountryCode()) && !"-1".equals(mLocationBean.getCountryCode())) {
            region += TextUtils.isEmpty(region)
                    ? mLocationBean.getCountryName()
                    : ", " + mLocationBean.getCountryName();
        }
        // When the pick matches the old location, the built text is dropped and the label, type
        // and distance stay as they were.
        if(!isRegionChange) return;

        // A new region resets the distance choice, using the last option index.
        cleanDistance(distanceOptions.length - 1);
        // No usable parts, or an "anywhere" location, becomes type 1; otherwise type 2 with the
        // built text.
        if(TextUtils.isEmpty(region) || mLocationBean.isAnywhere()){
            locationType = 1;
            mFilterBean.setLocationType(locationType);
            tvRegion.setText(R.string.label_anywhere);
        } else {
            locationType = 2;
            mFilterBean.setLocationType(locationType);
            tvRegion.setText(region);
        }
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar){
        // Touching the slider sends non-gold users to billing; gold users start a location
        // request.
        boolean isGold = AppUtils.isGold(XApp.getInstance().getCachedUser().getGold());
        if(!isGold){
            RouteX.getInstance().make(mContext).build("BillingActivity").navigation();
        } else {
            startLocation();
        }
    }

    @Override
    public void onCancelGps() {
        if(null != loadingDialog) loadingDialog.dismiss();
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        boolean isGold = AppUtils.isGold(XApp.getInstance().getCachedUser().getGold());
        // GPS mode (type 3) needs both gold and GPS on. Each option spans 16 progress units, so
        // progress 48 selects index 3.
        if(isGold && GpsUtils.isOPen()){
            selectedDistance = seekBar.getProgress()/16;
            locationType = 3;
            mFilterBean.setLocationType(locationType);
            // Switching to GPS mode clears the picked location and shows the region hint, as
            // initRegion does for type 3.
            cleanLocationBean();
            tvRegion.setText("");
            tvRegion.setHint(R.string.hint_region);
        } else {
            // Otherwise the slider snaps back to the stored option, e.g. index 2 returns to
            // progress 32.
            int progress = selectedDistance * 16;
            isbDistance.setProgress(progress);
        }
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent innerNoticeEvent){
        // Delivered on the main thread because showing the notice touches this activity's UI.
        AppUtils.showInnerNotice(innerNoticeEvent, mActivity, shownInnerAppNotice(innerNoticeEvent));
    }

}
