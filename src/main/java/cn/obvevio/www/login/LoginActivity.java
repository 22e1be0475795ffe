/*
 * Logs a user in with phone and password. Submit checks the network, an 11-character phone and a
 * non-empty password, then posts login.do with the MD5 of the password. The handler stores a
 * successful login's user record and opens the main activity. It also handles isRegister.do
 * replies: it logs in when data is "true" and otherwise opens CaptchaActivity to register that
 * phone. The other buttons open PhoneActivity with type "forgetpassword" or "zhuce", or the
 * service agreement screen; phoneStr and passwordStr are set in onClick and read again by the
 * handler.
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

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.obvevio.DianJianBangMainActivity;
import cn.obvevio.www.obvevio.shouye.DJB_XieYiActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.BaseDialog;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
    private Custom_Title_RelativeLayout title;
    public EditText phone_et;
    public EditText password_et;
    public String phoneStr;
    public String passwordStr;
    /**
     * Progress dialog created on submit; the handler cancels and clears it after the reply.
     */
    private BaseDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_index);                      //登录首界面
        MyApplication.getInstance().addActivity(this);
        title = (Custom_Title_RelativeLayout) findViewById(R.id.logjin_title);
        title.setTitle_tv("登录");
        phone_et = (EditText) findViewById(R.id.phone);
        password_et = (EditText) findViewById(R.id.password);
        findViewById(R.id.tologin).setOnClickListener(this);
        findViewById(R.id.djbfwxy).setOnClickListener(this);
        findViewById(R.id.mfzc).setOnClickListener(this);
        findViewById(R.id.forgetpassword).setOnClickListener(this);
    }

    /**
     * Single receiver for replies; msg.what 1 carries "jsonStr" and "action" in the data bundle,
     * and anything else toasts a timeout.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    JSONObject json = new JSONObject(
                            msg.getData().getString("jsonStr"));
                    if (json != null) {
                        String action = msg.getData().getString("action");
                        // A retCode other than "0000" on this action is ignored apart from closing
                        // the dialog.
                        if (action.equals("isRegister.do")) {
                            if (json.getString("retCode").equals("0000")) {
                                // data is compared as text, so only "true" logs in; "false" or any
                                // other value sends the phone to CaptchaActivity for registration.
                                if (json.getString("data").equals("true")) {
                                    HashMap<String, String> Parameters = new HashMap<String, String>();
                                    Parameters.put("phone", phoneStr);
                                    Parameters.put("pwd", mTools.encodeByMD5(passwordStr));
                                    mHttpRequest.getJSONObject(Parameters, "login.do", handler, mHttpRequest.obveVio_Url);
                                } else {
                                    Intent intent = new Intent(LoginActivity.this, CaptchaActivity.class);
                                    intent.putExtra("phone", phoneStr);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            }
                        } else if (action.equals("login.do")) {
                            if (json.getString("retCode").equals("0000")) {
                                JSONObject json1 = new JSONObject(json.getString("data"));
                                // The password hash is kept in the stored record as user_pwd.
                                json1.put("user_pwd", mTools.encodeByMD5(passwordStr));
                                if (mTools.writeData("userInfo", json1.toString())) {
                                    // experiencenum goes into the static field mTools.newPeople
                                    // rather than into storage.
                                    mTools.newPeople = json1.getString("experiencenum");
                                    mTools.writeData("user_card_id", json1.getString("user_card_id"));
                                    mTools.writeData("user_name", json1.getString("user_name"));
                                    mTools.writeData("user_phone", json1.getString("user_phone"));
                                    Intent intent = new Intent();
                                    intent.setClass(LoginActivity.this, DianJianBangMainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                } else {
                                    mTools.toastUtil(LoginActivity.this, "存储数据失败!");
                                }
                            } else {
                                // Every non-"0000" login reply is shown as a wrong password; the
                                // server's retMsg is not displayed.
                                mTools.toastUtil(LoginActivity.this, "密码错误");
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed replies or missing keys such as experiencenum end here with a
                    // generic error.
                    mTools.toastUtil(LoginActivity.this, "系统异常，请稍后再试!");
                }
            } else {
                mTools.toastUtil(LoginActivity.this, "请求超时!");
            }

            // Runs after every message, success or failure, so the dialog never outlives the
            // reply.
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        // Stays null for tologin, so only the navigation buttons reach the startActivity at the
        // end.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.forgetpassword:
                intent= new Intent(this, PhoneActivity.class);
                intent.putExtra("type", "forgetpassword");
                break;
            case R.id.mfzc:
                intent = new Intent(this, PhoneActivity.class);
                intent.putExtra("type", "zhuce");
                break;
            case R.id.djbfwxy:
                intent = new Intent(this, DJB_XieYiActivity.class);
                intent.putExtra("name", "“点金棒”交易规则与服务协议");
                intent.putExtra("type", "djb");
                break;
            case R.id.tologin:
                // The network is checked before the fields are read; each failed check toasts and
                // returns with no dialog or request.
                if (!mTools.isNetworkConnected(this)) {
                    mTools.toastUtil(this, "未发现有可用网络!");
                    return;
                }
                phoneStr = phone_et.getText().toString();
                passwordStr = password_et.getText().toString();
                // Only the length is checked: "1380013800" (10 characters) is rejected, and any
                // 11-character text passes.
                if (phoneStr.equals("") || phoneStr.length() != 11) {
                    mTools.toastUtil(this, "请正确输入手机号码!");
                    return;
                }
                if (mTools.isNull(passwordStr)) {
                    mTools.toastUtil(this, "密码不能为空,请重新输入!");
                    return;
                }
                dialog = new BaseDialog(this, R.style.THeme_Dialog_NoFrame);
                HashMap<String, String> Parameters = new HashMap<String, String>();
                Parameters.put("phone", phoneStr);
                Parameters.put("pwd", mTools.encodeByMD5(passwordStr));
                // Uses obveVio_Url, the same base as the login sent from the isRegister.do branch.
                mHttpRequest.getJSONObject(Parameters, "login.do", handler, mHttpRequest.obveVio_Url);
                break;
        }
        // All three navigation targets get FLAG_ACTIVITY_CLEAR_TOP, which clears anything above an
        // existing instance of the target in the task.
        if (intent!=null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
