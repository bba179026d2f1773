/*
 * Robolectric tests of the bill lists and of asking for an invoice, against the test backend. Desk
 * fills the backend with accounts, bill records and finished orders before sign-in, and afterwards
 * reports what the invoice request sent. The bill tests wait for row counts and status texts while
 * switching tabs, loading more pages and pulling to refresh. The invoice tests check the form's
 * validation order, then pick an order from MyOrderActivity while InvoiceActivity is stopped.
 * InvoiceActivity is resumed afterwards to see the amount that was carried back.
 */
package com.garrono.tusousou;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrono.tusousou.activity.BillActivity;
import com.garrono.tusousou.activity.InvoiceActivity;
import com.garrono.tusousou.activity.MyOrderActivity;
import com.garrono.tusousou.activity.NewBillActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import backend.Backend;
import backend.Desk;

import static com.garrono.tusousou.Phone.open;
import static com.garrono.tusousou.Phone.rows;
import static com.garrono.tusousou.Phone.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bills by kind (BillActivity, NewBillActivity) and the invoice asked from them (InvoiceActivity). */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {

    /** The texts of bill row i. */
    private static String row(Activity a, int i) {
        ListView list = a.findViewById(R.id.myReFreshListView1);
        // Row i sits at adapter position i + 1, one past the list's leading item.
        return Phone.texts(list.getAdapter().getView(i + 1, null, list));
    }

    private static void rowsBecome(Activity a, int n) {
        Phone.until(() -> rows(a, R.id.myReFreshListView1) == n, 10000);
    }

    @Test
    public void billsShowByKindAPageAtATimeAndRefresh() {
        // Twelve records of kind 2 fill the balance tab and one record of kind 1 goes to the other
        // tab.
        Desk.account("13914000021", 4, 1, 0, 0, 0);
        for (int i = 1; i <= 12; i++) {
            Desk.bill("13914000021", 2, "充值" + i, i, "2");
        }
        Desk.bill("13914000021", 1, "签到奖励", 5, "2");
        Phone.signIn("13914000021");
        Activity a = open(BillActivity.class);
        // The first page holds 10 of the 12 records, newest first: row 0 is the twelfth top-up,
        // shown as +12.00.
        rowsBecome(a, 10);
        waitText(a, "加载成功");
        assertTrue(row(a, 0).contains("充值12") && row(a, 0).contains("+12.00"));
        Phone.loadMore(a.findViewById(R.id.myReFreshListView1));
        rowsBecome(a, 12);
        waitText(a, "已经是最后一页");
        // After loading more, all 12 rows show and row 11 is the first top-up. The trailing
        // newline keeps it from matching top-ups 10, 11 or 12.
        assertTrue(row(a, 11).contains("充值1\n"));

        a.findViewById(R.id.ll_sousou).performClick();
        rowsBecome(a, 1);
        assertTrue(row(a, 0).contains("签到奖励") && row(a, 0).contains("+5"));
        // The record added now appears only after a pull to refresh, and the refresh spinner must
        // then be stopped.
        Desk.bill("13914000021", 1, "抽奖奖励", 50, "2");
        Phone.pullToRefresh(a.findViewById(R.id.item_card));
        rowsBecome(a, 2);
        assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.item_card)).isRefreshing());
        a.findViewById(R.id.ll_yue).performClick();
        // Going back to the balance tab loads its first page of 10 again.
        rowsBecome(a, 10);

        // Menu item 100 opens the invoice screen.
        shadowOf(a).clickMenuItem(100);
        assertEquals(InvoiceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNewBillsShowHowEachCoinRecordEnded() {
        Desk.account("13914000022", 4, 1, 0, 0, 0);
        // The status argument shows as a suffix on the coin tab: "1" gives pending, "3" gives
        // failed and "2" gives success, as the row checks below confirm.
        Desk.bill("13914000022", 1, "提现到支付宝", 100, "1");
        Desk.bill("13914000022", 1, "提现到微信", 120, "3");
        Desk.bill("13914000022", 1, "签到奖励", 5, "2");
        Desk.bill("13914000022", 2, "飕飕币提现", 10, "2");
        Phone.signIn("13914000022");
        Activity a = open(NewBillActivity.class);
        rowsBecome(a, 1);
        // The balance tab shows the kind-2 record labelled as balance and without the success
        // suffix.
        assertTrue(row(a, 0).contains("飕飕币提现") && row(a, 0).contains("余额") && !row(a, 0).contains("(成功)"));
        a.findViewById(R.id.ll_sousou).performClick();
        // Coin records list newest first, so the rows come in the reverse order of insertion.
        rowsBecome(a, 3);
        assertTrue(row(a, 0).contains("签到奖励(成功)"));
        assertTrue(row(a, 1).contains("提现到微信(失败)"));
        assertTrue(row(a, 2).contains("提现到支付宝(待处理)"));
        waitText(a, "已经是最后一页");
    }

    @Test
    public void billsWithoutTheServerSayTheNetworkFailed() {
        Phone.signIn("13914000023");
        Backend.stop();
        try {
            Activity a = open(NewBillActivity.class);
            // Both bill screens report the network failure when the backend is down; the finally
            // block restarts it.
            waitText(a, "网络连接失败，请稍后再试");
            Activity b = open(BillActivity.class);
            waitText(b, "网络连接失败，请稍后再试");
        } finally {
            Backend.start();
        }
    }

    @Test
    public void anInvoiceIsAskedForAFinishedOrderPickedFromTheOrders() {
        Desk.account("13914000024", 4, 1, 0, 0, 0);
        Phone.signIn("13914000024");
        String id = Desk.finishedOrder("13914000024", 18.5, 20);
        // The screen is built through a controller so the test can stop it and restart it around
        // the order picker, as happens when another screen covers it.
        ActivityController<InvoiceActivity> screen = Robolectric.buildActivity(InvoiceActivity.class).setup();
        Activity a = screen.get();
        ((EditText) a.findViewById(R.id.et_taitou)).setText("杭州测试有限公司");
        a.findViewById(R.id.bt_confirm).performClick();
        // Validation runs in order: title, tax number, email, then the amount. Choosing a paper
        // invoice swaps the email for name, phone and address.
        waitText(a, "请填写发票税号");
        ((EditText) a.findViewById(R.id.et_shuihao)).setText("91330100MA00000024");
        a.findViewById(R.id.bt_confirm).performClick();
        waitText(a, "请填写邮箱地址");
        a.findViewById(R.id.tv_zhizhiFapiao).performClick();
        ((EditText) a.findViewById(R.id.et_name)).setText("李四");
        ((EditText) a.findViewById(R.id.et_phone)).setText("1391400002");
        a.findViewById(R.id.bt_confirm).performClick();
        // A ten-digit phone number is refused.
        waitText(a, "请填写正确的手机号");
        ((EditText) a.findViewById(R.id.et_phone)).setText("13914000024");
        ((EditText) a.findViewById(R.id.et_address)).setText("杭州市拱墅区武林路1号");
        a.findViewById(R.id.bt_confirm).performClick();
        waitText(a, "请选择可开发票金额");

        a.findViewById(R.id.tv_jine).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        // The invoice screen is paused and stopped while the picker opens with flag 1.
        screen.pause().stop();
        assertEquals(1, pick.getIntExtra("flag", 0));
        Activity orders = Phone.open(pick);
        // One finished order gives an adapter count of 3, the order plus the list's two extra
        // items, so the order is at position 1.
        Phone.until(() -> ((ListView) orders.findViewById(R.id.myReFreshListView1)).getAdapter().getCount() == 3, 10000);
        ListView list = orders.findViewById(R.id.myReFreshListView1);
        list.performItemClick(null, 1, 1);
        assertTrue(orders.isFinishing());
        assertEquals(MyOrderActivity.class, orders.getClass());
        screen.restart().start().resume();
        // After the restart the screen shows the amount of the picked order.
        assertEquals("￥18.5", ((TextView) a.findViewById(R.id.tv_jine)).getText().toString());

        a.findViewById(R.id.bt_confirm).performClick();
        Phone.until(a::isFinishing, 10000);
        assertTrue(Desk.invoiced(id));
        Map<String, String> sent = Desk.lastInvoice();
        assertEquals("2", sent.get("invoiceType"));
        // A paper invoice is sent as invoiceType 2 with the order's amount and the recipient's
        // name.
        assertEquals("18.5", sent.get("amoun"));
        assertEquals("李四", sent.get("recipients"));
    }

    @Test
    public void aPersonalElectronicInvoiceGoesByEmailForAFinishedPaidOrderOnly() {
        Phone.signIn("13923000001");
        String id = Desk.finishedOrder("13923000001", 15, 20);
        Desk.finishedOrder("13923000001", 0, 20);
        // The three orders show newest first. The order set to state 3 is refused as unfinished,
        // the zero-amount order is refused as not invoiceable, and the paid one is accepted.
        Desk.orderState(Desk.finishedOrder("13923000001", 9, 9), "3");
        ActivityController<InvoiceActivity> screen = Robolectric.buildActivity(InvoiceActivity.class).setup();
        Activity a = screen.get();
        // A personal title still needs a title to be filled in.
        a.findViewById(R.id.tv_gerenTaitou).performClick();
        a.findViewById(R.id.bt_confirm).performClick();
        waitText(a, "请填写发票抬头");
        ((EditText) a.findViewById(R.id.et_taitou)).setText("王五");
        a.findViewById(R.id.tv_zhizhiFapiao).performClick();
        // Switching to paper and back to electronic makes the email required again.
        a.findViewById(R.id.tv_dianziFapiao).performClick();
        a.findViewById(R.id.bt_confirm).performClick();
        waitText(a, "请填写邮箱地址");
        ((EditText) a.findViewById(R.id.et_email)).setText("wangwu@mail.example");

        a.findViewById(R.id.tv_jine).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        screen.pause().stop();
        Activity orders = Phone.open(pick);
        ListView list = orders.findViewById(R.id.myReFreshListView1);
        // Three orders plus the two extra items give a count of 5.
        Phone.until(() -> list.getAdapter().getCount() == 5, 10000);
        list.performItemClick(null, 1, 1);
        waitText(orders, "当前订单未完成");
        list.performItemClick(null, 2, 2);
        waitText(orders, "此订单不能开发票");
        assertFalse(orders.isFinishing());
        list.performItemClick(null, 3, 3);
        assertTrue(orders.isFinishing());
        screen.restart().start().resume();
        assertEquals("￥15.0", ((TextView) a.findViewById(R.id.tv_jine)).getText().toString());

        a.findViewById(R.id.bt_confirm).performClick();
        Phone.until(a::isFinishing, 10000);
        assertTrue(Desk.invoiced(id));
        Map<String, String> sent = Desk.lastInvoice();
        // An electronic invoice is sent as invoiceType 1, and a personal title as titleType 2,
        // together with the title and the email.
        assertEquals("1 2 王五 wangwu@mail.example", sent.get("invoiceType") + " " + sent.get("titleType") + " " + sent.get("title") + " " + sent.get("email"));
    }
}
