/*
 * Tests invitations end to end through the app's screens against the stub backend. Each scenario
 * makes fresh users with Fixtures.newUser, signs one in, launches the main screen, taps the Me tab
 * and follows the started intents into the invite, bind and reward screens. The helpers chain in a
 * fixed order, with inviteFriends feeding bind, and call Backend.deliver after every action that
 * sends a request so assertions see the answers. Results are checked on screen and in the Store's
 * invitations and wallets tables.
 */
package com.ixronor.partner.wallet;

import static com.ixronor.partner.wallet.Fixtures.launch;
import static com.ixronor.partner.wallet.Fixtures.newUser;
import static com.ixronor.partner.wallet.Fixtures.open;
import static com.ixronor.partner.wallet.Fixtures.row;
import static com.ixronor.partner.wallet.Fixtures.store;
import static com.ixronor.partner.wallet.Fixtures.wallet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronor.partner.R;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.main.fragment.UserCenterFragment;
import com.ixronor.partner.support.Backend;
import com.ixronor.partner.usercenter.activity.BindInvitorActivity;
import com.ixronor.partner.usercenter.activity.InviteFriendsActivity;
import com.ixronor.partner.usercenter.activity.InviteRewardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Invitations from the Me tab: invite friends, bind an inviter, the invite and new-user red envelopes. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @After
    public void reset() {
        Fixtures.reset();
        // Fixtures.reset leaves these two config values alone, so they are cleared here too.
        AppConfig.systemConfig = null;
        AppConfig.shareUrls = null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The intent the Me tab's "invite friends" entry starts, for that user. */
    static Intent inviteFriends(int userId) {
        // Signing in before launch lets the main screen start with this user.
        Backend.signIn(userId);
        MainActivity main = launch();
        main.findViewById(R.id.tv_mycenter).performClick();
        // Delivered before the fragment lookup, so the Me tab has loaded its answers when its
        // entry is tapped.
        Backend.deliver();
        Fixtures.fragment(main, UserCenterFragment.class).getView().findViewById(R.id.my_invation).performClick();
        // Only the intent is returned; callers build the activity from it and so decide when it
        // starts.
        return Fixtures.started(main, InviteFriendsActivity.class);
    }

    /** On the bind screen: types the code, confirms; answers the confirmation dialog if one comes. */
    static BindInvitorActivity bind(int userId, String code) {
        InviteFriendsActivity friends = Robolectric.buildActivity(InviteFriendsActivity.class, inviteFriends(userId)).setup().get();
        Backend.deliver();
        // The bind entry must be visible on this user's invite screen before it is tapped.
        assertEquals(View.VISIBLE, friends.findViewById(R.id.my_invate).getVisibility());
        friends.findViewById(R.id.my_invate).performClick();
        BindInvitorActivity screen = open(friends, BindInvitorActivity.class);
        ((EditText) screen.findViewById(R.id.my_invite_code)).setText(code);
        screen.findViewById(R.id.comfirm).performClick();
        // Any confirmation dialog is left open. Callers either answer it or read the toast left
        // when the request was refused straight away.
        Backend.deliver();
        return screen;
    }

    static String code(int userId) {
        // Invite code derived from the user id: user 901 gives "YB" + 100901, that is "YB100901".
        return "YB" + (100000 + userId);
    }

    @Test
    public void bindInviterConfirmsAndBindsOnceNeverToOneself() {
        int inviter = newUser("0.00");
        int me = newUser("0.00");
        // The code is typed in lower case, and the dialog still names the inviter, so the lookup
        // accepts that case.
        BindInvitorActivity screen = bind(me, code(inviter).toLowerCase());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定绑定“用户" + inviter + "”为邀请人吗？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // Nothing is bound until the positive button is tapped, so the invitations row is checked
        // after that answer is delivered.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.deliver();
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(String.valueOf(inviter),
                store().find("invitations", "user_id", String.valueOf(me)).get("inviter_user_id").getAsString());

        // A second bind for the same user, with a third user's code, ends in a toast without any
        // confirmation being answered.
        bind(me, code(newUser("0.00")));
        assertEquals("您已绑定过邀请人", ShadowToast.getTextOfLatestToast());
        int other = newUser("0.00");
        // A user's own code is refused.
        bind(other, code(other));
        assertEquals("不能绑定自己为邀请人", ShadowToast.getTextOfLatestToast());
        // "YB000" matches no user's code.
        bind(other, "YB000");
        assertEquals("邀请码不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inviteFriendsListsInviteesWhoseEnvelopeOpensOnceIntoTheWallet() {
        int inviter = newUser("0.00");
        int friend = newUser("0.00");
        // The friend binds to the inviter and the dialog is confirmed, which gives the inviter one
        // invitee and no rewards yet.
        bind(friend, code(inviter));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.deliver();

        // The controller is kept so the screen can be paused and resumed further down.
        ActivityController<InviteFriendsActivity> controller =
                Robolectric.buildActivity(InviteFriendsActivity.class, inviteFriends(inviter)).setup();
        Backend.deliver();
        InviteFriendsActivity screen = controller.get();
        assertEquals(code(inviter), text(screen, R.id.invate_code));
        // One invitee listed and none rewarded.
        assertEquals("(1)", text(screen, R.id.invate_count));
        assertEquals("(0)", text(screen, R.id.reward_count));
        ListView list = screen.findViewById(R.id.listview);
        // Adapter position 1 holds the friend's row, named as newUser named it.
        View friendRow = row(list, 1);
        assertEquals("用户" + friend, ((TextView) friendRow.findViewById(R.id.name)).getText().toString());
        friendRow.findViewById(R.id.open_linear).performClick();

        // Tapping the row's open area started the reward screen. Its intent is reused below for a
        // second attempt.
        Intent envelope = Fixtures.started(screen, InviteRewardActivity.class);
        InviteRewardActivity reward = Robolectric.buildActivity(InviteRewardActivity.class, envelope).setup().get();
        assertEquals("邀请有奖", text(reward, R.id.invite_reward_tile));
        reward.findViewById(R.id.invite_newone_open).performClick();
        Backend.deliver();
        // Opening credits 5.00 to the inviter, whose wallet began at 0.00.
        assertEquals("5.00元", text(reward, R.id.invite_gotmoney_tv));
        assertEquals("5.00", wallet(inviter).get("available_price").getAsString());
        // A second screen built from the same intent finds the envelope claimed, and the wallet
        // stays at 5.00.
        InviteRewardActivity twice = Robolectric.buildActivity(InviteRewardActivity.class, envelope).setup().get();
        twice.findViewById(R.id.invite_newone_open).performClick();
        Backend.deliver();
        assertEquals("已领取", text(twice, R.id.title_tv));
        assertEquals("5.00", wallet(inviter).get("available_price").getAsString());

        // back on the rewarded tab: resuming reloads without a cursor; the reward shows there
        screen.findViewById(R.id.reward_linear).performClick();
        controller.pause().resume();
        Backend.deliver();
        // The reloaded count shows one rewarded invitee.
        assertEquals("(1)", text(screen, R.id.reward_count));
        // Tapping the tab again shows the rewarded list, whose row carries the amount.
        screen.findViewById(R.id.reward_linear).performClick();
        assertEquals("¥5.00", ((TextView) row(list, 1).findViewById(R.id.rewards_tv)).getText().toString());

        screen.findViewById(R.id.qq_friends).performClick();
        // With no QQ installed under Robolectric, sharing ends in a toast.
        assertEquals("请安装QQ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newUserEnvelopeOpensFromHomeTabOnceIntoTheWallet() {
        int user = newUser("0.00");
        Backend.signIn(user);
        AppConfig.isLoggedIn = false;  // a fresh sign-in: the envelope not yet seen
        MainActivity main = launch();
        // With isLoggedIn false, launching starts the new-user reward screen, marked by type extra
        // 2.
        Intent intent = Fixtures.started(main, InviteRewardActivity.class);
        assertEquals(2, intent.getIntExtra("type", 0));
        InviteRewardActivity reward = Robolectric.buildActivity(InviteRewardActivity.class, intent).setup().get();
        // The close button stays hidden until the envelope is opened.
        assertEquals(View.GONE, reward.findViewById(R.id.close).getVisibility());
        reward.findViewById(R.id.invite_newone_open).performClick();
        Backend.deliver();
        assertEquals("5.00元", text(reward, R.id.invite_gotmoney_tv));
        assertEquals(View.VISIBLE, reward.findViewById(R.id.close).getVisibility());
        assertEquals("5.00", wallet(user).get("available_price").getAsString());
        // Opening the envelope sets the signed-in flag again.
        assertTrue(AppConfig.isLoggedIn);

        AppConfig.isLoggedIn = false;  // signed in afresh: claimed, so it does not come again
        MainActivity again = launch();
        Intent next;
        // Drains every intent the second launch started and checks that none opens the reward
        // screen.
        while ((next = shadowOf(again).getNextStartedActivity()) != null) {
            assertNotEquals(InviteRewardActivity.class.getName(), next.getComponent() == null ? "" : next.getComponent().getClassName());
        }
        // The first intent is reused: the backend refuses a second claim, and the wallet stays at
        // 5.00.
        InviteRewardActivity second = Robolectric.buildActivity(InviteRewardActivity.class, intent).setup().get();
        second.findViewById(R.id.invite_newone_open).performClick();
        Backend.deliver();
        assertEquals("新人红包已领取过", text(second, R.id.message_tv));
        assertEquals("5.00", wallet(user).get("available_price").getAsString());
    }
}
