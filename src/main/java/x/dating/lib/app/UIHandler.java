/*
 * Handler that holds its target weakly so queued messages don't keep it alive; getRef returns null
 * once it is collected.
 */
package x.dating.lib.app;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class UIHandler<T> extends Handler {
    protected WeakReference<T> ref;

    public UIHandler(T activity) {
        ref = new WeakReference<T>(activity);
    }

    public T getRef() {
        if (ref != null) {
            return ref.get();
        }
        return null;
    }
}
