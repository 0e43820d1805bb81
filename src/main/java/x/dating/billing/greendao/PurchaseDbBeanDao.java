/*
 * Maps PurchaseDbBean entities to the PURCHASE_DB_BEAN SQLite table for greenDAO. Properties fixes
 * each column's index and name. createTable and dropTable manage the schema. Both bindValues
 * methods write an entity into a statement in that column order, and readEntity reads a cursor row
 * back using the same indexes counted from an offset. After an insert, the new row id is written
 * into the entity as its key.
 */
package x.dating.billing.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import x.dating.billing.model.PurchaseDbBean;

/** 
 * DAO for table "PURCHASE_DB_BEAN".
*/
public class PurchaseDbBeanDao extends AbstractDao<PurchaseDbBean, Long> {

    public static final String TABLENAME = "PURCHASE_DB_BEAN";

    /**
     * Properties of entity PurchaseDbBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property index equals the bind slot minus one and the cursor column past the
         * offset. Reordering columns means changing Properties, createTable, both bindValues
         * methods and readEntity together.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property MOrderId = new Property(2, String.class, "mOrderId", false, "M_ORDER_ID");
        public final static Property MOriginalJson = new Property(3, String.class, "mOriginalJson", false, "M_ORIGINAL_JSON");
        public final static Property IsConfirmed = new Property(4, boolean.class, "isConfirmed", false, "IS_CONFIRMED");
    }


    public PurchaseDbBeanDao(DaoConfig config) {
        super(config);
    }
    
    public PurchaseDbBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, running this against a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PURCHASE_DB_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"M_ORDER_ID\" TEXT," + // 2: mOrderId
                "\"M_ORIGINAL_JSON\" TEXT," + // 3: mOriginalJson
                "\"IS_CONFIRMED\" INTEGER NOT NULL );"); // 4: isConfirmed
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PURCHASE_DB_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PurchaseDbBean entity) {
        // Clearing first matters because a null order id or JSON skips its bind. Without the
        // clear, a reused statement would keep the previous entity's text in that slot instead of
        // writing NULL.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getUserId());
 
        String mOrderId = entity.getMOrderId();
        if (mOrderId != null) {
            stmt.bindString(3, mOrderId);
        }
 
        String mOriginalJson = entity.getMOriginalJson();
        if (mOriginalJson != null) {
            stmt.bindString(4, mOriginalJson);
        }
        // The boolean is stored as 1 or 0 in an INTEGER column; readEntity turns any non-zero
        // value back into true.
        stmt.bindLong(5, entity.getIsConfirmed() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PurchaseDbBean entity) {
        // Same binding as the DatabaseStatement version, for the framework SQLiteStatement type.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getUserId());
 
        String mOrderId = entity.getMOrderId();
        if (mOrderId != null) {
            stmt.bindString(3, mOrderId);
        }
 
        String mOriginalJson = entity.getMOriginalJson();
        if (mOriginalJson != null) {
            stmt.bindString(4, mOriginalJson);
        }
        stmt.bindLong(5, entity.getIsConfirmed() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the _id column, the first column after the offset.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public PurchaseDbBean readEntity(Cursor cursor, int offset) {
        PurchaseDbBean entity = new PurchaseDbBean();
        // The offset lets the same reader pull this entity out of a wider row, such as one from a
        // join.
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PurchaseDbBean entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        // The null checks keep NULL text columns as Java null rather than reading them as strings.
        entity.setMOrderId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMOriginalJson(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsConfirmed(cursor.getShort(offset + 4) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PurchaseDbBean entity, long rowId) {
        // The row id returned by the insert becomes the entity's id, so a later delete or update
        // of this object targets that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PurchaseDbBean entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PurchaseDbBean entity) {
        // Any call asking whether an entity has a key throws UnsupportedOperationException.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO to update existing rows of this table.
        return true;
    }
    
}
