/*
 * Maps six track-feature aliases, four fragments and two activities, to descriptor strings giving
 * type, alias, package and simple name; the constructor fills the table once and getRoute only
 * reads it afterwards.
 */
package x.dating.route;

import java.util.HashMap;

final public class MappingTrack implements IRoute {

    private HashMap routeMap = new HashMap();

    public MappingTrack() {
       routeMap.put("LikesMeFragment","{%type%: %fragment%,%nameAlias%: %LikesMeFragment%,%packageName%: %x.dating.track.fragment%,%simpleName%: %LikesMeFragment%}");

       routeMap.put("MatchedFragment","{%type%: %fragment%,%nameAlias%: %MatchedFragment%,%packageName%: %x.dating.track.fragment%,%simpleName%: %MatchedFragment%}");

       routeMap.put("MyLikesFragment","{%type%: %fragment%,%nameAlias%: %MyLikesFragment%,%packageName%: %x.dating.track.fragment%,%simpleName%: %MyLikesFragment%}");

       routeMap.put("VisitorsFragment","{%type%: %fragment%,%nameAlias%: %VisitorsFragment%,%packageName%: %x.dating.track.fragment%,%simpleName%: %VisitorsFragment%}");

       routeMap.put("VisitorsActivity","{%type%: %activity%,%nameAlias%: %VisitorsActivity%,%packageName%: %x.dating.track%,%simpleName%: %VisitorsActivity%}");

       routeMap.put("LikesActivity","{%type%: %activity%,%nameAlias%: %LikesActivity%,%packageName%: %x.dating.track%,%simpleName%: %LikesActivity%}");
    }


    /**
     * The empty string comes back only for a null or empty table; an unknown alias, or a null one,
     * yields null from HashMap.get.
     */
    public String    getRoute(String nameAlias) {
        if (null == routeMap || routeMap.isEmpty()) {
            return "";
        }

        return (String) routeMap.get(nameAlias);
    }
}
