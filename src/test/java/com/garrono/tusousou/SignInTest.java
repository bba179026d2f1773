/*
 * Tests the sign-in, registration, third-party binding and agreement screens under Robolectric
 * against the local backend. Results are read from Snackbar texts, the SMS codes the backend
 * records per phone, and the session values left in shared preferences. askCode and seconds drive
 * the 60-second resend countdown by tapping the send label and moving the main looper's clock.
 * register and signInWithPassword are shared steps for tests that need an existing account. Tests
 * that stop the backend restart it in a finally block, so later tests still find it running.
 */
package com.garrono.tusousou;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garrono.tusousou.activity.AgreeActivity;
import com.garrono.tusousou.activity.LoginActivity;
import com.garrono.tusousou.activity.LoginActivity1;
import com.garrono.tusousou.activity.LoginPasswordActivity;
import com.garrono.tusousou.service.TimerService;
import com.garrono.tusousou.service.TimerServiceLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static com.garrono.tusousou.Phone.open;
import static com.garrono.tusousou.Phone.text;
import static com.garrono.tusousou.Phone.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** Waits until a Snackbar on the screen says the text (field hints don't count). */
    static void see(Activity a, String text) {
        // Looks through the whole decor view each time it checks, so a Snackbar added after the
        // tap is still found.
        Phone.until(() -> snackbars(a.getWindow().getDecorView()).contains(text), 10000);
    }

    /**
     * Walks the view tree depth first and collects the text of every view with the Snackbar text
     * id. Only ViewGroups are descended into, so other views are checked only by their own id.
     */
    private static List<String> snackbars(View v) {
        List<String> out = new ArrayList<>();
        if (v.getId() == android.support.design.R.id.snackbar_text) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(snackbars(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Taps the send-code label and waits for the stand-in's SMS; gives the code. */
    static String askCode(Activity a, String phone) {
        // The code already on record is kept so that the wait accepts only a newly sent code, not
        // one left by an earlier request for the same phone.
        String before = Backend.lastCode(phone);
        a.findViewById(R.id.tv_getnum).performClick();
        Phone.until(() -> Backend.lastCode(phone) != null && !Backend.lastCode(phone).equals(before), 10000);
        // The label must switch to the 60-second countdown and the confirmation Snackbar must show
        // before the code is returned.
        Phone.until(() -> text(a, R.id.tv_getnum).equals("60秒后重发"), 10000);
        see(a, "验证码已发送，请注意查收");
        return Backend.lastCode(phone);
    }

    static Activity next(Activity a) {
        // getNextStartedActivity takes the most recently started intent off Robolectric's queue,
        // so each call opens a new screen only once.
        return Phone.open(shadowOf(a).getNextStartedActivity());
    }

    static void seconds(int n) {
        // Advances the main looper's clock by n seconds and runs every task that falls due, which
        // is what moves the resend countdown on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
    }

    /** Registers the phone with the password through the register screen, reached from the login screen. */
    static void register(String phone, String password) {
        // The backend is started here, so tests that call register do not start it themselves.
        Backend.start();
        Activity login = open(LoginActivity.class);
        login.findViewById(R.id.tv_person).performClick();
        Activity reg = next(login);
        type(reg, R.id.et_num, phone);
        type(reg, R.id.et_password, password);
        type(reg, R.id.et_Rpassword, password);
        type(reg, R.id.et_putnum, askCode(reg, phone));
        reg.findViewById(R.id.btn_register).performClick();
        // Registration is done once the register screen finishes.
        Phone.until(reg::isFinishing, 10000);
    }

    /** Opens the password sign-in from the login screen's toolbar and taps sign-in with these. */
    static Activity[] signInWithPassword(String phone, String password) {
        Activity login = open(LoginActivity.class);
        login.findViewById(R.id.tv_desc).performClick();
        Activity pw = next(login);
        type(pw, R.id.et_num, phone);
        type(pw, R.id.et_password, password);
        pw.findViewById(R.id.bt_login).performClick();
        // Both screens are returned so that a caller can check the login screen also closes after
        // a successful sign-in.
        return new Activity[]{login, pw};
    }

    @Test
    public void anSmsCodeIsSentThenItsResendWaitsSixtySeconds() {
        Backend.start();
        String phone = "13910000001";
        Activity login = open(LoginActivity.class);
        // A ten-digit number fails the format check before any code is asked for.
        type(login, R.id.et_num, "1391000000");
        login.findViewById(R.id.tv_getnum).performClick();
        see(login, "手机号格式不正确");
        type(login, R.id.et_num, phone);
        String first = askCode(login, phone);
        // The countdown runs in TimerServiceLogin, so the service is started by hand before the
        // clock is moved on: one second later the label reads 59.
        Phone.runService(TimerServiceLogin.class);
        seconds(1);
        assertEquals("59秒后重发", text(login, R.id.tv_getnum));
        // Tapping during the countdown must not send a new code; the last code stays the first
        // one.
        login.findViewById(R.id.tv_getnum).performClick();
        Phone.idle(1000);
        assertEquals(first, Backend.lastCode(phone));
        // After the full 60 seconds the label invites a resend, the service reports that it has
        // stopped, and a new code can be asked for.
        seconds(60);
        assertEquals("点击再次发送", text(login, R.id.tv_getnum));
        assertFalse(TimerServiceLogin.isRunning);
        askCode(login, phone);
        // With the backend stopped, asking for a code shows the network-failure Snackbar; the
        // finally block restarts the backend whatever the outcome.
        Backend.stop();
        try {
            login.findViewById(R.id.tv_getnum).performClick();
            see(login, "网络连接失败，请稍后再试");
        } finally {
            Backend.start();
        }
    }

    @Test
    public void signingInWithAnSmsCodeKeepsTheSession() {
        Backend.start();
        String phone = "13910000002";
        Activity login = open(LoginActivity.class);
        // A number beginning with 2 fails the format check.
        type(login, R.id.et_num, "23910000002");
        login.findViewById(R.id.btn_login).performClick();
        see(login, "手机号格式不正确");
        type(login, R.id.et_num, phone);
        login.findViewById(R.id.btn_login).performClick();
        see(login, "请输入验证码");
        String code = askCode(login, phone);
        // The wrong code is always different from the real one: 000001 when the real code happens
        // to be 000000, 000000 otherwise.
        type(login, R.id.et_password, code.equals("000000") ? "000001" : "000000");
        login.findViewById(R.id.btn_login).performClick();
        see(login, "验证码错误或已失效");
        // The sign-in button must be usable again after a rejected code.
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.et_password, code);
        login.findViewById(R.id.btn_login).performClick();
        Phone.until(login::isFinishing, 10000);
        // A successful SMS sign-in stores the user id, the login flag, the phone, an access token
        // and a pay-password flag in shared preferences.
        assertFalse(Phone.prefs().getString("userId", "").isEmpty());
        assertEquals(1, Phone.prefs().getInt("isLogin", 0));
        assertEquals(phone, Phone.prefs().getString("userPhone", ""));
        assertFalse(Phone.prefs().getString("accessToken", "").isEmpty());
        assertEquals(2, Phone.prefs().getInt("isPayPassword", 0));
    }

    @Test
    public void weChatAnswersAsAPhoneWithoutIt() {
        Backend.start();
        Activity login = open(LoginActivity.class);
        login.findViewById(R.id.iv_weixin).performClick();
        see(login, "尚未安装微信客户端");
    }

    @Test
    public void aNewQqAccountBindsAPhoneOnceThenSignsInStraightAway() {
        Backend.start();
        String phone = "13910000007";
        Activity login = open(LoginActivity.class);
        login.findViewById(R.id.iv_qq).performClick();
        Intent asked = Phone.nextStarted(login); // the stand-in's QQ account is bound to no phone yet
        assertEquals(LoginActivity1.class.getName(), asked.getComponent().getClassName());
        // Nothing is stored yet: the unbound account is sent to the binding screen without being
        // signed in.
        assertEquals(0, Phone.prefs().getInt("isLogin", 0));
        Activity bind = Phone.open(asked);
        type(bind, R.id.et_num, phone);
        type(bind, R.id.et_password, askCode(bind, phone));
        bind.findViewById(R.id.bt_login).performClick();
        Phone.until(bind::isFinishing, 10000);
        assertEquals(phone, Phone.prefs().getString("userPhone", ""));

        Phone.prefs().edit().clear().commit(); // signed out
        Activity again = open(LoginActivity.class);
        type(again, R.id.et_num, phone); // a phone typed, no code: the bound openid still signs in
        again.findViewById(R.id.iv_qq).performClick();
        Phone.until(again::isFinishing, 10000);
        // No binding screen is started the second time; the QQ sign-in finishes straight away with
        // the session stored.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(phone, Phone.prefs().getString("userPhone", ""));
        assertEquals(1, Phone.prefs().getInt("isLogin", 0));
    }

    @Test
    public void nothingStartsUntilTheAgreementIsTicked() {
        Backend.start();
        Activity login = open(LoginActivity.class);
        // The agreement box starts ticked, so this tap unticks it before every entry point is
        // tried.
        login.findViewById(R.id.iv_agree).performClick();
        type(login, R.id.et_num, "13910000003");
        type(login, R.id.et_password, "123456");
        for (int id : new int[]{R.id.tv_person, R.id.tv_desc, R.id.iv_qq, R.id.iv_weixin, R.id.btn_login}) {
            login.findViewById(id).performClick();
        }
        // With the box unticked no screen starts, no third-party sign-in runs, and the login
        // button stays usable; ticking it again lets the password link through.
        see(login, "请勾选用户使用协议");
        Phone.idle(500);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(Phone.texts(login).contains("授权成功"));
        assertFalse(Phone.texts(login).contains("尚未安装微信客户端"));
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        login.findViewById(R.id.iv_agree).performClick();
        login.findViewById(R.id.tv_desc).performClick();
        assertEquals(LoginPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBindingFormChecksItsFieldsAndWeChatIsNotInstalled() {
        Backend.start();
        String phone = "13910000004";
        Activity bind = Phone.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity1.class).putExtra("qq", 1));
        assertEquals("三方登录", text(bind, R.id.tv_title));
        type(bind, R.id.et_num, "1391000000x");
        bind.findViewById(R.id.bt_login).performClick();
        see(bind, "手机号格式不正确");
        type(bind, R.id.et_num, phone);
        bind.findViewById(R.id.bt_login).performClick();
        see(bind, "请输入验证码");
        String code = askCode(bind, phone);
        // This screen's countdown runs in TimerService rather than TimerServiceLogin.
        Phone.runService(TimerService.class);
        seconds(1);
        assertEquals("59秒后重发", text(bind, R.id.tv_getnum));
        seconds(60);
        assertEquals("点击再次发送", text(bind, R.id.tv_getnum));

        Activity wx = open(LoginActivity1.class);
        type(wx, R.id.et_num, phone);
        type(wx, R.id.et_password, code);
        wx.findViewById(R.id.bt_login).performClick();
        // Without the qq extra, binding asks for WeChat, which is not installed here, so the code
        // entered above is never used.
        see(wx, "尚未安装微信客户端");
    }

    @Test
    public void registeringChecksTheFormThenCreatesTheAccount() {
        Backend.start();
        String phone = "13910000005";
        Activity login = open(LoginActivity.class);
        login.findViewById(R.id.tv_person).performClick();
        Intent asked = shadowOf(login).getNextStartedActivity();
        // The register link passes registerRole 1, and the same intent is used again at the end to
        // try a duplicate registration.
        assertEquals(1, asked.getIntExtra("registerRole", 0));
        Activity reg = Phone.open(asked);
        assertEquals("注册", text(reg, R.id.tv_title));
        type(reg, R.id.et_num, phone);
        // Passwords are checked locally in order: first the format, which rejects ab1, then that
        // both entries match.
        type(reg, R.id.et_password, "ab1");
        type(reg, R.id.et_Rpassword, "ab1");
        reg.findViewById(R.id.btn_register).performClick();
        see(reg, "密码格式不正确");
        type(reg, R.id.et_password, "abc12345");
        type(reg, R.id.et_Rpassword, "abc12346");
        reg.findViewById(R.id.btn_register).performClick();
        see(reg, "两次密码输入不一致");
        // Each eye icon toggles its own field's input type: both taps set 144, and a second tap on
        // the repeat field sets it back to 129.
        reg.findViewById(R.id.iv_eye).performClick();
        reg.findViewById(R.id.iv_eye1).performClick();
        assertEquals(144, ((EditText) reg.findViewById(R.id.et_password)).getInputType());
        assertEquals(144, ((EditText) reg.findViewById(R.id.et_Rpassword)).getInputType());
        reg.findViewById(R.id.iv_eye1).performClick();
        assertEquals(129, ((EditText) reg.findViewById(R.id.et_Rpassword)).getInputType());
        type(reg, R.id.et_Rpassword, "abc12345");
        reg.findViewById(R.id.btn_register).performClick();
        see(reg, "请输入验证码");
        String code = askCode(reg, phone);
        type(reg, R.id.et_putnum, code);
        // An unknown invite code is rejected by the server; an empty one is accepted.
        type(reg, R.id.et_invite, "NOSUCHCODE");
        reg.findViewById(R.id.btn_register).performClick();
        see(reg, "邀请码不存在");
        type(reg, R.id.et_invite, "");
        reg.findViewById(R.id.btn_register).performClick();
        see(reg, "注册成功");
        // A successful registration closes the screen without opening any other.
        assertTrue(reg.isFinishing());
        assertNull(shadowOf(reg).getNextStartedActivity());

        Activity again = Phone.open(asked);
        type(again, R.id.et_num, phone);
        type(again, R.id.et_password, "abc12345");
        type(again, R.id.et_Rpassword, "abc12345");
        type(again, R.id.et_putnum, askCode(again, phone));
        again.findViewById(R.id.btn_register).performClick();
        // Registering the same phone again is refused, and the screen stays open.
        see(again, "该手机号已注册，请直接登录");
        assertFalse(again.isFinishing());
    }

    @Test
    public void signingInWithThePasswordKeepsTheSession() {
        String phone = "13910000006";
        register(phone, "pass1234");
        // A well-formed but wrong password is rejected with the credentials error, and the button
        // stays usable.
        Activity[] both = signInWithPassword(phone, "pass12");
        Activity pw = both[1];
        assertEquals("账号密码登录", text(pw, R.id.tv_title));
        see(pw, "手机号或密码错误");
        assertTrue(pw.findViewById(R.id.bt_login).isEnabled());
        // A password containing a space fails the local format check instead.
        type(pw, R.id.et_password, "pass 1234");
        pw.findViewById(R.id.bt_login).performClick();
        see(pw, "手机号或密码格式不正确");
        pw.findViewById(R.id.iv_eye).performClick();
        assertEquals(144, ((EditText) pw.findViewById(R.id.et_password)).getInputType());
        type(pw, R.id.et_password, "pass1234");
        pw.findViewById(R.id.bt_login).performClick();
        Phone.until(pw::isFinishing, 10000);
        // Signing in with the password closes both the password screen and the login screen under
        // it.
        assertTrue(both[0].isFinishing());
        assertEquals(phone, Phone.prefs().getString("userPhone", ""));
        assertEquals(1, Phone.prefs().getInt("isLogin", 0));
        assertFalse(Phone.prefs().getString("password", "").isEmpty());
    }

    @Test
    public void theUserAgreementIsShown() {
        Backend.start();
        Activity login = open(LoginActivity.class);
        // The agreement link opens the agreement screen, whose text is loaded from the server.
        login.findViewById(R.id.tv_idpass).performClick();
        Activity agree = next(login);
        assertEquals("用户使用协议", text(agree, R.id.tv_title));
        Phone.until(() -> text(agree, R.id.tv_agree).startsWith("飕飕兔用户使用协议"), 10000);
        // With the backend stopped, opening the agreement screen shows the network-failure
        // Snackbar.
        Backend.stop();
        try {
            see(open(AgreeActivity.class), "网络连接失败，请稍后再试");
        } finally {
            Backend.start();
        }
    }
}
