/*
 * A search filter screen. It loads the cached user's saved filters into widgets: gender and
 * body-type tag lists, age and height range bars, a region line, a distance slider and a has-photo
 * switch. On Done it writes the changes back. Gender, age and region go to the server as one
 * parameter map through XClient.updateProfiles and are copied into the cached user when that
 * succeeds. Distance, height, body type and photo are stored only in the AppFilters singleton. The
 * shared field locationType switches between anywhere (1), picked region (2) and GPS distance (3).
 * Region picks come back as an OnRegionPickedEvent on the event bus, and GPS results come through
 * the GLocationM listener callbacks.
 */
package x.dating.search;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.response.XResp;
import x.dating.lib.app.AppFilters;
import x.dating.lib.app.XActivity;
import x.dating.lib.app.XApp;
import x.dating.lib.dialog.XAlertDialog;
import x.dating.lib.dialog.XProgressDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.indicatorseekbar.IndicatorSeekBar;
import x.dating.lib.indicatorseekbar.OnSeekChangeListener;
import x.dating.lib.indicatorseekbar.SeekParams;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.location.GLocationM;
import x.dating.lib.location.XCityRepository;
import x.dating.lib.model.CUserBean;
import x.dating.lib.model.CityBean;
import x.dating.lib.model.CountryBean;
import x.dating.lib.model.LocationBean;
import x.dating.lib.model.StateBean;
import x.dating.lib.rangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import x.dating.lib.rangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.rxbus.event.OnRegionPickedEvent;
import x.dating.lib.rxbus.event.ProfilesUpdateEvent;
import x.dating.lib.selector.XPicker;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.GpsUtils;
import x.dating.lib.utils.StringUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.AgeRangeSeekBar;
import x.dating.thd.flowlayout.FlowLayout;
import x.dating.thd.flowlayout.TagAdapter;
import x.dating.thd.flowlayout.TagFlowLayout;

/**
 * The activity's layout is bound through the XLyt annotation. The activity is both the distance
 * slider's seek listener and the location manager's callback target, so slider drags and GPS
 * results land on the same instance and share locationType, selectedDistance and mFilterBean.
 */
@XLyt(lyt = "atty_search_filter")
public class FilterActivity extends XActivity implements OnSeekChangeListener,
        GLocationM.OnLocationListener {
    /**
     * Tags passed to setTipsViewPos to tell it which range bar's labels to move; any value other
     * than SEEKING_TYPE_AGE is handled as height.
     */
    private static final int SEEKING_TYPE_AGE = 5;
    private static final int SEEKING_TYPE_HEIGHT = 6;
    /**
     * Slider progress per distance option. An option index becomes progress as index * 16, and
     * progress becomes an index by integer division. For example, index 3 gives progress 48, and a
     * drag to progress 50 reads back as 50 / 16 = 3.
     */
    protected static final int DISTANCE_PROGRESS_STEP = 16;

    @XResource
    protected int itemAttrTag;

    @XView
    private TextView btnAnywhere;
    @XView
    private TextView tvMaxAge;
    @XView
    protected TextView tvMaxAgeTips;
    @XView
    protected TextView tvMinAgeTips;
    @XView
    private TextView tvMinAge;
    @XView
    protected AgeRangeSeekBar mRangeSeekBar;
    @XView
    protected AgeRangeSeekBar rsbHeight;

    @XView
    private TextView tvMinHeight;

    @XView
    private TextView tvMaxHeight;

    @XView
    protected TextView tvMaxHeightTips;
    @XView
    protected TextView tvMinHeightTips;
    @XView
    protected TagFlowLayout flBodyType;
    @XView
    protected Switch mSwitch;
    @XView
    protected TextView tvRegion;

    @XView
    private TextView tvMinDisTips;
    @XView
    private TextView tvMaxDisTips;
    @XView
    private View ivOptionDis;
    @XView
    private View ivOptionRegion;

    @XView
    protected IndicatorSeekBar isbDistance;
    @XView
    protected TagFlowLayout flGender;
    @XView
    private ViewGroup lnlDistance;

    protected LayoutInflater mLayoutInflater;
    /**
     * Gender filter as the decimal string of the summed keys of the chosen tags; it is empty when
     * no tag is selected.
     */
    protected String selectedGender = "";
    /**
     * Body-type filter as the summed keys of the chosen tags; -1 means no value has been loaded or
     * picked yet.
     */
    protected int selectedBodyType = -1;

    /**
     * Region that doUpdateFilter sends. It is replaced by reference when a region is picked, and
     * its codes become "-1" or "" when no region applies.
     */
    protected LocationBean mLocationBean = new LocationBean();
    protected AppFilters mFilterBean = AppFilters.getInstance();
    protected XPickerM xPickerM = XPickerM.getInstance();


    /**
     * Labels from the filterDistanceOptions array. selectedDistance indexes this array, so it must
     * stay between 0 and length - 1.
     */
    protected String[] distanceOptions;
    protected int selectedDistance;
    protected GLocationM mGLocationM = GLocationM.getInstance();

    /**
     * Location type remembered when a GPS drag starts, so that a cancel, a denial or a failed fix
     * can restore the previous mode.
     */
    protected int lastLocationType = -1;
    //定位方式：随处 1、自定义地址 2、GPS定位 3
    protected int locationType = -1;
    /**
     * Age bounds, filled only by the age bar's change callback; doUpdateFilter reads them through
     * toString.
     */
    protected Number ageMinValue, ageMaxValue;
    /**
     * Height bounds as 1-based positions into the height picker's list, seeded in initHeightRange
     * and updated while the bar is dragged.
     */
    protected Number heightMinValue, heightMaxValue;

    private static class REQ_CODE {
        private static final int REQUEST_CODE_GPS = 4;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_search_filter);
    }

    @Override
    protected void setStatusBarColor() {
        super.setStatusBarColor();
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // Without a cached user the method returns before any widget is set up and before the bus
        // registration below.
        CUserBean userBean = XApp.getInstance().getCachedUser();
        if (null == userBean) {
            return;
        }
        mLayoutInflater = LayoutInflater.from(mContext);

        // Region setup runs before distance setup on purpose. initDistance ends in
        // selectedLocationType, which can clear the region just loaded when the saved mode is
        // anywhere or GPS.
        initFilterGender(userBean);
        initAgeRange(userBean);
        initRegion(userBean);
        initDistance(userBean);
        initPhotos();
        initHeightRange();
        initBodyType();
        initLoadingDialog();

        // The guard prevents a second registration. onDestroy performs the matching unregister.
        if (!XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().register(this);
        }
    }

    protected void initFilterGender(CUserBean userBean) {
        // A missing or non-numeric stored gender filter falls back to the gender AppUtils matches
        // to the user's own gender. Either way the value is then parsed as an int to preselect
        // tags.
        if (TextUtils.isEmpty(userBean.getFilterGender())
                || !StringUtils.isNumeric(userBean.getFilterGender())) {
            selectedGender = AppUtils.getMatchGender(userBean.getGender());
        } else {
            selectedGender = userBean.getFilterGender();
        }
        int selectedKey = Integer.parseInt(selectedGender);
        initFlowLayout(flGender, xPickerM.getMatchGender(), selectedKey);
    }

    /**
     * Builds the tag list from the picker's cached key/value entries. Each tag's text is the entry
     * value. A tag is preselected when XPicker.isContains reports that its numeric key is part of
     * selected; a selected value of -1 skips that check. The selected set is filled from getView
     * as tags are built, and the same set object is handed to setSelectedList.
     */
    protected void initFlowLayout(TagFlowLayout flowLayout, XPicker selector, int selected) {

        Set<Integer> selectedData = new HashSet<>();
        TagAdapter mTagAdapter = new TagAdapter<Map.Entry<String, String>>(selector.getCacheDataList()) {
            @Override
            public View getView(FlowLayout parent, int position, Map.Entry<String, String> item) {
                if (selected != -1) {
                    if (XPicker.isContains(selected, Integer.parseInt(item.getKey()))) {
                        selectedData.add(position);
                    }
                }
                TextView tvTag = (TextView) mLayoutInflater.inflate(itemAttrTag, flowLayout, false);
                tvTag.setText(item.getValue());
                return tvTag;
            }
        };

        flowLayout.setAdapter(mTagAdapter);
        mTagAdapter.setSelectedList(selectedData);
        flowLayout.setOnSelectListener(new CustomSelectListener(selector));
    }

    /**
     * Turns a tag selection into one number by adding the numeric keys of all selected positions.
     * Positions index the same cached list the adapter was built from.
     */
    class CustomSelectListener implements TagFlowLayout.OnSelectListener {
        private List<Map.Entry<String, String>> dataList;
        private XPicker mSelector;

        public CustomSelectListener(XPicker selector) {
            this.mSelector = selector;
            dataList = selector.getCacheDataList();
        }

        @Override
        public void onSelected(Set<Integer> selectPosSet) {
            boolean needGold = false;
            //除性别外的过滤需要GOLD会员
            if (!(mSelector instanceof XPickerM.MustacheMatchGender)) needGold = true;
            if (!AppUtils.isGold(XApp.getInstance().getCachedUser().getGold())
                    && needGold) {
                if (mSelector instanceof XPickerM.MustacheBodyType) {
                    // Calls onChanged on the body-type layout before leaving for billing, so the
                    // tag views are redrawn from the adapter.
                    flBodyType.onChanged();
                }
                RouteX.getInstance().make(mContext).build("BillingActivity").navigation();
                return;
            }

            // Example: tags with keys "1" and "2" give result 3, stored as "3" for gender or 3 for
            // body type. An empty selection gives 0, which becomes "" for gender and 0 for body
            // type.
            int result = 0;
            Iterator<Integer> posIt = selectPosSet.iterator();
            while (posIt.hasNext()) {
                int pos = posIt.next();
                int value = Integer.parseInt(dataList.get(pos).getKey());
                result += value;
            }
            String tmpResult = "";
            if (result > 0) {
                tmpResult = result + "";
            }
            if (mSelector instanceof XPickerM.MustacheMatchGender) {
                selectedGender = tmpResult;
            } else if (mSelector instanceof XPickerM.MustacheBodyType) {
                selectedBodyType = result;
            }
        }
    }

    protected void initAgeRange(CUserBean userBean) {
        // The end labels under the bar always show the app's default age bounds, whatever the
        // saved filter is.
        tvMinAgeTips.setText("" + XVUtils.getInteger(R.integer.app_default_min_age));
        tvMaxAgeTips.setText("" + XVUtils.getInteger(R.integer.app_default_max_age));
        // Each start value falls back to its default on its own. The floating labels use the
        // defaults only when both saved values are empty. Both strings must parse as floats.
        String startMinAge = TextUtils.isEmpty(userBean.getFilterMinAge()) ? XVUtils.getInteger(R.integer.app_default_min_age) + "" : userBean.getFilterMinAge();
        String startMaxAge = TextUtils.isEmpty(userBean.getFilterMaxAge()) ? XVUtils.getInteger(R.integer.app_default_max_age) + "" : userBean.getFilterMaxAge();
        if (TextUtils.isEmpty(userBean.getFilterMinAge()) && TextUtils.isEmpty(userBean.getFilterMaxAge())) {
            tvMinAge.setText(XVUtils.getInteger(R.integer.app_default_min_age) + "");
            tvMaxAge.setText(XVUtils.getInteger(R.integer.app_default_max_age) + "");
        } else {
            tvMinAge.setText(startMinAge);
            tvMaxAge.setText(startMaxAge);
        }
        // A gap of 1 keeps the two thumbs at least one unit apart.
        mRangeSeekBar.setMinStartValue(Float.parseFloat(startMinAge))
                .setMaxStartValue(Float.parseFloat(startMaxAge))
                .setGap(1f)
                .apply();
        // Each time a thumb is laid out, its age label is moved so it stays centered over that
        // thumb.
        mRangeSeekBar.setListener(new AgeRangeSeekBar.OnSetupThumbListener() {
            @Override
            public void onSetupThumb(RectF rect, boolean isLeft) {
                setTipsViewPos(SEEKING_TYPE_AGE, rect.left, isLeft);
            }
        });
        // Records the live bounds for doUpdateFilter and mirrors them into the floating labels.
        mRangeSeekBar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                ageMinValue = minValue;
                ageMaxValue = maxValue;

                tvMinAge.setText(minValue + "");
                tvMaxAge.setText(maxValue + "");
            }
        });
    }

    protected void initHeightRange() {
        // Height values are 1-based positions in the picker's list, so value n is shown as
        // dataList.get(n - 1). For example, a default minimum of 1 displays entry 0.
        mustacheHeight = XPickerM.getInstance().getHeight();
        final List<Map.Entry<String, String>> dataList = mustacheHeight.getCacheDataList();
        int min = XVUtils.getInteger(R.integer.app_default_min_height);
        int max = XVUtils.getInteger(R.integer.app_default_max_height);

        tvMinHeightTips.setText(dataList.get(min - 1).getValue());
        tvMaxHeightTips.setText(dataList.get(max - 1).getValue());

        //用户已选
        if (mFilterBean.getMinHeight() > -1) {
            min = mFilterBean.getMinHeight();
            tvMinHeight.setText(dataList.get(min - 1).getValue());
        }
        //用户已选
        if (mFilterBean.getMaxHeight() > -1) {
            max = mFilterBean.getMaxHeight();
            tvMaxHeight.setText(dataList.get(max - 1).getValue());
        }

        heightMinValue = min;
        heightMaxValue = max;
        rsbHeight.setMinStartValue(min)
                .setMaxStartValue(max)
                .setGap(1f)
                .apply();
        rsbHeight.setListener(new AgeRangeSeekBar.OnSetupThumbListener() {
            @Override
            public void onSetupThumb(RectF rect, boolean isLeft) {
                setTipsViewPos(SEEKING_TYPE_HEIGHT, rect.left, isLeft);
            }
        });
        rsbHeight.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                tvMinHeight.setText(dataList.get(minValue.intValue() - 1).getValue());
                tvMaxHeight.setText(dataList.get(maxValue.intValue() - 1).getValue());
                heightMinValue = minValue;
                heightMaxValue = maxValue;
            }
        });
        // Runs when a drag ends. For non-gold users the bar is reset to the default range and the
        // billing screen opens; gold users keep the values recorded by valueChanged.
        rsbHeight.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                if (!AppUtils.isGold(XApp.getInstance().getCachedUser().getGold())) {
                    int min = XVUtils.getInteger(R.integer.app_default_min_height);
                    int max = XVUtils.getInteger(R.integer.app_default_max_height);
                    rsbHeight.setMinStartValue(min)
                            .setMaxStartValue(max)
                            .setGap(1f)
                            .apply();
                    RouteX.getInstance().make(mContext).build("BillingActivity").navigation();
                }
            }
        });
    }

    /**
     * Centers a floating label on a thumb with posX = left + thumbWidth / 2 - labelWidth / 2. For
     * example, left 100, thumb 40 and label 30 give 105. The label width is halved with integer
     * division. The label gets fresh FrameLayout parameters with that left margin.
     */
    private void setTipsViewPos(int seekingType, float left, boolean isLeft) {
        View tipsView;
        float posX;
        if (seekingType == SEEKING_TYPE_AGE) {
            tipsView = isLeft ? tvMinAge : tvMaxAge;
            posX = left + mRangeSeekBar.getThumbWidth() / 2f - tipsView.getWidth() / 2;
        } else {
            tipsView = isLeft ? tvMinHeight : tvMaxHeight;
            posX = left + rsbHeight.getThumbWidth() / 2f - tipsView.getWidth() / 2;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = (int) posX;
        tipsView.setLayoutParams(layoutParams);
    }

    protected XPickerM.MustacheHeight mustacheHeight;

    protected void initBodyType() {
        // Starts from the body type saved in AppFilters and uses it both as the current selection
        // and as the tags to preselect.
        selectedBodyType = mFilterBean.getBodyType();
        initFlowLayout(flBodyType, xPickerM.getBodyType(), selectedBodyType);
    }

    protected XProgressDialog loadingDialog;

    protected void initLoadingDialog() {
        loadingDialog = new XProgressDialog(mContext);
        // Cancelling the progress dialog during a GPS fix puts the slider back to the saved
        // distance and restores the mode held before the drag.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cleanDistance(mFilterBean.getDistanceIndex());
                selectedLocationType(lastLocationType, false);
            }
        });
    }

    protected void initRegion(CUserBean userBean) {
        if (userBean == null) return;
        setCachedRegion(userBean);
    }

    /**
     * Looks up country, state and city from the user's saved filter codes and joins the names
     * found as "City, State, Country", skipping any that are not found. For example, an unknown
     * city gives "State, Country". Only parts that resolve are copied into mLocationBean.
     */
    protected void setCachedRegion(CUserBean userBean) {
        XCityRepository mModel = XCityRepository.getInstance();
        CountryBean countryBean = mModel.getCountryByCode(userBean.getFilterCountry());
        StateBean stateBean = mModel.getRegionByCode(userBean.getFilterState());
        CityBean cityBean = mModel.getCityById(userBean.getFilterCity());
        String fullRegionName = "";
        if (cityBean != null) {
            mLocationBean.setCityId(userBean.getFilterCity());
            mLocationBean.setCityName(cityBean.getName());
            fullRegionName += cityBean.getName();
        }

        if (stateBean != null) {
            mLocationBean.setRegionCode(userBean.getFilterState());
            mLocationBean.setStateName(stateBean.getName());
            fullRegionName += (TextUtils.isEmpty(fullRegionName) ? stateBean.getName() : ", " + stateBean.getName());
        }

        if (countryBean != null) {
            mLocationBean.setCountryCode(userBean.getFilterCountry());
            mLocationBean.setCountryName(countryBean.getName());
            fullRegionName += (TextUtils.isEmpty(fullRegionName) ? countryBean.getName() : ", " + countryBean.getName());
        }
        if (TextUtils.isEmpty(fullRegionName)) {
            tvRegion.setHint(R.string.hint_region);
        } else {
            tvRegion.setText(fullRegionName);
        }
        showRegionOption(fullRegionName);
    }

    /**
     * An empty region name means anywhere. Codes are first set to "-1" and names to "".
     * cleanLocationBean then sets the codes to "" and the city to -1, so in that case the codes
     * end up empty.
     */
    protected void showRegionOption(String fullRegionName) {
        boolean anywhere;
        anywhere = TextUtils.isEmpty(fullRegionName);
        showAnyWhereOption(anywhere);
        mLocationBean.setAnywhere(anywhere);
        if (anywhere) {
            mLocationBean.setCountryCode("-1");
            mLocationBean.setCountryName("");
            mLocationBean.setRegionCode("-1");
            mLocationBean.setStateName("");

            mLocationBean.setCityId(-1L);
            mLocationBean.setCityName("");
        }
        /**
         * 如果没有地址信息，则让用户选择全球
         */
        if (TextUtils.isEmpty(fullRegionName)) {
            cleanLocationBean();
        }
    }

    protected void showAnyWhereOption(boolean anywhere) {
        // The anywhere button's selected state is the on-screen sign of mode 1.
        btnAnywhere.setSelected(anywhere);
    }


    /**
     * Attaches this activity to the location manager and finds the text view inside the slider's
     * indicator that shows the current option. The end labels show the first and last options in
     * miles.
     */
    protected void initDistance(CUserBean userBean) {
        mGLocationM.with(mActivity, this);
        tvDistanceProgress = (TextView) XVUtils.findViewById(isbDistance.getIndicatorContentView(), R.id.tvProgress);
        distanceOptions = XVUtils.getStringArray(R.array.filterDistanceOptions);
        tvMinDisTips.setText(XVUtils.getString(R.string.label_miles, distanceOptions[0]));
        tvMaxDisTips.setText(XVUtils.getString(R.string.label_miles, distanceOptions[distanceOptions.length - 1]));

        isbDistance.setOnSeekChangeListener(this);
        int distanceIndex = mFilterBean.getDistanceIndex();
        // A negative saved index means no distance limit and maps to the last option. For example,
        // with 5 options it becomes index 4 and progress 64.
        if (distanceIndex < 0) {
            distanceIndex = distanceOptions.length - 1;
        }
        selectedDistance = distanceIndex;

        int speedConfig = distanceIndex * DISTANCE_PROGRESS_STEP;
        isbDistance.setProgress(speedConfig);
        showDistanceProgress(distanceIndex);

        int locationType = mFilterBean.getLocationType();
        // The GPS distance mode needs gold, so a non-gold user with a saved mode 3 starts in
        // anywhere mode instead.
        if (!AppUtils.isGold(userBean.getGold())
                && locationType == 3) {
            locationType = 1;
        }
        this.locationType = locationType;
        selectedLocationType(locationType, false);
    }

    protected TextView tvDistanceProgress;

    /**
     * Indexes the options array directly, so distanceIndex must be 0 to length - 1.
     */
    protected void showDistanceProgress(int distanceIndex) {
        tvDistanceProgress.setText(distanceOptions[distanceIndex] + "");
    }

    protected void initPhotos() {
        // The stored photo flag is 1 for on and -1 for off.
        mSwitch.setChecked(mFilterBean.getHasPhoto() == 1);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!AppUtils.isGold(XApp.getInstance().getCachedUser().getGold()) && isChecked) {
                    // Turning the switch back off fires this listener again with isChecked false,
                    // which stores -1 before the billing screen opens.
                    mSwitch.setChecked(!isChecked);
                    RouteX.getInstance().make(mContext).build("BillingActivity").navigation();
                    return;
                }
                mFilterBean.setHasPhoto(isChecked ? 1 : -1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location updates are requested each time the screen resumes and cancelled only in
        // onDestroy.
        if (mGLocationM != null) {
            mGLocationM.requestLocationUpdates();
        }
    }

    @XClick(ids = {"btnAnywhere", "lnlRegion", "tvRegion"})
    public void onLocationClick(View view) {
        // Fast repeated taps are ignored.
        if (XVUtils.isFastClick()) {
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.btnAnywhere) {
            // Anywhere is written to mFilterBean at once, and the stored distance and GPS
            // coordinates are cleared. The "-1" codes are set after selectedLocationType has
            // emptied them, so doUpdateFilter sends "-1" for country, state and city.
            locationType = 1;
            mFilterBean.setLocationType(locationType);
            selectedLocationType(locationType, false);

            mFilterBean.setDistanceIndex(-1);
            mFilterBean.setDistance(-1);
            mFilterBean.setGpsLat("");
            mFilterBean.setGpsLon("");

            mLocationBean.setCountryCode("-1");
            mLocationBean.setCountryName("");
            mLocationBean.setRegionCode("-1");
            mLocationBean.setStateName("");
            mLocationBean.setCityId(-1L);
            mLocationBean.setCityName("");
        } else if (viewId == R.id.lnlRegion
                || viewId == R.id.tvRegion) {
            // canRegionItemClick lets a subclass block the region picker. Mode 2 is shown before
            // the picker opens.
            if (!canRegionItemClick()) return;
            selectedLocationType(2, true);
        }

    }

    /**
     * Always allows the region picker here.
     */
    protected boolean canRegionItemClick() {
        return true;
    }

    /**
     * 地址选择后得到的数据
     */
    @Subscribe
    public void onRegionPicked(OnRegionPickedEvent event) {
        if (event != null && event.locationBean != null) {
            mLocationBean = event.locationBean;
            setRegion();
        }
    }

    /**
     * Builds the region label from the bean. A city id of -1 and state or country codes that are
     * empty or "-1" are treated as absent. A non-empty result switches to mode 2 and resets the
     * distance slider to its last option; an empty result re-applies the current mode.
     */
    protected void setRegion() {
        if (mLocationBean == null) {
            return;
        }

        String fullRegionName = "";
        if (-1L != mLocationBean.getCityId()) {
            fullRegionName += mLocationBean.getCityName();
        }
        if (!TextUtils.isEmpty(mLocationBean.getRegionCode())
                && !"-1".equals(mLocationBean.getRegionCode())) {
            fullRegionName += (TextUtils.isEmpty(fullRegionName) ? mLocationBean.getStateName() : ", " + mLocationBean.getStateName());
        }
        if (!TextUtils.isEmpty(mLocationBean.getCountryCode())
                && !"-1".equals(mLocationBean.getCountryCode())) {
            fullRegionName += (TextUtils.isEmpty(fullRegionName) ? mLocationBean.getCountryName() : ", " + mLocationBean.getCountryName());
        }
        if (TextUtils.isEmpty(fullRegionName)) {
            tvRegion.setHint(R.string.hint_region);
        } else {
            tvRegion.setText(fullRegionName);
        }

        if (!TextUtils.isEmpty(fullRegionName)) {
            locationType = 2;
            mFilterBean.setLocationType(locationType);
            showAnyWhereOption(false);
            tvRegion.setSelected(true);
            // A picked region and a distance limit are exclusive, so the distance slider is reset
            // to its farthest option.
            cleanDistance(distanceOptions.length - 1);
        } else {
            selectedLocationType(locationType, false);
        }
    }

    @XClick(ids = {"ivHomeIndicate"})
    public void onBackClick(View view) {
        if (XVUtils.isFastClick()) {
            return;
        }
        onBackPressed();
    }

    /**
     * Hook for subclasses to set extra filters. It runs after the built-in fields are copied into
     * mFilterBean and before they are cached.
     */
    protected void setUniqueField() {
    }

    @XClick(ids = {"btnDone"})
    public void onDoneClick(View view) {
        if (XVUtils.isFastClick()) {
            return;
        }
        doUpdateFilter();
    }

    /**
     * 设置并更新过滤
     */
    private void doUpdateFilter() {
        CUserBean userBean = XApp.getInstance().getCachedUser();
        if (null == userBean) {
            return;
        }
        final Map<String, Object> httpParams = new HashMap<>();

        //设置性别过滤
        if (!selectedGender.equals(userBean.getFilterGender())) {
            // A gender of "-1", "0" or empty is replaced by the match-gender picker's totalKey
            // before it is sent.
            if ("-1".equals(selectedGender)
                    || "0".equals(selectedGender)
                    || StringUtils.isEmpty(selectedGender)) {
                selectedGender = XPickerM.getInstance().getMatchGender().totalKey + "";
            }
            httpParams.put("_cm_filter_gender", selectedGender);
        }

        //设置年龄过滤
        if (!userBean.getFilterMinAge().equals(ageMinValue.toString()) ||
                !userBean.getFilterMaxAge().equals(ageMaxValue.toString())) {
            httpParams.put("_cm_filter_min_age", ageMinValue);
            httpParams.put("_cm_filter_max_age", ageMaxValue);
        }

        //设置区域过滤
        if (mLocationBean != null) {
            // Empty codes are sent as "-1", and names that go with an absent code are sent as "".
            String filterCountryCode = TextUtils.isEmpty(mLocationBean.getCountryCode()) ? "-1" : mLocationBean.getCountryCode();
            httpParams.put("_cm_filter_country", filterCountryCode);
            filterCountryCode = TextUtils.isEmpty(mLocationBean.getCountryName()) ||
                    "-1".equals(mLocationBean.getCountryName()) ? "" : mLocationBean.getCountryName();
            httpParams.put("_cm_filter_country_name", filterCountryCode);

            filterCountryCode = TextUtils.isEmpty(mLocationBean.getRegionCode()) ? "-1" : mLocationBean.getRegionCode();
            httpParams.put("_cm_filter_state", filterCountryCode);
            filterCountryCode = TextUtils.isEmpty(mLocationBean.getStateName())
                    || "-1".equals(mLocationBean.getRegionCode()) ? "" : mLocationBean.getStateName();
            httpParams.put("_cm_filter_state_name", filterCountryCode);

            // A city id of 0 is sent as -1, and the city name is blanked whenever the id sent is
            // -1.
            long filterCityCode = mLocationBean.getCityId() == 0 ? -1 : mLocationBean.getCityId();
            httpParams.put("_cm_filter_city", filterCityCode);
            filterCountryCode = TextUtils.isEmpty(mLocationBean.getCityName()) || -1 == filterCityCode ? "" : mLocationBean.getCityName();
            httpParams.put("_cm_filter_city_name", filterCountryCode);
        }

        //设置GPS距离过滤
        if (selectedDistance != mFilterBean.getDistanceIndex()) {
            mFilterBean.setDistanceIndex(selectedDistance);
            // The stored distance is derived from the option index by AppUtils.getDistance.
            mFilterBean.setDistance(AppUtils.getDistance(selectedDistance));
        }

        //设置身高过滤
        if (heightMinValue != null
                && heightMinValue.intValue() != mFilterBean.getMinHeight()) {
            mFilterBean.setMinHeight(heightMinValue.intValue());
        }
        if (heightMaxValue != null
                && heightMaxValue.intValue() != mFilterBean.getMaxHeight()) {
            mFilterBean.setMaxHeight(heightMaxValue.intValue());
        }

        //设置身材体型过滤
        if (selectedBodyType != mFilterBean.getBodyType()) {
            mFilterBean.setBodyType(selectedBodyType);
        }

        setUniqueField();

        //缓存过滤
        mFilterBean.cache();

        if (!httpParams.isEmpty()) {
            //发起接口过滤
            httpUpdateProfiles(httpParams);
        } else {
            XEventBus.getInstance().post(new ProfilesUpdateEvent());
            finish();
        }

    }

    /**
     * On success every sent key and value is copied into the cached user as a string,
     * ProfilesUpdateEvent is posted and the screen closes. On error only the server's message, if
     * any, is shown, and the screen stays open.
     */
    private void httpUpdateProfiles(final Map<String, Object> httpParams) {
        Call<XResp> call = XClient.updateProfiles(httpParams);
        call.enqueue(new XCallBack<XResp>() {
            @Override
            public void onSuccess(Call<XResp> call, XResp value) {
                for (Iterator<Map.Entry<String, Object>> it = httpParams.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, Object> item = it.next();
                    XApp.getInstance().cacheUser(item.getKey(), item.getValue().toString());
                }
                XEventBus.getInstance().post(new ProfilesUpdateEvent());
                FilterActivity.this.finish();
            }

            @Override
            public void onError(XResp value) {
                if (null != value && !TextUtils.isEmpty(value.getMessage())) {
                    XToast.textToast(value.getMessage());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result carrying the GPS request code asks the location manager for a fresh fix,
        // whatever the result code is.
        switch (requestCode) {
            case REQ_CODE.REQUEST_CODE_GPS:
                if (mGLocationM != null) {
                    mGLocationM.getLocation();
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location updates and leaves the bus, matching onResume and initUI.
        if (mGLocationM != null) {
            mGLocationM.cancelLocationUpdates();
        }
        if (XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().unregister(this);
        }
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        // Updates only the shown option while dragging. For example, progress 40 shows option 2.
        // The choice is committed in onStopTrackingTouch.
        int distanceIndex = seekParams.progress / DISTANCE_PROGRESS_STEP;
        showDistanceProgress(distanceIndex);
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
        // Non-gold users are sent to billing and no fix is requested. The matching snap-back
        // happens when the touch ends.
        if (!AppUtils.isGold(XApp.getInstance().getCachedUser().getGold())) {
            RouteX.getInstance().make(mContext).build("BillingActivity").navigation();
            return;
        }
        // The current mode is saved before the fix starts, so cancel and failure paths can restore
        // it.
        lastLocationType = locationType;
        startLocation();
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        // For non-gold users the slider returns to the position of the last committed index.
        if (!AppUtils.isGold(XApp.getInstance().getCachedUser().getGold())) {
            int speedConfig = selectedDistance * DISTANCE_PROGRESS_STEP;
            isbDistance.setProgress(speedConfig);
            return;
        }
        showAnyWhereOption(false);
        tvRegion.setSelected(false);
        // Commits the dragged option and switches to GPS mode, which selectedLocationType uses to
        // clear the region.
        selectedDistance = seekBar.getProgress() / DISTANCE_PROGRESS_STEP;
        locationType = 3;
        mFilterBean.setLocationType(locationType);
        selectedLocationType(locationType, false);
    }

    /**
     * Sets the widgets and region state for a location mode. The region indicator is on unless the
     * mode is 3. Mode 1 clears the region and resets the slider; mode 2 opens the picker only when
     * requestPick is true; mode 3 blanks the region label and clears the bean. Any other value,
     * such as -1, only resets the indicators.
     */
    protected void selectedLocationType(int locationType, boolean requestPick) {
        ivOptionRegion.setSelected(true);
        ivOptionDis.setSelected(false);
        if (locationType == 1) {
            showAnyWhereOption(true);
            tvRegion.setSelected(false);
            tvRegion.setHint(R.string.hint_region);
            cleanLocationBean();
            cleanDistance(distanceOptions.length - 1);
        } else if (locationType == 2) {
            showAnyWhereOption(false);
            tvRegion.setSelected(true);
            if (requestPick) {
                doPickRegion();
            }
        } else if (locationType == 3) {
            showAnyWhereOption(false);
            tvRegion.setSelected(false);
            ivOptionRegion.setSelected(false);
            ivOptionDis.setSelected(true);
            showDistanceOption();
            tvRegion.setHint(R.string.hint_region);
            tvRegion.setText("");
            cleanLocationBean();
        }
    }

    //恢复里程的选择状态
    protected void cleanDistance(int distanceIndex) {
        if (distanceIndex < 0) {
            distanceIndex = distanceOptions.length - 1;
        }
        int speedConfig = distanceIndex * DISTANCE_PROGRESS_STEP;
        isbDistance.setProgress(speedConfig);
        selectedDistance = distanceIndex;
        mFilterBean.setDistanceIndex(-1);
        mFilterBean.setDistance(-1);
    }

    private void showDistanceOption() {
        showAnyWhereOption(false);
        tvRegion.setSelected(false);
    }

    //清空已选地址
    protected void cleanLocationBean() {
        mLocationBean.setCountryCode("");
        mLocationBean.setRegionCode("");
        mLocationBean.setCityId(-1L);
    }

    protected void doPickRegion() {
        Bundle bundle = new Bundle();
        // The current region travels to the picker under "extra_location_bean", and the chosen one
        // returns through onRegionPicked.
        bundle.putSerializable("extra_location_bean", mLocationBean);
        RouteX.getInstance().make(mContext).build("XRegionActivity").with(bundle).navigation();
    }

    /**
     * 启动GPS定位
     */
    protected void startLocation() {
        if (mGLocationM != null) {
            // GLocationM reports progress through onStartLocation and ends in onLocationGot,
            // onLocationFailed, onCancelGps or onPermissionsDenied.
            mGLocationM.get();
        }
    }

    @Override
    public void onPermissionsDenied() {
        // Only hides the progress dialog; the mode and slider set by the drag stay as they are.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCancelGps() {
        // Same revert as cancelling the progress dialog: saved distance and the mode from before
        // the drag.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        cleanDistance(mFilterBean.getDistanceIndex());
        selectedLocationType(lastLocationType, false);
    }

    @Override
    public void onStartLocation() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    @Override
    public void onLocationGot(Location location, boolean fromCallback) {
        // A null location is handled as a failed fix.
        if (location == null) {
            onLocationFailed(fromCallback);
            return;
        }

        // Coordinates are stored as strings before reverse geocoding, so they are kept even if no
        // address comes back.
        mFilterBean.setGpsLat(location.getLatitude() + "");
        mFilterBean.setGpsLon(location.getLongitude() + "");

        GpsUtils.getAddress(location.getLatitude(), location.getLongitude(), new GLocationM.OnAddressListener() {
            @Override
            public void onAddressGot(LocationBean locationBean) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (locationBean != null) {
                    // Names are prepended city-first. For example, city C, state S and country K
                    // give "C, S, K" as the GPS region.
                    String fullCityName = locationBean.getCountryName();
                    if (TextUtils.isEmpty(fullCityName)) {
                        fullCityName = locationBean.getStateName();
                    } else {
                        fullCityName = locationBean.getStateName() + ", " + fullCityName;
                    }
                    if (TextUtils.isEmpty(fullCityName)) {
                        fullCityName = locationBean.getCityName();
                    } else {
                        fullCityName = locationBean.getCityName() + ", " + fullCityName;
                    }
                    mFilterBean.setGpsRegion(fullCityName);
                }
            }
        });
    }

    @Override
    public void onLocationFailed(boolean fromCallback) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        final XAlertDialog xAlertDialog = new XAlertDialog(mActivity);
        xAlertDialog.builder()
                .setCanceledOnTouchOutside(true)
                .setMsg(R.string.tips_gps_location_failed)
                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedLocationType(lastLocationType, false);
                        xAlertDialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.label_try_again, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startLocation();
                        xAlertDialog.dismiss();
                    }
                })
                .show();

        cleanDistance(mFilterBean.getDistanceIndex());
        selectedLocationType(lastLocationType, false);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent noticeEvent) {
        AppUtils.showInnerNotice(noticeEvent, mActivity, shownInnerAppNotice(noticeEvent));
    }
}
