/*
 * Lists the fund movements of one account, whose id arrives as the "shipanbianhao" extra. onCreate
 * reads the id, looks up the views and calls getData, which posts it as mid to
 * selectClientFundsMoney.do with handler as the callback. On success the handler turns each array
 * entry into a ShiPanZiJinObject, appends it to datas and sets a new ShiPanAdapter over that list.
 * A reply with any other retMsg shows the no-data text instead. The adapter turns each row's type
 * code into a label and a signed amount and, for trades, puts the security name in front of the
 * remark.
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
import cn.obvevio.www.util.BaseDialog;
import cn.obvevio.www.util.ShiPanZiJinObject;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;
import cn.obvevio.www.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiPanZiJinCheckActivity extends Activity {

	private Context mContext; //上下文对象
	private Custom_Title_RelativeLayout title_layout;  
	private XListView listview; 
	/**
	 * Made visible only when the server answers without success.
	 */
	private TextView noData_tv;
	private BaseDialog dialog; 
	/**
	 * Last parsed response, kept by the handler.
	 */
	private JSONObject json; 
	/**
	 * Account id from the intent, sent to the server as mid.
	 */
	private String shipanbianhao = "";
	/**
	 * Rows appended by the handler; the adapter is given this same list.
	 */
	private List<ShiPanZiJinObject> datas = new ArrayList<ShiPanZiJinObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipanzijincheck);

		MyApplication.getInstance().addActivity(this);
		mContext = this;

		// Read before getData, which sends it.
		shipanbianhao = getIntent().getStringExtra("shipanbianhao");
		initUI();
		getData();
	}

	/**
	 * 联网获取资金记录
	 */
	public void getData() {
		if (dialog == null) {
			dialog = new BaseDialog(mContext, R.style.THeme_Dialog_NoFrame);
		}
		HashMap<String, String> Parameters = new HashMap<String, String>();// 将参数装入键值对
		Parameters.put("mid", shipanbianhao);
		mHttpRequest.getJSONObject(Parameters, "selectClientFundsMoney.do", handler,mHttpRequest.obveVio_Url);
	}

	/**
	 * 初始化控件
	 */
	public void initUI() {
		title_layout = (Custom_Title_RelativeLayout) findViewById(R.id.shipanzijin_title);
		title_layout.setTitle_tv("实盘资金记录");
		listview = (XListView) findViewById(R.id.shipanzijin_list);
		noData_tv = (TextView) findViewById(R.id.nodata);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A what of 1 is a delivered response; other values show the timeout toast.
			if (msg.what == 1) {
				try {
					json = new JSONObject(msg.getData().getString("jsonStr"));
					if (json != null) {
						if (msg.getData().getString("action").equals("selectClientFundsMoney.do")) {
							if (json.getString("retMsg").equals("操作成功")) {
								JSONArray jsa = new JSONArray(json.getString("data"));
								for (int i = 0; i < jsa.length(); i++) {
									JSONObject object = jsa.getJSONObject(i);
 									ShiPanZiJinObject spzj = new ShiPanZiJinObject();
									spzj.setShipanbianhao(object.getString("mid"));
									spzj.setShipanriqi(object.getString("ddate"));
									spzj.setShipantime(object.getString("dtime"));
									spzj.setShipantype(object.getString("trade_type"));
									spzj.setShipanmoney(object.getString("trade_money"));
									spzj.setShipanyue(object.getString("client_yue"));
									spzj.setShipanbeizhu(object.getString("remark"));
									datas.add(spzj);
								}
								// A new adapter is set after each successful reply, so the list
								// shows every row appended so far.
								listview.setAdapter(new ShiPanAdapter(mContext, datas));
							} else {
								noData_tv.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (JSONException e) {
					mTools.toastUtil(mContext, "系统异常，请稍后再试");
				}

			} else {
				mTools.toastUtil(mContext, "请求超时");
			}

			// The dialog is cancelled and cleared after each caught outcome, so a later request
			// makes a new one.
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Adapter over fund records that reuses row views through the ShiPanZiJin holder stored as
	 * each view's tag.
	 */
	public class ShiPanAdapter extends BaseAdapter {

		private Context context; 
		private List<ShiPanZiJinObject> shipandatas; 

		public ShiPanAdapter(Context context, List<ShiPanZiJinObject> datas) {
			this.context = context;
			this.shipandatas = datas;
		}

 		@Override
		public int getCount() {
			// A null list counts as empty.
			return shipandatas != null ? shipandatas.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return shipandatas != null ? shipandatas.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A fresh holder is made on each call but is only kept when a new row view is
			// inflated; otherwise the one stored in the tag replaces it.
			ShiPanZiJin spzj = new ShiPanZiJin();
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.to_shipanzijincheck, null);
				spzj.riqi_tv = (TextView) view.findViewById(R.id.shipanzijin_riqi);
 				spzj.time_tv = (TextView) view.findViewById(R.id.shipanzijin_time);
 				spzj.type_tv = (TextView) view.findViewById(R.id.shipanzijin_type);
 				spzj.money_tv = (TextView) view.findViewById(R.id.shipanzijin_money);
 				spzj.yue_tv = (TextView) view.findViewById(R.id.shipanzijin_yue);
 				spzj.beizhu_tv = (TextView) view.findViewById(R.id.shipanzijin_beizhu);
				view.setTag(spzj);
			} else {
				spzj = (ShiPanZiJin) view.getTag();
			}
	 
			spzj.riqi_tv.setText(shipandatas.get(position).getShipanriqi());
  			// Only the first five characters of the time are shown, so the value must be at least
  			// that long.
  			spzj.time_tv.setText(shipandatas.get(position).getShipantime().substring(0, 5));
 			String type =  shipandatas.get(position).getShipantype();
 			String type_value = "";
 			String money = shipandatas.get(position).getShipanmoney();
 			String beizhu_data = shipandatas.get(position).getShipanbeizhu();
 			// Codes 1, 4, 6 and 8 get a minus sign, and 2, 3, 5 and 7 get a plus sign, so type 6
 			// with money 30 shows as -30. An unknown code leaves the label empty and the amount
 			// unsigned.
 			if (type.equals("1")) {
 				type_value = "买入股票";
 				money = "-"+money;
 				// For buys and sells the remark starts with a 6-character code, which is replaced
 				// by its name from mTools.zqmc_map when the map holds it. The remark must be at least 6
 				// characters long.
 				String daima = beizhu_data.substring(0, 6);
 				String zq_name = mTools.zqmc_map.get(daima);
 				beizhu_data = (zq_name != null ? zq_name : daima)+beizhu_data.substring(6);
			}else if (type.equals("2")) {
 				type_value = "卖出股票";
 				money = "+"+money;
 				// Same remark rewrite as for buys.
 				String daima = beizhu_data.substring(0, 6);
 				String zq_name = mTools.zqmc_map.get(daima);
 				beizhu_data = (zq_name != null ? zq_name : daima)+beizhu_data.substring(6);
			}else if (type.equals("3")) {
 				type_value = "资金到位";
 				money = "+"+money;
 			}else if (type.equals("4")) {
 				type_value = "实盘延期";
 				money = "-"+money;
 			}else if (type.equals("5")) {
 				type_value = "实盘结算";
 				money = "+"+money;
 			}else if (type.equals("6")) {
 				type_value = "管理费";
 				money = "-"+money;
 			}else if (type.equals("7")) {
 				type_value = "实盘收入";
 				money = "+"+money;
 			}else if (type.equals("8")) {
 				type_value = "实盘支出";
 				money = "-"+money;
 			}
 			
  			spzj.type_tv.setText(type_value);
 			spzj.money_tv.setText(money);
  			spzj.yue_tv.setText(shipandatas.get(position).getShipanyue());
 			spzj.beizhu_tv.setText(beizhu_data);
 			
			return view;
		}

		/**
		 * View holder cached in each row's tag, so getView looks up the text views only once per
		 * inflated row.
		 */
		class ShiPanZiJin {
 			TextView riqi_tv, time_tv, type_tv, money_tv, yue_tv, beizhu_tv, biaohao_tv;
		}
	}
}
