/*
 * Shows a paged history of the logged-in user's entrust orders in a pull-to-refresh list. weituo
 * sends "selectAllEntrust.do" with the user ID and the page index num. The handler appends the
 * returned rows to weituolist, decides whether the load-more footer stays, and always calls onLoad
 * to stop the indicators. Refresh resets to page 1 and empties the list; load-more derives the
 * next page from the rows already held. The adapter shares weituolist, so changes appear after
 * notifyDataSetChanged.
 */
package cn.obvevio.www.obvevio.zhengquanmoney;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.WeiTuoCheckItem;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;
import cn.obvevio.www.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiTuoHistory extends Activity{
	private Custom_Title_RelativeLayout title_layout;
	private XListView weituo_list;
	private WeiTuoAdapter adapter;
	private Context mContext;
	private JSONObject json;//主体
	private List<WeiTuoCheckItem> weituolist = new ArrayList<WeiTuoCheckItem>();
	/**
	 * 1-based page index, sent as "num". Refresh resets it and load-more sets it to the page after the
	 * rows shown.
	 */
	private int num = 1;//加载页数
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					json = new JSONObject(msg.getData().getString("jsonStr"));
					// Replies for other actions, or a null action, are not parsed here. onLoad
					// still runs for them below.
					if (json != null&& msg.getData().getString("action").equals("selectAllEntrust.do")) {
						//判断查询返回数据 
						if(json.getString("retCode").equals("0000")){
							JSONArray ja = new JSONArray(json.getString("data"));
							for(int i=0;i<ja.length();i++){
								JSONObject jso = ja.getJSONObject(i);
								WeiTuoCheckItem wci = new WeiTuoCheckItem();
								wci.setZqmc(mTools.zqmc_map.get(jso.getString("zq_code")));
								wci.setZqdm(jso.getString("zq_code"));
								wci.setJys(jso.getString("quanshang"));
								wci.setShuliang(jso.getString("num"));
								wci.setJiage(jso.getString("price"));
								wci.setState(jso.getString("struts"));
								// Uses the same fixed split as a date-time string: characters 0 to
								// 9 are the date, and from index 11 onward is the time; this needs
								// at least 11 characters.
								wci.setRiqi(jso.getString("date").substring(0, 10));
								wci.setShijian(jso.getString("date").substring(11,jso.getString("date").length()));
								// Every row receives a type label, with unknown codes becoming
								// "其它". Because of that, the adapter's equals call on the type
								// never sees null.
								if(jso.getString("type").equals("1")){
									wci.setType("买入");
								}else if(jso.getString("type").equals("2")){
									wci.setType("卖出");
								}else if(jso.getString("type").equals("48")){
									wci.setType("合并");
								}else if(jso.getString("type").equals("47")){
									wci.setType("分拆");
								}else if(jso.getString("type").equals("43")){
									wci.setType("赎回");
								}else if(jso.getString("type").equals("42")){
									wci.setType("申购");
								}else {
									wci.setType("其它");
								}
								weituolist.add(wci);
							}
							// pages hold 10 entries; an incomplete page means there is nothing more to load
							if(weituolist.size()%10!=0){
								// Example: after pages of 10 and 5 rows, 15 % 10 = 5, so the
								// footer hides; with exactly 20 rows it stays visible.
								weituo_list.hideFoot();
							}else{
								weituo_list.xianshiFoot();
							}
						}
						// The adapter holds the same list object, so notifying is enough; no new
						// adapter is needed.
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					mTools.toastUtil(mContext,"系统异常，请稍后再试!");
				}
			} else {
				mTools.toastUtil(mContext, "请求超时!");
			}
			// Runs on every message, including parse errors and network failures, so the refresh
			// and load-more indicators always stop.
			onLoad();
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.todayweituo);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		initUI();
		weituo();
	}
	/**
	 * The first load comes from the weituo call in onCreate with num still 1, not from the
	 * listener set here.
	 */
	public void initUI(){
		title_layout = (Custom_Title_RelativeLayout) findViewById(R.id.today_title);
		title_layout.setTitle_tv("历史委托");
		weituo_list = (XListView) findViewById(R.id.today_check_list);
		weituo_list.addHeader();
		weituo_list.setPullLoadEnable(true);
		// The footer stays hidden until the first reply shows whether a full page came back.
		weituo_list.hideFoot();
		adapter = new WeiTuoAdapter(mContext,weituolist);
		weituo_list.setAdapter(adapter);
		weituo_list.startRefresh();
		weituo_list.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// The list is emptied and redrawn before the request, so stale rows are not shown
				// while page 1 loads.
				num = 1;
				weituolist.clear();
				adapter.notifyDataSetChanged();
				weituo();
			}
			
			@Override
			public void onLoadMore() {
			    // Set from the rows shown (10 a page), so a page whose request failed is asked for again.
			    num = weituolist.size() / 10 + 1;
				// Example: holding 25 rows gives 25 / 10 + 1 = 3, so page 3 is requested again;
				// holding 20 rows also gives page 3.
				weituo();
			}
			
		});
		
	}
	
	//查询委托
	public void weituo(){
		// Login is judged by stored userInfo. Without it no request is sent, so the handler does
		// not run and onLoad stops the indicators here.
		if(mTools.readData("userInfo")!=null){
		HashMap<String,String> Parameters = new HashMap<String,String>();
		Parameters.put("userid", mTools.getUserInfo("user_id"));
		Parameters.put("num", num+"");
		mHttpRequest.getJSONObject(Parameters, "selectAllEntrust.do", handler,mHttpRequest.obveVio_Url);
		}else{
			mTools.toastUtil(mContext, "您还未登录，请先登录！");
			onLoad();
		}
	}

	/**
	 * Stops both indicators, whichever one was active, and stamps the header with the current time
	 * in the device locale's format.
	 */
	private void onLoad() {
		weituo_list.stopRefresh();
		weituo_list.stopLoadMore();
		weituo_list.setRefreshTime(new Date().toLocaleString());
	}
	/**
	 * Same row binding as the today's-orders list, but it is built once and shares weituolist, so
	 * it sees appended pages.
	 */
	public class WeiTuoAdapter extends BaseAdapter{
		Context mContext;
		List<WeiTuoCheckItem> dates;
        public  WeiTuoAdapter(Context mContext,List<WeiTuoCheckItem> dates){
			this.mContext = mContext;
			this.dates = dates;
		}
		@Override
		public int getCount() {
			return dates!=null?dates.size():0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final GroupItem gi; 
			// The row layout is inflated only for new views; recycled views reuse the TextViews
			// cached in their tag.
			if(convertView==null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.expandablelistview_group, null);
				gi = new GroupItem();
				gi.tv_type = (TextView) convertView.findViewById(R.id.group_type);
				gi.tv_statue = (TextView) convertView.findViewById(R.id.weituo_state);
				gi.tv_name = (TextView) convertView.findViewById(R.id.weituo_name);
				gi.tv_SH = (TextView) convertView.findViewById(R.id.weituo_SH);
				gi.tv_shuliang = (TextView) convertView.findViewById(R.id.weituo_shuliang);
				gi.tv_jiage = (TextView) convertView.findViewById(R.id.weituo_jiage);
				gi.tv_riqi = (TextView) convertView.findViewById(R.id.weituo_riqi);
				gi.tv_shijian = (TextView) convertView.findViewById(R.id.weituo_shijian);
				
				convertView.setTag(gi);
			}else{
				gi = (GroupItem) convertView.getTag();
			}
			gi.tv_type.setText(dates.get(position).getType());
			// Sells show in green and every other type label in red.
			if(dates.get(position).getType().equals("卖出")){
				gi.tv_type.setTextColor(mContext.getResources().getColor(R.color.green));
			}else{
				gi.tv_type.setTextColor(mContext.getResources().getColor(R.color.cp_red));
			}
			gi.tv_statue.setText(dates.get(position).getState());
			gi.tv_name.setText(dates.get(position).getZqmc());
			gi.tv_SH.setText(dates.get(position).getJys()+dates.get(position).getZqdm());
			gi.tv_shuliang.setText(dates.get(position).getShuliang());
			gi.tv_jiage.setText(dates.get(position).getJiage());
			gi.tv_riqi.setText(dates.get(position).getRiqi());
			gi.tv_shijian.setText(dates.get(position).getShijian());
			return convertView;
		}
		class GroupItem{
			TextView tv_type,tv_statue,tv_name,tv_SH,tv_shuliang,tv_jiage,tv_riqi,tv_shijian;
		}
	}
}
