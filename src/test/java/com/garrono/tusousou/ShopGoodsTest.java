/*
 * Drives the merchant's product screens under Robolectric against the local backend, with each
 * test signing in a seeded merchant first. One test adds, renames and deletes product kinds
 * through the kinds screen's menu and row dialogs. Others publish a product with a picture, move
 * it between the on-sale and storehouse tabs of the goods library, edit it and delete it. Each
 * result is checked both on screen and through direct server calls made with post. Tests that
 * leave for another screen build ShopGoodsActivity through an ActivityController, so they can
 * pause and resume it around the child screen or the photo picker.
 */
package com.garrono.tusousou;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garrono.tusousou.activity.ShopGoodsActivity;
import com.garrono.tusousou.activity.ShopGoodsKuActivity;
import com.garrono.tusousou.activity.ShopKindsActicity;
import com.garrono.tusousou.bean.GoodsKindList;
import com.garrono.tusousou.bean.GoodsMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.Desk;

import static com.garrono.tusousou.CertificationTest.tapUntil;
import static com.garrono.tusousou.MerchantShopTest.loaded;
import static com.garrono.tusousou.MerchantShopTest.post;
import static com.garrono.tusousou.MerchantShopTest.row;
import static com.garrono.tusousou.MerchantShopTest.rowView;
import static com.garrono.tusousou.Phone.dialog;
import static com.garrono.tusousou.Phone.open;
import static com.garrono.tusousou.Phone.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopGoodsTest {

    /**
     * Fills the kind dialog's name and sort-order fields, then presses its positive button. The
     * short idle lets the work posted by that click run before the caller checks the screen.
     */
    private static void kindDialog(Activity kinds, String name, String order) {
        ((EditText) dialog().findViewById(R.id.et_kinds)).setText(name);
        ((EditText) dialog().findViewById(R.id.et_nums)).setText(order);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle(100);
    }

    private static boolean listed(ListView list, String name) {
        // The adapter is checked for null on every pass, so a list that has not loaded yet reports
        // false rather than throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Every item is cast to GoodsKindList, so this only suits the kinds list; any other
            // item type would throw ClassCastException.
            if (((GoodsKindList) list.getAdapter().getItem(i)).getProductTpye().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void kindsAreAddedRenamedAndDeletedButNotWhileTheyHoldGoods() {
        Phone.signIn("13800000001");
        Activity kinds = open(ShopKindsActicity.class);
        ListView list = kinds.findViewById(R.id.lv_kindList);
        // The seeded kind is located before the menu is used, so the list is known to be on screen
        // before anything is added.
        row(list, k -> ((GoodsKindList) k).getProductTpye().equals("时令水果"));
        shadowOf(kinds).clickMenuItem(100);
        // An empty name is refused first; the next attempt fills the name but leaves the sort
        // order empty, so both required-field warnings are seen before a valid pair is saved.
        kindDialog(kinds, "", "9");
        Phone.until(() -> Phone.texts(kinds).contains("请填写商品类别"), 5000);
        shadowOf(kinds).clickMenuItem(100);
        kindDialog(kinds, "测试干果", "");
        Phone.until(() -> Phone.texts(kinds).contains("请填写排序标识"), 5000);
        shadowOf(kinds).clickMenuItem(100);
        kindDialog(kinds, "测试干果", "9");
        int at = row(list, k -> ((GoodsKindList) k).getProductTpye().equals("测试干果"));

        // Tapping a row opens a list dialog: item 0 opens the edit dialog and item 1 deletes the
        // kind, as the steps below use them.
        list.performItemClick(rowView(list, at), at, at);
        dialog().getListView().performItemClick(null, 0, 0);
        // The edit dialog comes back filled with the sort order saved above, so only the name
        // changes on the next save.
        assertEquals("9", ((EditText) dialog().findViewById(R.id.et_nums)).getText().toString());
        kindDialog(kinds, "测试坚果", "9");
        at = row(list, k -> ((GoodsKindList) k).getProductTpye().equals("测试坚果"));
        // The old name must be gone, which shows that the save replaced the kind rather than
        // adding a second one.
        assertTrue(!listed(list, "测试干果"));

        list.performItemClick(rowView(list, at), at, at);
        dialog().getListView().performItemClick(null, 1, 1);
        Phone.until(() -> !listed(list, "测试坚果"), 15000);

        // Deleting a kind that still holds goods is refused with a warning, and the row stays in
        // the list.
        int fruit = row(list, k -> ((GoodsKindList) k).getProductTpye().equals("时令水果"));
        list.performItemClick(rowView(list, fruit), fruit, fruit);
        dialog().getListView().performItemClick(null, 1, 1);
        Phone.until(() -> Phone.texts(kinds).contains("该类别下还有商品，不能删除"), 15000);
        assertTrue(listed(list, "时令水果"));
    }

    private static int good(ListView list, String name) {
        // The instanceof check skips any item in the goods list that is not a GoodsMessage.
        return row(list, g -> g instanceof GoodsMessage && ((GoodsMessage) g).getProductName().equals(name));
    }

    /**
     * True when no GoodsMessage in the list has the name. Unlike listed, it assumes the adapter is
     * already set.
     */
    private static boolean absent(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object g = list.getAdapter().getItem(i);
            if (g instanceof GoodsMessage && ((GoodsMessage) g).getProductName().equals(name)) {
                return false;
            }
        }
        return true;
    }

    private static Activity library(Activity goods) {
        // The menu item must start ShopGoodsKuActivity; the intent is checked before the library
        // is opened from it.
        shadowOf(goods).clickMenuItem(100);
        Intent next = shadowOf(goods).getNextStartedActivity();
        assertEquals(ShopGoodsKuActivity.class.getName(), next.getComponent().getClassName());
        Activity ku = Phone.open(next);
        // its first page is in before a tab is tapped, else the two pages may come back in either order
        Phone.until(() -> !((SwipeRefreshLayout) ku.findViewById(R.id.item_card)).isRefreshing(), 15000);
        return ku;
    }

    @Test
    public void aProductIsPublishedWithItsPictureMovedOnAndOffTheShelfEditedAndDeleted() {
        String merchant = Phone.signIn("13800000001");
        post("/user/addProType", "{\"userId\":\"" + merchant + "\",\"productTpye\":\"测试礼盒\",\"orderNo\":\"8\",\"id\":\"\"}");
        // A controller is kept so that the test can pause and resume the form around the photo
        // picker and the library.
        ActivityController<ShopGoodsActivity> controller = Robolectric.buildActivity(ShopGoodsActivity.class).setup();
        Activity goods = controller.get();
        loaded();
        // Each save attempt must show the next missing-field warning in turn: name, then kind,
        // then picture, and finally success once all are filled.
        tapUntil(goods, R.id.btn_baocun, "请添加商品名称");
        type(goods, R.id.et_goodname, "测试水果礼盒");
        type(goods, R.id.et_price, "88.8");
        type(goods, R.id.et_number, "5");
        type(goods, R.id.et_goodsSpec, "盒");
        tapUntil(goods, R.id.btn_baocun, "请选择商品类别");
        goods.findViewById(R.id.tv_type).performClick();
        ListView kinds = dialog().getListView();
        // The loop does not stop at a match, so every dialog item whose text equals the new kind
        // is clicked.
        for (int i = 0; i < kinds.getCount(); i++) {
            if (kinds.getAdapter().getItem(i).toString().equals("测试礼盒")) {
                kinds.performItemClick(null, i, i);
            }
        }
        tapUntil(goods, R.id.btn_baocun, "请添加商品图片");
        // The form is paused while the photo is picked, as it would be with the picker on top, and
        // resumed to receive the picture.
        controller.pause();
        Phone.pickPhoto(goods, goods.findViewById(R.id.iv_picture1));
        controller.resume();
        tapUntil(goods, R.id.btn_baocun, "提交成功");

        type(goods, R.id.et_goodname, "未保存的名字");
        controller.pause();
        Activity ku = library(goods);
        ListView list = ku.findViewById(R.id.myReFreshListView1);
        ku.findViewById(R.id.ll_storehouse).performClick();
        int at = good(list, "测试水果礼盒");
        // The row shows the stock entered earlier (5) with an x prefix.
        assertEquals("x5", ((android.widget.TextView) rowView(list, at).findViewById(R.id.tv_number)).getText().toString());
        // In the storehouse tab the remove button puts the product on the shelf, so it leaves this
        // tab; in the on-sale tab the same button takes it off again.
        rowView(list, at).findViewById(R.id.btn_remove).performClick();
        Phone.until(() -> absent(list, "测试水果礼盒"), 15000);
        ku.findViewById(R.id.ll_sell).performClick();
        at = good(list, "测试水果礼盒");
        // A long click on a product that is on sale is refused with a warning instead of offering
        // deletion.
        list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, at), at, at);
        Phone.until(() -> Phone.texts(ku).contains("出售中的商品不能删除"), 5000);
        rowView(list, at).findViewById(R.id.btn_remove).performClick();
        Phone.until(() -> absent(list, "测试水果礼盒"), 15000);
        ku.findViewById(R.id.ll_storehouse).performClick();
        at = good(list, "测试水果礼盒");
        // Choosing modify in the library closes the library, which hands the product back to the
        // paused form.
        rowView(list, at).findViewById(R.id.btn_modify).performClick();
        assertTrue(ku.isFinishing());

        controller.resume();
        Phone.until(() -> ((EditText) goods.findViewById(R.id.et_goodname)).getText().toString().equals("测试水果礼盒"), 15000);
        // The modify button only shows when the form holds an existing product, so this proves the
        // form switched to edit mode.
        assertEquals(View.VISIBLE, goods.findViewById(R.id.btn_modify).getVisibility());
        type(goods, R.id.et_price, "66");
        controller.pause().stop().restart().start().resume(); // back from the category management
        Phone.idle(1000);
        // A price typed before the full stop-and-restart cycle must survive it, rather than being
        // reloaded from the server.
        assertEquals("66", ((EditText) goods.findViewById(R.id.et_price)).getText().toString());
        goods.findViewById(R.id.btn_modify).performClick();
        Phone.until(goods::isFinishing, 15000);

        // A fresh form and library are opened, so the price shown is the one read back from the
        // server after saving.
        Activity goods2 = Phone.open(new Intent(goods, ShopGoodsActivity.class));
        Activity ku2 = library(goods2);
        ListView list2 = ku2.findViewById(R.id.myReFreshListView1);
        ku2.findViewById(R.id.ll_storehouse).performClick();
        int mine = good(list2, "测试水果礼盒");
        // The saved price 66 is shown with two decimals as ￥66.00.
        assertEquals("￥66.00", ((android.widget.TextView) rowView(list2, mine).findViewById(R.id.tv_money)).getText().toString());
        // In the storehouse tab a long click asks for confirmation before deleting.
        list2.getOnItemLongClickListener().onItemLongClick(list2, rowView(list2, mine), mine, mine);
        assertEquals("确定删除当前商品吗？", Phone.message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.until(() -> absent(list2, "测试水果礼盒"), 15000);
        // Clean-up: every kind with this test's name is deleted through the API, and each delete
        // must answer code 0000.
        for (JsonElement k : post("/user/findProTypeApp", "{\"userId\":\"" + merchant + "\"}").getAsJsonObject("data").getAsJsonArray("pushTypeInfoList")) {
            if (k.getAsJsonObject().get("productTpye").getAsString().equals("测试礼盒")) {
                assertEquals("0000", post("/user/delProType", "{\"userId\":\"" + merchant + "\",\"id\":\"" + k.getAsJsonObject().get("id").getAsString() + "\"}").get("code").getAsString());
            }
        }
    }

    @Test
    public void aPicturePickedForANewProductIsNotSavedOnAProductEditedFromTheLibrary() {
        Phone.signIn("13800000001");
        ActivityController<ShopGoodsActivity> controller = Robolectric.buildActivity(ShopGoodsActivity.class).setup();
        Activity goods = controller.get();
        loaded();
        controller.pause();
        Phone.pickPhoto(goods, goods.findViewById(R.id.iv_picture1));
        // Resume then pause: the picked photo is delivered to the form before the library is
        // opened on top of it.
        controller.resume().pause();
        // The library opens on its on-sale tab, where the seeded apples are listed, so no tab is
        // tapped here.
        ListView list = library(goods).findViewById(R.id.myReFreshListView1);
        int at = good(list, "红富士苹果");
        // The product id is taken from the row so that the server can be asked for its picture
        // after saving.
        String id = ((GoodsMessage) list.getAdapter().getItem(at)).getProductId();
        rowView(list, at).findViewById(R.id.btn_modify).performClick();
        controller.resume();
        Phone.until(() -> ((EditText) goods.findViewById(R.id.et_goodname)).getText().toString().equals("红富士苹果"), 15000);
        goods.findViewById(R.id.btn_modify).performClick();
        Phone.until(goods::isFinishing, 15000);
        // The picture must still be the product's seeded path, not the photo picked on the blank
        // form.
        assertEquals("/images/goods/apple.png", post("/user/selProductInfo", "{\"productInfoId\":\"" + id + "\"}")
                .getAsJsonObject("data").getAsJsonObject("productInfo").get("picture").getAsString());
    }

    @Test
    public void theLibraryOpensOnTheGoodsOnSaleWhicheverTabItWasLeftOn() {
        Phone.signIn("13800000001");
        Activity goods = open(ShopGoodsActivity.class);
        Activity ku = library(goods);
        ku.findViewById(R.id.ll_storehouse).performClick();
        good(ku.findViewById(R.id.myReFreshListView1), "智利车厘子");
        ku.finish();
        ListView list = library(goods).findViewById(R.id.myReFreshListView1);
        // The button label checked is the on-sale tab's remove action, which the storehouse tab's
        // rows do not show.
        assertEquals("下架", ((android.widget.TextView) rowView(list, good(list, "红富士苹果")).findViewById(R.id.btn_remove)).getText().toString());
    }

    @Test
    public void aMerchantWithoutKindsIsSentToAddOneThenPublishesAProductStraightOntoTheShelf() {
        // A new store with no kinds is created through Desk.store, and the id it returns is the
        // merchant's userId for the server query at the end.
        String merchant = Desk.store("13923000030", "新开小店", "00:00-23:59", 0);
        Phone.signIn("13923000030");
        ActivityController<ShopGoodsActivity> controller = Robolectric.buildActivity(ShopGoodsActivity.class).setup();
        Activity goods = controller.get();
        loaded();
        // Tapping the kind field with no kinds shows a prompt to add one first instead of a list.
        tapUntil(goods, R.id.tv_type, "请先添加商品类别");
        goods.findViewById(R.id.tv_typemanage).performClick();
        Intent manage = shadowOf(goods).getNextStartedActivity();
        assertEquals(ShopKindsActicity.class.getName(), manage.getComponent().getClassName());
        // The form is paused and stopped while the kinds screen is in front, then restarted so
        // that it reloads and sees the new kind.
        controller.pause().stop();
        Activity kinds = Phone.open(manage);
        shadowOf(kinds).clickMenuItem(100);
        kindDialog(kinds, "招牌卤味", "1");
        row(kinds.findViewById(R.id.lv_kindList), k -> ((GoodsKindList) k).getProductTpye().equals("招牌卤味"));
        controller.restart().start().resume();
        loaded();

        type(goods, R.id.et_goodname, "卤鸭脖");
        type(goods, R.id.et_price, "25");
        type(goods, R.id.et_number, "40");
        type(goods, R.id.et_goodsSpec, "份");
        goods.findViewById(R.id.tv_type).performClick();
        // Item 0 is taken because the kind just added is the store's only one.
        dialog().getListView().performItemClick(null, 0, 0);
        controller.pause();
        Phone.pickPhoto(goods, goods.findViewById(R.id.iv_picture1));
        controller.resume();
        // This test uses the publish button rather than the save button.
        tapUntil(goods, R.id.btn_fabu, "提交成功");
        // The server's on-sale list (productState 1) must hold exactly the one product, which
        // shows that publishing put it straight on the shelf.
        JsonArray onShelf = post("/user/salePro", "{\"userId\":\"" + merchant + "\",\"productState\":1}")
                .getAsJsonObject("data").getAsJsonArray("productInfoList");
        assertEquals(1, onShelf.size());
        assertEquals("卤鸭脖", onShelf.get(0).getAsJsonObject().get("productName").getAsString());
    }
}
