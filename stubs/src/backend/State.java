// Stand-in for the app's backend server, which can't be had: its in-memory state (users,
// addresses, orders, stores, messages, bills, ...) and the rules shared by the endpoints.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class State {

    static final class Sms {
        String code;
        long time;
    }

    static final class Upload {
        final String name;
        final String type;
        final byte[] bytes;

        Upload(String name, String type, byte[] bytes) {
            this.name = name;
            this.type = type;
            this.bytes = bytes;
        }
    }

    static final class User {
        String id, phone, password = "", payPassword = "", name = "", photo = "", weChatName = "";
        String accessToken = "", invitationCode, invitedBy = "", openId = "", createTime, vip = "0";
        /** Certification states: 1 none, 2 in audit, 3 refused, 4 passed. */
        int isAuthentic = 1, firmAuthentic = 1, attestation = 1, remainder = 3;
        String realName = "", idNumber = "", ethAddress = "";
        double balance, ssMoney, saleMoney;
        int pointTicket, freeDraws;
        /** Coins received and not yet announced on the home screen. */
        double award;
        Map<String, String> firm = new LinkedHashMap<>(), courier = new LinkedHashMap<>();
        /** Withdrawal account per method (1 Alipay, 2 WeChat): name, code, QR image path. */
        Map<String, String[]> accounts = new HashMap<>();
        Set<String> collections = new LinkedHashSet<>();
        Set<String> signDays = new LinkedHashSet<>();
        Map<String, Integer> paidDraws = new HashMap<>();
        Map<String, Double> cash = new HashMap<>();
    }

    static final class Address {
        String id, userId, userName, phone, location, address, longitude, latitude;
        int type;
    }

    static final class Item {
        String productId, productName, productPrice, productSpec, picture;
        int count;
    }

    /** A courier order (type 1 send, 2 pick up) or a store order (type 3). */
    static final class Order {
        String id, code, userId, type, state = "1", payType = "", createTime, payTime = "", postTime = "", arriveTime = "";
        double amount, price, postAmount, directSendAmount, tip, dkAmount, ssbSum, cdkAmount;
        String tipType = "", remarks = "", sendTime = "", couponId = "", distance = "0";
        int isDirectSend = 2, isToday = 1, weight, commoditiesType, evalSpeed, evalServer, evalClear;
        String senderName = "", senderPhone = "", senderLocation = "", lngJi = "", latJi = "";
        String addressName = "", addressPhone = "", addressLocation = "", lngShou = "", latShou = "";
        String toolsId = "", toolsName = "", merchantId = "";
        /** The courier that took the order and its last position. */
        String courierId = "", lngPost = "", latPost = "";
        List<Item> items = new ArrayList<>();
        boolean refunded, invoiced;
        long created = System.currentTimeMillis();
    }

    static final class Kind {
        String id, name, orderNo;
    }

    static final class Good {
        String id, name, price, num, spec, kindId, kindName, desc = "", picture = "", isShelf = "1";
    }

    static final class Store {
        String merchantId, name = "", phone = "", address = "", lng = "", lat = "", shopHours = "", firstType = "", secondType = "";
        String logoUrl = "", picture = "", cityName = "";
        boolean open;
        List<Kind> kinds = new ArrayList<>();
        List<Good> goods = new ArrayList<>();
    }

    static final class Message {
        String id, userId, type, title, context, pushTime, orderId;
    }

    static final class Bill {
        String id, userId, turnoverType, incExpType, cashName, cashLogo = "", turnoverState, createTime, withdrawMoney;
        int moneyType;
    }

    static final class Ticket {
        String userId, ticket, turnoverType, incExpType, createDate, turnoverDetail;
    }

    static final class Coupon {
        String id, userId, type, csum, cname, validArea, couDesc, longTime, beginTime = "", endTime = "", isUse = "2";
        boolean shown;
    }

    static final class Recharge {
        String code, userId, kind, amount, address = "", state = "1", createTime;
    }

    static final class Win {
        String id, userId, prize, image, createTime;
        boolean shown;
    }

    final JsonObject data;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final List<Address> addresses = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final Map<String, Store> stores = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    final List<Bill> bills = new ArrayList<>();
    final List<Ticket> tickets = new ArrayList<>();
    final List<Coupon> coupons = new ArrayList<>();
    final List<Recharge> recharges = new ArrayList<>();
    final List<Win> wins = new ArrayList<>();
    final List<Map<String, String>> feedback = new ArrayList<>(), invoices = new ArrayList<>(), withdrawals = new ArrayList<>();
    final Map<String, Upload> files = new HashMap<>();
    final Set<String> rpTickets = new LinkedHashSet<>();
    private int seq = 1000;
    private int userSeq = 10000;

    State(JsonObject data) {
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = newUser(text(u, "phone"), text(u, "password"), "");
            user.payPassword = text(u, "payPassword");
            user.name = text(u, "name");
            user.isAuthentic = u.get("isAuthentic").getAsInt();
            user.firmAuthentic = u.get("firmAuthentic").getAsInt();
            user.realName = text(u, "realName");
            user.idNumber = text(u, "idNumber");
            user.balance = u.get("balance").getAsDouble();
            user.ssMoney = u.get("ssMoney").getAsDouble();
            for (Map.Entry<String, JsonElement> f : u.getAsJsonObject("firm").entrySet()) {
                user.firm.put(f.getKey(), f.getValue().getAsString());
            }
            JsonObject s = u.getAsJsonObject("store");
            if (s != null) {
                Store store = new Store();
                store.merchantId = user.id;
                store.name = text(s, "name");
                store.phone = text(s, "phone");
                store.address = text(s, "address");
                store.lng = text(s, "lng");
                store.lat = text(s, "lat");
                store.shopHours = text(s, "shopHours");
                store.firstType = text(s, "firstType");
                store.secondType = text(s, "secondType");
                store.logoUrl = text(s, "logoUrl");
                store.picture = text(s, "picture");
                store.cityName = text(s, "cityName");
                store.open = true;
                Map<String, Kind> byName = new HashMap<>();
                for (JsonElement k : s.getAsJsonArray("kinds")) {
                    Kind kind = new Kind();
                    kind.id = next();
                    kind.name = text(k.getAsJsonObject(), "name");
                    kind.orderNo = text(k.getAsJsonObject(), "orderNo");
                    store.kinds.add(kind);
                    byName.put(kind.name, kind);
                }
                for (JsonElement g : s.getAsJsonArray("goods")) {
                    JsonObject go = g.getAsJsonObject();
                    Good good = new Good();
                    good.id = next();
                    good.name = text(go, "name");
                    good.price = text(go, "price");
                    good.num = text(go, "num");
                    good.spec = text(go, "spec");
                    good.desc = text(go, "desc");
                    good.picture = text(go, "picture");
                    good.isShelf = text(go, "isShelf");
                    Kind kind = byName.get(text(go, "kind"));
                    good.kindId = kind.id;
                    good.kindName = kind.name;
                    store.goods.add(good);
                }
                stores.put(user.id, store);
            }
        }
        for (JsonElement e : arr("notices")) {
            message("", "2", text(e.getAsJsonObject(), "title"), text(e.getAsJsonObject(), "context"), null);
        }
    }

    // ---------------------------------------------------------------- ids, time, numbers

    static Map<String, String> record(String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            r.put(kv[i], kv[i + 1]);
        }
        return r;
    }

    String next() {
        return String.valueOf(++seq);
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(millis));
    }

    static String today() {
        return day(System.currentTimeMillis());
    }

    static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    /** Whole numbers without ".0", others as they are (coins, counts). */
    static String plain(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(round2(d));
    }

    JsonObject obj(String key) {
        return data.getAsJsonObject(key);
    }

    JsonArray arr(String key) {
        return data.getAsJsonArray(key);
    }

    /** Today's coin price. */
    double coinPrice() {
        return coinPrice(0);
    }

    /** The coin price of the day so many days back, or -1 when the data has none that old. */
    double coinPrice(int daysBack) {
        JsonArray prices = obj("coin").getAsJsonArray("prices");
        return daysBack < prices.size() ? prices.get(daysBack).getAsDouble() : -1;
    }

    // ---------------------------------------------------------------- users

    User newUser(String phone, String password, String invitedBy) {
        User u = new User();
        u.id = String.valueOf(++userSeq);
        u.phone = phone;
        u.password = password;
        u.invitedBy = invitedBy;
        u.createTime = Backend.now();
        u.invitationCode = "T" + u.id;
        users.put(u.id, u);
        return u;
    }

    User byPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    /** Gifts of a new account (coupons, vouchers) and the inviter's reward. */
    void welcome(User u) {
        JsonObject gift = obj("newUser");
        for (JsonElement e : gift.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            Coupon coupon = new Coupon();
            coupon.id = next();
            coupon.userId = u.id;
            coupon.type = text(c, "type");
            coupon.csum = text(c, "csum");
            coupon.cname = text(c, "cname");
            coupon.validArea = text(c, "validArea");
            coupon.couDesc = text(c, "couDesc");
            int days = c.get("days").getAsInt();
            coupon.longTime = days > 0 ? "2" : "1";
            if (days > 0) {
                coupon.beginTime = today();
                coupon.endTime = day(System.currentTimeMillis() + days * 86400000L);
            }
            coupons.add(coupon);
        }
        int points = gift.get("pointTicket").getAsInt();
        if (points > 0) {
            ticket(u, points, "新用户注册赠送");
        }
        message(u.id, "3", "欢迎加入", "您的账号已注册成功，新用户礼包已发放到您的账户。", null);
        User inviter = users.get(u.invitedBy);
        if (inviter != null) {
            double reward = gift.get("inviteReward").getAsDouble();
            inviter.ssMoney += reward;
            inviter.award += reward;
            bill(inviter, 1, "邀请好友奖励", "0", reward, "2");
            message(inviter.id, "3", "邀请奖励", "您邀请的好友" + mask(u.phone) + "已注册，奖励" + plain(reward) + "个飕飕币。", null);
        }
    }

    static String mask(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    /** An unpaid courier order (store orders are paid or given up in the mall). */
    boolean hasUnpaid(User u) {
        for (Order o : orders) {
            if (o.userId.equals(u.id) && "1".equals(o.state) && !"3".equals(o.type)) {
                return true;
            }
        }
        return false;
    }

    /** Checks and uses up the SMS code last sent to a phone. */
    boolean codeOk(String phone, String code) {
        Sms s = sms.get(phone);
        if (s == null || !s.code.equals(code.trim()) || System.currentTimeMillis() - s.time > 10 * 60 * 1000L) {
            return false;
        }
        sms.remove(phone);
        return true;
    }

    // ---------------------------------------------------------------- records

    /** Writes one bill; moneyType 1 coins, 2 balance, 3 sales money; incExp "0" in, "1" out. */
    void bill(User u, int moneyType, String what, String incExp, double amount, String state) {
        Bill b = new Bill();
        b.id = next();
        b.userId = u.id;
        b.moneyType = moneyType;
        b.turnoverType = what;
        b.incExpType = incExp;
        b.cashName = moneyType == 1 ? "飕飕币" : moneyType == 2 ? "余额" : "销售金额";
        b.turnoverState = state;
        b.createTime = Backend.now();
        String amountText = moneyType == 1 ? plain(amount) : money(amount);
        b.withdrawMoney = ("0".equals(incExp) ? "+" : "-") + amountText;
        bills.add(0, b);
    }

    void ticket(User u, int count, String detail) {
        u.pointTicket += count;
        Ticket t = new Ticket();
        t.userId = u.id;
        t.ticket = (count >= 0 ? "+" : "") + count;
        t.turnoverType = count >= 0 ? "获得兔券" : "使用兔券";
        t.incExpType = count >= 0 ? "0" : "1";
        t.createDate = Backend.now();
        t.turnoverDetail = detail;
        tickets.add(0, t);
    }

    /** A message to one user (type 1 order, 2 notice, 3 system); order messages name the order. */
    void message(String userId, String type, String title, String context, Order o) {
        Message m = new Message();
        m.id = next();
        m.userId = userId;
        m.type = type;
        m.title = title;
        m.context = o == null ? context : "订单[" + o.code + "]" + context;
        m.pushTime = Backend.now();
        m.orderId = o == null ? null : o.id;
        messages.add(0, m);
    }

    String store(Upload f) {
        String path = "/upload/" + next() + "_" + f.name.replaceAll("[^A-Za-z0-9._-]", "");
        files.put(path, f);
        return path;
    }

    Order order(String idOrCode) {
        for (Order o : orders) {
            if (o.id.equals(idOrCode) || o.code.equals(idOrCode)) {
                return o;
            }
        }
        return null;
    }

    Order newOrder(User u, String type) {
        Order o = new Order();
        o.id = next();
        o.code = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + o.id;
        o.userId = u.id;
        o.type = type;
        o.createTime = Backend.now();
        orders.add(0, o);
        return o;
    }

    // ---------------------------------------------------------------- distance and price

    /** Kilometres between two points, or -1 when either is not a number. */
    static double km(String lng1, String lat1, String lng2, String lat2) {
        try {
            double a1 = Math.toRadians(Double.parseDouble(lat1)), a2 = Math.toRadians(Double.parseDouble(lat2));
            double dLat = a2 - a1, dLng = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
            double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(a1) * Math.cos(a2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            return Math.round(6371.0 * 2 * Math.asin(Math.sqrt(h)) * 10) / 10.0;
        } catch (Exception e) {
            return -1;
        }
    }

    /** The price table: base weight and distance fees, then per extra kilogram and kilometre. */
    double price(double km, double weight, double factor) {
        JsonObject t = obj("priceTable");
        double w = parse(text(t, "standardWeight")), d = parse(text(t, "standardDistance"));
        double p = t.get("standardWeightMoney").getAsDouble() + t.get("standardDistanceMoney").getAsDouble()
                + Math.max(0, Math.ceil(weight - w)) * t.get("overweightMoney").getAsDouble()
                + Math.max(0, Math.ceil(km - d)) * t.get("overdistanceMoney").getAsDouble();
        return round2(p * factor);
    }

    JsonObject tool(String id) {
        for (JsonElement e : arr("tools")) {
            if (text(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
