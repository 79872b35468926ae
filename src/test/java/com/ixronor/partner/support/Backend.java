package com.ixronor.partner.support;

import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.stubserver.BackendServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/** Test support: one backend replacement per test JVM, the app pointed at it, network calls run in place. */
public final class Backend {

    private static BackendServer server;

    private Backend() {
    }

    public static synchronized BackendServer start() {
        if (server == null) {
            try {
                server = BackendServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        AppConfig.baseUrl = server.url();
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        return server;
    }

    /** Delivers the answers the main thread has been handed. */
    public static void deliver() {
        ShadowLooper.idleMainLooper();
    }
}
