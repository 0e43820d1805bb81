/*
 * Retrofit callback base that turns the server's code field into app behaviour. onResponse sends a
 * body with code 20000 to onSuccess after checking the system settings version header, and any
 * other code to the error handling. That handling records the code per path in XCallManager, tries
 * an automatic login on token expiry, and sends account-state codes to the sign-in screen unless
 * the path is white-listed. A missing body or a transport failure becomes a network-offline error.
 * onFinish runs once after success, error and failure; subclasses implement onSuccess and override
 * the other hooks as needed.
 */
package x.dating.lib.http;

import android.os.Bundle;
import android.text.TextUtils;

import okhttp3.Headers;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import x.dating.api.manager.XCallManager;
import x.dating.api.response.XResp;
import x.dating.lib.R;
import x.dating.lib.afinal.ACache;
import x.dating.lib.app.ExitApplication;
import x.dating.lib.app.XApp;
import x.dating.lib.route.RouteX;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.PackageUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;

public abstract class XCallBack<T extends XResp> implements Callback<T> {

    public static final String HEAD_SYSTEM_SETTINGS_VERSION = "System-Settings-Version";
    public static final String CACHE_KEY_SYSTEM_SETTINGS_VERSION = "system_settings_version";

    public static final int REQUIRED_SUCCESSFUL = 20000;//请求接口成功
    public static final int ERROR_CODE_TOKEN_EXPIRE = 20003;//token过期
    public static final int ERROR_CODE_ACCOUNT_NOT_EXIST = 30001;//用户不存在
    public static final int ERROR_CODE_ACCOUNT_BLOCKED = 30004;//用户被封
    public static final int ERROR_CODE_ACCOUNT_REMOVED = 30005;//用户已注销
    public static final int ERROR_CODE_ACCOUNT_PASSWORD = 42003;//账号或密码错误
    public static final int ERROR_CODE_ACCOUNT_HOLD_BY_BLOCKED = 30012;//账号被对方拉黑
    public static final int ERROR_CODE_ACCOUNT_HOLD_BY_REPORTED = 30013;//账号被对方举报
    public static final int ERROR_CODE_REGISTER_WITH_VPN = 30015;//使用VPN注册

    /**
     * Only changes the handling of code 30005 on a path that is not white-listed: true opens
     * sign-in, false reports the error to the caller instead. The no-argument constructor sets
     * true.
     */
    private boolean checkUserRemoved;//是否检查用户已注销提示框



    public XCallBack(boolean checkUserRemoved) {
        this.checkUserRemoved = checkUserRemoved;
    }

    public XCallBack() {
        this.checkUserRemoved = true;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T t = response.body();
        // A null body is routed through onFailure, which already calls onFinish, so returning here
        // keeps onFinish to a single call.
        if (t == null) {
            onFailure(call, new Throwable("Unknown http parse error!"));
            return;
        } else {
            if (REQUIRED_SUCCESSFUL == t.getCode()) {//结果解析正常
                getSystemSettings(response.headers());//获取系统设置头信息，检查是否有新的系统设置版本
                onSuccess(call, t);
            } else {
                dillWithError(call, t);//处理错误
            }
        }
        onFinish(call);
    }

    //获取系统设置
    private void getSystemSettings(Headers headers) {
        ACache cache = ACache.get(XApp.getInstance(), PackageUtils.getPackageName());
        //检验系统设置版本是否更新
        String versionInCache = cache.getAsString(CACHE_KEY_SYSTEM_SETTINGS_VERSION);
        String versionInHead = headers.get(HEAD_SYSTEM_SETTINGS_VERSION);
        // Refetches when nothing is cached or the header differs from the cached value; a missing
        // header gives null, which is stored as the text "null".
        if (TextUtils.isEmpty(versionInCache) || !versionInCache.equals(versionInHead)) {
            cache.put(CACHE_KEY_SYSTEM_SETTINGS_VERSION, versionInHead + "");//保存新的版本号
            AppUtils.getSystemSettings();//拉取系统设置数据
        }
    }

    /**
     * Branches on the response code. Every code is first cached against the request path so later
     * calls can see which path last answered with which code.
     */
    private void dillWithError(Call<T> call, T t) {
        long code = t.getCode();

        XCallManager manager = XCallManager.getInstance();
        Request request = call.request();
        if (request != null && request.url() != null && !TextUtils.isEmpty(request.url().encodedPath())) {
            manager.cacheUrl(request.url().encodedPath(), code);
        }

        if (ERROR_CODE_TOKEN_EXPIRE == code) {
            // The call and this callback go to AppUtils.doLogin, whose result is handed to
            // onError(resp, call). The path is remembered as the last call so a following account
            // error on a white-listed path can be tied back to this expiry.
            onError(t, AppUtils.doLogin(call, this));//自动登录

            manager.setLastCallUrl(request.url().encodedPath());//记录最后请求的接口
        } else if (ERROR_CODE_ACCOUNT_PASSWORD == code//检测登录状态
                || ERROR_CODE_ACCOUNT_HOLD_BY_BLOCKED == code
                || ERROR_CODE_ACCOUNT_HOLD_BY_REPORTED == code
                || ERROR_CODE_ACCOUNT_BLOCKED == code
                || ERROR_CODE_ACCOUNT_REMOVED == code
                || ERROR_CODE_ACCOUNT_NOT_EXIST == code) {//用户不存在(30001),用户被封(30004),用户已注销(30005)
            if (request != null && request.url() != null && !TextUtils.isEmpty(request.url().encodedPath())) {
                String url = request.url().encodedPath();

                if (!XApiWL.getInstance().getWhiteList().contains(url)) {// 如果接口在白名单中则跳过自动跳转到登录
                    if (ERROR_CODE_ACCOUNT_REMOVED == code) {//已注销处理方式不一样
                        if (checkUserRemoved) {
                            openLogin(code);//跳转到登录页面提示用户已注销
                        } else {
                            onError(t);
                            onError(t, call);
                        }
                    } else {
                        openLogin(code);//跳转到登录页面
                    }
                } else {
                    //当上一次接口返回的状态码是20003时，就切换到登录
                    if (!TextUtils.isEmpty(manager.getLastCallUrl())) {
                        // On a white-listed path, an account error that follows a token expiry
                        // (the last recorded path answered 20003) still forces sign-in. It then
                        // clears the recorded codes and the last path so this fires only once.
                        if (manager.getCallUrlErrorCode(manager.getLastCallUrl()) == ERROR_CODE_TOKEN_EXPIRE) {
                            openLogin(code);
                            manager.clear();
                            manager.setLastCallUrl("");
                        } else {
                            onError(t);
                        }
                    } else {
                        onError(t);
                    }
                }
            } else {
                onError(t);
            }
        } else if (ERROR_CODE_REGISTER_WITH_VPN == code) {
            // The VPN-registration code shows the server message as a toast when there is one, and
            // reports through both onError overloads.
            if (!TextUtils.isEmpty(t.getMessage())) {
                XToast.textToast(t.getMessage());
            }
            onError(t);
            onError(t, call);
        } else {
            // Any other non-success code goes to onError alone.
            onError(t);
        }
    }

    /**
     * Closes the tracked activities through ExitApplication, then opens sign-in with the error
     * code under extra_error_code.
     */
    private void openLogin(long errorCode) {
        ExitApplication.getInstance().exit();

        Bundle bundle = new Bundle();
        bundle.putLong("extra_error_code", errorCode);
        int flags = 0x10000000;
        RouteX.getInstance().make(XApp.getInstance()).build("SignInActivity").with(bundle).flags(flags).navigation();
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        // Failures report code -1 with the localized offline message; the throwable itself is not
        // passed to onError.
        onError(new XResp(-1, XVUtils.getString(R.string.tips_network_offline)));//网络不通
        onFinish(call);
    }

    public abstract void onSuccess(Call<T> call, T t);

    /**
     * Default no-op hooks; subclasses override only the ones they need.
     */
    public void onError(XResp resp) {}

    public void onFinish(Call<T> call) {}

    public void onError(XResp resp, Call<T> call) {}

}
