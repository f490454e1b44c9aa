/*
 * Hosts a web app in one full-screen WebView and adds native support around it: splash screen,
 * connectivity tracking, file choosing, permissions, scanning, downloads, pull to refresh, back
 * handling and in-app update checks. onCreate wires all of these, then loads a page through
 * loadIntentUrl if the device is online, or shows the error panel if not. loadIntentUrl chooses
 * the page from the intent data, the last URL saved in the "fm_prefs" preferences, or a fixed
 * default page, and only https URLs on allowed hosts pass. onPause saves the current URL and backs
 * up sessionStorage into localStorage, which a document-start script copies back on later loads.
 * reloadPage and showError switch between the WebView and the error container.
 */
package com.obrivik.app;

import splash.SplashScreen;
import splash.SplashScreenApi31;

import executor.TaskExecutor;

import insets.InsetsListener;

import support.ConnectivityHelper;
import support.EdgeToEdge;

import base.AppCompatStateProvider;
import base.AppCompatStateRestorer;
import base.BaseActivity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrivik.app.bridge.NativeBridge;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import config.AllowedHosts;

import handlers.ActivityCallback;
import handlers.BackCallback;
import handlers.ConnectivityListener;
import handlers.DelayedAction;
import handlers.DownloadAction;
import handlers.PageHandler;
import handlers.TouchAction;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import listeners.RetryClickListener;

import org.chromium.support_lib_boundary.ScriptHandlerBoundaryInterface;

import tasks.ActionTask;
import tasks.Task;
import tasks.TaskExecutors;
import tasks.TaskListener;

import updates.InstallListener;
import updates.UpdateCallback;
import updates.UpdateHelper;
import updates.UpdateManager;
import updates.UpdateRegistry;

import androidx.webkit.WebViewFeature;
import androidx.webkit.internal.WebViewFeatureInternal;
import androidx.webkit.internal.WebViewGlueCommunicator;

import kotlin.text.StringsKt;

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

import app.webview.FileChooserChromeClient;
import webview.NavigationClient;

public final class MainActivity extends BaseActivity {

    public WebView webView;
    public ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefresh;
    public View errorContainer;
    public TextView errorTitle;
    public TextView errorMessage;
    public ConnectivityHelper connectivityHelper;
    public FileChooserChromeClient chromeClient;
    public UpdateHelper updateHelper;

    /**
     * Not read or written elsewhere in this class.
     */
    public boolean active = true;
    /**
     * Starts true and is cleared by showError; nothing in this class sets it back to true.
     */
    public boolean online = true;

    public final ActivityResultLauncher<String> permissionLauncher;
    public final ActivityResultLauncher<Intent> fileChooserLauncher;
    public final ActivityResultLauncher<ScanOptions> scanLauncher;

    /**
     * The three result launchers are registered in the constructor, before the activity starts,
     * because the activity result API rejects registration once the lifecycle has reached STARTED;
     * each result goes back to an ActivityCallback bound to this activity with its own code.
     */
    public MainActivity() {
        // Registers a saved-state provider under the key "androidx:appcompat", and the listener
        // below runs it again when a context becomes available.
        savedState.registry.registerProvider("androidx:appcompat", new AppCompatStateProvider(this));
        addOnContextAvailableListener(new AppCompatStateRestorer(this));
        ActivityResultContracts.RequestPermission permissionContract = new ActivityResultContracts.RequestPermission();
        permissionLauncher = registerForActivityResult(new ActivityCallback(this, 0), permissionContract);
        ActivityResultContracts.StartActivityForResult fileChooserContract = new ActivityResultContracts.StartActivityForResult();
        fileChooserLauncher = registerForActivityResult(new ActivityCallback(this, 2), fileChooserContract);
        ScanContract scanContract = new ScanContract();
        scanLauncher = registerForActivityResult(new ActivityCallback(this, 3), scanContract);
    }

    /**
     * Accepts only https URLs whose host equals an entry of AllowedHosts.hosts or is a subdomain of
     * one. A URL with no host, such as a relative path or "about:blank", gives false, and so does
     * an empty host set.
     */
    public static boolean isAllowedUrl(String str) {
        String urlHost;
        urlHost = android.net.Uri.parse(str).getHost();
        if (urlHost == null || !"https".equals(android.net.Uri.parse(str).getScheme())) return false;
        Set hosts = AllowedHosts.hosts;
        if (hosts.isEmpty()) return false;
        Iterator it = hosts.iterator();
        while (true) {
            if (!it.hasNext()) return false;
            String host = (String) it.next();
            // Exact host or any subdomain of it
            if (!urlHost.equals(host)) {
                String suffix = "." + host;
                // For example, with the host "x.com" the URL host "api.x.com" ends with ".x.com"
                // and passes, while "notx.com" neither equals "x.com" nor ends with ".x.com", so
                // the loop moves on to the next host.
                if (!urlHost.endsWith(suffix)) {
                    continue;
                }
            }
            return true;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        SplashScreen splashScreen;
        NetworkRequest validatedRequest;
        WebSettings ws;

        // API 31 and above use their own splash screen variant. install() runs before
        // super.onCreate, and the keep-on-screen condition is set after it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            splashScreen = new SplashScreenApi31(this);
        } else {
            splashScreen = new SplashScreen(this);
        }
        splashScreen.install();
        super.onCreate(savedInstanceState);
        // Lets content draw behind the system bars; the insets listener set on rootLayout below
        // receives the bar sizes.
        EdgeToEdge.setDecorFitsSystemWindows(getWindow(), false);
        splashScreen.setKeepOnScreenCondition(new ActivityCallback(this, 4));
        // Runs DelayedAction with code 2 once 5000 ms have passed, posted on the decor view so it
        // runs on the main thread.
        getWindow().getDecorView().postDelayed(new DelayedAction(this, 2), 5000);
        // The screen does not dim while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(2131427356);
        this.webView = (WebView) findViewById(2131231225);
        this.progressBar = (ProgressBar) findViewById(2131231082);
        this.swipeRefresh = (SwipeRefreshLayout) findViewById(2131231160);
        this.errorContainer = findViewById(2131230902);
        ImageView errorIcon = (ImageView) findViewById(2131230903);
        this.errorTitle = (TextView) findViewById(2131230905);
        this.errorMessage = (TextView) findViewById(2131230904);

        Button retryButton = (Button) findViewById(2131231089);
        // Pressing retry reaches this activity through RetryClickListener with code 4.
        retryButton.setOnClickListener(new RetryClickListener(4, this));

        FrameLayout rootLayout = (FrameLayout) findViewById(2131231095);
        InsetsListener insetsListener = new InsetsListener(9);
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, insetsListener);
        this.connectivityHelper = new ConnectivityHelper(this);
        ConnectivityHelper connHelper = this.connectivityHelper;
        // Connectivity changes reach this activity through ConnectivityListener.
        connHelper.statusListener = new ConnectivityListener(this);
        // The callback only reports networks that have been checked to reach the internet.
        validatedRequest = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED).build();
        ConnectivityManager cm = connHelper.connectivityManager;
        ConnectivityManager.NetworkCallback callback = connHelper.networkCallback;
        // The callback stays registered until onDestroy unregisters it, so the two calls must stay
        // paired.
        cm.registerNetworkCallback(validatedRequest, callback);

        WebView wv = this.webView;
        ws = wv.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        // Cached responses are used according to their HTTP cache headers.
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setSupportMultipleWindows(false);
        ws.setJavaScriptCanOpenWindowsAutomatically(false);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        // An https page may not load any http subresource.
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        // Media on the page can start playing without a tap.
        ws.setMediaPlaybackRequiresUserGesture(false);
        ws.setAllowFileAccess(true);
        ws.setAllowContentAccess(true);

        // "1.0" remains the version when the package lookup throws or returns a null versionName.
        String vName = "1.0";
        try {
            android.content.pm.PackageInfo info = wv.getContext().getPackageManager().getPackageInfo(wv.getContext().getPackageName(), 0);
            String versionName = info.versionName;
            if (versionName != null) {
                vName = versionName;
            }
        } catch (Exception e) {
            // Keeps the default version
        }
        // Appends a space, an app token and "/" plus the version to the WebView's default agent
        // string, for example ending in "/1.0" when the lookup failed.
        String ua = ws.getUserAgentString() + " InvoxaApp/" + vName;
        ws.setUserAgentString(ua);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are allowed for this WebView only.
        cookieManager.setAcceptThirdPartyCookies(wv, true);
        wv.setScrollbarFadingEnabled(true);
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The renderer priority is lowered while the view is not visible.
        wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        wv.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);

        // When the document-start feature is missing, no script is added and backups written in
        // onPause are never copied back into sessionStorage.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
            // The single rule "*" runs the script in every origin; it copies only keys that
            // sessionStorage lacks, so values already there are kept, and any storage or JSON
            // error is swallowed.
            Set<String> originRules = Collections.singleton("*");
            if (!WebViewFeatureInternal.DOCUMENT_START_SCRIPT.isSupported()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            // Restores the sessionStorage backup saved in onPause when it is less than a day old
            ScriptHandlerBoundaryInterface scriptHandler = BoundaryInterfaceReflectionUtil.castToSuppLibClass(
                ScriptHandlerBoundaryInterface.class,
                WebViewGlueCommunicator.getFactory().createWebView(wv).addDocumentStartJavaScript(
                    "(function(){try{\n" +
                    "    var raw=localStorage.getItem('__fm_ss_bk__');\n" +
                    "    if(!raw)return;\n" +
                    "    var ts=parseInt(localStorage.getItem('__fm_ss_ts__')||'0');\n" +
                    "    if(Date.now()-ts>86400000)return;\n" +
                    "    var bk=JSON.parse(raw);\n" +
                    "    Object.keys(bk).forEach(function(k){\n" +
                    "        if(sessionStorage.getItem(k)===null)sessionStorage.setItem(k,bk[k]);\n" +
                    "    });\n" +
                    "}catch(e){}})();",
                    originRules.toArray(new String[0])));
        }

        // The chrome client drives the progress bar and sends file chooser and permission requests
        // through the launchers registered in the constructor.
        this.chromeClient = new FileChooserChromeClient(this, progressBar, fileChooserLauncher, permissionLauncher);
        webView.setWebViewClient(new NavigationClient(new PageHandler(this, 0), new PageHandler(this, 1), new ActivityCallback(this, 1)));
        webView.setWebChromeClient(chromeClient);

        {
            WebView wv4 = this.webView;
            wv4.setDownloadListener(new DownloadAction(this));
        }

        {
            WebView wv5 = this.webView;
            NativeBridge bridge = new NativeBridge(this);
            // The bridge is reachable from page scripts as the global "NativeBridge" in every page
            // this WebView loads.
            wv5.addJavascriptInterface(bridge, "NativeBridge");
        }

        {
            SwipeRefreshLayout sr = this.swipeRefresh;
            sr.setColorSchemeColors(getColor(2131034865));
        }

        {
            SwipeRefreshLayout sr2 = this.swipeRefresh;
            // The SwipeRefreshLayout asks this callback whether its child can still scroll up, and
            // it starts a refresh only when the answer is false.
            sr2.setOnChildScrollUpCallback(new ActivityCallback(this, 5));
        }
        int dpi = getResources().getDisplayMetrics().densityDpi;

        {
            SwipeRefreshLayout sr3 = this.swipeRefresh;
            // The pull distance grows with densityDpi, so it keeps the same physical length on
            // every screen; at 480 dpi it is (int) (0.78740156 * 480) = 377 pixels.
            sr3.setDistanceToTriggerSync((int) (0.78740156f * dpi));
        }
        // Converts 50 dp to pixels; at density 3.0 this is 150, and TouchAction receives it.
        int minSwipeDistance = (int) (50 * getResources().getDisplayMetrics().density);

        {
            WebView wv6 = this.webView;
            wv6.setOnTouchListener(new TouchAction(this, minSwipeDistance));
        }

        {
            SwipeRefreshLayout sr4 = this.swipeRefresh;
            // Pulling to refresh is handled by ActivityCallback with code 6.
            sr4.setOnRefreshListener(new ActivityCallback(this, 6));
        }
        // Registered with this activity as owner, so the back callback is active only while the
        // activity is at least started.
        getOnBackPressedDispatcher().addCallback(this, new BackCallback(this));
        UpdateHelper updateHelper = new UpdateHelper(this);
        this.updateHelper = updateHelper;
        Task infoTask = updateHelper.manager.getAppUpdateInfo();
        UpdateCallback infoCallback = new UpdateCallback(updateHelper, 0);
        ActionTask actionTask = new ActionTask(2, infoCallback);
        TaskExecutor executor = TaskExecutors.MAIN_THREAD;
        // The listener runs the ActionTask wrapping UpdateCallback mode 0 on the main thread once
        // the update info task has a result.
        infoTask.listeners.add(new TaskListener(executor, actionTask));
        boolean complete;
        synchronized (infoTask.lock) {
            complete = infoTask.isComplete;
        }
        // An already finished task delivers its result to the listener right away
        if (complete) {
            infoTask.listeners.deliver(infoTask);
        }

        ConnectivityHelper ch = this.connectivityHelper;
        // The first page is loaded only when online; otherwise the error panel replaces the
        // WebView.
        if (ch.isOnline()) {
            loadIntentUrl(getIntent());
        } else {
            showError("Sin conexion a internet", "Verifica tu conexion e intenta nuevamente");
        }
    }

    @Override
    public final void onDestroy() {
        InstallListener installListener;
        UpdateHelper appUpdateHelper = this.updateHelper;

        // A null installListener means no install listener was ever registered, so there is
        // nothing to remove.
        installListener = appUpdateHelper.installListener;
        if (installListener != null) {
            // Unregisters the install state listener from the update manager
            UpdateManager appUpdateManager = appUpdateHelper.manager;
            // Takes the manager lock and then the registry lock before removing the listener.
            synchronized (appUpdateManager) {
                UpdateRegistry updateRegistry = appUpdateManager.registry;
                synchronized (updateRegistry) {
                    updateRegistry.log.trace("unregisterListener");
                    updateRegistry.listeners.remove(installListener);
                    updateRegistry.flush();
                }
            }
        }

        ConnectivityHelper ch = this.connectivityHelper;
        try {
            ch.connectivityManager.unregisterNetworkCallback(ch.networkCallback);
        } catch (IllegalArgumentException exception) {
            // Already unregistered
        }
        WebView wv = this.webView;
        // Destroys the WebView before super.onDestroy.
        wv.destroy();
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this one, then loads its URL.
        setIntent(intent);
        loadIntentUrl(intent);
    }

    @Override
    public final void onPause() {

        {
            WebView wv = this.webView;
            wv.onPause();
        }

        // Backs up sessionStorage into localStorage so it can be restored on the next start
        {
            WebView wv = this.webView;
            wv.evaluateJavascript(
                "(function(){try{var b={};for(var i=0;i<sessionStorage.length;i++){var k=sessionStorage.key(i);b[k]=sessionStorage.getItem(k);}localStorage.setItem('__fm_ss_bk__',JSON.stringify(b));localStorage.setItem('__fm_ss_ts__',Date.now().toString());}catch(e){}})();",
                null);
        }

        {
            WebView wv = this.webView;
            String currentUrl = wv.getUrl();
            // Only a non-blank URL other than "about:blank" is saved, so an empty page never
            // replaces the last real one; loadIntentUrl reads it back under "last_url".
            if (currentUrl != null && !StringsKt.isBlank(currentUrl) && !currentUrl.equals("about:blank")) {
                getSharedPreferences("fm_prefs", MODE_PRIVATE).edit().putString("last_url", currentUrl).apply();
            }
        }

        // Writes cookies held in memory to persistent storage, so they survive if the process is
        // stopped while paused.
        CookieManager.getInstance().flush();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        {
            WebView wv = this.webView;
            wv.onResume();
        }

        {
            UpdateHelper uh = this.updateHelper;
            // The resumed flag lets only the first resume of this UpdateHelper start a second
            // update check, which UpdateCallback mode 1 handles.
            if (!uh.resumed) {
                uh.resumed = true;
                Task info = uh.manager.getAppUpdateInfo();
                UpdateCallback cb = new UpdateCallback(uh, 1);
                ActionTask at = new ActionTask(3, cb);
                TaskExecutor ex = TaskExecutors.MAIN_THREAD;
                info.listeners.add(new TaskListener(ex, at));
                synchronized (info.lock) {
                    // An unfinished task gets its result through the added listener later, so this
                    // method returns here without delivering it.
                    if (!info.isComplete) {
                        return;
                    }
                }
                info.listeners.deliver(info);
            }
        }
    }

    public final void loadIntentUrl(Intent intent) {
        String url;
        Uri data;
        // Only the intent's data URI counts; an intent without data gives a null url.
        if (intent != null && (data = intent.getData()) != null) {
            url = data.toString();
        } else {
            url = null;
        }
        // An intent URL that passes isAllowedUrl wins over the saved URL and the default page.
        if (url != null && isAllowedUrl(url)) {
            WebView wv = this.webView;
            wv.loadUrl(url);
            return;
        }
        // A null intent, which reloadPage passes when the WebView has no real URL, goes straight
        // to the default page and skips the saved URL.
        if (intent == null) {
            {
                WebView wv = this.webView;
                wv.loadUrl("https://invoxa.example/55ae5abbac6c34cb1d93377cd31598f7");
            }
            return;
        }
        // Reached for an intent whose data is missing or refused, such as a plain launcher intent;
        // the saved URL is checked again with isAllowedUrl before it is loaded.
        String savedUrl = getSharedPreferences("fm_prefs", MODE_PRIVATE).getString("last_url", null);

        if (savedUrl != null && !StringsKt.isBlank(savedUrl) && isAllowedUrl(savedUrl)) {
            WebView wv = this.webView;
            wv.loadUrl(savedUrl);
            return;
        }

        {
            WebView wv = this.webView;
            wv.loadUrl("https://invoxa.example/55ae5abbac6c34cb1d93377cd31598f7");
        }
    }

    public final void reloadPage() {
        ConnectivityHelper ch = this.connectivityHelper;

        // Offline, the page is left as it is and showError shows the same messages onCreate uses.
        if (ch.isOnline()) {

            {
                View ec = this.errorContainer;
                ec.setVisibility(View.GONE);
            }

            {
                WebView wv = this.webView;
                wv.setVisibility(View.VISIBLE);
            }

            {
                WebView wv = this.webView;
                String currentUrl = wv.getUrl();
                // The same blank and "about:blank" test as onPause decides between reloading the
                // current page and starting over through loadIntentUrl(null).
                if (currentUrl != null && !StringsKt.isBlank(currentUrl) && !currentUrl.equals("about:blank")) {
                    WebView wv2 = this.webView;
                    wv2.reload();
                    return;
                }
            }
            loadIntentUrl(null);
            return;
        }
        showError("Sin conexion a internet", "Verifica tu conexion e intenta nuevamente");
    }

    public final void showError(String title, String message) {
        // Clears the online flag, and the next lines hide the WebView behind the error container
        // showing the given title and message.
        this.online = false;

        {
            View ec = this.errorContainer;
            ec.setVisibility(View.VISIBLE);
        }

        {
            WebView wv = this.webView;
            wv.setVisibility(View.GONE);
        }

        {
            TextView et = this.errorTitle;
            et.setText(title);
        }

        {
            TextView em = this.errorMessage;
            em.setText(message);
        }

        {
            SwipeRefreshLayout sr = this.swipeRefresh;
            // Stops the refresh spinner, so a pull that reached this method does not keep spinning
            // over the error panel.
            sr.setRefreshing(false);
        }
    }
}
