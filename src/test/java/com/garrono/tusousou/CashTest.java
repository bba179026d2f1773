/*
 * Opens the cash application screen with the amount, pay type and withdrawal type as extras, fills
 * and confirms it for an account seeded through Desk, then checks the balances and the last stored
 * withdrawal. The first test steps through each validation prompt, the storage permission prompt
 * and the photo picker. It then reopens the screen to see the stored payee filled in again, a
 * too-large amount refused and the first photo's url reused. The second test does the same for a
 * sales withdrawal with another pay type and withdrawal type.
 */
package com.garrono.tusousou;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import com.garrono.tusousou.activity.ApplicationForCashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import backend.Desk;

import static com.garrono.tusousou.Phone.type;
import static com.garrono.tusousou.Phone.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The application for cash (ApplicationForCashActivity): the payee, the photo of the payee's QR code, the fixed https host. */
@RunWith(RobolectricTestRunner.class)
public class CashTest {

    /**
     * Each call opens a new screen; the idle lets its start-up loading run before callers read or
     * tap its views.
     */
    private static Activity apply(String money, int payType, String withdrawType) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ApplicationForCashActivity.class)
                .putExtra("money", money).putExtra("payType", payType).putExtra("withdrawType", withdrawType);
        Activity a = Phone.open(i);
        Phone.idle(1000);
        return a;
    }

    /** A photo in the phone's gallery. */
    private static Uri photo() throws Exception {
        File f = File.createTempFile("qrcode", ".jpg");
        Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Written as JPEG so that the upload begins with the start-of-image bytes the first
            // test checks.
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(f);
    }

    @Test
    public void coinsAreAskedForWithThePayeeAndAPhotoOfTheirCodeThenTheStoredPayeeIsOffered() throws Exception {
        // The 300 seeded here is what index 1 of Desk.money starts from: withdrawing 150 leaves
        // 150, a later 160 is refused and then 100 leaves 50.
        Desk.account("13914000031", 4, 1, 0, 300, 0);
        Phone.signIn("13914000031");
        Activity a = apply("150", 1, "1");
        // The name starts empty because nothing is stored for this payee yet; the confirms below
        // show the order of the checks: name, then account, then photo.
        assertEquals("", ((EditText) a.findViewById(R.id.et_name)).getText().toString());
        a.findViewById(R.id.bt_confirm).performClick();
        waitText(a, "请填写真实姓名");
        type(a, R.id.et_name, "王五");
        a.findViewById(R.id.bt_confirm).performClick();
        waitText(a, "请填写支付宝/微信账号");
        type(a, R.id.et_number, "wangwu@example.com");
        a.findViewById(R.id.bt_confirm).performClick();
        waitText(a, "请上传收款码");

        // Before permission is granted, the tap only shows the read and write prompt; afterwards
        // it starts an ACTION_PICK intent, and the result handed back carries the photo's Uri.
        a.findViewById(R.id.imageView).performClick();
        waitText(a, "点击允许或在设置中手动开启读写权限");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(R.id.imageView).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo()));
        a.findViewById(R.id.bt_confirm).performClick();
        Phone.until(a::isFinishing, 15000);
        assertEquals(150, Desk.money("13914000031")[1], 0.001);
        Map<String, String> w = Desk.lastWithdrawal("13914000031");
        assertEquals("1 1 150 王五 wangwu@example.com", String.join(" ", w.get("type"), w.get("method"), w.get("money"), w.get("name"), w.get("code")));
        byte[] sent = Desk.file(w.get("url"));
        assertNotNull(sent);
        // Masking with 0xff makes the signed bytes comparable with 0xff 0xd8, the JPEG
        // start-of-image marker.
        assertTrue(sent.length > 100 && (sent[0] & 0xff) == 0xff && (sent[1] & 0xff) == 0xd8);

        // The stored payee is filled in again, but 160 exceeds the 150 coins left.
        Activity again = apply("160", 1, "1");
        Phone.until(() -> ((EditText) again.findViewById(R.id.et_name)).getText().toString().equals("王五"), 10000);
        assertEquals("wangwu@example.com", ((EditText) again.findViewById(R.id.et_number)).getText().toString());
        again.findViewById(R.id.bt_confirm).performClick();
        waitText(again, "飕飕币不足");
        // No photo is picked this time, yet the withdrawal goes through and keeps the first
        // upload's url.
        Activity less = apply("100", 1, "1");
        Phone.until(() -> ((EditText) less.findViewById(R.id.et_name)).getText().toString().equals("王五"), 10000);
        less.findViewById(R.id.bt_confirm).performClick();
        Phone.until(less::isFinishing, 15000);
        assertEquals(w.get("url"), Desk.lastWithdrawal("13914000031").get("url"));
        assertEquals(50, Desk.money("13914000031")[1], 0.001);
    }

    @Test
    public void salesMoneyIsAskedForToWeChat() {
        // The 80 seeded last is what index 2 of Desk.money holds, so withdrawing all of it with
        // type 3 leaves 0.
        Desk.account("13914000032", 4, 4, 0, 0, 80);
        Phone.signIn("13914000032");
        Activity a = apply("80", 2, "3");
        type(a, R.id.et_name, "赵六");
        type(a, R.id.et_number, "zhaoliu_wx");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.imageView).performClick();
        // photo() throws a checked exception that this method does not declare, so it is rethrown
        // as an AssertionError.
        try {
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        a.findViewById(R.id.bt_confirm).performClick();
        Phone.until(a::isFinishing, 15000);
        assertEquals(0, Desk.money("13914000032")[2], 0.001);
        Map<String, String> w = Desk.lastWithdrawal("13914000032");
        assertEquals("3 2 80", String.join(" ", w.get("type"), w.get("method"), w.get("money")));
    }
}
