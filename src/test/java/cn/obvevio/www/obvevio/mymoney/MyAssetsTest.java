/*
 * Tests of the money tab (R.id.xiaozi) against the stub server. Each test seeds a user, wealth
 * orders and funded accounts straight into the server's APIs. It then logs in, starts the app and
 * switches to the tab through assetsTab, so all seeding has to happen before that call. Each test
 * checks the figures shown and which screen each button starts. The last test wraps the order-list
 * action so it can hold one kind of request on a latch and null every income.
 */
package cn.obvevio.www.obvevio.mymoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static cn.obvevio.www.obvevio.zhengquanchanpin.TradingTestBase.header;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.time.LocalDate;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import cn.obvevio.www.R;
import cn.obvevio.www.obvevio.DianJianBangMainActivity;
import cn.obvevio.www.obvevio.MoneyTestBase;
import cn.obvevio.www.obvevio.shouye.baoxian.DingDanHistoryActivity;
import cn.obvevio.www.obvevio.zhengquanmoney.ChiCangActivity;
import cn.obvevio.www.obvevio.zhengquanmoney.HistoryActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.MessageDialog;
import cn.obvevio.www.xiaozilicai.index.MyZbActivity;
import stubserver.FundsApi;
import stubserver.MoneyApi;
import stubserver.StubServer;

/** My assets, wealth holdings and purchase records. */
public class MyAssetsTest extends MoneyTestBase {

	/** An order of 10000 at 7.3% (2.00 a day) whose value date was daysAgo days ago. */
	private void order(StubServer.User u, String name, int daysAgo, int term) throws Exception {
		// With daysAgo 10 and term 30, the value date is ten days back and the end date twenty
		// days ahead. With daysAgo 20 and term 7, the end date is thirteen days past, and the
		// holdings test treats that order as matured.
		LocalDate value = LocalDate.now().minusDays(daysAgo);
		String end = value.plusDays(term).toString();
		// The product code comes from the name's hash, so the same name always gets the same code.
		// Principal, yield and term go in as strings, and the end date also serves as the dividend
		// day.
		server.api(MoneyApi.class).orders.add(new JSONObject().put("userid", u.id).put("productname", name)
				.put("productcode", "XD" + name.hashCode()).put("principal", "10000").put("yield", "7.3")
				.put("term", String.valueOf(term)).put("datetime", value.toString()).put("enddate", end)
				.put("dividendday", end).put("liquidation", "N").put("orderdate", value + " 10:00:00"));
	}

	private DianJianBangMainActivity assetsTab(StubServer.User u) throws Exception {
		loginAs(u);
		DianJianBangMainActivity main = startApp();
		// Waits until the app's open flag matches whether the stub user has a card id and the user
		// info has been stored, so taps never act on a login the app has not read yet.
		idleUntil(() -> mTools.isOpen == !u.cardId.isEmpty() && !mTools.isNull(mTools.readData("userInfo")));
		click(main, R.id.xiaozi);
		return main;
	}

	private String next(Activity a) {
		// Gives only the class name of the next started intent, for tests that do not also check
		// its extras.
		return nextStarted(a).getComponent().getClassName();
	}

	@Test
	public void myAssetsShowCoinsMayBWealthAndFundedAccounts() throws Exception {
		// The user is opened here; with 5000 coins of which 1000 are frozen, the tab should show
		// 4000.00 available.
		StubServer.User u = opened(newUser());
		u.coins = 5000;
		u.frozenCoins = 1000;
		server.maybMove(u, 300, "活动赠送");
		order(u, "稳健30天", 10, 30);
		FundsApi f = server.api(FundsApi.class);
		FundsApi.Account a = new FundsApi.Account();
		// The account number is "9" followed by the user id, so it is unique per user. It takes
		// the first seeded kind and settles 28 days after today's application.
		a.mid = "9" + u.id; a.fid = f.kinds.get(0).fid; a.userId = u.id; a.remark = "B";
		a.amount = 20000; a.money = 20000; a.applydate = LocalDate.now() + " 09:00:00";
		a.settlement = LocalDate.now().plusDays(28) + " 15:00:00";
		f.accounts.put(a.mid, a);

		DianJianBangMainActivity main = assetsTab(u);
		ListView sp = (ListView) main.findViewById(R.id.my_sp_list);
		// The wealth total of 10020.00 is the order's 10000 principal plus 10 days × 2.00 income.
		// The MayB figure is the 300 moved in above, and the funded list holds the single account.
		idleUntil(() -> text(main, R.id.wdzc_djb_tv).equals("5000.00") && text(main, R.id.wdzc_mb_tv).equals("300")
				&& text(main, R.id.wdzc_lczc_tv).equals("10020.00") && count(sp) == 1);
		assertEquals("4000.00", text(main, R.id.wdzc_kydjb_tv));
		assertEquals("1000.00", text(main, R.id.wdzc_djdjb_tv));
		// The open-account prompt stays hidden because the user was opened.
		assertEquals(View.GONE, main.findViewById(R.id.mymoney_isopen).getVisibility());
		assertTrue(row(sp, 0), row(sp, 0).contains(a.mid) && row(sp, 0).contains("指数"));

		// Tapping a funded row starts ChiCangActivity, and its "shipanbianhao" extra carries the
		// account number.
		tapRow(sp, 0);
		Intent chicang = nextStarted(main);
		assertEquals(ChiCangActivity.class.getName(), chicang.getComponent().getClassName());
		assertEquals(a.mid, chicang.getStringExtra("shipanbianhao"));
		click(main, R.id.mymoney_lczc);
		assertEquals(LiCaiMoneyActivity.class.getName(), next(main));
		click(main, R.id.mymoney_mb);
		assertEquals(MyZbActivity.class.getName(), next(main));
		click(main, R.id.mymoney_history);
		assertEquals(HistoryActivity.class.getName(), next(main));
		click(main, R.id.mymoney_wdbz);
		Intent ins = nextStarted(main);
		assertEquals(DingDanHistoryActivity.class.getName(), ins.getComponent().getClassName());
		// The insurance entry opens the order history in its "chebao" mode.
		assertEquals("chebao", ins.getStringExtra("type"));
	}

	@Test
	public void withdrawAndRechargeWaitForAnOpenedAccountAndABoundCard() throws Exception {
		// A user who is not opened: the open-account prompt shows, and withdraw and recharge both
		// lead to the open page.
		StubServer.User u = newUser();
		DianJianBangMainActivity main = assetsTab(u);
		assertEquals(View.VISIBLE, main.findViewById(R.id.mymoney_isopen).getVisibility());
		click(main, R.id.mymoney_isopen);
		assertEquals(mHttpRequest.open, nextStarted(main).getStringExtra("url"));
		click(main, R.id.my_money_quhui);
		assertEquals("您还未开通云帆通，请先开通!", ((MessageDialog) dialog()).mTv_content.getText().toString());
		dialog().findViewById(R.id.btn_dialog_sure).performClick();
		assertEquals(mHttpRequest.open, nextStarted(main).getStringExtra("url"));

		// Thirteen digits: "88" then the id zero-padded to eleven, so id "42" gives 8800000000042.
		u.cardId = String.format("88%011d", Long.parseLong(u.id)); // opened on the UnionPay page
		// Calling isOpen again makes the screen re-read the account. Settling afterwards lets that
		// reply land before the recharge tap.
		main.isOpen();
		idleUntil(() -> mTools.isOpen);
		settle();
		click(main, R.id.my_money_chongzhi);
		assertEquals("您还未绑定银行卡，请先绑定银行卡!", ((MessageDialog) dialog()).mTv_content.getText().toString());
		dialog().findViewById(R.id.btn_dialog_sure).performClick();
		assertEquals(mHttpRequest.bankding, nextStarted(main).getStringExtra("url"));

		// With a bank card on the stub user, the re-read sets the bank-card flag, and both buttons
		// then go straight to their web pages.
		u.bankCard = "6222020200112233445"; // bound on the UnionPay page
		u.bankName = "中国工商银行";
		main.isOpen();
		idleUntil(() -> mTools.isBankCard);
		click(main, R.id.my_money_quhui);
		Intent w = nextStarted(main);
		assertEquals(mHttpRequest.quhui, w.getStringExtra("url"));
		// Only the withdraw page is asked for an input method, through "shurufa" set to "true".
		assertEquals("true", w.getStringExtra("shurufa"));
		click(main, R.id.my_money_chongzhi);
		assertEquals(mHttpRequest.chongzhi, nextStarted(main).getStringExtra("url"));
	}

	@Test
	public void holdingsShowIncomeAndRecordsShowEveryOrderWithItsState() throws Exception {
		StubServer.User u = newUser();
		order(u, "稳健30天", 10, 30);
		// This order ended thirteen days ago, so the holdings leave it out and the records mark it
		// settled.
		order(u, "短期7天", 20, 7); // matured: paid back when listed
		DianJianBangMainActivity main = assetsTab(u);
		click(main, R.id.mymoney_lczc);
		Activity hold = follow(main);
		// The total counts only the running order: 10000 plus 10 days × 2.00. The accrued figure
		// is 20.00, and today's income is one day's 2.00.
		idleUntil(() -> text(hold, R.id.licai_zsy).equals("10020.00"));
		assertEquals("20.00", text(hold, R.id.licai_ljsy));
		assertEquals("2.00", text(hold, R.id.licai_jrsy));
		ListView list = (ListView) hold.findViewById(R.id.licai_list);
		assertEquals(1, count(list));
		assertTrue(row(list, 0).contains("稳健30天"));

		click(hold, R.id.lczcjilu_tv);
		Activity records = follow(hold);
		ListView all = (ListView) records.findViewById(R.id.lczcjl_list);
		// The records list both orders, the matured one first.
		idleUntil(() -> count(all) == 2);
		assertTrue(row(all, 0).contains("短期7天") && row(all, 0).contains("已结算"));
		assertTrue(row(all, 1).contains("稳健30天") && row(all, 1).contains("进行中"));

		click(hold, R.id.licaizc_back);
		// Back starts the main screen, sets whereto so it opens on the assets page, and finishes
		// the holdings screen.
		assertEquals(DianJianBangMainActivity.class.getName(), next(hold));
		assertEquals("zhengquanzichan", mTools.whereto);
		assertTrue(hold.isFinishing());
	}

	/** Orders whose income comes as null count no income; the records spin until their reply. */
	@Test
	public void nullIncomeCountsAsNoneAndRecordsSpinUntilTheirReply() throws Exception {
		StubServer.User u = newUser();
		order(u, "稳健30天", 10, 30);
		String key = "auth/selectLoanOrderByUserid.do";
		// The original action is kept so the replacement can delegate to it and only edit its
		// reply.
		StubServer.Action orders = server.actions.get(key);
		CountDownLatch records = new CountDownLatch(1);
		replace(key, r -> {
			// Requests with an empty "liquidation" parameter block on the latch for up to five
			// seconds, which keeps the records screen refreshing. Other order requests pass
			// straight through.
			if (r.p("liquidation").isEmpty()) records.await(5, TimeUnit.SECONDS);
			JSONObject o = (JSONObject) orders.handle(r);
			JSONArray d = o.getJSONArray("data");
			// Every order's income becomes JSON null, so the screens have to handle a missing
			// income.
			for (int i = 0; i < d.length(); i++) d.getJSONObject(i).put("income", JSONObject.NULL);
			return o;
		});
		try {
			DianJianBangMainActivity main = assetsTab(u);
			// The tab's wealth total is still 10020.00 with incomes nulled, so it does not come
			// from that field.
			idleUntil(() -> text(main, R.id.wdzc_lczc_tv).equals("10020.00"));
			click(main, R.id.mymoney_lczc);
			Activity hold = follow(main);
			idleUntil(() -> text(hold, R.id.licai_zsy).equals("10020.00"));
			assertEquals("0.00", text(hold, R.id.licai_jrsy));
			click(hold, R.id.lczcjilu_tv);
			Activity jilu = follow(hold);
			ListView all = (ListView) jilu.findViewById(R.id.lczcjl_list);
			// While its request is held, the records list header shows the refreshing text.
			assertEquals("正在刷新...", header(all));
			records.countDown();
			idleUntil(() -> count(all) == 1);
			assertEquals("下拉刷新", header(all));
		} finally {
			// Releasing the latch again in finally means a failed assertion never leaves the held
			// request waiting out its five seconds.
			records.countDown();
		}
	}
}
