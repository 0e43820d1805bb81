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
        Map<Long, Store.Visit> visits = store.visits.getOrDefault(req.me.id, new LinkedHashMap<>());
        notice.put("newVisitors", visits.values().stream().filter(v -> v.isNew).count());
        notice.put("totalVisitors", visits.size());
        // likes that turned into matches count as matches only
        Map<Long, Store.Mark> matches = store.matches.getOrDefault(req.me.id, new LinkedHashMap<>());
        List<Store.Mark> likes = new ArrayList<>(store.likes.getOrDefault(req.me.id, new LinkedHashMap<>()).values());
        likes.removeIf(like -> matches.containsKey(like.otherId));
        notice.put("newLikes", likes.stream().filter(like -> like.isNew).count());
        notice.put("totalLikes", likes.size());
        notice.put("newMatches", matches.values().stream().filter(match -> match.isNew).count());
        notice.put("totalMatches", matches.size());
        notice.put("photoVerifyStatus", req.me.profile.get("verifyStatus"));
        return ok(notice);
    }

    // ---- contacts ----

    private Map<String, Object> getVisitorsList(Req req) {
        List<Store.Visit> visits = new ArrayList<>(store.visits.getOrDefault(req.me.id, new LinkedHashMap<>()).values());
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
        // the member has now seen them
        visits.forEach(v -> v.isNew = false);
        return resp;
    }

    private Map<String, Object> getLikedMeList(Req req) {
        List<Store.Mark> likes = new ArrayList<>(store.likes.getOrDefault(req.me.id, new LinkedHashMap<>()).values());
        likes.sort(Comparator.comparingLong((Store.Mark l) -> l.time).reversed());
        List<Map<String, Object>> likers = new ArrayList<>();
        for (Store.Mark like : page(likes, req)) {
            likers.add(listedProfile(like.otherId, req.me));
        }
        likes.forEach(l -> l.isNew = false);
        return ok(likers);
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
            if (m.fromId != req.me.id && m.toId != req.me.id) {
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
        return ok(store.messages.stream().filter(m -> m.toId == req.me.id && !m.read).count());
    }

    // ---- moments ----

    private Map<String, Object> getMoments(Req req) {
        String profileId = req.param("_cm_profile_id");
        String filterGender = req.param("_cm_filter_gender");
        List<Store.Moment> moments = new ArrayList<>();
        for (Store.Moment moment : store.moments) {
            Store.Account author = store.accounts.get(moment.authorId);
            // one member's posts, or the feed of the genders the member looks for
            if (profileId != null ? profileId.equals(String.valueOf(author.id))
                    : filterGender == null || isWantedGender(filterGender, author.profile.get("gender"))) {
                moments.add(0, moment);
            }
        }
        List<Map<String, Object>> page = new ArrayList<>();
        for (Store.Moment moment : page(moments, req)) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", moment.id);
            json.put("profileId", String.valueOf(moment.authorId));
            json.put("profile", profileJson(store.accounts.get(moment.authorId), req.me));
            json.put("content", moment.content);
            json.put("imagesList", moment.images);
            json.put("createAt", moment.createAt);
            json.put("totalComments", moment.comments.size());
            json.put("totalVotes", moment.voters.size());
            json.put("voted", moment.voters.contains(req.me.id) ? 1 : 0);
            page.add(json);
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
        if (account != req.me) {
            store.recordVisit(req.me, account);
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
                    || !sameAs(req, "_cm_religion", profile) || !sameAs(req, "_cm_religion_service_cycle", profile)
                    || !sameAs(req, "_cm_body_type", profile) || !fitsSearch(req, account)) {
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

    /** The other members, newest first, whose gender is in my filter gender and whose age is in my age range (each if set). */
    private List<Store.Account> matching(Store.Account me) {
        int genders = intValue(me.profile.get("filterGender"), 0);
        int minAge = intValue(me.profile.get("filterMinAge"), 0);
        int maxAge = intValue(me.profile.get("filterMaxAge"), Integer.MAX_VALUE);
        List<Store.Account> found = new ArrayList<>();
        for (Store.Account account : store.accounts.values()) {
            int age = intValue(account.profile.get("age"), 0);
            if (account != me && (genders == 0 || (genders & intValue(account.profile.get("gender"), 0)) != 0)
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

    /** Whether the profile field of the param has the value sent (true when none is sent). */
    private static boolean sameAs(Req req, String param, Map<String, Object> profile) {
        return req.param(param) == null || req.param(param).equals(String.valueOf(profile.get(fieldName(param))));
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

    // ---- discover ----

    /** Marks a member's photo verification approved (or not), as a moderator would; for a test's or a run's own call. */
    void setVerified(long memberId, boolean verified) {
        synchronized (store) {
            store.accounts.get(memberId).profile.put("verifyStatus", verified ? 1 : 0);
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
