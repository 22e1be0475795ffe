/*
 * Splits the shared message list mTools.message_datas into two tab lists for one content type and
 * flags each tab as new when its list is longer than the count saved the last time that tab was
 * opened. onCreate fills the lists, initUI reads the saved counts and sets the markers, and
 * onClick swaps the adapter and saves the current count. contentType is "x" unless the intent
 * carries a non-empty "type" extra, in which case it is "d". The saved counts are kept under
 * "action_" or "xitong_" plus contentType, so the two content types are tracked apart.
 */
package cn.obvevio.www.xiaozilicai.more;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.adapter.MessageCenterAdapter;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.ActionObject;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;
import cn.obvevio.www.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */
public class MessageCenterActivity extends Activity implements View.OnClickListener{
	private Custom_Title_RelativeLayout title_layout;
	private TextView action_tv,xitong_tv;
	private ImageView action_iv,xitong_iv;
	private XListView message_lv;
	/**
	 * Used both to filter messages by getAppType and as the suffix of the saved-count keys, so it
	 * must be settled before initUI runs.
	 */
	private String contentType="x";
	private List<ActionObject> action_datas=new ArrayList<ActionObject>();
	private List<ActionObject> xitong_datas=new ArrayList<ActionObject>();
	/**
	 * Counts saved the last time each tab was opened; they default to 0 when nothing is stored
	 * yet.
	 */
	private int leng1,leng2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagecenter);
		MyApplication.getInstance().addActivity(this);
		if(!mTools.isNull(getIntent().getStringExtra("type"))){
			contentType="d";
		}
		// Stores the size of the whole shared list, across both content types, as "huodong" in the
		// "action" preferences file.
		SharedPreferences spf = getSharedPreferences("action", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = spf.edit();
		et.putInt("huodong",mTools.message_datas.size());
		et.commit();
		if(mTools.message_datas.size()>0){
			for(int i=0;i<mTools.message_datas.size();i++){
				// Only messages whose app type matches contentType are kept; type "1" goes to the
				// xitong list and any other type goes to the action list.
				if(mTools.message_datas.get(i).getAppType().equals(contentType)){
					if(mTools.message_datas.get(i).getType().equals("1")){
						xitong_datas.add(mTools.message_datas.get(i));
					}else{
						action_datas.add(mTools.message_datas.get(i));
					}
				}
			}
		}
		initUI();
		setListener();
	}
	public void initUI(){
		title_layout=(Custom_Title_RelativeLayout)findViewById(R.id.messagecenter_title);
		title_layout.setTitle_tv("消息中心");
		action_tv=(TextView)findViewById(R.id.huodongmess);
		xitong_tv=(TextView)findViewById(R.id.xitongmess);
		action_iv=(ImageView)findViewById(R.id.action_new);
		xitong_iv=(ImageView)findViewById(R.id.xitong_new);
		if(mTools.isNull(mTools.readData("action_"+contentType))){
			leng1=0;
		}else{
			leng1=Integer.valueOf(mTools.readData("action_"+contentType));
		}
		// Example: with "3" stored and 5 action messages, 3 < 5 so the marker shows; once 5 is
		// stored it stays hidden until the list grows past 5.
		if(leng1<action_datas.size()){
			action_iv.setVisibility(View.VISIBLE);
		}else{
			action_iv.setVisibility(View.GONE);
		}
		if(mTools.isNull(mTools.readData("xitong_"+contentType))){
			leng2=0;
		}else{
			leng2=Integer.valueOf(mTools.readData("xitong_"+contentType));
		}
		if(leng2<xitong_datas.size()){
			xitong_iv.setVisibility(View.VISIBLE);
		}else{
			xitong_iv.setVisibility(View.GONE);
		}
		message_lv=(XListView)findViewById(R.id.messagecenter_list);
		// The action list is shown first, but its marker stays visible and its count is not saved
		// until its tab is clicked.
		message_lv.setAdapter(new MessageCenterAdapter(this, action_datas));
	}	
	public void setListener(){
		action_tv.setOnClickListener(this);
		xitong_tv.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.huodongmess://活动信息
			action_tv.setBackgroundColor(getResources().getColor(R.color.huise));
			xitong_tv.setBackgroundColor(getResources().getColor(R.color.gray));
			action_iv.setVisibility(View.GONE);
			// Saving the current size makes this tab's marker reappear on a later visit only if
			// more messages have arrived by then.
			mTools.writeData("action_"+contentType,action_datas.size()+"");
			message_lv.setAdapter(new MessageCenterAdapter(this, action_datas));
			break;
		case R.id.xitongmess://系统信息
			xitong_tv.setBackgroundColor(getResources().getColor(R.color.huise));
			action_tv.setBackgroundColor(getResources().getColor(R.color.gray));
			xitong_iv.setVisibility(View.GONE);
			mTools.writeData("xitong_"+contentType,xitong_datas.size()+"");
			message_lv.setAdapter(new MessageCenterAdapter(this, xitong_datas));
			break;
		}
	}
}
