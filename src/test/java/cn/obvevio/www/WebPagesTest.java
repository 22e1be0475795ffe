/*
 * Tests the web screen through two helpers: web finds its WebView and bridge reads back the object
 * registered for page script, and other tests reuse both. The tests check the loaded url, call
 * bridge methods directly, and send the page's form with post to reach the stub server. Bridge
 * replies show up as a newly loaded "javascript:" url. Each test ends by checking shared mTools
 * fields, the stub user, or whether the screen finishes.
 */
package cn.obvevio.www;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;
import android.webkit.WebView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.obvevio.www.obvevio.DianJianBangMainActivity;
import cn.obvevio.www.obvevio.more.UserSetActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.ToWebObject;
import stubserver.StubServer;

/**
 * WebActivity with its bridge, and the UnionPay stand-in pages. Robolectric's
 * WebView runs no script: the tests check the url loaded, call the bridge as the page's script
 * would, and post the page's form as the page does.
 */
public class WebPagesTest extends AppTestBase {

	public static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.web_wv);
	}

	public static ToWebObject bridge(Activity a) {
		// Looks up the object registered for page script under the name "android"; the cast fails
		// if an object of another type sits under that name.
		return (ToWebObject) shadowOf(web(a)).getJavascriptInterface("android");
	}

	@Test
	public void openAccount() throws Exception {
		StubServer.User u = newUser();
		loginAs(u);
		// The controller is kept so the main screen can be paused and resumed after the web page
		// closes.
		ActivityController<DianJianBangMainActivity> main = Robolectric.buildActivity(DianJianBangMainActivity.class).setup();
		settle();
		assertFalse(mTools.isOpen);
		Activity set = launch(UserSetActivity.class);
		click(set, R.id.upsecret);
		// Confirms the dialog that the settings button opens; the web screen starts only after
		// that.
		dialog().findViewById(R.id.btn_dialog_sure).performClick();
		Activity web = follow(set);
		assertEquals(mHttpRequest.open, shadowOf(web(web)).getLastLoadedUrl());
		// the page without a user asks the app for it
		bridge(web).senUserid();
		idleUntil(() -> shadowOf(web(web)).getLastLoadedUrl().startsWith("javascript:"));
		// The app answers by loading a javascript: url that hands the stored user id to the page
		// function.
		assertEquals("javascript:javacalljswithargs('" + u.id + "')", shadowOf(web(web)).getLastLoadedUrl());
		// Posting the form opens the account on the stub server, which gives the user a card id;
		// the returned page tells the bridge to store that id and go home.
		String done = post(mHttpRequest.open, "userid", u.id, "act", "1", "realname", "张三",
				"idcard", "110101199001011234", "newpwd", "246810", "newpwd2", "246810");
		assertFalse(u.cardId.isEmpty());
		assertTrue(done.contains("app('getCardID','" + u.cardId + "');app('GotoZhuYe');"));
		bridge(web).getCardID(u.cardId);
		bridge(web).GotoZhuYe();
		assertTrue(web.isFinishing());
		// back on the main screen: the home page, and inityinlian.do answers 0000 with the card id
		mTools.isOpen = false;
		mTools.yinliancard_id = "";
		main.pause().resume();
		idleUntil(() -> mTools.isOpen && u.cardId.equals(mTools.yinliancard_id));
		assertEquals(0, DianJianBangMainActivity.viewPager.getCurrentItem());
		assertEquals(u.cardId, mTools.readData("yinliancard_id"));
	}

	/** Recharge from the assets tab: the page answers unpaid and nothing is credited. */
	@Test
	public void rechargeNeverCredits() throws Exception {
		StubServer.User u = opened(newUser());
		u.coins = 50;
		loginAs(u);
		Activity main = launch(DianJianBangMainActivity.class);
		// Waits for the bank card flag to be set before the recharge button is used.
		idleUntil(() -> mTools.isBankCard);
		click(main, R.id.xiaozi);
		settle();
		click(main, R.id.my_money_chongzhi);
		Activity web = follow(main);
		assertEquals(mHttpRequest.chongzhi, shadowOf(web(web)).getLastLoadedUrl());
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
				web.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
		bridge(web).panduan("1");
		idleUntil(() -> shadowOf(web(web)).getLastLoadedUrl().startsWith("javascript:"));
		assertEquals("javascript:chongzhi('" + u.id + "','" + u.cardId + "')", shadowOf(web(web)).getLastLoadedUrl());
		String page = post(mHttpRequest.chongzhi, "userid", u.id, "act", "1", "money", "100");
		assertTrue(page.contains("充值未完成"));
		// The stub user still has the 50 coins set above.
		assertEquals(50, u.coins, 0);
		bridge(web).chongMoney();
		assertTrue(web.isFinishing());
	}

	/** The bridge's page reloads and the title the starters ask for. */
	@Test
	public void bridgeAndTitle() throws Exception {
		Activity web = launch(WebActivity.class, new Intent().putExtra("url", mHttpRequest.quhui));
		assertEquals(android.view.View.GONE, web.findViewById(R.id.web_title).getVisibility());
		// The bridge is called from a thread other than main, as script calls from a WebView are;
		// join makes the call finish before the wait for the toast.
		Thread t = new Thread(() -> bridge(web).quxian_chongzai("余额不足"));
		t.start();
		t.join();
		idleUntil(() -> "余额不足".equals(toast()));
		Intent again = nextStarted(web);
		assertEquals(mHttpRequest.quhui, again.getStringExtra("url"));
		// The reload starts WebActivity again with the same url and the clear-top flag.
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		bridge(web).sendLiuShui();
		// The request serial number is passed to the page as digits only.
		idleUntil(() -> shadowOf(web(web)).getLastLoadedUrl().matches("javascript:getreqsn\\('\\d+'\\)"));
		bridge(web).bankCard();
		assertTrue(mTools.isBankCard);

		// Passing the title extras makes the header visible, with the given name in its centre.
		Activity titled = launch(WebActivity.class, new Intent().putExtra("url", mHttpRequest.fudexieyi)
				.putExtra("title", "xiaozi").putExtra("titlename", "服务协议"));
		assertEquals(android.view.View.VISIBLE, titled.findViewById(R.id.web_title).getVisibility());
		assertEquals("服务协议", text(titled, R.id.title_center));
	}
}
