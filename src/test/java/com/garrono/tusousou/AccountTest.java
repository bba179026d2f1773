/*
 * Robolectric tests of the account pages (MineActivity and AllMineActivity) and of the profile
 * editor, run against the test backend. The tests check the loaded profile, which screen each
 * entry opens, how the shop entry behaves for each firm certification state, the unread-message
 * icon and saving a new name and picture. Desk sets up accounts on the backend before a test signs
 * in. The static helpers click, call and dialogText are shared with other tests: click returns the
 * intent a tap started, call asks the backend directly, and dialogText gathers a dialog's texts.
 */
package com.garrono.tusousou;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garrono.tusousou.activity.AllMineActivity;
import com.garrono.tusousou.activity.CompanyAuthenticationActivity;
import com.garrono.tusousou.activity.InformationActivity;
import com.garrono.tusousou.activity.IntriduceVipActivity;
import com.garrono.tusousou.activity.InvitingFriendsActivity;
import com.garrono.tusousou.activity.InvitingListActivity;
import com.garrono.tusousou.activity.MessageCenterActivity;
import com.garrono.tusousou.activity.MineActivity;
import com.garrono.tusousou.activity.MyAddressBookActivity;
import com.garrono.tusousou.activity.MyCollectActivity;
import com.garrono.tusousou.activity.MyOrderActivity;
import com.garrono.tusousou.activity.MyVoucherActivity;
import com.garrono.tusousou.activity.MyWalletActivity;
import com.garrono.tusousou.activity.MyonSaleActivity;
import com.garrono.tusousou.activity.NewMyWalletActivity;
import com.garrono.tusousou.activity.ShopMineActivity;
import com.garrono.tusousou.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Desk;

import static com.garrono.tusousou.Phone.open;
import static com.garrono.tusousou.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Taps the view, gives the main looper 100 to run, and returns the next started intent. The
     * result is null when the tap started nothing, as in the shop-entry checks below.
     */
    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        Phone.idle(100);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void theAccountPageShowsTheProfileAndOpensItsEntries() {
        Phone.signIn("13916000001");
        Activity all = open(AllMineActivity.class);
        // Both account pages load the profile asynchronously, so each test waits for the phone
        // number before checking other fields.
        Phone.until(() -> text(all, R.id.tv_phonenum).equals("13916000001"), 10000);
        Activity mine = open(MineActivity.class);
        Phone.until(() -> text(mine, R.id.tv_phonenum).equals("13916000001"), 10000);
        assertEquals("用户名", text(mine, R.id.tv_name));
        // An uncertified account shows the default name and the personal label.
        assertEquals("(个人版)", text(mine, R.id.tv_identity));

        Intent friends = click(mine, R.id.tv_friend);
        assertEquals(InvitingFriendsActivity.class.getName(), friends.getComponent().getClassName());
        Activity invite = Phone.open(friends);
        // The invitation screen shows the code stored in preferences. The "?" default makes the
        // check fail if no code was stored, unless the screen also shows "?".
        assertEquals(Phone.prefs().getString("invitationCode", "?"), text(invite, R.id.tv_invitation_code));
        assertTrue(text(invite, R.id.tv_rule).startsWith("邀请好友注册"));

        // AllMineActivity passes the invitation rule as the largessRule extra instead of the
        // invitation screen loading it itself.
        assertTrue(click(all, R.id.tv_friend).getStringExtra("largessRule").startsWith("邀请好友注册"));

        // Each row holds the view id, the screen it opens from AllMineActivity, and the screen it
        // opens from MineActivity. Only the wallet row differs between the two pages:
        // NewMyWalletActivity against MyWalletActivity.
        Object[][] entries = {{R.id.tv_shoucang, MyCollectActivity.class, MyCollectActivity.class},
                {R.id.tv_order, MyOrderActivity.class, MyOrderActivity.class},
                {R.id.tv_wallet, NewMyWalletActivity.class, MyWalletActivity.class},
                {R.id.tv_address, MyAddressBookActivity.class, MyAddressBookActivity.class},
                {R.id.tv_service, InvitingListActivity.class, InvitingListActivity.class},
                {R.id.ll_myonsale, MyonSaleActivity.class, MyonSaleActivity.class},
                {R.id.rl_mineBg, InformationActivity.class, InformationActivity.class}};
        for (Object[] e : entries) {
            // Each entry's intent is started and the class of the resulting activity is compared
            // by name.
            assertEquals(((Class<?>) e[1]).getName(), Phone.open(click(all, (Integer) e[0])).getClass().getName());
            assertEquals(((Class<?>) e[2]).getName(), Phone.open(click(mine, (Integer) e[0])).getClass().getName());
        }
        // The voucher entry is checked only on AllMineActivity, and the message entry only through
        // its intent.
        assertEquals(MyVoucherActivity.class.getName(), Phone.open(click(all, R.id.tv_voucher)).getClass().getName());
        assertEquals(MessageCenterActivity.class.getName(), click(mine, R.id.tv_message).getComponent().getClassName());
        // not certified: the shop entry leads to the firm certification
        assertEquals(CompanyAuthenticationActivity.class.getName(), click(mine, R.id.tv_shop).getComponent().getClassName());
        // Besides starting the certification screen, the page shows a text asking for firm
        // certification first.
        assertTrue(Phone.texts(mine).contains("需要先完成企业认证"));
    }

    @Test
    public void aCertifiedFirmOpensItsShopAndTheNewPageOffersVip() {
        Phone.signIn("13800000001");
        Activity mine = open(AllMineActivity.class);
        Phone.until(() -> text(mine, R.id.tv_identity).equals("(企业版)"), 10000);
        // The certified account leaves 4 in qiyeRZ1 and shows the firm label, and its shop entry
        // opens the shop screen directly.
        assertEquals(4, Phone.prefs().getInt("qiyeRZ1", 0));
        assertEquals(ShopMineActivity.class.getName(), click(mine, R.id.tv_shop).getComponent().getClassName());
        Intent vip = click(mine, R.id.iv_open_vip);
        assertEquals(IntriduceVipActivity.class.getName(), vip.getComponent().getClassName());
        Activity page = Phone.open(vip);
        assertEquals("开通超级会员", text(page, R.id.toolbar_title));
        // The VIP page shows web content, and the WebView shadow records the last URL loaded into
        // it.
        assertEquals("http://www.shop.example/app/ticket/superVip.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void theProfileSavesANewNameAndPicture() throws Exception {
        Phone.signIn("13916000003");
        // The storage and camera permissions are granted beforehand, so choosing a picture goes
        // straight to the picker intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity info = open(InformationActivity.class);
        Phone.until(() -> text(info, R.id.tv_num).equals("13916000003"), 10000);
        ((EditText) info.findViewById(R.id.et_name_inform)).setText("小王");
        info.findViewById(R.id.iv_headimage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 20 by 20 JPEG in the cache directory serves as the picked picture.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result is delivered straight to the screen with the file's URI, as a gallery pick
        // would.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        info.findViewById(R.id.bt_order_inform).performClick();
        // Saving uploads the picture before the screen closes, so the limit here is 15000 instead
        // of 10000.
        Phone.until(info::isFinishing, 15000);
        // The backend's stored profile is read by a separate request to show that both the name
        // and an uploaded photo URL were saved.
        String profile = call("/user/findUserInfo2", "{\"userId\":\"" + Phone.prefs().getString("userId", "") + "\"}");
        assertTrue(profile, profile.contains("\"name\":\"小王\""));
        assertTrue(profile, profile.contains("\"photo\":\"http://www.app-host.example/"));
    }

    @Test
    public void theShopEntryWaitsForAFirmUnderReviewAndReopensARejectedOne() {
        // After this setup the page loads 2 into qiyeRZ1; the shop entry then starts nothing and a
        // snackbar asks the user to wait for the review.
        Desk.account("13922000003", 4, 2, 0, 0, 0);
        Phone.signIn("13922000003");
        for (Class<? extends Activity> page : java.util.Arrays.asList(MineActivity.class, AllMineActivity.class)) {
            Activity mine = open(page);
            Phone.until(() -> Phone.prefs().getInt("qiyeRZ1", 0) == 2, 10000);
            assertNull(click(mine, R.id.tv_shop));
            assertTrue(Phone.snack(mine).contains("企业认证审核中，请等待"));
        }
        // Setting the account up again with 3 makes each newly opened page load 3. The shop entry
        // then reopens certification with a rejection message.
        Desk.account("13922000003", 4, 3, 0, 0, 0);
        for (Class<? extends Activity> page : java.util.Arrays.asList(MineActivity.class, AllMineActivity.class)) {
            Activity mine = open(page);
            Phone.until(() -> Phone.prefs().getInt("qiyeRZ1", 0) == 3, 10000);
            assertEquals(CompanyAuthenticationActivity.class.getName(), click(mine, R.id.tv_shop).getComponent().getClassName());
            assertTrue(Phone.snack(mine).contains("企业认证未通过，请重新认证"));
        }
    }

    @Test
    public void theMessageIconTellsOfUnreadMessages() {
        Phone.signIn("13922000004");
        for (Class<? extends Activity> page : java.util.Arrays.asList(MineActivity.class, AllMineActivity.class)) {
            // The flag is written before each page is opened, so each fresh page reads it: true
            // gives the my03 icon and false gives my04.
            Phone.prefs().edit().putBoolean("ts_gonggao", true).commit();
            assertEquals(R.mipmap.my03, messageIcon(open(page)));
            Phone.prefs().edit().putBoolean("ts_gonggao", false).commit();
            assertEquals(R.mipmap.my04, messageIcon(open(page)));
        }
    }

    private static int messageIcon(Activity mine) {
        // Index 1 of getCompoundDrawables is the top drawable, and the shadow reports the resource
        // it was created from.
        return shadowOf(((TextView) mine.findViewById(R.id.tv_message)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    /** Asks the backend as a second client would; gives the decoded answer. */
    static String call(String path, String params) throws Exception {
        // Posts a form with the app key and the URL-encoded JSON params to the service URL, the
        // same way the app sends its requests.
        HttpURLConnection c = (HttpURLConnection) new URL(Constant.getServiceUrl() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("appkey=" + Constant.getAppKey() + "&params=" + URLEncoder.encode(params, "UTF-8")).getBytes("UTF-8"));
        // The \A delimiter makes next() return the whole body as one token; an empty body makes
        // next() throw NoSuchElementException.
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return URLDecoder.decode(in.next(), "UTF-8");
        }
    }

    /** The texts of the dialog shown last. */
    static String dialogText() {
        // Texts are gathered depth-first from the dialog's decor view and joined with newlines, in
        // view order.
        Dialog d = ShadowDialog.getLatestDialog();
        List<String> out = new ArrayList<>();
        collect(d.getWindow().getDecorView(), out);
        return String.join("\n", out);
    }

    private static void collect(View v, List<String> out) {
        // Buttons and EditTexts are TextViews too, so their texts are included.
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void theAccountPageTellsOfAFailedLoad() {
        Phone.signIn("13916000002");
        // With the backend stopped, MineActivity must show the network failure text; the finally
        // block restarts the backend.
        Backend.stop();
        try {
            Activity mine = open(MineActivity.class);
            Phone.until(() -> Phone.texts(mine).contains("网络连接失败，请稍后再试"), 15000);
        } finally {
            Backend.start();
        }
    }
}
