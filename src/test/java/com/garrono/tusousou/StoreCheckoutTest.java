/*
 * Exercises a store's page, cart and checkout under Robolectric against the local backend. Each
 * test signs in and opens the store from the store list through openStore, then changes the cart
 * with tap and kind. order presses the pay button and builds ConfirmStoreOrderActivity through a
 * controller, so the test can pause and resume the checkout when it returns from child screens.
 * freshProcess resets static state (FastClick's last tap time and
 * ConfirmStoreOrderActivity.addressDetail) that would otherwise carry over between tests. Amounts
 * are checked as shown texts and as the double extras the checkout intent carries.
 */
package com.garrono.tusousou;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.garrono.tusousou.activity.ConfirmStoreOrderActivity;
import com.garrono.tusousou.activity.MyOrderActivity;
import com.garrono.tusousou.activity.ShopEnvironmentActivity;
import com.garrono.tusousou.activity.StoreDetailActivity;
import com.garrono.tusousou.activity.StoreListActivity;
import com.garrono.tusousou.bean.RightBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.FastClick;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Scanner;

import backend.Backend;

import static com.garrono.tusousou.Phone.message;
import static com.garrono.tusousou.Phone.snack;
import static com.garrono.tusousou.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A store's page and cart, its photos, and checking out. */
@RunWith(RobolectricTestRunner.class)
public class StoreCheckoutTest {

    /** What a new process starts with: no tap seen yet, no address detail picked. */
    static void freshProcess() throws Exception {
        // The field is static, so it is set on a null receiver through reflection; -1 makes the
        // next tap count as the first.
        Field last = FastClick.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1);
        ConfirmStoreOrderActivity.addressDetail = "";
    }

    /** Signs in and opens the store from the list of all stores, as a user does. */
    static Activity openStore(String phone) {
        Phone.signIn(phone);
        MallTest.locatedInHangzhou();
        // An empty classifyId is put in the intent for the list of all stores.
        Activity stores = Phone.open(new Intent(RuntimeEnvironment.getApplication(), StoreListActivity.class).putExtra("classifyId", ""));
        ListView list = stores.findViewById(R.id.myReFreshListView1);
        Phone.until(() -> MallTest.row(list, 1).contains("鲜果园水果店"), 10000);
        // Position 1 is the row the wait above checked for the store's name.
        list.performItemClick(null, 1, 0);
        Activity store = Phone.open(shadowOf(stores).getNextStartedActivity());
        // The goods list gets an adapter only after the store's goods have loaded, so later taps
        // find rows.
        Phone.until(() -> ((ListView) store.findViewById(R.id.lv_right)).getAdapter() != null, 10000);
        return store;
    }

    /** Taps + or - on the row of the kind shown. */
    private static void tap(Activity store, int row, int button) {
        ListView right = store.findViewById(R.id.lv_right);
        // The row view is built fresh from the adapter, so the button's listener is reached
        // without the list being laid out.
        right.getAdapter().getView(row, null, right).findViewById(button).performClick();
    }

    private static String count(Activity store, int row) {
        ListView right = store.findViewById(R.id.lv_right);
        // Builds the row view the same way and returns its count text.
        return ((TextView) right.getAdapter().getView(row, null, right).findViewById(R.id.tv_count)).getText().toString();
    }

    private static void kind(Activity store, int position) {
        ListView left = store.findViewById(R.id.lv_left);
        left.performItemClick(null, position, 0);
    }

    /** Orders the cart and opens the checkout it starts, keeping its controller to come back to it. */
    private static ActivityController<ConfirmStoreOrderActivity> order(Activity store) {
        store.findViewById(R.id.bt_pay).performClick();
        Intent next = Phone.nextStarted(store);
        ActivityController<ConfirmStoreOrderActivity> c = Robolectric.buildActivity(ConfirmStoreOrderActivity.class, next).setup();
        // The distribution-fee text is filled only after the fee is worked out, so callers can
        // read it as soon as this returns.
        Phone.until(() -> text(c.get(), R.id.tv_distributionFee).startsWith("配送费：￥"), 10000);
        return c;
    }

    @Test
    public void theStorePageShowsItsKindsAndGoodsAndCountsTheCart() {
        Backend.start();
        Activity store = openStore("13912000001");
        assertEquals("鲜果园水果店", text(store, R.id.toolbar_title));
        assertEquals("商家地址：浙江省杭州市拱墅区武林路100号", text(store, R.id.tv_address));
        assertEquals("营业时间：00:00-23:59", text(store, R.id.tv_time));
        ListView left = store.findViewById(R.id.lv_left);
        // The store's three kinds are listed; only two goods show for the first kind.
        assertEquals(3, left.getAdapter().getCount());
        ListView right = store.findViewById(R.id.lv_right);
        assertEquals(2, right.getAdapter().getCount()); // the cherries are off the shelf
        assertTrue(MallTest.row(right, 0).contains("红富士苹果|￥12.80|"));
        assertEquals("0", count(store, 0));

        store.findViewById(R.id.bt_pay).performClick();
        assertTrue(snack(store).contains("请选择商品"));
        tap(store, 0, R.id.iv_minus);
        assertTrue(snack(store).contains("数量不能小于0"));

        // Two apples at ￥12.80 make ￥25.6. One juice brings the total to ￥43.6, so the juice costs
        // ￥18.0, and removing an apple leaves ￥30.8.
        tap(store, 0, R.id.iv_plus);
        tap(store, 0, R.id.iv_plus);
        assertEquals("￥25.6", text(store, R.id.tv_total));
        kind(store, 2);
        assertTrue(MallTest.row(right, 0).contains("鲜榨橙汁"));
        tap(store, 0, R.id.iv_plus);
        assertEquals("￥43.6", text(store, R.id.tv_total));
        kind(store, 0);
        // The count is kept per product across kind switches: the apples still show 2 after going
        // to another kind and back.
        assertEquals("2", count(store, 0));
        tap(store, 0, R.id.iv_minus);
        assertEquals("￥30.8", text(store, R.id.tv_total));

        ConfirmStoreOrderActivity confirm = order(store).get();
        // The checkout intent carries the cart total and a direct-send amount of 5.0;
        // StoreDetailActivity.data holds the two carted products in order.
        assertEquals(30.8, confirm.getIntent().getDoubleExtra("total", 0), 1e-9);
        assertEquals(5.0, confirm.getIntent().getDoubleExtra("directMoney", 0), 1e-9);
        assertEquals(2, StoreDetailActivity.data.size());
        RightBean juice = StoreDetailActivity.data.get(1);
        assertEquals("鲜榨橙汁", juice.getProductName());
        assertEquals(1, juice.getCount());
        assertEquals("鲜果园水果店", text(confirm, R.id.tv_name));
        assertTrue(Phone.texts(confirm).contains("x1"));

        // while an unpaid order waits, ordering opens My orders instead
        Phone.prefs().edit().putString("isNotPay", "1").commit();
        // isNotPay is set straight in preferences, so that ordering opens My orders instead of the
        // checkout.
        store.findViewById(R.id.bt_pay).performClick();
        assertEquals(MyOrderActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCartTotalIsShownAndOrderedToTheCent() {
        Backend.start();
        Activity store = openStore("13912000005");
        for (int i = 0; i < 3; i++) {
            tap(store, 0, R.id.iv_plus);
        }
        assertEquals("￥38.4", text(store, R.id.tv_total));
        // A delta of 0 demands the exact double 38.4 (3 × ￥12.80) in the intent extra, not merely
        // one close to it.
        assertEquals(38.4, order(store).get().getIntent().getDoubleExtra("total", 0), 0);
    }

    @Test
    public void theStoreHeaderOpensItsTwoPhotos() throws Exception {
        Backend.start();
        Activity store = openStore("13912000002");
        store.findViewById(R.id.rl_bg).performClick();
        Intent next = shadowOf(store).getNextStartedActivity();
        assertEquals(ShopEnvironmentActivity.class.getName(), next.getComponent().getClassName());
        Activity photos = Phone.open(next);
        assertEquals("店铺环境", text(photos, R.id.toolbar_title));
        assertEquals("http://www.app-service.example/images/store/xgy_1.png", model(photos.findViewById(R.id.iv_licence)));
        assertEquals("http://www.app-service.example/images/store/xgy_2.png", model(photos.findViewById(R.id.iv_personlicence)));
    }

    private static double fee(Activity confirm) {
        // Parses the amount after the fee label's prefix; a fee text without that prefix and a
        // number would throw.
        return Double.parseDouble(text(confirm, R.id.tv_distributionFee).substring("配送费：￥".length()));
    }

    private static AlertDialog dialog() {
        // Waits for an AlertDialog that is showing, so callers never get a dialog that has not
        // opened yet.
        Phone.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void checkingOutByHandAndPayingFromTheWalletEndsInMyOrders() throws Exception {
        Backend.stop(); // back to the starting data: 13800000002 has ¥200 and 100 coins
        Backend.start();
        freshProcess();
        Activity store = openStore("13800000002");
        tap(store, 0, R.id.iv_plus);
        tap(store, 0, R.id.iv_plus);
        ActivityController<ConfirmStoreOrderActivity> c = order(store);
        ConfirmStoreOrderActivity confirm = c.get();
        // the default receiver: the user's phone at the located place, with no name kept
        assertEquals("收件人姓名", text(confirm, R.id.tv_name_shou));
        assertEquals("+8613800000002", text(confirm, R.id.tv_phone_shou));
        assertEquals("浙江省杭州市拱墅区武林广场", text(confirm, R.id.tv_address_shou));
        assertTrue(text(confirm, R.id.tv_instance).matches("距离：0\\.\\d+公里"));
        double fee = fee(confirm);
        assertTrue(fee > 0);
        // Before extras, the total is the goods ￥25.6 plus the fee, shown as the plain sum of the
        // two doubles.
        assertEquals("￥" + (25.6 + fee), text(confirm, R.id.tv_total));
        assertEquals("余额（￥200.0）支付", text(confirm, R.id.tv_balance));
        confirm.findViewById(R.id.bt_pay).performClick();
        // Paying is refused while the address detail is still empty.
        assertTrue(snack(confirm).contains("请填写地址信息"));

        // the receiver by hand, which also keeps it in the address book
        confirm.findViewById(R.id.rl_bg_shou).performClick();
        Intent hand = shadowOf(confirm).getNextStartedActivity();
        // The receiver screen is opened with perfectInformationType 11 and starts with the user's
        // phone filled in.
        assertEquals(11, hand.getIntExtra("perfectInformationType", 0));
        Activity info = Phone.open(hand);
        assertEquals("13800000002", text(info, R.id.et_phone));
        ((EditText) info.findViewById(R.id.et_name)).setText("李小红");
        ((EditText) info.findViewById(R.id.et_addressDetail)).setText("3号楼");
        info.findViewById(R.id.bt_confirm).performClick();
        Phone.until(info::isFinishing, 10000);
        // Pausing and resuming the checkout makes it read the receiver entered on the other
        // screen; the detail is appended to the located address.
        c.pause().resume();
        Phone.until(() -> text(confirm, R.id.tv_name_shou).equals("李小红"), 10000);
        assertEquals("浙江省杭州市拱墅区武林广场3号楼", text(confirm, R.id.tv_address_shou));

        // delivery time: the first slot tomorrow
        confirm.findViewById(R.id.tv_time).performClick();
        Phone.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 10000);
        PopupWindow times = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView tomorrow = times.getContentView().findViewById(R.id.lv_tomorrow);
        // The first tomorrow slot is read from the adapter before the tap, so the expected label
        // uses whatever time the list offers.
        String slot = (String) tomorrow.getAdapter().getItem(0);
        tomorrow.performItemClick(null, 0, 0);
        assertFalse(times.isShowing());
        assertEquals("明天  " + slot, text(confirm, R.id.tv_time));

        // direct send adds its fee; coins beyond the user's are refused, 50 coins take off ¥5
        ((Switch) confirm.findViewById(R.id.switch_direct)).setChecked(true);
        // Turning on direct send asks for confirmation; once confirmed it adds ￥5 to the total.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("￥" + (25.6 + fee + 5), text(confirm, R.id.tv_total));
        ((EditText) confirm.findViewById(R.id.et_count)).setText("500");
        // 500 coins exceeds the user's 100, and the field is cut back to 50 with an
        // insufficient-coins Snackbar. 50 coins take off ￥5.0, leaving 50.0 coins.
        assertEquals("50", text(confirm, R.id.et_count));
        assertTrue(snack(confirm).contains("飕飕币不足"));
        assertEquals("￥5.0", text(confirm, R.id.tv_deduction));
        assertTrue(Phone.texts(confirm).contains("飕飕币剩余（50.0）"));
        // The ￥5 direct send and the ￥5 deduction cancel, so the total is goods plus fee rounded
        // to cents: for example 25.6 + 3.1 shows as ￥28.7.
        double total = Math.round((25.6 + fee) * 100) / 100.0;
        assertEquals("￥" + total, text(confirm, R.id.tv_total));
        ((EditText) confirm.findViewById(R.id.et_remark)).setText("放门口");

        // price table and fee breakdown
        shadowOf(confirm).clickMenuItem(100);
        // The menu item opens the price table, which shows a base weight of 5 kg.
        assertTrue(message(dialog()).contains("基准重量（公斤）：5"));
        confirm.findViewById(R.id.tv_total).performClick();
        AlertDialog shown = dialog();
        String breakdown = message(shown);
        // Tapping the total shows the breakdown: goods, direct send, fee and the coin deduction.
        assertTrue(breakdown, breakdown.contains("商品金额：￥25.6\n直拿直送：￥5.0\n配送费：￥" + fee) && breakdown.contains("抵扣：￥5.0"));

        // pay from the balance: a wrong pay password is refused, the right one pays
        Phone.idle(1000); // the pay button ignores a tap within a second of the last
        confirm.findViewById(R.id.bt_pay).performClick();
        // The breakdown dialog may still be the latest, so the wait holds until a newer dialog,
        // the pay-password one, takes its place.
        Phone.until(() -> ShadowDialog.getLatestDialog() != shown, 10000);
        AlertDialog pay = dialog();
        ((EditText) pay.findViewById(R.id.pswView)).setText("111111");
        pay.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A wrong pay password is refused with a Snackbar, and the checkout stays open.
        assertTrue(snack(confirm).contains("支付密码错误"));
        // The idle clears the one-second guard on the pay button before tapping it again.
        Phone.idle(1500);
        confirm.findViewById(R.id.bt_pay).performClick();
        Phone.until(() -> ShadowDialog.getLatestDialog() != pay, 10000);
        AlertDialog pay2 = dialog();
        ((EditText) pay2.findViewById(R.id.pswView)).setText("123456");
        pay2.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Paying from the balance closes the checkout and opens My orders, where the order awaits
        // acceptance with its total and receiver.
        Phone.until(confirm::isFinishing, 10000);
        Intent orders = shadowOf(confirm).getNextStartedActivity();
        assertEquals(MyOrderActivity.class.getName(), orders.getComponent().getClassName());
        Activity list = Phone.open(orders);
        Phone.until(() -> Phone.texts(list).contains("待接单"), 10000);
        assertTrue(Phone.texts(list).contains("订单金额：￥" + total));
        assertTrue(Phone.texts(list).contains("李小红"));
    }

    /** Puts an address in the user's address book on the server, as an earlier visit left it. */
    private static void addressInBook(String userId, String json) throws Exception {
        // Posts straight to the server's address endpoint, bypassing the app's screens.
        HttpURLConnection http = (HttpURLConnection) new URL(Constant.getServiceUrl() + "/address/addressManager").openConnection();
        http.setDoOutput(true);
        String params = "{\"userId\":\"" + userId + "\"," + json + "}";
        // The body is form-encoded: the app key, then the JSON params URL-encoded as UTF-8.
        http.getOutputStream().write(("appkey=" + Constant.getAppKey() + "&params=" + URLEncoder.encode(params, "UTF-8")).getBytes("UTF-8"));
        // The \A delimiter reads the whole response in one token; after URL-decoding, it must
        // contain the success code 0000.
        assertTrue(URLDecoder.decode(new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next(), "UTF-8").contains("0000"));
    }

    @Test
    public void fromTheAddressBookAlipayAndWechatLeaveTheOrderUnpaid() throws Exception {
        Backend.start();
        freshProcess();
        Activity store = openStore("13912000003");
        // The address is stored after the store is open, using the userId that openStore's sign-in
        // saved in preferences.
        addressInBook(Phone.prefs().getString("userId", ""), "\"userName\":\"王五\",\"phone\":\"13912000003\",\"location\":\"浙江省杭州市西湖区\","
                + "\"address\":\"文三路1号\",\"type\":1,\"longitude\":\"120.13\",\"latitude\":\"30.28\"");
        tap(store, 0, R.id.iv_plus);
        ActivityController<ConfirmStoreOrderActivity> c = order(store);
        ConfirmStoreOrderActivity confirm = c.get();
        // This user has a zero balance, so the no-balance notice is shown.
        Phone.until(() -> text(confirm, R.id.tv_balance).equals("余额（￥0.0）支付"), 10000);
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.tv_nobalance).getVisibility());

        confirm.findViewById(R.id.tv_addBook_shou).performClick();
        Intent bookIntent = shadowOf(confirm).getNextStartedActivity();
        // The address book is opened with addressBookType 111; picking a row closes it and hands
        // the address back.
        assertEquals(111, bookIntent.getIntExtra("addressBookType", 0));
        Activity book = Phone.open(bookIntent);
        ListView rows = book.findViewById(R.id.myReFreshListView1);
        Phone.until(() -> MallTest.row(rows, 1).contains("王五"), 10000);
        rows.performItemClick(null, 1, 0);
        assertTrue(book.isFinishing());
        // The distance text is saved before resuming, so the wait below holds until the distance
        // has been worked out again for the picked address.
        String before = text(confirm, R.id.tv_instance);
        c.pause().resume();
        Phone.until(() -> !text(confirm, R.id.tv_instance).equals(before), 10000);
        assertEquals("王五", text(confirm, R.id.tv_name_shou));
        assertEquals("浙江省杭州市西湖区文三路1号", text(confirm, R.id.tv_address_shou));

        confirm.findViewById(R.id.bt_pay).performClick();
        // Paying without a payment method is refused first.
        assertTrue(snack(confirm).contains("请选择一种付款方式"));
        confirm.findViewById(R.id.iv_alipay).performClick();
        Phone.idle(1500);
        confirm.findViewById(R.id.bt_pay).performClick();
        // The wait also stops on a network message, so the assertion after it fails with the
        // screen texts instead of timing out.
        Phone.until(() -> Phone.texts(confirm).contains("支付失败") || Phone.texts(confirm).contains("网络"), 10000);
        assertTrue(Phone.texts(confirm), Phone.texts(confirm).contains("支付失败"));
        // A failed Alipay payment keeps the checkout open.
        assertFalse(confirm.isFinishing());
        confirm.findViewById(R.id.iv_wechart).performClick();
        Phone.idle(1500);
        confirm.findViewById(R.id.bt_pay).performClick();
        // With WeChat chosen the checkout closes, and My orders shows the order as awaiting
        // payment.
        Phone.until(confirm::isFinishing, 10000);

        Activity orders = Phone.open(MyOrderActivity.class);
        Phone.until(() -> Phone.texts(orders).contains("待支付"), 10000);
        assertTrue(Phone.texts(orders).contains("王五"));
    }

    /** The address Glide was asked to load into the view. */
    private static Object model(View view) throws Exception {
        // The view's tag holds the image request, and its private model field is the address that
        // was asked for.
        Object request = view.getTag();
        // getDeclaredField looks only at the tag's own class, so a request type that inherits the
        // field would throw NoSuchFieldException.
        Field f = request.getClass().getDeclaredField("model");
        f.setAccessible(true);
        return f.get(request);
    }
}
