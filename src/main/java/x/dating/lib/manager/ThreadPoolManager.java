package x.dating.lib.manager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One shared pool for background work. Tasks beyond the pool size wait in an unbounded queue;
 * idle threads end after a minute.
 */
public class ThreadPoolManager {
    private static final int POOL_SIZE = Runtime.getRuntime().availableProcessors() + 1;

    private static volatile ThreadPoolManager mInstance;

    private ThreadPoolExecutor mExecutor;

    private ThreadPoolManager() {
        mExecutor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public static ThreadPoolManager getInstance() {
        if (mInstance == null) {
            synchronized (ThreadPoolManager.class) {
                if (mInstance == null) {
                    mInstance = new ThreadPoolManager();
                }
            }
        }
        return mInstance;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
