/*
 * Shows the signed-in user's bank cards and sends the user to web pages to bind or unbind a card.
 * getBank posts the user id and a card id to "getbankcards.do". The reply comes back as a Message
 * to handler, which parses the JSON, fills the ListView through BankCardsAdapter and records in
 * the static mTools.isBankCard whether a card was returned. Both buttons read that flag: with no
 * card they show mTools.bankDialog, otherwise they open WebActivity. onRestart repeats the
 * request, so the list reloads after the user returns from those pages.
 */
package cn.obvevio.www.obvevio.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.WebActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.BaseDialog;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreBankActivity extends Activity {

	private Custom_Title_RelativeLayout title_layout;
	private ListView bank_lv;
	private BaseDialog get_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.obvevio_bank);
		MyApplication.getInstance().addActivity(this);
		// initUI must run before getBank, because the handler writes into bank_lv once the reply
		// arrives.
		initUI();
		getBank();
	}

	// 获取银联银行卡列表

	public void getBank() {
		// With no network the request is skipped and the current list is left as it is.
		if (!mTools.isNetworkConnected(this)) {
			mTools.toastUtil(this, "未发现可用网络");
			return;
		}

		// Without a stored user id nothing is sent and no dialog is created.
		if (!mTools.isNull(mTools.getUserInfo("user_id"))) {

			get_dialog = new BaseDialog(this, R.style.THeme_Dialog_NoFrame);
			HashMap<String, String> Parameters = new HashMap<String, String>();
			Parameters.put("userid", mTools.getUserInfo("user_id"));
			Parameters.put("cardid", mTools.yinliancard_id);

			// The call returns at once; the result arrives later at handler, which checks that the
			// "action" value matches this same name.
			mHttpRequest.getJSONObject(Parameters, "getbankcards.do", handler,
					mHttpRequest.obveVio_Url);
		}

	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// what == 1 marks a delivered response; any other value is reported as a timeout.
			if (msg.what == 1) {
				try {
					JSONObject json = new JSONObject(msg.getData().getString(
							"jsonStr"));
					if (json != null && msg.getData().getString("action")
							.equals("getbankcards.do")) {
						if (json.getString("retCode").equals("0000")) {
							// The data text is wrapped in brackets so that a single object, or a
							// comma-separated run of objects, parses as an array the adapter can
							// index by position.
							JSONArray jsonarray = new JSONArray("["
									+ json.getString("data") + "]");
							bank_lv.setAdapter(new BankCardsAdapter(
									MoreBankActivity.this, jsonarray));
							mTools.isBankCard = true;
						} else {
							// Any retCode other than "0000" clears the list with an empty adapter
							// and records that the user has no card.
							bank_lv.setAdapter(new BankCardsAdapter(
									MoreBankActivity.this, new JSONArray()));
							mTools.toastUtil(MoreBankActivity.this, "暂无银行卡信息");
							mTools.isBankCard = false;
						}
					}
				} catch (JSONException e) {
					mTools.toastUtil(MoreBankActivity.this, "系统异常请稍后再试!");
				}
			} else {
				mTools.toastUtil(MoreBankActivity.this, "网络超时!");
			}
			// Runs for every message, whatever the outcome, so the dialog made in getBank is
			// closed and the field cleared before the next request.
			if (get_dialog != null) {
				get_dialog.cancel();
				get_dialog = null;
			}
			super.handleMessage(msg);
		}
	};

	public void initUI() {
		title_layout = (Custom_Title_RelativeLayout) findViewById(R.id.bank_title);
		title_layout.setTitle_tv("银行卡管理");

		bank_lv = (ListView) findViewById(R.id.obvevio_banks);

		// 添加银行卡
		findViewById(R.id.obvevio_add_bank).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Reads the flag left by the last response; before the first reply it
						// still holds its earlier value.
						if (!mTools.isBankCard) {
							mTools.bankDialog(MoreBankActivity.this);
						} else {
							Intent intent = new Intent(
									MoreBankActivity.this,
									WebActivity.class);
							intent.putExtra("url", mHttpRequest.bank);
							intent.putExtra("yinlian", "yinlian");
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							MoreBankActivity.this.startActivity(intent);
						}
					}
				});

		// 解绑银行卡
		findViewById(R.id.obvevio_unbank).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!mTools.isBankCard) {
							mTools.bankDialog(MoreBankActivity.this);
						} else {
							Intent intent = new Intent(
									MoreBankActivity.this,
									WebActivity.class);
							intent.putExtra("url", mHttpRequest.unbank);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							MoreBankActivity.this.startActivity(intent);
						}
					}
				});
	}

	// 返回刷新界面
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the cards when the user comes back, for example from the add or unbind web page.
		getBank();
	}

	class BankCardsAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private JSONArray items;

		public BankCardsAdapter(Context context, JSONArray items) {
			layoutInflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length() > 0 ? items.length() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null when the array is empty or the position holds no object.
			try {
				if (items.length() > 0)
					return items.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			Holder holder = new Holder();
			// A recycled row already carries its Holder in its tag, so the TextViews are looked up
			// only when a row is first inflated.
			if (v == null) {
				v = layoutInflater.inflate(R.layout.item_bankcards, null);
				holder.tv_bankname = (TextView) v
						.findViewById(R.id.tv_bankname);
				holder.tv_bankno = (TextView) v.findViewById(R.id.tv_bankno);
				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();
			}
			// A missing field skips the rest of this block, leaving the row's text views as they
			// were.
			try {
				// Masks the card number by keeping the first six and last three characters with
				// ten asterisks between, so "1234567890123456" shows as "123456**********456";
				// this needs a number of at least six characters.
				String kh = items.getJSONObject(position).getString("bankcardno");
				holder.tv_bankno.setText(kh.substring(0, 6)
						+ "**********"
						+ kh.substring(kh.length() - 3, kh.length()));
				holder.tv_bankname.setText(items.getJSONObject(position).getString(
						"bankname"));
			} catch (JSONException e) {

			}
			return v;
		}

		private class Holder {
			private TextView tv_bankname;
			private TextView tv_bankno;
		}
	}
}
