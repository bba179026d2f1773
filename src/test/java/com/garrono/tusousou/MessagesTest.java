/*
 * Robolectric tests cover the message centre's unread mark, paging of the message lists, a message
 * linking to its order, the reply for a missing message, and the list of invited friends.
 * AccountTest.call posts to the server directly and AccountTest.click taps a view and returns the
 * intent it started. MyOrdersTest.order and cancel produce order messages, and Desk.orderState
 * changes an order's state before its message is reopened.
 */
package com.garrono.tusousou;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.garrono.tusousou.activity.InvitingListActivity;
import com.garrono.tusousou.activity.MessageCenterActivity;
import com.garrono.tusousou.activity.MessageDetailActivity;
import com.garrono.tusousou.activity.MessageListActivity;
import com.garrono.tusousou.activity.MyOrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Desk;

import static com.garrono.tusousou.AccountTest.call;
import static com.garrono.tusousou.AccountTest.click;
import static com.garrono.tusousou.Phone.open;
import static com.garrono.tusousou.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void theCentreClearsTheUnreadMarkAndOpensTheListAndAMessage() {
        Phone.signIn("13916000021");
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts notification id 7 and records the same id with ts_xitong true, so the centre has
        // both an unread mark and a notification for the tap to clear.
        nm.notify(7, new Notification.Builder(app).setContentTitle("系统通知").setSmallIcon(R.mipmap.ic_launcher).build());
        Phone.prefs().edit().putBoolean("ts_xitong", true).putInt("ts_xitongId", 7).commit();

        Activity centre = open(MessageCenterActivity.class);
        // Tapping the system tile clears the flag, cancels the notification (the shadow then holds
        // none) and opens MessageListActivity with messageType 3.
        Intent list = click(centre, R.id.tv_xitong);
        assertFalse(Phone.prefs().getBoolean("ts_xitong", true));
        assertEquals(0, shadowOf(nm).size());
        assertEquals(MessageListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(3, list.getIntExtra("messageType", 0));

        Activity messages = Phone.open(list);
        Phone.until(() -> Phone.texts(messages).contains("欢迎加入"), 10000);
        ListView rows = (ListView) messages.findViewById(R.id.myReFreshListView1);
        // List positions count header views, so the first message sits at the header count.
        int first = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getChildAt(first), first, first);
        Intent detail = shadowOf(messages).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());

        Activity message = Phone.open(detail);
        Phone.until(() -> text(message, R.id.tv_title).equals("欢迎加入"), 10000);
        assertTrue(text(message, R.id.tv_content).startsWith("您的账号已注册成功"));
    }

    @Test
    public void orderMessagesComeByPagesAndOpenTheirOrder() throws Exception {
        Phone.signIn("13922000005");
        // an order and its cancelling tell of it in two messages each
        for (int i = 0; i < 5; i++) {
            // Five cancelled orders plus the last order make 5 × 2 + 1 = 11 messages: ten on the
            // first page and one on the second.
            MyOrdersTest.cancel(MyOrdersTest.order(0));
        }
        String last = MyOrdersTest.order(0);
        Activity messages = Phone.open(new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class).putExtra("messageType", 1));
        Phone.until(() -> Phone.rows(messages, R.id.myReFreshListView1) == 10, 10000);
        assertTrue(Phone.snack(messages).contains("加载成功"));
        Phone.loadMore(messages.findViewById(R.id.myReFreshListView1));
        Phone.until(() -> Phone.rows(messages, R.id.myReFreshListView1) == 11, 10000);
        assertTrue(Phone.snack(messages).contains("已经是最后一页"));

        ListView rows = (ListView) messages.findViewById(R.id.myReFreshListView1);
        int first = rows.getHeaderViewsCount();
        // Adapter row 0 is the newest message, which concerns the last order.
        rows.performItemClick(Phone.row(messages, R.id.myReFreshListView1, 0), first, first);
        Intent detail = shadowOf(messages).getNextStartedActivity();
        // The same detail intent is reopened after each state change; the order link must carry
        // that state and pingjiaFlag 1 for state "6", otherwise 2.
        for (String state : new String[]{"1", "6"}) {
            Desk.orderState(last, state);
            Activity message = Phone.open(detail);
            Phone.until(() -> text(message, R.id.tv_content).equals("订单[" + last + "]已下单，请尽快支付。"), 10000);
            Intent order = click(message, R.id.tv_content);
            assertEquals(MyOrderDetailActivity.class.getName(), order.getComponent().getClassName());
            assertEquals(state, order.getStringExtra("orderState"));
            assertEquals(state.equals("6") ? 1 : 2, order.getIntExtra("pingjiaFlag", 0));
            Activity shown = Phone.open(order);
            Phone.until(() -> text(shown, R.id.tv_orderCode).contains(last), 10000);
        }
    }

    @Test
    public void aMessageThatIsGoneIsSaid() {
        Phone.signIn("13916000022");
        Activity message = Phone.open(new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class)
                .putExtra("messageId", "no-such-message"));
        // An unknown message id is answered with "消息不存在".
        Phone.until(() -> Phone.texts(message).contains("消息不存在"), 10000);
    }

    @Test
    public void theInvitedFriendsAreListed() throws Exception {
        Phone.signIn("13916000023");
        // The invitation code is read from the preferences written at sign-in.
        String code = Phone.prefs().getString("invitationCode", "");
        call("/user/sendCode", "{\"phoneNum\":\"13916000024\"}");
        String registered = call("/user/register", "{\"phone\":\"13916000024\",\"passWord\":\"abc12345\",\"invitationCode\":\""
                + code + "\",\"authCode\":\"" + Backend.lastCode("13916000024") + "\"}");
        assertTrue(registered, registered.contains("0000"));
        // Ten more friends, 13922000030 to 13922000039, register with the code, making eleven
        // invitees.
        for (int i = 30; i < 40; i++) {
            call("/user/sendCode", "{\"phoneNum\":\"139220000" + i + "\"}");
            call("/user/register", "{\"phone\":\"139220000" + i + "\",\"passWord\":\"abc12345\",\"invitationCode\":\""
                    + code + "\",\"authCode\":\"" + Backend.lastCode("139220000" + i) + "\"}");
        }

        // the newest first, ten a page: the first friend comes with the second page
        Activity invited = open(InvitingListActivity.class);
        Phone.until(() -> Phone.rows(invited, R.id.myReFreshListView1) == 10, 10000);
        assertTrue(Phone.texts(invited).contains("已邀请好友"));
        Phone.waitText(invited, "加载成功");
        Phone.loadMore(invited.findViewById(R.id.myReFreshListView1));
        Phone.until(() -> Phone.rows(invited, R.id.myReFreshListView1) == 11, 10000);
        assertTrue(Phone.snack(invited).contains("已经是最后一页"));
        ListView list = (ListView) invited.findViewById(R.id.myReFreshListView1);
        // Headers plus 10 is the eleventh row, the first friend, whose number is drawn masked as
        // "139****0024".
        assertEquals("139****0024", text(list.getAdapter().getView(list.getHeaderViewsCount() + 10, null, list), R.id.tv_phone));
    }
}
