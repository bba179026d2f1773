/*
 * Robolectric tests of the address books: MyAddressBookActivity in the account and
 * AddressBookActivity as opened from an order screen. The helpers add and delete entries through
 * the real screens and wait for the list count to change. Screen navigation uses
 * CourierOrderTest.Screens, which tracks the stack of open activities. The details screen is
 * filled in by CourierOrderTest.details, and a pickup order takes both of its people from the
 * books.
 */
package com.garrono.tusousou;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.garrono.tusousou.activity.AddressBookActivity;
import com.garrono.tusousou.activity.ConfirmOrderActivity;
import com.garrono.tusousou.activity.MyAddressBookActivity;
import com.garrono.tusousou.activity.PerfectInformationActivity;
import com.garrono.tusousou.activity.RecycleActivity;
import com.garrono.tusousou.activity.SenderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import static com.garrono.tusousou.CourierOrderTest.details;
import static com.garrono.tusousou.CourierOrderTest.dialogAfter;
import static com.garrono.tusousou.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    static ListView list(Activity book) {
        return (ListView) book.findViewById(R.id.myReFreshListView1);
    }

    /** Entries shown, without the list's header and footer. */
    static int entries(Activity book) {
        ListView l = list(book);
        // Returns -1 before any adapter is set, so "not loaded yet" differs from an empty book.
        // For example, a count of 3 with one header and one footer gives 1 entry.
        return l.getAdapter() == null ? -1 : l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** Adds an entry through the book's "添加" and the details screen; the book lists it again. */
    static void add(CourierOrderTest.Screens s, String keyword, String name, String phone) {
        Activity book = s.top();
        int before = entries(book);
        // Menu item id 100 opens PerfectInformationActivity for a new entry.
        book.onOptionsItemSelected(new RoboMenuItem(100));
        assertEquals(PerfectInformationActivity.class, s.next().getClass());
        details(s, keyword, name, phone, true);
        // Callers first wait for the book to load, so before is a real count and not -1.
        Phone.until(() -> entries(book) == before + 1, 10000);
    }

    static void delete(Activity book) {
        ListView l = list(book);
        int before = entries(book);
        // Long-pressing the first real entry, which sits just after the headers, brings up the
        // delete confirmation.
        AlertDialog confirm = dialogAfter(() -> l.getOnItemLongClickListener().onItemLongClick(l, null, l.getHeaderViewsCount(), 0));
        assertEquals("确定要删除这条地址记录吗？", ((android.widget.TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.until(() -> entries(book) == before - 1, 10000);
    }

    @Test
    public void myAddressBookAddsListsByTabAndDeletes() {
        Phone.signIn("13911000010");
        CourierOrderTest.Screens s = new CourierOrderTest.Screens(MyAddressBookActivity.class);
        Activity book = s.top();
        Phone.until(() -> entries(book) == 0, 10000);
        add(s, "西湖", "张三", "13911000011");
        // The book shows the phone number with a +86 prefix.
        assertTrue(Phone.texts(book).contains("+8613911000011"));
        book.findViewById(R.id.ll_qu).performClick();
        // The entry added above appears only under the ll_ji tab, not under ll_qu.
        Phone.until(() -> entries(book) == 0, 10000);
        book.findViewById(R.id.ll_ji).performClick();
        Phone.until(() -> entries(book) == 1, 10000);
        delete(book);
        assertEquals(0, entries(book));
    }

    @Test
    public void theDetailsScreenChecksItsInputAndTheBookAddsAndDeletes() {
        Phone.signIn("13911000012");
        // The static address fields are emptied before the sender screen opens.
        com.garrono.tusousou.activity.MainActivity.address_location = "";
        com.garrono.tusousou.fragment.IndexSendFragment.str_address_ji = "";
        CourierOrderTest.Screens s = new CourierOrderTest.Screens(SenderActivity.class);
        s.top().findViewById(R.id.tv_addBook_ji).performClick();
        Activity book = s.next();
        assertEquals(AddressBookActivity.class, book.getClass());
        assertEquals("寄件人地址簿", text(book, R.id.toolbar_title));
        Phone.until(() -> entries(book) == 0, 10000);
        book.onOptionsItemSelected(new RoboMenuItem(100));
        Activity info = s.next();
        info.findViewById(R.id.bt_confirm).performClick();
        // Confirming with no address filled in is refused with a prompt.
        Phone.waitText(info, "请填写地址", 15000);
        android.location.LocationManager location = (android.location.LocationManager) info.getSystemService(android.content.Context.LOCATION_SERVICE);
        // With location turned off, tapping the map row shows a dialog whose positive button opens
        // the system location settings.
        org.robolectric.Shadows.shadowOf(location).setLocationEnabled(false);
        dialogAfter(() -> info.findViewById(R.id.rl_mapLocation).performClick()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.until(() -> org.robolectric.Shadows.shadowOf(info).peekNextStartedActivity() != null, 5000);
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, org.robolectric.Shadows.shadowOf(info).getNextStartedActivity().getAction());
        org.robolectric.Shadows.shadowOf(location).setLocationEnabled(true);
        // Location is turned back on before returning to the book to add and delete an entry.
        s.back();
        add(s, "西湖", "张三", "13911000013");
        delete(book);
    }

    @Test
    public void aPickupOrderTakesBothPeopleFromTheAddressBook() {
        Phone.signIn("13911000014");
        CourierOrderTest.Screens s = new CourierOrderTest.Screens(RecycleActivity.class);
        Activity recycle = s.top();
        // The order button's text shows that the pickup screen has finished loading.
        Phone.until(() -> "立即下单".equals(text(recycle, R.id.bt_order)), 10000);
        pick(s, R.id.tv_addBook_qu, "取件人地址簿", "西湖", "王五", "13911000014");
        pick(s, R.id.tv_addBook_shou, "收件人地址簿", "灵隐寺", "赵六", "13911000015");
        assertEquals("王五", text(recycle, R.id.tv_name_qu));
        assertEquals("+8613911000015", text(recycle, R.id.tv_phone_shou));
        // The chosen address is shown with the city name in front.
        assertEquals("杭州市灵隐寺", text(recycle, R.id.tv_address_shou));
        android.content.SharedPreferences kept = RuntimeEnvironment.getApplication().getSharedPreferences("CITY_NAME_SELECT", 0);
        // The coordinates kept in the CITY_NAME_SELECT preferences match the static fields
        // RecycleActivity uses for the order.
        assertEquals(kept.getString("longitude_qu", "?"), RecycleActivity.qu_longitude);
        assertEquals(kept.getString("longitude_shou_qu", "?"), RecycleActivity.qu_shou_longitude);
        recycle.findViewById(R.id.bt_order).performClick();
        Activity confirm = s.next();
        assertEquals(ConfirmOrderActivity.class, confirm.getClass());
        // The pickup order reaches the confirmation screen as order type 2, with the distance
        // between the two chosen addresses.
        assertEquals(2, confirm.getIntent().getIntExtra("orderType", 0));
        assertEquals("距离：4.4公里", text(confirm, R.id.tv_instance));
    }

    /** Opens the book from the row's link, adds an entry and picks it. */
    private static void pick(CourierOrderTest.Screens s, int link, String title, String keyword, String name, String phone) {
        s.top().findViewById(link).performClick();
        Activity book = s.next();
        assertEquals(title, text(book, R.id.toolbar_title));
        Phone.until(() -> entries(book) == 0, 10000);
        add(s, keyword, name, phone);
        ListView l = list(book);
        // Clicking the first real entry selects it for the order screen that opened the book.
        l.performItemClick(null, l.getHeaderViewsCount(), 0);
        s.closed();
    }
}
