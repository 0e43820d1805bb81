// Stand-in for XXPermissions (com.hjq.permissions), a library no registry serves here.
// Written from this project's callers only; it is not the library's code.
package com.hjq.permissions;

import java.util.List;

/**
 * Result of XXPermissions.request(). onGranted gets the granted permissions and whether they are
 * all of the asked ones; onDenied gets the denied ones and whether any of them can no longer be
 * asked for in a dialog ("never ask again"), so the settings page is the only way left.
 */
public interface OnPermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);
}
