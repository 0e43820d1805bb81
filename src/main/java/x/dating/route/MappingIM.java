/*
 * Route table of three entries for the x.dating.im package, read through getRoute, which returns
 * "" for an empty map and null for an unknown name.
 */
package x.dating.route;

import java.util.HashMap;

public final class MappingIM implements IRoute {

    private HashMap routeMap;

    @Override
    public String getRoute(String path) {
        if(routeMap == null || routeMap.isEmpty()) {
            return "";
        }

        return (String) routeMap.get(path);
    }

    public MappingIM() {
        routeMap = new HashMap();
        // The key and nameAlias say ConversionFragment while simpleName is ConversationFragment,
        // so looking up "ConversationFragment" returns null.
        routeMap.put("ConversionFragment", "{%type%: %fragment%,%nameAlias%: %ConversionFragment%,%packageName%: %x.dating.im.fragment%,%simpleName%: %ConversationFragment%}");
        routeMap.put("ChatActivity", "{%type%: %activity%,%nameAlias%: %ChatActivity%,%packageName%: %x.dating.im%,%simpleName%: %ChatActivity%}");
        routeMap.put("MessageManagerImp", "{%type%: %class%,%nameAlias%: %MessageManagerImp%,%packageName%: %x.dating.im.manager%,%simpleName%: %MessageManagerImp%}");
    }
}
