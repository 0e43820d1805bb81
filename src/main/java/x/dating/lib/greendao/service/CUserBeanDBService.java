package x.dating.lib.greendao.service;

import java.util.List;

import x.dating.lib.greendao.CUserBeanDao;
import x.dating.lib.greendao.helper.CUserDBManager;
import x.dating.lib.model.CUserBean;

/**
 * Reads and writes cached users. The signed-in user's row is the one with a random string: it is
 * set at sign-in and sign-up, and kept on every refresh, while chat peers are saved from server
 * profiles, which carry none.
 */
public class CUserBeanDBService {

    private static CUserBeanDao getDao() {
        return CUserDBManager.getInstance().getDaoSession().getCUserBeanDao();
    }

    /**
     * @return the signed-in user, or null when no one is signed in
     */
    public static CUserBean getCachedUserBean() {
        List<CUserBean> list = getDao().queryBuilder()
                .where(CUserBeanDao.Properties.RandomStr.isNotNull())
                .list();
        if (list == null || list.isEmpty()) {
            return null;
        } else {
            return list.get(0);
        }
    }

    /**
     * @return the cached user with that id, or null when there is none
     */
    public static CUserBean getUserById(String userId) {
        return getDao().load(Long.parseLong(userId));
    }

    /**
     * A row with the same id is replaced.
     */
    public static void insertOrUpdate(CUserBean cUserBean) {
        getDao().insertOrReplace(cUserBean);
    }

    public static void deleteAll() {
        getDao().deleteAll();
    }
}
