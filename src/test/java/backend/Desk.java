package backend;

import java.util.Map;

/**
 * Test-side steps on the stand-in's state: what other apps or the back office would have done (an account
 * certified with money on it, a courier moving an order on, a payment completing, a lottery draw), and
 * reading back what the requests changed.
 */
public final class Desk {

    private Desk() {
    }

    /** An account for the phone (made if new) with pay password 123456, these certifications and this money. */
    public static void account(String phone, int realName, int firm, double balance, double coins, double sales) {
        Backend.start();
        synchronized (Backend.class) {
            State.User u = Backend.S.byPhone(phone);
            if (u == null) {
                u = Backend.S.newUser(phone, "", "");
            }
            u.payPassword = "123456";
            u.isAuthentic = realName;
            u.firmAuthentic = firm;
            u.balance = balance;
            u.ssMoney = coins;
            u.saleMoney = sales;
        }
    }

    /** How many real-name checks the phone's account has left, as failed checks leave it. */
    public static void checksLeft(String phone, int left) {
        synchronized (Backend.class) {
            Backend.S.byPhone(phone).remainder = left;
        }
    }

    /** A bill on the phone's account (moneyType 1 coins, 2 balance), as the back office records it. */
    public static void bill(String phone, int moneyType, String what, double amount, String state) {
        synchronized (Backend.class) {
            Backend.S.bill(Backend.S.byPhone(phone), moneyType, what, "0", amount, state);
        }
    }

    /** Sets the pay password of the phone's account ("": as before one was ever set). */
    public static void payPassword(String phone, String password) {
        synchronized (Backend.class) {
            Backend.S.byPhone(phone).payPassword = password;
        }
    }

    /** Sets the balance of the phone's account, as a recharge completing does. */
    public static void balance(String phone, double balance) {
        synchronized (Backend.class) {
            Backend.S.byPhone(phone).balance = balance;
        }
    }

    /** Balance, coins and sales money of the phone's account. */
    public static double[] money(String phone) {
        synchronized (Backend.class) {
            State.User u = Backend.S.byPhone(phone);
            return new double[]{u.balance, u.ssMoney, u.saleMoney};
        }
    }

    public static String ethAddress(String phone) {
        synchronized (Backend.class) {
            return Backend.S.byPhone(phone).ethAddress;
        }
    }

    /** Kind, amount and state of the phone's latest recharge, or null. */
    public static String[] lastRecharge(String phone) {
        synchronized (Backend.class) {
            String id = Backend.S.byPhone(phone).id;
            for (State.Recharge c : Backend.S.recharges) {
                if (c.userId.equals(id)) {
                    return new String[]{c.kind, c.amount, c.state};
                }
            }
            return null;
        }
    }

    /** The phone's latest withdrawal request (type, method, money, name, code, url), or null. */
    public static Map<String, String> lastWithdrawal(String phone) {
        synchronized (Backend.class) {
            String id = Backend.S.byPhone(phone).id;
            for (int i = Backend.S.withdrawals.size() - 1; i >= 0; i--) {
                if (Backend.S.withdrawals.get(i).get("userId").equals(id)) {
                    return Backend.S.withdrawals.get(i);
                }
            }
            return null;
        }
    }

    /** The bytes of a stored upload, or null. */
    public static byte[] file(String path) {
        synchronized (Backend.class) {
            State.Upload f = Backend.S.files.get(path);
            return f == null ? null : f.bytes;
        }
    }

    /** A courier order of the phone's, carried and delivered (state 6), as the courier app would leave it; gives its id. */
    public static String finishedOrder(String phone, double amount, double postAmount) {
        synchronized (Backend.class) {
            State.Order o = Backend.S.newOrder(Backend.S.byPhone(phone), "1");
            o.amount = amount;
            o.price = postAmount;
            o.postAmount = postAmount;
            o.payType = "1";
            o.payTime = Backend.now();
            o.state = "6";
            return o.id;
        }
    }

    /** The goods type (1 food and drink … 5 other) the order (id or code) was placed with. */
    public static int goodsType(String order) {
        synchronized (Backend.class) {
            return Backend.S.order(order).commoditiesType;
        }
    }

    /** Moves the order (id or code) on to this state, as the courier app does. */
    public static void orderState(String order, String state) {
        synchronized (Backend.class) {
            Backend.S.order(order).state = state;
        }
    }

    /** The courier of this phone (made if new, with this name) takes the order (id or code) at this point, as the courier app does. */
    public static void courier(String order, String phone, String name, String lng, String lat) {
        synchronized (Backend.class) {
            State.User u = Backend.S.byPhone(phone);
            if (u == null) {
                u = Backend.S.newUser(phone, "", "");
            }
            u.name = name;
            State.Order o = Backend.S.order(order);
            o.state = "4";
            o.courierId = u.id;
            o.lngPost = lng;
            o.latPost = lat;
        }
    }

    /** Moves the order (id or code) on to this state with its payment made at payTime (paid at Alipay, delivered). */
    public static void orderState(String order, String state, String payTime) {
        synchronized (Backend.class) {
            Backend.S.order(order).state = state;
            Backend.S.order(order).payTime = payTime;
        }
    }

    public static boolean invoiced(String orderId) {
        synchronized (Backend.class) {
            return Backend.S.order(orderId).invoiced;
        }
    }

    /** The latest invoice request as sent, or null. */
    public static Map<String, String> lastInvoice() {
        synchronized (Backend.class) {
            return Backend.S.invoices.isEmpty() ? null : Backend.S.invoices.get(Backend.S.invoices.size() - 1);
        }
    }

    /** A draw on the lottery web page (not a screen of this app) that wins points vouchers: a voucher record and a win. */
    public static void lotteryWin(String phone, int points) {
        synchronized (Backend.class) {
            State.User u = Backend.S.byPhone(phone);
            Backend.S.ticket(u, points, "抽奖获得" + points + "张兔券");
            State.Win w = new State.Win();
            w.id = "w" + System.nanoTime();
            w.userId = u.id;
            w.prize = points + "张兔券";
            w.image = "";
            w.createTime = "2024-01-01 10:00:00";
            Backend.S.wins.add(0, w);
        }
    }

    /**
     * A store of the phone's account (made if new) in 杭州市, of kind 3, about 7 km west of the first store, open for
     * these hours ("08:00-22:00"), with this many paid orders and no kinds nor goods yet; gives its merchantId.
     */
    public static String store(String phone, String name, String hours, int sales) {
        return store(phone, name, "120.0900", "30.2800", hours, sales);
    }

    /** The same store at this point. */
    public static String store(String phone, String name, String lng, String lat, String hours, int sales) {
        Backend.start();
        synchronized (Backend.class) {
            State.User u = Backend.S.byPhone(phone);
            if (u == null) {
                u = Backend.S.newUser(phone, "", "");
            }
            State.Store s = new State.Store();
            s.merchantId = u.id;
            s.name = name;
            s.phone = phone;
            s.address = "浙江省杭州市西湖区文一西路1号";
            s.lng = lng;
            s.lat = lat;
            s.shopHours = hours;
            s.firstType = "3";
            s.secondType = "12";
            s.cityName = "杭州市";
            s.open = true;
            Backend.S.stores.put(u.id, s);
            for (int i = 0; i < sales; i++) {
                State.Order o = Backend.S.newOrder(u, "3");
                o.merchantId = u.id;
                o.payTime = Backend.now();
                o.state = "6";
            }
            return u.id;
        }
    }

    /** A good on the shelf of the phone's store, in a new kind of this name. */
    public static void good(String phone, String kind, String name, String price) {
        synchronized (Backend.class) {
            State.Store s = Backend.S.stores.get(Backend.S.byPhone(phone).id);
            State.Kind k = new State.Kind();
            k.id = Backend.S.next();
            k.name = kind;
            k.orderNo = "1";
            s.kinds.add(k);
            State.Good g = new State.Good();
            g.id = Backend.S.next();
            g.name = name;
            g.price = price;
            g.num = "10";
            g.spec = "份";
            g.kindId = k.id;
            g.kindName = kind;
            s.goods.add(g);
        }
    }
}
