/*
 * Shows the user's transaction history. On creation it fills three totals from shared mTools
 * strings. If the network is up and user info is stored, it requests integrationtransaction.do
 * with the user id. The handler turns each entry of the reply's data array into a signed-amount
 * row and binds the accumulated list to the XListView.
 */
package cn.obvevio.www.xiaozilicai.index;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.adapter.ZBMX_Adapter;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.BaseDialog;
import cn.obvevio.www.util.ZhuBiXiangQing;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;
import cn.obvevio.www.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Mayb明细界面
 * */
public class Check_ZBMX_Activity extends Activity{
	private TextView tv1,tv2,tv3;
	private Custom_Title_RelativeLayout title_layout;
	private XListView lv;
    private Context mContext;
	private BaseDialog dialog;
	private JSONObject json;
	/**
	 * Rows accumulate across replies and the list is never cleared, so another reply would append
	 * after the first.
	 */
	private List<ZhuBiXiangQing> lists=new ArrayList<ZhuBiXiangQing>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_zb);
		MyApplication.getInstance().addActivity(this);
        mContext=this;
		init();
	}
	
	/**
	 * Returns "0" for the literal text "null" or an empty string, and anything else unchanged; a
	 * null argument throws NullPointerException because equals is called on it.
	 */
	public String is_null(String text){
		String str="";
		if(text.equals("null")||text.equals("")){
			str="0";
		}else{
			str=text;
		}
		return str;
	}
	
	public void init(){
		title_layout=(Custom_Title_RelativeLayout) findViewById(R.id.zbmx_title);
		title_layout.setTitle_tv("MayB明细");
		tv1=(TextView) findViewById(R.id.zb_date1);
		tv2=(TextView) findViewById(R.id.zb_date2);
		tv3=(TextView)findViewById(R.id.textView1);
		lv=(XListView)findViewById(R.id.zbmx_list);
		// These totals are static strings in mTools, so they show whatever was last stored there.
		tv1.setText(mTools.totalexchangemoney);
		tv2.setText(mTools.totalpaymoney);
		tv3.setText(mTools.currmoney);
		sendRequest();
	}
	
	 public void sendRequest() {
			if (!mTools.isNetworkConnected(mContext)) {
				mTools.toastUtil(mContext, "未发现可用网络");
			} else {
				// Without stored userInfo no request is sent and nothing is shown to the user.
				if (mTools.readData("userInfo") != null) {
					if (dialog == null) {
						dialog = new BaseDialog(mContext, R.style.THeme_Dialog_NoFrame);
					}
					HashMap<String, String> Parameters = new HashMap<String, String>();
					Parameters.put("userid",mTools.getUserInfo("user_id"));
					mHttpRequest.getJSONObject(Parameters,
							"integrationtransaction.do", handler,
							mHttpRequest.xiaoZiLiCai_Url);
				}
			}
		}
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 carries a body under "jsonStr"; any other code is reported as a
			// timeout.
			if (msg.what == 1) {
				try {
					json=new JSONObject(msg.getData().getString("jsonStr"));
					if(json!=null&&json.getString("retCode").equals("0000")){
						JSONArray ja=new JSONArray(json.getString("data"));
						for(int i=0;i<ja.length();i++){
							// json is reused for each element, so after the loop it holds the last
							// entry, not the whole reply.
							json=new JSONObject(ja.getString(i));
							ZhuBiXiangQing zbxq=new ZhuBiXiangQing();
							zbxq.zbxq_time=json.getString("trade_date");
							zbxq.zbxq_content=json.getString("trade_content");
							// The sign comes from trade_nature: for trade_money "50", "获得" gives
							// "+50" and "兑换" gives "-50"; any other nature leaves zbxq_syzf unset.
							if(json.getString("trade_nature").equals("获得")){
								zbxq.zbxq_syzf="+"+json.getString("trade_money");
							}else if(json.getString("trade_nature").equals("兑换")){
								zbxq.zbxq_syzf="-"+json.getString("trade_money");
							}
							lists.add(zbxq);
						}
						lv.setAdapter(new ZBMX_Adapter(mContext, lists));
					}
					
				} catch (JSONException e) {
					mTools.toastUtil(mContext, "系统异常，请稍后再试！");
				}
			} else{
				mTools.toastUtil(mContext, "请求超时");
			}
			// The dialog is cleared on every outcome, so the next sendRequest builds a new one.
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			super.handleMessage(msg);
		}
	};

	
}
