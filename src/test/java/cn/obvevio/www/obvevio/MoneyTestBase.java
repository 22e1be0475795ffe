package cn.obvevio.www.obvevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;

import cn.obvevio.www.AppTestBase;
import cn.obvevio.www.FengMianActivity;
import cn.obvevio.www.service.mTools;
import stubserver.StubServer;

/** What the wealth, assets, MayB and mall tests share: the app's start and list rows. */
public abstract class MoneyTestBase extends AppTestBase {

	@Before
	public void resetAppState() {
		mTools.isOpen = false;
		mTools.isBankCard = false;
		mTools.yinliancard_id = "";
		mTools.whereto = "";
		mTools.current_position = 0;
		mTools.currmoney = "0";
		mTools.totalexchangemoney = "0";
		mTools.totalpaymoney = "0";
		mTools.dffjfb = "0";
		mTools.totledianjibi = "0.00";
		mTools.keyong_dianjinbi = "0.00";
		mTools.dongjie_dianjinbi = "0.00";
		mTools.datas.clear();
	}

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

	/** The app from its launcher activity to the main screen, with the stored login replayed. */
	protected DianJianBangMainActivity startApp() {
		Activity a = launch(FengMianActivity.class);
		while (!(a instanceof DianJianBangMainActivity)) a = follow(a);
		return (DianJianBangMainActivity) a;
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

	protected static ListAdapter items(ListView l) {
		ListAdapter a = l.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	protected static int count(ListView l) {
		return items(l) == null ? 0 : items(l).getCount();
	}

	/** Row i as the list's adapter draws it. */
	protected static View rowView(ListView l, int i) {
		return items(l).getView(i, null, l);
	}

	protected static String row(ListView l, int i) {
		return texts(rowView(l, i));
	}

	/** Taps row i as a person would (the header, if any, comes first). */
	protected static void tapRow(ListView l, int i) {
		int pos = i + l.getHeaderViewsCount();
		l.performItemClick(rowView(l, i), pos, l.getItemIdAtPosition(pos));
	}
}
