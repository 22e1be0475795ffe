/*
 * Tests of the insurance screens reached from home: the product list, buying on the two product
 * screens, the occupation page, the health declaration, the pay-password dialog and the orders.
 * @Before clears the static JobObject fields, seeds an opened user with 1000 coins, logs in, and
 * wraps insurance.do so each request's parameters are recorded in sent before the original action
 * answers. products() leads to product(), which builds the product screen from the intent the list
 * started. pickJob, declare and pay then walk the later steps, and lastPolicy reads the stub's
 * policies. Tests that edit the seeded product JSON put it back in a finally block.
 */
package cn.obvevio.www.obvevio.shouye.baoxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.obvevio.www.AppTestBase;
import cn.obvevio.www.R;
import cn.obvevio.www.WebActivity;
import cn.obvevio.www.obvevio.DianJianBangMainActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.widget.XListView;
import stubserver.InsuranceApi;
import stubserver.StubServer;

/** Insurance products, buying them, their details and the orders, from the home tab. */
public class InsuranceJobsTest extends AppTestBase {
	private StubServer.User u;
	private InsuranceApi ins;
	/** The last insurance.do request's parameters. */
	private volatile Map<String, String> sent;
	/**
	 * Fixed when the instance is built, so every date in a test is measured from the same
	 * tomorrow.
	 */
	private final LocalDate tomorrow = LocalDate.now().plusDays(1);

	@Before
	public void user() throws Exception {
		// These statics hold the last occupation picked, so they are cleared before every test.
		JobObject.jobName = null;
		JobObject.jobCode = null;
		u = opened(newUser());
		u.coins = 1000;
		loginAs(u);
		ins = server.api(InsuranceApi.class);
		StubServer.Action proposal = server.actions.get("insurance.do");
		replace("insurance.do", r -> {
			// A copy of the request's parameters, taken before delegating to the original action.
			sent = new HashMap<>(r.params);
			return proposal.handle(r);
		});
	}

	private DianJianBangMainActivity main() {
		DianJianBangMainActivity m = launch(DianJianBangMainActivity.class);
		idleUntil(() -> mTools.isOpen && u.cardId.equals(mTools.yinliancard_id));
		return m;
	}

	/** Home tab → 保险, once the products are listed. */
	private BaoXianActivity products() {
		DianJianBangMainActivity m = main();
		click(m, R.id.baoxian_layout);
		BaoXianActivity b = (BaoXianActivity) follow(m);
		// The adapter counts the header and footer as well, so three products give five.
		idleUntil(() -> list(b).getAdapter().getCount() == ins.products.size() + 2); // header, footer
		return b;
	}

	private static XListView list(Activity b) {
		return (XListView) b.findViewById(R.id.baoxian_list);
	}

	/** Taps the product with this id; the product screen, built as the app starts it. */
	private <T extends Activity> ActivityController<T> product(BaoXianActivity b, Class<T> c, int id) {
		// The header is at position 0 and the products are seeded by id from 1, so the position
		// equals the id: 6 taps product 6.
		list(b).performItemClick(null, id, 0); // the products are seeded in id order, after the header
		Intent i = nextStarted(b);
		assertEquals(c.getName(), i.getComponent().getClassName());
		// Built from the started intent rather than started by the framework, so the test holds
		// the controller and can replay its lifecycle.
		ActivityController<T> p = Robolectric.buildActivity(c, i).setup();
		// AnLian shows available coins under a different id. The screen is ready once coins show
		// and productCode is set.
		idleUntil(() -> !text(p.get(), c == AnLianLeXiangActivity.class ? R.id.anbaoxian_kydjb : R.id.baoxian_kydjb).isEmpty()
				&& !mTools.isNull(productCode(p.get())));
		return p;
	}

	private static String productCode(Activity p) {
		return org.robolectric.util.ReflectionHelpers.getField(p, "productCode");
	}

	/** The occupation page: picks the first occupation listed, then the product screen comes back. */
	private void pickJob(ActivityController<?> p, int view) {
		click(p.get(), view);
		Activity job = follow(p.get());
		ListView l = (ListView) job.findViewById(R.id.job_list);
		// Picks the first occupation. The job page must then finish, and the replayed lifecycle
		// makes the product screen show the chosen job.
		l.performItemClick(null, 0, 0);
		assertTrue(job.isFinishing());
		p.pause().stop().restart().start().resume();
	}

	/** The health declaration the product screen asked for, answered, its result handed back. */
	private Activity declare(Activity p, boolean healthy) {
		Intent i = nextStarted(p);
		JianKangActivity j = launch(JianKangActivity.class, i);
		answer(j, healthy);
		click(j, R.id.right_now_tv);
		// Only a finishing declaration hands its result code and intent back to the product
		// screen, as the system would on return.
		if (j.isFinishing()) shadowOf(p).receiveResult(i, shadowOf(j).getResultCode(), shadowOf(j).getResultIntent());
		return j;
	}

	private static void answer(Activity j, boolean healthy) {
		int[] groups = {R.id.rg1, R.id.rg2, R.id.rg3, R.id.rg4, R.id.rg5, R.id.rg6, R.id.rg7};
		for (int k = 0; k < groups.length; k++) {
			RadioGroup g = (RadioGroup) j.findViewById(groups[k]);
			// Healthy answers "否" in all seven groups. Unhealthy answers "是" only in the seventh,
			// and "否" elsewhere. Buttons are matched by their text.
			String word = !healthy && k == 6 ? "是" : "否";
			for (int c = 0; c < g.getChildCount(); c++) {
				if (((RadioButton) g.getChildAt(c)).getText().toString().equals(word)) g.check(g.getChildAt(c).getId());
			}
		}
	}

	/** The pay-password dialog: enters the password and confirms. */
	private void pay(String password) {
		// Waits for the dialog that asks for the fund password before typing into it.
		idleUntil(() -> dialog() != null && dialog().isShowing()
				&& texts(dialog().getWindow().getDecorView()).contains("请输入点金棒资金密码"));
		((EditText) dialog().findViewById(R.id.in_xinbi)).setText(password);
		dialog().findViewById(R.id.btn_dialog_sure).performClick();
	}

	private static void pickDate(Activity a, int view, LocalDate d) {
		click(a, view);
		DatePickerDialog p = (DatePickerDialog) dialog();
		// DatePicker months are zero-based, hence minus one.
		p.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the message posted by the positive button, so the picked date is applied before the
		// test reads it.
		shadowOf(android.os.Looper.getMainLooper()).idle(); // the button's message
	}

	private InsuranceApi.Policy lastPolicy() {
		// Null when no proposal has been made yet.
		return ins.policies.isEmpty() ? null : ins.policies.get(ins.policies.size() - 1);
	}

	/** Fills the holder's e-mail and address on a product screen (ids of AnLian or the others). */
	private static void contact(Activity p, int email, int address) {
		type(p, email, "zhangsan@example.com");
		type(p, address, "人民路1号");
	}

	@Test
	public void productsList() throws Exception {
		BaoXianActivity b = products();
		XListView l = list(b);
		// Position 0 is the header, so 1 and 3 are the first and third products, each with its own
		// type badge.
		View first = l.getAdapter().getView(1, null, l), third = l.getAdapter().getView(3, null, l);
		assertEquals(R.drawable.lvyouxian, shadowOf(first.findViewById(R.id.baoxian_type).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.yiwaixian, shadowOf(third.findViewById(R.id.baoxian_type).getBackground()).getCreatedFromResId());
		// pull to refresh shows what the server now has
		ins.products.get(0).put("saleCount", 4321);
		long t = SystemClock.uptimeMillis();
		// A drag from y 100 to y 900 pulls the list down to refresh.
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 900, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 900, 0));
		idleUntil(() -> texts(l.getAdapter().getView(1, null, l)).contains("4321"));
		// the menu drawer, closed again by back; the orders entry
		DrawerLayout dl = (DrawerLayout) b.findViewById(R.id.drawer_layout);
		click(b, R.id.caidan_tv);
		// computeScroll is called on every check so the drawer's slide advances.
		idleUntil(() -> { dl.computeScroll(); return dl.isDrawerOpen(Gravity.RIGHT); }); // frames drive the slide
		// Back closes the open drawer and leaves the screen running.
		b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idleUntil(() -> { dl.computeScroll(); return !dl.isDrawerOpen(Gravity.RIGHT); });
		assertFalse(b.isFinishing());
		click(b, R.id.baoxian_history);
		DingDanHistoryActivity d = (DingDanHistoryActivity) follow(b);
		assertEquals("history", d.getIntent().getStringExtra("type"));
	}

	/** A refresh whose reply lacks a field in one product: the list keeps the products read before it, and scrolls. */
	@Test
	public void productsReplyLackingAField() throws Exception {
		StubServer.Action all = server.actions.get("selectBxProducts.do");
		XListView l = list(products());
		replace("selectBxProducts.do", r -> {
			JSONObject o = (JSONObject) all.handle(r);
			// The fourth product in the refresh reply loses its url1 field.
			o.getJSONArray("data").getJSONObject(3).remove("url1");
			return o;
		});
		drag(l, 100, 900); // pull to refresh
		idleUntil(() -> "系统异常，请稍后再试!".equals(toast()));
		drag(l, 400, 50);
		settle();
		// After the error and a scroll, the three products read before the bad one remain, plus
		// header and footer.
		assertEquals(3, count(l));
		assertEquals(3 + 2, l.getCount()); // header, footer
	}

	private static void drag(XListView l, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** Stores the user's login as it was before the account was opened: no ID card number. */
	private void loginWithoutIdCard() throws Exception {
		// The blank ID card is stored only for the login and then restored on the stub user.
		String card = u.idCard;
		u.idCard = "";
		loginAs(u);
		u.idCard = card;
	}

	@Test
	public void buyAllianz() throws Exception {
		ActivityController<AnLianLeXiangActivity> c = product(products(), AnLianLeXiangActivity.class, 6);
		AnLianLeXiangActivity a = c.get();
		assertEquals("99", text(a, R.id.anbaoxian_jiage));
		click(a, R.id.age2);
		click(a, R.id.an_zhiye2);
		// Age 41-55 with class-4 work raises the price from 99 to 189.
		assertEquals("189", text(a, R.id.anbaoxian_jiage)); // 41-55, class 4
		click(a, R.id.antaren_tv);
		type(a, R.id.antr_name, "李四");
		type(a, R.id.antr_sfz, "110101197505052345");
		type(a, R.id.antr_phone, "13900000000");
		pickDate(a, R.id.anqibaoriqi, tomorrow.plusDays(4));
		contact(a, R.id.antxdz_et, R.id.anssq_tv);
		pickJob(c, R.id.anjob_layout);
		assertEquals(JobObject.jobName, text(a, R.id.anjob_tv));
		click(a, R.id.anright_now);
		declare(a, true);
		pay("123456");
		idleUntil(() -> "支付成功".equals(toast()));
		InsuranceApi.Policy p = lastPolicy();
		assertEquals("AL06B", p.productCode);
		assertEquals(u.id, p.userId);
		assertEquals(tomorrow.plusDays(4) + " 00:00:00", p.begin);
		// The sex and job code sent are those of the other insured person and the picked
		// occupation.
		assertEquals("2", sent.get("insuredSex"));
		assertEquals(JobObject.jobCode, sent.get("insuredJobCode"));
		assertFalse(sent.get("provinceId").isEmpty());
		// 1000 − 189 = 811.
		assertEquals(811, u.coins, 0.001);
		// After payment the product screen opens the orders, which list the new policy as
		// underwritten at 189.00.
		DingDanHistoryActivity d = (DingDanHistoryActivity) follow(a);
		ListView l = (ListView) d.findViewById(R.id.dingdan_list);
		idleUntil(() -> l.getAdapter().getCount() == 1);
		String row = texts(l.getAdapter().getView(0, null, l));
		assertTrue(row, row.contains("已承保") && row.contains(p.policyNo) && row.contains("189.00"));
	}

	/** Allianz with two age bands only; a holder with no ID card number is refused before the declaration. */
	@Test
	public void allianzFewerBandsOrNoIdCard() throws Exception {
		loginWithoutIdCard();
		// Product 6 is at index 5. Its third plan is removed only while the screen loads, then
		// appended back so the seed stays whole for other tests.
		JSONArray plans = ins.products.get(5).getJSONArray("plans");
		Object third = plans.remove(2);
		AnLianLeXiangActivity a;
		try {
			a = product(products(), AnLianLeXiangActivity.class, 6).get();
		} finally {
			plans.put(third);
		}
		// With no third band, the tap changes neither the price nor the product code.
		click(a, R.id.age3); // no such band: nothing changes
		assertEquals("99", text(a, R.id.anbaoxian_jiage));
		assertEquals("AL06A", productCode(a));
		click(a, R.id.age2);
		// The second band costs 129.
		assertEquals("129", text(a, R.id.anbaoxian_jiage));
		contact(a, R.id.antxdz_et, R.id.anssq_tv);
		click(a, R.id.anright_now);
		// Refused before any health declaration is started.
		assertEquals("未获取到您的身份证号，请重新登录", toast());
		assertNull(nextStarted(a));
	}

	@Test
	public void buyAnotherProductWithHealthDeclaration() throws Exception {
		ActivityController<TpymldxlyXiangQingActivity> c = product(products(), TpymldxlyXiangQingActivity.class, 4);
		TpymldxlyXiangQingActivity t = c.get();
		assertEquals("120", text(t, R.id.baoxian_jiage));
		((ViewGroup) t.findViewById(R.id.bzjh_layout)).getChildAt(1).performClick(); // 4类职业
		assertEquals("180", text(t, R.id.baoxian_jiage));
		assertEquals("1年", text(t, R.id.bzqx_tv));
		contact(t, R.id.txdz_et, R.id.ssq_tv);
		pickJob(c, R.id.job_layout);
		click(t, R.id.right_now);
		declare(t, true);
		pay("123456");
		idleUntil(() -> "支付成功".equals(toast()));
		assertEquals("YL04B", lastPolicy().productCode);
		assertEquals("Y", sent.get("insurancePeriodType"));
		// A one-year term sends period type "Y" and an end date one year after tomorrow's start.
		assertEquals(tomorrow.plusYears(1) + " 00:00:00", sent.get("insuranceEndDate"));
		// 1000 − 180 = 820.
		assertEquals(820, u.coins, 0.001);
		assertEquals(DingDanHistoryActivity.class.getName(), nextStarted(t).getComponent().getClassName());
	}

	@Test
	public void details() {
		ActivityController<TpymldxlyXiangQingActivity> c = product(products(), TpymldxlyXiangQingActivity.class, 5);
		click(c.get(), R.id.baoxian_more);
		BaoXianMoreActivity m = (BaoXianMoreActivity) follow(c.get());
		ListView l = (ListView) m.findViewById(R.id.baoxian_more_list);
		idleUntil(() -> l.getAdapter().getCount() > 0);
		assertTrue(texts(l.getAdapter().getView(0, null, l)).contains("1、"));
		WebView tbxz = (WebView) m.findViewById(R.id.tbxz_webView);
		String q = "?code=ZH05";
		// Product 5's three web views each load their page with code ZH05.
		assertTrue(shadowOf(tbxz).getLastLoadedUrl().endsWith("baoxian/tbxz.jsp" + q));
		assertTrue(shadowOf((WebView) m.findViewById(R.id.bztk_webView)).getLastLoadedUrl().endsWith("baoxian/bxtk.jsp" + q));
		assertTrue(shadowOf((WebView) m.findViewById(R.id.cjwt_webView)).getLastLoadedUrl().endsWith("baoxian/cjwt.jsp" + q));
		click(m, R.id.more_tbxz);
		assertEquals(View.VISIBLE, tbxz.getVisibility());
		assertEquals(View.GONE, l.getVisibility());
		click(m, R.id.more_bznr);
		assertEquals(View.VISIBLE, l.getVisibility());
		assertEquals(View.GONE, tbxz.getVisibility());
	}

	@Test
	public void ordersFromMyAssets() throws Exception {
		InsuranceApi.Policy p = new InsuranceApi.Policy();
		p.orderid = "BX0001"; p.proposalNo = "TB0001"; p.policyNo = "P0001"; p.userId = u.id; p.productId = "5";
		p.productCode = "ZH05A"; p.productName = "账户资金安全险"; p.email = "a@b.cn"; p.price = 1000;
		p.begin = tomorrow + " 00:00:00"; p.end = tomorrow.plusYears(1) + " 00:00:00"; p.state = "已承保"; p.time = StubServer.now();
		ins.policies.add(p);
		DianJianBangMainActivity m = main();
		click(m, R.id.xiaozi);
		idleUntil(() -> m.findViewById(R.id.mymoney_wdbz) != null);
		click(m, R.id.mymoney_wdbz);
		DingDanHistoryActivity d = (DingDanHistoryActivity) follow(m);
		assertEquals("chebao", d.getIntent().getStringExtra("type"));
		ListView l = (ListView) d.findViewById(R.id.dingdan_list);
		idleUntil(() -> l.getAdapter().getCount() == 1);
		assertTrue(texts(l.getAdapter().getView(0, null, l)).contains("P0001"));
	}
	// ------------------------------------------------------------------ rules, branches, refusals

	@Test
	public void healthDeclarationResults() {
		JianKangActivity j = launch(JianKangActivity.class, new Intent().putExtra("type", "anlian"));
		// With no answers, the declaration fails with a toast.
		click(j, R.id.right_now_tv); // nothing answered
		assertEquals("您的健康告知未能通过该保障计划", toast());
		answer(j, false);
		click(j, R.id.right_now_tv);
		// An unhealthy answer keeps the declaration open.
		assertFalse(j.isFinishing());
		answer(j, true);
		click(j, R.id.right_now_tv);
		assertTrue(j.isFinishing());
		// The "anlian" type returns result code 1 with value "true", and "shidai" returns 11.
		assertEquals(1, shadowOf(j).getResultCode());
		assertEquals("true", shadowOf(j).getResultIntent().getStringExtra("value"));
		JianKangActivity s = launch(JianKangActivity.class, new Intent().putExtra("type", "shidai"));
		answer(s, true);
		click(s, R.id.right_now_tv);
		assertEquals(11, shadowOf(s).getResultCode());
	}

	@Test
	public void payPasswordRefusedAndTooFewCoins() throws Exception {
		ActivityController<AnLianLeXiangActivity> c = product(products(), AnLianLeXiangActivity.class, 6);
		AnLianLeXiangActivity a = c.get();
		contact(a, R.id.antxdz_et, R.id.anssq_tv);
		pickJob(c, R.id.anjob_layout);
		click(a, R.id.anright_now);
		declare(a, false); // a failed declaration sends no proposal
		settle();
		// No insurance.do request was made.
		assertNull(sent);
		click(a, R.id.anright_now);
		declare(a, true);
		pay("654321");
		idleUntil(() -> "资金密码错误".equals(toast()));
		// A wrong password leaves the proposal made before payment unpaid, and the coins stay at
		// 1000.
		assertEquals("待支付", lastPolicy().state);
		assertEquals(1000, u.coins, 0.001);
		// fewer coins than the price: the recharge page is offered, nothing is paid
		u.coins = 50;
		// Replaying the lifecycle makes the screen re-read the coins, which must show 50.00.
		c.pause().stop().restart().start().resume();
		idleUntil(() -> text(a, R.id.anbaoxian_kydjb).equals("50.00"));
		click(a, R.id.anright_now);
		declare(a, true);
		pay("123456");
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("可用点金币不足"));
		dialog().findViewById(R.id.btn_dialog_sure).performClick();
		Intent web = nextStarted(a);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(mHttpRequest.chongzhi, web.getStringExtra("url"));
		settle();
		assertEquals("待支付", lastPolicy().state);
		assertEquals(50, u.coins, 0.001);
	}

	/** Submits the form; waits for the proposal the server made. */
	private InsuranceApi.Policy propose(Activity t) {
		// The policy count before the tap, so the wait ends only when a new policy appears.
		int before = ins.policies.size();
		click(t, R.id.right_now);
		idleUntil(() -> ins.policies.size() > before);
		return lastPolicy();
	}

	@Test
	public void termInDaysWithPriceTiers() {
		ActivityController<TpymldxlyXiangQingActivity> c = product(products(), TpymldxlyXiangQingActivity.class, 1);
		TpymldxlyXiangQingActivity t = c.get();
		assertEquals(View.VISIBLE, t.findViewById(R.id.zbrq_layout).getVisibility());
		contact(t, R.id.txdz_et, R.id.ssq_tv);
		pickDate(t, R.id.zhibaoriqi, tomorrow.plusDays(10));
		// Ten days fall in the 8-15 day tier, priced 15. Forty days are refused, and three days
		// cost 5.
		assertEquals("15", text(t, R.id.baoxian_jiage)); // the 8-15 day tier
		pickDate(t, R.id.zhibaoriqi, tomorrow.plusDays(40));
		assertEquals("您输入的计划保障期限已超过30天", toast());
		pickDate(t, R.id.zhibaoriqi, tomorrow.plusDays(3));
		assertEquals("5", text(t, R.id.baoxian_jiage));
		InsuranceApi.Policy p = propose(t);
		assertEquals("D", sent.get("insurancePeriodType"));
		assertEquals("3", sent.get("insurancePeriod"));
		// Prices are sent and stored as 100 × the shown price: 5 becomes 500.
		assertEquals(500, p.price);
	}

	/** Product 1: refused dates are not kept; days past the last tier have no price; a holder with no ID card number. */
	@Test
	public void refusedDatesAndUncoveredDays() throws Exception {
		BaoXianActivity b = products();
		TpymldxlyXiangQingActivity t = product(b, TpymldxlyXiangQingActivity.class, 1).get();
		contact(t, R.id.txdz_et, R.id.ssq_tv);
		// A start date of yesterday is refused, and the start stays at tomorrow.
		pickDate(t, R.id.qibaoriqi, LocalDate.now().minusDays(1));
		assertEquals("起保日期应迟于今日", toast());
		pickDate(t, R.id.zhibaoriqi, tomorrow.plusDays(10));
		// The 40-day end is refused, so the 10-day end is kept: period "10" and total 15 × 100 =
		// 1500.
		pickDate(t, R.id.zhibaoriqi, tomorrow.plusDays(40));
		assertEquals("您输入的计划保障期限已超过30天", toast());
		click(t, R.id.right_now);
		idleUntil(() -> sent != null);
		assertEquals(tomorrow + " 00:00:00", sent.get("insuranceBeginDate"));
		assertEquals("10", sent.get("insurancePeriod"));
		assertEquals("1500", sent.get("totalPrice"));
		// tiers up to 15 days only: 20 days have no price, and nothing is sent
		JSONArray tiers = ins.products.get(0).getJSONArray("plans").getJSONObject(0).getJSONArray("moneylist");
		// The fourth tier is removed only while this screen loads, then appended back.
		Object last = tiers.remove(3);
		try {
			t = product(b, TpymldxlyXiangQingActivity.class, 1).get();
		} finally {
			tiers.put(last);
		}
		contact(t, R.id.txdz_et, R.id.ssq_tv);
		pickDate(t, R.id.zhibaoriqi, tomorrow.plusDays(10));
		assertEquals("15", text(t, R.id.baoxian_jiage));
		pickDate(t, R.id.zhibaoriqi, tomorrow.plusDays(20));
		// Twenty days match no tier, so the price is blank and submitting is refused.
		assertEquals("", text(t, R.id.baoxian_jiage));
		settle();
		// Settling first lets any pending request finish. Clearing sent then lets the final
		// assertNull see only requests made after this point.
		sent = null;
		click(t, R.id.right_now);
		assertEquals("请正确选择止保日期", toast());
		// a holder with no ID card number, buying for themselves
		loginWithoutIdCard();
		t = product(b, TpymldxlyXiangQingActivity.class, 5).get();
		contact(t, R.id.txdz_et, R.id.ssq_tv);
		click(t, R.id.right_now);
		assertEquals("未获取到您的身份证号，请重新登录", toast());
		settle();
		assertNull(sent);
	}

	@Test
	public void ageBandsOfProduct2() {
		ActivityController<TpymldxlyXiangQingActivity> c = product(products(), TpymldxlyXiangQingActivity.class, 2);
		TpymldxlyXiangQingActivity t = c.get();
		contact(t, R.id.txdz_et, R.id.ssq_tv);
		pickDate(t, R.id.zhibaoriqi, tomorrow.plusDays(10));
		// 30 covers the first 7 days, plus 3 extra days × 2 = 36.
		assertEquals(36.0, Double.valueOf(text(t, R.id.baoxian_jiage)), 0.001); // 30 for 7 days + 3 × 2
		click(t, R.id.right_now);
		// The holder was born in 1990, so the child band refuses them.
		assertEquals("被保人年龄已超过17周岁", toast()); // the holder was born in 1990
		((ViewGroup) t.findViewById(R.id.age_layout)).getChildAt(1).performClick(); // 18-80周岁
		// The adult band: 45 plus 3 × 3 = 54, sent as 5400.
		assertEquals(54.0, Double.valueOf(text(t, R.id.baoxian_jiage)), 0.001); // 45 + 3 × 3
		assertEquals(5400, propose(t).price);
	}

	@Test
	public void perProductRules() {
		BaoXianActivity b = products();
		// 3: an occupation is asked for, and the insurer refuses without one
		TpymldxlyXiangQingActivity t = product(b, TpymldxlyXiangQingActivity.class, 3).get();
		assertEquals(View.VISIBLE, t.findViewById(R.id.zhiye_lay).getVisibility());
		contact(t, R.id.txdz_et, R.id.ssq_tv);
		click(t, R.id.right_now);
		// This refusal comes after the request has been answered, so it is waited for rather than
		// read at once.
		idleUntil(() -> "请选择被保人职业".equals(toast()));
		// 7: date-times to the second; the single flight ends the next day
		t = product(b, TpymldxlyXiangQingActivity.class, 7).get();
		assertEquals(View.GONE, t.findViewById(R.id.zhiye_lay).getVisibility());
		contact(t, R.id.txdz_et, R.id.ssq_tv);
		propose(t);
		// Product 7 starts tomorrow at a time given to the second and ends at midnight the day
		// after.
		assertTrue(sent.get("insuranceBeginDate").matches(tomorrow + " \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(tomorrow.plusDays(1) + " 00:00:00", sent.get("insuranceEndDate"));
		// 8: no region codes are sent
		t = product(b, TpymldxlyXiangQingActivity.class, 8).get();
		contact(t, R.id.txdz_et, R.id.ssq_tv);
		propose(t);
		// Product 8 sends empty province and area codes.
		assertEquals("", sent.get("provinceId"));
		assertEquals("", sent.get("areaId"));
		// 10: cover starts three days on
		t = product(b, TpymldxlyXiangQingActivity.class, 10).get();
		contact(t, R.id.txdz_et, R.id.ssq_tv);
		propose(t);
		// Product 10 starts three days from today and ends one year after that.
		assertEquals(LocalDate.now().plusDays(3) + " 00:00:00", sent.get("insuranceBeginDate"));
		assertEquals(LocalDate.now().plusDays(3).plusYears(1) + " 00:00:00", sent.get("insuranceEndDate"));
	}
}
