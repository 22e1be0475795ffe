/*
 * Part of the stub server (see StubServer): funded accounts (实盘). The twelve account kinds (two
 * kinds at each of six amounts, seed-funds.json); per account its amount, money, money frozen by
 * waiting buys, the 点金币 frozen for it (deposit and top-ups), settlement date, positions, orders,
 * deals and fund records (trade types 1 买入股票, 2 卖出股票, 3 资金到位, 4 实盘延期, 5 实盘结算).
 * An order whose price meets the current quote (MarketApi) fills at once at that quote; another
 * waits until the quote meets it or it is cancelled. Shares bought today are not sellable (T+1).
 * An account past its settlement date is extended by a period while it holds shares, else settled: the frozen
 * 点金币 are freed, the profit share is paid or the loss taken from them.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.MarketApi.Security;
import stubserver.StubServer.User;

public class FundsApi implements Api {

    public static class Kind {
        public String fid, name, remark, hot;
        public int amount, deposit, fee, deferred;
        public double share; // the user's share of a profit
    }

    public static class Position {
        public String code, exchange, boughtOn = "";
        public long total, bought, selling; // bought: shares bought on boughtOn; selling: in waiting sells
        public double cost;                 // per share, commission included
        public long frozen() { return (boughtOn.equals(LocalDate.now().toString()) ? bought : 0) + selling; }
    }

    public static class Order {
        public String id, entrustid, mid, code, exchange, type, date, state = "已报"; // type 1 buy, 2 sell
        public long num;
        public double price, frozenMoney;
    }

    public static class Deal {
        public String mid, code, exchange, type, date;
        public long num;
        public double price;
    }

    public static class Account {
        public String mid, fid, userId, remark, applydate, settlement; // dates "yyyy-MM-dd HH:mm:ss"
        public double amount, money, frozen, deposit, cover, share, yk, unfrozen;
        public int delaynum, deferred;
        public boolean settled;
        public final Map<String, Position> positions = new LinkedHashMap<>();
        /** Fund records {mid, ddate, dtime, trade_type, trade_money, client_yue, remark}, oldest first. */
        public final List<JSONObject> records = new ArrayList<>();
    }

    public final List<Kind> kinds = new ArrayList<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final List<Order> orders = new ArrayList<>(); // oldest first
    public final List<Deal> deals = new ArrayList<>();
    public int periodDays = 20;
    private StubServer s;
    private int nextMid = 80000001, nextOrder = 1;

    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static String now() { return LocalDateTime.now().format(TS); }
    static String f2(double v) { return String.format("%.2f", v); }
    static double r2(double v) { return Math.round(v * 100) / 100.0; }
    static double num(String v) { try { return Double.parseDouble(v.trim()); } catch (Exception e) { return Double.NaN; } }

    double rate() {
        try { return Double.parseDouble(s.api(CoreApi.class).commission); } catch (Exception e) { return 0.0003; }
    }

    Kind kind(String fid) {
        for (Kind k : kinds) if (k.fid.equals(fid)) return k;
        return null;
    }

    String settlementAfter(LocalDate day) { return MarketApi.weekdaysAfter(day, periodDays) + " 15:00:00"; }

    /** An action that first brings orders and settlements up to date, one request at a time. */
    void on(String name, StubServer.Action h) {
        s.actions.put(name, r -> { synchronized (this) { tick(); return h.handle(r); } });
    }

    public void register(StubServer s) throws Exception {
        this.s = s;
        JSONObject seed = s.seedFile("seed-funds.json");
        periodDays = seed.optInt("periodDays", periodDays);
        JSONArray ks = seed.optJSONArray("kinds");
        for (int i = 0; ks != null && i < ks.length(); i++) {
            JSONObject o = ks.getJSONObject(i);
            Kind k = new Kind();
            k.fid = o.getString("fid"); k.name = o.getString("operatingvarieties"); k.remark = o.getString("remark");
            k.hot = o.optString("hot", "N"); k.amount = o.getInt("firmoffermoney"); k.deposit = o.getInt("frozenbond");
            k.fee = o.getInt("poundage"); k.deferred = o.getInt("deferredcharges"); k.share = o.getDouble("share");
            kinds.add(k);
        }

        on("selectFirmofferKindforY.do", r -> {
            JSONArray a = new JSONArray();
            for (Kind k : kinds) a.put(kindJson(k));
            return StubServer.ok(a);
        });
        on("selectFirmofferKindByFid.do", r -> {
            Kind k = kind(r.p("fid"));
            return k == null ? StubServer.reply("0001", "没有该实盘类型", "") : StubServer.ok(kindJson(k));
        });
        on("selectSettlementdates.do", r ->
                StubServer.ok(new JSONObject().put("settlementdate", settlementAfter(LocalDate.now()).substring(0, 10))));

        // apply for an account: MayB (100 = 1 点金币) and 点金币 pay the fee, the deposit is frozen
        on("insertFunds.do", r -> {
            User u = s.requestUser(r);
            Kind k = kind(r.p("fid"));
            int mayb = r.p("activitymoney").matches("\\d{1,9}") ? Integer.parseInt(r.p("activitymoney")) : 0;
            String why = u == null ? "请先登录" : k == null ? "没有该实盘类型"
                    : !r.p("money").isEmpty() && num(r.p("money")) != k.amount ? "实盘金额与类型不符"
                    : u.cardId.isEmpty() ? "您还未开通点金棒"
                    : mayb % 100 != 0 || mayb > u.mayb ? "MayB数量有误"
                    : u.coins - u.frozenCoins + mayb / 100 < k.deposit + k.fee - 1e-9 ? "可用点金币不足" : null;
            if (why != null) return StubServer.reply("0001", why, "");
            if (mayb > 0) {
                s.maybMove(u, -mayb, "申请实盘抵扣点金币");
                s.coinMove(u, "17", mayb / 100, "MayB兑换转入");
            }
            s.coinMove(u, "24", -k.fee, "实盘手续费");
            freezeCoins(u, "15", k.deposit, "申请实盘冻结");
            Account a = new Account();
            a.mid = String.valueOf(nextMid++); a.fid = k.fid; a.userId = u.id; a.remark = k.remark;
            a.amount = k.amount; a.money = k.amount; a.deposit = k.deposit; a.share = k.share; a.deferred = k.deferred;
            a.applydate = now(); a.settlement = settlementAfter(LocalDate.now());
            accounts.put(a.mid, a);
            record(a, "3", a.amount, "实盘资金到位");
            return StubServer.reply("0000", "申请实盘成功", json(a));
        });

        // the user's accounts: isY N the open ones, Y the settled ones (newest first); num pages by 10
        on("selectClientFunds.do", r -> {
            User u = s.requestUser(r);
            if (u == null) return StubServer.reply("0001", "请先登录", new JSONArray());
            boolean settled = r.p("isY").equals("Y");
            List<JSONObject> rows = new ArrayList<>();
            for (Account a : accounts.values()) {
                if (a.userId.equals(u.id) && a.settled == settled) rows.add(settled ? 0 : rows.size(), json(a));
            }
            return StubServer.ok(page(rows, r.p("num")));
        });
        on("selectClientMoneyMessageOnly.do", r -> {
            Account a = accounts.get(r.p("mid"));
            return a == null ? StubServer.reply("0001", "实盘不存在", "") : StubServer.ok(json(a));
        });
        on("selectPosition.do", r -> {
            Account a = accounts.get(r.p("mid"));
            JSONArray rows = new JSONArray();
            for (Position p : a == null ? new ArrayList<Position>() : a.positions.values()) {
                rows.put(new JSONObject().put("zq_type", p.exchange).put("zq_code", p.code)
                        .put("fold", String.format("%.3f", p.cost)).put("total", String.valueOf(p.total))
                        .put("frozen", String.valueOf(p.frozen())));
            }
            return rows.length() == 0 ? StubServer.reply("0001", "暂无持仓", rows) : StubServer.ok(rows);
        });

        // an order: wtlb 1 buy (a multiple of 100 shares, money frozen), 2 sell (sellable shares)
        on("securitiesbusinessentrust.do", r -> {
            User u = s.requestUser(r);
            Account a = accounts.get(r.p("mid"));
            Security x = s.api(MarketApi.class).find(r.p("zqdm"));
            double price = num(r.p("wtjg")), n = num(r.p("wtsl")), need = price * n * (1 + rate());
            Position pos = a == null ? null : a.positions.get(x == null ? "" : x.code);
            String type = r.p("wtlb");
            String why = u == null ? "请先登录" : a == null || !a.userId.equals(u.id) || a.settled ? "实盘不存在或已结算"
                    : x == null ? "证券代码不存在" : x.suspended ? "该股已停牌" : "N".equals(x.notin) ? "该股禁止买卖"
                    : !(price > 0) || !(n > 0) || n != Math.floor(n) ? "委托价格或数量有误"
                    : price > num(x.fmt(x.prevClose * 1.1)) + 1e-9 || price < num(x.fmt(x.prevClose * 0.9)) - 1e-9 ? "委托价格超出涨跌幅限制"
                    : !type.equals("1") && !type.equals("2") ? "委托类别有误"
                    : type.equals("1") && n % 100 != 0 ? "买入数量必须为100的倍数"
                    : type.equals("1") && need > a.money - a.frozen + 1e-6 ? "可用资金不足"
                    : type.equals("2") && (pos == null || n > pos.total - pos.frozen()) ? "可卖股份不足" : null;
            if (why != null) return StubServer.reply("0001", why, "");
            Order o = new Order();
            o.id = String.valueOf(nextOrder++); o.entrustid = String.valueOf(100000 + Integer.parseInt(o.id));
            o.mid = a.mid; o.code = x.code; o.exchange = x.exchange; o.type = type; o.date = now();
            o.num = (long) n; o.price = price;
            if (type.equals("1")) { o.frozenMoney = r2(need); a.frozen = r2(a.frozen + o.frozenMoney); }
            else pos.selling += o.num;
            orders.add(o);
            match(a);
            return StubServer.reply("0000", "委托成功", new JSONObject().put("id", o.id).put("entrustid", o.entrustid).put("struts", o.state));
        });
        on("selectEntrustToday.do", r -> {
            JSONArray rows = new JSONArray();
            String today = LocalDate.now().toString();
            for (int i = orders.size() - 1; i >= 0; i--) {
                Order o = orders.get(i);
                if (o.mid.equals(r.p("mid")) && o.date.startsWith(today)) rows.put(orderJson(o));
            }
            return rows.length() == 0 ? StubServer.reply("0001", "今日暂无委托", rows) : StubServer.ok(rows);
        });
        // cancel a waiting order (id, wth = entrustid); data holds the words to show
        on("securitiesCommissionCancellation.do", r -> {
            Order o = null;
            for (Order x : orders) if (x.id.equals(r.p("id")) || r.p("id").isEmpty() && x.entrustid.equals(r.p("wth"))) o = x;
            String why = o == null ? "委托不存在" : o.state.equals("委托成交") ? "委托已成交，不能撤单！"
                    : o.state.equals("已撤单") ? "委托已撤单！" : o.state.equals("撤单中") ? "委托已在撤单中！"
                    : o.state.equals("委托失败") || o.state.equals("发送失败") ? "委托失败,无需撤单！" : null;
            if (why != null) return StubServer.reply("0001", why, why);
            cancel(accounts.get(o.mid), o);
            return StubServer.ok("撤单成功");
        });

        // top-up (补仓): 点金币 of the user's card are frozen for the account
        on("freeze.do", r -> {
            User u = s.userByCard(r.p("cardId"));
            Account a = accounts.get(r.p("mid"));
            double m = r2(num(r.p("transAmt")));
            String why = u == null ? "账户不存在" : a == null || !a.userId.equals(u.id) || a.settled ? "实盘不存在或已结算"
                    : !(m >= 1) ? "补仓金额有误" : m > u.coins - u.frozenCoins + 1e-9 ? "可用点金币不足" : null;
            if (why != null) return StubServer.reply("0001", why, "");
            freezeCoins(u, "15", m, "实盘" + a.mid + "补仓");
            a.cover = r2(a.cover + m);
            return StubServer.ok(json(a));
        });

        on("selectDealsToday.do", r -> {
            JSONArray rows = new JSONArray();
            String today = LocalDate.now().toString();
            for (int i = deals.size() - 1; i >= 0; i--) {
                Deal d = deals.get(i);
                if (d.mid.equals(r.p("mid")) && d.date.startsWith(today)) rows.put(dealJson(d).put("dealdate", d.date.substring(11)));
            }
            return rows.length() == 0 ? StubServer.reply("0001", "今日暂无成交", rows) : StubServer.ok(rows);
        });
        on("selectAllDeal.do", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (int i = deals.size() - 1; i >= 0; i--) if (owns(r, deals.get(i).mid)) rows.add(dealJson(deals.get(i)));
            return StubServer.ok(page(rows, r.p("num")));
        });
        on("selectAllEntrust.do", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (int i = orders.size() - 1; i >= 0; i--) if (owns(r, orders.get(i).mid)) rows.add(orderJson(orders.get(i)));
            return StubServer.ok(page(rows, r.p("num")));
        });
        on("selectClientFundsMoney.do", r -> {
            Account a = accounts.get(r.p("mid"));
            JSONArray rows = new JSONArray();
            for (int i = a == null ? -1 : a.records.size() - 1; i >= 0; i--) rows.put(a.records.get(i));
            return rows.length() == 0 ? StubServer.reply("0001", "暂无资金记录", rows) : StubServer.ok(rows);
        });
    }

    // ------------------------------------------------------------------ rules

    /** Fills waiting orders that the quotes now meet and settles accounts past their date. */
    void tick() throws Exception {
        String t = now();
        for (Account a : accounts.values()) {
            if (a.settled) continue;
            match(a);
            if (t.compareTo(a.settlement) > 0) settle(a);
        }
    }

    void match(Account a) throws Exception {
        for (Order o : orders) {
            if (!o.mid.equals(a.mid) || !o.state.equals("已报")) continue;
            Security x = s.api(MarketApi.class).find(o.code);
            if (x == null || x.suspended) continue;
            boolean buy = o.type.equals("1");
            double p = buy ? x.ask[0] : x.bid[0];
            // An order that meets the best quote fills in full at that single price (ask[0] for a
            // buy, bid[0] for a sell), whatever volume is quoted there; a real exchange fills only
            // against the shown volume, level by level, and can leave part of an order waiting.
            if (p > 0 && (buy ? o.price >= p : o.price <= p)) fill(a, o, x, p);
        }
    }

    void fill(Account a, Order o, Security x, double p) throws Exception {
        double amt = r2(p * o.num), fee = r2(amt * rate());
        Position pos = a.positions.get(o.code);
        if (o.type.equals("1")) {
            a.frozen = r2(a.frozen - o.frozenMoney);
            a.money = r2(a.money - amt - fee);
            if (pos == null) {
                pos = new Position();
                pos.code = o.code; pos.exchange = o.exchange;
                a.positions.put(o.code, pos);
            }
            String today = LocalDate.now().toString();
            if (!pos.boughtOn.equals(today)) { pos.boughtOn = today; pos.bought = 0; }
            pos.cost = (pos.cost * pos.total + amt + fee) / (pos.total + o.num);
            pos.total += o.num; pos.bought += o.num;
            record(a, "1", amt + fee, o.code + " 买入" + o.num + "股，成交价" + x.fmt(p) + "，佣金" + f2(fee));
        } else {
            a.money = r2(a.money + amt - fee);
            pos.selling -= o.num; pos.total -= o.num;
            if (pos.total == 0) a.positions.remove(o.code);
            record(a, "2", amt - fee, o.code + " 卖出" + o.num + "股，成交价" + x.fmt(p) + "，佣金" + f2(fee));
        }
        o.state = "委托成交"; o.frozenMoney = 0;
        Deal d = new Deal();
        d.mid = a.mid; d.code = o.code; d.exchange = o.exchange; d.type = o.type; d.num = o.num; d.price = p; d.date = now();
        deals.add(d);
    }

    void cancel(Account a, Order o) {
        if (o.type.equals("1")) a.frozen = r2(a.frozen - o.frozenMoney);
        else if (a.positions.containsKey(o.code)) a.positions.get(o.code).selling -= o.num;
        o.frozenMoney = 0; o.state = "已撤单";
    }

    void settle(Account a) throws Exception {
        for (Order o : orders) if (o.mid.equals(a.mid) && o.state.equals("已报")) cancel(a, o);
        if (!a.positions.isEmpty()) { // 实盘若还有仓位，实盘将自动延期
            a.money = r2(a.money - a.deferred);
            a.delaynum++;
            a.settlement = settlementAfter(LocalDate.now());
            record(a, "4", a.deferred, "实盘延期至" + a.settlement.substring(0, 10));
            return;
        }
        User u = s.user(a.userId);
        double secured = r2(a.deposit + a.cover), yk = r2(a.money - a.amount), loss = yk < 0 ? Math.min(-yk, secured) : 0;
        freezeCoins(u, "25", -secured, "实盘结算解冻");
        if (yk > 0) s.coinMove(u, "13", r2(yk * a.share), "实盘结算盈利");
        if (loss > 0) s.coinMove(u, "23", -loss, "实盘结算亏损");
        a.yk = yk; a.unfrozen = r2(secured - loss); a.settled = true;
        record(a, "5", a.money, "实盘结算，盈亏" + f2(yk));
    }

    /** Freezes (amount > 0) or frees 点金币 of the user's balance, recorded as coinMove records. */
    void freezeCoins(User u, String type, double amount, String results) throws Exception {
        synchronized (s) {
            u.frozenCoins = r2(u.frozenCoins + amount);
            u.coinRecords.add(new JSONObject().put("type", type).put("money", f2(Math.abs(amount)))
                    .put("balance", f2(u.coins)).put("results", results).put("date", StubServer.now()).put("status", "成功"));
        }
    }

    void record(Account a, String type, double money, String remark) throws Exception {
        String t = now();
        a.records.add(new JSONObject().put("mid", a.mid).put("ddate", t.substring(0, 10)).put("dtime", t.substring(11))
                .put("trade_type", type).put("trade_money", f2(money)).put("client_yue", f2(a.money)).put("remark", remark));
    }

    // ------------------------------------------------------------------ replies

    boolean owns(StubServer.Req r, String mid) {
        User u = s.requestUser(r);
        return u != null && accounts.get(mid).userId.equals(u.id);
    }

    /** Page num (from 1, ten a page) of rows; all of them without num. */
    static JSONArray page(List<JSONObject> rows, String num) {
        int p = num.matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(num)) : 0;
        JSONArray out = new JSONArray();
        for (int i = p == 0 ? 0 : (p - 1) * 10; i < rows.size() && (p == 0 || i < p * 10); i++) out.put(rows.get(i));
        return out;
    }

    JSONObject kindJson(Kind k) throws Exception {
        int other = k.deposit; // specialtips: the deposit of the other kind at the same amount
        for (Kind o : kinds) if (o.amount == k.amount && !o.remark.equals(k.remark)) other = o.deposit;
        return new JSONObject().put("fid", k.fid).put("operatingvarieties", k.name).put("remark", k.remark).put("hot", k.hot)
                .put("firmoffermoney", String.valueOf(k.amount)).put("frozenbond", String.valueOf(k.deposit))
                .put("specialtips", String.valueOf(other)).put("poundage", String.valueOf(k.fee))
                .put("stoploss", String.valueOf(k.amount - k.deposit)).put("deferredcharges", String.valueOf(k.deferred))
                .put("profitdistribution", "盈利的" + Math.round(k.share * 100) + "%归您");
    }

    JSONObject json(Account a) throws Exception {
        return new JSONObject().put("mid", a.mid).put("fid", a.fid).put("userid", a.userId).put("remark", a.remark)
                .put("amount", String.valueOf((long) a.amount)).put("balance", f2(a.money))
                .put("frozen", f2(a.settled ? a.unfrozen : a.frozen)).put("frozenbond", f2(a.deposit))
                .put("covermoney", f2(a.cover)).put("applydate", a.applydate).put("settlement_date", a.settlement)
                .put("delaynum", String.valueOf(a.delaynum)).put("state", a.settled ? "已结算" : "运行中")
                .put("settlementyk", a.settled ? f2(a.yk) : "")
                .put("settlementyklv", a.settled ? String.format("%.4f", a.yk / a.amount) : "");
    }

    JSONObject orderJson(Order o) throws Exception {
        return new JSONObject().put("id", o.id).put("entrustid", o.entrustid).put("mid", o.mid).put("zqcode", o.code)
                .put("zq_code", o.code).put("quanshang", o.exchange).put("num", String.valueOf(o.num))
                .put("price", s.api(MarketApi.class).find(o.code).fmt(o.price)).put("struts", o.state)
                .put("date", o.date).put("type", o.type);
    }

    JSONObject dealJson(Deal d) throws Exception {
        String p = s.api(MarketApi.class).find(d.code).fmt(d.price);
        return new JSONObject().put("mid", d.mid).put("zqcode", d.code).put("zq_code", d.code).put("quanshang", d.exchange)
                .put("type", d.type).put("dealnum", String.valueOf(d.num)).put("deal_num", String.valueOf(d.num))
                .put("dealprice", p).put("deal_price", p).put("deal_date", d.date).put("date", d.date);
    }
}
