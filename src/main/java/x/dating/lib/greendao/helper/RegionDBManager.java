/*
 * Gives the app one shared, writable region database, opened on the first getInstance call.
 * Opening goes through a DaoMaster.OpenHelper whose onCreate runs for a new database file: it
 * creates the tables and then fills them from an asset that readAsset reads and loadRegions
 * parses. When the file already exists, opening skips the import.
 */
package x.dating.lib.greendao.helper;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import x.dating.lib.app.XApp;
import x.dating.lib.greendao.DaoMaster;
import x.dating.lib.greendao.DaoSession;
import x.dating.lib.model.CityBean;
import x.dating.lib.model.CountryBean;
import x.dating.lib.model.StateBean;

/**
 * Opens the region database (countries, states and cities). When the database file is first
 * created, its tables are filled from the JSON file shipped in the assets.
 */
public class RegionDBManager {
    private static final String DB_NAME = "region.db";
    /**
     * Three arrays, "countries", "states" and "cities", whose keys are the entity fields.
     */
    private static final String DATA_FILE = "region.json";

    /**
     * volatile lets the unlocked null check in getInstance see a fully built instance.
     */
    private static volatile RegionDBManager mInstance;

    private Database mDatabase;

    private RegionDBManager() {
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(XApp.getInstance(), DB_NAME) {
            @Override
            public void onCreate(Database db) {
                // The tables must exist before loadRegions inserts into them, so the parent's
                // createAllTables runs first.
                super.onCreate(db);
                loadRegions(db);
            }
        };
        // Getting the writable database here is what runs onCreate on a new file, so that first
        // getInstance call also performs the whole import.
        mDatabase = helper.getWritableDb();
    }

    public static RegionDBManager getInstance() {
        if (mInstance == null) {
            synchronized (RegionDBManager.class) {
                if (mInstance == null) {
                    mInstance = new RegionDBManager();
                }
            }
        }
        return mInstance;
    }

    public Database getDatabase() {
        return mDatabase;
    }

    /**
     * Runs inside the creating transaction: if the file can't be read, the exception rolls the new
     * tables back and the next open tries again.
     */
    private void loadRegions(Database db) {
        try {
            JSONObject data = new JSONObject(readAsset());
            // IdentityScopeType.None keeps this session from holding on to every inserted bean.
            DaoSession session = new DaoMaster(db).newSession(IdentityScopeType.None);

            JSONArray array = data.getJSONArray("countries");
            List<CountryBean> countries = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                CountryBean bean = new CountryBean();
                // getString and getDouble throw JSONException for a missing key, which stops the
                // import through the catch below.
                bean.setCode(item.getString("code"));
                bean.setName(item.getString("name"));
                bean.setIsHot(item.getString("isHot"));
                bean.setLatitude(item.getDouble("latitude"));
                bean.setLongitude(item.getDouble("longitude"));
                countries.add(bean);
            }
            // The ids stay null, so SQLite numbers the countries, and the states below, in list
            // order.
            session.getCountryBeanDao().insertInTx(countries);

            array = data.getJSONArray("states");
            List<StateBean> states = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                StateBean bean = new StateBean();
                bean.setCode(item.getString("code"));
                bean.setCountry(item.getString("country"));
                bean.setName(item.getString("name"));
                bean.setLatitude(item.getDouble("latitude"));
                bean.setLongitude(item.getDouble("longitude"));
                states.add(bean);
            }
            session.getStateBeanDao().insertInTx(states);

            array = data.getJSONArray("cities");
            List<CityBean> cities = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                CityBean bean = new CityBean();
                // Unlike countries and states, cities keep the ids given in the file.
                bean.setId(item.getLong("id"));
                bean.setCountry(item.getString("country"));
                bean.setRegion(item.getString("region"));
                bean.setName(item.getString("name"));
                bean.setLatitude(item.getDouble("latitude"));
                bean.setLongitude(item.getDouble("longitude"));
                cities.add(bean);
            }
            session.getCityBeanDao().insertInTx(cities);
        } catch (IOException | JSONException e) {
            // Rethrown unchecked so it can leave onCreate, which declares no checked exceptions.
            throw new RuntimeException("Can't load " + DATA_FILE, e);
        }
    }

    private String readAsset() throws IOException {
        InputStream in = XApp.getInstance().getAssets().open(DATA_FILE);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 at the end of the stream. The bytes are gathered whole and decoded
            // once, so a multibyte UTF-8 character split across two 4096-byte reads still decodes
            // correctly.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            // In finally, so the asset stream is closed even when reading throws.
            in.close();
        }
    }
}
