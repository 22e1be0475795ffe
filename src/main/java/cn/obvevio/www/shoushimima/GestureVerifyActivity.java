/*
 * Shows a gesture-lock screen that checks a drawn pattern against the password passed in the
 * launching intent, with the masked phone number shown above it. A GestureContentView in the
 * container reports each result through its callback. Success clears the drawing and opens
 * DianJianBangMainActivity. Each failure bumps count and shakes a red tip; on the fifth, after 3
 * seconds, an empty "pwds" is posted for the current user. The handler then removes cached user
 * keys and returns to the main activity. onCreate must read the extras before building views, and
 * build views before attaching listeners.
 */
package cn.obvevio.www.shoushimima;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obvevio.www.R;
import cn.obvevio.www.obvevio.DianJianBangMainActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * gesture verify page, for input gesture code to verify
 * 
 */
public class GestureVerifyActivity extends Activity implements View.OnClickListener {

	/**
	 * forgot gesture password code
	 */
	private TextView mTextForget;

	private TextView mTextPhoneNumber;

	private TextView mTextOther;

	/**
	 * user logo
	 */
	private ImageView mImgUserLogo;

	/**
	 * Made visible on the first failed attempt; from then on it carries the red warning for each
	 * failure.
	 */
	private TextView mTextTip;

	private FrameLayout mGestureContainer;

	private GestureContentView mGestureContentView;

	/**
	 * number of wrong gesture code inputs so far
	 */
	private int count = 0;

	public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";

	private String mParamPhoneNumber;
	private String password;

	private long mExitTime = 0;

	/**
	 * on create
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_verify);
		// obtain password and phone number from the intent
		ObtainExtraData();
		// obtain views
		setUpViews();
		setUpListeners();
	}

	/**
	 * obtain password and phone number from the intent
	 */
	private void ObtainExtraData() {
		// Either extra may be absent; a missing phone number makes getProtectedMobile return an
		// empty string.
		password = getIntent().getStringExtra("PASSWORD");
		mParamPhoneNumber = getIntent().getStringExtra("PHONE_NUMBER");
	}

	/**
	 * set up gesture view
	 */
	private void setUpViews() {
		mImgUserLogo = (ImageView) findViewById(R.id.user_logo);

		mTextPhoneNumber = (TextView) findViewById(R.id.text_phone_number);
		mTextPhoneNumber.setText(getProtectedMobile(mParamPhoneNumber));

		mTextTip = (TextView) findViewById(R.id.text_tip);

		// 获取主布局
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		
		// 忘记手势密码
		mTextForget = (TextView) findViewById(R.id.text_forget_gesture);
		
		// 其他账号登录
		mTextOther = (TextView) findViewById(R.id.text_other_account);
		
		/*
		 * 初始化一个显示各个点的viewGroup
		 */
		mGestureContentView = new GestureContentView(this, true, password,
				new GestureDrawline.GestureCallBack() {

					@Override
					public void onGestureCodeInput(String inputCode) {
					}

					@Override
					public void checkedSuccess() {
						// Zero delay clears the path at once because this screen is about to
						// finish.
						mGestureContentView.clearDrawlineState(0L);
						// CLEAR_TOP closes any activities stacked above an existing main activity
						// instance, so Back does not return to this lock screen.
						Intent intent = new Intent(GestureVerifyActivity.this, DianJianBangMainActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                 		startActivity(intent);
	                 		finish();
					}

					@Override
					public void checkedFail() {
						// count lives as long as this activity, so failures add up until it is
						// recreated.
						count++;
						// The 1300 ms delay leaves the wrong path visible briefly before it is
						// cleared.
						mGestureContentView.clearDrawlineState(1300L);
						mTextTip.setVisibility(View.VISIBLE);
						// 输错5次后清空手势密码并重新登录
						if (count >= 5){
							mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>抱歉您输错5次了，即将重新登录</font>"));
							Animation shakeAnimation = AnimationUtils.loadAnimation(GestureVerifyActivity.this, R.anim.shake);
							mTextTip.startAnimation(shakeAnimation);
							// The 3000 ms delay lets the shaking five-failure notice be read
							// before the request goes out.
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									// The reply arrives in handler tagged with the action
									// "insertGesturePassword.do", which is the only action it acts
									// on.
									HashMap<String, String> Parameters = new HashMap<String, String>();
									Parameters.put("userid", mTools.getUserInfo("user_id"));
									Parameters.put("pwds", "");
									mHttpRequest.getJSONObject(Parameters, "insertGesturePassword.do", handler, mHttpRequest.obveVio_Url);
								}
							}, 3000);
						}else{
							// With count 4 only one try is left, so a fixed warning replaces the
							// countdown. Counts 1 to 3 show 5-count, giving 4, 3 and 2 tries left.
							if(count == 4){
								mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>再次输错，将重新登录</font>"));
							}else{
								mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>" + "密码错误," + "还可输入" + (5-count) + "次" + "</font>"));
							}
							Animation shakeAnimation = AnimationUtils.loadAnimation(GestureVerifyActivity.this, R.anim.shake);
							mTextTip.startAnimation(shakeAnimation);
						}
					}

				});
		// 设置手势解锁显示到哪个布局里面
		mGestureContentView.setParentView(mGestureContainer);
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// what == 1 means a reply whose bundle holds "jsonStr" and "action"; any other value
			// is reported as a network error.
			if (msg.what == 1) {
				try {
					JSONObject json = new JSONObject(msg.getData().getString(
							"jsonStr"));
					if (json != null) {
						if (msg.getData().getString("action")
								.equals("insertGesturePassword.do")) {
							if (json.getString("data").equals("true")) {
								// Removes the cached login and account values from the shared
								// preferences held by mTools.
								SharedPreferences.Editor editor = mTools.sp.edit();
				    			editor.remove("userInfo");
				    			editor.remove("AccessToken");
				    			editor.remove("AccessTokenSecret");
				    			editor.remove("user_card_id");
				    			editor.remove("user_name");
				    			editor.remove("total_money");
				    			editor.remove("dqr_money");
				    			editor.remove("weifu_money");
				    			// Navigation happens only if the removals are written; if commit
				    			// returns false the screen stays and nothing is shown.
				    			if(editor.commit()){
				    				Intent intent = new Intent(GestureVerifyActivity.this, DianJianBangMainActivity.class)
									.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				                 		startActivity(intent);
				                 		finish();
				    			}
							}else{
								mTools.toastUtil(GestureVerifyActivity.this, "重置手势密码失败!");
							}
						}
					}
				} catch (JSONException e) {
					// Also reached when the reply has no "data" key, since getString throws for
					// missing keys.
					e.printStackTrace();
					mTools.toastUtil(GestureVerifyActivity.this, "重置手势密码失败!");
				}
			} else {
				mTools.toastUtil(GestureVerifyActivity.this, "网络错误!");
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 注册监听器
	 */
	private void setUpListeners() {
		// 忘记手势密码事件监听
		mTextForget.setOnClickListener(this);

		// 其他方式登录
		mTextOther.setOnClickListener(this);

	}

	/**
	 * 将手机号码以****的形式显示
	 * 
	 * @param phoneNumber
	 * @return 前三位 + **** + 第8至11位，号码不足11位时返回空串
	 */
	private String getProtectedMobile(String phoneNumber) {
		String result = "";

		// Example: "13812345678" gives "138****5678". Characters past index 10 are dropped, and
		// anything shorter than 11 gives "".
		if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 11) {
			StringBuilder sb = new StringBuilder();
			sb.append(phoneNumber.subSequence(0, 3));
			sb.append("****");
			sb.append(phoneNumber.subSequence(7, 11));
			result = sb.toString();
		}

		return result;
	}

	/**
	 * 处理各个控件的事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_forget_gesture:
			// 忘记手势密码
			break;
		// 其他帐号登录
		case R.id.text_other_account:
			break;
		default:
			break;
		}
	}
}
