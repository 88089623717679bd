/*
 * Turns the arguments of community write calls into maps of text values. Each bean is filled once,
 * through its constructor or setters, and getParams builds a fresh HashMap from the fields on
 * every call, writing ints as decimal text. The submit bean builds no map; it only carries the
 * forum and the help flag to the write-post screen.
 */
package com.calrarex.pay.pa.dto;

import java.io.Serializable;
import java.util.HashMap;

/** Form parameters of the community server's POST calls (see RpcForumClient). */
public class ForumRequestBean {

    /** forum/follow: toggles the user's follow of the forum. */
    public static class ForumFollowRequestBean {
        private int fid;
        private int uid;
        private String token;
        private String device_id;

        /**
         * Values are stored as given and nothing checks them, so a null token or device_id goes
         * into the map as a null value.
         */
        public ForumFollowRequestBean(int fid, int uid, String token, String device_id) {
            this.fid = fid;
            this.uid = uid;
            this.token = token;
            this.device_id = device_id;
        }

        public HashMap<String, String> getParams() {
            HashMap<String, String> args = new HashMap<String, String>();
            args.put("fid", "" + fid);
            args.put("uid", "" + uid);
            args.put("token", token);
            args.put("device_id", device_id);
            return args;
        }
    }

    /** posts/praise: toggles the user's praise of the post. */
    public static class ForumPostsPraiseRequestBean {
        private int pid;
        private int uid;
        private String token;
        private String device_id;

        /**
         * device_id is not taken here, so until setDevice_id runs, getParams puts null under
         * device_id.
         */
        public ForumPostsPraiseRequestBean(int pid, int uid, String token) {
            this.pid = pid;
            this.uid = uid;
            this.token = token;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public HashMap<String, String> getParams() {
            HashMap<String, String> args = new HashMap<String, String>();
            // "" + pid turns the int into its decimal text; for example, pid 42 gives "42".
            args.put("pid", "" + pid);
            args.put("uid", "" + uid);
            args.put("token", token);
            args.put("device_id", device_id);
            return args;
        }
    }

    /** What the write-post screen is opened for: the forum, and help 1 for a help request. */
    public static class ForumPostsSubmitRequestBean implements Serializable {
        /**
         * Serializable, so the bean can be passed whole through Java serialization. Both fields
         * are primitives that default to 0, and for help 0 means not a help request.
         */
        private int fid;
        private int help;

        public int getFid() {
            return fid;
        }

        public void setFid(int fid) {
            this.fid = fid;
        }

        public int getHelp() {
            return help;
        }

        public void setHelp(int help) {
            this.help = help;
        }
    }
}
