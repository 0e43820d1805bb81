package x.dating.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * All the file download interface.
 */
public interface XDownloadApi {

    /**
     * Downloads the file at the given URL.
     */
    @GET
    Call<ResponseBody> _cm_downloadFile(@Url String fileUrl);
}
