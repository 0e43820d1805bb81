/*
 * Shared constants for the library: boolean flags in int and two string forms, client and device
 * type labels, a token expiry span, cache key strings, and the browse filter types and page size.
 */
package x.dating.lib.constant;

public interface XConst {

    int INT_FALSE = 0;
    int INT_TRUE = 1;

    /**
     * The same flags as the strings "0" and "1", which are separate from the "false" and "true"
     * words below.
     */
    String FALSE = "0";
    String TRUE = "1";

    String STR_FALSE = "false";
    String STR_TRUE = "true";

    long APP_RELEASE_AT = 1640854376936L;
    int ACCOUNT_STATUS_NORMAL = 0;//账号状态 0:正常

    String CLIENT_TYPE_ANDROID = "Android";
    String CLIENT_TYPE_SYSTEM = "System";
    String DEVICE_ANDROID = "mobile";

    int RES_START_ADDR = 2130706432;
    /**
     * Evaluates in int arithmetic to 300000 and is then widened to long.
     */
    long TOKEN_DEFAULT_EXPIRATION_TIME = 1000 * 60 * 5;

    String TOKEN_LOCAL_EXPIRATION_TIME = "local_token_expiration_time";

    String CACHE_KEY_USERNAME = "cache_key_username";
    String CACHE_KEY_SKIP_PHOTO = "cache_key_skip_photo";
    String CACHE_KEY_SIGN_UP = "cache_key_sign_up";
    String CACHE_KEY_CONTACTS = "cache_key_contacts";
    String CACHE_KEY_BROWSE_FILTER = "cache_key_browse_filter";
    String CACHE_KEY_MOMENT_VOTE = "cache_key_moment_vote";
    String CACHE_KEY_SPARK = "cache_key_spark";
    String CACHE_KEY_LIKES = "cache_key_likes";
    String CACHE_KEY_RATE_MATCH = "CACHE_KEY_RATE_MATCH";
    String CACHE_KEY_RATE_LIKES = "cache_key_rate_likes";

    String CACHE_APP_RANDOM = "cache_app_random";
    String CACHE_TASK_SCORES = "acache_task_scores";
    String CACHE_CAN_RATE = "cache_can_rate";
    String CACHE_SYSTEM_SETTINGS = "cache_system_settings";
    /**
     * Unlike the other cache keys, this value begins with an underscore.
     */
    String CACHE_SCHEDULE_SKIP_PHOTO = "_skip_cache";

    // FilterActivityApp shows its full form for 1 and only gender and age for any other type.
    int FILTER_TYPE_BASIC = 2;
    int FILTER_TYPE_ADVANCE = 1;

    int PAGE_SIZE = 15;
}
