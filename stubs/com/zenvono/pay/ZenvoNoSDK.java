/*
 * Stand-in for the vendor's login and payment SDK (com.zenvono.pay), which no registry serves and which is not
 * rebuilt here. It lets the app run: it reads the app's pid and rid from the manifest's meta-data, signs a guest
 * in with a fresh openId and token, and answers every payment unpaid (only a test's own call to setAnswerPaid
 * makes it answer paid). Its answers come on the main thread.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.inter.RoleType;
import com.zenvono.pay.inter.ZenvoNoSDKListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class ZenvoNoSDK {
    private static final String TAG = "ZenvoNoSDK";
    private static ZenvoNoSDKListener listener;
    private static String pid;
    private static String rid;
    private static String openId;
    private static String token;
    private static boolean answerPaid;

    public static void sdkInit(Activity activity, ZenvoNoSDKListener sdkListener) {
        listener = sdkListener;
        Bundle meta = null;
        try {
            meta = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no application info", e);
        }
        pid = setting(meta, "pid");
        rid = setting(meta, "rid");
        final String missing = pid == null ? "pid" : rid == null ? "rid" : null;
        answer(() -> {
            if (missing != null) {
                sdkListener.onInitFailure("missing meta-data " + missing);
            } else {
                sdkListener.onInitSuccess();
            }
        });
    }

    private static void answer(Runnable call) {
        new Handler(Looper.getMainLooper()).post(call);
    }

    private static String setting(Bundle meta, String key) {
        Object value = meta == null ? null : meta.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public static String getPid() {
        return pid;
    }

    public static String getRid() {
        return rid;
    }

    public static String getOpenId() {
        return openId;
    }

    public static String getToken() {
        return token;
    }

    public static boolean isLogin() {
        return openId != null;
    }

    /** Signs a guest in. */
    public static void login(Activity activity) {
        final String id = "guest_" + UUID.randomUUID().toString().replace("-", "");
        final String newToken = UUID.randomUUID().toString();
        openId = id;
        token = newToken;
        answer(() -> listener.onLoginSuccess(id, newToken));
    }

    public static void logout(Activity activity) {
        openId = null;
        token = null;
        answer(() -> listener.onLogout());
    }

    public static void changeAccount(Activity activity) {
        openId = null;
        token = null;
        answer(() -> listener.onChangeUser());
    }

    /** Tests only: whether pay answers paid. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public static void pay(Activity activity, OrderInfo info, String notifyUrl) {
        final String payInfo;
        try {
            payInfo = new JSONObject().put("orderId", info.getOrderId()).put("amount", info.getAmount()).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Log.i(TAG, "pay " + payInfo + " notifyUrl:" + notifyUrl);
        final boolean paid = answerPaid;
        answer(() -> {
            if (paid) {
                listener.onPaySuccess(payInfo);
            } else {
                listener.onPayFailure(payInfo);
            }
        });
    }

    public static void setRoleData(Activity activity, RoleType type, String roleId, String roleName, int roleLevel,
                                   String zoneId, String zoneName) {
        Log.i(TAG, "setRoleData " + type + " roleId:" + roleId + ",roleName:" + roleName + ",roleLevel:" + roleLevel
                + ",zoneId:" + zoneId + ",zoneName:" + zoneName);
    }
}
