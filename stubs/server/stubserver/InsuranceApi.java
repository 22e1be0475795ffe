/*
 * Part of the stub server (see StubServer): insurance. The products of seed-insurance.json with their
 * plans (one product code each), prices (moneylist: by year, by day tiers, or by age band plus a price
 * per extra day) and cover; their notice, clause and FAQ pages; proposals made by insurance.do and
 * paid by payBx.do from the user's 点金币 after the pay password is checked; the user's orders.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.StubServer.Req;
import stubserver.StubServer.User;

public class InsuranceApi implements Api {

    /** A proposal, a policy once paid. price in fen. */
    public static class Policy {
        public String orderid, proposalNo, policyNo = "", userId, productId, productCode, productName, email, begin, end;
        public String state = "待支付", time;
        public long price;
    }

    public JSONObject seed;
    public final List<JSONObject> products = new ArrayList<>();
    public final List<Policy> policies = new ArrayList<>(); // oldest first
    private int next = 1;
    private static final String[] ITEM_KEYS = {"money", "remark", "remark2", "worklevel", "moneyadd", "age", "endday"};

    /** The product with this id or code, or one of whose plans has this code. */
    JSONObject product(String idOrCode) throws Exception {
        for (JSONObject p : products) {
            if (p.getString("id").equals(idOrCode) || p.getString("code").equals(idOrCode) || plan(p, idOrCode) != null) return p;
        }
        return null;
    }

    static JSONObject plan(JSONObject p, String procode) throws Exception {
        JSONArray ps = p.getJSONArray("plans");
        for (int i = 0; i < ps.length(); i++) if (ps.getJSONObject(i).getString("procode").equals(procode)) return ps.getJSONObject(i);
        return null;
    }

    /** The prices (in fen) the app may ask for a plan: "Y" any item's; "D" by day tiers or age band. */
    static Set<Long> prices(JSONObject plan, String periodType, int days) throws Exception {
        JSONArray ml = plan.getJSONArray("moneylist");
        Set<Long> out = new HashSet<>();
        boolean add = false;
        for (int i = 0; i < ml.length(); i++) add |= !ml.getJSONObject(i).getString("moneyadd").isEmpty();
        for (int i = 0; i < ml.length(); i++) {
            JSONObject it = ml.getJSONObject(i);
            double m = it.getDouble("money");
            if (periodType.equals("Y")) {
                out.add(Math.round(m * 100));
            } else if (add) { // one price up to the first item's days, then a price per extra day
                int end = ml.getJSONObject(0).getInt("endday");
                out.add(Math.round((days <= end ? m : m + (days - end) * it.getDouble("moneyadd")) * 100));
            } else if (days <= it.getInt("endday")) { // the first tier that covers the days
                out.add(Math.round(m * 100));
                break;
            }
        }
        return out;
    }

    /** An action that runs one request at a time. */
    void on(StubServer s, String name, StubServer.Action h) {
        s.actions.put(name, r -> { synchronized (this) { return h.handle(r); } });
    }

    public void register(StubServer s) throws Exception {
        seed = s.seedFile("seed-insurance.json");
        JSONArray ps = seed.optJSONArray("products");
        for (int i = 0; ps != null && i < ps.length(); i++) {
            JSONObject p = ps.getJSONObject(i);
            JSONArray plans = p.getJSONArray("plans");
            for (int j = 0; j < plans.length(); j++) { // every price item carries every field the app reads
                JSONArray ml = plans.getJSONObject(j).getJSONArray("moneylist");
                for (int k = 0; k < ml.length(); k++) {
                    for (String key : ITEM_KEYS) if (!ml.getJSONObject(k).has(key)) ml.getJSONObject(k).put(key, key.equals("endday") ? "365" : "");
                }
            }
            products.add(p);
        }

        on(s, "selectBxProducts.do", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject p : products) {
                String q = "?code=" + p.getString("code");
                rows.put(new JSONObject().put("id", p.getString("id")).put("bxName", p.getString("bxName"))
                        .put("contentList", p.getJSONArray("contentList")).put("bxMoney", p.getString("bxMoney"))
                        .put("type", p.getString("type")).put("saleCount", String.valueOf(p.getInt("saleCount")))
                        .put("code", p.getString("code")).put("bxShrq", p.getString("bxShrq"))
                        .put("url1", s.base() + "/Exchequer/baoxian/tbxz.jsp" + q)
                        .put("url2", s.base() + "/Exchequer/baoxian/cjwt.jsp" + q)
                        .put("url", s.base() + "/Exchequer/baoxian/bxtk.jsp" + q));
            }
            return StubServer.ok(rows);
        });
        // the cover of a product, or of one of its plans when the plan has its own
        on(s, "selectBxContent.do", r -> {
            JSONObject p = product(r.p("procode"));
            if (p == null) return StubServer.reply("0001", "没有该产品的保障内容", new JSONArray());
            JSONObject plan = plan(p, r.p("procode"));
            return StubServer.ok(plan != null && plan.has("contents") ? plan.getJSONArray("contents") : p.getJSONArray("contentList"));
        });
        on(s, "selectBxMoney.do", r -> {
            JSONObject p = product(r.p("id"));
            if (p == null) p = product(r.p("procode"));
            if (p == null) return StubServer.reply("0001", "没有该产品", new JSONArray());
            JSONArray rows = new JSONArray(), plans = p.getJSONArray("plans");
            for (int i = 0; i < plans.length(); i++) {
                JSONObject pl = plans.getJSONObject(i);
                rows.put(new JSONObject().put("proname", pl.getString("proname")).put("procode", pl.getString("procode"))
                        .put("moneylist", pl.getJSONArray("moneylist")));
            }
            return StubServer.ok(rows);
        });

        // a proposal: checks the holder, insured, period and premium, and keeps it unpaid
        on(s, "insurance.do", r -> {
            User u = s.requestUser(r);
            JSONObject p = product(r.p("productCode")), plan = p == null ? null : plan(p, r.p("productCode"));
            LocalDate begin = null, end = null;
            try {
                begin = LocalDate.parse(r.p("insuranceBeginDate").substring(0, 10));
                end = LocalDate.parse(r.p("insuranceEndDate").substring(0, 10));
            } catch (Exception e) { }
            String type = r.p("insurancePeriodType");
            int days = r.p("insurancePeriod").matches("\\d{1,5}") ? Integer.parseInt(r.p("insurancePeriod")) : 0;
            long price = r.p("totalPrice").matches("\\d{1,9}") ? Long.parseLong(r.p("totalPrice")) : -1;
            int wait = p == null ? 1 : p.optInt("waitDays", 1);
            String why = u == null ? "请先登录" : plan == null ? "没有该保险产品"
                    : r.p("holderName").isEmpty() || r.p("holderCardNo").length() < 18 ? "投保人信息不完整"
                    : r.p("insuredName").isEmpty() || r.p("insuredCardNo").length() < 18 || r.p("insuredMobile").isEmpty() ? "被保人信息不完整"
                    : r.p("holderEmail").isEmpty() ? "请输入电子邮箱"
                    : !p.optBoolean("noRegion") && r.p("provinceId").isEmpty() ? "请选择所在地区"
                    : p.optBoolean("job") && r.p("insuredJobCode").isEmpty() ? "请选择被保人职业"
                    : begin == null || end == null || !end.isAfter(begin) ? "保险期间有误"
                    : begin.isBefore(LocalDate.now().plusDays(wait)) ? (wait > 1 ? "起保日期须在" + wait + "天之后" : "起保日期应迟于今日")
                    : !type.equals("Y") && (!type.equals("D") || days < 1) ? "保险期间有误"
                    : type.equals("D") && p.has("maxDays") && days > p.getInt("maxDays") ? "保障期限不能超过" + p.getInt("maxDays") + "天"
                    : !prices(plan, type, days).contains(price) ? "保费有误" : null;
            if (why != null) return StubServer.reply("0001", why, "");
            Policy o = new Policy();
            int n = next++;
            o.orderid = String.format("BX%s%04d", LocalDate.now().toString().replace("-", ""), n);
            o.proposalNo = String.format("TB%s%04d", LocalDate.now().toString().replace("-", ""), n);
            o.userId = u.id; o.productId = p.getString("id"); o.productCode = plan.getString("procode");
            o.productName = r.p("productname").isEmpty() ? p.getString("bxName") : r.p("productname");
            o.email = r.p("holderEmail"); o.begin = r.p("insuranceBeginDate"); o.end = r.p("insuranceEndDate");
            o.price = price; o.time = StubServer.now();
            policies.add(o);
            return StubServer.ok(new JSONObject().put("ProposalNo", o.proposalNo).put("orderid", o.orderid));
        });

        // pay a proposal from the user's 点金币 (cardpwd: the pay password in Base64)
        on(s, "payBx.do", r -> {
            Policy o = null;
            for (Policy x : policies) if (x.orderid.equals(r.p("orderid")) && x.proposalNo.equals(r.p("proposalno"))) o = x;
            User u = s.userByCard(r.p("cardid"));
            if (u == null) u = s.sessionUser(r);
            String why = o == null ? "订单不存在" : u == null || !u.id.equals(o.userId) ? "账户不存在"
                    : !o.state.equals("待支付") ? "该订单已支付"
                    : !o.productCode.equals(r.p("productcode")) || !String.valueOf(o.price).equals(r.p("policyprice")) ? "支付金额有误"
                    : !StubServer.checkPayPwd(u, r.p("cardpwd").trim()) ? "资金密码错误"
                    : o.price / 100.0 > u.coins - u.frozenCoins + 1e-9 ? "可用点金币不足" : null;
            if (why != null) return StubServer.reply("0001", why, "");
            s.coinMove(u, "27", -o.price / 100.0, "购买保险：" + o.productName);
            o.state = "已承保";
            o.policyNo = "P" + o.proposalNo.substring(2);
            JSONObject p = product(o.productId);
            p.put("saleCount", p.getInt("saleCount") + 1);
            return StubServer.reply("0000", "支付成功", new JSONObject().put("policyNo", o.policyNo));
        });

        // the user's insurance orders, newest first
        on(s, "selectBxOrders.do", r -> {
            User u = s.requestUser(r);
            if (u == null) return StubServer.reply("0001", "请先登录", new JSONArray());
            JSONArray rows = new JSONArray();
            for (int i = policies.size() - 1; i >= 0; i--) {
                Policy o = policies.get(i);
                if (!o.userId.equals(u.id)) continue;
                rows.put(new JSONObject().put("productcode", o.productCode).put("policyNo", o.policyNo).put("danhao", o.orderid)
                        .put("xuanze", o.productName).put("num", "1").put("money", String.format("%.2f", o.price / 100.0))
                        .put("qixian", o.begin.substring(0, 10) + "至" + o.end.substring(0, 10)).put("email", o.email)
                        .put("barx", seed.optString("barx")).put("kfzx", seed.optString("kfzx"))
                        .put("state", o.state).put("time", o.time));
            }
            return StubServer.ok(rows);
        });

        // the pages a product's details open: 投保须知, 保险条款, 常见问题
        on(s, "baoxian/tbxz.jsp", r -> pageOf(r, "投保须知"));
        on(s, "baoxian/bxtk.jsp", r -> pageOf(r, "保险条款"));
        on(s, "baoxian/cjwt.jsp", r -> pageOf(r, "常见问题"));
    }

    StubServer.Reply pageOf(Req r, String title) throws Exception {
        JSONObject p = product(r.p("code"));
        if (p == null) return new StubServer.Reply(404, "text/plain", "no such product".getBytes("UTF-8"));
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + p.getString("bxName") + " " + title + "</h3>");
        JSONArray lines = title.equals("投保须知") ? p.getJSONArray("tbxz") : seed.getJSONArray(title.equals("常见问题") ? "cjwt" : "bxtk");
        if (title.equals("投保须知")) b.append("<p>投保人群：").append(p.getString("bxShrq")).append("</p>");
        for (int i = 0; i < lines.length(); i++) b.append("<p>").append(lines.getString(i)).append("</p>");
        JSONArray c = p.getJSONArray("contentList");
        for (int i = 0; title.equals("保险条款") && i < c.length(); i++) {
            JSONObject o = c.getJSONObject(i);
            b.append("<p>保险责任").append(i + 1).append("：").append(o.getString("name")).append("，")
                    .append(o.getString("content")).append("，保额").append(o.getString("money")).append("</p>");
        }
        return StubServer.html(b.append("</body></html>").toString());
    }
}
