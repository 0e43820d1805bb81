/*
 * Declares the HTTP endpoints of a dating back end as a Retrofit service interface, where each
 * method pairs a path with a typed response class. Each path is the shared REQUEST_MAPPING prefix
 * plus one path constant. A Retrofit instance turns the interface into a proxy, and calling a
 * method only builds a Call. The request goes out when the caller runs execute() or enqueue() on
 * that Call, and a Call runs once (clone it to retry). Reads use GET with query maps, most writes
 * use form-encoded POST bodies, and ids are placed into paths containing {id}.
 */
package x.dating.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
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
 * Fields declared in an interface are implicitly public static final constants, which lets the
 * annotations below concatenate them, since annotation values must be constant expressions.
 */
public interface XApi {
    /**
     * Has no leading slash, so Retrofit resolves each full path relative to the Retrofit base URL
     * instead of replacing its path. Every path constant starts with a slash, giving forms such as
     * api/_cm_/p1793481890.
     */
    String REQUEST_MAPPING = "api/_cm_";

    String API_MOMENT_GET_COMMENTS = "/{id}/m585906085";
    String API_MOMENT_GET_LIKES = "/{id}/m836580683";
    String API_CONTACTS_GET_BLOCKED_LIST = "/c1699833103";
    String API_CONTACTS_GET_LIKED_ME_LIST = "/c223918989";
    String API_CONTACTS_GET_VISITORS_LIST = "/c1630691592";
    String API_CONTACTS_DEL_VISITOR = "/c700610627";
    String API_CONTACTS_GET_MY_LIKES_LIST = "/c1143249876";
    String API_CONTACTS_GET_MATCHED_LIST = "/c390641337";
    String API_BROWSE_GET_LIST = "/b2039935719";
    String API_SWIPE_GET_LIST = "/s558983519";
    String API_MESSAGE_GET_CONVERSATION_LIST = "/m1070914564";
    String API_MESSAGE_GET_MESSAGES_LIST = "/m698315227";
    String API_MESSAGE_GET_UNREAD_MSG = "/m1235615481";
    String API_MESSAGE_GET_IM_TOKEN = "/m1299811660";
    String API_MESSAGE_CAN_MESSAGE = "/m1575528405";

    /**
     * The details and basic profile paths also start with {id}. Their methods take a long and a
     * String id respectively, and Retrofit turns either into text and URL-encodes it into the
     * path.
     */
    String API_PROFILE_GET_DETAILS = "/{id}/p158818916";
    String API_PROFILE_GET_BASIC = "/{id}/p502690296";
    String API_PROFILE_GET_SYSTEM_SETTINGS = "/p1067967361";
    String API_PROFILE_GET_NOTICE = "/p612611340";
    String API_PROFILE_UPDATE = "/p495125364";
    String API_PROFILE_REGISTER = "/p1356266126";
    String API_PROFILE_LOGIN = "/p1793481890";
    String API_PROFILE_FORGOT_PASSWORD = "/p1126701588";
    String API_PROFILE_REMOVE = "/p399360815";
    String API_PROFILE_UNLIKE = "/p493524059";
    String API_PROFILE_VALIDATE_EMAIL = "/p1228337442";
    String API_PROFILE_BLOCK = "/p1802798974";
    String API_PROFILE_UNBLOCK = "/p1889765303";
    String API_PROFILE_REPORT = "/p399450079";
    String API_PROFILE_FEEDBACK = "/p1854977904";
    String API_PROFILE_ADD_VISIBLE = "/p1226589073";
    String API_PROFILE_CAN_RATE = "/p118965342567";
    String API_PROFILE_DO_RATE = "/p1215689065";
    String API_PROFILE_LIKE = "/p2136069886";
    String API_PROFILE_LOGOUT = "/p236642357";

    String API_PUSH_REFRESH_TOKEN = "/p1837185435";

    String API_SWIPE_GET_INFO = "/s559068495";
    String API_SWIPE_PASS = "/s351180853";
    String API_SWIPE_UNMATCH = "/s1020308690";

    String API_BROWSE_BOOST = "/b2039935188";
    String API_PAYMENT_GOOGLE_VERIFY = "/p1794730543";
    String API_PAYMENT_GOOGLE_VERIFY_BOOST = "/83ef76";

    String API_UPDATE_EMAIL = "/p36064017";
    /**
     * These paths end in {id}, so a null id makes Retrofit throw IllegalArgumentException when the
     * request is built, before anything is sent.
     */
    String API_MESSAGE_DELETE_CONVERSATION = "/m2019307052/{id}";
    String API_MESSAGE_UPDATE_CONVERSATION = "/m33122870/{id}";

    //moments
    String API_MOMENT_GET_MOMENTS = "/m1075001856";
    String API_MOMENT_GET_NOTICES = "/m180925400";
    String API_MOMENT_DETAILS = "/m2144939599/{id}";
    String API_MOMENT_PUBLISH = "/m203468923";
    String API_MOMENT_COMMENT = "/m224432799/{id}";
    String API_MOMENT_VOTE = "/m749579618/{id}";
    String API_MOMENT_DELETE = "/m742237633/{id}";
    String API_MOMENT_REVOKE = "/m1310682566/{id}";

    String API_PHOTO_GET_PHOTOS = "/p1573220300";
    String API_PHOTO_UPLOAD_PHOTO = "/p1885022262";
    String API_PHOTO_DELETE_PHOTO = "/p1481918368";
    String API_PHOTO_SET_MAIN_PHOTO = "/p26774165";
    String API_PHOTO_CAN_VERIFY = "/p698686966";
    String API_PHOTO_UPDATE_VERIFY_INFO = "/p158158619";


    /**
     * The id goes in the path and callers add any extra query parameters through params. A null
     * key or value in the map makes Retrofit throw IllegalArgumentException instead of sending the
     * request.
     */
    @GET(REQUEST_MAPPING + API_PROFILE_GET_DETAILS)
    Call<GetProfileRes> _cm_getProfilesDetails(@Path("id") long id, @QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(REQUEST_MAPPING + API_PROFILE_LIKE)
    Call<PostMatchRes> _cm_likeProfile(@FieldMap Map<String, Object> Params);

    @FormUrlEncoded
    @POST(REQUEST_MAPPING + API_PROFILE_UNLIKE)
    Call<XResp> _cm_unlikeProfile(@FieldMap Map<String, Object> Params);

    /**
     * Posts to the API_SWIPE_PASS path, not to a profile path.
     */
    @FormUrlEncoded
    @POST(REQUEST_MAPPING + API_SWIPE_PASS)
    Call<XResp> _cm_dislikeProfile(@FieldMap Map<String, Object> Params);

    /**
     * Takes the id as a String, unlike _cm_getProfilesDetails, and sends no query parameters.
     */
    @GET(REQUEST_MAPPING + API_PROFILE_GET_BASIC)
    Call<GetProfileRes> _cm_getProfilesBasic(@Path("id") String id);

    @GET(REQUEST_MAPPING + API_PROFILE_GET_SYSTEM_SETTINGS)
    Call<GetSystemSettingsRes> _cm_getSystemSettings();

    // fetch notice with user
    @GET(REQUEST_MAPPING + API_PROFILE_GET_NOTICE)
    Call<GetNoticeRes> _cm_getNotice(@QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(REQUEST_MAPPING + API_PROFILE_UPDATE)
    Call<XResp> _cm_updateProfiles(@FieldMap Map<String, Object> params);

    /**
     * Register and login both return PostLoginRes, so one handler can process the result of either
     * call.
     */
    @FormUrlEncoded
    @POST(REQUEST_MAPPING + API_PROFILE_REGISTER)
    Call<PostLoginRes> _cm_register(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(REQUEST_MAPPING + API_PROFILE_LOGIN)
    Call<PostLoginRes> _cm_login(@FieldMap Map<String, Object> params);

    /**
     * A POST with no parameters, for which Retrofit sends an empty request body. The same holds
     * for _cm_doRate, _cm_boost and the conversation and moment calls whose only argument is a
     * path id.
     */
    @POST(REQUEST_MAPPING + API_PROFILE_LOGOUT)
    Call<XResp> _cm_logout();

    @FormUrlEncoded
    @POST(REQUEST_MAPPING + API_PROFILE_FORGOT_PASSWORD)
    Call<XResp> _cm_forgetPassword(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST(REQUEST_MAPPING + API_PROFILE_REMOVE)
    Call<XResp> _cm_deleteAccount(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(REQUEST_MAPPING + API_PROFILE_VALIDATE_EMAIL)
    Call<XResp> _cm_validateEmail(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(REQUEST_MAPPING + API_PROFILE_ADD_VISIBLE)
    Call<XResp> _cm_addVisible(@FieldMap Map<String, Object> params);

    /**
     * Reads GetCanRateRes with no parameters, while _cm_doRate below posts an empty body to a
     * separate path.
     */
    @GET(REQUEST_MAPPING + API_PROFILE_CAN_RATE)
    Call<GetCanRateRes> _cm_canRate();

    @POST(REQUEST_MAPPING + API_PROFILE_DO_RATE)
    Call<XResp> _cm_doRate();



    @FormUrlEncoded
    @POST(REQUEST_MAPPING + API_PROFILE_BLOCK)
    Call<XResp> _cm_blockUser(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(REQUEST_MAPPING + API_PROFILE_UNBLOCK)
    Call<XResp> _cm_unblock(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(REQUEST_MAPPING + API_PROFILE_REPORT)
    Call<XResp> _cm_reportUser(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(REQUEST_MAPPING + API_PROFILE_FEEDBACK)
    Call<XResp> _cm_postFeedback(@FieldMap Map<String, Object> params);

    /**
     * Contact lists are GET requests shaped only by the query map the caller supplies. The
     * liked-me, my-likes and matched lists below all share GetLikesRes.
     */
    @GET(REQUEST_MAPPING + API_CONTACTS_GET_BLOCKED_LIST)
    Call<GetBlockUsersRes> _cm_getBlockList(@QueryMap Map<String, Object> params);

    @GET(REQUEST_MAPPING + API_CONTACTS_GET_VISITORS_LIST)
    Call<GetVisitorsRes> _cm_getVisitorList(@QueryMap Map<String, Object> params);

    /**
     * A form POST, where the visitor entry to remove is identified only by the fields in params.
     */
    @FormUrlEncoded
    @POST(REQUEST_MAPPING + API_CONTACTS_DEL_VISITOR)
    Call<XResp> _cm_delVisitor(@FieldMap Map<String, Object> params);

    @GET(REQUEST_MAPPING + API_CONTACTS_GET_LIKED_ME_LIST)
    Call<GetLikesRes> _cm_getLikeMeList(@QueryMap Map<String, Object> params);

    @GET(REQUEST_MAPPING + API_CONTACTS_GET_MY_LIKES_LIST)
    Call<GetLikesRes> _cm_getMyLikesList(@QueryMap Map<String, Object> params);

    @GET(REQUEST_MAPPING + API_CONTACTS_GET_MATCHED_LIST)
    Call<GetLikesRes> _cm_getMatchedList(@QueryMap Map<String, Object> params);

    /**
     * This call and _cm_verifyBoost post their fields to different payment paths and both return
     * plain XResp.
     */
    @FormUrlEncoded
    @POST(REQUEST_MAPPING + API_PAYMENT_GOOGLE_VERIFY)
    Call<XResp> _cm_verifySubscription(@FieldMap Map<String, Object> params);

    @GET(REQUEST_MAPPING + API_MESSAGE_GET_CONVERSATION_LIST)
    Call<GetConversationsRes> _cm_getConversationList(@QueryMap Map<String, Object> params);

    @GET(REQUEST_MAPPING + API_MESSAGE_GET_MESSAGES_LIST)
    Call<GetMessagesRes> _cm_getMessageList(@QueryMap Map<String, Object> params);

    /**
     * Takes no arguments and reads the IM-token path into IMTokenRes.
     */
    @GET(REQUEST_MAPPING + API_MESSAGE_GET_IM_TOKEN)
    Call<IMTokenRes> _cm_getRCToken();

    @GET(REQUEST_MAPPING + API_MESSAGE_GET_UNREAD_MSG)
    Call<GetUnreadMsgRes> _cm_getUnreadMsg();

    @GET(REQUEST_MAPPING + API_BROWSE_GET_LIST)
    Call<GetSearchRes> _cm_getSearchList(@QueryMap Map<String, Object> params);

    /**
     * Reads the API_SWIPE_GET_LIST path and returns GetSwipeListRes, not the contacts matched
     * list.
     */
    @GET(REQUEST_MAPPING + API_SWIPE_GET_LIST)
    Call<GetSwipeListRes> _cm_getMatched(@QueryMap Map<String, Object> params);

    @GET(REQUEST_MAPPING + API_SWIPE_GET_INFO)
    Call<GetSwipeInfoRes> _cm_getInfo();

    @FormUrlEncoded
    @POST(REQUEST_MAPPING + API_SWIPE_UNMATCH)
    Call<XResp> _cm_unmatched(@FieldMap Map<String, Object> params);

    /**
     * Any parameters the check needs go in params, and the answer arrives as GetCanMessageRes.
     */
    @GET(REQUEST_MAPPING + API_MESSAGE_CAN_MESSAGE)
    Call<GetCanMessageRes> _cm_canMessage(@QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(REQUEST_MAPPING + API_PUSH_REFRESH_TOKEN)
    Call<XResp> _cm_refreshToken(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST(REQUEST_MAPPING + API_PAYMENT_GOOGLE_VERIFY_BOOST)
    Call<XResp> _cm_verifyBoost(@FieldMap Map<String, Object> params);

    @POST(REQUEST_MAPPING + API_BROWSE_BOOST)
    Call<XResp> _cm_boost();

    /**
     * The conversation id is the last path segment and the POST carries no body, so the URL
     * carries the whole request.
     */
    @POST(REQUEST_MAPPING + API_MESSAGE_DELETE_CONVERSATION)
    Call<XResp> _cm_deleteConversation(@Path("id") String id);

    @POST(REQUEST_MAPPING + API_MESSAGE_UPDATE_CONVERSATION)
    Call<XResp> _cm_updateConversation(@Path("id") String id);


    @FormUrlEncoded
    @POST(REQUEST_MAPPING + API_UPDATE_EMAIL)
    Call<XResp> _cm_updateEmail(@FieldMap Map<String, Object> params);

    /**
     * The moment feed and moment notices are both read with a caller-built query map and return
     * separate list types.
     */
    @GET(REQUEST_MAPPING + API_MOMENT_GET_MOMENTS)
    Call<GetMomentsRes> _cm_getMomentsList(@QueryMap Map<String, Object> params);

    @GET(REQUEST_MAPPING + API_MOMENT_GET_NOTICES)
    Call<GetMomentsNoticeRes> _cm_getMomentsNoticeList(@QueryMap Map<String, Object> params);

    @GET(REQUEST_MAPPING + API_MOMENT_DETAILS)
    Call<GetMomentRes> _cm_getMomentById(@Path("id") String id);

    @FormUrlEncoded
    @POST(REQUEST_MAPPING + API_MOMENT_PUBLISH)
    Call<XResp> _cm_postMoment(@FieldMap Map<String, Object> params);

    /**
     * The comments and likes of one moment share GetMomentsOperRes. Both take the moment id in the
     * path before the fixed segment, plus query parameters.
     */
    @GET(REQUEST_MAPPING + API_MOMENT_GET_COMMENTS)
    Call<GetMomentsOperRes> _cm_getCommentsList(@Path("id") String id, @QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(REQUEST_MAPPING + API_MOMENT_COMMENT)
    Call<XResp> _cm_commentMoment(@Path("id") String id, @FieldMap Map<String, Object> params);

    @GET(REQUEST_MAPPING + API_MOMENT_GET_LIKES)
    Call<GetMomentsOperRes> _cm_getVoteList(@Path("id") String id, @QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(REQUEST_MAPPING + API_MOMENT_VOTE)
    Call<XResp> _cm_voteMoment(@Path("id") String id, @FieldMap Map<String, Object> params);

    /**
     * Delete and revoke differ only in their path, and each sends nothing but the moment id.
     */
    @POST(REQUEST_MAPPING + API_MOMENT_DELETE)
    Call<XResp> _cm_deleteMoment(@Path("id") String id);

    @POST(REQUEST_MAPPING + API_MOMENT_REVOKE)
    Call<XResp> _cm_revokeMoment(@Path("id") String id);

    @GET(REQUEST_MAPPING + API_PHOTO_GET_PHOTOS)
    Call<GetPhotosRes> _cm_getPhotoList(@QueryMap Map<String, Object> params);

    /**
     * Sends form-encoded fields rather than a multipart body, so no file part is attached by this
     * method. The result is PostPhotoRes.
     */
    @FormUrlEncoded
    @POST(REQUEST_MAPPING + API_PHOTO_UPLOAD_PHOTO)
    Call<PostPhotoRes> _cm_uploadPhoto(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(REQUEST_MAPPING + API_PHOTO_DELETE_PHOTO)
    Call<XResp> _cm_deletePicture(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(REQUEST_MAPPING + API_PHOTO_SET_MAIN_PHOTO)
    Call<XResp> _cm_setMainPhoto(@FieldMap Map<String, Object> params);

    /**
     * Takes no parameters and returns CanVerifyRes. _cm_updateVerifyInfo below posts its fields to
     * a different path.
     */
    @GET(REQUEST_MAPPING + API_PHOTO_CAN_VERIFY)
    Call<CanVerifyRes> _cm_canVerify();

    @FormUrlEncoded
    @POST(REQUEST_MAPPING + API_PHOTO_UPDATE_VERIFY_INFO)
    Call<XResp> _cm_updateVerifyInfo(@FieldMap Map<String, Object> params);

}
