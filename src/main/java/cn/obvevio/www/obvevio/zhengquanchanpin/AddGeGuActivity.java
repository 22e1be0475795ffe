/*
 * Looks up a security by the code typed in, shows the code and name the server returns, and
 * appends that code to the watch list on request. sendReq clears the previous result and posts the
 * query. The handler sets daima from the first row of the reply. tianjia goes ahead only once
 * daima is set: it reloads the stored "gegu" list, rejects duplicates, saves the comma-joined list
 * and closes the screen.
 */
package cn.obvevio.www.obvevio.zhengquanchanpin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.BaseDialog;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加自选股：按代码查询证券名称，添加后写入 mTools.selectgegu 与本地 "gegu"
 */
public class AddGeGuActivity extends Activity implements View.OnClickListener {
	private BaseDialog dialog;
	private Context mContext;
	private Custom_Title_RelativeLayout title;
	private EditText daima_et;
	private TextView daima_tv, name_tv;
	/**
	 * 查询到的证券代码，未查到时为 null
	 */
	private String daima;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addgegu);
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		initUI();
	}

	/**
	 * Receives the reply to selectGeguByZqdm.do. A message with what 1 carries the JSON text and
	 * the action name in its bundle, and any other what is shown as a timeout. Replies for other
	 * actions are ignored. At the end of each message the wait dialog is cancelled and cleared.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					JSONObject json = new JSONObject(msg.getData().getString(
							"jsonStr"));
					if (json != null
							&& msg.getData().getString("action")
									.equals("selectGeguByZqdm.do")) {
						// retCode "0000" means success. Otherwise the server's retMsg is shown and
						// daima stays null, so tianjia still refuses to add.
						if (json.getString("retCode").equals("0000")) {
							JSONArray js = new JSONArray(json.getString("data"));
							if (js.length() > 0) {
								// Only the first returned row is used, and its FID_ZQDM becomes
								// the code that tianjia adds.
								JSONObject jo = js.getJSONObject(0);
								daima = jo.getString("FID_ZQDM");
								daima_tv.setText(daima);
								name_tv.setText(jo.getString("FID_ZQMC"));
							} else {
								mTools.toastUtil(mContext, "未找到该证券");
							}
						} else {
							mTools.toastUtil(mContext, json.getString("retMsg"));
						}
					}
				} catch (JSONException e) {
					mTools.toastUtil(mContext, "抱歉，系统异常，请稍后再操作！");
				}
			} else {
				mTools.toastUtil(mContext, "请求超时!");
			}
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 初始化UI、控件
	 */
	public void initUI() {
		title = (Custom_Title_RelativeLayout) findViewById(R.id.addgegu_title);
		title.setTitle_tv("添加个股");
		daima_et = (EditText) findViewById(R.id.addgegu_daima_et);
		daima_tv = (TextView) findViewById(R.id.addgegu_daima);
		name_tv = (TextView) findViewById(R.id.addgegu_name);
		findViewById(R.id.addgegu_sousuo).setOnClickListener(this);
		findViewById(R.id.addgegu_tianjia).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.addgegu_sousuo:
			sendReq();
			break;
		case R.id.addgegu_tianjia:
			tianjia();
			break;

		default:
			break;
		}
	}

	/**
	 * 按输入的代码查询证券
	 */
	public void sendReq() {
		String zqdm = daima_et.getText().toString().trim();
		// isNull also treats the literal text "null" as no input.
		if (mTools.isNull(zqdm)) {
			mTools.toastUtil(mContext, "请输入证券代码");
		} else {
			// 新的查询开始时清除上一次的结果
			daima = null;
			daima_tv.setText("");
			name_tv.setText("");
			// One dialog is kept until the handler clears it; a new one is built only when the
			// field is null.
			if (dialog == null) {
				dialog = new BaseDialog(mContext, R.style.THeme_Dialog_NoFrame);
			}
			HashMap<String, String> Parameters = new HashMap<String, String>();
			Parameters.put("zqdm", zqdm);
			mHttpRequest.getJSONObject(Parameters, "selectGeguByZqdm.do",
					handler, mHttpRequest.obveVio_Url);
		}
	}

	/**
	 * 把查到的代码加到自选股末尾，"gegu" 与 mTools.selectgegu 保持同一顺序
	 */
	public void tianjia() {
		if (daima == null) {
			mTools.toastUtil(mContext, "请先搜索证券代码");
			return;
		}
		// 以本地存储为准，与 ObveVioFragment 读取 "gegu" 的方式相同
		if (!mTools.isNull(mTools.readData("gegu"))) {
			mTools.selectgegu.clear();
			mTools.selectgegu.addAll(Arrays.asList(mTools.readData("gegu").split(",")));
		}
		if (mTools.selectgegu.contains(daima)) {
			mTools.toastUtil(mContext, "该证券已在自选股中");
			return;
		}
		mTools.selectgegu.add(daima);

		// Saving after the add keeps the stored order the same as the list order. With "600000"
		// stored and "000001" added, "gegu" becomes "600000,000001".
		mTools.writeData("gegu", TextUtils.join(",", mTools.selectgegu));
		mTools.toastUtil(mContext, "添加成功");
		this.finish();
	}

}
