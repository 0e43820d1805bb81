/*
 * Holds one process-wide set of mutable search and like-check settings behind a lazily created
 * singleton. The settings are plain public int fields with getters and setters, so any caller can
 * read or overwrite them without locking.
 */
package x.dating.api;

public class XApiConfig {
    // 用户可见项
    public static final String VISIBLE_TYPE_LIKE_ME = "like_me";
    public static final String VISIBLE_TYPE_VIEWED_ME = "viewed_me";

    // 单例
    private volatile static XApiConfig mInstance;
    private XApiConfig() {}
    /**
     * The outer check skips the lock once the instance exists. The inner check stops two racing
     * threads from each creating one, and volatile keeps other threads from seeing a half-built
     * object.
     */
    public static XApiConfig getInstance() {
        if (mInstance == null) {
            synchronized (XApiConfig.class){
                if (mInstance == null) {
                    mInstance = new XApiConfig();
                }
            }
        }
        return mInstance;
    }

    // 身高范围
    public int keyMinHeight = 1;
    public int keyMaxHeight = 48;
    // 距离位置
    public int keyMinDisIndex = 0;
    public int keyMaxDisIndex = 6;
    // 是否检查免费喜欢次数
    public int isCheckLike = 1;


    public int getKeyMinHeight() {
        return keyMinHeight;
    }

    public void setKeyMinHeight(int keyMinHeight) {
        this.keyMinHeight = keyMinHeight;
    }

    public int getKeyMaxHeight() {
        return keyMaxHeight;
    }

    public void setKeyMaxHeight(int keyMaxHeight) {
        this.keyMaxHeight = keyMaxHeight;
    }

    public int getKeyMinDisIndex() {
        return keyMinDisIndex;
    }

    public void setKeyMinDisIndex(int keyMinDisIndex) {
        this.keyMinDisIndex = keyMinDisIndex;
    }

    public int getKeyMaxDisIndex() {
        return keyMaxDisIndex;
    }

    public void setKeyMaxDisIndex(int keyMaxDisIndex) {
        this.keyMaxDisIndex = keyMaxDisIndex;
    }

    public int getIsCheckLike() {
        return isCheckLike;
    }

    public void setIsCheckLike(int isCheckLike) {
        this.isCheckLike = isCheckLike;
    }
}
