/*
 * Builds the outgoing request headers for an OkHttp interceptor. makeHead takes the chain's
 * current request, strips earlier copies of the app headers, then adds token, client, version,
 * random string, timestamp, language and signed-path headers, and returns the builder for the
 * caller to build and proceed with. Paths missing from the XApiWL white list need a cached user
 * token; without one the splash route is opened, and the builder is still returned, with no token
 * header. The user agent is composed from the app name, version and device fields.
 */
package x.dating.lib.http;

import android.os.Build;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.TimeZone;

import okhttp3.Interceptor;
import okhttp3.Request;

import x.dating.lib.R;
import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XApp;
import x.dating.lib.crypt.Base64;
import x.dating.lib.crypt.DesUtils;
import x.dating.lib.model.CUserBean;
import x.dating.lib.route.RouteX;
import x.dating.lib.utils.PackageUtils;
import x.dating.lib.utils.XVUtils;

public class HttpUtils {
    private static volatile HttpUtils mInstance;

    private static final String HEAD_LOCAL_LANGUAGE = "App-Local-Language";
    private static final String HEAD_AUTHORIZED = "App-Authorized";

    private static final String HEAD_CLIENT = "App-Client";
    private static final String HEAD_USER_AGENT = "App-User-Agent";
    private static final String HEAD_RANDOM = "App-Random-Str";
    private static final String HEAD_VERSION = "App-Version";
    private static final String HEAD_BUILD_NUMBER = "App-Build";

    private static final String HEAD_API_SECURITY = "App-Api-Security";
    private static final String HEADER_TEMPLATE = "App-Template";
    private static final String HEADER_AUTHORIZATION = "Access-Token";

    /**
     * Double-checked lazy singleton; the volatile field makes an instance created by one thread
     * visible to others before the second null check.
     */
    public static HttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (HttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new HttpUtils();
                }
            }
        }
        return mInstance;
    }

    public Request.Builder makeHead(Interceptor.Chain chain) {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        // addHeader appends rather than replaces, so removing these first keeps a retried or
        // re-intercepted request at one value per header instead of duplicates.
        builder.removeHeader("Access-Token");
        builder.removeHeader("App-Template");
        builder.removeHeader("App-User-Agent");
        builder.removeHeader("App-Version");
        builder.removeHeader("App-Build");

        builder.removeHeader("App-Client");
        builder.removeHeader("App-Random-Str");
        builder.removeHeader("App-Authorized");
        builder.removeHeader("App-Api-Security");


        // The encoded path, with no host or query string, is the key both for the white-list
        // lookup and for the signature header below.
        String url = request.url().encodedPath();

        // White-listed paths are sent without a token and never trigger the splash redirect; the
        // match is exact, so entries must carry the leading slash that XApiWL adds.
        if(!XApiWL.getInstance().getWhiteList().contains(url)) {
            CUserBean userBean = XApp.getInstance().getCachedUser();
            if (userBean != null && !TextUtils.isEmpty(userBean.getToken())) {
                builder.addHeader(HEADER_AUTHORIZATION, userBean.getToken());
            }else{
                openSplash();//如果为空则跳转到闪屏页
            }
        }


        builder.addHeader(HEADER_TEMPLATE, "christian");
        builder.addHeader(HEAD_USER_AGENT, getUserAgent());
        builder.addHeader(HEAD_CLIENT, "Android");
        // The version is "name(code)": a version name 2.1 and code 35 give "2.1(35)", while the
        // build header carries only "35".
        builder.addHeader(HEAD_VERSION, PackageUtils.getVersionName() + "(" + PackageUtils.getVersionCode() + ")");
        builder.addHeader(HEAD_BUILD_NUMBER, "" + PackageUtils.getVersionCode());

        // An optional random string kept in the app's ACache under cache_app_random; the header is
        // left out when nothing is cached.
        String randomStr = ACache.get(XApp.getInstance(), PackageUtils.getPackageName()).getAsString("cache_app_random");
        if (!TextUtils.isEmpty(randomStr)) {
            builder.addHeader(HEAD_RANDOM, randomStr);
        }

        // Calendar.getTimeInMillis is epoch milliseconds whatever the time zone, so the header is
        // the Base64 of the current millisecond count written as decimal text.
        TimeZone timeZone = TimeZone.getTimeZone("America/New_York");
        Calendar calendar = Calendar.getInstance(timeZone);

        builder.addHeader(HEAD_AUTHORIZED, Base64.encode((calendar.getTimeInMillis() + "").getBytes()));

        // Uses the first locale of the current configuration, as a lower-cased language code such
        // as "en".
        builder.addHeader(HEAD_LOCAL_LANGUAGE, XApp.getInstance().getResources().getConfiguration().getLocales().get(0).getLanguage().toLowerCase());
        // The signature is the DES encryption of the path joined to the current epoch milliseconds
        // by '&', tying the header to both path and send time.
        builder.addHeader(HEAD_API_SECURITY, DesUtils.encrypt(url + "&" + System.currentTimeMillis(), "YOUR_API_SECURITY_KEY"));

        return builder;
    }

    /**
     * Opens the splash route from the application context; reached when a protected path has no
     * cached token.
     */
    private void openSplash(){
        int flags = 0x10000000;
        RouteX.getInstance().make(XApp.getInstance()).build("SplashActivity").flags(flags).navigation();
    }

    /**
     * Produces text such as "AppName/2.1(35)(Pixel;Android 13;Android)" from the app name,
     * version, device model and OS release.
     */
    private String getUserAgent() {
        StringBuilder sb = new StringBuilder();

        sb.append(XVUtils.getString(R.string.app_name))
                .append("/")
                .append(PackageUtils.getVersionName() + "(" + PackageUtils.getVersionCode() + ")")
                .append("(")
                .append(Build.MODEL)
                .append(";")
                .append("Android " + Build.VERSION.RELEASE)
                .append(";")
                .append("Android")
                .append(")");

        // Newlines become spaces because OkHttp rejects control characters in header values.
        return sb.toString().replaceAll("\n", " ");

    }
}
