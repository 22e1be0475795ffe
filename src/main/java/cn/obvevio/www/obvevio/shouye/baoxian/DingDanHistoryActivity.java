/*
 * Lists the user's insurance orders from selectBxOrders.do in a ListView, built on the datas list
 * through the inner DingDanAdapter. getDingDan runs once in onCreate and is skipped when offline
 * or not logged in. The handler refills datas, or toasts the server's retMsg on any other code,
 * and drops the dialog after every reply. Both the title-bar back button and the back key go
 * through back(), so the way out depends only on the launch type.
 */
package cn.obvevio.www.obvevio.shouye.baoxian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.BaseDialog;
import cn.obvevio.www.util.BaoXianDingDanJiLuObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的保单：用户的保险订单（selectBxOrders.do）。type "history" 由保险页及支付成功后打开，返回到
 * 保险产品列表；"chebao" 由我的资产打开，返回即关闭本页。
 */
public class DingDanHistoryActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private String type;
	/**
	 * Created only when a request is sent and set back to null by the handler after the reply, so
	 * null means no request is waiting.
	 */
	private BaseDialog dialog;
	private DingDanAdapter adapter;
	private List<BaoXianDingDanJiLuObject> datas = new ArrayList<BaoXianDingDanJiLuObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingdanhistory);
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		// back() calls type.equals, so type must not be null here.
		type = mTools.isNullReturnKong(getIntent().getStringExtra("type"));

		ListView list = (ListView) findViewById(R.id.dingdan_list);
		// The empty view shows whenever datas is empty: while the request runs, after a failure,
		// and when the user has no orders.
		list.setEmptyView(findViewById(R.id.dingdan_empty));
		adapter = new DingDanAdapter();
		list.setAdapter(adapter);
		findViewById(R.id.dingdan_back).setOnClickListener(this);

		getDingDan();
	}

	public void getDingDan() {
		if (!mTools.isNetworkConnected(mContext)) {
			mTools.toastUtil(mContext, "未发现可用网络");
		} else if (mTools.isLogin(mContext)) {
			// Made before the request goes out, so the handler can cancel it when the reply
			// arrives.
			dialog = new BaseDialog(mContext, R.style.THeme_Dialog_NoFrame);
			HashMap<String, String> Parameters = new HashMap<String, String>();
			Parameters.put("userid", mTools.getUserInfo("user_id"));
			mHttpRequest.getJSONObject(Parameters, "selectBxOrders.do", handler,
					mHttpRequest.obveVio_Url);
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what == 1 carries the reply body in "jsonStr"; any other what value is reported as a
			// timeout.
			if (msg.what == 1) {
				try {
					JSONObject json = new JSONObject(msg.getData().getString("jsonStr"));
					if (json.getString("retCode").equals("0000")) {
						JSONArray js = new JSONArray(json.getString("data"));
						// Cleared only after data has parsed as an array, so a reply whose data is
						// not an array keeps the old rows.
						datas.clear();
						for (int i = 0; i < js.length(); i++) {
							JSONObject jo = js.getJSONObject(i);
							BaoXianDingDanJiLuObject dd = new BaoXianDingDanJiLuObject();
							// All twelve fields are required. A single missing key throws
							// JSONException, and the system-error toast is shown instead.
							dd.setProductcode(jo.getString("productcode"));
							dd.setPolicyNo(jo.getString("policyNo"));
							dd.setDanhao(jo.getString("danhao"));
							dd.setXuanze(jo.getString("xuanze"));
							dd.setNum(jo.getString("num"));
							dd.setMoney(jo.getString("money"));
							dd.setQixian(jo.getString("qixian"));
							dd.setEmail(jo.getString("email"));
							dd.setBarx(jo.getString("barx"));
							dd.setKfzx(jo.getString("kfzx"));
							dd.setState(jo.getString("state"));
							dd.setTime(jo.getString("time"));
							datas.add(dd);
						}
						adapter.notifyDataSetChanged();
					} else {
						mTools.toastUtil(mContext, json.getString("retMsg"));
					}
				} catch (JSONException e) {
					mTools.toastUtil(mContext, "系统异常，请稍后再试!");
				}
			} else {
				mTools.toastUtil(mContext, "请求超时!");
			}
			// Runs after success, a server error, a parse error and a timeout alike, so the dialog
			// reference is dropped after every reply.
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.dingdan_back) {
			back();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			// Returning true consumes the key, so the default finish does not run on top of
			// back().
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 从保险进入的回到保险产品列表（支付成功后也不再回到投保页），从我的资产进入的直接关闭
	private void back() {
		// With type "history", BaoXianActivity is restarted with CLEAR_TOP, which removes the
		// screens above it, and this page finishes. Any other type, such as "chebao", only
		// finishes this page.
		if (type.equals("history")) {
			Intent intent = new Intent(mContext, BaoXianActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	class DingDanAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since the rows have no stable id of their own.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Row views are recycled: a new row is inflated only when the list offers none. Every
			// field is then rewritten, so no text from the previous row remains.
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.to_dingdan, null);
			}
			BaoXianDingDanJiLuObject dd = datas.get(position);
			((TextView) view.findViewById(R.id.dd_xuanze)).setText(dd.getXuanze());
			((TextView) view.findViewById(R.id.dd_state)).setText(dd.getState());
			((TextView) view.findViewById(R.id.dd_policyno)).setText(dd.getPolicyNo());
			((TextView) view.findViewById(R.id.dd_danhao)).setText(dd.getDanhao());
			((TextView) view.findViewById(R.id.dd_productcode)).setText(dd.getProductcode());
			((TextView) view.findViewById(R.id.dd_num)).setText(dd.getNum());
			((TextView) view.findViewById(R.id.dd_money)).setText(dd.getMoney());
			((TextView) view.findViewById(R.id.dd_qixian)).setText(dd.getQixian());
			((TextView) view.findViewById(R.id.dd_email)).setText(dd.getEmail());
			((TextView) view.findViewById(R.id.dd_barx)).setText(dd.getBarx());
			((TextView) view.findViewById(R.id.dd_kfzx)).setText(dd.getKfzx());
			((TextView) view.findViewById(R.id.dd_time)).setText(dd.getTime());
			return view;
		}
	}
}
