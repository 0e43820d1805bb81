package x.dating.billing.repository;

import java.util.List;

import x.dating.billing.greendao.DaoMaster;
import x.dating.billing.greendao.DaoSession;
import x.dating.billing.greendao.PaymentSQLiteOpenHelper;
import x.dating.billing.greendao.PurchaseDbBeanDao;
import x.dating.billing.model.PurchaseDbBean;
import x.dating.lib.app.XApp;

/**
 * Local store of purchases waiting for the server's confirmation, in the payment database opened
 * on first use.
 */
public class PurchaseRepository {
    private static final String DB_NAME = "payment.db";

    private static DaoSession mDaoSession;

    private static synchronized PurchaseDbBeanDao getDao() {
        if (mDaoSession == null) {
            PaymentSQLiteOpenHelper helper = new PaymentSQLiteOpenHelper(XApp.getInstance(), DB_NAME, null);
            mDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return mDaoSession.getPurchaseDbBeanDao();
    }

    /**
     * A row with the same id is replaced.
     * @return the row id, also set on the bean
     */
    public static long insertOrUpdate(PurchaseDbBean purchase) {
        PurchaseDbBeanDao dao = getDao();
        if (purchase.getId() == 0) {
            // The key is a primitive long, so a new bean carries id 0 and, written as is, would
            // replace the previous new row. It takes the id after the highest one instead.
            List<PurchaseDbBean> last = dao.queryBuilder()
                    .orderDesc(PurchaseDbBeanDao.Properties.Id)
                    .limit(1)
                    .list();
            purchase.setId(last.isEmpty() ? 1 : last.get(0).getId() + 1);
        }
        return dao.insertOrReplace(purchase);
    }

    public static void deleteById(long id) {
        getDao().deleteByKey(id);
    }

    public static List<PurchaseDbBean> getAll() {
        return getDao().loadAll();
    }

    /**
     * @return the first row with that order id, or null when there is none
     */
    public static PurchaseDbBean getByOrderId(String orderId) {
        List<PurchaseDbBean> list = getDao().queryBuilder()
                .where(PurchaseDbBeanDao.Properties.MOrderId.eq(orderId))
                .list();
        if (list == null || list.isEmpty()) {
            return null;
        } else {
            return list.get(0);
        }
    }
}
