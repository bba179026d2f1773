/*
 * Exercises the two settings screens, SetActivity and AllSetActivity: the push switch with its
 * confirmation and JPush alias, cache clearing, the feedback dialog, the certification labels, the
 * update check and download, and logout. The alias helper reads JPushInterface's private static
 * alias field by reflection. This is how tests see whether push is bound to the signed-in user id
 * or cleared. Each test signs in with its own phone number, and some set backend accounts up
 * through Desk first.
 */
package com.garrono.tusousou;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Switch;

import com.garrono.tusousou.activity.AboutUsActivity;
import com.garrono.tusousou.activity.AgreeActivity;
import com.garrono.tusousou.activity.AllMineActivity;
import com.garrono.tusousou.activity.AllSetActivity;
import com.garrono.tusousou.activity.CompanyAuthenticationActivity;
import com.garrono.tusousou.activity.DistributorActivity;
import com.garrono.tusousou.activity.MineActivity;
import com.garrono.tusousou.activity.SetActivity;
import com.garrono.tusousou.activity.ShoppingActivity;
import com.garrono.tusousou.service.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.Desk;
import cn.jpush.android.api.JPushInterface;

import static com.garrono.tusousou.AccountTest.click;
import static com.garrono.tusousou.AccountTest.dialogText;
import static com.garrono.tusousou.Phone.open;
import static com.garrono.tusousou.Phone.press;
import static com.garrono.tusousou.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * get(null) works only because the field is static; if JPushInterface has no such field,
     * getDeclaredField throws NoSuchFieldException and the test fails.
     */
    private static String alias() throws Exception {
        java.lang.reflect.Field f = JPushInterface.class.getDeclaredField("alias");
        f.setAccessible(true);
        return (String) f.get(null);
    }

    @Test
    public void thePushSwitchTurnsPushOffAfterAskingAndBackOn() throws Exception {
        String userId = Phone.signIn("13916000011");
        Activity set = open(SetActivity.class);
        Switch push = (Switch) set.findViewById(R.id.switch_push);
        assertTrue(push.isChecked());
        // Unchecking asks for confirmation first. The negative button puts the switch back on and
        // leaves the alias unchanged.
        push.setChecked(false);
        assertTrue(dialogText().contains("关闭后，将不再收到订单等推送通知。"));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(push.isChecked());
        assertEquals(userId, alias());
        push.setChecked(false);
        press(DialogInterface.BUTTON_POSITIVE);
        // The preference stores 2 for off and 1 for on, and the alias is cleared and restored to
        // match.
        assertEquals(2, Phone.prefs().getInt("switch_push", 0));
        assertNull(alias());
        push.setChecked(true);
        assertEquals(1, Phone.prefs().getInt("switch_push", 0));
        assertEquals(userId, alias());
    }

    @Test
    public void clearingTheCacheEmptiesItAndFeedbackIsSentOnlyWithText() throws Exception {
        Phone.signIn("13916000012");
        Context app = RuntimeEnvironment.getApplication();
        // A 4096-byte file in the cache directory makes the size label something other than "0k"
        // before clearing.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "old.bin"))) {
            out.write(new byte[4096]);
        }
        Activity set = open(SetActivity.class);
        assertFalse(text(set, R.id.tv_number).equals("0k"));
        set.findViewById(R.id.ll_clear).performClick();
        assertEquals("0k", text(set, R.id.tv_number));
        // Clearing must both reset the label and delete every entry in the cache directory.
        assertEquals(0, app.getCacheDir().list().length);

        set.findViewById(R.id.tv_idea).performClick();
        // Confirming an empty feedback dialog only shows a prompt to write something; the thanks
        // message appears only after text is entered.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Phone.texts(set).contains("请填写您的意见或建议"));
        set.findViewById(R.id.tv_idea).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext)).setText("希望增加夜间配送");
        press(DialogInterface.BUTTON_POSITIVE);
        Phone.until(() -> Phone.texts(set).contains("感谢您的宝贵意见。"), 10000);

        assertEquals(AboutUsActivity.class.getName(), click(set, R.id.tv_about).getComponent().getClassName());
    }

    @Test
    public void theLabelsShowTheCertificationsAndTheCourierEntryIsClosedUntilOpened() {
        // The 13800000001 account is shown as an approved firm: the shop row reads "已通过", cannot
        // be clicked, and qiyeRZ 4 is saved.
        Phone.signIn("13800000001");
        Activity set = open(SetActivity.class);
        Phone.until(() -> text(set, R.id.tv_applyshop).equals("已通过"), 10000);
        assertFalse(set.findViewById(R.id.ll_applyshop).isClickable());
        assertEquals("未认证", text(set, R.id.tv_applycourier));
        assertEquals(4, Phone.prefs().getInt("qiyeRZ", 0));
        // With isOpen removed, the courier row starts nothing and only shows a toast saying the
        // feature is not open yet.
        Phone.prefs().edit().remove("isOpen").commit();
        assertNull(click(set, R.id.ll_applycourier));
        assertTrue(Phone.texts(set).contains("尚未开通，暂不能申请成为配送员"));
    }

    @Test
    public void theNewSettingsPageRunsTheSameJobsAndOpensARejectedFirmsApplication() throws Exception {
        // The account set up here shows as "未通过" and stores qiyeRZ 3. Setting isOpen to 1 below
        // lets the courier row open DistributorActivity.
        Desk.account("13922000001", 4, 3, 0, 0, 0);
        String userId = Phone.signIn("13922000001");
        Phone.prefs().edit().putInt("isOpen", 1).commit();
        Activity set = open(AllSetActivity.class);
        Phone.until(() -> text(set, R.id.tv_applyshop).equals("未通过"), 10000);
        assertEquals(3, Phone.prefs().getInt("qiyeRZ", 0));
        assertEquals("未认证", text(set, R.id.tv_applycourier));
        // A rejected firm's row stays clickable and opens the company application again, unlike
        // the approved case above.
        assertEquals(CompanyAuthenticationActivity.class.getName(), click(set, R.id.ll_applyshop).getComponent().getClassName());
        assertEquals(DistributorActivity.class.getName(), click(set, R.id.ll_applycourier).getComponent().getClassName());
        assertEquals(AboutUsActivity.class.getName(), click(set, R.id.tv_about).getComponent().getClassName());
        assertEquals(AgreeActivity.class.getName(), click(set, R.id.tv_idpass).getComponent().getClassName());

        Switch push = (Switch) set.findViewById(R.id.switch_push);
        push.setChecked(false);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, Phone.prefs().getInt("switch_push", 0));
        assertNull(alias());
        push.setChecked(true);
        assertEquals(userId, alias());

        set.findViewById(R.id.ll_clear).performClick();
        assertEquals("0k", text(set, R.id.tv_number));
        set.findViewById(R.id.tv_idea).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext)).setText("希望增加夜间配送");
        press(DialogInterface.BUTTON_POSITIVE);
        Phone.waitText(set, "感谢您的宝贵意见。");
        set.findViewById(R.id.tv_update).performClick();
        Phone.until(() -> dialogText().contains("当前已是最新版本！"), 10000);
    }

    @Test
    public void theUpdateCheckSaysLatestOrDownloadsTheNewVersion() {
        Phone.signIn("13916000013");
        Activity set = open(SetActivity.class);
        set.findViewById(R.id.tv_update).performClick();
        Phone.until(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("当前已是最新版本！"), 10000);

        // an older version installed: the server offers the new one, which is downloaded
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(set.getPackageName()).versionCode = 0;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        set.findViewById(R.id.tv_update).performClick();
        Phone.until(() -> dialogText().contains("发现新版本，是否更新？"), 10000);
        press(DialogInterface.BUTTON_POSITIVE);
        // the system downloader takes no private folder on this Android: the app downloads it itself
        Phone.until(() -> "更新失败，请到官网下载最新版本！".equals(ShadowToast.getTextOfLatestToast()), 15000);
        // The downloaded file must be as long as the 12-character text "tusousou 1.0". That is 8
        // letters, a space and "1.0".
        File apk = new File(Environment.getExternalStorageDirectory(), "tusousou/1.0.0");
        assertEquals("tusousou 1.0".length(), apk.length());
        // After the failure toast no installer activity is started.
        assertNull(shadowOf(set).getNextStartedActivity());
    }

    @Test
    public void sendingFromTheHomeOffersTheNewVersionAndDownloadsIt() throws InterruptedException {
        backend.Backend.start();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The update check is reached from the shopping home by tapping iv_jijian and moving on to
        // the next screen; the service is then run directly.
        CourierOrderTest.Screens s = new CourierOrderTest.Screens(ShoppingActivity.class);
        s.top().findViewById(R.id.iv_jijian).performClick();
        s.next();
        Phone.runService(UpdateService.class);
        Phone.until(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("发现新版本，是否更新？"), 10000);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Each UpdateService.ProcessThread gets up to 10000 ms to finish, so the file is complete
        // before its length is checked.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof UpdateService.ProcessThread) {
                t.join(10000);
            }
        }
        assertEquals("tusousou 1.0".length(), new File(Environment.getExternalStorageDirectory(), "tusousou/1.0.0").length());
        // past it the install check ends the app for the stand-in's package, which is no installable one
        ((org.robolectric.shadows.ShadowPausedMessageQueue) shadowOf(android.os.Looper.getMainLooper().getQueue())).reset();
    }

    @Test
    public void logOutClearsTheAccountAndClosesTheAccountPages() throws Exception {
        Phone.signIn("13916000014");
        Activity mine = open(MineActivity.class);
        // The settings page is opened from the intent the mine page's tv_set started, so the
        // logout can also close the page that opened it.
        Activity set = Phone.open(click(mine, R.id.tv_set));
        set.findViewById(R.id.btn_exit).performClick();
        assertTrue(dialogText().contains("确定退出当前账号吗？"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(set.isFinishing());
        assertTrue(mine.isFinishing());
        assertEquals("", Phone.prefs().getString("userId", ""));
        // Logout finishes both pages, empties userId and clears the JPush alias.
        assertNull(alias());

        Phone.signIn("13916000015");
        Activity allMine = open(AllMineActivity.class);
        Activity allSet = Phone.open(click(allMine, R.id.tv_set));
        // The newer mine page opens the newer settings page.
        assertEquals(AllSetActivity.class, allSet.getClass());
        allSet.findViewById(R.id.btn_exit).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(allSet.isFinishing());
        assertTrue(allMine.isFinishing());
        // After this logout no preference key is left at all, while the first check only looked at
        // userId.
        assertEquals(0, Phone.prefs().getAll().size());
    }
}
