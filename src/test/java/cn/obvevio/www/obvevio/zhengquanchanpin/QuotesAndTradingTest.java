/*
 * Drives the app under Robolectric against a stub market and trading server to check the quote
 * lists, a security's page, buy and sell orders and editing of the stored watchlist. Each test
 * first seeds shared state: the comma-separated "gegu" codes through mTools.writeData, and users,
 * accounts and holdings through the base class. It then starts screens, follows the activity that
 * each click starts, and polls with idleUntil until asynchronous replies land. Tests that change
 * shared stub data (a security's latest price, bid or suspended flag, the default time zone,
 * mTools.is_jiaoyiri) put it back in finally blocks so later tests see the stock values. hold and
 * replace swap a server action so that a reply can be delayed or altered mid-test.
 */
package cn.obvevio.www.obvevio.zhengquanchanpin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import cn.obvevio.www.R;
import cn.obvevio.www.obvevio.DianJianBangMainActivity;
import cn.obvevio.www.obvevio.shouye.ShenQingShiPanActivity;
import cn.obvevio.www.obvevio.shouye.Sure_ShiPanActivity;
import cn.obvevio.www.obvevio.zhengquanmoney.ChiCangActivity;
import cn.obvevio.www.service.mTools;
import stubserver.MarketApi;
import stubserver.StubServer;

/** Quote lists, a security's page, buy, sell, the watchlist. */
public class QuotesAndTradingTest extends TradingTestBase {

	/** The quotes tab of the main screen, with its list filled. */
	static ListView quotesTab(DianJianBangMainActivity main) {
		// The list fills asynchronously, so the helper waits for at least one row. Callers must
		// have stored at least one code; tests that expect an empty list click the tab themselves
		// instead.
		click(main, R.id.product);
		ListView l = (ListView) main.findViewById(R.id.zqcp_list);
		idleUntil(() -> count(l) > 0);
		return l;
	}

	/** The buy screen as a quote row's 交易 half opens it. */
	static BuyInAndOutActivuty buyScreen(String code) {
		// Carries the extras a quote row passes: type 1, the code, exchange SH and the name from
		// mTools.zqmc_map. orderRules puts the name into that map before it calls this.
		Intent i = new Intent().putExtra("type", "1").putExtra("zqdm", code).putExtra("jys", "SH")
				.putExtra("zqmc", mTools.zqmc_map.get(code));
		BuyInAndOutActivuty b = launch(BuyInAndOutActivuty.class, i);
		// The price field stays empty until the quote reply is shown, so a non-empty price marks
		// the screen as ready.
		idleUntil(() -> text(b, R.id.buyjiage_value).length() > 0);
		return b;
	}

	/**
	 * Both bounds are inclusive, and LocalTime.now reads the JVM default zone, the same zone the
	 * app's own clock would see.
	 */
	static boolean trading() {
		LocalTime t = LocalTime.now();
		return !t.isBefore(LocalTime.of(9, 25)) && !t.isAfter(LocalTime.of(15, 0));
	}

	/**
	 * Only the quantity is typed; whatever is in the price field at that moment stays as it is.
	 */
	static void order(Activity buy, String num) {
		type(buy, R.id.buy_in_num, num);
		click(buy, R.id.buyin_out_sure);
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void quoteLists() {
		// Stored order differs from shown order: 600000 and 510050 keep their relative order,
		// while the suspended 150153 moves to the end.
		mTools.writeData("gegu", "150153,600000,510050");
		DianJianBangMainActivity main = startApp();
		ListView l = quotesTab(main);
		assertEquals("自选股", text(main, R.id.title_tv));
		// stored order, the suspended one last with its mark
		assertEquals("600000", text(rowView(l, 0), R.id.item_zqdm));
		assertEquals("510050", text(rowView(l, 1), R.id.item_zqdm));
		assertEquals("150153", text(rowView(l, 2), R.id.item_zqdm));
		assertEquals(View.VISIBLE, rowView(l, 2).findViewById(R.id.tingpai).getVisibility());
		assertEquals(View.GONE, rowView(l, 0).findViewById(R.id.tingpai).getVisibility());
		View up = rowView(l, 0);
		// 8.45 over the previous close 8.36 is 1.0108, shown as +1.08%; the latest price of this
		// rising row is drawn in cp_red.
		assertEquals("8.45", text(up, R.id.item_zuixinjia));
		assertEquals("+1.08%", text(up, R.id.item_dzfd));
		assertEquals(color(main, R.color.cp_red), ((TextView) up.findViewById(R.id.item_zuixinjia)).getCurrentTextColor());
		// Backgrounds are compared by the resource each drawable was created from; the rising row
		// and the suspended row get different ones.
		assertEquals(R.drawable.weather1, shadowOf(up.findViewById(R.id.tianqi).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.weather2, shadowOf(rowView(l, 2).findViewById(R.id.tianqi).getBackground()).getCreatedFromResId());

		// The index-fund tab lists rows by change, largest first, as the trailing percentages
		// show.
		click(main, R.id.zhishu_tv);
		idleUntil(() -> text(main, R.id.title_tv).equals("指数基金"));
		assertEquals("510050", text(rowView(l, 0), R.id.item_zqdm)); // +3.94%
		assertEquals("159915", text(rowView(l, 1), R.id.item_zqdm)); // +2.72%
		assertEquals("510300", text(rowView(l, 2), R.id.item_zqdm)); // +1.20%
		// 2.825 over the previous close 2.718 is 1.0394, the +3.94% noted above; fund prices keep
		// three decimals.
		assertEquals("2.825", text(rowView(l, 0), R.id.item_zuixinjia));

		click(main, R.id.jinqu_tv);
		idleUntil(() -> text(main, R.id.title_tv).equals("进取基金"));
		assertEquals("502012", text(rowView(l, 0), R.id.item_zqdm));
		assertEquals("150153", text(rowView(l, 2), R.id.item_zqdm));
		// The third row's change text is drawn in green, unlike the red of the rising row on the
		// first tab.
		assertEquals(color(main, R.color.green), ((TextView) rowView(l, 2).findViewById(R.id.item_dzfd)).getCurrentTextColor());
	}

	@Test
	public void pullToRefreshAndTimedRefresh() {
		// The stub security is shared by every test, so its latest price is saved here and
		// restored in finally.
		MarketApi.Security x = security("600000");
		double latest = x.latest;
		mTools.writeData("gegu", "600000");
		DianJianBangMainActivity main = startApp();
		ListView l = quotesTab(main);
		try {
			x.latest = 8.51;
			// every 5 s between 09:25 and 15:00 the list asks again
			boolean trading = trading();
			// Spins for 6.5 s, longer than one 5 s period, so one timed request fits if the clock
			// is inside the window.
			long end = System.currentTimeMillis() + 6500;
			while (System.currentTimeMillis() < end) settle();
			// Asserted only if the window was neither entered nor left during the wait: inside it
			// the new 8.51 must show, outside it the first 8.45 must stay.
			if (trading == trading()) assertEquals(trading ? "8.51" : "8.45", text(rowView(l, 0), R.id.item_zuixinjia));
			x.latest = 8.52;
			pull(l);
			// The header switches to the refreshing text as soon as the list is pulled, and goes
			// back to the idle text only after the reply with 8.52 is shown.
			assertEquals("正在刷新...", header(l));
			idleUntil(() -> text(rowView(l, 0), R.id.item_zuixinjia).equals("8.52"));
			assertEquals("下拉刷新", header(l));
		} finally {
			x.latest = latest;
		}
	}

	@Test
	public void securityPage() throws Exception {
		mTools.writeData("gegu", "510050");
		ListView l = quotesTab(startApp());
		tapRow(l, 0);
		// The row tap starts the page from the activity that owns the list, so follow is asked
		// about that activity.
		GuPiaoActivity page = (GuPiaoActivity) follow((Activity) l.getContext());
		idleUntil(() -> text(page, R.id.zuixinjia).equals("2.825"));
		assertEquals("2.718", text(page, R.id.zuoshou_tv));
		assertEquals("+3.94%", text(page, R.id.zhangfu));
		assertEquals("买入", text(page, R.id.zqcp_buyin));
		// the fund's holdings
		ListView holdings = (ListView) page.findViewById(R.id.ziliao_list);
		idleUntil(() -> holdings.getAdapter() != null);
		assertEquals(5, holdings.getAdapter().getCount());
		assertTrue(text(page, R.id.jidu).endsWith("投资组合》"));
		// the intraday line from the market service: all 240 minutes of the day
		FenShiView fenshi = (FenShiView) page.findViewById(R.id.fenshi_view);
		// field reads a private member reflectively and can throw before the view is built, so any
		// exception counts as not ready yet.
		idleUntil(() -> { try { return field(fenshi, "lineData") != null; } catch (Exception e) { return false; } });
		List<LineEntity> line = field(fenshi, "lineData");
		assertEquals(240, line.get(0).getLineData().size());
		// daily candles with MA5, MA10, MA20
		RiKView rik = (RiKView) page.findViewById(R.id.rik_view);
		List<LineEntity> ma = field(rik, "lineData");
		assertEquals("MA20", ma.get(2).getTitle());
		MarketApi.Security x = security("510050");
		// The page may add a candle for today to the stub history, so the check is "at least as
		// many", not equality.
		assertTrue(page.ohlc.size() >= x.candles.size());
		double sum = 0;
		// MA5 at index 29 averages the fourth value of candles 25 to 29, each first rounded
		// through x.fmt; the tolerance of 0.0005 absorbs float error.
		for (int i = 25; i < 30; i++) sum += Double.parseDouble(x.fmt(x.candles.get(i)[3]));
		assertEquals(sum / 5, ma.get(0).getLineData().get(29), 0.0005);
		// The rik button swaps the charts: daily candles become visible and the intraday line is
		// hidden.
		click(page, R.id.rik);
		assertEquals(View.VISIBLE, rik.getVisibility());
		assertEquals(View.GONE, fenshi.getVisibility());
		// a stock above 1000: the daily axis starts at its lowest low
		GuPiaoActivity maotai = launch(GuPiaoActivity.class, new Intent().putExtra("zqmc", "贵州茅台")
				.putExtra("zqdm", "600519").putExtra("type", "1").putExtra("jys", "SH"));
		idleUntil(() -> !maotai.ohlc.isEmpty());
		double low = Double.MAX_VALUE;
		for (double[] c : security("600519").candles) low = Math.min(low, c[2]);
		// The lowest of all c[2] values in the stub history must match the view's float minPrice
		// to within 0.01.
		assertEquals(low, this.<Float>field(maotai.findViewById(R.id.rik_view), "minPrice"), 0.01);
	}

	@Test
	public void buy() throws Exception {
		openedUser(2000);
		mTools.writeData("gegu", "600000");
		DianJianBangMainActivity main = startApp();
		// The home tab's apply entry is used only after mTools.isOpen has been set.
		idleUntil(() -> mTools.isOpen);
		// a 10000 account applied for on the home tab
		click(main, R.id.sqsp_layout);
		Activity apply = follow(main);
		assertTrue(apply instanceof ShenQingShiPanActivity);
		settle();
		click(apply, R.id.layout_10000);
		Activity sure = follow(apply);
		assertTrue(sure instanceof Sure_ShiPanActivity);
		idleUntil(() -> text(sure, R.id.feiyong).equals("70"));
		settle();
		click(sure, R.id.shipangoumai);
		// the main screen comes back on the quotes tab
		DianJianBangMainActivity quotes = (DianJianBangMainActivity) follow(sure);
		ListView l = (ListView) quotes.findViewById(R.id.zqcp_list);
		// Waits for both the quote row and the one account in mTools.shipandatas, so the account
		// exists before the order screen asks for it.
		idleUntil(() -> count(l) == 1 && mTools.shipandatas.size() == 1);
		tapRow(l, 0);
		Activity page = follow(quotes);
		idleUntil(() -> text(page, R.id.zuixinjia).equals("8.45"));
		click(page, R.id.zqcp_buyin);
		Activity buy = follow(page);
		assertTrue(buy instanceof BuyInAndOutActivuty);
		// ask 1 as the price, the most that 10000 buys after commission
		idleUntil(() -> text(buy, R.id.buyjiage_value).equals("8.46"));
		assertEquals("8.45", text(buy, R.id.buy_value_1));
		assertEquals("8.50", text(buy, R.id.sail_value_5));
		// 10000 / 8.46 = 1182.0, / 1.0003 = 1181.7, cut down to whole hundreds gives 1100.
		assertEquals("1100", text(buy, R.id.buy_most_valse));
		String mid = mTools.shipandatas.get(0).getShipanbianhao();
		// the account picker
		click(buy, R.id.select_shipanchang);
		Dialog picker = dialog();
		ListView accounts = (ListView) picker.findViewById(R.id.money_lists);
		// The first row is picked and confirmed; the screen then shows that account's id and its
		// 10000 limit.
		accounts.performItemClick(rowView(accounts, 0), 0, 0);
		picker.findViewById(R.id.sure).performClick();
		assertEquals(mid, text(buy, R.id.shipanbianhao));
		assertEquals("10000", text(buy, R.id.edu));
		order(buy, "500");
		idleUntil(() -> "委托已发送".equals(toast()));
		// A sent order moves on to the holdings of the same account, and the stub account now
		// holds the 500 shares.
		Activity cc = follow(buy);
		assertTrue(cc instanceof ChiCangActivity);
		assertEquals(mid, text(cc, R.id.shipanbianhao));
		assertEquals(500, account(mid).positions.get("600000").total);
	}

	@Test
	public void sell() throws Exception {
		StubServer.User u = openedUser(2000);
		String mid = openShiPan(u, "4");
		// Seeds 350 shares of 600000 at 8.00 in the new account, so the sell screen has an odd lot
		// of 50.
		hold(mid, "600000", 350, 8.00);
		DianJianBangMainActivity main = startApp();
		idleUntil(() -> mTools.shipandatas.size() == 1);
		// The xiaozi tab lists the user's own accounts; its row opens that account's holdings.
		click(main, R.id.xiaozi);
		ListView mine = (ListView) main.findViewById(R.id.my_sp_list);
		idleUntil(() -> count(mine) == 1);
		tapRow(mine, 0);
		Activity cc = follow(main);
		ListView holdings = (ListView) cc.findViewById(R.id.chicang_chicang_list);
		idleUntil(() -> count(holdings) == 1 && text(rowView(holdings, 0), R.id.zuixinjia).equals("8.45"));
		rowView(holdings, 0).findViewById(R.id.chicang_maichu).performClick();
		Activity sell = follow(cc);
		assertEquals("确定卖出", text(sell, R.id.buyin_out_sure));
		// Both the maximum and the default quantity are the whole 350 held.
		assertEquals("350", text(sell, R.id.buy_most_valse));
		assertEquals("350", text(sell, R.id.buy_in_num));
		idleUntil(() -> text(sell, R.id.buyjiage_value).equals("8.45")); // bid 1
		// odd lots go first
		order(sell, "300");
		assertEquals("若有不整100的股数，必须把零头股数先卖，或全部卖出！", toast());
		order(sell, "50");
		idleUntil(() -> "委托已发送".equals(toast()));
		assertEquals(300, account(mid).positions.get("600000").total);
		assertTrue(follow(sell) instanceof ChiCangActivity);
	}

	@Test
	public void watchlistEditing() {
		mTools.writeData("gegu", "600000,510050,150019");
		DianJianBangMainActivity main = startApp();
		quotesTab(main);
		click(main, R.id.bianji);
		Activity edit = follow(main);
		assertTrue(edit instanceof HaveGeGuActivity);
		ListView l = (ListView) edit.findViewById(R.id.gegu_list);
		idleUntil(() -> count(l) == 3);
		assertEquals("银华锐进", text(rowView(l, 2), R.id.have_gegu_name));
		// Pinning the third code moves it to the front of the stored list, and the editor redraws
		// in that order.
		rowView(l, 2).findViewById(R.id.zhiding_gegu).performClick();
		assertEquals("150019,600000,510050", mTools.readData("gegu"));
		assertEquals("150019", text(rowView(l, 0), R.id.have_gegu_daima));
		// After the pin, row 1 is 600000; removing it updates both the stored string and
		// mTools.selectgegu.
		rowView(l, 1).findViewById(R.id.remove_gegu).performClick();
		assertEquals("150019,510050", mTools.readData("gegu"));
		assertEquals("[150019, 510050]", mTools.selectgegu.toString());
		assertEquals(2, count(l));
	}

	@Test
	public void findAndAdd() {
		DianJianBangMainActivity main = startApp();
		click(main, R.id.product);
		settle();
		click(main, R.id.sousuo_but);
		// nextStarted only inspects the intent the search button started, without following it.
		assertEquals(AddGeGuActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		// with no codes stored the list offers 添加个股
		assertEquals(View.VISIBLE, main.findViewById(R.id.tjgg_tv).getVisibility());
		click(main, R.id.tjgg_tv);
		Activity add = follow(main);
		type(add, R.id.addgegu_daima_et, "600519");
		click(add, R.id.addgegu_sousuo);
		idleUntil(() -> text(add, R.id.addgegu_name).equals("贵州茅台"));
		click(add, R.id.addgegu_tianjia);
		assertEquals("添加成功", toast());
		// Adding stores the code, shows the toast and finishes the add screen.
		assertTrue(add.isFinishing());
		assertEquals("600519", mTools.readData("gegu"));
	}

	// ------------------------------------------------------------------ rules and error paths

	@Test
	public void orderRules() throws Exception {
		StubServer.User u = openedUser(3000);
		startApp();
		idleUntil(() -> mTools.isOpen);
		mTools.zqmc_map.put("600000", "浦发银行");
		BuyInAndOutActivuty none = buyScreen("600000");
		// Before any account exists, ordering and opening the picker are each refused with their
		// own message.
		order(none, "100");
		assertEquals("抱歉，您还未有可操作实盘，请先购买实盘！", toast());
		click(none, R.id.select_shipanchang);
		assertEquals("抱歉，您还未有可用实盘，请先申请!", toast());

		// Restarting the app loads both new accounts; the first is preselected, with the same 1100
		// maximum as in the buy test.
		String big = openShiPan(u, "4"), small = openShiPan(u, "1");
		startApp();
		idleUntil(() -> mTools.shipandatas.size() == 2);
		BuyInAndOutActivuty buy = buyScreen("600000");
		assertEquals("1100", text(buy, R.id.buy_most_valse));
		// The checks run in this order: quantity zero, not a multiple of 100, over the 1100
		// maximum, empty price, zero price.
		order(buy, "0");
		assertEquals("委托数量必须大于0", toast());
		order(buy, "150");
		assertEquals("委托数量只能为100的倍数！", toast());
		order(buy, "1200");
		assertEquals("抱歉,已超过最大股数！", toast());
		type(buy, R.id.buyjiage_value, "");
		order(buy, "100");
		assertEquals("请您输入委托价格！", toast());
		type(buy, R.id.buyjiage_value, "0");
		order(buy, "100");
		assertEquals("委托价格不能为0！", toast());
		// within ±10% of the previous close 8.36; the + button stops at the top
		type(buy, R.id.buyjiage_value, "9.20");
		click(buy, R.id.jia_iv);
		assertEquals("9.20", text(buy, R.id.buyjiage_value));
		type(buy, R.id.buyjiage_value, "9.21");
		order(buy, "100");
		assertEquals("抱歉，委托价已超出7.52~9.20这个范围", toast());
		type(buy, R.id.buyjiage_value, "7.52");
		click(buy, R.id.jian_iv);
		assertEquals("7.52", text(buy, R.id.buyjiage_value));

		// the picker: the smaller account buys less
		click(buy, R.id.select_shipanchang);
		Dialog picker = dialog();
		// Confirming before any row is picked shows a toast, and the dialog stays usable for the
		// next pick.
		picker.findViewById(R.id.sure).performClick();
		assertEquals("您还未选择实盘", toast());
		ListView accounts = (ListView) picker.findViewById(R.id.money_lists);
		accounts.performItemClick(rowView(accounts, 1), 1, 0);
		picker.findViewById(R.id.sure).performClick();
		assertEquals(small, text(buy, R.id.shipanbianhao));
		assertEquals("100", text(buy, R.id.buy_most_valse)); // 1000 / 7.52 / 1.0003
		// The chosen account's id is also written to mTools.shipan, where later screens read it.
		assertEquals(small, mTools.shipan);

		// the server's refusal is shown as it says it
		MarketApi.Security x = security("600000");
		// With the stub security suspended, the server's text appears as the toast and neither
		// account gains a position; the flag is reset in finally.
		x.suspended = true;
		try {
			order(buy, "100");
			idleUntil(() -> "该股已停牌".equals(toast()));
			assertTrue(account(small).positions.isEmpty() && account(big).positions.isEmpty());
		} finally {
			x.suspended = false;
		}
		// a fund's limits keep its three decimals: 2.447 lies inside 2.718 ± 10%
		mTools.zqmc_map.put("510050", "50ETF");
		BuyInAndOutActivuty fund = buyScreen("510050");
		// 2.718 × 0.9 = 2.4462, so 2.447 passes only if the lower limit keeps three places.
		type(fund, R.id.buyjiage_value, "2.447");
		order(fund, "100");
		idleUntil(() -> "委托已发送".equals(toast()));
	}

	@Test
	public void suspendedOrForbiddenRefused() {
		// Each case gives the code, the exchange, the status line expected on the page, and the
		// toast expected on buy, or null when buying is allowed.
		String[][] cases = {{"150153", "SZ", "股票状态:   已停牌", "该股已停牌"}, {"000002", "SZ", "股票状态:   禁止买入", "该股禁止买卖"},
				{"600000", "SH", "股票状态:   正常交易", null}};
		for (String[] c : cases) {
			Intent i = new Intent().putExtra("type", "1").putExtra("zqdm", c[0]).putExtra("jys", c[1]).putExtra("zqmc", c[0]);
			GuPiaoActivity page = launch(GuPiaoActivity.class, i);
			idleUntil(() -> text(page, R.id.no_ziliao).equals(c[2]));
			click(page, R.id.zqcp_buyin);
			if (c[3] != null) {
				assertEquals(c[3], toast());
				// A refused buy starts no activity at all.
				assertNull(nextStarted(page));
			} else {
				assertEquals(BuyInAndOutActivuty.class.getName(), nextStarted(page).getComponent().getClassName());
			}
		}
	}

	@Test
	public void watchlistSlips() {
		mTools.writeData("gegu", "600000");
		DianJianBangMainActivity main = startApp();
		ListView quotes = quotesTab(main);
		click(main, R.id.bianji);
		Activity edit = follow(main);
		ListView l = (ListView) edit.findViewById(R.id.gegu_list);
		idleUntil(() -> count(l) == 1);
		// pinning the only code keeps it once
		rowView(l, 0).findViewById(R.id.zhiding_gegu).performClick();
		assertEquals("600000", mTools.readData("gegu"));
		rowView(l, 0).findViewById(R.id.remove_gegu).performClick();
		assertEquals("", mTools.readData("gegu"));
		// refreshing an empty watchlist stops
		pull(l);
		assertEquals("下拉刷新", header(l));
		pull(quotes);
		idleUntil(() -> count(quotes) == 0);
		assertEquals("下拉刷新", header(quotes));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tjgg_tv).getVisibility());
		// the watchlist emptied on another screen: back on the editor, no rows and the empty note
		mTools.selectgegu.add("600000");
		ActivityController<HaveGeGuActivity> c = Robolectric.buildActivity(HaveGeGuActivity.class).setup();
		ListView g = (ListView) c.get().findViewById(R.id.gegu_list);
		idleUntil(() -> count(g) == 1);
		mTools.selectgegu.clear();
		// This call chain is the lifecycle of coming back to the screen; on return the list
		// rereads the emptied set and shows the no_gegu note.
		c.pause().stop().restart().start().resume();
		assertEquals(0, count(g));
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.no_gegu).getVisibility());
	}

	/** Holds the action's replies (a's) until the gate opens, 5 s at most, as a busy server does. */
	CountDownLatch hold(String action, StubServer.Action a) {
		CountDownLatch gate = new CountDownLatch(1);
		// Blocks the caller of the handler on the latch for up to 5 s, then answers with a's
		// reply; await's boolean is ignored, so the reply goes out even on timeout.
		replace(action, r -> { gate.await(5, TimeUnit.SECONDS); return a.handle(r); });
		return gate;
	}

	@Test
	public void quoteTabSlips() {
		DianJianBangMainActivity main = startApp();
		click(main, R.id.product);
		ListView l = (ListView) main.findViewById(R.id.zqcp_list);
		click(main, R.id.zhishu_tv);
		idleUntil(() -> count(l) == 3);
		// With no codes stored, the watchlist tab empties the list at once.
		click(main, R.id.gegu_tv);
		assertEquals(0, count(l));
		// the cached rows that the B tab shows first reach the list
		click(main, R.id.jinqu_tv);
		// Right after the switch, the list's count already equals its adapter's, so the cached
		// rows have been passed on.
		assertEquals(l.getAdapter().getCount(), l.getCount());
		idleUntil(() -> text(main, R.id.title_tv).equals("进取基金"));
		// a reply with a row short of a field keeps the rows shown
		StubServer.Action quotes = server.actions.get("selectquotation.do");
		// Wraps the real action and removes FID_ZGJ from the second row of its reply.
		replace("selectquotation.do", r -> {
			JSONObject o = (JSONObject) quotes.handle(r);
			o.getJSONArray("data").getJSONObject(1).remove("FID_ZGJ");
			return o;
		});
		pull(l);
		idleUntil(() -> "系统异常，请稍后再试!".equals(toast()));
		assertEquals(3, count(l));
		// After the failed refresh, the list and its adapter still agree on the three rows.
		assertEquals(l.getAdapter().getCount(), l.getCount());
	}

	@Test
	public void securityPageSlips() throws Exception {
		Intent i = new Intent().putExtra("type", "1").putExtra("zqdm", "600000").putExtra("jys", "SH").putExtra("zqmc", "浦发银行");
		// at noon on a trading day
		TimeZone zone = TimeZone.getDefault();
		// Picks the offset that makes local time noon. For example, UTC 03:00 gives m = 180;
		// 720−180 = 540, +2160 = 2700, %1440 = 1260, −720 = 540 minutes, so UTC+9. The +2160 keeps
		// Java's remainder non-negative, and the result stays within −720..719.
		long off = ((720 - System.currentTimeMillis() / 60000 % 1440) % 1440 + 2160) % 1440 - 720;
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) off * 60)));
		// Forces the trading-day flag so that today's candle is wanted; it is cleared together
		// with the zone in finally.
		mTools.is_jiaoyiri = true;
		try {
			// the quote fails: the page still loads, with no candle of today without its prices
			StubServer.Action quote = replace("selectGeguByZqdm.do", r -> StubServer.fail("系统繁忙"));
			GuPiaoActivity none = launch(GuPiaoActivity.class, i);
			// The loading dialog field going null marks the end of the first load.
			idleUntil(() -> ReflectionHelpers.getField(none, "dialog") == null);
			assertEquals(security("600000").candles.size(), none.ohlc.size());
			// the quote comes after the screen is left: no refresh is left behind until it is back
			CountDownLatch gate = hold("selectGeguByZqdm.do", quote);
			ActivityController<GuPiaoActivity> c = Robolectric.buildActivity(GuPiaoActivity.class, i).setup();
			GuPiaoActivity p = c.get();
			c.pause();
			gate.countDown();
			idleUntil(() -> !text(p, R.id.zuixinjia).isEmpty());
			assertFalse(p.handler.hasCallbacks(p.run));
			c.resume();
			assertTrue(p.handler.hasCallbacks(p.run));
			// today's high 8.46 tops the history and the chart
			idleUntil(() -> !p.ohlc.isEmpty());
			// maxPrice is a float, hence the 0.001 tolerance against today's high.
			assertEquals(8.46, this.<Float>field(p.findViewById(R.id.rik_view), "maxPrice"), 0.001);
		} finally {
			TimeZone.setDefault(zone);
			mTools.is_jiaoyiri = false;
		}
	}

	@Test
	public void orderScreenSlips() throws Exception {
		StubServer.User u = openedUser(3000);
		String big = openShiPan(u, "4"), small = openShiPan(u, "1");
		startApp();
		idleUntil(() -> mTools.shipandatas.size() == 2);
		MarketApi.Security x = security("600000");
		// The shared bid is saved so finally can restore it for later tests.
		double bid = x.bid[0];
		StubServer.Action quote = server.actions.get("selectGeguByZqdm.do");
		CountDownLatch gate = hold("selectGeguByZqdm.do", quote);
		Intent i = new Intent().putExtra("type", "1").putExtra("zqdm", "600000").putExtra("jys", "SH").putExtra("zqmc", "浦发银行");
		ActivityController<BuyInAndOutActivuty> c = Robolectric.buildActivity(BuyInAndOutActivuty.class, i).setup();
		BuyInAndOutActivuty b = c.get();
		try {
			// the quote comes after the screen is left: no refresh is left behind
			c.pause().stop();
			gate.countDown();
			idleUntil(() -> text(b, R.id.buyjiage_value).length() > 0);
			assertFalse(b.handler.hasCallbacks(b.run));
			// back on the screen the quotes move again
			replace("selectGeguByZqdm.do", quote);
			x.bid[0] = 8.44;
			c.restart().start().resume();
			idleUntil(() -> text(b, R.id.buy_value_1).equals("8.44"));
			// a quote short of a field does not stop them
			replace("selectGeguByZqdm.do", r -> {
				JSONObject o = (JSONObject) quote.handle(r);
				o.getJSONArray("data").getJSONObject(0).remove("FID_MRJG5");
				return o;
			});
			idleUntil(() -> "抱歉，系统异常，请稍后再操作！".equals(toast()));
			replace("selectGeguByZqdm.do", quote);
			x.bid[0] = 8.43;
			idleUntil(() -> text(b, R.id.buy_value_1).equals("8.43"));
		} finally {
			x.bid[0] = bid;
		}
		// a row tapped and then cancelled changes nothing
		String max = text(b, R.id.buy_most_valse);
		click(b, R.id.select_shipanchang);
		ListView accounts = (ListView) dialog().findViewById(R.id.money_lists);
		accounts.performItemClick(rowView(accounts, 1), 1, 0);
		dialog().findViewById(R.id.cancle).performClick();
		assertEquals(big, text(b, R.id.shipanbianhao));
		assertEquals(max, text(b, R.id.buy_most_valse));
		assertNotEquals(small, mTools.shipan);
		// with no price typed the chosen account can buy none
		type(b, R.id.buyjiage_value, "");
		click(b, R.id.select_shipanchang);
		accounts = (ListView) dialog().findViewById(R.id.money_lists);
		accounts.performItemClick(rowView(accounts, 1), 1, 0);
		dialog().findViewById(R.id.sure).performClick();
		assertEquals(small, text(b, R.id.shipanbianhao));
		assertEquals("0", text(b, R.id.buy_most_valse));
	}
}
