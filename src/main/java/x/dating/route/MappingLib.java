/*
 * Single-entry route table: ReportDialog maps to a description of type fragment in
 * x.dating.lib.dialog; any other name yields null from getRoute.
 */
package x.dating.route;

import java.util.HashMap;

public final class MappingLib implements IRoute {

    private HashMap routeMap;

    @Override
    public String getRoute(String path) {
        if(routeMap == null || routeMap.isEmpty()) {
            return "";
        }

        return (String) routeMap.get(path);
    }

    public MappingLib() {
        routeMap = new HashMap();
        routeMap.put("ReportDialog", "{%type%: %fragment%,%nameAlias%: %ReportDialog%,%packageName%: %x.dating.lib.dialog%,%simpleName%: %ReportDialog%}");
    }
}
