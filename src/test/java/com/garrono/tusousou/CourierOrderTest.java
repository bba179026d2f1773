/*
 * Drives the courier app's order, payment and home screens under Robolectric, tapping real views
 * the way a user would. Each test signs a user in and opens a screen through Screens, a stack of
 * ActivityControllers that follows the back stack. The helpers chain together: fill opens the
 * details screen from a row; details walks to the map screen and back; placeSendOrder and keep
 * instead seed the CITY_NAME_SELECT preferences so a screen starts with its people filled. Tests
 * share state through those preferences, the fragments' static fields, the FastClick guard and
 * Backend, which two tests stop and restart in finally blocks.
 */
package com.garrono.tusousou;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrono.tusousou.activity.ConfirmOrderActivity;
import com.garrono.tusousou.activity.MainActivity;
import com.garrono.tusousou.activity.MyOrderActivity;
import com.garrono.tusousou.activity.MyonSaleActivity;
import com.garrono.tusousou.activity.ResetPasswordActivity;
import com.garrono.tusousou.activity.SenderActivity;
import com.garrono.tusousou.fragment.IndexPickupFragment;
import com.garrono.tusousou.fragment.IndexSendFragment;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import org.junit.Test;

import backend.Backend;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.garrono.tusousou.Phone.text;
import static com.garrono.tusousou.Phone.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test runs on the JVM against Robolectric's shadowed framework, so activities are built by
 * controllers and not launched by a system.
 */
@RunWith(RobolectricTestRunner.class)
public class CourierOrderTest {

    /** The screens a user has open, each with its controller; the last one shows. */
    static class Screens {
        /**
         * Index 0 is the first screen and top() reads the last entry, so push appends and back
         * removes from the end. back needs at least two entries, because after removing one it
         * reads the new last entry.
         */
        final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

        /**
         * The guard reset and the permission grants both happen before push, so they are already
         * in place when setup runs the first screen's lifecycle.
         */
        Screens(Class<? extends Activity> first) {
            try {
                // the pay button's double-tap guard keeps the last tap's time, which the next test's clock may not reach
                java.lang.reflect.Field last = com.garrono.tusousou.utils.FastClick.class.getDeclaredField("lastClickTime");
                last.setAccessible(true);
                // A null receiver works here because lastClickTime is static.
                last.setLong(null, -1);
            } catch (ReflectiveOperationException e) {
                // A missing field fails the test at once instead of letting a stale click time
                // carry into it.
                throw new IllegalStateException(e);
            }
            // Both location permissions are granted to the application, so runtime checks for them
            // report granted on any screen.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            push(new Intent(RuntimeEnvironment.getApplication(), first));
        }

        Activity top() {
            // Throws if the stack is empty.
            return stack.get(stack.size() - 1).get();
        }

        /**
         * Rebuilds the activity class from the intent's component name, so an intent captured from
         * a started activity can be replayed as a full controller. setup drives create, start,
         * resume and visible before the new screen is returned.
         */
        private Activity push(Intent intent) {
            try {
                // asSubclass throws ClassCastException for a class that is not an Activity. An
                // intent without a component fails on getComponent.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
                stack.add(c);
                return c.setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
        }

        /** Opens the screen the showing one started (waiting for it); the one below stops. */
        Activity next() {
            // The started intent is read from the showing screen before that screen is paused.
            Intent intent = Phone.nextStarted(top());
            // The covered screen runs its pause and stop callbacks before the new one is set up.
            // back later restarts and resumes it.
            stack.get(stack.size() - 1).pause().stop();
            return push(intent);
        }

        /** Waits for the showing screen to finish itself, then returns to the one below. */
        Activity closed() {
            // Captured before the wait, so the condition keeps checking this same screen even
            // though top() is read again inside back.
            Activity top = top();
            // Gives the screen up to 10000 ms to call finish on its own, for screens that finish
            // after a callback.
            Phone.until(top::isFinishing, 10000);
            return back();
        }

        /** Closes the showing screen (waiting for it to finish itself if it will) and returns to the one below. */
        Activity back() {
            // Removes the top controller first, so the lower screen is top() again by the time the
            // method returns.
            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
            // finish is called only when the screen has not already finished itself, which is the
            // case closed waits for.
            if (!c.get().isFinishing()) {
                c.get().finish();
            }
            // Fully tears down the removed screen. restart and resume then run the lower screen's
            // return callbacks, just as a return to it would.
            c.pause().stop().destroy();
            stack.get(stack.size() - 1).restart().resume();
            return top();
        }
    }

    /** Fills one person through the details screen: the address found on the map by keyword, then name and phone. */
    static void fill(Screens s, int row, String keyword, String name, String phone) {
        // Uses the showing activity's decor view as the root, for screens whose rows sit directly
        // in the activity layout.
        fill(s, s.top().getWindow().getDecorView(), row, keyword, name, phone);
    }

    /**
     * The root lets home pages pass their fragment's view. The row's click is expected to start
     * the details screen, which next() then opens.
     */
    static void fill(Screens s, View root, int row, String keyword, String name, String phone) {
        root.findViewById(row).performClick();
        s.next();
        // Always passes save as false, so the details screen's checkbox gets tapped once.
        details(s, keyword, name, phone, false);
    }

    /** On the showing details screen: the address found on the map by keyword, name and phone, kept (and saved to the book if asked). */
    static void details(Screens s, String keyword, String name, String phone, boolean save) {
        Activity info = s.top();
        // The map row starts the map screen; next() opens it and stops the details screen.
        info.findViewById(R.id.rl_mapLocation).performClick();
        Activity map = s.next();
        ListView pois = (ListView) map.findViewById(R.id.main_pois);
        // The places list has no adapter until the map screen loads its first results, so getItem
        // below would have nothing to read before this point.
        Phone.until(() -> pois.getAdapter() != null, 5000);
        ((EditText) map.findViewById(R.id.main_search_address)).setText(keyword);
        map.findViewById(R.id.tv_serach).performClick();
        // Waits until the first result's name equals the keyword itself, so the tap below picks
        // the searched place and not an earlier nearby one.
        Phone.until(() -> keyword.equals(((com.baidu.mapapi.search.core.PoiInfo) pois.getAdapter().getItem(0)).name), 5000);
        // Tapping row 0 is expected to finish the map screen with the chosen place. The next
        // assertion checks that before back() returns to the details screen.
        pois.performItemClick(null, 0, 0);
        assertTrue(map.isFinishing());
        info = s.back();
        // The address field shows the city name prefixed to the keyword. For example, the keyword
        // 西湖 gives 杭州市西湖.
        assertEquals("杭州市" + keyword, text(info, R.id.et_address));
        ((EditText) info.findViewById(R.id.et_name)).setText(name);
        ((EditText) info.findViewById(R.id.et_phone)).setText(phone);
        // When save is true, the checkbox is left in whatever state the screen set.
        if (!save) {
            info.findViewById(R.id.tv_checkbox).performClick();
        }
        info.findViewById(R.id.bt_confirm).performClick();
        // Confirm is expected to finish the details screen. closed waits for that and returns to
        // the order screen, restarting it.
        s.closed();
    }

    @Test
    public void aSendOrderFilledOnTheMapIsPlaced() {
        Phone.signIn("13911000001");
        Screens s = new Screens(SenderActivity.class);
        Activity sender = s.top();
        // The button carries other labels, such as the unpaid-order one checked in
        // alipayAndWeChatLeaveTheOrderUnpaid, until the screen lets the user order, so the test
        // waits for this label.
        Phone.until(() -> "立即下单".equals(text(sender, R.id.bt_order)), 10000);
        assertEquals("杭州市", text(sender, R.id.tv_location));
        sender.findViewById(R.id.bt_order).performClick();
        // With no sender filled in, the first order tap is refused with a prompt about the sender.
        waitText(sender, "请完善寄件人信息", 15000);
        sender.findViewById(R.id.iv_minus).performClick();
        // The weight starts at the 1 kg floor, so the minus button is refused.
        waitText(sender, "不能小于1kg", 15000);
        fill(s, R.id.rl_bg_ji, "西湖", "张三", "13911000001");
        fill(s, R.id.rl_bg_shou, "灵隐寺", "李四", "13911000002");
        // The receiver's phone comes back prefixed with +86, so 13911000002 shows as
        // +8613911000002.
        assertEquals("+8613911000002", text(sender, R.id.tv_phone_shou));
        // Plus raises the weight from 1 to 2 kg, and tv_wenjian then picks a goods type before the
        // order is placed.
        sender.findViewById(R.id.iv_plus).performClick();
        sender.findViewById(R.id.tv_wenjian).performClick();
        sender.findViewById(R.id.bt_order).performClick();
        Activity confirm = s.next();
        assertEquals(ConfirmOrderActivity.class, confirm.getClass());
        // orderType 1 marks a send order; the pickup test expects 2.
        assertEquals(1, confirm.getIntent().getIntExtra("orderType", 0));
        assertTrue(confirm.getIntent().getDoubleExtra("orderCount", 0) > 0);
        // Placing the order leaves an orderCode in Phone.prefs().
        assertNotNull(Phone.prefs().getString("orderCode", null));
        assertTrue(Phone.texts(confirm).contains("寄件订单"));
    }

    /** Opens the send screen with sender and receiver kept as the details screen keeps them, and places the order. */
    static Screens placeSendOrder(String phone) {
        Phone.signIn(phone);
        // Writes the same keys the details screen keeps: the _ji suffix for the sender and
        // _shou_ji for the receiver. The send screen therefore starts with both people filled in,
        // and no map search runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("CITY_NAME_SELECT", 0).edit()
                .putString("name_ji", "张三").putString("phone_ji", phone).putString("address_ji", "杭州市西湖")
                .putString("longitude_ji", "120.150").putString("latitude_ji", "30.270")
                .putString("name_shou_ji", "李四").putString("phone_shou_ji", "13911000099").putString("address_shou_ji", "杭州市灵隐寺")
                .putString("longitude_shou_ji", "120.170").putString("latitude_shou_ji", "30.290").commit();
        Screens s = new Screens(SenderActivity.class);
        // Waits up to 10000 ms for the ready label, as the other tests do.
        Phone.until(() -> "立即下单".equals(text(s.top(), R.id.bt_order)), 10000);
        // Only the latest dialog is checked. If it is a showing AlertDialog, its positive button
        // is pressed so it does not stay over the order button.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        s.top().findViewById(R.id.bt_order).performClick();
        // Leaves the confirm screen on top; callers read it with s.top().
        s.next();
        return s;
    }

    /** Taps, then gives the new alert that shows (the loading spinner is no alert). */
    static AlertDialog dialogAfter(Runnable tap) {
        // Captured before the tap, so an older alert that ShadowDialog still records is not
        // mistaken for the new one.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        tap.run();
        // A loading spinner fails the instanceof check, so the wait continues until an AlertDialog
        // that is both new and showing appears, for up to 10000 ms.
        Phone.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static Fragment page(Activity main, int i) {
        // The tests rely on position 0 being the send page and position 1 the pickup page, in the
        // order the fragment manager lists them.
        return ((MainActivity) main).getSupportFragmentManager().getFragments().get(i);
    }

    @Test
    public void aSendOrderFromTheHomePageNeedsWeightAndVehicle() {
        Phone.signIn("13911000002");
        Screens s = new Screens(MainActivity.class);
        View send = page(s.top(), 0).getView();
        // The ready label is read through IndexSendFragment's static bt_order field, not through
        // the page view.
        Phone.until(() -> "立即下单".equals(IndexSendFragment.bt_order.getText().toString()), 10000);
        fill(s, send, R.id.rl_bg_ji, "西湖", "张三", "13911000002");
        fill(s, send, R.id.rl_bg_shou, "灵隐寺", "李四", "13911000003");
        send.findViewById(R.id.bt_order).performClick();
        // Home pages check the weight before the vehicle, so this tap is refused for the missing
        // weight.
        waitText(s.top(), "请选择托寄物重量", 15000);
        AlertDialog weight = dialogAfter(() -> send.findViewById(R.id.tv_select_weight).performClick());
        // One tap of plus in the weight dialog moves the weight to 2kg, which the assertion below
        // reads back from the page.
        weight.findViewById(R.id.iv_plus).performClick();
        weight.findViewById(R.id.tv_confirm).performClick();
        assertEquals("2kg", text(s.top(), R.id.tv_select_weight));
        send.findViewById(R.id.bt_order).performClick();
        waitText(s.top(), "请选择交通工具", 15000);
        AlertDialog vehicles = dialogAfter(() -> send.findViewById(R.id.tv_select_vehicle).performClick());
        GridView grid = (GridView) vehicles.findViewById(R.id.gv_select_vehicle);
        // Builds the item view for position 1 from the adapter and passes it along with the
        // position to performItemClick.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // Picking an item updates the description text before confirm is tapped.
        assertEquals("适合30公斤以内的物品", ((TextView) vehicles.findViewById(R.id.tv_desc)).getText().toString());
        vehicles.findViewById(R.id.tv_confirm).performClick();
        send.findViewById(R.id.bt_order).performClick();
        Activity confirm = s.next();
        assertEquals(ConfirmOrderActivity.class, confirm.getClass());
        // The chosen vehicle's name reaches the confirm screen as the toolsName extra.
        assertEquals("小轿车", confirm.getIntent().getStringExtra("toolsName"));
        assertTrue(Phone.texts(confirm).contains("配送工具：小轿车"));
    }

    @Test
    public void aPickupOrderFromTheHomePageKeepsEachPersonsPoint() {
        Phone.signIn("13911000003");
        Screens s = new Screens(MainActivity.class);
        ((MainActivity) s.top()).click_qujian(null);
        View pickup = page(s.top(), 1).getView();
        Phone.until(() -> "立即下单".equals(IndexPickupFragment.bt_order.getText().toString()), 10000);
        fill(s, pickup, R.id.rl_bg_qu, "西湖", "王五", "13911000003");
        fill(s, pickup, R.id.rl_bg_shou, "灵隐寺", "赵六", "13911000004");
        SharedPreferences kept = RuntimeEnvironment.getApplication().getSharedPreferences("CITY_NAME_SELECT", 0);
        // Each person's longitude in the fragment's static fields must equal what the details
        // screen kept under that person's own key. The two values must also differ, so the two
        // points are not mixed up.
        assertEquals(kept.getString("longitude_qu", "?"), IndexPickupFragment.qu_longitude);
        assertEquals(kept.getString("longitude_shou_qu", "?"), IndexPickupFragment.qu_shou_longitude);
        assertFalse(IndexPickupFragment.qu_longitude.equals(IndexPickupFragment.qu_shou_longitude));
        // Confirms the weight dialog without changing the weight.
        dialogAfter(() -> pickup.findViewById(R.id.tv_select_weight).performClick()).findViewById(R.id.tv_confirm).performClick();
        AlertDialog vehicles = dialogAfter(() -> pickup.findViewById(R.id.tv_select_vehicle).performClick());
        GridView grid = (GridView) vehicles.findViewById(R.id.gv_select_vehicle);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        vehicles.findViewById(R.id.tv_confirm).performClick();
        pickup.findViewById(R.id.bt_order).performClick();
        Activity confirm = s.next();
        // orderType 2 marks a pickup order.
        assertEquals(2, confirm.getIntent().getIntExtra("orderType", 0));
        assertTrue(Phone.texts(confirm).contains("取件订单"));
    }

    @Test
    public void theWalletPaysAfterTheRightPayPassword() {
        // The finally block returns Backend to its started state whether or not the payment steps
        // pass.
        try {
            Screens s = placeSendOrder("13800000002");
            Activity confirm = s.top();
            // Waits for the wallet option to show a balance of 200.0 before paying.
            Phone.until(() -> Phone.texts(confirm).contains("余额（￥200.0）支付"), 10000);
            AlertDialog pay = dialogAfter(() -> confirm.findViewById(R.id.bt_pay).performClick());
            ((EditText) pay.findViewById(R.id.pswView)).setText("654321");
            pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // A wrong pay password is refused with a message, and the confirm screen stays open.
            waitText(confirm, "支付密码错误", 15000);
            // Lets 1100 ms pass before pay is tapped again, so the pay button's double-tap guard
            // set by the first tap does not block the second.
            Phone.idle(1100);
            AlertDialog again = dialogAfter(() -> confirm.findViewById(R.id.bt_pay).performClick());
            ((EditText) again.findViewById(R.id.pswView)).setText("123456");
            again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The right password opens the order list, where the order shows the status 待接单.
            Activity orders = s.next();
            assertEquals(MyOrderActivity.class, orders.getClass());
            Phone.until(() -> Phone.texts(orders).contains("待接单"), 10000);
        } finally {
            Backend.stop();
            Backend.start();
        }
    }

    @Test
    public void alipayAndWeChatLeaveTheOrderUnpaid() {
        Screens s = placeSendOrder("13911000005");
        Activity confirm = s.top();
        // The no-balance note is visible for this user before any payment choice is made.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.tv_nobalance).getVisibility());
        confirm.findViewById(R.id.bt_pay).performClick();
        // With no payment method chosen, pay is refused with a prompt.
        waitText(confirm, "请选择一种付款方式", 15000);
        Phone.idle(1100);
        confirm.findViewById(R.id.iv_alipay).performClick();
        confirm.findViewById(R.id.bt_pay).performClick();
        // The Alipay branch reports failure here and leaves the confirm screen open.
        waitText(confirm, "支付失败", 15000);
        assertFalse(confirm.isFinishing());
        Phone.idle(1100);
        confirm.findViewById(R.id.iv_wechart).performClick();
        confirm.findViewById(R.id.bt_pay).performClick();
        // Choosing WeChat instead opens the order list, with the order still unpaid.
        Activity orders = s.next();
        assertEquals(MyOrderActivity.class, orders.getClass());
        Phone.until(() -> Phone.texts(orders).contains("待支付"), 10000);
        // Two back steps close the order list and then the confirm screen, leaving the send screen
        // restarted.
        s.back();
        Activity sender = s.back();
        // The restarted send screen now labels its button for an unpaid order. Tapping it starts
        // the order list and does not place another order.
        Phone.until(() -> "有未支付订单".equals(text(sender, R.id.bt_order)), 10000);
        sender.findViewById(R.id.bt_order).performClick();
        assertEquals(MyOrderActivity.class.getName(), shadowOf(sender).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCouponTheTipAndDirectSendingMakeTheTotal() {
        Screens s = placeSendOrder("13911000006");
        Activity confirm = s.top();
        // The base total for the seeded trip is 8.00.
        assertEquals("￥8.00", text(confirm, R.id.tv_total));
        ((android.widget.Switch) confirm.findViewById(R.id.switch_direct)).setChecked(true);
        ((EditText) confirm.findViewById(R.id.et_tip)).setText("2");
        // Direct sending plus a tip of 2 take 8.00 to 15.00, so direct sending adds 5.00 here (8 +
        // 5 + 2).
        assertEquals("￥15.00", text(confirm, R.id.tv_total));
        confirm.findViewById(R.id.rl_onsale).performClick();
        Activity coupons = s.next();
        assertEquals(MyonSaleActivity.class, coupons.getClass());
        ListView list = (ListView) coupons.findViewById(R.id.listview_record);
        // The row index is looked up again after the wait, because the list may still be filling
        // while the wait runs.
        Phone.until(() -> coupon(list, "新人立减券") >= 0, 10000);
        int i = coupon(list, "新人立减券");
        list.performItemClick(null, i, i);
        // back() finishes the coupon screen after the pick and resumes the confirm screen, which
        // then shows the chosen coupon.
        s.back();
        assertEquals("5元  新人立减券", text(confirm, R.id.tv_onsale));
        // The 5 yuan coupon takes 15.00 down to 10.00.
        assertEquals("￥10.00", text(confirm, R.id.tv_total));
        confirm.findViewById(R.id.iv_alipay).performClick();
        confirm.findViewById(R.id.bt_pay).performClick();
        waitText(confirm, "支付失败", 15000);
    }

    /**
     * Scans only the rows between the header and footer views, so a header is never cast to the
     * bean. Returns the list position of the first coupon with that name, or -1 while none
     * matches, which keeps the caller's wait going.
     */
    static int coupon(ListView list, String name) {
        for (int k = list.getHeaderViewsCount(); k < list.getCount() - list.getFooterViewsCount(); k++) {
            if (name.equals(((com.garrono.tusousou.bean.BackOnsaleDataBean) list.getItemAtPosition(k)).getCname())) {
                return k;
            }
        }
        return -1;
    }

    @Test
    public void theTimeAndThePriceTableAreOffered() {
        Screens s = placeSendOrder("13911000007");
        Activity confirm = s.top();
        AlertDialog times = dialogAfter(() -> confirm.findViewById(R.id.tv_time).performClick());
        ListView items = times.getListView();
        // Takes the last offered slot and keeps its text, to compare with what the screen shows
        // after the tap.
        String first = items.getAdapter().getItem(items.getAdapter().getCount() - 1).toString();
        items.performItemClick(null, items.getAdapter().getCount() - 1, 0);
        assertEquals(first, text(confirm, R.id.tv_time));
        assertTrue(first.startsWith("明天  20:00-21:00"));
        // Calls the options handler directly with item id 100, without inflating the menu, to
        // bring up the price table.
        AlertDialog prices = dialogAfter(() -> confirm.onOptionsItemSelected(new RoboMenuItem(100)));
        // The price table's message must include a base weight of 5.
        assertTrue(((TextView) prices.findViewById(android.R.id.message)).getText().toString().contains("基准重量（公斤）：5"));
    }

    /** Keeps the sender (of either kind of order) and, if asked, the receiver, as the details screen keeps them. */
    static void keep(String phone, boolean receiver) {
        // Writes both the _ji and _qu key sets, so one call serves both send and pickup screens.
        // With receiver false, the receiver keys are not written, so after a clear() they are
        // absent.
        SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("CITY_NAME_SELECT", 0).edit();
        for (String k : new String[]{"_ji", "_qu"}) {
            e.putString("name" + k, "张三").putString("phone" + k, phone).putString("address" + k, "杭州市西湖")
                    .putString("longitude" + k, "120.150").putString("latitude" + k, "30.270");
            if (receiver) {
                e.putString("name_shou" + k, "李四").putString("phone_shou" + k, "13924000099").putString("address_shou" + k, "杭州市灵隐寺")
                        .putString("longitude_shou" + k, "120.170").putString("latitude_shou" + k, "30.290");
            }
        }
        // commit writes synchronously, so the values are in place before the caller cycles the
        // screen.
        e.commit();
    }

    /**
     * On the showing order screen (root: its view or its page's): the order is refused while a person is missing
     * (a pickup screen asks for the pickup person first), the weight stops at 99 kg, then the goods type is picked.
     */
    static void form(Screens s, View root, String phone, boolean pickup, int goods) {
        // Takes the showing screen's controller before any taps, so the pause and resume calls
        // below cycle that same screen.
        ActivityController<? extends Activity> c = s.stack.get(s.stack.size() - 1);
        if (pickup) {
            root.findViewById(R.id.bt_order).performClick();
            // A pickup screen refuses first for the missing pickup person; send screens skip this
            // step.
            waitText(s.top(), "请完善取件人信息", 15000);
        }
        keep(phone, false);
        // Cycles the screen so its resume code runs after the keys change. The next refusal shows
        // the sender has been read.
        c.pause().resume();
        root.findViewById(R.id.bt_order).performClick();
        // With the sender kept, the refusal moves on to the missing receiver.
        waitText(s.top(), "请完善收件人信息", 15000);
        keep(phone, true);
        c.pause().resume();
        EditText weight = (EditText) root.findViewById(R.id.et_weight);
        // 99 is the ceiling: plus is refused, and the field still holds 99 afterwards.
        weight.setText("99");
        root.findViewById(R.id.iv_plus).performClick();
        waitText(s.top(), "不能大于99kg", 15000);
        assertEquals("99", weight.getText().toString());
        // Sets the weight back to 2, then picks the goods type by the view id passed in.
        weight.setText("2");
        root.findViewById(goods).performClick();
    }

    /** Picks weight and vehicle in a home page's dialogs, then orders; gives the goods type the placed order has. */
    static int orderFromPage(Screens s, View page) {
        dialogAfter(() -> page.findViewById(R.id.tv_select_weight).performClick()).findViewById(R.id.tv_confirm).performClick();
        AlertDialog vehicles = dialogAfter(() -> page.findViewById(R.id.tv_select_vehicle).performClick());
        GridView grid = (GridView) vehicles.findViewById(R.id.gv_select_vehicle);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        vehicles.findViewById(R.id.tv_confirm).performClick();
        page.findViewById(R.id.bt_order).performClick();
        // Reads the confirm screen's orderId extra and asks backend.Desk for the goods type stored
        // with that order.
        return backend.Desk.goodsType(s.next().getIntent().getStringExtra("orderId"));
    }

    @Test
    public void eachOrderScreenNeedsBothPeopleStopsAt99KgAndSendsTheGoodsTypePicked() {
        Phone.signIn("13924000001");
        Screens send = new Screens(SenderActivity.class);
        Phone.until(() -> "立即下单".equals(text(send.top(), R.id.bt_order)), 10000);
        form(send, send.top().getWindow().getDecorView(), "13924000001", false, R.id.tv_shipinyinliao);
        send.top().findViewById(R.id.bt_order).performClick();
        // Picking tv_shipinyinliao stores goods type 1.
        assertEquals(1, backend.Desk.goodsType(send.next().getIntent().getStringExtra("orderId")));

        Phone.signIn("13924000002");
        // Clears the kept people so the next round starts with an empty form, as form's refusal
        // checks need.
        RuntimeEnvironment.getApplication().getSharedPreferences("CITY_NAME_SELECT", 0).edit().clear().commit();
        Screens pick = new Screens(com.garrono.tusousou.activity.RecycleActivity.class);
        Phone.until(() -> "立即下单".equals(text(pick.top(), R.id.bt_order)), 10000);
        form(pick, pick.top().getWindow().getDecorView(), "13924000002", true, R.id.tv_xianhua);
        pick.top().findViewById(R.id.bt_order).performClick();
        // Picking tv_xianhua on the pickup screen stores goods type 2.
        assertEquals(2, backend.Desk.goodsType(pick.next().getIntent().getStringExtra("orderId")));

        Phone.signIn("13924000003");
        RuntimeEnvironment.getApplication().getSharedPreferences("CITY_NAME_SELECT", 0).edit().clear().commit();
        Screens home = new Screens(MainActivity.class);
        View sendPage = page(home.top(), 0).getView();
        Phone.until(() -> "立即下单".equals(IndexSendFragment.bt_order.getText().toString()), 10000);
        form(home, sendPage, "13924000003", false, R.id.tv_shuiguo);
        // Picking tv_shuiguo on the home send page stores goods type 4.
        assertEquals(4, orderFromPage(home, sendPage));

        Phone.signIn("13924000004");
        RuntimeEnvironment.getApplication().getSharedPreferences("CITY_NAME_SELECT", 0).edit().clear().commit();
        Screens home2 = new Screens(MainActivity.class);
        ((MainActivity) home2.top()).click_qujian(null);
        View pickPage = page(home2.top(), 1).getView();
        Phone.until(() -> "立即下单".equals(IndexPickupFragment.bt_order.getText().toString()), 10000);
        form(home2, pickPage, "13924000004", true, R.id.tv_wenjian);
        // form picked tv_wenjian, and tv_qita now replaces it; the order carries 5, the later
        // pick.
        pickPage.findViewById(R.id.tv_qita).performClick();
        assertEquals(5, orderFromPage(home2, pickPage));
    }

    @Test
    public void aFailedNetworkKeepsTheSendScreen() {
        Screens s = placeSendOrder("13911000008");
        // Goes back from the confirm screen, leaving the restarted send screen on top.
        s.back();
        Activity sender = s.top();
        // While Backend is stopped, the order tap shows the network message and starts no screen.
        // The finally block restarts Backend for the tests that follow.
        Backend.stop();
        try {
            sender.findViewById(R.id.bt_order).performClick();
            waitText(sender, "网络连接失败，请稍后再试", 15000);
            assertEquals(null, shadowOf(sender).getNextStartedActivity());
        } finally {
            Backend.start();
        }
    }

    @Test
    public void theHomeShowsTheCoinPriceGiftedCoinsNewCouponsAndBannersAndOpensItsEntries() throws Exception {
        Phone.signIn("13921000012");
        // Both users are signed in; the giver's id returned by signIn goes into the request body
        // below.
        String giver = Phone.signIn("13921000011");
        // Sets up the giver's account through backend.Desk before the transfer.
        backend.Desk.account("13921000011", 4, 0, 0, 50, 0);
        // Sends 3 coins to 13921000012, who signs in again next, so that user's home shows a
        // dialog about the 3 gained coins.
        AccountTest.call("/user/ssWithdrawals", "{\"userId\":\"" + giver + "\",\"ssTurnoverCount\":\"3\",\"turnoverType\":\"1\",\"phone\":\"13921000012\"}");
        Phone.signIn("13921000012");
        Activity main = new Screens(MainActivity.class).top();
        Phone.until(() -> "今日飕飕币价格：0.1".equals(text(main, R.id.tv_sousouCoin)), 10000);
        // Waits for that dialog's message, then presses its positive button.
        Phone.until(() -> Phone.dialog() != null && Phone.message(Phone.dialog()).equals("获得3个飕飕币。"), 10000);
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        // the coupons the new user got show once in a popup that leads to the coupon list
        android.widget.PopupWindow coupons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(coupons.isShowing());
        ListView list = (ListView) coupons.getContentView().findViewById(R.id.list_ticket);
        assertEquals("新人立减券", ((com.garrono.tusousou.bean.BackGetOnsaleDataBean) list.getAdapter().getItem(0)).getCname());
        // Tapping the popup's row closes the popup and starts the coupon list.
        coupons.getContentView().findViewById(R.id.rl_list_ticket).performClick();
        assertFalse(coupons.isShowing());
        assertEquals(MyonSaleActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // each banner opens its page
        android.view.ViewGroup pager = (android.view.ViewGroup) ((android.view.ViewGroup) main.getFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content).getView()).getChildAt(0);
        // Waits for three pager children. Only two of their taps start a page, as the two-entry
        // assertion below shows, and each start is consumed as it is read.
        Phone.until(() -> pager.getChildCount() == 3, 10000);
        List<String> banners = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            Intent page = shadowOf(main).getNextStartedActivity();
            if (page != null) {
                assertEquals(com.garrono.tusousou.activity.BannerHuodongActivity.class.getName(), page.getComponent().getClassName());
                banners.add(page.getStringExtra("Title") + " " + page.getStringExtra("OutLink"));
            }
        }
        // Sorted so the assertion does not depend on the pager's order.
        banners.sort(null);
        assertEquals("[同城急送 http://www.shop.example/app/ticket/express.html, 新用户专享 http://www.shop.example/app/ticket/newuser.html]", banners.toString());
        // The coin price opens the wallet, and the mine icon opens the mine screen.
        assertEquals(com.garrono.tusousou.activity.MyWalletActivity.class.getName(), AccountTest.click(main, R.id.tv_sousouCoin).getComponent().getClassName());
        assertEquals(com.garrono.tusousou.activity.MineActivity.class.getName(), AccountTest.click(main, R.id.iv_mine).getComponent().getClassName());
    }

    @Test
    public void aHomeSignedInElsewhereSignsOutAndItsEntriesThenAskToLogIn() {
        Phone.signIn("13921000013");
        // Overwrites the token that signIn stored, so the home reports a sign-in elsewhere, as the
        // wait below checks.
        Phone.prefs().edit().putString("accessToken", "token-of-an-earlier-login").commit();
        Activity main = new Screens(MainActivity.class).top();
        Phone.until(() -> Phone.dialog() != null && Phone.message(Phone.dialog()).equals("您的账号在其它地方登录，注意账号安全，请重新登录。"), 10000);
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        // Pressing the positive button clears the stored userId and starts the login screen. Both
        // home entries then lead to login as well.
        assertEquals("", Phone.prefs().getString("userId", ""));
        assertEquals(com.garrono.tusousou.activity.LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(com.garrono.tusousou.activity.LoginActivity.class.getName(), AccountTest.click(main, R.id.tv_sousouCoin).getComponent().getClassName());
        assertEquals(com.garrono.tusousou.activity.LoginActivity.class.getName(), AccountTest.click(main, R.id.iv_mine).getComponent().getClassName());
    }
}
