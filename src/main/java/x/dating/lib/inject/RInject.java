/*
 * Fills int fields marked with XResource with resource ids looked up by name, covering the
 * handler's class and each superclass in turn. The name comes from the annotation or from the
 * field name. It is tried with the PreManager prefix and a language suffix, then falls back to the
 * plain name. A field is set only when an id is found.
 */
package x.dating.lib.inject;

import android.text.TextUtils;

import java.lang.reflect.Field;

import x.dating.lib.app.XApp;
import x.dating.lib.utils.StringUtils;
import x.dating.lib.utils.XVUtils;

public class RInject {

    private static RInject mBindResUtils;

    private RInject() {

    }

    public static RInject getInstance() {

        if (mBindResUtils == null) {

            mBindResUtils = new RInject();
        }

        return mBindResUtils;
    }

    public void inject(Object handler) {
        Class<?> handlerClass = handler.getClass();
        if (handlerClass != null) {
            initResMethod(handlerClass, handlerClass.getDeclaredFields(), handler);
        }
    }


    private void initResMethod(Class<?> handlerClass, Field[] fields, Object handler) {

        if (fields != null && fields.length > 0) {
            for (Field field : fields) {

                XResource xResource = field.getAnnotation(XResource.class);
                if (xResource == null) {
                    continue;
                }

                try {
                    String resName = null;
                    // An empty name means the name is built from the field name through
                    // StringUtils.splitByUpperCase.
                    if (xResource.name().equals("")) {

                        resName = StringUtils.splitByUpperCase(field.getName());
                    } else {
                        resName = xResource.name();
                    }

                    String layoutPre = PreManager.getInstance().getLayoutPre();
                    String  layoutName = "";
                    // layoutName stays empty unless both names are non-empty and resName does not
                    // already start with the prefix.
                    if (!TextUtils.isEmpty(resName) && !TextUtils.isEmpty(layoutPre)) {
                        if (!resName.startsWith(layoutPre)) {
                            layoutName = layoutPre + resName;
                        }
                    }
                    // Lookup order, e.g. for name chat_item, prefix x_ and first locale language
                    // en: x_chat_item_en, x_chat_item, chat_item_en, then chat_item. Each later
                    // step runs only while the id is still not positive.
                    int resId = XVUtils.getResId(layoutName + "_" + XApp.getInstance().getResources().getConfiguration().getLocales().get(0).getLanguage().toLowerCase(), xResource.type());
                    if(resId<=0){
                        resId = XVUtils.getResId(layoutName, xResource.type());
                    }


                    if (resId <= 0) {
                        // The unprefixed name is tried with the locale suffix, then without it.
                        resId = getResIdByLocale(resName, xResource.type());
                    }
                    if (resId <= 0) {
                        resId = XVUtils.getResId(resName, xResource.type());
                    }
                    if (resId != -1) {
                        field.setAccessible(true);
                        field.set(handler, resId);
                    }

                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Recurses until getSuperclass returns null, so private fields declared in base classes
        // are filled too.
        Class<?> tempClazz = handlerClass.getSuperclass();
        if (tempClazz != null) {
            Field[] localFields = tempClazz.getDeclaredFields();
            initResMethod(tempClazz, localFields, handler);
        }
    }

    private int getResIdByLocale(String layoutName, String Key) {
        return XVUtils.getResId(layoutName + "_" + XApp.getInstance().getResources().getConfiguration().getLocales().get(0).getLanguage().toLowerCase(), Key);
    }

}
