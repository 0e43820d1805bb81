package x.dating.lib.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import x.dating.lib.R;
import x.dating.lib.adapter.RegionDataListAdapter;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.location.XCityRepository;
import x.dating.lib.model.CityBean;
import x.dating.lib.model.CountryBean;
import x.dating.lib.model.LocationBean;
import x.dating.lib.model.StateBean;
import x.dating.lib.model.XRegionBean;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.OnRegionPickedEvent;
import x.dating.lib.sortedrecycleview.ItemEntity;
import x.dating.lib.sortedrecycleview.SideBarView;
import x.dating.lib.sortedrecycleview.TitleDecoration;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XToolbar;

/**
 * Lets the user drill from country to state to city in one list, keeping the picks in
 * mLocationBean and posting them on XEventBus when the screen closes. The rows rlCountry, rlState
 * and rlCity act as breadcrumbs. Each onXxxClick method refills the shared regionDataList and
 * returns the code to mark, which notifyDataChanged hands to the adapter. Picks arrive through
 * onRegionPicked, which clears the deeper levels and moves the list down one level.
 */
@XLyt(
        lyt = "aty_region_picker",
        hasToolBar = false
)
public class XRegionActivity extends XActivity implements XToolbar.OnButtonClick, RegionDataListAdapter.OnRegionPickedListener {

    @XView
    private TextView tvCountry;
    @XView
    private ViewGroup rlCity;
    @XView
    private ViewGroup rlState;
    @XView
    private ViewGroup rlCountry;

    @XView
    private TextView tvCity;
    @XView
    private TextView tvState;

    @XView
    private ViewGroup lnlContent;

    @XView
    private RecyclerView mRecyclerView;
    @XView
    private SideBarView mSideBarView;
    @XView
    private XToolbar mDialogToolbar;

    private RegionDataListAdapter dataListAdapter;
    /**
     * Backing list shared with dataListAdapter. It is cleared and refilled in place so the adapter
     * keeps the same reference, and notifyDataChanged must follow each refill.
     */
    private List<ItemEntity<XRegionBean>> regionDataList = new ArrayList<>();

    protected LocationBean mLocationBean;
    /**
     * When true, each level gets a leading entry with code or id -1 meaning all of that level, and
     * onSaveClick skips its required-field checks.
     */
    private boolean isShowAllOptions = false;

    private XCityRepository globalCityRepository;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The first argument is always true here because it sits inside the home branch, so
            // the up button posts the same event as back and cancel.
            XEventBus.getInstance().post(new OnRegionPickedEvent(item.getItemId() == android.R.id.home, mLocationBean));
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_save) {
            // There is no return here, so the item also reaches the superclass handler, whether or
            // not the save passed its checks.
            onSaveClick();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void getExtraData() {
        Intent requestIntent = getIntent();
        if (requestIntent != null && requestIntent.getExtras() != null) {
            Bundle bundle = requestIntent.getExtras();
            // Null when the caller passed no bean; onStart then creates an empty one.
            this.mLocationBean = (LocationBean) bundle.getSerializable("extra_location_bean");
            isShowAllOptions = bundle.getBoolean("extra_is_show_all_options", false);
        }
        // Called even when the intent or its extras are null, so overrides should allow for a null
        // intent.
        onExtraDataGot(requestIntent);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        Window window = getWindow();
        // Widens the window to the full screen; initContentView then sizes the content panel
        // within it.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Must be set before initPage, whose testHasCity queries the repository.
        globalCityRepository = XCityRepository.getInstance();
        if (mDialogToolbar != null) {
            mDialogToolbar.setTitle(R.string.label_location);
            mDialogToolbar.setOnButtonClick(this);
        }
        initPage();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        TitleDecoration.TitleAttributes titleAttributes = initTitleDecoration();
        mRecyclerView.addItemDecoration(new TitleDecoration(titleAttributes));
        mSideBarView.setOnLetterChangeListener(new SideBarView.OnLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                // The adapter returns -1 when no item carries that letter, and then nothing
                // scrolls.
                int position = dataListAdapter.getSortLettersFirstPosition(letter);
                if (position != -1) {
                    if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        LinearLayoutManager lm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                        // Offset 0 puts the letter's first item at the top rather than just making
                        // it visible.
                        lm.scrollToPositionWithOffset(position, 0);
                    } else {
                        mRecyclerView.getLayoutManager().scrollToPosition(position);
                    }
                }
            }
        });
        // The side bar listener above only reads dataListAdapter when a letter is touched, and by
        // then the adapter is set here.
        dataListAdapter = new RegionDataListAdapter(mContext, regionDataList);
        dataListAdapter.setListener(this);
        mRecyclerView.setAdapter(dataListAdapter);
    }

    /**
     * Overridable hook so subclasses can restyle the section titles drawn by TitleDecoration.
     */
    protected TitleDecoration.TitleAttributes initTitleDecoration() {
        TitleDecoration.TitleAttributes titleAttributes = new TitleDecoration.TitleAttributes(mContext);
        titleAttributes.setBackgroundColor(XVUtils.getColor(R.color.colorAccent))
                .setTextColor(XVUtils.getColor(R.color.color_white));
        return titleAttributes;
    }

    private void initPage() {
        // Labels are only filled when a country is known; an empty country code leaves the rows as
        // laid out.
        if (null != mLocationBean && !TextUtils.isEmpty(mLocationBean.getCountryCode())) {
            tvCountry.setText(mLocationBean.getCountryName());

            // An empty region code means every state of the country, so there is no city level to
            // show.
            if (TextUtils.isEmpty(mLocationBean.getRegionCode())) {
                tvState.setText(R.string.label_all_states);
                rlCity.setVisibility(View.GONE);
            } else {
                tvState.setText(mLocationBean.getStateName());
                testHasCity(mLocationBean.getCountryCode(), mLocationBean.getRegionCode());

                tvCity.setText(mLocationBean.getCityName());
                // A city id of -1 means all cities, so this label replaces the stored city name.
                if (mLocationBean.getCityId() == -1) {
                    tvCity.setText(R.string.label_all_cities);
                }
            }
        }
    }

    /**
     * Shows the city row only when the repository lists at least one city for this state, and
     * reports which case held; a null list counts as none.
     */
    private boolean testHasCity(String countryCode, String rcode) {
        List<CityBean> cityList = globalCityRepository.getCitiesByState(countryCode, rcode);
        if (cityList == null || cityList.isEmpty()) {
            rlCity.setVisibility(View.GONE);
            return false;
        } else {
            rlCity.setVisibility(View.VISIBLE);
            return true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every onStart, so returning to the activity rebuilds the list at the
        // deepest level the bean reaches.
        initContentView();

        String selection;
        if (null == mLocationBean) {
            // A new bean lets later picks and onSaveClick write into it. It has no country yet, so
            // the country list is shown.
            mLocationBean = new LocationBean();
            selection = onCountryClick();
            notifyDataChanged(selection);
            return;
        }

        // Picks the deepest known level: a positive city id opens the city list, otherwise a
        // region code opens the states, otherwise the countries. Example: a bean with a country, a
        // region and city id -1 shows the state list with that region marked.
        if (mLocationBean.getCityId() > 0) {
            rlCity.setVisibility(View.VISIBLE);
            rlState.setVisibility(View.VISIBLE);
            rlCountry.setVisibility(View.VISIBLE);

            tvCountry.setText(mLocationBean.getCountryName());
            tvState.setText(mLocationBean.getStateName());
            tvCity.setText(mLocationBean.getCityName());

            selection = onCityClick();
        } else {
            if (!TextUtils.isEmpty(mLocationBean.getRegionCode())) {
                rlState.setVisibility(View.VISIBLE);
                rlCountry.setVisibility(View.VISIBLE);
                tvCountry.setText(mLocationBean.getCountryName());
                tvState.setText(mLocationBean.getStateName());
                selection = onStateClick();
            } else {
                rlCountry.setVisibility(View.VISIBLE);
                // Shows "" for a null or empty name instead of passing it on.
                tvCountry.setText(!TextUtils.isEmpty(mLocationBean.getCountryName()) ? mLocationBean.getCountryName() : "");
                selection = onCountryClick();
            }
        }
        notifyDataChanged(selection);
    }

    protected void initContentView() {
        // The panel takes 86% of screen height; on a 2000 px tall screen that is 1720 px, pinned
        // to the bottom by the gravity below.
        int height = (int) (XVUtils.getScreenHeight() * 0.86);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                height);

        fl.gravity = Gravity.BOTTOM;

        lnlContent.setLayoutParams(fl);
    }

    @XClick(ids = {"rlCountry", "rlState", "rlCity"})
    public void onItemClick(View vw) {
        // Taps that come too soon after the previous one are ignored, so one double tap cannot
        // rebuild the list twice.
        if (XVUtils.isFastClick()) {
            return;
        }

        String selection;
        int id = vw.getId();
        if (id == R.id.rlCountry) {
            selection = onCountryClick();
        } else if (id == R.id.rlState) {
            selection = onStateClick();
        } else if (id == R.id.rlCity) {
            selection = onCityClick();
        } else {
            // An unknown view leaves the list as it was; "-1" is also the selection of the
            // all-options entries.
            selection = "-1";
        }

        notifyDataChanged(selection);
    }

    private String onCountryClick() {
        rlCountry.setVisibility(View.VISIBLE);
        rlState.setVisibility(View.GONE);
        rlCity.setVisibility(View.GONE);

        // mLocationBean must be non-null here, which onStart ensures. "-1" when no country is
        // chosen, matching the all-countries entry's selection.
        String selction = TextUtils.isEmpty(mLocationBean.getCountryCode()) ? "-1" : mLocationBean.getCountryCode();

        regionDataList.clear();
        // The all-countries entry goes first under "#", the same letter the hot countries use, so
        // it heads that section.
        if (isShowAllOptions) {
            CountryBean countryBean = new CountryBean();
            countryBean.setCode("-1");
            countryBean.setName(XVUtils.getString(R.string.label_all_countries));
            countryBean.setSelection("-1");
            ItemEntity<XRegionBean> itemEntity = new ItemEntity<>();
            itemEntity.setValue(countryBean);
            itemEntity.setSortLetters("#");
            regionDataList.add(itemEntity);
        }
        // Hot countries are all filed under "#" and are added before the full lettered list,
        // forming a leading section.
        regionDataList.addAll(makeData(globalCityRepository.getHotCountry(), true));
        regionDataList.addAll(makeData(globalCityRepository.getAllCountry(), false));
        return selction;
    }

    private String onStateClick() {
        // Without a country there is nothing to list, and the list and row visibility stay as they
        // were.
        if (null == mLocationBean || TextUtils.isEmpty(mLocationBean.getCountryCode())) {
            return "-1";
        }
        rlCountry.setVisibility(View.VISIBLE);
        rlState.setVisibility(View.VISIBLE);
        rlCity.setVisibility(View.GONE);

        String selction = TextUtils.isEmpty(mLocationBean.getRegionCode()) ? "-1" : mLocationBean.getRegionCode();

        regionDataList.clear();
        List<StateBean> list = globalCityRepository.getStatesByCountry(mLocationBean.getCountryCode());
        if (null == list) {
            list = new ArrayList<>();
        }
        // A country with no states gets one entry built from the country itself, coded with the
        // country code, so a state can still be picked and the save check on region code can pass.
        if (list.isEmpty()) {
            StateBean stateBean = new StateBean();
            stateBean.setCode(mLocationBean.getCountryCode());
            stateBean.setName(mLocationBean.getCountryName());
            if (!TextUtils.isEmpty(mLocationBean.getLatitude())) {
                // parseDouble throws if the stored text is not numeric; onRegionPicked stores it
                // as "" plus a double, which parses back.
                stateBean.setLatitude(Double.parseDouble(mLocationBean.getLatitude()));
            }
            if (!TextUtils.isEmpty(mLocationBean.getLongitude())) {
                stateBean.setLongitude(Double.parseDouble(mLocationBean.getLongitude()));
            }
            list.add(stateBean);
        } else if (isShowAllOptions) {
            StateBean stateBean = new StateBean();
            stateBean.setCode("-1");
            stateBean.setName(XVUtils.getString(R.string.label_all_states));
            stateBean.setSelection("-1");
            list.add(0, stateBean);
        }
        // false means the states are lettered by the first character of their names.
        regionDataList.addAll(makeData(list, false));
        return selction;
    }

    protected String onCityClick() {
        // Cities need a state, so an empty region code leaves everything unchanged.
        if (null == mLocationBean || TextUtils.isEmpty(mLocationBean.getRegionCode())) {
            return "-1";
        }
        rlCountry.setVisibility(View.VISIBLE);
        rlState.setVisibility(View.VISIBLE);
        rlCity.setVisibility(View.VISIBLE);

        // Id -1 means all cities; otherwise the id as decimal text, e.g. 42 becomes "42", the same
        // form makeData gives a CityBean's selection.
        String selction = (mLocationBean.getCityId()) == -1 ? "-1" : (mLocationBean.getCityId()) + "";

        regionDataList.clear();
        if (isShowAllOptions) {
            CityBean countryBean = new CityBean();
            countryBean.setId(-1);
            countryBean.setName(XVUtils.getString(R.string.label_all_cities));
            countryBean.setSelection("-1");
            ItemEntity<XRegionBean> itemEntity = new ItemEntity<>();
            itemEntity.setValue(countryBean);
            // Filed under "A" and added before the cities.
            itemEntity.setSortLetters("A");
            regionDataList.add(itemEntity);
        }

        // Cities keep the repository's order; makeData gives each one a letter from its name.
        regionDataList.addAll(makeData(globalCityRepository.getCitiesByState(
                mLocationBean.getCountryCode(), mLocationBean.getRegionCode()), false));

        return selction;
    }

    private void notifyDataChanged(String selection) {
        // The string has the same form as the selections makeData assigns, such as a country code
        // or a city id.
        dataListAdapter.setSelection(selection);
        dataListAdapter.notifyDataSetChanged();
    }

    private List<ItemEntity<XRegionBean>> makeData(List<? extends XRegionBean> dataList, boolean initHotData) {
        List<ItemEntity<XRegionBean>> result = new ArrayList<>();
        ItemEntity<XRegionBean> item;
        String sortLetters;
        for (XRegionBean regionBean : dataList) {
            // Cities use their numeric id and states and countries their code, matching the
            // strings the onXxxClick methods return.
            if (regionBean instanceof CityBean) {
                regionBean.setSelection(((CityBean) regionBean).getId() + "");
            } else if (regionBean instanceof StateBean) {
                regionBean.setSelection("" + ((StateBean) regionBean).getCode());
            } else if (regionBean instanceof CountryBean) {
                regionBean.setSelection("" + ((CountryBean) regionBean).getCode());
            }
            // The selection is set before the name check, so nameless beans still get it although
            // they are then dropped.
            item = new ItemEntity<>();
            item.setValue(regionBean);

            // Nameless beans are skipped, since substring(0, 1) needs at least one character.
            if (TextUtils.isEmpty(regionBean.getName())) {
                continue;
            }

            // Example: "brazil" gives "B"; the second toUpperCase below changes nothing further.
            sortLetters = regionBean.getName().substring(0, 1).toUpperCase();
            if (!initHotData) {
                item.setSortLetters(sortLetters.toUpperCase());
            } else {
                // Hot entries all share "#" whatever their name.
                item.setSortLetters("#");
            }
            result.add(item);
        }
        return result;
    }

    @Override
    public void onRegionPicked(XRegionBean regionBean) {
        // Guards a pick that arrives before onStart has created the bean.
        if (null == mLocationBean) {
            mLocationBean = new LocationBean();
        }
        rlCountry.setVisibility(View.VISIBLE);
        if (regionBean instanceof CountryBean) {
            CountryBean bean = (CountryBean) regionBean;
            mLocationBean.setCountryCode(bean.getCode());
            mLocationBean.setCountryName(regionBean.getName());
            mLocationBean.setLatitude("" + bean.getLatitude());
            mLocationBean.setLongitude("" + bean.getLongitude());
            tvCountry.setText(regionBean.getName());

            // A new country makes the old state and city meaningless, so both are reset; -1 is the
            // all-cities id.
            mLocationBean.setRegionCode("");
            tvState.setText("");

            mLocationBean.setCityId(-1);
            tvCity.setText("");

            // Code "-1" is the all-countries entry: it marks the bean as anywhere and stays on the
            // country list.
            if (bean.getCode().equals("-1")) {
                mLocationBean.setAnywhere(true);
            } else {
                mLocationBean.setAnywhere(false);
                rlState.setVisibility(View.VISIBLE);
                // Moves straight to the state list of the new country.
                notifyDataChanged(onStateClick());
            }
        } else if (regionBean instanceof StateBean) {
            StateBean bean = (StateBean) regionBean;
            mLocationBean.setRegionCode(bean.getCode());
            mLocationBean.setStateName(regionBean.getName());
            mLocationBean.setLatitude("" + bean.getLatitude());
            mLocationBean.setLongitude("" + bean.getLongitude());
            tvState.setText(regionBean.getName());

            // A new state makes the old city meaningless, so it goes back to -1.
            mLocationBean.setCityId(-1);
            tvCity.setText("");

            // Advances to the city list only when the state has cities; otherwise the list stays
            // on states and the city row is hidden.
            if(testHasCity(mLocationBean.getCountryCode(), bean.getCode())) {
                notifyDataChanged(onCityClick());
            }
        } else if (regionBean instanceof CityBean) {
            // Subclasses can refuse city picks by overriding canPickCity, and the bean is then
            // left unchanged.
            if (!canPickCity()) {
                return;
            }
            CityBean bean = (CityBean) regionBean;
            mLocationBean.setCityId(bean.getId());
            mLocationBean.setCityName(bean.getName());
            mLocationBean.setLatitude("" + bean.getLatitude());
            mLocationBean.setLongitude("" + bean.getLongitude());

            // The city is the deepest level, so the list is not refilled after this pick.
            tvCity.setText(regionBean.getName());
        }
    }

    @Override
    public void onBackPressed() {
        // Back, cancel and the home button all post the true-flag event with the current bean,
        // even if it was changed; save posts the one-argument form.
        XEventBus.getInstance().post(new OnRegionPickedEvent(true, mLocationBean));
        super.onBackPressed();
    }

    @Override
    public void onCancelClick() {
        XEventBus.getInstance().post(new OnRegionPickedEvent(true, mLocationBean));
        finish();
    }

    @Override
    public void onSaveClick() {
        if (!isShowAllOptions) {
            // Without all options, country and state are required, and a city is also required
            // whenever the state has cities. Example: a state with no cities passes with city id
            // -1.
            if (TextUtils.isEmpty(mLocationBean.getCountryCode())) {
                XToast.textToast(XVUtils.getString(R.string.tips_param_request,
                        R.string.label_country));
                return;
            }

            if (TextUtils.isEmpty(mLocationBean.getRegionCode())) {
                XToast.textToast(XVUtils.getString(R.string.tips_param_request,
                        R.string.label_state));
                return;
            }

            List<CityBean> cityList = globalCityRepository.getCitiesByState(
                    mLocationBean.getCountryCode(),
                    mLocationBean.getRegionCode());

            // A null or empty city list counts as a state without cities.
            if (-1 == mLocationBean.getCityId()
                    && null != cityList && !cityList.isEmpty()) {
                XToast.textToast(XVUtils.getString(R.string.tips_param_request,
                        R.string.label_city));
                return;
            }
        }
        // With isShowAllOptions the checks above are skipped, so a bean with any level left empty
        // is posted.
        XEventBus.getInstance().post(new OnRegionPickedEvent(mLocationBean));
        finish();
    }

    /**
     * Hook for subclasses; the default allows every city pick.
     */
    protected boolean canPickCity() {
        return true;
    }

    /**
     * Called at the end of getExtraData, after the bean and the flag are read, so overrides can
     * read further extras.
     */
    protected void onExtraDataGot(Intent requestIntent) {
    }
}
