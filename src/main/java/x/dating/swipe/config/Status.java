/*
 * Integer codes for the swipe screen's three states: scanning, browsing and terminated.
 */
package x.dating.swipe.config;

public interface Status {

    //开始
    int STATUS_SPARK_SCANNING = 256;

    //浏览
    int STATUS_SPARK_BROWSE = 257;

    //终止
    int STATUS_SPARK_TERMINATED = 258;
}
