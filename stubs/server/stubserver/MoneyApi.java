/* Part of the stub server (see StubServer): wealth products and their orders, MayB points, the
 * mall's daily sign-in, points exchanges and invited friends. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer.User;

public class MoneyApi implements Api {
    /** Wealth products as seleLoanProducts.do lists them (purchasenumber = amount remaining). */
    public final List<JSONObject> products = new ArrayList<>();
    /** Orders, oldest first: {userid, productname, productcode, principal, yield, term, datetime
     *  (value date), enddate = dividendday (maturity), liquidation N/Y, orderdate}. */
    public final List<JSONObject> orders = new ArrayList<>();
    /** Sign-ins: {userid, date yyyy-MM-dd}. */
    public final List<JSONObject> signs = new ArrayList<>();
    /** 集分宝 waiting to be paid out, by user id. */
    public final Map<String, Integer> jfbPending = new ConcurrentHashMap<>();
    public int signMoney = 5;
    private StubServer s;

    public void register(StubServer s) throws Exception {
        this.s = s;
        JSONObject seed = s.seedFile("seed-money.json");
        signMoney = seed.optInt("signMoney", signMoney);
        JSONArray ps = seed.optJSONArray("products");
        for (int i = 0; ps != null && i < ps.length(); i++) {
            JSONObject p = ps.getJSONObject(i);
            p.put("raiseduedate", LocalDate.now().plusDays(p.optInt("raiseInDays")).toString());
            p.remove("raiseInDays");
            products.add(p);
        }
        JSONArray ss = seed.optJSONArray("signs");
        for (int i = 0; ss != null && i < ss.length(); i++) {
            User u = s.userByPhone(ss.getJSONObject(i).getString("phone"));
            if (u != null) signs.add(new JSONObject().put("userid", u.id)
                    .put("date", LocalDate.now().minusDays(ss.getJSONObject(i).optInt("daysAgo")).toString()));
        }
        Map<String, StubServer.Action> a = s.actions;

        a.put("seleLoanProducts.do", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : products) {
                if (r.p("frame").isEmpty() || r.p("frame").equals(p.optString("frame"))) out.put(p);
            }
            return StubServer.ok(out);
        });
        a.put("auth/LoanOrder.do", r -> {
            User u = s.sessionUser(r);
            if (u == null || !u.id.equals(r.p("userid"))) return no("9999", "登录已失效，请重新登录");
            JSONObject p = null;
            for (JSONObject x : products) if (x.optString("productcode").equals(r.p("productcode"))) p = x;
            if (p == null) return no("0001", "该产品不存在");
            if (u.cardId.isEmpty()) return no("0002", "您还未开通点金棒，请先开通");
            if (!StubServer.checkPayPwd(u, r.p("pwd"))) return no("0003", "资金密码错误");
            double m, left = p.getDouble("purchasenumber");
            try { m = Double.parseDouble(r.p("principal")); } catch (NumberFormatException e) { m = -1; }
            LocalDate due = LocalDate.parse(p.getString("raiseduedate")), value = due.plusDays(1);
            String why = m <= 0 || m % 100 != 0 ? "购买金额必须为100的整数倍"
                    : m < p.getDouble("startpurchase") ? "购买金额不能低于起购金额" + p.getString("startpurchase")
                    : m > p.getDouble("topmoney") ? "单笔购买金额最高" + p.getString("topmoney") + "元"
                    : m > left ? "购买金额已超过了该产品的剩余额度"
                    : LocalDate.now().isAfter(due) ? "该产品募集已结束"
                    : m > u.coins - u.frozenCoins + 1e-9 ? "可用点金币不足" : null;
            if (why != null) return no("0004", why);
            p.put("purchasenumber", num(left - m));
            p.put("purchasenum", String.valueOf(p.optInt("purchasenum") + 1));
            String end = value.plusDays(p.getInt("term")).toString();
            JSONObject o = new JSONObject().put("userid", u.id).put("productname", p.getString("productname"))
                    .put("productcode", p.getString("productcode")).put("principal", num(m))
                    .put("yield", p.getString("yield")).put("term", p.getString("term"))
                    .put("datetime", value.toString()).put("enddate", end).put("dividendday", end)
                    .put("liquidation", "N").put("orderdate", StubServer.now());
            orders.add(o);
            s.coinMove(u, "27", -m, "购买理财" + p.getString("productname"));
            return StubServer.ok(o);
        });
        a.put("auth/selectLoanOrderByUserid.do", r -> {
            User u = s.sessionUser(r);
            if (u == null || !u.id.equals(r.p("userid"))) return StubServer.reply("9999", "请先登录", new JSONArray());
            JSONArray out = new JSONArray();
            for (int i = orders.size() - 1; i >= 0; i--) {
                JSONObject o = orders.get(i);
                if (!o.getString("userid").equals(u.id)) continue;
                JSONObject v = view(u, o);
                if (r.p("liquidation").isEmpty() || r.p("liquidation").equals(v.getString("liquidation"))) out.put(v);
            }
            return StubServer.ok(out);
        });

        a.put("userintegal.do", r -> {
            User u = s.requestUser(r);
            if (u == null) return StubServer.reply("9999", "请先登录", "");
            return StubServer.ok(new JSONObject().put("currmoney", String.valueOf(u.mayb))
                    .put("totalexchangemoney", String.valueOf(u.maybExchanged)).put("totalpaymoney", String.valueOf(u.maybPaid)));
        });
        a.put("integrationtransaction.do", r -> {
            User u = s.requestUser(r);
            if (u == null) return StubServer.reply("9999", "请先登录", new JSONArray());
            JSONArray out = new JSONArray();
            for (int i = u.maybRecords.size() - 1; i >= 0; i--) out.put(u.maybRecords.get(i));
            return StubServer.ok(out);
        });
        a.put("activitybill.do", r -> {
            User u = s.requestUser(r);
            if (u == null) return StubServer.reply("9999", "请先登录", "");
            if (!r.p("money").matches("\\d{1,5}") || !r.p("integral").equals(Integer.parseInt(r.p("money")) * 100 + "")
                    || Integer.parseInt(r.p("money")) == 0) return StubServer.fail("兑换金额有误");
            int points = Integer.parseInt(r.p("integral"));
            if (points > u.mayb) return StubServer.fail("MayB不足");
            s.maybMove(u, -points, "兑换话费" + r.p("money") + "元");
            return StubServer.ok(String.valueOf(u.mayb));
        });
        a.put("queryBymsg.do", r -> {
            User u = s.requestUser(r);
            if (u == null) return StubServer.reply("9999", "请先登录", "");
            return StubServer.ok(new JSONObject().put("待发放", String.valueOf(jfbPending.getOrDefault(u.id, 0))));
        });
        a.put("addAlipay.do", r -> {
            User u = s.requestUser(r);
            if (u == null) return StubServer.reply("9999", "请先登录", "");
            if (r.p("alipayid").trim().isEmpty()) return StubServer.fail("请输入支付宝账号");
            if (!r.p("num").matches("\\d{1,9}") || Integer.parseInt(r.p("num")) == 0) return StubServer.fail("兑换数量有误");
            int n = Integer.parseInt(r.p("num"));
            if (n > u.mayb) return StubServer.fail("MayB不足");
            s.maybMove(u, -n, "兑换集分宝（" + r.p("alipayid").trim() + "）");
            jfbPending.merge(u.id, n, Integer::sum);
            return StubServer.ok(String.valueOf(u.mayb));
        });

        a.put("selectSignIn.do", r -> {
            User u = s.requestUser(r);
            if (u == null) return StubServer.reply("9999", "请先登录", "");
            return StubServer.ok(new JSONObject().put("signin", signedToday(u) ? "Y" : "N"));
        });
        a.put("selectSignMoney.do", r -> StubServer.ok(String.valueOf(signMoney)));
        a.put("updateActivityMoney.do", r -> {
            User u = s.requestUser(r);
            if (u == null) return StubServer.reply("9999", "请先登录", "");
            if (signedToday(u)) return StubServer.reply("0001", "今天已经签到过了", "");
            signs.add(new JSONObject().put("userid", u.id).put("date", LocalDate.now().toString()));
            s.maybMove(u, signMoney, "每日签到");
            return StubServer.reply("0000", "签到成功", String.valueOf(signMoney));
        });
        a.put("selectPurchaseQuantity.do", r -> {
            Set<String> buyers = new HashSet<>();
            for (User u : s.users.values()) {
                for (JSONObject m : u.maybRecords) if (m.getString("trade_nature").equals("兑换")) buyers.add(u.id);
            }
            int today = 0;
            for (JSONObject g : signs) if (g.getString("date").equals(LocalDate.now().toString())) today++;
            return StubServer.reply("0000", String.valueOf(today), String.valueOf(buyers.size()));
        });
        a.put("selectInviteFriends.do", r -> {
            User u = s.requestUser(r);
            if (u == null) return StubServer.reply("9999", "请先登录", new JSONArray());
            JSONArray out = new JSONArray();
            for (User f : s.users.values()) {
                if (!f.invitedBy.equals(u.id)) continue;
                Set<String> types = new HashSet<>();
                for (JSONObject c : f.coinRecords) types.add(c.getString("type"));
                String step = types.contains("15") ? "4" : types.contains("11") ? "3" : f.bankCard.isEmpty() ? "1" : "2";
                out.put(new JSONObject().put("phone", f.phone).put("statue", step));
            }
            return StubServer.ok(out);
        });
    }

    /** An order as listed: income so far and today's; at maturity principal and income go back. */
    JSONObject view(User u, JSONObject o) throws Exception {
        LocalDate start = LocalDate.parse(o.getString("datetime")), end = LocalDate.parse(o.getString("dividendday"));
        LocalDate today = LocalDate.now();
        double principal = o.getDouble("principal"), daily = principal * o.getDouble("yield") / 100 / 365;
        long days = Math.max(0, Math.min(ChronoUnit.DAYS.between(start, today), ChronoUnit.DAYS.between(start, end)));
        if (o.getString("liquidation").equals("N") && !today.isBefore(end)) {
            o.put("liquidation", "Y");
            s.coinMove(u, "17", principal + daily * days, "理财收入" + o.getString("productname"));
        }
        boolean running = !today.isBefore(start) && today.isBefore(end);
        return new JSONObject(o.toString()).put("incomecumulative", CoreApi.f2(daily * days))
                .put("income", CoreApi.f2(running ? daily : 0));
    }

    boolean signedToday(User u) throws Exception {
        for (JSONObject g : signs) {
            if (g.getString("userid").equals(u.id) && g.getString("date").equals(LocalDate.now().toString())) return true;
        }
        return false;
    }

    static JSONObject no(String code, String why) throws Exception { return StubServer.reply(code, why, why); }

    static String num(double d) { return d == Math.rint(d) ? String.valueOf((long) d) : CoreApi.f2(d); }
}
