/*
 * Persists login info as one Gson JSON string under the key info in the private logininfo
 * preferences, and reads or removes it. Any object can be saved, but reading always deserializes
 * as LoginBean, so the saved object must match LoginBean's shape for the round trip to hold. After
 * clearLoginInfo, getLoginInfo returns null.
 */
package com.ixronor.partner.Utiils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixronor.partner.login.bean.LoginBean;

public class LoginInfoStore {
    public static void saveLoginInfo(Context context, Object object) {
        SharedPreferences sp = context.getSharedPreferences("logininfo", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String jsonstr = gson.toJson(object);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("info", jsonstr);
        // commit writes synchronously, so the value is stored by the time this returns.
        editor.commit();
    }

    public static Object getLoginInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("logininfo", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        Object infoBean = null;
        String jsonString = sp.getString("info", null);
        if (jsonString != null) {
            infoBean = gson.fromJson(jsonString, LoginBean.class);
        }
        return infoBean;
    }

    public static void clearLoginInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("logininfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("info");
        editor.commit();
    }
}
