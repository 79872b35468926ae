/*
 * Feeds BaseSubscriber answers that carry only a code and checks what it does with each. Code "2"
 * must clear the signed-in user from myapplication, AppConfig and LoginInfoStore and finish the
 * open screen without reaching onSuccess. Code "3" must be passed on to onSuccess. The succeeded
 * flag records whether onSuccess ran.
 */
package com.ixronor.partner.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixronor.partner.Utiils.LoginInfoStore;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.login.LoginActivity;
import com.ixronor.partner.login.bean.LoginBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseSubscriberTest {

    private boolean succeeded;

    private final BaseSubscriber<BaseBean<Object>> subscriber = new BaseSubscriber<BaseBean<Object>>() {
        @Override
        public void onFinished() {
        }

        @Override
        public void onSuccess(BaseBean<Object> bean) {
            succeeded = true;
        }

        @Override
        public void onFailure(Throwable e) {
        }
    };

    /**
     * Only the code is set; the data stays null.
     */
    private static BaseBean<Object> answer(String code) {
        BaseBean<Object> bean = new BaseBean<>();
        bean.setCode(code);
        return bean;
    }

    @Test
    public void expiredLoginSignsOutAndClosesScreens() {
        // A live LoginActivity is built first so the test can see that signing out finishes it,
        // and it also serves as the Context for the stored login info.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginBean user = new LoginBean();
        user.setUser_token("t");
        myapplication.loginUser = user;
        AppConfig.isLoggedIn = true;
        LoginInfoStore.saveLoginInfo(screen, user);

        subscriber.onNext(answer("2"));

        assertNull(myapplication.loginUser);
        assertFalse(AppConfig.isLoggedIn);
        assertNull(LoginInfoStore.getLoginInfo(screen));
        assertTrue(screen.isFinishing());
        assertFalse(succeeded);
    }

    @Test
    public void okAndRefusedAnswersReachTheScreen() {
        // A screen is open here too, but the answer should go to onSuccess rather than close it.
        Robolectric.buildActivity(LoginActivity.class).setup();
        subscriber.onNext(answer("3"));
        assertTrue(succeeded);
    }
}
