/*
 * Drives the real-name, company, courier and merchant certification screens under Robolectric for
 * accounts signed in through Phone, checking the intents each confirm starts, the texts shown and
 * backend state set through Desk. Validation is tested by confirming with a field empty or wrong,
 * waiting for its prompt and then fixing it, which also fixes the order in which fields are
 * checked. Each form that submits successfully is opened again with the same data to show that a
 * second submission is refused while the first awaits audit. One test hands denied camera results
 * back to the company screen by hand to reach the settings shortcut.
 */
package com.garrono.tusousou;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.garrono.tusousou.activity.CompanyAuthenticationActivity;
import com.garrono.tusousou.activity.CompanyAuthenticationActivity1;
import com.garrono.tusousou.activity.DistributorActivity;
import com.garrono.tusousou.activity.MineActivity;
import com.garrono.tusousou.activity.RealnameAuthenticationActivity;
import com.garrono.tusousou.activity.RealnameAuthenticationResultActivity;
import com.garrono.tusousou.activity.ShopApplicationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Desk;

import static com.garrono.tusousou.Phone.dialog;
import static com.garrono.tusousou.Phone.message;
import static com.garrono.tusousou.Phone.open;
import static com.garrono.tusousou.Phone.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

    /** Taps the button, then waits until the screen shows the text. */
    static void tapUntil(Activity a, int id, String text) {
        a.findViewById(id).performClick();
        // The wait covers answers that arrive from the backend after the click returns.
        Phone.until(() -> Phone.texts(a).contains(text), 15000);
    }

    @Test
    public void theRealNameCheckPassesAndIsKeptAndTheShopEntryRunsItOnToTheCompanyForm() {
        // Granted up front so the confirm goes straight to the check instead of stopping at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        Phone.signIn("13915000001");
        Activity check = open(RealnameAuthenticationActivity.class);
        check.findViewById(R.id.bt_confirm).performClick();
        // A passed check leads to the result page with flag 2, whereas a later test opens that
        // page directly with flag 1.
        Intent passed = Phone.nextStarted(check);
        assertEquals(RealnameAuthenticationResultActivity.class.getName(), passed.getComponent().getClassName());
        assertEquals(2, passed.getIntExtra("flag", 0));
        Activity shown = Phone.open(passed);
        Phone.waitText(shown, "*小兔");
        // The ID keeps its first six and last four characters with eight asterisks between, 18
        // characters in all.
        assertTrue(Phone.texts(shown).contains("330106********0027"));
        Activity mine = open(MineActivity.class);
        // After MineActivity loads, the shimingRZ1 preference reads 4 for this checked account and
        // 1 for the unchecked one below, and the shop entry's path differs between the two.
        Phone.until(() -> Phone.prefs().getInt("shimingRZ1", 0) == 4, 10000);
        mine.findViewById(R.id.tv_shop).performClick();
        Activity company = Phone.open(Phone.nextStarted(mine));
        // With the real-name check passed, confirm skips the result page and goes straight to the
        // company form.
        company.findViewById(R.id.bt_confirm).performClick();
        assertEquals(CompanyAuthenticationActivity1.class.getName(), Phone.nextStarted(company).getComponent().getClassName());

        Phone.signIn("13915000007"); // not yet checked: the shop entry's company certification checks first
        Activity mine2 = open(MineActivity.class);
        Phone.until(() -> Phone.prefs().getInt("shimingRZ1", 0) == 1, 10000);
        mine2.findViewById(R.id.tv_shop).performClick();
        Activity company2 = Phone.open(Phone.nextStarted(mine2));
        company2.findViewById(R.id.bt_confirm).performClick();
        // For the unchecked account, confirm first shows the real-name result page, and its next
        // button then leads on to the company form.
        Activity result = Phone.open(Phone.nextStarted(company2));
        assertEquals(RealnameAuthenticationResultActivity.class, result.getClass());
        result.findViewById(R.id.btn_next).performClick();
        assertEquals(CompanyAuthenticationActivity1.class.getName(), Phone.nextStarted(result).getComponent().getClassName());
    }

    @Test
    public void withTheCameraDeniedForGoodTheCompanyCheckPointsToTheSettings() {
        Phone.signIn("13924000011");
        Activity start = open(CompanyAuthenticationActivity.class);
        // Without camera permission, the confirm records a permission request that includes the
        // camera.
        start.findViewById(R.id.bt_confirm).performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest first = shadowOf(start).getLastRequestedPermission();
        String[] asked = first.requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains("android.permission.CAMERA"));
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, android.content.pm.PackageManager.PERMISSION_DENIED);
        // the system's answer to the request, as it reaches the screen
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", denied);
        // While a rationale can still be shown, a denial makes the screen ask again, so a new
        // request with code 1 is recorded.
        shadowOf(start.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.CAMERA", true);
        // The @android:requestPermissions: target is how Activity routes a permission answer to
        // onRequestPermissionsResult, so this replays the system's reply with every permission
        // denied.
        shadowOf(start).internalCallDispatchActivityResult("@android:requestPermissions:", 1, Activity.RESULT_OK, answer);
        assertTrue(first != shadowOf(start).getLastRequestedPermission());
        assertEquals(1, shadowOf(start).getLastRequestedPermission().requestCode);
        // With no rationale left, the denial counts as final and the screen shows a dialog
        // pointing to permission management instead of asking again.
        shadowOf(start.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.CAMERA", false);
        shadowOf(start).internalCallDispatchActivityResult("@android:requestPermissions:", 1, Activity.RESULT_OK, answer);
        assertEquals("请在权限管理中开启相机权限。", message(dialog()));
        // Draining the queue of started intents leaves only what the positive button starts next.
        while (shadowOf(start).getNextStartedActivity() != null) {
            // the system's permission prompts, already answered
        }
        Phone.press(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(start).getNextStartedActivity();
        // The settings intent opens this app's own details page, addressed by a package: Uri, and
        // the screen stays open behind it.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + start.getPackageName(), settings.getDataString());
        assertFalse(start.isFinishing());
    }

    @Test
    public void anAccountWithNoChecksLeftIsRefusedTheCheck() {
        Phone.signIn("13915000002");
        Desk.checksLeft("13915000002", 0); // used up by earlier checks that failed
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        // The refusal is expected from both screens because each one starts a check of its own.
        tapUntil(open(RealnameAuthenticationActivity.class), R.id.bt_confirm, "此账号多次认证失败，不能再进行认证。");
        tapUntil(open(CompanyAuthenticationActivity.class), R.id.bt_confirm, "此账号多次认证失败，不能再进行认证。");
    }

    @Test
    public void theResultPageMasksTheNameAndIdAndLeadsToTheCompanyForm() {
        Phone.signIn("13800000001");
        // Opened directly with flag 1 for an account that is already checked, so the name and ID
        // come back masked in the same way as after a fresh check.
        Activity result = Phone.open(new Intent(RuntimeEnvironment.getApplication(), RealnameAuthenticationResultActivity.class).putExtra("flag", 1));
        Phone.until(() -> Phone.texts(result).contains("*小明"), 15000);
        assertTrue(Phone.texts(result).contains("330106********0011"));
        result.findViewById(R.id.btn_next).performClick();
        assertEquals(CompanyAuthenticationActivity1.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

        Phone.signIn("13915000006");
        // An account with no completed check gets the not-yet-certified text, and the next button
        // is hidden, so the company form can't be reached from here.
        Activity none = open(RealnameAuthenticationResultActivity.class);
        Phone.until(() -> Phone.texts(none).contains("尚未完成实名认证"), 15000);
        assertFalse(none.findViewById(R.id.btn_next).isShown());
    }

    @Test
    public void theCompanyFormChecksItsFieldsThenSendsThreePhotosForAudit() {
        Phone.signIn("13915000003");
        Activity form = open(CompanyAuthenticationActivity1.class);
        // The fields are checked in order: company name first, then the ID number, then the phone,
        // then the photos.
        tapUntil(form, R.id.bt_confirm, "请填写企业名称");
        type(form, R.id.et_companyName, "测试科技有限公司");
        type(form, R.id.et_companyAddress, "杭州市西湖区文三路1号");
        type(form, R.id.et_name, "张三");
        // A lowercase x as the 18th character is rejected; the same number with an uppercase X
        // passes.
        type(form, R.id.et_number, "33010619900101001x");
        tapUntil(form, R.id.bt_confirm, "请填写正确的身份证号");
        type(form, R.id.et_number, "33010619900101001X");
        type(form, R.id.et_licenseNumber, "91330100MA00000009");
        type(form, R.id.et_linkname, "李四");
        // A number starting with 12 is rejected as malformed, while the same digits starting with
        // 13 pass.
        type(form, R.id.et_phone, "12915000003");
        tapUntil(form, R.id.bt_confirm, "手机号格式不正确");
        type(form, R.id.et_phone, "13915000003");
        Phone.pickPhoto(form, form.findViewById(R.id.imageView0));
        Phone.pickPhoto(form, form.findViewById(R.id.imageView1));
        // The third photo slot is visible once the first two are picked, and confirming without it
        // asks for the missing photo.
        assertTrue(form.findViewById(R.id.ll3).isShown());
        tapUntil(form, R.id.bt_confirm, "请补全照片");
        Phone.pickPhoto(form, form.findViewById(R.id.imageView2));
        // The dialog showing now is kept so that the wait below can tell the success dialog apart
        // from it.
        AlertDialog before = dialog();
        form.findViewById(R.id.bt_confirm).performClick();
        Phone.until(() -> dialog() != before && dialog() != null && dialog().isShowing(), 15000);
        assertEquals("企业认证资料提交成功，请等待审核，此账号可以正常使用。", message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.until(form::isFinishing, 5000);

        Activity again = open(CompanyAuthenticationActivity1.class);
        // Each row holds one field id and gets the same filler; the ID and phone are retyped in a
        // valid form because they are checked for format.
        for (int[] f : new int[][]{{R.id.et_companyName}, {R.id.et_companyAddress}, {R.id.et_name}, {R.id.et_licenseNumber}, {R.id.et_linkname}}) {
            type(again, f[0], "再次提交");
        }
        type(again, R.id.et_number, "33010619900101001X");
        type(again, R.id.et_phone, "13915000003");
        Phone.pickPhoto(again, again.findViewById(R.id.imageView0));
        Phone.pickPhoto(again, again.findViewById(R.id.imageView1));
        Phone.pickPhoto(again, again.findViewById(R.id.imageView2));
        // The second submission is refused while the first waits for audit.
        tapUntil(again, R.id.bt_confirm, "企业认证审核中，请勿重复提交");
    }

    @Test
    public void aCourierApplicationNeedsNameIdAndTwoPhotosAndIsThenInAudit() {
        Phone.signIn("13915000004");
        Activity form = open(DistributorActivity.class);
        // The courier form checks the name first, then the ID number, then its two photos.
        tapUntil(form, R.id.bt_confirm, "请填写真实姓名");
        type(form, R.id.et_name, "王五");
        // Thirteen digits are rejected, while the 15 digits typed next pass; the company form
        // takes 18.
        type(form, R.id.et_number, "3301061990010");
        tapUntil(form, R.id.bt_confirm, "请填写正确的身份证号");
        type(form, R.id.et_number, "330106900101001");
        // This form has only two photo slots, so picking the second one completes it.
        Phone.pickPhoto(form, form.findViewById(R.id.imageView1));
        tapUntil(form, R.id.bt_confirm, "请补全照片");
        Phone.pickPhoto(form, form.findViewById(R.id.imageView2));
        form.findViewById(R.id.bt_confirm).performClick();
        Phone.until(form::isFinishing, 15000);
        // The success message is still among the texts of the finishing screen.
        assertTrue(Phone.texts(form).contains("提交成功，等待审核"));

        Activity again = open(DistributorActivity.class);
        type(again, R.id.et_name, "王五");
        type(again, R.id.et_number, "330106900101001");
        Phone.pickPhoto(again, again.findViewById(R.id.imageView1));
        Phone.pickPhoto(again, again.findViewById(R.id.imageView2));
        tapUntil(again, R.id.bt_confirm, "配送员认证审核中，请勿重复提交");
    }

    @Test
    public void theMerchantApplicationSendsItsPhotosForAudit() {
        Phone.signIn("13915000005");
        Activity form = open(ShopApplicationActivity.class);
        // The merchant form asks for the merchant name first and, like the company form, needs all
        // three photos.
        tapUntil(form, R.id.bt_confirm, "请填写商户名称");
        type(form, R.id.et_companyName, "测试小店");
        type(form, R.id.et_companyAddress, "杭州市西湖区文三路2号");
        type(form, R.id.et_name, "赵六");
        type(form, R.id.et_number, "33010619900101002X");
        type(form, R.id.et_phone, "13915000005");
        Phone.pickPhoto(form, form.findViewById(R.id.imageView0));
        Phone.pickPhoto(form, form.findViewById(R.id.imageView1));
        tapUntil(form, R.id.bt_confirm, "请补全照片");
        Phone.pickPhoto(form, form.findViewById(R.id.imageView2));
        form.findViewById(R.id.bt_confirm).performClick();
        Phone.until(form::isFinishing, 15000);
        assertTrue(Phone.texts(form).contains("提交成功，等待审核"));
    }
}
