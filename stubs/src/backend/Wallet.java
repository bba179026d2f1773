// Stand-in for the app's backend server, which can't be had: the wallet (balance, coins, sales
// money, bills), recharges and the pay/refund gateways (they hand out what starts a payment, which
// never completes), withdrawals, vouchers and coupons, digital currencies, sign-in and the lottery,
// and the plain web pages the app opens on the fixed hosts.
package backend;

import com.garrono.tusousou.bean.BackApplicationForCashBean;
import com.garrono.tusousou.bean.BackBalanceInquiryBean;
import com.garrono.tusousou.bean.BackBillBean;
import com.garrono.tusousou.bean.BackCureencyDataBean;
import com.garrono.tusousou.bean.BackGetOnsaleListBean;
import com.garrono.tusousou.bean.BackJackPotDataBean;
import com.garrono.tusousou.bean.BackLineChartBean;
import com.garrono.tusousou.bean.BackMyWalletBean;
import com.garrono.tusousou.bean.BackOnsaleListBean;
import com.garrono.tusousou.bean.BackSignHomeBean;
import com.garrono.tusousou.bean.BackVoucherListBean;
import com.garrono.tusousou.bean.BackWinningRecordBean;
import com.garrono.tusousou.bean.GoBackBTBCzBean;
import com.garrono.tusousou.bean.VoucherBalanceBean;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import static backend.Backend.S;
import static backend.Backend.bean;
import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.noUser;
import static backend.Backend.ok;
import static backend.Backend.page;
import static backend.State.money;
import static backend.State.round2;

final class Wallet {

    private Wallet() {
    }

    static void register(Map<String, Backend.Handler> r) {
        r.put("/user/wallat", q -> {
            State.User u = q.user();
            if (u == null) {
                return noUser();
            }
            JsonObject w = S.obj("wallet");
            return ok(bean(BackMyWalletBean.class, "balance", u.balance, "saleMoney", u.saleMoney, "ssMoney", u.ssMoney,
                    "percentage", S.coinPrice(), "rechargeRule", State.text(w, "rechargeRule"), "withdraw", State.text(w, "withdraw"),
                    "minimumAmount", w.get("minimumAmount")));
        });
        r.put("/account/find", q -> {
            State.User u = q.user();
            return u == null ? noUser() : ok(bean(BackBalanceInquiryBean.class, "ssMoney", u.ssMoney, "balance", u.balance, "percentage", S.coinPrice()));
        });
        r.put("/user/ssbExchange", q -> {
            boolean weeks = q.integer("dateFlag", 1) == 2;
            SimpleDateFormat f = new SimpleDateFormat("M-d", Locale.ROOT);
            List<Object> list = new ArrayList<>();
            for (int i = 4; i >= 0; i--) {
                int back = (weeks ? 7 : 1) * i;
                if (S.coinPrice(back) >= 0) {
                    list.add(m("day", f.format(new Date(System.currentTimeMillis() - back * 86400000L)), "percentage", String.valueOf(S.coinPrice(back))));
                }
            }
            return ok(bean(BackLineChartBean.class, "ratioList", list));
        });
        r.put("/order/topUpOrder", q -> {
            State.User u = q.user();
            if (u == null) {
                return noUser();
            }
            double amount = q.num("money");
            if (amount <= 0) {
                return fail("充值金额不能为0");
            }
            if (!"2".equals(q.str("rechargeType")) && !"3".equals(q.str("rechargeType"))) {
                return fail("请选择充值方式");
            }
            State.Recharge c = recharge(u, "RMB", money(amount), "1");
            return ok("充值订单已生成", m("orderCode", c.code));
        });
        r.put("/AliPay/App", q -> gateway(q, false));
        r.put("/weipay/App", q -> gateway(q, true));
        r.put("/AliPay/Refund", q -> refund(q, "2"));
        r.put("/weipay/Refund", q -> refund(q, "3"));
        r.put("/user/ssWithdrawals", Wallet::coins);
        r.put("/distribution/presentData", q -> {
            State.User u = q.user();
            if (u == null) {
                return noUser();
            }
            String[] a = u.accounts.get(String.valueOf(q.integer("withdrawMethod", 1)));
            return ok(a == null ? bean(BackApplicationForCashBean.class, "withdrawName", "", "withdrawCode", "", "withdrawUrl", "")
                    : bean(BackApplicationForCashBean.class, "withdrawName", a[0], "withdrawCode", a[1], "withdrawUrl", a[2]));
        });
        r.put("/distribution/withdrawDeposit", Wallet::withdraw);
        r.put("/user/withdrawals", q -> {
            State.User u = q.user();
            if (u == null) {
                return noUser();
            }
            List<Object> list = new ArrayList<>();
            for (State.Bill b : S.bills) {
                if (b.userId.equals(u.id) && b.moneyType == q.integer("moneyType", 2)) {
                    list.add(m("id", b.id, "turnoverType", b.turnoverType, "incExpType", b.incExpType, "cashName", b.cashName,
                            "cashLogo", b.cashLogo, "turnoverState", b.turnoverState, "createTime", b.createTime, "withdrawMoney", b.withdrawMoney));
                }
            }
            return ok(page(BackBillBean.class, "flowRecord", list, q));
        });
        r.put("/user/selVoucherBalance", q -> {
            State.User u = q.user();
            return u == null ? noUser() : ok(bean(VoucherBalanceBean.class, "pointTicket", u.pointTicket));
        });
        r.put("/user/ticketTurnover", q -> {
            State.User u = q.user();
            if (u == null) {
                return noUser();
            }
            List<Object> list = new ArrayList<>();
            for (State.Ticket t : S.tickets) {
                if (t.userId.equals(u.id)) {
                    list.add(m("ticket", t.ticket, "turnoverType", t.turnoverType, "incExpType", t.incExpType,
                            "createDate", t.createDate, "turnoverDetail", t.turnoverDetail));
                }
            }
            return ok(page(BackVoucherListBean.class, "list", list, q));
        });
        r.put("/backticket/getTicket", q -> {
            State.User u = q.user();
            if (u == null) {
                return noUser();
            }
            List<Object> list = new ArrayList<>();
            for (State.Coupon c : S.coupons) {
                if (c.userId.equals(u.id) && !c.shown && coupon(u, c.id) != null) {
                    c.shown = true;
                    list.add(m("type", c.type, "csum", c.csum, "cname", c.cname, "validArea", c.validArea, "couDesc", c.couDesc,
                            "longTime", c.longTime, "beginTime", c.beginTime, "endTime", c.endTime));
                }
            }
            return ok(bean(BackGetOnsaleListBean.class, "list", list));
        });
        r.put("/backticket/findTicket", q -> {
            State.User u = q.user();
            if (u == null) {
                return noUser();
            }
            boolean forOrder = !q.str("orderId").isEmpty();
            List<Object> list = new ArrayList<>();
            for (State.Coupon c : S.coupons) {
                if (c.userId.equals(u.id) && (!forOrder || coupon(u, c.id) != null)) {
                    list.add(0, m("id", c.id, "type", c.type, "csum", c.csum, "cname", c.cname, "validArea", c.validArea,
                            "couDesc", c.couDesc, "isUse", c.isUse, "longTime", longTime(c), "beginTime", c.beginTime, "endTime", c.endTime));
                }
            }
            return ok(page(BackOnsaleListBean.class, "list", list, q));
        });
        r.put("/user/cashUserBalance", q -> {
            State.User u = q.user();
            if (u == null) {
                return noUser();
            }
            List<Object> list = new ArrayList<>();
            for (JsonElement e : S.arr("currencies")) {
                JsonObject c = e.getAsJsonObject();
                String kind = State.text(c, "cashKind");
                list.add(m("chineseName", State.text(c, "chineseName"), "cashKind", kind, "englishName", State.text(c, "englishName"),
                        "cashSum", State.plain(u.cash.getOrDefault(kind, 0.0)), "cashType", State.text(c, "cashType"),
                        "cashLogo", State.text(c, "cashLogo"), "cashAddress", "1".equals(State.text(c, "cashType")) ? ""
                                : u.ethAddress.isEmpty() ? "1" : u.ethAddress,
                        "firmCashAddress", State.text(c, "firmCashAddress"), "currencyQRcode", State.text(c, "currencyQRcode")));
            }
            return ok(bean(BackCureencyDataBean.class, "userCashBalance", list));
        });
        r.put("/account/getPassTime", q -> {
            State.User u = q.user();
            if (u == null) {
                return noUser();
            }
            for (State.Recharge c : S.recharges) {
                if (c.userId.equals(u.id) && "BTC".equals(c.kind) && "1".equals(c.state)) {
                    return fail("3333", "您有一笔比特币充值正在确认中，请确认后再充值");
                }
            }
            return ok("可以充值", "");
        });
        r.put("/account/getRechargeUrl", q -> {
            State.User u = q.user();
            if (u == null) {
                return noUser();
            }
            JsonObject btc = currency("1");
            State.Recharge c = recharge(u, "BTC", "", "0");
            c.address = State.text(btc, "firmCashAddress");
            return ok(bean(GoBackBTBCzBean.class, "orderId", c.code, "btcAddressUrl", State.text(btc, "currencyQRcode"), "firmAddress", c.address));
        });
        r.put("/account/btcRecharge", q -> {
            State.User u = q.user();
            if (u == null) {
                return noUser();
            }
            State.Recharge c = null;
            for (State.Recharge x : S.recharges) {
                if (x.code.equals(q.str("orderId")) && x.userId.equals(u.id) && "0".equals(x.state)) {
                    c = x;
                }
            }
            if (c == null) {
                return fail("充值单已失效，请重新进入");
            }
            if (q.num("cashAmount") < 0.001) {
                return fail("比特币充值，单次不能少于0.001");
            }
            c.amount = q.str("cashAmount");
            c.state = "1";
            return ok("提交成功，等待区块确认", "");
        });
        r.put("/account/cashRecharge", q -> {
            State.User u = q.user();
            if (u == null) {
                return noUser();
            }
            JsonObject cur = currency(q.str("cashKind"));
            if (cur == null || "1".equals(State.text(cur, "cashType"))) {
                return fail("不支持的币种");
            }
            if (u.ethAddress.isEmpty()) {
                return fail("请先绑定账号地址");
            }
            if (q.num("cashAmount") < 0.01) {
                return fail("单次充值不能少于0.01");
            }
            State.Recharge c = recharge(u, State.text(cur, "englishName"), q.str("cashAmount"), "1");
            c.address = u.ethAddress;
            return ok("提交成功，等待区块确认", "");
        });
        r.put("/account/uAddressBind", q -> {
            State.User u = q.user();
            if (u == null) {
                return noUser();
            }
            if (!q.str("address").trim().matches("^0x[0-9a-fA-F]{40}$")) {
                return fail("地址格式不正确");
            }
            u.ethAddress = q.str("address").trim();
            return ok("绑定成功", "");
        });
        r.put("/mall/signHome", q -> {
            State.User u = q.user();
            if (u == null) {
                return noUser();
            }
            JsonObject lottery = S.obj("lottery");
            List<String> rules = new ArrayList<>();
            for (JsonElement e : S.obj("sign").getAsJsonArray("rules")) {
                rules.add(e.getAsString());
            }
            return ok(bean(BackSignHomeBean.class, "isSign", u.signDays.contains(State.today()) ? "1" : "2", "sumSign", u.signDays.size(),
                    "continuousSign", streak(u), "signRule", rules, "url", State.text(lottery, "url"), "lotteryNmber", paidLeft(u),
                    "ssAmount", lottery.get("cost"), "mfLotteryNmber", u.freeDraws, "isAuthentic", u.isAuthentic));
        });
        r.put("/mall/sign", q -> {
            State.User u = q.user();
            if (u == null) {
                return noUser();
            }
            if (u.signDays.contains(State.today())) {
                return fail("今日已签到");
            }
            u.signDays.add(State.today());
            JsonObject sign = S.obj("sign");
            double reward = sign.get("reward").getAsDouble() + (streak(u) % 7 == 0 ? sign.get("weekBonus").getAsDouble() : 0);
            u.ssMoney = round2(u.ssMoney + reward);
            S.bill(u, 1, "签到奖励", "0", reward, "2");
            u.freeDraws += S.obj("lottery").get("freePerSign").getAsInt();
            return ok("签到成功", bean(BackBalanceInquiryBean.class, "ssMoney", reward, "balance", u.balance, "percentage", S.coinPrice()));
        });
        r.put("/mall/lotteryDraw", Wallet::draw);
        r.put("/user/jackpot", q -> {
            State.User u = q.user();
            if (u == null) {
                return noUser();
            }
            for (State.Win w : S.wins) {
                if (w.userId.equals(u.id) && !w.shown) {
                    w.shown = true;
                    return ok("恭喜中奖", bean(BackJackPotDataBean.class, "prize", "1", "image", w.image));
                }
            }
            return ok("暂无中奖", bean(BackJackPotDataBean.class, "prize", "0"));
        });
        r.put("/user/winningRecord", q -> {
            State.User u = q.user();
            if (u == null) {
                return noUser();
            }
            List<Object> list = new ArrayList<>();
            for (State.Win w : S.wins) {
                if (w.userId.equals(u.id)) {
                    list.add(m("prizeName", w.prize, "winTime", w.createTime));
                }
            }
            return ok(bean(BackWinningRecordBean.class, "list", list));
        });
    }

    // ---------------------------------------------------------------- coupons

    /** "1" always valid, "2" valid now, "3" expired, "4" not yet begun. */
    static String longTime(State.Coupon c) {
        if ("1".equals(c.longTime)) {
            return "1";
        }
        String today = State.today();
        return today.compareTo(c.beginTime) < 0 ? "4" : today.compareTo(c.endTime) > 0 ? "3" : "2";
    }

    /** The user's coupon with this id when it can be used now, else null. */
    static State.Coupon coupon(State.User u, String id) {
        for (State.Coupon c : S.coupons) {
            if (c.id.equals(id) && c.userId.equals(u.id) && "2".equals(c.isUse) && ("1".equals(longTime(c)) || "2".equals(longTime(c)))) {
                return c;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- payments

    private static State.Recharge recharge(State.User u, String kind, String amount, String state) {
        State.Recharge c = new State.Recharge();
        c.code = "CZ" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + S.next();
        c.userId = u.id;
        c.kind = kind;
        c.amount = amount;
        c.state = state;
        c.createTime = Backend.now();
        S.recharges.add(0, c);
        return c;
    }

    /**
     * What an Alipay order string or a WeChat PayReq needs for an unpaid order or a recharge. The
     * payment itself never completes here, so nothing changes.
     */
    private static Backend.Ans gateway(Backend.Req q, boolean wechat) throws Exception {
        String code = q.str("outTradeNo");
        double amount = -1;
        String subject = q.str("body").isEmpty() ? "订单支付" : q.str("body");
        State.Order o = S.order(code);
        if (o != null) {
            if (!"1".equals(o.state)) {
                return fail("订单已支付或已取消").plain();
            }
            amount = o.amount;
        }
        for (State.Recharge c : S.recharges) {
            if (c.code.equals(code) && "RMB".equals(c.kind) && "1".equals(c.state)) {
                amount = State.parse(c.amount);
                subject = "平台充值";
            }
        }
        if (amount < 0) {
            return fail("订单不存在").plain();
        }
        double given = State.parse(q.str("totalFee")) / (wechat ? 100 : 1);
        if (Math.abs(given - amount) > 0.011) {
            return fail("支付金额与订单金额不符").plain();
        }
        String nonce = Long.toHexString(Backend.RANDOM.nextLong());
        JsonObject pay = S.obj("pay");
        if (wechat) {
            // WeChat Pay's PayReq needs a prepayid issued by WeChat's unified order API and a sign
            // computed over the request fields with the merchant key; here the prepayid is built
            // locally from the clock and the order code, and sign is only the upper-case hex of
            // nonce.hashCode() * 31 + code.hashCode(), so it is not a WeChat Pay signature.
            return ok("成功", m("appid", State.text(pay, "wechatAppId"), "partnerid", State.text(pay, "wechatPartnerId"),
                    "prepayid", "wx" + System.currentTimeMillis() + code, "noncestr", nonce,
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", Long.toHexString(nonce.hashCode() * 31L + code.hashCode()).toUpperCase(Locale.ROOT))).plain();
        }
        String biz = "{\"out_trade_no\":\"" + code + "\",\"total_amount\":\"" + money(amount) + "\",\"subject\":\"" + subject
                + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
        // Alipay's app-payment order string carries, in its sign field, an RSA2 signature over the
        // other parameters; this one puts the random hex nonce there with no signing, so the
        // string has Alipay's shape but no real signature.
        String orderString = "app_id=" + State.text(pay, "alipayAppId") + "&biz_content=" + URLEncoder.encode(biz, "UTF-8")
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + URLEncoder.encode(Backend.now(), "UTF-8")
                + "&version=1.0&sign=" + nonce;
        return ok("成功", m("orderString", orderString)).plain();
    }

    /** A gateway refund: only an order paid that way could be refunded; unpaid ones need none. */
    private static Backend.Ans refund(Backend.Req q, String payType) {
        State.Order o = S.order(q.str("outTradeNo"));
        if (o == null) {
            return new Backend.Ans("0001", "订单不存在", m("refundResult", "FAIL")).plain();
        }
        if (!"7".equals(o.state)) {
            return new Backend.Ans("0001", "订单未取消，不能退款", m("refundResult", "FAIL")).plain();
        }
        if (o.payTime.isEmpty()) {
            return ok("订单未支付，无需退款", m("refundResult", "SUCCESS")).plain();
        }
        if (!payType.equals(o.payType)) {
            return new Backend.Ans("0001", "订单不是通过该方式支付的", m("refundResult", "FAIL")).plain();
        }
        if (!o.refunded) {
            Orders.refundNow(o);
        }
        return ok("退款成功", m("refundResult", "SUCCESS")).plain();
    }

    // ---------------------------------------------------------------- coins and withdrawals

    private static Backend.Ans coins(Backend.Req q) {
        State.User u = q.user();
        if (u == null) {
            return noUser();
        }
        if (u.isAuthentic != 4) {
            return fail("请先完成实名认证");
        }
        double count = q.num("ssTurnoverCount");
        if (count <= 0) {
            return fail("飕飕币数量不能为0");
        }
        if (count > u.ssMoney) {
            return fail("飕飕币不足");
        }
        if (q.integer("turnoverType", 1) == 1) {
            State.User to = S.byPhone(q.str("phone").trim());
            if (to == null) {
                return fail("该手机号尚未注册");
            }
            if (to == u) {
                return fail("不能转让给自己");
            }
            u.ssMoney = round2(u.ssMoney - count);
            to.ssMoney = round2(to.ssMoney + count);
            to.award += count;
            S.bill(u, 1, "转让给" + State.mask(to.phone), "1", count, "2");
            S.bill(to, 1, "来自" + State.mask(u.phone) + "的转让", "0", count, "2");
            S.message(to.id, "3", "飕飕币到账", State.mask(u.phone) + "向您转让了" + State.plain(count) + "个飕飕币。", null);
            return ok("转让成功", "");
        }
        double yuan = round2(count * S.coinPrice());
        u.ssMoney = round2(u.ssMoney - count);
        u.balance = round2(u.balance + yuan);
        S.bill(u, 1, "提现到余额", "1", count, "2");
        S.bill(u, 2, "飕飕币提现", "0", yuan, "2");
        return ok("提现成功，￥" + money(yuan) + "已转入余额", "");
    }

    /** A withdrawal to Alipay/WeChat from coins ("1") or sales money ("3"); it waits for review. */
    private static Backend.Ans withdraw(Backend.Req q) {
        State.User u = S.users.get(q.field("userId"));
        if (u == null) {
            return noUser().plain();
        }
        double amount = State.parse(q.field("money"));
        String type = q.field("withdrawType");
        String method = q.field("withdrawMethod");
        if (amount <= 0) {
            return fail("提现金额不能为0").plain();
        }
        if (!"1".equals(method) && !"2".equals(method)) {
            return fail("请选择提现方式").plain();
        }
        if (q.field("withdrawName").trim().isEmpty() || q.field("withdrawCode").trim().isEmpty()) {
            return fail("请填写收款人姓名和账号").plain();
        }
        State.Upload code = q.files.get("withdrawUrl");
        String url = code != null ? S.store(code) : q.field("withdrawUrl2");
        if (url.isEmpty()) {
            return fail("请上传收款码").plain();
        }
        if ("1".equals(type)) {
            if (amount > u.ssMoney) {
                return fail("飕飕币不足").plain();
            }
            if (amount < S.obj("wallet").get("minimumAmount").getAsDouble()) {
                return fail("最小提现额度为" + State.plain(S.obj("wallet").get("minimumAmount").getAsDouble()) + "个飕飕币").plain();
            }
            u.ssMoney = round2(u.ssMoney - amount);
            S.bill(u, 1, "提现到" + ("1".equals(method) ? "支付宝" : "微信"), "1", amount, "1");
        } else if ("3".equals(type)) {
            if (amount > u.saleMoney) {
                return fail("销售金额不足").plain();
            }
            u.saleMoney = round2(u.saleMoney - amount);
            S.bill(u, 3, "销售金额提现", "1", amount, "1");
        } else {
            return fail("提现类型有误").plain();
        }
        u.accounts.put(method, new String[]{q.field("withdrawName").trim(), q.field("withdrawCode").trim(), url});
        S.withdrawals.add(State.record("userId", u.id, "type", type, "method", method, "money", State.plain(amount),
                "name", q.field("withdrawName"), "code", q.field("withdrawCode"), "url", url, "state", "1", "time", Backend.now()));
        S.message(u.id, "3", "提现申请", "您的提现申请已提交，我们将在审核后打款。", null);
        return ok("提交成功，等待审核", "").plain();
    }

    // ---------------------------------------------------------------- sign-in and lottery

    private static int streak(State.User u) {
        long day = System.currentTimeMillis();
        if (!u.signDays.contains(State.day(day))) {
            day -= 86400000L;
        }
        int n = 0;
        while (u.signDays.contains(State.day(day))) {
            n++;
            day -= 86400000L;
        }
        return n;
    }

    private static int paidLeft(State.User u) {
        return Math.max(0, S.obj("lottery").get("paidPerDay").getAsInt() - u.paidDraws.getOrDefault(State.today(), 0));
    }

    private static JsonObject currency(String kind) {
        for (JsonElement e : S.arr("currencies")) {
            if (State.text(e.getAsJsonObject(), "cashKind").equals(kind)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** One draw from the lottery page: type 1 free, type 2 paid with coins. */
    private static Backend.Ans draw(Backend.Req q) {
        State.User u = q.user();
        if (u == null) {
            return noUser();
        }
        JsonObject lottery = S.obj("lottery");
        String type = q.str("type").isEmpty() ? q.field("type") : q.str("type");
        if ("2".equals(type)) {
            double cost = lottery.get("cost").getAsDouble();
            if (paidLeft(u) <= 0) {
                return fail("今日抽奖次数已用完");
            }
            if (u.ssMoney < cost) {
                return fail("飕飕币不足");
            }
            u.ssMoney = round2(u.ssMoney - cost);
            S.bill(u, 1, "抽奖", "1", cost, "2");
            u.paidDraws.merge(State.today(), 1, Integer::sum);
        } else {
            if (u.freeDraws <= 0) {
                return fail("已没有免费抽奖次数");
            }
            u.freeDraws--;
        }
        int total = 0;
        for (JsonElement e : lottery.getAsJsonArray("prizes")) {
            total += e.getAsJsonObject().get("weight").getAsInt();
        }
        int roll = Backend.RANDOM.nextInt(total);
        JsonObject prize = null;
        for (JsonElement e : lottery.getAsJsonArray("prizes")) {
            prize = e.getAsJsonObject();
            roll -= prize.get("weight").getAsInt();
            if (roll < 0) {
                break;
            }
        }
        String name = State.text(prize, "name");
        int points = prize.get("pointTicket").getAsInt();
        double coins = prize.get("ssMoney").getAsDouble();
        if (points > 0) {
            S.ticket(u, points, "抽奖获得" + name);
        }
        if (coins > 0) {
            u.ssMoney = round2(u.ssMoney + coins);
            S.bill(u, 1, "抽奖奖励", "0", coins, "2");
        }
        if (points > 0 || coins > 0) {
            State.Win w = new State.Win();
            w.id = S.next();
            w.userId = u.id;
            w.prize = name;
            w.image = State.text(prize, "image");
            w.createTime = Backend.now();
            S.wins.add(0, w);
        }
        return ok(points > 0 || coins > 0 ? "恭喜获得" + name : name, m("prizeName", name, "image", State.text(prize, "image")));
    }

    /** The QR code image of a currency's recharge address (its currencyQRcode path) as a PNG, else null. */
    static byte[] qrImage(String path) throws Exception {
        synchronized (Backend.class) {
            for (JsonElement e : S.arr("currencies")) {
                JsonObject c = e.getAsJsonObject();
                if (!path.equals(java.net.URI.create(State.text(c, "currencyQRcode")).getPath())) {
                    continue;
                }
                BitMatrix m = new MultiFormatWriter().encode(State.text(c, "firmCashAddress"), BarcodeFormat.QR_CODE, 240, 240);
                BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < m.getHeight(); y++) {
                    for (int x = 0; x < m.getWidth(); x++) {
                        img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                return out.toByteArray();
            }
            return null;
        }
    }

    /** The plain web pages on the fixed hosts (activities, banners, the lottery). */
    static String html(String path) {
        String file = path.substring(path.lastIndexOf('/') + 1);
        synchronized (Backend.class) {
            JsonObject lottery = S.obj("lottery");
            if (file.equals(State.text(lottery, "url"))) {
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>幸运抽奖</title></head><body>"
                        + "<h3>幸运抽奖</h3><p id=\"r\">点击页面开始抽奖</p><script>"
                        + "function javacalljswithargs(a){var p=a.split(',');var x=new XMLHttpRequest();"
                        + "x.open('POST','/mall/lotteryDraw',true);x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
                        + "x.onload=function(){var o=JSON.parse(decodeURIComponent(x.responseText));"
                        + "document.getElementById('r').innerText=o.code=='0000'?o.data.prizeName:o.msg;};"
                        + "x.send('params='+encodeURIComponent(JSON.stringify({userId:p[0],type:p[1]})));}"
                        + "</script></body></html>";
            }
            JsonObject pages = S.obj("pages");
            JsonObject p = pages.has(file) ? pages.getAsJsonObject(file) : null;
            String title = p == null ? file : State.text(p, "title");
            String body = p == null ? "" : State.text(p, "body");
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                    + "</h3><p>" + body + "</p></body></html>";
        }
    }
}
