/*
 * Stand-in for the app's API server and S3 store: the in-memory data behind the stand-in API
 * (accounts, sessions, profiles, photos, visits, likes, messages, moments, password-reset requests).
 * Lives as long as the JVM.
 */
package stub.server;

import java.util.ArrayList;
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

    /** A like of one member by another; new until the liked member's list is read. */
    static final class Like {
        final long likerId;
        long time;
        boolean isNew = true;

        Like(long likerId) {
            this.likerId = likerId;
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
    }

    /** A moment: its author's post with the photos of the post, and who voted for it. */
    static final class Moment {
        final String id;
        final long authorId;
        String content;
        /** PhotoBean maps of the post's photos. */
        final List<Map<String, Object>> images = new ArrayList<>();
        long createAt;
        final Set<Long> voters = new HashSet<>();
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
    final Map<Long, Map<Long, Like>> likes = new HashMap<>();
    /** member id → when the member last read the matched list */
    final Map<Long, Long> matchesReadAt = new HashMap<>();
    /** Chat messages, oldest first. */
    final List<Message> messages = new ArrayList<>();
    /** Moments, oldest first. */
    final List<Moment> moments = new ArrayList<>();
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

    /** Whether a likes b. */
    boolean likes(long a, long b) {
        Map<Long, Like> byLiker = likes.get(b);
        return byLiker != null && byLiker.containsKey(a);
    }

    /** When a and b matched: the later of their likes of each other; 0 when they have not. */
    long matchTime(long a, long b) {
        if (!likes(a, b) || !likes(b, a)) {
            return 0;
        }
        return Math.max(likes.get(b).get(a).time, likes.get(a).get(b).time);
    }

    /** The members a has matched with → when they matched. */
    Map<Long, Long> matches(long a) {
        Map<Long, Long> matched = new HashMap<>();
        for (Long other : likes.getOrDefault(a, new HashMap<>()).keySet()) {
            long time = matchTime(a, other);
            if (time > 0) {
                matched.put(other, time);
            }
        }
        return matched;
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

    /** Makes the photo the account's main photo (or, with null, leaves it without one). */
    void setMainPhoto(Account account, Map<String, Object> main) {
        for (Map<String, Object> photo : account.photos) {
            photo.put("isMainPhoto", photo == main ? 1 : 0);
        }
        account.profile.put("mainPhoto", main == null ? "" : main.get("imageUrl"));
    }
}
