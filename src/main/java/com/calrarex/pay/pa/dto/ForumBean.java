/*
 * Groups the forum's data beans. The outer class is one forum, and the static nested classes model
 * posts with their attachments and labels, plus tabs, members, gifts, comments with replies, game
 * info, profile counts and messages. Each is filled from JSON by field name, and most fields have
 * getters only. The few setters mark where a loaded bean can be changed in place: follow state, a
 * post's best, praise and favourite marks, and a gift's receive, stock and code.
 */
package com.calrarex.pay.pa.dto;

import java.util.List;

/**
 * A forum (专区) as the community server sends it, with the beans of its posts, tabs, comments,
 * members and gifts. Field names are the JSON keys.
 */
public class ForumBean {
    /**
     * fid has a setter, unlike name and the counts, so a bean can also be built locally around a
     * forum id.
     */
    private int fid;
    private String name;
    private int users;
    private int posts;
    private int follow_count;
    private String description;
    private String icon_src;
    /**
     * follow_count, is_follow and follow_time each have a setter, so a follow change can be
     * written onto the loaded bean; users and posts stay as received.
     */
    private boolean is_follow;
    private long follow_time;

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public String getName() {
        return name;
    }

    public int getUsers() {
        return users;
    }

    public int getPosts() {
        return posts;
    }

    public int getFollow_count() {
        return follow_count;
    }

    public void setFollow_count(int follow_count) {
        this.follow_count = follow_count;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon_src() {
        return icon_src;
    }

    public boolean is_follow() {
        return is_follow;
    }

    public void setIs_follow(boolean is_follow) {
        this.is_follow = is_follow;
    }

    public long getFollow_time() {
        return follow_time;
    }

    public void setFollow_time(long follow_time) {
        this.follow_time = follow_time;
    }

    /**
     * One post. pid, fid, fname, best, praise, is_praise and is_favorite have setters; counters
     * such as view and commit stay as received.
     */
    public static class ForumPostsBean {
        private int pid;
        private int fid;
        private String fname;
        private int uid;
        private String avatar_src;
        private String nickname;
        private long add_time;
        private int first;
        private int forum_auth;
        private String subject;
        private String message;
        private int best;
        /**
         * help and help_money are ints here, while SharePostsActivity sends them to the server as
         * text.
         */
        private int help;
        private int help_money;
        /**
         * tag_info and rs_list stay null when not filled; nothing here defaults them to empty
         * lists.
         */
        private List<TagInfo> tag_info;
        private List<ResBean> rs_list;
        /**
         * attach_pic and attach_video are flags of their own; nothing in this class derives them
         * from rs_list.
         */
        private boolean attach_pic;
        private boolean attach_video;
        private int view;
        private int commit;
        private int praise;
        private boolean is_praise;
        private boolean is_favorite;

        public int getPid() {
            return pid;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public int getFid() {
            return fid;
        }

        public void setFid(int fid) {
            this.fid = fid;
        }

        public String getFname() {
            return fname;
        }

        public void setFname(String fname) {
            this.fname = fname;
        }

        public int getUid() {
            return uid;
        }

        public String getAvatar_src() {
            return avatar_src;
        }

        public String getNickname() {
            return nickname;
        }

        public long getAdd_time() {
            return add_time;
        }

        public int getFirst() {
            return first;
        }

        public int getForum_auth() {
            return forum_auth;
        }

        public String getSubject() {
            return subject;
        }

        public String getMessage() {
            return message;
        }

        public int getBest() {
            return best;
        }

        public void setBest(int best) {
            this.best = best;
        }

        public int getHelp() {
            return help;
        }

        public int getHelp_money() {
            return help_money;
        }

        public List<TagInfo> getTag_info() {
            return tag_info;
        }

        public List<ResBean> getRs_list() {
            return rs_list;
        }

        public boolean isAttach_pic() {
            return attach_pic;
        }

        public boolean isAttach_video() {
            return attach_video;
        }

        public int getView() {
            return view;
        }

        public int getCommit() {
            return commit;
        }

        public int getPraise() {
            return praise;
        }

        public void setPraise(int praise) {
            this.praise = praise;
        }

        public boolean is_praise() {
            return is_praise;
        }

        public void setIs_praise(boolean is_praise) {
            this.is_praise = is_praise;
        }

        public boolean is_favorite() {
            return is_favorite;
        }

        public void setIs_favorite(boolean is_favorite) {
            this.is_favorite = is_favorite;
        }

        /** One attachment: type "pic" or "video", raw = full picture or video url, thumb = preview. */
        public static class ResBean {
            private String type;
            private String raw;
            private String thumb;

            public String getType() {
                return type;
            }

            public String getRaw() {
                return raw;
            }

            public String getThumb() {
                return thumb;
            }
        }

        /** A label shown before a post's subject or message, in its colour (e.g. "#ff6600"). */
        public static class TagInfo {
            private String tag_name;
            private String tag_color;

            public String getTag_name() {
                return tag_name;
            }

            public String getTag_color() {
                return tag_color;
            }
        }
    }

    public static class ForumTabBean {
        private String tab_type;
        private String tab_name;

        /** name is the tab_type value sent to and received from the server. */
        public static enum Type {
            /**
             * Type.valueOf works on constant names such as TAB_TYPE_BEST, not on the server
             * strings, so mapping a tab_type string to a constant means comparing it with each
             * value's getName().
             */
            TAB_TYPE_NORMAL("normal"),
            TAB_TYPE_LAST("last"),
            TAB_TYPE_BEST("best"),
            TAB_TYPE_HELP("help"),
            TAB_TYPE_STRATEGY("strategy"),
            TAB_TYPE_ACTIVITY("activity"),
            TAB_TYPE_GIFT("gift"),
            TAB_TYPE_FORUM_MEMBER("member");

            String name;

            Type(String name) {
                this.name = name;
            }

            public String getName() {
                return name;
            }
        }

        /**
         * tab_type holds one of the strings listed in Type and tab_name the tab's title; both have
         * setters, so tabs can also be built locally.
         */
        public String getTab_type() {
            return tab_type;
        }

        public void setTab_type(String tab_type) {
            this.tab_type = tab_type;
        }

        public String getTab_name() {
            return tab_name;
        }

        public void setTab_name(String tab_name) {
            this.tab_name = tab_name;
        }
    }

    /**
     * A member row of avatar, nickname and add_time, all read-only.
     */
    public static class ForumMemberBean {
        private String avatar_src;
        private String nickname;
        private long add_time;

        public String getAvatar_src() {
            return avatar_src;
        }

        public String getNickname() {
            return nickname;
        }

        public long getAdd_time() {
            return add_time;
        }
    }

    /** A gift of the forum's gift tab; oem_end_time is epoch milliseconds as text. */
    public static class ForumGiftBean {
        private String id;
        private String oem_icon;
        private String oem_name;
        private String oem_title;
        private String oem_type;
        /**
         * receive, surplus_amount and cdk_code are the gift fields with setters, so a claim can
         * update them on the loaded bean. surplus_amount is text, not a number.
         */
        private boolean receive;
        private String surplus_amount;
        private String land_page_url;
        private String cdk_code;
        private String oem_end_time;

        public String getId() {
            return id;
        }

        public String getOem_icon() {
            return oem_icon;
        }

        public String getOem_name() {
            return oem_name;
        }

        public String getOem_title() {
            return oem_title;
        }

        public String getOem_type() {
            return oem_type;
        }

        public boolean getReceive() {
            return receive;
        }

        public void setReceive(boolean receive) {
            this.receive = receive;
        }

        public String getSurplus_amount() {
            return surplus_amount;
        }

        public void setSurplus_amount(String surplus_amount) {
            this.surplus_amount = surplus_amount;
        }

        public String getLand_page_url() {
            return land_page_url;
        }

        public String getCdk_code() {
            return cdk_code;
        }

        public void setCdk_code(String cdk_code) {
            this.cdk_code = cdk_code;
        }

        public String getOem_end_time() {
            return oem_end_time;
        }
    }

    /**
     * A comment (floor) of a post. pid is the comment's own id; answer_flg 1 marks the answer
     * adopted for a help post; pic_list holds thumbnails, raw_pic_list the full pictures.
     */
    public static class ForumCommentBean {
        private int pid;
        private String nickname;
        private String avatar_src;
        private long add_time;
        private int answer_flg;
        private String message;
        /**
         * pic_list and raw_pic_list are separate lists, and nothing in this class ties their
         * lengths or order together.
         */
        private List<String> pic_list;
        private List<String> raw_pic_list;
        /**
         * reply_list stays null when not filled.
         */
        private List<ForumCommentReplyBean> reply_list;

        public int getPid() {
            return pid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar_src() {
            return avatar_src;
        }

        public long getAdd_time() {
            return add_time;
        }

        public int getAnswer_flg() {
            return answer_flg;
        }

        public String getMessage() {
            return message;
        }

        public List<String> getPic_list() {
            return pic_list;
        }

        public List<String> getRaw_pic_list() {
            return raw_pic_list;
        }

        public List<ForumCommentReplyBean> getReply_list() {
            return reply_list;
        }
    }

    /** A reply under a comment; rrid is the reply it answers (0 = the comment itself). */
    public static class ForumCommentReplyBean {
        private int rid;
        private int rrid;
        private int uid;
        private String nickname;
        private String rnickname;
        private String message;

        public int getRid() {
            return rid;
        }

        public int getRrid() {
            return rrid;
        }

        public int getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getRnickname() {
            return rnickname;
        }

        public String getMessage() {
            return message;
        }
    }

    /** The game a post presents; game_size is in MB. */
    public static class GameInfo {
        /**
         * All fields are text, game_size included, so a size must be parsed before any arithmetic.
         */
        private String game_name;
        private String game_desc;
        private String game_size;
        private String game_ico_remote;
        private List<GameTagInfo> game_tag_info;

        public String getGame_name() {
            return game_name;
        }

        public String getGame_desc() {
            return game_desc;
        }

        public String getGame_size() {
            return game_size;
        }

        public String getGame_ico_remote() {
            return game_ico_remote;
        }

        public List<GameTagInfo> getGame_tag_info() {
            return game_tag_info;
        }

        /** A label of the game, in the same shape as a post's label. */
        public static class GameTagInfo extends ForumPostsBean.TagInfo {
        }
    }

    public static class ForumProfilePostUserInfoBean {
        /**
         * unread_message is a count with no setter; it only changes when a new bean is read.
         */
        private int unread_message;

        public int getUnread_message() {
            return unread_message;
        }
    }

    /** A message to the signed-in user: someone commented on or replied under one of his posts. */
    public static class ForumMessageBean {
        private int comment_pid;
        private String subject;
        private String nickname;
        private String message;
        private long add_time;
        /**
         * is_read has no setter, so a message's read state changes only through a new bean.
         */
        private boolean is_read;

        public int getComment_pid() {
            return comment_pid;
        }

        public String getSubject() {
            return subject;
        }

        public String getNickname() {
            return nickname;
        }

        public String getMessage() {
            return message;
        }

        public long getAdd_time() {
            return add_time;
        }

        public boolean is_read() {
            return is_read;
        }
    }

    public static class ForumExtBean {
    }

    public static class ForumTopicBean {
    }

    public static class ForumWelcomeAdItemBean {
    }
}
