/*
 * Shows the coin transaction records of the card in mTools.yinliancard_id as a paged
 * pull-to-refresh list. getDatas posts cardid and num to selectTransactionRecords.do; handler
 * parses each row of a successful reply into a DianJinBiJiLuObject appended to datas, then calls
 * onLoad on every path. JiLu_Adapter reads that same datas list. For each row it picks a label and
 * a signed amount from the type code, then may replace the label and the status from words in the
 * results text.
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
import cn.obvevio.www.util.DianJinBiJiLuObject;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;
import cn.obvevio.www.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DianJinBiJiLu_Activity extends Activity {

	private Context mContext;
	private Custom_Title_RelativeLayout title_layout;
	private XListView jilu_list;
	private JiLu_Adapter adapter;
	/**
	 * Page number sent with each request; starts at 1 and refresh resets it to 1.
	 */
	private int num = 1;
	/**
	 * Shared with JiLu_Adapter, which holds this same list object, so rows added here show after
	 * notifyDataSetChanged.
	 */
	private List<DianJinBiJiLuObject> datas = new ArrayList<DianJinBiJiLuObject>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dianjinbijilu);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		this.initUI();
		this.getDatas();
	}

	public void getDatas() {
		HashMap<String, String> Parameters = new HashMap<String, String>();
		Parameters.put("cardid", mTools.yinliancard_id);
		Parameters.put("num", num + "");
		mHttpRequest.getJSONObject(Parameters, "selectTransactionRecords.do",handler, mHttpRequest.obveVio_Url);
	}

	public void initUI() {
		title_layout = (Custom_Title_RelativeLayout) findViewById(R.id.lishijilutitle);
		title_layout.setTitle_tv("点金币记录");
		jilu_list = (XListView) findViewById(R.id.lishijilu_list);
		jilu_list.addHeader();
		jilu_list.setPullLoadEnable(true);
		jilu_list.hideFoot();
		adapter = new JiLu_Adapter(datas);
		jilu_list.setAdapter(adapter);
		// Shows the refreshing state while the request sent from onCreate is in flight; onLoad
		// ends it.
		jilu_list.startRefresh();
		jilu_list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh starts again from page 1 and clears the old rows before asking, so the
				// reply does not append to them.
				num = 1;
				datas.clear();
				adapter.notifyDataSetChanged();
				getDatas();
			}

			@Override
			public void onLoadMore() {
				// The page after the rows already loaded (10 a page, so a page whose request failed is
				// asked for again); its rows are appended after them.
				num = datas.size() / 10 + 1;
				getDatas();
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			// what 1 is taken as a reply with a body; any other value is reported as a timeout.
			if (msg.what == 1) {
				try {
					JSONObject json = new JSONObject(msg.getData().getString("jsonStr"));
					// Only a selectTransactionRecords.do reply with retCode 0000 changes the list;
					// other replies go straight to onLoad.
					if (json != null&& msg.getData().getString("action").equals("selectTransactionRecords.do")) {
						if (json.getString("retCode").equals("0000")) {
							JSONArray jso=new JSONArray(json.getString("data"));
							for(int i=0;i<jso.length();i++){
								JSONObject ob=jso.getJSONObject(i);
								DianJinBiJiLuObject djb=new DianJinBiJiLuObject();
								// The type code stored here is what getView turns into a label and
								// a "+" or "-" sign.
								djb.setShouyi(ob.getString("type"));
								djb.setJiaoyi_time(ob.getString("date"));
								djb.setJiaoyi_money(ob.getString("money"));
								djb.setJiaoyi_type(ob.getString("money"));
								// The results text becomes the status column and can override the
								// label in getView.
								djb.setJiaoyi_static(ob.getString("results"));
								djb.setDjb_yue(mTools.isKong(ob.getString("balance")));
								datas.add(djb);
							}
							// pages hold 10 rows; a partial page means nothing more to load
							if(datas.size()%10!=0){
								jilu_list.hideFoot();
							}else{
								// An empty list also takes this branch, since 0 % 10 is 0.
								jilu_list.xianshiFoot();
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
			// Called on every path, so the list's refresh and load-more states always stop.
			onLoad();
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Ends both pull states and stamps the header with the local time of this reply.
	 */
	private void onLoad() {
		jilu_list.stopRefresh();
		jilu_list.stopLoadMore();
		jilu_list.setRefreshTime(new Date().toLocaleString());
	}
	
	/**
	 * Row adapter over the list passed in. The activity passes its own datas, so every add and
	 * clear there is seen here after notifyDataSetChanged.
	 */
	class JiLu_Adapter extends BaseAdapter {

		List<DianJinBiJiLuObject> datas;

		public JiLu_Adapter(List<DianJinBiJiLuObject> datas) {
			this.datas = datas;
		}

		@Override
		public int getCount() {
			// A null list shows as empty rather than failing.
			return datas!=null?datas.size():0;
		}

		@Override
		public Object getItem(int position) {
			return datas!=null?datas.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is made on every call, but when convertView is reused it is replaced by
			// the holder stored in the view's tag.
			JiLu jilu = new JiLu();
			if (convertView == null) {
				// Inflated with no parent, so layout params on the item layout's root are not
				// applied.
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.dianjinbi_item, null);
				jilu.tv_shouyi_type = (TextView) convertView
						.findViewById(R.id.dianjinbi_item_tv1);
				jilu.tv_jiaoyi_time = (TextView) convertView
						.findViewById(R.id.dianjinbi_item_tv2);
				jilu.tv_jiaoyi_money = (TextView) convertView
						.findViewById(R.id.dianjinbi_item_tv3);
				jilu.tv_djbyue = (TextView) convertView
						.findViewById(R.id.dianjinbi_item_tv4);
				jilu.tv_jiaoyi_static = (TextView) convertView
						.findViewById(R.id.dianjinbi_item_tv5);
				// Storing the holder as the view's tag lets recycled views skip the findViewById
				// lookups.
				convertView.setTag(jilu);
			} else {
				jilu = (JiLu) convertView.getTag();
			}
			// Credit codes 11, 13, 17 and 25 show the amount with "+". Debit codes 15, 22, 23, 24
			// and 27 show it with "-". Any other code shows no label and the amount unsigned.
			if (datas.get(position).getShouyi().equals("11")) {// 充值
				jilu.tv_shouyi_type.setText("充值");
				jilu.tv_jiaoyi_money.setText("+"
						+ datas.get(position).getJiaoyi_money());
			} else if (datas.get(position).getShouyi().equals("13")) {// 实盘结算盈利
				jilu.tv_shouyi_type.setText("实盘结算盈利");
				jilu.tv_jiaoyi_money.setText("+"
						+ datas.get(position).getJiaoyi_money());
			} else if (datas.get(position).getShouyi().equals("15")) { // 申请实盘冻结
				jilu.tv_shouyi_type.setText("申请实盘冻结");
				jilu.tv_jiaoyi_money.setText("-"
						+ datas.get(position).getJiaoyi_money());
			} else if (datas.get(position).getShouyi().equals("17")) { // 转入
				jilu.tv_shouyi_type.setText("转入");
				jilu.tv_jiaoyi_money.setText("+"
						+ datas.get(position).getJiaoyi_money());
			} else if (datas.get(position).getShouyi().equals("22")) { // 取现
				jilu.tv_shouyi_type.setText("取现");
				jilu.tv_jiaoyi_money.setText("-"
						+ datas.get(position).getJiaoyi_money());
			} else if (datas.get(position).getShouyi().equals("23")) { // 实盘结算亏损
				jilu.tv_shouyi_type.setText("实盘结算亏损");
				jilu.tv_jiaoyi_money.setText("-"
						+ datas.get(position).getJiaoyi_money());
			} else if (datas.get(position).getShouyi().equals("24")) { // 手续费
				jilu.tv_shouyi_type.setText("手续费");
				jilu.tv_jiaoyi_money.setText("-"
						+ datas.get(position).getJiaoyi_money());
			} else if (datas.get(position).getShouyi().equals("25")) { // 实盘结算解冻
				jilu.tv_shouyi_type.setText("实盘结算解冻");
				jilu.tv_jiaoyi_money.setText("+"
						+ datas.get(position).getJiaoyi_money());
			} else if(datas.get(position).getShouyi().equals("27")){//转出
				jilu.tv_shouyi_type.setText("转出");
				jilu.tv_jiaoyi_money.setText("-"
						+ datas.get(position).getJiaoyi_money());
			} else {
				jilu.tv_shouyi_type.setText("");
				jilu.tv_jiaoyi_money.setText(datas.get(position).getJiaoyi_money());
			}
			// Time and balance are shown as stored, with no formatting.
			jilu.tv_jiaoyi_time.setText(datas.get(position).getJiaoyi_time());
			jilu.tv_djbyue.setText(datas.get(position).getDjb_yue());
			// This pass runs after the code-based label, so a match in the results text replaces
			// that label. The first matching word wins in the order written. Example: code 15 with
			// results containing 补仓 shows the label 补仓 and the status 冻结成功, and the amount keeps
			// its "-" sign.
			if (datas.get(position).getJiaoyi_static().contains("补仓") ) { //补仓
				jilu.tv_shouyi_type.setText("补仓");
				jilu.tv_jiaoyi_static.setText("冻结成功");
			} else if (datas.get(position).getJiaoyi_static().contains("MayB")) { //MayB兑换转入
				jilu.tv_shouyi_type.setText("MayB兑换转入");
				jilu.tv_jiaoyi_static.setText("兑换成功");
			} else if (datas.get(position).getJiaoyi_static().contains("保险")) { //购买保险
				// For insurance and wealth-product rows the whole results text becomes the label.
				jilu.tv_shouyi_type.setText(datas.get(position).getJiaoyi_static());
				jilu.tv_jiaoyi_static.setText("支付成功");
			} else if (datas.get(position).getJiaoyi_static().contains("理财收入")) { //理财到期返回
				jilu.tv_shouyi_type.setText(datas.get(position).getJiaoyi_static());
				jilu.tv_jiaoyi_static.setText("到期收入");
			} else if (datas.get(position).getJiaoyi_static().contains("购买理财")) { //购买理财
				jilu.tv_shouyi_type.setText(datas.get(position).getJiaoyi_static());
				jilu.tv_jiaoyi_static.setText("支付成功");
			}else {
				jilu.tv_jiaoyi_static.setText(datas.get(position).getJiaoyi_static());
			}
			return convertView;
		}
		/**
		 * Holds one item's five text views so they are looked up only when the view is first
		 * inflated.
		 */
		class JiLu{
			TextView tv_shouyi_type,tv_jiaoyi_time,tv_jiaoyi_money,tv_djbyue,tv_jiaoyi_static;
		}
	}
}
