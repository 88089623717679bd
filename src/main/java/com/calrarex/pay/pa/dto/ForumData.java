/*
 * Holds the typed payloads that sit in the data field of ForumResponse, one nested class per
 * community call, so a caller picks the class as the type argument T and reads the answer through
 * getters. The fields have no setters, so only whatever turns the JSON into objects fills them. A
 * key absent from the answer leaves the Java default: null, false or 0. Several calls share a
 * shape through the ForumBean types. Calls whose answer nobody reads still get an empty class, so
 * they have a T to name.
 */
package com.calrarex.pay.pa.dto;

import java.util.List;

/**
 * The "data" payloads of the community server's answers (see {@link ForumResponse}), one class per
 * call of RpcForumClient. Field names are the JSON keys.
 */
public class ForumData {

    /** plate_detail / plate_detail2: forum info and tabs, and the list of the requested tab. */
    public static class ForumForumPlateData {
        /**
         * Forum header for the screen. The lists below are separate keys, and which of them an
         * answer fills depends on the requested tab, so a list that was not sent stays null and
         * needs a null check before iterating.
         */
        private ForumBean forum;
        private List<ForumBean.ForumTabBean> tab_list;
        private List<ForumBean.ForumPostsBean> posts_list;
        /**
         * Pinned posts, kept apart from posts_list. All of these post lists share ForumPostsBean,
         * so code that shows one of them can show any of them.
         */
        private List<ForumBean.ForumPostsBean> top_list;
        private List<ForumBean.ForumPostsBean> last_posts_list;
        private List<ForumBean.ForumPostsBean> best_posts_list;
        private List<ForumBean.ForumPostsBean> help_posts_list;
        private List<ForumBean.ForumPostsBean> strategy_posts_list;
        private List<ForumBean.ForumPostsBean> activity_posts_list;
        /**
         * Unlike the lists above, this one holds ForumGiftBean entries, so code written for
         * ForumPostsBean cannot show it.
         */
        private List<ForumBean.ForumGiftBean> gift_posts_list;
        private List<ForumBean.ForumMemberBean> members_list;
        /**
         * Camel-case key, unlike the snake_case keys around it, and it must stay spelled this way
         * to match the JSON. It holds the same member type as members_list.
         */
        private List<ForumBean.ForumMemberBean> moderatorList;
        private String moderator_message;

        public ForumBean getForum() {
            return forum;
        }

        public List<ForumBean.ForumTabBean> getTab_list() {
            return tab_list;
        }

        public List<ForumBean.ForumPostsBean> getPosts_list() {
            return posts_list;
        }

        public List<ForumBean.ForumPostsBean> getTop_list() {
            return top_list;
        }

        public List<ForumBean.ForumPostsBean> getLast_posts_list() {
            return last_posts_list;
        }

        public List<ForumBean.ForumPostsBean> getBest_posts_list() {
            return best_posts_list;
        }

        public List<ForumBean.ForumPostsBean> getHelp_posts_list() {
            return help_posts_list;
        }

        public List<ForumBean.ForumPostsBean> getStrategy_posts_list() {
            return strategy_posts_list;
        }

        public List<ForumBean.ForumPostsBean> getActivity_posts_list() {
            return activity_posts_list;
        }

        public List<ForumBean.ForumGiftBean> getGift_posts_list() {
            return gift_posts_list;
        }

        public List<ForumBean.ForumMemberBean> getMembers_list() {
            return members_list;
        }

        public List<ForumBean.ForumMemberBean> getModeratorList() {
            return moderatorList;
        }

        public String getModerator_message() {
            return moderator_message;
        }
    }

    /** profile/posts: the user's posts and his unread message count. */
    public static class ForumProfilePostsData {
        private List<ForumBean.ForumPostsBean> posts_list;
        /**
         * A single object, not a list, and its type is specific to this profile answer.
         */
        private ForumBean.ForumProfilePostUserInfoBean user_info;

        public List<ForumBean.ForumPostsBean> getPosts_list() {
            return posts_list;
        }

        public ForumBean.ForumProfilePostUserInfoBean getUser_info() {
            return user_info;
        }
    }

    /** profile/favorites_posts: the posts the user keeps as favourites. */
    public static class ForumProfileFavoritesPostsData {
        private List<ForumBean.ForumPostsBean> posts_list;

        public List<ForumBean.ForumPostsBean> getPosts_list() {
            return posts_list;
        }
    }

    /** forum/follow: the follow state after the toggle, and since when (unix seconds). */
    public static class ForumForumFollowData {
        /**
         * Primitive, so an answer without the key reads as false, and follow_time as 0, rather
         * than null.
         */
        private boolean follow;
        private long follow_time;

        public boolean isFollow() {
            return follow;
        }

        public long getFollow_time() {
            return follow_time;
        }
    }

    /** posts/praise, posts/favorites, posts/best, posts/report and posts/delete: no screen reads them. */
    public static class ForumPostsPraiseData {
    }

    /**
     * Like ForumPostsPraiseData, this class and the empty ones after it carry no fields, so a
     * caller learns only the envelope's error from them. Each still exists as the type argument of
     * its own call.
     */
    public static class ForumPostsFavoritesData {
    }

    public static class ForumPostsBestData {
    }

    public static class ForumPostsReportData {
    }

    public static class ForumPostsDeleteData {
    }

    /** posts/detail and posts/detail_comments: the post (detail only) and a page of comments. */
    public static class ForumPostsData {
        /**
         * Check for null before use when this class reads a detail_comments page.
         */
        private ForumBean.ForumPostsBean posts;
        private List<ForumBean.ForumCommentBean> comments_list;

        public ForumBean.ForumPostsBean getPosts() {
            return posts;
        }

        public List<ForumBean.ForumCommentBean> getComments_list() {
            return comments_list;
        }
    }

    /** profile/message_list: a page of messages; reading marks them read. */
    public static class ForumProfileMessageData {
        /**
         * Null when the key is absent, so an empty page and a missing list need the same guard.
         */
        private List<ForumBean.ForumMessageBean> message_list;

        public List<ForumBean.ForumMessageBean> getMessage_list() {
            return message_list;
        }
    }

    /** profile/message_reply: the post a message is about. */
    public static class ForumProfileMessageReplyData {
        private ForumBean.ForumPostsBean posts;

        public ForumBean.ForumPostsBean getPosts() {
            return posts;
        }
    }

    /** forum/topic_detail: no screen reads it. */
    public static class ForumForumTopicData {
    }

    /** posts/comment: the new comment. */
    public static class ForumPostsCommentData {
        /**
         * Same ForumCommentBean type that ForumPostsData lists, so the new comment can go into an
         * already loaded comments_list without conversion.
         */
        private ForumBean.ForumCommentBean comment;

        public ForumBean.ForumCommentBean getComment() {
            return comment;
        }
    }

    /** comment/reply (to a comment or to a reply): the comment with its replies. */
    public static class ForumCommentReplyData {
        private ForumBean.ForumCommentBean comment;

        public ForumBean.ForumCommentBean getComment() {
            return comment;
        }
    }

    /**
     * Adds nothing: a reply to a reply answers with the same comment field, and the subclass only
     * gives that call its own type. Code that takes ForumCommentReplyData also accepts it.
     */
    public static class ForumCommentReplyReplyData extends ForumCommentReplyData {
    }

    /** comment/delete, comment/reply_delete and posts/help_solve: no screen reads them. */
    public static class ForumCommentDeleteData {
    }

    public static class ForumCommentReplyDeleteData {
    }

    public static class ForumPostsHelpSolveData {
    }

    /** posts/submit: the new post. */
    public static class ForumPostsSubmitData {
        /**
         * One post of the same type as the post lists, so the new post can be placed into a loaded
         * list as is.
         */
        private ForumBean.ForumPostsBean posts;

        public ForumBean.ForumPostsBean getPosts() {
            return posts;
        }
    }
}
