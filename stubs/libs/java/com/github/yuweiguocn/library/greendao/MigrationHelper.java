// Stand-in for MigrationHelper of GreenDaoUpgradeHelper (com.github.yuweiguocn), which no registry serves: only what this project calls, written from its callers.
package com.github.yuweiguocn.library.greendao;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Upgrades a greenDAO schema: all tables are dropped and created again through the listener, and
 * the rows of the tables of the given DAO classes are kept, in the columns that exist both before
 * and after. A new column gets NULL, or 0 when its property is primitive (NOT NULL).
 */
public final class MigrationHelper {

    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        // Existing tables are moved aside first, so dropping all tables leaves their rows.
        List<DaoConfig> kept = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(db, daoClass);
            if (tableExists(db, config.tablename)) {
                db.execSQL("ALTER TABLE \"" + config.tablename + "\" RENAME TO \""
                        + tempName(config.tablename) + "\"");
                kept.add(config);
            }
        }

        listener.onDropAllTables(db, true);
        listener.onCreateAllTables(db, false);

        for (DaoConfig config : kept) {
            String temp = tempName(config.tablename);
            List<String> oldColumns = getColumns(db, temp);
            StringBuilder into = new StringBuilder();
            StringBuilder select = new StringBuilder();
            for (Property property : config.properties) {
                if (into.length() > 0) {
                    into.append(", ");
                    select.append(", ");
                }
                into.append('"').append(property.columnName).append('"');
                if (oldColumns.contains(property.columnName)) {
                    select.append('"').append(property.columnName).append('"');
                } else if (property.type.isPrimitive()) {
                    select.append("0");
                } else {
                    select.append("NULL");
                }
            }
            db.execSQL("INSERT INTO \"" + config.tablename + "\" (" + into + ") SELECT " + select
                    + " FROM \"" + temp + "\"");
            db.execSQL("DROP TABLE \"" + temp + "\"");
        }
    }

    private static String tempName(String tablename) {
        return tablename + "_TEMP";
    }

    private static boolean tableExists(Database db, String tablename) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{tablename});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static List<String> getColumns(Database db, String tablename) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + tablename + "\")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }
}
