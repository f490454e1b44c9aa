/*
 * Robolectric tests that start MainActivity, drive its web view clients, listeners, launchers and
 * lifecycle directly, and check the effects on shadows of the web view, activity, application and
 * system services, and on UpdateService's state. Start.launch gives a lifecycle controller,
 * optionally opened with a URL, and Start.network sets whether the simulated network is up.
 * Private framework fields are reached by reflection where a listener or cache has no public
 * access.
 */
package com.obrivik.app;

import static android.Manifest.permission.*;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.*;
import android.content.*;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.*;
import android.webkit.*;
import android.widget.EditText;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.crash.CrashRestartHandler;
import com.google.zxing.client.android.Intents;
import com.obrivik.app.bridge.NativeBridge;
import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import store.UpdateService;
import tasks.Task;
import tasks.TaskListener;
import updates.UpdateManager;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The page expected whenever no other URL applies.
     */
    static final String HOME = "https://invoxa.example/55ae5abbac6c34cb1d93377cd31598f7";
    final Application app = RuntimeEnvironment.getApplication();
    MainActivity a;

    /**
     * A WebResourceRequest built as a dynamic proxy: getUrl returns the parsed URL and every other
     * method answers mainFrame, so isForMainFrame reports it.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(AppTest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class},
            (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
    }

    /**
     * Params for opening one file with a single accept type; capture is off and the other values
     * are null.
     */
    static WebChromeClient.FileChooserParams params(String accept) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {accept}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    void start() {
        a = Start.launch(null).get();
    }

    ShadowWebView web() {
        return shadowOf(a.webView);
    }

    WebChromeClient chrome() {
        return a.webView.getWebChromeClient();
    }

    /**
     * A down at (300, 300) followed by an up moved by dx and dy, so a touch listener on the web
     * view sees a single swipe.
     */
    void swipe(float dx, float dy) {
        a.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
        a.webView.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
    }

    /**
     * Opens a file chooser from the page and returns the intent the activity started for it. This
     * works only when no camera permission request comes first, as with the camera granted or a
     * non-image type.
     */
    Intent chooser(String accept, ValueCallback<Uri[]> callback) {
        chrome().onShowFileChooser(a.webView, callback, params(accept));
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    @Before
    public void online() throws Exception {
        // Every test starts with the network up; the offline tests switch it off themselves.
        Start.network(true);
        // FileProvider keeps the first test's files folder; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void startOnlineLoadsHomeWithAppAgentAndSettings() {
        start();
        assertEquals(HOME, web().getLastLoadedUrl());
        WebSettings settings = a.webView.getSettings();
        // The app's agent suffix is appended to the user agent, and JavaScript, DOM storage and
        // cookies are on.
        assertTrue(settings.getUserAgentString().endsWith(" InvoxaApp/1.0.0") && settings.getJavaScriptEnabled()
            && settings.getDomStorageEnabled() && CookieManager.getInstance().acceptCookie() && settings.getMixedContentMode() == 1);
    }

    @Test
    public void viewIntentLoadsAllowedHostsElseSavedPageElseHome() {
        // A subdomain of the allowed host loads as given.
        var controller = Start.launch("https://pay.invoxa.example/bill");
        a = controller.get();
        assertEquals("https://pay.invoxa.example/bill", web().getLastLoadedUrl());
        // A host that only ends with the allowed name is refused, and with no page saved yet, home
        // loads.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://badinvoxa.example/")));
        assertEquals(HOME, web().getLastLoadedUrl());
        // Once a page is saved in these preferences, a non-web link and a plain http link both
        // fall back to it instead of home.
        a.getSharedPreferences("fm_prefs", 0).edit().putString("last_url", "https://invoxa.example/saved").commit();
        for (String url : new String[] {"mailto:ana", "http://invoxa.example/x"}) {
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            assertEquals("https://invoxa.example/saved", web().getLastLoadedUrl());
        }
    }

    @Test
    public void pauseSavesPageAndSessionBackupForNextStart() {
        // Pausing runs script that copies session storage to a backup key, which the test finds in
        // the last evaluated JavaScript.
        var controller = Start.launch("https://invoxa.example/invoices").pause();
        a = controller.get();
        assertTrue(web().getLastEvaluatedJavascript().contains("setItem('__fm_ss_bk__'"));
        // about:blank, loaded before the second pause, must not replace the saved page; the next
        // start opens the invoices page.
        controller.resume().get().webView.loadUrl("about:blank");
        controller.pause().stop().destroy();
        start();
        assertEquals("https://invoxa.example/invoices", web().getLastLoadedUrl());
    }

    @Test
    public void offlinePanelRetryAndNetworkLossAndReturn() {
        // Started offline, the activity shows the error panel with the no-connection title and
        // message.
        Start.network(false);
        start();
        assertEquals("Sin conexion a internet/Verifica tu conexion e intenta nuevamente", a.errorTitle.getText() + "/" + a.errorMessage.getText());
        // The test clicks the view with this id to retry: while offline the panel stays, and once
        // online it hides and home loads.
        View retry = a.findViewById(2131231089);
        retry.performClick();
        assertEquals(VISIBLE, a.errorContainer.getVisibility());
        Start.network(true);
        retry.performClick();
        assertEquals(GONE, a.errorContainer.getVisibility());
        assertEquals(HOME, web().getLastLoadedUrl());
        // The activity's registered network callback is fed a loss and a gain by hand, and the
        // looper is idled after each so the work moved to the UI thread has run.
        var callback = shadowOf(a.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().iterator().next();
        callback.onLost(null);
        idleMainLooper();
        assertEquals(VISIBLE, a.errorContainer.getVisibility());
        callback.onAvailable(null);
        idleMainLooper();
        assertEquals(GONE, a.errorContainer.getVisibility());
        assertEquals(1, web().getReloadInvocations());
    }

    @Test
    public void launchScreenHeldUntilFiveSecondsAfterStart() {
        start();
        ViewTreeObserver observer = a.getWindow().getDecorView().getViewTreeObserver();
        // Four seconds in, the first draw is still cancelled, because dispatchOnPreDraw returns
        // true for a cancelled draw; one more second ends the hold.
        idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue("first draw held back", observer.dispatchOnPreDraw());
        idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(observer.dispatchOnPreDraw());
    }

    @Test
    public void rootPaddedBySystemBars() {
        start();
        View root = a.findViewById(2131231095);
        // System bar insets of 63 at top and 126 at bottom must come back as the root view's
        // padding.
        root.dispatchApplyWindowInsets(new WindowInsets.Builder().setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 63, 0, 126)).build());
        assertEquals(63, root.getPaddingTop());
        assertEquals(126, root.getPaddingBottom());
    }

    @Test
    public void crashSchedulesRestartThenReachesPreviousHandler() {
        Throwable[] seen = new Throwable[1];
        // Installed first, so the handler App.onCreate builds captures it as the previous one, and
        // the test can see the crash reach it.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> seen[0] = throwable);
        app.onCreate();
        RuntimeException crash = new RuntimeException();
        ((CrashRestartHandler) Thread.getDefaultUncaughtExceptionHandler()).uncaughtException(Thread.currentThread(), crash);
        // The restart alarm must be due 3000 ms after now on the elapsed-realtime clock and must
        // open MainActivity.
        var alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + 3000, alarm.triggerAtTime);
        assertEquals(MainActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertSame(crash, seen[0]);
    }

    @Test
    public void onlyAllowedHttpLinksStayInsideOthersGoToTheSystem() {
        start();
        WebViewClient client = web().getWebViewClient();
        // A subdomain stays in the web view, while a lookalike host and a tel: link are both
        // overridden and sent out as ACTION_VIEW with the same URL.
        assertFalse(client.shouldOverrideUrlLoading(a.webView, request("https://pay.invoxa.example/x", true)));
        for (String url : new String[] {"https://badinvoxa.example/", "tel:5551234"}) {
            assertTrue(client.shouldOverrideUrlLoading(a.webView, request(url, true)));
            Intent sent = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + " " + url, sent.getAction() + " " + sent.getDataString());
        }
    }

    @Test
    public void finishedPageStopsSpinnerAndHold() {
        start();
        a.swipeRefresh.setRefreshing(true);
        web().getWebViewClient().onPageFinished(a.webView, HOME);
        // After a finished page, neither the spinner nor the active flag may stay on.
        assertFalse(a.swipeRefresh.isRefreshing() || a.active);
    }

    @Test
    public void onlyMainFrameLoadErrorShowsPanel() {
        start();
        // An error for a subresource, with mainFrame false, leaves the panel hidden; only the
        // main-frame error shows it.
        web().getWebViewClient().onReceivedError(a.webView, request(HOME + "/logo.png", false), null);
        assertEquals(GONE, a.errorContainer.getVisibility());
        web().getWebViewClient().onReceivedError(a.webView, request(HOME, true), null);
        assertEquals(VISIBLE, a.errorContainer.getVisibility());
    }

    @Test
    public void pullRefreshReloadsUnlessWebViewScrolledDown() throws Exception {
        start();
        // The refresh listener has no public getter, so reflection reads it from
        // SwipeRefreshLayout and calls it as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.swipeRefresh)).onRefresh();
        assertEquals(1, web().getReloadInvocations());
        // Any scroll below the top must block pull-to-refresh, and going back to 0 must allow it
        // again.
        a.webView.scrollTo(0, 300);
        assertTrue(a.swipeRefresh.canChildScrollUp());
        a.webView.scrollTo(0, 0);
        assertFalse(a.swipeRefresh.canChildScrollUp());
    }

    @Test
    public void backGoesBackInWebViewThenLeaves() {
        start();
        // With two history entries, the first back goes back one page; the second finds nothing
        // earlier and finishes the activity, so goBack runs once.
        web().pushEntryToHistory(HOME);
        web().pushEntryToHistory(HOME + "/b");
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertEquals(1, web().getGoBackInvocations());
        assertTrue(a.isFinishing());
    }

    @Test
    public void horizontalSwipeOfFiftyDpGoesBackOrForward() {
        start();
        web().pushEntryToHistory(HOME);
        web().pushEntryToHistory(HOME + "/b");
        // The minimum swipe is 50 dp in pixels at the test display's density.
        int min = (int) (50 * a.getResources().getDisplayMetrics().density);
        // One pixel short fails the distance check, and dx equal to dy fails the
        // more-than-twice-vertical check, so neither swipe moves.
        swipe(min - 1, 0);
        swipe(min, min);
        assertEquals(0, web().getGoBackInvocations());
        // Exactly the minimum to the right goes back; the same distance to the left then goes
        // forward again.
        swipe(min, 0);
        swipe(-min, 0);
        assertEquals(1, web().getGoBackInvocations());
        assertEquals(1, web().getGoForwardInvocations());
    }

    @Test
    public void imageInputAsksCameraThenOpensChooserWithCameraOnlyIfGranted() {
        start();
        // An image type with the camera not yet granted requests the camera permission before any
        // chooser opens.
        chrome().onShowFileChooser(a.webView, uris -> {}, params("image/*"));
        assertArrayEquals(new String[] {CAMERA}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // The answer comes under request code 0 with -1, a denial, and the chooser then opens with
        // no camera intent.
        a.onRequestPermissionsResult(0, new String[] {CAMERA}, new int[] {-1});
        assertNull(shadowOf(a).getNextStartedActivityForResult().intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));
        shadowOf(app).grantPermissions(CAMERA);
        // Once the camera is granted, no request is made and the chooser's first extra intent is a
        // camera capture that writes to a file-provider content URI; an empty accept type gets the
        // camera too.
        Intent camera = (Intent) chooser("", uris -> {}).getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertTrue(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().startsWith("content://com.obrivik.app.fileprovider/"));
    }

    @Test
    public void pdfInputOpensChooserWithoutCamera() {
        start();
        // A PDF type opens the chooser at once, with no camera intent and no permission request.
        Intent chooser = chooser("application/pdf", uris -> {});
        assertEquals("application/pdf", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertNull(chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertEquals("application/pdf", ((Intent) chooser(".PDF", uris -> {}).getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertEquals("*/*", ((Intent) chooser("text/csv, .pdf", uris -> {}).getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void chooserAnswerReachesPage() {
        start();
        shadowOf(app).grantPermissions(CAMERA);
        List<Uri[]> got = new ArrayList<>();
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("", Uri.parse("content://f/1")));
        picked.getClipData().addItem(new ClipData.Item(Uri.parse("content://f/2")));
        // Three rounds: two files as clip data, then OK with no data, then a cancel.
        for (Intent data : new Intent[] {picked, null, null}) {
            chooser("image/*", got::add);
            // The chooser's answers arrive under request code 1; got grows by one per answer, so
            // the first two answers are OK and the third is a cancel.
            shadowOf(a).callOnActivityResult(1, got.size() < 2 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        }
        assertArrayEquals(new Uri[] {Uri.parse("content://f/1"), Uri.parse("content://f/2")}, got.get(0));
        // OK with no data falls back to the photo URI the chooser created for the camera.
        assertTrue(got.get(1)[0].toString().startsWith("content://com.obrivik.app.fileprovider/pictures/IMG_"));
        // A cancel gives the page null.
        assertNull(got.get(2));
    }

    @Test
    public void jsDialogsShowMessageAndAnswerThePage() {
        start();
        String[] answer = new String[1];
        // This confirm's own handler does nothing; its cancel is checked through the shadow at the
        // end.
        JsResult confirm = new JsResult(result -> { });
        chrome().onJsConfirm(a.webView, HOME, "Borrar?", confirm);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Borrar?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        chrome().onJsAlert(a.webView, HOME, "Hecho", new JsResult(result -> answer[0] = "ok"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // answer collects ok from the alert's positive button and then the prompt's typed text,
        // giving okAna.
        JsPromptResult prompt = new JsPromptResult(result -> answer[0] += ((JsPromptResult) result).getStringResult());
        chrome().onJsPrompt(a.webView, HOME, "Nombre", "", prompt);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Ana");
        // The name is typed into the dialog's EditText view before the positive button is pressed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        chrome().onJsPrompt(a.webView, HOME, "Nombre", "", prompt = new JsPromptResult(result -> { }));
        // Cancelling the dialog itself, with no button, must cancel the second prompt; idling runs
        // any posted cancel work.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idleMainLooper();
        assertTrue(shadowOf(confirm).wasCancelled() && shadowOf(prompt).wasCancelled());
        assertEquals("okAna", answer[0]);
    }

    @Test
    public void geolocationAnsweredAtOnceAllowedOnlyWithPermission() {
        start();
        List<Boolean> allowed = new ArrayList<>();
        // Without location permission, the prompt is answered false at once while a fine-location
        // request is made; once granted, it is answered true.
        chrome().onGeolocationPermissionsShowPrompt(HOME, (origin, allow, retain) -> allowed.add(allow));
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        chrome().onGeolocationPermissionsShowPrompt(HOME, (origin, allow, retain) -> allowed.add(allow));
        assertEquals(List.of(false, true), allowed);
    }

    @Test
    public void progressBarShowsWhileLoading() {
        start();
        // Below 100 the bar shows and holds the progress; at 100 it hides.
        chrome().onProgressChanged(a.webView, 40);
        assertTrue(a.progressBar.getVisibility() == VISIBLE && a.progressBar.getProgress() == 40);
        chrome().onProgressChanged(a.webView, 100);
        assertEquals(GONE, a.progressBar.getVisibility());
    }

    @Test
    public void downloadsEnqueuedWithCookiesAgentAndFileName() {
        start();
        // The cookie set for the download URL must be repeated in the request's Cookie header.
        CookieManager.getInstance().setCookie("https://invoxa.example/f", "sid=7");
        web().getDownloadListener().onDownloadStart("https://invoxa.example/f", "Agent/1", "attachment; filename=\"factura.pdf\"", "application/pdf", 9);
        // A second download with no Content-Disposition is still enqueued; only the first request
        // is inspected.
        web().getDownloadListener().onDownloadStart("https://invoxa.example/r.csv", "Agent/1", null, "text/csv", 9);
        DownloadManager manager = a.getSystemService(DownloadManager.class);
        assertEquals(2, shadowOf(manager).getRequestCount());
        var request = shadowOf(shadowOf(manager).getRequest(0));
        assertTrue(request.getRequestHeaders().containsAll(List.of(Pair.create("Cookie", "sid=7"), Pair.create("User-Agent", "Agent/1"))));
        // The file name from the header decides the destination under Download.
        assertTrue(request.getDestination().toString().endsWith("/Download/factura.pdf") && request.getMimeType().equals("application/pdf"));
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.getNotificationVisibility());
    }

    @Test
    public void pageScanSendsScannedTextBackUnchanged() {
        start();
        ((NativeBridge) web().getJavascriptInterface("NativeBridge")).scanQr();
        // scanQr posts the launch to the UI thread, so the looper must run before the scan
        // activity has started.
        idleMainLooper();
        var scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.intent.getComponent().getClassName());
        shadowOf(a).callOnActivityResult(scan.requestCode, Activity.RESULT_CANCELED, null);
        assertNull(web().getLastEvaluatedJavascript());
        shadowOf(a).callOnActivityResult(scan.requestCode, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "a\"b\\c'"));
        // The double quote and backslash are escaped, and the single quote is kept as it is.
        assertEquals("onQrScanned(\"a\\\"b\\\\c'\")", web().getLastEvaluatedJavascript());
    }

    @Test
    public void noUpdateStartsNothing() {
        // With no update offered, a full lifecycle leaves the state at 0 and no receiver
        // registered.
        Start.launch(null).pause().stop().destroy();
        idleMainLooper();
        assertEquals(0, UpdateService.state(app));
        assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void availableUpdateIsCompletedWhenDownloadedAndUnregisteredOnDestroy() {
        // With an update offered, once the posted info task runs the update ends INSTALLED, with
        // only the helper's install listener in the set and one receiver registered.
        UpdateService.offerUpdate(app);
        var controller = Start.launch(null);
        idleMainLooper();
        Set<?> listeners = controller.get().updateHelper.manager.registry.listeners;
        assertEquals(Set.of(controller.get().updateHelper.installListener), listeners);
        assertEquals(UpdateManager.INSTALLED, UpdateService.state(app));
        assertEquals(1, shadowOf(app).getRegisteredReceivers().size());
        // Destroy must empty the listener set and unregister the receiver.
        controller.pause().stop().destroy();
        assertTrue(listeners.isEmpty());
        assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void firstResumeCompletesDownloadedUpdateAndLaterResumesAskNothing() {
        UpdateService.offerUpdate(app);
        // An update already downloaded before start is completed on the first resume, and no
        // install listener is made.
        UpdateService.startUpdate(app);
        var controller = Start.launch(null);
        idleMainLooper();
        assertEquals(UpdateManager.INSTALLED, UpdateService.state(app));
        assertNull(controller.get().updateHelper.installListener);
        UpdateService.offerUpdate(app);
        UpdateService.startUpdate(app);
        // After a pause and a resume, a newly downloaded update stays DOWNLOADED, so later resumes
        // ask nothing.
        controller.pause().resume();
        idleMainLooper();
        assertEquals(UpdateManager.DOWNLOADED, UpdateService.state(app));
    }

    @Test
    public void completedTaskStillDeliversItsResultOnce() {
        start();
        // The info task completes on the main looper, so after idling it is already complete, with
        // state 0, before any listener is added.
        Task task = a.updateHelper.manager.getAppUpdateInfo();
        idleMainLooper();
        List<Object> results = new ArrayList<>();
        // Runnable::run runs the action inline; a listener added after completion gets nothing
        // until deliver is called.
        task.listeners.add(new TaskListener(Runnable::run, results::add));
        task.listeners.deliver(task);
        // The first deliver polls the listener off the queue, so the second finds the queue empty
        // and the result arrives once.
        task.listeners.deliver(task);
        assertEquals(List.of(0), results);
    }
}
