/*
 * Two-entry route table: FilterActivity and SearchFragment under x.dating.search. Both keys also
 * exist in MappingApp with App-suffixed classes; unknown names give null.
 */
package x.dating.route;

import java.util.HashMap;

public final class MappingSearch implements IRoute {

    private HashMap routeMap;

    @Override
    public String getRoute(String path) {
        if(routeMap == null || routeMap.isEmpty()) {
            return "";
        }

        return (String) routeMap.get(path);
    }

    public MappingSearch() {
        routeMap = new HashMap();
        routeMap.put("FilterActivity", "{%type%: %activity%,%nameAlias%: %FilterActivity%,%packageName%: %x.dating.search%,%simpleName%: %FilterActivity%}");
        routeMap.put("SearchFragment", "{%type%: %fragment%,%nameAlias%: %SearchFragment%,%packageName%: %x.dating.search.fragment%,%simpleName%: %SearchFragment%}");
    }
}
