package backend;

import java.util.Map;

/**
 * Test-side steps on the stand-in's state for the wallet tests: what other apps or the back office
 * would have done (an account certified with money on it, a courier finishing an order), and
 * reading back what the requests changed.
 */
public final class WalletDesk {

    private WalletDesk() {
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

    /** Takes the pay password off the phone's account, as before one was ever set. */
    public static void noPayPassword(String phone) {
        synchronized (Backend.class) {
            Backend.S.byPhone(phone).payPassword = "";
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
}
