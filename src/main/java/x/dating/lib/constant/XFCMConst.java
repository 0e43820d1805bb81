/*
 * Keys and numeric type codes for push notices: the bundle extra names, the notice type codes and
 * the JSON field names of a notice payload.
 */
package x.dating.lib.constant;

public interface XFCMConst {

    String PUSH_NOTICE_BUNDLE_EXTRA = "push_notice_bundle_extra";
    /**
     * This is the same string as JSON_NAME_TYPE, and the user ID key below equals
     * JSON_NAME_SENDER_ID, so a bundle and a JSON payload use the same field names.
     */
    String BUNDLE_EXTRA_MESSAGE_TYPE = "type";
    String BUNDLE_EXTRA_MESSAGE_USER_ID = "senderID";

    int NOTICE_TYPE_MESSAGE_YOU = 1000;
    int NOTICE_TYPE_VISIT_YOU = 1001;
    int NOTICE_TYPE_INTEREST_DATE = 1002;
    int NOTICE_TYPE_MATCHED = 1003;
    int NOTICE_TYPE_MATCH_LIKE = 1004;
    int NOTICE_TYPE_MOMENT_INTERESTED = 1005;
    int NOTICE_TYPE_MOMENT_COMMENT = 1006;
    int TYPE_REQUEST_PRIVATE_PHOTO = 1007;//请求解锁隐藏照片
    int TYPE_SHARED_PRIVATE_PHOTO = 1008;//分享解锁隐藏照片
    int TYPE_AUTH_APPROVED = 1009;//解锁隐藏照片(通过/拒绝)
    int TYPE_WINKED_YOU = 1010;//挤眼通知
    int TYPE_SYSTEM_NOTICE = 1011;//系统通用消息
    int TYPE_SYSTEM_NOTICE_MSG = 1012;//系统私信消息
    int NOTICE_TYPE_RED_NOTICE = 1015;//聊天红点通知

    String JSON_NAME_TYPE = "type";
    String JSON_NAME_SENDER_NAME = "senderName";
    String JSON_NAME_SENDER_ID = "senderID";
    String JSON_NAME_GENDER = "gender";
    String JSON_NAME_CONTENT = "content";
}
