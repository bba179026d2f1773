package com.garrono.tusousou;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garrono.tusousou.activity.MapActivity;
import com.garrono.tusousou.activity.MyOrderActivity;
import com.garrono.tusousou.activity.MyOrderDetailActivity;
import com.garrono.tusousou.activity.ResetPasswordActivity;
import com.garrono.tusousou.bean.GoCancelOrderBean;
import com.garrono.tusousou.bean.GoConfirmPaymentBean;
import com.garrono.tusousou.bean.GoConfirmStorePaymentBean;
import com.garrono.tusousou.bean.GoOrderBean;
import com.garrono.tusousou.bean.RightBean;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.view.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import backend.Backend;
import backend.Desk;

import static com.garrono.tusousou.Phone.row;
import static com.garrono.tusousou.Phone.rows;
import static com.garrono.tusousou.Phone.text;
import static com.garrono.tusousou.Phone.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

    // ---------------------------------------------------------------- setup shared by the tests

    /** The orders list of MyOrderActivity. */
    static final int LIST = R.id.myReFreshListView1;

    /** Posts a bean to the stand-in as the app's screens do (appkey + params); gives the decoded answer. */
    static JsonObject post(String path, Object bean) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constant.getServiceUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("appkey=" + URLEncoder.encode(Constant.getAppKey(), "UTF-8") + "&params="
                    + URLEncoder.encode(new Gson().toJson(bean), "UTF-8")).getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        JsonObject answer = JsonParser.parseString(URLDecoder.decode(body.toString("UTF-8"), "UTF-8")).getAsJsonObject();
        assertEquals(answer.toString(), "0000", answer.get("code").getAsString());
        return answer;
    }

    /**
     * A courier order of the signed-in user, placed by the request SenderActivity sends and confirmed with a pay
     * method by the one ConfirmOrderActivity sends (0: left unconfirmed); the payment itself is left to the test.
     * Gives the order code.
     */
    static String order(int payMethod) throws Exception {
        GoOrderBean o = new GoOrderBean();
        o.setUserId(Phone.prefs().getString("userId", ""));
        o.setOrderType(1);
        o.setLongitude_ji("120.1632");
        o.setLatitude_ji("30.2784");
        o.setLongitude_shou("120.2100");
        o.setLatitude_shou("30.2500");
        o.setSenderName("张寄");
        o.setSenderPhone("13913000098");
        o.setSenderLocation("杭州市西湖区文三路1号");
        o.setAddressName("李收");
        o.setAddressPhone("13913000099");
        o.setAddressLocation("杭州市上城区解放路2号");
        o.setCommoditiesType(5);
        o.setWeight(1);
        JsonObject placed = post("/order/placeAnOrder", o).getAsJsonObject("data");
        if (payMethod > 0) {
            GoConfirmPaymentBean p = new GoConfirmPaymentBean();
            p.setOrderId(placed.get("orderId").getAsString());
            p.setOrderType(1);
            p.setIsDirectSend(2);
            p.setTipType(2);
            p.setRemarks("");
            p.setPaymentMethod(payMethod);
            p.setPostAmount(placed.get("orderCount").getAsString());
            p.setAmount(placed.get("orderCount").getAsString());
            p.setDkAmount("0");
            p.setCid("");
            p.setSendTime("");
            p.setIsToday(1);
            post("/order/confirmPayment", p);
        }
        return placed.get("orderCode").getAsString();
    }

    /** Cancels an order by the request MyOrderActivity sends. */
    static void cancel(String orderCode) throws Exception {
        GoCancelOrderBean c = new GoCancelOrderBean();
        c.setUserId(Phone.prefs().getString("userId", ""));
        c.setOrderCode(orderCode);
        post("/order/orderCancel", c);
    }

    /** A store order of the signed-in user (one item of the stand-in's store), by the request ConfirmStoreOrderActivity sends. */
    static void storeOrder() throws Exception {
        Object store = ((java.util.Map<?, ?>) field(state(), "stores")).values().iterator().next();
        RightBean item = new RightBean();
        item.setProductId((String) field(((List<?>) field(store, "goods")).get(0), "id"));
        item.setCount(1);
        GoConfirmStorePaymentBean b = new GoConfirmStorePaymentBean();
        b.setUserId(Phone.prefs().getString("userId", ""));
        b.setMerchantUserId((String) field(store, "merchantId"));
        b.setName("李收");
        b.setPhone("13913000099");
        b.setAddressLocation("杭州市上城区解放路2号");
        b.setLongitude("120.2100");
        b.setLatitude("30.2500");
        b.setPaymentMethod(1);
        b.setOrderList(java.util.Collections.singletonList(item));
        post("/order/merchantOrder", b);
    }

    /** A field of a record in the stand-in's in-memory state (backend.State). */
    static Object field(Object record, String name) throws Exception {
        Field f = record.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(record);
    }

    static Object state() throws Exception {
        Field s = Backend.class.getDeclaredField("S");
        s.setAccessible(true);
        return s.get(null);
    }

    static Object stored(String orderCode) throws Exception {
        for (Object o : (List<?>) field(state(), "orders")) {
            if (field(o, "code").equals(orderCode)) {
                return o;
            }
        }
        throw new AssertionError("no order " + orderCode);
    }

    static Activity orders() {
        Activity a = Phone.open(MyOrderActivity.class);
        Phone.until(() -> !refreshing(a), 10000);
        return a;
    }

    /** Pulls the list down and waits for it to reload. */
    static void refresh(Activity a) {
        Phone.pullToRefresh(a.findViewById(R.id.item_card));
        Phone.until(() -> !refreshing(a), 10000);
    }

    static boolean refreshing(Activity a) {
        return ((SwipeRefreshLayout) a.findViewById(R.id.item_card)).isRefreshing();
    }

    static void waitState(Activity a, String state) {
        Phone.until(() -> state.equals(text(row(a, LIST, 0), R.id.tv_state)), 10000);
    }

    /** Taps pay on the first row and answers the pay-password dialog with the digits typed. */
    static void payWith(Activity a, String password) {
        row(a, LIST, 0).findViewById(R.id.tv_pay).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pswView)).setText(password);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps cancel on the first row and answers the confirmation with 是. */
    static void cancelFirst(Activity a) {
        row(a, LIST, 0).findViewById(R.id.tv_cancel).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    static Activity detail(Activity orders) {
        XListView list = orders.findViewById(R.id.myReFreshListView1);
        list.performItemClick(row(orders, LIST, 0), 1, 0);
        Intent i = shadowOf(orders).getNextStartedActivity();
        assertEquals(MyOrderDetailActivity.class.getName(), i.getComponent().getClassName());
        Activity d = Phone.open(i);
        Phone.until(() -> text(d.getWindow().getDecorView(), R.id.tv_orderCode).length() > 0, 10000);
        return d;
    }

    static void answer(int which) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(which).performClick();
    }

    // ---------------------------------------------------------------- list

    @Test
    public void listsOrdersByTabWithRefreshAndLoadMore() throws Exception {
        Phone.signIn("13913000001");
        String last = null;
        for (int i = 0; i < 11; i++) {
            last = order(0);
            cancel(last);
        }
        Activity a = orders();
        assertEquals(10, rows(a, LIST));
        assertTrue(Phone.texts(a).contains("加载成功"));
        View first = row(a, LIST, 0);
        assertEquals("网递订单（寄）", text(first, R.id.tv_order_head));
        assertEquals("已取消", text(first, R.id.tv_state));
        assertEquals("张寄", text(first, R.id.tv_ji_name));
        assertEquals(View.GONE, first.findViewById(R.id.tv_cancel).getVisibility());

        Phone.loadMore(a.findViewById(R.id.myReFreshListView1));
        Phone.until(() -> rows(a, LIST) == 11, 10000);
        assertTrue(Phone.texts(a).contains("已经是最后一页"));

        a.findViewById(R.id.ll_notpingjia).performClick();
        Phone.until(() -> !refreshing(a), 10000);
        assertEquals(0, rows(a, LIST));
        Desk.orderState(last, "6", "2024-01-01 10:00:00");
        refresh(a);
        Phone.until(() -> rows(a, LIST) == 1, 10000);
        assertEquals("已完成", text(row(a, LIST, 0), R.id.tv_state));
        a.findViewById(R.id.ll_all).performClick();
        Phone.until(() -> rows(a, LIST) == 10, 10000);
    }

    // ---------------------------------------------------------------- cancel, pay, refund

    @Test
    public void cancelsAnUnpaidOrderOnlyAfterConfirming() throws Exception {
        Phone.signIn("13913000002");
        String code = order(1);
        Activity a = orders();
        assertEquals("待支付", text(row(a, LIST, 0), R.id.tv_state));
        row(a, LIST, 0).findViewById(R.id.tv_cancel).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        Phone.idle(500);
        assertEquals("1", field(stored(code), "state"));

        cancelFirst(a);
        waitState(a, "已取消");
        assertEquals("7", field(stored(code), "state"));
        assertEquals(code, Phone.prefs().getString("orderCode", ""));
    }

    @Test
    public void anOrderOnItsWayOrFromTheStoreCantBeCancelledHere() throws Exception {
        Phone.signIn("13913000003");
        String code = order(1);
        Desk.orderState(code, "4");
        Activity a = orders();
        assertEquals("待配送", text(row(a, LIST, 0), R.id.tv_state));
        Desk.orderState(code, "5");
        cancelFirst(a);
        waitText(a, "订单配送中，不能取消");
        assertEquals("5", field(stored(code), "state"));

        storeOrder();
        refresh(a);
        Phone.until(() -> "商品订单".equals(text(row(a, LIST, 0), R.id.tv_order_head)), 10000);
        row(a, LIST, 0).findViewById(R.id.tv_cancel).performClick();
        assertTrue(Phone.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("当前订单无法进行修改,请前往商城进行操作"));
        answer(DialogInterface.BUTTON_POSITIVE);
        row(a, LIST, 0).findViewById(R.id.tv_pay).performClick();
        assertTrue(Phone.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("当前订单无法进行修改,请前往商城进行操作"));
    }

    @Test
    public void paysAnUnpaidOrderFromTheBalanceWithThePayPassword() throws Exception {
        Phone.signIn("13913000004");
        String code = order(1);
        double amount = (Double) field(stored(code), "amount");
        Activity a = orders();
        row(a, LIST, 0).findViewById(R.id.tv_pay).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("passwordType", 0));

        Desk.payPassword("13913000004", "123456"); // as ResetPasswordActivity sets it
        Phone.prefs().edit().putInt("isPayPassword", 1).commit();
        payWith(a, "123");
        waitText(a, "格式错误，请重新输入");
        payWith(a, "654321");
        waitText(a, "支付密码错误，请重新输入");
        payWith(a, "123456");
        waitText(a, "余额不足，请选择其他付款方式");
        assertEquals("1", field(stored(code), "state"));

        Desk.balance("13913000004", 100.0); // a recharge completing
        payWith(a, "123456");
        waitState(a, "待接单");
        assertEquals(100 - amount, Desk.money("13913000004")[0], 0.001);
        assertEquals(code, Phone.prefs().getString("orderCode", ""));

        Phone.prefs().edit().putInt("isNoPassword", 1).commit();
        String second = order(1);
        refresh(a);
        waitState(a, "待支付");
        row(a, LIST, 0).findViewById(R.id.tv_pay).performClick();
        waitState(a, "待接单");
        assertEquals("2", field(stored(second), "state"));
    }

    @Test
    public void alipayAndWeChatAnswerUnpaid() throws Exception {
        Phone.signIn("13913000005");
        String code = order(2);
        Activity a = orders();
        row(a, LIST, 0).findViewById(R.id.tv_pay).performClick();
        waitText(a, "支付失败");
        assertEquals("1", field(stored(code), "state"));
        cancel(code);

        String wechat = order(3);
        refresh(a);
        waitState(a, "待支付");
        row(a, LIST, 0).findViewById(R.id.tv_pay).performClick();
        Phone.until(a::isFinishing, 10000);
        assertEquals("1", field(stored(wechat), "state"));
    }

    @Test
    public void cancellingAPaidOrderRefundsItTheWayItWasPaid() throws Exception {
        Phone.signIn("13913000006");
        String code = order(1);
        Desk.balance("13913000006", 100.0);
        Desk.payPassword("13913000006", "123456");
        Phone.prefs().edit().putInt("isNoPassword", 1).commit();
        Activity a = orders();
        row(a, LIST, 0).findViewById(R.id.tv_pay).performClick();
        waitState(a, "待接单");
        cancelFirst(a);
        waitState(a, "已取消");
        assertEquals(100.0, Desk.money("13913000006")[0], 0.001);

        for (int payType = 2; payType <= 3; payType++) {
            String paid = order(payType);
            Desk.orderState(paid, "2", "2024-01-01 10:00:00"); // the payment completing at Alipay / WeChat
            refresh(a);
            waitState(a, "待接单");
            cancelFirst(a);
            waitState(a, "已取消");
            assertEquals(true, field(stored(paid), "refunded"));
        }
    }

    // ---------------------------------------------------------------- detail, rating, map

    @Test
    public void ratesAFinishedOrderFromItsDetail() throws Exception {
        Phone.signIn("13913000007");
        String code = order(1);
        Desk.orderState(code, "6", "2024-01-01 10:00:00"); // the courier app finishing the delivery
        Activity d = detail(orders());
        assertEquals(code, ((TextView) d.findViewById(R.id.tv_orderCode)).getText().toString());
        assertEquals("余额支付", ((TextView) d.findViewById(R.id.tv_payMethod)).getText().toString());
        assertEquals("￥" + String.format(java.util.Locale.ROOT, "%.2f", (Double) field(stored(code), "amount")),
                ((TextView) d.findViewById(R.id.tv_heji)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_pingjia).getVisibility());
        d.findViewById(R.id.tv_addinform).performClick();
        waitText(d, "订单已完成");

        ((RatingBar) d.findViewById(R.id.ratingBar1)).setRating(4);
        ((RatingBar) d.findViewById(R.id.ratingBar2)).setRating(3);
        ((RatingBar) d.findViewById(R.id.ratingBar3)).setRating(0);
        d.findViewById(R.id.button).performClick();
        Phone.until(d::isFinishing, 10000);
        Object o = stored(code);
        assertEquals(4, field(o, "evalSpeed"));
        assertEquals(3, field(o, "evalServer"));
        assertEquals(1, field(o, "evalClear"));

        Activity again = detail(orders());
        Phone.until(() -> "已评价".equals(((TextView) again.findViewById(R.id.button)).getText().toString()), 10000);
        assertEquals(3f, ((RatingBar) again.findViewById(R.id.ratingBar2)).getRating(), 0);
    }

    @Test
    public void tracksAnOrderOnTheMapOnlyOnceACourierHasIt() throws Exception {
        Phone.signIn("13913000008");
        String code = order(1);
        Activity a = orders();
        Activity d = detail(a);
        assertEquals(View.GONE, d.findViewById(R.id.ll_pingjia).getVisibility());
        d.findViewById(R.id.tv_addinform).performClick();
        waitText(d, "订单未支付");
        assertEquals(null, shadowOf(d).getNextStartedActivity());

        Desk.orderState(code, "5"); // a courier delivering it
        refresh(a);
        waitState(a, "配送中");
        Activity onWay = detail(a);
        onWay.findViewById(R.id.tv_addinform).performClick();
        Intent next = shadowOf(onWay).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        Activity map = Phone.open(next);
        waitText(map, "暂无配送员位置");
    }

    @Test
    public void aFailedConnectionIsShownOnTheListAndTheDetail() throws Exception {
        Phone.signIn("13913000009");
        order(1);
        Activity a = orders();
        ((XListView) a.findViewById(R.id.myReFreshListView1)).performItemClick(row(a, LIST, 0), 1, 0);
        Intent toDetail = shadowOf(a).getNextStartedActivity();
        Backend.stop();
        try {
            waitText(Phone.open(toDetail), "网络连接失败，请稍后再试");
            Phone.pullToRefresh(a.findViewById(R.id.item_card));
            waitText(a, "网络连接失败，请稍后再试");
        } finally {
            Backend.start();
        }
    }
}
