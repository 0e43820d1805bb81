/*
 * Wires an object to its layout and views through annotations. injectObject first applies class
 * annotations, calling the object's public setHasToolBar and setContentLayout methods
 * reflectively. Then, when a ViewFinder is given, it walks the class and its superclasses to
 * assign views to XView fields and to register with EventManager the methods whose annotations
 * carry EventBase. The inject overloads only choose what the ViewFinder searches; inject(Object)
 * has no finder and so applies the class annotations alone. Layout names are resolved in the
 * application context's package, optionally with the PreManager prefix.
 */
package x.dating.lib.inject;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import x.dating.lib.app.XActivity;
import x.dating.lib.app.XApp;
import x.dating.lib.app.XFragment;

public class XInject {

    private static XInject instance;

    /**
     * Taken from XApp when the singleton is first built, and kept for every later resource lookup.
     */
    private Context mContext;

    private XInject() {

        mContext = XApp.getInstance();
    }

    public static XInject getInstance() {

        if (instance == null) {

            instance = new XInject();
        }

        return instance;
    }

    public void inject(View view) {
        injectObject(view, new ViewFinder(view));
    }

    public void inject(Activity activity) {
        injectObject(activity, new ViewFinder(activity));
    }

    public void inject(PreferenceActivity activity) {
        injectObject(activity, new ViewFinder(activity));
    }

    public void inject(Object handler, View view) {
        injectObject(handler, new ViewFinder(view));
    }

    public void inject(Object handler) {
        injectObject(handler, null);
    }

    public void inject(Object handler, Activity activity) {
        injectObject(handler, new ViewFinder(activity));
    }

    public void inject(Object handler, PreferenceGroup obj) {
        injectObject(handler, new ViewFinder(obj));
    }

    public void inject(Object handler, PreferenceActivity obj) {
        injectObject(handler, new ViewFinder(obj));
    }

    private void injectObject(Object handler, ViewFinder finder) {
        Class<?> handlerClass = handler.getClass();
        BindToolBar toolBar = handlerClass.getAnnotation(BindToolBar.class);
        if (toolBar != null) {
            try {
                // getMethod only finds public methods, including inherited ones; if none exists,
                // the exception is printed and the rest of injection still runs.
                Method method = handlerClass.getMethod(
                        "setHasToolBar", boolean.class);
                method.invoke(handler, toolBar.hasToolBar());
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        XLyt lytLyt = handlerClass.getAnnotation(XLyt.class);
        if (lytLyt != null) {
            try {
                Method setHasToolBarMethod = handlerClass.getMethod(
                        "setHasToolBar", boolean.class);
                // Runs after the BindToolBar step, so when both annotations are present the XLyt
                // value is the one left in place.
                setHasToolBarMethod.invoke(handler, lytLyt.hasToolBar());
                Method method = handlerClass.getMethod(
                        "setContentLayout", int.class);
                Resources resources = mContext.getResources();
                String lyt = lytLyt.lyt();
                // getIdentifier returns 0 when no resource has that name, and then the prefixed
                // name is tried. For example, lyt main with prefix x_ becomes x_main, while a name
                // already starting with the prefix is looked up unchanged.
                int layoutId = resources.getIdentifier(lyt, "layout", mContext.getPackageName());
                if (layoutId <= 0) {
                    String layoutPre = PreManager.getInstance().getLayoutPre();
                    String  layoutName = lyt;
                    if (!TextUtils.isEmpty(lyt) && !TextUtils.isEmpty(layoutPre)) {
                        if (!lyt.startsWith(layoutPre)) {
                            layoutName = layoutPre + lyt;
                        }
                    }
                    layoutId = resources.getIdentifier(layoutName, "layout", mContext.getPackageName());
                }
                // If neither name resolves, setContentLayout is not called at all.
                if (layoutId > 0) {
                    method.invoke(handler, layoutId);
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        if (finder != null) {
            initFieldsAndMethod(handlerClass, handler, finder);
        }
    }

    /**
     * Processes the given class before its superclasses, stopping at Object or at the framework
     * base classes below, whose own declared members are never scanned.
     */
    public void initFieldsAndMethod(Class<?> handlerType, Object handler, ViewFinder finder) {

        if (handlerType == null || handlerType == Object.class) {
            return;
        }

        if (handlerType == XActivity.class || handlerType == Activity.class) {
            return;
        }

        if (handlerType == XFragment.class || handlerType == Fragment.class
                || handlerType == android.app.Fragment.class) {
            return;
        }

        if (handlerType == ViewGroup.class) {
            return;
        }

        initFields(handlerType.getDeclaredFields(), handler, finder);
        initMethod(handlerType.getDeclaredMethods(), handler, finder);


        initFieldsAndMethod(handlerType.getSuperclass(), handler, finder);
    }

    /**
     * The field name is the id when XView.id is empty. The id and parentId are passed to the
     * finder as strings, and a field is assigned only when a view comes back.
     */
    private void initFields(Field[] fields, Object handler, ViewFinder finder) {

        if (fields != null && fields.length > 0) {
            for (Field field : fields) {

                XView xview = field.getAnnotation(XView.class);
                if (xview == null) {
                    continue;
                }

                try {
                    String idStr = xview.id();
                    if (idStr.equals("")) {
                        idStr = field.getName();
                    }
                    View view = finder.findViewById(idStr, xview.parentId());
                    if (view != null) {
                        field.setAccessible(true);
                        field.set(handler, view);
                    }

                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Only annotations whose type is itself annotated with EventBase count; such a type must
     * declare ids and may declare parentIds, both read reflectively as arrays.
     */
    private void initMethod(Method[] methods, Object handler, ViewFinder finder) {

        for (Method method : methods) {
            Annotation[] annotations = method.getDeclaredAnnotations();
            if (annotations == null || annotations.length <= 0) {
                continue;
            }

            for (Annotation annotation : annotations) {

                Class<? extends Annotation> annoClazz = annotation.annotationType();
                EventBase eventBase = annoClazz.getAnnotation(EventBase.class);
                if (eventBase == null) {
                    continue;
                }
                // Allows non-public handler methods to be reached through reflection.
                method.setAccessible(true);
                try {
                    Method mtIds = annoClazz.getDeclaredMethod("ids");
                    Method mtParentIds = null;
                    // A missing parentIds method is printed and treated as an empty list.
                    try {
                        mtParentIds = annoClazz.getDeclaredMethod("parentIds");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    Object objIds = mtIds.invoke(annotation);
                    Object objParentIds = mtParentIds == null ? null : mtParentIds.invoke(annotation);
                    int pLength = objParentIds == null ? 0 : Array.getLength(objParentIds);
                    int length = Array.getLength(objIds);
                    for (int i = 0; i < length; i++) {
                        ViewBean viewBean = new ViewBean();
                        viewBean.value = Array.get(objIds, i);
                        // ids and parentIds pair by index, and ids beyond the parentIds length get
                        // an empty parent; e.g. ids {a, b} with parentIds {p} give (a, p) and (b,
                        // empty).
                        viewBean.parentId = pLength > i ? (String) Array.get(objParentIds, i) : "";
                        EventManager.addEventMethod(finder, viewBean, annotation, handler, method);
                    }


                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
