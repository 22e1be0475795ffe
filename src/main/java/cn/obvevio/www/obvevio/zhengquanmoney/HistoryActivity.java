/*
 * Menu screen that opens one of four history screens. Each tap first needs mTools.isLogin to pass,
 * and the chosen screen is started with FLAG_ACTIVITY_CLEAR_TOP. The coin-record entry opens only
 * when mTools.isOpen is set. Otherwise showDialog offers to load mHttpRequest.open in WebActivity.
 */
package cn.obvevio.www.obvevio.zhengquanmoney;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.WebActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.MessageDialog;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

public class HistoryActivity extends Activity implements View.OnClickListener{

	private Context mContext;
	private Custom_Title_RelativeLayout title_layout;
	private MessageDialog oDiaLog;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		mContext=this;
		MyApplication.getInstance().addActivity(this);
		this.initUI();
		this.setListener();
	}
	public void initUI() {
		title_layout=(Custom_Title_RelativeLayout)findViewById(R.id.history_title);
		title_layout.setTitle_tv("历史记录");
	}
	public void setListener(){
		findViewById(R.id.history_shipan).setOnClickListener(this);
		findViewById(R.id.history_chengjiao).setOnClickListener(this);
		findViewById(R.id.history_weituo).setOnClickListener(this);
		findViewById(R.id.history_dianjinbi).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// When isLogin returns false, this method starts nothing.
		if(mTools.isLogin(mContext)){
			Intent intent=null;
			switch(v.getId()){
			case R.id.history_shipan:
				intent=new Intent(mContext,ShiPanHistoryActivity.class);				
				break;
			case R.id.history_chengjiao:
				intent = new Intent(mContext,ChengJiaoHistoryActivity.class);				
				break;
			case R.id.history_weituo:
				intent=new Intent(mContext,WeiTuoHistory.class);				 
				break;
			case R.id.history_dianjinbi:
				// With isOpen false no intent is built, so only the dialog appears.
				if (mTools.isOpen) {
					intent=new Intent(mContext,DianJinBiJiLu_Activity.class);
				}else{
					this.showDialog();
				}
				break;
			}
			if(intent!=null){
				// If that screen is already in the task, the activities above it are closed
				// instead of a second copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	}

	
	/**
	 * Builds a new dialog on each call. Its listener dismisses it after any button, and only the
	 * confirm button also opens the web page.
	 */
	public void showDialog() {
		if (oDiaLog != null) {
			oDiaLog = null;
		}
		oDiaLog = mTools.showDialog(mContext,"您还未开通点金棒，请先开通!");
		oDiaLog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_dialog_sure: {
					Intent intent = new Intent(mContext,WebActivity.class);
					intent.putExtra("url", mHttpRequest.open);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
					break;
				default:
					break;
				}
				oDiaLog.dismiss();
			}
		});
	}
}
