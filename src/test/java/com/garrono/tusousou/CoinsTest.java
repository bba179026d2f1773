/*
 * Robolectric tests of the new wallet and the currency recharge screens it opens, each starting
 * from WalletTest.wallet called with a phone number and seed values. Popups are filled and
 * confirmed through WalletTest's helpers, and guarded actions pass through payPassword. Results
 * are read back from Desk, from toasts and waited-for texts, from the clipboard, and from the QR
 * image decoded with ZXing. The coin tests follow one account's coins through transfer, conversion
 * to balance and withdrawal. The recharge tests cover the minimum amounts, binding an ether
 * address and sending again after the backend fails.
 */
package com.garrono.tusousou;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrono.tusousou.activity.ApplicationForCashActivity;
import com.garrono.tusousou.activity.BTBChongZhiActivity;
import com.garrono.tusousou.activity.ETHBindingActivity;
import com.garrono.tusousou.activity.NewBillActivity;
import com.garrono.tusousou.activity.NewMyWalletActivity;
import com.garrono.tusousou.activity.RealnameAuthenticationActivity;
import com.garrono.tusousou.activity.YTBChongZhiAcitivty;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Desk;

import static com.garrono.tusousou.Phone.nextStarted;
import static com.garrono.tusousou.Phone.waitText;
import static com.garrono.tusousou.WalletTest.choose;
import static com.garrono.tusousou.WalletTest.confirm;
import static com.garrono.tusousou.WalletTest.payPassword;
import static com.garrono.tusousou.WalletTest.popup;
import static com.garrono.tusousou.WalletTest.type;
import static com.garrono.tusousou.WalletTest.wallet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The new wallet (NewMyWalletActivity) with its digital currencies, their recharge screens
 * (BTBChongZhiActivity, YTBChongZhiAcitivty) and the ETH address binding (ETHBindingActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

    /** The "recharge" button of the currency row that shows this English name, once the list shows it. */
    private static View rechargeOf(Activity a, String english) {
        // Rows are scanned again on each poll because they may appear only after the currency list
        // loads; the name sits in tv_time and the recharge button is tv_currency_type in the same
        // row.
        ViewGroup list = a.findViewById(R.id.myCurrency_listview);
        // An array holds the result because the lambda cannot assign a captured local; a later
        // matching row overwrites an earlier one.
        View[] found = new View[1];
        Phone.until(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.tv_time);
                if (name != null && english.equals(name.getText().toString())) {
                    found[0] = list.getChildAt(i).findViewById(R.id.tv_currency_type);
                }
            }
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    private static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip as text, which is where the copy buttons below
        // put their address.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String qrText(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The pixels are read row by row, with the bitmap's width as stride, into the ARGB array
        // that ZXing's luminance source takes; the view must hold a BitmapDrawable, which is why
        // the ether test waits for one.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    @Test
    public void theNewWalletShowsBalanceSalesAndCurrenciesAndOpensTheBills() {
        // The last seed value, 40, is the sales amount later shown as 40.0.
        Activity a = wallet(NewMyWalletActivity.class, "13914000011", 4, 4, 12.5, 0, 40);
        Phone.until(() -> a.findViewById(R.id.ll_xiaoshoujine).getVisibility() == View.VISIBLE, 10000);
        assertEquals("40.0", ((TextView) a.findViewById(R.id.tv_xiaoshoujine)).getText().toString());
        View btc = rechargeOf(a, "BTC");
        // The balance is read from the same row as the BTC recharge button, reached through the
        // button's parent.
        assertEquals("0", ((TextView) ((View) btc.getParent()).findViewById(R.id.tv_currency_balance)).getText().toString());
        SwipeRefreshLayout refresh = a.findViewById(R.id.item_card);
        assertTrue(!refresh.isRefreshing());
        a.findViewById(R.id.tv_order).performClick();
        assertEquals(NewBillActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.tv_close).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.ll_top).getVisibility());
    }

    @Test
    public void theNewWalletOrdersARechargeAndAlipayAnswersUnpaid() {
        Activity a = wallet(NewMyWalletActivity.class, "13914000017", 1, 1, 3, 0, 0);
        a.findViewById(R.id.tv_chongzhi).performClick();
        View p = popup();
        assertTrue(confirm(p).contains("请输入充值金额"));
        type(p.findViewById(R.id.et_number), "20");
        confirm(p);
        // The payment fails, yet Desk still records the recharge with its currency, the amount to
        // two decimals and a trailing 1.
        waitText(a, "支付失败");
        assertEquals("RMB 20.00 1", String.join(" ", Desk.lastRecharge("13914000017")));
    }

    @Test
    public void theNewWalletTransfersAndWithdrawsCoinsAndWithdrawsSales() {
        // The recipient starts with no coins, so after the transfer its index 1 of Desk.money is
        // exactly the 20 sent.
        Desk.account("13914000013", 1, 1, 0, 0, 0);
        // The sender starts with 300 coins and 60 in sales.
        Activity a = wallet(NewMyWalletActivity.class, "13914000012", 4, 4, 0, 300, 60);
        a.findViewById(R.id.tv_zhuanrang).performClick();
        View p = popup();
        type(p.findViewById(R.id.et_phone), "13914000013");
        type(p.findViewById(R.id.et_sousou), "0");
        assertTrue(confirm(p).contains("转让飕飕币不能为0"));
        type(p.findViewById(R.id.et_sousou), "20");
        confirm(p);
        payPassword("123456");
        waitText(a, "转让成功");
        assertEquals(20, Desk.money("13914000013")[1], 0.001);

        a.findViewById(R.id.tv_tixian).performClick();
        // Choice 0 turns coins into balance at ten coins to one yuan: 80 coins give ¥8.00, and the
        // balance goes from 0 to 8.0.
        choose(0);
        p = popup();
        type(p.findViewById(R.id.et_sousou), "80");
        confirm(p);
        payPassword("123456");
        waitText(a, "提现成功，￥8.00已转入余额");
        Phone.until(() -> ((TextView) a.findViewById(R.id.tv_balance)).getText().toString().equals("8.0"), 10000);

        a.findViewById(R.id.tv_tixian).performClick();
        // Choice 1 withdraws coins as cash: 300 less the 20 sent and the 80 converted leaves 200,
        // so 201 is refused by one and 150 goes on to the cash application.
        choose(1);
        p = popup();
        type(p.findViewById(R.id.et_sousou), "201");
        assertTrue(confirm(p).contains("飕飕币不足"));
        type(p.findViewById(R.id.et_sousou), "150");
        confirm(p);
        payPassword("123456");
        Intent cash = nextStarted(a);
        assertEquals(ApplicationForCashActivity.class.getName(), cash.getComponent().getClassName());
        // The amount travels as a string extra with withdrawal type 1, the same extras CashTest
        // passes to that screen.
        assertEquals("150", cash.getStringExtra("money"));
        assertEquals("1", cash.getStringExtra("withdrawType"));

        // Sales withdrawals use the same cash screen with type 3.
        a.findViewById(R.id.tv_xiaoshoutixian).performClick();
        p = popup();
        type(p.findViewById(R.id.et_number), "60");
        confirm(p);
        payPassword("123456");
        cash = nextStarted(a);
        assertEquals("60", cash.getStringExtra("money"));
        assertEquals("3", cash.getStringExtra("withdrawType"));
    }

    @Test
    public void withoutRealNameTheNewWalletSendsTransferAndWithdrawalToTheCertification() {
        // Seeded with 1 and 1 where the other tests use 4; with that, transfer shows the
        // certification prompt and starts the real-name check, and withdrawal starts it too.
        Activity a = wallet(NewMyWalletActivity.class, "13914000018", 1, 1, 0, 30, 0);
        a.findViewById(R.id.tv_zhuanrang).performClick();
        waitText(a, "请先完成实名认证");
        assertEquals(RealnameAuthenticationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.tv_tixian).performClick();
        assertEquals(RealnameAuthenticationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bitcoinIsRechargedToTheFirmAddressShownAsTextAndQrCodeAndWaitsForTheChain() throws Exception {
        Activity wallet = wallet(NewMyWalletActivity.class, "13914000014", 4, 1, 0, 0, 0);
        rechargeOf(wallet, "BTC").performClick();
        // The BTC row sends cashKind 1, the extra that the last test also uses to open this
        // recharge screen.
        Intent intent = nextStarted(wallet);
        assertEquals("1", intent.getStringExtra("cashKind"));
        Activity a = Phone.open(intent);
        TextView address = a.findViewById(R.id.tv_company_address);
        Phone.until(() -> address.getText().length() > 0, 10000);
        assertEquals("1TusousouStandInBtcAddress0000000", address.getText().toString());
        // qrText decodes the image back to text, so this compares what the code encodes with the
        // address shown.
        assertEquals("1TusousouStandInBtcAddress0000000", qrText(a.findViewById(R.id.iv_qrCode)));
        a.findViewById(R.id.tv_copy_compamyaddress).performClick();
        assertEquals("1TusousouStandInBtcAddress0000000", clipboard());
        assertEquals("地址信息已复制", ShadowToast.getTextOfLatestToast());
        // A long press offers a copy popup, which closes once its copy button is pressed.
        address.performLongClick();
        PopupWindow copy = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(copy.isShowing());
        copy.getContentView().findViewById(R.id.btn_copy).performClick();
        assertTrue(!copy.isShowing());

        // Below the 0.001 minimum, the submit is refused with a toast; 0.002 is accepted and the
        // screen finishes.
        type(a.findViewById(R.id.et_input_num), "0.0009");
        a.findViewById(R.id.tv_confirm_sumbit).performClick();
        assertEquals("比特币充值，单次不能少于0.001", ShadowToast.getTextOfLatestToast());
        type(a.findViewById(R.id.et_input_num), "0.002");
        a.findViewById(R.id.tv_confirm_sumbit).performClick();
        Phone.until(a::isFinishing, 10000);
        assertEquals("提交成功，等待区块确认", ShadowToast.getTextOfLatestToast());
        // The record holds the currency code, the amount as typed and a trailing 1.
        assertEquals("BTC 0.002 1", String.join(" ", Desk.lastRecharge("13914000014")));

        // While that recharge awaits block confirmation, a second one is refused on the wallet and
        // no screen is started.
        rechargeOf(wallet, "BTC").performClick();
        waitText(wallet, "您有一笔比特币充值正在确认中，请确认后再充值");
        assertTrue(shadowOf(wallet).getNextStartedActivity() == null);
    }

    @Test
    public void etherNeedsABoundAddressThenIsRechargedFromIt() throws Exception {
        Activity wallet = wallet(NewMyWalletActivity.class, "13914000015", 4, 1, 0, 0, 0);
        rechargeOf(wallet, "ETH").performClick();
        // With no ether address bound, the row's recharge shows a dialog instead of starting the
        // recharge screen, and its positive button opens the binding screen.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(Phone.texts(ask.getWindow().getDecorView()).contains("以太币没有绑定账号地址"));
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity bind = Phone.open(nextStarted(wallet));
        assertEquals(ETHBindingActivity.class, bind.getClass());
        // Empty input gets a toast, and a short 0x123 gets a format error on the screen.
        bind.findViewById(R.id.confirm_binding).performClick();
        assertEquals("请正确填写地址信息!!", ShadowToast.getTextOfLatestToast());
        EditText field = bind.findViewById(R.id.et_eth_address);
        field.setText("0x123");
        bind.findViewById(R.id.confirm_binding).performClick();
        waitText(bind, "地址格式不正确");
        // 0x plus ab12 ten times gives 40 hex digits, 42 characters in all; the spaces around it
        // are trimmed before binding, though the long-press copy keeps them.
        String address = "0x" + "ab12".repeat(10);
        field.setText(" " + address + " ");
        field.performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_copy).performClick();
        assertEquals(" " + address + " ", clipboard());
        bind.findViewById(R.id.confirm_binding).performClick();
        Phone.until(bind::isFinishing, 10000);
        assertEquals(address, Desk.ethAddress("13914000015"));

        SwipeRefreshLayout refresh = wallet.findViewById(R.id.item_card);
        // The pull to refresh makes the wallet load the newly bound address, and the recharge
        // waits until refreshing stops.
        Phone.pullToRefresh(refresh);
        Phone.until(() -> !refresh.isRefreshing(), 10000);
        rechargeOf(wallet, "ETH").performClick();
        Intent intent = nextStarted(wallet);
        assertEquals(YTBChongZhiAcitivty.class.getName(), intent.getComponent().getClassName());
        // The bound address reaches the recharge screen as the userAddress extra and is shown next
        // to the receiving address.
        assertEquals(address, intent.getStringExtra("userAddress"));
        Activity a = Phone.open(intent);
        assertEquals(address, ((TextView) a.findViewById(R.id.tv_user_address)).getText().toString());
        assertEquals("0x00000000000000000000000000000000000a11ce", ((TextView) a.findViewById(R.id.tv_company_address)).getText().toString());
        assertTrue(Phone.texts(a).contains("以太币充值:"));
        ImageView qr = a.findViewById(R.id.iv_qrCode);
        // The QR bitmap may be set after the screen opens, so its drawable is awaited before
        // decoding.
        Phone.until(() -> qr.getDrawable() instanceof BitmapDrawable, 10000);
        assertEquals("0x00000000000000000000000000000000000a11ce", qrText(qr));
        // The user-address copy button puts the bound address on the clipboard, while a long press
        // on the receiving address copies that one instead.
        a.findViewById(R.id.tv_useraddress_copy).performClick();
        assertEquals(address, clipboard());
        a.findViewById(R.id.tv_company_address).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_copy).performClick();
        assertEquals("0x00000000000000000000000000000000000a11ce", clipboard());

        // A lone point gets the same minimum toast as 0.005, which is below 0.01; 0.5 passes.
        type(a.findViewById(R.id.et_input_num), ".");
        a.findViewById(R.id.tv_confirm_sumbit).performClick();
        assertEquals("以太币充值，单次不能少于0.01", ShadowToast.getTextOfLatestToast());
        type(a.findViewById(R.id.et_input_num), "0.005");
        a.findViewById(R.id.tv_confirm_sumbit).performClick();
        assertEquals("以太币充值，单次不能少于0.01", ShadowToast.getTextOfLatestToast());
        type(a.findViewById(R.id.et_input_num), "0.5");
        a.findViewById(R.id.tv_confirm_sumbit).performClick();
        Phone.until(a::isFinishing, 10000);
        assertEquals("提交成功，等待区块确认", ShadowToast.getTextOfLatestToast());
        assertEquals("ETH 0.5 1", String.join(" ", Desk.lastRecharge("13914000015")));
    }

    @Test
    public void aCoinRechargeThatFailedCanBeSentAgain() {
        Desk.account("13914000016", 4, 1, 0, 0, 0);
        Phone.signIn("13914000016");
        Activity a = Phone.open(new Intent(RuntimeEnvironment.getApplication(), BTBChongZhiActivity.class).putExtra("cashKind", "1"));
        Phone.until(() -> ((TextView) a.findViewById(R.id.tv_company_address)).getText().length() > 0, 10000);
        // With the backend stopped, the submit fails: the button is disabled while the request
        // runs and enabled again afterwards, and the screen stays open so the recharge can be sent
        // again.
        Backend.stop();
        try {
            type(a.findViewById(R.id.et_input_num), "0.002");
            a.findViewById(R.id.tv_confirm_sumbit).performClick();
            assertTrue(!a.findViewById(R.id.tv_confirm_sumbit).isClickable());
            Phone.until(() -> a.findViewById(R.id.tv_confirm_sumbit).isClickable(), 10000);
            assertTrue(!a.isFinishing());
        } finally {
            // Restarting keeps the backend up for the tests that run after this one.
            Backend.start();
        }
    }
}
