/*
 * Robolectric tests of the security settings screen, driving each screen through taps and typed
 * text against a live test backend. The tests cover resetting the login password with an SMS code,
 * setting and then changing the pay password, turning on no-password payment, and a session
 * replaced by another sign-in. Each test signs in its own number first, and several read the app's
 * stored preferences through Phone.prefs() to check the saved state. Helpers from Phone and
 * SignInTest open screens, fetch SMS codes and wait for messages. Tests that stop the backend
 * restart it in a finally block.
 */
package com.garrono.tusousou;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Switch;

import com.garrono.tusousou.activity.InformationActivity;
import com.garrono.tusousou.activity.LoginActivity;
import com.garrono.tusousou.activity.MineActivity;
import com.garrono.tusousou.activity.ResetPasswordActivity;
import com.garrono.tusousou.activity.SecuritySettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static com.garrono.tusousou.Phone.dialog;
import static com.garrono.tusousou.Phone.open;
import static com.garrono.tusousou.Phone.press;
import static com.garrono.tusousou.Phone.text;
import static com.garrono.tusousou.Phone.type;
import static com.garrono.tusousou.SignInTest.askCode;
import static com.garrono.tusousou.SignInTest.see;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {

    /** Types into the pay-password dialog and confirms. */
    private static void payDialog(String password) {
        ((EditText) dialog().findViewById(R.id.pswView)).setText(password);
        // Phone.dialog() supplies the dialog, so the password dialog must be the one shown most
        // recently when this runs.
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Fills the reset screen with the new password and the SMS code, and confirms; waits till it closes. */
    private static void reset(Activity reset, String phone, String password) {
        // Both fields get the same password so the mismatch check passes, and askCode fetches a
        // real code for the number so the code check passes too.
        type(reset, R.id.et_password, password);
        type(reset, R.id.et_Rpassword, password);
        type(reset, R.id.et_putnum, askCode(reset, phone));
        reset.findViewById(R.id.btn_yes).performClick();
        // The success message comes before the finishing check, which then confirms that the
        // screen closes itself after a successful reset.
        see(reset, "修改密码成功");
        assertTrue(reset.isFinishing());
    }

    @Test
    public void theLoginPasswordIsResetWithAnSmsCode() {
        // Each test in this class signs in a different number.
        String phone = "13910000101";
        Phone.signIn(phone);
        Activity safe = open(SecuritySettingActivity.class);
        assertEquals("安全设置", text(safe, R.id.toolbar_title));
        safe.findViewById(R.id.tv_loginPassword).performClick();
        Intent asked = shadowOf(safe).getNextStartedActivity();
        // The login-password entry sends no passwordType extra, while the pay-password entry sends
        // 1; ResetPasswordActivity uses this to choose which password it resets.
        assertFalse(asked.hasExtra("passwordType"));
        Activity reset = Phone.open(asked);
        assertEquals("重置登录密码", text(reset, R.id.toolbar_title));
        // The reset screen fills in the signed-in number itself.
        assertEquals(phone, text(reset, R.id.et_num));
        type(reset, R.id.et_password, "new1234");
        type(reset, R.id.et_Rpassword, "new12345");
        reset.findViewById(R.id.btn_yes).performClick();
        // The mismatch is reported before any code is needed, so no SMS request is made yet.
        see(reset, "两次密码输入不一致");
        type(reset, R.id.et_Rpassword, "new1234");
        reset.findViewById(R.id.btn_yes).performClick();
        see(reset, "请输入验证码");
        String code = askCode(reset, phone);
        // The wrong code is chosen so that it can never equal the real one: if the real code is
        // 000000 the test types 000001, and otherwise it types 000000.
        type(reset, R.id.et_putnum, code.equals("000000") ? "000001" : "000000");
        reset.findViewById(R.id.btn_yes).performClick();
        see(reset, "验证码错误或已失效");
        type(reset, R.id.et_putnum, code);
        reset.findViewById(R.id.btn_yes).performClick();
        Phone.until(reset::isFinishing, 10000);
        // A successful reset leaves a non-empty password in the stored preferences.
        assertFalse(Phone.prefs().getString("password", "").isEmpty());

        // Signing in again with the new password shows that the backend accepted it.
        Activity[] both = SignInTest.signInWithPassword(phone, "new1234");
        Phone.until(both[1]::isFinishing, 10000);

        // With the backend down, the same intent and valid input must fail with the network
        // message and keep the screen open; the finally block restarts the backend for the tests
        // that follow.
        Backend.stop();
        try {
            Activity offline = Phone.open(asked);
            type(offline, R.id.et_password, "new1234");
            type(offline, R.id.et_Rpassword, "new1234");
            type(offline, R.id.et_putnum, code);
            offline.findViewById(R.id.btn_yes).performClick();
            see(offline, "网络连接失败，请稍后再试");
            assertFalse(offline.isFinishing());
        } finally {
            Backend.start();
        }
    }

    @Test
    public void thePayPasswordIsSetThenChangingItAsksForTheOldOne() {
        String phone = "13910000102";
        Phone.signIn(phone);
        Activity safe = open(SecuritySettingActivity.class);
        safe.findViewById(R.id.tv_payPassword).performClick();
        Intent asked = shadowOf(safe).getNextStartedActivity();
        // The default 0 in getIntExtra means a missing extra would fail this check.
        assertEquals(1, asked.getIntExtra("passwordType", 0));
        Activity first = Phone.open(asked);
        assertEquals("重置支付密码", text(first, R.id.toolbar_title));
        type(first, R.id.et_password, "24681");
        type(first, R.id.et_Rpassword, "24681");
        first.findViewById(R.id.btn_yes).performClick();
        // A five-digit password is refused for its format, while the six-digit one passed to reset
        // below is accepted.
        see(first, "密码格式不正确");
        reset(first, phone, "246810");
        // isPayPassword becomes 1 once a pay password exists, so the same entry now asks for the
        // old password instead of opening the reset screen.
        assertEquals(1, Phone.prefs().getInt("isPayPassword", 0));

        safe.findViewById(R.id.tv_payPassword).performClick();
        payDialog("246");
        // Too few digits is reported as a format error before the password is checked.
        see(safe, "格式错误，请重新输入");
        safe.findViewById(R.id.tv_payPassword).performClick();
        payDialog("111111");
        see(safe, "支付密码错误，请重新输入");
        // A wrong password must start no activity.
        assertNull(shadowOf(safe).getNextStartedActivity());
        safe.findViewById(R.id.tv_payPassword).performClick();
        payDialog("246810");
        // Only the correct old password leads on to the reset screen, again as a pay-password
        // reset.
        Intent change = Phone.nextStarted(safe);
        assertEquals(ResetPasswordActivity.class.getName(), change.getComponent().getClassName());
        assertEquals(1, change.getIntExtra("passwordType", 0));
    }

    @Test
    public void noPasswordPaymentIsTurnedOnOnlyWithThePayPassword() {
        String phone = "13910000103";
        Phone.signIn(phone);
        Activity safe = open(SecuritySettingActivity.class);
        Switch noPassword = (Switch) safe.findViewById(R.id.switch_noPassword);
        noPassword.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        see(safe, "请先设置支付密码");
        assertFalse(noPassword.isChecked());
        // Without a pay password, confirming the switch's dialog only prompts the user to set one
        // first. The switch stays off and isNoPassword holds 2, the same value seen after turning
        // it off at the end.
        assertEquals(2, Phone.prefs().getInt("isNoPassword", 0));

        // The pay password is set by opening the reset screen directly with passwordType 1,
        // without going through the settings screen.
        reset(Phone.open(new Intent(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class).putExtra("passwordType", 1)),
                phone, "135790");
        noPassword.performClick();
        // Cancelling the confirmation dialog leaves the switch off.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(noPassword.isChecked());
        noPassword.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        payDialog("111111");
        see(safe, "支付密码错误，请重新输入");
        assertFalse(noPassword.isChecked());
        noPassword.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        payDialog("135790");
        // Turning the switch on needs the confirmation and then the right pay password; the test
        // waits until the backend's answer stores 1 in isNoPassword.
        Phone.until(() -> Phone.prefs().getInt("isNoPassword", 0) == 1, 10000);
        assertTrue(noPassword.isChecked());
        // A newly opened settings screen reads the stored state and shows the switch on.
        assertTrue(((Switch) open(SecuritySettingActivity.class).findViewById(R.id.switch_noPassword)).isChecked());
        noPassword.performClick();
        // Turning the switch off needs no dialog and stores 2 at once.
        assertEquals(2, Phone.prefs().getInt("isNoPassword", 0));
    }

    @Test
    public void aSessionTakenElsewhereEndsOnResetAndAsksToSignInAgain() {
        String phone = "13910000104";
        Phone.signIn(phone);
        String mine = Phone.prefs().getString("accessToken", "");
        MineActivity.mineActivity = null; // the profile was reached without ever opening MineActivity
        Activity info = open(InformationActivity.class);
        info.findViewById(R.id.tv_safe).performClick();
        // The reset screen is reached from the profile screen through security settings, so the
        // end of the test can check that both the profile and the reset screens close.
        Activity safe = SignInTest.next(info);
        safe.findViewById(R.id.tv_loginPassword).performClick();
        Activity reset = SignInTest.next(safe);

        // Signing in a second time gives the backend a new session. Writing the first token back
        // leaves this device holding the replaced token.
        Phone.signIn(phone); // the same account signs in on another phone
        Phone.prefs().edit().putString("accessToken", mine).commit();
        type(reset, R.id.et_password, "other123");
        type(reset, R.id.et_Rpassword, "other123");
        type(reset, R.id.et_putnum, askCode(reset, phone));
        reset.findViewById(R.id.btn_yes).performClick();
        // The notice for a replaced session is an AlertDialog with no visible cancel button, and
        // the test waits until it shows.
        Phone.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialog().isShowing()
                && !dialog().getButton(DialogInterface.BUTTON_NEGATIVE).isShown(), 10000);
        // Confirming the notice closes the reset and profile screens, clears the stored userId and
        // starts LoginActivity.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(reset.isFinishing());
        assertTrue(info.isFinishing());
        assertEquals("", Phone.prefs().getString("userId", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
    }
}
