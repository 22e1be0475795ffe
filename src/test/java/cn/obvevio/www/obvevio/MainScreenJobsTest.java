/*
 * Tests the main screen: tab switching and icons, the account refresh on resume, the double back
 * press to exit, a partner start that exits when system dialogs close, the home tab's indices, the
 * FxService overlay, the ServicerDJB refresh after a web page, and the update check. The activity
 * and its fragments share static state with the tests: mTools fields and
 * DianJianBangMainActivity.viewPager. Tests set the fields they check before launching. Tests that
 * change stub-server data, such as the build version, restore it in finally. Started activities
 * and services, stops and broadcasts are read from the application's shadow, and the started
 * queues are drained as they are read.
 */
package cn.obvevio.www.obvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;

import cn.obvevio.www.AppTestBase;
import cn.obvevio.www.FengMianActivity;
import cn.obvevio.www.R;
import cn.obvevio.www.WebActivity;
import cn.obvevio.www.obvevio.more.DJBMoreMessageActivity;
import cn.obvevio.www.obvevio.more.shangcheng.ShangChengActivity;
import cn.obvevio.www.obvevio.shouye.ShenQingShiPanActivity;
import cn.obvevio.www.obvevio.shouye.ZhiShuActivity;
import cn.obvevio.www.obvevio.shouye.baoxian.BaoXianActivity;
import cn.obvevio.www.service.ServicerDJB;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.ZhiShu;
import stubserver.CoreApi;
import stubserver.FundsApi;
import stubserver.StubServer;

/** The main screen: tabs, back to exit, partner start, home tab, overlay, account refresh, update check. */
public class MainScreenJobsTest extends AppTestBase {

	/**
	 * The one application whose shadow records every start, stop and broadcast checked below.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private static int icon(Activity a, int id) {
		// Compares the resource the icon's drawable was made from, so icons are checked by
		// resource id rather than by pixels.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String startedClass(Activity a) {
		Intent i = nextStarted(a);
		// Null when nothing was started.
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void tabsShowTheirPagesIconsFollowAndWheretoPicksThePage() {
		// A leftover page from an earlier screen; the tab clicks below must still land on their
		// own pages.
		mTools.current_position = 1; // the page an earlier main screen was left on
		ActivityController<DianJianBangMainActivity> c = Robolectric.buildActivity(DianJianBangMainActivity.class).setup();
		DianJianBangMainActivity m = c.get();
		// The arrays run in step: index t gives the tab, its expected page, its icon view and its
		// selected drawable; home comes last.
		int[] tabs = {R.id.product, R.id.shangcheng, R.id.xiaozi, R.id.more, R.id.index};
		int[] pages = {1, 2, 3, 4, 0};
		int[] images = {R.id.image_product, R.id.image_shangcheng, R.id.image_xiaozi, R.id.image_more, R.id.image_index};
		int[] on = {R.drawable.zhengquanchanping2, R.drawable.xiaodai_produce2, R.drawable.zhengquanzichan2,
				R.drawable.gengduo2, R.drawable.shouye2};
		for (int t = 0; t < tabs.length; t++) {
			click(m, tabs[t]);
			settle();
			assertEquals(pages[t], DianJianBangMainActivity.viewPager.getCurrentItem());
			// The fragment's view must be attached directly to the shared pager.
			assertSame(DianJianBangMainActivity.viewPager, m.fragments.get(pages[t]).getView().getParent());
			assertEquals(on[t], icon(m, images[t]));
			// While another tab is selected the home icon shows its unselected drawable; for t =
			// 4, home itself, the more icon is checked instead.
			assertEquals(t == 4 ? R.drawable.gengduo1 : R.drawable.shouye1, icon(m, t == 4 ? R.id.image_more : R.id.image_index));
		}
		// On resume whereto picks page 3 and is then cleared to the empty string, so it acts only
		// once.
		mTools.whereto = "zhengquanzichan";
		c.pause().resume();
		assertEquals(3, DianJianBangMainActivity.viewPager.getCurrentItem());
		assertEquals(R.drawable.zhengquanzichan2, icon(m, R.id.image_xiaozi));
		assertEquals("", mTools.whereto);
	}

	/** A user with an opened account, a bank card and one running 实盘. */
	private StubServer.User userWithAccount() throws Exception {
		StubServer.User u = newUser();
		// The card id and account number come from the user id, so they do not clash with other
		// tests' users.
		u.cardId = "88" + u.id;
		u.bankCard = "6222020200112233445";
		u.bankName = "中国银行";
		FundsApi f = server.api(FundsApi.class);
		FundsApi.Account a = new FundsApi.Account();
		a.mid = "7" + u.id;
		a.fid = f.kinds.get(0).fid;
		a.userId = u.id;
		a.remark = f.kinds.get(0).remark;
		// With 10000 in the account and 2500 frozen, the app should report 7500.00 still
		// available.
		a.amount = a.money = 10000;
		a.frozen = 2500;
		a.applydate = StubServer.now();
		// A settlement far in the future keeps the account running.
		a.settlement = "2999-01-01 15:00:00";
		// The put is made under f's monitor, in order with any other code that locks f.
		synchronized (f) {
			f.accounts.put(a.mid, a);
		}
		loginAs(u);
		// Reset so the values checked below can only come from this screen's refresh.
		mTools.isOpen = false;
		mTools.isBankCard = false;
		mTools.shipandatas.clear();
		mTools.shipan_num = "0";
		return u;
	}

	@Test
	public void resumeAsksTheStoredUsersAccountState() throws Exception {
		StubServer.User u = userWithAccount();
		launch(DianJianBangMainActivity.class);
		idleUntil(() -> mTools.shipandatas.size() == 1 && mTools.isBankCard);
		assertTrue(mTools.isOpen);
		assertEquals(u.cardId, mTools.yinliancard_id);
		assertEquals("1", mTools.shipan_num);
		assertEquals("7500.00", mTools.shipandatas.get(0).getUseshipanedu());
		// The refresh also sends a djb.money broadcast.
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "djb.money".equals(i.getAction())));
	}

	@Test
	public void accountNotOpenedIsMarkedSo() throws Exception {
		loginAs(newUser());
		// Set true so only the refresh can clear it.
		mTools.isOpen = true;
		launch(DianJianBangMainActivity.class);
		idleUntil(() -> !mTools.isOpen);
	}

	private static boolean exitArmed() {
		try {
			// The flag is private and static, so it is read by reflection; a failure is rethrown
			// unchecked.
			java.lang.reflect.Field f = DianJianBangMainActivity.class.getDeclaredField("isExit");
			f.setAccessible(true);
			return (Boolean) f.get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void firstBackWarnsAndTheWindowClosesAfterTwoSeconds() {
		DianJianBangMainActivity m = launch(DianJianBangMainActivity.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		m.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", toast());
		assertTrue(exitArmed());
		// a second press now would end the process; after two seconds it warns again instead
		long t = System.currentTimeMillis();
		idleUntil(() -> !exitArmed());
		// The 1500 ms bound shows the flag does not reset at once, leaving margin below the two
		// seconds.
		assertTrue(System.currentTimeMillis() - t > 1500);
		m.dispatchKeyEvent(back);
		assertTrue(exitArmed());
		idleUntil(() -> !exitArmed());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/** From the main screen on its home tab: another tab, then home again starts the overlay. */
	private Intent overlayStarted(DianJianBangMainActivity m) {
		// Switching away from home and back starts the overlay.
		click(m, R.id.product);
		click(m, R.id.index);
		final Intent[] s = new Intent[1];
		idleUntil(() -> {
			// Drains every started service and keeps the last FxService intent, since other
			// services may be queued ahead of it.
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
				if (i.getComponent().getClassName().equals(FxService.class.getName())) s[0] = i;
			}
			return s[0] != null;
		});
		return s[0];
	}

	@Test
	public void partnerStartExitsWhenSystemDialogsClose() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage("cn.obvevio.www");
		// The partner extra is stored in mTools.isfrom.
		Activity splash = launch(FengMianActivity.class, launcher.putExtra("obvevio", "fromboduanwang"));
		assertEquals("fromboduanwang", mTools.isfrom);
		// The splash leads to the start index screen, and that leads to main.
		DianJianBangMainActivity m = (DianJianBangMainActivity) follow(follow(splash));
		overlayStarted(m);
		ActivityManager.RunningServiceInfo fx = new ActivityManager.RunningServiceInfo();
		fx.service = new ComponentName(app, FxService.class);
		ActivityManager am = (ActivityManager) app.getSystemService(ActivityManager.class);
		// The shadow activity manager reports FxService as running, so the app's check finds it;
		// finally clears this and the killed-process record for later tests.
		shadowOf(am).setServices(Collections.singletonList(fx));
		try {
			app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			// Closing system dialogs must finish the main screen, stop FxService and kill the
			// process.
			idleUntil(m::isFinishing);
			assertEquals(FxService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
			assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		} finally {
			shadowOf(am).setServices(new ArrayList<>());
			ShadowProcess.clearKilledProcesses();
		}
	}

	@Test
	public void homeTabShowsThreeIndicesAndOpensItsScreens() {
		// Set false so the check below sees the value the home tab computes.
		mTools.is_jiaoyiri = false;
		DianJianBangMainActivity m = launch(DianJianBangMainActivity.class);
		idleUntil(() -> mTools.zhishu.size() == 3);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Trading day is judged only by weekday: true Monday to Friday.
		assertEquals(day != Calendar.SATURDAY && day != Calendar.SUNDAY, mTools.is_jiaoyiri);
		ZhiShu z = mTools.zhishu.get(1);
		assertEquals("399001", z.getZqdm());
		assertTrue(texts(m.findViewById(R.id.zhishu2)).contains(z.getName()));
		click(m, R.id.zhishu2);
		Intent i = nextStarted(m);
		assertEquals(ZhiShuActivity.class.getName(), i.getComponent().getClassName());
		// The two arrays run in step: each extra key with the index field it must carry.
		String[] keys = {"zqmc", "zqcode", "zsj", "zgj", "zdj", "kpj", "zxj"};
		String[] want = {z.getName(), z.getZqdm(), z.getZuoshoujia(), z.getZuigao(), z.getZuidi(), z.getKaipanjia(), z.getZuixinjia()};
		for (int k = 0; k < keys.length; k++) assertEquals(want[k], i.getStringExtra(keys[k]));
		assertTrue(texts(launch(ZhiShuActivity.class, i).getWindow().getDecorView()).contains(z.getName()));
		click(m, R.id.sqsp_layout);
		assertEquals(ShenQingShiPanActivity.class.getName(), startedClass(m));
		click(m, R.id.baoxian_layout);
		assertEquals(BaoXianActivity.class.getName(), startedClass(m));
		click(m, R.id.shangcheng_layout);
		assertEquals(ShangChengActivity.class.getName(), startedClass(m));
	}

	@Test
	public void overlayCyclesTheIndicesAndATapOpensTheOneShown() {
		DianJianBangMainActivity m = launch(DianJianBangMainActivity.class);
		idleUntil(() -> mTools.zhishu.size() == 3);
		// Built with the intent the main screen sent, since Robolectric only records service
		// starts.
		ServiceController<FxService> c = Robolectric.buildService(FxService.class, overlayStarted(m)).create();
		FxService fx = c.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
		// After 13 s the index has passed 3, so it has gone all the way round; index % 3 is the
		// one shown.
		assertTrue(fx.index > 3);
		ZhiShu shown = mTools.zhishu.get(fx.index % 3);
		// The label is the first character of the name and a full-width colon.
		assertEquals(shown.getName().substring(0, 1) + "：", fx.sname_tv.getText().toString());
		assertEquals(mTools.jisuan(shown.getZuixinjia(), shown.getZuoshoujia()).replace("+", ""), fx.szf_tv.getText().toString());
		// a drag: the overlay follows the finger, so the finger stays at (5, 5) in it; no tap
		fx.fuceng.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Each event is made at (5 + d, 5 + d) and offset back by d, so the overlay, which follows
		// the finger, sees it at (5, 5); the 200 expected is the total distance moved.
		for (int d = 100; d <= 200; d += 100) {
			MotionEvent e = MotionEvent.obtain(0, 0, d < 200 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 5 + d, 5 + d, 0);
			e.offsetLocation(-d, -d);
			fx.fuceng.dispatchTouchEvent(e);
		}
		assertEquals(200, mTools.fuceng_x);
		// A drag must send no tap broadcast.
		for (Intent b : shadowOf(app).getBroadcastIntents()) assertFalse("djbfrom_zhishu".equals(b.getAction()));
		// DOWN and UP at the same point count as a tap, which opens the index shown.
		fx.fuceng.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		fx.fuceng.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent i = nextStarted(m);
		assertEquals(ZhiShuActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(shown.getName(), i.getStringExtra("zqmc"));
		c.destroy();
	}

	@Test
	public void leavingAUnionPayPageRefreshesTheAccountsThroughServicerDJB() throws Exception {
		userWithAccount();
		launch(DianJianBangMainActivity.class);
		// Running the page through to destroy asks for a ServicerDJB start with msg
		// selectClientFunds.do.
		ActivityController<WebActivity> w = Robolectric.buildActivity(WebActivity.class,
				new Intent().putExtra("url", mHttpRequest.chongzhi).putExtra("shurufa", "true")).setup();
		w.pause().stop().destroy();
		Intent s = shadowOf(app).getNextStartedService();
		assertEquals(ServicerDJB.class.getName(), s.getComponent().getClassName());
		assertEquals("selectClientFunds.do", s.getStringExtra("msg"));
		// The recorded start is run by hand, since Robolectric records service starts without
		// running them.
		Robolectric.buildService(ServicerDJB.class, s).create().startCommand(0, 1);
		// the main screen stops the service once it has refreshed
		final Intent[] stopped = new Intent[1];
		idleUntil(() -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null);
		assertEquals(ServicerDJB.class.getName(), stopped[0].getComponent().getClassName());
		assertEquals("1", mTools.shipan_num);
		List<String> sent = new ArrayList<>();
		for (Intent b : shadowOf(app).getBroadcastIntents()) sent.add(b.getAction());
		assertTrue(sent.contains("sqsp.spnum") && sent.contains("yinlian.back"));
		// restarted by the system after its process was killed, it is given no intent
		Robolectric.buildService(ServicerDJB.class).create().get().onStartCommand(null, 0, 2);
	}

	private int installedBuild() throws Exception {
		// The build number installed now; the tests set the stub's build to it, or to one more, to
		// get each answer.
		return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
	}

	@Test
	public void silentUpdateCheckShowsTheDialogOnlyForANewerBuild() throws Exception {
		CoreApi core = server.api(CoreApi.class);
		int was = core.app.getInt("appBuildVersion");
		StubServer.Action view = server.actions.get("apiv1/app/view");
		AtomicInteger asked = new AtomicInteger();
		// Wraps the original action to count the requests and pass each one on unchanged.
		replace("apiv1/app/view", r -> {
			asked.incrementAndGet();
			return view.handle(r);
		});
		try {
			core.app.put("appBuildVersion", installedBuild());
			launch(DianJianBangMainActivity.class);
			idleUntil(() -> asked.get() == 1);
			settle();
			Dialog d = dialog();
			// Another dialog may be open, but none with an update button.
			assertTrue(d == null || d.findViewById(R.id.sure) == null);
			core.app.put("appBuildVersion", installedBuild() + 1);
			DianJianBangMainActivity m = launch(DianJianBangMainActivity.class);
			idleUntil(() -> dialog() != null && dialog().findViewById(R.id.sure) != null);
			dialog().findViewById(R.id.sure).performClick();
			Intent i = nextStarted(m);
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			// Confirming opens the stub's install address with the app key in the view intent.
			assertTrue(i.getDataString().startsWith(server.base() + "/apiv1/app/install?aKey=" + core.app.getString("appKey")));
		} finally {
			core.app.put("appBuildVersion", was);
		}
	}

	@Test
	public void manualUpdateCheckSaysLatestOrOpensTheInstallAddress() throws Exception {
		CoreApi core = server.api(CoreApi.class);
		int was = core.app.getInt("appBuildVersion");
		try {
			core.app.put("appBuildVersion", installedBuild());
			DianJianBangMainActivity m = launch(DianJianBangMainActivity.class);
			click(m, R.id.more);
			click(m, R.id.my_moremessage);
			Activity more = follow(m);
			assertTrue(more instanceof DJBMoreMessageActivity);
			click(more, R.id.more_update);
			// With equal builds the manual check only shows a toast; one build newer opens the
			// install address directly.
			idleUntil(() -> "已经是最新版本了!".equals(toast()));
			core.app.put("appBuildVersion", installedBuild() + 1);
			click(more, R.id.more_update);
			idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
			Intent i = nextStarted(more);
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertTrue(i.getDataString().startsWith(server.base() + "/apiv1/app/install?aKey="));
		} finally {
			core.app.put("appBuildVersion", was);
		}
	}
}
