/*
 * Stand-in for the app's chat (XMPP) server, which can't be had here: a small in-memory XMPP server
 * on 127.0.0.1:5222 (no TLS, as the app's connection has security disabled), started with the API
 * stand-in. It negotiates the stream, checks SASL PLAIN against the API stand-in's accounts
 * (christian_<id> with the member's randomStr, the Base64 of the password), binds the resource
 * (and opens a session if asked), answers pings, routes chat messages between members with their
 * extensions untouched, keeps each message for the REST history (Api's chat block) and answers the
 * sender with the receipt the app waits for (<received xmlns="custom:message:receipts">).
 */
package stub.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

final class ChatServer {

    static final int PORT = 5222;
    private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String BIND = "urn:ietf:params:xml:ns:xmpp-bind";
    private static final String SESSION = "urn:ietf:params:xml:ns:xmpp-session";
    private static final String STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";
    private static final String USER_PREFIX = "christian_";

    private final Api api;
    private final String domain;
    /** The bound connections, one per signed-in device. */
    private final List<Conn> online = new CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong();

    private ChatServer(Api api, String domain) {
        this.api = api;
        this.domain = domain;
    }

    /** Listens on 127.0.0.1:5222 for the given XMPP domain; its threads are daemons. */
    static void start(Api api, String domain) throws IOException {
        ChatServer server = new ChatServer(api, domain);
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
        daemon(() -> {
            while (true) {
                try {
                    Conn conn = server.new Conn(socket.accept());
                    daemon(conn::run, "stub-chat-conn");
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub-chat");
    }

    private static void daemon(Runnable run, String name) {
        Thread t = new Thread(run, name);
        t.setDaemon(true);
        t.start();
    }

    /** One client connection: its stream, its member once authenticated, its full JID once bound. */
    private final class Conn {
        private final Socket socket;
        private final XmlReader in;
        private final Writer out;
        private long memberId = -1;
        private String fullJid;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.in = new XmlReader(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)));
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        void run() {
            try {
                Node stanza;
                while ((stanza = in.next()) != null) {
                    if (stanza.name.equals("stream:stream")) {
                        openStream();
                    } else if (stanza.name.equals("auth")) {
                        auth(stanza);
                    } else if (stanza.name.equals("iq")) {
                        iq(stanza);
                    } else if (stanza.name.equals("message")) {
                        message(stanza);
                    }
                    // presence: nobody subscribes to anybody here, so it goes nowhere
                }
                send("</stream:stream>");
            } catch (IOException | RuntimeException e) {
                // the client went away
            } finally {
                online.remove(this);
                try {
                    socket.close();
                } catch (IOException e) {
                    // closed already
                }
            }
        }

        private void openStream() throws IOException {
            String features;
            if (memberId < 0) {
                features = "<mechanisms xmlns='" + SASL + "'><mechanism>PLAIN</mechanism></mechanisms>";
            } else {
                features = "<bind xmlns='" + BIND + "'/><session xmlns='" + SESSION + "'><optional/></session>";
            }
            send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client'"
                    + " xmlns:stream='http://etherx.jabber.org/streams' id='" + ids.incrementAndGet()
                    + "' from='" + domain + "' version='1.0' xml:lang='en'><stream:features>" + features + "</stream:features>");
        }

        /** SASL PLAIN: authzid NUL authcid NUL password; authcid christian_<id>, password the randomStr. */
        private void auth(Node auth) throws IOException {
            long id = -1;
            if ("PLAIN".equals(auth.attr("mechanism"))) {
                try {
                    String[] parts = new String(Base64.getDecoder().decode(auth.text.toString().trim()), StandardCharsets.UTF_8).split("\u0000", -1);
                    if (parts.length == 3 && parts[1].startsWith(USER_PREFIX)) {
                        long candidate = Long.parseLong(parts[1].substring(USER_PREFIX.length()));
                        if (api.chatLogin(candidate, parts[2])) {
                            id = candidate;
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // not Base64 or no number: not authorized
                }
            }
            if (id < 0) {
                send("<failure xmlns='" + SASL + "'><not-authorized/></failure>");
                return;
            }
            memberId = id;
            send("<success xmlns='" + SASL + "'/>");
        }

        private void iq(Node iq) throws IOException {
            String id = esc(iq.attr("id"));
            Node child = iq.children.isEmpty() ? null : iq.children.get(0);
            String ns = child == null ? "" : child.attr("xmlns");
            if (memberId >= 0 && BIND.equals(ns)) {
                Node resource = child.child("resource");
                String res = resource == null || resource.text.toString().trim().isEmpty() ? "r" + ids.incrementAndGet() : resource.text.toString().trim();
                fullJid = jid(memberId) + "/" + res;
                online.add(this);
                send("<iq type='result' id='" + id + "'><bind xmlns='" + BIND + "'><jid>" + esc(fullJid) + "</jid></bind></iq>");
            } else if ("result".equals(iq.attr("type")) || "error".equals(iq.attr("type"))) {
                // an answer to nothing this server asked
            } else if (fullJid != null && (SESSION.equals(ns) || "urn:xmpp:ping".equals(ns) || "jabber:iq:roster".equals(ns))) {
                String query = "jabber:iq:roster".equals(ns) ? "<query xmlns='jabber:iq:roster'/>" : "";
                send("<iq type='result' id='" + id + "' from='" + domain + "' to='" + esc(fullJid) + "'>" + query + "</iq>");
            } else {
                send("<iq type='error' id='" + id + "' from='" + domain + "'><error type='cancel'><service-unavailable xmlns='"
                        + STANZAS + "'/></error></iq>");
            }
        }

        /** A chat message to christian_<id>@domain: kept, routed to the member's devices, receipted to the sender. */
        private void message(Node message) throws IOException {
            if (fullJid == null || !"chat".equals(message.attr("type"))) {
                return;
            }
            String to = message.attr("to");
            long toId = memberOf(to);
            Node body = message.child("body");
            Node cId = message.child("cID");
            Node csType = message.child("cs-type");
            String type = csType == null ? "0" : csType.text.toString().trim();
            String during = csType == null ? "0" : csType.attr("during");
            long sId = toId < 0 || body == null ? -1
                    : api.chatMessage(memberId, toId, body.text.toString(), type, during, cId == null ? "" : cId.text.toString());
            if (sId < 0) {
                // no such member, or one of the two blocked the other: not delivered
                send("<message type='error' from='" + esc(to) + "' to='" + esc(fullJid) + "'>" + message.inner
                        + "<error type='cancel'><not-allowed xmlns='" + STANZAS + "'/></error></message>");
                return;
            }
            String forward = "<message type='chat' from='" + esc(fullJid) + "' to='" + esc(jid(toId)) + "'"
                    + (message.attr("id").isEmpty() ? "" : " id='" + esc(message.attr("id")) + "'") + ">" + message.inner + "</message>";
            for (Conn conn : online) {
                if (conn.memberId == toId) {
                    try {
                        conn.send(forward);
                    } catch (IOException e) {
                        // that device went away; its own thread drops it
                    }
                }
            }
            // The receipt names the member the message went to (the app reads the peer's id from its "to").
            String cid = cId == null ? "" : esc(cId.text.toString());
            send("<message type='chat' from='" + domain + "' to='" + esc(jid(toId)) + "' id='r" + sId + "'>"
                    + "<received xmlns='custom:message:receipts' sID='" + sId + "' cID='" + cid + "' code='' csType='" + esc(type)
                    + "' during='" + esc(during) + "' time='" + System.currentTimeMillis() + "'/>"
                    + "<cID xmlns='custom:message:id'>" + cid + "</cID>"
                    + "<cs-type xmlns='custom:message:type' during='" + esc(during) + "'>" + esc(type) + "</cs-type></message>");
        }

        private synchronized void send(String xml) throws IOException {
            out.write(xml);
            out.flush();
        }
    }

    private String jid(long memberId) {
        return USER_PREFIX + memberId + "@" + domain;
    }

    /** The member id of christian_<id>@domain[/resource], or -1. */
    private long memberOf(String jid) {
        int at = jid.indexOf('@');
        if (!jid.startsWith(USER_PREFIX) || at < 0) {
            return -1;
        }
        try {
            return Long.parseLong(jid.substring(USER_PREFIX.length(), at));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    /** An element of a stanza: name, attributes, children, text (unescaped), and its inner XML as sent. */
    static final class Node {
        final String name;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final List<Node> children = new ArrayList<>();
        final StringBuilder text = new StringBuilder();
        final StringBuilder inner = new StringBuilder();

        Node(String name) {
            this.name = name;
        }

        String attr(String key) {
            return attrs.getOrDefault(key, "");
        }

        Node child(String name) {
            for (Node c : children) {
                if (c.name.equals(name)) {
                    return c;
                }
            }
            return null;
        }
    }

    /**
     * Reads a client's XML stream: returns each stream open (as a node named stream:stream) and
     * each complete top-level stanza; null at the end of the stream.
     */
    static final class XmlReader {
        private final Reader reader;
        private int peeked = -2;

        XmlReader(Reader reader) {
            this.reader = reader;
        }

        Node next() throws IOException {
            List<Node> open = new ArrayList<>();
            while (true) {
                int c = read();
                if (c < 0) {
                    return null;
                }
                if (c != '<') {
                    StringBuilder raw = new StringBuilder().append((char) c);
                    while ((c = read()) >= 0 && c != '<') {
                        raw.append((char) c);
                    }
                    peeked = c;
                    if (!open.isEmpty()) {
                        open.get(open.size() - 1).text.append(unescape(raw.toString()));
                        open.get(0).inner.append(open.size() > 1 ? raw : "");
                    }
                    continue;
                }
                String tag = readTag();
                if (tag.startsWith("?") || tag.startsWith("!")) {
                    continue;
                }
                if (tag.startsWith("/")) {
                    if (open.isEmpty()) {
                        // </stream:stream>
                        return null;
                    }
                    Node done = open.remove(open.size() - 1);
                    if (open.isEmpty()) {
                        return done;
                    }
                    open.get(0).inner.append('<').append(tag).append('>');
                    continue;
                }
                boolean empty = tag.endsWith("/");
                Node node = parseStart(empty ? tag.substring(0, tag.length() - 1) : tag);
                if (open.isEmpty() && node.name.equals("stream:stream")) {
                    return node;
                }
                if (!open.isEmpty()) {
                    open.get(open.size() - 1).children.add(node);
                    open.get(0).inner.append('<').append(tag).append('>');
                }
                if (empty) {
                    if (open.isEmpty()) {
                        return node;
                    }
                } else {
                    open.add(node);
                }
            }
        }

        private int read() throws IOException {
            if (peeked != -2) {
                int c = peeked;
                peeked = -2;
                return c;
            }
            return reader.read();
        }

        /** The tag between < and >, quotes respected. */
        private String readTag() throws IOException {
            StringBuilder sb = new StringBuilder();
            char quote = 0;
            int c;
            while ((c = read()) >= 0) {
                if (quote == 0 && c == '>') {
                    return sb.toString();
                }
                if (quote == 0 && (c == '"' || c == '\'')) {
                    quote = (char) c;
                } else if (c == quote) {
                    quote = 0;
                }
                sb.append((char) c);
            }
            throw new IOException("stream ended in a tag");
        }

        private static Node parseStart(String tag) {
            int i = 0;
            while (i < tag.length() && !Character.isWhitespace(tag.charAt(i))) {
                i++;
            }
            Node node = new Node(tag.substring(0, i));
            while (i < tag.length()) {
                while (i < tag.length() && Character.isWhitespace(tag.charAt(i))) {
                    i++;
                }
                int eq = tag.indexOf('=', i);
                if (eq < 0) {
                    break;
                }
                String key = tag.substring(i, eq).trim();
                char quote = tag.charAt(eq + 1);
                int end = tag.indexOf(quote, eq + 2);
                node.attrs.put(key, unescape(tag.substring(eq + 2, end)));
                i = end + 1;
            }
            return node;
        }

        private static String unescape(String s) {
            return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
        }
    }
}
