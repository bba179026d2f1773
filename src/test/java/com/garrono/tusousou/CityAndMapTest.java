/*
 * Tests the city shown on the shop home and the city list it opens, the prompt met in another
 * located city, and the tab buttons that move between the send, pickup and mall screens and
 * MainActivity's pager. It also covers the map screen that fills the pickup fragment's static
 * address fields, and the double back press that exits the shop home. CourierOrderTest.Screens
 * follows the chain of activities that each tap starts. One test sets the tusousou.location
 * property to place the device elsewhere.
 */
package com.garrono.tusousou;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.garrono.tusousou.activity.AdvertisementActivity;
import com.garrono.tusousou.activity.CityListActivity;
import com.garrono.tusousou.activity.LoginActivity;
import com.garrono.tusousou.activity.MainActivity;
import com.garrono.tusousou.activity.MapLocationActivity;
import com.garrono.tusousou.activity.RecycleActivity;
import com.garrono.tusousou.activity.SenderActivity;
import com.garrono.tusousou.activity.ShoppingActivity;
import com.garrono.tusousou.activity.SignActivity;
import com.garrono.tusousou.bean.CityList;
import com.garrono.tusousou.fragment.IndexMallFragment;
import com.garrono.tusousou.fragment.IndexPickupFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import static com.garrono.tusousou.CourierOrderTest.dialogAfter;
import static com.garrono.tusousou.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityAndMapTest {

    @Test
    public void theHomeShowsTheLocatedCityAndTakesThePickedOne() {
        Backend.start();
        CourierOrderTest.Screens s = new CourierOrderTest.Screens(ShoppingActivity.class);
        Activity home = s.top();
        // The home fills the location view with the located city once the fix arrives.
        Phone.until(() -> "杭州市".equals(text(home, R.id.tv_location)), 5000);
        home.findViewById(R.id.tv_location).performClick();
        Activity cities = s.next();
        assertEquals(CityListActivity.class, cities.getClass());
        assertEquals("杭州市", text(cities, R.id.tv_cityName));
        ListView list = (ListView) cities.findViewById(R.id.lv_cityList);
        // The list is used only after its adapter is set and it holds its four cities.
        Phone.until(() -> list.getAdapter() != null && list.getCount() == 4, 10000);
        int i = 0;
        // Scanning by name keeps the test independent of the list's order.
        while (!"北京市".equals(((CityList) list.getItemAtPosition(i)).getCityIdName())) {
            i++;
        }
        list.performItemClick(null, i, i);
        // Picking a city closes the list, and the home then shows the picked city instead of the
        // located one.
        s.closed();
        assertEquals("北京市", text(home, R.id.tv_location));
    }

    @Test
    public void aCityWithoutTheServiceAsksToPickAnother() {
        Phone.signIn("13911000020");
        // Places the fix in another city; the finally clears the property so later tests get the
        // usual fix.
        System.setProperty("tusousou.location", "28.0,120.6,温州市,浙江省温州市鹿城区");
        try {
            // A one-element array lets the lambda below assign the Screens it creates, since a
            // lambda can only capture effectively final locals.
            CourierOrderTest.Screens[] s = new CourierOrderTest.Screens[1];
            // Confirming the dialog opens the city list, which names the located city.
            dialogAfter(() -> s[0] = new CourierOrderTest.Screens(SenderActivity.class)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Activity cities = s[0].next();
            assertEquals("温州市", text(cities, R.id.tv_cityName));
        } finally {
            System.clearProperty("tusousou.location");
        }
    }

    @Test
    public void theTabsSwitchBetweenSendPickupAndMall() {
        Backend.start();
        // With the preloading flag at 1, the home starts the ad screen, as checked right after
        // opening.
        Phone.prefs().edit().putInt("is_show_pre_loading", 1).commit();
        CourierOrderTest.Screens s = new CourierOrderTest.Screens(ShoppingActivity.class);
        assertEquals(AdvertisementActivity.class.getName(), Phone.nextStarted(s.top()).getComponent().getClassName());
        // The pickup tab finishes the home and opens the recycle screen, which shows the located
        // address.
        s.top().findViewById(R.id.iv_qujian).performClick();
        assertTrue(s.top().isFinishing());
        Activity recycle = s.next();
        assertEquals(RecycleActivity.class, recycle.getClass());
        Phone.until(() -> "浙江省杭州市拱墅区武林广场".equals(text(recycle, R.id.tv_address_qu)), 5000);
        recycle.findViewById(R.id.iv_jijian).performClick();
        Activity sender = s.next();
        assertEquals(SenderActivity.class, sender.getClass());
        sender.findViewById(R.id.iv_shangcheng).performClick();
        Activity home = s.next();
        assertEquals(ShoppingActivity.class, home.getClass());
        home.findViewById(R.id.iv_mine).performClick();
        assertEquals(LoginActivity.class, s.next().getClass()); // the start-up ad showed once
        // The sign entry goes to login until isLogin is 1 in the preferences, then to the sign
        // screen.
        home.findViewById(R.id.iv_sign).performClick();
        assertEquals(LoginActivity.class.getName(), Phone.nextStarted(home).getComponent().getClassName());
        Phone.prefs().edit().putInt("isLogin", 1).commit();
        home.findViewById(R.id.iv_sign).performClick();
        assertEquals(SignActivity.class.getName(), Phone.nextStarted(home).getComponent().getClassName());

        MainActivity main = (MainActivity) Phone.open(MainActivity.class);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // Called directly with a null view: mall selects page 2, adds the mall fragment and
        // disables its own button, pickup selects page 1 and send page 0.
        main.click_shangcheng(null);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof IndexMallFragment));
        assertTrue(!main.findViewById(R.id.iv_shangcheng).isEnabled());
        main.click_qujian(null);
        assertEquals(1, pager.getCurrentItem());
        main.click_jijian(null);
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * The mapLocation role decides which of the pickup fragment's static fields a picked place
     * fills: 13 fills the receiving longitude and address, 3 the pickup address, latitude and
     * longitude.
     */
    static Activity map(int role) {
        Backend.start();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MapLocationActivity.class).putExtra("mapLocation", role);
        return Phone.open(i);
    }

    @Test
    public void theMapOffersTheLocatedPoint() {
        Activity map = map(13);
        ListView pois = (ListView) map.findViewById(R.id.main_pois);
        Phone.until(() -> pois.getAdapter() != null, 5000);
        // Before any search, the first place is the located point itself, named by its
        // coordinates.
        assertEquals("位置 30.27415,120.15515", ((PoiInfo) pois.getAdapter().getItem(0)).name);
        pois.performItemClick(null, 0, 0);
        assertTrue(map.isFinishing());
        assertEquals("120.15515", IndexPickupFragment.qu_shou_longitude);
        assertEquals("位置 30.27415,120.15515", IndexPickupFragment.str_address_shou);
    }

    @Test
    public void theMapSearchesTheCitysPlacesByKeywordAndSuggestion() {
        Activity map = map(3);
        ListView pois = (ListView) map.findViewById(R.id.main_pois);
        ListView suggestions = (ListView) map.findViewById(R.id.main_search_pois);
        Phone.until(() -> pois.getAdapter() != null, 5000);
        map.findViewById(R.id.tv_serach).performClick();
        Phone.waitText(map, "请输入地址", 15000);
        ((EditText) map.findViewById(R.id.main_search_address)).setText("天安门"); // a place of 北京市, not of the located 杭州市
        // A keyword that belongs to another city finds nothing, because the search stays within
        // the located city.
        map.findViewById(R.id.tv_serach).performClick();
        Phone.waitText(map, "未找到结果", 15000);
        ((EditText) map.findViewById(R.id.main_search_address)).setText("机场");
        // Typing alone brings up suggestions; picking one replaces the top of the place list with
        // the suggested place.
        Phone.until(() -> suggestions.getVisibility() == View.VISIBLE && suggestions.getAdapter() != null, 5000);
        assertEquals("萧山国际机场", suggestions.getAdapter().getItem(0));
        suggestions.performItemClick(null, 0, 0);
        Phone.until(() -> "萧山国际机场".equals(((PoiInfo) pois.getAdapter().getItem(0)).name), 5000);
        Phone.idle(5500); // the next periodic fix leaves the found places listed
        assertEquals("萧山国际机场", ((PoiInfo) pois.getAdapter().getItem(0)).name);
        pois.performItemClick(null, 0, 0);
        // The stored address is the city name followed by the place name, and the coordinates come
        // from that place.
        assertEquals("杭州市萧山国际机场 30.23958,120.4431", IndexPickupFragment.str_address_qu + " " + IndexPickupFragment.qu_latitude + "," + IndexPickupFragment.qu_longitude);
        assertTrue(map.isFinishing());
    }

    @Test
    public void theShopHomeOpensTheAccountAndExitsOnASecondBackPress() {
        Phone.signIn("13921000021");
        Activity home = Phone.open(ShoppingActivity.class);
        // Signed in, the account tab opens the account screen instead of login.
        home.findViewById(R.id.iv_mine).performClick();
        assertEquals(com.garrono.tusousou.activity.MineActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
        Phone.waitText(home, "再按一次退出应用程序");
        // Idling 2100 lets the first press expire, so the next press only shows the hint again and
        // the press right after it exits.
        Phone.idle(2100);
        home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
        assertTrue(!home.isFinishing());
        home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }
}
