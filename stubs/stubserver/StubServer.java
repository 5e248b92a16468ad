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
import java.util.Base64;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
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
import stubserver.Store.Answer;
import stubserver.Store.Gang;
import stubserver.Store.Member;
import stubserver.Store.Message;
import stubserver.Store.Notification;
import stubserver.Store.Question;
import stubserver.Store.Reply;
import stubserver.Store.Video;

import static stubserver.Http.message;
import static stubserver.Http.obj;

public final class StubServer {
    static final String API = "live/api/v1/";

    private int requestedPort;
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
        // start() after stop() listens on the same port again, with the same state (tests of failed calls).
        requestedPort = port();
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
         .add("GET", API + "profile/{memberId}/posts", true, q -> questionList(q, x -> x.memberId == memberOr404(q.intParam("memberId")).id))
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
         .add("GET", API + "notifications", true, this::notifications)
         .add("POST", API + "notifications/{id}", true, this::markNotificationRead)
         // chat
         .add("GET", API + "chat", true, this::conversations)
         .add("POST", API + "chat/mark-read/{senderId}", true, this::markChatRead)
         .add("POST", API + "chat/{receiverId}/send", true, this::sendMessage)
         .add("GET", API + "chat/{receiverId}", true, this::conversation)
         // gangs
         .add("GET", API + "gangs/{gangId}/join", true, this::joinGang)
         .add("GET", API + "gangs/{gangId}/members", true, q -> gangMembers(q, false))
         .add("GET", API + "gangs/{gangId}/requests", true, q -> gangMembers(q, true))
         .add("GET", API + "gangs/{gangId}/requests/{memberId}/approve", true, this::approveMember)
         .add("DELETE", API + "gangs/{gangId}/members/{memberId}", true, this::removeMember)
         .add("POST", API + "gangs/{gangId}/image", true, q -> gangImage(q, true))
         .add("POST", API + "gangs/{gangId}/banner", true, q -> gangImage(q, false))
         .add("POST", API + "gangs", true, this::createGang)
         .add("GET", API + "gangs/{gangId}/posts", true, q -> questionList(q, x -> x.gangId != null && x.gangId == gangOr404(q.intParam("gangId")).id))
         .add("GET", API + "gangs/{path}", true, this::gangs)
         .add("GET", API + "gangs", true, this::gangs)
         // e-library
         .add("GET", API + "elibrary", true, this::elibrary)
         .add("GET", API + "elibrary/{id}/like", true, this::toggleVideoLike)
         .add("GET", API + "elibrary/{id}", true, q -> obj("errors", false, "data", store.video(videoOr404(q.intParam("id")), q.me)))
         // Google sign-in's token endpoint (its URL is a setting of the app pointing here)
         .add("POST", "oauth2/v4/token", false, this::googleToken)
         // answers and replies (also reached through the app's dynamicUrl calls)
         .add("GET", API + "questions/{id}/answers/{aid}/like", true, this::toggleAnswerLike)
         .add("GET", API + "questions/{id}/answers/{aid}/reply", true, this::replyList)
         .add("POST", API + "questions/{id}/answers/{aid}/reply", true, q -> saveReply(q, null))
         .add("POST", API + "questions/{id}/answers/{aid}/reply/{rid}", true, q -> saveReply(q, q.intParam("rid")))
         .add("DELETE", API + "questions/{id}/answers/{aid}/reply/{rid}", true, this::deleteReply)
         .add("POST", API + "questions/{id}/answers/{aid}", true, q -> saveAnswer(q, q.intParam("aid")))
         .add("DELETE", API + "questions/{id}/answers/{aid}", true, this::deleteAnswer)
         .add("GET", API + "questions/{id}/answers", true, this::answerList)
         .add("POST", API + "questions/{id}/answers", true, q -> saveAnswer(q, null))
         // questions (also reached through the app's dynamicUrl calls)
         .add("GET", API + "questions/{id}/like", true, this::toggleLike)
         .add("GET", API + "questions/{id}", true, q -> obj("errors", false, "data", store.question(questionOr404(q.intParam("id")), q.me)))
         .add("POST", API + "questions/{id}", true, this::editQuestion)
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
        applyQuestion(q, x, true);
        x.id = store.nextId("question");
        x.memberId = q.me.id;
        x.postedDate = Store.now();
        store.s.questions.add(x);
        return obj("errors", false, "message", "Question posted successfully", "data", store.question(x, q.me));
    }

    private Object editQuestion(Req q) {
        Question x = questionOr404(q.intParam("id"));
        if (x.memberId != q.me.id) throw new ApiError(403, "You can only edit your own posts.");
        applyQuestion(q, x, false);
        return obj("errors", false, "message", "Question updated successfully", "data", store.question(x, q.me));
    }

    /** Sets x from the posted fields: a new question needs title and description, an edit changes the fields present. */
    private void applyQuestion(Req q, Question x, boolean create) {
        String title = create ? q.require("title") : q.field("title");
        String description = create ? q.require("description") : q.field("description");
        String type = q.field("type").isEmpty() ? q.field("category") : q.field("type");
        if (type.isEmpty()) type = create ? "other" : x.type;
        if (!type.matches("other|IT|NCUG|gang")) throw new ApiError(422, "The selected type is invalid.");
        Integer gangId = null;
        if (type.equals("gang")) {
            String gid = q.field("gang_id");
            if (gid.isEmpty() && x.gangId != null) gid = String.valueOf(x.gangId);
            if (gid.isEmpty()) throw new ApiError(422, "The gang id field is required.");
            Gang g;
            try { g = gangOr404(Integer.parseInt(gid)); } catch (NumberFormatException e) { throw new ApiError(404, "Gang not found"); }
            if (!g.members.contains(q.me.id)) throw new ApiError(422, "Only gang members can post in this gang.");
            gangId = g.id;
        }
        if (!title.isEmpty()) x.title = title;
        if (!description.isEmpty()) x.description = description;
        String subject = q.field("subject");
        if (create || !subject.isEmpty()) x.subject = subject;
        x.type = type;
        x.gangId = gangId;
        Http.Part file = q.file("image");
        if (file != null) x.image = saveUpload(file, "question");
    }

    private Object toggleLike(Req q) {
        Question x = questionOr404(q.intParam("id"));
        boolean liked = !x.likes.remove(q.me.id);
        if (liked) x.likes.add(q.me.id);
        return obj("errors", false, "message", liked ? "Liked" : "Unliked", "liked", liked, "likesCount", x.likes.size());
    }

    private Object deleteQuestion(Req q) {
        Question x = questionOr404(q.intParam("id"));
        Gang gang = x.gangId == null ? null : store.gang(x.gangId); // a gang's admin may remove its posts
        if (x.memberId != q.me.id && (gang == null || gang.adminId != q.me.id)) throw new ApiError(403, "You can only delete your own posts.");
        store.s.questions.remove(x);
        return message("Question deleted successfully");
    }

    // ------------------------------------------------------------------ answers and replies

    private static Answer answerOr404(Question x, int id) {
        return x.answers.stream().filter(a -> a.id == id).findFirst().orElseThrow(() -> new ApiError(404, "Answer not found"));
    }
    private static Reply replyOr404(Answer a, int id) {
        return a.replies.stream().filter(r -> r.id == id).findFirst().orElseThrow(() -> new ApiError(404, "Reply not found"));
    }
    private static String name(Member m) { return m.firstName + " " + m.lastName; }

    private Object answerList(Req q) {
        Store.Page<Answer> p = page(q, questionOr404(q.intParam("id")).answers);
        return p.resource(p.items.stream().map(a -> store.answer(a, q.me)).collect(Collectors.toList()));
    }

    private Object replyList(Req q) {
        Store.Page<Reply> p = page(q, answerOr404(questionOr404(q.intParam("id")), q.intParam("aid")).replies);
        return p.resource(p.items.stream().map(r -> store.reply(r, q.me)).collect(Collectors.toList()));
    }

    /** A new answer (aid null; notifies the question's owner) or its author's edit of answer aid. */
    private Object saveAnswer(Req q, Integer aid) {
        Question x = questionOr404(q.intParam("id"));
        Http.Part file = q.file("answer_image");
        Answer a;
        if (aid == null) {
            Gang g = x.gangId == null ? null : store.gang(x.gangId);
            if (g != null && !g.members.contains(q.me.id)) throw new ApiError(422, "Only gang members can answer this post.");
            a = new Answer();
            a.answer = q.require("answer");
            a.id = store.nextId("answer"); a.memberId = q.me.id; a.postedDate = Store.now();
            x.answers.add(a);
            if (x.memberId != q.me.id)
                store.notify(x.memberId, q.me.id, "question", String.valueOf(x.id), name(q.me) + " answered your question: " + x.title);
        } else {
            a = answerOr404(x, aid);
            if (a.memberId != q.me.id) throw new ApiError(403, "You can only edit your own answers.");
            if (!q.field("answer").isEmpty()) a.answer = q.field("answer");
        }
        if (file != null) a.answerImage = saveUpload(file, "answer");
        return obj("errors", false, "message", aid == null ? "Answer posted successfully" : "Answer updated successfully",
                "data", store.answer(a, q.me));
    }

    /** A new reply (rid null; notifies the answer's author) or its author's edit of reply rid. */
    private Object saveReply(Req q, Integer rid) {
        Question x = questionOr404(q.intParam("id"));
        Answer a = answerOr404(x, q.intParam("aid"));
        Http.Part file = q.file("replyanswer_image");
        Reply r;
        if (rid == null) {
            r = new Reply();
            r.replyanswer = q.require("replyanswer");
            r.id = store.nextId("reply"); r.memberId = q.me.id; r.postedDate = Store.now();
            a.replies.add(r);
            if (a.memberId != q.me.id)
                store.notify(a.memberId, q.me.id, "question", String.valueOf(x.id), name(q.me) + " replied to your answer on: " + x.title);
        } else {
            r = replyOr404(a, rid);
            if (r.memberId != q.me.id) throw new ApiError(403, "You can only edit your own replies.");
            if (!q.field("replyanswer").isEmpty()) r.replyanswer = q.field("replyanswer");
        }
        if (file != null) r.replyanswerImage = saveUpload(file, "reply");
        return obj("errors", false, "message", rid == null ? "Reply posted successfully" : "Reply updated successfully",
                "data", store.reply(r, q.me));
    }

    private Object toggleAnswerLike(Req q) {
        Answer a = answerOr404(questionOr404(q.intParam("id")), q.intParam("aid"));
        boolean liked = !a.likes.remove(q.me.id);
        if (liked) a.likes.add(q.me.id);
        return obj("errors", false, "message", liked ? "Liked" : "Unliked", "liked", liked, "likes", a.likes.size());
    }

    private Object deleteAnswer(Req q) {
        Question x = questionOr404(q.intParam("id"));
        Answer a = answerOr404(x, q.intParam("aid"));
        if (a.memberId != q.me.id) throw new ApiError(403, "You can only delete your own answers.");
        x.answers.remove(a);
        return message("Answer deleted successfully");
    }

    private Object deleteReply(Req q) {
        Answer a = answerOr404(questionOr404(q.intParam("id")), q.intParam("aid"));
        Reply r = replyOr404(a, q.intParam("rid"));
        if (r.memberId != q.me.id) throw new ApiError(403, "You can only delete your own replies.");
        a.replies.remove(r);
        return message("Reply deleted successfully");
    }

    // ------------------------------------------------------------------ notifications and conversations

    private Object notifications(Req q) {
        String search = q.q("search", "").trim();
        List<Notification> list = store.s.notifications.stream().filter(n -> n.memberId == q.me.id)
                .filter(n -> search.isEmpty() || contains(n.text, search))
                .sorted(Comparator.comparing((Notification n) -> n.date).thenComparingInt(n -> n.id).reversed())
                .collect(Collectors.toList());
        Store.Page<Notification> p = page(q, list);
        return p.resource(p.items.stream().map(n -> store.notification(n, q.me)).collect(Collectors.toList()));
    }

    /** One row per member the asker has exchanged messages with, by its last message, newest first. */
    private Object conversations(Req q) {
        int me = q.me.id;
        String search = q.q("search", "").trim();
        Map<Integer, Message> last = new LinkedHashMap<>();
        store.s.messages.stream().filter(m -> m.from == me || m.to == me).sorted((a, b) -> Integer.compare(b.id, a.id))
                .forEach(m -> last.putIfAbsent(m.from == me ? m.to : m.from, m));
        List<Map.Entry<Integer, Message>> list = last.entrySet().stream().filter(e -> {
            Member o = store.member(e.getKey());
            return o != null && (search.isEmpty() || contains(name(o), search) || contains(o.username, search));
        }).collect(Collectors.toList());
        Store.Page<Map.Entry<Integer, Message>> p = page(q, list);
        return p.resource(p.items.stream().map(e -> store.conversation(e.getValue(), store.member(e.getKey()), q.me))
                .collect(Collectors.toList()));
    }

    // ------------------------------------------------------------------ gang administration

    private Gang adminGang(Req q) {
        Gang g = gangOr404(q.intParam("gangId"));
        if (g.adminId != q.me.id) throw new ApiError(403, "Only the gang admin can do this.");
        return g;
    }

    private Object createGang(Req q) {
        String name = q.require("name");
        if (store.s.gangs.stream().anyMatch(g -> g.name.equalsIgnoreCase(name))) throw new ApiError(422, "The name has already been taken.");
        Gang g = new Gang();
        g.id = store.nextId("gang"); g.adminId = q.me.id; g.name = name; g.description = q.field("description"); g.createdDate = Store.now();
        g.members.add(q.me.id);
        store.s.gangs.add(g);
        return obj("errors", false, "message", "Gang created successfully", "data", store.gang(g, q.me));
    }

    /** The members (admin first) or, for its admin only, the join requests of a gang. */
    private Object gangMembers(Req q, boolean requests) {
        Gang g = requests ? adminGang(q) : gangOr404(q.intParam("gangId"));
        List<Member> list = (requests ? g.requests : g.members).stream().map(store::member).filter(m -> m != null)
                .sorted(Comparator.comparing((Member m) -> m.id != g.adminId)).collect(Collectors.toList());
        Store.Page<Member> p = page(q, list);
        return p.resource(p.items.stream().map(m -> store.gangMember(g, m)).collect(Collectors.toList()));
    }

    private Object approveMember(Req q) {
        Gang g = adminGang(q);
        Member m = memberOr404(q.intParam("memberId"));
        if (!g.requests.remove(m.id)) throw new ApiError(422, "There is no join request from this member.");
        g.members.add(m.id);
        store.notify(m.id, q.me.id, "gang", String.valueOf(g.id), "Your request to join " + g.name + " was approved");
        return message(name(m) + " is now a member of " + g.name);
    }

    private Object removeMember(Req q) {
        Gang g = adminGang(q);
        Member m = memberOr404(q.intParam("memberId"));
        if (m.id == g.adminId) throw new ApiError(422, "The admin cannot be removed from the gang.");
        if (!g.members.remove(m.id)) throw new ApiError(422, "This member is not in the gang.");
        return message(name(m) + " was removed from " + g.name);
    }

    private Object gangImage(Req q, boolean logo) {
        Gang g = adminGang(q);
        Http.Part file = q.file(logo ? "gang_image" : "gang_banner");
        if (file == null) throw new ApiError(422, "The " + (logo ? "gang image" : "gang banner") + " field is required.");
        String path = saveUpload(file, "gang" + g.id + (logo ? "-logo" : "-banner"));
        if (logo) g.logo = path; else g.banner = path;
        return obj("errors", false, "message", logo ? "Gang image updated successfully" : "Gang banner updated successfully",
                logo ? "logo" : "banner", store.url(path));
    }

    // ------------------------------------------------------------------ e-library

    private Video videoOr404(int id) {
        Video v = store.video(id);
        if (v == null) throw new ApiError(404, "Video not found");
        return v;
    }

    private Object elibrary(Req q) {
        List<Video> list = store.s.videos.stream().sorted((a, b) -> Integer.compare(b.id, a.id)).collect(Collectors.toList());
        Store.Page<Video> p = page(q, list);
        return p.resource(p.items.stream().map(v -> store.video(v, q.me)).collect(Collectors.toList()));
    }

    private Object toggleVideoLike(Req q) {
        Video v = videoOr404(q.intParam("id"));
        boolean liked = !v.likes.remove(q.me.id);
        if (liked) v.likes.add(q.me.id);
        return obj("errors", false, "message", liked ? "Liked" : "Unliked", "liked", liked, "likesCount", v.likes.size());
    }

    // ------------------------------------------------------------------ Google token endpoint

    /** Exchanges an authorization code for an access token; the same code always gives the same token (and so member). */
    private Object googleToken(Req q) throws Exception {
        // Any request with grant_type authorization_code and a non-empty code gets a token here.
        // Google's token endpoint also checks client_id, client_secret and redirect_uri against
        // the registered client and refuses the request when they do not match; this method
        // ignores those fields except for copying client_id into the id token.
        if (!"authorization_code".equals(q.field("grant_type")))
            return oauthError("unsupported_grant_type", "Invalid grant_type: " + q.field("grant_type"));
        String code = q.field("code");
        if (code.isEmpty()) return oauthError("invalid_request", "Missing required parameter: code");
        // Any non-empty code is accepted, and repeating a code returns the token stored for it by
        // the first call. Google's endpoint accepts only codes it issued, and each code only once;
        // an unknown or reused code gets an invalid_grant error.
        String token = store.googleCodes.computeIfAbsent(code, c -> randomToken());
        String sub = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(code.getBytes(StandardCharsets.UTF_8))).substring(0, 21);
        long now = System.currentTimeMillis() / 1000;
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // The id token is unsigned: its header names alg "none" and the part after the last dot is
        // empty. Google signs its id tokens with RS256, so a client that verifies the signature
        // would reject this token.
        String idToken = b64.encodeToString(Http.json(obj("alg", "none", "typ", "JWT"))) + "."
                + b64.encodeToString(Http.json(obj("iss", store.baseUrl, "aud", q.field("client_id"), "sub", sub, "iat", now, "exp", now + 3599))) + ".";
        return obj("access_token", token, "token_type", "Bearer", "expires_in", 3599, "id_token", idToken);
    }

    private static Raw oauthError(String error, String description) {
        return new Raw(400, "application/json; charset=utf-8", Http.json(obj("error", error, "error_description", description)));
    }
}
