/*
 * Tests for the more tab and the pages reached from it: settings and its gates, bank cards and
 * unbinding, Alipay, nickname and experience, the avatar, log-out, the message centre and the
 * more-info page with its update check. moreTab launches the main screen and switches to that tab.
 * settings also waits until the account-state reply has set mTools.isOpen and isBankCard to match
 * the user, because the settings gates read those flags. Server-side effects are checked through
 * the stub user's fields; shared CoreApi values changed by a test are restored in finally.
 */
package cn.obvevio.www.obvevio.more;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import cn.obvevio.www.AppTestBase;
import cn.obvevio.www.FengMianActivity;
import cn.obvevio.www.R;
import cn.obvevio.www.WebActivity;
import cn.obvevio.www.WebPagesTest;
import cn.obvevio.www.obvevio.DianJianBangMainActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.xiaozilicai.more.MessageCenterActivity;
import cn.obvevio.www.xiaozilicai.more.ZhiFuBaoActivity;
import stubserver.CoreApi;
import stubserver.StubServer;

/** Settings, bank cards, Alipay, the profile, log-out, messages, more info. */
public class MoreTabTest extends AppTestBase {

	/** The main screen on its more tab. */
	static Activity moreTab() {
		// Launches the main screen, taps the more tab, and lets pending work run before returning.
		Activity main = launch(DianJianBangMainActivity.class);
		click(main, R.id.more);
		settle();
		return main;
	}

	/** Settings reached from the more tab once the main screen has asked the account state. */
	Activity settings(StubServer.User u) throws Exception {
		loginAs(u);
		Activity main = moreTab();
		// The flags must equal what the stub user has: opened means a non-empty cardId, bound
		// means a non-empty bankCard.
		idleUntil(() -> mTools.isOpen == !u.cardId.isEmpty() && mTools.isBankCard == !u.bankCard.isEmpty());
		click(main, R.id.my_yonghuhuset);
		return follow(main);
	}

	@Test
	public void bankCards() throws Exception {
		StubServer.User u = opened(newUser());
		Activity set = settings(u);
		click(set, R.id.bank);
		Intent i = nextStarted(set);
		// Builds the bank activity from the started intent with a controller, so the test can
		// later drive its lifecycle by hand.
		ActivityController<MoreBankActivity> c = Robolectric.buildActivity(MoreBankActivity.class, i).setup();
		ListView list = (ListView) c.get().findViewById(R.id.obvevio_banks);
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		String row = texts(list.getAdapter().getView(0, null, list));
		// The card is masked to its first six digits, ten asterisks and its last three digits;
		// 6222020200112233445 would read 622202**********445.
		assertTrue(row, row.contains(u.bankCard.substring(0, 6) + "**********" + u.bankCard.substring(u.bankCard.length() - 3)));
		assertTrue(row.contains("中国工商银行"));
		click(c.get(), R.id.obvevio_add_bank);
		Intent rebind = nextStarted(c.get());
		// Adding a card opens the bank page, with the extra yinlian set to yinlian.
		assertEquals(mHttpRequest.bank, rebind.getStringExtra("url"));
		assertEquals("yinlian", rebind.getStringExtra("yinlian"));
		click(c.get(), R.id.obvevio_unbank);
		Activity web = launch(WebActivity.class, nextStarted(c.get()));
		assertEquals(mHttpRequest.unbank, shadowOf(WebPagesTest.web(web)).getLastLoadedUrl());
		// Posts the unbind to the server as the web page would, then calls the page's bankCard
		// bridge callback, which must close the web page.
		post(mHttpRequest.unbank, "userid", u.id, "act", "1", "paypwd", "123456");
		WebPagesTest.bridge(web).bankCard();
		assertTrue(web.isFinishing());
		// Running the list activity through pause, stop, restart and resume makes it reload: now
		// no cards, a toast, and isBankCard cleared.
		c.pause().stop().restart().resume();
		idleUntil(() -> list.getAdapter().getCount() == 0);
		assertEquals("暂无银行卡信息", toast());
		assertFalse(mTools.isBankCard);
	}

	/** Settings' gates: no account opened, no card bound, and the pay-password pages. */
	@Test
	public void settingsGates() throws Exception {
		StubServer.User u = opened(newUser());
		// An opened account with no bound card, for the not-bound gate.
		u.bankCard = "";
		Activity set = settings(u);
		click(set, R.id.bank);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("您还未绑定银行卡"));
		dialog().findViewById(R.id.btn_dialog_sure).performClick();
		assertEquals(mHttpRequest.bankding, nextStarted(set).getStringExtra("url"));
		click(set, R.id.upsecret);
		assertEquals(mHttpRequest.upsecret, nextStarted(set).getStringExtra("url"));
		click(set, R.id.chongzhimima);
		assertEquals(mHttpRequest.chongzhimima, nextStarted(set).getStringExtra("url"));
		// With both the account and the card missing, the not-opened dialog is shown, so that gate
		// is checked before the card gate.
		mTools.isOpen = false;
		click(set, R.id.bank);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("您还未开通点金棒"));
		dialog().findViewById(R.id.btn_dialog_sure).performClick();
		assertEquals(mHttpRequest.open, nextStarted(set).getStringExtra("url"));
	}

	@Test
	public void alipay() throws Exception {
		StubServer.User u = newUser();
		u.alipay = "old@example.com";
		loginAs(u);
		// UserSetActivity is launched directly; the Alipay row is djb_xgyqm.
		Activity set = launch(UserSetActivity.class);
		click(set, R.id.djb_xgyqm);
		Activity zfb = follow(set);
		assertTrue(zfb instanceof ZhiFuBaoActivity);
		idleUntil(() -> text(zfb, R.id.ybdzh).equals("old@example.com"));
		type(zfb, R.id.zhifubao1, "new@example.com");
		type(zfb, R.id.zhifubao2, "new@example.org");
		// Two different entries are refused on the device with a toast.
		click(zfb, R.id.sure_xiugai);
		assertEquals("抱歉，您俩次输入的新支付宝账号不一致！", toast());
		type(zfb, R.id.zhifubao2, "new@example.com");
		click(zfb, R.id.sure_xiugai);
		idleUntil(() -> "已绑定新的支付宝！".equals(toast()));
		// After the match, both the server record and the shown current account hold the new
		// value.
		assertEquals("new@example.com", u.alipay);
		assertEquals("new@example.com", text(zfb, R.id.ybdzh));
	}

	@Test
	public void nicknameAndExperience() throws Exception {
		StubServer.User u = newUser();
		u.nickname = "友" + u.id.substring(1);
		// 250 experience shows as 25 on the progress bar and as "250" in the text.
		u.experience = 250;
		loginAs(u);
		Activity main = moreTab();
		idleUntil(() -> text(main, R.id.nicheng).equals(u.nickname));
		assertEquals(25, ((ProgressBar) main.findViewById(R.id.pb)).getProgress());
		assertEquals("250", text(main, R.id.jingyanvalue));
		// Tapping the avatar opens a dialog; up_nicheng opens the nickname editor inside it.
		click(main, R.id.my_logo);
		dialog().findViewById(R.id.up_nicheng).performClick();
		String name = "新" + u.id.substring(1);
		((android.widget.TextView) dialog().findViewById(R.id.et_nicheng)).setText(name);
		dialog().findViewById(R.id.sure_nicheng).performClick();
		idleUntil(() -> "昵称修改成功".equals(toast()));
		assertEquals(name, u.nickname);
		assertEquals(name, text(main, R.id.nicheng));
	}

	/** An empty nickname (the field takes at most 4) and one someone else has are refused. */
	@Test
	public void nicknameRules() throws Exception {
		StubServer.User u = newUser();
		loginAs(u);
		Activity main = moreTab();
		// With no nickname set, the tab shows the phone number from its eighth character on.
		idleUntil(() -> text(main, R.id.nicheng).equals(u.phone.substring(7)));
		click(main, R.id.my_logo);
		dialog().findViewById(R.id.up_nicheng).performClick();
		((android.widget.TextView) dialog().findViewById(R.id.et_nicheng)).setText("");
		// An empty name is refused on the device; the dialog stays open for another try.
		dialog().findViewById(R.id.sure_nicheng).performClick();
		assertEquals("昵称长度不能超过4位或也不能为空", toast());
		assertTrue(dialog().isShowing());
		((android.widget.TextView) dialog().findViewById(R.id.et_nicheng)).setText(server.userByPhone("13800000001").nickname);
		dialog().findViewById(R.id.sure_nicheng).performClick();
		idleUntil(() -> "昵称已存在，请重新设置！".equals(toast()));
		assertEquals("", u.nickname);
	}

	/** 更换头像 offers the photo choices; the cropped picture is saved as <user_id>.jpg and shown again. */
	@Test
	public void avatar() throws Exception {
		// Mounted storage and the saved-picture directory are needed for the avatar file; invalid
		// image data is not decoded, so only a real picture file gives a drawable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowBitmapFactory.setAllowInvalidImageData(false); // no picture from a file that isn't one
		new File(mHttpRequest.loadPath).mkdirs(); // as the splash does
		StubServer.User u = newUser();
		loginAs(u);
		Activity main = moreTab();
		// No avatar file exists yet for this user.
		assertNull(((ImageView) main.findViewById(R.id.my_logo)).getDrawable());
		click(main, R.id.my_logo);
		dialog().findViewById(R.id.change_logo).performClick();
		assertNotNull(dialog().findViewById(R.id.takephoto));
		// Choosing from the album starts a pick on external images; its result leads to a crop
		// request.
		dialog().findViewById(R.id.from).performClick();
		ShadowActivity sm = shadowOf(main);
		Intent pick = sm.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		sm.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = sm.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// A 200×200 red bitmap stands in for the cropped picture; the width check at the end
		// relies on it.
		Bitmap red = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		sm.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", red));
		assertTrue(new File(mHttpRequest.loadPath + "/" + u.id + ".jpg").exists());

		// 拍照: a camera given no output file hands back only a thumbnail, which is what gets cropped
		click(main, R.id.my_logo);
		dialog().findViewById(R.id.change_logo).performClick();
		assertTrue(dialog().isShowing());
		dialog().findViewById(R.id.takephoto).performClick();
		Intent capture = sm.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		sm.receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", red));
		Intent photoCrop = sm.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", photoCrop.getAction());
		assertTrue(new File(photoCrop.getData().getPath()).exists());

		// A fresh more tab loads the saved file, so a width of 200 shows that the cropped picture
		// is what was stored.
		Activity again = moreTab();
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) again.findViewById(R.id.my_logo)).getDrawable();
		assertEquals(200, shown.getBitmap().getWidth());
	}

	@Test
	public void logOut() throws Exception {
		loginAs(opened(newUser()));
		Activity main = moreTab();
		// Waits until the card id is stored, so its removal on log-out is a real change.
		idleUntil(() -> mTools.readData("yinliancard_id") != null);
		click(main, R.id.out_obvevio);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出点金棒?", shadowOf(d).getMessage().toString());
		// Confirming clears the stored login and card id, finishes the screen and kills the
		// process; Robolectric's shadow records the kill.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertNull(mTools.readData("userInfo"));
		assertNull(mTools.readData("yinliancard_id"));
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/** The splash's messages, split into activity and system messages, with the new-message marks. */
	@Test
	public void messageCentre() throws Exception {
		// message_datas is static on mTools, so it is cleared to start from an empty list whose
		// size can match the server's count.
		mTools.message_datas.clear();
		launch(FengMianActivity.class);
		int n = server.api(CoreApi.class).messages.length();
		// The splash screen fetches the messages; waits for all of them.
		idleUntil(() -> mTools.message_datas.size() == n);
		Activity main = moreTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.new_message).getVisibility());
		click(main, R.id.my_messagecenter);
		Activity mc = follow(main);
		assertTrue(mc instanceof MessageCenterActivity);
		ListView list = (ListView) mc.findViewById(R.id.messagecenter_list);
		// The activity list opens first: it holds activity messages only, and neither system
		// messages nor the other app's message.
		assertTrue(texts(list).contains("新用户注册即送40 MayB"));
		assertFalse(texts(list).contains("升级维护"));
		assertFalse(texts(list).contains("MayB兑换话费")); // another app's message
		assertEquals(View.VISIBLE, mc.findViewById(R.id.action_new).getVisibility());
		assertEquals(View.VISIBLE, mc.findViewById(R.id.xitong_new).getVisibility());
		// Switching to system messages shows them and clears that tab's new mark.
		click(mc, R.id.xitongmess);
		settle();
		assertTrue(texts(list).contains("升级维护"));
		assertEquals(View.GONE, mc.findViewById(R.id.xitong_new).getVisibility());

		// Opening the centre again with type obvevio shows the system mark still cleared and the
		// activity mark still set; the more tab's mark is then gone.
		Activity mc2 = launch(MessageCenterActivity.class, new Intent().putExtra("type", "obvevio"));
		assertEquals(View.VISIBLE, mc2.findViewById(R.id.action_new).getVisibility());
		assertEquals(View.GONE, mc2.findViewById(R.id.xitong_new).getVisibility());
		assertEquals(View.GONE, moreTab().findViewById(R.id.new_message).getVisibility());
	}

	@Test
	public void moreInfo() throws Exception {
		Activity main = moreTab();
		click(main, R.id.my_moremessage);
		Activity more = follow(main);
		// rows and urls pair up by index; each row must open its URL, with the row's own text as
		// the title.
		int[] rows = {R.id.more_help, R.id.more_gsjs, R.id.more_fwxy, R.id.more_jygz, R.id.more_gonggao, R.id.more_kjycp, R.id.more_hycp};
		String[] urls = {mHttpRequest.djb_help, mHttpRequest.djb_gsjs, mHttpRequest.djb_fwxy, mHttpRequest.jiaoyiguize,
				mHttpRequest.gonggao, mHttpRequest.kejiaoyichanpin, mHttpRequest.huoyuechanpin};
		for (int k = 0; k < rows.length; k++) {
			click(more, rows[k]);
			Intent i = nextStarted(more);
			assertEquals(urls[k], i.getStringExtra("url"));
			assertEquals(text(more, rows[k]), i.getStringExtra("titlename"));
		}
		click(more, R.id.more_update);
		// The update check against the current build only toasts that the app is up to date.
		idleUntil(() -> "已经是最新版本了!".equals(toast()));
	}

	/** A newer build on the update service opens its install page at once. */
	@Test
	public void manualUpdateFindsNewerBuild() throws Exception {
		CoreApi core = server.api(CoreApi.class);
		int was = core.app.getInt("appBuildVersion");
		// Build 99 on the service is newer than the app's, and the old value is put back in
		// finally for later tests.
		core.app.put("appBuildVersion", 99);
		try {
			Activity more = launch(DJBMoreMessageActivity.class);
			click(more, R.id.more_update);
			final Intent[] next = new Intent[1];
			// Writes into an array because a lambda cannot assign a local; polls until the install
			// page has been started.
			idleUntil(() -> (next[0] = nextStarted(more)) != null);
			assertEquals(Intent.ACTION_VIEW, next[0].getAction());
			assertTrue(next[0].getDataString().contains("/apiv1/app/install?aKey=" + core.app.getString("appKey")));
		} finally {
			core.app.put("appBuildVersion", was);
		}
	}
}
