package x.dating.route;

/**
 * One route descriptor of the Mapping* tables, parsed with Gson by RouteX. The class name of the
 * page is packageName + "." + simpleName.
 */
public class XPage {
    /**
     * "activity", "fragment" or "class".
     */
    public String type;
    public String packageName;
    public String simpleName;
}
