/*
 * Runs the app under Robolectric as a scripted launch and prints what it shows. The network state
 * comes from the "offline" system property, and the launch intent from the "url" property. The
 * test prints the launch-screen hold before and after five seconds of fake time, the WebView's URL
 * and user agent, and the offline panel. An optional "crash" run reports the scheduled restart
 * alarm, and a final pause prints the saved last_url.
 */
package com.obrivik.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.*;
import android.os.SystemClock;
import android.view.*;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** The start command (README): in Robolectric, the app's host, starts App and MainActivity as the system would and prints what they show. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * With online false the capability set stays empty, so the active network reports neither
     * INTERNET nor VALIDATED.
     */
    static void network(boolean online) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /**
     * A null url gives a launcher intent; any other string becomes a VIEW intent with the parsed
     * URI. setup() carries the activity through to resumed and visible.
     */
    static ActivityController<MainActivity> launch(String url) {
        return Robolectric.buildActivity(MainActivity.class, url == null
            ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER) : new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
    }

    @Test
    public void start() throws InterruptedException {
        // Boolean.getBoolean is true only when the property is "true", so runs are online by
        // default. This must precede launch so the activity sees the state when created.
        network(!Boolean.getBoolean("offline"));
        ActivityController<MainActivity> controller = launch(System.getProperty("url"));
        MainActivity activity = controller.get();
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        // Returns false if a pre-draw listener cancels the frame.
        boolean held = observer.dispatchOnPreDraw();
        // Runs tasks due within five seconds of fake time.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        System.out.println("Launch screen held: " + held + ", 5 s later: " + observer.dispatchOnPreDraw()
            + "\nWebView loaded: " + shadowOf(activity.webView).getLastLoadedUrl()
            + "\nUser agent: " + activity.webView.getSettings().getUserAgentString());
        System.out.println(activity.errorContainer.getVisibility() == View.VISIBLE
            ? "Offline panel shows: " + activity.errorTitle.getText() + " / " + activity.errorMessage.getText() : "Offline panel hidden");
        if (Boolean.getBoolean("crash")) {
            // The uncaught exception goes to the thread's uncaught handler rather than failing the
            // test thread, and join waits for it.
            Thread thread = new Thread(() -> { throw new IllegalStateException(); });
            thread.start();
            thread.join();
            var alarm = shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
            // Delay is trigger time minus current elapsed time, so a trigger at 3000 when the
            // clock reads 1000 prints 2000 ms.
            System.out.println("After a crash, restart of " + shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName()
                + " in " + (alarm.triggerAtTime - SystemClock.elapsedRealtime()) + " ms");
        }
        controller.pause();
        System.out.println("Left the app; last_url: " + activity.getSharedPreferences("fm_prefs", 0).getString("last_url", null));
    }
}
