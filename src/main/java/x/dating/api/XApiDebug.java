/*
 * Declares the backend endpoints as a Retrofit service interface, grouped by area: contacts,
 * browse, swipe, profile, photos, messaging, payment, push, moments. Retrofit generates the
 * implementation, and each method only builds an unexecuted Call for one relative path; nothing is
 * sent until the caller executes or enqueues it. GET methods turn their map into query parameters,
 * form POSTs send theirs as url-encoded fields, and {id} segments are filled from @Path arguments.
 * The converter of the Retrofit instance that creates this service parses each JSON reply into the
 * declared response type.
 */
package x.dating.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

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
import x.dating.api.response.GetSwipeInfoRes;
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
 * Retrofit endpoints of the app API.
 */
public interface XApiDebug {

    /***
     * profile interface
     */
    String API_REGISTER = "api/app/profile/register";
    /**
     * These constants and the annotation paths below are separate literals, so a changed route
     * must be edited in both places; a relative path like these resolves against the base URL of
     * the Retrofit instance.
     */
    String API_LOGIN = "api/app/profile/login";
    String API_LOGOUT = "api/app/profile/logout";
    String API_VALIDATE_EMAIL = "api/app/profile/validate_email";
    /**
     * Unlike the other constants, this path sits under push rather than profile, matching
     * _cm_refreshToken.
     */
    String API_REFRESH_TOKEN = "api/app/push/refresh_token";
    String API_FORGOT_PASSWORD = "api/app/profile/forgot_password";
    String API_GET_SYSTEM_SETTINGS = "api/app/profile/get_system_settings";
    String API_PROFILE_CAN_RATE = "api/app/profile/can_rate";
    String API_PROFILE_DO_RATE = "api/app/profile/do_rate";

    /***
     * contact interface API
     */
    @GET("api/app/contacts/get_matched_list")
    Call<GetLikesRes> _cm_getMatchedList(@QueryMap Map<String, Object> params);

    @GET("api/app/contacts/get_liked_me_list")
    Call<GetLikesRes> _cm_getLikeMeList(@QueryMap Map<String, Object> params);

    @GET("api/app/contacts/get_my_likes_list")
    Call<GetLikesRes> _cm_getMyLikesList(@QueryMap Map<String, Object> params);

    @GET("api/app/contacts/get_visitors_list")
    Call<GetVisitorsRes> _cm_getVisitorList(@QueryMap Map<String, Object> params);

    /**
     * Blocked users parse into their own GetBlockUsersRes type rather than GetLikesRes.
     */
    @GET("api/app/contacts/get_blocked_list")
    Call<GetBlockUsersRes> _cm_getBlockList(@QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/app/contacts/del_visitor")
    Call<XResp> _cm_delVisitor(@FieldMap Map<String, Object> params);

    /**
     * Browse interface API
     */
    @GET("api/app/browse/get_list")
    Call<GetSearchRes> _cm_getSearchList(@QueryMap Map<String, Object> params);

    @POST("api/app/browse/boost")
    Call<XResp> _cm_boost();

    /**
     * swipe interface
     */
    @GET("api/app/swipe/get_info")
    Call<GetSwipeInfoRes> _cm_getInfo();

    /**
     * Reads the swipe/get_list route into GetSwipeListRes, unlike _cm_getMatchedList, which reads
     * the contacts route into GetLikesRes.
     */
    @GET("api/app/swipe/get_list")
    Call<GetSwipeListRes> _cm_getMatched(@QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/app/swipe/unmatch")
    Call<XResp> _cm_unmatched(@FieldMap Map<String, Object> params);

    /**
     * Passing on a profile is a swipe route, while liking goes through profile/like further down.
     */
    @FormUrlEncoded
    @POST("api/app/swipe/pass")
    Call<XResp> _cm_dislikeProfile(@FieldMap Map<String, Object> params);

    /***
     * profile API
     */
    @FormUrlEncoded
    @POST("api/app/profile/register")
    Call<PostLoginRes> _cm_register(@FieldMap Map<String, Object> params);

    /**
     * Register and login both parse into PostLoginRes, so the same success handling fits both.
     */
    @FormUrlEncoded
    @POST("api/app/profile/login")
    Call<PostLoginRes> _cm_login(@FieldMap Map<String, Object> params);

    /**
     * Logout, like the other parameterless POSTs here, sends an empty body.
     */
    @POST("api/app/profile/logout")
    Call<XResp> _cm_logout();

    @FormUrlEncoded
    @POST("api/app/profile/validate_email")
    Call<XResp> _cm_validateEmail(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/app/profile/forgot_password")
    Call<XResp> _cm_forgetPassword(@FieldMap Map<String, Object> params);

    @GET("api/app/profile/get_notice")
    Call<GetNoticeRes> _cm_getNotice(@QueryMap Map<String, Object> params);

    /**
     * Its path equals API_PROFILE_CAN_RATE, and _cm_doRate below uses API_PROFILE_DO_RATE's
     * literal.
     */
    @GET("api/app/profile/can_rate")
    Call<GetCanRateRes> _cm_canRate();

    @POST("api/app/profile/do_rate")
    Call<XResp> _cm_doRate();

    @FormUrlEncoded
    @POST("api/app/profile/feedback")
    Call<XResp> _cm_postFeedback(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/app/profile/report")
    Call<XResp> _cm_reportUser(@FieldMap Map<String, Object> params);

    @GET("api/app/profile/get_system_settings")
    Call<GetSystemSettingsRes> _cm_getSystemSettings();

    /**
     * Only the like call returns PostMatchRes; unlike, block and unblock all return the plain
     * XResp.
     */
    @FormUrlEncoded
    @POST("api/app/profile/like")
    Call<PostMatchRes> _cm_likeProfile(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/app/profile/unlike")
    Call<XResp> _cm_unlikeProfile(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/app/profile/unblock")
    Call<XResp> _cm_unblock(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/app/profile/block")
    Call<XResp> _cm_blockUser(@FieldMap Map<String, Object> params);

    /**
     * The id is a String here but a long in _cm_getProfilesDetails; Retrofit converts each with
     * toString and URL-encodes it, so a "/" in the id is escaped instead of adding a path segment.
     */
    @GET("api/app/profile/{id}/get_basic")
    Call<GetProfileRes> _cm_getProfilesBasic(@Path("id") String userId);

    /**
     * Combines a path id with extra query parameters from the map.
     */
    @GET("api/app/profile/{id}/get_details")
    Call<GetProfileRes> _cm_getProfilesDetails(@Path("id") long userId, @QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/app/profile/update")
    Call<XResp> _cm_updateProfiles(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/app/profile/update_email")
    Call<XResp> _cm_updateEmail(@FieldMap Map<String, Object> params);

    /**
     * Account removal posts form fields to profile/remove and returns only XResp.
     */
    @FormUrlEncoded
    @POST("api/app/profile/remove")
    Call<XResp> _cm_deleteAccount(@FieldMap Map<String, Object> params);

    /***
     * Photo interface API
     */
    @FormUrlEncoded
    @POST("api/app/photo/upload_photo")
    Call<PostPhotoRes> _cm_uploadPhoto(@FieldMap Map<String, Object> params);

    @GET("api/app/photo/can_verify")
    Call<CanVerifyRes> _cm_canVerify();

    @FormUrlEncoded
    @POST("api/app/photo/update_verify_info")
    Call<XResp> _cm_updateVerifyInfo(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/app/photo/set_main_photo")
    Call<XResp> _cm_setMainPhoto(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/app/photo/delete_photo")
    Call<XResp> _cm_deletePicture(@FieldMap Map<String, Object> params);

    @GET("api/app/photo/get_photos")
    Call<GetPhotosRes> _cm_getPhotoList(@QueryMap Map<String, Object> params);

    /***
     * IM interface
     **/
    @GET("api/app/message/get_im_token")
    Call<IMTokenRes> _cm_getRCToken();

    @GET("api/app/message/get_conversation_list")
    Call<GetConversationsRes> _cm_getConversationList(@QueryMap Map<String, Object> params);

    /**
     * The conversation id goes only into the path; the POST body is empty.
     */
    @POST("api/app/message/delete_conversation/{id}")
    Call<XResp> _cm_deleteConversation(@Path("id") String target);

    @GET("api/app/message/can_message")
    Call<GetCanMessageRes> _cm_canMessage(@QueryMap Map<String, Object> params);

    @GET("api/app/message/get_messages_list")
    Call<GetMessagesRes> _cm_getMessageList(@QueryMap Map<String, Object> params);

    /**
     * Same shape as _cm_deleteConversation: the id in the path, no body.
     */
    @POST("api/app/message/update_conversation/{id}")
    Call<XResp> _cm_updateConversation(@Path("id") String target);

    /**
     * Takes no parameters, and the reply is parsed as GetUnreadMsgRes.
     */
    @GET("api/app/message/get_unread_msg")
    Call<GetUnreadMsgRes> _cm_getUnreadMsg();

    /***
     * Payment interface
     */
    @FormUrlEncoded
    @POST("api/app/payment/google_verify")
    Call<XResp> _cm_verifySubscription(@FieldMap Map<String, Object> params);

    /**
     * Boost purchases have their own verify route, separate from subscription verification above
     * it.
     */
    @FormUrlEncoded
    @POST("api/app/payment/google_verify_boost")
    Call<XResp> _cm_verifyBoost(@FieldMap Map<String, Object> params);

    /***
     * Push interface
     */
    @FormUrlEncoded
    @POST("api/app/push/refresh_token")
    Call<XResp> _cm_refreshToken(@FieldMap Map<String, Object> params);

    /***
     * Moments interface
     */
    @FormUrlEncoded
    @POST("api/app/moment/publish")
    Call<XResp> _cm_postMoment(@FieldMap Map<String, Object> params);

    @POST("api/app/moment/delete/{id}")
    Call<XResp> _cm_deleteMoment(@Path("id") String id);

    @POST("api/app/moment/revoke/{id}")
    Call<XResp> _cm_revokeMoment(@Path("id") String id);

    /**
     * Overloaded with the user-scoped _cm_getMomentsList below; the arguments pick which route is
     * built.
     */
    @GET("api/app/moment/get_moments")
    Call<GetMomentsRes> _cm_getMomentsList(@QueryMap Map<String, Object> historyCall);

    /**
     * A single moment parses into GetMomentRes, while the list routes use GetMomentsRes.
     */
    @GET("api/app/moment/{id}")
    Call<GetMomentRes> _cm_getMomentById(@Path("id") String targetId);

    /**
     * Same response type as the overall feed, but limited to one user through the path id.
     */
    @GET("api/app/moment/user/{id}")
    Call<GetMomentsRes> _cm_getMomentsList(@Path("id") String targetId, @QueryMap Map<String, Object> historyCall);

    @GET("api/app/moment/get_notices")
    Call<GetMomentsNoticeRes> _cm_getMomentsNoticeList(@QueryMap Map<String, Object> historyCall);

    /**
     * Sends the moment id in the path and the vote details as form fields in one request.
     */
    @FormUrlEncoded
    @POST("api/app/moment/vote/{id}")
    Call<XResp> _cm_voteMoment(@Path("id") String id, @FieldMap Map<String, Object> params);

    /**
     * Likes and comments lists share GetMomentsOperRes, so one parser handles both.
     */
    @GET("api/app/moment/{id}/get_likes")
    Call<GetMomentsOperRes> _cm_getVoteList(@Path("id") String id, @QueryMap Map<String, Object> historyCall);

    /**
     * Same shape as _cm_voteMoment: path id plus form fields.
     */
    @FormUrlEncoded
    @POST("api/app/moment/comment/{id}")
    Call<XResp> _cm_commentMoment(@Path("id") String id, @FieldMap Map<String, Object> params);

    @GET("api/app/moment/{id}/get_comments")
    Call<GetMomentsOperRes> _cm_getCommentsList(@Path("id") String id, @QueryMap Map<String, Object> historyCall);

    /**
     * Other interface
     */
    @FormUrlEncoded
    @POST("api/app/profile/add_visible")
    Call<XResp> _cm_addVisible(@FieldMap Map<String, Object> params);

}
