package cn.obvevio.www.obvevio;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;

import java.util.concurrent.atomic.AtomicBoolean;

import cn.obvevio.www.AppTestBase;
import cn.obvevio.www.service.mTools;
import stubserver.StubServer;

/** What the wealth, assets, MayB and mall tests share: an opened user, the app's requests, row texts. */
public abstract class MoneyTestBase extends AppTestBase {

	/** A new user with an opened account, a bound card and pay password 123456 (as the UnionPay pages set them). */
	protected StubServer.User openedUser() {
		StubServer.User u = newUser();
		u.idCard = "11010119900307" + u.id;
		u.cardId = String.format("88%011d", Long.parseLong(u.id));
		u.payPwd = mTools.getBASE64("123456");
		u.bankCard = "6222020200112233445";
		u.bankName = "中国工商银行";
		return u;
	}

	/** Waits until every request sent so far is answered and handled (the app's requests run one after another). */
	protected static void drain() {
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		idleUntil(done::get);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user the app's session cookie is logged in as on the stub server. */
	protected String sessionUser() {
		String c = mTools.sessio;
		if (c == null || !c.startsWith("JSESSIONID=")) return null;
		int end = c.indexOf(';');
		return server.sessions.get(c.substring(11, end < 0 ? c.length() : end));
	}

	protected static String row(ListView l, int i) {
		return texts(rowView(l, i));
	}
}
