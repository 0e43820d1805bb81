/*
 * Opens the payment database through the generated DaoMaster helper. On a schema version upgrade,
 * it hands the purchase table to MigrationHelper, passing DaoMaster's create-all and drop-all
 * methods as the callbacks the library uses to rebuild the tables.
 */
package x.dating.billing.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.github.yuweiguocn.library.greendao.MigrationHelper;

import org.greenrobot.greendao.database.Database;

//数据库升级帮助类
public class PaymentSQLiteOpenHelper extends DaoMaster.OpenHelper {

    public PaymentSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * Migrates the purchase table, keeping its data, when the schema version changes.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // The listener lets the library drop and recreate every table DaoMaster knows while
        // carrying across the data of each DAO class listed last.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, PurchaseDbBeanDao.class);
    }
}
