package cn.obvevio.www.obvevio.zhengquanchanpin;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.json.JSONObject;

import cn.obvevio.www.AppTestBase;
import cn.obvevio.www.R;
import stubserver.FundsApi;
import stubserver.MarketApi;
import stubserver.StubServer;

/** What the trading and funded-account tests share: a funded user, funded accounts, row fields. */
public abstract class TradingTestBase extends AppTestBase {

	/** A logged-in user whose 点金棒 is open (as the UnionPay pages leave it), holding coins. */
	public StubServer.User openedUser(double coins) throws Exception {
		StubServer.User u = opened(newUser());
		u.coins = coins; // only test code puts coins on a user
		loginAs(u);
		return u;
	}

	/** Setup only: a form posted to the stub server as the app posts it. */
	public JSONObject postAction(String action, String... kv) throws Exception {
		return new JSONObject(post(server.base() + "/Exchequer/" + action, kv));
	}

	/** Setup only: a funded account of kind fid for the user, as 申请实盘 opens it; its number. */
	public String openShiPan(StubServer.User u, String fid) throws Exception {
		return postAction("insertFunds.do", "userid", u.id, "fid", fid).getJSONObject("data").getString("mid");
	}

	public FundsApi.Account account(String mid) {
		return server.api(FundsApi.class).accounts.get(mid);
	}

	public MarketApi.Security security(String code) {
		return server.api(MarketApi.class).find(code);
	}

	/** Setup only: shares held since an earlier day (so sellable), paid out of the account's money. */
	public void hold(String mid, String code, long total, double cost) {
		FundsApi.Position p = new FundsApi.Position();
		p.code = code;
		p.exchange = security(code).exchange;
		p.total = total;
		p.cost = cost;
		account(mid).positions.put(code, p);
		account(mid).money -= total * cost;
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static int color(Activity a, int id) {
		return a.getResources().getColor(id);
	}

	/** A person's pull on a list's refresh header. */
	public static void pull(ListView l) {
		long t = SystemClock.uptimeMillis();
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 800, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 800, 0));
	}

	/** The words of a list's refresh header (正在刷新... while it refreshes). */
	public static String header(ListView l) {
		return text(l, R.id.xlistview_header_hint_textview);
	}

	/** What a screen holds in a field that the screen only draws (chart data). */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}
}
