/*
 * Models the gift data the gift server sends. OemOemBean is an entry in a gift list or a user's
 * gift box, OemDetailBean is one gift's full detail, and OemGameBean is the game header shown with
 * either list. OemData wraps them as user_info payloads. Almost every value, counts and times
 * included, is a String, so callers parse them and must expect null or non-numeric text. Only a
 * few setters exist; everything else is fixed by the JSON.
 */
package com.calrarex.pay.pa.dto;

/**
 * Gift packs (oem) of the game and the codes (cdk) users claim from them. oem_type: "1" code,
 * "2" new player, "3" exclusive, "4" coin exchange, "5" companion-app gift. Field names are the
 * JSON keys.
 */
public class OemBean {

    /**
     * A gift in the list, or a claimed code in the gift box (then cdk_id, cdk_code and expire are
     * set). oem_end_time is epoch milliseconds as text.
     */
    public static class OemOemBean {
        /**
         * Camel-case key, unlike oem_type and the rest, and named id in OemDetailBean, so the same
         * gift is keyed differently in the two answers.
         */
        private String oemId;
        private String oem_type;
        private String oem_icon;
        private String oem_name;
        private String oem_title;
        /**
         * Primitive, so a missing key reads as false, meaning not yet claimed.
         */
        private boolean receive;
        /**
         * The number of codes left, as text. OemDetailBean and the claim answer in OemData call
         * the same count surplusCount, so copying a claim result back means moving surplusCount
         * into this field. Integer.parseInt on this value throws NumberFormatException for null or
         * non-numeric text.
         */
        private String surplus_amount;
        private String land_page_url;
        private String cdk_id;
        private String cdk_code;
        /**
         * Primitive, so a gift-box entry without the key reads as not expired.
         */
        private boolean expire;
        /**
         * Parse it with Long.parseLong before comparing it with System.currentTimeMillis(), which
         * uses the same unit. The field of the same name in OemDetailBean holds a display date
         * instead, so the two are not interchangeable.
         */
        private String oem_end_time;

        public String getOemId() {
            return oemId;
        }

        public String getOem_type() {
            return oem_type;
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

        public boolean isReceive() {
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

        public String getCdk_id() {
            return cdk_id;
        }

        public String getCdk_code() {
            return cdk_code;
        }

        public void setCdk_code(String cdk_code) {
            this.cdk_code = cdk_code;
        }

        public boolean isExpire() {
            return expire;
        }

        public String getOem_end_time() {
            return oem_end_time;
        }
    }

    /**
     * A gift's detail; also the JSON handed to and back from the detail screen. oem_end_time is a
     * date to show; my_oem is the number of codes the user holds; papa_money_num the coin price.
     */
    public static class OemDetailBean {
        /**
         * A plain id here, where OemOemBean uses oemId for the gift. setId is the only way to set
         * it other than through the JSON.
         */
        private String id;
        private String oem_type;
        private String oem_name;
        private String oem_icon;
        private String oem_content;
        private String oem_use_method;
        private String oem_end_time;
        private String url;
        private boolean receive;
        private String cdk_code;
        /**
         * The same count that OemOemBean names surplus_amount. This key matches the claim answer's
         * surplusCount, so that value can be copied across unchanged.
         */
        private String surplusCount;
        /**
         * A count as text, so parse it before adding to it, and expect null when the key is
         * absent.
         */
        private String my_oem;
        private String papa_money_num;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getOem_type() {
            return oem_type;
        }

        public String getOem_name() {
            return oem_name;
        }

        public String getOem_icon() {
            return oem_icon;
        }

        public String getOem_content() {
            return oem_content;
        }

        public String getOem_use_method() {
            return oem_use_method;
        }

        public String getOem_end_time() {
            return oem_end_time;
        }

        public String getUrl() {
            return url;
        }

        public boolean isReceive() {
            return receive;
        }

        public void setReceive(boolean receive) {
            this.receive = receive;
        }

        public String getCdk_code() {
            return cdk_code;
        }

        public void setCdk_code(String cdk_code) {
            this.cdk_code = cdk_code;
        }

        public String getSurplusCount() {
            return surplusCount;
        }

        public void setSurplusCount(String surplusCount) {
            this.surplusCount = surplusCount;
        }

        public String getMy_oem() {
            return my_oem;
        }

        public void setMy_oem(String my_oem) {
            this.my_oem = my_oem;
        }

        public String getPapa_money_num() {
            return papa_money_num;
        }
    }

    /** The game header: icon, name, gift counts and the user's code count. */
    public static class OemGameBean {
        private String game_icon;
        private String game_name;
        /**
         * Counts are text, so parse them before comparing; for example, "12" gives 12 with
         * Integer.parseInt.
         */
        private String oem_count;
        private String new_add_oem_count;
        /**
         * Camel-case key, unlike the other header fields. It is the only header field with a
         * setter, so it is the one value a caller can change without a new answer.
         */
        private String myGiftCount;

        public String getGame_icon() {
            return game_icon;
        }

        public String getGame_name() {
            return game_name;
        }

        public String getOem_count() {
            return oem_count;
        }

        public String getNew_add_oem_count() {
            return new_add_oem_count;
        }

        public String getMyGiftCount() {
            return myGiftCount;
        }

        public void setMyGiftCount(String myGiftCount) {
            this.myGiftCount = myGiftCount;
        }
    }
}
