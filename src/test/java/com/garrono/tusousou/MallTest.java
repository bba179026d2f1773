/*
 * Robolectric tests drive the shopping screens against the backend that setUp starts before each
 * test: the home page's category tiles, search box and store list, the per-kind store list with
 * its sort toggle, search results, the collection list, and a store detail screen either outside
 * its hours or without goods. Static helpers find the mall fragment's view, read list rows by
 * rendering adapter views into pipe-joined text, and pop the next started intent. Most tests wait
 * with Phone.until for a row or snack text, then click and inspect the launched intent. The
 * isLogin preference is switched between clicks so the same row click can be compared when it
 * opens LoginActivity and when it opens the store detail. MerchantShopTest reuses
 * locatedInHangzhou.
 */
package com.garrono.tusousou;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrono.tusousou.activity.LoginActivity;
import com.garrono.tusousou.activity.MainActivity;
import com.garrono.tusousou.activity.MyCollectActivity;
import com.garrono.tusousou.activity.SearchResultActivity;
import com.garrono.tusousou.activity.ShoppingActivity;
import com.garrono.tusousou.activity.StoreDetailActivity;
import com.garrono.tusousou.activity.StoreListActivity;
import com.garrono.tusousou.fragment.IndexMallFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Desk;

import static com.garrono.tusousou.Phone.snack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mall: its home page, the stores of a kind, search, and the collection. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

    /**
     * Runs before every test, so each one begins after Backend.start(); tests that stop the
     * backend restart it in a finally block.
     */
    @Before
    public void setUp() {
        Backend.start();
    }

    /** Opens the home, which locates (the stand-in's point in Hangzhou) and leaves it where the mall screens read it. */
    static void locatedInHangzhou() {
        // Both city names are cleared so the wait below can succeed only once the home screen has
        // written a freshly located city, not a value left by an earlier test.
        MainActivity.cityName_select = "";
        MainActivity.cityName_location = "";
        Phone.open(ShoppingActivity.class);
        // Polls for up to 5000 ms until the located city name equals "杭州市".
        Phone.until(() -> "杭州市".equals(MainActivity.cityName_location), 5000);
    }

    /**
     * Walks the activity's support fragments and returns the view of the first IndexMallFragment,
     * or null while none is attached; the wait in the first test calls it repeatedly until it is
     * non-null. The activity must be a FragmentActivity or the cast fails.
     */
    private static View mallPage(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof IndexMallFragment) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * The mall page and the store-list, search and collect screens all use the id
     * myReFreshListView1, so this one lookup serves every list in these tests.
     */
    static ListView list(View page) {
        return page.findViewById(R.id.myReFreshListView1);
    }

    /** The texts of the list's row at position, as its adapter draws it. */
    static String row(ListView list, int position) {
        // An absent adapter or a position past the end yields an empty string, so a caller's
        // contains check simply fails and Phone.until keeps polling instead of throwing.
        if (list.getAdapter() == null || list.getAdapter().getCount() <= position) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        // The row is rendered fresh with a null convertView, so its text follows the adapter data
        // and not what is laid out on screen; positions are adapter positions, so row 2 is the
        // third item.
        texts(list.getAdapter().getView(position, null, list), out);
        return out.toString();
    }

    /**
     * Depth-first walk that appends every TextView's text followed by '|'; for example, a row
     * holding a name view and a price view yields "红富士苹果|￥12.80|", which is the form the search
     * test matches.
     */
    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Each call consumes one intent from the shadow's queue of started activities, so successive
     * calls see successive launches and a click that started nothing gives null.
     */
    private static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void theMallPageShowsTheKindsAndStoresOfTheCityAndOpensThem() {
        // isLogin is set to 2 so the first store-row click further down leads to LoginActivity; it
        // is switched to 1 just before the second click.
        Phone.prefs().edit().putInt("isLogin", 2).commit();
        MainActivity.cityName_select = "";
        MainActivity.cityName_location = "";
        Activity main = Phone.open(ShoppingActivity.class);
        // Waits up to 10 s for the fragment to exist and for its third adapter row to show the
        // expected store.
        Phone.until(() -> mallPage(main) != null && row(list(mallPage(main)), 2).contains("鲜果园水果店"), 10000);
        View page = mallPage(main);
        ListView list = list(page);
        assertEquals("美食", ((TextView) page.findViewById(R.id.tv_classify1)).getText().toString());
        assertEquals("药店", ((TextView) page.findViewById(R.id.tv_classify5)).getText().toString());
        assertTrue(row(list, 2).contains("+8613800000001"));

        // Each category click should start StoreListActivity carrying its classifyId extra; the
        // all-stores link passes an empty string.
        page.findViewById(R.id.ll_classify3).performClick();
        Intent kind = started(main);
        assertEquals(StoreListActivity.class.getName(), kind.getComponent().getClassName());
        assertEquals("3", kind.getStringExtra("classifyId"));
        page.findViewById(R.id.iv_classify2).performClick();
        assertEquals("12", started(main).getStringExtra("classifyId"));
        page.findViewById(R.id.tv_allstore).performClick();
        assertEquals("", started(main).getStringExtra("classifyId"));

        // A search with an empty box shows the prompt and launches nothing; the padded " 苹果 " is
        // then expected to arrive trimmed as the keyword extra.
        page.findViewById(R.id.tv_serach).performClick();
        Phone.idle(200);
        assertTrue(Phone.texts(main).contains("请输入搜索内容"));
        ((EditText) page.findViewById(R.id.et_search)).setText(" 苹果 ");
        page.findViewById(R.id.tv_serach).performClick();
        Intent search = started(main);
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("苹果", search.getStringExtra("keyword"));

        // A null view is enough here because the click listener only uses the position.
        list.performItemClick(null, 2, 0);
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
        Phone.prefs().edit().putInt("isLogin", 1).commit();
        list.performItemClick(null, 2, 0);
        Intent store = started(main);
        assertEquals(StoreDetailActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("鲜果园水果店", store.getStringExtra("storeName"));
        assertTrue(store.getIntExtra("storeId", 0) > 0);
    }
    /**
     * Builds an intent for the given screen with a single string extra and opens it through Phone.
     */
    private static Activity open(Class<?> screen, String key, String value) {
        return Phone.open(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value));
    }

    @Test
    public void theStoresOfAKindAreListedSortedAndOpened() {
        locatedInHangzhou();
        Backend.stop(); // the starting data: no store has sold yet
        // The last argument differs from the existing store's, and the sales sort below expects
        // this store to come first.
        Desk.store("13923000020", "西溪水果铺", "00:00-23:59", 1); // farther off, but it has sold
        Activity fruit = open(StoreListActivity.class, "classifyId", "3");
        ListView list = list(fruit.getWindow().getDecorView());
        // In the default order the existing fruit store is row 1 and the added one row 2; the
        // snack confirms a single page.
        Phone.until(() -> row(list, 1).contains("鲜果园水果店") && row(list, 2).contains("西溪水果铺"), 10000);
        assertTrue(snack(fruit).contains("已经是最后一页"));
        // Selecting the sales sort shows the v_highest marker and swaps the two rows.
        fruit.findViewById(R.id.ll_highest).performClick();
        assertEquals(View.VISIBLE, fruit.findViewById(R.id.v_highest).getVisibility());
        Phone.until(() -> row(list, 1).contains("西溪水果铺") && row(list, 2).contains("鲜果园水果店"), 10000);
        list.performItemClick(null, 1, 0);
        assertEquals(LoginActivity.class.getName(), started(fruit).getComponent().getClassName());
        Phone.prefs().edit().putInt("isLogin", 1).commit();
        list.performItemClick(null, 1, 0);
        Intent store = started(fruit);
        assertEquals(StoreDetailActivity.class.getName(), store.getComponent().getClassName());
        assertTrue(store.getIntExtra("storeId", 0) > 0);

        // The listing for classifyId "1" must finish loading without the fruit store.
        Activity food = open(StoreListActivity.class, "classifyId", "1");
        Phone.until(() -> snack(food).contains("已经是最后一页"), 10000);
        assertFalse(row(list(food.getWindow().getDecorView()), 1).contains("鲜果园水果店"));
    }

    @Test
    public void searchFindsStoresByTheirGoodsAndOpensThem() {
        locatedInHangzhou();
        Phone.prefs().edit().putInt("isLogin", 1).commit();
        Activity found = open(SearchResultActivity.class, "keyword", "苹果");
        ListView list = list(found.getWindow().getDecorView());
        Phone.until(() -> row(list, 1).contains("鲜果园水果店"), 10000);
        // The row text is passed as the assertion message, so a failure shows what was actually
        // drawn.
        assertTrue(row(list, 1), row(list, 1).contains("红富士苹果|￥12.80"));
        list.performItemClick(null, 1, 0);
        Intent store = started(found);
        assertEquals(StoreDetailActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("鲜果园水果店", store.getStringExtra("storeName"));
        assertTrue(store.getIntExtra("storeId", 0) > 0);

        // A keyword no good matches still ends with the last-page snack and lists no fruit store.
        Activity none = open(SearchResultActivity.class, "keyword", "榴莲");
        Phone.until(() -> snack(none).contains("已经是最后一页"), 10000);
        assertFalse(row(list(none.getWindow().getDecorView()), 1).contains("鲜果园水果店"));
    }

    @Test
    public void searchResultsSortByDistanceOrBySales() {
        locatedInHangzhou();
        Phone.prefs().edit().putInt("isLogin", 1).commit();
        // Adds a store with its own coordinates and a good named 苹果干 so that it also matches the
        // keyword 苹果.
        backend.Desk.store("13924000021", "萧山苹果铺", "120.2650", "30.1850", "00:00-23:59", 2);
        backend.Desk.good("13924000021", "干货", "苹果干", "10.00");
        try {
            Activity found = open(SearchResultActivity.class, "keyword", "苹果");
            ListView list = list(found.getWindow().getDecorView());
            // The distance order is the default: the existing fruit store comes first and the
            // added store second.
            Phone.until(() -> row(list, 2).contains("萧山苹果铺"), 10000);
            assertTrue(row(list, 1).contains("鲜果园水果店"));
            // Switching to sales order shows the v_highest marker, hides v_nearest and puts the
            // added store first; switching back restores the distance order.
            found.findViewById(R.id.ll_highest).performClick();
            assertEquals(View.VISIBLE, found.findViewById(R.id.v_highest).getVisibility());
            assertEquals(View.INVISIBLE, found.findViewById(R.id.v_nearest).getVisibility());
            Phone.until(() -> row(list, 1).contains("萧山苹果铺") && row(list, 2).contains("鲜果园水果店"), 10000);
            found.findViewById(R.id.ll_nearest).performClick();
            assertEquals(View.VISIBLE, found.findViewById(R.id.v_nearest).getVisibility());
            Phone.until(() -> row(list, 1).contains("鲜果园水果店") && row(list, 2).contains("萧山苹果铺"), 10000);
        } finally {
            // Runs even when an assertion fails, so the following test finds Backend started
            // again.
            Backend.stop();
            Backend.start();
        }
    }

    @Test
    public void aCollectedStoreIsListedAndOpensAgainUntilItIsUncollected() {
        Activity store = StoreCheckoutTest.openStore("13912000004");
        // Menu item 100 toggles the collection: the first press is answered with "收藏成功", the
        // second with "取消收藏".
        shadowOf(store).clickMenuItem(100);
        Phone.until(() -> snack(store).contains("收藏成功"), 10000);
        Activity collect = Phone.open(MyCollectActivity.class);
        ListView list = list(collect.getWindow().getDecorView());
        Phone.until(() -> row(list, 1).contains("鲜果园水果店"), 10000);
        list.performItemClick(null, 1, 0);
        Intent again = started(collect);
        assertEquals(StoreDetailActivity.class.getName(), again.getComponent().getClassName());
        // The default of -1 differs from the store's own default of 0, so a missing storeId extra
        // fails rather than matching.
        assertEquals(store.getIntent().getIntExtra("storeId", 0), again.getIntExtra("storeId", -1));
        assertEquals("鲜果园水果店", again.getStringExtra("storeName"));

        shadowOf(store).clickMenuItem(100);
        Phone.until(() -> snack(store).contains("取消收藏"), 10000);
        Activity empty = Phone.open(MyCollectActivity.class);
        Phone.until(() -> snack(empty).contains("已经是最后一页"), 10000);
        assertFalse(row(list(empty.getWindow().getDecorView()), 1).contains("鲜果园水果店"));
    }

    @Test
    public void withoutTheServerTheStoreListSaysSo() {
        locatedInHangzhou();
        // With the backend stopped, the list should show the network-failure text within 15 s and
        // leave its refresh spinner stopped.
        Backend.stop();
        try {
            Activity stores = open(StoreListActivity.class, "classifyId", "");
            Phone.until(() -> Phone.texts(stores).contains("网络连接失败，请稍后再试"), 15000);
            assertFalse(((SwipeRefreshLayout) stores.findViewById(R.id.item_card)).isRefreshing());
        } finally {
            Backend.start();
        }
    }

    @Test
    public void aStoreOutOfHoursTakesNoOrderAndOneWithoutGoodsShowsNothing() {
        // Builds opening hours that start two hours from now and last one hour; for example, at
        // 10:15 the hours become "12:15-13:15", so the current time falls outside them.
        java.util.Calendar later = java.util.Calendar.getInstance();
        later.add(java.util.Calendar.HOUR_OF_DAY, 2);
        String from = new java.text.SimpleDateFormat("HH:mm", java.util.Locale.ROOT).format(later.getTime());
        later.add(java.util.Calendar.HOUR_OF_DAY, 1);
        String hours = from + "-" + new java.text.SimpleDateFormat("HH:mm", java.util.Locale.ROOT).format(later.getTime());
        // Desk.store returns the new store's id as a string, which is parsed into the storeId
        // extra below.
        String closed = Desk.store("13923000021", "夜市小吃", hours, 0);
        Desk.good("13923000021", "小吃", "臭豆腐", "10.00");
        String empty = Desk.store("13923000022", "空店", "00:00-23:59", 0);
        Phone.signIn("13923000023");
        Activity a = Phone.open(new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class)
                .putExtra("storeId", Integer.parseInt(closed)).putExtra("storeName", "夜市小吃"));
        // The right-hand goods list having an adapter marks the store as loaded before the hours
        // text is read.
        Phone.until(() -> ((ListView) a.findViewById(R.id.lv_right)).getAdapter() != null, 10000);
        assertEquals("营业时间：" + hours, ((TextView) a.findViewById(R.id.tv_time)).getText().toString());
        a.findViewById(R.id.bt_pay).performClick();
        Phone.until(() -> snack(a).contains("不在营业时间范围内"), 10000);
        // Paying outside the hours shows the out-of-hours snack and starts no activity.
        assertEquals(null, started(a));

        Activity b = Phone.open(new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class)
                .putExtra("storeId", Integer.parseInt(empty)).putExtra("storeName", "空店"));
        // A store with no goods is answered with the "这里面空空如也" snack.
        Phone.until(() -> snack(b).contains("这里面空空如也"), 10000);
    }
}
