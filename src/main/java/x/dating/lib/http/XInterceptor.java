package x.dating.lib.http;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Added to every API client. It puts the app's headers on each request (HttpUtils.makeHead) and
 * logs the traffic at the chosen level.
 */
public class XInterceptor implements Interceptor {
    private static final String TAG = "XInterceptor";

    public enum Level {
        // No logging.
        NONE,
        // Request line, response code and time.
        BASIC,
        // BASIC plus the headers.
        HEADERS,
        // HEADERS plus the bodies.
        BODY
    }

    private volatile Level level = Level.NONE;

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = HttpUtils.getInstance().makeHead(chain).build();
        Level level = this.level;
        if (level == Level.NONE) {
            return chain.proceed(request);
        }

        boolean logHeaders = level == Level.HEADERS || level == Level.BODY;
        boolean logBody = level == Level.BODY;

        Log.d(TAG, "--> " + request.method() + " " + request.url());
        if (logHeaders) {
            Log.d(TAG, request.headers().toString());
        }
        if (logBody && request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            Log.d(TAG, buffer.readUtf8());
        }

        long startNs = System.nanoTime();
        Response response = chain.proceed(request);
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        Log.d(TAG, "<-- " + response.code() + " " + response.request().url() + " (" + tookMs + "ms)");
        if (logHeaders) {
            Log.d(TAG, response.headers().toString());
        }
        if (logBody && response.body() != null) {
            // peekBody copies the body, so the caller can still read the original.
            Log.d(TAG, response.peekBody(Long.MAX_VALUE).string());
        }
        return response;
    }
}
