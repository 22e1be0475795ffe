/*
 * Shows the user's deal history as a paged pull-to-refresh list. onCreate builds the list and
 * sends the first request; refresh and load-more set num and call chengjiao, which posts userid
 * and num to selectAllDeal.do with handler as the callback. The handler turns each returned row
 * into a SuccessItem appended to successlist, the list the adapter shares, and ends every reply,
 * good or bad, with onLoad so the list's pull states are reset.
 */
package cn.obvevio.www.obvevio.zhengquanmoney;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.adapter.SuccessAdapter;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.SuccessItem;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;
import cn.obvevio.www.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChengJiaoHistoryActivity extends Activity {

	private Custom_Title_RelativeLayout title_layout;
	private XListView chengjiao_list;
	private SuccessAdapter adapter;
	private Context mContext;
	private JSONObject json;
	/**
	 * Page number sent with each request; 1 is the first page, and refresh resets it to 1.
	 */
	private int num = 1;
	/**
	 * Rows on screen; this same list object is handed to SuccessAdapter, so adds and clears appear
	 * once notifyDataSetChanged is called.
	 */
	private List<SuccessItem> successlist = new ArrayList<SuccessItem>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chicang_chengjiao_check);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		this.initUI();
		this.chengjiao();
	}

	public void initUI() {
		title_layout = (Custom_Title_RelativeLayout) findViewById(R.id.today_chengjiao_title);
		title_layout.setTitle_tv("历史成交");
		chengjiao_list = (XListView) findViewById(R.id.chengjiao_list);
		chengjiao_list.addHeader();
		chengjiao_list.setPullLoadEnable(true);
		chengjiao_list.hideFoot();
		adapter = new SuccessAdapter(mContext, successlist);
		chengjiao_list.setAdapter(adapter);
		// Puts the list in its refreshing state while the request sent from onCreate is in flight;
		// onLoad ends it.
		chengjiao_list.startRefresh();
		chengjiao_list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh starts over from page 1 and empties the list first, so the reply
				// replaces the old rows instead of adding to them.
				num = 1;
				successlist.clear();
				adapter.notifyDataSetChanged();
				chengjiao();
			}

			@Override
			public void onLoadMore() {
				// Moves to the page after the rows already shown (10 a page, so a page whose request
				// failed is asked for again); its rows are appended after them.
				num = successlist.size() / 10 + 1;
				chengjiao();
			}
		});
	}

	public void chengjiao() {
		HashMap<String, String> Parameters = new HashMap<String, String>();
		Parameters.put("userid",mTools.getUserInfo("user_id"));
		Parameters.put("num", num + "");
		mHttpRequest.getJSONObject(Parameters, "selectAllDeal.do", handler,mHttpRequest.obveVio_Url);
	}
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 is taken as a reply with a body; any other value is reported as a timeout.
			if (msg.what == 1) {
				try {
					json = new JSONObject(msg.getData().getString("jsonStr"));
					// Only replies for selectAllDeal.do with retCode 0000 change the list;
					// anything else falls through to onLoad.
					if (json != null && msg.getData().getString("action").equals("selectAllDeal.do")) {
						if (json.getString("retCode").equals("0000")) {
							JSONArray ja=new JSONArray(json.getString("data"));
							for(int i=0;i<ja.length();i++){
								JSONObject jo=ja.getJSONObject(i);
								SuccessItem si=new SuccessItem();
								// The display name is looked up in mTools.zqmc_map by the row's
								// zq_code.
								si.setZqmc(mTools.zqmc_map.get(jo.getString("zq_code")));
								si.setType(jo.getString("type"));
								si.setZqdm(jo.getString("zq_code"));
								si.setNum(jo.getString("deal_num"));
								si.setJiage(jo.getString("deal_price"));
								// A deal_date longer than 8 characters, such as a 19-character
								// "yyyy-MM-dd HH:mm:ss" value, gives its first 10 characters as
								// the date and everything from index 11 on as the time; a shorter
								// value is kept whole as the time and dated today.
								if(jo.getString("deal_date").length()>8){
									si.setRiqi(jo.getString("deal_date").substring(0,10));
									si.setShijian(jo.getString("deal_date").substring(11, jo.getString("deal_date").length()));
								}else{
									si.setRiqi(mTools.currentDate("yyyy-MM-dd"));
									si.setShijian(jo.getString("deal_date"));
								}
								successlist.add(si);
							}
							// pages hold 10 rows; a partial page means nothing more to load
							if(successlist.size()%10!=0){
								chengjiao_list.hideFoot();
							}else{
								// An empty list also lands here, since 0 % 10 is 0.
								chengjiao_list.xianshiFoot();
							}
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					mTools.toastUtil(mContext,"系统异常，请稍后再试!");
				}
			} else {
				mTools.toastUtil(mContext,"请求超时!");
			}
			// Runs after every reply, so the refresh and load-more states stop even on errors and
			// timeouts.
			onLoad();
			super.handleMessage(msg);
		}
	};

	/**
	 * Ends both pull states and stamps the header with the local time of this reply.
	 */
	private void onLoad() {
		chengjiao_list.stopRefresh();
		chengjiao_list.stopLoadMore();
		chengjiao_list.setRefreshTime(new Date().toLocaleString());
	}
}
