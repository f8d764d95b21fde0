/*
 * Robolectric tests that start the launcher activity and drive it the way the web page and the SDK
 * would. They call WebViewClient and WebChromeClient callbacks by hand and reach the page's
 * JavaScript bridge through reflection from a worker thread. They then check loaded URLs, panel
 * visibility, dialogs, intents, toasts and logs. The helpers share the activity and webView
 * fields, and each idle of the main looper is what lets posted callbacks, such as SDK answers, run
 * before the asserts.
 */
package com.syvotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvono.cqxt.h5.R;
import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.inter.ZenvoNoSDKListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Its tail holds the same pid and rid values that bridgeGivesInitDataAndPid reads back.
     */
    private static final String GAME_URL = "https://h5game.vendor.example/bridge/zv1001-zv2001";

    private MainActivity activity;
    private WebView webView;

    /** Starts the app as the launcher does, from the manifest's launcher entry. */
    private void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is taken from the manifest's launch intent, not named directly. If the
        // launcher entry is some other activity, the cast below throws ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, resume and visible. The idle that follows lets main-looper
        // posts, such as init and login answers, run.
        activity = (MainActivity) Robolectric.buildActivity(type, intent).setup().get();
        webView = activity.findViewById(R.id.webview);
        idle();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper now; without it, posted callbacks would
        // not yet have run when the asserts check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the page's bridge object, as the page does, from another thread. */
    private Object page(String name, Object... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("zenvono_sdk");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            // Matches by name and argument count only, so when overloads share a count, the first
            // one that getDeclaredMethods returns is used.
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                // A one-slot array lets the lambda hand back its result, since the locals it
                // captures must be effectively final.
                Object[] result = new Object[1];
                // A separate thread mirrors the page calling bridge methods off the main thread.
                // join waits for it, then idle runs whatever it posted.
                Thread thread = new Thread(() -> {
                    try {
                        result[0] = m.invoke(bridge, args);
                    } catch (ReflectiveOperationException e) {
                        // This exception ends only the worker thread: join still returns, and the
                        // caller gets null.
                        throw new IllegalStateException(e);
                    }
                });
                thread.start();
                thread.join();
                idle();
                return result[0];
            }
        }
        // Reached when no declared method has that name and that number of parameters.
        throw new NoSuchMethodException(name);
    }

    private String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    // Start, network, page states, link routing, local resources

    @Test
    public void startShowsGameWithSettingsAndBridge() throws Exception {
        // Launch alone must end signed in, with the game URL loaded and no dialog shown.
        launch();
        assertTrue(ZenvoNoSDK.isLogin());
        assertEquals(GAME_URL, lastUrl());
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertFalse(settings.supportZoom());
        assertTrue(settings.getUserAgentString().endsWith("; zenvono_sdk"));
        assertNotNull(shadowOf(webView).getJavascriptInterface("zenvono_sdk"));
        assertEquals(WebSettings.LOAD_DEFAULT, settings.getCacheMode());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noNetworkWarnsAndReadsCache() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // No active network is set before launch, so the activity sees no connection from the
        // start. It must warn and switch to cache-first loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("警告", shadowOf(dialog).getTitle().toString());
        assertEquals("网络不可连接,请检查网络后重进游戏!", shadowOf(dialog).getMessage().toString());
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView.getSettings().getCacheMode());
    }

    @Test
    public void pageStatesDrivePanels() throws Exception {
        launch();
        View splash = activity.findViewById(R.id.iv_splash);
        View loading = activity.findViewById(R.id.ll_loading);
        View error = activity.findViewById(R.id.rl_error);
        // The callbacks are called directly instead of loading a real page, so each state comes in
        // a known order.
        client().onPageStarted(webView, GAME_URL, null);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
        client().onPageFinished(webView, GAME_URL);
        // Advancing the clock by DELAYED_TIME lets the delayed hiding of the splash and loading
        // views run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.DELAYED_TIME));
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.GONE, error.getVisibility());

        client().onPageStarted(webView, GAME_URL, null);
        // Every call on this request returns false, so isForMainFrame reports a subresource. Even
        // so, the error panel must be showing after the page finishes.
        WebResourceRequest subResource = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        // With a null error object, the handler can only rely on the request.
        client().onReceivedError(webView, subResource, null);
        client().onPageFinished(webView, GAME_URL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.DELAYED_TIME));
        assertEquals(View.VISIBLE, error.getVisibility());

        // Compared with the count before the click, so only the reload caused by the click is
        // measured.
        int reloads = shadowOf(webView).getReloadInvocations();
        activity.findViewById(R.id.tv_error).performClick();
        assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());

        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 60);
        assertEquals(60, ((android.widget.ProgressBar) activity.findViewById(R.id.progressBar_top)).getProgress());
    }

    @Test
    public void linksRouteByScheme() throws Exception {
        launch();
        // A link on the game's own host ends up loaded in the WebView, so lastUrl changes to it.
        client().shouldOverrideUrlLoading(webView, "https://h5game.vendor.example/next");
        assertEquals("https://h5game.vendor.example/next", lastUrl());
        // A non-http scheme is consumed (true) and handed to an ACTION_VIEW intent.
        assertTrue(client().shouldOverrideUrlLoading(webView, "weixin://dl/business"));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("weixin://dl/business", sent.getDataString());
        // An https link on another host also leaves the app. The unchanged lastUrl shows it was
        // not loaded in the WebView.
        assertTrue(client().shouldOverrideUrlLoading(webView, "https://other.example/page"));
        assertEquals("https://other.example/page", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("https://h5game.vendor.example/next", lastUrl());
    }

    @Test
    public void versionedRequestsComeFromAssets() throws Exception {
        launch();
        // A request whose v query matches a bundled asset version is answered locally. For
        // example, v=1.0.2 gets a script whose first line declares 1.0.2. Another version, or no v
        // at all, gives null, so the network serves it.
        WebResourceResponse local = client().shouldInterceptRequest(webView, "https://cdn.vendor.example/js/main.js?v=1.0.2");
        assertEquals("var v = \"1.0.2\";", new Scanner(local.getData(), "UTF-8").nextLine());
        assertEquals("text/javascript", local.getMimeType());
        assertNull(client().shouldInterceptRequest(webView, "https://cdn.vendor.example/js/main.js?v=9.9.9"));
        assertNull(client().shouldInterceptRequest(webView, "https://cdn.vendor.example/js/main.js"));
    }

    // Login, account, payment, role and the page bridge

    @Test
    public void missingSettingFailsInit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Removing rid from the package's meta-data before launch makes init fail. The message
        // reaches the page as a javascript: callback URL.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.remove("rid");
        launch();
        assertEquals("javascript:callback({\"callback\":\"onInitFailure\",\"msg\":\"missing meta-data rid\"})", lastUrl());
    }

    @Test
    public void loginHandshakeHandsUserToPage() throws Exception {
        launch();
        // The first sign-in hands the page a user JSON that carries the new openId.
        page("loginNative");
        String first = ZenvoNoSDK.getOpenId();
        assertEquals("javascript:onLoginSuccess(" + H5BridgeProxy.getUserJson() + ")", lastUrl());
        assertTrue(lastUrl().contains(first));

        // A second loginNative signs in again, with a different openId that the page receives.
        page("loginNative");
        assertFalse(first.equals(ZenvoNoSDK.getOpenId()));
        assertTrue(lastUrl().contains(ZenvoNoSDK.getOpenId()));

        // After a reload, qqLogin signs a user in without telling the page. The next loginNative
        // then hands over that same user instead of signing in again.
        activity.findViewById(R.id.tv_error).performClick();
        page("qqLogin");
        String saved = ZenvoNoSDK.getOpenId();
        assertFalse(lastUrl().contains(saved));
        page("loginNative");
        assertTrue(lastUrl().contains(saved));
        assertEquals(saved, ZenvoNoSDK.getOpenId());

        page("weiboLogin");
        assertFalse(saved.equals(ZenvoNoSDK.getOpenId()));
    }

    @Test
    public void touchesWaitForSignIn() throws Exception {
        launch();
        // changeUser leaves no one signed in. The first touch is consumed (true) and starts a
        // sign-in that completes on idle; once signed in, touches pass through (false).
        page("changeUser");
        assertFalse(ZenvoNoSDK.isLogin());
        View.OnTouchListener gate = shadowOf(webView).getOnTouchListener();
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertTrue(gate.onTouch(webView, down));
        idle();
        assertTrue(ZenvoNoSDK.isLogin());
        assertFalse(gate.onTouch(webView, down));
    }

    @Test
    public void changeUserLogsPageOutAndReloads() throws Exception {
        launch();
        int reloads = shadowOf(webView).getReloadInvocations();
        // changeUser must both tell the page onLogout and reload it at least once.
        page("changeUser");
        assertEquals("javascript:onLogout()", lastUrl());
        assertTrue(shadowOf(webView).getReloadInvocations() > reloads);
        assertFalse(ZenvoNoSDK.isLogin());
    }

    @Test
    public void backKeyAndQuitFinish() throws Exception {
        launch();
        // Back pressed down and then up must end with the page told onLogout and the activity
        // finishing.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals("javascript:onLogout()", lastUrl());
        assertTrue(activity.isFinishing());

        // A second launch replaces the activity and webView fields, so quitApp is checked on a
        // fresh instance.
        launch();
        page("quitApp");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payAnswersReachPage() throws Exception {
        launch();
        // The log ending in "notifyUrl:" shows that the literal string "null" in notify_url
        // reaches pay as an empty value. The fee 6 reaches the page as amount 6.00.
        String order = "{\"vorder_id\":\"A100\",\"fee\":\"6\",\"subject\":\"钻石\",\"body\":\"60钻石\",\"notify_url\":\"null\"}";
        page("pay", order);
        assertEquals("javascript:onPayFailure({\"orderId\":\"A100\",\"amount\":\"6.00\"})", lastUrl());
        assertTrue(ShadowLog.getLogsForTag("ZenvoNoSDK").get(0).msg.endsWith("notifyUrl:"));

        // Static flag; reset in finally so that later pay calls are answered unpaid again.
        ZenvoNoSDK.setAnswerPaid(true);
        try {
            page("pay", order);
            assertEquals("javascript:onPaySuccess({\"orderId\":\"A100\",\"amount\":\"6.00\"})", lastUrl());
        } finally {
            ZenvoNoSDK.setAnswerPaid(false);
        }
    }

    @Test
    public void payWithoutFieldPaysNothing() throws Exception {
        launch();
        // An order without subject, body and notify_url makes no pay call: nothing is logged and
        // the page URL stays the same.
        page("pay", "{\"vorder_id\":\"A101\",\"fee\":\"6\"}");
        assertEquals(GAME_URL, lastUrl());
        assertTrue(ShadowLog.getLogsForTag("ZenvoNoSDK").isEmpty());
    }

    @Test
    public void roleIsReportedAndUpgraded() throws Exception {
        launch();
        // A level-up sent before any role data is dropped, so nothing is logged. After setRoleData
        // at level 3, roleUpgrade 4 leads to two logs: the first has level 3 and the second level
        // 4.
        page("roleUpgrade", 5, "5级");
        assertTrue(ShadowLog.getLogsForTag("ZenvoNoSDK").isEmpty());
        page("setRoleData", "{\"role_id\":\"r1\",\"role_name\":\"剑客\",\"role_level\":3,\"zone_id\":\"z1\",\"zone_name\":\"一区\"}");
        page("roleUpgrade", 4, "4级");
        assertEquals("setRoleData ROLE_LEVELUP roleId:r1,roleName:剑客,roleLevel:3,zoneId:z1,zoneName:一区",
                ShadowLog.getLogsForTag("ZenvoNoSDK").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("ZenvoNoSDK").get(1).msg.contains("roleLevel:4,"));
    }

    @Test
    public void bridgeGivesInitDataAndPid() throws Exception {
        launch();
        // initData returns JSON with the meta-data pid and rid, and getDefPid returns the pid
        // alone.
        JSONObject init = new JSONObject((String) page("initData"));
        assertEquals("zv1001", init.getString(MainActivity.PID));
        assertEquals("zv2001", init.getString("rid"));
        assertEquals("zv1001", page("getDefPid"));
    }

    @Test
    public void sdkNoticesReachPage() throws Exception {
        launch();
        // Reads the listener that the activity registered in the SDK's private static field. This
        // fires notices that the page itself cannot trigger, and each one must reach the page with
        // its JSON unchanged.
        Field field = ZenvoNoSDK.class.getDeclaredField("listener");
        field.setAccessible(true);
        ZenvoNoSDKListener sdk = (ZenvoNoSDKListener) field.get(null);
        sdk.onPreventWallowQuery("{\"adult\":false}");
        assertEquals("javascript:onPreventWallowQuery({\"adult\":false})", lastUrl());
        sdk.onRealNameRegister("{\"done\":true}");
        assertEquals("javascript:onRealNameRegister({\"done\":true})", lastUrl());
    }

    // Token store, calls by name, screenshot

    @Test
    public void tokenOutlivesActivity() throws Exception {
        launch();
        // The token survives a new launch, so it is kept outside the activity.
        page("setToken", "app1", "tk-1");
        assertEquals("tk-1", page("getToken", "app1"));
        launch();
        assertEquals("tk-1", page("getToken", "app1"));
        // A key that was never set reads as an empty string, not null.
        assertEquals("", page("getToken", "app2"));
    }

    @Test
    public void callAppRunsPublicStringMethods() throws Exception {
        launch();
        // callApp runs the named method with the string argument. An unknown name shows no toast,
        // so the count stays at 2.
        page("callApp", "showToast", "你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        page("callApp", "showShortToast", "再见");
        assertEquals("再见", ShadowToast.getTextOfLatestToast());
        page("callApp", "noSuchMethod", "x");
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void screenShotSavesPng() throws Exception {
        launch();
        // After the bridge call, exactly one non-empty PNG must be in the external Pictures
        // folder, which is where GlobalScreenShot writes.
        page("getScreenShot");
        File[] shots = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith(".png"));
        assertTrue(shots[0].length() > 0);
    }
}
