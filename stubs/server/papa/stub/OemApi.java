// Stand-in of the gift (oem / cdk code) back end: answers RpcOemClient's calls from in-memory state
// seeded from seed.json. Answers are {"error": 0 | 701, "data": {"is_success": "true"|"false", "error_msg", "user_info"}}.
package papa.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OemApi {
    private static final String P = "/oem/";
    private static final long DAY = 24L * 3600 * 1000;

    static class Gift {
        String oemId, oem_type, oem_name, oem_title, oem_icon, oem_content, oem_use_method, url, land_page_url, papa_money_num;
        int end_days, added_days;
        List<String> codes = new ArrayList<String>();
    }

    static class Claim {
        int uid;
        String cdk_id, cdk_code;
        Gift gift;
    }

    static class Seed {
        JsonObject game;
        List<Gift> gifts;
    }

    private final AccountApi accounts;
    private final Gson gson = new Gson();
    private final Seed seed;
    private final long start = System.currentTimeMillis();
    private final List<Claim> claims = new ArrayList<Claim>();
    private final Set<String> claimedOnce = new HashSet<String>();
    private final Set<Integer> holders = new HashSet<Integer>();
    private int lastCdkId;

    public OemApi(AccountApi accounts) {
        this.accounts = accounts;
        seed = ForumApi.load(ForumApi.SEED, Seed.class);
    }

    private String answer(int error, String failure, JsonElement userInfo) {
        JsonObject data = new JsonObject();
        data.addProperty("is_success", failure == null ? "true" : "false");
        data.addProperty("error_msg", failure == null ? "" : failure);
        data.add("user_info", userInfo);
        JsonObject ret = new JsonObject();
        ret.addProperty("error", error);
        ret.add("data", data);
        return gson.toJson(ret);
    }

    public synchronized String handle(String path, Map<String, String> params) {
        if (path == null || !path.startsWith(P)) {
            return null;
        }
        int me = ForumApi.signedUid(accounts, params);
        String action = path.substring(P.length());
        if (action.equals("get_oem_by_game_id")) {
            JsonObject info = new JsonObject();
            info.add("oem_arr", giftRows(me, ForumApi.text(params, "max_id"), ForumApi.num(params, "count"), "oemId"));
            info.add("game_arr", game(me));
            return answer(ForumApi.OK, null, info);
        } else if (action.equals("oem_detail")) {
            Gift gift = gift(params.get("oem_id"));
            return gift == null ? answer(ForumApi.FAILED, "礼包不存在", null) : answer(ForumApi.OK, null, detail(gift, me));
        } else if (!Arrays.asList("my_oem_list", "del_cdk", "receive_cdk").contains(action)) {
            return null;
        } else if (me == 0) {
            return answer(ForumApi.LOGIN_INVALID, "登录已失效，请重新登录", null);
        } else if (action.equals("my_oem_list")) {
            JsonArray rows = new JsonArray();
            for (Claim claim : mine(me)) {
                JsonObject row = row(claim.gift, me, "oemId");
                row.addProperty("cdk_id", claim.cdk_id);
                row.addProperty("expire", ended(claim.gift));
                rows.add(row);
            }
            JsonObject info = new JsonObject();
            info.add("my_oem_list", rows);
            info.add("game_arr", game(me));
            return answer(ForumApi.OK, null, info);
        } else if (action.equals("del_cdk")) {
            for (Claim claim : mine(me)) {
                if (claim.cdk_id.equals(params.get("id"))) {
                    claims.remove(claim);
                    return answer(ForumApi.OK, null, null);
                }
            }
            return answer(ForumApi.FAILED, "礼包不存在", null);
        }
        return receive(gift(params.get("oem_id")), me);
    }

    /** Claims a code: once per user and gift, while the gift runs and has codes left. */
    private String receive(Gift gift, int me) {
        String failure = gift == null ? "礼包不存在"
                : claimedOnce.contains(me + "/" + gift.oemId) ? "您已经领取过该礼包"
                : ended(gift) ? "礼包已过期"
                : gift.codes.isEmpty() ? "礼包已被领完" : null;
        if (failure != null) {
            return answer(ForumApi.FAILED, failure, null);
        }
        Claim claim = hold(me, gift, gift.codes.remove(0));
        claimedOnce.add(me + "/" + gift.oemId);
        JsonObject info = new JsonObject();
        info.addProperty("cdk_code", claim.cdk_code);
        info.addProperty("surplusCount", "" + gift.codes.size());
        return answer(ForumApi.OK, null, info);
    }

    private Claim hold(int me, Gift gift, String code) {
        Claim claim = new Claim();
        claim.uid = me;
        claim.gift = gift;
        claim.cdk_id = "" + ++lastCdkId;
        claim.cdk_code = code;
        claims.add(claim);
        return claim;
    }

    private Gift gift(String oemId) {
        for (Gift gift : seed.gifts) {
            if (gift.oemId.equals(oemId)) {
                return gift;
            }
        }
        return null;
    }

    private long endTime(Gift gift) {
        return start + gift.end_days * DAY;
    }

    private boolean ended(Gift gift) {
        return endTime(gift) < System.currentTimeMillis();
    }

    /** The user's codes, newest first; an account seen for the first time already holds a code of each ended gift. */
    private List<Claim> mine(int me) {
        if (me != 0 && holders.add(me)) {
            for (Gift gift : seed.gifts) {
                if (ended(gift)) {
                    hold(me, gift, String.format("CDK%s-%04d", gift.oemId, me));
                }
            }
        }
        List<Claim> ret = new ArrayList<Claim>();
        for (Claim claim : claims) {
            if (claim.uid == me) {
                ret.add(0, claim);
            }
        }
        return ret;
    }

    private Claim claim(Gift gift, int me) {
        for (Claim claim : mine(me)) {
            if (claim.gift == gift) {
                return claim;
            }
        }
        return null;
    }

    /** A gift as a list row for the user; the gift id under idKey (oemId here, id in the forum's gift tab). */
    private JsonObject row(Gift gift, int me, String idKey) {
        Claim claim = claim(gift, me);
        JsonObject row = new JsonObject();
        row.addProperty(idKey, gift.oemId);
        row.addProperty("oem_type", gift.oem_type);
        row.addProperty("oem_icon", gift.oem_icon);
        row.addProperty("oem_name", gift.oem_name);
        row.addProperty("oem_title", gift.oem_title);
        row.addProperty("receive", claim != null);
        row.addProperty("cdk_code", claim == null ? "" : claim.cdk_code);
        row.addProperty("surplus_amount", "" + gift.codes.size());
        row.addProperty("land_page_url", gift.land_page_url);
        row.addProperty("oem_end_time", "" + endTime(gift));
        return row;
    }

    /** Up to count gifts (all when count is 0) after the gift maxId ("" = from the first). */
    synchronized JsonArray giftRows(int me, String maxId, int count, String idKey) {
        JsonArray rows = new JsonArray();
        boolean after = maxId == null || maxId.isEmpty();
        for (Gift gift : seed.gifts) {
            if (after && (count <= 0 || rows.size() < count)) {
                rows.add(row(gift, me, idKey));
            }
            after = after || gift.oemId.equals(maxId);
        }
        return rows;
    }

    private JsonObject game(int me) {
        int added = 0;
        for (Gift gift : seed.gifts) {
            added += gift.added_days < 7 ? 1 : 0;
        }
        JsonObject game = seed.game.deepCopy();
        game.addProperty("oem_count", "" + seed.gifts.size());
        game.addProperty("new_add_oem_count", "" + added);
        game.addProperty("myGiftCount", "" + mine(me).size());
        return game;
    }

    private JsonObject detail(Gift gift, int me) {
        Claim claim = claim(gift, me);
        JsonObject detail = new JsonObject();
        detail.addProperty("id", gift.oemId);
        detail.addProperty("oem_type", gift.oem_type);
        detail.addProperty("oem_name", gift.oem_name);
        detail.addProperty("oem_icon", gift.oem_icon);
        detail.addProperty("oem_content", gift.oem_content);
        detail.addProperty("oem_use_method", gift.oem_use_method);
        detail.addProperty("oem_end_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date(endTime(gift))));
        detail.addProperty("url", gift.url == null ? gift.land_page_url : gift.url);
        detail.addProperty("receive", claim != null);
        detail.addProperty("cdk_code", claim == null ? "" : claim.cdk_code);
        detail.addProperty("surplusCount", "" + gift.codes.size());
        detail.addProperty("my_oem", "" + mine(me).size());
        detail.addProperty("papa_money_num", gift.papa_money_num == null ? "0" : gift.papa_money_num);
        return detail;
    }
}
