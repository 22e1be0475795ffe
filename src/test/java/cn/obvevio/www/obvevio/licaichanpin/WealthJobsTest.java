/*
 * Robolectric tests for the wealth product list, a product's detail pages and the purchase flow,
 * run against the stub server. Each test logs in a fresh user. It then either starts the app and
 * walks through the list and details, or uses buyPage to open the buy screen directly. Results
 * come back asynchronously, so the tests wait with idleUntil on the screen or on server state
 * before asserting. Tests that edit the server's shared product data put the old values back in
 * finally blocks, so other tests see the list unchanged.
 */
package cn.obvevio.www.obvevio.licaichanpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cn.obvevio.www.obvevio.zhengquanchanpin.TradingTestBase.header;
import static cn.obvevio.www.obvevio.zhengquanchanpin.TradingTestBase.pull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import java.time.LocalDate;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.obvevio.www.R;
import cn.obvevio.www.WebActivity;
import cn.obvevio.www.obvevio.DianJianBangMainActivity;
import cn.obvevio.www.obvevio.MoneyTestBase;
import cn.obvevio.www.obvevio.mymoney.LiCaiMoneyActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.MessageDialog;
import cn.obvevio.www.widget.XListView;
import stubserver.MoneyApi;
import stubserver.StubServer;

/** Wealth products, a product's details, buying one. */
public class WealthJobsTest extends MoneyTestBase {

	/**
	 * Searches the stub server's product list by productcode and returns the list's own
	 * JSONObject, so a read after a purchase sees the server's updated fields. Returns null when
	 * no product has that code.
	 */
	private JSONObject product(String code) {
		for (JSONObject p : server.api(MoneyApi.class).products) if (p.optString("productcode").equals(code)) return p;
		return null;
	}

	/** The third tab, its list filled, with row 0 (点金宝30天) opened. */
	private XListView productList(DianJianBangMainActivity main) {
		click(main, R.id.shangcheng);
		XListView list = (XListView) main.findViewById(R.id.xiaodai_list);
		// Waits until the list holds one row per server product, so row indexes are stable before
		// any row is read or tapped.
		idleUntil(() -> count(list) == server.api(MoneyApi.class).products.size());
		return list;
	}

	@Test
	public void productListShowsWhatCanBeBoughtAndReplaysTheLogin() throws Exception {
		StubServer.User u = newUser();
		loginAs(u);
		DianJianBangMainActivity main = startApp();
		server.sessions.values().removeIf(u.id::equals);
		XListView list = productList(main);
		// The row text is the assertion message, so a failure shows what the row actually held.
		assertTrue(row(list, 0), row(list, 0).contains("点金宝30天") && row(list, 0).contains("6.50"));
		assertEquals(View.VISIBLE, rowView(list, 0).findViewById(R.id.start_iv).getVisibility());
		// 新手专享7天 has nothing left below its minimum: it shows as stopped
		assertTrue(row(list, 2).contains("新手专享7天"));
		// The stopped product is marked by stop_iv, where a buyable one shows start_iv.
		assertEquals(View.VISIBLE, rowView(list, 2).findViewById(R.id.stop_iv).getVisibility());
		idleUntil(() -> u.id.equals(sessionUser()));
		// Tapping the stopped product must open a detail page whose buy button is disabled.
		tapRow(list, 2);
		assertFalse(follow(main).findViewById(R.id.fdcp_buy).isEnabled());
	}

	/** A product list whose last product comes without its term, or with no yield, shows no half list and stops. */
	@Test
	public void aProductThatDoesNotReadShowsNoHalfListAndStopsTheRefresh() throws Exception {
		// Takes the last product, so the earlier rows would read fine and a half-filled list would
		// show if parsing stopped partway.
		List<JSONObject> ps = server.api(MoneyApi.class).products;
		JSONObject p = ps.get(ps.size() - 1);
		// remove returns the old term for restoring later; yield is only read here and is broken
		// on the second pass.
		Object term = p.remove("term"), yield = p.get("yield");
		try {
			loginAs(newUser());
			DianJianBangMainActivity main = startApp();
			click(main, R.id.shangcheng);
			XListView list = (XListView) main.findViewById(R.id.xiaodai_list);
			// The header returning to its idle text shows the refresh has ended after the error
			// toast, not just that the request failed.
			idleUntil(() -> "系统异常，请稍后再试!".equals(toast()) && header(list).equals("下拉刷新"));
			assertEquals(0, count(list));
			// Second failure mode: the term is back but yield is an empty string.
			p.put("term", term).put("yield", "");
			// Clears the earlier toast, so the next wait cannot pass on the first error's message.
			ShadowToast.reset();
			pull(list);
			assertEquals("正在刷新...", header(list));
			idleUntil(() -> "系统异常，请稍后再试!".equals(toast()) && header(list).equals("下拉刷新"));
			assertEquals(0, count(list));
		} finally {
			// Restores both fields even when an assertion fails, since the product list is shared
			// by the other tests.
			p.put("term", term).put("yield", yield);
		}
	}

	@Test
	public void productDetailsShowRateTermMinimumAndDates() throws Exception {
		loginAs(newUser());
		DianJianBangMainActivity main = startApp();
		tapRow(productList(main), 0);
		Activity detail = follow(main);
		// Expected value date is the day after the product's raiseduedate. The end date checked
		// below is 30 days after that, matching the 30-day term shown in xdxq_date_tv.
		LocalDate value = LocalDate.parse(product("XD20240601").getString("raiseduedate")).plusDays(1);
		assertEquals("6.50", text(detail, R.id.xdxq_syl_tv));
		assertEquals("30", text(detail, R.id.xdxq_date_tv));
		assertEquals("1000", text(detail, R.id.qgje));
		assertEquals(value.toString(), text(detail, R.id.fd_qxr));
		assertEquals(value.plusDays(30).toString(), text(detail, R.id.fd_dxr));
		assertTrue(detail.findViewById(R.id.fdcp_buy).isEnabled());

		// Project details page: code, term with 天 and rate with %.
		click(detail, R.id.xmxq_re);
		Activity about = follow(detail);
		assertEquals("XD20240601", text(about, R.id.xqcpbh_tv));
		assertEquals("30天", text(about, R.id.xqcpqx_tv));
		assertEquals("6.50%", text(about, R.id.yqsyl_tv));

		click(detail, R.id.zcaq_re);
		Activity safety = follow(detail);
		assertEquals("file:///android_asset/xdzcaq.html",
				shadowOf((WebView) safety.findViewById(R.id.xdzcaq_wv)).getLastLoadedUrl());
		assertTrue(safety.getAssets().open("xdzcaq.html").available() > 0);

		// The pay-method row opens the shared WebActivity on the bank detail page under the app's
		// base URL.
		click(detail, R.id.zfje_re);
		Intent pay = nextStarted(detail);
		assertEquals(WebActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(mHttpRequest.obveVio_Url + "yinlian/bankDetail.jsp", pay.getStringExtra("url"));
	}

	@Test
	public void buyingAProductTakesTheCoinsAndShowsTheHolding() throws Exception {
		StubServer.User u = opened(newUser());
		// Coins are set directly on the stub account, because nothing in the app adds them.
		u.coins = 100000; // the coin gate: only test code puts coins on an account
		loginAs(u);
		DianJianBangMainActivity main = startApp();
		XListView list = productList(main);
		// Remaining amount before buying, to check that the server lowers it by exactly the amount
		// bought.
		double left = product("XD20240601").getDouble("purchasenumber");
		tapRow(list, 0);
		Activity detail = follow(main);
		click(detail, R.id.fdcp_buy);
		Activity buy = follow(detail);
		// The balance shown with two decimals means the balance reply has been handled before
		// typing.
		idleUntil(() -> text(buy, R.id.buyfd_djb).equals("100000.00"));
		type(buy, R.id.qig_et, "2000");
		((CheckBox) buy.findViewById(R.id.fd_checkbox)).setChecked(true);
		click(buy, R.id.fude_tjiao);
		// Submitting a valid amount opens the pay-password dialog; 123456 is accepted here, and
		// 654321 is refused in a later test.
		MessageDialog pwd = (MessageDialog) dialog();
		pwd.pass_et.setText("123456");
		pwd.findViewById(R.id.btn_dialog_sure).performClick();
		idleUntil(() -> "购买成功".equals(toast()));
		// 100000 − 2000 = 98000 left on the server account.
		assertEquals(98000, u.coins, 0.001);
		assertEquals(left - 2000, product("XD20240601").getDouble("purchasenumber"), 0.001);
		// After a successful buy, the app moves on to the holdings screen.
		Activity holdings = follow(buy);
		assertTrue(holdings instanceof LiCaiMoneyActivity);
		// Waits for the holdings total to show the 2000 just bought.
		idleUntil(() -> text(holdings, R.id.licai_zsy).equals("2000.00"));
		assertTrue(row((android.widget.ListView) holdings.findViewById(R.id.licai_list), 0).contains("点金宝30天"));
	}

	/**
	 * Opens BuyFuDeActivity straight from extras, with product XD20240601, minimum 1000 under
	 * qigoumoney, per-buy maximum 50000 under dbzgmoney, and the remaining amount taken from the
	 * argument.
	 */
	private Activity buyPage(String remaining) {
		Intent i = new Intent();
		i.putExtra("name", "点金宝30天");
		i.putExtra("code", "XD20240601");
		i.putExtra("qixian", "30");
		i.putExtra("shengyu", remaining);
		i.putExtra("qigoumoney", "1000");
		i.putExtra("dbzgmoney", "50000");
		i.putExtra("statue", "Y");
		return launch(BuyFuDeActivity.class, i);
	}

	@Test
	public void amountRulesStopAWrongAmountBeforeAnyRequest() throws Exception {
		StubServer.User u = opened(newUser());
		u.coins = 100000;
		loginAs(u);
		// Sets the opened flag directly, so the opened-account gate passes without a request.
		mTools.isOpen = true;
		Activity buy = buyPage("3000");
		((CheckBox) buy.findViewById(R.id.fd_checkbox)).setChecked(true);
		// With remaining 3000: empty; 500 is below 1000; 60000 is above 50000 and also above 3000,
		// yet the maximum message is expected, so the maximum is checked first; 4000 is a multiple
		// of 100 and only exceeds 3000; 1050 passes the bounds but is not a multiple of 100.
		String[][] cases = { { "", "请输入购买金额" }, { "500", "购买金额不能低于起购金额1000" },
				{ "60000", "单笔购买金额最高50000元" }, { "4000", "购买金额已超过了该产品的剩余额度" },
				{ "1050", "购买金额必须100累加" } };
		for (String[] c : cases) {
			type(buy, R.id.qig_et, c[0]);
			click(buy, R.id.fude_tjiao);
			assertEquals(c[1], toast());
		}
		// No password dialog and unchanged coins after everything settles show that no purchase
		// request was sent.
		settle();
		assertNull(dialog());
		assertEquals(100000, u.coins, 0.001);
	}

	@Test
	public void openedAccountAgreementAndCoinsGateTheBuy() throws Exception {
		StubServer.User u = opened(newUser());
		// 500 coins is below the 1000 typed below, for the coin gate at the end.
		u.coins = 500;
		loginAs(u);
		mTools.writeData("yinliancard_id", u.cardId);
		Activity buy = buyPage("600000");
		// Submitted before isOpen is set, so the not-opened dialog comes first; its confirm button
		// opens the open-account page.
		type(buy, R.id.qig_et, "1000");
		click(buy, R.id.fude_tjiao);
		assertEquals("您还未开通点金棒，请先开通!", ((MessageDialog) dialog()).mTv_content.getText().toString());
		dialog().findViewById(R.id.btn_dialog_sure).performClick();
		assertEquals(mHttpRequest.open, nextStarted(buy).getStringExtra("url"));

		// With the account open but the box unticked, the agreement toast stops the buy; the
		// agreement link opens its page.
		mTools.isOpen = true;
		click(buy, R.id.fude_tjiao);
		assertEquals("请先阅读并同意《服务协议》!", toast());
		click(buy, R.id.fd_xieyi);
		assertEquals(mHttpRequest.fudexieyi, nextStarted(buy).getStringExtra("url"));

		((CheckBox) buy.findViewById(R.id.fd_checkbox)).setChecked(true);
		// Waits for the loaded balance so the coin check compares 1000 with 500, not with an
		// unloaded value.
		idleUntil(() -> text(buy, R.id.buyfd_djb).equals("500.00"));
		click(buy, R.id.fude_tjiao);
		assertEquals("可用点金币不足，是否前往充值！", ((MessageDialog) dialog()).mTv_content.getText().toString());
		dialog().findViewById(R.id.btn_dialog_sure).performClick();
		assertEquals(mHttpRequest.chongzhi, nextStarted(buy).getStringExtra("url"));
		// Declining for lack of coins leaves the server account untouched.
		assertEquals(500, u.coins, 0.001);
	}

	@Test
	public void theServerRefusesAWrongPayPasswordOrAnOldSession() throws Exception {
		StubServer.User u = opened(newUser());
		u.coins = 100000;
		loginAs(u);
		// The first sign of the app's replayed login is a new session for this user, which the
		// next line waits for.
		startApp(); // the stored login is replayed at the start
		idleUntil(() -> u.id.equals(sessionUser()));
		Activity buy = buyPage("600000");
		idleUntil(() -> text(buy, R.id.buyfd_djb).equals("100000.00"));
		type(buy, R.id.qig_et, "1000");
		((CheckBox) buy.findViewById(R.id.fd_checkbox)).setChecked(true);
		click(buy, R.id.fude_tjiao);
		((MessageDialog) dialog()).pass_et.setText("654321");
		dialog().findViewById(R.id.btn_dialog_sure).performClick();
		idleUntil(() -> "资金密码错误".equals(toast()));

		// With every session for this user gone, the correct password is refused as an expired
		// login.
		server.sessions.values().removeIf(u.id::equals);
		click(buy, R.id.fude_tjiao);
		((MessageDialog) dialog()).pass_et.setText("123456");
		dialog().findViewById(R.id.btn_dialog_sure).performClick();
		idleUntil(() -> "登录已失效，请重新登录".equals(toast()));
		// Neither refusal takes coins or opens a next page.
		assertEquals(100000, u.coins, 0.001);
		assertNull(nextStarted(buy));
	}
}
