/*
 * Hands the app's WXEntryActivity an auth response through the WeChat SDK's own message channel,
 * then checks the effect chosen by AppConfig.wechatAuthFrom. Mode 1 signs in from the login
 * screen, mode 2 binds the account from settings, and mode 3 leaves the code in
 * AppConfig.wechatAuthCode. reset clears every AppConfig and myapplication static that these tests
 * set.
 */
package com.ixronor.partner.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.ixronor.partner.R;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.login.LoginActivity;
import com.ixronor.partner.support.Backend;
import com.ixronor.partner.usercenter.activity.SettingsActivity;
import com.ixronor.partner.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WeChat's auth answer to the app's WXEntryActivity, delivered as WeChat delivers it, for each AppConfig.wechatAuthFrom. */
@RunWith(RobolectricTestRunner.class)
public class WechatEntryTest {

    @After
    public void reset() {
        myapplication.loginUser = null;
        myapplication.loginActivity = null;
        AppConfig.isLoggedIn = false;
        AppConfig.wechatAuthFrom = 0;
        AppConfig.wechatAuthCode = null;
        AppConfig.wxApi = null;
    }

    /** WeChat's part: the auth response sent through the SDK's channel to the app's entry activity. */
    private static WXEntryActivity answer(String code) {
        // errCode 0 marks a successful response; toBundle then serializes it in the form the entry
        // activity decodes.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        resp.state = "wechat_sdk_demo_test";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.bundle = bundle;
        // The send must succeed, and the started intent is then read from the application, since
        // the channel starts the entry activity from the application context rather than from an
        // app activity.
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        Backend.deliver();
        return activity;
    }

    @Test
    public void loginScreenSignsInWithTheWechatAccount() {
        Backend.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppConfig.wechatAuthFrom = 1;
        WXEntryActivity entry = answer("wxcode1");
        // The stub stores the WeChat key as "wx_" followed by the auth code, so the user is found
        // by that key.
        JsonObject user = Backend.start().store.find("users", "we_chat_key", "wx_wxcode1");
        assertEquals("微信小李", user.get("user_name").getAsString());
        assertEquals("女", user.get("user_sex").getAsString());
        assertEquals(user.get("user_token").getAsString(), myapplication.loginUser.getUser_token());
        assertTrue(login.isFinishing());
        assertTrue(entry.isFinishing());
        // a second sign-in with the same account finds the same user
        answer("wxcode1");
        assertEquals(user.get("user_id").getAsString(), myapplication.loginUser.getUser_id() + "");
    }

    @Test
    public void settingsBindsWechatAndTheWithdrawScreenGetsTheCode() {
        Backend.signIn(91);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.bind_wechat).performClick();
        // With WeChat not installed in the test environment, the bind click only shows a toast;
        // the auth answer is then delivered directly, as if WeChat had replied.
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        AppConfig.wechatAuthFrom = 2;
        answer("wxcode91");
        assertEquals("wx_wxcode91", Backend.start().store.find("users", "user_id", "91").get("we_chat_key").getAsString());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        AppConfig.wechatAuthFrom = 3;
        // In mode 3 the entry activity finishes and leaves the raw code in
        // AppConfig.wechatAuthCode.
        assertTrue(answer("wxcode3").isFinishing());
        assertEquals("wxcode3", AppConfig.wechatAuthCode);
    }
}
