/*
 * Maps StateBean objects to rows of the STATE_BEAN table for greenDAO. createTable and dropTable
 * manage the table, bindValues writes an entity into statement parameters 1 to 6, and readEntity
 * fills an entity from six cursor columns starting at an offset. The column order is shared by the
 * SQL, Properties, both bindValues methods and readEntity, so any change to the fields must be
 * made in all of them. After an insert the new row id is written back into the entity, where
 * getKey and hasKey find it.
 */
package x.dating.lib.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import x.dating.lib.model.StateBean;

/** 
 * DAO for table "STATE_BEAN".
*/
public class StateBeanDao extends AbstractDao<StateBean, Long> {

    /**
     * The SQL strings below repeat this name, so a rename must change them as well.
     */
    public static final String TABLENAME = "STATE_BEAN";

    /**
     * Properties of entity StateBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position used by readEntity; the Long id may be null
         * until the row is inserted.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Code = new Property(1, String.class, "code", false, "CODE");
        /**
         * The country is kept as plain text with no link to the COUNTRY_BEAN table.
         */
        public final static Property Country = new Property(2, String.class, "country", false, "COUNTRY");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        /**
         * Primitive doubles, so never null; the table marks both columns NOT NULL.
         */
        public final static Property Latitude = new Property(4, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(5, double.class, "longitude", false, "LONGITUDE");
    }


    public StateBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Constructor used by DaoSession to tie this DAO to that session.
     */
    public StateBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IF NOT EXISTS is added only when ifNotExists is true; DaoMaster.OpenHelper passes false,
        // so there the statement fails on an existing table.
        db.execSQL("CREATE TABLE " + constraint + "\"STATE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CODE\" TEXT," + // 1: code
                "\"COUNTRY\" TEXT," + // 2: country
                "\"NAME\" TEXT," + // 3: name
                "\"LATITUDE\" REAL NOT NULL ," + // 4: latitude
                "\"LONGITUDE\" REAL NOT NULL );"); // 5: longitude
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STATE_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Indexes are one-based, one above the Properties positions. Clearing first means a skipped
     * null string is bound as NULL rather than left over from the previous entity; e.g. a state
     * with null id and name binds parameters 2, 3, 5 and 6.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, StateBean entity) {
        // A null id stays unbound, so SQLite gives the new row the next id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(2, code);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(3, country);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        stmt.bindDouble(5, entity.getLatitude());
        stmt.bindDouble(6, entity.getLongitude());
    }

    /**
     * Same binding as the DatabaseStatement version above, for the platform SQLiteStatement; keep
     * the two identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, StateBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(2, code);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(3, country);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        stmt.bindDouble(5, entity.getLatitude());
        stmt.bindDouble(6, entity.getLongitude());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column gives null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public StateBean readEntity(Cursor cursor, int offset) {
        StateBean entity = new StateBean();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, StateBean entity, int offset) {
        // Columns count from offset, so with offset 0 the name is column 3 and latitude column 4.
        // NULL text stays null; the doubles need no null check since the table forbids NULL there.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCountry(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLatitude(cursor.getDouble(offset + 4));
        entity.setLongitude(cursor.getDouble(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(StateBean entity, long rowId) {
        // The SQLite row id equals _id because _id is INTEGER PRIMARY KEY, so storing it gives the
        // entity its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(StateBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(StateBean entity) {
        // True only when an id is set, by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
