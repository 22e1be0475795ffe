/*
 * Tests for the mall: the daily sign-in dialog, the goods lists and pages, the MayB ledger,
 * invited friends and coupons. mall logs in and sets mTools.isOpen from the user's cardId instead
 * of asking the server. It then launches ShangChengActivity directly and calls drain, so every
 * queued request is answered before assertions. One test changes the shared signMoney and sets it
 * back in finally; another writes a sign-in record straight into the server to test the server's
 * once-a-day rule.
 */
package cn.obvevio.www.obvevio.more.shangcheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;

import cn.obvevio.www.R;
import cn.obvevio.www.obvevio.DianJianBangMainActivity;
import cn.obvevio.www.obvevio.MoneyTestBase;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.MessageDialog;
import cn.obvevio.www.widget.MarqueeText;
import stubserver.MoneyApi;
import stubserver.StubServer;

/** The mall, its goods, the MayB ledger, invited friends and coupons. */
public class MallJobsTest extends MoneyTestBase {

	/** The mall as the home tab opens it, with its first replies handled. */
	private Activity mall(StubServer.User u) throws Exception {
		loginAs(u);
		// The opened flag is derived here, so a user with no cardId meets the not-opened gate
		// without any request.
		mTools.isOpen = !u.cardId.isEmpty();
		Activity mall = launch(ShangChengActivity.class);
		// drain waits for all queued requests and the main looper, so the mall's first replies are
		// already shown.
		drain();
		return mall;
	}

	/**
	 * Reads a TextView's text from a dialog, for the sign-in dialog checks.
	 */
	private static String t(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void mallSignsInOnceADayForItsRewardAndShowsFeaturedGoods() throws Exception {
		MoneyApi m = server.api(MoneyApi.class);
		// A reward of 7 makes the "+7" and the MayB total clearly come from this setting.
		m.signMoney = 7;
		try {
			StubServer.User u = opened(newUser());
			loginAs(u);
			DianJianBangMainActivity main = startApp();
			click(main, R.id.shangcheng_layout);
			Activity mall = follow(main);
			drain();
			// The sign-in count before signing; the next visit must show one more.
			int signed = Integer.parseInt(text(mall, R.id.qiandaonum));
			click(mall, R.id.qd_layout);
			Dialog d = dialog();
			assertEquals("+7", t(d, R.id.howMayb));
			assertEquals("今日可领取", t(d, R.id.today_get));
			assertTrue(((ImageView) d.findViewById(R.id.qidao_bg)).getDrawable() instanceof BitmapDrawable);
			// After the sign-in reply, the button reads 已签到, is disabled, and the user holds 7
			// MayB.
			d.findViewById(R.id.qiandao_but).performClick();
			idleUntil(() -> t(d, R.id.qiandao_but).equals("已签到"));
			assertFalse(d.findViewById(R.id.qiandao_but).isEnabled());
			assertEquals(7, u.mayb);

			// A second visit the same day shows the new count, and the dialog offers nothing more
			// to claim.
			click(main, R.id.shangcheng_layout); // the next visit the same day
			Activity again = follow(main);
			drain();
			assertEquals(String.valueOf(signed + 1), text(again, R.id.qiandaonum));
			click(again, R.id.qd_layout);
			assertEquals("今日已领取", t(dialog(), R.id.today_get));
			assertFalse(dialog().findViewById(R.id.qiandao_but).isEnabled());

			// The featured item opens its goods page with these prices.
			click(again, R.id.duomocp);
			Activity good = follow(again);
			assertTrue(text(good, R.id.spxq_js).contains("多摩系列移动电源"));
			assertEquals("139", text(good, R.id.lsj));
			assertEquals("228", text(good, R.id.dsmb));
			assertEquals("119", text(good, R.id.dsrmb));
		} finally {
			m.signMoney = 5;
		}
	}

	@Test
	public void signInNeedsAnOpenedAccountAndTheServerKeepsItToOnceADay() throws Exception {
		StubServer.User u = newUser();
		Activity mall = mall(u);
		click(mall, R.id.qd_layout);
		Dialog d = dialog();
		// With no card the account counts as not opened, so the not-opened dialog appears and
		// nothing is sent.
		d.findViewById(R.id.qiandao_but).performClick();
		assertEquals("您还未开通点金棒，请先开通!", ((MessageDialog) dialog()).mTv_content.getText().toString());

		mTools.isOpen = true;
		// A sign-in record for today is added on the server, so only the server's check can refuse
		// the next attempt.
		server.api(MoneyApi.class).signs.add(new JSONObject().put("userid", u.id).put("date", LocalDate.now().toString()));
		d.findViewById(R.id.qiandao_but).performClick(); // signed on another phone meanwhile
		idleUntil(() -> "今天已经签到过了".equals(toast()));
		// After the refusal the button still reads 签到, and no MayB was given.
		assertEquals("签到", t(d, R.id.qiandao_but));
		assertEquals(0, u.mayb);
	}

	@Test
	public void goodsByAllPopularAndSalesOpenAGoodsPage() throws Exception {
		Activity mall = mall(newUser());
		click(mall, R.id.hgq_sc);
		Activity goods = follow(mall);
		ListView list = (ListView) goods.findViewById(R.id.chanpin_list);
		// All goods give 10 rows, popular 6 and sales 4; back on all, row 6 opens its own goods
		// page.
		assertEquals(10, count(list));
		click(goods, R.id.renqi_chanpin);
		assertEquals(6, count(list));
		assertTrue(row(list, 0).contains("忍者龟系列移动电源"));
		click(goods, R.id.xiaol_chanpin);
		assertEquals(4, count(list));
		click(goods, R.id.all_chanpin);
		assertEquals(10, count(list));
		tapRow(list, 6);
		Activity good = follow(goods);
		assertTrue(text(good, R.id.spxq_js).contains("逃亡兔移动电源（基里连科）"));
		assertEquals("119", text(good, R.id.dsrmb));
	}

	@Test
	public void mayBLedgerFromTheSignInDialog() throws Exception {
		StubServer.User u = opened(newUser());
		// +100 and then −30 leave a balance of 70; the later −30 move is row 0.
		server.maybMove(u, 100, "注册赠送");
		server.maybMove(u, -30, "兑换集分宝");
		Activity mall = mall(u);
		click(mall, R.id.qd_layout);
		dialog().findViewById(R.id.check_xinbi).performClick();
		Activity ledger = follow(mall);
		ListView list = (ListView) ledger.findViewById(R.id.xinbi_list);
		idleUntil(() -> count(list) == 2 && text(ledger, R.id.xinbi_tv).equals("70"));
		assertEquals("100", text(ledger, R.id.mayb_date1));
		assertEquals("30", text(ledger, R.id.mayb_date2));
		assertTrue(row(list, 0).contains("兑换集分宝") && row(list, 0).contains("-30"));
		assertTrue(row(list, 1).contains("+100"));
	}

	@Test
	public void invitedFriendsWithTheStepsTheyHaveDone() throws Exception {
		StubServer.User u = newUser(), f1 = newUser(), f2 = newUser(), f3 = newUser();
		// f1 has only registered, f2 has also bound a card, and f3 has bound a card and recharged.
		// Each later friend shows one more 已完成 column.
		f1.invitedBy = f2.invitedBy = f3.invitedBy = u.id;
		f2.bankCard = f3.bankCard = "6222020200112233445";
		server.coinMove(f3, "11", 100, "充值");
		loginAs(u);
		DianJianBangMainActivity main = startApp();
		click(main, R.id.more);
		click(main, R.id.more_tuijian);
		Activity invite = follow(main);
		ListView list = (ListView) invite.findViewById(R.id.invite_list);
		idleUntil(() -> count(list) == 3);
		String p = f1.phone;
		// The friend's phone is shown as its first three digits, ***, and the digits from the
		// eighth on.
		assertEquals(p.substring(0, 3) + "***" + p.substring(7) + " | 已完成 | 未完成 | 未完成 | 未完成 | ", row(list, 0));
		assertTrue(row(list, 1).endsWith("已完成 | 已完成 | 未完成 | 未完成 | "));
		assertTrue(row(list, 2).endsWith("已完成 | 已完成 | 已完成 | 未完成 | "));
	}

	@Test
	public void couponAreaAndTheMallsInviteEntry() throws Exception {
		Activity mall = mall(newUser());
		// The mall's invite entry starts the invite screen.
		click(mall, R.id.yaoqing);
		assertEquals(InviteFriendActivity.class.getName(), nextStarted(mall).getComponent().getClassName());
		click(mall, R.id.qmq_layout);
		Activity coupons = follow(mall);
		ListView list = (ListView) coupons.findViewById(R.id.qmq_list);
		// The coupon list has 4 entries, and each entry's text scrolls as a MarqueeText.
		assertEquals(4, count(list));
		assertTrue(row(list, 0).contains("多摩系列移动电源兑换券"));
		assertTrue(rowView(list, 0).findViewById(R.id.tv_wenben) instanceof MarqueeText);
	}
}
