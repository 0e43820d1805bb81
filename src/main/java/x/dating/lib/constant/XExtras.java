/*
 * String keys under which values are put into and read from extras. A value is found only when the
 * writer and the reader use the same key string, so every key here is distinct.
 */
package x.dating.lib.constant;

/**
 * extra 标签提取 Constant Interface
 */
public interface XExtras {

    /**
     * 目标标签页
     */
    String EXTRA_TARGET_TAB = "extra_target_tab";

    /**
     * 目标菜单项
     */
    String EXTRA_TARGET_MENU_ITEM = "extra_target_menu_item";

    /**
     * 性别
     */
    String EXTRA_GENDER = "extra_gender";

    /**
     * activity标题
     */
    String EXTRA_PAGE_TITLE = "extra_page_title";

    /**
     * 隐藏页面Title
     */
    String EXTRA_HIDE_PAGE_TITLE = "extra_hide_page_title";

    /**
     * 所请求的动作
     */
    String EXTRA_ACTION = "extra_action";

    /**
     * 话题
     */
    String EXTRA_TOPIC = "extra_tag";

    /**
     * 描述
     */
    String EXTRA_DESC = "extra_desc";

    /**
     * 最小值
     */
    String EXTRA_MIN = "extra_min";

    String EXTRA_TARGET_URL = "extra_target_url";

    /**
     * Kept apart from EXTRA_TARGET_TAB and EXTRA_TARGET_MENU_ITEM: these value strings share the
     * "extra_target_" prefix, but no two are equal.
     */
    String EXTRA_TARGET_ID = "extra_target_id";

    /**
     * 最大值
     */
    String EXTRA_MAX = "extra_max";

    /**
     * EXTRA_USER_ID and EXTRA_USERNAME are distinct keys, so passing one does not make the other
     * readable.
     */
    String EXTRA_USER_ID = "extra_user_id";
    String EXTRA_PROFILE_FIELD = "extra_profile_field";

    /**
     * 最大字符长度
     */
    String EXTRA_MAX_LENGTH = "extra_max_length";

    String EXTRA_USERNAME = "extra_username";
    String EXTRA_ATTR_ROLE = "extra_attr_role";
    /**
     * These keys are separate from EXTRA_MIN and EXTRA_MAX, so a start value and a bound can be
     * passed together without overwriting each other.
     */
    String EXTRA_MIN_START = "extra_min_start";
    String EXTRA_MAX_START = "extra_max_start";
    /**
     * Each EXTRA_IS_SHOW_* key is its own entry. Setting one show option leaves the others to
     * whatever the reader does when a key is absent.
     */
    String EXTRA_IS_SHOW_BLOCK = "extra_is_show_block";
    String EXTRA_IS_SHOW_REFRESH = "extra_is_show_refresh";
    String EXTRA_IS_SHOW_DEL = "extra_is_show_del";
    String EXTRA_USER_PHOTO = "extra_user_photo";
    String EXTRA_USER_SYSTEM_STATUS = "extra_user_system_status";

    String EXTRA_IMAGE_URL = "extra_image_url";
    String EXTRA_AGE = "extra_age";
    String EXTRA_IS_EXIT_APP = "extra_is_exit_app";
    /**
     * The two keys differ only by "block" versus "blocked", so a value put under one is not read
     * under the other.
     */
    String EXTRA_IS_BLOCK_BY_ME = "extra_is_block_by_me";
    String EXTRA_IS_BLOCKED_BY_ME = "extra_is_blocked_by_me";
    String EXTRA_IS_REFRESH = "extra_is_refresh";
    String EXTRA_IS_SHOW_ANYWHERE = "extra_is_show_anywhere";
    String EXTRA_IS_FILTER_REGION = "extra_is_filter_region";
    String EXTRA_PROFILE_BEAN = "extra_profile_bean";
    String EXTRA_MESSAGE_USER_BEAN = "extra_message_user_bean";
    String EXTRA_FEEDBACK_ID = "extra_feedback_id";


    String EXTRA_AD_INDEX = "extra_ad_index";

    String EXTRA_OPEN_FROM = "extra_open_from";
    /**
     * This is the only key string here without the "extra_" prefix.
     */
    String EXTRA_OPEN_LOCK_FROM_TRANSFER = "open_validate_lock_from_transfer";
    String EXTRA_CONTAINER_BACKGROUND = "extra_container_background";
    String EXTRA_IMAGE_RATIO = "extra_image_ratio";
    String EXTRA_ERROR_CODE = "extra_error_code";

    String EXTRA_DATE_BEAN = "extra_date_bean";
    String EXTRA_IS_SHOW_ADVANCE = "extra_is_show_advance";
    String EXTRA_IS_START_BY_ME = "extra_is_start_by_me";
    String EXTRA_IS_PULL_DATA = "extra_is_pull_data";

    String EXTRA_HIDE_TOPIC = "extra_hide_topic";

    String EXTRA_BOTTLE_BEAN = "extra_bottle_bean";

    String EXTRA_ACCOUNT_STATUS = "extra_account_status";

    String EXTRA_MOMENT_BEAN = "extra_moment_bean";
    String EXTRA_FILTER_TYPE = "extra_filter_type";
    String EXTRA_IS_SHOW_ALL_OPTIONS = "extra_is_show_all_options";
    String EXTRA_NEED_OPEN_MAIN = "extra_need_open_main";
    String EXTRA_LOCATION_BEAN = "extra_location_bean";
}
