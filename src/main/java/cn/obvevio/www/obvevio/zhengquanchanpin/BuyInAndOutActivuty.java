/*
 * Lets the user place a buy order (type "1") or a sell order (type "2") for one security, whose
 * code, name and exchange come in the launching Intent. On creation the screen fills the account
 * fields from the shared list in mTools and requests a quote. Each quote reply through handler
 * sets a price band of 90% to 110% of the previous close and paints the ten price levels. The
 * first reply only also fills in a starting price and, for buying, the largest affordable lot
 * count. Quote requests then repeat every five seconds through nextRefresh until onPause, and
 * onResume restarts them; the confirm button checks quantity and price against these values, sends
 * the order, and on success reloads the account list and moves to ChiCangActivity after one
 * second.
 */
package cn.obvevio.www.obvevio.zhengquanchanpin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.obvevio.zhengquanmoney.ChiCangActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.BaseDialog;
import cn.obvevio.www.util.ShiPanItem;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both order directions share one layout and one set of fields; type decides the labels, which
 * account number is sent and which quantity rules apply.
 */
@SuppressLint("UseSparseArrays")
public class BuyInAndOutActivuty extends Activity implements View.OnClickListener {

	/**
	 * Price levels, limits and the current account's figures shown on screen; the text of
	 * can_use_touzijin_tv is also the funds figure that the plus and minus buttons divide by.
	 */
	private TextView buy1, sail1, buy2, sail2, buy3, sail3, buy4, sail4, buy5,
			sail5, mostNum_tv, mostValue_tv, shipanbianhao_tv, can_use_touzijin_tv,
			daoqiri_tv;
	private EditText buy_values, buy_shuliang;
	private JSONObject json;
	private BaseDialog dialog;
	private TextView buy_but, edu_tv;
	private Custom_Title_RelativeLayout title;
	/**
	 * The first digit of zqdm decides the price precision everywhere: codes starting with 0, 3 or
	 * 6 use two decimals, all others three. For selling, shipanbianhao and most_kemai come from
	 * the Intent; ed and shipan_keyongzijin hold the row tapped in the account dialog until it is
	 * confirmed.
	 */
	private String zqdm, zqmc, type, jys, shipanbianhao, most_kemai,
			shipan_keyongzijin, ed, shipanjiesuanri;
	// 是否是第一次获得数据的标志
	private boolean boo = true;
	// 页面不可见时不再安排行情刷新
	private boolean isPause = false;
	/**
	 * zuidi and zuigao are the lowest and highest allowed order price, rounded by formatter; both
	 * stay 0 until the first quote arrives. buy_money is the price from the first quote and feeds
	 * later maximum-quantity calculations.
	 */
	private double zuidi = 0, zuigao = 0,buy_money=0;
	private Context mContext;
	// 昨收价
	private String zuoshoujia = "0";
	/**
	 * zuidakemai is the largest allowed quantity: the held amount when selling, or the
	 * funds-derived lot count when buying. count is the index into mTools.shipandatas of the
	 * account in use, and stays 0 unless a match for mTools.shipan is found.
	 */
	private int mairu_value =0,zuidakemai=0 ,count;
	/**
	 * Set once in onCreate and rounds with DecimalFormat's default HALF_EVEN mode.
	 */
	private DecimalFormat formatter;

	/**
	 * type 1:买入, type 2：卖出
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gupiao_buy);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		type = getIntent().getStringExtra("type");
		zqdm = getIntent().getStringExtra("zqdm");
		zqmc = getIntent().getStringExtra("zqmc");
		jys = getIntent().getStringExtra("jys");
		// For selling, the account and the held quantity come from the caller rather than from the
		// shared account list.
		if (type.equals("2")) {
			most_kemai = getIntent().getStringExtra("most_kemai");
			shipanbianhao = getIntent().getStringExtra("mid");
		}
		if (zqdm.startsWith("0") || zqdm.startsWith("3") || zqdm.startsWith("6")) {
			formatter = new DecimalFormat("0.00");
		} else {
			formatter = new DecimalFormat("0.000");
		}
		initUI();
		setListener();
		if (dialog == null)
			dialog = new BaseDialog(BuyInAndOutActivuty.this,
					R.style.THeme_Dialog_NoFrame);
		// Starts the quote cycle: every quote reply ends in nextRefresh, which queues the next
		// request.
		getData();
	}

	/**
	 * Binds the views and fills in the account section. For buying it shows the entry of
	 * mTools.shipandatas whose number equals mTools.shipan, using the last match, or index 0 when
	 * none matches. For selling it shows the Intent's account number and preloads the held
	 * quantity as both the maximum and the order quantity.
	 */
	public void initUI() {
		title = (Custom_Title_RelativeLayout) findViewById(R.id.buy_title);
		title.setTitle_tv(zqmc);
		buy_but = (TextView) findViewById(R.id.buyin_out_sure);
		// 最大可买、可卖
		mostNum_tv = (TextView) findViewById(R.id.buy_most_num);
		// 最大值
		mostValue_tv = (TextView) findViewById(R.id.buy_most_valse);

		if (type.equals("1")) {
			mostNum_tv.setText("最大可买");
			buy_but.setText("确定买入");
		} else if (type.equals("2")) {
			mostNum_tv.setText("最大可卖");
			buy_but.setText("确定卖出");
		}
		buy1 = (TextView) findViewById(R.id.buy_value_1);
		buy2 = (TextView) findViewById(R.id.buy_value_2);
		buy3 = (TextView) findViewById(R.id.buy_value_3);
		buy4 = (TextView) findViewById(R.id.buy_value_4);
		buy5 = (TextView) findViewById(R.id.buy_value_5);
		sail1 = (TextView) findViewById(R.id.sail_value_1);
		sail2 = (TextView) findViewById(R.id.sail_value_2);
		sail3 = (TextView) findViewById(R.id.sail_value_3);
		sail4 = (TextView) findViewById(R.id.sail_value_4);
		sail5 = (TextView) findViewById(R.id.sail_value_5);
		buy_values = (EditText) findViewById(R.id.buyjiage_value);
		buy_values.setBackgroundResource(0);
		// Caps the decimals of the typed price at formatter's precision by dropping the last
		// character once there are too many.
		buy_values.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				if (temp.contains(".")) {
					if (zqdm.startsWith("0") || zqdm.startsWith("3")
							|| zqdm.startsWith("6")) {
						// Digits after the point are length − 1 − index of the point; for "12.345"
						// that is 6 − 1 − 2 = 3, which is above 2, so the last digit goes and
						// "12.34" remains.
						if ((temp.length() - 1) - s.toString().indexOf(".") > 2) {
							s.delete(temp.length() - 1, temp.length());
						}
					} else {
						if ((temp.length() - 1) - s.toString().indexOf(".") > 3) {
							s.delete(temp.length() - 1, temp.length());
						}
					}
				}
			}
		});
		// 实盘可用投资金
		can_use_touzijin_tv = (TextView) findViewById(R.id.keyongtouzijin_value);
		// 实盘编号
		shipanbianhao_tv = (TextView) findViewById(R.id.shipanbianhao);
		// 实盘额度
		edu_tv = (TextView) findViewById(R.id.edu);
		// 到期日
		daoqiri_tv = (TextView) findViewById(R.id.shipandaoqiri);
		// 实际购买数量
		buy_shuliang = (EditText) findViewById(R.id.buy_in_num);
		buy_shuliang.setBackgroundResource(0);

		// 如果是买入，就从shipandatas集合中选择当前实盘的数据
		if (type.equals("1")) {
			if (mTools.shipandatas.size() > 0) {
				if(!mTools.isNull(mTools.shipan)){
					for (int i = 0; i < mTools.shipandatas.size(); i++) {
						if(mTools.shipandatas.get(i).getShipanbianhao().equals(mTools.shipan)) {
							count = i;
						}
					}
				}
				can_use_touzijin_tv.setText(mTools.shipandatas.get(count)
						.getUseshipanedu());
				edu_tv.setText(mTools.shipandatas.get(count).getShipanedu());
				shipanjiesuanri = mTools.shipandatas.get(count).getJiesuanri();
				daoqiri_tv.setText(shipanjiesuanri);
				shipanbianhao_tv.setText(mTools.shipandatas.get(count)
						.getShipanbianhao());
			} else {
				// With no account, placeholders are shown and the maximum is zeroed.
				can_use_touzijin_tv.setText("0.000");
				shipanbianhao_tv.setText("00000000");
				daoqiri_tv.setText("0000-00-00 00:00:00");
				zuidakemai = 0;
			}
		} else {
			if (mTools.shipandatas.size() > 0) {
				if(!mTools.isNull(mTools.shipan)){
					for (int i = 0; i < mTools.shipandatas.size(); i++) {
						if(mTools.shipandatas.get(i).getShipanbianhao().equals(mTools.shipan)) {
							count = i;
						}
					}
				}
				can_use_touzijin_tv.setText(mTools.shipandatas.get(count)
						.getUseshipanedu());
				edu_tv.setText(mTools.shipandatas.get(count).getShipanedu());

				shipanjiesuanri = mTools.shipandatas.get(count).getJiesuanri();
				daoqiri_tv.setText(shipanjiesuanri);

				shipanbianhao_tv.setText(shipanbianhao);
				zuidakemai = Integer.valueOf(most_kemai);
				mostValue_tv.setText(most_kemai);
				buy_shuliang.setText(most_kemai);
			}
		}
	}

	/** 注册监听 */
	public void setListener() {
		findViewById(R.id.jia_iv).setOnClickListener(this);
		findViewById(R.id.jian_iv).setOnClickListener(this);
		findViewById(R.id.buyin_out_sure).setOnClickListener(this);
		// Only buying lets the user switch account; a sell order stays on the account it was
		// opened for.
		if (type.equals("1")) {
			findViewById(R.id.select_shipanchang).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.jia_iv:
			// Plus button: raises the price by one tick (0.01 or 0.001, by the same code rule as
			// formatter) while the result stays within zuigao, then, for buying, recomputes the
			// maximum lot count from the new price.
			Double wtj = 0.0;

			if (!mTools.isNull(buy_values.getText().toString())) {
				wtj = Double.valueOf(buy_values.getText().toString());
			}
			if (!mTools.isNull(zuoshoujia)) {
				double jia;
				if (zqdm.startsWith("0") || zqdm.startsWith("3")
						|| zqdm.startsWith("6")) {
					jia = 0.01;
				} else {
					jia = 0.001;
				}
				// Before the first quote zuigao is 0, so a non-negative price cannot be raised.
				if (wtj + jia <= zuigao) {
					wtj = wtj + jia;
					buy_values.setText(formatter.format(wtj));
				}
				// Maximum buy is funds / price / (1 + mTools.yongjinlv) rounded down to a multiple
				// of 100. With 10000 in funds, price 9.87 and a rate of 0.0003: 10000 / 9.87 ≈
				// 1013.2, / 1.0003 ≈ 1012.9, / 100 ≈ 10.13, cast to 10, times 100 gives 1000.
				if (!type.equals("2")) {
					zuidakemai = (int) (Double.valueOf(can_use_touzijin_tv
							.getText().toString())
							/ wtj / (1 + mTools.yongjinlv) / 100) * 100;
					mostValue_tv.setText("" + zuidakemai);
				}
			}
			break;
		case R.id.jian_iv:
			Double weituojia = 0.0;

			if (!mTools.isNull(buy_values.getText().toString())) {
				weituojia = Double.valueOf(buy_values.getText().toString());
			}
			if (!mTools.isNull(zuoshoujia)) {
				double jian;
				if (zqdm.startsWith("0") || zqdm.startsWith("3")
						|| zqdm.startsWith("6")) {
					jian = 0.01;
				} else {
					jian = 0.001;
				}
				// Minus button: lowers the price by one tick only if the result stays at or above
				// both zuidi and zero; the maximum is then recomputed the same way as for plus.
				if (weituojia - jian >= zuidi && weituojia - jian >= 0) {
					weituojia = weituojia - jian;
					buy_values.setText(formatter.format(weituojia));
				}
				if (!type.equals("2")) {
					zuidakemai = (int) (Double.valueOf(can_use_touzijin_tv
							.getText().toString())
							/ weituojia / (1 + mTools.yongjinlv) / 100) * 100;
					mostValue_tv.setText("" + zuidakemai);
				}
			}
			break;
		case R.id.buyin_out_sure:
			if (!mTools.isNetworkConnected(mContext)) {
				mTools.toastUtil(mContext, "未发现可用网络");
			} else if (mTools.isLogin(mContext)) {
				if (mTools.shipandatas.size() <= 0) {
					mTools.toastUtil(BuyInAndOutActivuty.this,
							"抱歉，您还未有可操作实盘，请先购买实盘！");
				} else {
					// The checks run in a fixed order and stop at the first failure, each with its
					// own toast; the order is sent only when every check passes.
					mairu_value = Integer.valueOf(mTools.isKong(buy_shuliang
							.getText().toString()));
					if (mairu_value <= 0) {
						mTools.toastUtil(BuyInAndOutActivuty.this, "委托数量必须大于0");
					} else if ((mairu_value % 100) != 0 && type.equals("1")) {
						mTools.toastUtil(BuyInAndOutActivuty.this,
								"委托数量只能为100的倍数！");
					} else if (mTools.isNull(buy_values.getText().toString())) {
						mTools.toastUtil(BuyInAndOutActivuty.this, "请您输入委托价格！");
					} else if (Double.valueOf(buy_values.getText().toString()) == 0) {
						mTools.toastUtil(BuyInAndOutActivuty.this,
								"委托价格不能为0！");
					} else if (!zuoshoujia.equals("0")
							&& ((Double.valueOf(buy_values.getText().toString()) > zuigao) || Double
									.valueOf(buy_values.getText().toString()) < zuidi)) {
						// Reached only after a quote has replaced the initial "0" of zuoshoujia;
						// before that, any non-zero price passes this range check.
						mTools.toastUtil(BuyInAndOutActivuty.this,
								"抱歉，委托价已超出" + formatter.format(zuidi) + "~"
										+ formatter.format(zuigao) + "这个范围");
					} else if (mairu_value > zuidakemai) {
						mTools.toastUtil(BuyInAndOutActivuty.this,
								"抱歉,已超过最大股数！");
					} else if (type.equals("2")
							&& ((zuidakemai - mairu_value) % 100) != 0) {
						// Selling must leave a whole number of lots. Holding 1050: selling 50
						// leaves 1000 and passes, selling 1050 leaves 0 and passes, selling 100
						// leaves 950 and is refused.
						mTools.toastUtil(BuyInAndOutActivuty.this,
								"若有不整100的股数，必须把零头股数先卖，或全部卖出！");
					} else {
						if (dialog == null)
							dialog = new BaseDialog(BuyInAndOutActivuty.this,
									R.style.THeme_Dialog_NoFrame);
						// wtlb carries type, so the server receives the same 1 or 2 direction
						// code; the reply returns to handler under the action name.
						HashMap<String, String> Parameters = new HashMap<String, String>();
						Parameters.put("userid", mTools.getUserInfo("user_id"));
						Parameters.put("zqdm", zqdm);
						Parameters.put("wtjg", buy_values.getText().toString());
						Parameters.put("wtlb", type);
						Parameters.put("wtsl", mairu_value + "");
						Parameters.put("ddlx", "0");
						Parameters.put("jys", jys);
						Parameters.put("mac", mTools.getMac(mContext));
						// A buy uses the account shown on screen, which the account dialog can
						// change; a sell uses the account received in the Intent.
						if (type.equals("1")) {
							Parameters.put("mid", shipanbianhao_tv.getText()
									.toString());
						} else {
							Parameters.put("mid", shipanbianhao);
						}
						mHttpRequest.getJSONObject(Parameters,
								"securitiesbusinessentrust.do", handler,
								mHttpRequest.obveVio_Url);
					}
				}

			}

			break;
		case R.id.select_shipanchang:
			if (mTools.isLogin(mContext)) {
				if (mTools.shipandatas.size() > 0) {
					select_shipan();
				} else {
					mTools.toastUtil(mContext, "抱歉，您还未有可用实盘，请先申请!");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Account picker state: isselect maps each list position to the checked flag that the adapter
	 * draws, index is the last checked position, and select_num is the chosen account number.
	 */
	private ListView shipannum_list;
	private ShiPanNumAdapter adapter;
	private Map<Integer, Boolean> isselect = new HashMap<Integer, Boolean>();
	private int index;
	private String select_num;

	/**
	 * Shows the account picker dialog. Tapping a row only stages that account's number, funds,
	 * quota and settlement date; the screen changes only when sure is pressed.
	 */
	public void select_shipan() {
		// Every row starts unchecked each time the dialog opens, and every position the adapter
		// draws gets an entry.
		for (int i = 0; i < mTools.shipandatas.size(); i++) {
			isselect.put(i, false);
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.djb_dialog, null);
		ImageButton sure = (ImageButton) view.findViewById(R.id.sure);
		ImageButton cancle = (ImageButton) view.findViewById(R.id.cancle);
		TextView fenxiang_dialog_title = (TextView) view
				.findViewById(R.id.fenxiang_dialog_title);
		fenxiang_dialog_title.setText("请选择实盘");
		shipannum_list = (ListView) view.findViewById(R.id.money_lists);
		adapter = new ShiPanNumAdapter();
		shipannum_list.setAdapter(adapter);
		shipannum_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View v,
							int position, long arg3) {
						// Unchecking the previous position before checking the new one keeps at
						// most one row marked.
						isselect.put(index, false);
						isselect.put(position, true);
						index = position;
						select_num = mTools.shipandatas.get(position)
								.getShipanbianhao();
						shipan_keyongzijin = mTools.shipandatas.get(position)
								.getUseshipanedu();
						ed = mTools.shipandatas.get(position).getShipanedu();
						adapter.notifyDataSetChanged();
						shipanjiesuanri = mTools.shipandatas.get(position)
								.getJiesuanri();
					}
				});
		final Dialog dia = new Dialog(mContext, R.style.THeme_Dialog_NoFrame);
		dia.setContentView(view);
		dia.show();
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// select_num keeps its value after the dialog closes, so this prompt shows only
				// until a first row has been tapped on this screen.
				if (select_num == null) {
					mTools.toastUtil(mContext, "您还未选择实盘");
				} else {
					if (dia != null) {
						dia.dismiss();
					}
					daoqiri_tv.setText(shipanjiesuanri);
					shipanbianhao_tv.setText(select_num);
					edu_tv.setText(ed);
					can_use_touzijin_tv.setText(shipan_keyongzijin);
					// Storing the choice in mTools.shipan makes the lookup in initUI pick this
					// account the next time. A row tapped and then cancelled changes nothing.
					mTools.shipan = select_num;
					buy_shuliang.setText(null);
					// The maximum is recomputed from the chosen account's usable funds and the
					// price currently typed, with the same lot rounding as onClick. An empty
					// price counts as 0, and the maximum then shows 0.
					zuidakemai = (int) (Double.valueOf(shipan_keyongzijin)
							/ Double.valueOf(mTools.isKong(buy_values.getText().toString()))
							/ (1 + mTools.yongjinlv) / 100) * 100;
					// A negative result falls back to 0 for both the maximum and the quantity.
					if (zuidakemai >= 0) {
						mostValue_tv.setText(""+ zuidakemai);
						buy_shuliang.setText(""+ zuidakemai);
					}else{
						mostValue_tv.setText("0");
						buy_shuliang.setText("0");
					}
				}
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (dia != null) {
					dia.dismiss();
				}
			}
		});
	}

	/**
	 * Lists every entry of mTools.shipandatas with its number and quota, plus a checked or
	 * unchecked marker taken from isselect.
	 */
	public class ShiPanNumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mTools.shipandatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mTools.shipandatas.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			// The list does not use item ids, so every row reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View contextview, ViewGroup arg2) {
			// Rows are recycled: a new view stores its holder as its tag, and a reused view
			// returns it, so only the texts and the marker are rebound.
			DuiHuangMoney dhm = new DuiHuangMoney();
			if (contextview == null) {
				contextview = LayoutInflater.from(mContext).inflate(
						R.layout.buyin_out_shipanliebiao, null);
				dhm.tv1 = (TextView) contextview
						.findViewById(R.id.bianhao_value);
				dhm.tv2 = (TextView) contextview
						.findViewById(R.id.shipan_value);
				dhm.imageview1 = (ImageView) contextview
						.findViewById(R.id.select_image);
				contextview.setTag(dhm);
			} else {
				dhm = (DuiHuangMoney) contextview.getTag();
			}
			dhm.tv1.setText(mTools.shipandatas.get(position).getShipanbianhao());
			dhm.tv2.setText(mTools.shipandatas.get(position).getShipanedu());
			// 面板的选择状态
			if (isselect.get(position)) {
				dhm.imageview1.setBackgroundResource(R.drawable.sp_type1);
			} else {
				dhm.imageview1.setBackgroundResource(R.drawable.sp_type2);
			}
			return contextview;
		}

		class DuiHuangMoney {
			TextView tv1, tv2;
			ImageView imageview1;
		}
	}

	/**
	 * Receives every network reply on the thread that created it. A message with what == 1 carries
	 * the reply text under "jsonStr" and the request name under "action"; any other what counts as
	 * a timeout. Whatever the outcome, the loading dialog is cancelled and cleared at the end.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {

					json = new JSONObject(msg.getData().getString("jsonStr"));
					if (json != null) {
						String action = msg.getData().getString("action");
						if (action.equals("securitiesbusinessentrust.do")) {
							// Success is judged by comparing retMsg with a fixed text; any other
							// message is shown to the user as it is.
							if (json.getString("retMsg").equals("委托成功")) {
								mTools.isRefSPLB = true;
								mTools.isRefCC = true;
								mTools.toastUtil(getApplicationContext(),
										"委托已发送");
								// The number is read now because the account reload below may
								// rewrite shipanbianhao_tv before the delayed jump runs.
								final String number = shipanbianhao_tv.getText().toString();
								// After one second the screen opens ChiCangActivity for the traded
								// account with FLAG_ACTIVITY_CLEAR_TOP and then finishes itself.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent(mContext,
												ChiCangActivity.class);
										if (type.equals("1")) {
											intent.putExtra("shipanbianhao",
													number);
										} else {
											intent.putExtra("shipanbianhao",
													shipanbianhao);
										}
										intent.putExtra("shipanedu", edu_tv.getText()
												.toString());
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										BuyInAndOutActivuty.this.finish();
									}
								}, 1000);

								// Meanwhile the account list is fetched again so that the funds
								// reflect the new order.
								HashMap<String, String> Parameters = new HashMap<String, String>();
								Parameters.put("userid",mTools.getUserInfo("user_id"));
								Parameters.put("isY", "N");
								mHttpRequest.getJSONObject(Parameters,"selectClientFunds.do", handler, mHttpRequest.obveVio_Url);
							} else {
								mTools.toastUtil(getApplicationContext(),
										json.getString("retMsg"));
							}
						} else if (action.equals("selectGeguByZqdm.do")) {
							if (json.getString("retCode").equals("0000")) {
								// Only the first element of the data array is used.
								JSONObject jon = new JSONArray(json.getString("data")).getJSONObject(0);
								zuoshoujia = jon.getString("FID_ZSP");
								// Band example: a previous close of 10.00 gives zuidi 9.00 and
								// zuigao 11.00; with three decimals, 1.234 gives 1.111 and 1.357.
								zuidi = Double.valueOf(formatter.format(Double.valueOf(zuoshoujia) * 0.9));
								zuigao = Double.valueOf(formatter.format(Double.valueOf(zuoshoujia) * 1.1));
								setTV(buy1, jon.getString("FID_MRJG1"));
								setTV(buy2, jon.getString("FID_MRJG2"));
								setTV(buy3, jon.getString("FID_MRJG3"));
								setTV(buy4, jon.getString("FID_MRJG4"));
								setTV(buy5, jon.getString("FID_MRJG5"));
								setTV(sail1, jon.getString("FID_MCJG1"));
								setTV(sail2, jon.getString("FID_MCJG2"));
								setTV(sail3, jon.getString("FID_MCJG3"));
								setTV(sail4, jon.getString("FID_MCJG4"));
								setTV(sail5, jon.getString("FID_MCJG5"));
								// boo lets this block run for the first successful quote only, so
								// later refreshes never overwrite a price or quantity the user has
								// edited.
								if (boo){
									if(type.equals("1")){
										//用于计算最大可买数
										buy_money = Double.valueOf(jon.getString("FID_MCJG1"));
										// A buy starts at the first sell-side level (FID_MCJG1)
										// and falls back to the first buy-side level when that is
										// 0; a sell starts the other way round.
										if(buy_money>0){
											buy_values.setText(jon.getString("FID_MCJG1"));
										}else {
											buy_money = Double.valueOf(jon.getString("FID_MRJG1"));
											buy_values.setText(jon.getString("FID_MRJG1"));
										}
										if(mTools.shipandatas.size()>0){
											if(buy_money>0){
												// Same lot formula as onClick, using the account at
												// count; a zero price gives a maximum of 0 instead
												// of a division.
												zuidakemai = (int) (Double.valueOf(mTools.shipandatas.get(count).getUseshipanedu())/ buy_money
														/ (1 + mTools.yongjinlv)/ 100) * 100;
											}else{
												zuidakemai = 0;
											}
											buy_shuliang.setText(""+zuidakemai);
											mostValue_tv.setText(""+zuidakemai);
										}
									}else{
										buy_money = Double.valueOf(jon.getString("FID_MRJG1"));
										if(buy_money>0){
											buy_values.setText(jon.getString("FID_MRJG1"));
										}else {
											buy_values.setText(jon.getString("FID_MCJG1"));
										}
									}
									boo = false;
								}
							}
							// Called after every quote reply, successful or not, so polling goes
							// on while the screen is visible.
							nextRefresh();
						} else if (action.equals("selectClientFunds.do")) {
							if (json.getString("retMsg").equals("操作成功")) {
								// The shared list is cleared and rebuilt, so mTools.shipandatas
								// then holds only the entries from this reply, and shipan_num
								// holds their count as a string.
								JSONArray js = new JSONArray(json.getString("data"));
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
									spi.setJiesuanri(jj.getString("settlement_date"));
									mTools.shipandatas.add(spi);
								}
								// For buying, the fields are refreshed from the entry at count,
								// and the maximum is recomputed with buy_money, the price taken
								// from the first quote.
								if(type.equals("1")){
									if (mTools.shipandatas.size() > 0) {
										can_use_touzijin_tv.setText(mTools.shipandatas.get(count).getUseshipanedu());
										shipanjiesuanri = mTools.shipandatas.get(count).getJiesuanri();
										shipanbianhao_tv.setText(mTools.shipandatas.get(count).getShipanbianhao());
										zuidakemai = (int) (Double.valueOf(mTools.shipandatas.get(count).getUseshipanedu())/ buy_money
												/ (1 + mTools.yongjinlv)/ 100) * 100;
										buy_shuliang.setText(""+zuidakemai);
										mostValue_tv.setText(""+zuidakemai);
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					mTools.toastUtil(getApplicationContext(), "抱歉，系统异常，请稍后再操作！");
					// A quote reply that fails to parse schedules the next request too.
					if (msg.getData().getString("action").equals("selectGeguByZqdm.do")) {
						nextRefresh();
					}
				}
			} else {
				mTools.toastUtil(getApplicationContext(), "请求超时");
				// A request that failed may have been the quote's, so the refresh goes on.
				nextRefresh();
			}
			// Runs for every message, including timeouts and parse failures.
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Shows one price level at formatter's precision, red when above the previous close and green
	 * when equal to it or below; zuoshoujia must parse as a number, and its initial "0" does.
	 */
	public void setTV(TextView tv, String money) {
		Double qian = Double.valueOf(money);
		tv.setText(formatter.format(Double.valueOf(money)));
		if (qian > Double.valueOf(zuoshoujia))
			tv.setTextColor(getResources().getColor(R.color.cp_red));
		else
			tv.setTextColor(getResources().getColor(R.color.green));
	}

	/**
	 * Requests the quote for zqdm; the reply comes back to handler under the action
	 * selectGeguByZqdm.do.
	 */
	public void getData() {
		HashMap<String, String> Parameters = new HashMap<String, String>();
		Parameters.put("zqdm", zqdm);
		mHttpRequest.getJSONObject(Parameters, "selectGeguByZqdm.do", handler,
				mHttpRequest.obveVio_Url);
	}
	
	/**
	 * Posted by nextRefresh; removeCallbacks with this same object cancels a pending refresh.
	 */
	Runnable run = new Runnable() {
		@Override
		public void run() {
			getData();
		}
	};

	/**
	 * Schedules the next quote request five seconds later, replacing one already pending, unless
	 * the screen is paused: onResume asks again then.
	 */
	private void nextRefresh() {
		if (!isPause) {
			handler.removeCallbacks(run);
			handler.postDelayed(run, 5000);
		}
	}

	@Override
	protected void onPause() {
		// 当Activity不可见的时候停止定时刷新行情。
		super.onPause();
		// Setting isPause stops replies still in flight from queuing another request, and
		// removeCallbacks drops the one already queued.
		isPause = true;
		handler.removeCallbacks(run);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 回到前台时重新开始定时刷新行情
		if (isPause) {
			isPause = false;
			// isPause is true only after an onPause, so the first onResume after onCreate sends no
			// second request; getData restarts the cycle here because nothing was queued while
			// paused.
			getData();
		}
	}

}
