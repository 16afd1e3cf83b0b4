// Stand-in for the app's backend: an in-memory HTTPS server for tests (see the class comment).
package com.jalmevik.teamie.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend, which can't be had: an in-memory HTTPS server on localhost.
 * It answers every operation code the app sends to /action (header TeamieProtocolKey) from the
 * request and the records it keeps (users, schools, teams, members, feeds, comments, likes,
 * notifications, badges, ...), keeps the pictures it receives and serves them at /pic/n.jpg, and
 * also stands in for WeChat's two OAuth endpoints (/sns/oauth2/access_token, /sns/userinfo).
 * The seed data (schools, categories, app version, ...) is seed.json beside this file.
 */
public class TeamieServer {
    /**
     * Rows per page in list(); codes 123/124 skip page*PAGE rows and the searches skip
     * (pageIndex-1)*PAGE, so a pageIndex of 3 skips 20 rows.
     */
    private static final int PAGE = 10;
    /**
     * Used as both the keystore password and the key password in start(), so the PKCS12 file must
     * use this one password for both.
     */
    private static final char[] PASSWORD = "teamie".toCharArray();
    /**
     * Relative path, resolved against the JVM's working directory; the constructor fails with an
     * IOException when the file is not there, so the server must be built from the directory that
     * holds stubs.
     */
    private static final String SEED = "stubs/server/com/jalmevik/teamie/server/seed.json";
    /** Codes the app sends before login, answered without the Qihai-Token check. */
    private static final List<Integer> NO_TOKEN = Arrays.asList(4000, 115, 77, 78, 99, 102, 224, 226, 161, 230, 88, 152);
    /** Every code the table in answer() handles. */
    private static final List<Integer> CODES = Arrays.asList(1, 2, 3, 4, 10, 13, 14, 16, 18, 19, 20, 21, 24, 25, 28, 29,
            45, 46, 47, 48, 49, 50, 54, 57, 58, 59, 63, 64, 68, 70, 71, 72, 77, 78, 82, 83, 84, 85, 88, 91, 92, 93, 95,
            96, 97, 98, 99, 102, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 115, 120, 122, 123, 124, 125, 126,
            127, 128, 131, 132, 133, 134, 135, 136, 137, 138, 139, 142, 143, 144, 150, 151, 152, 153, 154, 155, 156,
            158, 161, 163, 165, 167, 168, 169, 171, 172, 173, 174, 175, 176, 177, 178, 179, 180, 181, 182, 183, 184, 185,
            186, 189, 190, 191, 192, 198, 199, 200, 201, 202, 203, 204, 206, 207, 209, 210, 211, 212, 213, 214, 223,
            224, 226, 227, 228, 229, 230, 231, 232, 236, 237, 244, 245, 246, 247, 249, 2001, 2002, 2003, 2004, 2005,
            2006, 2007, 2008, 2009, 2010, 3001, 3002, 3003, 3004, 3005, 3006, 3010, 4000);
    /** The id key of each kind of record. */
    private static final Map<String, String> ID = new HashMap<String, String>();
    /**
     * Static, so user ids keep rising across every server built in one JVM; only newUser raises
     * it, and the first user made gets 1.
     */
    private static int lastUserId;

    static {
        // Pairs of kind and id key, read two at a time below; notices and messages both use
        // objectId, and badges are keyed by userId, so a user has at most one badge record. Every
        // kind named here gets an empty store in the constructor.
        String[] ids = {"countries", "countryId", "provinces", "provinceId", "schools", "schoolId",
                "departments", "departmentId", "categories", "teamCategoryId", "colors", "colorId",
                "users", "userId", "teams", "teamId", "relations", "relationId", "feeds", "feedId",
                "comments", "commentId", "likes", "likeId", "shares", "shareId", "reports", "reportId",
                "notices", "objectId", "messages", "objectId", "inviteCodes", "codeId", "badges", "userId", "scans", "scanId"};
        for (int n = 0; n < ids.length; n += 2) {
            ID.put(ids[n], ids[n + 1]);
        }
    }

    /**
     * Kind to (id to record). LinkedHashMap keeps insertion order, so rows(), where() and first()
     * see seed rows in file order and later rows in the order they were first put; ties in list()
     * keep that order as well.
     */
    private final Map<String, Map<Integer, JsonObject>> stores = new HashMap<String, Map<Integer, JsonObject>>();
    /**
     * Phone number to the six-digit code last made by 78 or 99; a new request replaces the old
     * code, and 102 or 226 removes it once it has been used.
     */
    private final Map<String, String> verifyCodes = new HashMap<String, String>();
    /**
     * Access token issued by the WeChat token endpoint, mapped to the openid it was made for; the
     * userinfo endpoint only answers for a pair found here. Entries are never removed.
     */
    private final Map<String, String> weChatTokens = new HashMap<String, String>();
    /**
     * Every picture received, in arrival order; a picture's index here is the n of its /pic/n.jpg
     * URL, so entries must never be removed or reordered.
     */
    private final List<byte[]> pictures = new ArrayList<byte[]>();
    /**
     * Shared by token() and the verify codes of 78/99; each of those uses runs under the server's
     * lock.
     */
    private final SecureRandom random = new SecureRandom();
    /**
     * The seed's live settings object; 78, 115, 226 and 4000 read it on every request, so a change
     * made through settings() applies to the next request.
     */
    private final JsonObject settings;
    /** URLs of the pictures of the request being answered, by part name. */
    private Map<String, String> uploads = new HashMap<String, String>();
    /**
     * Set by start(); stop() calls methods on both server and executor, so it must not be called
     * before start().
     */
    private HttpsServer server;
    private ExecutorService executor;
    /**
     * The host:port that start() sets; multipart() builds the URLs of received pictures from it,
     * so those URLs point back at this server's /pic/ path.
     */
    private String address;

    /**
     * Makes one empty store per kind in ID before loading the seed, because put() needs the store
     * of a kind to exist.
     */
    public TeamieServer() throws IOException {
        for (String kind : ID.keySet()) {
            stores.put(kind, new LinkedHashMap<Integer, JsonObject>());
        }
        // The seed is read once here, so an edit to seed.json only shows in a server built
        // afterwards.
        FileReader reader = new FileReader(SEED);
        JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
        reader.close();
        settings = seed.getAsJsonObject("settings");
        // Only these six kinds come from the seed; users, teams, relations, feeds and the rest
        // start empty. Each seed row must carry its kind's id key, since put() files it under that
        // value, and a row without one is filed under 0.
        for (String kind : new String[]{"countries", "provinces", "schools", "departments", "categories", "colors"}) {
            for (JsonElement row : seed.getAsJsonArray(kind)) {
                put(kind, row.getAsJsonObject());
            }
        }
    }

    /** Starts serving on a free port of localhost and returns the "localhost:PORT" address. */
    public String start() throws Exception {
        // The keystore path comes from the system property teamie.server.keystore, else
        // target/teamie-server.p12 relative to the working directory.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(System.getProperty("teamie.server.keystore", "target/teamie-server.p12"));
        keyStore.load(in, PASSWORD);
        in.close();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only key managers are given, so the server presents its certificate and has no trust
        // managers of its own; a null SecureRandom lets the provider pick its default.
        ssl.init(keys.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, read back below, and backlog 0 takes the system
        // default; binding to the loopback address keeps the server reachable from this machine
        // only.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // One context for every path: serve() tells /pic/, /sns/ and everything else apart by
        // itself.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        // Requests are read on a cached pool, but serve() answers them one at a time under the
        // server's lock.
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        address = "localhost:" + server.getAddress().getPort();
        return address;
    }

    public void stop() {
        // Zero delay closes the listener at once; shutdownNow then interrupts any request still
        // being answered.
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last verify code "texted" to this phone number for sign-up (78) or reset (99). */
    public synchronized String lastVerifyCode(String phone) {
        // null when no code was made for the phone, or when the last one was already used by 102
        // or 226.
        return verifyCodes.get(phone);
    }

    /** The seed's settings (app version, invite-code mode), which a test may change. */
    public synchronized JsonObject settings() {
        // The object itself, not a copy, so a change made to it affects later answers.
        return settings;
    }

    /** The records of one kind (users, teams, relations, feeds, comments, likes, notices, ...). */
    public synchronized List<JsonObject> records(String kind) {
        // A new list, but it holds the stored records themselves, so changing one changes the
        // server's data.
        return new ArrayList<JsonObject>(stores.get(kind).values());
    }

    private void serve(HttpExchange exchange) throws IOException {
        // The body is read before the lock is taken, so a slow upload does not hold up other
        // requests.
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            // One lock covers every store and the uploads field, which request() resets per
            // request; without it two requests could interleave their pictures or compute the same
            // new id in insert().
            synchronized (this) {
                if (path.startsWith("/pic/")) {
                    // For "/pic/3.jpg" the text from index 5 up to the dot is "3", so
                    // pictures.get(3) is served; a number not yet received, or one that does not
                    // parse, throws and becomes a 500 reply.
                    int n = Integer.parseInt(path.substring(5, path.indexOf('.')));
                    out = pictures.get(n);
                    type = "image/jpeg";
                } else if (path.startsWith("/sns/")) {
                    // The WeChat endpoints take their parameters from the query string only,
                    // whatever the method.
                    out = weChat(path, form(exchange.getRequestURI().getRawQuery())).toString().getBytes("UTF-8");
                } else {
                    // Any other path is treated as an /action call, the operation code coming from
                    // the TeamieProtocolKey header.
                    out = action(exchange, body).toString().getBytes("UTF-8");
                }
            }
        } catch (RuntimeException e) {
            // Only runtime failures are caught and answered as code 1000 with the exception text
            // and HTTP 500; an IOException while reading or writing goes up to the HTTP server
            // instead.
            e.printStackTrace();
            out = ack(1000, String.valueOf(e)).toString().getBytes("UTF-8");
            status = 500;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private JsonElement action(HttpExchange exchange, byte[] body) throws IOException {
        // A missing or non-numeric TeamieProtocolKey header throws NumberFormatException, which
        // serve() answers with 500.
        int code = Integer.parseInt(exchange.getRequestHeaders().getFirst("TeamieProtocolKey"));
        // Parsed before the code check, so an upload's pictures are kept in pictures even when the
        // code is then refused.
        JsonObject q = request(exchange, body);
        if (!CODES.contains(code)) {
            return ack(1000, "Unknown protocol " + code);
        }
        // me stays -1 for pre-login codes; no record has user id -1, so views built for such a
        // caller show no relation and no like.
        int me = -1;
        if (!NO_TOKEN.contains(code)) {
            String userId = exchange.getRequestHeaders().getFirst("Qihai-UserId");
            String token = exchange.getRequestHeaders().getFirst("Qihai-Token");
            // The caller must send its own numeric user id and the token stored on that user; 224,
            // 161 and 230 replace the token on each login and 88 removes it, so an older token
            // fails with 4002 from then on.
            JsonObject user = userId == null || !userId.matches("\\d+") ? null : get("users", Integer.parseInt(userId));
            if (user == null || token == null || !token.equals(s(user, "token"))) {
                return ack(4002, "Token invalid");
            }
            me = i(user, "userId");
        }
        JsonObject reply = answer(code, q, me);
        // An empty page of these four listings is answered as a bare code instead of an empty
        // results array: 123 and 124 (below 125) give 4026, while 173 and 174 give 1.
        if (reply.has("results") && reply.getAsJsonArray("results").size() == 0
                && (code == 123 || code == 124 || code == 173 || code == 174)) {
            return ack(code < 125 ? 4026 : 1, "Empty");
        }
        return reply;
    }

    /** The table: each code's answer from the request q and the stores; me is the caller. */
    private JsonObject answer(int code, JsonObject q, int me) {
        // Request fields missing from q read as 0 through i(), and the team, feed and school
        // fetched here are null for an unknown id; a case that then calls a method on one of them
        // throws, which serve() turns into a 500 reply.
        int uid = i(q, "userId");
        long now = System.currentTimeMillis();
        JsonObject team = get("teams", i(q, "teamId"));
        JsonObject feed = get("feeds", i(q, "feedId"));
        JsonObject school = get("schools", i(q, "schoolId"));
        switch (code) {
            case 1:
            case 2:
                // Home timeline: approved feeds of every team the user relates to (1 to 64, so
                // followed or joined), newest review first, with previousReviewTime as the cursor.
                return list(feeds(1, teamIds(uid, 1, 64), 0, me), "reviewTime", true, l(q, "previousReviewTime"), 0);
            case 3:
            case 122:
            case 125:
                // All three codes create a feed; createFeed decides whether it is approved at once
                // or waits for review.
                return results(feedView(createFeed(q, now), me));
            case 4:
                // Only the feed record is removed; its comments, likes, messages and notices stay
                // in their stores.
                remove("feeds", i(q, "feedId"));
                return ok();
            case 10:
                return results(teamViews(where("teams", "teamDisplayId", s(q, "teamDisplayId")), me));
            case 13:
                // Follow only when the user has no relation, so a member is never demoted to
                // follower; the unfollow below only undoes a plain follow (1).
                if (relation(i(q, "teamId"), uid) == 0) {
                    setRelation(i(q, "teamId"), uid, 1);
                }
                return ok();
            case 14:
                if (relation(i(q, "teamId"), uid) == 1) {
                    setRelation(i(q, "teamId"), uid, 0);
                }
                return ok();
            case 16:
                // Sets any relation type directly; 0 removes the relation.
                setRelation(i(q, "teamId"), uid, i(q, "relationType"));
                return ok();
            case 18: {
                // A new comment takes the next floor: with floors 1, 2 and 4 on the feed it gets
                // 5, and the first comment on a feed gets 1.
                int floor = 0;
                for (JsonObject c : where("comments", "feedId", i(q, "feedId"))) {
                    floor = Math.max(floor, i(c, "floor"));
                }
                JsonObject comment = insert("comments", rec("feedId", i(q, "feedId"), "userId", uid,
                        "commentContent", s(q, "commentContent"), "replyFloor", i(q, "replyFloor"),
                        "floor", floor + 1, "createTime", now));
                // The feed's author gets a comment message (13) and the author of the comment on
                // the replied floor a reply message (12); message() drops either one when it would
                // go to the commenter. A replyFloor of 0 matches no comment, since floors start at
                // 1.
                message(i(feed, "userId"), 13, uid, i(feed, "teamId"), i(feed, "feedId"), i(comment, "commentId"));
                JsonObject replied = first("comments", "feedId", i(q, "feedId"), "floor", i(q, "replyFloor"));
                if (replied != null) {
                    message(i(replied, "userId"), 12, uid, i(feed, "teamId"), i(feed, "feedId"), i(comment, "commentId"));
                }
                return results(commentView(comment, me));
            }
            case 19:
                remove("comments", i(q, "commentId"));
                return ok();
            case 20:
            case 24:
                // 20 likes the feed and 24 a comment, each only once per user: the feed check
                // looks for a like with commentId 0, the comment check for one on that comment.
                // The liked item's author is kept as ownerId, which the counts and lists of
                // received likes read.
                if (code == 20 ? where("likes", "feedId", i(feed, "feedId"), "commentId", 0, "userId", uid).isEmpty()
                        : where("likes", "commentId", i(q, "commentId"), "userId", uid).isEmpty()) {
                    JsonObject target = code == 20 ? feed : get("comments", i(q, "commentId"));
                    insert("likes", rec("feedId", i(feed, "feedId"), "commentId", i(q, "commentId"), "userId", uid,
                            "ownerId", i(target, "userId"), "createTime", now));
                    // Message 15 for a feed like and 14 for a comment like; both raise the
                    // likeBadge.
                    message(i(target, "userId"), code == 20 ? 15 : 14, uid, i(feed, "teamId"), i(feed, "feedId"),
                            i(q, "commentId"));
                }
                return ok();
            case 21:
            case 25:
                // Removes every like of the user that matches the feed and comment given; a feed
                // unlike sends no commentId, so it reads as 0 and only the feed's own like goes.
                for (JsonObject like : where("likes", "feedId", i(q, "feedId"), "commentId", i(q, "commentId"), "userId", uid)) {
                    remove("likes", i(like, "likeId"));
                }
                return ok();
            case 28:
                // Joined teams are relations 2 to 64; followed teams (29) are relation 1 only.
                return results(teamViews(rows("teams", teamIds(uid, 2, 64)), me));
            case 29:
                return results(teamViews(rows("teams", teamIds(uid, 1, 1)), me));
            case 45:
            case 120:
            case 138:
                // All categories in one answer: a page size of 1000, no cursor, ascending
                // sequenceId.
                return list(rows("categories", null), "sequenceId", false, 0, 0, 1000);
            case 46: {
                List<JsonObject> teams = new ArrayList<JsonObject>();
                for (JsonObject t : rows("teams", null)) {
                    // A team matches when either of its two category slots is the one asked for.
                    if (i(t, "category1") == i(q, "teamCategoryId") || i(t, "category2") == i(q, "teamCategoryId")) {
                        teams.add(t);
                    }
                }
                return results(teamViews(teams, me));
            }
            case 47:
            case 48: {
                List<JsonObject> likes = new ArrayList<JsonObject>();
                // Likes of the feed itself (commentId 0), newest like id first, with
                // previousFeedLikeId as the cursor.
                for (JsonObject like : where("likes", "feedId", i(q, "feedId"), "commentId", 0)) {
                    likes.add(likeView(like));
                }
                return list(likes, "likeId", true, l(q, "previousFeedLikeId"), 0);
            }
            case 49:
            case 50:
                // Most-liked approved feeds across all teams, sorted by the likeSum feedView
                // computed, paged by skip only.
                return list(feeds(1, null, 0, me), "likeSum", true, 0, i(q, "skip"));
            case 54:
                // Counts of the user's relations, approved feeds and likes received;
                // commentBeLikedSum is all likes owned minus those on feeds, so 5 likes owned of
                // which 3 are on feeds gives 2.
                return rec("followedTeamSum", teamIds(uid, 1, 1).size(), "joinedTeamSum", teamIds(uid, 2, 64).size(),
                        "publishedFeedSum", where("feeds", "userId", uid, "status", 1).size(),
                        "feedBeLikedSum", where("likes", "ownerId", uid, "commentId", 0).size(),
                        "commentBeLikedSum", where("likes", "ownerId", uid).size()
                                - where("likes", "ownerId", uid, "commentId", 0).size());
            case 57:
            case 58:
                // Approved feeds written by belikedUserId; a request without it reads 0, which
                // feeds() takes as any author.
                return list(feeds(1, null, i(q, "belikedUserId"), me), "reviewTime", true, l(q, "previousReviewTime"), 0);
            case 59: {
                // The notice (type 3) goes to the user whose relation changed and keeps both the
                // old and the new relation.
                int old = setRelation(i(q, "teamId"), uid, i(q, "relationType"));
                notice(uid, 3, i(q, "operatorId"), i(q, "teamId"), "oldRelation", old, "newRelation", i(q, "relationType"));
                return ok();
            }
            case 63:
            case 64: {
                List<JsonObject> comments = new ArrayList<JsonObject>();
                // Comments that reached the caller through reply (12) or comment (13) messages; a
                // deleted comment is skipped.
                for (JsonObject m : where("messages", "toUid", uid)) {
                    JsonObject comment = get("comments", i(m, "commentId"));
                    if ((i(m, "type") == 12 || i(m, "type") == 13) && comment != null) {
                        comments.add(commentView(comment, me));
                    }
                }
                return list(comments, "commentId", true, l(q, "previousCommentId"), 0);
            }
            case 68:
                // A member (2 or more) can't be invited; otherwise the invitee gets an invite
                // notice (1) carrying the inviter's message.
                if (relation(i(q, "teamId"), i(q, "inviteeUserId")) >= 2) {
                    return ack(4007, "Already in club");
                }
                notice(i(q, "inviteeUserId"), 1, i(q, "inviterUserId"), i(q, "teamId"), "message", s(q, "message"));
                return ok();
            case 70:
            case 82:
            case 91: {
                // Answers a pending notice: 70 an invite (inviteId), 82 an application
                // (applyObjectId), 91 an ownership offer made by 92. A missing notice, or one
                // whose status is no longer 0, gives 4023.
                JsonObject n = get("notices", i(q, code == 70 ? "inviteId" : "applyObjectId"));
                if (n == null || i(n, "status") != 0) {
                    return ack(4023, "Expired");
                }
                // fromUid and toUid are the notice's: for an invite the inviter and invitee, for
                // an application made by 227 the applicant and the team owner, for an ownership
                // offer the old and the new owner.
                int tid = i(n, "tid");
                int from = i(n, "fromUid");
                int to = i(n, "toUid");
                // An application may only be answered by a user with relation 32 or more, and only
                // for the applicant the notice names.
                if (code == 82 && (i(q, "applicantId") != from || relation(tid, i(q, "managerId")) < 32)) {
                    return ack(5002, "No permission");
                }
                // The answer becomes the notice's status; any status other than 0 makes a later
                // answer to the same notice fail with 4023.
                n.addProperty("status", i(q, "status"));
                // Accepted ownership drops the old owner to 32, makes the new one 64 and moves the
                // team's ownerUserId. An accepted invite or application makes the user a member
                // (2) unless already at 2 or more, so a higher relation is never lowered.
                if (i(q, "status") == 1 && code == 91) {
                    setRelation(tid, from, 32);
                    setRelation(tid, to, 64);
                    get("teams", tid).addProperty("ownerUserId", to);
                } else if (i(q, "status") == 1 && relation(tid, code == 70 ? to : i(q, "applicantId")) < 2) {
                    setRelation(tid, code == 70 ? to : i(q, "applicantId"), 2);
                }
                // The sender of the original notice learns the answer, from the notice's toUid:
                // type 2 for an invite, 5 for an application, 8 for an ownership offer.
                notice(from, code == 70 ? 2 : code == 82 ? 5 : 8, to, tid, "status", i(q, "status"));
                return ok();
            }
            case 71:
            case 72: {
                List<JsonObject> notices = new ArrayList<JsonObject>();
                // Notices to the user, newest first, paged by skip with no cursor.
                for (JsonObject n : where("notices", "toUid", uid)) {
                    notices.add(noticeView(n));
                }
                return list(notices, "timestamp", true, 0, i(q, "skip"));
            }
            case 77: {
                // Checked in order: unknown code 1000, already used 4009, past expireTime 4010,
                // else success.
                JsonObject invite = first("inviteCodes", "inviteCode", s(q, "inviteCode"));
                return invite == null ? ack(1000, "Wrong invite code") : i(invite, "inviteeUserId") > 0 ? ack(4009, "Used")
                        : l(invite, "expireTime") < now ? ack(4010, "Expired") : ok();
            }
            case 78:
            case 99: {
                // Sign-up (78) needs an unregistered phone, reset (99) a registered one.
                boolean registered = first("users", "phoneNumber", s(q, "phoneNum")) != null;
                if (code == 78 && registered) {
                    return ack(4028, "Phone registered");
                }
                if (code == 99 && !registered) {
                    return ack(4024, "No such user");
                }
                JsonObject invite = first("inviteCodes", "inviteCode", s(q, "inviteCode"));
                // While needsInviteCode is 1 in settings, sign-up also needs an unused invite
                // code: 4009 when none matches, 4010 when it was used.
                if (code == 78 && i(settings, "needsInviteCode") == 1 && (invite == null || i(invite, "inviteeUserId") > 0)) {
                    return ack(invite == null ? 4009 : 4010, "Invite code");
                }
                // A fresh six-digit code replaces any earlier one; %06d pads, so 4211 becomes
                // "004211". Tests read it through lastVerifyCode().
                verifyCodes.put(s(q, "phoneNum"), String.format("%06d", random.nextInt(1000000)));
                return ok();
            }
            case 83:
            case 84:
                // A team's review queues: pending feeds (status 0) for 83/84, rejected ones (2)
                // for 85, newest feed id first.
                return list(feeds(0, Collections.singleton(i(q, "teamId")), 0, me), "feedId", true, l(q, "previousFeedId"), 0);
            case 85:
                return list(feeds(2, Collections.singleton(i(q, "teamId")), 0, me), "feedId", true, l(q, "previousFeedId"), 0);
            case 88:
                // Logout drops the stored token, so the user's later token-checked calls fail; an
                // unknown user still gets success. The user id comes from the body, since 88 skips
                // the token check.
                if (get("users", uid) != null) {
                    get("users", uid).remove("token");
                }
                return ok();
            case 92:
                // Offers ownership: the future owner gets a notice of type 7 from the current one,
                // answered later by 91.
                notice(i(q, "toBeOwnerUserId"), 7, i(q, "ownerUserId"), i(q, "teamId"));
                return ok();
            case 93: {
                List<JsonObject> news = new ArrayList<JsonObject>();
                // For each team the user relates to, the latest time of a pending application, of
                // a pending feed and of any other feed (the later of its create and review times),
                // each 0 when there is none.
                for (int tid : teamIds(uid, 1, 64)) {
                    JsonObject n = rec("teamId", tid, "applyJoinTeamMessageTopNewTime", 0, "reviewingFeedTopNewTime", 0,
                            "teamMessageTopNewTime", 0);
                    for (JsonObject a : where("notices", "tid", tid, "type", 4, "status", 0)) {
                        latest(n, "applyJoinTeamMessageTopNewTime", l(a, "timestamp"));
                    }
                    for (JsonObject f : where("feeds", "teamId", tid)) {
                        latest(n, i(f, "status") == 0 ? "reviewingFeedTopNewTime" : "teamMessageTopNewTime",
                                Math.max(l(f, "createTime"), l(f, "reviewTime")));
                    }
                    news.add(n);
                }
                return results(news);
            }
            case 95:
                // An unknown comment gives an empty results array, since commentView() returns
                // null for it.
                return results(commentView(get("comments", i(q, "commentId")), me));
            case 96: {
                // Sums of the user's writing: characters of every comment, characters of text
                // feeds (type 1), and pictures of other feeds, where only types 2 and 3 hold any.
                // There is no status filter, so pending and rejected feeds count.
                long comments = 0;
                long images = 0;
                long words = 0;
                for (JsonObject c : where("comments", "userId", uid)) {
                    comments += s(c, "commentContent").length();
                }
                for (JsonObject f : where("feeds", "userId", uid)) {
                    if (i(f, "feedType") == 1) {
                        words += s(f, "feedContent").length();
                    } else {
                        images += pictures(f).size();
                    }
                }
                return rec("commentWordSum", comments, "imageFeedImageSum", images, "textFeedWordSum", words);
            }
            case 97:
                // Another user's (oUserId) joined or followed teams, with the relation fields seen
                // from mUserId.
                return results(teamViews(rows("teams", teamIds(i(q, "oUserId"), 2, 64)), i(q, "mUserId")));
            case 98:
                return results(teamViews(rows("teams", teamIds(i(q, "oUserId"), 1, 1)), i(q, "mUserId")));
            case 102: {
                // Password reset: unknown phone 4024, wrong code 5005; a matching code is used up,
                // so it can't reset twice.
                JsonObject user = first("users", "phoneNumber", s(q, "phoneNum"));
                if (user == null) {
                    return ack(4024, "No such user");
                }
                if (!s(q, "smsVerifyCode").equals(verifyCodes.get(s(q, "phoneNum")))) {
                    return ack(5005, "Wrong verify code");
                }
                verifyCodes.remove(s(q, "phoneNum"));
                user.addProperty("password", s(q, "password"));
                return ok();
            }
            case 104: {
                // A display id given by the creator must be unused; an empty one is filled in
                // after the insert.
                if (!s(q, "teamDisplayId").isEmpty() && first("teams", "teamDisplayId", s(q, "teamDisplayId")) != null) {
                    return ack(4005, "Club id taken");
                }
                // The team is a copy of the request with its teamId dropped, so insert() assigns
                // one; background and logo come from the uploaded parts named background and logo,
                // or else the URL sent.
                JsonObject t = q.deepCopy();
                t.remove("teamId");
                t.addProperty("ownerUserId", me);
                t.addProperty("creatorUserId", me);
                t.addProperty("schoolId", i(get("users", me), "schoolId"));
                t.addProperty("privateLevel", 0);
                t.addProperty("topFeedId", 0);
                t.addProperty("createTime", now);
                t.addProperty("updateTime", now);
                t.addProperty("backgroundUrl", upload("background", s(q, "backgroundUrl")));
                t.addProperty("logoUrl", upload("logo", s(q, "logoUrl")));
                insert("teams", t);
                if (s(q, "teamDisplayId").isEmpty()) {
                    // Needs the id insert() gave, so it runs afterwards: team 3 gets "10003".
                    t.addProperty("teamDisplayId", String.valueOf(10000 + i(t, "teamId")));
                }
                // The creator becomes owner (64); setRelation's join message would go to the
                // creator, so message() drops it.
                setRelation(i(t, "teamId"), me, 64);
                return results(rec("teamId", i(t, "teamId")));
            }
            case 105: {
                JsonObject user = get("users", uid);
                // The old password must match the stored one, else 4025.
                if (!s(q, "oldPassword").equals(s(user, "password"))) {
                    return ack(4025, "Old password wrong");
                }
                user.addProperty("password", s(q, "newPassword"));
                return ok();
            }
            case 106:
                // Refused while any user, the caller included, already has this Weibo uid; 107
                // unbinds by setting it to an empty string.
                if (first("users", "wbUId", s(q, "wbUid")) != null) {
                    return ack(4027, "Weibo already bound");
                }
                get("users", uid).addProperty("wbUId", s(q, "wbUid"));
                return ok();
            case 107:
                get("users", uid).addProperty("wbUId", "");
                return ok();
            case 108: {
                List<JsonObject> codes = new ArrayList<JsonObject>();
                for (JsonObject c : where("inviteCodes", "userId", uid)) {
                    // Each of the user's invite codes with the invitee's name and photo; an unused
                    // code has inviteeUserId 0, which names no user since user ids start at 1, so
                    // both stay empty.
                    JsonObject v = c.deepCopy();
                    JsonObject invitee = get("users", i(c, "inviteeUserId"));
                    v.addProperty("inviteeUserName", invitee == null ? "" : s(invitee, "userName"));
                    v.addProperty("inviteeProfilePhotoUrl", invitee == null ? "" : s(invitee, "profilePhotoUrl"));
                    codes.add(v);
                }
                return results(codes);
            }
            case 109:
            case 110:
            case 111:
            case 244:
            case 112:
            case 113: {
                // The whole request is stored with its code and time: 112 and 113 as shares, which
                // feedView counts by feedId, and the rest as reports.
                JsonObject r = q.deepCopy();
                r.addProperty("code", code);
                r.addProperty("createTime", now);
                insert(code == 112 || code == 113 ? "shares" : "reports", r);
                return ok();
            }
            case 115:
                // Forced update when clientVersion is older than minAndroidVersion in settings, as
                // older() compares them.
                return rec("shouldForceUpdate", older(s(q, "clientVersion"), s(settings, "minAndroidVersion")) ? 1 : 0,
                        "latestAndroidVersion", s(settings, "latestAndroidVersion"),
                        "updateContent", s(settings, "updateContent"));
            case 123:
            case 124: {
                // Teams the user has no relation with, most followers first; page is 0-based here,
                // so page 1 skips 10 rows.
                List<JsonObject> teams = new ArrayList<JsonObject>();
                for (JsonObject t : rows("teams", null)) {
                    if (relation(i(t, "teamId"), uid) == 0) {
                        teams.add(teamView(t, me));
                    }
                }
                return list(teams, "followerSum", true, 0, i(q, "page") * PAGE);
            }
            case 126:
            case 127: {
                JsonObject view = teamView(team, me);
                // Feeds may be read by members (2 or more), by anyone when privateLevel is 0, and
                // by followers when it is 1; a follower of a team at level 2 gets 5004. The
                // relation checked is the caller's (me), not uid's.
                if (i(view, "relationType") < 2 && i(view, "privateLevel") != 0
                        && !(i(view, "relationType") == 1 && i(view, "privateLevel") == 1)) {
                    return ack(5004, "No permission");
                }
                return list(feeds(1, Collections.singleton(i(q, "teamId")), 0, me), "reviewTime", true,
                        l(q, "previousReviewTime"), 0);
            }
            case 128:
                // Pins a feed; feedView marks it through isTopFeed.
                team.addProperty("topFeedId", i(q, "feedId"));
                return ok();
            case 131:
                for (JsonObject t : rows("teams", null)) {
                    // category must be a JSON array of ids; the user follows every team in any of
                    // them that it has no relation with yet.
                    for (JsonElement c : q.getAsJsonArray("category")) {
                        if ((i(t, "category1") == c.getAsInt() || i(t, "category2") == c.getAsInt())
                                && relation(i(t, "teamId"), uid) == 0) {
                            setRelation(i(t, "teamId"), uid, 1);
                        }
                    }
                }
                return ok();
            case 132:
                return results(userView(get("users", uid)));
            case 133:
                // Provinces of the country with id 1; 210 asks for country id 7 the same way.
                return results(where("provinces", "countryId", 1));
            case 134:
            case 211:
                return results(where("schools", "provinceId", i(q, "provinceId")));
            case 135:
                return results(where("departments", "schoolId", i(q, "schoolId")));
            case 136:
            case 137:
            case 228:
            case 229: {
                List<JsonObject> found = new ArrayList<JsonObject>();
                String key = s(q, "keyWord");
                // Codes below 200 search users, 228 and 229 teams: a name or display id that
                // contains the keyword matches, case-sensitively. pageIndex starts at 1, so 2
                // skips 10 rows and 0 or 1 skip none; results go by id, ascending.
                for (JsonObject r : rows(code < 200 ? "users" : "teams", null)) {
                    String name = s(r, code < 200 ? "userName" : "teamName");
                    String id = s(r, code < 200 ? "userDisplayId" : "teamDisplayId");
                    if (name.contains(key) || id.contains(key)) {
                        found.add(code < 200 ? userView(r) : teamView(r, me));
                    }
                }
                return list(found, code < 200 ? "userId" : "teamId", false, 0, Math.max(i(q, "pageIndex") - 1, 0) * PAGE);
            }
            case 139:
                // A deleted feed comes back as a null result, which the app reads as "deleted".
                return feed == null ? rec("results", array(JsonNull.INSTANCE)) : results(feedView(feed, me));
            case 142:
            case 143:
            case 144:
                // 142 approves (1), 143 rejects (2), and 144 returns the feed to pending (0),
                // clearing the reviewer and the review time.
                feed.addProperty("status", code == 142 ? 1 : code == 143 ? 2 : 0);
                feed.addProperty("reviewerUserId", code == 144 ? 0 : i(q, "reviewerUserId"));
                feed.addProperty("reviewTime", code == 144 ? 0 : now);
                if (code != 144) {
                    // Approval or rejection tells the author through notice 6 with status 1 or -2;
                    // createFeed uses -1 for a feed waiting for review.
                    notice(i(feed, "userId"), 6, i(q, "reviewerUserId"), i(feed, "teamId"), "fid", i(feed, "feedId"),
                            "status", code == 142 ? 1 : -2);
                }
                return ok();
            case 150:
            case 151: {
                List<JsonObject> likes = new ArrayList<JsonObject>();
                // Likes received on the user's feeds and comments, leaving out the user's own
                // likes, newest createTime first.
                for (JsonObject like : where("likes", "ownerId", uid)) {
                    if (i(like, "userId") != uid) {
                        likes.add(likeView(like));
                    }
                }
                return list(likes, "createTime", true, l(q, "previousTime"), 0);
            }
            case 152: {
                JsonArray unsupported = new JsonArray();
                // Each code in uriList that CODES lacks comes back as unsupported; the deprecated
                // list is always empty.
                for (JsonElement uri : q.getAsJsonArray("uriList")) {
                    if (!CODES.contains(uri.getAsInt())) {
                        unsupported.add(uri);
                    }
                }
                return rec("deprecatedUriList", new JsonArray(), "unsuportingUriList", unsupported);
            }
            case 153:
            case 154:
            case 155:
            case 156:
            case 167:
            case 168: {
                List<JsonObject> people = new ArrayList<JsonObject>();
                Set<Integer> managed = teamIds(uid, 32, 64);
                for (JsonObject r : rows("relations", null)) {
                    // 153/154 list the team's followers (1), 155/156 its members (2 or more), and
                    // 167/168 every relation to any team where the caller has 32 to 64, leaving
                    // out the caller's own.
                    boolean wanted = code < 155 ? i(r, "teamId") == i(q, "teamId") && i(r, "relationType") == 1
                            : code < 167 ? i(r, "teamId") == i(q, "teamId") && i(r, "relationType") >= 2
                            : managed.contains(i(r, "teamId")) && i(r, "userId") != uid;
                    if (wanted) {
                        people.add(relationView(r));
                    }
                }
                if (code == 155 || code == 156) {
                    // Members are paged by memberOrder, relationType*10^13 + createTime, so 64
                    // comes first, then 32, then members, newest first within each; the cursor is
                    // built the same way. Millisecond times stay below 10^13, so the ranks never
                    // mix.
                    return list(people, "memberOrder", true,
                            i(q, "previousRelationType") * 10000000000000L + l(q, "previousTime"), 0);
                }
                return list(people, "createTime", true, l(q, "previousTime"), 0);
            }
            case 158:
                return results(teamView(team, me));
            case 161:
            case 230: {
                // 161 signs in by WeChat id (wxUId), 230 by Weibo uid (wbUId). An unknown id
                // creates a user from the request's profile and the reply carries code 5004; a
                // known one only gets a new token, its profile unchanged, and code 0.
                String key = code == 161 ? "wxUId" : "wbUId";
                JsonObject user = first("users", key, s(q, key));
                boolean created = user == null;
                if (created) {
                    user = newUser(rec(key, s(q, key), "userName", s(q, "userName"), "gender", i(q, "gender"),
                            "profilePhotoUrl", s(q, "profilePhotoUrl"), "locatedRegion", s(q, "locatedRegion"),
                            "whatsUp", s(q, "whatsUp")), now);
                } else {
                    user.addProperty("token", token());
                }
                JsonObject reply = results(loginView(user));
                reply.addProperty("code", created ? 5004 : 0);
                return reply;
            }
            case 163:
                // The user's badge counters, made with all zeros on first ask.
                return results(badge(uid));
            case 165:
                // The web editor's QR code, scanned by a signed-in user: kept as that user's sign-in.
                insert("scans", rec("userId", uid, "qrCode", s(q, "_QRCode"), "createTime", now));
                return ok();
            case 169:
                // Approved feeds of the school's notice team; an unknown school, or one without
                // noticeTeamId, reads as team id 0.
                return list(feeds(1, Collections.singleton(i(school, "noticeTeamId")), 0, me), "reviewTime", true,
                        l(q, "previousReviewTime"), 0);
            case 171:
            case 172: {
                List<JsonObject> feeds = new ArrayList<JsonObject>();
                for (JsonObject f : feeds(1, schoolTeams(i(q, "schoolId")), 0, me)) {
                    // type 2 keeps only feeds made in the last 24 hours (86,400,000 ms), any other
                    // type keeps all; most liked first, paged by skip.
                    if (i(q, "type") != 2 || l(f, "createTime") > now - 24L * 3600 * 1000) {
                        feeds.add(f);
                    }
                }
                return list(feeds, "likeSum", true, 0, i(q, "skip"));
            }
            case 173:
            case 174:
                // A school's teams by follower count, descending when ascend is 0; an empty page
                // becomes code 1 in action().
                return list(teamViews(rows("teams", schoolTeams(i(q, "schoolId"))), me), "followerSum",
                        i(q, "ascend") == 0, 0, i(q, "skip"));
            case 175:
            case 176:
                // orderKey 0 sorts by createTime and any other value by updateTime, with
                // previousTime as the cursor.
                return list(teamViews(rows("teams", schoolTeams(i(q, "schoolId"))), me),
                        i(q, "orderKey") == 0 ? "createTime" : "updateTime", i(q, "ascend") == 0, l(q, "previousTime"), 0);
            case 177:
            case 178:
            case 185:
            case 186:
            case 189:
            case 190: {
                List<JsonObject> users = new ArrayList<JsonObject>();
                // A school's users: 177/178 by createTime and 185/186 by updateTime, descending
                // when ascend is 0 and with previousTime as the cursor; 189/190 most liked first,
                // paged by skip.
                for (JsonObject u : where("users", "schoolId", i(q, "schoolId"))) {
                    users.add(userView(u));
                }
                if (code >= 189) {
                    return list(users, "beingLikedSum", true, 0, i(q, "skip"));
                }
                return list(users, code < 185 ? "createTime" : "updateTime", i(q, "ascend") == 0, l(q, "previousTime"), 0);
            }
            case 179:
            case 180:
                // Approved feeds of all the school's teams, newest review first.
                return list(feeds(1, schoolTeams(i(q, "schoolId")), 0, me), "reviewTime", true, l(q, "previousTime"), 0);
            case 181:
            case 182:
            case 183:
            case 184: {
                Set<Integer> teams = schoolTeams(i(q, "schoolId"));
                // Narrows the school's teams to those the user joined (2 to 64) for 181/182, or
                // relates to at all (1 to 64) for 183/184; schoolTeams() returns a new set, so
                // nothing stored changes.
                teams.retainAll(teamIds(uid, code < 183 ? 2 : 1, 64));
                return list(feeds(1, teams, 0, me), "reviewTime", true, l(q, "previousTime"), 0);
            }
            case 191:
                for (Map.Entry<String, JsonElement> e : q.entrySet()) {
                    // Each request field is written into the badge as sent, totalBadge included;
                    // nothing is summed again here.
                    badge(uid).add(e.getKey(), e.getValue());
                }
                return ok();
            case 192:
                // An unknown school gives an empty results array.
                return results(school == null ? null : schoolView(school));
            case 198:
            case 206:
            case 207: {
                // Marks one pair of message types read: 198 follow and join (10, 11), 206 comment
                // and reply (12, 13), 207 likes (14, 15). For 206 both types map to commentBadge,
                // so it is zeroed twice; bump() with totalBadge only sums the total again.
                int type = code == 198 ? 10 : code == 206 ? 12 : 14;
                for (JsonObject m : where("messages", "toUid", uid)) {
                    if (i(m, "type") == type || i(m, "type") == type + 1) {
                        m.addProperty("unread", 0);
                    }
                }
                badge(uid).addProperty(kind(type), 0);
                badge(uid).addProperty(kind(type + 1), 0);
                bump(uid, "totalBadge");
                return ok();
            }
            case 199:
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 231:
            case 232: {
                // Lists the same pairs: 199/200 types 10 and 11, 201/202 types 12 and 13, 203/204
                // types 14 and 15, while 231/232 list every message. Newest first, with timeStamp
                // as the cursor and skip after it.
                int type = code < 201 ? 10 : code < 203 ? 12 : 14;
                List<JsonObject> messages = new ArrayList<JsonObject>();
                for (JsonObject m : where("messages", "toUid", uid)) {
                    if (code >= 231 || i(m, "type") == type || i(m, "type") == type + 1) {
                        messages.add(messageView(m));
                    }
                }
                return list(messages, "timestamp", true, l(q, "timeStamp"), i(q, "skip"));
            }
            case 209:
                return results(rows("countries", null));
            case 210:
                return results(where("provinces", "countryId", 7));
            case 212:
                return results(where("schools", "countryId", i(q, "countryId")));
            case 213:
                // The fields go to the user named by the request's userId, not to the caller.
                return update("users", q, "schoolId", "departmentId", "enrollmentYear", "enableSchoolMode");
            case 214:
                // Schools marked hot (1) in the seed.
                return results(where("schools", "hot", 1));
            case 223: {
                // Dissolving a team needs the caller's password and relation 64. The team and its
                // relations go; its feeds, notices and messages stay.
                if (!s(q, "password").equals(s(get("users", uid), "password"))) {
                    return ack(5003, "Wrong password");
                }
                if (relation(i(q, "teamId"), uid) != 64) {
                    return ack(5002, "No permission");
                }
                remove("teams", i(q, "teamId"));
                for (JsonObject r : where("relations", "teamId", i(q, "teamId"))) {
                    remove("relations", i(r, "relationId"));
                }
                return ok();
            }
            case 224: {
                // Phone login: unknown phone 4, wrong password 6; each login makes a new token,
                // which ends the previous session, and the reply carries password and token.
                JsonObject user = first("users", "phoneNumber", s(q, "phoneNum"));
                if (user == null) {
                    return ack(4, "Account lacked");
                }
                if (!s(q, "password").equals(s(user, "password"))) {
                    return ack(6, "Account or password error");
                }
                user.addProperty("token", token());
                user.addProperty("updateTime", now);
                return results(loginView(user));
            }
            case 226: {
                // Sign-up checks in order: verify code, phone unused, invite rule. The code is
                // only used up once all three pass, so a refused sign-up can retry with the same
                // code.
                if (!s(q, "smsVerifyCode").equals(verifyCodes.get(s(q, "phoneNum")))) {
                    return ack(5005, "Wrong verify code");
                }
                if (first("users", "phoneNumber", s(q, "phoneNum")) != null) {
                    return ack(5002, "Phone registered");
                }
                JsonObject invite = first("inviteCodes", "inviteCode", s(q, "inviteCode"));
                if (i(settings, "needsInviteCode") == 1 && (invite == null || i(invite, "inviteeUserId") > 0)) {
                    return ack(5003, "Invite code used");
                }
                verifyCodes.remove(s(q, "phoneNum"));
                JsonObject user = newUser(rec("phoneCountryCode", i(q, "phoneCountryCode"), "phoneNumber", s(q, "phoneNum"),
                        "password", s(q, "password"), "userName", "User" + s(q, "phoneNum")), now);
                // A given unused invite code is consumed even when settings don't require one, and
                // its owner gets notice 9 naming the new user.
                if (invite != null && i(invite, "inviteeUserId") == 0) {
                    invite.addProperty("inviteeUserId", i(user, "userId"));
                    invite.addProperty("useTime", now);
                    notice(i(invite, "userId"), 9, i(user, "userId"), 0);
                }
                return results(loginView(user));
            }
            case 227:
                // Members can't apply, and an applicant with a pending application (notice 4,
                // status 0) to the team gets 5003; otherwise the owner gets the application.
                if (relation(i(q, "teamId"), i(q, "applicantId")) >= 2) {
                    return ack(5002, "Already a member");
                }
                if (first("notices", "type", 4, "tid", i(q, "teamId"), "fromUid", i(q, "applicantId"), "status", 0) != null) {
                    return ack(5003, "Applied too often");
                }
                notice(i(team, "ownerUserId"), 4, i(q, "applicantId"), i(q, "teamId"), "message", s(q, "applyReason"));
                return ok();
            case 236:
            case 237: {
                List<JsonObject> leagues = new ArrayList<JsonObject>();
                // Schools with enableLeague 1 are listed as leagues, leagueId being the school id,
                // ascending, paged by skip.
                for (JsonObject league : where("schools", "enableLeague", 1)) {
                    JsonObject v = schoolView(league);
                    v.addProperty("leagueId", i(league, "schoolId"));
                    v.addProperty("leagueName", s(league, "schoolName"));
                    leagues.add(v);
                }
                return list(leagues, "leagueId", false, 0, i(q, "skip"));
            }
            case 245:
            case 246: {
                List<JsonObject> comments = new ArrayList<JsonObject>();
                for (JsonObject c : where("comments", "feedId", i(q, "feedId"))) {
                    comments.add(commentView(c, me));
                }
                // A feed's comments, newest first when type is 0 and oldest first otherwise, with
                // previousCommentId as the cursor.
                return list(comments, "commentId", i(q, "type") == 0, l(q, "previousCommentId"), 0);
            }
            case 247:
                // Sets the notify flag on the caller's relation to the team; nothing changes when
                // there is none.
                for (JsonObject r : where("relations", "teamId", i(q, "teamId"), "userId", uid)) {
                    r.addProperty("enableNotify", i(q, "enableNotify"));
                }
                return ok();
            case 249: {
                List<JsonObject> feeds = new ArrayList<JsonObject>();
                // Feeds in the order of feedIdList; ids of deleted feeds are skipped.
                for (JsonElement id : q.getAsJsonArray("feedIdList")) {
                    if (get("feeds", id.getAsInt()) != null) {
                        feeds.add(feedView(get("feeds", id.getAsInt()), me));
                    }
                }
                return results(feeds);
            }
            case 2001:
                // New background from the part pic0, else the URL sent; 2002 does the same for the
                // logo.
                team.addProperty("backgroundUrl", upload("pic0", s(q, "backgroundUrl")));
                return ok();
            case 2002:
                team.addProperty("logoUrl", upload("pic0", s(q, "logoUrl")));
                return ok();
            case 2003:
                // The 2003 to 2010 updates write to the team named by the request's teamId and
                // stamp its updateTime.
                return update("teams", q, "teamName");
            case 2004: {
                JsonObject other = first("teams", "teamDisplayId", s(q, "teamDisplayId"));
                // Taken only when a different team holds the display id; resending a team's own id
                // succeeds.
                if (other != null && i(other, "teamId") != i(q, "teamId")) {
                    return ack(4005, "Club id taken");
                }
                return update("teams", q, "teamDisplayId");
            }
            case 2005:
                return update("teams", q, "submitType");
            case 2006:
                return update("teams", q, "reviewType");
            case 2007:
                return update("teams", q, "slogan");
            case 2008:
                // colorId is stored as colorStyle; update() with no fields then only stamps
                // updateTime.
                team.addProperty("colorStyle", i(q, "colorId"));
                return update("teams", q);
            case 2009:
                return update("teams", q, "category1", "category2");
            case 2010:
                return update("teams", q, "privateLevel");
            case 3001:
                get("users", uid).addProperty("profilePhotoUrl", upload("pic0", ""));
                return results(userView(get("users", uid)));
            case 3002:
                return update("users", q, "userName");
            case 3003: {
                JsonObject other = first("users", "userDisplayId", s(q, "userDisplayId"));
                // Taken only when a different user holds the display id.
                if (other != null && i(other, "userId") != i(q, "userId")) {
                    return ack(4005, "User id taken");
                }
                return update("users", q, "userDisplayId");
            }
            case 3004:
                return update("users", q, "gender");
            case 3005:
                return update("users", q, "locatedRegion");
            case 3006:
                return update("users", q, "whatsUp");
            case 3010:
                return update("users", q, "enableSchoolMode");
            case 4000:
                // Pre-login facts: whether invite codes are needed and how many users exist.
                return rec("needsInviteCode", i(settings, "needsInviteCode"), "sumOfUserSignedUp", rows("users", null).size());
            default:
                // Reached only for a code listed in CODES that has no case here, since action()
                // refuses every other code first.
                return ack(1000, "Unknown protocol " + code);
        }
    }

    /**
     * WeChat's OAuth server: a code names the WeChat account it was made for (all but its last
     * "-" part), each account has one openid, and a token gives its user.
     */
    private JsonObject weChat(String path, JsonObject q) {
        if (path.equals("/sns/oauth2/access_token")) {
            // The account is the code up to its last "-": "code-app-wxid1-2" gives
            // "code-app-wxid1", and a code without "-" gives an empty account.
            String account = s(q, "code").substring(0, Math.max(0, s(q, "code").lastIndexOf('-')));
            // nameUUIDFromBytes is name-based, so every code made for one account yields the same
            // openid, and the app id inside the account makes openids differ per app.
            String openid = "o" + UUID.nameUUIDFromBytes(account.getBytes()).toString().replace("-", "");
            // Each exchange issues a fresh access token; the refresh token is random and kept
            // nowhere.
            String token = token();
            weChatTokens.put(token, openid);
            return rec("access_token", token, "expires_in", 7200, "refresh_token", token(), "openid", openid,
                    "scope", "snsapi_userinfo", "unionid", "u" + openid);
        }
        // userinfo answers only when the access_token was issued here for the openid sent;
        // otherwise it gives WeChat's error 40001.
        String openid = weChatTokens.get(s(q, "access_token"));
        if (openid == null || !openid.equals(s(q, "openid"))) {
            return rec("errcode", 40001, "errmsg", "invalid credential");
        }
        JsonObject province = get("provinces", 1);
        // A fixed profile derived from the openid: the nickname from its six characters after the
        // leading "o", sex "1" or "2" from the parity of its hash, and province and city both the
        // name of province 1.
        return rec("openid", openid, "nickname", "WeChat " + openid.substring(1, 7), "sex", (openid.hashCode() & 1) == 0 ? "1" : "2",
                "province", s(province, "provinceName"), "city", s(province, "provinceName"), "country", "CN",
                "headimgurl", "", "unionid", "u" + openid);
    }

    // ---- records ----

    private Map<Integer, JsonObject> store(String kind) {
        return stores.get(kind);
    }

    private JsonObject put(String kind, JsonObject row) {
        // Files the row under its own id field, replacing any row already filed under that id.
        store(kind).put(i(row, ID.get(kind)), row);
        return row;
    }

    private JsonObject insert(String kind, JsonObject row) {
        // The new id is one above the largest in use, and at least 1: with ids 1, 2 and 3,
        // removing 3 and inserting again gives 3 once more. The id is written into the row before
        // it is filed.
        int id = 1;
        for (int key : store(kind).keySet()) {
            id = Math.max(id, key + 1);
        }
        row.addProperty(ID.get(kind), id);
        return put(kind, row);
    }

    private JsonObject get(String kind, int id) {
        return store(kind).get(id);
    }

    private void remove(String kind, int id) {
        store(kind).remove(id);
    }

    /** The rows of a kind, or only those whose id is in ids. */
    private List<JsonObject> rows(String kind, Collection<Integer> ids) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject row : store(kind).values()) {
            // Ids are compared with the row's id field read through i(), boxed as Integer.
            if (ids == null || ids.contains(i(row, ID.get(kind)))) {
                out.add(row);
            }
        }
        return out;
    }

    /** The rows of a kind whose keys hold the given values (key, value, key, value, ...). */
    private List<JsonObject> where(String kind, Object... keyValues) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject row : store(kind).values()) {
            boolean match = true;
            for (int n = 0; n < keyValues.length; n += 2) {
                // Values compare as text: String.valueOf of the given value against the row's
                // text, so 1 matches a stored 1 or "1". A row without the key never matches, not
                // even 0; likes match commentId 0 only because insert stores that 0.
                match &= String.valueOf(keyValues[n + 1]).equals(s(row, (String) keyValues[n]));
            }
            if (match) {
                out.add(row);
            }
        }
        return out;
    }

    private JsonObject first(String kind, Object... keyValues) {
        List<JsonObject> rows = where(kind, keyValues);
        // The first match in store order, or null.
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Copies the named fields of the request into the record it names by id. */
    private JsonObject update(String kind, JsonObject q, String... fields) {
        // A field missing from the request is written as JSON null, and an unknown id throws; once
        // the record is found the reply is always success.
        JsonObject row = get(kind, i(q, ID.get(kind)));
        for (String field : fields) {
            row.add(field, q.get(field));
        }
        row.addProperty("updateTime", System.currentTimeMillis());
        return ok();
    }

    private JsonObject newUser(JsonObject user, long now) {
        // Absent or null profile fields become empty strings, so s() on them gives "" and the
        // searches and views never meet null.
        for (String key : new String[]{"userName", "phoneNumber", "password", "wbUId", "wxUId", "whatsUp",
                "profilePhotoUrl", "locatedRegion"}) {
            if (!user.has(key) || user.get(key).isJsonNull()) {
                user.addProperty(key, "");
            }
        }
        // A fresh token, since 226, 161 and 230 sign the new user in by returning it through
        // loginView.
        user.addProperty("token", token());
        user.addProperty("createTime", now);
        user.addProperty("updateTime", now);
        // Never reused in one JVM: the IM stand-in's accounts, named from user ids, outlive a server.
        user.addProperty("userId", ++lastUserId);
        // Filed first, then given its display id: user 7 gets "100007".
        put("users", user);
        user.addProperty("userDisplayId", String.valueOf(100000 + i(user, "userId")));
        // The welcome screen takes invite codes of exactly 6 characters.
        for (int n = 0; n < 3; n++) {
            // Three invite codes, each the first six hex digits of a random token, valid 30 days;
            // 30L keeps the product a long, since 30*24*3600*1000 = 2,592,000,000 would overflow
            // an int.
            insert("inviteCodes", rec("userId", i(user, "userId"), "inviteCode", token().substring(0, 6),
                    "inviteeUserId", 0, "expireTime", now + 30L * 24 * 3600 * 1000, "useTime", 0));
        }
        return user;
    }

    private JsonObject createFeed(JsonObject q, long now) {
        JsonObject team = get("teams", i(q, "teamId"));
        // Approved at once when the poster (the request's userId) has relation 2 or more, or when
        // the team's reviewType is 0; an unknown team reads as reviewType 0.
        boolean approved = relation(i(q, "teamId"), i(q, "userId")) >= 2 || i(team, "reviewType") == 0;
        String content = s(q, "feedContent");
        // With pictures uploaded, feedContent is JSON: either an array of {img,txt}, whose img is
        // set, or an object whose imgList entries are replaced. The n-th image takes the URL of
        // part picn, or "" when that part was not sent.
        if (!uploads.isEmpty()) {
            JsonElement c = JsonParser.parseString(content);
            JsonArray images = c.isJsonArray() ? c.getAsJsonArray() : c.getAsJsonObject().getAsJsonArray("imgList");
            for (int n = 0; n < images.size(); n++) {
                String url = upload("pic" + n, "");
                if (c.isJsonArray()) {
                    images.get(n).getAsJsonObject().addProperty("img", url);
                } else {
                    images.set(n, new JsonPrimitive(url));
                }
            }
            content = c.toString();
        }
        // latitude and longitude are copied as the request's JSON values, JSON null when absent;
        // reviewTime is the creation time for an approved feed and 0 for a pending one.
        JsonObject feed = insert("feeds", rec("teamId", i(q, "teamId"), "userId", i(q, "userId"),
                "feedType", i(q, "feedType"), "feedContent", content, "latitude", q.get("latitude"),
                "longitude", q.get("longitude"), "locationName", s(q, "locationName"), "category", 0,
                "createTime", now, "status", approved ? 1 : 0, "reviewerUserId", 0, "reviewTime", approved ? now : 0));
        if (!approved) {
            // A pending feed tells its poster through notice 6 with status -1, sent from the team
            // owner.
            notice(i(q, "userId"), 6, i(team, "ownerUserId"), i(q, "teamId"), "fid", i(feed, "feedId"), "status", -1);
        }
        return feed;
    }

    /** Sets a user's relation to a team (0 removes it) and returns the old one. */
    private int setRelation(int teamId, int userId, int type) {
        // Four cases: an existing relation with type 0 is removed, an existing one otherwise
        // changes type, no relation with a nonzero type is inserted with notify on, and no
        // relation with 0 does nothing.
        JsonObject r = first("relations", "teamId", teamId, "userId", userId);
        int old = r == null ? 0 : i(r, "relationType");
        if (r != null && type == 0) {
            remove("relations", i(r, "relationId"));
        } else if (r != null) {
            r.addProperty("relationType", type);
        } else if (type != 0) {
            insert("relations", rec("teamId", teamId, "userId", userId, "relationType", type,
                    "createTime", System.currentTimeMillis(), "enableNotify", 1));
        }
        JsonObject team = get("teams", teamId);
        // The owner is messaged when a user starts following from no relation (10) or becomes a
        // member from below 2 (11): 0 to 1 gives 10, 1 to 2 gives 11, while 2 to 32 and 2 to 1
        // give nothing.
        if (team != null && (old < 1 && type == 1 || old < 2 && type >= 2)) {
            message(i(team, "ownerUserId"), type == 1 ? 10 : 11, userId, teamId, 0, 0);
        }
        return old;
    }

    private int relation(int teamId, int userId) {
        JsonObject r = first("relations", "teamId", teamId, "userId", userId);
        // 0 means no relation; relations of type 0 are never stored.
        return r == null ? 0 : i(r, "relationType");
    }

    /** The teams a user has a relation from min to max with. */
    private Set<Integer> teamIds(int userId, int min, int max) {
        Set<Integer> ids = new HashSet<Integer>();
        for (JsonObject r : where("relations", "userId", userId)) {
            // Both ends are inclusive: (1, 64) is any relation, (2, 64) membership, (32, 64) the
            // top two ranks.
            if (i(r, "relationType") >= min && i(r, "relationType") <= max) {
                ids.add(i(r, "teamId"));
            }
        }
        return ids;
    }

    private Set<Integer> schoolTeams(int schoolId) {
        Set<Integer> ids = new HashSet<Integer>();
        // Teams whose schoolId matches; 104 gives a new team its creator's school.
        for (JsonObject t : where("teams", "schoolId", schoolId)) {
            ids.add(i(t, "teamId"));
        }
        return ids;
    }

    /** Views of the feeds with a status (0 pending, 1 approved, 2 rejected), in teams, by a user (0 any). */
    private List<JsonObject> feeds(int status, Collection<Integer> teams, int userId, int me) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        // Status is matched as text through where(); null teams means any team and userId 0 any
        // author.
        for (JsonObject f : where("feeds", "status", status)) {
            if ((teams == null || teams.contains(i(f, "teamId"))) && (userId == 0 || i(f, "userId") == userId)) {
                out.add(feedView(f, me));
            }
        }
        return out;
    }

    private void notice(int toUid, int type, int fromUid, int tid, Object... extra) {
        // Defaults for every notice field, which the extra key/value pairs replace; a notice made
        // by 142 is therefore stored with status 1 from the start.
        JsonObject n = rec("toUid", toUid, "type", type, "status", 0, "fromUid", fromUid, "tid", tid, "fid", 0,
                "message", "", "oldRelation", 0, "newRelation", 0, "timestamp", System.currentTimeMillis(), "unread", 1);
        JsonObject more = rec(extra);
        for (Map.Entry<String, JsonElement> e : more.entrySet()) {
            n.add(e.getKey(), e.getValue());
        }
        insert("notices", n);
        // Each notice raises the receiver's noticeBadge and total.
        bump(toUid, "noticeBadge");
    }

    /** An interaction message: 10 follow, 11 join, 12 reply, 13 comment, 14 comment like, 15 feed like. */
    private void message(int toUid, int type, int fromUid, int tid, int feedId, int commentId) {
        // No message, and so no badge, when users act on their own content.
        if (toUid != fromUid) {
            insert("messages", rec("toUid", toUid, "type", type, "fromUid", fromUid, "tid", tid, "feedId", feedId,
                    "commentId", commentId, "timestamp", System.currentTimeMillis(), "unread", 1));
            bump(toUid, kind(type));
        }
    }

    /** The badge counter of a message type. */
    private static String kind(int type) {
        // 12, 13 and any other type below 14 count as comments; 14 and above as likes.
        return type == 10 ? "newFollowerBadge" : type == 11 ? "newMemberBadge" : type < 14 ? "commentBadge" : "likeBadge";
    }

    private JsonObject badge(int userId) {
        // Made lazily with every counter at zero and filed under the user id.
        if (get("badges", userId) == null) {
            put("badges", rec("userId", userId, "newFollowerBadge", 0, "newMemberBadge", 0, "noticeBadge", 0,
                    "commentBadge", 0, "likeBadge", 0, "totalBadge", 0));
        }
        return get("badges", userId);
    }

    /** Adds one to a badge counter and sums the total again. */
    private void bump(int userId, String key) {
        JsonObject b = badge(userId);
        // Passing totalBadge itself only sums the total again; any other key adds one first.
        // Counters of 1, 0, 2, 0 and 3 give a total of 6.
        if (!key.equals("totalBadge")) {
            b.addProperty(key, i(b, key) + 1);
        }
        b.addProperty("totalBadge", i(b, "newFollowerBadge") + i(b, "newMemberBadge") + i(b, "noticeBadge")
                + i(b, "commentBadge") + i(b, "likeBadge"));
    }

    private String upload(String part, String otherwise) {
        // The uploaded part's URL, else the fallback, a null fallback becoming an empty string.
        return uploads.containsKey(part) ? uploads.get(part) : otherwise == null ? "" : otherwise;
    }

    private String token() {
        // 128 random bits as lowercase hex, at most 32 characters, since leading zero digits are
        // dropped.
        return new BigInteger(128, random).toString(16);
    }

    private static boolean older(String version, String than) {
        // Compares part by part as numbers, a missing or non-numeric part counting 0: "1.2" is
        // older than "1.10" since 2 < 10, "1.2" and "1.2.0" are equal, and a null version is older
        // than any version with a nonzero part.
        String[] a = version == null ? new String[0] : version.split("\\.");
        String[] b = than.split("\\.");
        for (int n = 0; n < Math.max(a.length, b.length); n++) {
            int x = n < a.length && a[n].matches("\\d+") ? Integer.parseInt(a[n]) : 0;
            int y = n < b.length && b[n].matches("\\d+") ? Integer.parseInt(b[n]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static void latest(JsonObject o, String key, long time) {
        // Keeps the larger of the stored time (0 when absent) and the new one.
        o.addProperty(key, Math.max(l(o, key), time));
    }

    // ---- views: the JSON the app's response classes read ----

    private JsonObject userView(JsonObject u) {
        // A deep copy, so adding view fields never touches the stored user; password and token are
        // dropped, and only loginView puts them back.
        JsonObject v = u.deepCopy();
        v.remove("password");
        v.remove("token");
        int id = i(u, "userId");
        JsonObject school = get("schools", i(u, "schoolId"));
        JsonObject department = get("departments", i(u, "departmentId"));
        v.addProperty("schoolName", school == null ? "" : s(school, "schoolName"));
        v.addProperty("departmentName", department == null ? "" : s(department, "departmentName"));
        // Each count goes out under two keys.
        v.addProperty("joinedTeamsSum", teamIds(id, 2, 64).size());
        v.addProperty("joinedSum", teamIds(id, 2, 64).size());
        v.addProperty("followedTeamsSum", teamIds(id, 1, 1).size());
        v.addProperty("followedSum", teamIds(id, 1, 1).size());
        v.addProperty("postedFeedsSum", where("feeds", "userId", id, "status", 1).size());
        v.addProperty("postedSum", where("feeds", "userId", id, "status", 1).size());
        // Likes received count both feed and comment likes.
        v.addProperty("beingLikedSum", where("likes", "ownerId", id).size());
        v.addProperty("likeSum", where("likes", "ownerId", id).size());
        return v;
    }

    private JsonObject loginView(JsonObject u) {
        JsonObject v = userView(u);
        // Only sign-in replies carry the password and the current token.
        v.addProperty("password", s(u, "password"));
        v.addProperty("token", s(u, "token"));
        return v;
    }

    private List<JsonObject> teamViews(List<JsonObject> teams, int me) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject t : teams) {
            out.add(teamView(t, me));
        }
        return out;
    }

    private JsonObject teamView(JsonObject t, int me) {
        JsonObject v = t.deepCopy();
        int id = i(t, "teamId");
        JsonObject owner = get("users", i(t, "ownerUserId"));
        v.addProperty("ownerName", owner == null ? "" : s(owner, "userName"));
        // Both category slots get their name under two keys; an unknown category gives an empty
        // name.
        for (int n = 1; n <= 2; n++) {
            JsonObject category = get("categories", i(t, "category" + n));
            v.addProperty("categoryName" + n, category == null ? "" : s(category, "teamCategoryName"));
            v.addProperty("teamCategoryName" + n, category == null ? "" : s(category, "teamCategoryName"));
        }
        v.addProperty("teamLogoUrl", s(t, "logoUrl"));
        JsonObject mine = first("relations", "teamId", id, "userId", me);
        // The caller's own relation and notify flag, 0 when the caller has none.
        v.addProperty("relationType", mine == null ? 0 : i(mine, "relationType"));
        v.addProperty("enableNotify", mine == null ? 0 : i(mine, "enableNotify"));
        int members = 0;
        int followers = 0;
        for (JsonObject r : where("relations", "teamId", id)) {
            // Members are relations of 2 or more, followers those of exactly 1.
            members += i(r, "relationType") >= 2 ? 1 : 0;
            followers += i(r, "relationType") == 1 ? 1 : 0;
        }
        v.addProperty("memberSum", members);
        v.addProperty("followerSum", followers);
        // feedSum counts approved feeds only.
        v.addProperty("feedSum", where("feeds", "teamId", id, "status", 1).size());
        return v;
    }

    private JsonObject schoolView(JsonObject s) {
        JsonObject v = s.deepCopy();
        // Approved feeds summed across all the school's teams, alongside its user and team counts.
        int feeds = 0;
        for (int team : schoolTeams(i(s, "schoolId"))) {
            feeds += where("feeds", "teamId", team, "status", 1).size();
        }
        v.addProperty("userSum", where("users", "schoolId", i(s, "schoolId")).size());
        v.addProperty("teamSum", schoolTeams(i(s, "schoolId")).size());
        v.addProperty("feedSum", feeds);
        return v;
    }

    private JsonObject feedView(JsonObject f, int me) {
        // null stays null, and results() turns a null single result into an empty array.
        if (f == null) {
            return null;
        }
        JsonObject v = f.deepCopy();
        int id = i(f, "feedId");
        JsonObject team = get("teams", i(f, "teamId"));
        JsonObject reviewer = get("users", i(f, "reviewerUserId"));
        addUser(v, "user", i(f, "userId"));
        addTeam(v, team);
        v.addProperty("reviewerUserName", reviewer == null ? "" : s(reviewer, "userName"));
        // 1 when the team's pinned feed is this one.
        v.addProperty("isTopFeed", team != null && i(team, "topFeedId") == id ? 1 : 0);
        v.addProperty("commentSum", where("comments", "feedId", id).size());
        // Likes of the feed itself, not of its comments.
        v.addProperty("likeSum", where("likes", "feedId", id, "commentId", 0).size());
        v.addProperty("shareSum", where("shares", "feedId", id).size());
        // likedUserId is the caller's id when the caller liked the feed, else 0.
        v.addProperty("likedUserId", where("likes", "feedId", id, "commentId", 0, "userId", me).isEmpty() ? 0 : me);
        v.addProperty("relationType", relation(i(f, "teamId"), me));
        return v;
    }

    private JsonObject commentView(JsonObject c, int me) {
        if (c == null) {
            return null;
        }
        JsonObject v = c.deepCopy();
        int id = i(c, "commentId");
        JsonObject feed = get("feeds", i(c, "feedId"));
        // The comment replied to is the one on the same feed at replyFloor, if any.
        JsonObject replied = first("comments", "feedId", i(c, "feedId"), "floor", i(c, "replyFloor"));
        addUser(v, "user", i(c, "userId"));
        // addFeed runs first because it sets contentBrief, which becomes the reply text below when
        // no comment is replied to.
        addFeed(v, feed);
        // Comment ids are unique across feeds, so the comment id alone picks its likes.
        v.addProperty("likeSum", where("likes", "commentId", id).size());
        v.addProperty("likedUserId", where("likes", "commentId", id, "userId", me).isEmpty() ? 0 : me);
        v.addProperty("replyCommentId", replied == null ? 0 : i(replied, "commentId"));
        v.addProperty("replyCommentFloor", i(c, "replyFloor"));
        v.addProperty("replyCommentContent", replied == null ? s(v, "contentBrief") : s(replied, "commentContent"));
        return v;
    }

    private JsonObject likeView(JsonObject like) {
        JsonObject v = like.deepCopy();
        // The liker's name and photo, and the brief of the liked feed.
        addUser(v, "user", i(like, "userId"));
        addFeed(v, get("feeds", i(like, "feedId")));
        return v;
    }

    /** A relation as the user it names, with the team's keys (followers, members, comers). */
    private JsonObject relationView(JsonObject r) {
        JsonObject v = userView(get("users", i(r, "userId")));
        v.addProperty("teamId", i(r, "teamId"));
        v.addProperty("relationType", i(r, "relationType"));
        v.addProperty("createTime", l(r, "createTime"));
        v.addProperty("userProfilePhotoUrl", s(v, "profilePhotoUrl"));
        // A member (2) whose relation was made at time 5,000 gets 20,000,000,005,000.
        v.addProperty("memberOrder", i(r, "relationType") * 10000000000000L + l(r, "createTime"));
        addTeam(v, get("teams", i(r, "teamId")));
        return v;
    }

    private JsonObject noticeView(JsonObject n) {
        JsonObject v = n.deepCopy();
        // Replaces the numeric id with its text form.
        v.addProperty("objectId", s(n, "objectId"));
        // The sender's name and photo go under fromUserName and fromUserProfilePhotoUrl.
        addUser(v, "fromUser", i(n, "fromUid"));
        addTeam(v, get("teams", i(n, "tid")));
        return v;
    }

    private JsonObject messageView(JsonObject m) {
        JsonObject v = m.deepCopy();
        JsonObject from = get("users", i(m, "fromUid"));
        v.addProperty("objectId", s(m, "objectId"));
        // Sender fields go out as one-element arrays with fromUserSum 1, since each stored message
        // has exactly one sender.
        v.add("fromUid", array(m.get("fromUid")));
        v.add("fromUserName", array(new JsonPrimitive(from == null ? "" : s(from, "userName"))));
        v.add("fromUserProfilePhotoUrl", array(new JsonPrimitive(from == null ? "" : s(from, "profilePhotoUrl"))));
        v.addProperty("fromUserSum", 1);
        addFeed(v, get("feeds", i(m, "feedId")));
        addTeam(v, get("teams", i(m, "tid")));
        JsonObject comment = get("comments", i(m, "commentId"));
        // For messages of type 13 or below with a live comment, the brief becomes the comment text
        // instead of the feed brief addFeed set; follows and joins carry feedId and commentId 0,
        // so their brief stays empty.
        if (comment != null && i(m, "type") <= 13) {
            v.addProperty("contentBrief", s(comment, "commentContent"));
        }
        return v;
    }

    /** Adds prefix + Name, ProfilePhotoUrl (and gender) of a user. */
    private void addUser(JsonObject v, String prefix, int userId) {
        JsonObject u = get("users", userId);
        v.addProperty(prefix + "Name", u == null ? "" : s(u, "userName"));
        v.addProperty(prefix + "ProfilePhotoUrl", u == null ? "" : s(u, "profilePhotoUrl"));
        // gender is not prefixed, and is 0 for an unknown user.
        v.addProperty("gender", i(u, "gender"));
    }

    private void addTeam(JsonObject v, JsonObject team) {
        v.addProperty("teamName", team == null ? "" : s(team, "teamName"));
        // Both keys go empty when the team is unknown or deleted.
        v.addProperty("teamLogoUrl", team == null ? "" : s(team, "logoUrl"));
    }

    /** Adds a feed's type, team and brief (its text, or its first picture for picture feeds). */
    private void addFeed(JsonObject v, JsonObject feed) {
        // An unknown feed gives feedType 0 and an empty brief and leaves the team keys as they
        // were.
        v.addProperty("feedType", i(feed, "feedType"));
        v.addProperty("contentBrief", feed == null ? "" : pictures(feed).isEmpty() ? s(feed, "feedContent") : pictures(feed).get(0));
        if (feed != null) {
            addTeam(v, get("teams", i(feed, "teamId")));
        }
    }

    /** The picture URLs of a picture feed (an array of {img,txt}, or {txt,imgList}). */
    private static List<String> pictures(JsonObject feed) {
        List<String> out = new ArrayList<String>();
        // Only types 2 and 3 hold pictures, and their content must parse as JSON.
        if (i(feed, "feedType") == 2 || i(feed, "feedType") == 3) {
            JsonElement c = JsonParser.parseString(s(feed, "feedContent"));
            for (JsonElement e : c.isJsonArray() ? c.getAsJsonArray() : c.getAsJsonObject().getAsJsonArray("imgList")) {
                out.add(e.isJsonObject() ? s(e.getAsJsonObject(), "img") : e.getAsString());
            }
        }
        return out;
    }

    // ---- replies ----

    private static JsonObject ok() {
        // Success is code 0.
        return ack(0, "Server Success");
    }

    private static JsonObject ack(int code, String description) {
        return rec("code", code, "description", description);
    }

    private static JsonObject results(JsonObject one) {
        // A null single result becomes an empty array, which several codes use to answer "not
        // found".
        return results(one == null ? Collections.<JsonObject>emptyList() : Collections.singletonList(one));
    }

    private static JsonObject results(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row);
        }
        JsonObject o = new JsonObject();
        o.add("results", array);
        return o;
    }

    private static JsonObject list(List<JsonObject> rows, String key, boolean descending, long cursor, int skip) {
        return list(rows, key, descending, cursor, skip, PAGE);
    }

    /**
     * One page of rows sorted by key: those after the cursor (the previous page's last key; 0 for
     * the first page), then skip, then at most size.
     */
    private static JsonObject list(List<JsonObject> rows, final String key, final boolean descending, long cursor,
                                   int skip, int size) {
        List<JsonObject> sorted = new ArrayList<JsonObject>(rows);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                // Keys are read as numbers through l(), so a missing key sorts as 0;
                // Collections.sort is stable, keeping store order among ties.
                int order = Long.compare(l(a, key), l(b, key));
                return descending ? -order : order;
            }
        });
        List<JsonObject> page = new ArrayList<JsonObject>();
        for (JsonObject row : sorted) {
            // Descending pages keep keys below the cursor, ascending ones keys above it. skip only
            // counts down on rows past the cursor: with skip 2 the third such row is the first
            // kept, and at most size rows follow.
            boolean after = cursor == 0 || (descending ? l(row, key) < cursor : l(row, key) > cursor);
            if (after && skip-- <= 0 && page.size() < size) {
                page.add(row);
            }
        }
        return results(page);
    }

    private static JsonArray array(JsonElement one) {
        JsonArray array = new JsonArray();
        array.add(one);
        return array;
    }

    /** A JsonObject from key, value, key, value, ... */
    private static JsonObject rec(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < keyValues.length; n += 2) {
            Object value = keyValues[n + 1];
            String key = (String) keyValues[n];
            // JsonElements go in as they are, numbers as numbers, null as JSON null, and anything
            // else, booleans included, as its string form; an odd number of arguments throws.
            if (value instanceof JsonElement) {
                o.add(key, (JsonElement) value);
            } else if (value instanceof Number) {
                o.addProperty(key, (Number) value);
            } else {
                o.add(key, value == null ? JsonNull.INSTANCE : new JsonPrimitive(String.valueOf(value)));
            }
        }
        return o;
    }

    private static long l(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        // Missing, null, non-primitive or empty values read as 0; anything else is parsed as a
        // double and truncated, so "3.7" gives 3, and non-numeric text throws
        // NumberFormatException.
        if (e == null || !e.isJsonPrimitive() || e.getAsString().isEmpty()) {
            return 0;
        }
        return (long) Double.parseDouble(e.getAsString());
    }

    private static int i(JsonObject o, String key) {
        // Narrows l() to int.
        return (int) l(o, key);
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        // null for a missing key or JSON null, a primitive's text, or an object's or array's JSON
        // text.
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    // ---- requests: query, JSON body, or multipart form with jsonData and JPEG parts ----

    private JsonObject request(HttpExchange exchange, byte[] body) throws IOException {
        // Reset here before parsing, so parts of an earlier request never end up in this one's
        // picture URLs.
        uploads = new HashMap<String, String>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        // GET requests carry their fields in the query string.
        if (exchange.getRequestMethod().equals("GET")) {
            return form(exchange.getRequestURI().getRawQuery());
        }
        if (type != null && type.startsWith("multipart/form-data")) {
            // The boundary is whatever follows boundary= in the header.
            return multipart(body, type.substring(type.indexOf("boundary=") + 9));
        }
        String text = new String(body, "UTF-8").trim();
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            // A form field named jsonData holds the request as JSON text; without it, the form
            // fields themselves are the request.
            JsonObject fields = form(text);
            return fields.has("jsonData") ? JsonParser.parseString(s(fields, "jsonData")).getAsJsonObject() : fields;
        }
        // Any other body must be a JSON object, and an empty body gives an empty request.
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static JsonObject form(String query) throws IOException {
        JsonObject q = new JsonObject();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                // A pair without = gets an empty value, and a repeated key keeps its last value;
                // every value is a string, which i() and l() read as a number when needed.
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                q.addProperty(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private JsonObject multipart(byte[] body, String boundary) throws IOException {
        JsonObject q = new JsonObject();
        byte[] separator = ("--" + boundary).getBytes("ISO-8859-1");
        int at = indexOf(body, separator, 0);
        while (at >= 0) {
            // A part starts after its separator and the CRLF ending that line, and its data ends
            // at the CRLF before the next separator; the closing --boundary-- finds no further
            // separator, which ends the loop.
            int start = at + separator.length + 2;
            int next = indexOf(body, separator, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            if (next < 0 || headEnd < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, "UTF-8");
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            int nameAt = head.indexOf("name=\"") + 6;
            String name = head.substring(nameAt, head.indexOf('"', nameAt));
            // A non-empty file part is kept as a picture under its part name; an empty one is
            // skipped, so upload() falls back for it. Of the other parts only jsonData is read.
            if (head.contains("filename=")) {
                if (data.length > 0) {
                    pictures.add(data);
                    // The URL holds the picture's index in pictures.
                    uploads.put(name, "https://" + address + "/pic/" + (pictures.size() - 1) + ".jpg");
                }
            } else if (name.equals("jsonData")) {
                q = JsonParser.parseString(new String(data, "UTF-8")).getAsJsonObject();
            }
            at = next;
        }
        return q;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        // A plain search for part starting at index from; -1 when it does not occur.
        for (int n = from; n <= data.length - part.length; n++) {
            int k = 0;
            while (k < part.length && data[n + k] == part[k]) {
                k++;
            }
            if (k == part.length) {
                return n;
            }
        }
        return -1;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read() returns -1 at the end of the stream and never 0 with this non-empty buffer, so
        // the loop stops only at the end.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
