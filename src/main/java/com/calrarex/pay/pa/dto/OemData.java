/*
 * Wraps each gift call's answer as a BaseData subclass that adds a typed user_info, so every
 * answer is checked the same way, through is_success, before its user_info is read. The user_info
 * types reuse OemBean classes, and the gift detail answer puts an OemDetailBean there directly.
 */
package com.calrarex.pay.pa.dto;

import java.util.List;

/**
 * The "data" payloads of the gift server's answers (see {@link OemResponse}): is_success "true"
 * or "false", error_msg on failure, and user_info holding the result.
 */
public class OemData {

    public static class BaseData {
        /**
         * A String, not a boolean. Test it with "true".equals(getIs_success()), which gives false
         * for null, for "false" and for any other text, instead of parsing it.
         */
        private String is_success;
        private String error_msg;

        public String getIs_success() {
            return is_success;
        }

        public String getError_msg() {
            return error_msg;
        }
    }

    public static class OemGetOmeByGameIdData extends BaseData {
        private OemGetOmeByGameIdUserInfoData user_info;

        public OemGetOmeByGameIdUserInfoData getUser_info() {
            return user_info;
        }
    }

    /** The game's gifts and the game header. */
    public static class OemGetOmeByGameIdUserInfoData {
        private List<OemBean.OemOemBean> oem_arr;
        private OemBean.OemGameBean game_arr;

        public List<OemBean.OemOemBean> getOem_arr() {
            return oem_arr;
        }

        public OemBean.OemGameBean getGame_arr() {
            return game_arr;
        }
    }

    public static class OemMyOemListData extends BaseData {
        private OemMyOemListUserInfoData user_info;

        public OemMyOemListUserInfoData getUser_info() {
            return user_info;
        }
    }

    /** The user's claimed codes and the game header. */
    public static class OemMyOemListUserInfoData {
        private List<OemBean.OemOemBean> my_oem_list;
        private OemBean.OemGameBean game_arr;

        public List<OemBean.OemOemBean> getMy_oem_list() {
            return my_oem_list;
        }

        public OemBean.OemGameBean getGame_arr() {
            return game_arr;
        }
    }

    /**
     * Adds nothing to BaseData, so a delete answer tells only whether it succeeded and the error
     * message.
     */
    public static class OemDelCdkData extends BaseData {
    }

    public static class OemReceiveCdkData extends BaseData {
        private OemReceiveCdkUserInfoData user_info;

        public OemReceiveCdkUserInfoData getUser_info() {
            return user_info;
        }
    }

    /** The claimed code and the codes left of the gift. */
    public static class OemReceiveCdkUserInfoData {
        private String cdk_code;
        /**
         * Named surplusCount like OemDetailBean's field, so it can go straight into
         * setSurplusCount, whereas OemOemBean calls it surplus_amount.
         */
        private String surplusCount;

        public String getCdk_code() {
            return cdk_code;
        }

        public String getSurplusCount() {
            return surplusCount;
        }
    }

    public static class OemGetOemDetailData extends BaseData {
        /**
         * Unlike the other answers, user_info here is the bean itself rather than a wrapper
         * holding lists.
         */
        private OemBean.OemDetailBean user_info;

        public OemBean.OemDetailBean getUser_info() {
            return user_info;
        }
    }
}
