package x.dating.lib.greendao.helper;

import x.dating.lib.app.XApp;
import x.dating.lib.greendao.CUserBeanDao;
import x.dating.lib.greendao.DaoMaster;
import x.dating.lib.greendao.DaoSession;

/**
 * Opens the database of cached users: the signed-in user and the chat peers saved beside it.
 * destroyInstance closes it; the next getInstance opens it again.
 */
public class CUserDBManager {
    private static final String DB_NAME = "cuser.db";

    private static volatile CUserDBManager mInstance;

    private DaoMaster.OpenHelper mHelper;
    private DaoSession mDaoSession;

    private CUserDBManager() {
        mHelper = new DaoMaster.OpenHelper(XApp.getInstance(), DB_NAME) {
        };
        mDaoSession = new DaoMaster(mHelper.getWritableDb()).newSession();
    }

    public static CUserDBManager getInstance() {
        if (mInstance == null) {
            synchronized (CUserDBManager.class) {
                if (mInstance == null) {
                    mInstance = new CUserDBManager();
                }
            }
        }
        return mInstance;
    }

    public static void destroyInstance() {
        synchronized (CUserDBManager.class) {
            if (mInstance != null) {
                mInstance.mHelper.close();
                mInstance = null;
            }
        }
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    /**
     * Deletes the signed-in user's row, which is the only one holding a random string (the
     * relogin password); chat peers are kept.
     */
    public void clearLastUser() {
        mDaoSession.getCUserBeanDao().queryBuilder()
                .where(CUserBeanDao.Properties.RandomStr.isNotNull())
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        mDaoSession.clear();
    }
}
