package com.calrarex.pay.pa.dto;

import java.util.List;

/**
 * The "data" payloads of the community server's answers (see {@link ForumResponse}), one class per
 * call of RpcForumClient. Field names are the JSON keys.
 */
public class ForumData {

    /** plate_detail / plate_detail2: forum info and tabs, and the list of the requested tab. */
    public static class ForumForumPlateData {
        private ForumBean forum;
        private List<ForumBean.ForumTabBean> tab_list;
        private List<ForumBean.ForumPostsBean> posts_list;
        private List<ForumBean.ForumPostsBean> top_list;
        private List<ForumBean.ForumPostsBean> last_posts_list;
        private List<ForumBean.ForumPostsBean> best_posts_list;
        private List<ForumBean.ForumPostsBean> help_posts_list;
        private List<ForumBean.ForumPostsBean> strategy_posts_list;
        private List<ForumBean.ForumPostsBean> activity_posts_list;
        private List<ForumBean.ForumGiftBean> gift_posts_list;
        private List<ForumBean.ForumMemberBean> members_list;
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

    /** forum/follow: the follow state after the toggle. */
    public static class ForumForumFollowData {
        private boolean follow;

        public boolean isFollow() {
            return follow;
        }
    }

    /** posts/praise: the praise state of the post after the toggle. */
    public static class ForumPostsPraiseData {
        private int pid;
        private int praise;
        private boolean is_praise;

        public int getPid() {
            return pid;
        }

        public int getPraise() {
            return praise;
        }

        public boolean is_praise() {
            return is_praise;
        }
    }

    /** posts/favorites: the favourite state of the post after the toggle. */
    public static class ForumPostsFavoritesData {
        private int pid;
        private boolean is_favorite;

        public int getPid() {
            return pid;
        }

        public boolean is_favorite() {
            return is_favorite;
        }
    }

    /** posts/best: the best (精华) flag of the post after the toggle. */
    public static class ForumPostsBestData {
        private int pid;
        private int best;

        public int getPid() {
            return pid;
        }

        public int getBest() {
            return best;
        }
    }

    public static class ForumPostsReportData {
        private int pid;

        public int getPid() {
            return pid;
        }
    }

    public static class ForumPostsDeleteData {
        private int pid;

        public int getPid() {
            return pid;
        }
    }

    /**
     * posts/detail and posts/detail_comments: the post (detail only), its game, the signed-in
     * user's rights in the forum (my_auth: 3 or 99 may delete any reply) and a page of comments.
     */
    public static class ForumPostsData {
        private ForumBean.ForumPostsBean posts;
        private ForumBean.GameInfo game_info;
        private int my_auth;
        private List<ForumBean.ForumCommentBean> comments_list;

        public ForumBean.ForumPostsBean getPosts() {
            return posts;
        }

        public ForumBean.GameInfo getGame_info() {
            return game_info;
        }

        public int getMy_auth() {
            return my_auth;
        }

        public List<ForumBean.ForumCommentBean> getComments_list() {
            return comments_list;
        }
    }

    /** profile/message_list: a page of messages; reading marks them read. */
    public static class ForumProfileMessageData {
        private List<ForumBean.ForumMessageBean> message_list;

        public List<ForumBean.ForumMessageBean> getMessage_list() {
            return message_list;
        }
    }

    /** profile/message_reply: the comment a message is about, with its replies. */
    public static class ForumProfileMessageReplyData {
        private ForumBean.ForumPostsBean posts;
        private ForumBean.ForumCommentBean comment;

        public ForumBean.ForumPostsBean getPosts() {
            return posts;
        }

        public ForumBean.ForumCommentBean getComment() {
            return comment;
        }
    }

    /** forum/topic_detail: no screen reads it. */
    public static class ForumForumTopicData {
    }

    /** posts/comment: the new comment. */
    public static class ForumPostsCommentData {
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

    public static class ForumCommentReplyReplyData extends ForumCommentReplyData {
    }

    public static class ForumCommentDeleteData {
        private int pid;

        public int getPid() {
            return pid;
        }
    }

    public static class ForumCommentReplyDeleteData {
        private int rid;

        public int getRid() {
            return rid;
        }
    }

    /** posts/help_solve: the comment adopted as the answer. */
    public static class ForumPostsHelpSolveData {
        private int pid;
        private int comment_pid;

        public int getPid() {
            return pid;
        }

        public int getComment_pid() {
            return comment_pid;
        }
    }

    /** posts/submit: the new post. */
    public static class ForumPostsSubmitData {
        private ForumBean.ForumPostsBean posts;

        public ForumBean.ForumPostsBean getPosts() {
            return posts;
        }
    }
}
