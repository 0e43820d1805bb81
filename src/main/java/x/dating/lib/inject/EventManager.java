package x.dating.lib.inject;

import android.view.View;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Binds the methods XInject finds under event annotations to their views.
 */
public class EventManager {

    private EventManager() {

    }

    /**
     * viewBean.value is the view id name. Views that are not found are skipped.
     */
    public static void addEventMethod(ViewFinder finder, ViewBean viewBean, Annotation annotation, Object handler, Method method) {
        View view = finder.findViewById((String) viewBean.value, viewBean.parentId);
        if (view == null) {
            return;
        }
        if (annotation instanceof XClick) {
            // A view has one click listener, so when several methods name the same view the last
            // binding wins. XInject scans a class before its superclass, and Android lists the
            // methods of one class by name; so on a device a superclass method wins, and within one
            // class the method whose name sorts last. The JVM lists methods in another order, so
            // that outcome is kept here explicitly.
            Method bound = finder.clickMethods.get(view);
            if (bound != null && bound.getDeclaringClass() == method.getDeclaringClass()
                    && bound.getName().compareTo(method.getName()) > 0) {
                return;
            }
            finder.clickMethods.put(view, method);
            view.setOnClickListener(new ClickListener(handler, method));
        }
    }

    private static class ClickListener implements View.OnClickListener {
        private final Object handler;
        private final Method method;

        ClickListener(Object handler, Method method) {
            this.handler = handler;
            this.method = method;
        }

        @Override
        public void onClick(View v) {
            try {
                method.invoke(handler, v);
            } catch (InvocationTargetException e) {
                // The handler's own exception is rethrown as if it had been thrown in onClick.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
