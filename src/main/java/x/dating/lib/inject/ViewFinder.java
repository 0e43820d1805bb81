package x.dating.lib.inject;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceGroup;
import android.text.TextUtils;
import android.view.View;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import x.dating.lib.app.XApp;

/**
 * Finds views by id name inside a view or an activity. One finder serves one injection pass.
 */
public class ViewFinder {

    private View view;
    private Activity activity;

    /**
     * Methods already bound as click handlers in this pass, by view. Used by EventManager.
     */
    final Map<View, Method> clickMethods = new HashMap<>();

    public ViewFinder(View view) {
        this.view = view;
    }

    public ViewFinder(Activity activity) {
        this.activity = activity;
    }

    /**
     * A preference group holds no views, so this finder finds none.
     */
    public ViewFinder(PreferenceGroup preferenceGroup) {
    }

    /**
     * Returns null when a name does not resolve or when the parent is not found.
     */
    public View findViewById(String idName, String parentIdName) {
        if (!TextUtils.isEmpty(parentIdName)) {
            View parent = findViewById(getId(parentIdName));
            int id = getId(idName);
            return parent == null || id <= 0 ? null : parent.findViewById(id);
        }
        return findViewById(getId(idName));
    }

    private View findViewById(int id) {
        if (id <= 0) {
            return null;
        }
        if (view != null) {
            return view.findViewById(id);
        }
        if (activity != null) {
            return activity.findViewById(id);
        }
        return null;
    }

    /**
     * Same order as the layout lookup in XInject: the name as given, then with the PreManager
     * prefix. 0 when neither matches.
     */
    private int getId(String idName) {
        if (TextUtils.isEmpty(idName)) {
            return 0;
        }
        Context context = XApp.getInstance();
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        if (id <= 0) {
            String layoutPre = PreManager.getInstance().getLayoutPre();
            if (!TextUtils.isEmpty(layoutPre) && !idName.startsWith(layoutPre)) {
                id = context.getResources().getIdentifier(layoutPre + idName, "id", context.getPackageName());
            }
        }
        return id;
    }
}
