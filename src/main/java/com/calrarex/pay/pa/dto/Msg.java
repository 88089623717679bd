/*
 * Reader model for a user's message summary. Every field, counts included, is a String, so
 * unread_count needs parsing before arithmetic, and a missing key leaves null.
 */
package com.calrarex.pay.pa.dto;

/** Site messages of a user: unread count and the latest message; is_test "2" marks a forced one. */
public class Msg {
    private String unread_count;
    private Message message;

    public String getUnread_count() {
        return unread_count;
    }

    public Message getMessage() {
        return message;
    }

    public static class Message {
        private String id;
        private String title;
        /**
         * Text flag, so compare it with "2".equals(is_test), which also handles a null value.
         */
        private String is_test;
        private String rich_text;
        private String url;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getIs_test() {
            return is_test;
        }

        public String getRich_text() {
            return rich_text;
        }

        public String getUrl() {
            return url;
        }
    }
}
