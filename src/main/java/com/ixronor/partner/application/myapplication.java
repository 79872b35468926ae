package com.ixronor.partner.application;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.FileCacheUtil;
import com.ixronor.partner.Utiils.LoginInfoStore;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.login.LoginActivity;
import com.ixronor.partner.login.bean.LoginBean;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: holds the signed-in user and the open screens; at start it restores the saved
 * login, loads the bundled city data, reads the device id and, on a fresh install, lets the home tab follow the
 * device's location (the "location" setting "1").
 */
public class myapplication extends Application {

    private static Context context;
    public static LoginBean loginUser;
    public static Map<String, FragmentActivity> activityMap = new HashMap<>();
    public static WindowManager windowManager;
    public static LoginActivity loginActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        loginUser = (LoginBean) LoginInfoStore.getLoginInfo(this);
        AppConfig.isLoggedIn = loginUser != null;
        AppConfig.cityData = FileCacheUtil.readAssetText(this, "city");
        AppConfig.androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (CommonUtils.getConfig(this, "location").equals("")) {
            CommonUtils.saveConfig(this, "location", "1");
        }
    }

    public static Context getAppContext() {
        return context;
    }

    public static Context getContext() {
        return context;
    }
}
