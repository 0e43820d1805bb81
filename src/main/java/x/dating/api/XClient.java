/*
 * Builds lazily cached Retrofit service proxies for the app's backend and wraps each endpoint in a
 * static method that turns plain arguments into a request. Most wrappers follow the same path: put
 * arguments that are non-empty or in range into a HashMap under "_cm_"-prefixed keys, choose the
 * debug or normal service by isDebug, and return the Call without running it. Both services are
 * created once, with double-checked locking, through createHttpService, which shares the static
 * OkHttpClient.Builder and Retrofit.Builder. When isDebug is set, the built OkHttpClient is
 * rebuilt with a trust manager and hostname verifier that defer to the platform defaults. Callers
 * must execute or enqueue each returned Call themselves.
 */
package x.dating.api;

import android.text.TextUtils;
import android.util.Log;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;

import x.dating.api.factory.XConverterFactory;
import x.dating.api.manager.XCallManager;
import x.dating.api.model.FilterBean;
import x.dating.api.model.PhotoBean;
import x.dating.api.model.RegisterBean;
import x.dating.api.response.CanVerifyRes;
import x.dating.api.response.GetBlockUsersRes;
import x.dating.api.response.GetCanMessageRes;
import x.dating.api.response.GetCanRateRes;
import x.dating.api.response.GetConversationsRes;
import x.dating.api.response.GetLikesRes;
import x.dating.api.response.GetMessagesRes;
import x.dating.api.response.GetMomentRes;
import x.dating.api.response.GetMomentsNoticeRes;
import x.dating.api.response.GetMomentsOperRes;
import x.dating.api.response.GetMomentsRes;
import x.dating.api.response.GetNoticeRes;
import x.dating.api.response.GetPhotosRes;
import x.dating.api.response.GetProfileRes;
import x.dating.api.response.GetSearchRes;
import x.dating.api.response.GetSwipeListRes;
import x.dating.api.response.GetSystemSettingsRes;
import x.dating.api.response.GetUnreadMsgRes;
import x.dating.api.response.GetVisitorsRes;
import x.dating.api.response.IMTokenRes;
import x.dating.api.response.PostLoginRes;
import x.dating.api.response.PostMatchRes;
import x.dating.api.response.PostPhotoRes;
import x.dating.api.response.XResp;

/**
 * Has only static members, so every caller in the process shares the same two cached service
 * proxies, the same HTTP builder and the same isDebug switch.
 */
public class XClient {

    /**
     * The three timeouts are in seconds and are applied to httpClient when it is built. A slow
     * server therefore fails a call after 15 seconds of connecting or writing, or after 30 seconds
     * waiting for data.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 15;
    private static final int DEFAULT_READ_TIMEOUT = 30;
    private static final int DEFAULT_WRITE_TIMEOUT = 15;
    private static final int INT_FALSE = 0;

    /**
     * Both fields are volatile so the double-checked locking in getClient and getDebugClient
     * publishes a fully built proxy to other threads. Without volatile, a thread could see a
     * non-null reference before construction has finished.
     */
    private static volatile XApi apiService;
    private static volatile XApiDebug apiServiceDebug;

    /**
     * Public and mutable, and shared by both services. createHttpService adds an interceptor to
     * this builder itself rather than to a copy, so that interceptor stays on it for any later
     * build.
     */
    public static OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
            .connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS);

    /**
     * Read by every wrapper to choose between getDebugClient and getClient, and by
     * createHttpService to decide whether the platform-trust rebuild is applied. It starts as
     * false, so the normal service is used by default.
     */
    private static boolean isDebug = false;

    /**
     * Endpoint paths declared on XApi and XApiDebug resolve against this base URL, and
     * XConverterFactory turns request and response bodies into the typed response classes. Its
     * client is replaced on each createHttpService call before build, so each service gets the
     * client built for it.
     */
    public static Retrofit.Builder builder = new Retrofit.Builder()
            .baseUrl("https://www.api-host.example/")
            .addConverterFactory(XConverterFactory.create());

    /**
     * Returns the cached normal proxy. The unlocked first check skips locking once the proxy
     * exists. The second check inside the lock stops two threads that both saw null from building
     * it twice.
     */
    public static XApi getClient() {
        if (apiService == null) {
            synchronized (XApi.class) {
                if (apiService == null) {
                    apiService = createHttpService(XApi.class, builder);
                }
            }
        }
        return apiService;
    }

    /**
     * Same double-checked pattern as getClient, but it locks on XApiDebug.class and stores into
     * apiServiceDebug. The two services can therefore be created at the same time without waiting
     * on each other.
     */
    public static XApiDebug getDebugClient() {
        if (apiServiceDebug == null) {
            synchronized (XApiDebug.class) {
                if (apiServiceDebug == null) {
                    apiServiceDebug = createHttpService(XApiDebug.class, builder);
                }
            }
        }
        return apiServiceDebug;
    }

    /**
     * Adds XCallManager's logging interceptor to the shared builder first, so the client built
     * next includes it. It then builds the client, optionally rebuilds it for debug, and creates a
     * proxy that implements the given interface.
     */
    public static <S> S createHttpService(Class<S> service, Retrofit.Builder builder) {
        Interceptor logInterceptor = XCallManager.getInstance().getLoggingInterceptor();
        httpClient.addInterceptor(logInterceptor);
        OkHttpClient okHttpClient = httpClient.build();
        // Only in debug is the built client passed through getPlatformTrustSSLClient. If that
        // fails, the same client comes back unchanged.
        if (isDebug) {
            okHttpClient = getPlatformTrustSSLClient(okHttpClient);
        }
        // Sets the client on the shared Retrofit builder, builds a Retrofit instance and asks it
        // for a dynamic proxy of service. Each interface method then returns a Call bound to this
        // client.
        return builder.client(okHttpClient).build().create(service);
    }


    /**
     * Builds a copy of the given client whose TLS trust and hostname checks forward to the
     * platform defaults, and which logs each hostname it verifies. Any exception in this process
     * is swallowed, and the original client is returned instead.
     */
    public static OkHttpClient getPlatformTrustSSLClient(OkHttpClient okHttpClient) {
        try {
            // With a null KeyStore, the standard TrustManagerFactory falls back to the system's
            // default certificate store. The managers it yields therefore hold the platform's
            // trust anchors.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            // Takes the first manager and casts it. A missing or non-X509 manager throws, and that
            // exception lands in the catch below, so the caller gets the unmodified client back.
            final X509TrustManager platformTrust = (X509TrustManager) tmf.getTrustManagers()[0];
            // The existing client's verifier is captured before the client is rebuilt so that the
            // new verifier can hand its decision back to it.
            final HostnameVerifier platformVerifier = okHttpClient.hostnameVerifier();
            // Every method forwards straight to platformTrust, so a chain is accepted or rejected
            // exactly as the platform would. Any CertificateException reaches the TLS handshake
            // unchanged.
            X509TrustManager delegatingTrust = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    platformTrust.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    platformTrust.checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return platformTrust.getAcceptedIssuers();
                }
            };
            // Asks for an SSLContext under the "SSL" protocol name. It is initialised with no key
            // managers, so no client certificate is offered; only the delegating trust manager and
            // a fresh SecureRandom are used.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{delegatingTrust}, new SecureRandom());
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            // newBuilder starts from the given client's settings, so timeouts and interceptors
            // carry over. Only the socket factory and the verifier are replaced.
            OkHttpClient.Builder builder = okHttpClient.newBuilder();
            // OkHttp needs the trust manager that goes with the socket factory. Passing
            // delegatingTrust here keeps the two consistent.
            builder.sslSocketFactory(sslSocketFactory, delegatingTrust);
            // Logs each hostname at error level under the tag "verify", then returns whatever the
            // captured verifier decides, so hostname checks stay the same as before the rebuild.
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    Log.e("verify", hostname);
                    return platformVerifier.verify(hostname, session);
                }
            });
            okHttpClient = builder.build();
        } catch (Exception e) {

        }
        // Holds the rebuilt client only if every step above succeeded. Otherwise it is still the
        // argument passed in.
        return okHttpClient;
    }

    // system settings query
    public static Call<GetSystemSettingsRes> getSystemSettings() {
        // Takes no parameters. Like every wrapper here, it returns an unexecuted Call from
        // whichever service isDebug selects.
        if (isDebug) {
            return getDebugClient()._cm_getSystemSettings();
        }
        return getClient()._cm_getSystemSettings();
    }

    public static Call<GetCanRateRes> getCanRate() {
        if (isDebug) {
            return getDebugClient()._cm_canRate();
        }
        return getClient()._cm_canRate();
    }

    /**
     * Takes no parameters, so any context for the rating must come from the session that the
     * service's client carries.
     */
    public static Call<XResp> doRate() {
        if (isDebug) {
            return getDebugClient()._cm_doRate();
        }
        return getClient()._cm_doRate();
    }

    /**
     * An empty or null type leaves the map empty. The request is still built and sent without a
     * _cm_type key.
     */
    public static Call<XResp> addVisible(String type) {
        Map<String, Object> param = new HashMap<>();
        if (!TextUtils.isEmpty(type)) {
            param.put("_cm_type", type);
        }
        if (isDebug) {
            return getDebugClient()._cm_addVisible(param);
        }
        return getClient()._cm_addVisible(param);
    }

    public static Call<XResp> validateEmail(String email) {
        Map<String, Object> param = new HashMap<>();
        if (!TextUtils.isEmpty(email)) {
            param.put("_cm_email", email);
        }
        if (isDebug) {
            return getDebugClient()._cm_validateEmail(param);
        }
        return getClient()._cm_validateEmail(param);
    }

    /**
     * Copies the registration singleton's fields into the request map. It returns null when
     * RegisterBean.getInstance() has no instance, so callers must check for null before
     * enqueueing.
     */
    public static Call<PostLoginRes> register(String isUsedProxy, String howYouKnowUs) {
        RegisterBean registerBean = RegisterBean.getInstance();
        if (registerBean == null) {
            return null;
        }
        Map<String, Object> param = new HashMap<>();
        // Text fields are added only when non-empty. An unset field is therefore left out of the
        // request rather than sent as an empty string.
        if (!TextUtils.isEmpty(registerBean.getRandomStr())) {
            param.put("_cm_random_str", registerBean.getRandomStr());
        }
        if (!TextUtils.isEmpty(registerBean.getNickname())) {
            param.put("_cm_name", registerBean.getNickname());
        }
        // Numeric fields use greater than zero as "set". For example, an age of 0 sends no
        // _cm_age, while 25 sends _cm_age=25.
        if (registerBean.getAge() > 0) {
            param.put("_cm_age", registerBean.getAge());
        }
        if (!TextUtils.isEmpty(registerBean.getBirthday())) {
            param.put("_cm_birthday", registerBean.getBirthday());
        }
        if (registerBean.getGender() > 0) {
            param.put("_cm_gender", registerBean.getGender());
        }
        if (!TextUtils.isEmpty(registerBean.getFilterGender())) {
            param.put("_cm_filter_gender", registerBean.getFilterGender());
        }
        // The country code value is sent under the geo name id key. Region code and city id below
        // follow the same pairing with their own id keys.
        if (!TextUtils.isEmpty(registerBean.getCountryCode())) {
            param.put("_cm_country_geo_name_id", registerBean.getCountryCode());
        }
        if (!TextUtils.isEmpty(registerBean.getCountryName())) {
            param.put("_cm_country_name", registerBean.getCountryName());
        }
        if (!TextUtils.isEmpty(registerBean.getRegionCode())) {
            param.put("_cm_state_geo_name_id", registerBean.getRegionCode());
        }
        if (!TextUtils.isEmpty(registerBean.getRegionName())) {
            param.put("_cm_state_name", registerBean.getRegionName());
        }
        if (registerBean.getCityId() > 0) {
            param.put("_cm_city_geo_name_id", registerBean.getCityId());
        }
        if (!TextUtils.isEmpty(registerBean.getCityName())) {
            param.put("_cm_city_name", registerBean.getCityName());
        }
        // Latitude and longitude are checked one at a time here, so one can be sent without the
        // other. This differs from getMatched and getSearchList, which send coordinates only as a
        // pair.
        if (!TextUtils.isEmpty(registerBean.getLatitude())) {
            param.put("_cm_latitude", registerBean.getLatitude());
        }
        if (!TextUtils.isEmpty(registerBean.getLongitude())) {
            param.put("_cm_longitude", registerBean.getLongitude());
        }
        // With this check, a value of 0 sends nothing rather than an explicit zero, so only
        // positive values reach the server.
        if (registerBean.getIsLocationByGps() > 0) {
            param.put("_cm_is_location_from_gps", registerBean.getIsLocationByGps());
        }
        if (!TextUtils.isEmpty(registerBean.getSexuality())) {
            param.put("_cm_sexuality", registerBean.getSexuality());
        }
        if (registerBean.getRole() > 0) {
            param.put("_cm_role", registerBean.getRole());
        }
        if (!TextUtils.isEmpty(registerBean.getEmail())) {
            param.put("_cm_email", registerBean.getEmail());
        }
        if (!TextUtils.isEmpty(registerBean.getPassword())) {
            param.put("_cm_password", registerBean.getPassword());
        }
        if (!TextUtils.isEmpty(registerBean.getMusic())) {
            param.put("_cm_music", registerBean.getMusic());
        }
        if (!TextUtils.isEmpty(registerBean.getMovies())) {
            param.put("_cm_movies", registerBean.getMovies());
        }
        if (!TextUtils.isEmpty(registerBean.getSports())) {
            param.put("_cm_sports", registerBean.getSports());
        }
        if (!TextUtils.isEmpty(registerBean.getFoodAndDrink())) {
            param.put("_cm_food_and_drink", registerBean.getFoodAndDrink());
        }
        if (!TextUtils.isEmpty(registerBean.getPersonality())) {
            param.put("_cm_personality", registerBean.getPersonality());
        }
        if (!TextUtils.isEmpty(registerBean.getMainPhoto())) {
            param.put("_cm_main_photo", registerBean.getMainPhoto());
        }
        if (!TextUtils.isEmpty(registerBean.getReligion())) {
            param.put("_cm_religion", registerBean.getReligion());
        }
        if (!TextUtils.isEmpty(registerBean.getReligionIntroduce())) {
            param.put("_cm_religion_introduce", registerBean.getReligionIntroduce());
        }
        if (!TextUtils.isEmpty(registerBean.getReligionServiceCycle())) {
            param.put("_cm_religion_service_cycle", registerBean.getReligionServiceCycle());
        }
        if (!TextUtils.isEmpty(registerBean.getReligionBranch())) {
            param.put("_cm_religion_branch", registerBean.getReligionBranch());
        }
        if (!TextUtils.isEmpty(registerBean.getIntroduce())) {
            param.put("_cm_introduce", registerBean.getIntroduce());
        }
        if (registerBean.getOccupation() > 0) {
            param.put("_cm_occupation", registerBean.getOccupation());
        }
        // Unlike the bean fields, the proxy flag and the device time zone are always put in the
        // map, whatever their values.
        param.put("_cm_use_proxy", isUsedProxy);
        // Uses the ID of the device's default zone, such as "America/New_York", rather than an
        // offset, so the server receives the zone name.
        param.put("_cm_time_zone", TimeZone.getDefault().getID());
        if (!TextUtils.isEmpty(registerBean.getGpsRegion())) {
            param.put("_cm_gps_region", registerBean.getGpsRegion());
        }
        // The caller's answer goes under the _cm_register_at key, and only when it is non-empty.
        if (!TextUtils.isEmpty(howYouKnowUs)) {
            param.put("_cm_register_at", howYouKnowUs);
        }

        if (isDebug) {
            return getDebugClient()._cm_register(param);
        }
        return getClient()._cm_register(param);
    }

    /**
     * Passes the caller's map through unchanged, so the caller must supply the exact keys the
     * login endpoint expects.
     */
    public static Call<PostLoginRes> login(Map<String, Object> param) {
        if (isDebug) {
            return getDebugClient()._cm_login(param);
        } else {
            return getClient()._cm_login(param);
        }
    }

    /**
     * A null or empty token sends an empty map.
     */
    public static Call<XResp> refreshToken(String token) {
        Map<String, Object> param = new HashMap<>();
        if (!TextUtils.isEmpty(token)) {
            param.put("_cm_token", token);
        }
        if (isDebug) {
            return getDebugClient()._cm_refreshToken(param);
        } else {
            return getClient()._cm_refreshToken(param);
        }
    }

    public static Call<GetNoticeRes> getNotice() {
        Map<String, Object> param = new HashMap<>();
        // The sync flag is always sent as the string "1".
        param.put("_cm_is_sync_notice", "1");
        if (isDebug) {
            return getDebugClient()._cm_getNotice(param);
        } else {
            return getClient()._cm_getNotice(param);
        }
    }

    /**
     * profileId goes to the service as its own argument, separate from the map; only the optional
     * type goes into the map.
     */
    public static Call<GetProfileRes> getProfilesDetails(long profileId, String type) {
        Map<String, Object> param = new HashMap<>();
        if (!TextUtils.isEmpty(type)) {
            param.put("_cm_type", type);
        }
        if (isDebug) {
            return getDebugClient()._cm_getProfilesDetails(profileId, param);
        } else {
            return getClient()._cm_getProfilesDetails(profileId, param);
        }
    }

    /**
     * Passes "" as the type, which the isEmpty check treats as absent, so no _cm_type key is sent.
     */
    public static Call<GetProfileRes> getProfilesDetails(long profileId) {
        return getProfilesDetails(profileId, "");
    }

    /**
     * The id is a String here, unlike the long id in getProfilesDetails, and it is passed straight
     * through with no check.
     */
    public static Call<GetProfileRes> getProfilesBasic(String profileId) {
        if (isDebug) {
            return getDebugClient()._cm_getProfilesBasic(profileId);
        } else {
            return getClient()._cm_getProfilesBasic(profileId);
        }
    }

    /**
     * Builds a one-entry map only when both key and value are non-empty, otherwise an empty map is
     * still sent. The key is used exactly as given, with no prefix added.
     */
    public static Call<XResp> updateProfiles(String key, String value) {
        Map<String, Object> param = new HashMap<>();
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            param.put(key, value);
        }
        return updateProfiles(param);
    }

    /**
     * Both single-field updates and caller-built maps end up here, so this is the one place that
     * chooses the service.
     */
    public static Call<XResp> updateProfiles(Map<String, Object> param) {
        if (isDebug) {
            return getDebugClient()._cm_updateProfiles(param);
        } else {
            return getClient()._cm_updateProfiles(param);
        }
    }

    /**
     * The caller's map is forwarded unchanged.
     */
    public static Call<XResp> updateEmail(Map<String, Object> param) {
        if (isDebug) {
            return getDebugClient()._cm_updateEmail(param);
        } else {
            return getClient()._cm_updateEmail(param);
        }
    }

    /**
     * photoBean is dereferenced without a null check, so a null bean throws NullPointerException.
     * The main-photo flag is always sent, while the key, URL and type are sent only when
     * non-empty.
     */
    public static Call<PostPhotoRes> uploadPhoto(PhotoBean photoBean) {
        Map<String, Object> param = new HashMap<>();
        if (!TextUtils.isEmpty(photoBean.getStorageKey())) {
            param.put("_cm_storage_key", photoBean.getStorageKey());
        }
        if (!TextUtils.isEmpty(photoBean.getImageUrl())) {
            param.put("_cm_image_url", photoBean.getImageUrl());
        }
        param.put("_cm_is_main_photo", photoBean.getIsMainPhoto());
        if (!TextUtils.isEmpty(photoBean.getType())) {
            param.put("_cm_type", photoBean.getType());
        }
        if (isDebug) {
            return getDebugClient()._cm_uploadPhoto(param);
        } else {
            return getClient()._cm_uploadPhoto(param);
        }
    }

    /**
     * The storage key identifies the picture; an empty key sends an empty map.
     */
    public static Call<XResp> deletePicture(String storageKey) {
        Map<String, Object> param = new HashMap<>();
        if (!TextUtils.isEmpty(storageKey)) {
            param.put("_cm_storage_key", storageKey);
        }
        if (isDebug) {
            return getDebugClient()._cm_deletePicture(param);
        } else {
            return getClient()._cm_deletePicture(param);
        }
    }

    /**
     * The photo is identified by its image URL here, not by its storage key.
     */
    public static Call<XResp> setMainPhoto(String imageUrl) {
        Map<String, Object> param = new HashMap<>();
        if (!TextUtils.isEmpty(imageUrl)) {
            param.put("_cm_image_url", imageUrl);
        }
        if (isDebug) {
            return getDebugClient()._cm_setMainPhoto(param);
        } else {
            return getClient()._cm_setMainPhoto(param);
        }
    }

    /**
     * Takes no parameters and returns a CanVerifyRes call.
     */
    public static Call<CanVerifyRes> canVerify() {
        if (isDebug) {
            return getDebugClient()._cm_canVerify();
        } else {
            return getClient()._cm_canVerify();
        }
    }

    /**
     * Both filters are optional strings. Leaving both empty sends an empty map, so whatever
     * default the endpoint uses applies.
     */
    public static Call<GetPhotosRes> getPhotoList(String isApproved, String type) {
        Map<String, Object> param = new HashMap<>();
        if (!TextUtils.isEmpty(isApproved)) {
            param.put("_cm_is_approved", isApproved);
        }
        if (!TextUtils.isEmpty(type)) {
            param.put("_cm_type", type);
        }
        if (isDebug) {
            return getDebugClient()._cm_getPhotoList(param);
        } else {
            return getClient()._cm_getPhotoList(param);
        }
    }

    /**
     * The time zone ID is always added, like in register, while the GPS region is added only when
     * non-empty.
     */
    public static Call<XResp> updateVerifyInfo(String gpsRegion) {
        Map<String, Object> param = new HashMap<>();
        if (!TextUtils.isEmpty(gpsRegion)) {
            param.put("_cm_gps_region", gpsRegion);
        }
        param.put("_cm_time_zone", TimeZone.getDefault().getID());
        if (isDebug) {
            return getDebugClient()._cm_updateVerifyInfo(param);
        } else {
            return getClient()._cm_updateVerifyInfo(param);
        }
    }

    /**
     * Ids of 0 or below are left out, which sends an empty map; a positive id such as 42 sends
     * _cm_liked_id=42.
     */
    public static Call<PostMatchRes> likeProfile(long likedId) {
        Map<String, Object> param = new HashMap<>();
        if (likedId > 0) {
            param.put("_cm_liked_id", likedId);
        }
        if (isDebug) {
            return getDebugClient()._cm_likeProfile(param);
        } else {
            return getClient()._cm_likeProfile(param);
        }
    }

    public static Call<XResp> unlikeProfile(long likedId, boolean isLikeMe) {
        Map<String, Object> param = new HashMap<>();
        if (likedId > 0) {
            param.put("_cm_liked_id", likedId);
        }
        // The boolean is always sent as a string: true becomes "1" and false becomes "0".
        param.put("_cm_is_like_me", isLikeMe ? "1" : "0");
        if (isDebug) {
            return getDebugClient()._cm_unlikeProfile(param);
        } else {
            return getClient()._cm_unlikeProfile(param);
        }
    }

    /**
     * Uses the same _cm_liked_id key and the same positive-id rule as likeProfile.
     */
    public static Call<XResp> unmatched(long likedId) {
        Map<String, Object> param = new HashMap<>();
        if (likedId > 0) {
            param.put("_cm_liked_id", likedId);
        }
        if (isDebug) {
            return getDebugClient()._cm_unmatched(param);
        } else {
            return getClient()._cm_unmatched(param);
        }
    }

    /**
     * The page size is always sent, even when it is 0 or negative. Coordinates are sent only when
     * the bean exists and both latitude and longitude are non-empty; for example, a latitude of ""
     * with a longitude of "2.3" sends neither.
     */
    public static Call<GetSwipeListRes> getMatched(int pageSize, FilterBean bean) {
        Map<String, Object> param = new HashMap<>();
        param.put("_cm_page_size", pageSize);
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.getGpsLat()) && !TextUtils.isEmpty(bean.getGpsLon())) {
                param.put("_cm_longitude", bean.getGpsLon());
                param.put("_cm_latitude", bean.getGpsLat());
            }
        }
        if (isDebug) {
            return getDebugClient()._cm_getMatched(param);
        } else {
            return getClient()._cm_getMatched(param);
        }
    }

    /**
     * Same key and positive-id rule as likeProfile, sent to the dislike endpoint.
     */
    public static Call<XResp> dislikeProfile(long likedId) {
        Map<String, Object> param = new HashMap<>();
        if (likedId > 0) {
            param.put("_cm_liked_id", likedId);
        }
        if (isDebug) {
            return getDebugClient()._cm_dislikeProfile(param);
        } else {
            return getClient()._cm_dislikeProfile(param);
        }
    }

    /**
     * Paging here needs values above zero, while most list methods accept values from zero up. So
     * page 0 is left out here but sent elsewhere. The status "0" and the type "viewed_me" are
     * fixed.
     */
    public static Call<GetVisitorsRes> getVisitorList(int pageNum, int pageSize) {
        Map<String, Object> param = new HashMap<>();
        if (pageNum > 0) {
            param.put("_cm_page_num", pageNum);
        }
        if (pageSize > 0) {
            param.put("_cm_page_size", pageSize);
        }
        param.put("_cm_status", "0");
        param.put("_cm_type", "viewed_me");
        if (isDebug) {
            return getDebugClient()._cm_getVisitorList(param);
        } else {
            return getClient()._cm_getVisitorList(param);
        }
    }

    /**
     * isLikeMe picks between two endpoints, but both receive the same map, including the fixed
     * _cm_type "like_me". Paging values of 0 or more are sent, and -1 leaves them out.
     */
    public static Call<GetLikesRes> getLikesList(int pageNum, int pageSize, boolean isLikeMe) {
        Map<String, Object> param = new HashMap<>();
        if (pageNum > -1) {
            param.put("_cm_page_num", pageNum);
        }
        if (pageSize > -1) {
            param.put("_cm_page_size", pageSize);
        }
        param.put("_cm_type", "like_me");
        if (isDebug) {
            return isLikeMe ? getDebugClient()._cm_getLikeMeList(param) : getDebugClient()._cm_getMyLikesList(param);
        } else {
            return isLikeMe ? getClient()._cm_getLikeMeList(param) : getClient()._cm_getMyLikesList(param);
        }
    }

    /**
     * Paging follows the from-zero rule: for example, pageNum 0 with pageSize 20 sends both keys.
     */
    public static Call<GetLikesRes> getMatchedList(int pageNum, int pageSize) {
        Map<String, Object> param = new HashMap<>();
        if (pageNum > -1) {
            param.put("_cm_page_num", pageNum);
        }
        if (pageSize > -1) {
            param.put("_cm_page_size", pageSize);
        }
        if (isDebug) {
            return getDebugClient()._cm_getMatchedList(param);
        } else {
            return getClient()._cm_getMatchedList(param);
        }
    }

    /**
     * The profile id is left out unless it is positive.
     */
    public static Call<XResp> delVisitor(long profileId) {
        Map<String, Object> param = new HashMap<>();
        if (profileId > 0) {
            param.put("_cm_profile_id", profileId);
        }
        if (isDebug) {
            return getDebugClient()._cm_delVisitor(param);
        } else {
            return getClient()._cm_delVisitor(param);
        }
    }

    /**
     * The profile id travels under the _cm_report_id key rather than _cm_profile_id, and only when
     * non-empty.
     */
    public static Call<XResp> reportUser(String profileId, String reason) {
        Map<String, Object> param = new HashMap<>();
        if (!TextUtils.isEmpty(profileId)) {
            param.put("_cm_report_id", profileId);
        }
        if (!TextUtils.isEmpty(reason)) {
            param.put("_cm_reason", reason);
        }
        if (isDebug) {
            return getDebugClient()._cm_reportUser(param);
        } else {
            return getClient()._cm_reportUser(param);
        }
    }

    /**
     * blockUser and unblock share the _cm_blocked_id key and the positive-id rule.
     */
    public static Call<XResp> blockUser(long blockProfileId) {
        Map<String, Object> param = new HashMap<>();
        if (blockProfileId > 0) {
            param.put("_cm_blocked_id", blockProfileId);
        }
        if (isDebug) {
            return getDebugClient()._cm_blockUser(param);
        } else {
            return getClient()._cm_blockUser(param);
        }
    }

    public static Call<XResp> unblock(long blockedId) {
        Map<String, Object> param = new HashMap<>();
        if (blockedId > 0) {
            param.put("_cm_blocked_id", blockedId);
        }
        if (isDebug) {
            return getDebugClient()._cm_unblock(param);
        } else {
            return getClient()._cm_unblock(param);
        }
    }

    /**
     * Paging values of -1 or below leave the matching key out.
     */
    public static Call<GetBlockUsersRes> getBlockList(int pageNum, int pageSize) {
        Map<String, Object> param = new HashMap<>();
        if (pageNum > -1) {
            param.put("_cm_page_num", pageNum);
        }
        if (pageSize > -1) {
            param.put("_cm_page_size", pageSize);
        }
        if (isDebug) {
            return getDebugClient()._cm_getBlockList(param);
        } else {
            return getClient()._cm_getBlockList(param);
        }
    }

    /**
     * content and images are both optional strings. images is sent exactly as given, so the caller
     * decides its format.
     */
    public static Call<XResp> postFeedback(String content, String images) {
        Map<String, Object> param = new HashMap<>();
        if (!TextUtils.isEmpty(content)) {
            param.put("_cm_content", content);
        }
        if (!TextUtils.isEmpty(images)) {
            param.put("_cm_images", images);
        }
        if (isDebug) {
            return getDebugClient()._cm_postFeedback(param);
        } else {
            return getClient()._cm_postFeedback(param);
        }
    }

    /**
     * An empty email sends an empty map.
     */
    public static Call<XResp> forgetPassword(String email) {
        Map<String, Object> param = new HashMap<>();
        if (!TextUtils.isEmpty(email)) {
            param.put("_cm_email", email);
        }
        if (isDebug) {
            return getDebugClient()._cm_forgetPassword(param);
        } else {
            return getClient()._cm_forgetPassword(param);
        }
    }

    /**
     * The purchase details go under _cm_purchase_json and are sent only when non-empty.
     */
    public static Call<XResp> verifySubscription(String subscriptionInfo) {
        Map<String, Object> param = new HashMap<>();
        if (!TextUtils.isEmpty(subscriptionInfo)) {
            param.put("_cm_purchase_json", subscriptionInfo);
        }
        if (isDebug) {
            return getDebugClient()._cm_verifySubscription(param);
        } else {
            return getClient()._cm_verifySubscription(param);
        }
    }

    /**
     * The boost count is always put in the map, even when it is null or empty, while the purchase
     * details are optional.
     */
    public static Call<XResp> verifyBoost(String subscriptionInfo, String boostCnt) {
        Map<String, Object> param = new HashMap<>();
        if (!TextUtils.isEmpty(subscriptionInfo)) {
            param.put("_cm_purchase_json", subscriptionInfo);
        }
        param.put("_cm_boost_cnt", boostCnt);
        if (isDebug) {
            return getDebugClient()._cm_verifyBoost(param);
        } else {
            return getClient()._cm_verifyBoost(param);
        }
    }

    /**
     * The password and reason are each sent only when non-empty.
     */
    public static Call<XResp> deleteAccount(String reason, String password) {
        Map<String, Object> param = new HashMap<>();
        if (!TextUtils.isEmpty(password)) {
            param.put("_cm_password", password);
        }
        if (!TextUtils.isEmpty(reason)) {
            param.put("_cm_reason", reason);
        }
        if (isDebug) {
            return getDebugClient()._cm_deleteAccount(param);
        } else {
            return getClient()._cm_deleteAccount(param);
        }
    }

    public static Call<XResp> logout() {
        if (isDebug) {
            return getDebugClient()._cm_logout();
        } else {
            return getClient()._cm_logout();
        }
    }

    /**
     * Paging keys are added first. With no filter bean, the method returns right after that, with
     * only those keys. Otherwise each filter in the bean is added only if it counts as set, then
     * the like-check flag is added.
     */
    public static Call<GetSearchRes> getSearchList(int pageNum, int pageSize, FilterBean bean) {
        Map<String, Object> param = new HashMap<>();
        if (pageNum > -1) {
            param.put("_cm_page_num", pageNum);
        }
        if (pageSize > -1) {
            param.put("_cm_page_size", pageSize);
        }
        if (bean == null) {
            return getClient()._cm_getSearchList(param);
        }
        if (!TextUtils.isEmpty(bean.getSortBy())) {
            param.put("_cm_sort_by", bean.getSortBy());
        }
        if (!TextUtils.isEmpty(bean.getGpsLat()) && !TextUtils.isEmpty(bean.getGpsLon())) {
            param.put("_cm_longitude", bean.getGpsLon());
            param.put("_cm_latitude", bean.getGpsLat());
        }
        // The distance is sent only when an index is chosen (above -1) and it is not the
        // configured maximum index. For example, if the maximum is 5, index 5 sends nothing and
        // index 2 sends getDistance().
        if (bean.getDistanceIndex() > -1 && bean.getDistanceIndex() != XApiConfig.getInstance().getKeyMaxDisIndex()) {
            param.put("_cm_distance", bean.getDistance());
        }
        if (!TextUtils.isEmpty(bean.getGpsRegion())) {
            param.put("_cm_gps_region", bean.getGpsRegion());
        }
        if (bean.getSexuality() > 0) {
            param.put("_cm_sexuality", bean.getSexuality());
        }
        if (bean.getRoles() > 0) {
            param.put("_cm_role", bean.getRoles());
        }
        // Height filters are considered only when either bound differs from the configured
        // default. Then each positive bound is sent. With defaults 140 and 220, a range of 150 to
        // 220 sends both keys, while 140 to 220 sends neither.
        if (bean.getMinHeight() != XApiConfig.getInstance().getKeyMinHeight() || bean.getMaxHeight() != XApiConfig.getInstance().getKeyMaxHeight()) {
            if (bean.getMinHeight() > 0) {
                param.put("_cm_filter_min_height", bean.getMinHeight());
            }
            if (bean.getMaxHeight() > 0) {
                param.put("_cm_filter_max_height", bean.getMaxHeight());
            }
        }
        if (bean.getBodyType() > 0) {
            param.put("_cm_body_type", bean.getBodyType());
        }
        if (bean.getReligion() > 0) {
            param.put("_cm_religion", bean.getReligion());
        }
        if (bean.getChurchAttendance() > 0) {
            param.put("_cm_religion_service_cycle", bean.getChurchAttendance());
        }
        // Any value of 0 or more sends the fixed string "1", and only a negative value leaves the
        // key out. The verify-status check below works the same way.
        if (bean.getHasPhoto() > -1) {
            param.put("_cm_main_photo", "1");
        }
        if (bean.getVerifyStatus() > -1) {
            param.put("_cm_verify_status", "1");
        }
        // Always sent, and turned into a string by concatenation, so an int 1 becomes "1".
        param.put("_cm_is_check_like", "" + XApiConfig.getInstance().getIsCheckLike());
        if (isDebug) {
            return getDebugClient()._cm_getSearchList(param);
        } else {
            return getClient()._cm_getSearchList(param);
        }
    }

    /**
     * Takes no parameters.
     */
    public static Call<XResp> boost() {
        if (isDebug) {
            return getDebugClient()._cm_boost();
        } else {
            return getClient()._cm_boost();
        }
    }

    /**
     * Takes no parameters and returns a GetUnreadMsgRes call.
     */
    public static Call<GetUnreadMsgRes> getUnreadMsg() {
        if (isDebug) {
            return getDebugClient()._cm_getUnreadMsg();
        } else {
            return getClient()._cm_getUnreadMsg();
        }
    }

    /**
     * Same from-zero paging rule as the other list methods.
     */
    public static Call<GetConversationsRes> getConversationList(int pageNum, int pageSize) {
        Map<String, Object> param = new HashMap<>();
        if (pageNum > -1) {
            param.put("_cm_page_num", pageNum);
        }
        if (pageSize > -1) {
            param.put("_cm_page_size", pageSize);
        }
        if (isDebug) {
            return getDebugClient()._cm_getConversationList(param);
        } else {
            return getClient()._cm_getConversationList(param);
        }
    }

    /**
     * The conversation id goes to the service directly with no map and no empty check.
     * updateConversation below works the same way.
     */
    public static Call<XResp> deleteConversation(String conversationId) {
        if (isDebug) {
            return getDebugClient()._cm_deleteConversation(conversationId);
        } else {
            return getClient()._cm_deleteConversation(conversationId);
        }
    }

    public static Call<XResp> updateConversation(String conversationId) {
        if (isDebug) {
            return getDebugClient()._cm_updateConversation(conversationId);
        } else {
            return getClient()._cm_updateConversation(conversationId);
        }
    }

    /**
     * The profile id is a String here and is sent only when non-empty.
     */
    public static Call<GetCanMessageRes> canMessage(String profileId) {
        Map<String, Object> param = new HashMap<>();
        if (!TextUtils.isEmpty(profileId)) {
            param.put("_cm_profile_id", profileId);
        }
        if (isDebug) {
            return getDebugClient()._cm_canMessage(param);
        } else {
            return getClient()._cm_canMessage(param);
        }
    }

    /**
     * The profile id and both paging values are each optional, under the usual non-empty and
     * from-zero rules.
     */
    public static Call<GetMessagesRes> getMessageList(String profileId, int pageNum, int pageSize) {
        Map<String, Object> param = new HashMap<>();
        if (!TextUtils.isEmpty(profileId)) {
            param.put("_cm_profile_id", profileId);
        }
        if (pageNum > -1) {
            param.put("_cm_page_num", pageNum);
        }
        if (pageSize > -1) {
            param.put("_cm_page_size", pageSize);
        }
        if (isDebug) {
            return getDebugClient()._cm_getMessageList(param);
        } else {
            return getClient()._cm_getMessageList(param);
        }
    }

    /**
     * Returns the IMTokenRes call from the service's _cm_getRCToken method.
     */
    public static Call<IMTokenRes> getIMToken() {
        if (isDebug) {
            return getDebugClient()._cm_getRCToken();
        } else {
            return getClient()._cm_getRCToken();
        }
    }

    /**
     * Same content and images handling as postFeedback, sent to the moment endpoint.
     */
    public static Call<XResp> postMoment(String content, String images) {
        Map<String, Object> param = new HashMap<>();
        if (!TextUtils.isEmpty(content)) {
            param.put("_cm_content", content);
        }
        if (!TextUtils.isEmpty(images)) {
            param.put("_cm_images", images);
        }
        if (isDebug) {
            return getDebugClient()._cm_postMoment(param);
        } else {
            return getClient()._cm_postMoment(param);
        }
    }

    /**
     * Every filter is optional. Page values of 0 or more are sent, and text filters only when
     * non-empty.
     */
    public static Call<GetMomentsRes> getMomentsList(String profileId, String filterGender, String topic, String tag, int Page, int page_size) {
        Map<String, Object> param = new HashMap<>();

        if (Page > -1) {
            param.put("_cm_page_num", Page);
        }
        if (page_size > -1) {
            param.put("_cm_page_size", page_size);
        }
        if (!TextUtils.isEmpty(filterGender)) {
            param.put("_cm_filter_gender", filterGender);
        }
        if (!TextUtils.isEmpty(profileId)) {
            param.put("_cm_profile_id", profileId);
        }

        if (!TextUtils.isEmpty(topic)) {
            param.put("_cm_topic", topic);
        }

        // The tag is left out when it is empty, "-1" or "0". For example, "3" sends _cm_tag=3,
        // while "0" sends no tag.
        if (!TextUtils.isEmpty(tag) && !tag.equals("-1") && !tag.equals("0")) {
            param.put("_cm_tag", tag);
        }

        if (isDebug) {
            return getDebugClient()._cm_getMomentsList(param);
        } else {
            return getClient()._cm_getMomentsList(param);
        }
    }

    /**
     * Passes empty topic and tag, so neither key is sent and only the profile, gender and paging
     * filters apply.
     */
    public static Call<GetMomentsRes> getMomentsList(String profileId, String filterGender, int page, int page_size) {

        return getMomentsList(profileId, filterGender, "", "", page, page_size);
    }

    /******get moments details start********/
    public static Call<GetMomentRes> getMomentById(String momentId) {

        // The moment id goes to the service directly with no map and no empty check.
        if (isDebug) {
            return getDebugClient()._cm_getMomentById(momentId);
        } else {
            return getClient()._cm_getMomentById(momentId);
        }
    }

    /********get moments details end*********/

    /*****delete moments start*****/
    public static Call<XResp> deleteMoment(String momentId) {

        // Same direct-id call as getMomentById, sent to the delete endpoint.
        if (isDebug) {
            return getDebugClient()._cm_deleteMoment(momentId);
        } else {
            return getClient()._cm_deleteMoment(momentId);
        }
    }

    /*****delete moments end******/

    /*****************vote moments start************************/
    public static Call<XResp> voteMoment(String momentId, String ownerId) {
        // The moment id is its own argument to the service, and the owner id goes in the map only
        // when non-empty.
        Map<String, Object> param = new HashMap<>();

        if (!TextUtils.isEmpty(ownerId)) {
            param.put("_cm_moment_owner_id", ownerId);
        }
        if (isDebug) {
            return getDebugClient()._cm_voteMoment(momentId, param);
        } else {
            return getClient()._cm_voteMoment(momentId, param);
        }
    }

    /********vote moments end***********/

    /***************revoke vote start**************/
    public static Call<XResp> revokeMoment(String momentId) {

        // Takes only the moment id; no owner id is sent, unlike voteMoment.
        if (isDebug) {
            return getDebugClient()._cm_revokeMoment(momentId);
        } else {
            return getClient()._cm_revokeMoment(momentId);
        }
    }

    /*************revoke vote end**************/

    /**************get vote list start *************/
    public static Call<GetMomentsOperRes> getVoteList(String momentId, int Page, int page_size) {
        // The moment id is passed separately, and paging values of 0 or more go in the map.
        Map<String, Object> param = new HashMap<>();

        if (Page > -1) {
            param.put("_cm_page_num", Page);
        }
        if (page_size > -1) {
            param.put("_cm_page_size", page_size);
        }

        if (isDebug) {
            return getDebugClient()._cm_getVoteList(momentId, param);
        } else {
            return getClient()._cm_getVoteList(momentId, param);
        }
    }

    /*******************get vote list end*******************/

    /********************add comment start***********************/
    public static Call<XResp> commentMoment(String momentId, String comments, String ownerId) {
        // The comment text and the owner id are each sent only when non-empty, alongside the
        // separate moment id.
        Map<String, Object> param = new HashMap<>();

        if (!TextUtils.isEmpty(comments)) {
            param.put("_cm_comments", comments);
        }
        if (!TextUtils.isEmpty(ownerId)) {
            param.put("_cm_moment_owner_id", ownerId);
        }

        if (isDebug) {
            return getDebugClient()._cm_commentMoment(momentId, param);
        } else {
            return getClient()._cm_commentMoment(momentId, param);
        }
    }

    /*********************add comment end********************/

    /*************************get comments list start***********************/
    public static Call<GetMomentsOperRes> getCommentsList(String momentId, int Page, int page_size) {
        // Same shape as getVoteList: a separate moment id plus optional paging keys.
        Map<String, Object> param = new HashMap<>();

        if (Page > -1) {
            param.put("_cm_page_num", Page);
        }
        if (page_size > -1) {
            param.put("_cm_page_size", page_size);
        }

        if (isDebug) {
            return getDebugClient()._cm_getCommentsList(momentId, param);
        } else {
            return getClient()._cm_getCommentsList(momentId, param);
        }
    }

    /*************************get comments list end***********************/

    /*************************Get moments notice list start*********************/
    public static Call<GetMomentsNoticeRes> getNoticeList(int Page, int page_size) {
        // Has no moment id. Only the paging keys are sent, each when it is 0 or more.
        Map<String, Object> param = new HashMap<>();

        if (Page > -1) {
            param.put("_cm_page_num", Page);
        }
        if (page_size > -1) {
            param.put("_cm_page_size", page_size);
        }

        if (isDebug) {
            return getDebugClient()._cm_getMomentsNoticeList(param);
        } else {
            return getClient()._cm_getMomentsNoticeList(param);
        }
    }
    /************************Get moments notice list end********************/
}
