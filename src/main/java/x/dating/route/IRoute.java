/*
 * Contract for looking up a route description by page or class name.
 */
package x.dating.route;

public interface IRoute {

    /**
     * 通过页面名称获取所在地址
     */
    String getRoute(String className);
}
