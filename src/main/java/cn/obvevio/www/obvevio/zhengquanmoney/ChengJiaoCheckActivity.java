/*
 * Lists today's deals for the account number passed in the shipanbianhao extra. onCreate sets up
 * the list view and then requests selectDealsToday.do, sending that number as mid. The handler
 * parses the reply's data array into SuccessItem rows, looks up each security's name by code in
 * mTools.zqmc_map, splits the deal date and time, and installs a fresh adapter.
 */
package cn.obvevio.www.obvevio.zhengquanmoney;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.adapter.SuccessAdapter;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.SuccessItem;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChengJiaoCheckActivity extends Activity {

	private Context mContext;
	private String shipanbianhao;
	private Custom_Title_RelativeLayout title_layout;
	private List<SuccessItem> successlist = new ArrayList<SuccessItem>();
	private ListView chengjiao_list;
	/**
	 * Holds the most recently parsed reply; each handler call replaces it.
	 */
	private JSONObject json;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chicang_chengjiao_check);
		MyApplication.getInstance().addActivity(ChengJiaoCheckActivity.this);
		mContext = this;
		shipanbianhao = getIntent().getStringExtra("shipanbianhao");
		initUI();
		chengjiao();
	}

	public void initUI() {
		title_layout=(Custom_Title_RelativeLayout)findViewById(R.id.today_chengjiao_title);
		title_layout.setTitle_tv("今日成交");
		chengjiao_list = (ListView)findViewById(R.id.chengjiao_list);
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler (){
		public void handleMessage(Message msg) {
			if(msg.what==1){
				try {
					json = new JSONObject(
							msg.getData().getString("jsonStr"));
					if (json != null) {
						String action=msg.getData().getString("action");
						if(action.equals("selectDealsToday.do")){
							if(json.getString("retMsg").equals("操作成功")){
								// The list is cleared before it is refilled, so a repeated reply
								// replaces the rows instead of adding to them. A retMsg other than
								// success leaves the list shown as it was.
								successlist.clear();
								JSONArray ja=new JSONArray(json.getString("data"));
								for(int i=0;i<ja.length();i++){
									JSONObject jo=ja.getJSONObject(i);
									SuccessItem si=new SuccessItem();
									// The name is looked up by code in the shared mTools map and
									// is null for any code the map lacks.
									si.setZqmc(mTools.zqmc_map.get(jo.getString("zqcode")));
									si.setType(jo.getString("type"));
									si.setZqdm(jo.getString("zqcode"));
									si.setNum(jo.getString("dealnum"));
									si.setJiage(jo.getString("dealprice"));
									// A dealdate longer than 8 characters holds a date and a
									// time: the first 10 characters are the day and everything
									// from index 11 is the time.
									if(jo.getString("dealdate").length()>8){ //判断日期是否带时间
										String time = jo.getString("dealdate");
										si.setRiqi(time.substring(0, 10));
										si.setShijian(time.substring(11,time.length()));
									}else{
										si.setRiqi(mTools.currentDate("yyyy-MM-dd"));
										si.setShijian(jo.getString("dealdate"));
									}
									successlist.add(si);
								}
								chengjiao_list.setAdapter(new SuccessAdapter(mContext, successlist));
							}
						}
					}
				} catch (JSONException e) {
					mTools.toastUtil(mContext, "持仓解析数据错误!");
				}
			} else {
				// Any what other than 1 is reported as a network error.
				mTools.toastUtil(mContext, "持仓网络错误!");
			}
			super.handleMessage(msg);
		}
	};

	public void chengjiao() {
		HashMap<String, String> Parameters;
		Parameters = new HashMap<String, String>();
		// The account number from the extra is sent under the key mid.
		Parameters.put("mid", shipanbianhao);
		mHttpRequest.getJSONObject(Parameters,"selectDealsToday.do",handler,mHttpRequest.obveVio_Url);
	}
}
