/*
 * Holds a fixed table that maps four swipe-feature aliases to descriptor strings, each naming a
 * component's type, alias, package and simple name; getRoute reads the table by alias.
 */
package x.dating.route;

import java.util.HashMap;

final public class MappingSwipe implements IRoute {

    private HashMap routeMap = new HashMap();

    public MappingSwipe() {
       routeMap.put("SwipeFragment","{%type%: %fragment%,%nameAlias%: %SwipeFragment%,%packageName%: %x.dating.swipe.fragment%,%simpleName%: %SwipeFragment%}");

       routeMap.put("PhotoCardItem","{%type%: %class%,%nameAlias%: %PhotoCardItem%,%packageName%: %x.dating.swipe.widget%,%simpleName%: %PhotoCardItem%}");

       routeMap.put("MatchDialog","{%type%: %fragment%,%nameAlias%: %MatchDialog%,%packageName%: %x.dating.swipe.dialog%,%simpleName%: %MatchDialog%}");

       routeMap.put("SwipeManagerImp","{%type%: %class%,%nameAlias%: %SwipeManagerImp%,%packageName%: %x.dating.swipe.manager%,%simpleName%: %SwipeManagerImp%}");
    }


    /**
     * An alias missing from the table gets null back from the map, not the empty string.
     */
    public String    getRoute(String nameAlias) {
        if (null == routeMap || routeMap.isEmpty()) {
            return "";
        }

        return (String) routeMap.get(nameAlias);
    }
}
