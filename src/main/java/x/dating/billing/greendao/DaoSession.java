/*
 * Holds one greenDAO session over a database, with a single DAO for purchase records. The
 * constructor copies the shared config for PurchaseDbBeanDao and sets up its identity scope for
 * this session. It then builds the DAO on that config and registers it under PurchaseDbBean, so
 * generic session calls for that entity reach it. clear() empties that identity scope.
 */
package x.dating.billing.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import x.dating.billing.model.PurchaseDbBean;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig purchaseDbBeanDaoConfig;

    private final PurchaseDbBeanDao purchaseDbBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up next from being shared through the config map
        // with other sessions.
        purchaseDbBeanDaoConfig = daoConfigMap.get(PurchaseDbBeanDao.class).clone();
        purchaseDbBeanDaoConfig.initIdentityScope(type);

        purchaseDbBeanDao = new PurchaseDbBeanDao(purchaseDbBeanDaoConfig, this);

        registerDao(PurchaseDbBean.class, purchaseDbBeanDao);
    }
    
    public void clear() {
        // Drops cached entities, so later loads read rows from the database again.
        purchaseDbBeanDaoConfig.clearIdentityScope();
    }

    public PurchaseDbBeanDao getPurchaseDbBeanDao() {
        return purchaseDbBeanDao;
    }

}
