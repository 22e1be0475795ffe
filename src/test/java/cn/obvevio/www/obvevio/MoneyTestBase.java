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

	/** Waits until every request sent so far is answered and handled (the app's requests run one after another). */
	protected static void drain() {
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		idleUntil(done::get);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user the app's session cookie is logged in as on the stub server. */
	protected String sessionUser() {
		String c = mTools.session;
		if (c == null || !c.startsWith("JSESSIONID=")) return null;
		int end = c.indexOf(';');
		return server.sessions.get(c.substring(11, end < 0 ? c.length() : end));
	}

	protected static String row(ListView l, int i) {
		return texts(rowView(l, i));
	}
}
