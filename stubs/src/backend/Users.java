// Stand-in for the app's backend server, which can't be had: accounts (SMS codes, login, register,
// passwords), profiles and certifications, messages, invitations, feedback, invoices, and the
// app's content (cities, start page, banners, activities, agreement, version).
package backend;

import com.garrono.tusousou.bean.BackAgreeBean;
import com.garrono.tusousou.bean.BackAllActivitysBean;
import com.garrono.tusousou.bean.BackCityListBean;
import com.garrono.tusousou.bean.BackHomeBean;
import com.garrono.tusousou.bean.BackInformationBean;
import com.garrono.tusousou.bean.BackInvitingListBean;
import com.garrono.tusousou.bean.BackIsAuthenticationBean;
import com.garrono.tusousou.bean.BackLoginBean;
import com.garrono.tusousou.bean.BackMessageListBean;
import com.garrono.tusousou.bean.BackRealnameAuthenticationBean;
import com.garrono.tusousou.bean.BackWebViewBean;
import com.garrono.tusousou.bean.BackWelcomeBean;
import com.garrono.tusousou.bean.GetHomeViewPagerBean;
import com.garrono.tusousou.bean.GoUserIdBean;
import com.garrono.tusousou.bean.MessageList;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static backend.Backend.S;
import static backend.Backend.bean;
import static backend.Backend.fail;
import static backend.Backend.m;
import static backend.Backend.noUser;
import static backend.Backend.ok;
import static backend.Backend.page;

final class Users {

    private static final String PHONE = "^1\\d{10}$";
    private static final String PASSWORD = "^[a-zA-Z0-9]{6,16}$";
    private static final String PHOTO_HOST = "http://www.app-host.example";

    private Users() {
    }

    static void register(Map<String, Backend.Handler> r) {
        r.put("/user/sendCode", Users::sendCode);
        r.put("/user/logined", Users::login);
        r.put("/user/register", Users::register);
        r.put("/user/setPassword", Users::setPassword);
        r.put("/user/verifyPayPassword", Users::verifyPayPassword);
        r.put("/user/singleLogin", q -> {
            Backend.Ans gone = session(q);
            return gone != null ? gone : q.user() == null ? noUser() : ok("登录有效", "");
        });
        r.put("/user/Home", Users::home);
        r.put("/user/findUserInfo2", Users::info);
        r.put("/user/approve", q -> {
            State.User u = q.user();
            return u == null ? noUser() : ok(bean(BackIsAuthenticationBean.class, "isAuthentic", u.isAuthentic,
                    "firmAuthentic", u.firmAuthentic, "attestation", u.attestation));
        });
        r.put("/user/selAufrequency", q -> {
            State.User u = q.user();
            return u == null ? noUser() : ok(bean(BackRealnameAuthenticationBean.class, "remainder", u.remainder));
        });
        r.put("/AliYun/RPBasic", q -> {
            String ticket = UUID.randomUUID().toString().replace("-", "");
            S.rpTickets.add(ticket);
            return ok(m("token", "rp" + Long.toHexString(Backend.RANDOM.nextLong()), "ticketId", ticket));
        });
        r.put("/user/realNameAuthentication", Users::realName);
        r.put("/user/authenticationInformation", q -> {
            State.User u = q.user();
            if (u == null) {
                return noUser();
            }
            if (u.isAuthentic != 4 || u.realName.isEmpty()) {
                return fail("尚未完成实名认证");
            }
            return ok(bean(BackRealnameAuthenticationBean.class, "name", u.realName, "identificationNumber", u.idNumber,
                    "remainder", u.remainder));
        });
        r.put("/user/realAuthentication", Users::firm);
        r.put("/distribution/attestation2", Users::courier);
        r.put("/user/updateUserInfoApp", Users::updateInfo);
        r.put("/user/feedback", q -> {
            State.User u = q.user();
            if (u == null) {
                return noUser();
            }
            if (q.str("content").trim().isEmpty()) {
                return fail("请填写您的意见或建议");
            }
            S.feedback.add(State.record("userId", u.id, "content", q.str("content"), "time", Backend.now()));
            return ok("感谢您的宝贵意见。", "");
        });
        r.put("/user/messageList", Users::messages);
        r.put("/user/messageDetail", q -> {
            for (State.Message msg : S.messages) {
                if (msg.id.equals(q.str("mssId"))) {
                    return ok(message(msg));
                }
            }
            return fail("消息不存在");
        });
        r.put("/user/invitationList", q -> {
            State.User u = q.user();
            if (u == null) {
                return noUser();
            }
            List<Object> list = new ArrayList<>();
            for (State.User f : S.users.values()) {
                if (f.invitedBy.equals(u.id)) {
                    list.add(0, m("user", m("name", f.name), "phone", f.phone, "createDate", f.createTime));
                }
            }
            return ok(page(BackInvitingListBean.class, "invitingList", list, q));
        });
        r.put("/user/nvoice", Users::invoice);
        r.put("/user/openCity", q -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : S.arr("cities")) {
                list.add(m("cityIdName", e.getAsString()));
            }
            return ok(bean(BackCityListBean.class, "cityList", list));
        });
        r.put("/about/agreement", q -> ok(bean(BackAgreeBean.class, "context", S.data.get("agreement").getAsString())));
        r.put("/set/startPage", q -> {
            JsonObject s = S.obj("startPage");
            return ok(bean(BackWelcomeBean.class, "image", State.text(s, "image"), "url", State.text(s, "url"), "isOpen", State.text(s, "isOpen")));
        });
        r.put("/checkversion", q -> {
            JsonObject s = S.obj("startPage");
            return "1".equals(State.text(s, "isOpen")) && !State.text(s, "image").isEmpty() ? ok("显示启动页", "") : fail("没有启动页");
        });
        r.put("/set/activePage", q -> ok(bean(BackAllActivitysBean.class, "list", S.arr("activities"))));
        r.put("/store/homeweb", q -> ok(bean(GetHomeViewPagerBean.class, "carousels", S.arr("banners"))));
        r.put("/versionMonitor", q -> {
            JsonObject v = S.obj("version");
            if (q.integer("versionId", 0) < v.get("code").getAsInt()) {
                return ok("发现新版本" + State.text(v, "name"), bean(BackWebViewBean.class, "url", State.text(v, "url"), "versionType", State.text(v, "versionType")));
            }
            return ok("当前已是最新版本", bean(BackWebViewBean.class));
        });
    }

    // ---------------------------------------------------------------- accounts

    private static Backend.Ans sendCode(Backend.Req q) {
        String phone = q.str("phoneNum").trim();
        if (!phone.matches(PHONE)) {
            return fail("手机号格式不正确");
        }
        State.Sms sms = new State.Sms();
        sms.code = String.format("%06d", Backend.RANDOM.nextInt(1000000));
        sms.time = System.currentTimeMillis();
        S.sms.put(phone, sms);
        System.out.println("[sms] " + phone + " " + sms.code);
        System.setProperty(Backend.SMS + phone, sms.code);
        return ok("验证码已发送", "");
    }

    private static Backend.Ans login(Backend.Req q) {
        String phone = q.str("loginName").trim();
        String openId = q.str("openID").trim();
        State.User u;
        switch (q.integer("loginMethod", 0)) {
            case 1:
                if (!phone.matches(PHONE)) {
                    return fail("手机号格式不正确");
                }
                if (!S.codeOk(phone, q.str("authCode"))) {
                    return fail("验证码错误或已失效");
                }
                u = S.byPhone(phone);
                if (u == null) {
                    u = S.newUser(phone, "", "");
                    S.welcome(u);
                }
                break;
            case 2:
                u = S.byPhone(phone);
                if (u == null) {
                    return fail("该手机号尚未注册");
                }
                if (u.password.isEmpty() || !u.password.equals(q.str("passWord"))) {
                    return fail("手机号或密码错误");
                }
                break;
            case 3:
                if (openId.isEmpty()) {
                    return fail("QQ授权失败");
                }
                u = null;
                for (State.User x : S.users.values()) {
                    if (x.openId.equals(openId)) {
                        u = x;
                    }
                }
                if (u == null && phone.isEmpty()) {
                    return fail("8000", "该QQ账号尚未绑定手机号，请先绑定");
                } else if (u == null) {
                    if (!S.codeOk(phone, q.str("authCode"))) {
                        return fail("验证码错误或已失效");
                    }
                    u = S.byPhone(phone);
                    if (u == null) {
                        u = S.newUser(phone, "", "");
                        S.welcome(u);
                    }
                    u.openId = openId;
                }
                break;
            default:
                return fail("不支持的登录方式");
        }
        u.accessToken = UUID.randomUUID().toString().replace("-", "");
        return ok("登录成功", loginBean(u));
    }

    private static BackLoginBean loginBean(State.User u) {
        return bean(BackLoginBean.class, "userId", u.id, "invitationCode", u.invitationCode,
                "isPayPassWord", u.payPassword.isEmpty() ? 2 : 1, "userPhone", u.phone, "accessToken", u.accessToken,
                "password", digest(u.password));
    }

    private static String digest(String s) {
        if (s.isEmpty()) {
            return "";
        }
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
        } catch (Exception e) {
            return "";
        }
    }

    private static Backend.Ans register(Backend.Req q) {
        String phone = q.str("phone").trim();
        if (!phone.matches(PHONE)) {
            return fail("手机号格式不正确");
        }
        if (S.byPhone(phone) != null) {
            return fail("该手机号已注册，请直接登录");
        }
        if (!q.str("passWord").matches(PASSWORD)) {
            return fail("密码格式不正确");
        }
        String invite = q.str("invitationCode").trim();
        String inviter = "";
        if (!invite.isEmpty()) {
            for (State.User x : S.users.values()) {
                if (x.invitationCode.equalsIgnoreCase(invite)) {
                    inviter = x.id;
                }
            }
            if (inviter.isEmpty()) {
                return fail("邀请码不存在");
            }
        }
        if (!S.codeOk(phone, q.str("authCode"))) {
            return fail("验证码错误或已失效");
        }
        State.User u = S.newUser(phone, q.str("passWord"), inviter);
        S.welcome(u);
        return ok("注册成功", bean(GoUserIdBean.class, "userId", u.id));
    }

    /** "1000" when the account has logged in elsewhere since (another accessToken), else null. */
    static Backend.Ans session(Backend.Req q) {
        String id = q.str("userId").isEmpty() ? q.field("userId") : q.str("userId");
        String token = q.field("accessToken").isEmpty() ? q.str("accessToken") : q.field("accessToken");
        if (id.isEmpty()) {
            return null;
        }
        State.User u = S.users.get(id);
        if (u == null || (!token.isEmpty() && !token.equals(u.accessToken))) {
            return fail("1000", "您的账号在其它地方登录，注意账号安全，请重新登录。");
        }
        return null;
    }

    private static Backend.Ans setPassword(Backend.Req q) {
        Backend.Ans gone = session(q);
        if (gone != null) {
            return gone;
        }
        State.User u = q.user();
        if (u == null) {
            return noUser();
        }
        boolean pay = q.integer("passwordType", 1) == 2;
        String pw = q.str("newPassword");
        if (pay ? !pw.matches("^\\d{6}$") : !pw.matches(PASSWORD)) {
            return fail("密码格式不正确");
        }
        if (!S.codeOk(u.phone, q.str("authCode"))) {
            return fail("验证码错误或已失效");
        }
        if (pay) {
            u.payPassword = pw;
        } else {
            u.password = pw;
        }
        S.message(u.id, "3", "账号安全", (pay ? "您的支付密码" : "您的登录密码") + "已于" + Backend.now() + "重置。", null);
        return ok("修改密码成功", bean(BackLoginBean.class, "userId", u.id, "userPhone", u.phone, "password", digest(u.password),
                "isPayPassWord", u.payPassword.isEmpty() ? 2 : 1, "invitationCode", u.invitationCode, "accessToken", u.accessToken));
    }

    private static Backend.Ans verifyPayPassword(Backend.Req q) {
        State.User u = q.user();
        if (u == null) {
            return noUser();
        }
        if (u.payPassword.isEmpty()) {
            return fail("请先设置支付密码");
        }
        return u.payPassword.equals(q.str("payPassword")) ? ok("验证成功", "") : fail("支付密码错误，请重新输入");
    }

    // ---------------------------------------------------------------- profile

    private static Backend.Ans home(Backend.Req q) {
        Backend.Ans gone = session(q);
        if (gone != null) {
            return gone;
        }
        boolean open = false;
        for (JsonElement e : S.arr("cities")) {
            open |= e.getAsString().equals(q.str("cityName"));
        }
        State.User u = q.user();
        if (u == null) {
            return ok(bean(BackHomeBean.class, "isOpen", open ? 1 : 0, "percentage", S.coinPrice(), "isNotPay", "2"));
        }
        String award = u.award > 0 ? State.plain(u.award) : "";
        u.award = 0;
        return ok(bean(BackHomeBean.class, "userName", u.name, "phone", u.phone, "userType", "1", "isOpen", open ? 1 : 0,
                "percentage", S.coinPrice(), "bySsMoney", award, "isNotPay", S.hasUnpaid(u) ? "1" : "2",
                "isFirmAdit", u.firmAuthentic, "isRealAuthentication", u.isAuthentic));
    }

    private static Backend.Ans info(Backend.Req q) {
        State.User u = q.user();
        if (u == null) {
            return noUser();
        }
        int coupons = 0;
        for (State.Coupon c : S.coupons) {
            if (c.userId.equals(u.id) && "2".equals(c.isUse) && !"3".equals(Wallet.longTime(c))) {
                coupons++;
            }
        }
        return ok(bean(BackInformationBean.class, "photo", u.photo.isEmpty() ? "" : PHOTO_HOST + u.photo, "name", u.name,
                "mobile", u.phone, "weChatName", u.weChatName, "isAuthentic", u.isAuthentic, "isPass", u.firmAuthentic,
                "largessRule", S.data.get("largessRule").getAsString(), "vip", u.vip, "couponSum", coupons));
    }

    private static Backend.Ans updateInfo(Backend.Req q) {
        State.User u = S.users.get(q.field("userId"));
        if (u == null) {
            return noUser().plain();
        }
        if (q.field("name").trim().isEmpty()) {
            return fail("请输入用户名").plain();
        }
        u.name = q.field("name").trim();
        State.Upload photo = q.files.get("photo");
        if (photo != null) {
            u.photo = S.store(photo);
        } else if (q.field("photo2").isEmpty()) {
            u.photo = "";
        }
        return ok("提交成功", "").plain();
    }

    // ---------------------------------------------------------------- certifications

    private static Backend.Ans realName(Backend.Req q) {
        State.User u = q.user();
        if (u == null) {
            return noUser();
        }
        if (u.isAuthentic == 4) {
            return fail("您已完成实名认证");
        }
        if (u.remainder <= 0) {
            return fail("此账号多次认证失败，不能再进行认证。");
        }
        if (!S.rpTickets.remove(q.str("ticketId"))) {
            return fail("认证信息已失效，请重新认证");
        }
        if ("1".equals(q.str("authenticationResults"))) {
            u.isAuthentic = 4;
            if (u.realName.isEmpty()) {
                // the ID card the check read: "name,ID number" of the setting tusousou.identity
                String[] card = System.getProperty("tusousou.identity", "王小兔,330106199203150027").split(",", 2);
                u.realName = !u.firm.getOrDefault("corporation", "").isEmpty() ? u.firm.get("corporation")
                        : u.courier.getOrDefault("realName", card[0]);
                u.idNumber = !u.firm.getOrDefault("idCard", "").isEmpty() ? u.firm.get("idCard") : u.courier.getOrDefault("idNumber", card[1]);
            }
            S.message(u.id, "3", "实名认证", "您的实名认证已通过。", null);
            return ok("实名认证成功", "");
        }
        u.remainder--;
        u.isAuthentic = 3;
        S.message(u.id, "3", "实名认证", "您的实名认证未通过，剩余认证次数" + u.remainder + "次。", null);
        return new Backend.Ans("1003", "实名认证未通过", bean(BackRealnameAuthenticationBean.class, "remainder", u.remainder));
    }

    /** The firm certification form (with its photos); it waits for the audit afterwards. */
    private static Backend.Ans firm(Backend.Req q) {
        State.User u = S.users.get(q.field("userId"));
        if (u == null) {
            return noUser().plain();
        }
        if (u.firmAuthentic == 2) {
            return fail("企业认证审核中，请勿重复提交").plain();
        }
        if (u.firmAuthentic == 4) {
            return fail("企业认证已通过").plain();
        }
        if (q.field("firmName").trim().isEmpty() || q.field("idCard").trim().isEmpty() || q.files.isEmpty()) {
            return fail("请补全企业认证资料").plain();
        }
        u.firm.clear();
        u.firm.putAll(q.form);
        for (Map.Entry<String, State.Upload> f : q.files.entrySet()) {
            u.firm.put(f.getKey(), S.store(f.getValue()));
        }
        if (!u.firm.containsKey("licensePic")) {
            u.firm.put("licensePic", u.firm.getOrDefault("photo", ""));
            u.firm.put("idCardPic1", u.firm.getOrDefault("photo2", ""));
        }
        u.firmAuthentic = 2;
        S.message(u.id, "3", "企业认证", "您的企业认证资料已提交，请等待审核。", null);
        return ok("提交成功，等待审核", "").plain();
    }

    /** The courier application; the app sends the phone, not the user id. */
    private static Backend.Ans courier(Backend.Req q) {
        State.User u = S.byPhone(q.field("mobile"));
        if (u == null) {
            return noUser().plain();
        }
        if (u.attestation == 2 || u.attestation == 4) {
            return fail(u.attestation == 2 ? "配送员认证审核中，请勿重复提交" : "配送员认证已通过").plain();
        }
        if (q.field("realName").trim().isEmpty() || q.files.size() < 2) {
            return fail("请补全配送员资料").plain();
        }
        u.courier.clear();
        u.courier.putAll(q.form);
        for (Map.Entry<String, State.Upload> f : q.files.entrySet()) {
            u.courier.put(f.getKey(), S.store(f.getValue()));
        }
        u.attestation = 2;
        S.message(u.id, "3", "配送员认证", "您的配送员申请已提交，请等待审核。", null);
        return ok("提交成功，等待审核", "").plain();
    }

    // ---------------------------------------------------------------- messages, invoices

    private static Backend.Ans messages(Backend.Req q) {
        State.User u = q.user();
        if (u == null) {
            return noUser();
        }
        List<Object> list = new ArrayList<>();
        for (State.Message msg : S.messages) {
            if (msg.type.equals(q.str("mssType")) && (msg.userId.equals(u.id) || msg.userId.isEmpty())) {
                list.add(message(msg));
            }
        }
        return ok(page(BackMessageListBean.class, "messageList", list, q));
    }

    private static MessageList message(State.Message msg) {
        State.Order o = msg.orderId == null ? null : S.order(msg.orderId);
        return bean(MessageList.class, "id", msg.id, "title", msg.title, "context", msg.context, "pushTime", msg.pushTime,
                "orderId", msg.orderId, "orderState", o == null ? null : o.state);
    }

    private static Backend.Ans invoice(Backend.Req q) {
        State.User u = q.user();
        if (u == null) {
            return noUser();
        }
        if (q.str("title").trim().isEmpty()) {
            return fail("请填写发票抬头");
        }
        if (q.integer("invoiceType", 1) == 1 && q.str("email").trim().isEmpty()) {
            return fail("请填写邮箱地址");
        }
        List<State.Order> picked = new ArrayList<>();
        if (q.p.has("orderIdList") && q.p.get("orderIdList").isJsonArray()) {
            for (JsonElement e : q.p.getAsJsonArray("orderIdList")) {
                State.Order o = S.order(State.text(e.getAsJsonObject(), "orderId"));
                if (o == null || !o.userId.equals(u.id) || !"6".equals(o.state)) {
                    return fail("当前订单不能开发票");
                }
                if (o.invoiced) {
                    return fail("该订单已开具发票");
                }
                picked.add(o);
            }
        }
        if (picked.isEmpty()) {
            return fail("请选择可开发票金额");
        }
        for (State.Order o : picked) {
            o.invoiced = true;
        }
        Map<String, String> record = new java.util.LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : q.p.entrySet()) {
            record.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        }
        S.invoices.add(record);
        S.message(u.id, "3", "发票申请", "您的发票申请（" + q.str("title") + "，￥" + q.str("amoun") + "）已提交，我们将尽快为您开具。", null);
        return ok("发票申请已提交", "");
    }
}
