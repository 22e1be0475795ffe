/*
 * Shows the settlement statement of one account, whose id arrives as the "mid" extra, and links
 * from the title bar to that account's fund records. onCreate reads the id, wires the views and
 * calls getShiPan, which posts the id to selectClientMoneyMessageOnly.do with handler as the
 * callback. On a successful reply the handler fills the text views, colours the profit fields red
 * for zero or gain and green for loss, and works out the shared profit from the fid flag. After
 * each outcome it then cancels and drops the dialog.
 */
package cn.obvevio.www.obvevio.zhengquanmoney;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.BaseDialog;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShiPanMingXiActivity extends Activity implements View.OnClickListener {
	/**
	 * Two-decimal format shared by the share and rate fields.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	/**
	 * Made in getShiPan when null and cancelled and cleared by the handler, so each request gets a
	 * fresh one.
	 */
	private BaseDialog dialog; 
	private Context mContext; //上下文
	private Custom_Title_RelativeLayout title_layout;  
	/**
	 * Account id from the intent; shown in the view, sent as the request key and passed on to the
	 * fund-record screen.
	 */
	private String bianhao; 
	private TextView bianhao_tv, csje_tv, qixian_tv1, qixian_tv2, cishu_tv, zongzic_tv, yke_tv,
			ykb_tv, jssdjjb_tv, fhbl_tv, fhsy_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipanmingxi);
		mContext = this;

		MyApplication.getInstance().addActivity(this);
		// Must be read before initUI and getShiPan, which both use it.
		bianhao = getIntent().getStringExtra("mid");
		initUI();
		getShiPan();

	}

	/**
	 * 初始化UI
	 */
	public void initUI() {
		title_layout = (Custom_Title_RelativeLayout) findViewById(R.id.shipanmingxi_title);
		title_layout.setTitle_tv("结算单");
		title_layout.setRight_tv(0);
		findViewById(R.id.title_right).setOnClickListener(this);
		
		bianhao_tv = (TextView) findViewById(R.id.mx_bianhao);
		csje_tv = (TextView) findViewById(R.id.mx_csje);
		qixian_tv1 = (TextView) findViewById(R.id.mx_qixian1);
		qixian_tv2 = (TextView) findViewById(R.id.mx_qixian2);
		cishu_tv = (TextView) findViewById(R.id.mx_cishu);
		zongzic_tv = (TextView) findViewById(R.id.mx_zongzic);
		yke_tv = (TextView) findViewById(R.id.mx_yke);
		ykb_tv = (TextView) findViewById(R.id.mx_ykbl);
		jssdjjb_tv = (TextView) findViewById(R.id.mx_jiedongdjb);
		fhbl_tv = (TextView) findViewById(R.id.mx_fhbl);
		fhsy_tv = (TextView) findViewById(R.id.mx_fhsy);
		
		bianhao_tv.setText(bianhao);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_right:
			Intent it = new Intent(mContext, ShiPanZiJinCheckActivity.class);
			it.putExtra("shipanbianhao", bianhao);
			// With CLEAR_TOP, the activities above an existing fund-record screen are closed
			// instead of adding another one.
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			break;
		}

	}

	/**
	 * 联网获取实盘信息
	 */
	public void getShiPan() {
		if (dialog == null) {
			dialog = new BaseDialog(mContext, R.style.THeme_Dialog_NoFrame);
		}
		HashMap<String, String> Parameters = new HashMap<String, String>();// 将参数装入键值对
		Parameters.put("mid", bianhao);
		mHttpRequest.getJSONObject(Parameters, "selectClientMoneyMessageOnly.do", handler,	mHttpRequest.obveVio_Url);

	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A what of 1 is a delivered response; other values give the network-error toast.
			if (msg.what == 1) {
				try {
					JSONObject json = new JSONObject(msg.getData().getString("jsonStr"));
					if (json != null) {
						if (msg.getData().getString("action").equals("selectClientMoneyMessageOnly.do")) {
							if (json.getString("retMsg").equals("操作成功")) {
								JSONObject json1 = new JSONObject(json.getString("data"));
								csje_tv.setText(json1.getString("amount"));
								// Dates keep their first 10 characters, so both values must be at
								// least that long.
								qixian_tv1.setText(json1.getString("applydate").subSequence(	0, 10));
								qixian_tv2.setText(json1.getString("settlement_date").subSequence(0, 10));
								zongzic_tv.setText(json1.getString("balance"));
								jssdjjb_tv.setText(json1.getString("frozen"));
								cishu_tv.setText(json1.getString("delaynum"));
								Double yke = Double.valueOf(mTools.isKong(json1.getString("settlementyk")));
								// Zero takes this branch, so it is shown with a plus sign and in
								// red.
								if (yke >= 0) {
									yke_tv.setText("+" + mTools.isKong(json1.getString("settlementyk")));
									yke_tv.setTextColor(ShiPanMingXiActivity.this.getResources().getColor(	R.color.cp_red));
									ykb_tv.setTextColor(ShiPanMingXiActivity.this.getResources().getColor(	R.color.cp_red));
									fhsy_tv.setTextColor(ShiPanMingXiActivity.this.getResources().getColor(R.color.cp_red));
								} else {
									// A negative value already carries its minus sign, so the raw
									// text is shown.
									yke_tv.setText(json1.getString("settlementyk"));
									yke_tv.setTextColor(ShiPanMingXiActivity.this.getResources().getColor(R.color.green));
									ykb_tv.setTextColor(ShiPanMingXiActivity.this.getResources().getColor(R.color.green));
									fhsy_tv.setTextColor(ShiPanMingXiActivity.this.getResources().getColor(R.color.green));
								}
								// A fid of "1" pays out 70% of the result, so a result of 1000
								// gives 700.00; any other fid pays all of it, giving 1000.00.
								if (json1.getString("fid").equals("1")) {
									fhbl_tv.setText("70%");
									fhsy_tv.setText(df.format(Double.valueOf(mTools.isKong(json1.getString("settlementyk"))) * 0.7));
								}else{
									fhbl_tv.setText("100%");
									fhsy_tv.setText(df.format(Double.valueOf(mTools.isKong(json1.getString("settlementyk")))));

								}
								// The rate is a fraction scaled to percent: 0.05 becomes 5.00%.
								String ykl = df.format(Double.valueOf(mTools.isKong(json1.getString("settlementyklv"))) * 100)+ "%";
								ykb_tv.setText(ykl);
							}
						}
					}
				} catch (JSONException e) {
					mTools.toastUtil(mContext, "系统异常，请稍后再试!");
				}

			} else {
				mTools.toastUtil(mContext, "网络错误!");
			}
			// Runs after every outcome the handler catches, so a later request starts with a new
			// dialog.
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			super.handleMessage(msg);
		}
	};
}
