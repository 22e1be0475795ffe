/*
 * Collects a phone number, asks the server through mHttpRequest whether it is registered, and
 * routes the user by the "type" extra the activity was started with. The click listener stores the
 * input in phoneStr, and isregister sends the isRegister.do request. The handler reads phoneStr
 * and type again when the reply arrives, so both must be set before a request goes out. Each
 * reply, success or failure, ends by cancelling and clearing the dialog.
 */
package cn.obvevio.www.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.BaseDialog;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneActivity extends Activity{
	private Context mContext;
	private EditText phone_et;
	private Custom_Title_RelativeLayout title;
	private String type,phoneStr;
	private BaseDialog dialog;
	@SuppressLint("HandlerLeak")
	public Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// HttpReTask sets what to 1 only when a response body was read; any other value, such
			// as 0 after a network error, falls to the timeout toast.
			if(msg.what==1){
				try {
					JSONObject json=new JSONObject(msg.getData().getString("jsonStr"));
					if(json!=null){
						if(msg.getData().getString("action").equals("isRegister.do")){
							if(json.getString("retCode").equals("0000")){
								// A "true" data value means the number exists. What happens next
								// depends on type, and a type matching none of the three branches
								// does nothing.
								if(json.getString("data").equals("true")){
									if(type.equals("zhuce")){
										mTools.toastUtil(mContext, "该号码已注册");
									}else if(type.equals("forgetpassword")){//忘记密码
										Intent intent=new Intent();
										intent.putExtra("phone", phoneStr);
										intent.putExtra("SMS_type", "66");
										intent.putExtra("type", "1");
										intent.setClass(mContext, ForgetPasswordActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									}else if(type.equals("updatepassword")){//修改密码
										Intent intent=new Intent(mContext, ForgetPasswordActivity.class);
										intent.putExtra("phone", phoneStr);
										intent.putExtra("SMS_type", "55");
										intent.putExtra("type", "2");
										startActivity(intent);
									}
								}else{
									// Any data value other than "true" opens CaptchaActivity with
									// the phone number, whatever type is.
									Intent intent=new Intent(mContext, CaptchaActivity.class);
									intent.putExtra("phone", phoneStr);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							} 
						}
					} 
				} catch (JSONException e) {
					mTools.toastUtil(mContext, "系统异常，请稍后再试!");
				}
			}else{
				mTools.toastUtil(mContext, "请求超时!");
			}
			if(dialog!=null){
				dialog.cancel();
				dialog=null;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuce_phone);
		mContext=this;
		MyApplication.getInstance().addActivity(this);
		// The caller must supply the "type" extra, because the handler calls type.equals when a
		// registered number is reported.
		type=getIntent().getStringExtra("type");
		title=(Custom_Title_RelativeLayout)this.findViewById(R.id.phone_title);
		title.setTitle_tv("手机号");
		phone_et = (EditText) findViewById(R.id.phone_et);
		this.findViewById(R.id.next_but).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				phoneStr=phone_et.getText().toString();
				// Before the request, the input must pass mTools.isNull and be exactly 11
				// characters long; a 10-character entry such as "1380013800" gets the error toast
				// instead.
				if (!mTools.isNull(phoneStr) &&phoneStr.length()==11) {
					isregister();
				} else {
					mTools.toastUtil(mContext, "请正确输入手机号码!");
				}
			}
		});
	}
	/***
	 * 判断手机号是否注册
	 * 
	 */
	public void isregister(){
		// Without a connection no request is made and the dialog stays null, so the handler's
		// cleanup has nothing to cancel.
		if(!mTools.isNetworkConnected(mContext)){
			mTools.toastUtil(mContext,"未发现有可用网络!");
		}else{
			dialog=new BaseDialog(mContext,R.style.THeme_Dialog_NoFrame);
			HashMap<String, String> Parameters=new HashMap<String, String>();
			Parameters.put("phone", phoneStr);
			// The reply arrives on handler with action "isRegister.do", the string the handler
			// matches before it reads retCode.
			mHttpRequest.getJSONObject(Parameters, "isRegister.do", handler,mHttpRequest.xiaoZiLiCai_Url);
		}
	}
}
