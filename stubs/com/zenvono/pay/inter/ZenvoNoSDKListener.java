/*
 * Stand-in for the vendor SDK's listener (com.zenvono.pay), which no registry serves:
 * the callbacks that the app overrides.
 */
package com.zenvono.pay.inter;

public interface ZenvoNoSDKListener {
    void onInitSuccess();

    void onInitFailure(String errorMsg);

    void onLoginSuccess(String openId, String token);

    void onLoginFailure(String errorMsg);

    void onLoginCancel();

    void onChangeUser();

    void onLogout();

    void onPreventWallowQuery(String msg);

    void onRealNameRegister(String msg);

    void onPaySuccess(String payInfo);

    void onPayFailure(String payInfo);

    void onPayCancel();

    void onPayUnderway(String payInfo);
}
