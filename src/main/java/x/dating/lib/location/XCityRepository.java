/*
 * Looks up countries, states and cities in the local region database through a greenDAO session.
 * It serves both pickers and the turning of geocoded names into codes. Queries chain by key: a
 * country code selects states, a country code plus a state code selects cities, and names map back
 * to codes and ids. Missing input or a missing database yields null, "-1", "" or -1, depending on
 * the method. Where several rows match, the first row returned is used.
 */
package x.dating.lib.location;

import android.text.TextUtils;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

import x.dating.lib.greendao.CityBeanDao;
import x.dating.lib.greendao.CountryBeanDao;
import x.dating.lib.greendao.DaoMaster;
import x.dating.lib.greendao.DaoSession;
import x.dating.lib.greendao.StateBeanDao;
import x.dating.lib.greendao.helper.RegionDBManager;
import x.dating.lib.model.CityBean;
import x.dating.lib.model.CountryBean;
import x.dating.lib.model.StateBean;
import x.dating.lib.selector.manager.XPickerM;

public class XCityRepository {
    /**
     * The field is volatile so that the double-checked creation in getInstance publishes a fully
     * built instance.
     */
    private static volatile XCityRepository mInstance;
    /**
     * Opened once, when the singleton is created, from whatever database RegionDBManager holds at
     * that moment. Every method reuses this session.
     */
    private DaoSession locationSession = new DaoMaster(RegionDBManager
            .getInstance().getDatabase()).newSession();

    private XCityRepository() {
    }

    public static XCityRepository getInstance() {
        if (mInstance == null) {
            synchronized (XPickerM.class) {
                if (mInstance == null) {
                    mInstance = new XCityRepository();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns null when the DAO has no database; otherwise returns every country, sorted by name
     * ascending.
     */
    public List<CountryBean> getAllCountry() {
        if (locationSession.getCountryBeanDao().getDatabase() == null) {
            return null;
        }

        return locationSession.getCountryBeanDao()
                .queryBuilder()
                .orderAsc(CountryBeanDao.Properties.Name)
                .list();
    }

    /**
     * A country counts as hot when IsHot is not "0". Results are sorted by IsHot descending, so
     * the largest IsHot values come first.
     */
    public List<CountryBean> getHotCountry() {
        if (locationSession.getCountryBeanDao().getDatabase() == null) {
            return null;
        }

        return locationSession.getCountryBeanDao()
                .queryBuilder()
                .where(CountryBeanDao.Properties.IsHot.notEq("0"))
                .orderDesc(CountryBeanDao.Properties.IsHot)
                .list();
    }

    /**
     * 根据国家名获取国家代码
     * @param countryName Country Name
     * @return Country Code
     */
    public String getCountryCodeByName(String countryName) {
        // Two sentinels: "-1" for an empty name or a missing database, and "" for a name with no
        // matching row. getStatesByCountry treats only "-1" as no country.
        if (TextUtils.isEmpty(countryName) ||
            RegionDBManager.getInstance().getDatabase() == null || locationSession == null) {
            return "-1";
        }

        // The name must match the stored name exactly. XLocationM passes the geocoder's country
        // name here as it is.
        List<CountryBean> list = locationSession.getCountryBeanDao().queryBuilder()
                .where(CountryBeanDao.Properties.Name.eq(countryName))
                .list();
        if (list == null || list.isEmpty()) {
            return "";
        } else {
            return list.get(0).getCode();
        }
    }

    public CountryBean getCountryByCode(String countryCode) {
        if (TextUtils.isEmpty(countryCode) ||
            RegionDBManager.getInstance().getDatabase() == null || locationSession == null) {
            return null;
        }

        List<CountryBean> list = locationSession.getCountryBeanDao().queryBuilder()
                .where(CountryBeanDao.Properties.Code.eq(countryCode))
                .list();
        if (list == null || list.isEmpty()) {
            return null;
        } else {
            return list.get(0);
        }
    }

    public List<StateBean> getStatesByCountry(String countryCode) {
        // Only the "-1" sentinel from getCountryCodeByName is rejected here; an empty code is not.
        if ("-1".equals(countryCode) || locationSession == null ||
            locationSession.getStateBeanDao().getDatabase() == null) {
            return null;
        }

        return locationSession.getStateBeanDao()
                .queryBuilder()
                .where(StateBeanDao.Properties.Country.eq(countryCode))
                .orderAsc(StateBeanDao.Properties.Name)
                .list();
    }

    /**
     * No database check here; returns "" when the country is unknown or has no state of that name.
     */
    public String getRegionCodeByName(String countryCode, String regionName) {
        if (TextUtils.isEmpty(countryCode)) {
            return "";
        }
        // Both the country code and the state name must match, since different countries can have
        // states with the same name.
        List<StateBean> list = locationSession.getStateBeanDao().queryBuilder()
                .where(StateBeanDao.Properties.Country.eq(countryCode),
                        StateBeanDao.Properties.Name.eq(regionName))
                .list();
        if (list == null || list.isEmpty()) {
            return "";
        } else {
            return list.get(0).getCode();
        }
    }

    public StateBean getRegionByCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }

        List<StateBean> list = locationSession.getStateBeanDao().queryBuilder()
                .where(StateBeanDao.Properties.Code.eq(code))
                .list();
        if (list == null || list.isEmpty()) {
            return null;
        } else {
            return list.get(0);
        }
    }

    public List<CityBean> getCitiesByState(String countryCode, String regionCode) {
        // Both codes are required, because cities are selected by country and state together.
        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(regionCode) ||
            locationSession == null || locationSession.getCityBeanDao().getDatabase() == null) {
            return null;
        }

        QueryBuilder<CityBean> queryBuilder = locationSession.getCityBeanDao().queryBuilder();
        queryBuilder.where(CityBeanDao.Properties.Country.eq(countryCode),
                CityBeanDao.Properties.Region.eq(regionCode));
        queryBuilder.orderAsc(CityBeanDao.Properties.Name);
        return queryBuilder.list();
    }

    /**
     * The city is looked up within its country and region, as one name can stand for cities in
     * several. -1 means no match; getCityById turns a negative id into null.
     */
    public long getCityIdByName(String countryCode, String regionCode, String cityName) {
        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(regionCode)) {
            return -1;
        }
        List<CityBean> list = locationSession.getCityBeanDao().queryBuilder()
                .where(CityBeanDao.Properties.Country.eq(countryCode),
                        CityBeanDao.Properties.Region.eq(regionCode),
                        CityBeanDao.Properties.Name.eq(cityName))
                .list();
        if (list == null || list.isEmpty()) {
            return -1;
        } else {
            return list.get(0).getId();
        }
    }

    public CityBean getCityById(long cityId) {
        // Negative ids, such as -1 from getCityIdByName, give null without a query. load() looks
        // the row up by primary key and returns null when no row exists.
        if (cityId < 0) {
            return null;
        }

        return locationSession.getCityBeanDao().load(cityId);
    }
}
