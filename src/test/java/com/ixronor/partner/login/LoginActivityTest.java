/*
 * Tests SMS-code sign-in on LoginActivity against the in-process BackendServer. Before each test
 * the server is started, the signed-in user cleared and a fresh activity built; requestCode types
 * a phone, taps send and delivers the response. Tests read the generated code from the server
 * store's smsCodes, so no fixed code is assumed.
 */
package com.ixronor.partner.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.LoginInfoStore;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.login.bean.LoginBean;
import com.ixronor.partner.stubserver.BackendServer;
import com.ixronor.partner.support.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private BackendServer server;
    private LoginActivity activity;

    @Before
    public void setUp() {
        server = Backend.start();
        myapplication.loginUser = null;
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void enter(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void requestCode(String phone) {
        enter(R.id.phonenumber, phone);
        activity.findViewById(R.id.smscode_btn).performClick();
        Backend.deliver();
    }

    @Test
    public void rightCodeSignsInAndIsSaved() {
        requestCode("13900000011");
        // The code is looked up by phone number in the server's store, which holds what the send
        // request generated.
        String code = server.store.smsCodes.get("13900000011").code;
        enter(R.id.smscode, code);
        activity.findViewById(R.id.login_btn).performClick();
        Backend.deliver();

        LoginBean user = myapplication.loginUser;
        assertNotNull(user);
        assertEquals("13900000011", user.getUser_phone());
        assertNotNull(user.getUser_token());
        // The token must also be persisted through LoginInfoStore, and it must match the one held
        // in memory.
        assertEquals(user.getUser_token(), ((LoginBean) LoginInfoStore.getLoginInfo(activity)).getUser_token());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongCodeIsRefused() {
        requestCode("13900000012");
        String code = server.store.smsCodes.get("13900000012").code;
        // Picks a code that always differs from the real one: 111111, or 222222 when 111111 is the
        // real code.
        enter(R.id.smscode, code.equals("111111") ? "222222" : "111111");
        activity.findViewById(R.id.login_btn).performClick();
        Backend.deliver();

        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(myapplication.loginUser);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void phoneOfWrongLengthSendsNothing() {
        // Ten digits instead of eleven: the toast must appear and no code may be stored for that
        // number.
        requestCode("1390000001");

        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertNull(server.store.smsCodes.get("1390000001"));
    }
}
