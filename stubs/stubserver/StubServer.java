/*
 * StubServer: a stand-in for the app's backend REST server (Retrofit base URL
 * "https://service.example/", paths under live/api/v1/), used by the tests and the start command.
 * Plain JDK com.sun.net.httpserver + Gson; state lives in memory and starts from seed.json.
 * Routes are listed in routes(); add new endpoints there the same way.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import stubserver.Http.ApiError;
import stubserver.Http.Raw;
import stubserver.Http.Req;
import stubserver.Store.Gang;
import stubserver.Store.Member;
import stubserver.Store.Message;
import stubserver.Store.Notification;
import stubserver.Store.Question;

import static stubserver.Http.message;
import static stubserver.Http.obj;

public final class StubServer {
    static final String API = "live/api/v1/";

    private final int requestedPort;
    private final Store store = new Store();
    private final Http.Router router = new Http.Router();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    public StubServer(int port) {
        this.requestedPort = port;
        routes();
    }

    public StubServer start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + requestedPort, e);
        }
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        server.start();
        store.baseUrl = baseUrl();
        return this;
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = new StubServer(port).start();
        System.out.println(s.baseUrl());
    }

    // ------------------------------------------------------------------ route table

    private void routes() {
        Http.Router r = router;
        // auth (no token needed)
        r.add("POST", API + "login", false, this::login)
         .add("POST", API + "register", false, this::register)
         .add("POST", API + "social-register", false, this::socialRegister)
         .add("POST", API + "password/reset", false, this::passwordReset)
         .add("GET", "uploads/{name}", false, this::upload)
         // own profile and session
         .add("POST", API + "logout", true, q -> { store.tokens.remove(q.token); return message("Successfully logged out"); })
         .add("GET", API + "me", true, q -> obj("errors", false, "data", store.user(q.me, q.me)))
         .add("POST", API + "me", true, this::updateProfile)
         .add("POST", API + "me/image", true, this::uploadProfileImage)
         .add("POST", API + "me/save-fcm-token", true, q -> { q.me.fcmToken = q.require("fcm_token"); return message("FCM token saved"); })
         .add("POST", API + "me/reset-fcm-token", true, q -> { q.me.fcmToken = null; return message("FCM token reset"); })
         .add("GET", API + "me/notifications", true, q -> obj("errors", false, "notification_count", store.unreadNotifications(q.me.id)))
         .add("GET", API + "me/messages", true, q -> obj("errors", false, "message_count", store.unreadMessages(q.me.id)))
         .add("GET", API + "profile/{memberId}", true, q -> obj("errors", false, "data", store.user(memberOr404(q.intParam("memberId")), q.me)))
         // dashboard
         .add("GET", API + "banners", true, q -> obj("errors", false, "data", store.s.banners.stream()
                 .map(b -> obj("imageDrawable", 0, "image", store.url(b.image), "text", b.text)).collect(Collectors.toList())))
         .add("GET", API + "notice", true, q -> obj("errors", false, "data", store.s.notices))
         .add("GET", API + "mentors", true, q -> obj("errors", false, "data", store.s.members.stream()
                 .filter(Member::mentor).map(store::mentor).collect(Collectors.toList())))
         .add("GET", API + "rank/top", true, this::topFive)
         // members and friends
         .add("GET", API + "member", true, this::searchMembers)
         .add("GET", API + "friends/{memberId}/{action}", true, this::friendRequest)
         .add("GET", API + "friends/{memberId}", true, this::friendList)
         .add("POST", API + "notifications/{id}", true, this::markNotificationRead)
         // chat
         .add("POST", API + "chat/mark-read/{senderId}", true, this::markChatRead)
         .add("POST", API + "chat/{receiverId}/send", true, this::sendMessage)
         .add("GET", API + "chat/{receiverId}", true, this::conversation)
         // gangs
         .add("GET", API + "gangs/{gangId}/join", true, this::joinGang)
         .add("GET", API + "gangs/{gangId}/posts", true, q -> questionList(q, x -> x.gangId != null && x.gangId == gangOr404(q.intParam("gangId")).id))
         .add("GET", API + "gangs/{path}", true, this::gangs)
         .add("GET", API + "gangs", true, this::gangs)
         // questions (also reached through the app's dynamicUrl calls)
         .add("GET", API + "questions/{id}/like", true, this::toggleLike)
         .add("GET", API + "questions/{id}", true, q -> obj("errors", false, "data", store.question(questionOr404(q.intParam("id")), q.me)))
         .add("DELETE", API + "questions/{id}", true, this::deleteQuestion)
         .add("GET", API + "questions", true, q -> questionList(q, x -> typeMatches(x, q.q("type", ""))))
         .add("POST", API + "questions", true, this::postQuestion);
    }

    // ------------------------------------------------------------------ dispatch

    private void dispatch(HttpExchange ex) throws IOException {
        try (ex) {
            int status = 200;
            String type = "application/json; charset=utf-8";
            byte[] body;
            try {
                String path = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
                Req req = new Req(ex.getRequestMethod().toUpperCase(Locale.ROOT), path, ex.getRequestHeaders(),
                        ex.getRequestURI().getRawQuery(), ex.getRequestBody().readAllBytes());
                Object result;
                synchronized (store) {
                    Http.Route route = router.find(req);
                    if (route == null) throw new ApiError(404, "Not found");
                    if (route.auth) authenticate(req);
                    result = route.handler.handle(req);
                }
                if (result instanceof Raw) {
                    Raw raw = (Raw) result;
                    status = raw.status; type = raw.contentType; body = raw.body;
                } else {
                    body = Http.json(result);
                }
            } catch (ApiError e) {
                status = e.status;
                body = Http.json(obj("errors", true, "message", e.getMessage()));
            } catch (Exception e) {
                status = 500;
                body = Http.json(obj("errors", true, "message", "Server error: " + e));
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        }
    }

    private void authenticate(Req req) {
        String h = req.headers.getFirst("Authorization");
        if (h == null || h.isBlank()) throw new ApiError(401, "Unauthenticated.");
        String token = h.trim();
        if (token.regionMatches(true, 0, "Bearer ", 0, 7)) token = token.substring(7).trim();
        Integer id = store.tokens.get(token);
        Member m = id == null ? null : store.member(id);
        if (m == null) throw new ApiError(401, "Unauthenticated.");
        req.me = m;
        req.token = token;
    }

    private Member memberOr404(int id) {
        Member m = store.member(id);
        if (m == null) throw new ApiError(404, "Member not found");
        return m;
    }
    private Question questionOr404(int id) {
        Question q = store.question(id);
        if (q == null) throw new ApiError(404, "Question not found");
        return q;
    }
    private Gang gangOr404(int id) {
        Gang g = store.gang(id);
        if (g == null) throw new ApiError(404, "Gang not found");
        return g;
    }
    /** The page of `all` asked for by perPage (default 10) and page (default 1). */
    private <T> Store.Page<T> page(Req q, List<T> all) {
        String others = q.query.entrySet().stream().filter(e -> !e.getKey().equals("page"))
                .map(e -> enc(e.getKey()) + "=" + enc(e.getValue())).collect(Collectors.joining("&"));
        return new Store.Page<>(all, q.qInt("perPage", 10), q.qInt("page", 1), store.baseUrl + q.path, others);
    }
    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }
    private static boolean contains(String hay, String needle) {
        return hay != null && hay.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT));
    }

    // ------------------------------------------------------------------ auth

    private Map<String, Object> tokenResponse(Member m, String msg) {
        String token = randomToken();
        store.tokens.put(token, m.id);
        String expires = LocalDateTime.now().plusYears(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        return obj("errors", false, "data", obj("access_token", token, "refresh_token", randomToken(),
                "token_type", "Bearer", "expires_at", expires, "message", msg));
    }

    private String randomToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private Object login(Req q) {
        String email = q.require("email"), password = q.require("password");
        Member m = store.memberByEmail(email);
        if (m == null || m.password == null || !m.password.equals(password))
            throw new ApiError(422, "These credentials do not match our records.");
        return tokenResponse(m, "Successfully logged in");
    }

    private Object register(Req q) {
        String email = q.require("email"), password = q.require("password"), username = q.require("username");
        String first = q.require("first_name"), last = q.require("last_name");
        if (!email.matches("[^@\\s]+@[^@\\s]+")) throw new ApiError(422, "The email must be a valid email address.");
        if (store.memberByEmail(email) != null) throw new ApiError(422, "The email has already been taken.");
        if (store.memberByUsername(username) != null) throw new ApiError(422, "The username has already been taken.");
        Member m = newMember(email, username, first, last);
        m.password = password;
        m.school = q.field("school");
        return tokenResponse(m, "Successfully registered");
    }

    private Member newMember(String email, String username, String first, String last) {
        Member m = new Member();
        m.id = store.nextId("member");
        m.email = email; m.username = username; m.firstName = first; m.lastName = last;
        m.regDate = Store.now();
        store.s.members.add(m);
        return m;
    }

    private Object socialRegister(Req q) throws Exception {
        String provider = q.require("provider").toLowerCase(Locale.ROOT), token = q.require("provider_token");
        String key = provider + ":" + token;
        Member m = store.s.members.stream().filter(x -> key.equals(x.social)).findFirst().orElse(null);
        if (m == null) {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            String username = provider.replaceAll("[^a-z0-9]", "") + "_" + HexFormat.of().formatHex(digest).substring(0, 10);
            m = newMember(username + "@" + provider.replaceAll("[^a-z0-9]", "") + ".social", username,
                    Character.toUpperCase(provider.charAt(0)) + provider.substring(1), "User");
            m.social = key;
            return tokenResponse(m, "Successfully registered");
        }
        return tokenResponse(m, "Successfully logged in");
    }

    private Object passwordReset(Req q) {
        if (store.memberByEmail(q.require("email")) == null)
            throw new ApiError(422, "We can't find a user with that email address.");
        return message("We have emailed your password reset link!");
    }

    // ------------------------------------------------------------------ profile

    private Object updateProfile(Req q) {
        Member me = q.me;
        String email = q.field("email"), username = q.field("username");
        if (!email.isEmpty()) {
            Member other = store.memberByEmail(email);
            if (other != null && other != me) throw new ApiError(422, "The email has already been taken.");
            if (!email.matches("[^@\\s]+@[^@\\s]+")) throw new ApiError(422, "The email must be a valid email address.");
            me.email = email;
        }
        if (!username.isEmpty()) {
            Member other = store.memberByUsername(username);
            if (other != null && other != me) throw new ApiError(422, "The username has already been taken.");
            me.username = username;
        }
        String v;
        if (!(v = q.field("first_name")).isEmpty()) me.firstName = v;
        if (!(v = q.field("last_name")).isEmpty()) me.lastName = v;
        if (!(v = q.field("nickname")).isEmpty()) me.nickname = v;
        if (!(v = q.field("school")).isEmpty()) me.school = v;
        if (!(v = q.field("faculty")).isEmpty()) me.faculty = v;
        if (!(v = q.field("grade")).isEmpty()) me.grade = v;
        if (!(v = q.field("about_yourself")).isEmpty()) me.aboutYourself = v;
        if (!(v = q.field("qualification")).isEmpty()) me.qualification = v;
        return message("Profile updated successfully");
    }

    /** Stores an uploaded file and returns its path relative to the base URL. */
    private String saveUpload(Http.Part file, String prefix) {
        String clean = file.filename == null ? "file" : file.filename.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        if (clean.isEmpty()) clean = "file";
        String name = prefix + "-" + (store.uploads.size() + 1) + "-" + clean;
        store.uploads.put(name, file.data);
        return "uploads/" + name;
    }

    private Object uploadProfileImage(Req q) {
        Http.Part file = q.file("image", "profile_image", "file");
        if (file == null) throw new ApiError(422, "The image field is required.");
        q.me.profileImage = store.url(saveUpload(file, "member" + q.me.id));
        return obj("errors", false, "message", "Profile image updated successfully", "profile_image", q.me.profileImage);
    }

    private Object upload(Req q) {
        byte[] data = store.uploads.get(q.param("name"));
        if (data == null) throw new ApiError(404, "File not found");
        String type = URLConnection.guessContentTypeFromName(q.param("name"));
        return new Raw(200, type == null ? "application/octet-stream" : type, data);
    }

    // ------------------------------------------------------------------ dashboard

    private Object topFive(Req q) {
        List<Member> sorted = new ArrayList<>(store.s.members);
        sorted.sort((a, b) -> a.points != b.points ? Integer.compare(b.points, a.points) : Integer.compare(a.id, b.id));
        return obj("error", false, "data", sorted.stream().limit(5).map(m -> store.user(m, q.me)).collect(Collectors.toList()));
    }

    // ------------------------------------------------------------------ members and friends

    private Object searchMembers(Req q) {
        String search = q.q("search", "").trim();
        List<Object> found = store.s.members.stream().filter(m -> m.id != q.me.id)
                .filter(m -> search.isEmpty() || contains(m.firstName + " " + m.lastName, search) || contains(m.username, search)
                        || contains(m.nickname, search) || contains(m.email, search))
                .map(store::friendItem).collect(Collectors.toList());
        return pageFlat(q, found);
    }

    private Object pageFlat(Req q, List<Object> all) {
        Store.Page<Object> p = page(q, all);
        return p.flat(p.items);
    }

    private Object friendList(Req q) {
        Member m = memberOr404(q.intParam("memberId"));
        return pageFlat(q, store.friendsOf(m.id).stream().map(store::friendItem).collect(Collectors.toList()));
    }

    private Object friendRequest(Req q) {
        String action = q.param("action");
        if (!action.equals("send") && !action.equals("accept")) throw new ApiError(404, "Not found");
        Member other = memberOr404(q.intParam("memberId")), me = q.me;
        if (other.id == me.id) throw new ApiError(422, "You cannot send a friend request to yourself.");
        if (store.areFriends(me.id, other.id)) throw new ApiError(422, "You are already friends.");
        if (action.equals("send")) {
            if (store.requests.contains(me.id + ":" + other.id)) throw new ApiError(422, "Friend request already sent.");
            if (store.requests.contains(other.id + ":" + me.id)) throw new ApiError(422, "This member has already sent you a friend request.");
            store.requests.add(me.id + ":" + other.id);
            store.notify(other.id, me.id, "request", String.valueOf(me.id), me.firstName + " " + me.lastName + " sent you a friend request");
            return message("Friend request sent");
        }
        if (!store.requests.remove(other.id + ":" + me.id)) throw new ApiError(422, "There is no friend request from this member.");
        store.friends.add(Store.pairKey(me.id, other.id));
        store.notify(other.id, me.id, "accept", String.valueOf(me.id), me.firstName + " " + me.lastName + " accepted your friend request");
        return message("Friend request accepted");
    }

    private Object markNotificationRead(Req q) {
        String id = q.param("id");
        Notification n = store.s.notifications.stream()
                .filter(x -> String.valueOf(x.id).equals(id) && x.memberId == q.me.id).findFirst().orElse(null);
        if (n == null) throw new ApiError(404, "Notification not found");
        n.status = 1;
        return message("Notification marked as read");
    }

    // ------------------------------------------------------------------ chat

    private Object markChatRead(Req q) {
        Member sender = memberOr404(q.intParam("senderId"));
        int n = 0;
        for (Message m : store.s.messages) if (m.from == sender.id && m.to == q.me.id && m.status == 0) { m.status = 1; n++; }
        return message(n + " message(s) marked as read");
    }

    private Object sendMessage(Req q) {
        Member to = memberOr404(q.intParam("receiverId"));
        if (to.id == q.me.id) throw new ApiError(422, "You cannot send a message to yourself.");
        Message m = new Message();
        m.id = store.nextId("message"); m.from = q.me.id; m.to = to.id; m.message = q.require("message"); m.date = Store.now();
        store.s.messages.add(m);
        return obj("errors", false, "message", "Message sent", "data", store.chat(m, q.me));
    }

    private Object conversation(Req q) {
        Member other = memberOr404(q.intParam("receiverId"));
        int me = q.me.id;
        List<Message> msgs = store.s.messages.stream()
                .filter(m -> (m.from == me && m.to == other.id) || (m.from == other.id && m.to == me))
                .sorted((a, b) -> Integer.compare(b.id, a.id)).collect(Collectors.toList());
        Store.Page<Message> p = page(q, msgs);
        return p.resource(p.items.stream().map(m -> store.chat(m, q.me)).collect(Collectors.toList()));
    }

    // ------------------------------------------------------------------ gangs

    private Object gangs(Req q) {
        String path = q.param("path") == null ? "" : q.param("path");
        Predicate<Gang> which;
        switch (path) {
            case "all": which = g -> true; break;
            case "joined": which = g -> g.members.contains(q.me.id) && g.adminId != q.me.id; break;
            case "": which = g -> g.adminId == q.me.id; break;
            default: // a gang id: GangDetail
                return obj("errors", false, "data", store.gang(gangOr404(q.intParam("path")), q.me));
        }
        String search = q.q("search", "").trim();
        List<Gang> list = store.s.gangs.stream().filter(which)
                .filter(g -> search.isEmpty() || contains(g.name, search) || contains(g.description, search))
                .collect(Collectors.toList());
        Store.Page<Gang> p = page(q, list);
        return p.resource(p.items.stream().map(g -> store.gang(g, q.me)).collect(Collectors.toList()));
    }

    private Object joinGang(Req q) {
        Gang g = gangOr404(q.intParam("gangId"));
        if (g.members.contains(q.me.id)) throw new ApiError(422, "You are already a member of this gang.");
        if (!g.requests.add(q.me.id)) throw new ApiError(422, "You have already requested to join this gang.");
        store.notify(g.adminId, q.me.id, "gang", String.valueOf(g.id), q.me.firstName + " " + q.me.lastName + " wants to join " + g.name);
        return message("Join request sent");
    }

    // ------------------------------------------------------------------ questions

    private static boolean typeMatches(Question x, String type) {
        if (type.isEmpty()) return !"gang".equals(x.type);
        return type.equalsIgnoreCase(x.type);
    }

    private Object questionList(Req q, Predicate<Question> which) {
        String search = q.q("search", "").trim();
        List<Question> list = store.s.questions.stream().filter(which)
                .filter(x -> search.isEmpty() || contains(x.title, search) || contains(x.description, search))
                .sorted((a, b) -> Integer.compare(b.id, a.id)).collect(Collectors.toList());
        Store.Page<Question> p = page(q, list);
        return p.resource(p.items.stream().map(x -> store.question(x, q.me)).collect(Collectors.toList()));
    }

    private Object postQuestion(Req q) {
        Question x = new Question();
        x.title = q.require("title");
        x.description = q.require("description");
        x.subject = q.field("subject");
        String type = q.field("type").isEmpty() ? q.field("category") : q.field("type");
        x.type = type.isEmpty() ? "other" : type;
        if (!x.type.matches("other|IT|NCUG|gang")) throw new ApiError(422, "The selected type is invalid.");
        if (x.type.equals("gang")) {
            String gid = q.field("gang_id");
            if (gid.isEmpty()) throw new ApiError(422, "The gang id field is required.");
            Gang g;
            try { g = gangOr404(Integer.parseInt(gid)); } catch (NumberFormatException e) { throw new ApiError(404, "Gang not found"); }
            if (!g.members.contains(q.me.id)) throw new ApiError(422, "Only gang members can post in this gang.");
            x.gangId = g.id;
        }
        Http.Part file = q.file("image");
        if (file != null) x.image = saveUpload(file, "question");
        x.id = store.nextId("question");
        x.memberId = q.me.id;
        x.postedDate = Store.now();
        store.s.questions.add(x);
        return obj("errors", false, "message", "Question posted successfully", "data", store.question(x, q.me));
    }

    private Object toggleLike(Req q) {
        Question x = questionOr404(q.intParam("id"));
        boolean liked = !x.likes.remove(q.me.id);
        if (liked) x.likes.add(q.me.id);
        return obj("errors", false, "message", liked ? "Liked" : "Unliked", "liked", liked, "likesCount", x.likes.size());
    }

    private Object deleteQuestion(Req q) {
        Question x = questionOr404(q.intParam("id"));
        if (x.memberId != q.me.id) throw new ApiError(403, "You can only delete your own posts.");
        store.s.questions.remove(x);
        return message("Question deleted successfully");
    }
}
