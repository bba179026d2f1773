// Stand-in for the app's backend server, which can't be had: the mall (classifications, stores,
// search, a store's goods, collections) and the merchant's shop (shop details, kinds and goods).
package backend;

import com.garrono.tusousou.bean.BackCollectListBean;
import com.garrono.tusousou.bean.BackFindGoodsBean;
import com.garrono.tusousou.bean.BackGoodsKuBean;
import com.garrono.tusousou.bean.BackProductInfoBean;
import com.garrono.tusousou.bean.BackSearchResultBean;
import com.garrono.tusousou.bean.BackShopInfoBean;
import com.garrono.tusousou.bean.BackShopMessageBean;
import com.garrono.tusousou.bean.BackStoreDetailBean;
import com.garrono.tusousou.bean.BackStoreHomeBean;
import com.garrono.tusousou.bean.BackStoreListBean;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.Backend.S;
import static backend.Backend.bean;
import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.noUser;
import static backend.Backend.ok;
import static backend.Backend.page;

/**
 * Registers handlers by path into the given map; each one reads the request q and answers through
 * Backend's ok, fail, noUser, page and bean helpers, reading and changing the shared state S
 * (stores keyed by the owner's user id, users, orders, and the "classify" and "labels" arrays).
 * Store lists keep open stores in the request's cityName and, through sort, put the most paid,
 * unrefunded orders first when searchType is 2, else the nearest first, with stores of unknown
 * distance last. saveShop creates or updates the caller's store under their user id and opens it,
 * and handlers that add, edit or delete kinds or goods find that store through shop, failing when
 * there is none.
 */
final class Mall {

    private Mall() {
    }

    static void register(Map<String, Backend.Handler> r) {
        r.put("/store/home", q -> {
            List<Object> classify = new ArrayList<>(), labels = new ArrayList<>();
            for (JsonElement e : S.arr("classify")) {
                JsonObject c = e.getAsJsonObject();
                classify.add(m("classifyId", State.text(c, "id"), "classifyName", State.text(c, "name"), "classifyImage", State.text(c, "image")));
            }
            for (JsonElement e : S.arr("labels")) {
                JsonObject c = e.getAsJsonObject();
                labels.add(m("classifyId", State.text(c, "id"), "classifyImage", State.text(c, "image")));
            }
            List<Object> stores = new ArrayList<>();
            for (State.Store s : S.stores.values()) {
                if (s.open && s.cityName.equals(q.str("cityName"))) {
                    stores.add(merchant(s));
                }
            }
            return ok(page(BackStoreHomeBean.class, "excellentMerchantList", stores, q, "classifyList", classify, "labelList", labels));
        });
        r.put("/business/businessList", q -> {
            String kind = q.str("classifyTypeId");
            List<State.Store> found = new ArrayList<>();
            for (State.Store s : S.stores.values()) {
                if (s.open && s.cityName.equals(q.str("cityName")) && (kind.isEmpty() || kind.equals(s.firstType) || kind.equals(s.secondType))) {
                    found.add(s);
                }
            }
            sort(found, q);
            List<Object> list = new ArrayList<>();
            for (State.Store s : found) {
                list.add(merchant(s));
            }
            return ok(page(BackStoreListBean.class, "businessList", list, q));
        });
        r.put("/business/search", Mall::search);
        r.put("/mall/home", Mall::store);
        r.put("/mall/businessCollection", q -> {
            State.User u = q.user();
            if (u == null) {
                return noUser();
            }
            if (!S.stores.containsKey(q.str("merchantId"))) {
                return fail("商家不存在");
            }
            if (q.integer("isValid", 1) == 1) {
                u.collections.add(q.str("merchantId"));
                return ok("收藏成功", "");
            }
            u.collections.remove(q.str("merchantId"));
            return ok("已取消收藏", "");
        });
        r.put("/user/userCollection", q -> {
            State.User u = q.user();
            if (u == null) {
                return noUser();
            }
            List<Object> list = new ArrayList<>();
            for (String id : u.collections) {
                list.add(0, merchant(S.stores.get(id)));
            }
            return ok(page(BackCollectListBean.class, "businessList", list, q));
        });
        r.put("/user/selShopExistence", q -> {
            State.User u = q.user();
            if (u == null) {
                return noUser();
            }
            State.Store s = S.stores.get(u.id);
            return ok(m("selShopExistence", s != null && s.open ? "1" : "2"));
        });
        r.put("/merchant/merMessage", Mall::shopMessage);
        r.put("/merchant/saveApp", Mall::saveShop);
        r.put("/merchant/information", q -> {
            State.User u = q.user();
            if (u == null) {
                return noUser();
            }
            if (u.firm.isEmpty()) {
                return fail("暂无企业资质信息");
            }
            return ok(bean(BackShopInfoBean.class, "licensePic", u.firm.getOrDefault("licensePic", ""),
                    "idCardPic1", u.firm.getOrDefault("idCardPic1", "")));
        });
        r.put("/user/findProTypeApp", q -> {
            State.Store s = shop(q);
            if (s == null) {
                return fail("请先完善店铺设置，开设店铺。");
            }
            List<Object> list = new ArrayList<>();
            for (State.Kind k : kinds(s)) {
                list.add(m("id", k.id, "userId", s.merchantId, "productTpye", k.name, "orderNo", k.orderNo));
            }
            return ok(bean(BackFindGoodsBean.class, "pushTypeInfoList", list));
        });
        r.put("/user/addProType", Mall::saveKind);
        r.put("/user/delProType", q -> {
            State.Store s = shop(q);
            if (s == null) {
                return fail("请先完善店铺设置，开设店铺。");
            }
            for (State.Good g : s.goods) {
                if (g.kindId.equals(q.str("id"))) {
                    return fail("该类别下还有商品，不能删除");
                }
            }
            return s.kinds.removeIf(k -> k.id.equals(q.str("id"))) ? ok("删除成功", "") : fail("类别不存在");
        });
        r.put("/user/salePro", q -> {
            State.Store s = shop(q);
            if (s == null) {
                return fail("请先完善店铺设置，开设店铺。");
            }
            String shelf = String.valueOf(q.integer("productState", 1));
            List<Object> list = new ArrayList<>();
            for (State.Good g : s.goods) {
                if (g.isShelf.equals(shelf)) {
                    list.add(0, m("productId", g.id, "productName", g.name, "productType", g.kindName, "productPrice", g.price,
                            "productPum", g.num, "picture", g.picture));
                }
            }
            return ok(page(BackGoodsKuBean.class, "productInfoList", list, q));
        });
        r.put("/user/commodityUpAndDown", q -> {
            State.Store s = shop(q);
            if (s == null) {
                return fail("请先完善店铺设置，开设店铺。");
            }
            String shelf = String.valueOf(q.integer("isShelf", 1));
            List<State.Good> picked = new ArrayList<>();
            if (q.p.has("array") && q.p.get("array").isJsonArray()) {
                for (JsonElement e : q.p.getAsJsonArray("array")) {
                    State.Good g = good(s, e.getAsString());
                    if (g == null) {
                        return fail("商品不存在");
                    }
                    picked.add(g);
                }
            }
            if (picked.isEmpty()) {
                return fail("请选择商品");
            }
            for (State.Good g : picked) {
                g.isShelf = shelf;
            }
            return ok("1".equals(shelf) ? "上架成功" : "下架成功", "");
        });
        r.put("/user/removePro", q -> {
            State.Store s = shop(q);
            if (s == null) {
                return fail("请先完善店铺设置，开设店铺。");
            }
            State.Good g = good(s, q.str("id"));
            if (g == null) {
                return fail("商品不存在");
            }
            if ("1".equals(g.isShelf)) {
                return fail("出售中的商品不能删除");
            }
            s.goods.remove(g);
            return ok("删除成功", "");
        });
        r.put("/user/selProductInfo", q -> {
            for (State.Store s : S.stores.values()) {
                State.Good g = good(s, q.str("productInfoId"));
                if (g != null) {
                    return ok(bean(BackProductInfoBean.class, "productInfo", m("productName", g.name, "productPrice", g.price,
                            "productNum", g.num, "productSpec", g.spec, "productType", g.kindId, "productTypeName", g.kindName,
                            "productDesc", g.desc, "picture", g.picture)));
                }
            }
            return fail("商品不存在");
        });
        r.put("/user/publishPro2", Mall::publish);
    }

    // ---------------------------------------------------------------- helpers

    static State.Good good(State.Store s, String id) {
        for (State.Good g : s.goods) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        return null;
    }

    /** The requesting merchant's shop, or null. */
    private static State.Store shop(Backend.Req q) {
        State.User u = q.user();
        if (u == null) {
            u = S.users.get(q.field("userId"));
        }
        return u == null ? null : S.stores.get(u.id);
    }

    private static List<State.Kind> kinds(State.Store s) {
        List<State.Kind> list = new ArrayList<>(s.kinds);
        list.sort(Comparator.comparingDouble(k -> State.parse(k.orderNo)));
        return list;
    }

    private static Map<String, Object> merchant(State.Store s) {
        return m("merchantId", s.merchantId, "merchantName", s.name, "name", s.name, "logoUrl", s.logoUrl, "phone", s.phone,
                "address", s.address);
    }

    private static int sold(State.Store s) {
        int n = 0;
        for (State.Order o : S.orders) {
            if (o.merchantId.equals(s.merchantId) && !o.payTime.isEmpty() && !o.refunded) {
                n++;
            }
        }
        return n;
    }

    /** searchType 1: nearest to the given point first; 2: most sold first. */
    private static void sort(List<State.Store> list, Backend.Req q) {
        if (q.integer("searchType", 1) == 2) {
            list.sort(Comparator.comparingInt(s -> -sold(s)));
        } else {
            list.sort(Comparator.comparingDouble(s -> {
                double km = State.km(s.lng, s.lat, q.str("longitude"), q.str("latitude"));
                return km < 0 ? Double.MAX_VALUE : km;
            }));
        }
    }

    /** Whether now is within the shop's hours ("08:00-22:00"). */
    static boolean inHours(State.Store s) {
        try {
            String[] p = s.shopHours.split("-");
            Calendar c = Calendar.getInstance();
            int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
            int from = min(p[0]), to = min(p[1]);
            return from <= to ? now >= from && now <= to : now >= from || now <= to;
        } catch (Exception e) {
            return false;
        }
    }

    private static int min(String hhmm) {
        String[] p = hhmm.trim().split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    private static String typeName(String key, String id) {
        for (JsonElement e : S.arr(key)) {
            if (State.text(e.getAsJsonObject(), "id").equals(id)) {
                return State.text(e.getAsJsonObject(), "name");
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- the mall

    private static Backend.Ans search(Backend.Req q) {
        String kw = q.str("searchName").trim();
        if (kw.isEmpty()) {
            return fail("请输入搜索内容");
        }
        List<State.Store> found = new ArrayList<>();
        for (State.Store s : S.stores.values()) {
            boolean hit = s.name.contains(kw);
            for (State.Good g : s.goods) {
                hit |= "1".equals(g.isShelf) && g.name.contains(kw);
            }
            if (s.open && hit && s.cityName.equals(q.str("cityName"))) {
                found.add(s);
            }
        }
        sort(found, q);
        List<Object> list = new ArrayList<>();
        for (State.Store s : found) {
            List<Object> goods = new ArrayList<>();
            for (State.Good g : s.goods) {
                if ("1".equals(g.isShelf)) {
                    Map<String, Object> x = m("productName", g.name, "productPrice", g.price, "picture", g.picture);
                    if (g.name.contains(kw)) {
                        goods.add(0, x);
                    } else {
                        goods.add(x);
                    }
                }
            }
            list.add(m("merchantId", s.merchantId, "merchantName", s.name, "logoUrl", s.logoUrl, "address", s.address, "productLsit", goods));
        }
        return ok(page(BackSearchResultBean.class, "businessList", list, q));
    }

    private static Backend.Ans store(Backend.Req q) {
        State.Store s = S.stores.get(q.str("merchantId"));
        if (s == null || !s.open) {
            return fail("商家不存在");
        }
        State.User u = q.user();
        List<Object> left = new ArrayList<>();
        for (State.Kind k : kinds(s)) {
            List<Object> right = new ArrayList<>();
            for (State.Good g : s.goods) {
                if (g.kindId.equals(k.id) && "1".equals(g.isShelf)) {
                    right.add(m("productId", g.id, "productName", g.name, "productPrice", g.price, "productSpec", g.spec,
                            "picture", g.picture, "count", 0));
                }
            }
            if (!right.isEmpty()) {
                left.add(m("productTpyeName", k.name, "productInfoList", right));
            }
        }
        return ok(bean(BackStoreDetailBean.class, "logoUrl", s.logoUrl, "address", s.address, "phone", s.phone, "shopHours", s.shopHours,
                "picture", s.picture, "isCollect", u != null && u.collections.contains(s.merchantId) ? 1 : 2,
                "isOrder", inHours(s) ? 1 : 2, "classifyList", left));
    }

    // ---------------------------------------------------------------- the merchant's shop

    private static Backend.Ans shopMessage(Backend.Req q) {
        State.User u = q.user();
        if (u == null) {
            return noUser();
        }
        List<Object> first = new ArrayList<>(), second = new ArrayList<>();
        for (JsonElement e : S.arr("classify")) {
            first.add(m("id", State.text(e.getAsJsonObject(), "id"), "name", State.text(e.getAsJsonObject(), "name")));
        }
        for (JsonElement e : S.arr("labels")) {
            second.add(m("id", State.text(e.getAsJsonObject(), "id"), "name", State.text(e.getAsJsonObject(), "name")));
        }
        State.Store s = S.stores.get(u.id);
        if (s == null) {
            s = new State.Store();
        }
        return ok(bean(BackShopMessageBean.class, "name", s.name, "phone", s.phone, "address", s.address, "lng", s.lng, "lat", s.lat,
                "shopTime", s.shopHours, "firstType", s.firstType, "firstTypeName", typeName("classify", s.firstType),
                "secondType", s.secondType, "secondTypeName", typeName("labels", s.secondType), "logoUrl", s.logoUrl,
                "picture", s.picture, "cityName", s.cityName, "firstTypeList", first, "secondTypeList", second));
    }

    private static Backend.Ans saveShop(Backend.Req q) {
        State.User u = S.users.get(q.field("userId"));
        if (u == null) {
            return noUser().plain();
        }
        if (u.firmAuthentic != 4) {
            return fail("需要先完成企业认证").plain();
        }
        if (q.field("name").trim().isEmpty()) {
            return fail("请填写商户名称").plain();
        }
        if (!q.field("phone").matches("^1\\d{10}$")) {
            return fail("填写正确的手机号").plain();
        }
        if (q.field("address").trim().isEmpty() || State.km(q.field("longitude"), q.field("latitude"), "0", "0") < 0) {
            return fail("请选择商户地址").plain();
        }
        if (!q.field("shopHours").matches("^\\d{1,2}:\\d{2}-\\d{1,2}:\\d{2}$")) {
            return fail("请填写营业时间").plain();
        }
        if (typeName("classify", q.field("firstType")).isEmpty() || typeName("labels", q.field("secondType")).isEmpty()) {
            return fail("请选择分类类别和活动类别").plain();
        }
        String logo = image(q, "logoUrl"), p1 = image(q, "picture1"), p2 = image(q, "picture2");
        if (logo.isEmpty() || p1.isEmpty() || p2.isEmpty()) {
            return fail("请补全照片").plain();
        }
        State.Store s = S.stores.get(u.id);
        if (s == null) {
            s = new State.Store();
            s.merchantId = u.id;
            S.stores.put(u.id, s);
        }
        s.name = q.field("name").trim();
        s.phone = q.field("phone");
        s.address = q.field("address");
        s.lng = q.field("longitude");
        s.lat = q.field("latitude");
        s.shopHours = q.field("shopHours");
        s.firstType = q.field("firstType");
        s.secondType = q.field("secondType");
        s.cityName = q.field("cityName");
        s.logoUrl = logo;
        s.picture = p1 + ";" + p2;
        s.open = true;
        return ok("提交成功", "").plain();
    }

    /** An image field: the uploaded file (stored), else the path sent as text. */
    private static String image(Backend.Req q, String name) {
        State.Upload f = q.files.get(name);
        return f != null ? S.store(f) : q.field(name);
    }

    private static Backend.Ans saveKind(Backend.Req q) {
        State.Store s = shop(q);
        if (s == null) {
            return fail("请先完善店铺设置，开设店铺。");
        }
        String name = q.str("productTpye").trim();
        if (name.isEmpty()) {
            return fail("请填写商品类别");
        }
        if (q.str("orderNo").trim().isEmpty()) {
            return fail("请填写排序标识");
        }
        State.Kind kind = null;
        for (State.Kind k : s.kinds) {
            if (k.name.equals(name) && !k.id.equals(q.str("id"))) {
                return fail("该类别已存在");
            }
            if (k.id.equals(q.str("id"))) {
                kind = k;
            }
        }
        if (kind == null) {
            if (!q.str("id").isEmpty()) {
                return fail("类别不存在");
            }
            kind = new State.Kind();
            kind.id = S.next();
            s.kinds.add(kind);
        }
        kind.name = name;
        kind.orderNo = q.str("orderNo").trim();
        for (State.Good g : s.goods) {
            if (g.kindId.equals(kind.id)) {
                g.kindName = name;
            }
        }
        return ok("保存成功", "");
    }

    private static Backend.Ans publish(Backend.Req q) {
        State.Store s = shop(q);
        if (s == null) {
            return fail("请先完善店铺设置，开设店铺。").plain();
        }
        if (q.field("productName").trim().isEmpty()) {
            return fail("请添加商品名称").plain();
        }
        if (State.parse(q.field("productPrice")) <= 0) {
            return fail("请添加商品单价").plain();
        }
        if (!q.field("productNum").trim().matches("^\\d+$")) {
            return fail("请添加商品数量").plain();
        }
        if (q.field("productSpec").trim().isEmpty()) {
            return fail("请添加商品规格").plain();
        }
        State.Kind kind = null;
        for (State.Kind k : s.kinds) {
            if (k.id.equals(q.field("productType"))) {
                kind = k;
            }
        }
        if (kind == null) {
            return fail("请选择商品类别").plain();
        }
        String picture = image(q, "picture");
        if (picture.isEmpty()) {
            picture = q.field("pictureUrl");
        }
        if (picture.isEmpty()) {
            return fail("请添加商品图片").plain();
        }
        State.Good g;
        if (q.field("productId").isEmpty()) {
            g = new State.Good();
            g.id = S.next();
            s.goods.add(g);
        } else {
            g = good(s, q.field("productId"));
            if (g == null) {
                return fail("商品不存在").plain();
            }
        }
        g.name = q.field("productName").trim();
        g.price = State.money(State.parse(q.field("productPrice")));
        g.num = q.field("productNum").trim();
        g.spec = q.field("productSpec").trim();
        g.kindId = kind.id;
        g.kindName = kind.name;
        g.desc = q.field("describe");
        g.picture = picture;
        g.isShelf = "1".equals(q.field("isShelf")) ? "1" : "2";
        return ok("提交成功", "").plain();
    }
}
