/*
 * Sends requests to a forum HTTP API and turns each JSON reply into a ForumResponse that wraps a
 * ForumData payload type chosen per endpoint. Read calls use a path whose query string holds
 * {name} placeholders. doGetRequest1 pairs those placeholders with its arguments by position
 * through genArgs, and genHttpPath writes the values into the URL that genForumPath builds. Write
 * calls post a form map, or a multipart map for comments and new posts, to a path with no
 * placeholders. Every network failure, empty reply or parse error is printed and becomes a null
 * result, so callers must check for null.
 */
package com.calrarex.pay.pa.http;

import com.google.gson.reflect.TypeToken;
import com.calrarex.pay.core.HttpUtils;
import com.calrarex.pay.core.JsonMapper;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.pa.dto.ForumData;
import com.calrarex.pay.pa.dto.ForumResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds no instance state, so one instance can serve any caller. All HTTP work goes through the
 * static helpers at the end of the class.
 */
public class RpcForumClient {
    private static final String TAG = "RpcForumClient";

    private static final boolean isDebug = false;


    //收藏的帖子
    public ForumResponse<ForumData.ForumPostsFavoritesData> favoritesForumPosts(Map<String, String> args) {
        // Stays null when the request fails or the reply is empty, and that null is what the
        // caller receives.
        ForumResponse<ForumData.ForumPostsFavoritesData> ret = null;
        String action = "/forum_game/posts/favorites";
        // args becomes the request body as is. The path has no placeholders, so nothing from args
        // is written into the URL.
        String response = doPostRequest(action, args);
        try {
            if (StringUtils.isNotEmpty(response)) {
                // The anonymous TypeToken subclass keeps the full generic type at runtime, so the
                // mapper can build the nested payload class. Any exception thrown while parsing
                // falls to the catch below and leaves ret null.
                ret = JsonMapper.getInstance().fromJson(response, new TypeToken<ForumResponse<ForumData.ForumPostsFavoritesData>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }



    // 疯狂推荐
    public ForumResponse<ForumData.ForumPostsBestData> bestForumPosts(Map<String, String> args) {
        // Uses the same request-then-parse steps as favoritesForumPosts. Only the path and the
        // payload type differ.
        ForumResponse<ForumData.ForumPostsBestData> ret = null;
        String action = "/forum_game/posts/best";
        String response = doPostRequest(action, args);
        try {
            if (StringUtils.isNotEmpty(response)) {
                ret = JsonMapper.getInstance().fromJson(response, new TypeToken<ForumResponse<ForumData.ForumPostsBestData>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    //举报
    public ForumResponse<ForumData.ForumPostsReportData> reportForumPosts(Map<String, String> args) {
        ForumResponse<ForumData.ForumPostsReportData> ret = null;
        String action = "/forum_game/posts/report";
        // A reply of null or "" skips parsing entirely, so a failed report cannot be told apart
        // from a reply that failed to parse.
        String response = doPostRequest(action, args);
        try {
            if (StringUtils.isNotEmpty(response)) {
                ret = JsonMapper.getInstance().fromJson(response, new TypeToken<ForumResponse<ForumData.ForumPostsReportData>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    //删除帖子
    public ForumResponse<ForumData.ForumPostsDeleteData> deletePosts(Map<String, String> args) {
        ForumResponse<ForumData.ForumPostsDeleteData> ret = null;
        String action = "/forum_game/posts/delete";
        // Deletion goes through the plain form POST, so every value in args must already be a
        // String.
        String response = doPostRequest(action, args);
        try {
            if (StringUtils.isNotEmpty(response)) {
                ret = JsonMapper.getInstance().fromJson(response, new TypeToken<ForumResponse<ForumData.ForumPostsDeleteData>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    public ForumResponse<ForumData.ForumProfilePostsData> getForumProfilePosts(int fid, int uid, String token, int page, int limit, String device_id) {
        ForumResponse<ForumData.ForumProfilePostsData> ret = null;
        // The order of arguments passed to doGetRequest1 must match the order of placeholders
        // here, because genArgs pairs them by position, not by name.
        String action = "/forum_game/profile/posts?fid={fid}&uid={uid}&token={token}&page={page}&limit={limit}&device_id={device_id}";
        // With fid=3, uid=7, token "abc", page=1, limit=20 and device_id "d1", the request goes to
        // .../profile/posts?fid=3&uid=7&token=abc&page=1&limit=20&device_id=d1. Values are
        // inserted as given, with no encoding done in this class.
        String response = doGetRequest1(action, fid, uid, token, page, limit, device_id);
        try {
            if (StringUtils.isNotEmpty(response)) {
                ret = JsonMapper.getInstance().fromJson(response, new TypeToken<ForumResponse<ForumData.ForumProfilePostsData>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    public ForumResponse<ForumData.ForumForumPlateData> getForumPlateData(int fid, int page, int limit, String tabType, int uid, String token, String from, String position, String deviceId, String appKey) {
        // Passes an empty maxId, so the {max_id} placeholder becomes empty and the URL ends in
        // max_id= with no value.
        return getForumPlateData(fid, page, limit, tabType, uid, token, from, position, deviceId, appKey, "");
    }

    public ForumResponse<ForumData.ForumForumPlateData> getForumPlateData(int fid, int page, int limit, String tabType, int uid, String token, String from, String position, String deviceId, String appKey, String maxId) {
        ForumResponse<ForumData.ForumForumPlateData> ret = null;
        String action = "/forum_game/forum/plate_detail?fid={fid}&page={page}&limit={limit}&tab_type={tab_type}&uid={uid}&token={token}&from={from}&position={position}&device_id={device_id}&app_key={app_key}&max_id={max_id}";
        // There are eleven placeholders and eleven arguments. If the counts differ, genArgs
        // returns an empty map and the request goes out with the literal {name} text still in the
        // URL.
        String response = doGetRequest1(action, fid, page, limit, tabType, uid, token, from, position, deviceId, appKey, maxId);
        try {
            if (StringUtils.isNotEmpty(response)) {
                ret = JsonMapper.getInstance().fromJson(response, new TypeToken<ForumResponse<ForumData.ForumForumPlateData>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    public ForumResponse<ForumData.ForumForumPlateData> getForumPlateData2(int fid, int page, int limit, String tabType, int uid, String token, String from, String position, String deviceId, String appKey) {
        // Fills maxId with "" in the same way as the first getForumPlateData overload.
        return getForumPlateData2(fid, page, limit, tabType, uid, token, from, position, deviceId, appKey, "");
    }

    public ForumResponse<ForumData.ForumForumPlateData> getForumPlateData2(int fid, int page, int limit, String tabType, int uid, String token, String from, String position, String deviceId, String appKey, String maxId) {
        ForumResponse<ForumData.ForumForumPlateData> ret = null;
        // This query string is the same as the one in getForumPlateData, so both argument lists
        // must keep the same order. Only the path segment plate_detail2 differs.
        String action = "/forum_game/forum/plate_detail2?fid={fid}&page={page}&limit={limit}&tab_type={tab_type}&uid={uid}&token={token}&from={from}&position={position}&device_id={device_id}&app_key={app_key}&max_id={max_id}";
        String response = doGetRequest1(action, fid, page, limit, tabType, uid, token, from, position, deviceId, appKey, maxId);
        try {
            if (StringUtils.isNotEmpty(response)) {
                ret = JsonMapper.getInstance().fromJson(response, new TypeToken<ForumResponse<ForumData.ForumForumPlateData>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    public ForumResponse<ForumData.ForumProfileFavoritesPostsData> getForumProfileFavoritesPosts(int fid, int uid, String token, int page, int limit, String device_id) {
        ForumResponse<ForumData.ForumProfileFavoritesPostsData> ret = null;
        String action = "/forum_game/profile/favorites_posts?fid={fid}&uid={uid}&token={token}&page={page}&limit={limit}&device_id={device_id}";
        // Passes the same six values as getForumProfilePosts, in the same positions, to a
        // different endpoint.
        String response = doGetRequest1(action, fid, uid, token, page, limit, device_id);
        try {
            if (StringUtils.isNotEmpty(response)) {
                ret = JsonMapper.getInstance().fromJson(response, new TypeToken<ForumResponse<ForumData.ForumProfileFavoritesPostsData>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    public ForumResponse<ForumData.ForumPostsData> getPostsDetailData(int pid, int limit, int see_lz, String comment_order, int uid, String token, String device_id, String from, String position) {
        ForumResponse<ForumData.ForumPostsData> ret = null;
        String action = "/forum_game/posts/detail?pid={pid}&limit={limit}&see_lz={see_lz}&comment_order={comment_order}&uid={uid}&token={token}&device_id={device_id}&from={from}&position={position}";
        // see_lz is an int and comment_order is a String. Both become text through genArgs, so 1
        // becomes "1".
        String response = doGetRequest1(action, pid, limit, see_lz, comment_order, uid, token, device_id, from, position);
        try {
            if (StringUtils.isNotEmpty(response)) {
                ret = JsonMapper.getInstance().fromJson(response, new TypeToken<ForumResponse<ForumData.ForumPostsData>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    public ForumResponse<ForumData.ForumPostsData> getPostsCommentData(int pid, int page, int limit, int see_lz, String comment_order, int uid, String token, String device_id, String from, String position) {
        ForumResponse<ForumData.ForumPostsData> ret = null;
        String action = "/forum_game/posts/detail_comments?pid={pid}&page={page}&limit={limit}&see_lz={see_lz}&comment_order={comment_order}&uid={uid}&token={token}&device_id={device_id}&from={from}&position={position}";
        // Unlike getPostsDetailData, this adds page as the second placeholder, so the argument
        // list is one item longer and page sits second.
        String response = doGetRequest1(action, pid, page, limit, see_lz, comment_order, uid, token, device_id, from, position);
        try {
            if (StringUtils.isNotEmpty(response)) {
                ret = JsonMapper.getInstance().fromJson(response, new TypeToken<ForumResponse<ForumData.ForumPostsData>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    public ForumResponse<ForumData.ForumProfileMessageData> getForumProfileMessage(int uid, String token, int page, int limit, String device_id) {
        ForumResponse<ForumData.ForumProfileMessageData> ret = null;
        String action = "/forum_game/profile/message_list?uid={uid}&token={token}&page={page}&limit={limit}&device_id={device_id}";
        // This is the only profile list here without fid, so the first value passed fills uid.
        String response = doGetRequest1(action, uid, token, page, limit, device_id);
        try {
            if (StringUtils.isNotEmpty(response)) {
                ret = JsonMapper.getInstance().fromJson(response, new TypeToken<ForumResponse<ForumData.ForumProfileMessageData>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    //点赞
    public ForumResponse<ForumData.ForumPostsPraiseData> praiseForumPosts(HashMap<String, String> args) {
        ForumResponse<ForumData.ForumPostsPraiseData> ret = null;
        String action = "/forum_game/posts/praise";
        // Takes a HashMap, which the Map parameter of doPostRequest accepts without conversion.
        String response = doPostRequest(action, args);
        try {
            if (StringUtils.isNotEmpty(response)) {
                ret = JsonMapper.getInstance().fromJson(response, new TypeToken<ForumResponse<ForumData.ForumPostsPraiseData>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    //评论
    public ForumResponse<ForumData.ForumPostsCommentData> commentPosts(HashMap<String, Object> args) {
        ForumResponse<ForumData.ForumPostsCommentData> ret = null;
        String action = "/forum_game/posts/comment";
        // Values may be any Object, because this goes through the multipart helper. What each
        // value type is allowed to be is decided by HttpUtils.doMultipartPostRequest.
        String response = doMultipartPostRequest(action, args);
        try {
            if (StringUtils.isNotEmpty(response)) {
                ret = JsonMapper.getInstance().fromJson(response, new TypeToken<ForumResponse<ForumData.ForumPostsCommentData>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    public ForumResponse<ForumData.ForumForumFollowData> followForum(HashMap<String, String> args) {
        ForumResponse<ForumData.ForumForumFollowData> ret = null;
        String action = "/forum_game/forum/follow";
        // Follow requests share the form POST path used by the post actions above.
        String response = doPostRequest(action, args);
        try {
            if (StringUtils.isNotEmpty(response)) {
                ret = JsonMapper.getInstance().fromJson(response, new TypeToken<ForumResponse<ForumData.ForumForumFollowData>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    public ForumResponse<ForumData.ForumForumTopicData> getForumForumTopicData(int tid, int uid, String token, int page, int limit, String device_id) {
        ForumResponse<ForumData.ForumForumTopicData> ret = null;
        String action = "/forum_game/forum/topic_detail?tid={tid}&uid={uid}&token={token}&page={page}&limit={limit}&device_id={device_id}";
        // The first placeholder is tid rather than fid or pid, and it is filled from the first
        // argument.
        String response = doGetRequest1(action, tid, uid, token, page, limit, device_id);
        try {
            if (StringUtils.isNotEmpty(response)) {
                ret = JsonMapper.getInstance().fromJson(response, new TypeToken<ForumResponse<ForumData.ForumForumTopicData>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    public ForumResponse<ForumData.ForumProfileMessageReplyData> getForumProfileMessageReply(int uid, String token, int pid, String device_id) {
        ForumResponse<ForumData.ForumProfileMessageReplyData> ret = null;
        // The third placeholder is named comment_pid, but the pid parameter fills it, because
        // genArgs matches by position. If the arguments are reordered, the wrong value ends up
        // there without any error.
        String action = "/forum_game/profile/message_reply?uid={uid}&token={token}&comment_pid={comment_pid}&device_id={device_id}";
        String response = doGetRequest1(action, uid, token, pid, device_id);
        try {
            if (StringUtils.isNotEmpty(response)) {
                ret = JsonMapper.getInstance().fromJson(response, new TypeToken<ForumResponse<ForumData.ForumProfileMessageReplyData>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    public ForumResponse<ForumData.ForumCommentDeleteData> deleteComment(HashMap<String, String> args) {
        ForumResponse<ForumData.ForumCommentDeleteData> ret = null;
        String action = "/forum_game/comment/delete";
        // Comment deletion uses the /comment/ prefix rather than /posts/, so it is a separate
        // endpoint from deletePosts.
        String response = doPostRequest(action, args);
        try {
            if (StringUtils.isNotEmpty(response)) {
                ret = JsonMapper.getInstance().fromJson(response, new TypeToken<ForumResponse<ForumData.ForumCommentDeleteData>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public ForumResponse<ForumData.ForumCommentReplyDeleteData> deleteReplyComment(HashMap<String, String> args) {
        ForumResponse<ForumData.ForumCommentReplyDeleteData> ret = null;
        String action = "/forum_game/comment/reply_delete";
        // Removes a reply to a comment, which is a separate endpoint from comment/delete.
        String response = doPostRequest(action, args);
        try {
            if (StringUtils.isNotEmpty(response)) {
                ret = JsonMapper.getInstance().fromJson(response, new TypeToken<ForumResponse<ForumData.ForumCommentReplyDeleteData>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    public ForumResponse<ForumData.ForumCommentReplyReplyData> replyCommentReply(HashMap<String, String> args) {
        ForumResponse<ForumData.ForumCommentReplyReplyData> ret = null;
        // Posts to the same path as replyComment. Only the payload type the reply is parsed into
        // differs, so the two depend on what the server sends back.
        String action = "/forum_game/comment/reply";
        String response = doPostRequest(action, args);
        try {
            if (StringUtils.isNotEmpty(response)) {
                ret = JsonMapper.getInstance().fromJson(response, new TypeToken<ForumResponse<ForumData.ForumCommentReplyReplyData>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    //回复
    public ForumResponse<ForumData.ForumCommentReplyData> replyComment(HashMap<String, String> args) {
        ForumResponse<ForumData.ForumCommentReplyData> ret = null;
        String action = "/forum_game/comment/reply";
        // Shares its path with replyCommentReply. The caller chooses which payload shape to expect
        // by choosing the method.
        String response = doPostRequest(action, args);
        try {
            if (StringUtils.isNotEmpty(response)) {
                ret = JsonMapper.getInstance().fromJson(response, new TypeToken<ForumResponse<ForumData.ForumCommentReplyData>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    public ForumResponse<ForumData.ForumPostsHelpSolveData> helpSolvePosts(HashMap<String, String> args) {
        ForumResponse<ForumData.ForumPostsHelpSolveData> ret = null;
        String action = "/forum_game/posts/help_solve";
        // Like the other form posts, it returns null on any failure and never throws.
        String response = doPostRequest(action, args);
        try {
            if (StringUtils.isNotEmpty(response)) {
                ret = JsonMapper.getInstance().fromJson(response, new TypeToken<ForumResponse<ForumData.ForumPostsHelpSolveData>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    //发布帖子
    public ForumResponse<ForumData.ForumPostsSubmitData> submitPosts(Map<String, Object> args) {
        ForumResponse<ForumData.ForumPostsSubmitData> ret = null;
        String action = "/forum_game/posts/submit";
        // Sends through the multipart helper so that args can carry non-string parts along with
        // text fields.
        String response = doMultipartPostRequest(action, args);
        try {
            if (StringUtils.isNotEmpty(response)) {
                ret = JsonMapper.getInstance().fromJson(response, new TypeToken<ForumResponse<ForumData.ForumPostsSubmitData>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * args are keyed by placeholder name without braces, for example "fid". Keys with no matching
     * placeholder are ignored, and placeholders with no key stay in the URL as literal {name}
     * text.
     */
    public static String doGetRequest(String action, Map<String, String> args) {
        String ret = null;
        try {
            ret = HttpUtils.doGetRequest(genForumPath(action, args), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Builds the name-to-value map from the action's own query string, then substitutes it into
     * the URL. Exceptions from either step or from the HTTP call are printed, and null is
     * returned.
     */
    public static String doGetRequest1(String action, Object... args) {
        String ret = null;
        try {
            ret = HttpUtils.doGetRequest(genForumPath(action, genArgs(action, args)), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Passes null to genForumPath so the path is used unchanged. args goes to HttpUtils as the
     * form body.
     */
    public static String doPostRequest(String action, Map<String, String> args) {
        String ret = null;
        try {
            ret = HttpUtils.doPostRequest(genForumPath(action, null), false, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Same as doPostRequest, except that values are Objects and the body is sent as multipart.
     */
    public static String doMultipartPostRequest(String action, Map<String, Object> args) {
        String ret = null;
        try {
            ret = HttpUtils.doMultipartPostRequest(genForumPath(action, null), false, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    // Maps the query parameter names of the action to the given values by position
    private static Map<String, String> genArgs(String action, Object... args) {
        Map<String, String> ret = null;
        // A null array only arises if a caller passes (Object[]) null explicitly. The resulting
        // null map makes genHttpPath return the URL untouched.
        if (args == null) {
            ret = null;
        } else {
            ret = new HashMap<String, String>();
            // If there is no "?", the map stays empty and no placeholder is replaced.
            if (!StringUtils.isEmpty(action) && action.contains("?")) {
                // Takes the text after the first "?". For "/x?fid={fid}&uid={uid}" this gives
                // "fid={fid}&uid={uid}".
                String p = action.split("\\?")[1];
                if (p.contains("&")) {
                    String[] params = p.split("&");
                    // Values are assigned only when the count of parameters equals the count of
                    // arguments. Any mismatch leaves the map empty instead of assigning values to
                    // the wrong names.
                    if (params.length == args.length) {
                        for (int i = 0; i < params.length; i++) {
                            // Splitting "fid={fid}" gives ["fid", "{fid}"]. The key is the name on
                            // the left, which is what genHttpPath wraps in braces when it
                            // searches.
                            String[] kv = params[i].split("=");
                            String key = "" + kv[0];
                            String val = "";
                            // A parameter written as "name=" splits into one element, so it gets
                            // "" and ignores its argument.
                            if (kv.length > 1)
                            {
                                // String concatenation turns an int such as 20 into "20" and a
                                // null argument into the text "null".
                                val = "" + args[i];
                            }
                            ret.put(key, val);
                        }
                    }
                } else if (p.contains("=")) {
                    String[] kv = p.split("=");
                    String key = kv[0];
                    String val = "";
                    if (kv.length > 1) {
                        if (args.length > 0) {
                            // This branch casts rather than concatenates, so the single argument
                            // must be a String. Any other type throws ClassCastException, which
                            // doGetRequest1 catches before returning null.
                            val = (String) args[0];
                        }
                    }
                    ret.put(key, val);
                }
            }
        }
        return ret;
    }


    /**
     * Prefixes the fixed host to the action path. Placeholders are filled only when args is
     * non-empty.
     */
    private static String genForumPath(String action, Map<String, String> args) {
        return genHttpPath("http://forum-api.example" + action, args);
    }

    // Replaces each {key} placeholder in the url with its value
    private static String genHttpPath(String url, Map<String, String> args) {
        String result = "";
        StringBuffer sb = new StringBuffer();
        sb.append(url);
        // With no values, the URL is returned trimmed and any placeholders stay in it.
        if (args == null || args.size() == 0) {
            result = sb.toString().trim();
        } else {
            Iterator<Map.Entry<String, String>> iterator = args.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String val = entry.getValue();
                String replace = "{" + key + "}";
                // The check runs on the trimmed text, but indexOf searches the untrimmed buffer,
                // so the URL must not have leading whitespace or the offsets would not match.
                if (sb.toString().trim().contains(replace)) {
                    // Only the first occurrence of each {key} is replaced. If the same placeholder
                    // appears twice, the later copy keeps its literal text.
                    int start = sb.indexOf(replace);
                    int end = start + replace.length();
                    // For key "page" with value "2", the text {page} becomes 2. The buffer shrinks
                    // or grows by the difference in length, which is why indexOf runs again for
                    // each key instead of reusing earlier offsets.
                    sb.replace(start, end, val);
                }
            }
            result = sb.toString().trim();
        }
        return result;
    }


}
