/*
 * Tests of the home tab's funded-account application, from ShenQingShiPanActivity to
 * Sure_ShiPanActivity, and of the index chart screen ZhiShuActivity. The @Before method seeds an
 * opened user and logs in. home() builds the main activity and keeps its controller in main, so a
 * test can replay its lifecycle. Tests change stub state such as coins, MayB and the kinds list,
 * and global state such as mTools.is_jiaoyiri and the default time zone. The zone is restored in
 * @After and the kinds list in a finally block.
 */
package cn.obvevio.www.obvevio.shouye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import cn.obvevio.www.AppTestBase;
import cn.obvevio.www.R;
import cn.obvevio.www.WebActivity;
import cn.obvevio.www.obvevio.DianJianBangMainActivity;
import cn.obvevio.www.obvevio.zhengquanchanpin.OHLCEntity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import stubserver.FundsApi;
import stubserver.MarketApi;
import stubserver.StubServer;

/** Applying for a funded account and an index's chart, from the home tab. */
public class ApplyAndIndexTest extends AppTestBase {
	private StubServer.User u;
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void user() throws Exception {
		u = opened(newUser());
		loginAs(u);
	}

	@After
	public void zone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Kept so a test can pause, stop and restart the main screen as if it came back into view.
	 */
	private ActivityController<DianJianBangMainActivity> main;

	/** The main screen on its home tab, once it has found the user's opened account. */
	private DianJianBangMainActivity home() {
		main = Robolectric.buildActivity(DianJianBangMainActivity.class).setup();
		DianJianBangMainActivity m = main.get();
		// Waits until the app shows the account as open and has stored the same card id as the
		// stub user.
		idleUntil(() -> mTools.isOpen && u.cardId.equals(mTools.yinliancard_id));
		return m;
	}

	private List<FundsApi.Account> accounts() {
		List<FundsApi.Account> out = new ArrayList<>();
		// The stub's account map can hold other users' accounts, so only this user's are kept.
		for (FundsApi.Account a : server.api(FundsApi.class).accounts.values()) {
			if (a.userId.equals(u.id)) out.add(a);
		}
		return out;
	}

	/** Home → 申请实盘 → an amount; the confirm screen once its terms, date and MayB are in. */
	private Sure_ShiPanActivity confirm(DianJianBangMainActivity m, int amount) {
		click(m, R.id.sqsp_layout);
		ShenQingShiPanActivity s = (ShenQingShiPanActivity) follow(m);
		// The third hot mark becoming visible is taken as the sign that the kinds have loaded.
		idleUntil(() -> s.findViewById(R.id.sqsp_iv3).getVisibility() == View.VISIBLE);
		// amount is a view id such as R.id.layout_5000, not a sum.
		click(s, amount);
		Sure_ShiPanActivity c = (Sure_ShiPanActivity) follow(s);
		// xinbi is a private field read by reflection. Once it is non-empty, the MayB count has
		// arrived.
		idleUntil(() -> !text(c, R.id.shipanmoney).isEmpty() && !text(c, R.id.jiezhiriqi).isEmpty()
				&& !ReflectionHelpers.<String>getField(c, "xinbi").isEmpty());
		return c;
	}

	@Test
	public void applyForFundedAccount() throws Exception {
		u.coins = 1000;
		DianJianBangMainActivity m = home();
		click(m, R.id.sqsp_layout);
		ShenQingShiPanActivity s = (ShenQingShiPanActivity) follow(m);
		idleUntil(() -> s.findViewById(R.id.sqsp_iv3).getVisibility() == View.VISIBLE
				&& mTools.keyong_dianjinbi.equals("1000.00"));
		assertEquals("0", text(s, R.id.have_shipan));
		// hot marks: the seed's 5000 and 10000 kinds
		assertEquals(View.VISIBLE, s.findViewById(R.id.sqsp_iv4).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.sqsp_iv1).getVisibility());
		assertEquals("50000", text(s, R.id.jine6));

		click(s, R.id.layout_5000);
		Sure_ShiPanActivity c = (Sure_ShiPanActivity) follow(s);
		idleUntil(() -> !text(c, R.id.jiezhiriqi).isEmpty() && !ReflectionHelpers.<String>getField(c, "xinbi").isEmpty());
		assertEquals("5000", text(c, R.id.shipanmoney));
		// At 5000 the first kind freezes a 500 deposit and charges a 40 fee.
		assertEquals("500", text(c, R.id.dongjiedianjinbi));
		assertEquals("40", text(c, R.id.feiyong));
		// Switching to the index-fund kind lowers the deposit to 400.
		click(c, R.id.zsjj_layout); // the second kind at this amount
		assertEquals("指数基金", text(c, R.id.czpz));
		assertEquals("400", text(c, R.id.dongjiedianjinbi));
		click(c, R.id.shipangoumai);
		idleUntil(() -> "申请实盘成功".equals(toast()));

		FundsApi.Account a = accounts().get(0);
		// The saved account uses kind "8", the second kind at this amount, and its settlement date
		// is the one the confirm screen showed.
		assertEquals("8", a.fid);
		assertEquals(a.settlement.substring(0, 10), text(c, R.id.jiezhiriqi));
		// 400 is frozen, and coins fall by the 40 fee only: 1000 − 40 = 960.
		assertEquals(400, u.frozenCoins, 0.001);
		assertEquals(960, u.coins, 0.001);
		// back to the main screen, on the quotes tab; the count on the apply screen follows
		follow(c);
		// After success the main screen comes back on page 1. The apply screen still behind it
		// then shows one account.
		assertEquals(1, DianJianBangMainActivity.viewPager.getCurrentItem());
		idleUntil(() -> text(s, R.id.have_shipan).equals("1"));
	}

	@Test
	public void rulesPageAndMyAssets() {
		DianJianBangMainActivity m = home();
		click(m, R.id.sqsp_layout);
		ShenQingShiPanActivity s = (ShenQingShiPanActivity) follow(m);
		click(s, R.id.djb_gz_iv);
		Activity rules = follow(s);
		assertEquals(mHttpRequest.djb_fwxy, shadowOf((WebView) rules.findViewById(R.id.xieyi_wv)).getLastLoadedUrl());
		click(s, R.id.incheck);
		assertTrue(s.isFinishing());
		// The replayed lifecycle makes the main screen come back, and it is then on page 3.
		main.pause().stop().restart().start().resume(); // the main screen comes back
		assertEquals(3, DianJianBangMainActivity.viewPager.getCurrentItem());
	}

	@Test
	public void mayBPayPartOfTheFee() throws Exception {
		// 100 MayB count as one coin. With 537 coins and 3 coins' worth of MayB, the 540 needed is
		// just met.
		u.coins = 537; // with 300 MayB (3 coins): 540 = deposit 500 + fee 40
		server.maybMove(u, 350, "活动赠送");
		Sure_ShiPanActivity c = confirm(home(), R.id.layout_5000);
		click(c, R.id.shipangoumai);
		EditText et = (EditText) dialog().findViewById(R.id.in_xinbi);
		et.setText("400");
		dialog().findViewById(R.id.btn_dialog_sure).performClick();
		// 400 is more than the 350 held, so the dialog refuses it.
		assertEquals("输入的MayB超过了持有的Mayb", toast());
		et.setText("350"); // rounded down to 300
		dialog().findViewById(R.id.btn_dialog_sure).performClick();
		idleUntil(() -> "申请实盘成功".equals(toast()));
		// 300 MayB are used and 50 are left. The fee takes 40 − 3 = 37 coins, so 537 − 37 = 500
		// coins remain, of which 500 are frozen.
		assertEquals(50, u.mayb);
		assertEquals(500, u.coins, 0.001);
		assertEquals(500, u.frozenCoins, 0.001);
	}

	@Test
	public void tooFewCoinsOfferRecharge() {
		// One coin short of the 540 needed (500 deposit plus 40 fee).
		u.coins = 539;
		Sure_ShiPanActivity c = confirm(home(), R.id.layout_5000);
		click(c, R.id.shipangoumai);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("可用点金币不足，共需540元"));
		dialog().findViewById(R.id.btn_dialog_sure).performClick();
		Intent web = nextStarted(c);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(mHttpRequest.chongzhi, web.getStringExtra("url"));
		settle();
		// Declining to apply after the recharge prompt leaves no account and the coins untouched.
		assertTrue(accounts().isEmpty());
		assertEquals(539, u.coins, 0.001);
	}

	/** Kinds, terms or the MayB count that did not come: the confirm screen opens, then refuses or goes on. */
	@Test
	public void missingKindsTermsOrMayB() throws Exception {
		u.coins = 1000;
		// kinds is the live seed list that the stub serves, and all is a copy used to restore it.
		List<FundsApi.Kind> kinds = server.api(FundsApi.class).kinds, all = new ArrayList<>(kinds);
		try {
			// the MayB count fails: the application goes on with none
			StubServer.Action integral = replace("userintegal.do", r -> StubServer.fail("系统繁忙"));
			DianJianBangMainActivity m = home();
			click(m, R.id.sqsp_layout);
			ShenQingShiPanActivity s = (ShenQingShiPanActivity) follow(m);
			idleUntil(() -> s.findViewById(R.id.sqsp_iv3).getVisibility() == View.VISIBLE);
			click(s, R.id.layout_5000);
			Sure_ShiPanActivity c = (Sure_ShiPanActivity) follow(s);
			// Here the wait does not include xinbi, because the MayB request fails.
			idleUntil(() -> !text(c, R.id.shipanmoney).isEmpty() && !text(c, R.id.jiezhiriqi).isEmpty());
			settle();
			click(c, R.id.shipangoumai);
			idleUntil(() -> "申请实盘成功".equals(toast()));
			assertEquals(1, accounts().size());
			replace("userintegal.do", integral);
			// nine kinds: the 10000 button has no second kind; its screen has no terms to pay by
			kinds.subList(9, kinds.size()).clear();
			ShenQingShiPanActivity s2 = launch(ShenQingShiPanActivity.class);
			idleUntil(() -> text(s2, R.id.jine6).equals("50000"));
			click(s2, R.id.layout_10000);
			Sure_ShiPanActivity c2 = (Sure_ShiPanActivity) follow(s2);
			idleUntil(() -> !ReflectionHelpers.<String>getField(c2, "xinbi").isEmpty());
			// With no kind left for that amount, the deposit stays blank and the apply tap only
			// shows an error toast.
			assertEquals("", text(c2, R.id.dongjiedianjinbi));
			click(c2, R.id.shipangoumai);
			assertEquals("抱歉，系统异常，请稍后再操作！", toast());
			settle();
			assertEquals(1, accounts().size());
		} finally {
			kinds.clear();
			kinds.addAll(all);
		}
	}

	@Test
	public void indexChart() {
		DianJianBangMainActivity m = home();
		// Waits until the three home indexes have loaded before tapping the first.
		idleUntil(() -> mTools.zhishu.size() == 3);
		click(m, R.id.zhishu1);
		ZhiShuActivity z = (ZhiShuActivity) follow(m);
		idleUntil(() -> !z.five_ohlc.isEmpty() && !z.rik_ohlc.isEmpty()
				&& !ReflectionHelpers.<List<?>>getField(z, "fenshidata").isEmpty());
		MarketApi.Security x = server.api(MarketApi.class).find("000001");
		assertTrue(texts(z.getWindow().getDecorView()).contains("上证指数"));
		// There is one time-share point per stub minute, and one five-minute candle per five
		// minutes: for example 240 minutes give 48 candles, and any leftover minutes are dropped.
		assertEquals(x.minutes.length, ReflectionHelpers.<List<?>>getField(z, "fenshidata").size());
		assertEquals(x.minutes.length / 5, z.five_ohlc.size());
		// The expected daily count includes today's candle only when it is a trading day and the
		// isRefresh window check between 09:30 and 15:30 holds.
		boolean today = mTools.is_jiaoyiri && mTools.isRefresh(" 09:30:00", " 15:30:00");
		assertEquals(x.candles.size() + (today ? 1 : 0), z.rik_ohlc.size());
		// the daily axis starts at a low it charts
		float min = ReflectionHelpers.getField(ReflectionHelpers.getField(z, "rik_view"), "minPrice");
		List<OHLCEntity> all = new ArrayList<>(z.rik_ohlc);
		all.addAll(z.five_ohlc);
		assertTrue(all.stream().anyMatch(c -> Math.abs(c.getLow() - min) < 0.01));
	}

	@Test
	public void overlayOpensItsIndex() {
		DianJianBangMainActivity m = home();
		idleUntil(() -> mTools.zhishu.size() == 3);
		// the overlay sends its running count, not the index
		m.sendBroadcast(new Intent("djbfrom_zhishu").putExtra("index", 4));
		ZhiShuActivity z = (ZhiShuActivity) follow(m);
		assertEquals("399001", z.getIntent().getStringExtra("zqcode"));
		assertTrue(texts(z.getWindow().getDecorView()).contains("深证成指"));
	}

	/** Today's daily candle (from the quote passed in) is added only in trading hours of a trading day. */
	@Test
	public void todaysCandleOnlyInTradingHours() {
		// The quote extras give the day's figures, and zxj is the one that must become today's
		// close.
		Intent i = new Intent().putExtra("zqmc", "创业板指").putExtra("zqcode", "399006").putExtra("zsj", "2135.60")
				.putExtra("zgj", "2181.71").putExtra("zdj", "2117.24").putExtra("kpj", "2121.35").putExtra("zxj", "2181.71");
		int history = server.api(MarketApi.class).find("399006").candles.size();
		mTools.is_jiaoyiri = true;
		// A zone where it is about noon falls inside trading hours, so today's candle is added. At
		// 20:00 it is not, and on a non-trading day it is not either.
		TimeZone.setDefault(zoneAt(12));
		ZhiShuActivity z = launch(ZhiShuActivity.class, i);
		idleUntil(() -> !z.rik_ohlc.isEmpty());
		assertEquals(history + 1, z.rik_ohlc.size());
		assertEquals(2181.71, z.rik_ohlc.get(history).getClose(), 0.001);
		TimeZone.setDefault(zoneAt(20));
		ZhiShuActivity evening = launch(ZhiShuActivity.class, i);
		idleUntil(() -> !evening.rik_ohlc.isEmpty());
		assertEquals(history, evening.rik_ohlc.size());
		mTools.is_jiaoyiri = false;
		TimeZone.setDefault(zoneAt(12));
		ZhiShuActivity holiday = launch(ZhiShuActivity.class, i);
		idleUntil(() -> !holiday.rik_ohlc.isEmpty());
		assertEquals(history, holiday.rik_ohlc.size());
	}

	/** Each K chart is scaled to its own candles: today's five-minute high tops the daily history. */
	@Test
	public void kChartsKeepTheirOwnScale() {
		mTools.is_jiaoyiri = false;
		ZhiShuActivity z = launch(ZhiShuActivity.class, new Intent().putExtra("zqmc", "深证成指").putExtra("zqcode", "399001"));
		idleUntil(() -> !z.five_ohlc.isEmpty() && !z.rik_ohlc.isEmpty());
		// Each chart's maxPrice must equal the highest high of its own candles.
		float five = ReflectionHelpers.getField(ReflectionHelpers.getField(z, "fivek_view"), "maxPrice");
		float daily = ReflectionHelpers.getField(ReflectionHelpers.getField(z, "rik_view"), "maxPrice");
		assertEquals(z.five_ohlc.stream().mapToDouble(OHLCEntity::getHigh).max().getAsDouble(), five, 0.01);
		assertEquals(z.rik_ohlc.stream().mapToDouble(OHLCEntity::getHigh).max().getAsDouble(), daily, 0.01);
	}

	/** A zone in which it is now about the given hour. */
	private static TimeZone zoneAt(int hour) {
		// Minutes since UTC midnight.
		long utcMin = System.currentTimeMillis() / 60000 % (24 * 60);
		// The offset that makes local time the given hour, wrapped into −720..719 minutes. At
		// 03:00 UTC with hour 12: 720 − 180 = 540, then (540 + 1440 + 720) % 1440 − 720 = 540,
		// giving GMT+09:00. At 22:00 UTC: 720 − 1320 = −600 wraps to −600, giving GMT−10:00.
		long off = ((hour * 60 - utcMin) % (24 * 60) + 24 * 60 + 12 * 60) % (24 * 60) - 12 * 60;
		// Builds a custom GMT±hh:mm id. The offset need not be a whole hour.
		return TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", off < 0 ? "-" : "+", Math.abs(off) / 60, Math.abs(off) % 60));
	}
}
