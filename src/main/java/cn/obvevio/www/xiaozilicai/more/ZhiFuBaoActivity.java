/*
 * Shows the user's currently bound Alipay account and lets a logged-in user replace it. When
 * stored "userInfo" exists, onCreate asks for the current account through mTools.sendcheckAlipay.
 * The confirm button posts the new account together with the user_id from that stored JSON to
 * updatealipay.do. Both replies come back to the same handler, which tells them apart by the
 * "action" string in the message data and treats retCode "0000" as success.
 */
package cn.obvevio.www.xiaozilicai.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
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
 * 修改支付宝账号
 */
public class ZhiFuBaoActivity extends Activity implements View.OnClickListener {
	private TextView title_center,old_zhifubao;
	private EditText et1, et2;
	private Custom_Title_RelativeLayout title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhifubao);
		MyApplication.getInstance().addActivity(this);
		initUI();
		initData();
		setListener();
		// A null "userInfo" entry is treated as not logged in, so no lookup request is sent.
		if(mTools.readData("userInfo")!=null){
			mTools.sendcheckAlipay(handler);
		}else{
			mTools.toastUtil(ZhiFuBaoActivity.this, "抱歉，您还未登录！");
		}
	}
	public void initUI() {
		title_center = (TextView) findViewById(R.id.title_center);
		title = (Custom_Title_RelativeLayout) findViewById(R.id.zhifubao_title);
		title.setTitle_tv("修改支付宝账号");
		et1 = (EditText) findViewById(R.id.zhifubao1);
		et2 = (EditText) findViewById(R.id.zhifubao2);
		old_zhifubao=(TextView)findViewById(R.id.ybdzh);
	}
	public void initData() {
		title_center.setText("修改支付宝账号");
	}
	public void setListener() {
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.sure_xiugai).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.sure_xiugai:
			if(mTools.readData("userInfo")!=null){
				// The two fields are checked in order: both must be non-empty, then they must
				// match exactly, and only then is a request sent; each failure shows its own
				// toast.
				if(!et1.getText().toString().equals("")&&!et2.getText().toString().equals("")){
					if(et1.getText().toString().equals(et2.getText().toString())){
						try {
							HashMap<String, String> Parameters = new HashMap<String, String>();
							Parameters.put("alipay", et2.getText().toString());
							// If the stored userInfo cannot be parsed or has no user_id, the
							// JSONException is only printed and no request is sent.
							Parameters.put("uid", new JSONObject(mTools.readData("userInfo")).getString("user_id"));
							mHttpRequest.getJSONObject(Parameters, "updatealipay.do", handler, mHttpRequest.xiaoZiLiCai_Url);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						mTools.toastUtil(ZhiFuBaoActivity.this,"抱歉，您俩次输入的新支付宝账号不一致！");
					}
				}else{
					mTools.toastUtil(ZhiFuBaoActivity.this,"抱歉，支付宝账号不能为空");
				}
			}else{
				mTools.toastUtil(ZhiFuBaoActivity.this, "抱歉，您还未登录！");
			}
			break;
		}
	}
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A what of 1 means a reply body is present; any other value is reported as a network
			// error.
			if (msg.what == 1) {
				try {
					JSONObject json = new JSONObject(msg.getData().getString("jsonStr"));
					if (json != null) {
						if(msg.getData().getString("action").equals("checkAlipay.do")){
							if (json.getString("retCode").equals("0000")) {
								// The "data" field is itself a JSON array string; only its first
								// element is read, and an empty array throws a JSONException that
								// ends in the parse-error toast.
								JSONArray arr = new JSONArray(json.getString("data"));
								JSONObject obj = arr.getJSONObject(0);
								old_zhifubao.setText(obj.getString("alipay"));
							}
						}else if(msg.getData().getString("action").equals("updatealipay.do")){
							if (json.getString("retCode").equals("0000")) {
								mTools.toastUtil(ZhiFuBaoActivity.this,"已绑定新的支付宝！");
								// The shown account is taken from the second input field, not from
								// the reply.
								old_zhifubao.setText(et2.getText().toString());
							} else {
								mTools.toastUtil(ZhiFuBaoActivity.this,"抱歉，修改失败！");
							}
						}
					}
				} catch (JSONException e) {
					mTools.toastUtil(ZhiFuBaoActivity.this,"修改支付宝解析错误!");
				}
			} else {
				mTools.toastUtil(ZhiFuBaoActivity.this,"网络错误!");
			}
			super.handleMessage(msg);
		}
	};
}
