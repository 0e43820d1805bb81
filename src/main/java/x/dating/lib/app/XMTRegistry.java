/*
 * Fresco memory trim registry that trims each trimmable once at registration, as for low memory in
 * the foreground, and logs it. It keeps no reference, and unregistering does nothing.
 */
package x.dating.lib.app;

import android.util.Log;

import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;

public class XMTRegistry implements MemoryTrimmableRegistry {
    @Override
    public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
        trimmable.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
        Log.d("MemTrim", "registerMemoryTrimmable size: " + trimmable);
    }

    @Override
    public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {

    }
}
