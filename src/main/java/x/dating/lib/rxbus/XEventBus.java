/*
 * An RxBus Bus singleton that delivers every posted event on the main thread. It also records
 * which objects are registered, so callers can check before registering or unregistering.
 */
package x.dating.lib.rxbus;

import android.os.Handler;
import android.os.Looper;

import com.hwangjr.rxbus.Bus;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class XEventBus extends Bus{
    private static volatile XEventBus mInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // Bus cannot tell whether an object is registered, so registrations are tracked here. Bus
    // itself holds registered objects until they are unregistered.
    private final Set<Object> mRegistered = Collections.synchronizedSet(new HashSet<Object>());

    private XEventBus() {
    }

    public static XEventBus getInstance() {
        if (mInstance == null) {
            synchronized (XEventBus.class) {
                if (mInstance == null) {
                    mInstance = new XEventBus();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void post(final Object event) {
        // On the main thread the event is delivered at once; from any other thread it is queued to
        // the main looper and delivered after post returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // XEventBus.super reaches Bus.post; a plain post call here would run back
                    // through this override.
                    XEventBus.super.post(event);
                }
            });
        }
    }

    public boolean isRegistered(Object host) {
        return mRegistered.contains(host);
    }

    @Override
    public void register(Object obj) {
        // The object is recorded only after super.register returns, so a registration that throws
        // is never recorded.
        super.register(obj);
        mRegistered.add(obj);
    }

    @Override
    public void unregister(Object obj) {
        super.unregister(obj);
        mRegistered.remove(obj);
    }
}
