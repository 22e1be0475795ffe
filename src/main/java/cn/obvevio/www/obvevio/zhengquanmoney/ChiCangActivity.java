/*
 * Shows one trading account across three swipe pages (positions, query links, and today's orders
 * with cancellation), all fed by server actions sent through mHttpRequest.getJSONObject. Every
 * response comes back to the single handler, which dispatches on the "action" string and updates
 * the shared lists, totals and text views. The first position response triggers a price request,
 * and each price response re-posts run2, so positions are polled every 5 seconds while the
 * positions page is active. Order responses re-post run every 3 seconds while the orders page is
 * active. onPause removes both loops and sets refre, and onResume restarts the loop for the
 * current page.
 */
package cn.obvevio.www.obvevio.zhengquanmoney;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.adapter.ChiCangChiCangAdapter;
import cn.obvevio.www.adapter.ExpandableListView_Adapter;
import cn.obvevio.www.adapter.ViewPagerAdapter;
import cn.obvevio.www.obvevio.DianJianBangMainActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.BaseDialog;
import cn.obvevio.www.util.ChiCangChiCangItem;
import cn.obvevio.www.util.ShiPanItem;
import cn.obvevio.www.util.WeiTuoCheckItem;
import cn.obvevio.www.widget.Custom_ViewPager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChiCangActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	private String shipanedu, shipanbianhao, jiesuanriqi, zongzichan,
			can_use, to_bucang;
	private TextView shipanbianhao_tv, jiesuan_tv, keyongyue_tv, zongzichan_tv,
			shouyilv_tv, zijinyue_tv, gupiaojingzhi_tv, mairu_but, chicang_but,
			chaxun_but, chedan_but;
	private View chicang_iv, chaxun_iv, chedan_iv;
	/**
	 * totle_money is rebuilt on each price response as stock value plus keyongyue. keyongyue holds
	 * the last balance received and stays 0.0 until the first balance response arrives.
	 */
	private Double totle_money = 0.0, keyongyue = 0.0, chicangzongyingkui = 0.0;
	private JSONObject json;
	private BaseDialog dialog;
	private Custom_ViewPager viewpage;
	private ListView chicang_list;
	private ExpandableListView chedan_list;
	private View view1, view2, view3;
	private LayoutInflater inflater;
	private boolean chedan_ref = false;
	private List<View> views = new ArrayList<View>();
	private List<WeiTuoCheckItem> weituolist = new ArrayList<WeiTuoCheckItem>();
	private List<ChiCangChiCangItem> chicang_datas = new ArrayList<ChiCangChiCangItem>();
	private ChiCangChiCangAdapter cccca;
	private ExpandableListView_Adapter chedan_adapter;
	/**
	 * count is raised by each position, price and balance response, and the loading dialog is
	 * cancelled when it equals exactly 2. index is the visible page: 0 positions, 1 queries, 2
	 * orders. priceFetched limits position responses to triggering one price request per visit to
	 * the positions page.
	 */
	private int count = 0, index = 0, priceFetched = 0;
	private TextView chedan_no_data, chicang_no_data;
	/**
	 * Comma-joined codes of the held stocks, sent as the zqdm parameter of the price request.
	 */
	private String chicang_daima = "";
	private DecimalFormat formatter = new DecimalFormat("0.00");
	/**
	 * Maps each held stock code to its whole position row as JSON text, so the price branch can
	 * read the held "total" for a quoted code.
	 */
	private Map<String, String> have_chicang = new HashMap<String, String>();
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what == 1 means the request returned a body in the "jsonStr" bundle entry. Any other
			// value is treated as a timeout.
			if (msg.what == 1) {
				try {
					json = new JSONObject(msg.getData().getString("jsonStr"));
					if (json != null) {
						String action = msg.getData().getString("action");
						if (action.equals("selectEntrustToday.do")) {
							weituolist.clear();
							// A failed order query leaves weituolist empty and shows the no-data
							// view, and it does not re-post run, so order polling stops.
							if (json.getString("retMsg").equals("操作成功")) {
								JSONArray ja = new JSONArray(json
										.getString("data"));
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jso = ja.getJSONObject(i);
									WeiTuoCheckItem wci = new WeiTuoCheckItem();
									wci.setId(jso.getString("id"));
									wci.setWth(jso.getString("entrustid"));
									wci.setZqmc(mTools.zqmc_map.get(jso
											.getString("zqcode")));
									wci.setZqdm(jso.getString("zqcode"));
									wci.setJys(jso.getString("quanshang"));
									wci.setShuliang(jso.getString("num"));
									wci.setJiage(jso.getString("price"));
									wci.setState(jso.getString("struts"));
									// The first ten characters of "date" become the date, and the
									// text from index 11 to the end becomes the time, skipping the
									// separator at index 10.
									wci.setRiqi(jso.getString("date").substring(
											0, 10));
									wci.setShijian(jso.getString("date")
											.substring(11,
													jso.getString("date")
															.length()));
									if (jso.getString("type").equals("1")) {
										wci.setType("买入");

									} else if (jso.getString("type")
											.equals("2")) {
										wci.setType("卖出");
									} else if (jso.getString("type").equals(
											"48")) {
										wci.setType("合并");
									} else if (jso.getString("type").equals(
											"47")) {
										wci.setType("分拆");
									} else if (jso.getString("type").equals(
											"43")) {
										wci.setType("赎回");
									} else if (jso.getString("type").equals(
											"42")) {
										wci.setType("申购");
									} else {
										wci.setType("其它");
									}
									weituolist.add(wci);
								}

								for (int i = 0; i < ja.length(); i++) {
									JSONObject jso = ja.getJSONObject(i);
									// The non-short-circuit | evaluates all four comparisons. If
									// every order has one of these final states, both flags end
									// false. The first order in any other state sets them true and
									// stops the scan. An empty array leaves both flags as they
									// were.
									if (jso.getString("struts").equals("发送失败")
											| jso.getString("struts").equals(
													"委托失败")
											| jso.getString("struts").equals(
													"委托成交")
											| jso.getString("struts").equals(
													"已撤单")) {
										chedan_ref = false;
										mTools.isRefCC = false;
									} else {
										chedan_ref = true;
										mTools.isRefCC = true;
										break;
									}
								}
								// run is re-posted after every successful order response while the
								// cancellation tab shows and the screen is not paused, leaving one
								// pending run. This keeps a 3-second cycle going until a tab switch
								// or onPause removes it.
								handler.removeCallbacks(run);
								if (index == 2 && !refre) handler.postDelayed(run, 3000);
								chedan_no_data.setVisibility(View.GONE);
							} else {
								chedan_no_data.setVisibility(View.VISIBLE);
							}
							chedan_adapter.notifyDataSetChanged();
						} else if (action
								.equals("securitiesCommissionCancellation.do")) {
							// A successful cancellation shortens the next order poll to 1 second,
							// so the list shows the change sooner. The server's data text is
							// toasted whether or not the cancellation succeeded.
							if (json.getString("retMsg").equals("操作成功")) {
								handler.removeCallbacks(run);
								if (index == 2 && !refre) handler.postDelayed(run, 1000);
							}
							mTools.toastUtil(mContext, json.getString("data"));
						} else if (action.equals("selectClientFunds.do")) {
							if (json.getString("retMsg").equals("操作成功")) {
								JSONArray js = new JSONArray(json
										.getString("data"));
								// The account list replaces mTools.shipandatas in place, together
								// with its count, for other screens to read. A failed response
								// leaves the previous list untouched.
								mTools.shipan_num = js.length() + "";
								mTools.shipandatas.clear();
								for (int i = 0; i < js.length(); i++) {
									JSONObject jj = js.getJSONObject(i);
									ShiPanItem spi = new ShiPanItem();
									spi.setShipanbianhao(jj.getString("mid"));
									spi.setShipanfid(jj.getString("fid"));
									spi.setShipanedu(jj.getString("amount"));
									spi.setUseshipanedu(mTools.keyongtuozijin(
											jj.getString("balance"),
											jj.getString("frozen")));
									spi.setJiesuanri(jj
											.getString("settlement_date"));
									mTools.shipandatas.add(spi);
								}
							}
						} else if (action.equals("selectPosition.do")) {
							count++;
							chicang_datas.clear();
							have_chicang.clear();
							if (json.getString("retMsg").equals("操作成功")) {
								JSONArray arr = new JSONArray(json
										.getString("data"));
								totle_money = 0.0;
								chicangzongyingkui = 0.0;
								chicang_daima = "";
								// For codes "A", "B" and "C", the last element gets no trailing
								// comma, so chicang_daima becomes "A,B,C".
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obje = arr.getJSONObject(i);
									ChiCangChiCangItem item = new ChiCangChiCangItem();
									item.setJys(obje.getString("zq_type"));
									item.setZqdm(obje.getString("zq_code"));

									if (i == arr.length() - 1) {
										chicang_daima += obje
												.getString("zq_code");
									} else {
										chicang_daima += obje
												.getString("zq_code") + ",";
									}
									item.setChengbenjia(obje.getString("fold"));
									item.setChicangshuliang(obje
											.getString("total"));
									item.setDongjie(obje.getString("frozen"));
									chicang_datas.add(item);
									have_chicang.put(obje.getString("zq_code"),
											obje.toString());
								}
								cccca.notifyDataSetChanged();
								chicang_no_data.setVisibility(View.GONE);
							} else {
								cccca.notifyDataSetChanged();
								chicang_no_data.setVisibility(View.VISIBLE);
							}
							// Only the first position response after entering the positions page
							// asks for prices. Later position responses come from run2, which
							// requests prices itself.
							if (priceFetched == 0) {
								priceFetched++;
								getZXJ();
							}
						} else if (action.equals("selectGeguByZqdm.do")) {
							count++;
							// The totals are reset before the retCode check. A failed quote
							// therefore leaves the stock value at 0 and the total equal to the
							// balance alone.
							totle_money = 0.0;
							chicangzongyingkui = 0.0;
							if (json.getString("retCode").equals("0000")) {
								JSONArray jsona = new JSONArray(json
										.getString("data"));
								for (int i = 0; i < jsona.length(); i++) {
									JSONObject js = jsona.getJSONObject(i);
									mTools.zqmc_map.put(js.getString("FID_ZQDM"),
											js.getString("FID_ZQMC"));
									mTools.zqzxj.put(js.getString("FID_ZQDM"),
											js.getString("FID_ZXJ"));

									String chicangnum = mTools.stringtoJSON(
											have_chicang.get(js
													.getString("FID_ZQDM")),
											"total");
									// Quoted codes with no held total add nothing to the stock
									// value.
									if (!mTools.isNull(chicangnum)) {
										zongzichan = mTools.zongzichan(
												js.getString("FID_ZXJ"),
												chicangnum);
										totle_money += Double
												.valueOf(zongzichan);
									}
								}

							}
							gupiaojingzhi_tv.setText(formatter
									.format(totle_money));
							// Worked example: stock value 10000 plus balance 5000 gives a total of
							// 15000. With shipanedu 12000 the profit is 3000, which is
							// non-negative, so the rate is shown in red. A loss is shown in green.
							totle_money += keyongyue;
							chicangzongyingkui = totle_money
									- Double.valueOf(shipanedu);
							shouyilv_tv.setText(mTools.shouyilv(
									chicangzongyingkui,
									Double.valueOf(shipanedu)));
							if (chicangzongyingkui >= 0.0) {

								shouyilv_tv.setTextColor(getResources()
										.getColor(R.color.cp_red));
							} else {
								shouyilv_tv.setTextColor(getResources()
										.getColor(R.color.green));
							}
							// This formatted total is what the top-up screen receives as
							// "zongzichan". It remains null until the first price response.
							to_bucang=formatter
									.format(totle_money);
							zongzichan_tv.setText(formatter
									.format(totle_money));
							// removeCallbacks comes before postDelayed so that each price response
							// leaves only one run2 pending, rather than stacking a new loop. A
							// response on another tab or after onPause starts no loop.
							handler.removeCallbacks(run2);
							if (index == 0 && !refre) handler.postDelayed(run2, 5000);
							cccca.notifyDataSetChanged();
						} else if (action.equals("selectClientMoneyMessageOnly.do")) {
							count++;
							if (json.getString("retMsg").equals("操作成功")) {
								// json is replaced by the inner data object, so the reads below
								// come from that object.
								json = new JSONObject(json.getString("data"));
								// For a value shaped like yyyy-MM-dd, characters 5 to 9 keep the
								// month and day.
								jiesuanriqi = json.getString("settlement_date")
										.substring(5, 10);
								jiesuan_tv.setText(jiesuanriqi);
								can_use = mTools.keyongtuozijin(
										json.getString("balance"),
										json.getString("frozen"));
								keyongyue_tv.setText(can_use);
								zijinyue_tv.setText(formatter.format(Double
										.valueOf(json.getString("balance"))));
								keyongyue = Double.valueOf(json
										.getString("balance"));
							} else {
								mTools.toastUtil(mContext, "获取实盘信息失败!");
							}
						}
					}

				} catch (JSONException e) {
					mTools.toastUtil(mContext, "系统异常，请稍后再试");
				}
			} else {
				mTools.toastUtil(mContext, "请求超时");
				// Setting count to 2 makes the check below cancel the dialog after a timeout.
				count = 2;
			}
			if (count == 2)
				dialog.cancel();
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// shipanbianhao must be read before InitViewPager and initUI, which pass it to the
		// position adapter and the header text. setListener needs both view2 and the buttons, so
		// it has to come after both. The two requests at the end start the first balance and
		// position loads, and the position response then requests prices.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chicang);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		shipanedu = getIntent().getStringExtra("shipanedu");
		shipanbianhao = getIntent().getStringExtra("shipanbianhao");
		InitViewPager();
		initUI();
		setListener();
		getShiPan();
		getChiCang();
	}

	/**
	 * Order polling pass. It refreshes the balance and the account list, and requests orders only
	 * while chedan_ref shows an order still pending. When no order request is sent, the order
	 * branch never re-posts this runnable, so the loop ends once every order is final.
	 */
	Runnable run = new Runnable() {

		@Override
		public void run() {

			getShiPan();
			getShipanLieBiao();
			if (chedan_ref) {
				chedan();
			}

		}
	};
	/**
	 * Position polling pass. Prices are always requested, and their response schedules the next
	 * pass. Positions and balance are reloaded only while mTools.isRefCC reports a pending order.
	 */
	Runnable run2 = new Runnable() {

		@Override
		public void run() {
			getZXJ();// 重复请求的内容
			if (mTools.isRefCC) {
				getChiCang();
				getShiPan();
			}

		}
	};

	public void initUI() {
		// The dialog is created here for the handler to cancel once count reaches 2.
		dialog = new BaseDialog(this, R.style.THeme_Dialog_NoFrame);
		shipanbianhao_tv = (TextView) findViewById(R.id.shipanbianhao);
		shipanbianhao_tv.setText(shipanbianhao);
		jiesuan_tv = (TextView) findViewById(R.id.jiesuanriqi);
		keyongyue_tv = (TextView) findViewById(R.id.shipankeyongyue);
		zongzichan_tv = (TextView) findViewById(R.id.shipanzongzichan);
		shouyilv_tv = (TextView) findViewById(R.id.shipanshouyilv);
		zijinyue_tv = (TextView) findViewById(R.id.zijinyue);
		gupiaojingzhi_tv = (TextView) findViewById(R.id.gupiaojingzhi);
		chicang_but = (TextView) findViewById(R.id.chicang_but);
		chicang_iv = findViewById(R.id.chicang_iv);
		mairu_but = (TextView) findViewById(R.id.mairu_but);
		chaxun_but = (TextView) findViewById(R.id.chaxun_but);
		chaxun_iv = findViewById(R.id.chaxun_iv);
		chedan_but = (TextView) findViewById(R.id.chedan_but);
		chedan_iv = findViewById(R.id.chedan_iv);
	}

	public void InitViewPager() {
		// 取得LayoutInflater对象
		inflater = getLayoutInflater();
		// 将要分页显示的View装入数组中
		view1 = inflater.inflate(R.layout.chicang_chicang_view, null);
		chicang_no_data = (TextView) view1.findViewById(R.id.chicang_no_data);
		chicang_list = (ListView) view1.findViewById(R.id.chicang_chicang_list);
		// The adapters hold the same list objects that the handler clears and refills, so
		// notifyDataSetChanged is enough to redraw them.
		cccca = new ChiCangChiCangAdapter(mContext, chicang_datas,
				shipanbianhao);
		chicang_list.setAdapter(cccca);

		view2 = inflater.inflate(R.layout.chicangcheck, null);

		view3 = inflater.inflate(R.layout.chicang_chedan_view, null);
		chedan_no_data = (TextView) view3.findViewById(R.id.chedan_no_data);
		chedan_list = (ExpandableListView) view3
				.findViewById(R.id.expandableListView);
		chedan_list.setGroupIndicator(null);
		// The order adapter receives this handler, so any request it makes is dispatched by the
		// same handleMessage.
		chedan_adapter = new ExpandableListView_Adapter(mContext, weituolist,
				handler);
		chedan_list.setAdapter(chedan_adapter);
		chedan_list
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						// Collapsing every other group keeps at most one order expanded at a time.
						for (int i = 0; i < weituolist.size(); i++) {
							if (i != groupPosition) {
								chedan_list.collapseGroup(i);
							}
						}
					}
				});
		// The page order here defines the index values 0, 1 and 2 used by the tab buttons and the
		// polling checks.
		views.add(view1);
		views.add(view2);
		views.add(view3);
		viewpage = (Custom_ViewPager) this.findViewById(R.id.chicang_vPager);
		viewpage.setAdapter(new ViewPagerAdapter(views));
		viewpage.setCurrentItem(0);
	}

	public void setListener() {
		chicang_but.setOnClickListener(this);
		mairu_but.setOnClickListener(this);
		chaxun_but.setOnClickListener(this);
		chedan_but.setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.shipan_jiesuan).setOnClickListener(this);
		findViewById(R.id.shipan_bucang).setOnClickListener(this);
		view2.findViewById(R.id.today_weituo_check).setOnClickListener(this);
		view2.findViewById(R.id.today_chengjiao_check).setOnClickListener(this);
		view2.findViewById(R.id.shipanzijin_check).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.title_left:
			// This case does not remove the runnables. finish leads to onPause, which removes
			// them.
			mTools.whereto = "zhengquanzichan";
			mTools.current_position = 0;
			Intent intent1 = new Intent(mContext, DianJianBangMainActivity.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			finish();
			break;
		case R.id.shipan_bucang:
			intent = new Intent(mContext, BuCangActivity.class);
			// Passes the latest formatted total, the rate text, the account limit and the account
			// id to the top-up screen.
			intent.putExtra("zongzichan", to_bucang);
			intent.putExtra("shouyilv", shouyilv_tv.getText().toString());
			intent.putExtra("shipanedu", shipanedu);
			intent.putExtra("mid", shipanbianhao);
			break;
		case R.id.shipan_jiesuan:
			mTools.toastUtil(mContext, "实盘若还有仓位，实盘将自动延期");
			break;
		case R.id.chicang_but:

			// The position request is answered on this main thread only after onClick returns.
			// index and priceFetched are therefore already reset when the response checks them,
			// and it starts the price request and then the run2 loop.
			this.handler.removeCallbacks(run);
			getChiCang();
			chicang_but.setTextColor(getResources().getColor(R.color.dia_title));
			chicang_iv.setBackgroundColor(getResources()
					.getColor(R.color.biaoti));
			chaxun_but.setTextColor(getResources()
					.getColor(R.color.bleakgray));
			chaxun_iv.setBackgroundColor(getResources().getColor(R.color.write));
			chedan_but.setTextColor(getResources()
					.getColor(R.color.bleakgray));
			chedan_iv.setBackgroundColor(getResources().getColor(R.color.write));

			viewpage.setCurrentItem(0);
			index = 0;
			priceFetched = 0;
			break;
		case R.id.mairu_but:
			mTools.whereto = "zhengquanchanpin";
			mTools.shipan = shipanbianhao;
			mTools.type = "个股";
			// Both loops are stopped before switching screens, so no callback fires into this
			// finishing activity.
			handler.removeCallbacks(run2);
			this.handler.removeCallbacks(run);
			Intent gegu = new Intent(mContext, DianJianBangMainActivity.class);
			gegu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(gegu);
			finish();
			break;
		case R.id.chaxun_but:
			// The query page has no polling, so both loops are removed.
			handler.removeCallbacks(run2);
			this.handler.removeCallbacks(run);
			viewpage.setCurrentItem(1);
			index = 1;
			chicang_but.setTextColor(getResources()
					.getColor(R.color.bleakgray));
			chicang_iv.setBackgroundColor(getResources().getColor(R.color.write));
			chaxun_but.setTextColor(getResources().getColor(R.color.dia_title));
			chaxun_iv.setBackgroundColor(getResources()
					.getColor(R.color.biaoti));
			chedan_but.setTextColor(getResources()
					.getColor(R.color.bleakgray));
			chedan_iv.setBackgroundColor(getResources().getColor(R.color.write));
			break;
		case R.id.chedan_but:
			handler.removeCallbacks(run2);
			// The order response arrives after index is set to 2 below, so it schedules the first
			// run of the 3-second loop.
			chedan();
			getShiPan();
			viewpage.setCurrentItem(2);
			index = 2;
			chicang_but.setTextColor(getResources()
					.getColor(R.color.bleakgray));
			chicang_iv.setBackgroundColor(getResources().getColor(R.color.write));
			chaxun_but.setTextColor(getResources()
					.getColor(R.color.bleakgray));
			chaxun_iv.setBackgroundColor(getResources().getColor(R.color.write));
			chedan_but
					.setTextColor(getResources().getColor(R.color.dia_title));
			chedan_iv.setBackgroundColor(getResources()
					.getColor(R.color.biaoti));
			break;
		case R.id.today_weituo_check:
			intent = new Intent(mContext, TodayWeiTuoActivity.class);
			intent.putExtra("shipanbianhao", shipanbianhao);
			break;
		case R.id.today_chengjiao_check:
			intent = new Intent(mContext, ChengJiaoCheckActivity.class);
			intent.putExtra("shipanbianhao", shipanbianhao);
			break;
		case R.id.shipanzijin_check:
			intent = new Intent(mContext, ShiPanZiJinCheckActivity.class);
			intent.putExtra("shipanbianhao", shipanbianhao);
			break;
		default:
			break;
		}
		// Only the top-up and the three query buttons set intent. Each opens its screen with
		// FLAG_ACTIVITY_CLEAR_TOP while this activity stays open.
		if (intent != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

	}

	public void chedan() {
		HashMap<String, String> Parameters = new HashMap<String, String>();
		Parameters.put("mid", shipanbianhao);
		mHttpRequest.getJSONObject(Parameters, "selectEntrustToday.do", handler,
				mHttpRequest.obveVio_Url);

	}

	public void getChiCang() {
		HashMap<String, String> Parameters = new HashMap<String, String>();
		Parameters.put("mid", shipanbianhao);
		mHttpRequest.getJSONObject(Parameters, "selectPosition.do", handler, mHttpRequest.obveVio_Url);
	}

	public void getShiPan() {
		HashMap<String, String> Parameters = new HashMap<String, String>();
		Parameters.put("mid", shipanbianhao);
		mHttpRequest.getJSONObject(Parameters, "selectClientMoneyMessageOnly.do", handler,
				mHttpRequest.obveVio_Url);
	}

	public void getShipanLieBiao() {
		HashMap<String, String> Parameters = new HashMap<String, String>();
		Parameters.put("userid", mTools.getUserInfo("user_id"));
		Parameters.put("isY", "N");
		mHttpRequest.getJSONObject(Parameters, "selectClientFunds.do", handler,
				mHttpRequest.obveVio_Url);
	}

	public void getZXJ() {
		HashMap<String, String> Parameters = new HashMap<String, String>();
		// An empty chicang_daima, as before any position response or when nothing is held, is sent
		// unchanged as zqdm.
		Parameters.put("zqdm", chicang_daima);
		mHttpRequest.getJSONObject(Parameters, "selectGeguByZqdm.do", handler,
				mHttpRequest.obveVio_Url);
	}

	/**
	 * True between onPause and the next onResume. The handler checks it so that responses arriving
	 * while paused schedule no new passes.
	 */
	private boolean refre = false;

	@Override
	protected void onResume() {
		super.onResume();
		// This refreshes only when returning from a pause. Price polling restarts after 1 second on
		// the positions tab, order polling on the cancellation tab.
		if (refre) {
			refre = false;
			if (index == 0) {
				handler.removeCallbacks(run2);
				handler.postDelayed(run2, 1000);
			} else if (index == 2) {
				// No removeCallbacks is needed here, because onPause already removed run. A single
				// pass continues the loop only if an order is still pending.
				handler.postDelayed(run, 1000);
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both polling loops stop while paused. refre keeps responses from reposting them and tells
		// onResume to restart them.
		refre = true;
		handler.removeCallbacks(run2);
		handler.removeCallbacks(run);
	}
}
