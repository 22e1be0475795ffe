/*
 * Tests the MayB screens for a logged-in, opened stub user: the held count and its ledger, phone
 * credit, and exchange to Alipay 集分宝. Balances are set with server.maybMove. Screens are reached
 * from the app's start through myMayB, or launched directly with mTools.currmoney and isOpen set
 * by hand. Each test checks both what the screen shows and the stub user's state afterwards.
 * answer treats the latest AlertDialog's view as an EditText.
 */
package cn.obvevio.www.xiaozilicai.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.obvevio.www.R;
import cn.obvevio.www.obvevio.DianJianBangMainActivity;
import cn.obvevio.www.obvevio.MoneyTestBase;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.MessageDialog;
import stubserver.MoneyApi;
import stubserver.StubServer;

/** MayB held, its ledger, phone credit and Alipay 集分宝. */
public class MayBJobsTest extends MoneyTestBase {

	/** From the app's start: the fourth tab, then 我的MayB. */
	private Activity myMayB(StubServer.User u) throws Exception {
		loginAs(u);
		DianJianBangMainActivity main = startApp();
		click(main, R.id.xiaozi);
		// Waits until the shown count matches u.mayb and isOpen is set, so the next screen reads
		// settled values.
		idleUntil(() -> text(main, R.id.wdzc_mb_tv).equals(String.valueOf(u.mayb)) && mTools.isOpen);
		click(main, R.id.mymoney_mb);
		return follow(main);
	}

	/** Types into the AlertDialog's own field and confirms. */
	private static void answer(String typed) {
		// The most recent AlertDialog, whatever screen opened it.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(typed);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void myMayBAndItsLedger() throws Exception {
		StubServer.User u = opened(newUser());
		server.maybMove(u, 500, "活动赠送");
		// +500 then −200 leaves 300.
		server.maybMove(u, -200, "兑换话费2元");
		Activity zb = myMayB(u);
		assertEquals("300", text(zb, R.id.textView1));
		click(zb, R.id.check_zb);
		Activity ledger = follow(zb);
		ListView list = (ListView) ledger.findViewById(R.id.zbmx_list);
		idleUntil(() -> count(list) == 2);
		// The totals of MayB in and out.
		assertEquals("500", text(ledger, R.id.zb_date1));
		assertEquals("200", text(ledger, R.id.zb_date2));
		// Newest first: the −200 spend, then the +500 gift.
		assertTrue(row(list, 0), row(list, 0).contains("兑换话费2元") && row(list, 0).contains("-200"));
		assertTrue(row(list, 1).contains("活动赠送") && row(list, 1).contains("+500"));
	}

	@Test
	public void mayBBuysPhoneCreditAtAHundredAYuan() throws Exception {
		StubServer.User u = opened(newUser());
		server.maybMove(u, 6000, "活动赠送");
		Activity zb = myMayB(u);
		click(zb, R.id.rhhf_layout);
		Intent i = nextStarted(zb);
		Activity fee = launch(Exchange_Fee_Activity.class, i);
		assertEquals("6000", text(fee, R.id.have_zb));
		assertEquals(u.phone, text(fee, R.id.ef_telephone));
		click(fee, R.id.ef_duihuang);
		ListView amounts = (ListView) dialog().findViewById(R.id.money_lists);
		// Picks the second amount, 50元, which at 100 MayB a yuan costs 5000.
		amounts.performItemClick(null, 1, 0);
		dialog().findViewById(R.id.sure).performClick();
		assertEquals("50元（=5000MayB）", text(fee, R.id.zb_to_money));
		click(fee, R.id.ef_jfdh);
		idleUntil(() -> "话费兑换成功，次月1号下午统一发送！".equals(toast()));
		// 6000 − 5000 leaves 1000.
		assertEquals(1000, u.mayb);
		assertEquals("1000", text(fee, R.id.have_zb));
		assertFalse(fee.findViewById(R.id.ef_jfdh).isClickable());

		fee.findViewById(R.id.title_left).performClick();
		// The fee screen's result is handed back through the shadow, and the held count refreshes
		// to 1000.
		shadowOf(zb).receiveResult(i, shadowOf(fee).getResultCode(), shadowOf(fee).getResultIntent());
		assertEquals("1000", text(zb, R.id.textView1));
	}

	@Test
	public void phoneCreditNeedsAnOpenedAccountAndEnoughMayB() throws Exception {
		StubServer.User u = opened(newUser());
		server.maybMove(u, 2000, "活动赠送");
		loginAs(u);
		// Launched directly, so currmoney is set as the MayB screen would leave it.
		mTools.currmoney = "2000";
		Activity fee = launch(Exchange_Fee_Activity.class);
		click(fee, R.id.ef_jfdh);
		// isOpen is still false, so the opened-account check comes first.
		assertEquals("您还未开通点金棒，请先开通!", ((MessageDialog) dialog()).mTv_content.getText().toString());
		mTools.isOpen = true;
		click(fee, R.id.ef_jfdh); // 30元 needs 3000 MayB
		assertEquals("抱歉！您的MayB不足！", toast());
		settle();
		// Nothing left the stub user after the refusal.
		assertEquals(2000, u.mayb);
	}

	@Test
	public void mayBGoToTheBoundAlipayAfterTheLoginPasswordIsChecked() throws Exception {
		StubServer.User u = opened(newUser());
		u.alipay = "pay@example.com";
		server.maybMove(u, 500, "活动赠送");
		Activity zb = myMayB(u);
		click(zb, R.id.layout_exchange_JFB);
		Activity jfb = follow(zb);
		// The bound Alipay account is passed in the intent.
		assertEquals("pay@example.com", jfb.getIntent().getStringExtra("alipay"));
		idleUntil(() -> text(jfb, R.id.dfjfb_values).equals("0"));
		assertEquals("500", text(jfb, R.id.tv_currmoney));
		type(jfb, R.id.ev_JFB, "200");
		click(jfb, R.id.bt_exchangeJFB);
		answer("000000");
		idleUntil(() -> "您前后输入的登陆小资的密码不一样".equals(toast()));
		// A wrong login password moves no MayB.
		assertEquals(500, u.mayb);
		click(jfb, R.id.bt_exchangeJFB);
		answer("123456");
		idleUntil(() -> text(jfb, R.id.dfjfb_values).equals("200"));
		assertEquals("300", text(jfb, R.id.tv_currmoney));
		assertEquals(300, u.mayb);
		// 500 − 200 = 300 are left, and the 200 wait on the server as pending.
		assertEquals(200, (int) server.api(MoneyApi.class).jfbPending.get(u.id));
	}

	@Test
	public void anAlipayAccountIsAskedForAndSavedWhenNoneIsBound() throws Exception {
		StubServer.User u = opened(newUser());
		Activity zb = myMayB(u);
		click(zb, R.id.layout_exchange_JFB);
		// No Alipay is bound, so tapping asks for one in a dialog.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		answer("");
		// An empty account is refused.
		idleUntil(() -> "请输入支付宝账号".equals(toast()));
		click(zb, R.id.layout_exchange_JFB);
		// The second tap must open a new dialog, not the first one again.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		answer("new@example.com");
		Activity jfb = follow(zb);
		assertEquals("new@example.com", jfb.getIntent().getStringExtra("alipay"));
		assertEquals("绑定成功", toast());
		assertEquals("new@example.com", u.alipay);
	}

	@Test
	public void alipayAmountRules() throws Exception {
		StubServer.User u = opened(newUser());
		loginAs(u);
		// 100 MayB, so 101 is the first amount over.
		mTools.currmoney = "100";
		Activity jfb = launch(ExchangeJFBActivity.class, new Intent().putExtra("alipay", "pay@example.com"));
		click(jfb, R.id.bt_exchangeJFB);
		assertEquals("您还未开通点金棒，请先开通!", ((MessageDialog) dialog()).mTv_content.getText().toString());
		mTools.isOpen = true;
		// Non-digits, empty, zero, one over and an 11-digit number each get their own message.
		String[][] cases = { { "12a", "兑换集分宝的数目只能为数字" }, { "", "兑换集分宝的数目不能为空" },
				{ "0", "兑换集分宝的数目不能为0" }, { "101", "抱歉，您的MayB不足以兑换101个集分宝" },
				{ "12345678901", "抱歉，您的MayB不足以兑换12345678901个集分宝" } };
		for (String[] c : cases) {
			type(jfb, R.id.ev_JFB, c[0]);
			click(jfb, R.id.bt_exchangeJFB);
			assertEquals(c[1], toast());
		}
		// No password dialog opened for any refused amount.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
