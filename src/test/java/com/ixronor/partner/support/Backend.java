package com.ixronor.partner.support;

import com.google.gson.Gson;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.login.bean.LoginBean;
import com.ixronor.partner.stubserver.BackendServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.support.v4.content.FileProvider;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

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
        forgetFileProviderRoots();
        AppConfig.baseUrl = server.url();
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        return server;
    }

    /**
     * FileProvider keeps its roots per authority in a static cache, but each Robolectric test has other temp
     * folders: drop the cache so every test resolves its own.
     */
    private static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new process of the installed app: AppConfig's static fields go back to the values its class gives them,
     * read off a copy of the class loaded anew (the test JVM keeps one AppConfig for every test), and the
     * application starts again.
     */
    public static void freshInstall() {
        try (InputStream in = AppConfig.class.getResourceAsStream("AppConfig.class")) {
            byte[] bytes = in.readAllBytes();
            Class<?> fresh = new ClassLoader(AppConfig.class.getClassLoader()) {
                Class<?> copy() {
                    return defineClass(AppConfig.class.getName(), bytes, 0, bytes.length);
                }
            }.copy();
            for (Field field : AppConfig.class.getFields()) {
                field.set(null, fresh.getField(field.getName()).get(null));
            }
            RuntimeEnvironment.getApplication().onCreate();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in as the seed user with that id (seed.json / seed-*.json "users"), as a finished login leaves it. */
    public static LoginBean signIn(int userId) {
        LoginBean user = new Gson().fromJson(start().store.find("users", "user_id", String.valueOf(userId)), LoginBean.class);
        myapplication.loginUser = user;
        AppConfig.isLoggedIn = true;
        return user;
    }

    /** Delivers the answers the main thread has been handed. */
    public static void deliver() {
        ShadowLooper.idleMainLooper();
    }
}
