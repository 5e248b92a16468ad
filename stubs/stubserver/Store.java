/*
 * Part of StubServer: a stand-in for the app's backend REST server, used by the tests and the
 * start command. This file holds the in-memory state (loaded from seed.json on every start, with
 * the placeholder pictures beside it that the seed names) and renders it in the JSON shapes of the
 * app's models.
 */
package stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static stubserver.Http.obj;

final class Store {
    // ---- entities (field names map to seed.json keys in snake_case) ----
    static final class Member {
        int id, points, star;
        String email, password, username, firstName = "", lastName = "", nickname = "", school = "", address = "",
                grade = "", faculty = "", regDate = "", status = "active", profileImage = "", aboutYourself = "",
                qualification = "", fcmToken, social;
        boolean premium, emailVerified = true;
        JsonObject mentorDetail; // non-null for mentors
        boolean mentor() { return mentorDetail != null; }
    }
    static final class Reply { int id, memberId; String replyanswer = "", replyanswerImage = "", postedDate = ""; }
    static final class Answer {
        int id, memberId; String answer = "", answerImage = "", postedDate = "";
        Set<Integer> likes = new LinkedHashSet<>(); List<Reply> replies = new ArrayList<>();
    }
    static final class Question {
        int id, memberId; Integer gangId;
        String type = "other", subject = "", title = "", description = "", image = "", postedDate = "";
        Set<Integer> likes = new LinkedHashSet<>(); List<Answer> answers = new ArrayList<>();
    }
    static final class Gang {
        int id, adminId, points; String name = "", description = "", logo = "", banner = "", createdDate = "";
        Set<Integer> members = new LinkedHashSet<>(), requests = new LinkedHashSet<>();
    }
    static final class Video {
        int id; String videoId, title = "", description = "", thumbnail, createdAt = "";
        Set<Integer> likes = new LinkedHashSet<>();
    }
    static final class Message { int id, from, to, status; String message = "", date = ""; }
    static final class Notification { int id, memberId, fromId, status; String text = "", type = "", refId = "", date = ""; }
    static final class Banner { String image = "", text = ""; }
    static final class Notice { String message; JsonObject gradient; String link; }

    /** The shape of seed.json. */
    static final class Seed {
        List<Member> members = new ArrayList<>();
        List<int[]> friendships = new ArrayList<>(), friendRequests = new ArrayList<>();
        List<Question> questions = new ArrayList<>();
        List<Gang> gangs = new ArrayList<>();
        List<Video> videos = new ArrayList<>();
        List<Message> messages = new ArrayList<>();
        List<Notification> notifications = new ArrayList<>();
        List<Banner> banners = new ArrayList<>();
        List<Notice> notices = new ArrayList<>();
    }

    final Seed s;
    final Set<String> friends = new LinkedHashSet<>();   // "a:b" with a < b
    final Set<String> requests = new LinkedHashSet<>();  // "from:to"
    final Map<String, Integer> tokens = new HashMap<>(); // access token -> member id
    final Map<String, byte[]> uploads = new HashMap<>(); // uploads/<name> -> bytes
    final Map<String, String> googleCodes = new HashMap<>(); // token endpoint: authorization code -> access token
    private final Map<String, Integer> nextIds = new HashMap<>();
    String baseUrl = "http://127.0.0.1/";

    Store() {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) throw new IllegalStateException("resource /stubserver/seed.json not on the class path");
            String seed = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            s = gson.fromJson(seed, Seed.class);
            // The pictures the seed names: solid-colour placeholders beside seed.json.
            Matcher m = Pattern.compile("\"uploads/([^\"]+)\"").matcher(seed);
            while (m.find()) try (InputStream img = Store.class.getResourceAsStream("/stubserver/" + m.group(1))) {
                if (img == null) throw new IllegalStateException("seed.json names uploads/" + m.group(1) + ", not beside it");
                uploads.put(m.group(1), img.readAllBytes());
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        for (int[] f : s.friendships) friends.add(pairKey(f[0], f[1]));
        for (int[] r : s.friendRequests) requests.add(r[0] + ":" + r[1]);
        for (Gang g : s.gangs) g.members.add(g.adminId);
        nextIds.put("member", s.members.stream().mapToInt(m -> m.id).max().orElse(0) + 1);
        nextIds.put("question", s.questions.stream().mapToInt(q -> q.id).max().orElse(0) + 1);
        nextIds.put("answer", s.questions.stream().flatMap(q -> q.answers.stream()).mapToInt(a -> a.id).max().orElse(0) + 1);
        nextIds.put("reply", s.questions.stream().flatMap(q -> q.answers.stream()).flatMap(a -> a.replies.stream()).mapToInt(r -> r.id).max().orElse(0) + 1);
        nextIds.put("gang", s.gangs.stream().mapToInt(g -> g.id).max().orElse(0) + 1);
        nextIds.put("message", s.messages.stream().mapToInt(m -> m.id).max().orElse(0) + 1);
        nextIds.put("notification", s.notifications.stream().mapToInt(n -> n.id).max().orElse(0) + 1);
    }

    int nextId(String kind) { return nextIds.merge(kind, 1, Integer::sum) - 1; }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static String pairKey(int a, int b) { return Math.min(a, b) + ":" + Math.max(a, b); }

    /** Absolute URL for a stored image path; "" stays "". */
    String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) return path == null ? "" : path;
        return baseUrl + (path.startsWith("/") ? path.substring(1) : path);
    }

    // ---- look-ups ----
    Member member(int id) { return s.members.stream().filter(m -> m.id == id).findFirst().orElse(null); }
    Member memberByEmail(String email) { return s.members.stream().filter(m -> m.email.equalsIgnoreCase(email)).findFirst().orElse(null); }
    Member memberByUsername(String u) { return s.members.stream().filter(m -> m.username.equalsIgnoreCase(u)).findFirst().orElse(null); }
    Question question(int id) { return s.questions.stream().filter(q -> q.id == id).findFirst().orElse(null); }
    Gang gang(int id) { return s.gangs.stream().filter(g -> g.id == id).findFirst().orElse(null); }
    Video video(int id) { return s.videos.stream().filter(v -> v.id == id).findFirst().orElse(null); }

    boolean areFriends(int a, int b) { return friends.contains(pairKey(a, b)); }
    List<Member> friendsOf(int id) {
        return s.members.stream().filter(m -> m.id != id && areFriends(id, m.id)).collect(Collectors.toList());
    }

    /** friend_status of `other` as `viewer` sees it (values of the app's FriendStatus enum). */
    String friendStatus(Member viewer, Member other) {
        if (areFriends(viewer.id, other.id)) return "friends";
        if (requests.contains(viewer.id + ":" + other.id)) return "friend_request_sent";
        if (requests.contains(other.id + ":" + viewer.id)) return "friend_request_received";
        return "not_friends";
    }

    int rank(Member m) {
        List<Member> sorted = new ArrayList<>(s.members);
        sorted.sort(Comparator.comparingInt((Member x) -> -x.points).thenComparingInt(x -> x.id));
        return sorted.indexOf(m) + 1;
    }
    int unreadNotifications(int id) { return (int) s.notifications.stream().filter(n -> n.memberId == id && n.status == 0).count(); }
    int unreadMessages(int id) { return (int) s.messages.stream().filter(m -> m.to == id && m.status == 0).count(); }

    void notify(int to, int from, String type, String refId, String text) {
        Notification n = new Notification();
        n.id = nextId("notification"); n.memberId = to; n.fromId = from; n.type = type; n.refId = refId; n.text = text; n.date = now();
        s.notifications.add(n);
    }

    /** 0 not a member, 1 requested, 2 member (the app's join status values). */
    int joinStatus(Gang g, Member viewer) {
        if (viewer == null) return 0;
        if (g.members.contains(viewer.id)) return 2;
        return g.requests.contains(viewer.id) ? 1 : 0;
    }

    // ---- views (JSON shapes of the app's models) ----

    /** UserData; viewer decides friend_status (omitted for oneself or without a viewer). */
    Map<String, Object> user(Member m, Member viewer) {
        Map<String, Object> o = obj(
                "member_id", String.valueOf(m.id), "first_name", m.firstName, "last_name", m.lastName,
                "username", m.username, "nickname", m.nickname, "email", m.email, "school", m.school,
                "address", m.address, "grade", m.grade, "faculty", m.faculty, "reg_date", m.regDate,
                "points", m.points, "status", m.status, "profile_image", url(m.profileImage),
                "councellor", m.mentor(), "email_verified_at", m.emailVerified, "premium", m.premium,
                "is_mentor", m.mentor(), "about_yourself", m.aboutYourself, "qualification", m.qualification,
                "posts", String.valueOf(s.questions.stream().filter(q -> q.memberId == m.id).count()),
                "friends", String.valueOf(friendsOf(m.id).size()), "star", m.star,
                "notifications", String.valueOf(unreadNotifications(m.id)),
                "messages", String.valueOf(unreadMessages(m.id)), "rank", String.valueOf(rank(m)));
        if (viewer != null && viewer.id != m.id) o.put("friend_status", friendStatus(viewer, m));
        return o;
    }

    /** FriendListResponse.FriendListData */
    Map<String, Object> friendItem(Member m) {
        return obj("first_name", m.firstName, "is_mentor", m.mentor(), "last_name", m.lastName, "member_id", m.id,
                "nickname", m.nickname, "points", m.points, "premium", m.premium,
                "profile_image", url(m.profileImage), "username", m.username);
    }

    /** CCData */
    Map<String, Object> mentor(Member m) {
        return obj("email", m.email, "first_name", m.firstName, "last_name", m.lastName, "member_id", m.id,
                "mentor_detail", m.mentorDetail, "profile_image", url(m.profileImage), "username", m.username);
    }

    /** studygang GangData as viewer sees it. */
    Map<String, Object> gang(Gang g, Member viewer) {
        Member admin = member(g.adminId);
        return obj("gang_id", String.valueOf(g.id), "gang_name", g.name, "created_date", g.createdDate,
                "gang_points", String.valueOf(g.points), "description", g.description, "logo", url(g.logo),
                "banner", url(g.banner), "subscribed", joinStatus(g, viewer), "subscriptions", g.members.size(),
                "posts", (int) s.questions.stream().filter(q -> q.gangId != null && q.gangId == g.id).count(),
                "requests_count", g.requests.size(),
                "admin", admin == null ? null : obj("member_id", String.valueOf(admin.id), "first_name", admin.firstName,
                        "last_name", admin.lastName, "profile_image", url(admin.profileImage)));
    }

    /** Questions (question fields) as viewer sees it. */
    Map<String, Object> question(Question q, Member viewer) {
        Member author = member(q.memberId);
        Gang g = q.gangId == null ? null : gang(q.gangId);
        return obj("q_id", String.valueOf(q.id), "subject", q.subject, "category", q.type, "title", q.title,
                "description", q.description, "image", url(q.image), "posted_date", q.postedDate,
                "answerCount", String.valueOf(q.answers.size()), "likesCount", q.likes.size(),
                "liked", viewer != null && q.likes.contains(viewer.id),
                "user", author == null ? null : user(author, viewer),
                "gang", g == null ? null : gang(g, viewer));
    }

    /** ChatData from viewer's side. */
    Map<String, Object> chat(Message m, Member viewer) {
        return obj("message", m.message, "message_date", m.date, "message_id", m.id, "message_status", m.status,
                "receiver", user(member(m.to), viewer), "sender", user(member(m.from), viewer),
                "sent_received", m.from == viewer.id ? "sent" : "received");
    }

    /** Questions (answer-row fields) as viewer sees it. */
    Map<String, Object> answer(Answer a, Member viewer) {
        Member author = member(a.memberId);
        return obj("id", String.valueOf(a.id), "answer", a.answer, "answer_image", url(a.answerImage),
                "posted_date", a.postedDate, "likes", a.likes.size(), "liked", viewer != null && a.likes.contains(viewer.id),
                "repliesCount", a.replies.size(), "user", author == null ? null : user(author, viewer));
    }

    /** Questions (reply-row fields): no "id", which the app takes for an answer. */
    Map<String, Object> reply(Reply r, Member viewer) {
        Member author = member(r.memberId);
        return obj("reply_id", String.valueOf(r.id), "replyanswer", r.replyanswer, "replyanswer_image", url(r.replyanswerImage),
                "posted_date", r.postedDate, "replied_by", author == null ? null : user(author, viewer));
    }

    /** Questions (notification-row fields); the app marks an unread notification with status 2, a read one with 1. */
    Map<String, Object> notification(Notification n, Member viewer) {
        Member from = member(n.fromId);
        return obj("id", String.valueOf(n.id), "notification", n.text, "notification_type", obj("id", n.refId, "type", n.type),
                "notification_date", n.date, "status", n.status == 0 ? 2 : 1, "user", from == null ? null : user(from, viewer));
    }

    /** Questions (chat-row fields): the conversation of viewer with `other`, ending in `last`. */
    Map<String, Object> conversation(Message last, Member other, Member viewer) {
        return obj("conversation_id", pairKey(viewer.id, other.id), "last_message", last.message, "posted_date", last.date,
                "message_seen", !(last.to == viewer.id && last.status == 0), "user", user(other, viewer));
    }

    /** studygang GangData of a member or requesting member row of g. */
    Map<String, Object> gangMember(Gang g, Member m) {
        return obj("gang_id", String.valueOf(g.id), "gang_name", g.name, "member_id", String.valueOf(m.id),
                "first_name", m.firstName, "last_name", m.lastName, "profile_image", url(m.profileImage));
    }

    /** ELibraryYoutubeItem as viewer sees it. */
    Map<String, Object> video(Video v, Member viewer) {
        return obj("id", String.valueOf(v.id), "video_id", v.videoId, "title", v.title, "description", v.description,
                "thumbnail", url(v.thumbnail), "created_at", v.createdAt, "commentsCount", 0, "likesCount", v.likes.size(),
                "liked", viewer != null && v.likes.contains(viewer.id));
    }

    // ---- paging ----

    /** One page of a list (page numbers start at 1). */
    static final class Page<T> {
        final List<T> items; final int total, perPage, current, last, from, to; final String path, linkBase;
        /** linkQuery: the request's other query parameters, kept in the links ("" for none). */
        Page(List<T> all, int perPage, int page, String path, String linkQuery) {
            this.perPage = perPage <= 0 ? 10 : Math.min(perPage, 100);
            this.current = Math.max(page, 1);
            this.total = all.size();
            this.last = Math.max(1, (total + this.perPage - 1) / this.perPage);
            int start = Math.min((current - 1) * this.perPage, total), end = Math.min(start + this.perPage, total);
            this.items = new ArrayList<>(all.subList(start, end));
            this.from = items.isEmpty() ? 0 : start + 1;
            this.to = items.isEmpty() ? 0 : end;
            this.path = path;
            this.linkBase = path + "?" + (linkQuery.isEmpty() ? "" : linkQuery + "&") + "page=";
        }
        String pageUrl(int p) { return linkBase + p; }

        /** {"errors", "data", "links", "meta"}: the AllQuestions / AllGang / ChatResponse shape. */
        Map<String, Object> resource(List<?> data) {
            return obj("errors", false, "data", data,
                    "links", obj("first", pageUrl(1), "last", pageUrl(last),
                            "prev", current > 1 ? pageUrl(current - 1) : null,
                            "next", current < last ? pageUrl(current + 1) : null),
                    "meta", obj("current_page", current, "from", from, "last_page", last, "path", path,
                            "per_page", perPage, "to", to, "total", total));
        }

        /** The paginator's fields at the top level: the FriendListResponse shape. */
        Map<String, Object> flat(List<?> data) {
            return obj("current_page", current, "data", data, "first_page_url", pageUrl(1), "from", from,
                    "last_page", last, "last_page_url", pageUrl(last),
                    "next_page_url", current < last ? pageUrl(current + 1) : null, "path", path,
                    "per_page", perPage, "prev_page_url", current > 1 ? pageUrl(current - 1) : null,
                    "to", to, "total", total);
        }
    }
}
