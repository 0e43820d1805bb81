/*
 * Reads facts about the running app from PackageManager and ActivityManager: version name and
 * code, display label, the current process name and the package name. It also turns an implicit
 * service intent into an explicit one. Lookup failures are caught, and each method returns a
 * default instead of throwing.
 */
package x.dating.lib.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import x.dating.lib.app.XApp;

public class PackageUtils {
    public static String getVersionName() {
        // "1.0" is returned only when the package lookup throws NameNotFoundException.
        String versionName = "1.0";
        PackageManager manager = XApp.getInstance().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(XApp.getInstance().getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getVersionCode() {
        int versionCode = 0;
        try {
            PackageManager manager = XApp.getInstance().getPackageManager();
            PackageInfo info = manager.getPackageInfo(XApp.getInstance().getPackageName(), 0);
            // Uses the int versionCode field, so the result is 0 only when the lookup fails.
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns a copy of the intent aimed at the single service that resolves it. The result is
     * null when no service matches or when more than one does, so callers must handle null.
     */
    public static Intent createExplicitFromImplicitIntent(Intent implicitIntent) {
        PackageManager pm = XApp.getInstance().getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        if (resolveInfo != null && resolveInfo.size() == 1) {
            ResolveInfo serviceInfo = resolveInfo.get(0);
            String packageName = serviceInfo.serviceInfo.packageName;
            String className = serviceInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);
            Intent explicitIntent = new Intent(implicitIntent);
            explicitIntent.setComponent(component);
            return explicitIntent;
        }
        return null;
    }

    public static String getAppLabel() {
        String appName;
        try {
            PackageManager pm = XApp.getInstance().getPackageManager();
            String packageName = XApp.getInstance().getPackageName();
            // A null manager or package name gives null, the same result as a failed lookup.
            if (pm == null || packageName == null) {
                return null;
            }
            PackageInfo p = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            appName = pm.getApplicationLabel(p.applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            appName = null;
            e.printStackTrace();
        }

        return appName;
    }

    /**
     * Finds this process's name by matching its pid in the running-process list; the result is
     * null when no entry matches.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses())
        {
            if (appProcess.pid == pid)
            {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Returns the package name that PackageManager reports for this app, or "" if the lookup
     * throws for any reason. Callers use the result as a cache and channel name, so an empty
     * string then becomes that name.
     */
    public static synchronized String getPackageName() {
        try {
            PackageManager packageManager = XApp.getInstance().getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(XApp.getInstance().getPackageName(), 0);
            return packInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
