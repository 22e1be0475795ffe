/*
 * Runs the account screens by tapping and typing, and checks the results on the stub server and in
 * stored data. Users made by newUser log in with 123456. The server and the stored userInfo hold
 * passwords as mTools.encodeByMD5 values, so tests compare those encodings. smsCode starts the
 * countdown and then reads the code that CoreApi recorded for the phone, so a code is only known
 * after the tap. newPhone gives numbers that vary from call to call for registration. Wrong-input
 * cases check the toast and then check that no screen was started or no user was made.
 */
package cn.obvevio.www.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;

import cn.obvevio.www.AppTestBase;
import cn.obvevio.www.R;
import cn.obvevio.www.obvevio.DianJianBangMainActivity;
import cn.obvevio.www.obvevio.more.UserSetActivity;
import cn.obvevio.www.obvevio.shouye.DJB_XieYiActivity;
import cn.obvevio.www.obvevio.shouye.ShenQingShiPanActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import stubserver.CoreApi;
import stubserver.StubServer;

/** Log in, register, forgot and change password, the agreement. */
public class AccountJobsTest extends AppTestBase {

	/** The main screen showing the tab whose button is tab. */
	static Activity mainOn(int tab) {
		Activity main = launch(DianJianBangMainActivity.class);
		// The tab is clicked, then settled so the pager has switched before the caller looks at
		// the page.
		click(main, tab);
		settle();
		return main;
	}

	static String newPhone() {
		// Keeps eight decimal digits of the microsecond clock, zero-padded; 1234567 gives
		// 13701234567, always 11 digits.
		return "137" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
	}

	/** Taps the code button and waits for the 60 s countdown; the code the gateway "sent". */
	String smsCode(Activity a, String phone) {
		click(a, R.id.count_down_timer);
		// Once the button shows the countdown, the code request has been answered, so the code can
		// be read.
		idleUntil(() -> text(a, R.id.count_down_timer).matches("重发\\(\\d+秒\\)"));
		// Gives null if the stub recorded no code for this phone.
		return server.api(CoreApi.class).smsCodes.get(phone);
	}

	@Test
	public void logIn() throws Exception {
		StubServer.User u = newUser();
		Activity main = mainOn(R.id.more);
		click(main, R.id.my_yonghuhuset);
		Activity login = follow(main);
		assertTrue(login instanceof LoginActivity);
		type(login, R.id.phone, u.phone);
		type(login, R.id.password, "123456");
		click(login, R.id.tologin);
		assertTrue(follow(login) instanceof DianJianBangMainActivity);
		// Logging in stores userInfo as JSON with the stub user's id and the MD5 of the password
		// typed.
		JSONObject info = new JSONObject(mTools.readData("userInfo"));
		assertEquals(u.id, info.getString("user_id"));
		assertEquals(mTools.encodeByMD5("123456"), info.getString("user_pwd"));
	}

	/** mTools.isLogin (here behind 取现 on the assets tab) opens the login; a wrong password is refused. */
	@Test
	public void wrongPasswordFromIsLogin() {
		StubServer.User u = newUser();
		Activity main = mainOn(R.id.xiaozi);
		click(main, R.id.my_money_quhui);
		Activity login = follow(main);
		assertTrue(login instanceof LoginActivity);
		type(login, R.id.phone, u.phone);
		// Any password other than 123456 is refused.
		type(login, R.id.password, "654321");
		click(login, R.id.tologin);
		idleUntil(() -> "密码错误".equals(toast()));
		assertNull(mTools.readData("userInfo"));
		assertNull(nextStarted(login));
	}

	@Test
	public void register() {
		String phone = newPhone();
		Activity login = launch(LoginActivity.class);
		click(login, R.id.mfzc);
		Activity ph = follow(login);
		// The register button opens the phone screen with type zhuce.
		assertEquals("zhuce", ph.getIntent().getStringExtra("type"));
		type(ph, R.id.phone_et, phone);
		click(ph, R.id.next_but);
		Activity cap = follow(ph);
		assertTrue(cap instanceof CaptchaActivity);
		type(cap, R.id.captcha, smsCode(cap, phone));
		type(cap, R.id.password, "654321");
		click(cap, R.id.tologin);
		Activity main = follow(cap);
		assertTrue(main instanceof DianJianBangMainActivity);
		StubServer.User u = server.userByPhone(phone);
		// Registration created the stub user with the MD5 of the password typed and stored its id
		// locally.
		assertEquals(mTools.encodeByMD5("654321"), u.pwd);
		assertEquals(u.id, mTools.getUserInfo("user_id"));
		// After registering, a dialog offers to open the account at once.
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("是否立即开通点金棒"));
	}

	/** A registered phone is refused; a wrong code registers nobody. */
	@Test
	public void registerRefusals() {
		StubServer.User u = newUser();
		Activity ph = launch(PhoneActivity.class, new Intent().putExtra("type", "zhuce"));
		type(ph, R.id.phone_et, u.phone);
		click(ph, R.id.next_but);
		idleUntil(() -> "该号码已注册".equals(toast()));
		assertNull(nextStarted(ph));

		String phone = newPhone();
		Activity cap = launch(CaptchaActivity.class, new Intent().putExtra("phone", phone));
		String code = smsCode(cap, phone);
		// Picks a code certain to differ from the real one: 000001 if the real one is 000000,
		// otherwise 000000.
		type(cap, R.id.captcha, code.equals("000000") ? "000001" : "000000");
		type(cap, R.id.password, "654321");
		click(cap, R.id.tologin);
		idleUntil(() -> "验证码错误".equals(toast()));
		assertNull(server.userByPhone(phone));
	}

	@Test
	public void forgotPassword() {
		StubServer.User u = newUser();
		Activity login = launch(LoginActivity.class);
		click(login, R.id.forgetpassword);
		Activity ph = follow(login);
		type(ph, R.id.phone_et, u.phone);
		click(ph, R.id.next_but);
		Activity fp = follow(ph);
		assertTrue(fp instanceof ForgetPasswordActivity);
		assertEquals("忘记密码", text(fp, R.id.title_center));
		// The forgot path passes SMS_type 66; changing the password from settings passes 55.
		assertEquals("66", fp.getIntent().getStringExtra("SMS_type"));
		String code = smsCode(fp, u.phone);
		// a wrong code is refused and said so
		type(fp, R.id.captcha, code.equals("000000") ? "000001" : "000000");
		type(fp, R.id.password, "abcdef");
		click(fp, R.id.tologin);
		idleUntil(() -> "验证码错误".equals(toast()));
		// A refused code leaves the stub password unchanged.
		assertEquals(mTools.encodeByMD5("123456"), u.pwd);
		type(fp, R.id.captcha, code);
		click(fp, R.id.tologin);
		// The same screen with the right code changes the password, logs in and moves on to the
		// main screen.
		assertTrue(follow(fp) instanceof DianJianBangMainActivity);
		assertEquals(mTools.encodeByMD5("abcdef"), u.pwd);
		assertEquals(u.id, mTools.getUserInfo("user_id"));
	}

	@Test
	public void changePasswordFromSettings() throws Exception {
		StubServer.User u = newUser();
		loginAs(u);
		Activity set = launch(UserSetActivity.class);
		click(set, R.id.djb_xgdlmm);
		Activity fp = follow(set);
		assertTrue(fp instanceof ForgetPasswordActivity);
		assertEquals("修改密码", text(fp, R.id.title_center));
		assertEquals("55", fp.getIntent().getStringExtra("SMS_type"));
		// The logged-in user's phone is shown already filled in.
		assertEquals(u.phone, text(fp, R.id.phoneNum));
		assertNotNull(smsCode(fp, u.phone));
	}

	/** The agreement from log-in, register, the account application and its confirmation. */
	@Test
	public void agreement() {
		Activity login = launch(LoginActivity.class);
		click(login, R.id.djbfwxy);
		Activity xy = follow(login);
		assertTrue(xy instanceof DJB_XieYiActivity);
		assertEquals("“点金棒”交易规则与服务协议", text(xy, R.id.title_center));
		assertEquals(mHttpRequest.djb_fwxy, shadowOf((WebView) xy.findViewById(R.id.xieyi_wv)).getLastLoadedUrl());

		Activity cap = launch(CaptchaActivity.class, new Intent().putExtra("phone", newPhone()));
		click(cap, R.id.userAgreement);
		assertAgreementStarted(cap);
		Activity sq = launch(ShenQingShiPanActivity.class);
		click(sq, R.id.djb_gz_iv);
		assertAgreementStarted(sq);
		// The amount option leads to a confirmation screen, which has its own agreement link.
		click(sq, R.id.layout_1000);
		Activity sure = follow(sq);
		click(sure, R.id.djbsm);
		assertAgreementStarted(sure);
	}

	static void assertAgreementStarted(Activity from) {
		// Consumes the next started intent, so each check must follow the click that started it.
		Intent i = nextStarted(from);
		assertEquals(DJB_XieYiActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("djb", i.getStringExtra("type"));
	}
}
