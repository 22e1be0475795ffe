/* Part of the stub server (see StubServer): users, log-in, SMS, pictures, messages, the UnionPay
 * stand-in pages, the info pages and the update service's stand-in. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;
import stubserver.StubServer.User;

public class CoreApi implements Api {
    /** The name WebActivity gives ToWebObject with addJavascriptInterface. */
    static final String BRIDGE = "android";
    static final String[] BANKS = {"中国工商银行", "中国建设银行", "中国农业银行", "中国银行", "招商银行", "交通银行"};

    /** SMS codes sent, by phone (the gateway's stand-in "delivers" them to System.out). */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** The update service's build: {shortcut, appKey, appBuildVersion, appVersion, appName}. */
    public JSONObject app = new JSONObject();
    public JSONArray pictures = new JSONArray(), messages = new JSONArray();
    public String commission = "0.0003";
    private final SecureRandom random = new SecureRandom();
    private StubServer s;

    public void register(StubServer s) throws Exception {
        this.s = s;
        JSONObject seed = s.seedFile("seed-core.json");
        commission = seed.optString("commission", commission);
        if (seed.has("app")) app = seed.getJSONObject("app");
        if (seed.has("pictures")) pictures = seed.getJSONArray("pictures");
        if (seed.has("messages")) messages = seed.getJSONArray("messages");
        Map<String, StubServer.Action> a = s.actions;

        a.put("login.do", r -> {
            User u = s.userByPhone(r.p("phone"));
            if (u == null) return StubServer.reply("0002", "该号码未注册", "");
            if (!u.pwd.equalsIgnoreCase(r.p("pwd"))) return StubServer.reply("0001", "密码错误", "");
            s.sessions.put(r.sessionId, u.id);
            return StubServer.ok(u.toJson());
        });
        a.put("isRegister.do", r -> StubServer.ok(String.valueOf(s.userByPhone(r.p("phone")) != null)));
        a.put("sendSMS.do", r -> {
            if (s.userByPhone(r.p("phone")) != null) return StubServer.fail("该号码已注册");
            return sendCode(r.p("phone"));
        });
        a.put("sendSMSByType.do", r -> {
            if (s.userByPhone(r.p("phone")) == null) return StubServer.fail("该号码未注册");
            return sendCode(r.p("phone"));
        });
        a.put("register.do", r -> {
            String phone = r.p("phone");
            if (s.userByPhone(phone) != null) return StubServer.fail("该号码已注册");
            if (!codeOk(phone, r.p("yzm"))) return StubServer.fail("验证码错误");
            if (r.p("pwd").isEmpty()) return StubServer.fail("密码不能为空");
            User u = s.addUser(phone, r.p("pwd"));
            User inviter = s.userByPhone(r.p("invited_code"));
            if (inviter == null) inviter = s.user(r.p("invited_code"));
            if (inviter != null) u.invitedBy = inviter.id;
            int points = r.p("integral").matches("\\d{1,6}") ? Integer.parseInt(r.p("integral")) : 0;
            if (points > 0) s.maybMove(u, points, "注册赠送");
            return StubServer.reply("0000", "注册成功", u.id);
        });
        a.put("resetPwd.do", r -> {
            User u = s.userByPhone(r.p("phone"));
            if (u == null) return StubServer.fail("该号码未注册");
            if (!codeOk(r.p("phone"), r.p("yzm"))) return StubServer.fail("验证码错误");
            if (r.p("pwd").isEmpty()) return StubServer.fail("密码不能为空");
            u.pwd = r.p("pwd");
            return StubServer.reply("0000", "密码修改成功", "");
        });
        a.put("insertGesturePassword.do", r -> {
            User u = s.requestUser(r);
            if (u == null) return StubServer.reply("9999", "用户不存在", "false");
            u.gesture = r.p("pwds");
            return StubServer.ok("true");
        });
        a.put("rateOfCommission.do", r -> StubServer.reply(commission, "操作成功", ""));
        a.put("selectPictureLogs.do", r -> StubServer.ok(pictures));
        a.put("selectActivitysContent.do", r -> StubServer.ok(messages));
        a.put("inityinlian.do", r -> {
            User u = s.user(r.p("userid"));
            if (u == null) return StubServer.reply("9999", "请先登录", "");
            if (u.cardId.isEmpty()) return StubServer.reply("0001", "未开通点金棒", "");
            return StubServer.ok(u.cardId);
        });
        a.put("getbankcards.do", r -> {
            User u = s.requestUser(r);
            if (u == null) return StubServer.reply("9999", "请先登录", "");
            if (u.cardId.isEmpty() || u.bankCard.isEmpty()) return StubServer.reply("0001", "暂无银行卡信息", "");
            JSONObject c = new JSONObject();
            c.put("bankcardno", u.bankCard); c.put("bankname", u.bankName);
            return StubServer.ok(c);
        });
        a.put("checkAlipay.do", r -> {
            User u = s.requestUser(r);
            if (u == null) return StubServer.reply("9999", "请先登录", "");
            if (u.alipay.isEmpty()) return StubServer.reply("0001", "未绑定支付宝", "");
            return StubServer.ok(new JSONArray().put(new JSONObject().put("alipay", u.alipay)));
        });
        StubServer.Action setAlipay = r -> {
            User u = s.requestUser(r);
            if (u == null) return StubServer.reply("9999", "请先登录", "");
            if (r.p("alipay").trim().isEmpty()) return StubServer.fail("支付宝账号不能为空");
            u.alipay = r.p("alipay").trim();
            return StubServer.ok(u.alipay);
        };
        a.put("insertAlipay.do", setAlipay);
        a.put("updatealipay.do", setAlipay);
        a.put("selectNikeName.do", r -> {
            User u = s.requestUser(r);
            if (u == null) return StubServer.reply("9999", "请先登录", "");
            return StubServer.ok(new JSONObject().put("nickname", u.nickname).put("empirical", String.valueOf(u.experience)));
        });
        a.put("insertNikeName.do", r -> {
            User u = s.requestUser(r);
            String n = r.p("nikename").trim();
            if (u == null) return StubServer.reply("9999", "请先登录", "请先登录");
            if (n.isEmpty() || n.length() > 4) return StubServer.reply("0001", "昵称为1-4个字符", "昵称为1-4个字符");
            for (User o : s.users.values()) {
                if (o != u && o.nickname.equals(n)) return StubServer.reply("0002", "昵称已存在", "昵称已存在");
            }
            u.nickname = n;
            return StubServer.ok("修改成功");
        });
        a.put("selectyinlianuserblanceandforce.do", r -> {
            User u = s.userByCard(r.p("cardid"));
            if (u == null) return StubServer.reply("0001", "账户不存在", "");
            return StubServer.ok(new JSONObject().put("balance", f2(u.coins)).put("frozen", f2(u.frozenCoins)));
        });
        a.put("selectTransactionRecords.do", r -> {
            User u = s.userByCard(r.p("cardid"));
            if (u == null) return StubServer.reply("0001", "账户不存在", new JSONArray());
            int num = r.p("num").matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(r.p("num"))) : 1;
            JSONArray page = new JSONArray();
            for (int i = u.coinRecords.size() - 1 - (num - 1) * 10, n = 0; i >= 0 && n < 10; i--, n++) {
                page.put(u.coinRecords.get(i));
            }
            return StubServer.ok(page);
        });

        // the pictures the app downloads, under /MiniBank/images/
        File[] imgs = new File(s.dataDir, "images").listFiles();
        for (int i = 0; imgs != null && i < imgs.length; i++) {
            byte[] b = Files.readAllBytes(imgs[i].toPath());
            String type = imgs[i].getName().endsWith(".png") ? "image/png" : "image/jpeg";
            a.put("images/" + imgs[i].getName(), r -> new Reply(200, type, b));
        }

        // the update service's stand-in
        a.put("apiv1/app/getAppKeyByShortcut", r -> {
            if (!r.p("shortcut").equals(app.optString("shortcut"))) return service(1001, "应用不存在", null);
            return service(0, "", new JSONObject().put("appKey", app.optString("appKey")));
        });
        a.put("apiv1/app/view", r -> {
            if (!r.p("aKey").equals(app.optString("appKey"))) return service(1002, "应用不存在", null);
            return service(0, "", new JSONObject().put("appKey", app.optString("appKey"))
                    .put("appName", app.optString("appName")).put("appVersion", app.optString("appVersion"))
                    .put("appBuildVersion", String.valueOf(app.optInt("appBuildVersion"))));
        });
        // The install action only returns an HTML page naming the latest version and build, with
        // no package to download, whereas an update service's install link hands out the
        // installable package.
        a.put("apiv1/app/install", r -> page("安装" + app.optString("appName"),
                r.p("aKey").equals(app.optString("appKey"))
                        ? "<p>最新版本 " + esc(app.optString("appVersion")) + "（build " + app.optInt("appBuildVersion")
                          + "）。本环境不提供安装包下载。</p>"
                        : "<p>应用不存在</p>", ""));

        registerPages(a);
    }

    private Object sendCode(String phone) throws Exception {
        if (!phone.matches("1\\d{10}")) return StubServer.fail("请输入正确的手机号码");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[SMS] " + phone + " 验证码 " + code);
        return StubServer.reply("0000", "验证码已发送", "");
    }

    private boolean codeOk(String phone, String code) {
        boolean ok = !code.isEmpty() && code.equals(smsCodes.get(phone));
        if (ok) smsCodes.remove(phone);
        return ok;
    }

    static String f2(double d) { return String.format("%.2f", d); }

    static JSONObject service(int code, String message, JSONObject data) throws Exception {
        JSONObject o = new JSONObject().put("code", code).put("message", message);
        return data == null ? o : o.put("data", data);
    }

    // ------------------------------------------------------------------ pages

    static String esc(String v) {
        return String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String js(String v) {
        StringBuilder b = new StringBuilder();
        for (char c : String.valueOf(v).toCharArray()) b.append(Character.isLetterOrDigit(c) && c < 128 ? "" + c : String.format("\\u%04x", (int) c));
        return b.toString();
    }

    /** A plain page; with no user known it asks the app for the user id and reloads with it. */
    static Reply page(String title, String body, String script) {
        return StubServer.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title><script>"
                + "function app(m,a){var o=window." + BRIDGE + ";if(o&&o[m]){if(a===undefined)o[m]();else o[m](a);}}"
                + "function javacalljswithargs(id){if(id&&id!='null'&&location.search.indexOf('userid=')<0)location.replace(location.pathname+'?userid='+encodeURIComponent(id));}"
                + "</script></head><body><h3>" + esc(title) + "</h3>" + body + "<script>" + script + "</script></body></html>");
    }

    static String form(User u, String msg, String fields, String button) {
        return (msg.isEmpty() ? "" : "<p style=\"color:#d00\">" + esc(msg) + "</p>")
                + "<form method=\"post\"><input type=\"hidden\" name=\"userid\" value=\"" + esc(u.id) + "\">"
                + "<input type=\"hidden\" name=\"act\" value=\"1\">" + fields
                + "<p><button type=\"submit\">" + esc(button) + "</button></p></form>";
    }

    static String field(String label, String name, String type) {
        return "<p>" + esc(label) + " <input name=\"" + name + "\" type=\"" + type + "\"></p>";
    }

    static String bankField() {
        StringBuilder b = new StringBuilder("<p>开户银行 <select name=\"bankname\">");
        for (String n : BANKS) b.append("<option>").append(n).append("</option>");
        return b.append("</select></p>").toString();
    }

    static String b64(String s) { return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)); }

    static String tail(String card) { return card.length() > 4 ? card.substring(card.length() - 4) : card; }

    interface Page { Reply show(Req r, User u, boolean submit) throws Exception; }

    /** A UnionPay page: it needs a user, and (when opened is true) an opened account. */
    void pay(Map<String, StubServer.Action> a, String path, String title, boolean opened, Page p) {
        a.put(path, r -> {
            User u = s.requestUser(r);
            if (u == null) return page(title, "<p>正在获取用户信息……请先登录点金棒。</p>", "app('senUserid');");
            if (opened && u.cardId.isEmpty()) {
                return page(title, "<p>您还未开通点金棒，请先<a href=\"registerone.jsp?userid=" + esc(u.id) + "\">开通</a>。</p>", "");
            }
            return p.show(r, u, r.p("act").equals("1"));
        });
    }

    void registerPages(Map<String, StubServer.Action> a) {
        String pwdFields = field("交易密码（6位数字）", "newpwd", "password") + field("确认交易密码", "newpwd2", "password");

        pay(a, "newyinlian/registerone.jsp", "开通点金棒", false, (r, u, submit) -> {
            if (!u.cardId.isEmpty()) {
                return page("开通点金棒", "<p>您已开通点金棒，账户号 " + esc(u.cardId) + "</p>"
                        + "<p><button onclick=\"app('GotoZhuYe')\">返回首页</button></p>", "");
            }
            String msg = "";
            if (submit) {
                msg = r.p("realname").trim().isEmpty() ? "请输入真实姓名"
                        : !r.p("idcard").trim().matches("\\d{17}[\\dXx]") ? "请输入18位身份证号码" : newPwdError(r);
                if (msg.isEmpty()) {
                    u.name = r.p("realname").trim(); u.idCard = r.p("idcard").trim().toUpperCase();
                    u.payPwd = b64(r.p("newpwd"));
                    u.cardId = String.format("88%011d", Long.parseLong(u.id));
                    return page("开通点金棒", "<p>开通成功，您的点金棒账户号 " + esc(u.cardId) + "</p>",
                            "app('getCardID','" + js(u.cardId) + "');app('GotoZhuYe');");
                }
            }
            return page("开通点金棒", form(u, msg, field("真实姓名", "realname", "text")
                    + field("身份证号码", "idcard", "text") + pwdFields, "立即开通"), "");
        });

        pay(a, "newyinlian/chongzhi.jsp", "充值", true, (r, u, submit) -> {
            if (u.bankCard.isEmpty()) return page("充值", "<p>请先绑定银行卡。</p>", "");
            if (submit && amount(r) > 0) {
                // A submitted recharge with a positive amount only shows a notice: no bank card is
                // charged and u.coins is left as it was, unlike a working UnionPay recharge, which
                // takes the money from the card and credits the balance.
                return page("充值", "<p>充值未完成：支付通道未接通，本次未扣款，点金币余额未变动（余额 "
                        + f2(u.coins) + "）。</p><p><button onclick=\"app('chongMoney')\">返回</button></p>", "");
            }
            return page("充值", form(u, submit ? "请输入正确的充值金额" : "",
                    "<p>充值银行卡 " + esc(u.bankName) + " 尾号" + esc(tail(u.bankCard)) + "</p>"
                    + field("充值金额（元）", "money", "number"), "确认充值"), "");
        });

        pay(a, "newyinlian/quxian.jsp", "取现", true, (r, u, submit) -> {
            if (u.bankCard.isEmpty()) return page("取现", "<p>请先绑定银行卡。</p>", "");
            double avail = u.coins - u.frozenCoins, m = amount(r);
            String msg = "";
            if (submit) {
                msg = m <= 0 ? "请输入正确的取现金额" : m > avail + 1e-9 ? "可用点金币不足"
                        : !StubServer.checkPayPwd(u, b64(r.p("paypwd"))) ? "交易密码错误" : "";
                if (msg.isEmpty()) {
                    s.coinMove(u, "22", -m, "取现至" + u.bankName + "尾号" + tail(u.bankCard));
                    return page("取现", "<p>取现成功：" + f2(m) + " 元已转至" + esc(u.bankName) + "尾号"
                            + esc(tail(u.bankCard)) + "，点金币余额 " + f2(u.coins) + "</p>", "app('to_my');");
                }
            }
            return page("取现", form(u, msg, "<p>可用点金币 " + f2(avail) + "</p><p>到账银行卡 " + esc(u.bankName)
                    + " 尾号" + esc(tail(u.bankCard)) + "</p>" + field("取现金额（元）", "money", "number")
                    + field("交易密码", "paypwd", "password"), "确认取现"), "");
        });

        Page bind = (r, u, submit) -> {
            String msg = "";
            if (submit) {
                String card = r.p("cardno").replace(" ", "");
                msg = !card.matches("\\d{12,19}") ? "请输入正确的银行卡号"
                        : r.p("bankname").trim().isEmpty() ? "请选择开户银行" : "";
                if (msg.isEmpty()) {
                    u.bankCard = card; u.bankName = r.p("bankname").trim();
                    return page("绑定银行卡", "<p>绑定成功：" + esc(u.bankName) + " 尾号" + esc(tail(card)) + "</p>",
                            "app('bankCard');");
                }
            }
            String now = u.bankCard.isEmpty() ? "" : "<p>当前银行卡 " + esc(u.bankName) + " 尾号" + esc(tail(u.bankCard)) + "</p>";
            return page("绑定银行卡", form(u, msg, now + field("银行卡号", "cardno", "number") + bankField(), "确认绑定"), "");
        };
        pay(a, "newyinlian/bankbinding.jsp", "绑定银行卡", true, bind);
        pay(a, "newyinlian/retiebankcard.jsp", "绑定银行卡", true, bind);

        pay(a, "newyinlian/resetbankcard.jsp", "解绑银行卡", true, (r, u, submit) -> {
            if (u.bankCard.isEmpty()) return page("解绑银行卡", "<p>您还没有绑定银行卡。</p>", "");
            String msg = "";
            if (submit) {
                if (StubServer.checkPayPwd(u, b64(r.p("paypwd")))) {
                    String was = u.bankName + "尾号" + tail(u.bankCard);
                    u.bankCard = ""; u.bankName = "";
                    return page("解绑银行卡", "<p>已解绑 " + esc(was) + "</p>", "app('bankCard');");
                }
                msg = "交易密码错误";
            }
            return page("解绑银行卡", form(u, msg, "<p>当前银行卡 " + esc(u.bankName) + " 尾号" + esc(tail(u.bankCard))
                    + "</p>" + field("交易密码", "paypwd", "password"), "确认解绑"), "");
        });

        pay(a, "newyinlian/modifypay.jsp", "修改交易密码", true, (r, u, submit) -> {
            String msg = "";
            if (submit) {
                msg = !StubServer.checkPayPwd(u, b64(r.p("oldpwd"))) ? "原交易密码错误" : newPwdError(r);
                if (msg.isEmpty()) {
                    u.payPwd = b64(r.p("newpwd"));
                    return page("修改交易密码", "<p>交易密码修改成功</p>", "app('to_my');");
                }
            }
            return page("修改交易密码", form(u, msg, field("原交易密码", "oldpwd", "password") + pwdFields, "确认修改"), "");
        });

        pay(a, "newyinlian/resetpay.jsp", "重置交易密码", true, (r, u, submit) -> {
            String msg = "";
            if (submit) {
                msg = !r.p("idcard").trim().equalsIgnoreCase(u.idCard) ? "身份证号码与开户信息不符" : newPwdError(r);
                if (msg.isEmpty()) {
                    u.payPwd = b64(r.p("newpwd"));
                    return page("重置交易密码", "<p>交易密码重置成功</p>", "app('to_my');");
                }
            }
            return page("重置交易密码", form(u, msg, "<p>姓名 " + esc(u.name) + "</p>"
                    + field("身份证号码", "idcard", "text") + pwdFields, "确认重置"), "");
        });

        pay(a, "yinlian/changephone.jsp", "修改手机号", false, (r, u, submit) -> page("修改手机号",
                "<p>当前绑定手机号 " + esc(u.phone.substring(0, 3) + "****" + u.phone.substring(7)) + "</p>"
                + "<p>更换绑定手机号需核实身份，请联系客服办理。</p>", ""));

        a.put("yinlian/notice.jsp", r -> {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                if (m.optString("type").equals("1") && m.optString("apptype").equals("d")) {
                    b.append("<p>").append(esc(m.optString("updatetime"))).append("<br>")
                            .append(esc(m.optString("activitiescontent"))).append("</p>");
                }
            }
            return page("系统公告", b.length() == 0 ? "<p>暂无公告</p>" : b.toString(), "");
        });
        Map<String, String[]> info = new LinkedHashMap<>();
        info.put("yinlian/gonggao/xiaodai.jsp", new String[] {"服务协议", "购买理财产品即表示您同意：购买金额从点金币账户扣除；产品自募集截止日次日起息，到期后本金与收益一并返还至点金币账户；产品到期前不可赎回。"});
        info.put("yinlian/gonggao/djb_help.jsp", new String[] {"帮助中心", "注册登录后开通点金棒并绑定银行卡，即可充值、取现、申请实盘、购买理财产品。交易密码用于支付，请妥善保管。"});
        info.put("yinlian/gonggao/obvevio_jianjie.jsp", new String[] {"公司简介", "点金棒为用户提供证券实盘、理财产品与保险等服务。"});
        info.put("yinlian/gonggao/trading_rules.jsp", new String[] {"“点金棒”交易规则与服务协议", "实盘交易时间为交易日9:30-11:30、13:00-15:00；买卖数量须为100股的整数倍，委托价格不得超出前收盘价的±10%；实盘到结算日统一结算。"});
        info.put("yinlian/gonggao/bucang_tishi.jsp", new String[] {"补仓提示", "实盘亏损达到预警线时请及时补仓，补仓金额从点金币账户冻结转入实盘账户。"});
        info.put("yinlian/regulation.jsp", new String[] {"交易规则", "委托价格不得超出前收盘价的±10%，买入数量须为100股的整数倍，卖出可先卖零股。"});
        info.put("yinlian/tradeable.jsp", new String[] {"可交易产品", "可交易产品为行情页所列的指数基金、激进型基金与自选个股，停牌与禁止交易的品种除外。"});
        info.put("yinlian/exporting.jsp", new String[] {"活跃产品", "活跃产品按当日涨跌幅排列，见行情页的指数基金与激进型基金列表。"});
        info.put("yinlian/bankDetail.jsp", new String[] {"支付结算", "购买理财产品、申请实盘与购买保险的金额由点金币账户支付；点金币通过银联充值，可取现至绑定的银行卡。"});
        for (Map.Entry<String, String[]> e : info.entrySet()) {
            String[] t = e.getValue();
            a.put(e.getKey(), r -> page(t[0], "<p>" + esc(t[1]) + "</p>", ""));
        }
    }

    static double amount(Req r) {
        try { return Double.parseDouble(r.p("money")); } catch (NumberFormatException e) { return -1; }
    }

    static String newPwdError(Req r) {
        return !r.p("newpwd").matches("\\d{6}") ? "交易密码须为6位数字"
                : !r.p("newpwd").equals(r.p("newpwd2")) ? "两次输入的交易密码不一致" : "";
    }
}
