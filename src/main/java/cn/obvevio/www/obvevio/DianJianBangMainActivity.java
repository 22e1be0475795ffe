/*
 * Shows a five-page tab pager of fragments and keeps the tab icons in step with the selected page
 * through changeCurrentItem, which records the page in mTools.current_position. Each resume posts
 * inityinlian.do. The handler takes that reply, stores the card id and then sends getbankcards.do
 * and selectClientFunds.do. Their replies update static fields in mTools and are announced to
 * other components by broadcasts. Two receivers are registered in onCreate and unregistered in
 * onDestroy, and a double back press ends the process.
 */
package cn.obvevio.www.obvevio;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.adapter.FragmentViewPagerAdapter;
import cn.obvevio.www.obvevio.licaichanpin.LiCaiFragment;
import cn.obvevio.www.obvevio.more.ObveVioMoreFragment;
import cn.obvevio.www.obvevio.mymoney.MyMoneyFragment;
import cn.obvevio.www.obvevio.shouye.FirstFragment;
import cn.obvevio.www.obvevio.zhengquanchanpin.ObveVioFragment;
import cn.obvevio.www.service.ServicerDJB;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.GeGu;
import cn.obvevio.www.util.ShiPanItem;
import cn.obvevio.www.widget.Custom_ViewPager;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DianJianBangMainActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Static, so the pager of the most recently created instance can be reached without a
	 * reference to the activity.
	 */
	public static Custom_ViewPager viewPager;
	private FragmentViewPagerAdapter adapter;
	/**
	 * List order fixes the page indices 0 to 4 that onClick, changeCurrentItem and onResume all
	 * rely on.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();

	public ImageView image_index;
	public TextView text_index;
	public ImageView image_product;
	public TextView text_product;
	public ImageView image_xiaozi;
	public TextView text_xiaozi;
	public ImageView image_more;
	public TextView text_more;

	public ImageView image_shangcheng;
	/**
	 * True for two seconds after a first back press; a second press inside that window ends the
	 * process. It is reset from a Timer thread, which is why it is volatile.
	 */
	private static volatile Boolean isExit = false;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				JSONObject json;
				try {
					json = new JSONObject(msg.getData().getString("jsonStr"));
					if (json != null) {
						String action = msg.getData().getString("action");
						// retCode "9999" is passed to mTools.isLogin. "0000" stores and persists
						// the card id, then starts the bank-card and funds requests. Any other
						// code clears mTools.isOpen.
						if (action.equals("inityinlian.do")) {
							if(json.getString("retCode").equals("9999")){
								mTools.isLogin(DianJianBangMainActivity.this);
							} else if (json.getString("retCode").equals("0000")) {
								mTools.yinliancard_id = json.getString("data");
								mTools.writeData("yinliancard_id",
										mTools.yinliancard_id);
								mTools.isOpen = true;
								// Both follow-up requests are sent without waiting for each other,
								// so their replies may arrive in either order.
								getBank();
								HashMap<String, String> Parameters = new HashMap<String, String>();
								Parameters
										.put("userid", mTools.getUserInfo("user_id"));
								Parameters.put("isY", "N");
								mHttpRequest.getJSONObject(
										Parameters,
										"selectClientFunds.do",
										handler, mHttpRequest.obveVio_Url);
							} else {
								mTools.isOpen = false;
							}
						} else if (action.equals("getbankcards.do")) {
							if (json.getString("retCode").equals("0000")) {
								JSONObject json2 = new JSONObject(
										json.getString("data"));

								// A card number that mTools.isNull does not reject sets isBankCard
								// and broadcasts "djb.money". Otherwise the flag is cleared and
								// nothing is broadcast.
								if (!mTools.isNull(json2
										.getString("bankcardno"))) {
									mTools.isBankCard = true;
									Intent intent = new Intent();
									intent.setAction("djb.money");
									intent.putExtra("msg", "是否开通");
									sendBroadcast(intent);
								} else {
									mTools.isBankCard = false;
								}
							}
						} else if (action
								.equals("selectClientFunds.do")) {
							// Success here is judged by the retMsg text, not by retCode. The list
							// is cleared before refilling, so each reply replaces earlier entries
							// instead of appending. For example, a data array of 3 objects gives
							// shipan_num "3" and three ShiPanItem entries.
							if (json.getString("retMsg").equals("操作成功")) {
								JSONArray js = new JSONArray(
										json.getString("data"));
								mTools.shipan_num = "" + js.length();
								mTools.shipandatas.clear();
								for (int i = 0; i < js.length(); i++) {
									JSONObject jj = js.getJSONObject(i);
									ShiPanItem spi = new ShiPanItem();
									spi.setShipanbianhao(jj.getString("mid"));
									spi.setShipanfid(jj.getString("fid"));
									spi.setShipanedu(jj.getString("amount"));
									// The usable amount comes from mTools.keyongtuozijin applied
									// to the balance and frozen strings.
									spi.setUseshipanedu(mTools.keyongtuozijin(
											jj.getString("balance"),
											jj.getString("frozen")));
									spi.setJiesuanri(jj
											.getString("settlement_date"));
									mTools.shipandatas.add(spi);
								}
								Intent intent = new Intent();
								intent.setAction("sqsp.spnum");
								intent.putExtra("msg", "刷新实盘个数");
								sendBroadcast(intent);
							}
						}
					}

				} catch (JSONException e) {
					mTools.toastUtil(DianJianBangMainActivity.this, "系统异常，请稍后再试!");
				}
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS. It acts only when mTools.isfrom equals
	 * "fromboduanwang": it stops the overlay service if it is running, then calls MyApplication's
	 * exit.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mTools.isfrom.equals("fromboduanwang")) {
				if (mTools.isMyServiceRunning()) {
					Intent intent2 = new Intent(DianJianBangMainActivity.this,
							FxService.class);
					stopService(intent2);
				}
				MyApplication.getInstance().exit();
			}
		}

	};

	// ServicerDJB sends "yinlian.back" (暂停服务) once its refresh after a UnionPay page is done.
	private BroadcastReceiver yinlianBack = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			stopService(new Intent(DianJianBangMainActivity.this, ServicerDJB.class));
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.obvevio_main);
		// Registering with MyApplication lets its exit() reach this activity too.
		MyApplication.getInstance().addActivity(this);
		// 友盟智能提醒更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		// 消息推送启动方法
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		PushAgent.getInstance(this).onAppStart();

		image_index = (ImageView) findViewById(R.id.image_index);
		image_product = (ImageView) findViewById(R.id.image_product);
		image_xiaozi = (ImageView) findViewById(R.id.image_xiaozi);
		image_more = (ImageView) findViewById(R.id.image_more);
		image_shangcheng = (ImageView) findViewById(R.id.image_shangcheng);
		fragments.add(new FirstFragment());
		fragments.add(new ObveVioFragment());
		fragments.add(new LiCaiFragment());
		fragments.add(new MyMoneyFragment());
		fragments.add(new ObveVioMoreFragment());

		viewPager = (Custom_ViewPager) findViewById(R.id.viewPager);
		adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(),
				viewPager, fragments);
		adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {

			@Override
			public void onExtraPageSelected(int i) {

				changeCurrentItem(i);
			}
		});
		if (mTools.isFirst) {
			mTools.isFirst = false;
		}
		// A new main screen starts on page 0, whichever page an earlier one was left on.
		mTools.current_position = 0;
		mTools.init(this);
		// The open dialog appears only when the launching intent carries the extra "zhuce" with
		// the value "zhuce".
		if (!mTools.isNull(getIntent().getStringExtra("zhuce"))
				&& getIntent().getStringExtra("zhuce").equals("zhuce")) {
			mTools.showOpenDialog(this);
		}

		setOnClickMethod();
		// The created object is discarded, so only its constructor's side effects matter.
		new GeGu();

		// Both receivers must be unregistered in onDestroy to match these registrations.
		registerReceiver(receiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		registerReceiver(yinlianBack, new IntentFilter("yinlian.back"));
	}

	// 根据选择的Tab改变ViewPager的当前页

	@Override
	public void onClick(View v) {
		// The adapter's page listener also calls changeCurrentItem after setCurrentItem. That
		// second call returns early because current_position already matches.
		switch (v.getId()) {
		case R.id.index:
			viewPager.setCurrentItem(0);
			changeCurrentItem(0);
			break;
		case R.id.product:
			// isFirst is set here even when page 1 is already shown, a case in which
			// changeCurrentItem does nothing.
			mTools.isFirst = true;
			viewPager.setCurrentItem(1);
			changeCurrentItem(1);
			break;
		case R.id.shangcheng:
			viewPager.setCurrentItem(2);
			changeCurrentItem(2);
			break;
		case R.id.xiaozi:
			viewPager.setCurrentItem(3);
			changeCurrentItem(3);
			break;
		case R.id.more:
			viewPager.setCurrentItem(4);
			changeCurrentItem(4);
			break;

		default:
			break;
		}
	}

	public void setOnClickMethod() {
		findViewById(R.id.index).setOnClickListener(this);
		findViewById(R.id.product).setOnClickListener(this);
		findViewById(R.id.xiaozi).setOnClickListener(this);
		findViewById(R.id.shangcheng).setOnClickListener(this);
		findViewById(R.id.more).setOnClickListener(this);
	}

	public void changeCurrentItem(int position) {
		// Returns early for the current page, so the page-0 broadcast is not repeated. Otherwise
		// all five icons are reset to their "1" drawables and only the selected one gets its "2"
		// drawable. For example, moving from 0 to 3 sets current_position to 3 and highlights
		// image_xiaozi.
		if (position != mTools.current_position) {

			mTools.current_position = position;

			image_index.setImageResource(R.drawable.shouye1);
			image_product
					.setImageResource(R.drawable.zhengquanchangping1);
			image_xiaozi
					.setImageResource(R.drawable.zhengquanzichan1);
			image_shangcheng
					.setImageResource(R.drawable.xiaodai_produce1);
			image_more
					.setImageResource(R.drawable.gengduo1);
			switch (position) {
			case 0:
				// Only the first page announces itself, with an "xianshifuceng" broadcast that
				// needs no permission.
				Intent broadcast = new Intent("xianshifuceng");
				sendBroadcast(broadcast, null);
				image_index.setImageResource(R.drawable.shouye2);
				break;
			case 1:
				mTools.isFirst = true;
				image_product
						.setImageResource(R.drawable.zhengquanchanping2);
				break;
			case 2:
				image_shangcheng
						.setImageResource(R.drawable.xiaodai_produce2);
				break;
			case 3:
				image_xiaozi
						.setImageResource(R.drawable.zhengquanzichan2);
				break;
			case 4:
				image_more.setImageResource(R.drawable.gengduo2);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
		mTools.isRefDJB = true;
		isOpen();
		// whereto maps "zhengquanchanpin", "licaichanpin", "zhengquanzichan" and "to_shouye" to
		// pages 1, 2, 3 and 0. A null or other value leaves the page unchanged. It is cleared
		// afterwards so that a later resume does not jump again.
		if (mTools.whereto != null && mTools.whereto.equals("zhengquanchanpin")) {
			viewPager.setCurrentItem(1);
			changeCurrentItem(1);
		} else if (mTools.whereto != null
				&& mTools.whereto.equals("licaichanpin")) {
			viewPager.setCurrentItem(2);
			changeCurrentItem(2);
		} else if (mTools.whereto != null
				&& mTools.whereto.equals("zhengquanzichan")) {
			viewPager.setCurrentItem(3);
			changeCurrentItem(3);
		} else if (mTools.whereto != null && mTools.whereto.equals("to_shouye")) {
			viewPager.setCurrentItem(0);
			changeCurrentItem(0);
		}
		mTools.whereto = "";
	}

	public void isOpen() {
		// No request is made without stored user info or a connection, so the mTools flags keep
		// their previous values.
		if (mTools.readData("userInfo") != null
				&& mTools.isNetworkConnected(getApplicationContext())) {// 判断是否可以连接网络并拿到实盘个数和信息
			HashMap<String, String> Parameters = new HashMap<String, String>();
			Parameters.put("userid", mTools.getUserInfo("user_id"));
			mHttpRequest.getJSONObject(Parameters,
					"inityinlian.do", handler,
					mHttpRequest.obveVio_Url);
		}
	}

	/**
	 * Uses mTools.yinliancard_id, so it must run after the inityinlian.do reply has set it.
	 */
	public void getBank() {
		HashMap<String, String> Parameters = new HashMap<String, String>();
		Parameters.put("userid", mTools.getUserInfo("user_id"));
		Parameters.put("cardid", mTools.yinliancard_id);
		mHttpRequest.getJSONObject(Parameters,
				"getbankcards.do", handler,
				mHttpRequest.obveVio_Url);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 统计时长
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		unregisterReceiver(yinlianBack);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first press shows a toast and schedules the flag to reset after 2000 ms on a
			// Timer thread.
			if (!isExit) {
				isExit = true;
				mTools.toastUtil(this, "再按一次退出程序");
				Timer tExit = new Timer();
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);
			} else {
				// On a second press inside the window, the overlay service is stopped first,
				// because killing the process does not go through its onDestroy.
				if (mTools.isMyServiceRunning()) {
					Intent intent = new Intent(this, FxService.class);
					stopService(intent);
				}
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
			}
		}
		return false;
	}
}
