/*
 * Stores the SDK's pid and rid in static fields once init has run, and builds from them the JSON
 * strings handed to the web page. getUserJson adds the current openId and token, while getInitData
 * sends only pid and rid. Before init, pid and rid are null, and JSONObject.put with a null value
 * stores nothing, so those keys are then absent.
 */
package com.syvotor.app;

import com.zenvono.pay.ZenvoNoSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把SDK的数据整理成H5页面所需的json
 */
public class H5BridgeProxy {
    private static final String RID = "rid";
    private static String pid;
    private static String rid;

    /**
     * SDK初始化成功后读取pid和rid
     */
    public static void init() {
        pid = ZenvoNoSDK.getPid();
        rid = ZenvoNoSDK.getRid();
    }

    public static String getPid() {
        return pid;
    }

    public static String getRid() {
        return rid;
    }

    /**
     * 当前登录用户的openId、token以及pid、rid
     */
    public static String getUserJson() {
        return toJson(ZenvoNoSDK.getOpenId(), ZenvoNoSDK.getToken());
    }

    public static String getInitData() {
        return toJson(null, null);
    }

    private static String toJson(String openId, String token) {
        JSONObject jo = new JSONObject();
        try {
            jo.put(MainActivity.PID, pid);
            jo.put(RID, rid);
            // With a null openId, the token is left out as well, even if it is set.
            if (openId != null) {
                jo.put("openId", openId);
                jo.put("token", token);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }
}
