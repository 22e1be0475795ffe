/*
 * Handles both forgotten and changed passwords for the phone in the "phone" extra: a "type" of "2"
 * titles the screen 修改密码, anything else 忘记密码. Tapping the countdown sends an SMS code along with
 * the optional "SMS_type" extra. Submitting posts resetPwd.do with the code and the MD5 of the new
 * password. On a successful reset the handler sends login.do with the same phone and hash, and a
 * successful login stores the user record and opens the main activity; pwdStr is set in onClick
 * and reused by the handler for that login.
 */
package cn.obvevio.www.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.obvevio.DianJianBangMainActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.BaseDialog;
import cn.obvevio.www.util.mCountDownTimer;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends Activity implements View.OnClickListener {
    private Custom_Title_RelativeLayout title;
    private TextView phoneNum;
    private TextView countDownTimer;
    private EditText captcha;
    private EditText password;
    private String phoneStr;
    private String pwdStr;
    /**
     * Only the value "2" changes anything, the screen title; a missing extra leaves "" and the
     * 忘记密码 title.
     */
    private String type = "";
    /**
     * Passed to mTools.sendSMS as its third argument; stays "" when the intent has no usable
     * SMS_type.
     */
    private String sendSMS_type = "";
    private BaseDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_forget_password);
        MyApplication.getInstance().addActivity(this);
        // Extras are copied only when mTools.isNull does not flag them, so both fields otherwise
        // keep their "" defaults.
        if (!mTools.isNull(getIntent().getStringExtra("type")))
            type = getIntent().getStringExtra("type");
        if (!mTools.isNull(getIntent().getStringExtra("SMS_type")))
            sendSMS_type = getIntent().getStringExtra("SMS_type");
        title = (Custom_Title_RelativeLayout) findViewById(R.id.forget_title);
        if (type.equals("2")) {
            title.setTitle_tv("修改密码");
        } else {
            title.setTitle_tv("忘记密码");
        }
        // The phone extra is read without a check; it is displayed and sent with every request.
        phoneStr = getIntent().getStringExtra("phone");
        phoneNum = (TextView) findViewById(R.id.phoneNum);
        phoneNum.setText(phoneStr);
        countDownTimer = (TextView) findViewById(R.id.count_down_timer);
        captcha = (EditText) findViewById(R.id.captcha);
        password = (EditText) findViewById(R.id.password);
        findViewById(R.id.tologin).setOnClickListener(this);
        findViewById(R.id.count_down_timer).setOnClickListener(this);
    }


    /**
     * One receiver for the SMS, reset and login replies; msg.what 1 carries "jsonStr" and "action"
     * in the data bundle, and other values are reported as a timeout.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    JSONObject json = new JSONObject(msg.getData().getString(
                            "jsonStr"));
                    if (json != null) {
                        if (json.getString("retCode").equals("0000")) {
                            String action = msg.getData()
                                    .getString("action");
                            // The countdown starts only when the reply's action is
                            // sendSMSByType.do and its retCode is "0000".
                            if (action.equals("sendSMSByType.do")) {// 发送验证码
                                new mCountDownTimer(countDownTimer).start();
                            } else if (action.equals("resetPwd.do")) {
                                if (json.getString("retCode").equals("0000")) {
                                    // A successful reset logs in right away with the same phone
                                    // and the new password's hash; the login reply comes back
                                    // through this handler.
                                    HashMap<String, String> Parameters = new HashMap<String, String>();
                                    Parameters.put("phone", phoneStr);
                                    Parameters.put("pwd", mTools.encodeByMD5(pwdStr));
                                    mHttpRequest.getJSONObject(Parameters, "login.do", handler, mHttpRequest.obveVio_Url);
                                }
                                // The reset's server message is toasted after the login request is
                                // sent.
                                mTools.toastUtil(ForgetPasswordActivity.this, json.getString("retMsg"));
                            } else if (action.equals("login.do")) {
                                if (json.getString("retCode").equals("0000")) {
                                    JSONObject json1 = new JSONObject(json.getString("data"));
                                    json1.put("user_pwd", mTools.encodeByMD5(pwdStr));
                                    // Only the full record is stored, under "userInfo" with
                                    // user_pwd added; no separate token or user fields are written
                                    // on this path.
                                    if (mTools.writeData("userInfo", json1.toString())) {
                                        Intent intent = new Intent();
                                        intent.setClass(ForgetPasswordActivity.this, DianJianBangMainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    } else {
                                        mTools.toastUtil(ForgetPasswordActivity.this, "存储数据失败!");
                                    }
                                }
                            }
                        } else {
                            // Any retCode other than "0000", for any action, shows the server's
                            // retMsg and stops.
                            mTools.toastUtil(ForgetPasswordActivity.this, json.getString("retMsg"));
                        }
                    }
                } catch (JSONException e) {
                    mTools.toastUtil(ForgetPasswordActivity.this,
                            "系统异常，请稍后再试!");
                }
            } else {
                mTools.toastUtil(ForgetPasswordActivity.this, "请求超时!");
            }

            // Closed after every message, so it is gone once the reset reply arrives, before the
            // chained login finishes.
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.count_down_timer:
                mTools.sendSMS(phoneStr, handler, sendSMS_type);                //发送验证码
                break;
            case R.id.tologin:
                // Network is checked before the password is read, then password and code are
                // checked; each failure toasts and returns with no request sent.
                if (!mTools.isNetworkConnected(this)) {
                    mTools.toastUtil(ForgetPasswordActivity.this, "未发现有可用网络!");
                    return;
                }
                pwdStr = password.getText().toString();
                if (pwdStr.equals("")) {
                    mTools.toastUtil(ForgetPasswordActivity.this, "密码不能为空,请重新输入!");
                    return;
                }
                if (mTools.isNull(captcha.getText().toString())) {
                    mTools.toastUtil(ForgetPasswordActivity.this, "请输入验证码!");
                    return;
                }
                dialog = new BaseDialog(this, R.style.THeme_Dialog_NoFrame);
                HashMap<String, String> Parameters = new HashMap<String, String>();
                Parameters.put("yzm", captcha.getText().toString());
                Parameters.put("phone", phoneStr);
                Parameters.put("pwd", mTools.encodeByMD5(pwdStr));
                // The reset goes to xiaoZiLiCai_Url while the follow-up login goes to obveVio_Url.
                mHttpRequest.getJSONObject(Parameters, "resetPwd.do", handler, mHttpRequest.xiaoZiLiCai_Url);
                break;
        }
    }
}
