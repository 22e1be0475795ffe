/*
 * Shows the trial-account offer screen. On creation it requests the offer list and, when a user
 * record is stored, the user's balance; both replies reach one Handler, which tells them apart by
 * the action name in the message. The offer reply fills six amount labels and hot badges from the
 * first six entries, and appends every entry's fid and type to two parallel lists. The balance
 * reply writes formatted totals into shared mTools fields. Tapping an amount row opens the confirm
 * screen with a pair of entries from those lists, and back returns to the main screen's home tab.
 */
package cn.obvevio.www.obvevio.shouye;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.obvevio.DianJianBangMainActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.BaseDialog;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShenQingShiPanActivity extends Activity implements View.OnClickListener{
	private Context mContext;
	private Custom_Title_RelativeLayout title_layout;//自定义标题
	private TextView have_shipan;
	private TextView jine1_tv, jine2_tv, jine3_tv, jine4_tv, jine5_tv, jine6_tv;
	private ImageView rm_iv1, rm_iv2, rm_iv3, rm_iv4, rm_iv5, rm_iv6;
	
	/**
	 * Filled in server order by the offer reply and read by index in onClick; typelist is appended
	 * in the same step, so index k in both lists describes the same entry.
	 */
	private List<String> fidlist = new ArrayList<String>();//试盘的id
	private List<String> typelist = new ArrayList<String>();//试盘的类别
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shenqingshipan);
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		
		initUI();
		setListener();
		getShiPan();
		getDianjinbi();
		
		// The main screen sends "sqsp.spnum" after it refreshes mTools.shipan_num.
		registerReceiver(spnum, new IntentFilter("sqsp.spnum"));
	}
	
	/**
	 * Runs on the main thread for each broadcast, so it can set the label directly; it is
	 * registered in onCreate and unregistered in onDestroy, keeping the two calls paired.
	 */
	private BroadcastReceiver spnum = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			have_shipan.setText(mTools.shipan_num);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(spnum);
	}
	
	public void initUI(){
		title_layout = (Custom_Title_RelativeLayout)findViewById(R.id.spsq_title);
		title_layout.setTitle_tv("申请实盘");
		
		have_shipan = (TextView)findViewById(R.id.have_shipan);
		have_shipan.setText(mTools.shipan_num);
		jine1_tv = (TextView)findViewById(R.id.jine1);
		jine2_tv = (TextView)findViewById(R.id.jine2);
		jine3_tv = (TextView)findViewById(R.id.jine3);
		jine4_tv = (TextView)findViewById(R.id.jine4);
		jine5_tv = (TextView)findViewById(R.id.jine5);
		jine6_tv = (TextView)findViewById(R.id.jine6);
		rm_iv1 = (ImageView)findViewById(R.id.sqsp_iv1);
		rm_iv2 = (ImageView)findViewById(R.id.sqsp_iv2);
		rm_iv3 = (ImageView)findViewById(R.id.sqsp_iv3);
		rm_iv4 = (ImageView)findViewById(R.id.sqsp_iv4);
		rm_iv5 = (ImageView)findViewById(R.id.sqsp_iv5);
		rm_iv6 = (ImageView)findViewById(R.id.sqsp_iv6);
	}
	
	/**
	 * Without a network only a toast is shown and nothing is requested, so the lists stay empty
	 * and every amount row opens the confirm screen without extras.
	 */
	public void getShiPan(){
		if(!mTools.isNetworkConnected(mContext)){//判断网络是否打开
			mTools.toastUtil(mContext, "亲，赶快检查网络！");
		}else{
			get_dialog = new BaseDialog(mContext, R.style.THeme_Dialog_NoFrame);
			// The offer list query sends no parameters; its reply comes back to handler tagged
			// with this action name.
			mHttpRequest.getJSONObject(null, "selectFirmofferKindforY.do", handler, mHttpRequest.obveVio_Url);
		}
	}
	
	public void getDianjinbi(){
		// Skipped silently when offline or when no userInfo is stored, leaving the mTools balance
		// fields as they were.
		if(mTools.isNetworkConnected(mContext)&&mTools.readData("userInfo")!=null){
			HashMap<String, String> Parameters = new HashMap<String, String>();
			Parameters.put("cardid", mTools.yinliancard_id);
			mHttpRequest.getJSONObject(Parameters, "selectyinlianuserblanceandforce.do", handler, mHttpRequest.obveVio_Url);
		}
	}
	
	public void setListener(){
		findViewById(R.id.incheck).setOnClickListener(this);
		findViewById(R.id.djb_gz_iv).setOnClickListener(this);//申请规则
		findViewById(R.id.layout_1000).setOnClickListener(this);
		findViewById(R.id.layout_2000).setOnClickListener(this);
		findViewById(R.id.layout_5000).setOnClickListener(this);
		findViewById(R.id.layout_10000).setOnClickListener(this);
		findViewById(R.id.layout_20000).setOnClickListener(this);
		findViewById(R.id.layout_50000).setOnClickListener(this);
	}
	
	private BaseDialog get_dialog;
	@SuppressLint("HandlerLeak") 
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1){
				try {
					json = new JSONObject(msg.getData().getString("jsonStr"));
					if(null != json){
						String action = msg.getData().getString("action");
						if(action.equals("selectFirmofferKindforY.do")){
							if(json.getString("retMsg").equals("操作成功")){
								JSONArray ja = new JSONArray(json.getString("data"));
								// Each entry is added to both lists, but only indexes 0 to 5 can
								// turn on a hot badge, so entry 6 flagged Y only adds to the
								// lists.
								for(int i=0; i<ja.length(); i++){
									fidlist.add(ja.getJSONObject(i).getString("fid"));
									typelist.add(ja.getJSONObject(i).getString("operatingvarieties"));
									if(ja.getJSONObject(i).getString("hot").equals("Y")){
										if(i == 0){
											rm_iv1.setVisibility(View.VISIBLE);
										}else if(i == 1){
											rm_iv2.setVisibility(View.VISIBLE);
										}else if(i == 2){
											rm_iv3.setVisibility(View.VISIBLE);
										}else if(i == 3){
											rm_iv4.setVisibility(View.VISIBLE);		
										}else if(i == 4){
											rm_iv5.setVisibility(View.VISIBLE);								
										}else if(i == 5){
											rm_iv6.setVisibility(View.VISIBLE);
										}
									}
								}
								// Labels one to six take the amounts of entries 0 to 5, the same
								// indexes that the rows in onClick pair with entries 6 to 11.
								jine1_tv.setText(ja.getJSONObject(0).getString("firmoffermoney"));
								jine2_tv.setText(ja.getJSONObject(1).getString("firmoffermoney"));
								jine3_tv.setText(ja.getJSONObject(2).getString("firmoffermoney"));
								jine4_tv.setText(ja.getJSONObject(3).getString("firmoffermoney"));
								jine5_tv.setText(ja.getJSONObject(4).getString("firmoffermoney"));
								jine6_tv.setText(ja.getJSONObject(5).getString("firmoffermoney"));
								
								
							}else{
								mTools.toastUtil(mContext, json.getString("retMsg"));
							}
						}else if(action.equals("selectyinlianuserblanceandforce.do")){//返回余额和冻结金额
							if(json.getString("retMsg").equals("操作成功")){
								// json is reassigned to the inner data object; the field is shared
								// by both replies, but each reply parses it again first.
								json = new JSONObject(json.getString("data"));
								
								// If either value arrives as the text null, all three mTools
								// fields keep their earlier values.
								if(!json.getString("balance").equals("null") && !json.getString("frozen").equals("null")){
									DecimalFormat formatter = new DecimalFormat("0.00");
									mTools.totledianjibi = formatter.format(Double.parseDouble(json.getString("balance")));
									mTools.dongjie_dianjinbi = formatter.format(Double.parseDouble(json.getString("frozen")));
									// Available is balance minus frozen, each parsed as a double
									// and formatted to two places: balance 100.5 and frozen 20
									// give 100.50, 20.00 and 80.50.
									mTools.keyong_dianjinbi = formatter.format(Double.parseDouble(json.getString("balance"))-Double.parseDouble(json.getString("frozen")));
								}
							}
						}
					}
				} catch (JSONException e) {
					mTools.toastUtil(mContext, "系统异常，请稍后再试!");
				}
			}else{
				mTools.toastUtil(mContext, "网络错误!");
			}
			
			// Runs after every message, whether success, server error or network error, and nulls
			// the field so a later reply does not cancel it again.
			if (get_dialog != null) {
				get_dialog.cancel();
				get_dialog = null;
			}
			super.handleMessage(msg);
		}
	};
	
	private JSONObject json;
	
	@Override
	   public void onClick(View v) {
		// Stays null only for incheck, which just finishes this screen, so the start step at the
		// end is skipped.
		Intent request = null;
	       switch (v.getId()) {
		case R.id.djb_gz_iv://申请规则
			request = new Intent(mContext, DJB_XieYiActivity.class);
			request.putExtra("name", "“星辰宝”交易规则与服务协议");
			request.putExtra("type", "djb");
			break;
		case R.id.incheck:
			// Only records zhengquanzichan in mTools.whereto and closes; no screen is started from
			// this row.
			mTools.whereto = "zhengquanzichan";
			finish();
			break;
		case R.id.layout_1000:
			request = new Intent(ShenQingShiPanActivity.this, Sure_ShiPanActivity.class);
			
			// Button n sends entries n and n+6 as one pair. Until entry n+6 has arrived, the
			// screen opens without fid or type extras.
			if(fidlist.size()>6){
				request.putExtra("fid", fidlist.get(0));
				request.putExtra("fid2", fidlist.get(6));
				
				request.putExtra("type1", typelist.get(0));
				request.putExtra("type2", typelist.get(6));
			}
			break;
		case R.id.layout_2000:
			request = new Intent(ShenQingShiPanActivity.this, Sure_ShiPanActivity.class);
			// With twelve entries this row sends the fid and type of entries 1 and 7; with eight
			// or fewer entries it sends none of them.
			if(fidlist.size()>7){
				request.putExtra("fid", fidlist.get(1));
				request.putExtra("fid2", fidlist.get(7));
				
				request.putExtra("type1", typelist.get(1));
				request.putExtra("type2", typelist.get(7));
			}
			break;
		case R.id.layout_5000:
			request = new Intent(ShenQingShiPanActivity.this, Sure_ShiPanActivity.class);
			if(fidlist.size()>8){
				request.putExtra("fid", fidlist.get(2));
				request.putExtra("fid2", fidlist.get(8));
				
				request.putExtra("type1", typelist.get(2));
				request.putExtra("type2", typelist.get(8));
			}
			break;
		case R.id.layout_10000:
			request = new Intent(ShenQingShiPanActivity.this, Sure_ShiPanActivity.class);
			if(fidlist.size()>9){
				request.putExtra("fid", fidlist.get(3));
				request.putExtra("fid2", fidlist.get(9));
				
				request.putExtra("type1", typelist.get(3));
				request.putExtra("type2", typelist.get(9));
			}
			break;
		case R.id.layout_20000:
			request = new Intent(ShenQingShiPanActivity.this, Sure_ShiPanActivity.class);
			if(fidlist.size()>10){
				request.putExtra("fid", fidlist.get(4));
				request.putExtra("fid2", fidlist.get(10));
				
				request.putExtra("type1", typelist.get(4));
				request.putExtra("type2", typelist.get(10));
			}
			break;
		case R.id.layout_50000:
			request = new Intent(ShenQingShiPanActivity.this, Sure_ShiPanActivity.class);
			
			if(fidlist.size()>11){
				request.putExtra("fid", fidlist.get(5));
				request.putExtra("fid2", fidlist.get(11));
				
				request.putExtra("type1", typelist.get(5));
				request.putExtra("type2", typelist.get(11));
			}
			break;
		}
	       
	       if (request != null) {
	    	   // With CLEAR_TOP, if the target is already in the task, the activities above it are
	    	   // closed and it comes to the front.
	    	   request.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	           startActivity(request);
	       }
	   }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back resets mTools to the home tab (whereto to_shouye, position 0), brings the main
		// screen forward with CLEAR_TOP and closes this one.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			mTools.whereto = "to_shouye";
			mTools.current_position = 0;
			Intent intent = new Intent(mContext, DianJianBangMainActivity.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		return false;
	}
}
