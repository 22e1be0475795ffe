package cn.obvevio.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.obvevio.www.obvevio.DianJianBangMainActivity;
import cn.obvevio.www.service.mTools;
import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the in-process stub server. The runner starts one server
 * per sandbox on a free loopback port and points the app's address setting (obvevio.server) at it
 * before any app class loads there.
 */
@RunWith(AppTestBase.Runner.class)
public abstract class AppTestBase {

	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> c) throws InitializationError {
			super(c);
		}

		/** Starts the sandbox's own stub server before the app's classes load in it. */
		@Override
		protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
			Class<?> stub = sandbox.bootstrappedClass(StubServer.class);
			if (stub.getField("current").get(null) == null) {
				int port;
				try (ServerSocket s = new ServerSocket(0)) {
					port = s.getLocalPort();
				}
				System.setProperty("obvevio.server", "http://127.0.0.1:" + port);
				stub.getMethod("start", int.class).invoke(null, port);
			}
			super.beforeTest(sandbox, method, bootstrappedMethod);
		}
	}

	protected StubServer server;

	@Before
	public void startServer() {
		server = StubServer.current;
		// the app's static state lives on between tests in one JVM: back to mTools' initial values
		mTools.isfrom = "";
		mTools.whereto = "";
		mTools.yinliancard_id = "";
		mTools.shipan_num = "0";
		mTools.shipan = "";
		mTools.type = "个股";
		mTools.currmoney = "0";
		mTools.totalexchangemoney = "0";
		mTools.totalpaymoney = "0";
		mTools.dffjfb = "0";
		mTools.totledianjibi = "0.00";
		mTools.dongjie_dianjinbi = "0.00";
		mTools.keyong_dianjinbi = "0.00";
		mTools.isOpen = false;
		mTools.isBankCard = false;
		mTools.isFirst = false;
		mTools.isRefCC = false;
		mTools.current_position = 0;
		mTools.shipandatas.clear();
		mTools.datas.clear();
		mTools.selectgegu.clear();
		mTools.zhishu.clear();
	}

	private final Map<String, StubServer.Action> ownActions = new HashMap<>();

	/** Has the stub server answer the action with a until the test ends; returns the server's own action. */
	public StubServer.Action replace(String action, StubServer.Action a) {
		ownActions.putIfAbsent(action, server.actions.get(action));
		server.actions.put(action, a);
		return ownActions.get(action);
	}

	/**
	 * Lets the requests still in flight be answered here, not into the next test's setup; then gives
	 * the stub server its own actions back.
	 */
	@After
	public void drainRequests() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		idleWhile(() -> pool.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle(), 5000);
		server.actions.putAll(ownActions);
	}

	/**
	 * Idles the main looper until the condition holds (replies arrive from other threads); the
	 * looper's clock moves on as real time does, so delayed messages come due.
	 */
	public static void idleUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Lets pending replies arrive and be handled. */
	public static void settle() {
		idleWhile(() -> true, 600);
	}

	/** Idles the main looper while the condition holds, for at most the given milliseconds. */
	private static void idleWhile(BooleanSupplier cond, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (cond.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	public static <T extends Activity> T launch(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	public static <T extends Activity> T launch(Class<T> c) {
		return launch(c, new Intent());
	}

	/** The activity that `from` started last (waiting for it), launched as the app would. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) {
		final Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		try {
			return launch((Class<Activity>) Class.forName(next[0].getComponent().getClassName()), next[0]);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public static Intent nextStarted(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The app from its launcher activity to the main screen, with the stored login replayed. */
	public static DianJianBangMainActivity startApp() {
		Activity a = launch(FengMianActivity.class);
		while (!(a instanceof DianJianBangMainActivity)) a = follow(a);
		return (DianJianBangMainActivity) a;
	}

	public static ListAdapter items(ListView l) {
		ListAdapter a = l.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	public static int count(ListView l) {
		return items(l) == null ? 0 : items(l).getCount();
	}

	/** Row i as the list's adapter draws it. */
	public static View rowView(ListView l, int i) {
		return items(l).getView(i, null, l);
	}

	/** Taps row i as a person would (the header, if any, comes first). */
	public static void tapRow(ListView l, int i) {
		int pos = i + l.getHeaderViewsCount();
		l.performItemClick(rowView(l, i), pos, l.getItemIdAtPosition(pos));
	}

	/** Every visible text under a view, joined by " | ". */
	public static String texts(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), b);
		}
	}

	/** Stores a login for a user of the stub server as LoginActivity stores it. */
	public void loginAs(StubServer.User u) throws Exception {
		org.json.JSONObject o = u.toJson();
		o.put("user_pwd", u.pwd);
		mTools.writeData("userInfo", o.toString());
	}

	/** The user as the UnionPay pages leave it: account opened (pay password 123456), a card bound. */
	public static StubServer.User opened(StubServer.User u) {
		u.name = "张三";
		u.idCard = "110101199001011234";
		u.cardId = String.format("88%011d", Long.parseLong(u.id));
		u.payPwd = mTools.getBASE64("123456");
		u.bankCard = "6222020200112233445";
		u.bankName = "中国工商银行";
		return u;
	}

	/** Posts a form (name, value, ...) as a page or the app does; the reply's body. */
	public static String post(String url, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(b.toString().getBytes("UTF-8"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		try (InputStream in = c.getInputStream()) {
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static int phones = 0;

	/** A new user of the stub server with password 123456. */
	public StubServer.User newUser() {
		return server.addUser("139" + String.format("%08d", (System.nanoTime() / 1000 + phones++) % 100000000),
				mTools.encodeByMD5("123456"));
	}
}
