/*
 * Checks mTools' string, money and date helpers by their outputs, then sends requests through
 * mHttpRequest.getJSONObject to the stub server. Replies are caught by a main-looper Handler that
 * stores a copy of each Message in got. The two request tests wait with idleUntil for got to grow,
 * then read what and the data bundle's action and jsonStr.
 */
package cn.obvevio.www.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import cn.obvevio.www.AppTestBase;
import stubserver.StubServer;

/** mTools' rules, and HttpReTask (through mHttpRequest.getJSONObject) against the stub server. */
public class ToolsAndHttpTest extends AppTestBase {

	@Test
	public void emptyChecks() {
		assertTrue(mTools.isNull(null) && mTools.isNull("") && mTools.isNull("null"));
		assertFalse(mTools.isNull("0"));
		assertEquals("0", mTools.isKong("null"));
		assertEquals("12.5", mTools.isKong("12.5"));
		assertEquals("", mTools.isNullReturnKong(null));
		assertEquals("abc", mTools.isNullReturnKong("abc"));
		assertTrue(mTools.isNum("0123"));
		assertFalse(mTools.isNum("1.5"));
		assertFalse(mTools.isNum(null));
	}

	@Test
	public void moneyAndQuoteRules() {
		// 1000 − 300 = 700.00; a "null" second value counts as 0.
		assertEquals("700.00", mTools.keyongtuozijin("1000", "300"));
		assertEquals("1000.00", mTools.keyongtuozijin("1000", "null"));
		// "+" only on rises; no previous close gives 0
		assertEquals("+10.00%", mTools.jisuan("11", "10"));
		assertEquals("-10.00%", mTools.jisuan("9", "10"));
		assertEquals("0.00%", mTools.jisuan("10", "10"));
		assertEquals("0.00%", mTools.jisuan("10", ""));
		// −50 / 200 = −25.00%; a zero base gives 0.00% rather than dividing.
		assertEquals("-25.00%", mTools.shouyilv(-50, 200));
		assertEquals("0.00%", mTools.shouyilv(5, 0));
		// 12.345 × 100 = 1234.50; a null price gives 0.00.
		assertEquals("1234.50", mTools.zongzichan("12.345", "100"));
		assertEquals("0.00", mTools.zongzichan(null, "100"));
	}

	@Test
	public void dateHelpers() {
		// 2024-02-28 plus 2 days steps over the leap day 02-29 to 03-01.
		assertEquals("2024-03-01 00:00:00", mTools.secenerDate("20240228", 2));
		assertEquals("", mTools.secenerDate("abc", 2));
		// March has 31 days.
		assertEquals(31, mTools.getDateDays("2024-04-01", "2024-03-01"));
		assertTrue(mTools.isDateBefore("2000-01-01 00:00:00"));
		assertFalse(mTools.isDateBefore("2999-01-01 00:00:00"));
		assertEquals(mTools.secenerDate(mTools.currentDate("yyyyMMdd"), 1).substring(0, 10), mTools.tomorrow());
		assertFalse(mTools.isRefresh(" 23:59:59", " 00:00:00"));
	}

	private final List<Message> got = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The message is copied because the looper recycles the original once handleMessage
			// returns.
			got.add(Message.obtain(msg));
		}
	};

	@Test
	public void postsFormAndHandsOnReplyActionAndSession() throws Exception {
		StubServer.User u = newUser();
		u.alipay = "pay@example.com";
		// Cleared so that only the login reply can set the session.
		mTools.session = "";
		HashMap<String, String> p = new HashMap<>();
		p.put("phone", u.phone);
		p.put("pwd", mTools.encodeByMD5("123456"));
		mHttpRequest.getJSONObject(p, "login.do", handler, mHttpRequest.obveVio_Url);
		idleUntil(() -> got.size() == 1);
		assertEquals(1, got.get(0).what);
		assertEquals("login.do", got.get(0).getData().getString("action"));
		JSONObject reply = new JSONObject(got.get(0).getData().getString("jsonStr"));
		assertEquals(u.id, reply.getJSONObject("data").getString("user_id"));
		assertTrue(mTools.session.startsWith("JSESSIONID="));
		// the cookie goes back: the server knows the user from the session alone
		mHttpRequest.getJSONObject(null, "checkAlipay.do", handler, mHttpRequest.obveVio_Url);
		idleUntil(() -> got.size() == 2);
		assertTrue(got.get(1).getData().getString("jsonStr").contains("pay@example.com"));
	}

	@Test
	public void unreachableBaseGivesWhatZero() {
		// Nothing listens on port 1, so the request fails, and the handler gets what 0 with an
		// empty bundle.
		mHttpRequest.getJSONObject(null, "login.do", handler, "http://127.0.0.1:1/Exchequer/");
		idleUntil(() -> got.size() == 1);
		assertEquals(0, got.get(0).what);
		assertTrue(got.get(0).getData().isEmpty());
	}
}
