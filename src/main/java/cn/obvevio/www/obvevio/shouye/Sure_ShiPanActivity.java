/*
 * Shows the confirmation screen for opening a T+1 live trading session and submits the
 * application. onCreate reads two product ids and their labels from the Intent, then fires two
 * requests: one for the product's details and one for the settlement date. All responses go to one
 * Handler, which routes them by their "action" string; the settlement-date reply in turn starts
 * the request that loads the user's MayB count. Tapping the buy button checks the network, login
 * and the open flag, may ask how many MayB to spend, then sendRe checks the balance and shenQingSP
 * posts the application. onRestart refreshes the shared balance fields in mTools.
 */
package cn.obvevio.www.obvevio.shouye;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.WebActivity;
import cn.obvevio.www.obvevio.DianJianBangMainActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.BaseDialog;
import cn.obvevio.www.util.MessageDialog;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Sure_ShiPanActivity extends Activity implements OnClickListener {
	private Context mContext;
	private Custom_Title_RelativeLayout title_layout;
	private TextView use_dianjinbi, shipanjine_tv, lirun_tv, feiyong_tv,
			dongjiedianjinbi_tv, zhisun_tv, type_tv,yanqi_tv;

	private TextView jiezhiriqi_tv, djbsm_tv;
	private BaseDialog get_dialog;
	/**
	 * fidtype is the product id actually submitted and starts equal to fid; xinbi stays empty
	 * until the MayB count arrives; use_xinbi holds the entered MayB rounded down to a multiple of
	 * 100.
	 */
	private String fid = "", fid2 = "", type1 = "", type2 = "", fidtype = "",
			xinbi = "",mayb = "",use_xinbi="";

	private ImageView zsjj_iv, gp_iv;
	private TextView zsjj_tv, gp_tv;

	/**
	 * Both are filled from the product-details reply, jjdj from "frozenbond" and gpdj from
	 * "specialtips", and are swapped into the frozen-deposit view when the user switches product.
	 */
	private String gpdj = "", jjdj = "";
	/**
	 * Reused by the Handler, which replaces it with the nested "data" object while parsing.
	 */
	private JSONObject json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipanshenqing_sure);
		MyApplication.getInstance().addActivity(this);
		mContext = this;

		fid = getIntent().getStringExtra("fid");
		fid2 = getIntent().getStringExtra("fid2");
		type1 = getIntent().getStringExtra("type1");
		type2 = getIntent().getStringExtra("type2");
		// Reads the same "fid" extra, so the default selection submits fid until the other product
		// is picked.
		fidtype = getIntent().getStringExtra("fid");

		initUI();
		setListener();

		sendRequset();
	}

	/**
	 * Without a network this only shows a toast and sends nothing. Both replies reach the shared
	 * handler, which cancels and clears get_dialog after each message it handles.
	 */
	public void sendRequset() {
		if (!mTools.isNetworkConnected(mContext)) {
			mTools.toastUtil(mContext, "未发现可用网络");
		} else {
			get_dialog = new BaseDialog(this, R.style.THeme_Dialog_NoFrame);
			HashMap<String, String> Parameters = new HashMap<String, String>();
			Parameters.put("fid", fid);
			mHttpRequest.getJSONObject(Parameters, "selectFirmofferKindByFid.do", handler, mHttpRequest.obveVio_Url);
			// The settlement-date request takes no parameters, so null is passed.
			mHttpRequest.getJSONObject(null, "selectSettlementdates.do", handler, mHttpRequest.obveVio_Url);
		}
	}

	public void initUI() {
		title_layout = (Custom_Title_RelativeLayout) this
				.findViewById(R.id.spsqsure_title);
		title_layout.setTitle_tv("开启T+1实盘场");
		use_dianjinbi = (TextView) this.findViewById(R.id.can_use_dianjibi);
		// Filled once from the value mTools holds at creation.
		use_dianjinbi.setText(mTools.keyong_dianjinbi);
		shipanjine_tv = (TextView) this.findViewById(R.id.shipanmoney);
		type_tv = (TextView) this.findViewById(R.id.czpz);
		zhisun_tv = (TextView) this.findViewById(R.id.zhisun);
		feiyong_tv = (TextView) this.findViewById(R.id.feiyong);
		lirun_tv = (TextView) this.findViewById(R.id.lirun);
		jiezhiriqi_tv = (TextView) this.findViewById(R.id.jiezhiriqi);
		dongjiedianjinbi_tv = (TextView) this
				.findViewById(R.id.dongjiedianjinbi);
		yanqi_tv = (TextView) this.findViewById(R.id.yqfy);

		zsjj_iv = (ImageView) this.findViewById(R.id.zsjj_iv);
		gp_iv = (ImageView) this.findViewById(R.id.gp_iv);
		zsjj_tv = (TextView) this.findViewById(R.id.zsjj_tv);
		gp_tv = (TextView) this.findViewById(R.id.gp_tv);
		// The labels are replaced only when both extras are present; otherwise the layout's own
		// text stays.
		if (!mTools.isNull(type1) && !mTools.isNull(type2)) {
			gp_tv.setText(type1);
			zsjj_tv.setText(type2);
		}

		djbsm_tv = (TextView) this.findViewById(R.id.djbsm);
	}

	public void setListener() {
		djbsm_tv.setOnClickListener(this);
		this.findViewById(R.id.shipangoumai).setOnClickListener(this);
		this.findViewById(R.id.zsjj_layout).setOnClickListener(this);
		this.findViewById(R.id.gp_layout).setOnClickListener(this);
	}

	/**
	 * Posts the application with the amount shown after the details reply, the currently selected
	 * fidtype and the MayB amount chosen in the dialog; the result comes back under
	 * "insertFunds.do".
	 */
	public void shenQingSP(String mayb) {
		if (get_dialog != null) {
			get_dialog = null;
		}
		get_dialog = new BaseDialog(this, R.style.THeme_Dialog_NoFrame);
		HashMap<String, String> Parameters = new HashMap<String, String>();
		Parameters.put("money", shipanjine_tv.getText().toString());
		Parameters.put("userid", mTools.getUserInfo("user_id"));
		Parameters.put("fid", fidtype);
		Parameters.put("cardid", mTools.yinliancard_id);
		Parameters.put("activitymoney", mayb);
		mHttpRequest.getJSONObject(Parameters, "insertFunds.do", handler,mHttpRequest.obveVio_Url);
	}
	private MessageDialog oDiaLog;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Selects the product behind fid with label type1 and shows jjdj in black; the branch
		// below selects fid2 and type2 and shows gpdj in red.
		case R.id.gp_layout:
			zsjj_iv.setBackgroundResource(R.drawable.sp_type2);
			gp_iv.setBackgroundResource(R.drawable.sp_type1);
			type_tv.setText(type1);
			fidtype = fid;
			dongjiedianjinbi_tv.setText(jjdj);
			dongjiedianjinbi_tv.setTextColor(getResources()
					.getColor(R.color.blcak));
			break;
		case R.id.zsjj_layout:
			zsjj_iv.setBackgroundResource(R.drawable.sp_type1);
			gp_iv.setBackgroundResource(R.drawable.sp_type2);
			type_tv.setText(type2);
			fidtype = fid2;
			dongjiedianjinbi_tv.setText(gpdj);
			dongjiedianjinbi_tv.setTextColor(getResources().getColor(
					R.color.cp_red));
			break;
		case R.id.shipangoumai:
			if (!mTools.isNetworkConnected(mContext)) {
				mTools.toastUtil(mContext, "本地未发现可用网络");
			} else {
				if (mTools.isLogin(mContext)) {
					if (mTools.isOpen) {
					// The MayB prompt appears only when the held count is at least 100, since 100
					// MayB make one coin. Otherwise, or while the count has not come, the application
					// goes ahead with 0 MayB.
					if(!mTools.isNull(xinbi)&&(Integer.valueOf(xinbi)>=100)){
						if (oDiaLog != null) {
							oDiaLog = null;
						}
						// The dialog shows an input field; confirm checks the entry and cancel
						// just closes the dialog.
						oDiaLog = mTools.showDialog(mContext, "共有"+xinbi+"个MayB，若要优先使用，请输入使用个数！100MayB=1点金币");
						oDiaLog.setEtZhanShi(View.VISIBLE);
						oDiaLog.setOnClickListener(new OnClickListener() {
					
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.btn_dialog_sure:
									// An empty entry counts as 0 MayB.
									if (mTools.isNull(oDiaLog.getEditText())) {
										use_xinbi="0";
									} else {
										use_xinbi=oDiaLog.getEditText();
									}
									if ((Integer.valueOf(use_xinbi)>Integer.valueOf(xinbi))) {
										mTools.toastUtil(mContext, "输入的MayB超过了持有的Mayb");
									} else {
										// Integer division rounds down to whole coins, e.g. 250
										// becomes 200, so only full 100-MayB units are spent.
										int can=((Integer.valueOf(use_xinbi)/100)*100);
										use_xinbi=can+"";
										oDiaLog.dismiss();
										sendRe(use_xinbi);
									}
									break;
								case R.id.btn_dialog_cancle:
									oDiaLog.dismiss();
									break;
								}
							}
						});
					}else{
						sendRe("0");
					}
					} else {
						// When isOpen is false, the user is asked to open the service; confirm
						// opens the open page in WebActivity, and either button closes the dialog.
						if (oDiaLog != null) {
							oDiaLog = null;
						}
						oDiaLog = mTools.showDialog(mContext,"您还未开通点金棒，是否立即开通！");
						oDiaLog.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.btn_dialog_sure:
									Intent intent = new Intent(mContext,WebActivity.class);
									intent.putExtra("url", mHttpRequest.open);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									break;
								}
								oDiaLog.dismiss();
							}
						});
					}
				}
			}
			break;
		// Opens the agreement page with a title and type "djb".
		case R.id.djbsm:
			Intent intent = new Intent(mContext, DJB_XieYiActivity.class);
			intent.putExtra("name", "“点金棒”交易规则与服务协议");
			intent.putExtra("type", "djb");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;		
		}
	}

	/**
	 * money is a MayB count, which becomes coins here by integer division by 100.
	 */
	public void sendRe(String money) {
		mayb=money;
		// The total needed is the frozen deposit plus the fee, both read back from their
		// TextViews, e.g. 5 + 2 = 7. Until both hold whole numbers, nothing is sent.
		if (!dongjiedianjinbi_tv.getText().toString().matches("\\d+") || !feiyong_tv.getText().toString().matches("\\d+")) {
			mTools.toastUtil(mContext, "抱歉，系统异常，请稍后再操作！");
			return;
		}
		int totle_djb = Integer.valueOf(dongjiedianjinbi_tv.getText()
				.toString())
				+ Integer.valueOf(feiyong_tv.getText().toString());
		// Passes only when available coins plus MayB coins are nonzero and cover the total, e.g.
		// available 3.50 plus 200 MayB gives 5.5, which is short of 7, so the recharge prompt
		// opens.
		if (Double.valueOf(mTools.keyong_dianjinbi)+(Integer.valueOf(money)/100) != 0
				&& ((Double.valueOf(mTools.keyong_dianjinbi)+(Integer.valueOf(money)/100)) >= totle_djb)) {
			shenQingSP(mayb);
		} else {
			if (oDiaLog != null) {
				oDiaLog = null;
			}
			// Confirm opens the recharge page in WebActivity; either button closes the dialog.
			oDiaLog = mTools.showDialog(mContext, "可用点金币不足，共需" + totle_djb
					+ "元，是否前往充值！");
			oDiaLog.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btn_dialog_sure:
						Intent intent = new Intent(mContext, WebActivity.class);
						intent.putExtra("url", mHttpRequest.chongzhi);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						break;
					}
					oDiaLog.dismiss();
				}
			});
		}
	}

	/**
	 * A message with what == 1 carries the reply text in "jsonStr" and the request name in
	 * "action"; any other what is reported as a timeout.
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
						if (action.equals("insertFunds.do")) {
							// Success is detected by an exact match on the returned message text.
							// On success the refresh flags and the whereto target are set in
							// mTools, then the app returns to the main activity with CLEAR_TOP.
							if (json.getString("retMsg").equals("申请实盘成功")) {
								mTools.toastUtil(mContext, json.getString("retMsg"));
								mTools.isRefDJB = true;
								mTools.isRefSPLB = true;
								mTools.whereto="zhengquanchanpin";
								Intent intent = new Intent(mContext,
										DianJianBangMainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							} else {
								mTools.toastUtil(mContext, json.getString("retMsg"));
							}
						}else if(action.equals("selectSettlementdates.do")){
							if (json.getString("retCode").equals("0000")) {
								json=new JSONObject(json.getString("data"));
								jiezhiriqi_tv.setText(json.getString("settlementdate"));
							}
							// Runs whatever the retCode, so the MayB count is always requested
							// after the settlement-date reply, using this same handler.
							mTools.getUserintegal("userintegal.do", handler);
						} else if (action.equals("selectFirmofferKindByFid.do")) {
							if (json.getString("retCode").equals("0000")) {
								json=new JSONObject(json.getString("data"));
								gpdj = json.getString("specialtips");
								jjdj = json.getString("frozenbond");
								shipanjine_tv.setText(json.getString("firmoffermoney"));
								type_tv.setText(json.getString("operatingvarieties"));
								zhisun_tv.setText(json.getString("stoploss"));
								feiyong_tv.setText(json.getString("poundage"));
								lirun_tv.setText(json.getString("profitdistribution"));
								// Shows jjdj at first, matching the default selection of fid.
								dongjiedianjinbi_tv.setText(jjdj);
								yanqi_tv.setText(json.getString("deferredcharges"));
							}
						} else if (action.equals("userintegal.do")) {
							if(json.getString("retMsg").equals("操作成功")){
								json=new JSONObject(json.getString("data"));
								// Kept as a string; the buy flow parses it and shows the prompt
								// only at 100 or more.
								xinbi=json.getString("currmoney");//mayb
							}
						} else if (action.equals("selectyinlianuserblanceandforce.do")) {
							if(json.getString("retMsg").equals("操作成功")){
								json=new JSONObject(json.getString("data"));
								// The server may send the literal text "null"; then the shared
								// balances are left unchanged.
								if(!json.getString("balance").equals("null")&&!json.getString("frozen").equals("null")){
									DecimalFormat formatter = new DecimalFormat("0.00");
									mTools.totledianjibi=formatter.format(Double.parseDouble(json.getString("balance")));
									mTools.dongjie_dianjinbi=formatter.format(Double.parseDouble(json.getString("frozen")));
									// Available is balance minus frozen, in two decimals, e.g. 10
									// and 2.5 give "7.50".
									mTools.keyong_dianjinbi=formatter.format(Double.parseDouble(json.getString("balance"))-Double.parseDouble(json.getString("frozen")));
								}
							}
						}
					}
				} catch (JSONException e) {
					mTools.toastUtil(mContext, "抱歉，系统异常，请稍后再操作！");
				}
			}else{
				mTools.toastUtil(mContext, "请求超时!");
			}
			// Clears the dialog for every message, successful or not.
			if (get_dialog != null) {
				get_dialog.cancel();
				get_dialog = null;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * On return to this screen, the balance is re-fetched with the stored card id, but only when
	 * user info is saved and a network is present; the reply goes to the balance branch above.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(mTools.readData("userInfo")!=null&&mTools.isNetworkConnected(mContext)){
			HashMap<String, String> Parameters = new HashMap<String, String>();
			Parameters.put("cardid", mTools.readData("yinliancard_id"));
			mHttpRequest.getJSONObject(Parameters, "selectyinlianuserblanceandforce.do", 
					handler, mHttpRequest.obveVio_Url);
		}
	}
}
