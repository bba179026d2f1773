/*
 * Drives the portal home screen, the sign-in and lottery page, the start advertisement and the
 * banner page under Robolectric against the test backend, then checks which activity each tap
 * starts and what text, popup or dialog appears. Each test opens an activity through the Phone
 * helpers and passes Phone.until a condition that holds once the backend replies have reached the
 * views. It then takes intents one at a time from the activity shadow's queue of started
 * activities. The popup and target helpers read the latest recorded popup window and the class an
 * intent addresses. Each test signs in with its own phone number.
 */
package com.garrono.tusousou;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrono.tusousou.activity.AdvertisementActivity;
import com.garrono.tusousou.activity.AdvertisementDetailActivity;
import com.garrono.tusousou.activity.AllMainActivity;
import com.garrono.tusousou.activity.AllMineActivity;
import com.garrono.tusousou.activity.BannerHuodongActivity;
import com.garrono.tusousou.activity.IntriduceVipActivity;
import com.garrono.tusousou.activity.LoginActivity;
import com.garrono.tusousou.activity.MainActivity;
import com.garrono.tusousou.activity.RealnameAuthenticationActivity;
import com.garrono.tusousou.activity.RecordWinningActivity;
import com.garrono.tusousou.activity.ShoppingActivity;
import com.garrono.tusousou.activity.SignActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static com.garrono.tusousou.AccountTest.call;
import static com.garrono.tusousou.AccountTest.click;
import static com.garrono.tusousou.AccountTest.dialogText;
import static com.garrono.tusousou.Phone.open;
import static com.garrono.tusousou.Phone.press;
import static com.garrono.tusousou.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PortalTest {

    /**
     * The two flags are static, so values set by one test's portal would still be there when the
     * next test opens a new AllMainActivity; clearing them here gives every test the same starting
     * point.
     */
    @Before
    public void freshPortal() {
        AllMainActivity.huodong1 = false;
        AllMainActivity.huodong2 = false;
    }

    /**
     * Reads the most recent PopupWindow recorded on the application's shadow, or null before any
     * has shown; tests compare the returned references to tell one popup from the next.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Calls getComponent() without a check, so it suits explicit intents only; an intent without a
     * component would throw a NullPointerException here.
     */
    private static String target(Intent i) {
        return i.getComponent().getClassName();
    }

    /**
     * Runs signed out with the backend started: the two activity popups appear one after the
     * other, and each one's image opens the web page with its title and visitUrl extras.
     */
    @Test
    public void theActivityPopupsShowInTurnAndOpenTheirPagesAndSignedOutEntriesAskToLogIn() {
        Backend.start();
        Activity portal = open(AllMainActivity.class);
        // The null check comes first so that isShowing is never called on a missing popup.
        Phone.until(() -> popup() != null && popup().isShowing(), 10000);
        PopupWindow first = popup();
        first.getContentView().findViewById(R.id.iv_pop).performClick();
        Intent page = shadowOf(portal).getNextStartedActivity();
        assertEquals(IntriduceVipActivity.class.getName(), target(page));
        assertEquals("邀请有礼", page.getStringExtra("title"));
        assertEquals("http://www.shop.example/app/ticket/invite.html", page.getStringExtra("visitUrl"));
        // then the second activity's popup and its entry
        assertNotSame(first, popup());
        assertEquals("签到抽奖", text(portal, R.id.tv_activity_nametwo));
        popup().getContentView().findViewById(R.id.iv_pop).performClick();
        assertEquals("http://www.shop.example/app/ticket/lucky.html", shadowOf(portal).getNextStartedActivity().getStringExtra("visitUrl"));
        // click returns the intent the tap started, so the second activity's row must carry the
        // same title as its popup.
        assertEquals("签到抽奖", click(portal, R.id.ll_click_activity_two).getStringExtra("title"));

        // While signed out, the mine row and the game entry both lead to LoginActivity instead of
        // their own pages.
        assertEquals("未登录", text(portal, R.id.tv_goto_login));
        assertEquals(LoginActivity.class.getName(), target(click(portal, R.id.ll_click_newmine)));
        assertEquals(LoginActivity.class.getName(), target(click(portal, R.id.tv_go_xyx)));
    }

    @Test
    public void aWinShowsTheJackpotPopupWhichLeadsToTheRecords() throws Exception {
        // the lottery page draws for each new user's free draw until one wins
        String winner = null;
        // Tries the numbers 13916000040 to 13916000059, at most 20 accounts. The condition is
        // checked before the next signIn, so the loop stops right after a win and the winning
        // account stays signed in when the portal opens. For example, i = 40 builds "13916000040".
        for (int i = 40; i < 60 && winner == null; i++) {
            String phone = "139160000" + i;
            String id = Phone.signIn(phone);
            // The sign call comes before each draw because the rules tested at the end of this
            // file grant one free draw per sign-in.
            call("/mall/sign", "{\"userId\":\"" + id + "\"}");
            if (call("/mall/lotteryDraw", "{\"userId\":\"" + id + "\",\"type\":\"1\"}").contains("恭喜获得")) {
                winner = phone;
            }
        }
        Activity portal = open(AllMainActivity.class);
        // Waits for both the signed-in label and a showing popup, because the win popup only makes
        // sense once the account has loaded.
        Phone.until(() -> text(portal, R.id.tv_goto_login).equals("已登录") && popup() != null && popup().isShowing(), 10000);
        // Only the win popup's content holds the ll_win view, so finding it separates the jackpot
        // popup from the activity ones.
        assertTrue(popup().getContentView().findViewById(R.id.ll_win) != null);
        popup().getContentView().findViewById(R.id.iv_pop).performClick();
        assertEquals(RecordWinningActivity.class.getName(), target(shadowOf(portal).getNextStartedActivity()));
        // the activities follow the win
        Phone.until(() -> popup().getContentView().findViewById(R.id.ll_ooooooo) != null, 10000);
        // Now signed in, the same entries that led to LoginActivity in the first test open
        // SignActivity and AllMineActivity.
        assertEquals(SignActivity.class.getName(), target(click(portal, R.id.tv_go_xyx)));
        assertEquals(AllMineActivity.class.getName(), target(click(portal, R.id.ll_click_newmine)));
    }

    @Test
    public void anAccountSignedInElsewhereIsSignedOutHere() {
        Phone.signIn("13916000032");
        // Replaces the token that signIn saved with a different one, so the token the app sends no
        // longer matches the account's current login.
        Phone.prefs().edit().putString("accessToken", "token-of-an-earlier-login").commit();
        Activity portal = open(AllMainActivity.class);
        Phone.until(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("您的账号在其它地方登录"), 10000);
        press(DialogInterface.BUTTON_POSITIVE);
        // Pressing the dialog's positive button clears userId; the empty default makes an absent
        // key pass as well.
        assertEquals("", Phone.prefs().getString("userId", ""));
        Intent next;
        // Other activities may have been started before the logout, so earlier intents are
        // discarded until a LoginActivity one or the end of the queue.
        do {
            next = shadowOf(portal).getNextStartedActivity();
        } while (next != null && !target(next).equals(LoginActivity.class.getName()));
        assertEquals(LoginActivity.class.getName(), target(next));
    }

    /**
     * Shared by the lottery tests: it checks that the sign page loaded the lottery URL and calls
     * the WebViewClient's onPageFinished itself, because the shadow WebView only records URLs. It
     * then sends a touch and gives the main thread 100 ms.
     */
    private static void tapThePage(Activity sign) {
        WebView web = (WebView) sign.findViewById(R.id.webview);
        assertEquals("http://www.lottery.example/lottery.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        long t = SystemClock.uptimeMillis();
        // One ACTION_DOWN at (10, 10) with equal down and event times; no ACTION_UP follows.
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Phone.idle(100);
    }

    @Test
    public void signingInRewardsCoinsAndTheLotteryDrawsFreeThenAsksForRealNameOrCoins() {
        String id = Phone.signIn("13916000031");
        Activity sign = open(SignActivity.class);
        // A fresh account shows "0" signed days, which also marks that the page has loaded its
        // data.
        Phone.until(() -> text(sign, R.id.tv_signDay).equals("0"), 10000);
        sign.findViewById(R.id.bt_sign).performClick();
        // The first sign-in shows a toast about the 5.0-coin reward, turns the button to "已签到" and
        // raises the day count to "1".
        Phone.until(() -> Phone.texts(sign).contains("签到成功，奖励5.0个飕飕币"), 10000);
        assertEquals("已签到", text(sign, R.id.bt_sign));
        assertEquals("1", text(sign, R.id.tv_signDay));
        // no free draw counted on this page yet, and the paid one wants a real name first
        tapThePage(sign);
        assertEquals(RealnameAuthenticationActivity.class.getName(), target(shadowOf(sign).getNextStartedActivity()));

        // A second SignActivity instance loads the sign state again, and this time the tap hands
        // the draw to the page through a javascript: URL built from the user id and 1. For id "42"
        // it would be "javascript:javacalljswithargs('42,1')".
        Activity again = open(SignActivity.class);
        Phone.until(() -> "已签到".equals(text(again, R.id.bt_sign)), 10000);
        tapThePage(again);
        assertEquals("javascript:javacalljswithargs('" + id + ",1')",
                shadowOf((WebView) again.findViewById(R.id.webview)).getLastLoadedUrl());

        // a verified user without enough coins is told so
        Phone.signIn("13800000001");
        Activity merchant = open(SignActivity.class);
        Phone.until(() -> text(merchant, R.id.tv_signDay).equals("0"), 10000);
        tapThePage(merchant);
        // The confirmation dialog only has to mention "10"; the positive press then leads to the
        // message about too few coins.
        assertTrue(dialogText().contains("10"));
        press(DialogInterface.BUTTON_POSITIVE);
        Phone.until(() -> Phone.texts(merchant).contains("飕飕币不足"), 10000);
    }

    /**
     * The backend is started because the ad's reply sets the isOpen preference to 1, which is the
     * signal that the ad is ready to click.
     */
    @Test
    public void theStartAdOpensItsDetailOrIsSkipped() {
        Backend.start();
        Activity ad = open(AdvertisementActivity.class);
        Phone.until(() -> Phone.prefs().getInt("isOpen", 0) == 1, 10000);
        ad.findViewById(R.id.iv_advertisement).performClick();
        Intent detail = shadowOf(ad).getNextStartedActivity();
        assertEquals(AdvertisementDetailActivity.class.getName(), target(detail));
        // Tapping the ad starts the detail page and finishes the ad screen at the same time.
        assertTrue(ad.isFinishing());
        Activity page = Phone.open(detail);
        assertEquals("http://www.appserver.example/pages/welcome.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // A second instance shows a countdown label beginning with "跳过"; tapping it finishes the
        // screen at once.
        Activity skipped = open(AdvertisementActivity.class);
        assertTrue(((TextView) skipped.findViewById(R.id.tv_countDownTimer)).getText().toString().startsWith("跳过"));
        skipped.findViewById(R.id.tv_countDownTimer).performClick();
        assertTrue(skipped.isFinishing());
        // A third instance is left alone and must finish by itself within the 8000 limit, so the
        // countdown has to run out before then.
        Activity waited = open(AdvertisementActivity.class);
        Phone.until(waited::isFinishing, 8000);
    }

    @Test
    public void aBannerOpensItsPage() {
        // The banner page takes its URL from the OutLink extra and its toolbar title from the
        // Title extra; this test needs no backend.
        Activity banner = Phone.open(new Intent(RuntimeEnvironment.getApplication(), BannerHuodongActivity.class)
                .putExtra("OutLink", "http://www.shop.example/app/ticket/newuser.html").putExtra("Title", "新用户专享"));
        assertEquals("新用户专享", text(banner, R.id.toolbar_title));
        assertEquals("http://www.shop.example/app/ticket/newuser.html",
                shadowOf((WebView) banner.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void theLinksAndActivityEntriesOpenTheirPagesOrTellOfMaintenance() {
        // The backend is stopped so that the portal's request fails. The finally block starts it
        // again even if an assertion fails, so the second half of this test still has a server.
        Backend.stop();
        try {
            // The activity is built with a controller rather than through Phone.open, because the
            // controller is needed later to deliver newIntent calls.
            org.robolectric.android.controller.ActivityController<AllMainActivity> c = org.robolectric.Robolectric.buildActivity(AllMainActivity.class).setup();
            Activity bare = c.get();
            Phone.until(() -> Phone.texts(bare).contains("网络连接失败，请稍后再试"), 15000);
            for (int id : new int[]{R.id.ll_click_activity_one, R.id.iv_return_money}) {
                org.robolectric.shadows.ShadowToast.reset();
                // With no activity data loaded, both entries start nothing, so click returns null,
                // and each shows the maintenance toast. The toast is reset first so an earlier
                // toast cannot satisfy the check.
                assertEquals(null, click(bare, id));
                assertEquals("活动维护中,请稍后再试!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
            org.robolectric.shadows.ShadowToast.reset();
            // from_shop 1 arriving through onNewIntent meets the same missing data and shows the
            // same toast.
            c.newIntent(new Intent().putExtra("from_shop", 1));
            assertEquals("活动维护中,请稍后再试!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        } finally {
            Backend.start();
        }
        // With the backend back, a new portal has the activity data, and both the first activity
        // row and the return-money image open the invite page.
        org.robolectric.android.controller.ActivityController<AllMainActivity> c = org.robolectric.Robolectric.buildActivity(AllMainActivity.class).setup();
        Activity portal = c.get();
        Phone.until(() -> popup() != null && popup().isShowing(), 10000);
        for (int id : new int[]{R.id.ll_click_activity_one, R.id.iv_return_money}) {
            Intent page = click(portal, id);
            assertEquals(IntriduceVipActivity.class.getName(), target(page));
            assertEquals("邀请有礼", page.getStringExtra("title"));
            assertEquals("http://www.shop.example/app/ticket/invite.html", page.getStringExtra("visitUrl"));
        }
        // from_shop 2 starts nothing, while from_shop 1 opens the invite page and passes 1 on as
        // the source extra.
        c.newIntent(new Intent().putExtra("from_shop", 2));
        assertEquals(null, shadowOf(portal).getNextStartedActivity());
        c.newIntent(new Intent().putExtra("from_shop", 1));
        Intent shop = shadowOf(portal).getNextStartedActivity();
        assertEquals("http://www.shop.example/app/ticket/invite.html", shop.getStringExtra("visitUrl"));
        assertEquals(1, shop.getIntExtra("source", 0));

        assertEquals(ShoppingActivity.class.getName(), target(click(portal, R.id.tv_go_sc)));
        assertEquals(MainActivity.class.getName(), target(click(portal, R.id.tv_go_wd)));
        // Signed out, the tv_go_lt entry leads to login; once signed in, the same tap starts no
        // activity at all.
        assertEquals(LoginActivity.class.getName(), target(click(portal, R.id.tv_go_lt)));
        Phone.signIn("13921000001");
        Activity signedIn = open(AllMainActivity.class);
        assertEquals(null, click(signedIn, R.id.tv_go_lt));
    }

    @Test
    public void noDrawsLeftIsToldAndTheMenuShowsTheSignRules() throws Exception {
        String id = Phone.signIn("13921000002");
        // The Desk.account values set the account state before the draws; this test does not
        // depend on what each number means.
        backend.Desk.account("13921000002", 4, 0, 0, 100, 0);
        for (int i = 0; i < 3; i++) {
            // Three type "2" draws are made directly through the backend before the page opens.
            call("/mall/lotteryDraw", "{\"userId\":\"" + id + "\",\"type\":\"2\"}");
        }
        Activity sign = open(SignActivity.class);
        Phone.until(() -> text(sign, R.id.tv_signDay).equals("0"), 10000);
        tapThePage(sign);
        Phone.waitText(sign, "已没有抽奖次数");
        // The URL is still the lottery page, so the tap did not call into the page with a
        // javascript: URL once it reported that no draws are left.
        assertEquals("http://www.lottery.example/lottery.html", shadowOf((WebView) sign.findViewById(R.id.webview)).getLastLoadedUrl());
        // Selecting menu item id 100 opens the sign-rules dialog, whose message starts with a
        // newline.
        sign.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(100));
        assertEquals("\n每日签到可获得5个飕飕币\n连续签到满7天额外奖励10个飕飕币\n每次签到赠送1次免费抽奖机会", Phone.message(Phone.dialog()));
    }
}
