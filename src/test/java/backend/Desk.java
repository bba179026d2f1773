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

    /** Moves the order (id or code) on to this state, as the courier app does. */
    public static void orderState(String order, String state) {
        synchronized (Backend.class) {
            Backend.S.order(order).state = state;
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
}
