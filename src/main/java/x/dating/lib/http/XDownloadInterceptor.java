/*
 * Redirects each request to the image storage host named in the cached system settings, keeping
 * its path and query. Until settings are cached, requests go out with their URL unchanged.
 */
package x.dating.lib.http;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import x.dating.api.model.ImageSeverBean;
import x.dating.api.model.SystemSettingsBean;
import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XApp;
import x.dating.lib.utils.PackageUtils;

public class XDownloadInterceptor implements Interceptor {


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        HttpUrl oldRequestUrl = request.url();
        Request.Builder newRequestBuilder = request.newBuilder();

        ACache aCache = ACache.get(XApp.getInstance(), PackageUtils.getPackageName());
        String systemSettingCacheStr = aCache.getAsString("cache_system_settings");
        if(!TextUtils.isEmpty(systemSettingCacheStr)){
            // The cached JSON is parsed again on every request; its image server bucket and region
            // build a host of the form bucket.s3.region.amazonaws.com.
            SystemSettingsBean systemSettingsBean = new Gson().fromJson(systemSettingCacheStr,SystemSettingsBean.class);
            ImageSeverBean imageSeverBean = systemSettingsBean.getImageServer();

            HttpUrl targetUrl = HttpUrl.parse("https://"+ imageSeverBean.getBucket() +".s3."+ imageSeverBean.getRegion() +".amazonaws.com/");
            // Only scheme, host and port are swapped, so the path, query and fragment of the
            // original URL remain; the https base gives port 443.
            return chain.proceed(newRequestBuilder.url(oldRequestUrl.newBuilder().scheme(targetUrl.scheme()).host(targetUrl.host()).port(targetUrl.port()).build()).build());
        }else {
            return chain.proceed(newRequestBuilder.url(oldRequestUrl).build());
        }

    }
}
