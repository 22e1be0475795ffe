/*
 * Part of the stub server (see StubServer): the market. Securities (indices, 指数基金 "A", 进取基金 "B",
 * stocks) with their quotes, five bid and ask levels, daily candles, today's minute prices and fund
 * holdings, seeded from seed-market.json; the quote actions of the Exchequer base and the market
 * service's intraday query (financeData.queryMarket.open). Tests may change a security's fields.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MarketApi implements Api {

    /** One security. type: Z index, A 指数基金, B 进取基金, G stock. */
    public static class Security {
        public String code, name, exchange, type, notin = "Y", quarter = "";
        public final List<String> aliases = new ArrayList<>();
        public double prevClose, open, high, low, latest, volume, turnover;
        public boolean suspended;
        public final double[] bid = new double[5], ask = new double[5];
        public final long[] bidVol = new long[5], askVol = new long[5];
        /** Daily candles {open, high, low, close}, oldest first, on the weekdays before today. */
        public final List<double[]> candles = new ArrayList<>();
        /** Today's minute prices: 09:31..11:30 then 13:01..15:00. */
        public double[] minutes = new double[0];
        /** Fund holdings {stock name, weight %}. */
        public final List<String[]> holdings = new ArrayList<>();

        public boolean fund() { return type.equals("A") || type.equals("B"); }
        public String fmt(double v) { return String.format(fund() ? "%.3f" : "%.2f", v); }
        /** The entity name the market service files this kind of security under. */
        String entity() { return type.equals("Z") ? "Index" : type.equals("G") ? "Stock" : "Fund"; }
    }

    public final Map<String, Security> securities = new LinkedHashMap<>();

    /** The security of a code or of one of its aliases (the Shanghai index is also 999999), or null. */
    public Security find(String code) {
        Security x = securities.get(code);
        if (x != null) return x;
        for (Security y : securities.values()) if (y.aliases.contains(code)) return y;
        return null;
    }

    /** The n weekdays before day, oldest first. */
    static List<LocalDate> weekdaysBefore(LocalDate day, int n) {
        List<LocalDate> out = new ArrayList<>();
        while (out.size() < n) {
            day = day.minusDays(1);
            if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY) out.add(0, day);
        }
        return out;
    }

    /** The weekday n weekdays after day. */
    static LocalDate weekdaysAfter(LocalDate day, int n) {
        for (int i = 0; i < n; ) {
            day = day.plusDays(1);
            if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY) i++;
        }
        return day;
    }

    /** "HH:mm" of minute point i. */
    static String minuteTime(int i) {
        int m = i < 120 ? 9 * 60 + 31 + i : 13 * 60 + 1 + i - 120;
        return String.format("%02d:%02d", m / 60, m % 60);
    }

    public void register(StubServer s) throws Exception {
        JSONArray seed = s.seedFile("seed-market.json").optJSONArray("securities");
        for (int i = 0; seed != null && i < seed.length(); i++) {
            JSONObject o = seed.getJSONObject(i);
            Security x = new Security();
            x.code = o.getString("code"); x.name = o.getString("name");
            x.exchange = o.getString("exchange"); x.type = o.getString("type");
            x.notin = o.optString("notin", "Y"); x.suspended = o.optBoolean("suspended");
            x.prevClose = o.getDouble("prevClose"); x.open = o.getDouble("open");
            x.high = o.getDouble("high"); x.low = o.getDouble("low"); x.latest = o.getDouble("latest");
            x.volume = o.getDouble("volume"); x.turnover = o.getDouble("turnover");
            JSONArray a = o.optJSONArray("aliases");
            for (int k = 0; a != null && k < a.length(); k++) x.aliases.add(a.getString(k));
            for (int k = 0; k < 5; k++) {
                x.bid[k] = o.getJSONArray("bid").getJSONArray(k).getDouble(0);
                x.bidVol[k] = o.getJSONArray("bid").getJSONArray(k).getLong(1);
                x.ask[k] = o.getJSONArray("ask").getJSONArray(k).getDouble(0);
                x.askVol[k] = o.getJSONArray("ask").getJSONArray(k).getLong(1);
            }
            JSONArray c = o.getJSONArray("candles");
            for (int k = 0; k < c.length(); k++) {
                JSONArray d = c.getJSONArray(k);
                x.candles.add(new double[] {d.getDouble(0), d.getDouble(1), d.getDouble(2), d.getDouble(3)});
            }
            JSONArray m = o.getJSONArray("minutes");
            x.minutes = new double[m.length()];
            for (int k = 0; k < m.length(); k++) x.minutes[k] = m.getDouble(k);
            x.quarter = o.optString("quarter");
            JSONArray h = o.optJSONArray("holdings");
            for (int k = 0; h != null && k < h.length(); k++) {
                x.holdings.add(new String[] {h.getJSONArray(k).getString(0), h.getJSONArray(k).getString(1)});
            }
            securities.put(x.code, x);
        }

        // the quote list of a tab: type A (指数基金) or B (进取基金)
        s.actions.put("selectquotation.do", r -> {
            JSONArray rows = new JSONArray();
            for (Security x : securities.values()) if (x.type.equals(r.p("type"))) rows.put(row(x, x.code));
            return StubServer.ok(rows);
        });

        // quotes of a comma list of codes, in the order sent; a part that is no code finds the
        // securities whose code starts with it or whose name holds it
        s.actions.put("selectGeguByZqdm.do", r -> {
            JSONArray rows = new JSONArray();
            List<Security> seen = new ArrayList<>();
            boolean asked = false;
            for (String c : r.p("zqdm").split(",")) {
                c = c.trim();
                if (c.isEmpty()) continue;
                asked = true;
                Security x = find(c);
                if (x != null) {
                    rows.put(row(x, c));
                    seen.add(x);
                    continue;
                }
                for (Security y : securities.values()) {
                    if (!seen.contains(y) && (y.code.startsWith(c) || y.name.contains(c))) {
                        rows.put(row(y, y.code));
                        seen.add(y);
                    }
                }
            }
            return asked && rows.length() == 0 ? StubServer.reply("0001", "没有找到该证券", rows) : StubServer.ok(rows);
        });

        // daily candles, oldest first
        s.actions.put("selecthqhistorybycode.do", r -> {
            Security x = find(r.p("zqcode"));
            if (x == null) return StubServer.reply("0001", "没有找到该证券", new JSONArray());
            JSONArray rows = new JSONArray();
            List<LocalDate> days = weekdaysBefore(LocalDate.now(), x.candles.size());
            for (int i = 0; i < x.candles.size(); i++) {
                double[] d = x.candles.get(i);
                rows.put(new JSONObject().put("nopen", x.fmt(d[0])).put("nhight", x.fmt(d[1]))
                        .put("nlow", x.fmt(d[2])).put("nclose", x.fmt(d[3])).put("ndate", days.get(i).toString()));
            }
            return StubServer.ok(rows);
        });

        // today's five-minute candles, made from the minute prices; ntime is HHmm followed by "00000"
        s.actions.put("selectFiveKline.do", r -> {
            Security x = find(r.p("zqdm"));
            if (x == null) return StubServer.reply("0001", "没有找到该证券", new JSONArray());
            JSONArray rows = new JSONArray();
            for (int b = 0; b + 5 <= x.minutes.length; b += 5) {
                double hi = x.minutes[b], lo = x.minutes[b];
                for (int k = b; k < b + 5; k++) { hi = Math.max(hi, x.minutes[k]); lo = Math.min(lo, x.minutes[k]); }
                double open = b == 0 && x.open > 0 ? x.open : x.minutes[b];
                rows.put(new JSONObject().put("nopen", x.fmt(open)).put("nhight", x.fmt(Math.max(hi, open)))
                        .put("nlow", x.fmt(Math.min(lo, open))).put("nclose", x.fmt(x.minutes[b + 4]))
                        .put("ntime", minuteTime(b + 4).replace(":", "") + "00000"));
            }
            return StubServer.ok(rows);
        });

        // a fund's holdings; fundcode is the exchange followed by the code
        s.actions.put("selectFundData.do", r -> {
            String fc = r.p("fundcode");
            Security x = fc.length() > 2 ? find(fc.substring(2)) : null;
            if (x == null || !fc.startsWith(x.exchange) || x.holdings.isEmpty()) {
                return StubServer.reply("0001", "暂无数据", new JSONArray());
            }
            JSONArray rows = new JSONArray();
            for (String[] h : x.holdings) {
                rows.put(new JSONObject().put("quarter", x.quarter).put("stockname", h[0]).put("proportionately", h[1]));
            }
            return StubServer.ok(rows);
        });

        // the market service: qJson={entityName:...,restriction:{op:eq,value:"CODE",fieldName:code},
        // from:"DAY 09:30:00",to:"DAY 15:00:00",...}; each market is {entityName: {tradeDate, code, name,
        // currentPrice}}; a from/to still quoted (%20 for the space) matches no minute, as with the service
        s.actions.put("financeData.queryMarket.open", r -> {
            JSONObject q = new JSONObject(r.p("qJson"));
            String entity = q.optString("entityName");
            JSONObject restriction = q.optJSONObject("restriction");
            Security x = find(restriction == null ? "" : restriction.optString("value"));
            String from = q.optString("from"), to = q.optString("to");
            String day = from.length() >= 10 ? from.substring(0, 10) : LocalDate.now().toString();
            JSONArray markets = new JSONArray();
            for (int i = 0; x != null && entity.startsWith(x.entity()) && i < x.minutes.length; i++) {
                String t = day + " " + minuteTime(i) + ":00";
                if (!from.isEmpty() && t.compareTo(from) < 0 || !to.isEmpty() && t.compareTo(to) > 0) continue;
                markets.put(new JSONObject().put(entity, new JSONObject().put("tradeDate", t)
                        .put("code", x.code).put("name", x.name).put("currentPrice", x.fmt(x.minutes[i]))));
            }
            return new JSONObject().put("data", new JSONObject().put("markets", markets).put("count", markets.length()));
        });
    }

    /** A quote row as the quote actions give it, under the code asked for. */
    JSONObject row(Security x, String code) throws Exception {
        JSONObject o = new JSONObject().put("FID_ZQDM", code).put("FID_ZQMC", x.name).put("FID_JYS", x.exchange)
                .put("FID_ZXJ", x.fmt(x.latest)).put("FID_ZSP", x.fmt(x.prevClose)).put("FID_JKP", x.fmt(x.open))
                .put("FID_ZGJ", x.fmt(x.high)).put("FID_ZDJ", x.fmt(x.low))
                .put("FID_CJSL", String.valueOf((long) x.volume)).put("FID_CJJE", String.valueOf((long) x.turnover))
                .put("FID_TPBZ", x.suspended ? "1" : "0").put("notin", x.notin);
        for (int k = 0; k < 5; k++) {
            o.put("FID_MRJG" + (k + 1), x.fmt(x.bid[k])).put("FID_MRSL" + (k + 1), String.valueOf(x.bidVol[k]));
            o.put("FID_MCJG" + (k + 1), x.fmt(x.ask[k])).put("FID_MCSL" + (k + 1), String.valueOf(x.askVol[k]));
        }
        return o;
    }
}
