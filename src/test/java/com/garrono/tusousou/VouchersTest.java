/*
 * Robolectric tests drive the voucher and coupon screens against a local backend. Each test signs
 * in with its own phone number, seeds or stops the server through Desk and Backend, opens an
 * activity with the Phone helpers, and polls for up to 10 s until the asynchronously loaded data
 * appears. Screens started by a click are followed with next, so each next call must come after
 * the click that starts that screen. The coupon-picking test also checks the static fields on
 * ConfirmOrderActivity and the backend's stored coupon list, which it reads through MyOrdersTest.
 */
package com.garrono.tusousou;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrono.tusousou.activity.ConfirmOrderActivity;
import com.garrono.tusousou.activity.ExplainVoucherActivity;
import com.garrono.tusousou.activity.MyVoucherActivity;
import com.garrono.tusousou.activity.MyonSaleActivity;
import com.garrono.tusousou.activity.OnsaleUseExplainActivity;
import com.garrono.tusousou.activity.RecordWinningActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Backend;
import backend.Desk;

import static com.garrono.tusousou.MyOrdersTest.field;
import static com.garrono.tusousou.MyOrdersTest.state;
import static com.garrono.tusousou.Phone.open;
import static com.garrono.tusousou.Phone.row;
import static com.garrono.tusousou.Phone.rows;
import static com.garrono.tusousou.Phone.text;
import static com.garrono.tusousou.Phone.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VouchersTest {

    /** Opens the screen the activity started last, checking which one it is. */
    static Activity next(Activity from, Class<? extends Activity> screen) {
        // Takes the oldest intent the activity started that has not been read yet; if the click
        // started nothing, i is null and the next line throws.
        Intent i = shadowOf(from).getNextStartedActivity();
        // The intent carries only a component name, so the class names are compared.
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Phone.open(i);
    }

    // ---------------------------------------------------------------- vouchers

    @Test
    public void listsTheVoucherBalanceAndTurnoverWithRefreshAndLoadMore() throws Exception {
        // A new account starts with a balance of 10 and one registration record, which the next
        // lines check.
        Phone.signIn("13913000021");
        Activity v = open(MyVoucherActivity.class);
        Phone.until(() -> "10".equals(((TextView) v.findViewById(R.id.tv_voucher_num)).getText().toString()), 10000);
        Phone.until(() -> rows(v, R.id.listview_record) == 1, 10000);
        View first = row(v, R.id.listview_record, 0);
        assertEquals("获得兔券", text(first, R.id.tv_activity_name));
        assertEquals("+10", text(first, R.id.tv_activity_num));
        assertEquals("新用户注册赠送", text(first, R.id.tv_activity_period));
        // With only one record, the list reaches its last page at once.
        waitText(v, "已经是最后一页");

        // Ten wins of one voucher each give eleven records. After the refresh only ten rows appear
        // and load-more adds the eleventh, so each page holds ten.
        for (int i = 0; i < 10; i++) {
            Desk.lotteryWin("13913000021", 1);
        }
        Phone.pullToRefresh(v.findViewById(R.id.item_record));
        Phone.until(() -> rows(v, R.id.listview_record) == 10, 10000);
        waitText(v, "加载成功");
        // The newest record comes first, so row 0 is now a lottery record, not the registration
        // one.
        assertEquals("抽奖获得1张兔券", text(row(v, R.id.listview_record, 0), R.id.tv_activity_period));
        Phone.loadMore(v.findViewById(R.id.listview_record));
        Phone.until(() -> rows(v, R.id.listview_record) == 11, 10000);
    }

    @Test
    public void showsTheLotteryWinsAndTheVoucherExplanation() throws Exception {
        Phone.signIn("13913000022");
        Activity v = open(MyVoucherActivity.class);
        v.findViewById(R.id.tv_record_winning).performClick();
        Activity none = next(v, RecordWinningActivity.class);
        // Before any win, the screen shows its empty view instead of rows.
        Phone.until(() -> none.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE, 10000);

        Desk.lotteryWin("13913000022", 10);
        // A second click starts a new RecordWinningActivity, so its rows include the win seeded
        // after the first screen opened.
        v.findViewById(R.id.tv_record_winning).performClick();
        Activity wins = next(v, RecordWinningActivity.class);
        Phone.until(() -> rows(wins, R.id.lv_record) == 1, 10000);
        assertEquals("10张兔券", text(row(wins, R.id.lv_record, 0), R.id.tv_prize_name));
        assertEquals(View.GONE, wins.findViewById(R.id.tv_empty).getVisibility());

        v.findViewById(R.id.tv_explain_voucher).performClick();
        assertTrue(Phone.texts(next(v, ExplainVoucherActivity.class)).contains("点券说明"));
    }

    @Test
    public void aFailedConnectionIsShownOnTheVoucherScreens() throws Exception {
        Phone.signIn("13913000023");
        // Stopping the server makes every request fail. The finally block restarts it so that
        // later tests still reach a backend.
        Backend.stop();
        try {
            waitText(open(MyVoucherActivity.class), "网络连接失败，请稍后再试");
            waitText(open(RecordWinningActivity.class), "网络连接失败，请稍后再试");
            waitText(open(MyonSaleActivity.class), "网络连接失败，请稍后再试");
        } finally {
            Backend.start();
        }
    }

    // ---------------------------------------------------------------- coupons

    @Test
    public void listsTheCouponsWithTheirRulesAndTheUsageExplanation() throws Exception {
        Phone.signIn("13913000024");
        Activity c = open(MyonSaleActivity.class);
        // A newly registered account owns exactly two coupons: a discount one first, then a cash
        // one.
        Phone.until(() -> rows(c, R.id.listview_record) == 2, 10000);
        assertTrue(Phone.texts(c).contains("我的优惠券"));
        View discount = row(c, R.id.listview_record, 0);
        assertEquals("新人折扣券", text(discount, R.id.tv_onsale_name));
        assertEquals("折", text(discount, R.id.tv_onsale_type));
        assertEquals("永久有效", text(discount, R.id.tv_can_use_time));
        View cash = row(c, R.id.listview_record, 1);
        assertEquals("5", text(cash, R.id.tv_onsale_num));
        assertEquals("元", text(cash, R.id.tv_onsale_type));
        // Issue dates vary with the day the test runs, so only the date-range format is checked.
        assertTrue(text(cash, R.id.tv_can_use_time).matches("有效期:\\d{4}-\\d\\d-\\d\\d日至\\d{4}-\\d\\d-\\d\\d日"));
        assertEquals("使用规则:下单立减5元，每单限用一张", text(cash, R.id.tv_regular));

        TextView rule = cash.findViewById(R.id.tv_regular);
        // A click on the rule text leaves it folded to one line. Only the arrow beside it unfolds
        // it to unlimited lines.
        rule.performClick();
        assertEquals(1, rule.getMaxLines());
        cash.findViewById(R.id.iv_regular).performClick();
        assertEquals(Integer.MAX_VALUE, rule.getMaxLines());

        ((ListView) c.findViewById(R.id.listview_record)).performItemClick(cash, 2, 1);
        // Opened without the mflag extra, the screen stays open when an item is clicked.
        assertFalse(c.isFinishing());
        shadowOf(c).clickMenuItem(100);
        assertTrue(Phone.texts(next(c, OnsaleUseExplainActivity.class)).contains("使用说明"));
    }

    @Test
    public void picksACouponForTheOrderBeingConfirmed() throws Exception {
        Phone.signIn("13913000025");
        // A stored order supplies the id, price and distance for the confirm screen's extras; the
        // distance goes under the key "instance".
        Object order = MyOrdersTest.stored(MyOrdersTest.order(0));
        Intent confirmIntent = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class)
                .putExtra("orderId", (String) field(order, "id")).putExtra("orderCount", (Double) field(order, "price"))
                .putExtra("directSendMoney", 3.0).putExtra("orderType", 1).putExtra("instance", (String) field(order, "distance"));
        Activity confirm = Phone.open(confirmIntent);
        confirm.findViewById(R.id.rl_onsale).performClick();
        // The coupon list is started for a result, and mflag 1 puts it in picking mode.
        Intent pick = shadowOf(confirm).getNextStartedActivityForResult().intent;
        assertEquals(1, pick.getIntExtra("mflag", 0));
        Activity c = Phone.open(pick);
        Phone.until(() -> rows(c, R.id.listview_record) == 2, 10000);
        assertTrue(Phone.texts(c).contains("我的网递优惠券"));
        ((ListView) c.findViewById(R.id.listview_record)).performItemClick(row(c, R.id.listview_record, 1), 2, 1);
        // Picking a row finishes the screen with result 999 and writes the coupon's name, amount,
        // type and id into ConfirmOrderActivity's static fields.
        assertTrue(c.isFinishing());
        assertEquals(999, shadowOf(c).getResultCode());
        assertEquals("新人立减券", ConfirmOrderActivity.onsaleName);
        assertEquals("5", ConfirmOrderActivity.onsaleNum);
        assertEquals("2", ConfirmOrderActivity.onsaleType);
        // The picked onsaleId is looked up in the backend state's coupon list, so the check below
        // proves it is a real coupon owned by the signed-in user.
        Object coupon = null;
        for (Object x : (List<?>) field(state(), "coupons")) {
            if (field(x, "id").equals(ConfirmOrderActivity.onsaleId)) {
                coupon = x;
            }
        }
        assertEquals("新人立减券", field(coupon, "cname"));
        assertEquals(Phone.prefs().getString("userId", ""), field(coupon, "userId"));
    }
}
