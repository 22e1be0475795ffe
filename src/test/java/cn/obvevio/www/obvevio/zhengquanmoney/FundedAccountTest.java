/*
 * Drives the funded-account screens under Robolectric against the stub server. Each test first
 * shapes server state through the TradingTestBase helpers: a user with coins, an account from
 * openShiPan, positions from hold and orders from entrust. It then reaches the screen from the
 * app's start or launches it with extras, waits with idleUntil until replies have been drawn, and
 * checks texts, colours, toasts and started intents. The fields u and mid are shared by the
 * helpers, so funded() or an equal assignment has to run before entrust, holdings or fromMyAssets.
 * slow and failing swap a server action's handler to control when or whether it answers.
 */
package cn.obvevio.www.obvevio.zhengquanmoney;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.obvevio.www.R;
import cn.obvevio.www.WebActivity;
import cn.obvevio.www.login.LoginActivity;
import cn.obvevio.www.obvevio.DianJianBangMainActivity;
import cn.obvevio.www.obvevio.zhengquanchanpin.BuyInAndOutActivuty;
import cn.obvevio.www.obvevio.zhengquanchanpin.GuPiaoActivity;
import cn.obvevio.www.obvevio.zhengquanchanpin.TradingTestBase;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import stubserver.FundsApi;
import stubserver.StubServer;

/** A funded account's screens. */
public class FundedAccountTest extends TradingTestBase {

	/**
	 * Set by funded() or by a test itself; entrust and holdings read both, so they are null until
	 * one of those has run.
	 */
	StubServer.User u;
	String mid;

	/** A user with a 10000 account (setup behind the coin gate). */
	void funded() throws Exception {
		// 2000 coins less the 1000 frozen and 70 paid on opening leaves 930, the usable figure
		// topUp reads and topUpChecks goes one cent over.
		u = openedUser(2000);
		mid = openShiPan(u, "4"); // 1000 frozen, 70 paid
	}

	/** Setup only: an order as the buy screen sends it. */
	void entrust(String type, String price, String num) throws Exception {
		// Every order is for 600000 in the current mid, and the tests pass type "1", whose rows
		// show 买入; the reply is dropped, so a refused order shows only through later assertions.
		postAction("securitiesbusinessentrust.do", "userid", u.id, "mid", mid, "zqdm", "600000", "wtjg", price, "wtlb", type, "wtsl", num);
	}

	/** My assets → the account's row → its holdings screen. */
	ChiCangActivity fromMyAssets(DianJianBangMainActivity main) {
		click(main, R.id.xiaozi);
		ListView mine = (ListView) main.findViewById(R.id.my_sp_list);
		// Exactly one row is awaited, so the user must hold a single account; tapping it starts
		// the holdings screen, which follow hands back.
		idleUntil(() -> count(mine) == 1);
		tapRow(mine, 0);
		return (ChiCangActivity) follow(main);
	}

	/** The holdings screen as the account list opens it. */
	ChiCangActivity holdings() {
		// Skips the main screen; the fixed 10000 line matches the kind "4" account that funded()
		// opens.
		return launch(ChiCangActivity.class, new Intent().putExtra("shipanbianhao", mid).putExtra("shipanedu", "10000"));
	}

	/** Counts an action's requests and answers each 300 ms late, so that a step can come before its reply. */
	AtomicInteger slow(String action) {
		// The original handler is kept so the wrapper still answers with the real reply.
		StubServer.Action a = server.actions.get(action);
		AtomicInteger n = new AtomicInteger();
		// The count rises before the sleep, so a test can see a request as sent while its answer
		// is still 300 ms away.
		replace(action, r -> { n.incrementAndGet(); Thread.sleep(300); return a.handle(r); });
		return n;
	}

	/** Lets the screen's clock run on (its delayed polls come due), then their replies be handled. */
	static void later(int seconds) {
		// The paused main looper runs only tasks due within the span, so delayed polls fire;
		// settle then handles the replies they asked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		settle();
	}

	/** A step during which the server answers the action with an error. */
	void failing(String action, Runnable step) {
		// replace hands back the handler it displaced, which is put back once the step has run.
		StubServer.Action a = replace(action, r -> StubServer.fail("系统繁忙"));
		step.run();
		replace(action, a);
	}

	/** A pull on a list that shows rows: the list is told at once that they went, then refreshes. */
	static void pullShows(ListView l, int rows) {
		pull(l);
		// ListView keeps its own item count until it is notified, so equality right after the pull
		// shows that the adapter's emptied rows were announced to the list.
		assertEquals(l.getAdapter().getCount(), l.getCount());
		// Done once the header is back to 下拉刷新 and the same number of rows has returned.
		idleUntil(() -> header(l).equals("下拉刷新") && count(l) == rows);
	}

	/** 查看更多 fails, then is tapped again: the page that failed shows. */
	void pageAgain(ListView l, String action, int rows) {
		View more = l.findViewById(R.id.xlistview_footer_content);
		// While the server fails, the footer has to fall back to 查看更多 so that it can be tapped
		// again.
		failing(action, () -> {
			more.performClick();
			idleUntil(() -> text(l, R.id.xlistview_footer_hint_textview).equals("查看更多"));
		});
		// With the real handler restored, the second tap must fetch the page that failed, giving
		// ten plus one rows.
		more.performClick();
		idleUntil(() -> count(l) == rows);
	}

	/**
	 * The current ViewPager index; leaving expects 1 on the quotes screen and 3 on the main
	 * screen.
	 */
	static int pageOf(Activity main) {
		return ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem();
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void holdingsAndSummary() throws Exception {
		funded();
		// 1000 × 8.00 = 8000 comes out of the 10000, leaving the 2000.00 shown; at the stub's 8.45
		// the shares are worth 8450.00, so the total is 10450.00 and the gain of 450 is 4.50% of
		// 10000.
		hold(mid, "600000", 1000, 8.00);
		ChiCangActivity cc = fromMyAssets(startApp());
		idleUntil(() -> text(cc, R.id.shipanzongzichan).equals("10450.00"));
		assertEquals(mid, text(cc, R.id.shipanbianhao));
		// The date is characters 5 to 10 of the settlement string; for "2000-01-01 15:00:00" that
		// is "01-01".
		assertEquals(account(mid).settlement.substring(5, 10), text(cc, R.id.jiesuanriqi));
		assertEquals("2000.00", text(cc, R.id.shipankeyongyue));
		assertEquals("2000.00", text(cc, R.id.zijinyue));
		assertEquals("8450.00", text(cc, R.id.gupiaojingzhi));
		assertEquals("4.50%", text(cc, R.id.shipanshouyilv));
		// A positive return is drawn in cp_red.
		assertEquals(color(cc, R.color.cp_red), ((TextView) cc.findViewById(R.id.shipanshouyilv)).getCurrentTextColor());
		ListView l = (ListView) cc.findViewById(R.id.chicang_chicang_list);
		View r = rowView(l, 0);
		assertEquals("SH600000 | 浦发银行", text(r, R.id.chicang_zqdm) + " | " + text(r, R.id.chicang_zqmc));
		assertEquals("8.000", text(r, R.id.chengbenjia));
		assertEquals("8.45", text(r, R.id.zuixinjia));
		assertEquals("1000", text(r, R.id.chicangshuliang));
		// All 1000 are sellable because hold dates them from an earlier day.
		assertEquals("1000", text(r, R.id.dongjie)); // sellable
		assertEquals("8450.00", text(r, R.id.zuixinshizhi));
		assertEquals("+450.00", text(r, R.id.chicang_yingkui));
		// Buying from a holding row starts BuyInAndOutActivuty with type "1".
		r.findViewById(R.id.chicang_mairu).performClick();
		Intent buy = nextStarted(cc);
		assertEquals(BuyInAndOutActivuty.class.getName(), buy.getComponent().getClassName());
		assertEquals("1", buy.getStringExtra("type"));
		r.findViewById(R.id.hangqing_layout).performClick();
		assertEquals(GuPiaoActivity.class.getName(), nextStarted(cc).getComponent().getClassName());
	}

	@Test
	public void cancelOrder() throws Exception {
		funded();
		entrust("1", "8.40", "300"); // waits: below ask 8.46
		entrust("1", "8.46", "100"); // fills at once
		entrust("1", "8.30", "100");
		// The newest order, the 8.30 one, is marked failed straight in the stub, so failed, filled
		// and waiting all appear.
		server.api(FundsApi.class).orders.get(server.api(FundsApi.class).orders.size() - 1).state = "委托失败";
		// The frozen amount before cancelling, so that the amount the cancel frees can be
		// measured.
		double frozen = account(mid).frozen;
		ChiCangActivity cc = holdings();
		click(cc, R.id.chedan_but);
		ExpandableListView l = (ExpandableListView) cc.findViewById(R.id.expandableListView);
		ExpandableListAdapter a = l.getExpandableListAdapter();
		idleUntil(() -> a.getGroupCount() == 3);
		// newest first
		assertEquals("委托失败", text(a.getGroupView(0, false, null, l), R.id.weituo_state));
		assertEquals("委托成交", text(a.getGroupView(1, false, null, l), R.id.weituo_state));
		View waiting = a.getGroupView(2, false, null, l);
		assertEquals("买入 | 已报 | SH600000 | 300 | 8.40", text(waiting, R.id.group_type) + " | " + text(waiting, R.id.weituo_state)
				+ " | " + text(waiting, R.id.weituo_SH) + " | " + text(waiting, R.id.weituo_shuliang) + " | " + text(waiting, R.id.weituo_jiage));
		// The failed and filled groups are turned down with a toast at once, with no request.
		a.getChildView(0, 0, true, null, l).findViewById(R.id.chexiao).performClick();
		assertEquals("委托失败,无需撤单！", toast());
		a.getChildView(1, 0, true, null, l).findViewById(R.id.chexiao).performClick();
		assertEquals("委托已成交，不能撤单！", toast());
		// Only the waiting order sends a cancel.
		a.getChildView(2, 0, true, null, l).findViewById(R.id.chexiao).performClick();
		idleUntil(() -> "撤单成功".equals(toast()));
		// 2520.76 is 2520 for the shares plus 0.76 commission.
		assertEquals(frozen - 2520.76, account(mid).frozen, 0.001); // 300 × 8.40 and commission freed
		// After the cancel the list shows 已撤单 for that group, and a further tap is turned down on
		// the spot.
		idleUntil(() -> text(a.getGroupView(2, false, null, l), R.id.weituo_state).equals("已撤单"));
		a.getChildView(2, 0, true, null, l).findViewById(R.id.chexiao).performClick();
		assertEquals("委托已撤单！", toast());
	}

	@Test
	public void todaysQueries() throws Exception {
		funded();
		entrust("1", "8.46", "100");
		ChiCangActivity cc = holdings();
		// The order rows draw the security's name from mTools.zqmc_map, so the test waits until it
		// holds 600000's name.
		idleUntil(() -> "浦发银行".equals(mTools.zqmc_map.get("600000")));
		// The query tab's buttons each start a screen, which follow picks up.
		click(cc, R.id.chaxun_but);
		click(cc, R.id.today_weituo_check);
		Activity orders = follow(cc);
		ListView ol = (ListView) orders.findViewById(R.id.today_check_list);
		idleUntil(() -> count(ol) == 1);
		assertEquals("买入 | 委托成交 | 浦发银行 | SH600000 | 100 | 8.46", String.join(" | ", text(rowView(ol, 0), R.id.group_type),
				text(rowView(ol, 0), R.id.weituo_state), text(rowView(ol, 0), R.id.weituo_name), text(rowView(ol, 0), R.id.weituo_SH),
				text(rowView(ol, 0), R.id.weituo_shuliang), text(rowView(ol, 0), R.id.weituo_jiage)));

		click(cc, R.id.today_chengjiao_check);
		Activity deals = follow(cc);
		ListView dl = (ListView) deals.findViewById(R.id.chengjiao_list);
		idleUntil(() -> count(dl) == 1);
		assertEquals("买入 | 浦发银行 | 100 | 8.46", String.join(" | ", text(rowView(dl, 0), R.id.chengjiao_maimai),
				text(rowView(dl, 0), R.id.chengjiao_zhengquan), text(rowView(dl, 0), R.id.chengjiao_shuliang), text(rowView(dl, 0), R.id.chengjiao_jiage)));
		// A deal row's date is today's, in yyyy-MM-dd.
		assertEquals(mTools.currentDate("yyyy-MM-dd"), text(rowView(dl, 0), R.id.chengjiao_riqi));

		click(cc, R.id.shipanzijin_check);
		Activity funds = follow(cc);
		ListView fl = (ListView) funds.findViewById(R.id.shipanzijin_list);
		idleUntil(() -> count(fl) == 2);
		// Rows are newest first: 100 × 8.46 = 846 plus 0.25 in charges gives −846.25, and 10000 −
		// 846.25 = 9153.75; the 10000 credit is row 1.
		assertEquals("买入股票 | -846.25 | 9153.75", String.join(" | ", text(rowView(fl, 0), R.id.shipanzijin_type),
				text(rowView(fl, 0), R.id.shipanzijin_money), text(rowView(fl, 0), R.id.shipanzijin_yue)));
		assertTrue(text(rowView(fl, 0), R.id.shipanzijin_beizhu).startsWith("浦发银行 买入100股"));
		assertEquals("资金到位 | +10000.00", text(rowView(fl, 1), R.id.shipanzijin_type) + " | " + text(rowView(fl, 1), R.id.shipanzijin_money));

		FundsApi f = server.api(FundsApi.class);
		f.orders.get(f.orders.size() - 1).type = "42"; // an order of another kind (申购) draws too
		click(cc, R.id.today_weituo_check);
		ListView again = (ListView) follow(cc).findViewById(R.id.today_check_list);
		idleUntil(() -> count(again) == 1);
		View row = rowView(again, 0);
		// For type 42 the type label is empty while the name still shows.
		assertEquals(" | 浦发银行", text(row, R.id.group_type) + " | " + text(row, R.id.weituo_name));
	}

	@Test
	public void topUp() throws Exception {
		funded();
		hold(mid, "600000", 1000, 9.50); // 500 + 8450: -10.50%
		ChiCangActivity cc = fromMyAssets(startApp());
		// 500 in money plus 8450 in shares; 8950 − 10000 is −1050, −10.50% of the line, which puts
		// the account into 需补仓.
		idleUntil(() -> text(cc, R.id.shipanzongzichan).equals("8950.00"));
		click(cc, R.id.shipan_bucang);
		Activity bc = follow(cc);
		assertTrue(bc instanceof BuCangActivity);
		idleUntil(() -> text(bc, R.id.shipandongjie).equals("1000.00"));
		assertEquals("8950.00", text(bc, R.id.totlemoney));
		assertEquals("-10.50%", text(bc, R.id.pcjjl));
		assertEquals("需补仓", text(bc, R.id.buc_statue));
		assertEquals("550.00~750.00", text(bc, R.id.bcfw));
		// 2000 − 1000 frozen − 70 paid.
		assertEquals("930.00", text(bc, R.id.keuser));
		((CheckBox) bc.findViewById(R.id.buc_checkbox)).setChecked(true);
		// 600 lies inside the 550.00~750.00 range shown above.
		type(bc, R.id.bcje_et, "600");
		click(bc, R.id.sure_bucang);
		idleUntil(() -> "您的实盘已经正常".equals(toast()));
		assertEquals("正常", text(bc, R.id.buc_statue));
		assertEquals("600.00", text(bc, R.id.bc_money));
		idleUntil(() -> text(bc, R.id.keuser).equals("330.00")); // the coins' refresh answers on its own
		// The 1000 frozen at opening plus the 600 top-up; the screen's 930 − 600 = 330 matches.
		assertEquals(1600, u.frozenCoins, 0.001);
	}

	@Test
	public void holdingsPollOnlyWhileShown() throws Exception {
		funded();
		hold(mid, "600000", 1000, 8.00);
		entrust("1", "8.40", "100"); // waits: the order list keeps polling
		// Both actions are slowed and counted, so each poll's request can be caught before its
		// reply.
		AtomicInteger prices = slow("selectGeguByZqdm.do"), lists = slow("selectEntrustToday.do");
		// A controller is built rather than launched, so the test can pause and resume the screen.
		ActivityController<ChiCangActivity> c = Robolectric.buildActivity(ChiCangActivity.class,
				new Intent().putExtra("shipanbianhao", mid).putExtra("shipanedu", "10000")).setup();
		ChiCangActivity cc = c.get();
		ListView l = (ListView) cc.findViewById(R.id.chicang_chicang_list);
		// The first price reply has been drawn as the single holding row.
		idleUntil(() -> prices.get() == 1 && l.getChildCount() == 1);
		settle();
		// left while the next price request is on its way: its reply starts no more polling
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The 5 seconds bring the second price request due; its reply is still 300 ms off when the
		// screen is paused.
		idleUntil(() -> prices.get() == 2);
		c.pause();
		settle();
		later(15);
		// 15 seconds after the pause, no third price request was made.
		assertEquals(2, prices.get());
		c.resume();
		// Resuming starts the price polling again.
		idleUntil(() -> prices.get() == 3);
		// the cancellation tab tapped twice polls once
		click(cc, R.id.chedan_but);
		click(cc, R.id.chedan_but);
		// Each tap loads the list once, making 2 requests.
		idleUntil(() -> lists.get() == 2);
		settle();
		later(3);
		// Only one more request came within 3 seconds, so the two taps started a single poll
		// chain.
		assertEquals(3, lists.get());
		// polls again after a pause; a reply after leaving the tab polls no more
		c.pause().resume();
		// After a pause and resume the order list is requested again.
		idleUntil(() -> lists.get() == 4);
		click(cc, R.id.chicang_but);
		settle();
		later(10);
		// Leaving the tab while that reply was pending started no further requests within 10
		// seconds.
		assertEquals(4, lists.get());
	}

	@Test
	public void leaving() throws Exception {
		funded();
		// Prices answer late, so the taps below come before the screen's first prices arrive.
		slow("selectGeguByZqdm.do");
		ChiCangActivity cc = holdings();
		click(cc, R.id.shipan_bucang); // before the screen's first prices came
		assertTrue(follow(cc) instanceof BuCangActivity);
		click(cc, R.id.shipan_jiesuan);
		assertEquals("实盘若还有仓位，实盘将自动延期", toast());
		// The buy button opens a screen whose pager shows page 1 and sets mTools.shipan to this
		// account.
		click(cc, R.id.mairu_but);
		Activity quotes = follow(cc);
		assertEquals(1, pageOf(quotes));
		assertEquals(mid, mTools.shipan);
		ChiCangActivity again = holdings();
		// title_left opens the main screen on page 3 and finishes the holdings screen.
		click(again, R.id.title_left);
		Activity assets = follow(again);
		assertTrue(assets instanceof DianJianBangMainActivity);
		assertEquals(3, pageOf(assets));
		assertTrue(again.isFinishing());
	}

	@Test
	public void history() throws Exception {
		u = openedUser(2000);
		// Eleven kind "1" accounts, each settled in 2000 so that they list as history; mid ends as
		// the newest.
		for (int i = 0; i < 11; i++) {
			mid = openShiPan(u, "1");
			account(mid).settlement = "2000-01-01 15:00:00";
		}
		account(mid).money = 1100; // the newest one made 100
		DianJianBangMainActivity main = startApp();
		click(main, R.id.xiaozi);
		click(main, R.id.mymoney_history);
		Activity hub = follow(main);
		click(hub, R.id.history_shipan);
		Activity settled = follow(hub);
		ListView l = (ListView) settled.findViewById(R.id.shipanhistory_list);
		// The first page holds ten rows and leaves the footer visible for the eleventh.
		idleUntil(() -> count(l) == 10);
		assertEquals(View.VISIBLE, l.findViewById(R.id.xlistview_footer_content).getVisibility());
		// Kind "1" accounts have a 1000 line; 1100 − 1000 = 100 is a 10.00% gain.
		assertEquals(mid + " | 1000 | 10.00%", text(rowView(l, 0), R.id.shipannum) + " | " + text(rowView(l, 0), R.id.shipanedu)
				+ " | " + text(rowView(l, 0), R.id.shipanykl));
		l.findViewById(R.id.xlistview_footer_content).performClick();
		idleUntil(() -> count(l) == 11);
		assertEquals("11", text(rowView(l, 10), R.id.shipanxuhao));
		tapRow(l, 0);
		Activity bill = follow(settled);
		idleUntil(() -> text(bill, R.id.mx_yke).equals("+100.00"));
		// 70% of the 100 gain gives 70.00.
		assertEquals("10.00% | 70% | 70.00", text(bill, R.id.mx_ykbl) + " | " + text(bill, R.id.mx_fhbl) + " | " + text(bill, R.id.mx_fhsy));
		assertEquals("100.00", text(bill, R.id.mx_jiedongdjb));
		click(bill, R.id.title_right);
		Activity records = follow(bill);
		ListView rl = (ListView) records.findViewById(R.id.shipanzijin_list);
		// Newest first, the 实盘结算 credit of 1100.00 heads the records.
		idleUntil(() -> count(rl) == 2);
		assertEquals("实盘结算 | +1100.00", text(rowView(rl, 0), R.id.shipanzijin_type) + " | " + text(rowView(rl, 0), R.id.shipanzijin_money));
	}

	@Test
	public void historyOfDealsOrdersAndCoins() throws Exception {
		funded();
		// One order fills at once and one waits.
		entrust("1", "8.46", "100");
		entrust("1", "8.40", "100");
		// The hub is launched directly, so the name map is filled by hand.
		mTools.zqmc_map.put("600000", "浦发银行");
		DianJianBangMainActivity main = startApp();
		// Waits for the start's check to set mTools.isOpen, which the hub reads.
		idleUntil(() -> mTools.isOpen);
		Activity hub = launch(HistoryActivity.class);
		click(hub, R.id.history_chengjiao);
		Activity deals = follow(hub);
		ListView dl = (ListView) deals.findViewById(R.id.chengjiao_list);
		// Only the filled order is a deal.
		idleUntil(() -> count(dl) == 1);
		assertEquals("买入 | 浦发银行 | 100 | 8.46", String.join(" | ", text(rowView(dl, 0), R.id.chengjiao_maimai),
				text(rowView(dl, 0), R.id.chengjiao_zhengquan), text(rowView(dl, 0), R.id.chengjiao_shuliang), text(rowView(dl, 0), R.id.chengjiao_jiage)));
		click(hub, R.id.history_weituo);
		Activity orders = follow(hub);
		ListView ol = (ListView) orders.findViewById(R.id.today_check_list);
		// Both orders list, the waiting 8.40 one first.
		idleUntil(() -> count(ol) == 2);
		assertEquals("已报 | 8.40", text(rowView(ol, 0), R.id.weituo_state) + " | " + text(rowView(ol, 0), R.id.weituo_jiage));
		click(hub, R.id.history_dianjinbi);
		Activity coins = follow(hub);
		ListView cl = (ListView) coins.findViewById(R.id.lishijilu_list);
		// The coin records from opening: the 1000 freeze and the 70 fee.
		idleUntil(() -> count(cl) == 2);
		assertEquals("申请实盘冻结 | -1000.00", text(rowView(cl, 0), R.id.dianjinbi_item_tv1) + " | " + text(rowView(cl, 0), R.id.dianjinbi_item_tv3));
		assertEquals("手续费 | -70.00", text(rowView(cl, 1), R.id.dianjinbi_item_tv1) + " | " + text(rowView(cl, 1), R.id.dianjinbi_item_tv3));
	}

	@Test
	public void historyListsAfterAPullOrAFailedPage() throws Exception {
		u = openedUser(3000);
		// Eleven settled accounts fill one page and start a second.
		for (int i = 0; i < 11; i++) account(openShiPan(u, "1")).settlement = "2000-01-01 15:00:00";
		mid = openShiPan(u, "4");
		// Eleven filled orders give eleven orders and eleven deals, again one row past a page.
		for (int i = 0; i < 11; i++) entrust("1", "8.46", "100");
		mTools.yinliancard_id = u.cardId; // as the start's login replay leaves it
		Activity settled = launch(ShiPanHistoryActivity.class);
		ListView sl = (ListView) settled.findViewById(R.id.shipanhistory_list);
		idleUntil(() -> count(sl) == 10);
		pullShows(sl, 10);
		pageAgain(sl, "selectClientFunds.do", 11);
		Activity deals = launch(ChengJiaoHistoryActivity.class);
		ListView dl = (ListView) deals.findViewById(R.id.chengjiao_list);
		idleUntil(() -> count(dl) == 10);
		pullShows(dl, 10);
		pageAgain(dl, "selectAllDeal.do", 11);
		Activity orders = launch(WeiTuoHistory.class);
		ListView ol = (ListView) orders.findViewById(R.id.today_check_list);
		idleUntil(() -> count(ol) == 10);
		pullShows(ol, 10);
		// a coin record of a kind the list has no label for, drawn in a row view that showed another
		u.coinRecords.add(new JSONObject().put("type", "30").put("money", "5.00").put("balance", "3005.00")
				.put("results", "活动奖励").put("date", StubServer.now()).put("status", "成功"));
		Activity coins = launch(DianJinBiJiLu_Activity.class);
		ListView cl = (ListView) coins.findViewById(R.id.lishijilu_list);
		idleUntil(() -> count(cl) == 10);
		pullShows(cl, 10);
		// Row 1's view is passed back in for reuse; the empty label shows that the old label was
		// overwritten, not kept.
		View row = items(cl).getView(0, rowView(cl, 1), cl);
		assertEquals(" | 5.00 | 活动奖励", text(row, R.id.dianjinbi_item_tv1) + " | " + text(row, R.id.dianjinbi_item_tv3)
				+ " | " + text(row, R.id.dianjinbi_item_tv5));
	}

	// ------------------------------------------------------------------ rules and error paths

	@Test
	public void topUpChecks() throws Exception {
		funded();
		startApp();
		idleUntil(() -> mTools.isOpen);
		mTools.keyong_dianjinbi = "930.00"; // as my assets last showed it
		// A 0.00% return on a 10000 total puts the screen into 正常, with the top-up part hidden.
		BuCangActivity bc = launch(BuCangActivity.class, new Intent().putExtra("zongzichan", "10000.00")
				.putExtra("shouyilv", "0.00%").putExtra("shipanedu", "10000").putExtra("mid", mid));
		idleUntil(() -> text(bc, R.id.buc_statue).equals("正常"));
		assertEquals(View.GONE, bc.findViewById(R.id.bucang_layout).getVisibility());
		type(bc, R.id.bcje_et, "100");
		click(bc, R.id.sure_bucang);
		// An unchecked box is refused first, whatever the amount.
		assertEquals("请先阅读并同意点金棒实盘补仓及止损!", toast());
		((CheckBox) bc.findViewById(R.id.buc_checkbox)).setChecked(true);
		type(bc, R.id.bcje_et, "0.5");
		click(bc, R.id.sure_bucang);
		// Both 0.5 and "." are refused as below 20.
		assertEquals("补仓金额不能低于20！", toast());
		type(bc, R.id.bcje_et, ".");
		click(bc, R.id.sure_bucang);
		assertEquals("补仓金额不能低于20！", toast());
		// One cent over the 930.00 usable coins opens the top-up dialog instead of sending.
		type(bc, R.id.bcje_et, "930.01");
		click(bc, R.id.sure_bucang);
		assertEquals("可用点金币不足，是否前往充值！", text(dialog().getWindow().getDecorView(), R.id.simple_dialog_content_tv));
		dialog().findViewById(R.id.btn_dialog_sure).performClick();
		Intent web = nextStarted(bc);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// Confirming opens the web screen at mHttpRequest.chongzhi.
		assertEquals(mHttpRequest.chongzhi, web.getStringExtra("url"));
		settle();
		// Nothing reached the server: no cover and no coins frozen beyond the opening 1000.
		assertEquals(0, account(mid).cover, 0.001);
		assertEquals(1000, u.frozenCoins, 0.001);
		// a top-up that the server turns down closes its loading dialog
		u.coins = 1500; // spent elsewhere since the screen read 930
		type(bc, R.id.bcje_et, "600");
		// The screen still believes 930 and sends; the server's refusal shows as a toast.
		click(bc, R.id.sure_bucang);
		idleUntil(() -> "可用点金币不足".equals(toast()));
		assertFalse(dialog().isShowing());
	}

	@Test
	public void historyNeedsLoginAndOpenedAccount() throws Exception {
		// No one is logged in, so the hub sends the user to LoginActivity.
		Activity hub = launch(HistoryActivity.class);
		click(hub, R.id.history_shipan);
		assertEquals(LoginActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
		// Logged in but not opened: a dialog shows instead of a screen.
		loginAs(newUser());
		click(hub, R.id.history_dianjinbi);
		assertNull(nextStarted(hub));
		assertEquals("您还未开通点金棒，请先开通!", text(dialog().getWindow().getDecorView(), R.id.simple_dialog_content_tv));
		dialog().findViewById(R.id.btn_dialog_sure).performClick();
		// Confirming opens the web screen at mHttpRequest.open.
		assertEquals(mHttpRequest.open, nextStarted(hub).getStringExtra("url"));
	}
}
