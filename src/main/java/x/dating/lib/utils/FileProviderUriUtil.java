/*
 * Builds Uris for local files that are handed to other apps through Intents. On API 24 (N) and
 * above it produces FileProvider content Uris under the authority of the package name plus
 * ".fileProvider" and adds a read grant flag, plus write when asked. Below that it uses plain file
 * Uris with no flags. grantPermissions additionally grants the Uri to each package that can handle
 * the intent.
 */
package x.dating.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

import x.dating.lib.app.XApp;

public class FileProviderUriUtil {

    public static final String getFileProviderName() {
        String name = "content://" + XApp.getInstance().getPackageName() + ".fileProvider";
        return name;
    }

    public static Uri getUriForFile(Context context, File file) {
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = getUriForFile24(context, file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    /**
     * Like getUriForFile, but also marks the intent with read permission on API 24 and above;
     * write access is never added here.
     */
    public static Uri getUriForFileWithIntent(Context context, Intent intent, File file) {
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = getUriForFile24(context, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    /**
     * The package name comes from the application instance, not from the passed context.
     * FileProvider.getUriForFile throws IllegalArgumentException when the file lies outside the
     * paths configured for that authority.
     */
    private static Uri getUriForFile24(Context context, File file) {
        Uri fileUri = FileProvider.getUriForFile(context,
                XApp.getInstance().getPackageName() + ".fileProvider",
                file);
        return fileUri;
    }

    /**
     * Sets data and MIME type in one call, because setData and setType each clear the other. Write
     * permission is added only when writeAble is true, and only on API 24 and above.
     */
    public static void setIntentDataAndType(Context context, Intent intent, String type, File file, boolean writeAble) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(getUriForFile(context, file), type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writeAble) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            intent.setDataAndType(Uri.fromFile(file), type);
        }

    }

    /**
     * Sets only the data Uri, which clears any type already on the intent. Flags follow the same
     * API-level rule as setIntentDataAndType.
     */
    public static void setIntentData(Context context, Intent intent, File file, boolean writeAble) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setData(getUriForFile(context, file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writeAble) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            intent.setData(Uri.fromFile(file));
        }

    }

    /**
     * Queries matching activities after the flags are added, so the intent's action, data and type
     * should already be set. Each matching package then receives an explicit grant for fileUri
     * with the same read or read-write flag.
     */
    public static void grantPermissions(Context context, Intent intent, Uri fileUri, boolean writeAble) {
        int flag = Intent.FLAG_GRANT_READ_URI_PERMISSION;
        if (writeAble) {
            flag |= Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        }
        intent.addFlags(flag);

        List<ResolveInfo> resInfoList = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, fileUri, flag);
        }
    }


}
