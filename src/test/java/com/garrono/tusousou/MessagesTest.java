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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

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
        nm.notify(7, new Notification.Builder(app).setContentTitle("系统通知").setSmallIcon(R.mipmap.ic_launcher).build());
        Phone.prefs().edit().putBoolean("ts_xitong", true).putInt("ts_xitongId", 7).commit();

        Activity centre = open(MessageCenterActivity.class);
        Intent list = click(centre, R.id.tv_xitong);
        assertFalse(Phone.prefs().getBoolean("ts_xitong", true));
        assertEquals(0, shadowOf(nm).size());
        assertEquals(MessageListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(3, list.getIntExtra("messageType", 0));

        Activity messages = Phone.open(list);
        Phone.until(() -> Phone.texts(messages).contains("欢迎加入"), 10000);
        ListView rows = (ListView) messages.findViewById(R.id.myReFreshListView1);
        int first = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getChildAt(first), first, first);
        Intent detail = shadowOf(messages).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());

        Activity message = Phone.open(detail);
        Phone.until(() -> text(message, R.id.tv_title).equals("欢迎加入"), 10000);
        assertTrue(text(message, R.id.tv_content).startsWith("您的账号已注册成功"));
    }

    @Test
    public void aMessageThatIsGoneIsSaid() {
        Phone.signIn("13916000022");
        Activity message = Phone.open(new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class)
                .putExtra("messageId", "no-such-message"));
        Phone.until(() -> Phone.texts(message).contains("消息不存在"), 10000);
    }

    @Test
    public void theInvitedFriendsAreListed() throws Exception {
        Phone.signIn("13916000023");
        String code = Phone.prefs().getString("invitationCode", "");
        call("/user/sendCode", "{\"phoneNum\":\"13916000024\"}");
        String registered = call("/user/register", "{\"phone\":\"13916000024\",\"passWord\":\"abc12345\",\"invitationCode\":\""
                + code + "\",\"authCode\":\"" + Backend.lastCode("13916000024") + "\"}");
        assertTrue(registered, registered.contains("0000"));

        Activity invited = open(InvitingListActivity.class);
        Phone.until(() -> Phone.texts(invited).contains("139****0024"), 10000);
        assertTrue(Phone.texts(invited).contains("已邀请好友"));
    }
}
