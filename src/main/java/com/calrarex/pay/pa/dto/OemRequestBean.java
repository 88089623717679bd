/*
 * Builds the form parameters of gift calls in layers. BaseRequestBean puts in the user, device and
 * app key, and each subclass calls super.getParams and adds its own keys to that same map. Classes
 * with nothing to add only give a call its own type. Each getParams call makes a fresh map, so
 * values set after one call show up in the next.
 */
package com.calrarex.pay.pa.dto;

import java.util.HashMap;
import java.util.Map;

/** Form parameters of the gift server's calls (see RpcOemClient). */
public class OemRequestBean {

    /** The signed-in user ("0" and "" when signed out), the device and the game's app key. */
    public static class BaseRequestBean {
        /**
         * Strings throughout, and a setter never called leaves null, which getParams puts into the
         * map as a null value.
         */
        private String uid;
        private String token;
        private String imei;
        private String app_key;

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public void setApp_key(String app_key) {
            this.app_key = app_key;
        }

        public Map<String, String> getParams() {
            Map<String, String> args = new HashMap<String, String>();
            args.put("uid", uid);
            args.put("token", token);
            args.put("imei", imei);
            args.put("app_key", app_key);
            return args;
        }
    }

    /** Gifts of the game: count gifts after the gift max_id ("" = from the start). */
    public static class GetOemByGameIdRequestBean extends BaseRequestBean {
        /**
         * The only int field here. getParams writes it as decimal text, so 7 becomes "7", and it
         * is 0 when never set.
         */
        private int ad_id;
        /**
         * For the next page, pass the id of the last gift already loaded; "" starts over.
         */
        private String max_id;
        /**
         * Text, sent as given, and nothing here checks that it is a number.
         */
        private String count;

        public void setAd_id(int ad_id) {
            this.ad_id = ad_id;
        }

        public void setMax_id(String max_id) {
            this.max_id = max_id;
        }

        public void setCount(String count) {
            this.count = count;
        }

        @Override
        public Map<String, String> getParams() {
            // Reuses the base map, so uid, token, imei and app_key are already in it. The keys
            // added here differ from those, so none of them is overwritten.
            Map<String, String> args = super.getParams();
            args.put("ad_id", "" + ad_id);
            args.put("max_id", max_id);
            args.put("count", count);
            return args;
        }
    }

    /** The user's gift box (the codes he claimed). */
    public static class MyOemListRequestBean extends BaseRequestBean {
    }

    /** Deletes the claimed code with the cdk id. */
    public static class DelCdkRequestBean extends BaseRequestBean {
        /**
         * The claimed code's cdk id, as OemOemBean.getCdk_id returns it, not the gift's oem id.
         */
        private String id;

        public void setId(String id) {
            this.id = id;
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> args = super.getParams();
            args.put("id", id);
            return args;
        }
    }

    /** A call about the gift oem_id. */
    public static class OemIdRequestBean extends BaseRequestBean {
        private String oem_id;

        public void setOem_id(String oem_id) {
            this.oem_id = oem_id;
        }

        @Override
        public Map<String, String> getParams() {
            // Adds only oem_id, so the claim and detail subclasses send identical parameters and
            // differ only in type.
            Map<String, String> args = super.getParams();
            args.put("oem_id", oem_id);
            return args;
        }
    }

    /** Claims a code of the gift. */
    public static class ReceiveCdkRequestBean extends OemIdRequestBean {
    }

    /** Detail of the gift. */
    public static class GetOemDetailRequestBean extends OemIdRequestBean {
    }
}
