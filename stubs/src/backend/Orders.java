// Stand-in for the app's backend server, which can't be had: courier orders (price table,
// vehicles, times), store orders, paying with the balance, cancelling and refunds, ratings, the
// merchant's order list and sales, and the address books.
package backend;

import com.garrono.tusousou.bean.BackAddressBookBean;
import com.garrono.tusousou.bean.BackAllToolsBean;
import com.garrono.tusousou.bean.BackConfirmStorePaymentBean;
import com.garrono.tusousou.bean.BackDirectSendBean;
import com.garrono.tusousou.bean.BackMyOrderDetailBean;
import com.garrono.tusousou.bean.BackMyOrderListBean;
import com.garrono.tusousou.bean.BackOrderBean;
import com.garrono.tusousou.bean.BackPostAmountBean;
import com.garrono.tusousou.bean.BackPriceListBean;
import com.garrono.tusousou.bean.BackSaleTotalBean;
import com.garrono.tusousou.bean.BackShopOrderBean;
import com.garrono.tusousou.bean.BackTimeBean;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Backend.S;
import static backend.Backend.bean;
import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.noUser;
import static backend.Backend.ok;
import static backend.Backend.page;
import static backend.State.money;
import static backend.State.round2;

final class Orders {

    private static final String[] STATES = {"", "待支付", "待接单", "待配送员接单", "待配送", "配送中", "已完成", "已取消"};

    private Orders() {
    }

    static void register(Map<String, Backend.Handler> r) {
        r.put("/distools/getAllToolsList", q -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : S.arr("tools")) {
                JsonObject t = e.getAsJsonObject();
                list.add(m("id", State.text(t, "id"), "toolsName", State.text(t, "toolsName"), "toolsPic", State.text(t, "toolsPic"),
                        "describing", State.text(t, "describing")));
            }
            return ok(bean(BackAllToolsBean.class, "list", list));
        });
        r.put("/order/getPostMoney", q -> {
            JsonObject t = S.obj("priceTable");
            return ok(bean(BackPriceListBean.class, "standardWeight", State.text(t, "standardWeight"), "standardDistance", State.text(t, "standardDistance"),
                    "standardWeightMoney", t.get("standardWeightMoney"), "standardDistanceMoney", t.get("standardDistanceMoney"),
                    "overweightMoney", t.get("overweightMoney"), "overdistanceMoney", t.get("overdistanceMoney")));
        });
        r.put("/order/getDirectSend", q -> ok(bean(BackDirectSendBean.class, "directSendMoney", S.data.get("directSendMoney"))));
        r.put("/order/getTimes", Orders::times);
        r.put("/order/getPostAmount", q -> {
            State.Store store = S.stores.get(q.str("merchantUserId"));
            if (store == null) {
                return fail("商家不存在");
            }
            double km = State.km(store.lng, store.lat, q.str("longitude"), q.str("latitude"));
            if (km < 0) {
                return fail("请填写收货地址");
            }
            return ok(bean(BackPostAmountBean.class, "postAmount", S.price(km, 0, 1), "instance", String.valueOf(km)));
        });
        r.put("/order/placeAnOrder", Orders::place);
        r.put("/order/confirmPayment", Orders::confirm);
        r.put("/order/merchantOrder", Orders::storeOrder);
        r.put("/order/payAfterHandler", Orders::pay);
        r.put("/order/orderList", Orders::list);
        r.put("/order/orderDetail", Orders::detail);
        r.put("/order/orderCancel", Orders::cancel);
        r.put("/order/rufundAfterHandler", Orders::refund);
        r.put("/user/evaluate", Orders::evaluate);
        r.put("/order/merOrderManager", q -> {
            State.User u = q.user();
            if (u == null) {
                return noUser();
            }
            List<Object> list = new ArrayList<>();
            for (State.Order o : S.orders) {
                if (o.merchantId.equals(u.id)) {
                    list.add(m("id", o.id, "orderCode", o.code, "createTime", o.createTime, "productPrice", money(goods(o)),
                            "amount", money(o.amount), "payMethod", o.payType, "orderState", o.state));
                }
            }
            return ok(page(BackShopOrderBean.class, "orderList", list, q));
        });
        r.put("/order/merchantOrderTake", Orders::take);
        r.put("/order/orderSalesCounts", Orders::sales);
        r.put("/address/addressList", q -> {
            State.User u = q.user();
            if (u == null) {
                return noUser();
            }
            int type = q.integer("type", 1);
            List<Object> list = new ArrayList<>();
            for (State.Address a : S.addresses) {
                if (a.userId.equals(u.id) && (type == 4 || a.type == type)) {
                    list.add(m("addressInfoId", a.id, "userName", a.userName, "phone", a.phone, "location", a.location,
                            "address", a.address, "longitude", a.longitude, "latitude", a.latitude));
                }
            }
            return ok(page(BackAddressBookBean.class, "addressList", list, q));
        });
        r.put("/address/addressManager", Orders::saveAddress);
        r.put("/address/deleteAddress", q -> {
            State.User u = q.user();
            if (u == null) {
                return noUser();
            }
            for (Iterator<State.Address> it = S.addresses.iterator(); it.hasNext(); ) {
                State.Address a = it.next();
                if (a.id.equals(q.str("addressInfoId")) && a.userId.equals(u.id)) {
                    it.remove();
                    return ok("删除成功", "");
                }
            }
            return fail("地址不存在");
        });
    }

    // ---------------------------------------------------------------- courier orders

    private static Backend.Ans place(Backend.Req q) {
        State.User u = q.user();
        if (u == null) {
            return noUser();
        }
        if (S.hasUnpaid(u)) {
            return fail("您有未支付的订单，请先处理");
        }
        int type = q.integer("orderType", 1);
        if (q.str("senderName").trim().isEmpty() || q.str("senderPhone").trim().isEmpty() || q.str("senderLocation").trim().isEmpty()) {
            return fail(type == 2 ? "请完善取件人信息" : "请完善寄件人信息");
        }
        if (q.str("addressName").trim().isEmpty() || q.str("addressPhone").trim().isEmpty() || q.str("addressLocation").trim().isEmpty()) {
            return fail("请完善收件人信息");
        }
        int weight = q.integer("weight", 0);
        if (weight < 1 || weight > 99) {
            return fail("请选择物品重量");
        }
        JsonObject tool = q.str("toolsId").isEmpty() ? S.arr("tools").get(0).getAsJsonObject() : S.tool(q.str("toolsId"));
        if (tool == null) {
            return fail("请选择配送工具");
        }
        double km = State.km(q.str("longitude_ji"), q.str("latitude_ji"), q.str("longitude_shou"), q.str("latitude_shou"));
        if (km < 0) {
            return fail("无法获取地址位置，请在地图上选择地址");
        }
        State.Order o = S.newOrder(u, String.valueOf(type));
        o.senderName = q.str("senderName");
        o.senderPhone = q.str("senderPhone");
        o.senderLocation = q.str("senderLocation");
        o.lngJi = q.str("longitude_ji");
        o.latJi = q.str("latitude_ji");
        o.addressName = q.str("addressName");
        o.addressPhone = q.str("addressPhone");
        o.addressLocation = q.str("addressLocation");
        o.lngShou = q.str("longitude_shou");
        o.latShou = q.str("latitude_shou");
        o.weight = weight;
        o.commoditiesType = q.integer("commoditiesType", 5);
        o.toolsId = State.text(tool, "id");
        o.toolsName = State.text(tool, "toolsName");
        o.distance = String.valueOf(km);
        o.price = S.price(km, weight, tool.get("factor").getAsDouble());
        o.postAmount = o.price;
        o.amount = o.price;
        S.message(u.id, "1", "订单通知", "已下单，请尽快支付。", o);
        return ok("下单成功", bean(BackOrderBean.class, "orderId", o.id, "orderCode", o.code, "orderCount", o.price,
                "directSendMoney", S.data.get("directSendMoney"), "instance", o.distance));
    }

    /** Chooses how a courier order is paid, with its extras, coupon and coins; payment follows. */
    private static Backend.Ans confirm(Backend.Req q) {
        State.Order o = S.order(q.str("orderId"));
        if (o == null || "3".equals(o.type)) {
            return fail("订单不存在");
        }
        if (!"1".equals(o.state)) {
            return fail("订单" + STATES[Integer.parseInt(o.state)] + "，不能再支付");
        }
        State.User u = S.users.get(o.userId);
        int method = q.integer("paymentMethod", 0);
        if (method < 1 || method > 3) {
            return fail("请选择一种付款方式");
        }
        double freight = o.price;
        State.Coupon coupon = null;
        if (!q.str("cid").isEmpty()) {
            coupon = Wallet.coupon(u, q.str("cid"));
            if (coupon == null) {
                return fail("该优惠券不可用，请重新选择");
            }
            double n = State.parse(coupon.csum);
            freight = "1".equals(coupon.type) ? o.price * n / 10 : o.price - n;
            freight = Math.max(0, round2(freight));
        }
        double tip = Math.max(0, q.num("tip"));
        boolean coinTip = q.integer("tipType", 2) == 1;
        double coins = Math.max(0, q.num("ssbSum")) + (coinTip ? tip : 0);
        if (coins > u.ssMoney) {
            return fail("飕飕币不足");
        }
        o.payType = String.valueOf(method);
        o.cdkAmount = round2(o.price - freight);
        o.couponId = coupon == null ? "" : coupon.id;
        o.isDirectSend = q.integer("isDirectSend", 2);
        o.directSendAmount = o.isDirectSend == 1 ? S.data.get("directSendMoney").getAsDouble() : 0;
        o.tip = tip;
        o.tipType = coinTip ? "1" : "2";
        o.ssbSum = Math.max(0, q.num("ssbSum"));
        o.dkAmount = round2(o.ssbSum * S.coinPrice());
        o.remarks = q.str("remarks");
        o.sendTime = q.str("sendTime");
        o.isToday = q.integer("isToday", 1);
        o.amount = Math.max(0, round2(freight + o.directSendAmount + (coinTip ? 0 : tip) - o.dkAmount));
        return ok("订单已确认", m("orderCode", o.code, "amount", money(o.amount)));
    }

    private static Backend.Ans times(Backend.Req q) {
        JsonObject t = S.obj("sendTimes");
        String hours = State.text(t, "start") + "-" + State.text(t, "end");
        State.Store store = S.stores.get(q.str("merchantUserId"));
        if (store != null && store.shopHours.contains("-")) {
            hours = store.shopHours;
        }
        int step = t.get("stepMinutes").getAsInt();
        int from = minutes(hours.split("-")[0]), to = minutes(hours.split("-")[1]);
        Calendar c = Calendar.getInstance();
        int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) + t.get("leadMinutes").getAsInt();
        List<String> today = new ArrayList<>(), tomorrow = new ArrayList<>();
        for (int s = from; s + step <= to; s += step) {
            String slot = hhmm(s) + "-" + hhmm(s + step);
            tomorrow.add(slot);
            if (s >= now) {
                today.add(slot);
            }
        }
        return ok(bean(BackTimeBean.class, "todayTimes", today, "tomorrowTimes", tomorrow));
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.trim().split(":");
        return Integer.parseInt(p[0]) * 60 + (p.length > 1 ? Integer.parseInt(p[1]) : 0);
    }

    private static String hhmm(int minutes) {
        return String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60);
    }

    // ---------------------------------------------------------------- store orders

    private static Backend.Ans storeOrder(Backend.Req q) {
        State.User u = q.user();
        if (u == null) {
            return noUser();
        }
        State.Store store = S.stores.get(q.str("merchantUserId"));
        if (store == null || !store.open) {
            return fail("商家不存在");
        }
        if (!Mall.inHours(store)) {
            return fail("不在营业时间范围内");
        }
        if (q.str("addressName").trim().isEmpty() || q.str("addressPhone").trim().isEmpty()) {
            return fail("请填写地址信息");
        }
        int method = q.integer("paymentMethod", 0);
        if (method < 1 || method > 3) {
            return fail("请选择一种付款方式");
        }
        List<State.Item> items = new ArrayList<>();
        double goods = 0;
        if (q.p.has("list") && q.p.get("list").isJsonArray()) {
            for (JsonElement e : q.p.getAsJsonArray("list")) {
                JsonObject x = e.getAsJsonObject();
                State.Good g = Mall.good(store, State.text(x, "productId"));
                int count = (int) State.parse(State.text(x, "count"));
                if (count <= 0) {
                    continue;
                }
                if (g == null || !"1".equals(g.isShelf)) {
                    return fail("商品" + State.text(x, "productName") + "已下架");
                }
                if (count > State.parse(g.num)) {
                    return fail("商品" + g.name + "库存不足");
                }
                State.Item it = new State.Item();
                it.productId = g.id;
                it.productName = g.name;
                it.productPrice = g.price;
                it.productSpec = g.spec;
                it.picture = g.picture;
                it.count = count;
                items.add(it);
                goods += State.parse(g.price) * count;
            }
        }
        if (items.isEmpty()) {
            return fail("请选择商品");
        }
        double km = State.km(store.lng, store.lat, q.str("longitude"), q.str("latitude"));
        if (km < 0) {
            return fail("请填写地址信息");
        }
        double coins = Math.max(0, q.num("ssbSum"));
        if (coins > u.ssMoney) {
            return fail("飕飕币不足");
        }
        State.Order o = S.newOrder(u, "3");
        o.merchantId = store.merchantId;
        o.items = items;
        o.payType = String.valueOf(method);
        o.senderName = store.name;
        o.senderPhone = store.phone;
        o.senderLocation = store.address;
        o.lngJi = store.lng;
        o.latJi = store.lat;
        o.addressName = q.str("addressName");
        o.addressPhone = q.str("addressPhone");
        o.addressLocation = q.str("addressLocation");
        o.lngShou = q.str("longitude");
        o.latShou = q.str("latitude");
        o.distance = String.valueOf(km);
        o.postAmount = S.price(km, 0, 1);
        o.price = o.postAmount;
        o.isDirectSend = q.integer("isDirectSend", 2);
        o.directSendAmount = o.isDirectSend == 1 ? S.data.get("directSendMoney").getAsDouble() : 0;
        o.ssbSum = coins;
        o.dkAmount = round2(coins * S.coinPrice());
        o.remarks = q.str("remarks");
        o.sendTime = q.str("sendTime");
        o.isToday = q.integer("isToday", 1);
        o.amount = Math.max(0, round2(goods + o.postAmount + o.directSendAmount - o.dkAmount));
        S.message(u.id, "1", "订单通知", "已在" + store.name + "下单，请尽快支付。", o);
        return ok("下单成功", bean(BackConfirmStorePaymentBean.class, "orderCode", o.code));
    }

    static double goods(State.Order o) {
        double sum = 0;
        for (State.Item it : o.items) {
            sum += State.parse(it.productPrice) * it.count;
        }
        return round2(sum);
    }

    /** Pays an order from the wallet balance (and coins); the other ways never complete here. */
    private static Backend.Ans pay(Backend.Req q) {
        State.Order o = S.order(q.str("orderCode"));
        if (o == null) {
            return fail("订单不存在");
        }
        if (!"1".equals(o.state)) {
            return fail("订单" + STATES[Integer.parseInt(o.state)]);
        }
        if (!"1".equals(o.payType)) {
            return fail("订单尚未支付");
        }
        State.User u = S.users.get(o.userId);
        if (u.payPassword.isEmpty()) {
            return fail("请先设置支付密码");
        }
        double coins = o.ssbSum + ("1".equals(o.tipType) ? o.tip : 0);
        if (coins > u.ssMoney) {
            return fail("飕飕币不足");
        }
        if (o.amount > u.balance + 1e-9) {
            return fail("余额不足，请选择其他付款方式");
        }
        State.Coupon coupon = o.couponId.isEmpty() ? null : Wallet.coupon(u, o.couponId);
        if (!o.couponId.isEmpty() && coupon == null) {
            return fail("优惠券不可用");
        }
        State.Store store = S.stores.get(o.merchantId);
        for (State.Item it : o.items) {
            State.Good g = store == null ? null : Mall.good(store, it.productId);
            if (g == null || State.parse(g.num) < it.count) {
                return fail("商品" + it.productName + "库存不足");
            }
        }
        for (State.Item it : o.items) {
            State.Good g = Mall.good(store, it.productId);
            g.num = State.plain(State.parse(g.num) - it.count);
        }
        if (coupon != null) {
            coupon.isUse = "1";
        }
        u.balance = round2(u.balance - o.amount);
        S.bill(u, 2, "订单支付", "1", o.amount, "2");
        if (coins > 0) {
            u.ssMoney = round2(u.ssMoney - coins);
            S.bill(u, 1, "订单抵扣", "1", coins, "2");
        }
        o.state = "2";
        o.payTime = Backend.now();
        S.message(u.id, "1", "订单通知", "已支付成功，等待接单。", o);
        if (store != null) {
            State.User merchant = S.users.get(store.merchantId);
            merchant.saleMoney = round2(merchant.saleMoney + o.amount);
            S.bill(merchant, 3, "商品订单收入", "0", o.amount, "2");
            S.message(merchant.id, "1", "新订单", "您有新的订单，请及时处理。", o);
        }
        return ok("支付成功", "");
    }

    // ---------------------------------------------------------------- my orders

    private static Backend.Ans list(Backend.Req q) {
        State.User u = q.user();
        if (u == null) {
            return noUser();
        }
        boolean unrated = q.integer("orderKind", 1) == 2;
        List<Object> list = new ArrayList<>();
        for (State.Order o : S.orders) {
            if (o.userId.equals(u.id) && (!unrated || rateable(o) && o.evalSpeed == 0)) {
                list.add(m("id", o.id, "orderCode", o.code, "orderType", o.type, "payType", o.payType, "payState", o.state,
                        "amount", o.amount, "postAmount", money(o.postAmount), "senderName", o.senderName, "senderPhone", o.senderPhone,
                        "mailingAddress", o.senderLocation, "addressName", o.addressName, "addressPhone", o.addressPhone,
                        "consigneeAddress", o.addressLocation));
            }
        }
        return ok(page(BackMyOrderListBean.class, "orderList", list, q));
    }

    private static boolean rateable(State.Order o) {
        return !o.payTime.isEmpty() && !"7".equals(o.state);
    }

    private static Backend.Ans detail(Backend.Req q) {
        State.Order o = S.order(q.str("orderId"));
        if (o == null) {
            return fail("订单不存在");
        }
        List<Object> products = new ArrayList<>();
        for (State.Item it : o.items) {
            products.add(m("productId", it.productId, "productName", it.productName, "productPrice", it.productPrice,
                    "productSpec", it.productSpec, "picture", it.picture, "count", it.count,
                    "amount", money(State.parse(it.productPrice) * it.count)));
        }
        State.Coupon c = null;
        for (State.Coupon x : S.coupons) {
            if (x.id.equals(o.couponId)) {
                c = x;
            }
        }
        State.User courier = S.users.get(o.courierId);
        return ok(bean(BackMyOrderDetailBean.class, "orderCode", o.code, "arriveTime", o.arriveTime, "remarks", o.remarks,
                "merName", o.senderName, "merPhone", o.senderPhone, "merAddress", o.senderLocation, "cname", c == null ? "" : c.cname,
                "paymentMethod", o.payType, "directSendAmount", o.directSendAmount > 0 ? money(o.directSendAmount) : "",
                "tipType", o.tipType, "tip", o.tip > 0 ? State.plain(o.tip) : "", "dkAmount", o.dkAmount > 0 ? money(o.dkAmount) : "0",
                "amount", money(o.amount), "cdkAmount", o.cdkAmount > 0 ? money(o.cdkAmount) : "", "disToolsName", o.toolsName,
                "sendTime", o.sendTime, "postTime", o.postTime, "placeOrderTime", o.createTime, "evalSpeed", o.evalSpeed,
                "evalServer", o.evalServer, "evalClear", o.evalClear, "productList", products,
                "longitudeShou", o.lngShou, "latitudeShou", o.latShou, "longitudeJi", o.lngJi, "latitudeJi", o.latJi,
                "postAmount", money(o.postAmount), "edSendUserName", o.addressName, "edSendUserIphone", o.addressPhone,
                "edSendUserAddress", o.addressLocation, "sendUserId", o.courierId, "sendUserName", courier == null ? "" : courier.name,
                "sendUserPhone", courier == null ? "" : courier.phone, "longitudePost", o.lngPost, "latitudePost", o.latPost));
    }

    private static Backend.Ans cancel(Backend.Req q) {
        State.User u = q.user();
        if (u == null) {
            return noUser();
        }
        State.Order o = S.order(q.str("orderCode"));
        if (o == null || !o.userId.equals(u.id)) {
            return fail("订单不存在");
        }
        if ("3".equals(o.type)) {
            return fail("当前订单无法进行修改,请前往商城进行操作");
        }
        int state = Integer.parseInt(o.state);
        if (state > 4) {
            return fail("订单" + STATES[state] + "，不能取消");
        }
        o.state = "7";
        S.message(u.id, "1", "订单通知", "已取消。", o);
        return ok("订单已取消", "");
    }

    /** After a cancel: gives back what a paid order took (once); the balance only when it was paid from it. */
    private static Backend.Ans refund(Backend.Req q) {
        State.Order o = S.order(q.str("orderCode"));
        if (o == null) {
            return fail("订单不存在");
        }
        if (!"7".equals(o.state)) {
            return fail("订单未取消，不能退款");
        }
        if (o.payTime.isEmpty()) {
            return ok("订单已取消", "");
        }
        if (o.refunded) {
            return ok("已退款", "");
        }
        refundNow(o);
        return ok("1".equals(o.payType) ? "退款成功，已退回余额" : "退款成功，原路退回", "");
    }

    /** Marks a paid order refunded: the balance gets back what was paid from it, coins and coupon go back. */
    static void refundNow(State.Order o) {
        State.User u = S.users.get(o.userId);
        o.refunded = true;
        boolean wallet = "1".equals(o.payType);
        if (wallet) {
            u.balance = round2(u.balance + o.amount);
            S.bill(u, 2, "订单退款", "0", o.amount, "2");
        }
        double coins = o.ssbSum + ("1".equals(o.tipType) ? o.tip : 0);
        if (coins > 0) {
            u.ssMoney = round2(u.ssMoney + coins);
            S.bill(u, 1, "订单退款", "0", coins, "2");
        }
        for (State.Coupon c : S.coupons) {
            if (c.id.equals(o.couponId)) {
                c.isUse = "2";
            }
        }
        State.Store store = S.stores.get(o.merchantId);
        if (store != null) {
            for (State.Item it : o.items) {
                State.Good g = Mall.good(store, it.productId);
                if (g != null) {
                    g.num = State.plain(State.parse(g.num) + it.count);
                }
            }
            State.User merchant = S.users.get(store.merchantId);
            merchant.saleMoney = round2(merchant.saleMoney - o.amount);
            S.bill(merchant, 3, "商品订单退款", "1", o.amount, "2");
        }
        S.message(u.id, "1", "订单通知", "已退款￥" + money(o.amount) + (wallet ? "到余额。" : "，原路退回。"), o);
    }

    private static Backend.Ans evaluate(Backend.Req q) {
        State.User u = q.user();
        if (u == null) {
            return noUser();
        }
        State.Order o = S.order(q.str("orderId"));
        if (o == null || !o.userId.equals(u.id)) {
            return fail("订单不存在");
        }
        if (!rateable(o)) {
            return fail("订单未完成，不能评价");
        }
        if (o.evalSpeed != 0) {
            return fail("该订单已评价");
        }
        if (!o.courierId.equals(q.str("edUserId"))) {
            return fail("配送员信息有误");
        }
        o.evalSpeed = Math.max(1, Math.min(5, q.integer("evalSpeed", 5)));
        o.evalServer = Math.max(1, Math.min(5, q.integer("evalServer", 5)));
        o.evalClear = Math.max(1, Math.min(5, q.integer("evalClea", 5)));
        return ok("评价成功，感谢您的评价", "");
    }

    // ---------------------------------------------------------------- the merchant's orders

    private static Backend.Ans take(Backend.Req q) {
        State.User u = q.user();
        if (u == null) {
            return noUser();
        }
        State.Order o = S.order(q.str("orderId"));
        if (o == null || !o.merchantId.equals(u.id)) {
            return fail("订单不存在");
        }
        if ("1".equals(q.str("isOrder"))) {
            if (!"2".equals(o.state)) {
                return fail("订单" + STATES[Integer.parseInt(o.state)] + "，不能接单");
            }
            o.state = "3";
            S.message(o.userId, "1", "订单通知", "商家已接单，等待配送员接单。", o);
            return ok("接单成功", "");
        }
        if (Integer.parseInt(o.state) > 3) {
            return fail("订单" + STATES[Integer.parseInt(o.state)] + "，不能取消");
        }
        o.state = "7";
        S.message(o.userId, "1", "订单通知", "商家已取消订单。", o);
        return ok("订单已取消", "");
    }

    private static Backend.Ans sales(Backend.Req q) throws Exception {
        State.User u = q.user();
        if (u == null) {
            return noUser();
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d", Locale.ROOT);
        Date from = f.parse(q.str("beginTime")), to = f.parse(q.str("endTime"));
        if (from.after(to)) {
            return fail("开始日期应早于截止日期");
        }
        int count = 0;
        double sum = 0;
        for (State.Order o : S.orders) {
            if (o.merchantId.equals(u.id) && !o.payTime.isEmpty() && !o.refunded) {
                Date d = f.parse(o.createTime.substring(0, 10));
                if (!d.before(from) && !d.after(to)) {
                    count++;
                    sum += o.amount;
                }
            }
        }
        return ok(bean(BackSaleTotalBean.class, "salesCounts", count, "salesMoney", money(sum)));
    }

    // ---------------------------------------------------------------- address books

    private static Backend.Ans saveAddress(Backend.Req q) {
        State.User u = q.user();
        if (u == null) {
            return noUser();
        }
        if (q.str("location").trim().isEmpty()) {
            return fail("请填写地址");
        }
        if (q.str("userName").trim().isEmpty()) {
            return fail("请填写姓名");
        }
        if (!q.str("phone").matches("^1\\d{10}$")) {
            return fail("请填写正确的手机号");
        }
        State.Address a = null;
        for (State.Address x : S.addresses) {
            if (x.userId.equals(u.id) && x.type == q.integer("type", 1) && x.userName.equals(q.str("userName"))
                    && x.phone.equals(q.str("phone")) && x.location.equals(q.str("location")) && x.address.equals(q.str("address"))) {
                a = x;
            }
        }
        if (a == null) {
            a = new State.Address();
            a.id = S.next();
            a.userId = u.id;
            a.type = q.integer("type", 1);
            a.userName = q.str("userName");
            a.phone = q.str("phone");
            a.location = q.str("location");
            a.address = q.str("address");
            S.addresses.add(0, a);
        }
        a.longitude = q.str("longitude");
        a.latitude = q.str("latitude");
        return ok("保存成功", "");
    }

    /** Unpaid orders are cancelled after the data's time limit. */
    static void sweep() {
        long limit = S.data.get("unpaidMinutes").getAsLong() * 60000L;
        for (State.Order o : S.orders) {
            if ("1".equals(o.state) && System.currentTimeMillis() - o.created > limit) {
                o.state = "7";
                S.message(o.userId, "1", "订单通知", "超时未支付，已自动取消。", o);
            }
        }
    }
}
