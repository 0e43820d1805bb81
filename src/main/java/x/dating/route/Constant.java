/*
 * Shared route strings; JSON_SEP matches the "%" used in the Mapping value strings.
 */
package x.dating.route;

public interface Constant {
    String ROUTE_CACHE_MANAGER_NAME_PRE = "Mapping";
    String JSON_SEP = "%";
    String GENERATED_CODE_PACKAGE_NAME = "x.dating.route";
}
