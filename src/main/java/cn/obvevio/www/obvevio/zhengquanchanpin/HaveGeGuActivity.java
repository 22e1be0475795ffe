/*
 * Shows the stock codes in mTools.selectgegu as a pull-to-refresh list of codes and names. sendReq
 * joins the codes into one "zqdm" parameter and posts "selectGeguByZqdm.do" with the handler as
 * callback. The handler parses the reply into datas, which the adapter also holds, then stops the
 * pull header and cancels the dialog. A pull refresh first reloads selectgegu from the stored
 * "gegu" string. onCreate and each onRestart send the request again, creating a new dialog when
 * the previous one was cancelled.
 */
package cn.obvevio.www.obvevio.zhengquanchanpin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.adapter.YiXuanGeGuAdapter;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.BaseDialog;
import cn.obvevio.www.util.SelectGeGuObject;
import cn.obvevio.www.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HaveGeGuActivity extends Activity implements View.OnClickListener {
	private BaseDialog dialog;
	private XListView selectList;
	private TextView no_data_tv;
	private Context mContext;
	private YiXuanGeGuAdapter adapter;
	/**
	 * The adapter holds this same list instance, so it is only cleared and refilled in place, each
	 * time followed by notifyDataSetChanged.
	 */
	private List<SelectGeGuObject> datas = new ArrayList<SelectGeGuObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gegu);
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		initUI();
		// The dialog field is set to null whenever it is cancelled, so a new dialog is built only
		// when none is pending.
		if (dialog == null) {
			dialog = new BaseDialog(mContext, R.style.THeme_Dialog_NoFrame);
		}
		sendReq();
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only responses tagged "selectGeguByZqdm.do" are read. retCode "0000" replaces the
			// list; any other code empties it and shows retMsg and the empty-state view.
			if (msg.what == 1) {
				try {
					JSONObject json = new JSONObject(msg.getData().getString(
							"jsonStr"));
					if (json != null
							&& msg.getData().getString("action")
									.equals("selectGeguByZqdm.do")) {
						if (json.getString("retCode").equals("0000")) {
							JSONArray js = new JSONArray(json.getString("data"));
							datas.clear();
							// Rows are added in reply order: a data array of three objects gives
							// three entries, each holding FID_ZQDM as daima and FID_ZQMC as name.
							for (int i = 0; i < js.length(); i++) {
								JSONObject jo = js.getJSONObject(i);
								SelectGeGuObject aggo = new SelectGeGuObject();
								aggo.setDaima(jo.getString("FID_ZQDM"));
								aggo.setName(jo.getString("FID_ZQMC"));
								datas.add(aggo);
							}
							no_data_tv.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						} else {
							datas.clear();
							adapter.notifyDataSetChanged();
							mTools.toastUtil(mContext, json.getString("retMsg"));
							no_data_tv.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					mTools.toastUtil(mContext, "抱歉，系统异常，请稍后再操作！");
				}

			} else {
				mTools.toastUtil(mContext, "请求超时!");
			}
			// This runs after every message, including timeouts and parse failures, so the pull
			// header always stops and the dialog always closes once the handler runs.
			onLoad();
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
		no_data_tv = (TextView) findViewById(R.id.no_gegu);
		selectList = (XListView) findViewById(R.id.gegu_list);
		selectList.addHeader();
		adapter = new YiXuanGeGuAdapter(mContext, datas);
		selectList.setAdapter(adapter);
		selectList.setPullLoadEnable(false);
		selectList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// 从本地存储重新读取自选股代码
				if (!mTools.isNull(mTools.readData("gegu"))) {
					// The stored value is comma-separated, so "a,b" gives two codes that replace
					// selectgegu before sendReq. When nothing is stored, the current selectgegu is
					// kept.
					String[] gegu = mTools.readData("gegu").split(",");
					mTools.selectgegu.clear();
					for (int j = 0; j < gegu.length; j++) {
						mTools.selectgegu.add(gegu[j]);
					}
				}
				sendReq();
			}

			@Override
			public void onLoadMore() {
				// Load-more is disabled in the line above; if it fires anyway, it only resets the
				// header state.
				onLoad();
			}
		});

		setListener();
	}

	public void setListener() {
		findViewById(R.id.geguback).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.geguback:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (dialog == null) {
			dialog = new BaseDialog(mContext, R.style.THeme_Dialog_NoFrame);
		}
		sendReq();
	}

	public void sendReq() {
		String gegudaima = "";
		// The codes are joined with commas and no trailing separator: [a, b, c] gives "a,b,c", one
		// code gives just that code, and an empty list gives "".
		for (int i = 0; i < mTools.selectgegu.size(); i++) {
			if (i == mTools.selectgegu.size() - 1) {
				gegudaima = gegudaima + mTools.selectgegu.get(i);
			} else {
				gegudaima = gegudaima + mTools.selectgegu.get(i) + ",";
			}
		}

		// With no codes there is no request and no handler callback, so the list is emptied, the
		// empty-state view shown, the dialog closed and the pull header stopped here.
		if (mTools.isNull(gegudaima)) {
			datas.clear();
			adapter.notifyDataSetChanged();
			no_data_tv.setVisibility(View.VISIBLE);
			onLoad();
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
		} else {
			HashMap<String, String> Parameters = new HashMap<String, String>();
			Parameters.put("zqdm", gegudaima);
			mHttpRequest.getJSONObject(Parameters, "selectGeguByZqdm.do",
					handler, mHttpRequest.obveVio_Url);
		}

	}

	/**
	 * Ends both the refresh and load-more states and stamps the header with the current local
	 * time.
	 */
	private void onLoad() {
		selectList.stopRefresh();
		selectList.stopLoadMore();
		selectList.setRefreshTime(new Date().toLocaleString());
	}

}
