/*
 * Base for screens that fill the shared RegisterBean with a location and submit a registration.
 * initLocation registers on the event bus and seeds mLocationBean and regionStr from any country
 * already stored in RegisterBean. It calls startLocation only when no country is stored. A
 * reverse-geocoded fix and a region picked through OnRegionPickedEvent both end in onGotAddress,
 * which rewrites the RegisterBean location fields and rebuilds regionStr. doHttpRegister sends the
 * registration, caches the returned user on success and then calls onRegisterSuccessful.
 */
package x.dating.basic.sign.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hwangjr.rxbus.annotation.Subscribe;

import java.util.List;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.RegisterBean;
import x.dating.api.response.PostLoginRes;
import x.dating.api.response.XResp;
import x.dating.api.utils.Md5Utils;
import x.dating.basic.sign.utils.SignUtils;
import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XApp;
import x.dating.lib.app.XFragment;
import x.dating.lib.crypt.Base64;
import x.dating.lib.crypt.Base64DecoderException;
import x.dating.lib.dialog.XProgressDialog;
import x.dating.lib.google.fcm.XPushM;
import x.dating.lib.http.XCallBack;
import x.dating.lib.location.GLocationM;
import x.dating.lib.location.XCityRepository;
import x.dating.lib.manager.IMessageManager;
import x.dating.lib.model.CUserBean;
import x.dating.lib.model.CityBean;
import x.dating.lib.model.LocationBean;
import x.dating.lib.route.RouteM;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.OnRegionPickedEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.GpsUtils;
import x.dating.lib.utils.NetworkUtil;
import x.dating.lib.utils.XToast;

public abstract class SignFragment extends XFragment implements GLocationM.OnLocationListener {

    /**
     * Set by init(); every method that reads it assumes init or initLocation has already run.
     */
    protected RegisterBean registerBean;
    protected GLocationM gLocationM = GLocationM.getInstance();
    protected LocationBean mLocationBean;
    protected XProgressDialog loadingDialog;
    protected XCityRepository globalCityRepository;
    /**
     * Display text in the form "city, region, country"; missing parts are left out together with
     * their comma.
     */
    protected String regionStr;
    /**
     * False when the chosen region has no city id or no listed cities; starts as true.
     */
    protected boolean hasCity = true;

    protected void init() {
        registerBean = RegisterBean.getInstance();
        loadingDialog = new XProgressDialog(mContext);
        // The guard keeps a second init call, direct or through initLocation, from registering
        // this fragment twice.
        if (!XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().register(this);
        }
    }

    protected void initLocation() {
        // init must come first because initLocationWithCache reads registerBean, and the
        // repository must be set before it because testHasCity queries it.
        init();
        regionStr = "";
        globalCityRepository = XCityRepository.getInstance();
        gLocationM.with(this, this);
        if (initLocationWithCache()) {
            this.startLocation();
        }
        // Updates are requested even when the cache already supplied a country.
        if (gLocationM != null) {
            gLocationM.requestLocationUpdates();
        }
    }

    // Returns true when no cached country is available and a location lookup is needed.
    protected boolean initLocationWithCache() {
        if (mLocationBean == null) {
            mLocationBean = new LocationBean();
        }
        boolean needLocation = true;
        if (!TextUtils.isEmpty(registerBean.getCountryCode())) {
            mLocationBean.setCountryCode(registerBean.getCountryCode());
            mLocationBean.setCountryName(registerBean.getCountryName());
            if (!TextUtils.isEmpty(registerBean.getRegionCode())) {
                mLocationBean.setRegionCode(registerBean.getRegionCode());
                mLocationBean.setStateName(registerBean.getRegionName());
                // The hasCity value set here is replaced by the city id check just below.
                testHasCity(mLocationBean.getCountryCode(), registerBean.getRegionCode());
            }
            regionStr = "";
            // A city id of -1 marks "no city", the value clearLocation writes.
            if (registerBean.getCityId() > -1) {
                mLocationBean.setCityName(registerBean.getCityName());
                mLocationBean.setCityId(registerBean.getCityId());
                regionStr += registerBean.getCityName();
                hasCity = true;
            } else {
                hasCity = false;
            }
            if (!TextUtils.isEmpty(registerBean.getRegionCode())) {
                // With city "A", region "B" and country "C" this yields "A, B, C"; with no city it
                // yields "B, C".
                regionStr += TextUtils.isEmpty(regionStr) ? registerBean.getRegionName() : ", " + registerBean.getRegionName();
            }
            if (!TextUtils.isEmpty(registerBean.getCountryCode())) {
                regionStr += TextUtils.isEmpty(regionStr) ? registerBean.getCountryName() : ", " + registerBean.getCountryName();
                // needLocation only becomes false here, so a cached country stops initLocation
                // from calling startLocation.
                needLocation = false;
            }
        }
        return needLocation;
    }

    /**
     * Sets hasCity to true only when the repository returns at least one city; a null or empty
     * list gives false.
     */
    private void testHasCity(String countryCode, String regionCode) {
        List<CityBean> cities = globalCityRepository.getCitiesByState(countryCode, regionCode);
        if (cities != null && !cities.isEmpty()) {
            hasCity = true;
        } else {
            hasCity = false;
        }
    }


    @Override
    public void onStartLocation() {
        // The dialog stays up until onLocationFailed, onPermissionsDenied or onGotAddress
        // dismisses it.
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }


    protected void startLocation() {
        gLocationM.get();
    }


    @Override
    public void onLocationFailed(boolean fromCallback) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onPermissionsDenied() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    @Override
    public void onLocationGot(final Location location, final boolean fromCallback) {
        // A null fix and a null geocoded address both go to onLocationFailed. A resolved address
        // replaces mLocationBean and is applied as a GPS result.
        if (location == null) {
            onLocationFailed(fromCallback);
        } else {
            GpsUtils.getAddress(location.getLatitude(), location.getLongitude(), new GLocationM.OnAddressListener() {
                @Override
                public void onAddressGot(LocationBean locationBean) {
                    if (locationBean == null) {
                        onLocationFailed(fromCallback);
                    } else {
                        mLocationBean = locationBean;
                        onGotAddress(true);
                    }
                }

            });
        }
    }


    /**
     * Stops updates and closes the dialog, then clears the stored location so the new address
     * fully replaces the old one. Without a country code, registerBean stays cleared. regionStr is
     * built by prepending: the country, then the state, then the city.
     */
    protected void onGotAddress(boolean isLocationByGps) {
        if (gLocationM != null) {
            gLocationM.cancelLocationUpdates();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        clearLocation();
        if (mLocationBean != null && !TextUtils.isEmpty(mLocationBean.getCountryCode())) {
            registerBean.setIsLocationByGps(isLocationByGps ? 1 : 0);
            registerBean.setLatitude(mLocationBean.getLatitude());
            registerBean.setLongitude(mLocationBean.getLongitude());
            registerBean.setCountryCode(mLocationBean.getCountryCode());
            registerBean.setCountryName(mLocationBean.getCountryName());
            // regionStr was emptied by clearLocation, so it now holds just the country name.
            regionStr += mLocationBean.getCountryName();
            if (TextUtils.isEmpty(mLocationBean.getRegionCode())) {
                // With no region, only the country is saved and hasCity is left unchanged.
                return;
            }
            registerBean.setRegionCode(mLocationBean.getRegionCode());
            registerBean.setRegionName(mLocationBean.getStateName());
            // Country "C" and state "B" give "B, C".
            regionStr = TextUtils.isEmpty(regionStr) ? mLocationBean.getStateName() : mLocationBean.getStateName() + ", " + regionStr;
            List<CityBean> cities = globalCityRepository.getCitiesByState(mLocationBean.getCountryCode(), mLocationBean.getRegionCode());
            // No listed cities, or a city id of -1, leaves the city fields at their cleared
            // values.
            if (cities == null || cities.isEmpty() || mLocationBean.getCityId() == -1) {
                hasCity = false;
                // The text is recorded as the GPS region only for located results, not for regions
                // picked by hand.
                if (isLocationByGps) {
                    registerBean.setGpsRegion(regionStr);
                }
                return;
            }
            hasCity = true;
            registerBean.setCityId(mLocationBean.getCityId());
            registerBean.setCityName(mLocationBean.getCityName());
            // City "A" then turns "B, C" into "A, B, C".
            regionStr = TextUtils.isEmpty(regionStr) ? mLocationBean.getCityName() : mLocationBean.getCityName() + ", " + regionStr;
            if (isLocationByGps) {
                registerBean.setGpsRegion(regionStr);
            }
        }
    }


    @Override
    public void onCancelGps() {

    }

    /**
     * Resets the text and every location field in registerBean, using -1 as the empty city id.
     */
    protected void clearLocation() {
        regionStr = "";
        registerBean.setCountryCode("");
        registerBean.setCountryName("");
        registerBean.setRegionCode("");
        registerBean.setRegionName("");
        registerBean.setCityId(-1);
        registerBean.setCityName("");
    }


    public void displayPrompt(String error) {
        // Null or empty messages show no toast.
        if (TextUtils.isEmpty(error)) {
            return;
        }
        XToast.textToast(error);
    }

    protected void doHttpRegister() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        String randomStr = SignUtils.makeRandomStr();
        // A fresh random string is stored on registerBean before each request.
        registerBean.setRandomStr(randomStr);
        TelephonyManager telephonyMgr = (TelephonyManager) XApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // The request is sent with "1" or "0" for an active VPN and with the SIM's country ISO.
        XClient.register(NetworkUtil.isVpnConnected() ? "1" : "0", telephonyMgr.getSimCountryIso()).enqueue(new XCallBack<PostLoginRes>() {
            @Override
            public void onSuccess(Call<PostLoginRes> call, PostLoginRes postLoginRes) {
                // The dialog is dismissed only while the fragment is still attached.
                if (loadingDialog != null && !isDetached()) {
                    loadingDialog.dismiss();
                }
                // The cache is keyed by the new user's id and holds the sign-up email and a
                // signed-up flag.
                ACache aCache = ACache.get(XApp.getInstance(), "cache_key_sign_up_" + postLoginRes.getRes().getId());
                aCache.put("cache_key_username", registerBean.getEmail());
                aCache.put("cache_key_sign_up", "true");
                postLoginRes.getRes().setIsAndroidSignWithGold(postLoginRes.getConfigDefaultAndroidGold());
                try {
                    // The stored password is Base64. It is decoded and MD5-hashed into the
                    // profile; if decoding fails, the password is not set.
                    postLoginRes.getRes().setPassword(Md5Utils.getMD5(Base64.decode(registerBean.getPassword())));
                } catch (Base64DecoderException e) {
                    e.printStackTrace();
                }
                // The still-encoded password is kept as the random string on both the response
                // profile and the cached user.
                postLoginRes.getRes().setRandomStr(registerBean.getPassword());
                CUserBean profileBean = AppUtils.profileToCUser(postLoginRes.getRes());
                profileBean.setIsAndroidSignWithGold(postLoginRes.getConfigDefaultAndroidGold());
                profileBean.setRandomStr(registerBean.getPassword());
                XApp app = XApp.getInstance();
                // Any previously cached user is cleared before the new one is stored.
                app.clearCachedUser();
                app.cacheUser(profileBean);
                // RegisterBean is cleared only after every value above has been read from it.
                RegisterBean.clear();
                XPushM.register();

                // The message manager is looked up by route name and skipped when none is
                // registered.
                IMessageManager manager = (IMessageManager) RouteM.get("MessageManagerImp");
                if (manager != null) {
                    manager.connectServer();
                }
                // The subclass hook runs last, after the user is cached and the services are
                // started.
                onRegisterSuccessful();
            }

            @Override
            public void onError(XResp error) {
                if (loadingDialog != null && !isDetached()) {
                    loadingDialog.dismiss();
                }
                // Errors without a message close the dialog but show nothing.
                if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                    displayPrompt(error.getMessage());
                }
            }
        });
    }


    /**
     * Hook for subclasses; it does nothing by default.
     */
    protected void onRegisterSuccessful() {

    }


    @Subscribe
    public void OnRegionPicked(OnRegionPickedEvent event) {
        // Cancelled events and events without a location are ignored. A picked region is applied
        // with isLocationByGps false, so no GPS region is recorded.
        if (event != null && event.locationBean != null && !event.isCancel) {
            mLocationBean = event.locationBean;
            if (gLocationM != null) {
                gLocationM.cancelLocationUpdates();
            }
            onGotAddress(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 4 makes the location manager fetch a location again; every code is still
        // passed to the superclass.
        if (requestCode == 4) {
            if (gLocationM != null) {
                gLocationM.getLocation();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onDetach and onDestroy both stop updates and unregister; the isRegistered guard makes
        // the second call harmless.
        if (gLocationM != null) {
            gLocationM.cancelLocationUpdates();
        }
        if (XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gLocationM != null) {
            gLocationM.cancelLocationUpdates();
        }
        if (XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().unregister(this);
        }
    }

    /**
     * Subclasses decide whether the current step's input allows moving on.
     */
    public abstract boolean canContinue();

}
