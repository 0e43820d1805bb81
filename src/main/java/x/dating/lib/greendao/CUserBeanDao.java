/*
 * Maps CUserBean objects to rows of the CUSER_BEAN SQLite table for greenDAO's AbstractDao, which
 * calls these methods whenever it inserts, updates, loads or queries users. The Property ordinals
 * fix the column order: createTable declares the columns in that order, the two bindValues
 * overloads write an entity into a statement at positions 1 to 30, and readEntity reads a row back
 * from cursor columns offset to offset+29. Null strings are left unbound, so they are stored as
 * SQL NULL and read back as null. Numeric fields are always written into NOT NULL columns.
 */
package x.dating.lib.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import x.dating.lib.model.CUserBean;

/** 
 * DAO for table "CUSER_BEAN".
*/
public class CUserBeanDao extends AbstractDao<CUserBean, Long> {

    /**
     * Must equal the table name quoted in createTable and dropTable, which spell it out instead of
     * using this constant.
     */
    public static final String TABLENAME = "CUSER_BEAN";

    /**
     * Properties of entity CUserBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is the user's server id, written as given, so one user keeps one row.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        /**
         * A Property's first argument is its ordinal. readEntity reads the field at offset plus
         * that number, and bindValues binds it at that number plus one. For example, Token has
         * ordinal 1, is read at offset+1 and is bound at position 2.
         */
        public final static Property Token = new Property(1, String.class, "token", false, "TOKEN");
        public final static Property Email = new Property(2, String.class, "email", false, "EMAIL");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Password = new Property(4, String.class, "password", false, "PASSWORD");
        public final static Property RandomStr = new Property(5, String.class, "randomStr", false, "RANDOM_STR");
        public final static Property MainPhoto = new Property(6, String.class, "mainPhoto", false, "MAIN_PHOTO");
        public final static Property Birthday = new Property(7, String.class, "birthday", false, "BIRTHDAY");
        /**
         * Age, Gold, Status and IsAndroidSignWithGold are int, and GoldExpiredAt and FilterCity
         * are long. Primitives cannot be null, so their columns are declared NOT NULL and
         * bindValues binds them unconditionally.
         */
        public final static Property Age = new Property(8, int.class, "age", false, "AGE");
        public final static Property Gender = new Property(9, String.class, "gender", false, "GENDER");
        public final static Property PushSettings = new Property(10, String.class, "pushSettings", false, "PUSH_SETTINGS");
        public final static Property CountryGeoNameId = new Property(11, String.class, "countryGeoNameId", false, "COUNTRY_GEO_NAME_ID");
        public final static Property CountryName = new Property(12, String.class, "countryName", false, "COUNTRY_NAME");
        public final static Property StateGeoNameId = new Property(13, String.class, "stateGeoNameId", false, "STATE_GEO_NAME_ID");
        public final static Property StateName = new Property(14, String.class, "stateName", false, "STATE_NAME");
        public final static Property CityGeoNameId = new Property(15, String.class, "cityGeoNameId", false, "CITY_GEO_NAME_ID");
        public final static Property CityName = new Property(16, String.class, "cityName", false, "CITY_NAME");
        public final static Property Gold = new Property(17, int.class, "gold", false, "GOLD");
        public final static Property Status = new Property(18, int.class, "status", false, "STATUS");
        public final static Property GoldExpiredAt = new Property(19, long.class, "goldExpiredAt", false, "GOLD_EXPIRED_AT");
        public final static Property IsAndroidSignWithGold = new Property(20, int.class, "isAndroidSignWithGold", false, "IS_ANDROID_SIGN_WITH_GOLD");
        public final static Property FilterGender = new Property(21, String.class, "filterGender", false, "FILTER_GENDER");
        public final static Property FilterMinAge = new Property(22, String.class, "filterMinAge", false, "FILTER_MIN_AGE");
        public final static Property FilterMaxAge = new Property(23, String.class, "filterMaxAge", false, "FILTER_MAX_AGE");
        public final static Property FilterCountry = new Property(24, String.class, "filterCountry", false, "FILTER_COUNTRY");
        public final static Property FilterCountryName = new Property(25, String.class, "filterCountryName", false, "FILTER_COUNTRY_NAME");
        public final static Property FilterState = new Property(26, String.class, "filterState", false, "FILTER_STATE");
        public final static Property FilterStateName = new Property(27, String.class, "filterStateName", false, "FILTER_STATE_NAME");
        /**
         * FilterCity is a long, unlike the text columns FilterCountry and FilterState. It is bound
         * with bindLong and read with getLong, and it is always stored as a number, never as NULL.
         */
        public final static Property FilterCity = new Property(28, long.class, "filterCity", false, "FILTER_CITY");
        public final static Property FilterCityName = new Property(29, String.class, "filterCityName", false, "FILTER_CITY_NAME");
    }


    /**
     * Builds the DAO from its table configuration alone; the second constructor also hands the
     * base class the DaoSession that created it.
     */
    public CUserBeanDao(DaoConfig config) {
        super(config);
    }
    
    public CUserBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing instead of raising an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Property ordinals and the positions used in
        // bindValues and readEntity. _id is INTEGER PRIMARY KEY, which SQLite treats as the rowid,
        // so the id that is bound becomes the row id.
        db.execSQL("CREATE TABLE " + constraint + "\"CUSER_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"TOKEN\" TEXT," + // 1: token
                "\"EMAIL\" TEXT," + // 2: email
                "\"NAME\" TEXT," + // 3: name
                "\"PASSWORD\" TEXT," + // 4: password
                "\"RANDOM_STR\" TEXT," + // 5: randomStr
                "\"MAIN_PHOTO\" TEXT," + // 6: mainPhoto
                "\"BIRTHDAY\" TEXT," + // 7: birthday
                "\"AGE\" INTEGER NOT NULL ," + // 8: age
                "\"GENDER\" TEXT," + // 9: gender
                "\"PUSH_SETTINGS\" TEXT," + // 10: pushSettings
                "\"COUNTRY_GEO_NAME_ID\" TEXT," + // 11: countryGeoNameId
                "\"COUNTRY_NAME\" TEXT," + // 12: countryName
                "\"STATE_GEO_NAME_ID\" TEXT," + // 13: stateGeoNameId
                "\"STATE_NAME\" TEXT," + // 14: stateName
                "\"CITY_GEO_NAME_ID\" TEXT," + // 15: cityGeoNameId
                "\"CITY_NAME\" TEXT," + // 16: cityName
                "\"GOLD\" INTEGER NOT NULL ," + // 17: gold
                "\"STATUS\" INTEGER NOT NULL ," + // 18: status
                "\"GOLD_EXPIRED_AT\" INTEGER NOT NULL ," + // 19: goldExpiredAt
                "\"IS_ANDROID_SIGN_WITH_GOLD\" INTEGER NOT NULL ," + // 20: isAndroidSignWithGold
                "\"FILTER_GENDER\" TEXT," + // 21: filterGender
                "\"FILTER_MIN_AGE\" TEXT," + // 22: filterMinAge
                "\"FILTER_MAX_AGE\" TEXT," + // 23: filterMaxAge
                "\"FILTER_COUNTRY\" TEXT," + // 24: filterCountry
                "\"FILTER_COUNTRY_NAME\" TEXT," + // 25: filterCountryName
                "\"FILTER_STATE\" TEXT," + // 26: filterState
                "\"FILTER_STATE_NAME\" TEXT," + // 27: filterStateName
                "\"FILTER_CITY\" INTEGER NOT NULL ," + // 28: filterCity
                "\"FILTER_CITY_NAME\" TEXT );"); // 29: filterCityName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error; with true
        // it does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUSER_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CUserBean entity) {
        // A reused statement keeps its earlier bindings, and the null strings below are skipped
        // rather than bound. Clearing first is what makes a null field go in as NULL instead of
        // the previous user's value.
        stmt.clearBindings();
        // Position 1 is _id: the user's id is written as given and never left for SQLite to
        // assign.
        stmt.bindLong(1, entity.getId());
 
        // Each string is bound only when it is non-null, and an unbound parameter is NULL, which
        // readEntity turns back into null. For example, a user with no email leaves position 3
        // unbound, and getEmail returns null after a reload.
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(2, token);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(3, email);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(5, password);
        }
 
        String randomStr = entity.getRandomStr();
        if (randomStr != null) {
            stmt.bindString(6, randomStr);
        }
 
        String mainPhoto = entity.getMainPhoto();
        if (mainPhoto != null) {
            stmt.bindString(7, mainPhoto);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(8, birthday);
        }
        // Bind positions are the Property ordinal plus one: age has ordinal 8 and is bound at 9.
        stmt.bindLong(9, entity.getAge());
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(10, gender);
        }
 
        String pushSettings = entity.getPushSettings();
        if (pushSettings != null) {
            stmt.bindString(11, pushSettings);
        }
 
        String countryGeoNameId = entity.getCountryGeoNameId();
        if (countryGeoNameId != null) {
            stmt.bindString(12, countryGeoNameId);
        }
 
        String countryName = entity.getCountryName();
        if (countryName != null) {
            stmt.bindString(13, countryName);
        }
 
        String stateGeoNameId = entity.getStateGeoNameId();
        if (stateGeoNameId != null) {
            stmt.bindString(14, stateGeoNameId);
        }
 
        String stateName = entity.getStateName();
        if (stateName != null) {
            stmt.bindString(15, stateName);
        }
 
        String cityGeoNameId = entity.getCityGeoNameId();
        if (cityGeoNameId != null) {
            stmt.bindString(16, cityGeoNameId);
        }
 
        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(17, cityName);
        }
        // Primitive fields are bound every time. bindLong widens the int fields, and readEntity
        // narrows them back with getInt.
        stmt.bindLong(18, entity.getGold());
        stmt.bindLong(19, entity.getStatus());
        stmt.bindLong(20, entity.getGoldExpiredAt());
        stmt.bindLong(21, entity.getIsAndroidSignWithGold());
 
        String filterGender = entity.getFilterGender();
        if (filterGender != null) {
            stmt.bindString(22, filterGender);
        }
 
        String filterMinAge = entity.getFilterMinAge();
        if (filterMinAge != null) {
            stmt.bindString(23, filterMinAge);
        }
 
        String filterMaxAge = entity.getFilterMaxAge();
        if (filterMaxAge != null) {
            stmt.bindString(24, filterMaxAge);
        }
 
        String filterCountry = entity.getFilterCountry();
        if (filterCountry != null) {
            stmt.bindString(25, filterCountry);
        }
 
        String filterCountryName = entity.getFilterCountryName();
        if (filterCountryName != null) {
            stmt.bindString(26, filterCountryName);
        }
 
        String filterState = entity.getFilterState();
        if (filterState != null) {
            stmt.bindString(27, filterState);
        }
 
        String filterStateName = entity.getFilterStateName();
        if (filterStateName != null) {
            stmt.bindString(28, filterStateName);
        }
        stmt.bindLong(29, entity.getFilterCity());
 
        String filterCityName = entity.getFilterCityName();
        if (filterCityName != null) {
            stmt.bindString(30, filterCityName);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, used when greenDAO works on a raw Android
     * SQLiteStatement. A column that is added or moved must be changed in both, so the two paths
     * write identical rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CUserBean entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(2, token);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(3, email);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(5, password);
        }
 
        String randomStr = entity.getRandomStr();
        if (randomStr != null) {
            stmt.bindString(6, randomStr);
        }
 
        String mainPhoto = entity.getMainPhoto();
        if (mainPhoto != null) {
            stmt.bindString(7, mainPhoto);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(8, birthday);
        }
        stmt.bindLong(9, entity.getAge());
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(10, gender);
        }
 
        String pushSettings = entity.getPushSettings();
        if (pushSettings != null) {
            stmt.bindString(11, pushSettings);
        }
 
        String countryGeoNameId = entity.getCountryGeoNameId();
        if (countryGeoNameId != null) {
            stmt.bindString(12, countryGeoNameId);
        }
 
        String countryName = entity.getCountryName();
        if (countryName != null) {
            stmt.bindString(13, countryName);
        }
 
        String stateGeoNameId = entity.getStateGeoNameId();
        if (stateGeoNameId != null) {
            stmt.bindString(14, stateGeoNameId);
        }
 
        String stateName = entity.getStateName();
        if (stateName != null) {
            stmt.bindString(15, stateName);
        }
 
        String cityGeoNameId = entity.getCityGeoNameId();
        if (cityGeoNameId != null) {
            stmt.bindString(16, cityGeoNameId);
        }
 
        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(17, cityName);
        }
        stmt.bindLong(18, entity.getGold());
        stmt.bindLong(19, entity.getStatus());
        stmt.bindLong(20, entity.getGoldExpiredAt());
        stmt.bindLong(21, entity.getIsAndroidSignWithGold());
 
        String filterGender = entity.getFilterGender();
        if (filterGender != null) {
            stmt.bindString(22, filterGender);
        }
 
        String filterMinAge = entity.getFilterMinAge();
        if (filterMinAge != null) {
            stmt.bindString(23, filterMinAge);
        }
 
        String filterMaxAge = entity.getFilterMaxAge();
        if (filterMaxAge != null) {
            stmt.bindString(24, filterMaxAge);
        }
 
        String filterCountry = entity.getFilterCountry();
        if (filterCountry != null) {
            stmt.bindString(25, filterCountry);
        }
 
        String filterCountryName = entity.getFilterCountryName();
        if (filterCountryName != null) {
            stmt.bindString(26, filterCountryName);
        }
 
        String filterState = entity.getFilterState();
        if (filterState != null) {
            stmt.bindString(27, filterState);
        }
 
        String filterStateName = entity.getFilterStateName();
        if (filterStateName != null) {
            stmt.bindString(28, filterStateName);
        }
        stmt.bindLong(29, entity.getFilterCity());
 
        String filterCityName = entity.getFilterCityName();
        if (filterCityName != null) {
            stmt.bindString(30, filterCityName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the entity's first column, so with offset 0 it is read from column 0, which
        // is _id.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public CUserBean readEntity(Cursor cursor, int offset) {
        // Creates a fresh bean and fills it through the three-argument readEntity, so the column
        // mapping lives in one place.
        CUserBean entity = new CUserBean();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CUserBean entity, int offset) {
        // offset is the cursor index of this entity's first column, and each field is read at
        // offset plus its ordinal. For example, with offset 0 name comes from column 3 and
        // filterCity from column 28.
        entity.setId(cursor.getLong(offset + 0));
        // Text columns are checked with isNull and set to null when they hold NULL, the reverse of
        // bindValues skipping null strings.
        entity.setToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEmail(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPassword(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRandomStr(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMainPhoto(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBirthday(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Numeric columns are NOT NULL, so they are read directly with no isNull check.
        entity.setAge(cursor.getInt(offset + 8));
        entity.setGender(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPushSettings(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCountryGeoNameId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCountryName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setStateGeoNameId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setStateName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setCityGeoNameId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCityName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setGold(cursor.getInt(offset + 17));
        entity.setStatus(cursor.getInt(offset + 18));
        entity.setGoldExpiredAt(cursor.getLong(offset + 19));
        entity.setIsAndroidSignWithGold(cursor.getInt(offset + 20));
        entity.setFilterGender(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setFilterMinAge(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setFilterMaxAge(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setFilterCountry(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setFilterCountryName(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setFilterState(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setFilterStateName(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setFilterCity(cursor.getLong(offset + 28));
        // filterCityName is the last column at ordinal 29, so an entity read at offset o spans
        // cursor columns o to o+29.
        entity.setFilterCityName(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(CUserBean entity, long rowId) {
        // The id is bound at position 1 and _id is the rowid, so rowId equals the id already set.
        // For example, inserting a user with id 1234 stores rowid 1234, and this call sets 1234
        // again.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CUserBean entity) {
        // Only a null entity gives a null key; any bean yields its id boxed as a Long.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CUserBean entity) {
        // Every call throws; the key is a primitive that always has a value, so there is no unset
        // state to report.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True tells the base class that the bean can be written back into, as
        // updateKeyAfterInsert and the three-argument readEntity do.
        return true;
    }
    
}
