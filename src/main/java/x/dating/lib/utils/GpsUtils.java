package x.dating.lib.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

import x.dating.lib.app.XApp;
import x.dating.lib.location.GLocationM;
import x.dating.lib.location.XCityRepository;
import x.dating.lib.manager.ThreadPoolManager;
import x.dating.lib.model.LocationBean;

public class GpsUtils {

    /**
     * Whether location is switched on: the GPS or the network provider is enabled.
     */
    public static boolean isOPen() {
        LocationManager locationManager = (LocationManager) XApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Reverse-geocodes the point on the thread pool and calls the listener on the main thread.
     * The listener gets null when the geocoder finds no address or fails.
     */
    public static void getAddress(final double latitude, final double longitude, final GLocationM.OnAddressListener listener) {
        ThreadPoolManager.getInstance().execute(() -> {
            LocationBean loc = null;
            try {
                loc = geocode(latitude, longitude);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final LocationBean result = loc;
            RunOnMainThreadUtils.runOnMainThread(() -> {
                if (listener != null) {
                    listener.onAddressGot(result);
                }
            });
        });
    }

    private static LocationBean geocode(double latitude, double longitude) throws Exception {
        // Locale.US fixes the language of the names, which are matched by exact text against the
        // region database.
        Geocoder geocoder = new Geocoder(XApp.getInstance(), Locale.US);
        List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 10);
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }

        LocationBean loc = new LocationBean();
        loc.setLatitude("" + latitude);
        loc.setLongitude("" + longitude);
        for (Address address : addresses) {
            // The country comes from the first address with a country code; state and city take
            // the last non-empty value; the longest postal code wins.
            if (TextUtils.isEmpty(loc.getCountryName()) && !TextUtils.isEmpty(address.getCountryCode())) {
                loc.setCountryName(address.getCountryName());
            }
            if (!TextUtils.isEmpty(address.getAdminArea())) {
                loc.setStateName(address.getAdminArea());
            }
            if (!TextUtils.isEmpty(address.getLocality())) {
                loc.setCityName(address.getLocality());
            }
            if (!TextUtils.isEmpty(address.getPostalCode())
                    && (TextUtils.isEmpty(loc.getZipCode()) || loc.getZipCode().length() < address.getPostalCode().length())) {
                loc.setZipCode(address.getPostalCode());
            }
        }

        XCityRepository cityRepository = XCityRepository.getInstance();
        if (!TextUtils.isEmpty(loc.getCountryName())) {
            loc.setCountryCode(cityRepository.getCountryCodeByName(loc.getCountryName()));
        }
        if (!TextUtils.isEmpty(loc.getStateName())) {
            loc.setRegionCode(cityRepository.getRegionCodeByName(loc.getCountryCode(), loc.getStateName()));
        }
        if (!TextUtils.isEmpty(loc.getCityName())) {
            loc.setCityId(cityRepository.getCityIdByName(loc.getCountryCode(), loc.getRegionCode(), loc.getCityName()));
        }
        return loc;
    }
}
