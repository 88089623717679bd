/*
 * Lists a game's gifts, the user's saved codes and a gift's details, and claims or deletes a code.
 * Every method runs on the caller's thread and passes the args unchanged to
 * RpcForumClient.doPostRequest. It then parses the returned text with a TypeToken for its OemData
 * class. Nothing is signed or added here, so callers build the full map, and a null result stands
 * for no answer or an unreadable one.
 */
package com.calrarex.pay.pa.http;

import com.google.gson.reflect.TypeToken;
import com.calrarex.pay.core.JsonMapper;
import com.calrarex.pay.core.StringUtils;
import com.calrarex.pay.pa.dto.OemData;
import com.calrarex.pay.pa.dto.OemResponse;

import java.lang.reflect.Type;
import java.util.Map;

/** Gift (oem) and gift code (cdk) calls, posted to the community server like RpcForumClient's. */
public class RpcOemClient {

    //礼包列表
    public OemResponse<OemData.OemGetOmeByGameIdData> getOmeByGameId(Map<String, String> args) {
        // Each method builds its TypeToken per call; the anonymous subclass keeps the OemData
        // inner type for the parser.
        return post("/oem/get_oem_by_game_id", args, new TypeToken<OemResponse<OemData.OemGetOmeByGameIdData>>() {
        }.getType());
    }

    //存号箱
    public OemResponse<OemData.OemMyOemListData> myOemList(Map<String, String> args) {
        return post("/oem/my_oem_list", args, new TypeToken<OemResponse<OemData.OemMyOemListData>>() {
        }.getType());
    }

    //删除礼包
    public OemResponse<OemData.OemDelCdkData> delCdk(Map<String, String> args) {
        return post("/oem/del_cdk", args, new TypeToken<OemResponse<OemData.OemDelCdkData>>() {
        }.getType());
    }

    //领号
    public OemResponse<OemData.OemReceiveCdkData> receiveCdk(Map<String, String> args) {
        return post("/oem/receive_cdk", args, new TypeToken<OemResponse<OemData.OemReceiveCdkData>>() {
        }.getType());
    }

    //礼包详情
    public OemResponse<OemData.OemGetOemDetailData> getOemDetail(Map<String, String> args) {
        return post("/oem/oem_detail", args, new TypeToken<OemResponse<OemData.OemGetOemDetailData>>() {
        }.getType());
    }

    // Null when there is no answer or it is not the expected JSON
    private <T> OemResponse<T> post(String action, Map<String, String> args, Type type) {
        OemResponse<T> ret = null;
        // Returns the answer as text on this same thread, unlike RPCClient, which posts on worker
        // threads and answers through callbacks.
        String response = RpcForumClient.doPostRequest(action, args);
        try {
            // Only an answer that StringUtils.isNotEmpty accepts is parsed; otherwise null is
            // returned without trying.
            if (StringUtils.isNotEmpty(response)) {
                ret = JsonMapper.getInstance().fromJson(response, type);
            }
        } catch (Exception e) {
            // A parse failure is only printed and null is still returned, so callers cannot tell a
            // bad answer from no answer.
            e.printStackTrace();
        }
        return ret;
    }
}
