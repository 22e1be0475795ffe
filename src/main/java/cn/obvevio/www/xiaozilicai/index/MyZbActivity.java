/*
 * Shows the user's MayB balance from mTools.currmoney and sends taps on to the detail screen, the
 * phone-credit exchange screen, or the 集分宝 exchange. For the 集分宝 path, mTools.sendcheckAlipay asks
 * for the stored alipay account, and handler either opens ExchangeJFBActivity with it or asks for
 * one and posts insertAlipay.do, whose success also opens that screen. handler also applies
 * userintegal.do replies to the shared mTools fields. Child screens are started for a result, and
 * a result code of 101 redraws the balance.
 */
package cn.obvevio.www.xiaozilicai.index;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：用户的MayB
 *
 */
public class MyZbActivity extends Activity implements View.OnClickListener{

	private Context mContext;
	private Custom_Title_RelativeLayout title;
	private TextView check_zb,tv_myzb,zhu;
	private RelativeLayout rhhf,layout_exchange_JFB;
	private JSONObject json;
	/**
	 * Holds the account from the checkAlipay.do reply or from the dialog input, and is passed to
	 * ExchangeJFBActivity once the binding succeeds.
	 */
	private String alipay;
	//说明数据
	private String zhushi="注：如需兑换，请先提交兑换申请，系统\n   将在次月1号下午发放集分宝（节假日顺延）。";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myzb);
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		initview();
	}
	/**
	 * 初始化界面
	 */
	private void initview() {
		title=(Custom_Title_RelativeLayout)findViewById(R.id.myzhubi_title);
		title.setTitle_tv("我的MayB");
		check_zb =(TextView) findViewById(R.id.check_zb);
		tv_myzb =(TextView) findViewById(R.id.textView1);
		zhu =(TextView) findViewById(R.id.myzb_zhu);
		rhhf =(RelativeLayout) findViewById(R.id.rhhf_layout);
		layout_exchange_JFB =(RelativeLayout) findViewById(R.id.layout_exchange_JFB);
		//找出进度条，影藏起来
		findViewById(R.id.myzb_progressbar).setVisibility(View.GONE);
		initdata();
	}
	/**
	 * 初始化数据
	 */
	private void initdata() {
		zhu.setText(zhushi);
		tv_myzb.setText(mTools.currmoney);
		//添加点击事件
		check_zb.setOnClickListener(this);
		rhhf.setOnClickListener(this);
		layout_exchange_JFB.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Stays null for the 集分宝 case, which goes through the network reply instead, so only the
		// two plain navigation taps start an activity here.
		Intent intent = null;
		switch (v.getId()) {
		//查看MayB数据
		case R.id.check_zb:
			 intent = new Intent(mContext, Check_ZBMX_Activity.class);
			break;
		//话费兑换
		case R.id.rhhf_layout:
			intent = new Intent(mContext, Exchange_Fee_Activity.class);
			break;
		//兑换集分宝
		case R.id.layout_exchange_JFB:
			// Without a login nothing is sent and the tap does nothing more.
			if(mTools.isLogin(mContext)){
				//给服务器发请求
				mTools.sendcheckAlipay(handler);
			}
			break;

		default:
			break;
		}
		if(intent !=null){
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 0);
		}
	}
	/**
	 * 处理handler发来的请求
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					json = new JSONObject(msg.getData().getString("jsonStr"));
					if(json != null){
						// Refreshes the cached balance and totals shared through mTools, which
						// other screens such as the phone-credit exchange read.
						if(msg.getData().getString("action").equals("userintegal.do")){
							mTools.currmoney = json.getString("currmoney");
							//更新view
							tv_myzb.setText(mTools.currmoney);
							mTools.totalexchangemoney = json.getString("totalexchangemoney");
							// A literal "null" from the server leaves the earlier totalpaymoney
							// unchanged.
							if (json.getString("totalpaymoney").equals("null")
									|| json.getString("totalpaymoney") == null) {
							} else {
								mTools.totalpaymoney = json.getString("totalpaymoney");
							}
						}else if(msg.getData().getString("action").equals("checkAlipay.do")){
							// "0000" means an account is already on record; any other code asks
							// the user to enter one.
							if(json.getString("retCode").equals("0000")){
								// The account is read from the first element of the data array.
								JSONObject data = new JSONArray(json.getString("data"))
								.getJSONObject(0);
								alipay = data.getString("alipay");
								// If the stored account is the text "null", nothing opens and no
								// dialog is shown.
								if(!alipay.equals("null")){
									Intent intent=new Intent(MyZbActivity.this.getApplicationContext(), ExchangeJFBActivity.class);
									intent.putExtra("alipay",alipay);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivityForResult(intent, 0);
								}
							}else{
								final EditText inputServer = new EditText(MyZbActivity.this);
								AlertDialog.Builder builder = new AlertDialog.Builder(
										MyZbActivity.this);
								builder.setTitle("请选输入支付宝帐号").setIcon(
										android.R.drawable.ic_dialog_info).setView(
										inputServer).setNegativeButton("取消", null);
								builder.setPositiveButton("确认",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												alipay = inputServer.getText().toString();
												// Empty input sends nothing and only shows a prompt;
												// the reply to insertAlipay.do comes back to this
												// same handler.
												if(alipay != null && !alipay.equals("")){
													try {
														JSONObject json = new JSONObject(mTools.readData("userInfo"));
														HashMap<String, String> Parameters = new HashMap<String, String>();
														Parameters.put("uerid", json.getString("user_id"));
														Parameters.put("alipay", alipay);
														mHttpRequest.getJSONObject(Parameters,"insertAlipay.do",handler, mHttpRequest.xiaoZiLiCai_Url);
													} catch (JSONException e) {
														mTools.toastUtil(MyZbActivity.this.getApplicationContext(), "数据解析出错");
													}
												}else{
													mTools.toastUtil(MyZbActivity.this.getApplicationContext(), "请输入支付宝账号");
												}
											}
										});
								builder.show();
							}
						}else if(msg.getData().getString("action").equals("insertAlipay.do")){
							// On success the account typed into the dialog, still held in alipay,
							// is passed to the next screen.
							if(json.getString("retCode").equals("0000")){
								mTools.toastUtil(MyZbActivity.this.getApplicationContext(), "绑定成功");
								Intent intent=new Intent(MyZbActivity.this.getApplicationContext(), ExchangeJFBActivity.class);
								intent.putExtra("alipay",alipay);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivityForResult(intent, 0);
							}else{
								mTools.toastUtil(MyZbActivity.this.getApplicationContext(), "绑定失败");
							}
						}
					}
				} catch (JSONException e) {
					mTools.toastUtil(MyZbActivity.this.getApplicationContext(), "系统异常请稍后再试");
				}
			} else {
				mTools.toastUtil(MyZbActivity.this.getApplicationContext(), "网络请求超时!");
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * 提交兑换之后刷新页面
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 101 is the result code this screen watches for after an exchange; it redraws the balance
		// from mTools.currmoney, which the child screen is expected to have already updated.
		if(101 == resultCode){
			//刷新页面
			tv_myzb.setText(mTools.currmoney);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
