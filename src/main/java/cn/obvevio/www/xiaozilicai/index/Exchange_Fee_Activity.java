/*
 * Lets the user pick a phone-credit amount and spend MayB points on it, at 100 points per 元.
 * onCreate stores the "from" extra in where, then init binds the views and setData fills in the
 * balance and the phone number from the stored userInfo. Tapping the amount row opens the setMoney
 * dialog, whose adapter draws the selection from isselect; confirming copies the chosen label into
 * zb_to_money. Tapping submit checks login, network and mTools.isOpen, parses the amount, posts
 * activitybill.do, and lets handler update the shared balance fields and lock the button for five
 * seconds.
 */
package cn.obvevio.www.xiaozilicai.index;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.WebActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.MessageDialog;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：话费兑换
 */
public class Exchange_Fee_Activity extends Activity implements View.OnClickListener {
	private Context mContext;
	private JSONObject json;
	private int index;
	/**
	 * Holds the full label of the last tapped row, such as "50元（=5000MayB）"; it stays empty until
	 * a row is tapped, and the confirm button copies it into zb_to_money only when it is
	 * non-empty.
	 */
	private String select_money="";//话费桌面选择的话费之后的值
	private String where="";//从哪个界面过来
	/**
	 * Maps each row position to whether it is selected; setMoney resets every entry to false, and
	 * getView reads it to pick the row's marker image.
	 */
	private Map<Integer, Boolean> isselect = new HashMap<Integer, Boolean>();
	private String[] moneys = new String[] { "30元（=3000MayB）",
			"50元（=5000MayB）", "100元（=10000MayB）", "200元（=20000MayB）" };
	private Custom_Title_RelativeLayout title_layout;
	private TextView zb_to_money, have_zb, instruction_tv, jfdh_tv;
	private RelativeLayout rl;
	private LinearLayout progressbar;
	private MoneyAdapter adapter;
	private ListView listview;
	private MessageDialog oDiaLog;
	private String userid;
	private EditText ef_telephone;
	private int zb;
	private ImageView select_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_free);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		//获取从哪来
		if (!mTools.isNull(getIntent().getStringExtra("from"))){
			where = getIntent().getStringExtra("from");
		}
		init();
	}

	/**
	 * 初始化界面
	 */
	public void init() {
		progressbar = (LinearLayout) findViewById(R.id.progressbar);
		select_img = ((ImageView) findViewById(R.id.hfdh_img));
		ef_telephone = (EditText) findViewById(R.id.ef_telephone);
		title_layout = (Custom_Title_RelativeLayout) findViewById(R.id.ef_title);
		// Only the "djb" entry point swaps the arrow image; every other source keeps the layout's
		// default.
		if (where.equals("djb")) {
			select_img.setBackgroundResource(R.drawable.sanjiaojian_down_djb);
		}
		zb_to_money = (TextView) findViewById(R.id.zb_to_money);
		have_zb = (TextView) findViewById(R.id.have_zb);
		instruction_tv = (TextView) findViewById(R.id.instruction);
		progressbar.setVisibility(View.GONE);
		jfdh_tv = (TextView) findViewById(R.id.ef_jfdh);
		jfdh_tv.setOnClickListener(this);
		rl = (RelativeLayout) findViewById(R.id.ef_duihuang);
		rl.setOnClickListener(this);
		setData();
	}

	/**
	 * 设置界面选择的值
	 */
	public void setData() {
		String instruction = "1.MayB与话费按照100:1的比例兑换，\n  如1000MayB=10元话费。\n2.兑换服务商：易卡汇\n  客服电话：13000000000";
		title_layout.setTitle_tv("话费兑换");
		have_zb.setText(mTools.currmoney);
		instruction_tv.setText(instruction);
		if (mTools.readData("userInfo") != null) {
			try {
				JSONObject jsonObject = new JSONObject(
						mTools.readData("userInfo"));
				ef_telephone.setText(jsonObject.getString("user_phone"));
				ef_telephone.setEnabled(false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 界面事件监听
	 */
	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {

		case R.id.ef_duihuang:
			setMoney();
			break;
		case R.id.ef_jfdh:
			if (!mTools.isLogin(mContext)) {
				return;
			}
			if (!mTools.isNetworkConnected(mContext)) {
				mTools.toastUtil(mContext, "未发现可用网络");
				return;
			}
			if (!mTools.isOpen) {
				showDialog();
				return;
			}
			// The amount is the digits before "元", so the label must start with a number:
			// "50元（=5000MayB）" gives zb = 50.
			zb = Integer.valueOf(zb_to_money.getText().toString().substring(
					0, zb_to_money.getText().toString().indexOf("元")));
			// Cost is zb × 100 points, e.g. 50 × 100 = 5000, which must not exceed the cached
			// balance in mTools.currmoney.
			if (zb * 100 > Integer.valueOf(mTools.currmoney)) {
				Toast.makeText(mContext, "抱歉！您的MayB不足！", 1000).show();
				return;
			}
			// With no stored userInfo nothing is sent and there is no message.
			if (mTools.readData("userInfo") != null) {
				try {
					JSONObject jsonObject = new JSONObject(
							mTools.readData("userInfo"));
					userid = jsonObject.getString("user_id");
					HashMap<String, String> Parameters = new HashMap<String, String>();
					Parameters.put("userid", userid);// 用户ID
					Parameters.put("integral", zb * 100 + "");// MayB
					Parameters.put("money", zb + "");// 话费
					// The reply arrives later on handler with what 1 and action "activitybill.do".
					mHttpRequest.getJSONObject(Parameters,
							"activitybill.do", handler,
							mHttpRequest.xiaoZiLiCai_Url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 选取要兑换的话费
	 */
	public void setMoney() {
		// Clears every row before the dialog opens, so no row is marked at first, even though
		// index still holds the previous choice.
		for (int i = 0; i < moneys.length; i++)
			isselect.put(i, false);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog,
				null);
		ImageButton sure_but = (ImageButton) view.findViewById(R.id.sure);
		ImageButton cancle_but = (ImageButton) view.findViewById(R.id.cancle);
		listview = (ListView) view.findViewById(R.id.money_lists);
		adapter = new MoneyAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long arg3) {
				// Unmarks the row at the old index before marking the new one, so at most one row
				// shows as selected.
				isselect.put(index, false);
				isselect.put(pos, true);
				index = pos;
				select_money = moneys[pos];
				adapter.notifyDataSetChanged();
			}

		});
		final Dialog dia = new Dialog(mContext, R.style.THeme_Dialog_NoFrame);
		dia.setContentView(view);
		dia.show();
		sure_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				if (dia != null) {
					dia.dismiss();
				}
				if (!mTools.isNull(select_money)) {
					zb_to_money.setText(select_money);
				}
			}

		});
		cancle_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				if (dia != null) {
					dia.dismiss();
				}
			}

		});
	}

	public class MoneyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return moneys.length;
		}

		@Override
		public Object getItem(int pos) {
			return moneys[pos];
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(int pos, View v, ViewGroup pare) {
			// The new holder is only used when a fresh row is inflated; a recycled row supplies
			// its own holder through its tag.
			DuiHuangMoney dhm = new DuiHuangMoney();
			if (v == null) {
				v = LayoutInflater.from(mContext).inflate(
						R.layout.ef_adapter_item, null);
				dhm.tv1 = (TextView) v.findViewById(R.id.money);
				dhm.imageview1 = (ImageView) v.findViewById(R.id.ef_dia_image);
				v.setTag(dhm);
			} else {
				dhm = (DuiHuangMoney) v.getTag();
			}
			dhm.tv1.setText(moneys[pos]);
			// Reads the map filled by setMoney, so the adapter relies on setMoney having put an
			// entry for every position.
			if (isselect.get(pos)) {
				dhm.imageview1.setBackgroundResource(R.drawable.sp_type1);
			} else {
				dhm.imageview1.setBackgroundResource(R.drawable.sp_type2);
			}
			return v;
		}

		class DuiHuangMoney {
			TextView tv1;
			ImageView imageview1;
		}
	}

	/***
	 * 消息处理
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					// Only what 1 carries a JSON reply; what 2 and 3 are internal messages that
					// drive the button lock.
					json = new JSONObject(msg.getData().getString("jsonStr"));
					if (json != null
							&& msg.getData().getString("action")
									.equals("activitybill.do")) {
						// Success needs both the code "0000" and the exact success message; any
						// other reply shows the server's retMsg.
						if (json.getString("retCode").equals("0000")
								&& json.getString("retMsg").equals("操作成功")) {
							mTools.toastUtil(Exchange_Fee_Activity.this,
									"话费兑换成功，次月1号下午统一发送！");
							// Queued behind this message, so the button is locked once the balance
							// update below has run.
							handler.sendEmptyMessage(2);
							// Updates the local balances without a new fetch: with 12000 points
							// and zb = 50 the balance becomes 7000 and totalpaymoney grows by
							// 5000.
							mTools.currmoney = (Integer
									.valueOf(mTools.currmoney) - zb * 100)
									+ "";
							have_zb.setText(mTools.currmoney);
							mTools.totalpaymoney = (Integer
									.valueOf(mTools.totalpaymoney) + zb * 100)
									+ "";
						} else {
							Toast.makeText(Exchange_Fee_Activity.this,
									json.getString("retMsg"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					mTools.toastUtil(mContext, "话费兑换时，解析出错");
					e.printStackTrace();
				}
			} else if(msg.what == 2) {
				jfdh_tv.setBackgroundResource(R.drawable.button_bg2);
				jfdh_tv.setClickable(false);
				// Message 3 re-enables the button 5000 ms later, which blocks repeat submissions
				// during that window.
				handler.sendMessageDelayed(handler.obtainMessage(3), 5000); 
			} else if(msg.what == 3){
				jfdh_tv.setBackgroundResource(R.drawable.all_button);
				jfdh_tv.setClickable(true);
			} else {
				Toast.makeText(mContext, "网络错误!", Toast.LENGTH_LONG).show();
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * dialog
	 */
	public void showDialog() {
		if (oDiaLog != null) {
			oDiaLog = null;
		}
		// Shown when mTools.isOpen is false; the confirm button opens WebActivity at
		// mHttpRequest.open, and any button closes the dialog.
		oDiaLog = mTools.showDialog(mContext, "您还未开通点金棒，请先开通!");
		oDiaLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_dialog_sure: {
					Intent intent = new Intent(mContext, WebActivity.class);
					intent.putExtra("url", mHttpRequest.open);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
					break;
				}
				oDiaLog.dismiss();
			}
		});
	}
}
