/*
 * Shows the current day's entrust orders for the account ID passed in the launching Intent under
 * "shipanbianhao". onCreate binds the title and list, then getWeiTuoData posts
 * "selectEntrustToday.do" with the ID as "mid". The reply comes back to the handler, which
 * rebuilds weituolist from the JSON. It then attaches a new WeiTuoAdapter that draws each
 * WeiTuoCheckItem into a cached row view.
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
import android.widget.ListView;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.WeiTuoCheckItem;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayWeiTuoActivity extends Activity {
	private Custom_Title_RelativeLayout title_layout;
	private ListView weituo_list;
	private JSONObject json;//主体
	private String shipanbianhao = "";
	private Context mContext;
	/**
	 * Rows shown in the list; the handler clears and refills it on each reply to this activity's
	 * request.
	 */
	private List<WeiTuoCheckItem> weituolist = new ArrayList<WeiTuoCheckItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.todayweituo);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		// Null if the Intent has no such extra; the value is sent unchanged as the "mid"
		// parameter.
		shipanbianhao = getIntent().getStringExtra("shipanbianhao");
		initUI();
		getWeiTuoData();
	}
	public void initUI(){
		title_layout = (Custom_Title_RelativeLayout) findViewById(R.id.today_title);
		title_layout.setTitle_tv("今日委托");
		weituo_list = (ListView) findViewById(R.id.today_check_list);
	}
	/**
	 * Replies arrive asynchronously on the handler below, which matches them by the action name
	 * passed here.
	 */
	public void getWeiTuoData(){
		HashMap<String, String> Parameters = new HashMap<>();
		Parameters.put("mid", shipanbianhao);
		mHttpRequest.getJSONObject(Parameters, "selectEntrustToday.do", handler,mHttpRequest.obveVio_Url);
	}
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					json = new JSONObject(msg.getData().getString("jsonStr"));
					if (json != null&& msg.getData().getString("action").equals("selectEntrustToday.do")) {
						//判断查询返回数据 
						weituolist.clear();
						// Success is judged by the reply message text, not a code; on any other
						// text the list stays empty after the clear above and a toast is shown.
						if(json.getString("retMsg").equals("操作成功")){
							JSONArray ja = new JSONArray(json.getString("data"));
							for(int i=0;i<ja.length();i++){
								JSONObject jso = ja.getJSONObject(i);
								WeiTuoCheckItem wci = new WeiTuoCheckItem();
								wci.setWth(jso.getString("entrustid"));
								// The display name is looked up from the code in a shared table; a
								// code missing from it leaves the name null.
								wci.setZqmc(mTools.zqmc_map.get(jso.getString("zqcode")));
								wci.setZqdm(jso.getString("zqcode"));
								wci.setJys(jso.getString("quanshang"));
								wci.setShuliang(jso.getString("num"));
								wci.setJiage(jso.getString("price"));
								wci.setState(jso.getString("struts"));
								// Splits "date" at fixed positions: the first 10 characters are
								// the date and everything from index 11 on is the time, so the
								// character at index 10 is dropped. The value needs at least 11
								// characters.
								wci.setRiqi(jso.getString("date").substring(0, 10));
								wci.setShijian(jso.getString("date").substring(11,jso.getString("date").length()));
								// Only types "1" and "2" are mapped; any other type leaves the
								// item's type unset, which the adapter then colours like a buy.
								if(jso.getString("type").equals("1")){
									wci.setType("买入");
								}else if(jso.getString("type").equals("2")){
									wci.setType("卖出");
								}									
								weituolist.add(wci);
							}
						}else{
							mTools.toastUtil(mContext, "您还未有委托数据!");
						}
						// A fresh adapter is set after every matching reply, including an
						// unsuccessful one, so the list always mirrors weituolist.
						weituo_list.setAdapter(new WeiTuoAdapter(mContext, weituolist));
					}
				} catch (JSONException e) {
					mTools.toastUtil(mContext,"持仓解析数据错误!");
				}
			} else {
				mTools.toastUtil(mContext, "持仓网络错误!");
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Reads rows straight from the list it was given, by position in getView; getItem and
	 * getItemId are not used to supply data.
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
			// A null list counts as empty, so the ListView asks for no rows.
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
			// The constant is the receiver, so a null type does not throw; sells are green and
			// everything else, null included, is red.
			if("卖出".equals(dates.get(position).getType())){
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
