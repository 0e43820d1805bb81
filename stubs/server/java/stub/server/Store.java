/*
 * Stand-in for the app's API server and S3 store: the in-memory data behind the stand-in API
 * (accounts, sessions, profiles, photos, visits, likes, passes, matches, messages, moments,
 * password-reset requests, blocks, reports, unlocked list entries).
 * Lives as long as the JVM.
 */
package stub.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

final class Store {

    /** One member: the sign-in data, the profile fields the app sent, the photos. */
    static final class Account {
        final long id;
        String email;
        /** The plain password (the app sends it Base64-encoded). */
        String password;
        /** Bits of the rate prompts this member may be shown (same meaning as showRate). */
        int canRate;
        /** Profile fields under the names of ProfileBean, e.g. "name", "countryGeoNameId". */
        final Map<String, Object> profile = new LinkedHashMap<>();
        /** Photos under the names of PhotoBean; the app's upload order. */
        final List<Map<String, Object>> photos = new ArrayList<>();

        Account(long id) {
            this.id = id;
        }
    }

    /** A session made by login or register: whose it is and the device (App-Random-Str) it was made on. */
    static final class Session {
        final long accountId;
        final String device;

        Session(long accountId, String device) {
            this.accountId = accountId;
            this.device = device;
        }
    }

    /** A visit of one member's profile by another; new until the visited member's list is read. */
    static final class Visit {
        final long visitorId;
        long time;
        /** How often the visitor has opened the profile. */
        int count;
        boolean isNew = true;

        Visit(long visitorId) {
            this.visitorId = visitorId;
        }
    }

    /** A like or a match as one member has it; new until that member's list of them is read. */
    static final class Mark {
        final long otherId;
        final long time = System.currentTimeMillis();
        boolean isNew = true;

        Mark(long otherId) {
            this.otherId = otherId;
        }
    }

    /** A chat message (XMPP traffic kept for the REST lists); type as cs-type: 0 text, 1 image, 2 audio. */
    static final class Message {
        long fromId;
        long toId;
        String body;
        String type = "0";
        long time;
        boolean read;
        /** The sender's client id (cID), the server's id, the audio length, who deleted the conversation. */
        String cId;
        long sId;
        String during = "0";
        final Set<Long> deletedBy = new HashSet<>();
    }

    /** A moment: its author's post with the photos of the post, who voted for it (and when), its comments. */
    static final class Moment {
        final String id;
        final long authorId;
        String content;
        /** PhotoBean maps of the post's photos. */
        final List<Map<String, Object>> images = new ArrayList<>();
        long createAt;
        /** voter id → time of the vote, oldest first */
        final Map<Long, Long> voters = new LinkedHashMap<>();
        /** Comment maps, in order. */
        final List<Map<String, Object>> comments = new ArrayList<>();

        Moment(String id, long authorId) {
            this.id = id;
            this.authorId = authorId;
        }
    }

    final Map<Long, Account> accounts = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    /** visited member id → visitor id → visit */
    final Map<Long, Map<Long, Visit>> visits = new HashMap<>();
    /** liked member id → liker id → like */
    final Map<Long, Map<Long, Mark>> likes = new HashMap<>();
    /** member id → other member id → match (kept on both sides) */
    final Map<Long, Map<Long, Mark>> matches = new HashMap<>();
    /** member id → ids of the members they passed on the swipe cards */
    final Map<Long, Set<Long>> passes = new HashMap<>();
    /** Chat messages, oldest first. */
    final List<Message> messages = new ArrayList<>();
    /** Moments, oldest first. */
    final List<Moment> moments = new ArrayList<>();
    /** blocker id → ids of the members they blocked */
    final Map<Long, Set<Long>> blocks = new HashMap<>();
    /** Forgot-password requests: e-mail and time, in order. */
    final List<Map<String, Object>> passwordResets = new ArrayList<>();

    private long nextAccountId = 10001;
    private long nextPhotoId = 1;

    Account newAccount() {
        Account account = new Account(nextAccountId++);
        accounts.put(account.id, account);
        return account;
    }

    String newPhotoId() {
        return String.valueOf(nextPhotoId++);
    }

    Account accountByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (email.trim().equalsIgnoreCase(account.email)) {
                return account;
            }
        }
        return null;
    }

    /**
     * A fresh token for the account, made on the given device. A member is signed in on one device
     * at a time: the account's tokens made on other devices end, and their next call gets 20003.
     */
    String newSession(Account account, String device) {
        sessions.values().removeIf(s -> s.accountId == account.id && !Objects.equals(device, s.device));
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(account.id, device));
        return token;
    }

    Account accountByToken(String token) {
        Session session = token == null ? null : sessions.get(token);
        return session == null ? null : accounts.get(session.accountId);
    }

    /** Ends the given session and every session made on the given device; returns how many ended. */
    int endSessions(String token, String device) {
        int before = sessions.size();
        if (token != null) {
            sessions.remove(token);
        }
        if (device != null) {
            sessions.values().removeIf(s -> device.equals(s.device));
        }
        return before - sessions.size();
    }

    void recordVisit(Account visitor, Account visited) {
        Map<Long, Visit> byVisitor = visits.computeIfAbsent(visited.id, k -> new LinkedHashMap<>());
        Visit visit = byVisitor.remove(visitor.id);
        if (visit == null) {
            visit = new Visit(visitor.id);
        }
        visit.time = System.currentTimeMillis();
        visit.count++;
        visit.isNew = true;
        byVisitor.put(visitor.id, visit);
    }

    boolean isLiked(Account liker, Account liked) {
        return likes.getOrDefault(liked.id, new HashMap<>()).containsKey(liker.id);
    }

    /** Records the like; when the other member liked the liker already, both get a match. Returns whether it matched. */
    boolean recordLike(Account liker, Account liked) {
        likes.computeIfAbsent(liked.id, k -> new LinkedHashMap<>()).putIfAbsent(liker.id, new Mark(liker.id));
        if (!isLiked(liked, liker)) {
            return false;
        }
        matches.computeIfAbsent(liker.id, k -> new LinkedHashMap<>()).putIfAbsent(liked.id, new Mark(liked.id));
        matches.computeIfAbsent(liked.id, k -> new LinkedHashMap<>()).putIfAbsent(liker.id, new Mark(liker.id));
        return true;
    }

    void recordPass(Account member, Account passed) {
        passes.computeIfAbsent(member.id, k -> new HashSet<>()).add(passed.id);
    }

    Map<String, Object> photoByKey(Account account, String key, String value) {
        if (value == null) {
            return null;
        }
        for (Map<String, Object> photo : account.photos) {
            if (value.equals(photo.get(key))) {
                return photo;
            }
        }
        return null;
    }

    /** Makes the photo the account's main photo, type 1, and the first of its photos (the former one becomes a public photo, type 3); with null, none. */
    void setMainPhoto(Account account, Map<String, Object> main) {
        account.photos.sort(Comparator.comparing(photo -> photo != main));
        for (Map<String, Object> photo : account.photos) {
            photo.put("isMainPhoto", photo == main ? 1 : 0);
            if (photo == main || "1".equals(photo.get("type"))) {
                photo.put("type", photo == main ? "1" : "3");
            }
        }
        account.profile.put("mainPhoto", main == null ? "" : main.get("imageUrl"));
    }

    /** Whether either member blocked the other: then neither shows in the other's lists. */
    boolean blockedEither(Account a, Account b) {
        return blocks.getOrDefault(a.id, new HashSet<>()).contains(b.id)
                || blocks.getOrDefault(b.id, new HashSet<>()).contains(a.id);
    }

    boolean isGold(Account account) {
        return "1".equals(String.valueOf(account.profile.get("gold")));
    }

    // ---- settings ----

    /** Feedback posts: profileId, content, images (the photo's storage key or ""), time; in order. */
    final List<Map<String, Object>> feedback = new ArrayList<>();
    /** Tokens of deleted accounts: they answer 30005 (account removed). */
    final Set<String> removedTokens = new HashSet<>();
    /** Deleted accounts: id, e-mail, reason, time; in order. */
    final List<Map<String, Object>> removals = new ArrayList<>();

    /** Deletes the account with everything that names it; its tokens are kept as removed. */
    void removeAccount(Account account, String reason) {
        long id = account.id;
        Map<String, Object> removal = new LinkedHashMap<>();
        removal.put("id", id);
        removal.put("email", account.email);
        removal.put("reason", reason);
        removal.put("time", System.currentTimeMillis());
        removals.add(removal);
        accounts.remove(id);
        sessions.entrySet().removeIf(e -> {
            boolean his = e.getValue().accountId == id;
            if (his) {
                removedTokens.add(e.getKey());
            }
            return his;
        });
        visits.remove(id);
        visits.values().forEach(m -> m.remove(id));
        for (Map<Long, Map<Long, Mark>> byMember : Arrays.asList(likes, matches)) {
            byMember.remove(id);
            byMember.values().forEach(m -> m.remove(id));
        }
        for (Map<Long, Set<Long>> byMember : Arrays.asList(passes, blocks)) {
            byMember.remove(id);
            byMember.values().forEach(s -> s.remove(id));
        }
        messages.removeIf(m -> m.fromId == id || m.toId == id);
        moments.removeIf(m -> m.authorId == id);
        moments.forEach(m -> m.voters.remove(id));
    }

    // ---- moments ----

    /** A like (type 9) or a comment (type 10) on a member's moment, told to its owner; new until the owner lists them. */
    static final class MomentNotice {
        final String id;
        final long fromId;
        final long ownerId;
        final Moment moment;
        final int type;
        final long time = System.currentTimeMillis();
        boolean isNew = true;

        MomentNotice(String id, long fromId, Moment moment, int type) {
            this.id = id;
            this.fromId = fromId;
            this.ownerId = moment.authorId;
            this.moment = moment;
            this.type = type;
        }
    }

    /** Moment notices, oldest first. */
    final List<MomentNotice> momentNotices = new ArrayList<>();
    private long nextMomentId = 1;
    private long nextMomentNoticeId = 1;

    String newMomentId() {
        return String.valueOf(nextMomentId++);
    }

    Moment momentById(String id) {
        for (Moment moment : moments) {
            if (moment.id.equals(id)) {
                return moment;
            }
        }
        return null;
    }

    /** Tells the moment's owner of another member's like or comment. */
    void noticeMoment(Account from, Moment moment, int type) {
        if (from.id != moment.authorId) {
            momentNotices.add(new MomentNotice(String.valueOf(nextMomentNoticeId++), from.id, moment, type));
        }
    }

    // ---- payments and boosts ----

    /** Store purchase tokens the server has counted → id of the member they were counted for. */
    final Map<String, Long> purchaseTokens = new HashMap<>();
    /** member id → when the member last boosted their profile (ms) */
    final Map<Long, Long> boostedAt = new HashMap<>();

    // ---- profiles and connections ----

    /** Reports of members: reporter, reported member, reason key and time, in order. */
    final List<Map<String, Object>> reports = new ArrayList<>();
    /** member id → list type (like_me / viewed_me) → how often the member unlocked entries (add_visible) */
    final Map<Long, Map<String, Integer>> unlocks = new HashMap<>();
    /** member id → list type → ids of the members of that list whose profile the member opened from it */
    final Map<Long, Map<String, Set<Long>>> viewed = new HashMap<>();

    Map<String, Integer> unlocks(Account member) {
        return unlocks.computeIfAbsent(member.id, k -> new HashMap<>());
    }

    Set<Long> viewed(Account member, String type) {
        return viewed.computeIfAbsent(member.id, k -> new HashMap<>()).computeIfAbsent(type, k -> new java.util.LinkedHashSet<>());
    }

    /** Ends the match between the two members, on both sides. */
    void endMatch(Account a, Account b) {
        matches.getOrDefault(a.id, new HashMap<>()).remove(b.id);
        matches.getOrDefault(b.id, new HashMap<>()).remove(a.id);
    }

    // ---- chat ----

    /** Members who rated the app for a free message (do_rate): they may message anyone. */
    final Set<Long> rated = new HashSet<>();
    private long nextMessageId = 1;

    long newMessageId() {
        return nextMessageId++;
    }

    /** The messages between the two members that a has not deleted, oldest first. */
    List<Message> conversation(Account a, long b) {
        List<Message> found = new ArrayList<>();
        for (Message m : messages) {
            if (((m.fromId == a.id && m.toId == b) || (m.fromId == b && m.toId == a.id)) && !m.deletedBy.contains(a.id)) {
                found.add(m);
            }
        }
        return found;
    }
}
