/*
 * Hosts an H5 game in a WebView and connects it to a native SDK for init, login, account change,
 * payment and role reporting. onCreate builds the views, checks the network and configures the
 * WebView, then initializes the SDK; on init success the game URL is built from the bridge's pid
 * and rid and loaded. SDK callbacks push results into the page by loading javascript: URLs, and
 * the page calls back through JsInterface, where several methods post their work onto the handler.
 * Login delivery is coordinated by webLoginCount, hasReloadGame and delayLoginCallback, so the
 * login result reaches the page only once the page has asked for it.
 */
package com.syvotor.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvono.cqxt.h5.R;
import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.inter.RoleType;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {
    public static final String TAG = "GameActivity";
    private static final String JS_INTERFACE_NAME = "zenvono_sdk";
    /**
     * Condition codes for setCondition; it only compares them for equality, so the three values
     * just need to differ.
     */
    public static final int LOADING_CONDITION = 2;
    public static final int ERROR_CONDITION = 1;
    public static final int SUCCEED_CONDITION = 3;
    /**
     * Milliseconds to wait after onPageFinished before switching to the succeeded state, giving
     * onReceivedError time to set isPageError first.
     */
    public static final int DELAYED_TIME = 1000;
    /**
     * Message.what code that the handler turns into an SDK account change.
     */
    public static final int CHANGE_USER = 1001;
    public static final String PID = "pid";
    TouchableWebView mWebView;
    ACache mACache;
    private RelativeLayout mRlError;
    private ImageView iv_splash;
    private LinearLayout ll_loading;
    private TextView mTvError;
    /**
     * JSON keys used by getJsCallback.
     */
    private final String CALLBACK = "callback";
    private final String MSG = "msg";
    private boolean isTest = true;
    /**
     * Set by onReceivedError and cleared in onPageStarted; the delayed success step reads it so an
     * error during a load keeps the error view up.
     */
    private boolean isPageError = false;
    private ProgressBar pb;

    /**
     * 截长图model
     */
    private GlobalScreenShot mScreenshot;
    /**
     * Created when the activity is constructed, so it is bound to that thread's looper and
     * everything posted to it runs on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHANGE_USER:
                    ZenvoNoSDK.changeAccount(MainActivity.this);
                    LogUtil.e(TAG, "切换账号进行重新登录");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 标识用户是否为第一次调用登陆界面
     */
    private int webLoginCount;

    /**
     * 是否重新加载游戏
     */
    private boolean hasReloadGame;

    /**
     * Static, so its value survives across instances of this activity in the same process.
     */
    private static boolean isFirst = true;
    /**
     * Pending delivery of the login result to the page. It is run either at once by onLoginSuccess
     * or later by loginNative, and sets itself back to null after running so it is delivered at
     * most once.
     */
    private Runnable delayLoginCallback;
    private String gameUrl;
    /**
     * Last role parsed by setRoleData; roleUpgrade reuses it and does nothing while it is null.
     */
    private UserRole mUserRole;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT this instance finishes at
        // once, without building views or initializing the SDK.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(R.layout.activity_game);
            // Must run first: the network, settings and client steps below all use mWebView and
            // the views it looks up.
            initView();
            //初始化网络
            initNetWork();
            //设置webview
            initWebViewSettings();
            //初始化webview
            initWebClient();
            ZenvoNoSDK.sdkInit(MainActivity.this, new ZenvoNoSDKListener() {
                @Override
                public void onInitSuccess() {
                    // The bridge must be initialized before getPid and getRid are read for the log
                    // and the URL below.
                    H5BridgeProxy.init();
                    LogUtil.e(TAG, "onInitSuccess,pid" + H5BridgeProxy.getPid() + ",rid:" + H5BridgeProxy.getRid());
                    try {
                        // Login starts before the page loads, so the login result may arrive
                        // before or after the page calls loginNative; delayLoginCallback covers
                        // both orders.
                        ZenvoNoSDK.login(MainActivity.this);
                        // The last path segment is pid, a hyphen, then rid; for example pid 12 and
                        // rid 3 give the segment 12-3.
                        gameUrl = "https://h5game.vendor.example/bridge/" + H5BridgeProxy.getPid() + "-" + H5BridgeProxy.getRid();
                        LogUtil.e(TAG, "onInitSuccess,gameUrl:" + gameUrl);
                        mWebView.loadUrl(gameUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onInitFailure(String errorMsg) {
                    try {
                        // Passes the page's callback function a JSON object such as
                        // {"callback":"onInitFailure","msg":"timeout"}, built by getJsCallback.
                        mWebView.loadUrl("javascript:callback(" + getJsCallback("onInitFailure", errorMsg) + ")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoginSuccess(String openId, String token) {
                    try {
                        LogUtil.e(TAG, "onLoginSuccess:用户数据:" + H5BridgeProxy.getUserJson());
                        // 页面尚未请求登录时先保存回调，等页面调用loginNative后再通知
                        delayLoginCallback = new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl("javascript:onLoginSuccess(" + H5BridgeProxy.getUserJson() + ")");
                                delayLoginCallback = null;
                            }
                        };
                        // Delivers now only if the page has already called loginNative and no
                        // reload is pending; otherwise the next loginNative call runs the saved
                        // callback.
                        if (webLoginCount > 0 && !hasReloadGame) {
                            delayLoginCallback.run();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoginFailure(String errorMsg) {

                }

                @Override
                public void onLoginCancel() {
                    LogUtil.e(TAG, "onLoginCancel");
                    onLoginFailure("取消登录");
                }

                @Override
                public void onChangeUser() {
                    // Posted to the handler so the WebView is touched on the UI thread. Reloading
                    // sets hasReloadGame, so the reloaded page's loginNative replays the login
                    // instead of starting a new one.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:onLogout()");
                            reloadGameUrl();
                        }
                    });

                }

                @Override
                public void onLogout() {
                    try {
                        //游戏主动注销H5游戏
                        mWebView.loadUrl("javascript:onLogout()");
                        // Finishing and then killing the process means nothing in the app runs
                        // after this callback.
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPreventWallowQuery(String msg) {
                    try {
                        // msg is spliced in unquoted, so it must already be a valid JavaScript
                        // expression, such as a JSON object.
                        mWebView.loadUrl("javascript:onPreventWallowQuery(" + msg + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRealNameRegister(String msg) {
                    try {
                        mWebView.loadUrl("javascript:onRealNameRegister(" + msg + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPaySuccess(String payInfo) {
                    try {
                        LogUtil.e(TAG, "支付成功回调：" + payInfo);
                        // The URL is the basePS string resource, then payInfo, then a closing
                        // parenthesis. The failure and underway handlers below follow the same
                        // pattern with their own resources.
                        mWebView.loadUrl(getResources().getString(R.string.basePS) + payInfo + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPayFailure(String payInfo) {
                    try {
                        LogUtil.e(TAG, "支付成功失败" + payInfo);
                        mWebView.loadUrl(getResources().getString(R.string.basePF) + payInfo + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPayCancel() {
                    try {
                        LogUtil.e(TAG, "支付取消");
                        // Unlike the other payment results, the cancel resource is loaded whole
                        // with no argument appended.
                        mWebView.loadUrl(getResources().getString(R.string.basePC));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPayUnderway(String payInfo) {
                    try {
                        mWebView.loadUrl(getResources().getString(R.string.basePU) + payInfo + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        mACache = ACache.get(this);
        mWebView = findViewById(R.id.webview);
        String ua = mWebView.getSettings().getUserAgentString();
        // Appends the interface name to the default user agent, so pages can see it in their
        // user-agent string.
        mWebView.getSettings().setUserAgentString(ua + "; " + JS_INTERFACE_NAME);
        iv_splash = findViewById(R.id.iv_splash);
        pb = findViewById(R.id.progressBar_top);
        ll_loading = findViewById(R.id.ll_loading);
        mRlError = findViewById(R.id.rl_error);
        mTvError = findViewById(R.id.tv_error);
        // Tapping the error text goes through onClick to reloadGameUrl.
        mTvError.setOnClickListener(this);
        // While the SDK reports no login, each touch starts a login and is consumed (returns
        // true), so the page never receives it. Once logged in, the listener returns false and the
        // WebView handles touches normally.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isLogin = ZenvoNoSDK.isLogin();
                if (!isLogin) {
                    ZenvoNoSDK.login(MainActivity.this);
                }
                return !isLogin;
            }
        });
    }

    /**
     * 初始化网络
     */
    private void initNetWork() {
        // With no connection, the dialog cannot be cancelled and its only button kills the
        // process. The method returns right after show, so onCreate keeps setting up underneath
        // the dialog.
        if (!isNetworkAvailable(getApplication())) {
            Dialog alertDialog = new AlertDialog.Builder(this).setTitle("警告")
                    .setMessage("网络不可连接,请检查网络后重进游戏!")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }).setCancelable(false).create();
            alertDialog.show();
        }
    }

    /**
     * 初始化WebView
     */
    private void initWebClient() {
        // Exposes JsInterface to page scripts as window.zenvono_sdk; only methods annotated with
        // @JavascriptInterface are reachable.
        mWebView.addJavascriptInterface(new JsInterface(), JS_INTERFACE_NAME);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(TAG, "加载的url----》》" + url);
                // Network URLs on the same host as gameUrl load in this WebView. Anything else,
                // such as another host or a non-http scheme, is handed to ACTION_VIEW. When no app
                // can open it, the exception is swallowed and true is still returned, so the
                // WebView does not try to load it.
                if (URLUtil.isNetworkUrl(url) && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(gameUrl).getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        return true;
                    }
                }
                return false;
            }

            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Waits DELAYED_TIME (1000 ms) before hiding the splash. If an error was reported
                // before then, isPageError keeps the error view showing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFirst) {
                            isFirst = false;
                        }
                        if (!isPageError) {
                            setCondition(SUCCEED_CONDITION);
                        }
                    }
                }, DELAYED_TIME);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtil.e(TAG, "页面加载失败");
                // Set before posting, so a delayed success runnable already queued for this load
                // sees the error.
                isPageError = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setCondition(ERROR_CONDITION);
                    }
                });
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.e(TAG, "页面加载开始:" + url);
                // Called on the UI thread by the WebView, so the views can be changed directly.
                // The error flag is reset for each new load.
                setCondition(LOADING_CONDITION);
                isPageError = false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                // 带版本参数v的资源优先从assets/local/<版本>/中读取
                try {
                    String str = getFileNameFromUrl(url);
                    String version = Uri.parse(url).getQueryParameter("v");
                    if (!TextUtils.isEmpty(version)) {
                        InputStream localIs = getAssets().open("local/" + version + "/" + str);
                        return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)), "UTF-8", localIs);
                    }
                } catch (Exception e) {
                }
                return super.shouldInterceptRequest(view, url);
            }

            // Cuts off the fragment, then the query, then keeps the text after the last slash. For
            // example, a/b/c.png?v=2#top gives c.png, and null or empty input gives "". The checks
            // use > 0, so a '#' or '?' at index 0 is not cut.
            public String getFileNameFromUrl(String url) {
                String filename = "";
                // 如果链接为空直接返回默认值
                if (TextUtils.isEmpty(url)) {
                    return filename;
                }
                // 去掉#后面的内容
                int fragmentIndex = url.lastIndexOf('#');
                if (fragmentIndex > 0) {
                    url = url.substring(0, fragmentIndex);
                }
                // 去掉?后面的内容
                int queryIndex = url.lastIndexOf('?');
                if (queryIndex > 0) {
                    url = url.substring(0, queryIndex);
                }
                // 取最后一个/后面的内容
                int filenameIndex = url.lastIndexOf('/');
                // A URL with no slash is returned whole.
                filename = filenameIndex >= 0 ? url.substring(filenameIndex + 1) : url;
                return filename;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                LogUtil.e(TAG, "当前加载进度10:" + progress);
                // Progress runs from 0 to 100 and is shown directly on the top bar.
                pb.setProgress(progress);
            }
        });
    }

    private void initWebViewSettings() {
        // webview的配置 根据实际需求进行配置
        WebSettings webSetting = mWebView.getSettings();
        // 启用javascript
        webSetting.setJavaScriptEnabled(true);
        // js对window.open的支持
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // 启用localStorage 和 sessionStorage
        webSetting.setDomStorageEnabled(true);
        // 完全支持文件访问
        webSetting.setAllowFileAccess(true);
        // 设置对Viewport和overview mode的支持
        webSetting.setLoadWithOverviewMode(true);
        // 允许webview获取内容
        webSetting.setAllowContentAccess(true);
        // 设置对Layout算法的支持
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 关闭放大缩小的控制
        webSetting.setBuiltInZoomControls(false);
        // 关闭 放大缩小的支持
        webSetting.setSupportZoom(false);
        // 高分辨率自适应
        webSetting.setUseWideViewPort(true);
        // 不支持多窗口
        webSetting.setSupportMultipleWindows(false);
        // 支持定位
        webSetting.setGeolocationEnabled(true);
        // 设置Js能否操作db
        webSetting.setDatabaseEnabled(true);
        webSetting.setAppCacheEnabled(true);
        // The cache mode is chosen once, at setup. Online uses normal caching; offline prefers
        // cached content and falls back to the network.
        if (isNetworkAvailable(this)) {
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // 调试模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is on only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        // 自动播放音乐
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSetting.setMediaPlaybackRequiresUserGesture(false);
        }
    }

    /**
     * 拼装JS代码返回数据
     *
     * @param msg 需要返回的数据多个数据拼接成json串
     */
    private String getJsCallback(String callback, String msg) throws JSONException {
        // Example: ("onInitFailure", "timeout") gives
        // {"callback":"onInitFailure","msg":"timeout"}. A null or empty msg leaves the msg key out
        // entirely.
        JSONObject jo = new JSONObject();
        jo.put(CALLBACK, callback);
        if (!TextUtils.isEmpty(msg)) {
            jo.put(MSG, msg);
        }
        return jo.toString();
    }

    /**
     * 判断网络是否可用
     */
    public boolean isNetworkAvailable(Context con) {
        // Returns true only when there is an active network that reports connected; a missing
        // ConnectivityManager counts as offline.
        ConnectivityManager cm = (ConnectivityManager) con
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netinfo = cm.getActiveNetworkInfo();
            if (netinfo != null && netinfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 展示短 Toast
     */
    public void showShortToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * 展示长 Toast
     */
    public void showToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        // Only the error text is wired to this listener; other view ids do nothing.
        switch (v.getId()) {
            case R.id.tv_error:
                reloadGameUrl();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default finish is not called here. The onLogout callback above is the path that
        // finishes the activity and kills the process.
        ZenvoNoSDK.logout(MainActivity.this);
    }

    /**
     * h5网页js交互对象
     */
    private class JsInterface {

        /**
         * 登陆
         */
        @JavascriptInterface
        public void loginNative() {
            LogUtil.e(TAG, "loginNative");
            // Bridge methods are called off the UI thread, so the login state is read and changed
            // on the handler's thread instead.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // On the first call the count becomes 1, and a login that has already
                    // succeeded is delivered at once. On later calls, the first one after a reload
                    // clears the flag and replays a pending result. If nothing is pending, or
                    // there was no reload, a fresh SDK login is started.
                    if (webLoginCount == 0) {
                        webLoginCount++;
                        if (delayLoginCallback != null) {
                            delayLoginCallback.run();
                        }
                    } else {
                        if (hasReloadGame) {
                            hasReloadGame = false;
                            if (delayLoginCallback != null) {
                                delayLoginCallback.run();
                                return;
                            }
                        }
                        ZenvoNoSDK.login(MainActivity.this);
                    }
                }
            });
        }

        /**
         * 支付
         *
         * @param payJson 支付信息json
         */
        @JavascriptInterface
        public void pay(String payJson) {
            LogUtil.e(TAG, "支付信息:" + payJson);

            try {
                // getString throws when any key is missing; the whole payment is then dropped
                // after the stack trace is printed.
                JSONObject jsonObject = new JSONObject(payJson);
                String orderId = jsonObject.getString("vorder_id");
                String fee = jsonObject.getString("fee");
                String subject = jsonObject.getString("subject");
                String body = jsonObject.getString("body");
                String notifyUrl = jsonObject.getString("notify_url");
                String totalNotifyUrl;
                // The text "null" becomes an empty notify URL; Android's getString also returns
                // that text for a JSON null value.
                if (notifyUrl.equals("null")) {
                    totalNotifyUrl = "";
                } else {
                    totalNotifyUrl = notifyUrl;
                }
                LogUtil.e("pay", "orderId:" + orderId + ",orderAmount:" + fee + ",goodsName:" + subject + ",goodsDesc:" + body + ",notifyUrl:" + notifyUrl);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fee is normalized to two decimals before reaching the SDK, for
                        // example "6" becomes "6.00" and "0.1" becomes "0.10".
                        DecimalFormat df = new DecimalFormat("0.00");
                        double payAmount = Double.parseDouble(fee);
                        OrderInfo info = new OrderInfo(orderId, df.format(payAmount), subject, body);
                        ZenvoNoSDK.pay(MainActivity.this, info, totalNotifyUrl);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * 切换账号
         */
        @JavascriptInterface
        public void changeUser() {
            LogUtil.e("login", "changeUser");
            // Account change and reload run together on the UI thread. The reload sets
            // hasReloadGame, so the new account's login is sent to the reloaded page when it calls
            // loginNative.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ZenvoNoSDK.changeAccount(MainActivity.this);
                    reloadGameUrl();
                }
            });
        }

        @JavascriptInterface
        public void setRoleData(String roleJson) {
            LogUtil.e(TAG, "上报角色信息:" + roleJson);
            try {
                // role_level must be numeric for getInt. Any missing or malformed key skips both
                // storing the role and reporting it.
                JSONObject jsonObject = new JSONObject(roleJson);
                final String roleId = jsonObject.getString("role_id");
                final String roleName = jsonObject.getString("role_name");
                final int roleLevel = jsonObject.getInt("role_level");
                final String zoneId = jsonObject.getString("zone_id");
                final String zoneName = jsonObject.getString("zone_name");
                // Stored before posting, so a later roleUpgrade can reuse these ids and names.
                mUserRole = new UserRole(zoneId, zoneName, roleId, roleName, roleLevel);
                LogUtil.e("setRoleData", "roleId:" + roleId + ",roleName:" + roleName + ",roleLevel:" + roleLevel + ",zoneId:" + zoneId + ",zoneName:" + zoneName);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ZenvoNoSDK.setRoleData(MainActivity.this, RoleType.ROLE_LEVELUP, roleId, roleName, roleLevel, zoneId, zoneName);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "解析角色数据异常");
            }
        }

        @JavascriptInterface
        public void roleUpgrade(final int newLevel, final String newLevelStr) {
            LogUtil.e("setRoleData", "newLevel:" + newLevel + ",newLevelStr:" + newLevelStr);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Calls before any setRoleData are ignored. Only the numeric level is used;
                    // newLevelStr is just logged.
                    if (mUserRole != null) {
                        mUserRole.newLevel = newLevel;
                        ZenvoNoSDK.setRoleData(MainActivity.this, RoleType.ROLE_LEVELUP, mUserRole.roleId, mUserRole.roleName, mUserRole.newLevel, mUserRole.zoneId, mUserRole.zoneName);
                    }
                }
            });
        }

        /**
         * 原生nativeShare 分享截屏
         *
         * @param imageUrl 图片地址
         * @param shareUrl 分享地址
         */
        @JavascriptInterface
        public void nativeShare(final String imageUrl, final String shareUrl) {
        }

        @JavascriptInterface
        public void callApp(final String methodName, final String params) {
            // Looks up a method declared directly on the activity's runtime class that takes one
            // String, requires it to be public and non-static, then invokes it with params on the
            // UI thread. For example, callApp("showToast", "hi") shows a long toast. Inherited or
            // missing methods throw NoSuchMethodException, which is caught and printed.
            LogUtil.e("callApp", "methodName:" + methodName);
            LogUtil.e("callApp", "params:" + params);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e("callApp", "methodName:end");
                    try {
                        Method method = MainActivity.this.getClass().getDeclaredMethod(methodName, String.class);
                        if (method != null && Modifier.isPublic(method.getModifiers())
                                && !Modifier.isStatic(method.getModifiers())) {
                            method.invoke(MainActivity.this, params);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void startService(final String serviceUrl) {
        }

        /**
         * 退出游戏应用
         */
        @JavascriptInterface
        public void quitApp() {
            // Runs directly on the calling thread without posting; killing the process ends the
            // app at once.
            LogUtil.e(TAG, "退出游戏应用");
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        /**
         * QQ登录
         */
        @JavascriptInterface
        public void qqLogin() {

            LogUtil.e(TAG, "QQ登录");
            // Both this and the next method start the same SDK login, called directly on the
            // bridge thread.
            ZenvoNoSDK.login(MainActivity.this);
        }

        /**
         * 微博登录
         */
        @JavascriptInterface
        public void weiboLogin() {
            LogUtil.e(TAG, "微博登录");
            ZenvoNoSDK.login(MainActivity.this);
        }

        /**
         * 初始化回调
         */
        @JavascriptInterface
        public String initData() {
            // The value is returned synchronously to the calling script as a string.
            String initData = H5BridgeProxy.getInitData();
            LogUtil.e(TAG, "initData：" + initData);
            return initData;
        }

        /**
         * 获取token
         *
         * @return token
         */
        @JavascriptInterface
        public String getToken(String appId) {
            // Tokens are cached per appId. A missing or empty entry is returned as "" so the page
            // never receives null, and the log masks any real value.
            String token = mACache.getAsString(appId);
            LogUtil.e(TAG, "获取token的值:" + (TextUtils.isEmpty(token) ? "空值" : "******"));
            if (TextUtils.isEmpty(token)) {
                token = "";
            }
            return token;
        }

        /**
         * H5保存Token
         */
        @JavascriptInterface
        public void setToken(String appId, String token) {
            LogUtil.e(TAG, "setToken--appId：" + appId);
            // Stores the token under appId, the key getToken reads back.
            mACache.put(appId, token);
        }

        /**
         * h5传入pid
         *
         * @param pid 游戏pid
         */
        @JavascriptInterface
        public void sendPid(final String pid) {
            // This method and the statistics methods below only log their argument.
            LogUtil.e(TAG, "H5传入pid:" + pid);
        }

        /**
         * 获取默认游戏pid
         */
        @JavascriptInterface
        public String getDefPid() {
            LogUtil.e(TAG, "获取默认游戏pid:" + H5BridgeProxy.getPid());
            // The same pid that forms the first part of the game URL's last segment.
            return H5BridgeProxy.getPid();
        }

        /**
         * h5游戏上传截图
         */
        @JavascriptInterface
        public void getScreenShot() {
            LogUtil.e(TAG, "启动截屏");
            setupScreenCapture();
        }

        /**
         * 父游戏统计用户信息
         */
        @JavascriptInterface
        public void sendUserInfo(final String userJson) {
            LogUtil.e(TAG, "统计用户信息:" + userJson);
        }

        /**
         * 网游支付监测回调
         *
         * @param payJson json数据
         */
        @JavascriptInterface
        public void onPayComplete(final String payJson) {
            LogUtil.e(TAG, "统计订单信息:" + payJson);
        }
    }

    /**
     * 设置截屏功能
     */
    private void setupScreenCapture() {
        // Each call replaces the previous GlobalScreenShot and passes an empty completion
        // runnable, so nothing is notified when the capture ends.
        mScreenshot = new GlobalScreenShot(this);
        mScreenshot.takeScreenshot(mWebView, new Runnable() {
            @Override
            public void run() {
            }
        }, true, true);
    }

    /**
     * 设置当前状况
     *
     * @param condition {@link #LOADING_CONDITION}
     *                  {@link #SUCCEED_CONDITION}
     *                  {@link #ERROR_CONDITION}
     */
    private void setCondition(int condition) {
        // LOADING shows the splash and loading views; ERROR shows only the error layout; SUCCEED
        // hides all three. The WebView itself is never hidden here. Callers must be on the UI
        // thread.
        iv_splash.setVisibility(condition == LOADING_CONDITION ? View.VISIBLE : View.GONE);
        ll_loading.setVisibility(condition == LOADING_CONDITION ? View.VISIBLE : View.GONE);
        mRlError.setVisibility(condition == ERROR_CONDITION ? View.VISIBLE : View.GONE);
    }


    /**
     * 重新加载游戏Url
     */
    private void reloadGameUrl() {
        // Reloads the current page rather than reloading gameUrl. The flag makes onLoginSuccess
        // defer delivery and makes the next loginNative replay the pending result instead of
        // starting a new login.
        mWebView.reload();
        hasReloadGame = true;
    }
}
