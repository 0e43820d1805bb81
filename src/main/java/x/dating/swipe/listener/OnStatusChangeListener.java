package x.dating.swipe.listener;

/**
 * CardLayout reports moves among the Status.STATUS_SPARK_* codes.
 */
public interface OnStatusChangeListener {

    /**
     * 状态变更监听
     * @param oldStatus 变更之前的状态
     * @param newStatus 变更之后的状态
     */
    void onStatusChange(int oldStatus, int newStatus);

    /**
     * 数据加载完毕
     * @param index 服务端返回的 index
     */
    void onDataLoaded(String index);
}
