package x.dating.lib.constant;

/**
 * 包含通知状态表/账号状态
 */
public interface XStatus {

    //可疑
    int STATUS_DUBIOUS = 5;
    //待审核
    int STATUS_PENDING = 0;
    //通过
    int STATUS_APPROVED = 1;
    //用户系统屏蔽
    int STATUS_BLOCKED_BY_SYS = 2;
    //系统移除
    int STATUS_REMOVED_BY_SYS = 3;
    //用户自行移除
    int STATUS_REMOVED_BY_USR = 4;
    // 临时屏蔽(被屏蔽次数超限)
    int STATUS_HOLD_BY_BLOCKED_LIMIT = 6;
    // 临时屏蔽(被举报次数超限)
    int STATUS_HOLD_BY_REPORTED_LIMIT = 7;


    /**
     * IM STATUS
     * 聊天的用户状态 系统决定
     **/
    //IM 正常
    int STATUS_IM_NORMAL = 6;
    //IM 仅可接收
    int STATUS_IM_SEND_BLOCK = 7;
    //IM 被单边屏蔽
    int STATUS_IM_CONTACT_BLOCK = 8;

    /**
     * 审核拒绝状态
     */
    int STATUS_VERIFY_REJECT = 9;
    /**
     * Verification pending is 12, not STATUS_PENDING (0). Verification approved below reuses 1.
     */
    int STATUS_VERIFY_PENDING = 12;

    /**
     * 请求私密照片
     */
    int STATUS_PRIVATE_REQUESTED = 10;
    int STATUS_PRIVATE_HAS_ACCESS = 11;

    int STATUS_VERIFY_APPROVED = 1;
}
