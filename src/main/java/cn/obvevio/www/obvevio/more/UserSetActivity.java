/*
 * A settings menu that sends each tapped row to another screen. onClick picks a target by view id,
 * gated by the static flags mTools.isOpen and mTools.isBankCard. A shared tail then starts
 * whatever Intent was built, with FLAG_ACTIVITY_CLEAR_TOP. When isOpen is false the row shows a
 * prompt through showDialog instead, and its confirm button opens the web page at
 * mHttpRequest.open.
 */
package cn.obvevio.www.obvevio.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.WebActivity;
import cn.obvevio.www.login.ForgetPasswordActivity;
import cn.obvevio.www.login.LoginActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.MessageDialog;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;
import cn.obvevio.www.xiaozilicai.more.ZhiFuBaoActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSetActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private Custom_Title_RelativeLayout title_layout;
	private MessageDialog oDiaLog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhanghuset);
		MyApplication.getInstance().addActivity(this);
		this.mContext = this;
		initUI();
		setListener();

	}

	public void initUI() {
		title_layout = (Custom_Title_RelativeLayout) findViewById(R.id.zhanghutitle);
		title_layout.setTitle_tv("用户设置");
	}

	public void setListener() {
		findViewById(R.id.bank).setOnClickListener(this);
		findViewById(R.id.upsecret).setOnClickListener(this);
		findViewById(R.id.chongzhimima).setOnClickListener(this);
		findViewById(R.id.djb_xgdlmm).setOnClickListener(this);
		findViewById(R.id.djb_xgyqm).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Stays null when a branch only shows a dialog or starts its own activity, so the tail
		// below starts nothing in those cases.
		Intent intent = null;
		switch (view.getId()) {
		case R.id.bank:
			if (mTools.isOpen) {
				// The bank list opens only when both flags are true; otherwise the bank dialog
				// appears and the method returns before the shared tail.
				if (!mTools.isBankCard) {
					mTools.bankDialog(mContext);
					return;
				}
				intent = new Intent(mContext, MoreBankActivity.class);
			} else {
				showDialog();
			}
			break;
		case R.id.upsecret:
			if (mTools.isOpen) {
				intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("url", mHttpRequest.upsecret);
			} else {
				showDialog();
			}
			break;
		case R.id.chongzhimima:
			if (mTools.isOpen) {
				intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("url", mHttpRequest.chongzhimima);
			} else {
				showDialog();
			}
			break;
		case R.id.djb_xgdlmm:
			// Read before the login check, but used only when the user is logged in.
			String userInfo = mTools.readData("userInfo");
			// When not logged in, no intent is built and nothing starts from here.
			if (mTools.isLogin(mContext)) {
				try {
					JSONObject json = new JSONObject(userInfo);
					// org.json turns a JSON null into the text "null", so this test also catches a
					// phone field stored as null. In that case, or when the JSON cannot be parsed
					// or lacks the key, the login screen opens instead.
					if (!json.getString("user_phone").equals("null")) {
						intent = new Intent(this, ForgetPasswordActivity.class);
						intent.putExtra("phone", json.getString("user_phone"));
						intent.putExtra("SMS_type", "55");
						intent.putExtra("type", "2");
					} else {
						intent = new Intent(this, LoginActivity.class);
					}
				} catch (JSONException e) {
					intent = new Intent(this, LoginActivity.class);
				}
			}
			break;
		case R.id.djb_xgyqm:
			// Starts ZhiFuBaoActivity directly with type "djb" and leaves intent null, so the tail
			// does not start a second screen.
			Intent it = new Intent(mContext, ZhiFuBaoActivity.class);
			it.putExtra("type", "djb");
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			break;
		}
		if (intent != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	/**
	 * 提示开通点金棒
	 */
	public void showDialog() {
		// Any earlier dialog reference is dropped, and a new dialog is built on each call.
		if (oDiaLog != null) {
			oDiaLog = null;
		}
		oDiaLog = mTools.showDialog(mContext, "您还未开通点金棒，是否立即开通！");
		oDiaLog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_dialog_sure:
					Intent intent = new Intent(mContext, WebActivity.class);
					intent.putExtra("url", mHttpRequest.open);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;
				}
				// Every click on the dialog dismisses it; only the confirm button also opens the
				// web page.
				oDiaLog.dismiss();
			}
		});
	}

}
