/*
 * Lets a logged-in user buy a fixed-term product. Product details arrive as Intent extras, and the
 * typed amount is checked against them and against the cached available balance before a password
 * dialog posts the order. The order and the balance query both go through
 * mHttpRequest.getJSONObject with the same handler, which tells the replies apart by the "action"
 * string in the message data. The balance is fetched on create and again on each restart. It is
 * formatted into mTools fields, which the purchase check then reads as the available amount.
 */
package cn.obvevio.www.obvevio.licaichanpin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.WebActivity;
import cn.obvevio.www.obvevio.mymoney.LiCaiMoneyActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.BaseDialog;
import cn.obvevio.www.util.MessageDialog;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买定期
 * 
 */
public class BuyFuDeActivity extends Activity implements OnClickListener{
	private Context mContext;
	private Custom_Title_RelativeLayout title_tv;
	private  CheckBox checkbox;
	private  TextView sail_tv;
	private TextView xieyi_tv,shengyu_tv;
	private MessageDialog oDiaLog;
	private BaseDialog get_dialog;
	private TextView dbmoney_tv,dianjinbi_tv;
	private EditText qigou_et;
	/**
	 * Amounts are kept as strings and converted with Double.valueOf on each check, so startMoney,
	 * dbmoney and shengyu must hold numeric text.
	 */
	private String name,code,qixian,shengyu,dbmoney,startMoney,money,statue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buyfude);
		MyApplication.getInstance().addActivity(this);
		this.mContext=this;
		name = mTools.isNullReturnKong(getIntent().getStringExtra("name"));
		code = mTools.isNullReturnKong(getIntent().getStringExtra("code"));
		qixian = mTools.isNullReturnKong(getIntent().getStringExtra("qixian"));
		shengyu = mTools.isNullReturnKong(getIntent().getStringExtra("shengyu"));
		dbmoney = mTools.isNullReturnKong(getIntent().getStringExtra("dbzgmoney"));
		startMoney = mTools.isNullReturnKong(getIntent().getStringExtra("qigoumoney"));
		// Unlike the other extras, statue is not passed through mTools.isNullReturnKong. initUI
		// calls equals on it, so the caller is expected to supply it.
		statue = getIntent().getStringExtra("statue");
	    initUI();
		getDianjinbi();
	}
	public void initUI(){
		title_tv=(Custom_Title_RelativeLayout)findViewById(R.id.buyfude_title);
		title_tv.setTitle_tv("购买");
		checkbox=(CheckBox)findViewById(R.id.fd_checkbox);
		shengyu_tv=(TextView)findViewById(R.id.buyfd_shengyu);
		shengyu_tv.setText(shengyu);
		dbmoney_tv=(TextView)findViewById(R.id.mostmoney);
		dbmoney_tv.setText(dbmoney);
		qigou_et=(EditText)findViewById(R.id.qig_et);
		qigou_et.setHint(startMoney+"起购");
		xieyi_tv=(TextView)findViewById(R.id.fd_xieyi);
		xieyi_tv.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG );
		dianjinbi_tv=(TextView)findViewById(R.id.buyfd_djb);
		// Shows whatever balance is cached in mTools until the getDianjinbi reply overwrites it.
		dianjinbi_tv.setText(mTools.keyong_dianjinbi);
		sail_tv=(TextView)findViewById(R.id.fude_tjiao);
		// Only the value "N" disables the submit button and gives it the grey background; any
		// other value enables it.
		if(statue.equals("N")){
			sail_tv.setEnabled(false);
			sail_tv.setBackgroundResource(R.drawable.button_bg2);
		}else{
			sail_tv.setEnabled(true);
			sail_tv.setBackgroundResource(R.drawable.all_button);
		}
		setListener();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes the balance when the user comes back, for example from the recharge or
		// account-opening web page.
		getDianjinbi();
	}
	
	public void setListener(){
		xieyi_tv.setOnClickListener(this);
		findViewById(R.id.fude_tjiao).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fd_xieyi:
			Intent intent=new Intent(mContext,WebActivity.class);
			intent.putExtra("title", "xiaozi");
			intent.putExtra("titlename", "服务协议");
			intent.putExtra("url",mHttpRequest.fudexieyi);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.fude_tjiao:
			// The checks run in a fixed order, and the first failing one shows a toast and stops:
			// network, then login, then amount, then account opened, then agreement ticked, then
			// balance.
			if(!mTools.isNetworkConnected(mContext)){
				mTools.toastUtil(mContext, "亲，您的网络断啦");
			}else{
			if (mTools.isLogin(mContext)) {
			money = qigou_et.getText().toString();
			 // Example with startMoney "1000", dbmoney "50000" and shengyu "20000": "500" fails
			 // the minimum, "60000" fails the per-order cap, "30000" fails the remaining quota,
			 // and "1500" passes to the step check.
			 if (mTools.isNull(money)) {
				mTools.toastUtil(mContext, "请输入购买金额");
			 } else if (Double.valueOf(money) < Double.valueOf(startMoney)) {
				 mTools.toastUtil(mContext, "购买金额不能低于起购金额" + startMoney);
			 } else if (Double.valueOf(money) > Double.valueOf(dbmoney)) {
				 mTools.toastUtil(mContext, "单笔购买金额最高"+dbmoney+"元");
			 } else if(Double.valueOf(money)>Double.valueOf(shengyu)){
				 mTools.toastUtil(mContext, "购买金额已超过了该产品的剩余额度");
			 }
			else if(Double.valueOf(money)%100!=0){
				mTools.toastUtil(mContext, "购买金额必须100累加");
			}else{
				// When mTools.isOpen is false, the open-account prompt is shown before the
				// agreement or balance is considered.
				if(!mTools.isOpen){
					showDialog();
				}else if(!checkbox.isChecked()){
					mTools.toastUtil(mContext, "请先阅读并同意《服务协议》!");
				}
				else if(Double.valueOf(money)>Double.valueOf(mTools.keyong_dianjinbi)){
					if (oDiaLog!=null) {
						oDiaLog=null;
					}
					oDiaLog=mTools.showDialog(mContext, "可用点金币不足，是否前往充值！");
					// Every button dismisses the dialog, and only the confirm button also opens
					// the recharge web page.
					oDiaLog.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.btn_dialog_sure:
								Intent intent=new Intent(mContext,WebActivity.class);
								intent.putExtra("url", mHttpRequest.chongzhi);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								break;
							default:
								break;
							}
							oDiaLog.dismiss();
						}
					});
					
					
				}
				else{
					if (oDiaLog != null) {
						oDiaLog = null;
					}
					oDiaLog = mTools.showDialog(mContext, "请输入点金棒资金密码");
					oDiaLog.setEtPass(0);
					oDiaLog.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.btn_dialog_sure:
								// An empty password shows a toast and leaves the dialog open so
								// the user can type again.
								if (mTools.isNull(oDiaLog.getPassEditText())) {
									mTools.toastUtil(mContext, "请输入资金密码");
								} else {
									oDiaLog.dismiss();
									// The dialog is dismissed before the request is sent. The
									// password goes out through mTools.getBASE64, and the amount
									// sent is the one validated above.
									sendRequest(money,mTools.getBASE64(oDiaLog.getPassEditText()));
								}
								break;
							case R.id.btn_dialog_cancle:
								oDiaLog.dismiss();
								break;
							default:
								break;
							}
						}
					});
				}
			}
			
		  }
		}
			break;
		default:
			break;
		}
	}
	//发送网络请求
	public void sendRequest(String principal, String password){
	      if (get_dialog != null) {
	        	get_dialog = null;
	        }
	        get_dialog = new BaseDialog(mContext,R.style.THeme_Dialog_NoFrame);

	        // The card id comes from mTools.yinliancard_id, and term carries the qixian extra.
	        HashMap<String, String> Parameters = new HashMap<String, String>();
	        Parameters.put("productname", name);
	        Parameters.put("productcode", code);
	        Parameters.put("userid", mTools.getUserInfo("user_id"));
	        Parameters.put("cardid", mTools.yinliancard_id);
	        Parameters.put("pwd", password);
	        Parameters.put("principal", principal);  
	        Parameters.put("term", qixian);   //投资期限
	        // The reply arrives in handler with action "auth/LoanOrder.do".
	        mHttpRequest.getJSONObject(Parameters, "auth/LoanOrder.do", handler, mHttpRequest.obveVio_Url);
	    }
	
	
	
	//开通点金棒弹出框
	public void showDialog(){
		if(oDiaLog!=null){
			oDiaLog=null;
		}
		// Confirming opens the account-opening web page, and any button closes the dialog.
		oDiaLog=mTools.showDialog(mContext, "您还未开通点金棒，请先开通!");
		oDiaLog.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_dialog_sure:
					Intent intent=new Intent(mContext,WebActivity.class);
					intent.putExtra("url", mHttpRequest.open);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;

				default:
					break;
				}
				oDiaLog.dismiss();
			}
		});
	}

	// 网络请求回调
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		// what == 1 carries a reply with "jsonStr" and "action" in its data. Any other what is
		// shown as a network error. A reply that is not valid JSON gives the system-error toast.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				try {
					JSONObject json = new JSONObject(msg.getData().getString("jsonStr"));
					if (json != null) {
						String action = msg.getData().getString("action");
						if(action.equals("auth/LoanOrder.do")){
							// retCode "0000" counts as success: the balance is re-queried and the
							// money page is opened with CLEAR_TOP. Otherwise the server's "data"
							// text is shown as the error message.
							if(json.getString("retCode").equals("0000")){	
								mTools.toastUtil(mContext, "购买成功");
								getDianjinbi();
								Intent intent = new Intent(mContext,LiCaiMoneyActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								
							}else {
								mTools.toastUtil(mContext, json.getString("data"));
							}
							
						}else if(action.equals("selectyinlianuserblanceandforce.do")){
							
							// The balance is accepted only when retMsg equals the success text,
							// and "data" is itself a JSON string that is parsed again.
							if (json.getString("retMsg").equals("操作成功")) {
								json = new JSONObject(json.getString("data"));
								// If either field is the literal text "null", the cached values
								// and the label are left unchanged.
								if (!json.getString("balance").equals("null")&&!json.getString("frozen").equals("null")) {
									DecimalFormat formatter = new DecimalFormat("0.00");
									mTools.totledianjibi = formatter.format(Double.parseDouble(json.getString("balance")));
									mTools.dongjie_dianjinbi = formatter.format(Double.parseDouble(json.getString("frozen")));
									// Example: balance 1200.5 and frozen 200 give a total of
									// "1200.50", a frozen amount of "200.00" and an available
									// amount of "1000.50".
									mTools.keyong_dianjinbi = formatter.format(Double.parseDouble(json.getString("balance")) - Double.parseDouble(json.getString("frozen")));
									dianjinbi_tv.setText(mTools.keyong_dianjinbi);
								}
							}
						}
						
					}
				} catch (JSONException e) {
					mTools.toastUtil(mContext, "系统异常，请稍后再试!");
				}

			} else {
				mTools.toastUtil(mContext, "网络错误!");
			}
			// This runs after every message, success or failure, so any loading dialog is released
			// once a reply arrives.
			if (get_dialog != null) {
				get_dialog.cancel();
				get_dialog = null;
			}
			super.handleMessage(msg);
		};
	};
	
	//获取点金币
	public void getDianjinbi(){
		// Queries only when stored "userInfo" exists and the network is up; otherwise the cached
		// balance stays as it is. The card id here is read from stored data under
		// "yinliancard_id".
		if(mTools.readData("userInfo") !=null && mTools.isNetworkConnected(mContext)){
			HashMap<String, String> Parameters = new HashMap<String, String>();
			Parameters.put("cardid", mTools.readData("yinliancard_id"));
			mHttpRequest.getJSONObject(Parameters, "selectyinlianuserblanceandforce.do", handler, mHttpRequest.obveVio_Url);
		}
	}
}
