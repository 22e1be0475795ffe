/*
 * Shows the signed-in user's settled accounts as a paged, pull-to-refresh list and opens a detail
 * screen for a tapped row. onCreate builds the list and asks for page 1; refresh and load-more set
 * num and call getDatas again, which posts userid, isY and num to selectClientFunds.do with
 * handler as the callback. The handler appends each returned row to datas, which the adapter
 * shares, and decides whether the load-more footer stays visible. Both the handler and the no-user
 * path end in onLoad, which stops both list indicators.
 */
package cn.obvevio.www.obvevio.zhengquanmoney;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.adapter.HistoryShiPanAdapter;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.HistoryShiPanItem;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;
import cn.obvevio.www.widget.XListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实盘历史记录活动
 */
public class ShiPanHistoryActivity extends Activity {

	private Context mContext; //上下文对象
	private Custom_Title_RelativeLayout title_layout; 
	private XListView list; 
	private HistoryShiPanAdapter adapter; 
	/**
	 * Page number sent as "num". It starts at 1, refresh sets it back to 1 and load-more asks for the
	 * page after the rows shown.
	 */
	private int num = 1; 
	/**
	 * Count of rows held before the latest page was appended; the handler uses it to number new
	 * rows after the old ones.
	 */
	private int index = 0;
	/**
	 * Last parsed response; only the handler reads or writes it.
	 */
	private JSONObject json; 
	/**
	 * Backing list handed to the adapter in initUI, so rows added here show after
	 * notifyDataSetChanged.
	 */
	private List<HistoryShiPanItem> datas = new ArrayList<HistoryShiPanItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipanhistory);
		mContext = this;

		MyApplication.getInstance().addActivity(this);
		initUI();
		getDatas();
	}

	/**
	 * 初始化控件
	 */
	public void initUI() {
		title_layout = (Custom_Title_RelativeLayout) findViewById(R.id.shipanhistory_title);
		title_layout.setTitle_tv("实盘历史记录");

		list = (XListView) findViewById(R.id.shipanhistory_list);
		list.addHeader();
		list.setPullLoadEnable(true);
		// The footer stays hidden until a response fills a whole page.
		list.hideFoot();

		adapter = new HistoryShiPanAdapter(mContext, datas);
		list.setAdapter(adapter);
		list.startRefresh();
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Page and rows are reset before the request so the reply replaces the list
				// instead of adding to it.
				num = 1;
				datas.clear();
				adapter.notifyDataSetChanged();
				getDatas();
			}

			@Override
			public void onLoadMore() {
				// Pages hold 10 rows, so a page whose request failed is asked for again.
				num = datas.size() / 10 + 1;
				getDatas();
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(mContext,ShiPanMingXiActivity.class);
				intent.putExtra("mid", ((HistoryShiPanItem)parent.getItemAtPosition(position)).getShipannum());
				// With CLEAR_TOP, if a detail screen is already in the task, the activities above
				// it are closed instead of stacking another one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

	/**
	 * 联网获取历史记录
	 */
	public void getDatas() {
		// Without stored userInfo no request is sent, so the handler does not run and onLoad stops
		// the indicators here.
		if (mTools.readData("userInfo") != null) {
			HashMap<String, String> Parameters = new HashMap<String, String>();// 将参数装入键值对
			Parameters.put("userid", mTools.getUserInfo("user_id"));
			Parameters.put("isY", "Y");
			Parameters.put("num", num+"");
			mHttpRequest.getJSONObject(Parameters, "selectClientFunds.do", handler,mHttpRequest.obveVio_Url);
		} else {
			onLoad();
		}

	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A what of 1 marks a delivered response; any other value is treated as a network
			// failure.
			if (msg.what == 1) {
				try {
					json = new JSONObject(msg.getData().getString("jsonStr"));
					if (json != null) {
						if (msg.getData().getString("action").equals("selectClientFunds.do")) {
							if (json.getString("retMsg").equals("操作成功")) {
								JSONArray js = new JSONArray(json.getString("data"));
								// Example: with 10 rows shown and 3 new ones, index is 10 and the
								// new rows are numbered 11, 12 and 13.
								index = datas.size();
								for (int i = 0; i < js.length(); i++) {
									JSONObject jj = js.getJSONObject(i);
 									HistoryShiPanItem spi = new HistoryShiPanItem();
									spi.setXuhao(i+1+index+"");
									spi.setShipannum(jj.getString("mid"));
									spi.setShipanedu(jj.getString("amount"));
									// Only the first 10 characters of the date are kept, so the
									// value must be at least that long.
									spi.setJiesuanriqi(jj.getString("settlement_date").substring(0, 10));
									Double ykl = Double.valueOf(mTools.isKong(jj.getString("settlementyklv")));
									DecimalFormat df = new DecimalFormat("0.00");
									// The rate is a fraction: 0.1234 becomes 12.34%.
									spi.setShipanykl(df.format(ykl*100)+"%");
									datas.add(spi);
								}
								// A short page marks the end: 25 rows hides the footer while 20
								// keeps it, and 0 rows also gives a remainder of 0 and shows it.
								if (datas.size()%10 != 0) 
									list.hideFoot();
								else
									list.xianshiFoot();
								
	 							adapter.notifyDataSetChanged();
							}

						}
					}
				} catch (JSONException e) {
					mTools.toastUtil(mContext, "系统异常，请稍后再试!");
				} 

			} else {
				mTools.toastUtil(mContext, "网络错误!");
			}
			// Runs after success, server refusal, bad JSON and network errors alike, so the
			// indicators stop in each of these cases.
			onLoad();
			super.handleMessage(msg);
		}
	};

 	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		list.setRefreshTime(new Date().toLocaleString());
	}

}
