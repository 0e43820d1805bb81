/*
 * Lets an implementation build the outgoing request builder, including its headers, from an OkHttp
 * interceptor chain.
 */
package x.dating.api.manager;

import okhttp3.Interceptor;
import okhttp3.Request;

public interface ApiManager {
    Request.Builder makeHead(Interceptor.Chain chain);
}
