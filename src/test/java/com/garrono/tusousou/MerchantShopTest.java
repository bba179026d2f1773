/*
 * Robolectric tests cover the merchant screens: the shop home, the shop information form, the
 * qualifications page, the order list with its accept and cancel buttons, and the sales totals.
 * post talks to the service directly, sending the same form body as the app (appkey plus
 * URL-encoded params JSON) and URL-decoding and parsing the reply. order and balance are built on
 * post, so tests can place orders and read accounts without the UI and then check the effect of UI
 * actions. loaded waits for the loading dialog to close, row polls a list's adapter for a matching
 * item, and next pops the class of the next started activity. CertificationTest.tapUntil is used
 * to press buttons until a validation message appears.
 */
package com.garrono.tusousou;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrono.tusousou.activity.MyOrderDetailActivity;
import com.garrono.tusousou.activity.ShopGoodsActivity;
import com.garrono.tusousou.activity.ShopIntelligenceActivity;
import com.garrono.tusousou.activity.ShopMessageActivity;
import com.garrono.tusousou.activity.ShopMineActivity;
import com.garrono.tusousou.activity.ShopOrderActivity;
import com.garrono.tusousou.activity.ShopSalesTotalActivity;
import com.garrono.tusousou.bean.ShopOrderList;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;

import static com.garrono.tusousou.CertificationTest.tapUntil;
import static com.garrono.tusousou.Phone.dialog;
import static com.garrono.tusousou.Phone.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MerchantShopTest {

    /** Posts to the stand-in as the app does (appkey + params JSON); gives its decoded answer. */
    static JsonObject post(String path, String params) {
        // Any failure is wrapped in a RuntimeException, so callers, including lambdas passed to
        // Phone.until, need not declare checked exceptions.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Constant.getServiceUrl() + path).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                // Only the params JSON is URL-encoded, as UTF-8; the appkey is sent as it is.
                out.write(("appkey=" + Constant.getAppKey() + "&params=" + URLEncoder.encode(params, "UTF-8")).getBytes("UTF-8"));
            }
            String body = new String(readAll(c), "UTF-8");
            // The reply body is URL-decoded before JSON parsing, and the top level must be an
            // object or getAsJsonObject throws.
            return JsonParser.parseString(URLDecoder.decode(body, "UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] readAll(HttpURLConnection c) throws Exception {
        try (java.io.InputStream in = c.getInputStream()) {
            // getInputStream throws for an HTTP error status, and post turns that into a
            // RuntimeException.
            return in.readAllBytes();
        }
    }

    /** A customer's order of one shelf product of the shop (1 piece), paid with the given method; gives its code. */
    static String order(String customerId, String merchantId, int method) {
        // Reads the first page (ten items) of the merchant's products with productState 1 and
        // takes the first one; an empty list makes get(0) throw, so the merchant needs at least
        // one such product.
        JsonObject goods = post("/user/salePro", "{\"userId\":\"" + merchantId + "\",\"pageNo\":1,\"pageSize\":10,\"productState\":1}");
        String productId = goods.getAsJsonObject("data").getAsJsonArray("productInfoList").get(0).getAsJsonObject().get("productId").getAsString();
        // One piece of that product, a fixed delivery address and coordinates, and the payment
        // method passed through as a number.
        JsonObject placed = post("/order/merchantOrder", "{\"userId\":\"" + customerId + "\",\"merchantUserId\":\"" + merchantId
                + "\",\"addressName\":\"顾客\",\"addressPhone\":\"13915000010\",\"addressLocation\":\"杭州市武林广场\",\"longitude\":\"120.165\",\"latitude\":\"30.276\""
                + ",\"paymentMethod\":" + method + ",\"list\":[{\"productId\":\"" + productId + "\",\"count\":1,\"productName\":\"x\"}]}");
        // The whole reply is used as the assertion message so a rejected order shows the server's
        // answer; success is code "0000".
        assertEquals(placed.toString(), "0000", placed.get("code").getAsString());
        return placed.getAsJsonObject("data").get("orderCode").getAsString();
    }

    static void loaded() {
        // Waits up to 15 s until the latest dialog is not a showing ShapeLoadingDialog; this is
        // already true before any dialog appears, so it only waits once a load has shown its
        // dialog.
        Phone.until(() -> !(ShadowDialog.getLatestDialog() instanceof ShapeLoadingDialog && ShadowDialog.getLatestDialog().isShowing()), 15000);
    }

    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Returns null when nothing was started; each call consumes one queued intent.
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Waits for the row of the list whose item the condition picks; gives its position. */
    static int row(ListView list, java.util.function.Predicate<Object> which) {
        // A one-element array carries the index out of the lambda, which cannot assign a local; it
        // stays -1 if the wait ends without a match.
        int[] at = {-1};
        Phone.until(() -> {
            ListAdapter a = list.getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                // Null items are skipped, and the adapter is re-read on every poll, so a condition
                // on state (for example order state "7") also waits for the list to refresh.
                if (a.getItem(i) != null && which.test(a.getItem(i))) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        }, 15000);
        return at[0];
    }

    static View rowView(ListView list, int position) {
        // Renders the row fresh, so clicking its buttons runs the adapter's listeners for that
        // position.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void theShopHomeOpensItsPartsOnlyOnceTheShopIsOpen() {
        Phone.signIn("13915000011");
        Activity none = open(ShopMineActivity.class);
        loaded();
        // This account has no shop yet: the goods tile answers with a prompt, the orders tile
        // starts nothing, and only the settings tile opens ShopMessageActivity.
        tapUntil(none, R.id.tv_control, "请先完善店铺设置，开设店铺。");
        none.findViewById(R.id.tv_order).performClick();
        assertEquals(null, next(none));
        none.findViewById(R.id.tv_set).performClick();
        assertEquals(ShopMessageActivity.class.getName(), next(none));

        Phone.signIn("13800000001");
        Activity home = open(ShopMineActivity.class);
        loaded();
        home.findViewById(R.id.tv_control).performClick();
        assertEquals(ShopGoodsActivity.class.getName(), next(home));
        home.findViewById(R.id.tv_order).performClick();
        assertEquals(ShopOrderActivity.class.getName(), next(home));

        backend.Backend.stop();
        try {
            Activity offline = open(ShopMineActivity.class);
            Phone.until(() -> Phone.texts(offline).contains("网络连接失败，请稍后再试"), 15000);
        } finally {
            backend.Backend.start();
        }
    }

    /**
     * Clicks the row to open a TimePickerDialog, sets the time, confirms with the positive button
     * and idles 100 ms so the chosen time reaches the form.
     */
    private static void pickTime(Activity a, int row, int hour, int minute) {
        a.findViewById(row).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        Phone.idle(100);
    }

    @Test
    public void theShopInformationLoadsChecksItsHoursAndSavesANewPhoto() {
        String merchant = Phone.signIn("13800000001");
        MallTest.locatedInHangzhou();
        Activity shop = open(ShopMessageActivity.class);
        loaded();
        assertEquals("鲜果园水果店", ((EditText) shop.findViewById(R.id.et_shopname)).getText().toString());
        TextView start = shop.findViewById(R.id.tv_stime1), end = shop.findViewById(R.id.tv_etime1);
        assertEquals("00:00", start.getText().toString());

        // An opening time of 12:30 with a closing time of 08:00 is refused on commit; the hours
        // are then reset to 00:00-23:59, which the saved record must show.
        pickTime(shop, R.id.ll5, 12, 30);
        pickTime(shop, R.id.ll6, 8, 0);
        assertEquals("12:30", start.getText().toString());
        tapUntil(shop, R.id.btn_commit, "开业时间应早于打烊时间");
        pickTime(shop, R.id.ll5, 0, 0);
        pickTime(shop, R.id.ll6, 23, 59);

        shop.findViewById(R.id.ll7).performClick();
        // Position 2 of the type dialog is shown as "水果" and saved as firstType "3".
        dialog().getListView().performItemClick(null, 2, 2);
        assertEquals("水果", ((TextView) shop.findViewById(R.id.tv_type1)).getText().toString());

        Phone.pickPhoto(shop, shop.findViewById(R.id.ll2));
        // The logo dialog is cancelled, so the saved logoUrl keeps its earlier value.
        shop.findViewById(R.id.ll1).performClick();
        dialog().cancel();
        shop.findViewById(R.id.btn_commit).performClick();
        // The form finishes once the save succeeds, so the server record can then be read back.
        Phone.until(shop::isFinishing, 15000);
        JsonObject saved = post("/merchant/merMessage", "{\"userId\":\"" + merchant + "\"}").getAsJsonObject("data");
        // picture is a semicolon-separated list: after adding a photo its first entry no longer
        // starts with xgy_1, while xgy_2 stays last.
        assertTrue(saved.get("picture").getAsString(), !saved.get("picture").getAsString().startsWith("/images/store/xgy_1.png;"));
        assertTrue(saved.get("picture").getAsString().endsWith(";/images/store/xgy_2.png"));
        assertEquals("/images/store/xgy_logo.png", saved.get("logoUrl").getAsString());
        assertEquals("00:00-23:59", saved.get("shopTime").getAsString());
        assertEquals("3", saved.get("firstType").getAsString());
        assertEquals("杭州市", saved.get("cityName").getAsString());

        Activity again = open(ShopMessageActivity.class);
        loaded();
        ((EditText) again.findViewById(R.id.et_contactnum)).setText("1380000000");
        tapUntil(again, R.id.btn_commit, "填写正确的手机号");
        // Menu item 100 on the shop form opens the qualifications screen.
        shadowOf(again).clickMenuItem(100);
        assertEquals(ShopIntelligenceActivity.class.getName(), next(again));
    }

    @Test
    public void theQualificationsShowOnlyForACertifiedCompany() {
        Phone.signIn("13915000012");
        Activity none = open(ShopIntelligenceActivity.class);
        Phone.until(() -> Phone.texts(none).contains("暂无企业资质信息"), 15000);
        Phone.signIn("13800000001");
        Activity shown = open(ShopIntelligenceActivity.class);
        loaded();
        Phone.idle(300);
        // A certified company shows neither the no-qualifications text nor any network message.
        assertTrue(!Phone.texts(shown).contains("暂无企业资质信息") && !Phone.texts(shown).contains("网络"));
    }

    @Test
    public void theShopRefusesToAcceptAnUnpaidOrderAndCancelsItThroughItsPaymentGateway() {
        String customer = Phone.signIn("13915000010");
        String merchant = Phone.signIn("13800000001");
        // The two orders are left unpaid, with payment methods 2 and 3.
        String alipay = order(customer, merchant, 2), wechat = order(customer, merchant, 3);
        Activity orders = open(ShopOrderActivity.class);
        ListView list = orders.findViewById(R.id.myReFreshListView1);
        int a = row(list, o -> ((ShopOrderList) o).getOrderCode().equals(alipay));
        // Accepting an unpaid order is refused with "订单待支付，不能接单".
        rowView(list, a).findViewById(R.id.tv_save).performClick();
        Phone.until(() -> Phone.texts(orders).contains("订单待支付，不能接单"), 15000);

        rowView(list, a).findViewById(R.id.tv_cancel).performClick();
        // Cancelling moves the order to state "7"; row polls until the list shows that state.
        row(list, o -> ((ShopOrderList) o).getOrderCode().equals(alipay) && ((ShopOrderList) o).getOrderState().equals("7"));
        int w = row(list, o -> ((ShopOrderList) o).getOrderCode().equals(wechat));
        assertEquals("待支付", ((TextView) rowView(list, w).findViewById(R.id.tv_state)).getText().toString());
        // Row a's view is passed as convertView for position w, so the cancel button tested here
        // comes from the adapter's view-reuse path.
        list.getAdapter().getView(w, rowView(list, a), list).findViewById(R.id.tv_cancel).performClick();
        row(list, o -> ((ShopOrderList) o).getOrderCode().equals(wechat) && ((ShopOrderList) o).getOrderState().equals("7"));

        // Clicking the row opens MyOrderDetailActivity with the order's id and its state "7".
        list.performItemClick(rowView(list, w), w, w);
        Intent detail = shadowOf(orders).getNextStartedActivity();
        assertEquals(MyOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(((ShopOrderList) list.getAdapter().getItem(w)).getId(), detail.getStringExtra("orderId"));
        assertEquals("7", detail.getStringExtra("orderState"));
        shadowOf(orders).clickMenuItem(100);
        assertEquals(ShopSalesTotalActivity.class.getName(), next(orders));
    }

    /**
     * Opens the date picker for the row, sets year, month and day from the Calendar, confirms and
     * idles so the date reaches the form.
     */
    private static void pickDate(Activity a, int row, Calendar day) {
        a.findViewById(row).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Phone.idle(100);
    }

    /**
     * The count view is blanked first so that the wait sees the new reply and not the old text;
     * the result reads, for example, "订单数量：3 ￥25.60".
     */
    private static String salesToday(Activity sales) {
        TextView count = sales.findViewById(R.id.tv_ordernum);
        count.setText("");
        sales.findViewById(R.id.btn_enquiry).performClick();
        Phone.until(() -> count.getText().length() > 0, 15000);
        return count.getText() + " " + ((TextView) sales.findViewById(R.id.tv_money)).getText();
    }

    /**
     * Reads the account balance straight from the service as a double.
     */
    private static double balance(String userId) {
        return post("/account/find", "{\"userId\":\"" + userId + "\"}").getAsJsonObject("data").get("balance").getAsDouble();
    }

    @Test
    public void aPaidOrderCountsInTheSalesUntilTheShopAcceptsThenCancelsAndRefundsIt() {
        String customer = Phone.signIn("13800000002");
        String merchant = Phone.signIn("13800000001");
        Activity sales = open(ShopSalesTotalActivity.class);
        // The query is refused in order: no start date, then no end date, then a start after the
        // end; the range finally becomes today to today.
        tapUntil(sales, R.id.btn_enquiry, "请选择开始时间");
        Calendar today = Calendar.getInstance(), tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(sales, R.id.ll1, tomorrow);
        tapUntil(sales, R.id.btn_enquiry, "请选择截止时间");
        pickDate(sales, R.id.ll2, today);
        tapUntil(sales, R.id.btn_enquiry, "开始日期应早于截止日期");
        pickDate(sales, R.id.ll1, today);
        String before = salesToday(sales);

        double kept = balance(customer);
        String code = order(customer, merchant, 1);
        assertEquals("0000", post("/order/payAfterHandler", "{\"orderCode\":\"" + code + "\"}").get("code").getAsString());
        // paid is how much the customer's balance fell when the order was paid.
        double paid = kept - balance(customer);
        // From "订单数量：3 ￥25.60" this yields count 3 and money 25.60; afterwards the count must be 4
        // and the money 25.60 plus paid, within 0.001.
        int count = Integer.parseInt(before.replaceAll("订单数量：(\\d+) .*", "$1"));
        double money = Double.parseDouble(before.replaceAll(".*￥", ""));
        String after = salesToday(sales);
        assertEquals("订单数量：" + (count + 1), after.split(" ")[0]);
        assertEquals(money + paid, Double.parseDouble(after.replaceAll(".*￥", "")), 0.001);

        Activity orders = open(ShopOrderActivity.class);
        ListView list = orders.findViewById(R.id.myReFreshListView1);
        int r = row(list, o -> ((ShopOrderList) o).getOrderCode().equals(code));
        assertEquals("待接单", ((TextView) rowView(list, r).findViewById(R.id.tv_state)).getText().toString());
        rowView(list, r).findViewById(R.id.tv_save).performClick();
        // Once accepted, the order reaches state "3" and its accept button is GONE.
        r = row(list, o -> ((ShopOrderList) o).getOrderCode().equals(code) && ((ShopOrderList) o).getOrderState().equals("3"));
        assertEquals(View.GONE, rowView(list, r).findViewById(R.id.tv_save).getVisibility());
        rowView(list, r).findViewById(R.id.tv_cancel).performClick();
        row(list, o -> ((ShopOrderList) o).getOrderCode().equals(code) && ((ShopOrderList) o).getOrderState().equals("7"));
        // Cancelling the accepted order refunds it: the wait requires the balance to equal the
        // earlier value exactly, and the sales figures to return to their earlier text.
        Phone.until(() -> balance(customer) == kept, 15000);
        assertEquals(before, salesToday(sales));
    }
}
