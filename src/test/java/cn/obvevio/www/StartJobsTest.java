/*
 * Drives the app's start path against the stub server: the launcher splash and the single
 * hand-over it must make to the start index screen, the gesture unlock that a stored login with a
 * gesture leads to, and the push message screen. Tests first set up a stub-server user or remove
 * server actions, and reset static mTools fields, because the screens read and fill that shared
 * state. Tests that remove server actions put them back in finally, so later tests see the full
 * server.
 */
package cn.obvevio.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.obvevio.www.obvevio.DianJianBangMainActivity;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.shoushimima.GestureVerifyActivity;
import stubserver.CoreApi;
import stubserver.StubServer;

/** The start (splash, hand-over), gesture unlock and the push message view. */
public class StartJobsTest extends AppTestBase {

	/**
	 * Takes the intent the system launcher would send from the package manager, so the splash
	 * starts exactly as it would from the home screen.
	 */
	private Activity splash() throws Exception {
		Intent i = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cn.obvevio.www");
		return launch(FengMianActivity.class, i);
	}

	/** Everything the app started so far (Robolectric keeps one queue for the whole app). */
	private static List<Intent> started(Activity a) {
		List<Intent> all = new ArrayList<>();
		// Drains the queue until nextStarted gives null, so each call consumes what is queued and
		// a later call sees only newer starts.
		for (Intent i; (i = nextStarted(a)) != null; ) all.add(i);
		return all;
	}

	/** Waits for the splash to hand over, then a while longer, and gives every screen started. */
	private static List<Intent> handOvers(Activity splash) {
		List<Intent> all = new ArrayList<>();
		// The condition holds once any start has been collected, either on this poll or an earlier
		// one.
		idleUntil(() -> all.addAll(started(splash)) || !all.isEmpty());
		// The extra settles give late timers and responses room to start a second screen, so the
		// size checks in the tests can catch a duplicate hand-over.
		settle();
		settle();
		settle();
		all.addAll(started(splash));
		return all;
	}

	@Test
	public void startSendsItsRequestsAndHandsOverOnceToMain() throws Exception {
		StubServer.User u = newUser();
		u.experience = 7;
		loginAs(u);
		opened(u); // the account opened since this login was stored
		// Cleared so the wait below can only pass on values the splash's startup requests fill in
		// afresh.
		mTools.newPeople = "";
		mTools.yongjinlv = 0;
		mTools.message_datas.clear();
		Activity splash = splash();
		List<Intent> next = handOvers(splash);
		// Exactly one start, even though several startup requests finish around the same time.
		assertEquals(1, next.size());
		assertEquals(StartIndexActivity.class.getName(), next.get(0).getComponent().getClassName());
		CoreApi core = server.api(CoreApi.class);
		// Waits until the message list matches the stub's message count and newPeople is the
		// experience of 7 set above.
		idleUntil(() -> mTools.message_datas.size() == core.messages.length() && "7".equals(mTools.newPeople));
		assertEquals(u.idCard, mTools.getUserInfo("user_card_id"));
		assertEquals(u.name, mTools.readData("user_name"));
		assertEquals(u.pwd, mTools.getUserInfo("user_pwd"));
		assertEquals(Double.parseDouble(core.commission), mTools.yongjinlv, 1e-12);
		assertTrue(follow(launch(StartIndexActivity.class, next.get(0))) instanceof DianJianBangMainActivity);
	}

	@Test
	public void failingStartupRequestsStillHandOverOnce() throws Exception {
		// Without these two actions the stub server cannot answer those startup requests; the
		// finally block restores them even if an assertion fails.
		StubServer.Action rate = server.actions.remove("rateOfCommission.do");
		StubServer.Action pics = server.actions.remove("selectPictureLogs.do");
		try {
			List<Intent> next = handOvers(splash());
			assertEquals(1, next.size());
			assertEquals(StartIndexActivity.class.getName(), next.get(0).getComponent().getClassName());
		} finally {
			server.actions.put("rateOfCommission.do", rate);
			server.actions.put("selectPictureLogs.do", pics);
		}
	}

	/** A stored login with gesture 1478 goes from the hand-over to the gesture screen. */
	private GestureVerifyActivity gestureScreen(StubServer.User u) throws Exception {
		u.gesture = "1478";
		loginAs(u);
		Activity next = follow(launch(StartIndexActivity.class));
		// The masked phone keeps the first three characters and everything from index 7; for
		// 13712345678 that is 137****5678.
		assertEquals(u.phone.substring(0, 3) + "****" + u.phone.substring(7),
				text(next, R.id.text_phone_number));
		return (GestureVerifyActivity) next;
	}

	/** Draws the points of code (1-9, left to right, top to bottom) with one finger. */
	private static void draw(Activity a, String code) {
		// The drawing view is the first child of the container's first child; its width is split
		// into three equal columns.
		ViewGroup content = (ViewGroup) ((ViewGroup) a.findViewById(R.id.gesture_container)).getChildAt(0);
		View line = content.getChildAt(0);
		float b = line.getWidth() / 3f, x = 0, y = 0;
		for (int i = 0; i < code.length(); i++) {
			// Worked example: '4' gives n = 3, column 3 % 3 = 0 and row 3 / 3 = 1, so with b = 100
			// the touch lands at (50, 150), the centre of that cell; rows also use b, so the area
			// is taken as square.
			int n = code.charAt(i) - '1';
			x = n % 3 * b + b / 2;
			y = n / 3 * b + b / 2;
			line.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The stroke ends with UP at the last point drawn.
		line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void rightGestureOpensMain() throws Exception {
		GestureVerifyActivity g = gestureScreen(newUser());
		draw(g, "1478");
		assertEquals(DianJianBangMainActivity.class.getName(), nextStarted(g).getComponent().getClassName());
		assertTrue(g.isFinishing());
	}

	@Test
	public void fifthWrongGestureClearsItAndTheStoredLogin() throws Exception {
		StubServer.User u = newUser();
		GestureVerifyActivity g = gestureScreen(u);
		for (int i = 1; i <= 4; i++) {
			draw(g, "123");
			// Each of the first three wrong tries shows the remaining count, 5 - i (4 after the
			// first try); the fourth shows a final warning instead.
			assertEquals(i == 4 ? "再次输错，将重新登录" : "密码错误,还可输入" + (5 - i) + "次", text(g, R.id.text_tip));
			// Moves the main looper's clock forward before the next try, so delayed work from this
			// try runs first.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		}
		// Four wrong tries must not leave the gesture screen.
		assertNull(nextStarted(g));
		draw(g, "123");
		assertEquals("抱歉您输错5次了，即将重新登录", text(g, R.id.text_tip));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		// After the fifth wrong try and three seconds, the app moves on, and both the stub user's
		// gesture and the stored userInfo are cleared.
		assertTrue(follow(g) instanceof DianJianBangMainActivity);
		assertEquals("", u.gesture);
		assertNull(mTools.readData("userInfo"));
	}

	@Test
	public void pushMessageIsShownAndBackOpensMain() {
		UMessageActivity m = launch(UMessageActivity.class, new Intent().putExtra("message", "新品上线，欢迎体验"));
		assertEquals("新品上线，欢迎体验", text(m, R.id.umessage));
		assertEquals("推送消息", text(m, R.id.umtitle_center));
		click(m, R.id.umtitle_left);
		assertTrue(follow(m) instanceof DianJianBangMainActivity);
		assertTrue(m.isFinishing());
	}
}
