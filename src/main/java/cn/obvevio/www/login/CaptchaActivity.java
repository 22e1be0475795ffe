/*
 * Runs the registration step that follows phone entry. It shows the number from the "phone" extra
 * and sends an SMS code when the countdown text is tapped. On submit it posts register.do with the
 * MD5 of the typed password, the code and the channel name read from the manifest meta-data. Every
 * server reply comes back through the one handler, which branches on the "action" string:
 * sendSMS.do starts the countdown, a successful register.do at once sends login.do with the same
 * phone and hash, and a successful login.do saves the returned user record and opens the main
 * activity. pwdStr, set in onClick, is read again by the handler to hash the password for that
 * chained login.
 */
package cn.obvevio.www.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.obvevio.DianJianBangMainActivity;
import cn.obvevio.www.obvevio.shouye.DJB_XieYiActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.BaseDialog;
import cn.obvevio.www.util.mCountDownTimer;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码界面
 */
public class CaptchaActivity extends Activity implements View.OnClickListener {
    private Custom_Title_RelativeLayout title;
    public TextView phoneNum;
    public TextView countDownTimer;
    /** 密码输入框 */
    public EditText password;
    /** 验证码输入框 */
    public EditText captcha;
    /** 传过来的手机号码 */
    public String phoneStr;
    /** 输入的密码 */
    public String pwdStr;
    /**
     * Channel sent as "fromway" at registration; it stays "" when the package has no application
     * info or meta-data bundle.
     */
    private String channelName = "";
    /** 输入的验证码 */
    public String captchaStr;
    public ImageView yanzhengma_imag;
    /**
     * Progress dialog created on each submit, then cancelled and cleared by the handler after the
     * first reply that arrives.
     */
    private BaseDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_captcha);
        MyApplication.getInstance().addActivity(this);
        // phoneStr comes only from the launching intent; it is displayed here and sent with every
        // SMS, register and login request.
        phoneStr = getIntent().getStringExtra("phone");
        title = (Custom_Title_RelativeLayout) findViewById(R.id.capt_title);
        title.setTitle_tv("注册");
        phoneNum = (TextView) findViewById(R.id.phoneNum);
        phoneNum.setText(phoneStr);
        captcha = (EditText) findViewById(R.id.captcha);
        password = (EditText) findViewById(R.id.password);
        countDownTimer = (TextView) findViewById(R.id.count_down_timer);
        findViewById(R.id.tologin).setOnClickListener(this);
        findViewById(R.id.count_down_timer).setOnClickListener(this);
        findViewById(R.id.userAgreement).setOnClickListener(this);
        // Reads the channel once at creation, so it is set before the user can submit.
        getQuDao();
    }


    /**
     * 获取渠道名称
     */
    public void getQuDao() {
        PackageInfo info = this.getPackageInfo(this);
        // Takes the value of the UMENG_CHANNEL meta-data key. If the key is absent or empty, the
        // placeholder "未知渠道" is used instead; for example an empty value in the manifest becomes
        // "未知渠道" in the fromway parameter.
        if (info.applicationInfo != null
                && info.applicationInfo.metaData != null) {
            channelName = info.applicationInfo.metaData.getString("UMENG_CHANNEL");
            if (channelName == null || channelName.equals("")) {
                channelName = "未知渠道";
            }
        }
    }

    /**
     * Looks up this app's own package with GET_META_DATA so that applicationInfo.metaData is
     * filled in; returns null if the package manager throws NameNotFoundException.
     */
    public PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * Single receiver for every request this screen makes; msg.what 1 means a reply arrived with
     * "jsonStr" and "action" in its data bundle, and any other value is shown as a timeout.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    JSONObject json = new JSONObject(
                            msg.getData().getString("jsonStr"));
                    if (json != null) {
                        // Only retCode "0000" counts as success; any other code toasts the
                        // server's retMsg and ends the chain.
                        if (json.getString("retCode").equals("0000")) {
                            String action = msg.getData().getString("action");
                            // The server's message is toasted for every successful action,
                            // including the chained login.
                            Toast.makeText(CaptchaActivity.this,
                                    json.getString("retMsg"), Toast.LENGTH_LONG).show();
                            if (action.equals("sendSMS.do")) {// 发送验证码
                                // The countdown runs on the same TextView that triggers sending,
                                // so it starts only after the server confirms the SMS.
                                new mCountDownTimer(countDownTimer).start();
                            } else if (action.equals("register.do")) {
                                // Registration success logs straight in: login.do is sent with the
                                // same phone and the MD5 of pwdStr captured at submit, and its
                                // reply re-enters this handler.
                                HashMap<String, String> Parameters = new HashMap<String, String>();
                                Parameters.put("phone", phoneStr);
                                Parameters.put("pwd",
                                        mTools.encodeByMD5(pwdStr));
                                mHttpRequest.getJSONObject(Parameters,
                                        "login.do", handler,
                                        mHttpRequest.xiaoZiLiCai_Url);
                            } else if (action.equals("login.do")) {

                                // The "data" field holds the user record as a JSON string, so it
                                // is parsed again; the password hash is added as user_pwd before
                                // the whole record is stored under "userInfo".
                                JSONObject json1 = new JSONObject(
                                        json.getString("data"));

                                json1.put("user_pwd",
                                        mTools.encodeByMD5(pwdStr));
                                if (mTools.writeData("userInfo", json1.toString())) {
                                    // Both token values are written whenever at least one is not
                                    // the literal string "null"; e.g. accessToken "abc" with
                                    // accessTokenSecret "null" still stores "null" as the secret.
                                    if (!json1.getString("accessToken").equals(
                                            "null")
                                            || !json1.getString("accessTokenSecret").equals(
                                            "null")) {
                                        mTools.writeData("AccessToken",
                                                json1.getString("accessToken"));
                                        mTools.writeData("AccessTokenSecret",
                                                json1.getString("accessTokenSecret"));
                                    }
                                    // Single fields are also saved under their own keys; the
                                    // server's "role" is stored as "user_role".
                                    mTools.writeData("user_card_id",
                                            json1.getString("user_card_id"));
                                    mTools.writeData("user_name",
                                            json1.getString("user_name"));
                                    mTools.writeData("user_phone",
                                            json1.getString("user_phone"));
                                    mTools.writeData("user_role", json1.getString("role"));
                                    Intent intent = new Intent();
                                    intent.setClass(CaptchaActivity.this,
                                            DianJianBangMainActivity.class);
                                    // The "zhuce" extra marks that the main screen was reached
                                    // through registration.
                                    intent.putExtra("zhuce", "zhuce");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                } else {
                                    // Shown when writing userInfo fails; no other field is written
                                    // and no navigation happens.
                                    mTools.toastUtil(
                                            CaptchaActivity.this,
                                            "存储数据失败!");
                                }
                            }
                        } else {

                            mTools.toastUtil(CaptchaActivity.this,
                                    json.getString("retMsg"));
                        }
                    }
                } catch (JSONException e) {
                    // Any missing key or malformed JSON in a reply ends here, including a missing
                    // "data" object on login.
                    mTools.toastUtil(CaptchaActivity.this,
                            "系统异常，请稍后再试！");
                }
            } else {
                mTools.toastUtil(CaptchaActivity.this, "请求超时!");
            }
            // Runs after every message, so the dialog is closed once the register reply arrives
            // even though the chained login is still pending; nulling it makes later messages skip
            // the cancel.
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
                // Sends the code to the phone from the intent; the reply arrives as action
                // sendSMS.do and starts the countdown.
                mTools.sendSMS(phoneStr, handler);
                break;
            case R.id.tologin:
                pwdStr = password.getText().toString();
                captchaStr = captcha.getText().toString();
                // Checks run in the order network, empty password, empty code; each failure toasts
                // and returns before any dialog or request is created.
                if (!mTools.isNetworkConnected(this)) {
                    mTools.toastUtil(this, "未发现有可用网络!");
                    return;
                }
                if (pwdStr.equals("")) {
                    mTools.toastUtil(this, "密码不能为空,请重新输入!");
                    return;
                }
                if (mTools.isNull(captchaStr)) {
                    mTools.toastUtil(this, "请输入验证码");
                    return;
                }
                // Kept in the field so the handler can cancel it when the reply arrives.
                dialog = new BaseDialog(this, R.style.THeme_Dialog_NoFrame);
                HashMap<String, String> Parameters = new HashMap<String, String>();
                Parameters.put("phone", phoneStr);
                Parameters.put("pwd", mTools.encodeByMD5(pwdStr));
                // Same text as captchaStr, read again from the input field.
                Parameters.put("yzm", captcha.getText().toString());
                // These remaining values are fixed and sent unchanged with every registration;
                // only fromway varies, by build channel.
                Parameters.put("integral", "40");
                Parameters.put("invited_code", "");
                Parameters.put("status", "N");
                Parameters.put("fromway", channelName);
                Parameters.put("apptype", "d");
                mHttpRequest.getJSONObject(Parameters, "register.do", handler,
                        mHttpRequest.xiaoZiLiCai_Url);
                break;
            case R.id.userAgreement:
                // Opens the service agreement screen; FLAG_ACTIVITY_CLEAR_TOP clears anything
                // above an existing instance of it in the task.
                Intent intent = new Intent(this, DJB_XieYiActivity.class);
                intent.putExtra("name", "“点金棒”交易规则与服务协议");
                intent.putExtra("type", "djb");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
        }
    }
}
