package com.obrivik.app;

import android.app.Application;
import app.crash.CrashRestartHandler;

public final class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Built before it is installed, so it captures the previous default handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashRestartHandler(this));
    }
}
