/*
 * Application entry point. onCreate publishes the static instance that other classes read through
 * getInstance, registers the LifeCycleHandler, configures the Fresco image pipeline on the shared
 * OkHttp client, and sets up the region database and HTTP interceptors. It also holds the
 * signed-in user in memory, loaded lazily from the database with each change written through. It
 * keeps the current system notice and a main-thread Handler as well.
 */
package x.dating.lib.app;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import x.dating.api.XClient;
import x.dating.api.manager.XCallManager;
import x.dating.api.model.SystemNoticeBean;
import x.dating.lib.R;
import x.dating.lib.greendao.helper.RegionDBManager;
import x.dating.lib.greendao.service.CUserBeanDBService;
import x.dating.lib.http.XDownloadInterceptor;
import x.dating.lib.http.XInterceptor;
import x.dating.lib.model.CUserBean;

/**
 * 应用入口
 */
public class XApp extends MultiDexApplication {

    private static XApp instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because the setup below and every getInstance caller depend on it;
        // getInstance returns null before this point.
        instance = this;
        handler = new Handler();

        registerActivityLifecycleCallbacks(new LifeCycleHandler());

        // <Fresco>
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this)
                .setBaseDirectoryPath(getCacheDir())
                .setBaseDirectoryName(getString(R.string.app_name))
                .setMaxCacheSize(20 * ByteConstants.MB)
                .setMaxCacheSizeOnLowDiskSpace(10 * ByteConstants.MB)
                .setMaxCacheSizeOnVeryLowDiskSpace(5 * ByteConstants.MB)
                .build();

        ActivityManager mActivityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // The disk cache is 20 MB for small images, shrinking to 10 MB on low and 5 MB on very low
        // disk space. RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel, so a
        // 1000 by 1000 bitmap takes about 2 MB rather than 4 MB.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(getInstance(), XClient.httpClient.build())
                .setBitmapMemoryCacheParamsSupplier(new XBMCPSupplier(mActivityManager))
                .setMemoryTrimmableRegistry(new XMTRegistry())
                .setSmallImageDiskCacheConfig(diskCacheConfig)
                .setDownsampleEnabled(true)
                .setBitmapsConfig(Bitmap.Config.RGB_565)//图片像素质量
                .build();
        Fresco.initialize(this, config);
        // </Fresco>

        RegionDBManager.getInstance();

        // <HttpInterceptor>
        XInterceptor logging = new XInterceptor();
        // Level NONE installs the interceptor but logs no traffic.
        logging.setLevel(XInterceptor.Level.NONE);
        XCallManager.getInstance().setLoggingInterceptor(logging);
        XCallManager.getInstance().setDownloadInterceptor(new XDownloadInterceptor());
        // </HttpInterceptor>
    }

    public static XApp getInstance() {
        return instance;
    }

    /**
     * cached data
     */
    private CUserBean cUserBean;

    public void clearCachedUser() {
        // Deletes every stored user row before dropping the memory copy.
        clearData();
        cUserBean = null;
    }

    public CUserBean getCachedUser() {
        // The first call after start or after clearCachedUser queries the database; later calls
        // return the memory copy.
        if (cUserBean == null)
            cUserBean = CUserBeanDBService.getCachedUserBean();
        return cUserBean;
    }

    public void cacheUser(CUserBean cUserBean) {
        this.cUserBean = cUserBean;
        CUserBeanDBService.insertOrUpdate(cUserBean);
    }

    private void clearData() {
        CUserBeanDBService.deleteAll();
    }

    public void cacheUser(String key, String value) {
        // Uses the field directly, so a user must already be loaded through getCachedUser or
        // cacheUser, or this throws NullPointerException.
        cUserBean.update(key, value);
        CUserBeanDBService.insertOrUpdate(cUserBean);
    }

    /**
     * 系统通知内容
     */
    private SystemNoticeBean mSystemNoticeBean;

    public SystemNoticeBean getSystemNoticeBean() {
        return mSystemNoticeBean;
    }

    public void setSystemNoticeBean(SystemNoticeBean mSystemNoticeBean) {
        this.mSystemNoticeBean = mSystemNoticeBean;
    }

    /**
     * Created on the main thread when the application object is built and replaced in onCreate, so
     * posted work runs on the main looper.
     */
    private Handler handler = new Handler();

    public Handler getHandler() {
        // Recreates the handler if onTerminate cleared it.
        if (null == handler) {
            handler = new Handler();
        }
        return handler;
    }

    @Override
    public void onTerminate() {
        // Android does not call onTerminate on production devices, so this cleanup mostly runs on
        // emulators.
        instance = null;
        cUserBean = null;
        handler = null;
        super.onTerminate();
    }
}
