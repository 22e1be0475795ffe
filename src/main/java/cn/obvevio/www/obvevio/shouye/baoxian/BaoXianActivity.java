/*
 * Fetches a list of products from the server, shows it in a pull-to-refresh list, and opens a
 * detail screen for the tapped row. getBaoXianChanPin sends the selectBxProducts.do request with
 * handler as the reply target. handler rebuilds datas, the list the adapter reads from, then
 * refreshes the adapter and calls onLoad to stop the refresh indicator. The right-side drawer is
 * locked against swipe gestures and opens only through the menu button, and both the back key and
 * the back button return to DianJianBangMainActivity and finish this screen.
 */
package cn.obvevio.www.obvevio.shouye.baoxian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.adapter.BaoXianChanPinAdapter;
import cn.obvevio.www.obvevio.DianJianBangMainActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.BaoXianChanPinObject;
import cn.obvevio.www.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaoXianActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	private DrawerLayout mDrawerLayout = null;
	private BaoXianChanPinAdapter adapter;
	private XListView bxcp_list;
	/**
	 * Shared with the adapter by reference, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<BaoXianChanPinObject> datas = new ArrayList<BaoXianChanPinObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baoxianchanpin);
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		initUI();

		getBaoXianChanPin();
	}

	public void initUI() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setFocusableInTouchMode(false);
		// With the drawer locked closed, swipes cannot open it, but the openDrawer call in onClick
		// still can.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);


		bxcp_list = (XListView) findViewById(R.id.baoxian_list);
		bxcp_list.addHeader();
		adapter = new BaoXianChanPinAdapter(mContext, datas);
		bxcp_list.setAdapter(adapter);
		// Paging is off, and the server reply carries the whole product list at once.
		bxcp_list.setPullLoadEnable(false);
		if (mTools.isNetworkConnected(mContext)) {// 是否有网络
			bxcp_list.startRefresh();
		}
		bxcp_list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				getBaoXianChanPin();
			}

			// There is nothing further to load, so this only resets the refresh and load-more
			// indicators.
			public void onLoadMore() {
				onLoad();
			}
		});
		bxcp_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				Intent intent = null;
				// Subtracts one so list position 1 maps to datas index 0, because the header added
				// above sits at position 0.
				int i = position-1;
				// A product whose id is "6" opens AnLianLeXiangActivity; every other id opens
				// TpymldxlyXiangQingActivity. Both receive the same extras.
				if (datas.get(i).getId().equals("6")) {
					intent = new Intent(mContext,AnLianLeXiangActivity.class);}
				else{
					intent = new Intent(mContext,TpymldxlyXiangQingActivity.class);
				}
				intent.putExtra("id", datas.get(i).getId());
				intent.putExtra("content", datas.get(i).getContent());
				intent.putExtra("name", datas.get(i).getName());
				intent.putExtra("code", datas.get(i).getCode());
				intent.putExtra("renqun", datas.get(i).getRenqun());
				intent.putExtra("tbxz_url", datas.get(i).getTbxz());
				intent.putExtra("cjwt_url", datas.get(i).getCjwt());
				intent.putExtra("bxtk_url", datas.get(i).getBxtk());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		setListener();
	}

	public void setListener() {
		findViewById(R.id.baoxian_back).setOnClickListener(this);
		findViewById(R.id.caidan_tv).setOnClickListener(this);
		findViewById(R.id.baoxian_history).setOnClickListener(this);
	}

	/**
	 * The Intent declared in the back case stays in scope for the whole switch, so the history
	 * case assigns it again without a new declaration.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.baoxian_back:
				Intent intent = new Intent(mContext,
						DianJianBangMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case R.id.caidan_tv:
				// Opens the drawer from code, which works despite the closed lock set in initUI.
				mDrawerLayout.openDrawer(Gravity.RIGHT);
				break;
			case R.id.baoxian_history:
				intent = new Intent(mContext,
						DingDanHistoryActivity.class);
				intent.putExtra("type", "history");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Runs after every reply and after a load-more request, so the list never stays in its
	 * refreshing state. The refresh time label shows the current device time.
	 */
	private void onLoad() {
		bxcp_list.stopRefresh();
		bxcp_list.stopLoadMore();
		bxcp_list.setRefreshTime(new Date().toLocaleString());
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 carries a reply body. Any other message skips parsing but still
			// reaches onLoad below.
			if (msg.what == 1) {
				try {
					JSONObject json = new JSONObject(msg.getData().getString(
							"jsonStr"));
					if (json != null) {
						String action = msg.getData().getString("action");
						// Replies for other actions are ignored.
						if (action.equals("selectBxProducts.do")) {
							// retCode "0000" means success. Any other code shows the server's
							// retMsg, and the current list stays on screen.
							if (json.getString("retCode").equals("0000")) {
								JSONArray js = new JSONArray(
										json.getString("data"));
								datas.clear();// 先清空datas集合再添加
								for (int i = 0; i < js.length(); i++) {
									JSONObject jo = js.getJSONObject(i);
									BaoXianChanPinObject bxcpo = new BaoXianChanPinObject();
									// getString throws JSONException when a field is missing. That
									// ends the loop and shows the generic error toast, with the
									// products read before it listed.
									bxcpo.setId(jo.getString("id"));
									bxcpo.setName(jo.getString("bxName"));
									bxcpo.setContent(jo.getString("contentList"));
									bxcpo.setMoney(jo.getString("bxMoney"));
									bxcpo.setType(jo.getString("type"));
									bxcpo.setSailnum(jo.getString("saleCount"));
									bxcpo.setCode(jo.getString("code"));
									bxcpo.setRenqun(jo.getString("bxShrq"));
									bxcpo.setTbxz(jo.getString("url1"));
									bxcpo.setCjwt(jo.getString("url2"));
									bxcpo.setBxtk(jo.getString("url"));
									datas.add(bxcpo);
								}
								adapter.notifyDataSetChanged();
							} else {
								mTools.toastUtil(mContext,
										json.getString("retMsg"));
							}
						}
					}
				} catch (JSONException e) {
					// Refreshes the adapter so any products added before the failure appear.
					adapter.notifyDataSetChanged();
					mTools.toastUtil(mContext, "系统异常，请稍后再试!");
				}
			}
			// Called whether parsing succeeded, failed or was skipped.
			onLoad();
			super.handleMessage(msg);
		}
	};

	/***
	 * 获取保险产品
	 */
	public void getBaoXianChanPin() {
		// Without a network this only shows a toast, and no request is sent. The refresh indicator
		// then keeps running until load-more calls onLoad.
		if (!mTools.isNetworkConnected(mContext)) {
			mTools.toastUtil(mContext, "未发现可用网络");
		} else {
			// A null parameter map sends the request with no parameters. The reply comes back on
			// handler.
			mHttpRequest.getJSONObject(null, "selectBxProducts.do", handler,
					mHttpRequest.obveVio_Url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				mDrawerLayout.closeDrawers();
			} else {
				Intent intent = new Intent(mContext,
						DianJianBangMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
		// Returning false leaves every key, BACK included, unconsumed after it is handled here.
		return false;
	}
}
