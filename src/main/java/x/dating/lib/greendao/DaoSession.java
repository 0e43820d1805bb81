/*
 * Builds one greenDAO session over a database. It copies each of the four DAO configs from the
 * master's map, gives each copy an identity scope of the requested type, creates the DAOs on those
 * copies and registers them by entity class. The getters return the same DAO objects for the whole
 * life of the session, and clear empties every identity scope at once.
 */
package x.dating.lib.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import x.dating.lib.model.CUserBean;
import x.dating.lib.model.CityBean;
import x.dating.lib.model.CountryBean;
import x.dating.lib.model.StateBean;

/**
 * Holds the region and cached-user DAOs for one database, using the given identity scope type.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Kept as fields so clear can reach the identity scopes set up on them.
     */
    private final DaoConfig countryBeanDaoConfig;
    private final DaoConfig stateBeanDaoConfig;
    private final DaoConfig cityBeanDaoConfig;
    private final DaoConfig cUserBeanDaoConfig;

    private final CountryBeanDao countryBeanDao;
    private final StateBeanDao stateBeanDao;
    private final CityBeanDao cityBeanDao;
    private final CUserBeanDao cUserBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning gives this session its own configs, so the identity scopes set up next belong
        // to this session only.
        countryBeanDaoConfig = daoConfigMap.get(CountryBeanDao.class).clone();
        // With IdentityScopeType.Session, loading the same key twice returns the same object; with
        // None nothing is cached.
        countryBeanDaoConfig.initIdentityScope(type);

        stateBeanDaoConfig = daoConfigMap.get(StateBeanDao.class).clone();
        stateBeanDaoConfig.initIdentityScope(type);

        cityBeanDaoConfig = daoConfigMap.get(CityBeanDao.class).clone();
        cityBeanDaoConfig.initIdentityScope(type);

        cUserBeanDaoConfig = daoConfigMap.get(CUserBeanDao.class).clone();
        cUserBeanDaoConfig.initIdentityScope(type);

        // Each DAO is built on its cloned config, not on the master's shared one.
        countryBeanDao = new CountryBeanDao(countryBeanDaoConfig, this);
        stateBeanDao = new StateBeanDao(stateBeanDaoConfig, this);
        cityBeanDao = new CityBeanDao(cityBeanDaoConfig, this);
        cUserBeanDao = new CUserBeanDao(cUserBeanDaoConfig, this);

        // Registering by entity class lets the session's generic entity methods find the matching
        // DAO.
        registerDao(CountryBean.class, countryBeanDao);
        registerDao(StateBean.class, stateBeanDao);
        registerDao(CityBean.class, cityBeanDao);
        registerDao(CUserBean.class, cUserBeanDao);
    }
    
    /**
     * Empties the cached entities, so later loads read rows from the database again.
     */
    public void clear() {
        countryBeanDaoConfig.clearIdentityScope();
        stateBeanDaoConfig.clearIdentityScope();
        cityBeanDaoConfig.clearIdentityScope();
        cUserBeanDaoConfig.clearIdentityScope();
    }

    public CountryBeanDao getCountryBeanDao() {
        return countryBeanDao;
    }

    public StateBeanDao getStateBeanDao() {
        return stateBeanDao;
    }

    public CityBeanDao getCityBeanDao() {
        return cityBeanDao;
    }

    public CUserBeanDao getCUserBeanDao() {
        return cUserBeanDao;
    }

}
