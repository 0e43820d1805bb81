/*
 * Stand-in for the app's API server: the endpoints under https://www.api-host.example/api/_cm_/
 * (paths from x.dating.api.XApi; readable names from XApiDebug), working on the in-memory Store
 * from what the app sends. Answers are the JSON of x.dating.api.response.* ({code, message, res}).
 */
package stub.server;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Api {

    static final int OK = 20000;
    static final int TOKEN_EXPIRED = 20003;
    static final int ACCOUNT_NOT_EXIST = 30001;
    static final int EMAIL_TAKEN = 30002;
    static final int ACCOUNT_REMOVED = 30005;
    static final int REGISTER_WITH_VPN = 30015;
    static final int BAD_PARAMS = 40001;
    static final int NOT_FOUND = 40004;
    static final int WRONG_ACCOUNT_OR_PASSWORD = 42003;
    static final int WRONG_OLD_PASSWORD = 42004;

    /** Photo types that make up a profile's album: 1 main/avatar, 3 public, 6 private. */
    private static final List<String> ALBUM_TYPES = Arrays.asList("1", "3", "6");
    /** Profile fields that only the server sets; profile update leaves them alone. */
    private static final List<String> SERVER_FIELDS = Arrays.asList("id", "token", "email", "status", "gold",
            "goldExpiredAt", "boostCnt", "verifyStatus", "verifyList", "photoList", "client", "password",
            "randomStr");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** A failed request: the code and message the app gets. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** What a handler sees of a request. */
    static final class Req {
        final Map<String, String> params;
        final Map<String, String> headers;
        /** The {id} of the path, if the route has one. */
        String pathId;
        /** The member whose Access-Token came with the request (routes that need one). */
        Store.Account me;

        Req(Map<String, String> params, Map<String, String> headers) {
            this.params = params;
            this.headers = headers;
        }

        String param(String name) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? null : value;
        }
    }

    interface Handler {
        Map<String, Object> handle(Req req);
    }

    private static final class Route {
        final Pattern path;
        final boolean needsToken;
        final Handler handler;

        Route(String path, boolean needsToken, Handler handler) {
            this.path = Pattern.compile(Pattern.quote(path).replace("{id}", "\\E([^/]+)\\Q"));
            this.needsToken = needsToken;
            this.handler = handler;
        }
    }

    private final Store store = new Store();
    private final Map<String, Object> settings;
    private final List<Route> routes = new ArrayList<>();

    Api(Map<String, Object> settings) {
        this.settings = settings;
        // paths without a token: CMApp.configApiWhiteList
        open("/p1067967361", this::getSystemSettings);      // profile/get_system_settings
        open("/p1228337442", this::validateEmail);          // profile/validate_email
        open("/p1356266126", this::register);               // profile/register
        open("/p1793481890", this::login);                  // profile/login
        open("/p1126701588", this::forgotPassword);         // profile/forgot_password
        open("/p236642357", this::logout);                  // profile/logout
        // paths with the member's Access-Token
        user("/p118965342567", this::canRate);              // profile/can_rate
        user("/p612611340", this::getNotice);               // profile/get_notice
        user("/{id}/p158818916", this::getProfileDetails);  // profile/{id}/get_details
        user("/p495125364", this::updateProfile);           // profile/update
        user("/p2136069886", this::like);                   // profile/like
        user("/s351180853", this::pass);                    // swipe/pass
        user("/s558983519", this::getSwipeList);            // swipe/get_list
        user("/b2039935719", this::getBrowseList);          // browse/get_list
        user("/p1573220300", this::getPhotos);              // photo/get_photos
        user("/p1885022262", this::uploadPhoto);            // photo/upload_photo
        user("/p1481918368", this::deletePhoto);            // photo/delete_photo
        user("/p26774165", this::setMainPhoto);             // photo/set_main_photo
        user("/c1630691592", this::getVisitorsList);        // contacts/get_visitors_list
        user("/c223918989", this::getLikedMeList);          // contacts/get_liked_me_list
        user("/c1143249876", this::getMyLikesList);         // contacts/get_my_likes_list
        user("/c390641337", this::getMatchedList);          // contacts/get_matched_list
        user("/m1070914564", this::getConversationList);    // message/get_conversation_list
        user("/m1235615481", this::getUnreadMsg);           // message/get_unread_msg
        user("/m1075001856", this::getMoments);             // moment/get_moments
        user("/p36064017", this::updateEmail);              // profile/update_email
        user("/c1699833103", this::getBlockedList);         // contacts/get_blocked_list
        user("/p1854977904", this::feedback);               // profile/feedback
        user("/p399360815", this::removeAccount);           // profile/remove
        user("/m2144939599/{id}", this::getMomentById);     // moment/{id}
        user("/m203468923", this::postMoment);              // moment/publish
        user("/m742237633/{id}", this::deleteMoment);       // moment/delete/{id}
        user("/m749579618/{id}", this::voteMoment);         // moment/vote/{id}
        user("/m1310682566/{id}", this::revokeMoment);      // moment/revoke/{id}
        user("/{id}/m836580683", this::getMomentVotes);     // moment/{id}/get_likes
        user("/m224432799/{id}", this::commentMoment);      // moment/comment/{id}
        user("/{id}/m585906085", this::getMomentComments);  // moment/{id}/get_comments
        user("/m180925400", this::getMomentNotices);        // moment/get_notices
        user("/{id}/p502690296", this::getProfileBasic);    // profile/{id}/get_basic
        user("/p1794730543", this::googleVerify);           // payment/google_verify
        user("/83ef76", this::googleVerifyBoost);           // payment/google_verify_boost
        user("/b2039935188", this::boost);                  // browse/boost
        user("/p698686966", this::canVerify);               // photo/can_verify
        user("/p158158619", this::updateVerifyInfo);        // photo/update_verify_info
        user("/p493524059", this::unlike);                  // profile/unlike
        user("/s1020308690", this::unmatch);                // swipe/unmatch
        user("/c700610627", this::delVisitor);              // contacts/del_visitor
        user("/p1226589073", this::addVisible);             // profile/add_visible
        user("/p1802798974", this::block);                  // profile/block
        user("/p1889765303", this::unblock);                // profile/unblock
        user("/p399450079", this::report);                  // profile/report
        user("/m698315227", this::getMessageList);          // message/get_messages_list
        user("/m1575528405", this::canMessage);             // message/can_message
        user("/m2019307052/{id}", this::deleteConversation); // message/delete_conversation/{id}
        user("/m33122870/{id}", this::updateConversation);  // message/update_conversation/{id}
        user("/p1215689065", this::doRate);                 // profile/do_rate
    }

    /** Makes the member gold (or not): only a test's or a run's own call, never the app. */
    void setGold(long memberId, boolean gold) {
        synchronized (store) {
            store.accounts.get(memberId).profile.put("gold", gold ? 1 : 0);
        }
    }

    private void open(String path, Handler handler) {
        routes.add(new Route(path, false, handler));
    }

    private void user(String path, Handler handler) {
        routes.add(new Route(path, true, handler));
    }

    /** Runs the request on the route of path (the part after /api/_cm_); null when no route has it. */
    Map<String, Object> call(String path, Req req) {
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if (!m.matches()) {
                continue;
            }
            if (m.groupCount() > 0) {
                req.pathId = m.group(1);
            }
            try {
                synchronized (store) {
                    if (route.needsToken) {
                        req.me = store.accountByToken(req.headers.get("access-token"));
                        if (req.me == null && store.removedTokens.contains(req.headers.get("access-token"))) {
                            throw new ApiError(ACCOUNT_REMOVED, "This account has been deleted.");
                        }
                        if (req.me == null) {
                            throw new ApiError(TOKEN_EXPIRED, "Your session has expired, please sign in again.");
                        }
                    }
                    return route.handler.handle(req);
                }
            } catch (ApiError e) {
                return resp(e.code, e.getMessage());
            }
        }
        return null;
    }

    // ---- account ----

    private Map<String, Object> getSystemSettings(Req req) {
        return ok(settings);
    }

    private Map<String, Object> validateEmail(Req req) {
        checkFreeEmail(req.param("_cm_email"));
        return ok(null);
    }

    private Map<String, Object> register(Req req) {
        String email = req.param("_cm_email");
        checkFreeEmail(email);
        String password = decodePassword(req.param("_cm_password"));
        if (password == null) {
            throw new ApiError(BAD_PARAMS, "Please enter a password.");
        }
        if ("1".equals(req.param("_cm_use_proxy"))) {
            throw new ApiError(REGISTER_WITH_VPN, "Signing up through a VPN or proxy is not allowed. Please turn it off and try again.");
        }
        Store.Account account = store.newAccount();
        account.email = email.trim();
        account.password = password;
        account.canRate = (Integer) settings.get("showRate");
        Map<String, Object> profile = account.profile;
        profile.put("name", "");
        profile.put("status", 1);
        profile.put("gold", 0);
        profile.put("goldExpiredAt", 0L);
        profile.put("boostCnt", 0);
        profile.put("verifyStatus", 0);
        profile.put("verifyList", new ArrayList<>());
        profile.put("pushSettings", "1");
        profile.put("mainPhoto", "");
        profile.put("client", req.headers.getOrDefault("app-client", "Android"));
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            String field = fieldName(e.getKey());
            if (field != null && !SERVER_FIELDS.contains(field) && !"useProxy".equals(field)) {
                profile.put(field, e.getValue());
            }
        }
        updateAge(profile);
        return signedIn(account, req);
    }

    private Map<String, Object> login(Req req) {
        String email = req.param("_cm_email");
        if (email == null) {
            throw new ApiError(BAD_PARAMS, "Please enter your e-mail address.");
        }
        Store.Account account = store.accountByEmail(email);
        if (account == null) {
            throw new ApiError(ACCOUNT_NOT_EXIST, "There is no account with this e-mail address.");
        }
        if (!account.password.equals(decodePassword(req.param("_cm_password")))) {
            throw new ApiError(WRONG_ACCOUNT_OR_PASSWORD, "The e-mail address or password is incorrect.");
        }
        return signedIn(account, req);
    }

    /** The PostLoginRes of a member who has just signed in: own profile with a fresh token. */
    private Map<String, Object> signedIn(Store.Account account, Req req) {
        Map<String, Object> profile = profileJson(account, account);
        profile.put("token", store.newSession(account, req.headers.get("app-random-str")));
        Map<String, Object> resp = ok(profile);
        resp.put("configDefaultGold", 0);
        resp.put("configDefaultAndroidGold", 0);
        return resp;
    }

    private Map<String, Object> logout(Req req) {
        // The app calls logout without its token (whitelisted path): the sessions of this device end.
        store.endSessions(req.headers.get("access-token"), req.headers.get("app-random-str"));
        return ok(null);
    }

    private Map<String, Object> forgotPassword(Req req) {
        String email = req.param("_cm_email");
        Store.Account account = store.accountByEmail(email);
        if (account == null) {
            throw new ApiError(ACCOUNT_NOT_EXIST, "There is no account with this e-mail address.");
        }
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("email", account.email);
        request.put("time", System.currentTimeMillis());
        store.passwordResets.add(request);
        return resp(OK, "We have sent you an e-mail to reset your password.");
    }

    private Map<String, Object> canRate(Req req) {
        return ok(req.me.canRate);
    }

    private Map<String, Object> getNotice(Req req) {
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("id", req.me.id);
        notice.put("name", req.me.profile.get("name"));
        Map<Long, Store.Visit> visits = new LinkedHashMap<>(store.visits.getOrDefault(req.me.id, new LinkedHashMap<>()));
        visits.keySet().removeIf(id -> store.blockedEither(req.me, store.accounts.get(id)));
        notice.put("newVisitors", visits.values().stream().filter(v -> v.isNew).count());
        notice.put("totalVisitors", visits.size());
        // likes that turned into matches count as matches only
        Map<Long, Store.Mark> matches = new LinkedHashMap<>(store.matches.getOrDefault(req.me.id, new LinkedHashMap<>()));
        matches.keySet().removeIf(id -> store.blockedEither(req.me, store.accounts.get(id)));
        List<Store.Mark> likes = new ArrayList<>(store.likes.getOrDefault(req.me.id, new LinkedHashMap<>()).values());
        likes.removeIf(like -> matches.containsKey(like.otherId) || store.blockedEither(req.me, store.accounts.get(like.otherId)));
        notice.put("newLikes", likes.stream().filter(like -> like.isNew).count());
        notice.put("totalLikes", likes.size());
        notice.put("newMatches", matches.values().stream().filter(match -> match.isNew).count());
        notice.put("totalMatches", matches.size());
        notice.put("photoVerifyStatus", req.me.profile.get("verifyStatus"));
        putMomentNoticeCounts(req.me, notice);
        return ok(notice);
    }

    // ---- contacts ----

    private Map<String, Object> getVisitorsList(Req req) {
        List<Store.Visit> visits = new ArrayList<>(store.visits.getOrDefault(req.me.id, new LinkedHashMap<>()).values());
        visits.removeIf(v -> store.blockedEither(req.me, store.accounts.get(v.visitorId)));
        visits.sort(Comparator.comparingLong((Store.Visit v) -> v.time).reversed());
        List<Map<String, Object>> visitors = new ArrayList<>();
        for (Store.Visit visit : page(visits, req)) {
            Map<String, Object> json = profileJson(store.accounts.get(visit.visitorId), req.me);
            json.put("visitedCount", visit.count);
            visitors.add(json);
        }
        Map<String, Object> resp = ok(visitors);
        resp.put("totalVisitors", visits.size());
        resp.put("visitorNewCount", visits.stream().filter(v -> v.isNew).count());
        putVisible(resp, req.me, "viewed_me");
        // the member has now seen them
        visits.forEach(v -> v.isNew = false);
        return resp;
    }

    private Map<String, Object> getLikedMeList(Req req) {
        List<Store.Mark> likes = new ArrayList<>(store.likes.getOrDefault(req.me.id, new LinkedHashMap<>()).values());
        likes.removeIf(l -> store.blockedEither(req.me, store.accounts.get(l.otherId)));
        likes.sort(Comparator.comparingLong((Store.Mark l) -> l.time).reversed());
        List<Map<String, Object>> likers = new ArrayList<>();
        for (Store.Mark like : page(likes, req)) {
            likers.add(listedProfile(like.otherId, req.me));
        }
        likes.forEach(l -> l.isNew = false);
        Map<String, Object> resp = ok(likers);
        putVisible(resp, req.me, "like_me");
        return resp;
    }

    private Map<String, Object> getMyLikesList(Req req) {
        Map<Long, Long> liked = new LinkedHashMap<>();
        for (Map.Entry<Long, Map<Long, Store.Mark>> e : store.likes.entrySet()) {
            Store.Mark like = e.getValue().get(req.me.id);
            if (like != null) {
                liked.put(e.getKey(), like.time);
            }
        }
        return ok(listedProfiles(liked, req));
    }

    private Map<String, Object> getMatchedList(Req req) {
        Map<Long, Long> matched = new LinkedHashMap<>();
        for (Store.Mark match : store.matches.getOrDefault(req.me.id, new LinkedHashMap<>()).values()) {
            matched.put(match.otherId, match.time);
            match.isNew = false;
        }
        return ok(listedProfiles(matched, req));
    }

    /** The page of the given members (id → time), newest first, as ProfileBean JSON for me. */
    private List<Map<String, Object>> listedProfiles(Map<Long, Long> members, Req req) {
        List<Map.Entry<Long, Long>> entries = new ArrayList<>(members.entrySet());
        entries.removeIf(e -> store.blockedEither(req.me, store.accounts.get(e.getKey())));
        entries.sort(Map.Entry.<Long, Long>comparingByValue().reversed());
        List<Map<String, Object>> profiles = new ArrayList<>();
        for (Map.Entry<Long, Long> e : page(entries, req)) {
            profiles.add(listedProfile(e.getKey(), req.me));
        }
        return profiles;
    }

    /** A member's ProfileBean JSON in a list of viewer's, with whether the viewer likes them. */
    private Map<String, Object> listedProfile(long id, Store.Account viewer) {
        return profileJson(store.accounts.get(id), viewer);
    }

    // ---- messages ----

    private Map<String, Object> getConversationList(Req req) {
        // peer id → the last message with that peer, and how many of the peer's are unread
        Map<Long, Store.Message> last = new HashMap<>();
        Map<Long, Integer> unread = new HashMap<>();
        for (Store.Message m : store.messages) {
            if ((m.fromId != req.me.id && m.toId != req.me.id) || m.deletedBy.contains(req.me.id)) {
                continue;
            }
            long peer = m.fromId == req.me.id ? m.toId : m.fromId;
            last.put(peer, m);
            if (m.toId == req.me.id && !m.read) {
                unread.merge(peer, 1, Integer::sum);
            }
        }
        List<Store.Message> lastMessages = new ArrayList<>(last.values());
        lastMessages.sort(Comparator.comparingLong((Store.Message m) -> m.time).reversed());
        List<Map<String, Object>> conversations = new ArrayList<>();
        for (Store.Message m : page(lastMessages, req)) {
            long peer = m.fromId == req.me.id ? m.toId : m.fromId;
            Map<String, Object> profile = store.accounts.get(peer).profile;
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", peer);
            json.put("profileId", String.valueOf(peer));
            json.put("name", profile.get("name"));
            json.put("mainPhoto", profile.get("mainPhoto"));
            json.put("gender", profile.get("gender"));
            json.put("status", profile.get("status"));
            json.put("lastedMessage", m.body);
            json.put("lastedMessageTime", String.valueOf(m.time));
            json.put("lastedMessageType", m.type);
            json.put("unreadMessageCnt", unread.getOrDefault(peer, 0));
            conversations.add(json);
        }
        return ok(conversations);
    }

    private Map<String, Object> getUnreadMsg(Req req) {
        return ok(store.messages.stream().filter(m -> m.toId == req.me.id && !m.read && !m.deletedBy.contains(req.me.id)).count());
    }

    // ---- moments ----

    private Map<String, Object> getMoments(Req req) {
        String profileId = req.param("_cm_profile_id");
        String filterGender = req.param("_cm_filter_gender");
        List<Store.Moment> moments = new ArrayList<>();
        for (Store.Moment moment : store.moments) {
            Store.Account author = store.accounts.get(moment.authorId);
            if (store.blockedEither(req.me, author)) {
                continue;
            }
            // one member's posts, or the feed of my own posts and those of the genders I look for
            if (profileId != null ? profileId.equals(String.valueOf(author.id))
                    : author == req.me || filterGender == null || isWantedGender(filterGender, author.profile.get("gender"))) {
                moments.add(0, moment);
            }
        }
        List<Map<String, Object>> page = new ArrayList<>();
        for (Store.Moment moment : page(moments, req)) {
            page.add(momentJson(moment, req.me));
        }
        Map<String, Object> resp = ok(page);
        resp.put("totalCnt", moments.size());
        return resp;
    }

    /** The filter gender is a bit set of gender keys (1 man, 2 woman, 4 couple; 3 both men and women). */
    private static boolean isWantedGender(String filterGender, Object gender) {
        try {
            return (Integer.parseInt(filterGender) & Integer.parseInt(String.valueOf(gender))) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // ---- profile ----

    private Map<String, Object> getProfileDetails(Req req) {
        Store.Account account;
        try {
            account = store.accounts.get(Long.parseLong(req.pathId));
        } catch (NumberFormatException e) {
            account = null;
        }
        if (account == null) {
            throw new ApiError(NOT_FOUND, "This profile does not exist.");
        }
        if (account != req.me && !store.blockedEither(req.me, account)) {
            store.recordVisit(req.me, account);
            // opened from my likes-me or visitors list: I have seen that entry
            String from = req.param("_cm_type");
            if ("like_me".equals(from) || "viewed_me".equals(from)) {
                store.viewed(req.me, from).add(account.id);
            }
        }
        return ok(profileJson(account, req.me));
    }

    private Map<String, Object> updateProfile(Req req) {
        Map<String, Object> profile = req.me.profile;
        String password = req.param("_cm_password");
        if (password != null) {
            if (!req.me.password.equals(decodePassword(req.param("_cm_old_password")))) {
                throw new ApiError(WRONG_OLD_PASSWORD, "The current password is incorrect.");
            }
            req.me.password = decodePassword(password);
        }
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            String field = fieldName(e.getKey());
            if (field != null && !SERVER_FIELDS.contains(field) && !"oldPassword".equals(field)) {
                profile.put(field, e.getValue());
            }
        }
        updateAge(profile);
        return ok(null);
    }

    /** The ProfileBean JSON of account as viewer sees it (e-mail only for the owner). */
    private Map<String, Object> profileJson(Store.Account account, Store.Account viewer) {
        Map<String, Object> json = new LinkedHashMap<>(account.profile);
        json.put("id", account.id);
        if (account == viewer) {
            json.put("email", account.email);
        }
        if (account != viewer) {
            json.put("likedByMe", store.isLiked(viewer, account) ? 1 : 0);
            json.put("blockedMe", store.blocks.getOrDefault(account.id, new HashSet<>()).contains(viewer.id) ? 1 : 0);
            json.put("blockedByMe", store.blocks.getOrDefault(viewer.id, new HashSet<>()).contains(account.id) ? 1 : 0);
        }
        List<Map<String, Object>> album = new ArrayList<>();
        for (Map<String, Object> photo : account.photos) {
            if (ALBUM_TYPES.contains(photo.get("type"))) {
                album.add(photo);
            }
        }
        json.put("photoList", album);
        return json;
    }

    // ---- likes, swipe cards and search ----

    private Map<String, Object> like(Req req) {
        Map<String, Object> resp = ok(null);
        resp.put("isMatched", store.recordLike(req.me, otherAccount(req)) ? 1 : 0);
        return resp;
    }

    private Map<String, Object> pass(Req req) {
        store.recordPass(req.me, otherAccount(req));
        return ok(null);
    }

    /** The next cards: members I have neither liked nor passed who fit my filters, page size as asked. */
    private Map<String, Object> getSwipeList(Req req) {
        Set<Long> passed = store.passes.getOrDefault(req.me.id, new HashSet<>());
        List<Map<String, Object>> cards = new ArrayList<>();
        for (Store.Account account : matching(req.me)) {
            if (cards.size() == intParam(req, "_cm_page_size", 20)) {
                break;
            }
            if (!store.isLiked(req.me, account) && !passed.contains(account.id)) {
                cards.add(profileJson(account, req.me));
            }
        }
        return ok(cards);
    }

    /** One page of the members who fit my filters and the search options sent. */
    private Map<String, Object> getBrowseList(Req req) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Store.Account account : matching(req.me)) {
            Map<String, Object> profile = account.profile;
            if ((req.param("_cm_main_photo") != null && "".equals(profile.getOrDefault("mainPhoto", "")))
                    || (req.param("_cm_verify_status") != null && !Integer.valueOf(1).equals(profile.get("verifyStatus")))
                    || !oneOf(req, "_cm_religion", profile) || !oneOf(req, "_cm_religion_service_cycle", profile)
                    || !oneOf(req, "_cm_body_type", profile) || !fitsSearch(req, account)) {
                continue;
            }
            found.add(profileJson(account, req.me));
        }
        int size = intParam(req, "_cm_page_size", 20);
        int from = Math.min(found.size(), (Math.max(intParam(req, "_cm_page_num", 1), 1) - 1) * size);
        Map<String, Object> resp = ok(found.subList(from, Math.min(found.size(), from + size)));
        resp.put("index", String.valueOf(from + size));
        return resp;
    }

    /** The other members, newest first, whose gender is in my filter gender and whose age is in my age range (each if set), blocks aside. */
    private List<Store.Account> matching(Store.Account me) {
        int genders = intValue(me.profile.get("filterGender"), 0);
        int minAge = intValue(me.profile.get("filterMinAge"), 0);
        int maxAge = intValue(me.profile.get("filterMaxAge"), Integer.MAX_VALUE);
        List<Store.Account> found = new ArrayList<>();
        for (Store.Account account : store.accounts.values()) {
            int age = intValue(account.profile.get("age"), 0);
            if (account != me && !store.blockedEither(me, account) && (genders == 0 || (genders & intValue(account.profile.get("gender"), 0)) != 0)
                    && age >= minAge && age <= maxAge) {
                found.add(0, account);
            }
        }
        return found;
    }

    /** The member named by _cm_liked_id. */
    private Store.Account otherAccount(Req req) {
        Store.Account account = store.accounts.get((long) intParam(req, "_cm_liked_id", 0));
        if (account == null || account == req.me) {
            throw new ApiError(NOT_FOUND, "This profile does not exist.");
        }
        return account;
    }

    /** Whether the profile field of the param has one of the keys whose sum is sent (true when none is sent). */
    private static boolean oneOf(Req req, String param, Map<String, Object> profile) {
        return req.param(param) == null || (intParam(req, param, 0) & intValue(profile.get(fieldName(param)), 0)) != 0;
    }

    private static int intParam(Req req, String name, int missing) {
        return intValue(req.param(name), missing);
    }

    private static int intValue(Object value, int missing) {
        try {
            return value == null ? missing : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return missing;
        }
    }

    // ---- photos ----

    private Map<String, Object> getPhotos(Req req) {
        String types = req.param("_cm_type");
        String approved = req.param("_cm_is_approved");
        List<Map<String, Object>> photos = new ArrayList<>();
        for (Map<String, Object> photo : req.me.photos) {
            if ((types == null || Arrays.asList(types.split(",")).contains(photo.get("type")))
                    && (approved == null || Arrays.asList(approved.split(",")).contains(String.valueOf(photo.get("isApproved"))))) {
                photos.add(photo);
            }
        }
        return ok(photos);
    }

    private Map<String, Object> uploadPhoto(Req req) {
        String storageKey = req.param("_cm_storage_key");
        String imageUrl = req.param("_cm_image_url");
        if (storageKey == null && imageUrl == null) {
            throw new ApiError(BAD_PARAMS, "No photo was given.");
        }
        if (imageUrl == null) {
            imageUrl = "https://" + imageServer().get("bucket") + ".s3.amazonaws.com/" + storageKey;
        }
        Map<String, Object> photo = new LinkedHashMap<>();
        photo.put("id", store.newPhotoId());
        photo.put("profileId", String.valueOf(req.me.id));
        photo.put("imageUrl", imageUrl);
        photo.put("storageKey", storageKey);
        photo.put("type", req.params.getOrDefault("_cm_type", "3"));
        photo.put("isMainPhoto", 0);
        // the stand-in approves photos at once
        photo.put("isApproved", 1);
        req.me.photos.add(photo);
        if ("1".equals(req.param("_cm_is_main_photo"))) {
            // a new main photo replaces the former one, as the app shows it
            req.me.photos.removeIf(former -> Integer.valueOf(1).equals(former.get("isMainPhoto")));
            store.setMainPhoto(req.me, photo);
        }
        return ok(photo);
    }

    private Map<String, Object> deletePhoto(Req req) {
        Map<String, Object> photo = store.photoByKey(req.me, "storageKey", req.param("_cm_storage_key"));
        if (photo == null) {
            throw new ApiError(NOT_FOUND, "This photo does not exist.");
        }
        req.me.photos.remove(photo);
        if (Integer.valueOf(1).equals(photo.get("isMainPhoto"))) {
            store.setMainPhoto(req.me, null);
        }
        return ok(null);
    }

    private Map<String, Object> setMainPhoto(Req req) {
        Map<String, Object> photo = store.photoByKey(req.me, "imageUrl", req.param("_cm_image_url"));
        if (photo == null) {
            throw new ApiError(NOT_FOUND, "This photo does not exist.");
        }
        store.setMainPhoto(req.me, photo);
        return ok(null);
    }

    // ---- helpers ----

    /** The page of items that _cm_page_num (from 1) and _cm_page_size (15 if not given) ask for. */
    private static <T> List<T> page(List<T> items, Req req) {
        int num = Math.max(1, intParam(req, "_cm_page_num", 1));
        int size = Math.max(1, intParam(req, "_cm_page_size", 15));
        int from = Math.min(items.size(), (num - 1) * size);
        return items.subList(from, Math.min(items.size(), from + size));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> imageServer() {
        return (Map<String, Object>) settings.get("imageServer");
    }

    private void checkFreeEmail(String email) {
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            throw new ApiError(BAD_PARAMS, "Please enter a valid e-mail address.");
        }
        if (store.accountByEmail(email) != null) {
            throw new ApiError(EMAIL_TAKEN, "This e-mail address is already registered.");
        }
    }

    /** The app sends passwords Base64-encoded; null when none or not Base64. */
    private static String decodePassword(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            return new String(Base64.getMimeDecoder().decode(base64), java.nio.charset.StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** "_cm_country_geo_name_id" → "countryGeoNameId" (the ProfileBean name); null for other names. */
    static String fieldName(String param) {
        if (!param.startsWith("_cm_")) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean upper = false;
        for (char c : param.substring(4).toCharArray()) {
            if (c == '_') {
                upper = true;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }

    /** Age follows the birthday (yyyy-MM-dd) whenever the profile has one. */
    private static void updateAge(Map<String, Object> profile) {
        Object birthday = profile.get("birthday");
        if (birthday == null) {
            return;
        }
        try {
            profile.put("age", Period.between(LocalDate.parse(birthday.toString()), LocalDate.now()).getYears());
        } catch (RuntimeException e) {
            // not yyyy-MM-dd: the age the app sent stays
        }
    }

    static Map<String, Object> ok(Object res) {
        Map<String, Object> resp = resp(OK, "success");
        if (res != null) {
            resp.put("res", res);
        }
        return resp;
    }

    static Map<String, Object> resp(int code, String message) {
        Map<String, Object> resp = new LinkedHashMap<>();
        resp.put("code", code);
        resp.put("message", message);
        return resp;
    }

    // ---- settings ----

    /** The member's password, sent Base64-encoded as _cm_password, must be right. */
    private static void checkPassword(Req req) {
        if (!req.me.password.equals(decodePassword(req.param("_cm_password")))) {
            throw new ApiError(WRONG_OLD_PASSWORD, "The password is incorrect.");
        }
    }

    private Map<String, Object> updateEmail(Req req) {
        checkPassword(req);
        String email = req.param("_cm_email");
        checkFreeEmail(email);
        req.me.email = email.trim();
        return ok(null);
    }

    private Map<String, Object> getBlockedList(Req req) {
        List<Map<String, Object>> blocked = new ArrayList<>();
        for (long id : store.blocks.getOrDefault(req.me.id, new HashSet<>())) {
            Store.Account account = store.accounts.get(id);
            if (account != null) {
                blocked.add(profileJson(account, req.me));
            }
        }
        return ok(page(blocked, req));
    }

    private Map<String, Object> feedback(Req req) {
        String content = req.param("_cm_content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(BAD_PARAMS, "Please write your feedback.");
        }
        Map<String, Object> feedback = new LinkedHashMap<>();
        feedback.put("profileId", req.me.id);
        feedback.put("content", content);
        feedback.put("images", req.params.getOrDefault("_cm_images", ""));
        feedback.put("time", System.currentTimeMillis());
        store.feedback.add(feedback);
        return ok(null);
    }

    private Map<String, Object> removeAccount(Req req) {
        checkPassword(req);
        store.removeAccount(req.me, req.params.getOrDefault("_cm_reason", ""));
        return ok(null);
    }

    /** The feedback posts the members sent, oldest first: for a test's own look. */
    List<Map<String, Object>> feedback() {
        synchronized (store) {
            return new ArrayList<>(store.feedback);
        }
    }

    // ---- moments ----

    static final int NOT_YOURS = 40003;
    static final int MOMENT_NOTICE_LIKE = 9;
    static final int MOMENT_NOTICE_COMMENT = 10;

    /** The MomentBean JSON of a moment as viewer sees it. */
    private Map<String, Object> momentJson(Store.Moment moment, Store.Account viewer) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", moment.id);
        json.put("profileId", String.valueOf(moment.authorId));
        json.put("profile", profileJson(store.accounts.get(moment.authorId), viewer));
        json.put("content", moment.content);
        json.put("imagesList", moment.images);
        json.put("createAt", moment.createAt);
        json.put("totalComments", moment.comments.size());
        json.put("totalVotes", moment.voters.size());
        json.put("voted", moment.voters.containsKey(viewer.id) ? 1 : 0);
        return json;
    }

    /** The moment of the path's {id}, unless it is gone or its author and I blocked one another. */
    private Store.Moment pathMoment(Req req) {
        Store.Moment moment = store.momentById(req.pathId);
        if (moment == null || store.blockedEither(req.me, store.accounts.get(moment.authorId))) {
            throw new ApiError(NOT_FOUND, "This moment does not exist.");
        }
        return moment;
    }

    private Map<String, Object> getMomentById(Req req) {
        return ok(momentJson(pathMoment(req), req.me));
    }

    /** A new moment of mine: the text and my uploaded photos named by id (_cm_images, comma-separated). */
    private Map<String, Object> postMoment(Req req) {
        Store.Moment moment = new Store.Moment(store.newMomentId(), req.me.id);
        moment.content = req.params.getOrDefault("_cm_content", "");
        String images = req.param("_cm_images");
        if (images != null) {
            for (String photoId : images.split(",")) {
                Map<String, Object> photo = store.photoByKey(req.me, "id", photoId.trim());
                if (photo == null) {
                    throw new ApiError(NOT_FOUND, "This photo does not exist.");
                }
                moment.images.add(photo);
            }
        }
        if (moment.content.trim().isEmpty() && moment.images.isEmpty()) {
            throw new ApiError(BAD_PARAMS, "A moment needs a text or a photo.");
        }
        moment.createAt = System.currentTimeMillis();
        store.moments.add(moment);
        return ok(null);
    }

    /** Only the author deletes a moment; its notices go with it. */
    private Map<String, Object> deleteMoment(Req req) {
        Store.Moment moment = pathMoment(req);
        if (moment.authorId != req.me.id) {
            throw new ApiError(NOT_YOURS, "You can only delete your own moments.");
        }
        store.moments.remove(moment);
        store.momentNotices.removeIf(n -> n.moment == moment);
        return ok(null);
    }

    private Map<String, Object> voteMoment(Req req) {
        Store.Moment moment = pathMoment(req);
        if (!moment.voters.containsKey(req.me.id)) {
            moment.voters.put(req.me.id, System.currentTimeMillis());
            store.noticeMoment(req.me, moment, MOMENT_NOTICE_LIKE);
        }
        return ok(null);
    }

    private Map<String, Object> revokeMoment(Req req) {
        pathMoment(req).voters.remove(req.me.id);
        return ok(null);
    }

    /** The members who liked the moment, newest first, as MomentsOperBean JSON. */
    private Map<String, Object> getMomentVotes(Req req) {
        Store.Moment moment = pathMoment(req);
        List<Map<String, Object>> votes = new ArrayList<>();
        for (Map.Entry<Long, Long> vote : moment.voters.entrySet()) {
            Store.Account voter = store.accounts.get(vote.getKey());
            if (!store.blockedEither(req.me, voter)) {
                Map<String, Object> json = operJson(moment, voter, req.me);
                json.put("createAt", vote.getValue());
                votes.add(0, json);
            }
        }
        return ok(page(votes, req));
    }

    private Map<String, Object> commentMoment(Req req) {
        Store.Moment moment = pathMoment(req);
        String text = req.param("_cm_comments");
        if (text == null || text.trim().isEmpty()) {
            throw new ApiError(BAD_PARAMS, "Please enter a comment.");
        }
        Map<String, Object> comment = new LinkedHashMap<>();
        comment.put("profileId", req.me.id);
        comment.put("comments", text);
        comment.put("createAt", System.currentTimeMillis());
        moment.comments.add(comment);
        store.noticeMoment(req.me, moment, MOMENT_NOTICE_COMMENT);
        return ok(null);
    }

    /** The moment's comments, newest first, as MomentsOperBean JSON. */
    private Map<String, Object> getMomentComments(Req req) {
        Store.Moment moment = pathMoment(req);
        List<Map<String, Object>> comments = new ArrayList<>();
        for (Map<String, Object> comment : moment.comments) {
            Store.Account author = store.accounts.get((Long) comment.get("profileId"));
            if (!store.blockedEither(req.me, author)) {
                Map<String, Object> json = operJson(moment, author, req.me);
                json.put("comments", comment.get("comments"));
                json.put("createAt", comment.get("createAt"));
                comments.add(0, json);
            }
        }
        return ok(page(comments, req));
    }

    /** A like or comment of member on the moment: the member's ProfileBean JSON with the moment's ids. */
    private Map<String, Object> operJson(Store.Moment moment, Store.Account member, Store.Account viewer) {
        Map<String, Object> json = profileJson(member, viewer);
        json.put("momentId", moment.id);
        json.put("momentOwnerId", String.valueOf(moment.authorId));
        return json;
    }

    /** The likes and comments on my moments, newest first; listing them marks them seen. */
    private Map<String, Object> getMomentNotices(Req req) {
        List<Store.MomentNotice> mine = myMomentNotices(req.me);
        List<Map<String, Object>> page = new ArrayList<>();
        for (Store.MomentNotice notice : page(mine, req)) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", notice.id);
            json.put("fromId", String.valueOf(notice.fromId));
            json.put("profile", profileJson(store.accounts.get(notice.fromId), req.me));
            json.put("momentId", notice.moment.id);
            json.put("momentOwnerId", String.valueOf(notice.ownerId));
            json.put("momentImagesList", notice.moment.images);
            json.put("momentContent", notice.moment.content);
            json.put("momentStatus", 1);
            json.put("noticeType", notice.type);
            json.put("createAt", notice.time);
            page.add(json);
        }
        mine.forEach(n -> n.isNew = false);
        return ok(page);
    }

    private List<Store.MomentNotice> myMomentNotices(Store.Account me) {
        List<Store.MomentNotice> mine = new ArrayList<>();
        for (Store.MomentNotice notice : store.momentNotices) {
            if (notice.ownerId == me.id && !store.blockedEither(me, store.accounts.get(notice.fromId))) {
                mine.add(0, notice);
            }
        }
        return mine;
    }

    /** get_notice's moment counts: new and all likes and comments on my moments. */
    private void putMomentNoticeCounts(Store.Account me, Map<String, Object> notice) {
        List<Store.MomentNotice> mine = myMomentNotices(me);
        notice.put("newMomentsLikes", mine.stream().filter(n -> n.isNew && n.type == MOMENT_NOTICE_LIKE).count());
        notice.put("totalMomentsLikes", mine.stream().filter(n -> n.type == MOMENT_NOTICE_LIKE).count());
        notice.put("newMomentsComments", mine.stream().filter(n -> n.isNew && n.type == MOMENT_NOTICE_COMMENT).count());
        notice.put("totalMomentsComments", mine.stream().filter(n -> n.type == MOMENT_NOTICE_COMMENT).count());
    }

    // ---- payments and boosts ----

    static final int PURCHASE_REFUSED = 80001;
    static final int BOOST_ORDER_REFUSED = 80003;
    static final int NO_BOOSTS_LEFT = 90002;
    static final int BOOST_TIME_LIMIT = 90003;
    /** How long a boost lasts: a member can't boost again before it ends. */
    static final long BOOST_MILLIS = 30 * 60 * 1000L;
    /** The store's subscriptions (product id → months of gold). */
    private static final Map<String, Integer> SUBSCRIPTIONS = Map.of("cmeet_1m", 1, "cmeet_3m", 3, "cmeet_6m", 6);
    /** The store's boost packs (product id → boosts). */
    private static final Map<String, Integer> BOOST_PACKS = Map.of("cmeet_boost_1", 1, "cmeet_boost_5", 5, "cmeet_boost_10", 10);

    /** The basic profile of a member (as the details, without recording a visit). */
    private Map<String, Object> getProfileBasic(Req req) {
        Store.Account account;
        try {
            account = store.accounts.get(Long.parseLong(req.pathId));
        } catch (NumberFormatException e) {
            account = null;
        }
        if (account == null) {
            throw new ApiError(NOT_FOUND, "This profile does not exist.");
        }
        return ok(profileJson(account, req.me));
    }

    /**
     * A Google Play subscription: the purchase JSON names the product and its token. A purchased
     * subscription of the store's makes the member gold for its months; the same member may send
     * its token again (nothing more is granted), another member may not.
     */
    private Map<String, Object> googleVerify(Req req) {
        Map<String, Object> purchase = purchaseJson(req);
        Integer months = SUBSCRIPTIONS.get(purchase.get("productId"));
        String token = (String) purchase.get("purchaseToken");
        if (months == null || token == null || !isPurchased(purchase)) {
            throw new ApiError(PURCHASE_REFUSED, "This purchase is not a subscription of ours.");
        }
        Long owner = store.purchaseTokens.get(token);
        if (owner != null && owner != req.me.id) {
            throw new ApiError(PURCHASE_REFUSED, "This purchase has already been used.");
        }
        if (owner == null) {
            store.purchaseTokens.put(token, req.me.id);
            long from = Math.max(System.currentTimeMillis(), ((Number) req.me.profile.get("goldExpiredAt")).longValue());
            req.me.profile.put("goldExpiredAt", from + months * 30L * 24 * 60 * 60 * 1000);
            req.me.profile.put("gold", 1);
        }
        return ok(null);
    }

    /** A boost pack: the purchase JSON's product gives the boosts; a token is counted once only. */
    private Map<String, Object> googleVerifyBoost(Req req) {
        Map<String, Object> purchase = purchaseJson(req);
        Integer boosts = BOOST_PACKS.get(purchase.get("productId"));
        String token = (String) purchase.get("purchaseToken");
        if (boosts == null || token == null || !isPurchased(purchase) || store.purchaseTokens.containsKey(token)) {
            throw new ApiError(BOOST_ORDER_REFUSED, "This boost order can't be counted.");
        }
        store.purchaseTokens.put(token, req.me.id);
        req.me.profile.put("boostCnt", ((Number) req.me.profile.get("boostCnt")).intValue() + boosts);
        return ok(null);
    }

    /** Boosts the member's profile: free for gold members, else one of their boosts; one at a time. */
    private Map<String, Object> boost(Req req) {
        long now = System.currentTimeMillis();
        Long last = store.boostedAt.get(req.me.id);
        if (last != null && now - last < BOOST_MILLIS) {
            throw new ApiError(BOOST_TIME_LIMIT, "Your profile is already boosted.");
        }
        if (!store.isGold(req.me)) {
            int left = ((Number) req.me.profile.get("boostCnt")).intValue();
            if (left <= 0) {
                throw new ApiError(NO_BOOSTS_LEFT, "You have no boosts left.");
            }
            req.me.profile.put("boostCnt", left - 1);
        }
        store.boostedAt.put(req.me.id, now);
        return ok(null);
    }

    /** The purchase JSON the app sends (_cm_purchase_json), as the store signed it. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> purchaseJson(Req req) {
        String json = req.param("_cm_purchase_json");
        try {
            Map<String, Object> purchase = json == null ? null : new com.google.gson.Gson().fromJson(json, Map.class);
            if (purchase != null) {
                return purchase;
            }
        } catch (RuntimeException e) {
            // not JSON
        }
        throw new ApiError(BAD_PARAMS, "The purchase is missing.");
    }

    /** purchaseState 0 is a completed purchase (1 cancelled, 2 pending). */
    private static boolean isPurchased(Map<String, Object> purchase) {
        Object state = purchase.get("purchaseState");
        return state == null || ((Number) state).intValue() == 0;
    }

    // ---- photo verification ----

    /** 1 when the member may ask for a photo verification: has a main photo to compare, none pending or done. */
    private Map<String, Object> canVerify(Req req) {
        int status = intValue(req.me.profile.get("verifyStatus"), 0);
        boolean hasMain = !"".equals(req.me.profile.getOrDefault("mainPhoto", ""));
        return ok(hasMain && status != 12 && status != 1 ? 1 : 0);
    }

    /** The verify photo (the member's last type 7 upload) with the region it was taken in: the verification is pending (12). */
    private Map<String, Object> updateVerifyInfo(Req req) {
        Map<String, Object> photo = null;
        for (Map<String, Object> p : req.me.photos) {
            if ("7".equals(p.get("type"))) {
                photo = p;
            }
        }
        if (photo == null || req.param("_cm_gps_region") == null) {
            throw new ApiError(BAD_PARAMS, "A verification photo and its region are required.");
        }
        photo.put("isApproved", 0);
        photo.put("gpsRegion", req.param("_cm_gps_region"));
        photo.put("timeZone", req.param("_cm_time_zone"));
        putVerifyStatus(req.me.profile, 12);
        return ok(null);
    }

    /** Sets the member's photo verification status, in verifyStatus and in the verifyList type "7" entry. */
    private static void putVerifyStatus(Map<String, Object> profile, int status) {
        Map<String, Object> verify = new LinkedHashMap<>();
        verify.put("verifyType", "7");
        verify.put("verifyStatus", status);
        profile.put("verifyStatus", status);
        profile.put("verifyList", new ArrayList<>(Arrays.asList(verify)));
    }

    // ---- profiles and connections ----

    /** How many entries of a likes-me or visitors list each add_visible (a free unlock for rating) makes visible. */
    static final int VISIBLE_PER_UNLOCK = 3;

    /** _cm_is_like_me 1: drop the other member's like of me (likes-me list); 0: drop my like of them. A match between us ends. */
    private Map<String, Object> unlike(Req req) {
        Store.Account other = otherAccount(req);
        if ("1".equals(req.param("_cm_is_like_me"))) {
            store.likes.getOrDefault(req.me.id, new HashMap<>()).remove(other.id);
        } else {
            store.likes.getOrDefault(other.id, new HashMap<>()).remove(req.me.id);
        }
        store.endMatch(req.me, other);
        return ok(null);
    }

    /** The match ends on both sides, and so does my like of the other member. */
    private Map<String, Object> unmatch(Req req) {
        Store.Account other = otherAccount(req);
        store.likes.getOrDefault(other.id, new HashMap<>()).remove(req.me.id);
        store.endMatch(req.me, other);
        return ok(null);
    }

    private Map<String, Object> delVisitor(Req req) {
        long visitorId = intParam(req, "_cm_profile_id", 0);
        if (store.visits.getOrDefault(req.me.id, new HashMap<>()).remove(visitorId) == null) {
            throw new ApiError(NOT_FOUND, "This visitor is not in your list.");
        }
        return ok(null);
    }

    private Map<String, Object> addVisible(Req req) {
        String type = req.param("_cm_type");
        if (!"like_me".equals(type) && !"viewed_me".equals(type)) {
            throw new ApiError(BAD_PARAMS, "Unknown list.");
        }
        store.unlocks(req.me).merge(type, 1, Integer::sum);
        return ok(null);
    }

    /** isRate (the member has unlocked entries of this list) and how many entries are visible, with the entries they opened. */
    private void putVisible(Map<String, Object> resp, Store.Account me, String type) {
        int unlocks = store.unlocks(me).getOrDefault(type, 0);
        resp.put("isRate", unlocks > 0 ? 1 : 0);
        resp.put("totalVisibleCnt", unlocks * VISIBLE_PER_UNLOCK);
        StringBuilder ids = new StringBuilder();
        for (long id : store.viewed(me, type)) {
            ids.append(ids.length() == 0 ? "" : ",").append(id);
        }
        resp.put("viewedProfileIds", ids.toString());
    }

    private Map<String, Object> block(Req req) {
        Store.Account other = blockedAccount(req);
        store.blocks.computeIfAbsent(req.me.id, k -> new LinkedHashSet<>()).add(other.id);
        return ok(null);
    }

    private Map<String, Object> unblock(Req req) {
        Store.Account other = blockedAccount(req);
        store.blocks.getOrDefault(req.me.id, new HashSet<>()).remove(other.id);
        return ok(null);
    }

    private Store.Account blockedAccount(Req req) {
        Store.Account account = store.accounts.get((long) intParam(req, "_cm_blocked_id", 0));
        if (account == null || account == req.me) {
            throw new ApiError(NOT_FOUND, "This profile does not exist.");
        }
        return account;
    }

    private Map<String, Object> report(Req req) {
        Store.Account reported = store.accounts.get((long) intParam(req, "_cm_report_id", 0));
        if (reported == null || reported == req.me) {
            throw new ApiError(NOT_FOUND, "This profile does not exist.");
        }
        String reason = req.param("_cm_reason");
        if (reason == null) {
            throw new ApiError(BAD_PARAMS, "Please choose a reason.");
        }
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("reporterId", req.me.id);
        report.put("reportedId", reported.id);
        report.put("reason", reason);
        report.put("time", System.currentTimeMillis());
        store.reports.add(report);
        return ok(null);
    }

    /** The reports the members sent, oldest first: for a test's own look. */
    List<Map<String, Object>> reports() {
        synchronized (store) {
            return new ArrayList<>(store.reports);
        }
    }

    // ---- chat ----

    /** errorCode of can_message: 1 may message; 2 needs gold (or a free message for rating); blocks add 0x20 / 0x40. */
    static final int CAN_MESSAGE = 1;
    static final int NEEDS_GOLD = 2;
    static final int BLOCKED_ME = 0x20;
    static final int BLOCKED_BY_ME = 0x40;

    /** The chat server's SASL check: the member exists and the password is the Base64 of theirs (randomStr). */
    boolean chatLogin(long memberId, String randomStr) {
        synchronized (store) {
            Store.Account account = store.accounts.get(memberId);
            return account != null && account.password.equals(decodePassword(randomStr));
        }
    }

    /**
     * Keeps a chat message the chat server received from one member to another and returns its
     * server id; -1 (not kept, not to be delivered) when the member doesn't exist or either blocked the other.
     */
    long chatMessage(long fromId, long toId, String body, String csType, String during, String cId) {
        synchronized (store) {
            Store.Account from = store.accounts.get(fromId);
            Store.Account to = store.accounts.get(toId);
            if (from == null || to == null || store.blockedEither(from, to)) {
                return -1;
            }
            Store.Message m = new Store.Message();
            m.fromId = fromId;
            m.toId = toId;
            m.body = body;
            m.type = csType;
            m.during = during == null || during.isEmpty() ? "0" : during;
            m.cId = cId;
            m.sId = store.newMessageId();
            m.time = System.currentTimeMillis();
            store.messages.add(m);
            return m.sId;
        }
    }

    /** The peer of a message route: _cm_profile_id or the path's {id}. */
    private Store.Account peer(Req req, String id) {
        Store.Account account = null;
        try {
            account = store.accounts.get(Long.parseLong(id == null ? "" : id));
        } catch (NumberFormatException e) {
            // no number: no such member
        }
        if (account == null || account == req.me) {
            throw new ApiError(NOT_FOUND, "This profile does not exist.");
        }
        return account;
    }

    /** One page of the conversation with _cm_profile_id: page 1 the newest 15, each page oldest first (MessageBean). */
    private Map<String, Object> getMessageList(Req req) {
        Store.Account peer = peer(req, req.param("_cm_profile_id"));
        List<Store.Message> newestFirst = store.conversation(req.me, peer.id);
        java.util.Collections.reverse(newestFirst);
        List<Map<String, Object>> page = new ArrayList<>();
        for (Store.Message m : page(newestFirst, req)) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", m.cId == null || m.cId.isEmpty() ? String.valueOf(m.sId) : m.cId);
            json.put("fromId", m.fromId);
            json.put("toId", m.toId);
            json.put("body", m.body);
            json.put("type", m.type);
            json.put("csType", m.type);
            json.put("during", intValue(m.during, 0));
            json.put("sendState", 1);
            json.put("createAt", m.time);
            json.put("updateAt", m.time);
            page.add(0, json);
        }
        return ok(page);
    }

    /**
     * Whether I may message the member: gold members, members already in a conversation with them
     * and members who rated the app (do_rate) may; a block on either side refuses. Also the fresh profile.
     */
    private Map<String, Object> canMessage(Req req) {
        Store.Account peer = peer(req, req.param("_cm_profile_id"));
        boolean blockedMe = store.blocks.getOrDefault(peer.id, new HashSet<>()).contains(req.me.id);
        boolean blockedByMe = store.blocks.getOrDefault(req.me.id, new HashSet<>()).contains(peer.id);
        int errorCode = (blockedMe ? BLOCKED_ME : 0) | (blockedByMe ? BLOCKED_BY_ME : 0);
        if (errorCode == 0) {
            boolean may = store.isGold(req.me) || store.rated.contains(req.me.id) || !store.conversation(req.me, peer.id).isEmpty();
            errorCode = may ? CAN_MESSAGE : NEEDS_GOLD;
        }
        Map<String, Object> profile = profileJson(peer, req.me);
        profile.put("blockedMe", blockedMe ? 1 : 0);
        profile.put("blockedByMe", blockedByMe ? 1 : 0);
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("canMessage", errorCode == CAN_MESSAGE ? 1 : 0);
        res.put("errorCode", errorCode);
        res.put("profile", profile);
        return ok(res);
    }

    /** Deletes the conversation with {id} for me (the other member keeps theirs). */
    private Map<String, Object> deleteConversation(Req req) {
        Store.Account peer = peer(req, req.pathId);
        for (Store.Message m : store.conversation(req.me, peer.id)) {
            m.deletedBy.add(req.me.id);
        }
        return ok(null);
    }

    /** Marks the messages {id} sent me as read. */
    private Map<String, Object> updateConversation(Req req) {
        Store.Account peer = peer(req, req.pathId);
        for (Store.Message m : store.conversation(req.me, peer.id)) {
            if (m.toId == req.me.id) {
                m.read = true;
            }
        }
        return ok(null);
    }

    /** The member rated the app for a free message: may message from now on; the rate-for-free prompt (bit 2) is used up. */
    private Map<String, Object> doRate(Req req) {
        store.rated.add(req.me.id);
        req.me.canRate &= ~2;
        return ok(null);
    }

    // ---- discover ----

    /** Marks a member's photo verification approved (or not), as a moderator would, in verifyStatus and verifyList; for a test's or a run's own call. */
    void setVerified(long memberId, boolean verified) {
        synchronized (store) {
            putVerifyStatus(store.accounts.get(memberId).profile, verified ? 1 : 0);
        }
    }

    /**
     * Whether the member fits the searcher's saved region (filterCountry/State/City against the member's
     * geo name ids; "-1" or none is anywhere) and the search's height range (_cm_filter_min/max_height,
     * height picker keys) and distance (_cm_distance km from the sent _cm_latitude/_cm_longitude, when both are sent).
     */
    private boolean fitsSearch(Req req, Store.Account account) {
        Map<String, Object> me = req.me.profile;
        Map<String, Object> profile = account.profile;
        String[][] region = {{"filterCountry", "countryGeoNameId"}, {"filterState", "stateGeoNameId"},
                {"filterCity", "cityGeoNameId"}};
        for (String[] pair : region) {
            String wanted = me.get(pair[0]) == null ? "" : me.get(pair[0]).toString();
            if (!wanted.isEmpty() && !"-1".equals(wanted) && !wanted.equals(String.valueOf(profile.get(pair[1])))) {
                return false;
            }
        }
        int height = intValue(profile.get("height"), -1);
        if ((req.param("_cm_filter_min_height") != null && height < intParam(req, "_cm_filter_min_height", 0))
                || (req.param("_cm_filter_max_height") != null
                && (height < 0 || height > intParam(req, "_cm_filter_max_height", Integer.MAX_VALUE)))) {
            return false;
        }
        if (req.param("_cm_distance") == null || req.param("_cm_latitude") == null || req.param("_cm_longitude") == null) {
            return true;
        }
        double km = distanceKm(req.param("_cm_latitude"), req.param("_cm_longitude"),
                profile.get("latitude"), profile.get("longitude"));
        return km <= intParam(req, "_cm_distance", 0);
    }

    /** Great-circle distance in km between two points given as text; infinite when either is unknown. */
    private static double distanceKm(Object lat1, Object lon1, Object lat2, Object lon2) {
        try {
            double p1 = Math.toRadians(Double.parseDouble(lat1.toString()));
            double p2 = Math.toRadians(Double.parseDouble(lat2.toString()));
            double dLon = Math.toRadians(Double.parseDouble(lon2.toString()) - Double.parseDouble(lon1.toString()));
            double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dLon / 2), 2);
            return 2 * 6371 * Math.asin(Math.sqrt(a));
        } catch (RuntimeException e) {
            return Double.POSITIVE_INFINITY;
        }
    }
}
