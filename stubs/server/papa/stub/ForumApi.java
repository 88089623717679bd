// Stand-in of the community (forum) back end: answers RpcForumClient's calls from in-memory state
// seeded from seed.json. Answers are {"error": 0 ok | 1 refused or not found | 701 login invalid, "data": {...}}.
package papa.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ForumApi {
    static final String SEED = "stubs/server/papa/stub/seed.json";
    static final int OK = 0, FAILED = 1, LOGIN_INVALID = 701;
    private static final String P = "/forum_game/";
    private static final List<String> USER_PATHS = Arrays.asList(P + "posts/praise", P + "posts/favorites",
            P + "posts/best", P + "posts/report", P + "posts/delete", P + "forum/follow", P + "posts/comment",
            P + "comment/reply", P + "posts/submit", P + "profile/posts", P + "profile/favorites_posts",
            P + "profile/message_list", P + "profile/message_reply");

    static class Member {
        int uid;
        String nickname, avatar_src;
        long add_time;
    }

    static class Forum {
        int fid, users, follow_count;
        String name, description, icon_src;
    }

    static class Post {
        int pid, uid, first, forum_auth, best, help, help_money, view, commit, praise;
        String avatar_src, nickname, subject, message, category;
        long add_time;
        boolean attach_pic, attach_video;
        List<JsonObject> tag_info = new ArrayList<JsonObject>();
        List<JsonObject> rs_list = new ArrayList<JsonObject>();
    }

    static class Reply {
        int rid, rrid, uid;
        String nickname, rnickname, message;
    }

    static class Comment {
        int pid, post_pid, uid;
        String nickname, avatar_src, message;
        long add_time;
        List<String> pic_list = new ArrayList<String>(), raw_pic_list = new ArrayList<String>();
        List<Reply> reply_list = new ArrayList<Reply>();
    }

    static class Message {
        int comment_pid;
        String subject, nickname, message;
        long add_time;
        boolean is_read;
    }

    static class Seed {
        Forum forum;
        List<JsonObject> tabs;
        List<Member> members, moderators;
        String moderator_message;
        List<Post> posts;
        List<Comment> comments;
    }

    private final AccountApi accounts;
    private final OemApi gifts;
    private final Gson gson = new Gson();
    private final Seed seed;
    private final Map<Integer, Member> followers = new LinkedHashMap<Integer, Member>();
    private final Map<Integer, Set<Integer>> praised = new HashMap<Integer, Set<Integer>>();
    private final Map<Integer, LinkedHashSet<Integer>> favorites = new HashMap<Integer, LinkedHashSet<Integer>>();
    private final Map<Integer, List<Message>> messages = new HashMap<Integer, List<Message>>();
    private int lastPid, lastRid;

    public ForumApi(AccountApi accounts, OemApi gifts) {
        this.accounts = accounts;
        this.gifts = gifts;
        seed = load(SEED, Seed.class);
        for (Post post : seed.posts) {
            lastPid = Math.max(lastPid, post.pid);
        }
        for (Comment comment : seed.comments) {
            lastPid = Math.max(lastPid, comment.pid);
            for (Reply reply : comment.reply_list) {
                lastRid = Math.max(lastRid, reply.rid);
            }
        }
    }

    static <T> T load(String file, Class<T> type) {
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, type);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    static int num(Map<String, String> params, String key) {
        try {
            return Integer.parseInt(params.get(key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String text(Map<String, String> params, String key) {
        String value = params.get(key);
        return value == null ? "" : value.trim();
    }

    /** The uid of the request when its token is valid, else 0 (a guest). */
    static int signedUid(AccountApi accounts, Map<String, String> params) {
        int uid = num(params, "uid");
        return uid > 0 && accounts.isValidToken("" + uid, params.get("token")) ? uid : 0;
    }

    static <T> List<T> page(List<T> list, int page, int limit) {
        int from = (Math.max(page, 1) - 1) * limit;
        if (limit <= 0 || from >= list.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(list.subList(from, Math.min(from + limit, list.size())));
    }

    private String answer(int error, Object data) {
        JsonObject ret = new JsonObject();
        ret.addProperty("error", error);
        ret.add("data", data == null ? null : gson.toJsonTree(data));
        return gson.toJson(ret);
    }

    public synchronized String handle(String path, Map<String, String> params) {
        if (path == null || !path.startsWith(P)) {
            return null;
        }
        int me = signedUid(accounts, params);
        if (path.equals(P + "forum/plate_detail") || path.equals(P + "forum/plate_detail2")) {
            return plate(params, me, path.endsWith("2"));
        } else if (path.equals(P + "posts/detail") || path.equals(P + "posts/detail_comments")) {
            return detail(params, me, path.endsWith("detail"));
        } else if (!USER_PATHS.contains(path)) {
            return null;
        } else if (me == 0) {
            return answer(LOGIN_INVALID, null);
        }
        switch (path.substring(P.length())) {
            case "forum/follow":
                return follow(params, me);
            case "posts/submit":
                return submit(params, me);
            case "posts/comment":
                return comment(params, me);
            case "comment/reply":
                return reply(params, me);
            case "profile/posts":
                return profilePosts(params, me);
            case "profile/favorites_posts":
                return favoritePosts(params, me);
            case "profile/message_list":
                return messageList(params, me);
            case "profile/message_reply":
                return messageReply(params, me);
            default:
                return postAction(path.substring(P.length()), params, me);
        }
    }

    // ---- forum and lists ----

    private boolean isModerator(int uid) {
        for (Member member : seed.moderators) {
            if (member.uid == uid) {
                return true;
            }
        }
        return false;
    }

    private JsonObject forumJson(int me) {
        JsonObject forum = gson.toJsonTree(seed.forum).getAsJsonObject();
        forum.addProperty("users", seed.forum.users + followers.size());
        forum.addProperty("follow_count", seed.forum.follow_count + followers.size());
        forum.addProperty("posts", seed.posts.size());
        forum.addProperty("is_follow", followers.containsKey(me));
        forum.addProperty("follow_time", followers.containsKey(me) ? followers.get(me).add_time : 0);
        return forum;
    }

    private JsonObject postJson(Post post, int me) {
        JsonObject json = gson.toJsonTree(post).getAsJsonObject();
        json.addProperty("fid", seed.forum.fid);
        json.addProperty("fname", seed.forum.name);
        json.addProperty("is_praise", praised.containsKey(post.pid) && praised.get(post.pid).contains(me));
        json.addProperty("is_favorite", favorites.containsKey(me) && favorites.get(me).contains(post.pid));
        return json;
    }

    private JsonArray postsJson(List<Post> posts, int me) {
        JsonArray array = new JsonArray();
        for (Post post : posts) {
            array.add(postJson(post, me));
        }
        return array;
    }

    /** Posts of a tab (normal and last = all), newest first. */
    private List<Post> tabPosts(String tab) {
        List<Post> ret = new ArrayList<Post>();
        for (Post post : seed.posts) {
            boolean in;
            switch (tab) {
                case "normal":
                case "last":
                    in = true;
                    break;
                case "best":
                    in = post.best > 0;
                    break;
                case "help":
                    in = post.help > 0;
                    break;
                default:
                    in = tab.equals(post.category);
            }
            if (in) {
                ret.add(post);
            }
        }
        Collections.sort(ret, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                return Long.compare(b.add_time, a.add_time);
            }
        });
        return ret;
    }

    /** The pinned posts of the list (pinned true), or the others. */
    private List<Post> pinned(List<Post> posts, boolean pinned) {
        List<Post> ret = new ArrayList<Post>();
        for (Post post : posts) {
            if ((post.first > 0) == pinned) {
                ret.add(post);
            }
        }
        return ret;
    }

    /**
     * plate_detail: forum, tabs and a page of the tab_type's list ("" = none), pinned posts in top_list;
     * plate_detail2: the same with the tab's posts (default activity) as posts_list.
     */
    private String plate(Map<String, String> params, int me, boolean single) {
        if (num(params, "fid") != seed.forum.fid) {
            return answer(FAILED, null);
        }
        String tab = text(params, "tab_type");
        int page = num(params, "page"), limit = num(params, "limit");
        JsonObject data = new JsonObject();
        data.add("forum", forumJson(me));
        data.add("tab_list", gson.toJsonTree(seed.tabs));
        if (single || tab.equals("normal")) {
            List<Post> posts = tabPosts(tab.isEmpty() ? "activity" : tab);
            data.add("top_list", postsJson(pinned(posts, true), me));
            data.add("posts_list", postsJson(page(pinned(posts, false), page, limit), me));
        } else if (tab.equals("gift")) {
            data.add("gift_posts_list", gifts.giftRows(me, text(params, "max_id"), limit, "id"));
        } else if (tab.equals("member")) {
            List<Member> members = new ArrayList<Member>(seed.members);
            members.addAll(followers.values());
            data.add("members_list", gson.toJsonTree(page(members, page, limit)));
            data.add("moderatorList", gson.toJsonTree(seed.moderators));
            data.addProperty("moderator_message", seed.moderator_message);
        } else if (!tab.isEmpty()) {
            data.add(tab + "_posts_list", postsJson(page(tabPosts(tab), page, limit), me));
        }
        return answer(OK, data);
    }

    private String follow(Map<String, String> params, int me) {
        if (num(params, "fid") != seed.forum.fid) {
            return answer(FAILED, null);
        }
        if (followers.remove(me) == null) {
            Member member = user(me);
            member.add_time = System.currentTimeMillis() / 1000;
            followers.put(me, member);
        }
        JsonObject data = new JsonObject();
        data.addProperty("follow", followers.containsKey(me));
        data.addProperty("follow_time", followers.containsKey(me) ? followers.get(me).add_time : 0);
        return answer(OK, data);
    }

    private Member user(int uid) {
        Member member = new Member();
        member.uid = uid;
        member.nickname = accounts.name(uid);
        member.avatar_src = "";
        return member;
    }

    // ---- posts ----

    private Post post(int pid) {
        for (Post post : seed.posts) {
            if (post.pid == pid) {
                return post;
            }
        }
        return null;
    }

    /** detail: the post (its view counted) and the first comments; detail_comments: a page of comments. */
    private String detail(Map<String, String> params, int me, boolean withPost) {
        Post post = post(num(params, "pid"));
        if (post == null) {
            return answer(FAILED, null);
        }
        List<Comment> list = new ArrayList<Comment>();
        for (Comment comment : seed.comments) {
            if (comment.post_pid == post.pid && (num(params, "see_lz") != 1 || comment.uid == post.uid)) {
                list.add(comment);
            }
        }
        if ("desc".equals(params.get("comment_order"))) {
            Collections.reverse(list);
        }
        JsonObject data = new JsonObject();
        if (withPost) {
            post.view++;
            data.add("posts", postJson(post, me));
        }
        data.add("comments_list", gson.toJsonTree(page(list, withPost ? 1 : num(params, "page"), num(params, "limit"))));
        return answer(OK, data);
    }

    /** praise, favorites and best toggle; report is answered; delete removes (author or moderator). */
    private String postAction(String action, Map<String, String> params, int me) {
        Post post = post(num(params, "pid"));
        if (post == null) {
            return answer(FAILED, null);
        }
        if (action.equals("posts/praise")) {
            if (!praised.containsKey(post.pid)) {
                praised.put(post.pid, new LinkedHashSet<Integer>());
            }
            boolean now = praised.get(post.pid).add(me) || !praised.get(post.pid).remove(me);
            post.praise += now ? 1 : -1;
        } else if (action.equals("posts/favorites")) {
            if (!favorites.containsKey(me)) {
                favorites.put(me, new LinkedHashSet<Integer>());
            }
            if (!favorites.get(me).add(post.pid)) {
                favorites.get(me).remove(post.pid);
            }
        } else if (action.equals("posts/report")) {
            return answer(OK, new JsonObject());
        } else if (me != post.uid && !isModerator(me)) {
            return answer(FAILED, null);
        } else if (action.equals("posts/best")) {
            post.best = post.best > 0 ? 0 : 1;
        } else {
            seed.posts.remove(post);
        }
        return answer(OK, new JsonObject());
    }

    /** Multipart write-post form: fid, subject, message, help, help_money and the pic files, each kept as a picture of the post. */
    private String submit(Map<String, String> params, int me) {
        if (num(params, "fid") != seed.forum.fid) {
            return answer(FAILED, null);
        }
        if (text(params, "subject").isEmpty() && text(params, "message").isEmpty()) {
            return answer(FAILED, null);
        }
        Member author = user(me);
        Post post = new Post();
        post.pid = ++lastPid;
        post.uid = me;
        post.nickname = author.nickname;
        post.avatar_src = author.avatar_src;
        post.forum_auth = isModerator(me) ? 1 : 0;
        post.add_time = System.currentTimeMillis() / 1000;
        post.subject = text(params, "subject");
        post.message = text(params, "message");
        post.help = num(params, "help") > 0 ? 1 : 0;
        post.help_money = post.help > 0 ? Math.max(num(params, "help_money"), 0) : 0;
        for (String file : text(params, "pic").split(",")) {
            if (!file.isEmpty()) {
                JsonObject pic = new JsonObject();
                pic.addProperty("type", "pic");
                pic.addProperty("raw", "http://forum-api.example/upload/" + file);
                pic.addProperty("thumb", "http://forum-api.example/upload/thumb/" + file);
                post.rs_list.add(pic);
            }
        }
        post.attach_pic = !post.rs_list.isEmpty();
        seed.posts.add(post);
        JsonObject data = new JsonObject();
        data.add("posts", postJson(post, me));
        return answer(OK, data);
    }

    // ---- comments and replies ----

    private Comment comment(int pid) {
        for (Comment comment : seed.comments) {
            if (comment.pid == pid) {
                return comment;
            }
        }
        return null;
    }

    private void tell(int uid, int me, Post post, Comment comment, String text) {
        if (uid == me || post == null) {
            return;
        }
        Message message = new Message();
        message.comment_pid = comment.pid;
        message.subject = post.subject == null || post.subject.isEmpty() ? post.message : post.subject;
        message.nickname = user(me).nickname;
        message.message = text;
        message.add_time = System.currentTimeMillis() / 1000;
        if (!messages.containsKey(uid)) {
            messages.put(uid, new ArrayList<Message>());
        }
        messages.get(uid).add(0, message);
    }

    /** Multipart comment form: pid (the post) and message. */
    private String comment(Map<String, String> params, int me) {
        Post post = post(num(params, "pid"));
        String text = text(params, "message");
        if (post == null || text.isEmpty()) {
            return answer(FAILED, null);
        }
        Member author = user(me);
        Comment comment = new Comment();
        comment.pid = ++lastPid;
        comment.post_pid = post.pid;
        comment.uid = me;
        comment.nickname = author.nickname;
        comment.avatar_src = author.avatar_src;
        comment.add_time = System.currentTimeMillis() / 1000;
        comment.message = text;
        seed.comments.add(comment);
        post.commit++;
        tell(post.uid, me, post, comment, text);
        JsonObject data = new JsonObject();
        data.add("comment", gson.toJsonTree(comment));
        return answer(OK, data);
    }

    /** comment_pid (the comment), rrid (the reply answered, 0 = the comment) and message. */
    private String reply(Map<String, String> params, int me) {
        Comment comment = comment(num(params, "comment_pid"));
        String text = text(params, "message");
        if (comment == null || text.isEmpty()) {
            return answer(FAILED, null);
        }
        Reply reply = new Reply();
        reply.rrid = num(params, "rrid");
        reply.rnickname = "";
        int to = comment.uid;
        if (reply.rrid > 0) {
            Reply answered = null;
            for (Reply other : comment.reply_list) {
                if (other.rid == reply.rrid) {
                    answered = other;
                }
            }
            if (answered == null) {
                return answer(FAILED, null);
            }
            reply.rnickname = answered.nickname;
            to = answered.uid;
        }
        reply.rid = ++lastRid;
        reply.uid = me;
        reply.nickname = user(me).nickname;
        reply.message = text;
        comment.reply_list.add(reply);
        tell(to, me, post(comment.post_pid), comment, text);
        JsonObject data = new JsonObject();
        data.add("comment", gson.toJsonTree(comment));
        return answer(OK, data);
    }

    // ---- profile ----

    private int unread(int me) {
        int count = 0;
        if (messages.containsKey(me)) {
            for (Message message : messages.get(me)) {
                count += message.is_read ? 0 : 1;
            }
        }
        return count;
    }

    private String profilePosts(Map<String, String> params, int me) {
        List<Post> mine = new ArrayList<Post>();
        for (Post post : tabPosts("last")) {
            if (post.uid == me) {
                mine.add(post);
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("unread_message", unread(me));
        JsonObject data = new JsonObject();
        data.add("posts_list", postsJson(page(mine, num(params, "page"), num(params, "limit")), me));
        data.add("user_info", info);
        return answer(OK, data);
    }

    private String favoritePosts(Map<String, String> params, int me) {
        List<Post> kept = new ArrayList<Post>();
        if (favorites.containsKey(me)) {
            for (int pid : favorites.get(me)) {
                if (post(pid) != null) {
                    kept.add(0, post(pid));
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("posts_list", postsJson(page(kept, num(params, "page"), num(params, "limit")), me));
        return answer(OK, data);
    }

    /** A page of the user's messages, newest first; they count as read once sent. */
    private String messageList(Map<String, String> params, int me) {
        List<Message> list = messages.containsKey(me) ? messages.get(me) : new ArrayList<Message>();
        List<Message> shown = page(list, num(params, "page"), num(params, "limit"));
        JsonElement json = gson.toJsonTree(shown);
        for (Message message : shown) {
            message.is_read = true;
        }
        JsonObject data = new JsonObject();
        data.add("message_list", json);
        return answer(OK, data);
    }

    private String messageReply(Map<String, String> params, int me) {
        Comment comment = comment(num(params, "comment_pid"));
        Post post = comment == null ? null : post(comment.post_pid);
        if (post == null) {
            return answer(FAILED, null);
        }
        JsonObject data = new JsonObject();
        data.add("posts", postJson(post, me));
        return answer(OK, data);
    }
}
