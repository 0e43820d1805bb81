/*
 * Route table for the x.dating.moments screens: four activities and one fragment, plus
 * MomentsManagerImp with type class in the manager subpackage. getRoute returns the stored string,
 * "" for an empty map, and null for an unknown name.
 */
package x.dating.route;

import java.util.HashMap;

public final class MappingMoments implements IRoute {

    private HashMap routeMap;

    @Override
    public String getRoute(String path) {
        if(routeMap == null || routeMap.isEmpty()) {
            return "";
        }

        return (String) routeMap.get(path);
    }

    public MappingMoments() {
        routeMap = new HashMap();
        // MomentsFragment, DetailsActivity and PublishActivity are also keyed in MappingApp, where
        // they point to App-suffixed classes in another package.
        routeMap.put("MomentsFragment", "{%type%: %fragment%,%nameAlias%: %MomentsFragment%,%packageName%: %x.dating.moments.fragment%,%simpleName%: %MomentsFragment%}");
        routeMap.put("DetailsActivity", "{%type%: %activity%,%nameAlias%: %DetailsActivity%,%packageName%: %x.dating.moments%,%simpleName%: %DetailsActivity%}");
        routeMap.put("NoticesActivity", "{%type%: %activity%,%nameAlias%: %NoticesActivity%,%packageName%: %x.dating.moments%,%simpleName%: %NoticesActivity%}");
        routeMap.put("UserPostsActivity", "{%type%: %activity%,%nameAlias%: %UserPostsActivity%,%packageName%: %x.dating.moments%,%simpleName%: %UserPostsActivity%}");
        routeMap.put("MomentsManagerImp", "{%type%: %class%,%nameAlias%: %MomentsManagerImp%,%packageName%: %x.dating.moments.manager%,%simpleName%: %MomentsManagerImp%}");
        routeMap.put("PublishActivity", "{%type%: %activity%,%nameAlias%: %PublishActivity%,%packageName%: %x.dating.moments%,%simpleName%: %PublishActivity%}");
    }
}
