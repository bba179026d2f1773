/*
 * Robolectric tests drive the wallet activity through recharge, coin transfer, withdrawals and the
 * certification and pay-password gates. Most tests seed an account and open the screen through
 * wallet, which waits until the balance and the stored shimingRZ level match the seeded values.
 * Each action opens a PopupWindow: type fills its fields key by key, and confirm submits it and
 * returns the texts shown, including validation messages. After an accepted submit, payPassword
 * answers the password AlertDialog. Outcomes are read from the screen, from the backend's money
 * via Desk.money, or from the next started intent.
 */
package com.garrono.tusousou;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrono.tusousou.activity.ApplicationForCashActivity;
import com.garrono.tusousou.activity.BillActivity;
import com.garrono.tusousou.activity.CompanyAuthenticationActivity;
import com.garrono.tusousou.activity.MyWalletActivity;
import com.garrono.tusousou.activity.RealnameAuthenticationActivity;
import com.garrono.tusousou.activity.ResetPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.Desk;

import static com.garrono.tusousou.Phone.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet (MyWalletActivity): balance, coins and their chart, recharge, transfer and withdrawals. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /** Signs in as an account with this money and opens the wallet once its summary has arrived. */
    static Activity wallet(Class<? extends Activity> screen, String phone, int realName, int firm, double balance, double coins, double sales) {
        // The account is seeded before sign-in so that the first summary request already sees
        // these amounts.
        Desk.account(phone, realName, firm, balance, coins, sales);
        Phone.signIn(phone);
        Activity a = Phone.open(screen);
        // String.valueOf of a double matches how the screen renders it: a balance of 200 shows as
        // "200.0".
        String shown = String.valueOf(balance);
        // Polls for up to 10 s until both the balance text and the shimingRZ preference match the
        // seeded values.
        Phone.until(() -> ((TextView) a.findViewById(R.id.tv_balance)).getText().toString().equals(shown)
                && Phone.prefs().getInt("shimingRZ", 0) == realName, 10000);
        return a;
    }

    static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Returns null once the latest popup has closed, so a test holding a closed popup fails on
        // its next lookup.
        return p.isShowing() ? p.getContentView() : null;
    }

    /** Types as keys do, one character at a time, through the field's input filters. */
    static void type(View field, String text) {
        EditText e = (EditText) field;
        // Appending one character at a time runs the field's input filters on each keystroke. For
        // example, "a.50.125" ends as "50.12".
        e.setText("");
        for (char c : text.toCharArray()) {
            e.append(String.valueOf(c));
        }
    }

    /** Clicks, then gives the texts of the popup (with its Snackbar) while it stays open. */
    static String confirm(View popup) {
        popup.findViewById(R.id.tv_confirm).performClick();
        // The 200 ms idle lets the click's handlers run and any Snackbar post before the texts are
        // read.
        Phone.idle(200);
        // getRootView reaches the popup window's root, so a Snackbar shown inside the popup is
        // included in the texts.
        return Phone.texts(popup.getRootView());
    }

    /** Answers the pay-password dialog. */
    static void payPassword(String password) {
        // The dialog appears asynchronously after confirm, so this waits up to 5 s for a showing
        // AlertDialog.
        Phone.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.pswView)).setText(password);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Picks an item of the "withdraw to" choice dialog. */
    static void choose(int item) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((AlertDialog) d).getListView().performItemClick(null, item, item);
    }

    /** The first and last dates under the chart's X axis, then the prices drawn. */
    static String chartShows(LinearLayout chart) {
        try {
            // The chart view's private "renderer" and "dataset" fields are read by reflection. The
            // X text labels supply the dates, and series 0 supplies the prices.
            java.lang.reflect.Field f = chart.getChildAt(0).getClass().getDeclaredField("renderer");
            f.setAccessible(true);
            java.util.List<String> days = new java.util.ArrayList<>(((org.achartengine.renderer.XYMultipleSeriesRenderer) f.get(chart.getChildAt(0))).getXTextLabels().values());
            f = chart.getChildAt(0).getClass().getDeclaredField("dataset");
            f.setAccessible(true);
            org.achartengine.model.XYSeries prices = ((org.achartengine.model.XYMultipleSeriesDataset) f.get(chart.getChildAt(0))).getSeriesAt(0);
            // Only the first and last date labels, in the label map's iteration order, are kept,
            // followed by every Y value.
            StringBuilder shown = new StringBuilder(days.get(0) + " " + days.get(days.size() - 1));
            for (int i = 0; i < prices.getItemCount(); i++) {
                shown.append(" ").append(prices.getY(i));
            }
            return shown.toString();
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, so the test simply errors.
            throw new RuntimeException(e);
        }
    }

    static String daysAgo(int n) {
        // "M-d" has no leading zeros. The L suffix keeps the product in long: 28 days is
        // 2,419,200,000 ms, which is more than Integer.MAX_VALUE.
        return new java.text.SimpleDateFormat("M-d", java.util.Locale.ROOT).format(new java.util.Date(System.currentTimeMillis() - n * 86400000L));
    }

    @Test
    public void theWalletShowsBalanceCoinsTodaysPriceAndTheChartByDayAndWeek() {
        // The account has real-name level 4, firm level 1, balance 200, 100 coins and no sales, so
        // the sales row stays hidden.
        Activity a = wallet(MyWalletActivity.class, "13914000001", 4, 1, 200, 100, 0);
        assertEquals("100.0", ((TextView) a.findViewById(R.id.tv_sousou)).getText().toString());
        assertEquals("今日飕飕币价格：0.1", ((TextView) a.findViewById(R.id.tv_sousouToday)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.ll_xiaoshoujine).getVisibility());
        LinearLayout chart = a.findViewById(R.id.linearlayout);
        Phone.until(() -> chart.getChildCount() == 1, 10000);
        assertEquals(daysAgo(4) + " " + daysAgo(0) + " 0.096 0.098 0.097 0.099 0.1", chartShows(chart)); // the backend's prices, day by day
        a.findViewById(R.id.tv_week).performClick();
        Phone.until(() -> chart.getChildCount() == 1, 10000);
        // The week view starts 28 days back and, like the day view, draws five prices ending at
        // today's 0.1.
        assertEquals(daysAgo(28) + " " + daysAgo(0) + " 0.076 0.082 0.087 0.095 0.1", chartShows(chart));
        // Menu item 100 starts BillActivity.
        shadowOf(a).clickMenuItem(100);
        assertEquals(BillActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRechargeIsOrderedThenAlipayAndWeChatAreAskedAndAlipayAnswersUnpaid() {
        Activity a = wallet(MyWalletActivity.class, "13914000002", 1, 1, 10, 0, 0);
        a.findViewById(R.id.tv_chongzhi).performClick();
        View p = popup();
        assertEquals("充值奖励政策：单笔充值满100元赠送10个飕飕币", ((TextView) p.findViewById(R.id.tv_reward)).getText().toString());
        // An empty amount and an amount of 0 are both rejected in the popup, before any order is
        // placed.
        assertTrue(confirm(p).contains("请输入充值金额"));
        type(p.findViewById(R.id.et_number), "0");
        assertTrue(confirm(p).contains("充值金额不能为0"));
        type(p.findViewById(R.id.et_number), "a.50.125");
        assertEquals("50.12", ((EditText) p.findViewById(R.id.et_number)).getText().toString());
        confirm(p);
        waitText(a, "支付失败");
        // lastRecharge returns three strings that are joined here. The amount is stored with two
        // decimals.
        assertEquals("RMB 50.12 1", String.join(" ", Desk.lastRecharge("13914000002")));
        // The unpaid recharge leaves balance slot [0] at the seeded 10.
        assertEquals(10.0, Desk.money("13914000002")[0], 0.001);

        // flag is reset and then polled: after the second payment choice (iv_wechart) is picked,
        // the activity sets it to 1. The amount "30.5" is recorded as "30.50".
        MyWalletActivity.flag = 0;
        a.findViewById(R.id.tv_chongzhi).performClick();
        p = popup();
        p.findViewById(R.id.iv_wechart).performClick();
        type(p.findViewById(R.id.et_number), "30.5");
        confirm(p);
        Phone.until(() -> MyWalletActivity.flag == 1, 10000);
        assertEquals("RMB 30.50 1", String.join(" ", Desk.lastRecharge("13914000002")));
    }

    @Test
    public void coinsAreTransferredAfterThePayPasswordIsChecked() {
        // The recipient is seeded first. The sender has real-name level 4 and 50 coins.
        Desk.account("13914000004", 1, 1, 0, 0, 0);
        Activity a = wallet(MyWalletActivity.class, "13914000003", 4, 1, 0, 50, 0);
        a.findViewById(R.id.tv_zhuanrang).performClick();
        View p = popup();
        type(p.findViewById(R.id.et_phone), "12914000004");
        type(p.findViewById(R.id.et_sousou), "10");
        assertTrue(confirm(p).contains("请输入正确的手机号"));
        type(p.findViewById(R.id.et_phone), "13914000004");
        // The coin field caps the whole part at six digits and the fraction at four. Typing
        // "1000000.12345" keystroke by keystroke drops the seventh "0" and the fifth decimal,
        // leaving "100000.1234".
        type(p.findViewById(R.id.et_sousou), "1000000.12345");
        assertEquals("100000.1234", ((EditText) p.findViewById(R.id.et_sousou)).getText().toString());
        assertTrue(confirm(p).contains("飕飕币不足"));
        type(p.findViewById(R.id.et_sousou), "12.5");
        confirm(p);
        // A five-digit password gets the format error, and the wrong six-digit one below gets the
        // wrong-password message. Neither moves any coins: slot [1] stays 50.
        payPassword("12345");
        waitText(a, "格式错误，请重新输入");

        a.findViewById(R.id.tv_zhuanrang).performClick();
        p = popup();
        type(p.findViewById(R.id.et_phone), "13914000004");
        type(p.findViewById(R.id.et_sousou), "12.5");
        confirm(p);
        payPassword("654321");
        waitText(a, "支付密码错误，请重新输入");
        assertEquals(50, Desk.money("13914000003")[1], 0.001);

        a.findViewById(R.id.tv_zhuanrang).performClick();
        p = popup();
        type(p.findViewById(R.id.et_phone), "13914000004");
        type(p.findViewById(R.id.et_sousou), "12.5");
        confirm(p);
        payPassword("123456");
        waitText(a, "转让成功");
        // Only the correct password transfers: 50 − 12.5 = 37.5 remain, and the recipient's coin
        // slot reaches 12.5.
        Phone.until(() -> ((TextView) a.findViewById(R.id.tv_sousou)).getText().toString().equals("37.5"), 10000);
        assertEquals(12.5, Desk.money("13914000004")[1], 0.001);
    }

    @Test
    public void coinsAreWithdrawnToTheBalanceAtTodaysPriceOrToAlipayFromTheMinimum() {
        // The account starts with balance 1 and 150 coins, and choice 0 withdraws to the balance.
        Activity a = wallet(MyWalletActivity.class, "13914000005", 4, 1, 1, 150, 0);
        a.findViewById(R.id.tv_tixian).performClick();
        choose(0);
        View p = popup();
        type(p.findViewById(R.id.et_sousou), "25");
        // The popup shows the value at today's price of 0.1: 25 coins × 0.1 = 2.5. 151 coins
        // exceed the 150 held and are rejected.
        assertTrue(Phone.texts(p).contains("飕飕币转换成余额：￥2.5"));
        type(p.findViewById(R.id.et_sousou), "151");
        assertTrue(confirm(p).contains("飕飕币不足"));
        type(p.findViewById(R.id.et_sousou), "25");
        confirm(p);
        payPassword("123456");
        waitText(a, "提现成功，￥2.50已转入余额");
        // After the withdrawal the balance becomes 1 + 2.5 = 3.5.
        Phone.until(() -> ((TextView) a.findViewById(R.id.tv_balance)).getText().toString().equals("3.5"), 10000);

        a.findViewById(R.id.tv_tixian).performClick();
        // Choice 1 shows a 2% fee and a minimum of 100 coins, so 99 is rejected and 120 goes on to
        // ApplicationForCashActivity.
        choose(1);
        p = popup();
        assertTrue(Phone.texts(p).contains("手续费：2%"));
        type(p.findViewById(R.id.et_sousou), "99");
        assertTrue(confirm(p).contains("最小提现额度100.0个飕飕币"));
        type(p.findViewById(R.id.et_sousou), "120");
        confirm(p);
        payPassword("123456");
        Intent next = Phone.nextStarted(a);
        assertEquals(ApplicationForCashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("120", next.getStringExtra("money"));
        assertEquals(1, next.getIntExtra("payType", 0));
        assertEquals("1", next.getStringExtra("withdrawType"));
    }

    @Test
    public void salesMoneyIsWithdrawnByACertifiedFirmOnly() {
        // Firm level 4 with sales of 80 makes the sales row visible.
        Activity a = wallet(MyWalletActivity.class, "13914000006", 4, 4, 0, 0, 80);
        Phone.until(() -> a.findViewById(R.id.ll_xiaoshoujine).getVisibility() == View.VISIBLE, 10000);
        assertEquals("80.0", ((TextView) a.findViewById(R.id.tv_xiaoshoujine)).getText().toString());
        a.findViewById(R.id.tv_xiaoshoutixian).performClick();
        View p = popup();
        p.findViewById(R.id.iv_wechart).performClick();
        type(p.findViewById(R.id.et_number), "80.01");
        // 80.01 exceeds the 80 of sales and is rejected, while exactly 80 passes. With iv_wechart
        // picked, the request carries payType 2 and withdrawType "3".
        assertTrue(confirm(p).contains("销售金额不足"));
        type(p.findViewById(R.id.et_number), "80");
        confirm(p);
        payPassword("123456");
        Intent next = Phone.nextStarted(a);
        assertEquals(ApplicationForCashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("80", next.getStringExtra("money"));
        assertEquals(2, next.getIntExtra("payType", 0));
        assertEquals("3", next.getStringExtra("withdrawType"));
    }

    @Test
    public void withoutCertificationsCoinsAndSalesSendToTheCertifications() {
        // Real-name level 1 sends a transfer attempt to RealnameAuthenticationActivity, and firm
        // level 1 sends a sales withdrawal to CompanyAuthenticationActivity.
        Activity a = wallet(MyWalletActivity.class, "13914000007", 1, 1, 0, 30, 0);
        a.findViewById(R.id.tv_zhuanrang).performClick();
        waitText(a, "请先完成实名认证");
        assertEquals(RealnameAuthenticationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.tv_xiaoshoutixian).performClick();
        assertEquals(CompanyAuthenticationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAPayPasswordATransferAsksToSetOneFirst() {
        Desk.account("13914000009", 4, 1, 0, 30, 0);
        Desk.payPassword("13914000009", "");
        Phone.signIn("13914000009");
        Activity a = Phone.open(MyWalletActivity.class);
        // The screen is opened directly because the pay password is changed between seeding and
        // sign-in. With no balance to wait for, it waits on the 30 coins instead.
        Phone.until(() -> Phone.prefs().getInt("shimingRZ", 0) == 4
                && ((TextView) a.findViewById(R.id.tv_sousou)).getText().toString().equals("30.0"), 10000);
        a.findViewById(R.id.tv_zhuanrang).performClick();
        View p = popup();
        type(p.findViewById(R.id.et_phone), "13914000004");
        type(p.findViewById(R.id.et_sousou), "5");
        confirm(p);
        // Instead of the password dialog, the confirm starts ResetPasswordActivity with
        // passwordType 1.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("passwordType", 0));
    }

    @Test
    public void aWalletWithoutTheServerSaysTheNetworkFailed() {
        Phone.signIn("13914000008");
        Backend.stop();
        try {
            Activity a = Phone.open(MyWalletActivity.class);
            waitText(a, "网络连接失败，请稍后再试");
            // With the server stopped, the balance keeps its initial "0" rather than a formatted
            // double such as "0.0".
            assertEquals("0", ((TextView) a.findViewById(R.id.tv_balance)).getText().toString());
        } finally {
            Backend.start();
        }
    }
}
