/*
 * Provides one shared Retrofit service for downloading files by absolute URL. getClient lazily
 * builds the XDownloadApi proxy under double-checked locking. createHttpService attaches
 * XCallManager's download interceptor to the shared OkHttp builder, which carries fixed timeouts.
 * downloadFile hands back an unexecuted Call for the raw response body.
 */
package x.dating.api;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import x.dating.api.manager.XCallManager;

/**
 * Retrofit client for file downloads.
 */
public class XDownload {

    /**
     * volatile lets threads that skip the lock see a fully built proxy.
     */
    private static volatile XDownloadApi apiService;
    private static final int DEFAULT_CONNECT_TIMEOUT = 15;
    private static final int DEFAULT_READ_TIMEOUT = 30;
    private static final int DEFAULT_WRITE_TIMEOUT = 15;

    /**
     * Timeouts are 15s connect, 30s read, 15s write; editing these public builders after the first
     * getClient has no effect.
     */
    public static OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
            .connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS);
    public static Retrofit.Builder builder = new Retrofit.Builder()
            .baseUrl("https://downloads.example/")
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create());

    public static XDownloadApi getClient() {
        if (apiService == null) {
            synchronized (XDownloadApi.class) {
                if (apiService == null) {
                    apiService = createHttpService(XDownloadApi.class, builder);
                }
            }
        }
        return apiService;
    }

    public static <S> S createHttpService(Class<S> serviceClass,
                                          Retrofit.Builder builder) {
        Interceptor interceptor = XCallManager.getInstance().getDownloadInterceptor();
        // This adds to the shared static builder, so each call registers one more interceptor.
        httpClient.addInterceptor(interceptor);
        Retrofit retrofit = builder.client(httpClient.build()).build();
        return retrofit.create(serviceClass);
    }

    /**
     * Call the file download interface
     */
    public static Call<ResponseBody> downloadFile(String fileUrl) {
        // The caller must execute or enqueue the Call and close the ResponseBody.
        return getClient()._cm_downloadFile(fileUrl);
    }
}
