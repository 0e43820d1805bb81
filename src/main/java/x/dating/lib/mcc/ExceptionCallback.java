/*
 * Abstract callback with separate handlers for I/O and JSON parsing failures, each given the
 * caught exception.
 */
package x.dating.lib.mcc;

import java.io.IOException;

import org.json.JSONException;

/**
 * <p>
 * 异常回调
 * </p>
 */

public abstract class ExceptionCallback {
    public abstract void onIOException(IOException e);
    public abstract void onJSONException(JSONException e);
}
