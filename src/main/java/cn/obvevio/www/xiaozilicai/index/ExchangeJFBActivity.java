/*
 * Lets a logged-in user turn part of their current balance into a pending payout. Start-up reads
 * the alipay extra and the stored user id, shows the balance from mTools, and asks queryBymsg.do
 * for the pending amount. A click checks the typed number against the balance, asks for the login
 * password and sends login.do. One handler routes all replies by their "action" key. A successful
 * login triggers addAlipay.do, and its success updates the shared mTools totals and both labels.
 */
package cn.obvevio.www.xiaozilicai.index;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.WebActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.BaseDialog;
import cn.obvevio.www.util.MessageDialog;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 积分兑换界面
 */
public class ExchangeJFBActivity extends Activity implements View.OnClickListener {
	private Button bt_exchangeJFB;
	private TextView tv_currmoney,dfjfb_values;
	private EditText et_JFB;
	/**
	 * alipay comes from the launching Intent, num holds the last validated amount and userid the
	 * id parsed from stored userInfo; the handler reuses all three when it sends addAlipay.do.
	 */
	private String alipay, num,userid;
	private JSONObject json1;
	private Custom_Title_RelativeLayout title_layout;
	private BaseDialog get_dialog;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchangejfb);
		MyApplication.getInstance().addActivity(this);
		alipay = getIntent().getStringExtra("alipay");
		initview();
	}

	private void initview() {
		title_layout = (Custom_Title_RelativeLayout) findViewById(R.id.jfb_title);
		tv_currmoney = (TextView) findViewById(R.id.tv_currmoney);
		dfjfb_values=(TextView)findViewById(R.id.dfjfb_values);
		bt_exchangeJFB = (Button) findViewById(R.id.bt_exchangeJFB);
		et_JFB = (EditText) findViewById(R.id.ev_JFB);
		bt_exchangeJFB.setOnClickListener(this);
		initdata();
	}

	private void initdata() {
		tv_currmoney.setText(mTools.currmoney);
		title_layout.setTitle_tv("集分宝兑换");
		try {
			// If parsing throws JSONException, it is only printed and userid stays null, yet the
			// query below still runs.
			json1 = new JSONObject(mTools.readData("userInfo"));
			userid=json1.getString("user_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendRequest();
	}
	
	public void sendRequest() {
		if (!mTools.isNetworkConnected(this)) {
			mTools.toastUtil(this, "未发现可用网络");
		} else {
			HashMap<String, String> Parameters = new HashMap<String, String>();
			Parameters.put("userid",userid);
			mHttpRequest.getJSONObject(Parameters,
					"queryBymsg.do", ExchangeJFBActivity.this.handler,
					mHttpRequest.xiaoZiLiCai_Url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_exchangeJFB:
			if (mTools.isLogin(ExchangeJFBActivity.this)) {
				if (!mTools.isNetworkConnected(this)) {
					mTools.toastUtil(this, "未发现可用网络");
				} else {
					// mTools.isOpen must be true before any amount is checked; otherwise the
					// prompt to open it is shown and the click ends here.
					if (!mTools.isOpen) {
						showDialog();
						return;
					}
					num = et_JFB.getText().toString();
					// The amount must pass isNum, be non-empty and not be the literal "0" before
					// it is compared with the balance.
					if (!mTools.isNum(num)) {
						mTools.toastUtil(this, "兑换集分宝的数目只能为数字");
					} else if (mTools.isNull(num)) {
						mTools.toastUtil(this, "兑换集分宝的数目不能为空");
					} else if (num.equals("0")) {
						mTools.toastUtil(this, "兑换集分宝的数目不能为0");
					} else {
						// Both strings are compared as doubles: with a balance of "100", entering
						// "150" shows the shortage toast and nothing is sent.
						if (Double.valueOf(num) > Double
								.valueOf(mTools.currmoney)) {
							mTools.toastUtil(this,
									"抱歉，您的MayB不足以兑换" + num + "个集分宝");
						} else {
							final EditText inputServer = new EditText(this);
							inputServer
									.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
							AlertDialog.Builder builder = new AlertDialog.Builder(
									this);
							builder.setTitle("请输入小资的登录密码")
									.setIcon(android.R.drawable.ic_dialog_info)
									.setView(inputServer)
									.setNegativeButton("取消", null);
							builder.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// A new BaseDialog is made on each confirmation; the
											// handler cancels it when the next message arrives.
											if (get_dialog != null) {
												get_dialog = null;
											}
											get_dialog = new BaseDialog(
													ExchangeJFBActivity.this,
													R.style.THeme_Dialog_NoFrame);
											HashMap<String, String> Parameters = new HashMap<String, String>();
											Parameters.put(
													"phone",
													mTools.getUserInfo("user_phone"));
											// The typed password goes through encodeByMD5 and is
											// sent with the stored phone to login.do on
											// obveVio_Url, a different base URL from the other two
											// requests.
											String pwd = mTools
													.encodeByMD5(inputServer
															.getText()
															.toString());
											Parameters.put("pwd", pwd);
											mHttpRequest
													.getJSONObject(
															Parameters,
															"login.do",
															ExchangeJFBActivity.this.handler,
															mHttpRequest.obveVio_Url);
										}
									});
							builder.show();
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies to all three requests arrive with what == 1 and are told apart by the
			// "action" string in the message data; 2 and 3 drive the button lock, and any other
			// code is a network error.
			if (msg.what == 1) {
				try {
					JSONObject json = new JSONObject(msg.getData().getString(
							"jsonStr"));
					if (json != null) {
						if (msg.getData().getString("action")
								.equals("login.do")) {
							if (json.getString("retCode").equals("0000")) {
								// Message 2 is queued before addAlipay.do is sent; it disables the
								// button, and message 3 re-enables it five seconds later.
								ExchangeJFBActivity.this.handler.sendEmptyMessage(2);
								HashMap<String, String> Parameters = new HashMap<String, String>();
								Parameters.put("alipayid", alipay);
								Parameters.put("num", num);
								Parameters.put("userid",userid);
								mHttpRequest
										.getJSONObject(
												Parameters,
												"addAlipay.do",
												ExchangeJFBActivity.this.handler,
												mHttpRequest.xiaoZiLiCai_Url);
							} else {
								mTools.toastUtil(ExchangeJFBActivity.this,
										"您前后输入的登陆小资的密码不一样");
							}
						}else if(msg.getData().getString("action").equals("addAlipay.do")){
								if (json.getString("retCode").equals("0000")) {
									mTools.toastUtil(ExchangeJFBActivity.this,
										"集分宝兑换申请已提交,系统将在次月1号下午统一发放！");
									// Balances are integer strings: with dffjfb "5", currmoney
									// "100" and num "30", the result is dffjfb "35", currmoney
									// "70" and totalpaymoney raised by 30; a non-integer string
									// makes Integer.valueOf throw into the catch below.
									mTools.dffjfb = String.valueOf(Integer.valueOf(mTools.dffjfb)+Integer.valueOf(num));
									dfjfb_values.setText(mTools.dffjfb);
									mTools.currmoney = String.valueOf(Integer.valueOf(mTools.currmoney)-Integer.valueOf(num));
									tv_currmoney.setText(mTools.currmoney);
									mTools.totalpaymoney = String.valueOf(Integer.valueOf(mTools.totalpaymoney)+Integer.valueOf(num));
								}else{
									mTools.toastUtil(ExchangeJFBActivity.this,
											"集分宝兑换申请提交失败");
		
								}
							}else if(msg.getData().getString("action").equals("queryBymsg.do")){
								// Success needs both retCode "0000" and retMsg "操作成功"; any other
								// reply sets the label to "0".
								if (json.getString("retCode").equals("0000")&&json.getString("retMsg").equals("操作成功")) {
									String JSONData = json.getString("data");
									JSONObject dataJson = new JSONObject(JSONData);
									// The "待发放" value is taken only when it is not the text
									// "null"; otherwise the label keeps showing the earlier
									// mTools.dffjfb.
									if(!dataJson.getString("待发放").equals("null")){
										JSONObject json1=new JSONObject(msg.getData().getString("jsonStr"));
										mTools.dffjfb = new JSONObject(json1.getString("data")).getString("待发放");
									}
									dfjfb_values.setText(mTools.dffjfb);
								}else{
									dfjfb_values.setText("0");
								}
							}
						}
					} catch (Exception e) {
					// Any exception, from JSON access or number parsing, ends in this toast.
					mTools.toastUtil(ExchangeJFBActivity.this, "解析集分宝数据错误!");
					e.printStackTrace();
				}
			} else if (msg.what == 2) {
				bt_exchangeJFB.setBackgroundResource(R.drawable.button_bg2);
				bt_exchangeJFB.setClickable(false);
				//五秒后执行handler 改变状态
				handler.sendMessageDelayed(handler.obtainMessage(3), 5000);
			} else if (msg.what == 3) {
				//改变当前改变按钮样式
				bt_exchangeJFB.setBackgroundResource(R.drawable.all_button);
				bt_exchangeJFB.setClickable(true);
			} else {
				mTools.toastUtil(ExchangeJFBActivity.this, "网络错误!");
			}
			// get_dialog is cancelled on every message, including the timer messages 2 and 3.
			if (get_dialog != null) {
				get_dialog.cancel();
				get_dialog = null;
			}
			super.handleMessage(msg);
		}
	};
	private MessageDialog oDiaLog;

	/**
	 * The confirm button opens WebActivity on mHttpRequest.open with FLAG_ACTIVITY_CLEAR_TOP;
	 * every button press then dismisses the prompt.
	 */
	public void showDialog() {
		if (oDiaLog != null) {
			oDiaLog = null;
		}
		oDiaLog = mTools.showDialog(this, "您还未开通点金棒，请先开通!");
		oDiaLog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_dialog_sure:
					Intent intent = new Intent(ExchangeJFBActivity.this,
							WebActivity.class);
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

}
