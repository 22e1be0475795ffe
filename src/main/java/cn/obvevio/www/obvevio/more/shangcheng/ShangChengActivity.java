/*
 * Runs the mall screen: a two-page product pager whose dot indicators follow the selected page,
 * buttons that open other screens or a product detail screen with fixed extras, and a sign-in
 * dialog. onCreate builds the views, then starts an image download and up to three server
 * requests. The JSON replies all come back through the single handler, which routes them on the
 * action name. The replies fill the shared fields isY, howMayb and bitmap. These fields are read
 * only when the sign-in dialog is built on a click, so a dialog opened before the replies arrive
 * shows the defaults.
 */
package cn.obvevio.www.obvevio.more.shangcheng;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.WebActivity;
import cn.obvevio.www.adapter.ViewPagerAdapter;
import cn.obvevio.www.obvevio.asynctask.DownloadImageTask;
import cn.obvevio.www.obvevio.asynctask.IImageDownloader;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.BaseDialog;
import cn.obvevio.www.util.MessageDialog;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @descripation 商城
 *
 */
public class ShangChengActivity extends Activity implements View.OnClickListener{
	private Context mContext;
	private Custom_Title_RelativeLayout title_layout;
	private ImageView dian1_iv,dian2_iv,qidao_bg;
	private TextView howMayb_tv,todayGet_tv,qiandao_tv,checkxinbi_tv,people_tv,qiandaonum_tv;
	private ViewPager viewpager;
	private Dialog dia;
	private View view1,view2,dialog_view;
	/**
	 * Background image for the sign-in dialog, set by getImage; it stays null without a network or
	 * a successful download, and the layout's own image is then kept.
	 */
	private Bitmap bitmap;
	private BaseDialog dialog,get_dialog;
	private MessageDialog oDiaLog;
	/**
	 * Set from the selectSignIn.do and updateActivityMoney.do replies; it chooses between the
	 * disabled and enabled button states when the dialog is built.
	 */
	private boolean isY = false;
	private List<View> viewlist = new ArrayList<View>();
	/**
	 * Reward shown in the dialog as "+" followed by this value, e.g. "+5" until selectSignMoney.do
	 * replies with its data value.
	 */
	private String howMayb = "5";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bussness);
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		// initUI must run before the requests, because the handler writes to people_tv and
		// qiandaonum_tv, which initUI looks up.
		initUI();
		getImage();
		isQianDao();
		getHowPeople();
	}
	
	public void initUI(){
		title_layout = (Custom_Title_RelativeLayout)findViewById(R.id.shangcheng_title);
		title_layout.setTitle_tv("小资商城");
		dian1_iv = (ImageView)findViewById(R.id.dian1_iv);
		dian2_iv = (ImageView)findViewById(R.id.dian2_iv);
		people_tv = (TextView)findViewById(R.id.gmrs);
		qiandaonum_tv = (TextView)findViewById(R.id.qiandaonum);
		viewpager = (ViewPager)findViewById(R.id.sc_viewpager);
        view1 = LayoutInflater.from(mContext).inflate(R.layout.to_sc_viewpager1,null);
        view2 = LayoutInflater.from(mContext).inflate(R.layout.to_sc_viewpager2,null);
        viewlist.add(view1);
        viewlist.add(view2);
        // Page 0 holds three products and page 1 three more. Their click targets are wired in
        // setListener, so view1 and view2 must be inflated before it runs.
        viewpager.setAdapter(new ViewPagerAdapter(viewlist));
        viewpager.setCurrentItem(0);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Swaps the two dot drawables so the pair marks which page is shown; any position
				// other than 0 is treated as the second page.
				if(position == 0){
					dian1_iv.setBackgroundResource(R.drawable.dian2);
					dian2_iv.setBackgroundResource(R.drawable.dian1);
				}else{
					dian1_iv.setBackgroundResource(R.drawable.dian1);
					dian2_iv.setBackgroundResource(R.drawable.dian2);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
        setListener();
	}
	
	public void setListener(){
		findViewById(R.id.yaoqing).setOnClickListener(this);
		findViewById(R.id.hgq_sc).setOnClickListener(this);
		findViewById(R.id.qd_layout).setOnClickListener(this);
		findViewById(R.id.qmq_layout).setOnClickListener(this);
		view1.findViewById(R.id.duomocp).setOnClickListener(this);
		view1.findViewById(R.id.jllkcp).setOnClickListener(this);
		view1.findViewById(R.id.rzgcp).setOnClickListener(this);
		view2.findViewById(R.id.supcp).setOnClickListener(this);
		view2.findViewById(R.id.aixincp).setOnClickListener(this);
		view2.findViewById(R.id.wuqicp).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
        // Cases that set intent are launched at the end; the sign-in case builds its dialog
        // instead and leaves intent null.
        Intent intent = null;
		switch(view.getId()){
		case R.id.hgq_sc:
			 intent = new Intent(mContext, GouWuQuActivity.class);
			break;
		case R.id.qd_layout:
			// A fresh dialog view is inflated on each click, so howMayb_tv, todayGet_tv and
			// qiandao_tv point at the latest dialog, which the handler updates after a sign-in
			// reply.
			dialog_view= LayoutInflater.from(mContext).inflate(R.layout.to_qiandao, null);
			howMayb_tv = (TextView)dialog_view.findViewById(R.id.howMayb);
			howMayb_tv.setText("+"+howMayb);
			todayGet_tv = (TextView)dialog_view.findViewById(R.id.today_get);
			qiandao_tv = (TextView)dialog_view.findViewById(R.id.qiandao_but);
			qidao_bg = (ImageView)dialog_view.findViewById(R.id.qidao_bg);
			if(bitmap!=null){
				qidao_bg.setImageBitmap(bitmap);
			}
			checkxinbi_tv=(TextView)dialog_view.findViewById(R.id.check_xinbi);
			// When isY is true, the button is disabled, so the sign-in request cannot be sent
			// again from this dialog.
			if(isY){
				todayGet_tv.setText("今日已领取");
				qiandao_tv.setText("已签到");
				qiandao_tv.setBackgroundResource(R.drawable.huise);
				qiandao_tv.setEnabled(false);
			}else{
				todayGet_tv.setText("今日可领取");
				qiandao_tv.setText("签到");
				qiandao_tv.setBackgroundResource(R.drawable.chongzhi_button);
				qiandao_tv.setEnabled(true);
			}
			dia = new Dialog(mContext, R.style.THeme_Dialog_NoFrame);
			dia.setContentView(dialog_view);
			dia.show();
			qiandao_tv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					qiaoDao();
				}
			});
			
			checkxinbi_tv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// dia is cleared after cancel, so the next click builds a new dialog.
					dia.cancel();
					dia=null;
					Intent it= new Intent(mContext, XinBiMingXiActivity.class);
					startActivity(it);
				}
			});
			dialog_view.findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dia.cancel();
					dia=null;
				}
			});
			break;
		case R.id.yaoqing:
			intent= new Intent(mContext, InviteFriendActivity.class);
			break;
		case R.id.qmq_layout:
			intent = new Intent(mContext, QuanMaQuActivity.class);
			break;
		case R.id.qiandao_but:
			qiaoDao();
			break;
		case R.id.duomocp:
			// Each product case passes two drawable ids, a description and three price strings,
			// which ShangPinXiangQingActivity reads under the same keys.
			intent = new Intent(mContext, ShangPinXiangQingActivity.class);
			intent.putExtra("img", R.drawable.duomo1);
			intent.putExtra("img2", R.drawable.duomo2);
			intent.putExtra("xiangqing", "[潮品创酷]多摩系列移动电源/容量7500mAh/尺寸：L111.8*W69.1*H35.5mm");
			intent.putExtra("lsj", "139");
			intent.putExtra("mb", "228");
			intent.putExtra("rmb", "119");
			break;
		case R.id.jllkcp:
			intent = new Intent(mContext, ShangPinXiangQingActivity.class);
			intent.putExtra("img", R.drawable.jllk1);
			intent.putExtra("img2", R.drawable.jllk2);
			intent.putExtra("xiangqing", "[潮品创酷]逃亡兔移动电源（基里连科）/容量7500mAh/尺寸：L164*W69.1*H35.5mm");
			intent.putExtra("lsj", "139");
			intent.putExtra("mb", "228");
			intent.putExtra("rmb", "119");
			break;
		case R.id.rzgcp:
			intent = new Intent(mContext, ShangPinXiangQingActivity.class);
			intent.putExtra("img", R.drawable.rzg1);
			intent.putExtra("img2", R.drawable.rzg2);
			intent.putExtra("xiangqing", "[潮品创酷]忍者龟系列移动电源/容量10000mAh/尺寸：L83*W84*H14.1mm");
			intent.putExtra("lsj", "149");
			intent.putExtra("mb", "388");
			intent.putExtra("rmb", "129");
			break;
		case R.id.supcp:
			intent = new Intent(mContext, ShangPinXiangQingActivity.class);
			intent.putExtra("img", R.drawable.sup1);
			intent.putExtra("img2", R.drawable.sup2);
			intent.putExtra("xiangqing", "[以纯]Y：2 夏季2015新款T-shirt/男/718印花/黑色.花灰色");
			intent.putExtra("lsj", "89");
			intent.putExtra("mb", "88");
			intent.putExtra("rmb", "78");
			break;
		case R.id.aixincp:
			intent = new Intent(mContext, ShangPinXiangQingActivity.class);
			intent.putExtra("img", R.drawable.aixin1);
			intent.putExtra("img2", R.drawable.aixin2);
			intent.putExtra("xiangqing", "[以纯]Y：2 夏季2015新款T-shirt/女/心型印花/黑色.白色.花灰色");
			intent.putExtra("lsj", "89");
			intent.putExtra("mb", "88");
			intent.putExtra("rmb", "68");
			break;
		case R.id.wuqicp:
			intent = new Intent(mContext, ShangPinXiangQingActivity.class);
			intent.putExtra("img", R.drawable.wuqi1);
			intent.putExtra("img2", R.drawable.wuqi2);
			intent.putExtra("xiangqing", "[以纯]Y：2 夏季2015新款T-shirt/男/Y-N印花/白色");
			intent.putExtra("lsj", "89");
			intent.putExtra("mb", "88");
			intent.putExtra("rmb", "78");
			break;
		default :
			break;
		}
		if(intent!=null)
		startActivity(intent);
	}
	
	public void getImage(){
		if(mTools.isNetworkConnected(mContext)){
			new DownloadImageTask(mContext, mHttpRequest.qiaodao, mHttpRequest.loadPath, new IImageDownloader() {
				@Override
				public void downloadComplete(Bitmap bm) {
					// A null result leaves any earlier bitmap in place.
					if(bm!=null){
						bitmap = bm;
					}
				}
			}).execute();
		}
	}
	public void qiaoDao(){
		// Checks run in order: login, then network, then mTools.isOpen. A false mTools.isOpen
		// shows the open-account prompt instead, and the request is sent only when all checks
		// pass.
		if(!mTools.isLogin(mContext)){
			
		}else if(!mTools.isNetworkConnected(mContext)){
			mTools.toastUtil(mContext, "未发现可用网络");
		}else if(!mTools.isOpen){
			showDialog();
		}else{
			// Reused if still present; the handler cancels and clears it after any reply.
			if(dialog == null){
				dialog=new BaseDialog(mContext, R.style.THeme_Dialog_NoFrame);
			}
			HashMap<String, String> Parameters = new HashMap<String, String>();
			Parameters.put("userid", mTools.getUserInfo("user_id"));
			// The reply arrives in handler under the action updateActivityMoney.do.
			mHttpRequest.getJSONObject(Parameters, "updateActivityMoney.do", handler, mHttpRequest.xiaoZiLiCai_Url);
		}
		
	}
	
	public void getHowPeople(){
		if(mTools.isNetworkConnected(mContext)){
			// Both requests take no parameters and share the handler, so their replies may arrive
			// in either order.
			mHttpRequest.getJSONObject(null, "selectPurchaseQuantity.do", handler, mHttpRequest.xiaoZiLiCai_Url);
			mHttpRequest.getJSONObject(null, "selectSignMoney.do", handler, mHttpRequest.xiaoZiLiCai_Url);
		}
	}
	public void isQianDao(){
		// With no stored user info no check is made, so isY keeps its value, which is false on a
		// new screen.
		if(mTools.readData("userInfo") == null){
			
		}else if(!mTools.isNetworkConnected(mContext)){
			mTools.toastUtil(mContext, "未发现可用网络");
		}else{
			if(get_dialog!=null){
				get_dialog=null;
			}
			// A new get_dialog replaces any older one, and the selectSignIn.do reply cancels it.
			get_dialog=new BaseDialog(mContext, R.style.THeme_Dialog_NoFrame);
			HashMap<String, String> Parameters = new HashMap<String, String>();
			Parameters.put("userid", mTools.getUserInfo("user_id"));
			mHttpRequest.getJSONObject(Parameters, "selectSignIn.do", handler, mHttpRequest.xiaoZiLiCai_Url);
		}
	}
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// A what of 1 carries jsonStr and action in its data bundle; any other value is
			// reported as a timeout.
			if(msg.what == 1){
				try {
					JSONObject json = new JSONObject(msg.getData().getString("jsonStr"));
					if(json != null){
						String action = msg.getData().getString("action");
						if(action.equals("updateActivityMoney.do")){
							// Success is decided by the message text itself, and any other retMsg
							// is shown as a toast. On success the open dialog switches to the
							// signed-in state: the text changes and the button is greyed and
							// disabled.
							if(json.getString("retMsg").equals("签到成功")){
								isY = true;
								qiandao_tv.setText("已签到");
								todayGet_tv.setText("今日已领取");
								qiandao_tv.setBackgroundResource(R.drawable.huise);
								qiandao_tv.setEnabled(false);
							}else{
								mTools.toastUtil(mContext, json.getString("retMsg"));
							}
						} else if(action.equals("selectSignIn.do")){
							// Only retCode 0000 changes isY. Its data is a JSON string that is
							// parsed again: signin "Y" sets isY true and anything else sets it
							// false. get_dialog is closed whatever the code.
							if(json.getString("retCode").equals("0000")){
								JSONObject data = new JSONObject(json.getString("data"));
								if(data.getString("signin").equals("Y")){
									isY = true;
								}else{
									isY = false;
								}
							}
							if(get_dialog!=null){
								get_dialog.cancel();
								get_dialog = null;
							}
						}else if(action.equals("selectPurchaseQuantity.do")){
							if(json.getString("retCode").equals("0000")){
								// data fills the purchaser count view, and retMsg fills the
								// sign-in count view.
								people_tv.setText(json.getString("data"));
								qiandaonum_tv.setText(json.getString("retMsg"));
							}
						}else if(action.equals("selectSignMoney.do")){
							if(json.getString("retCode").equals("0000")){
								howMayb = json.getString("data");
							}
						}
					}
				} catch (JSONException e) {
					// A missing key or malformed text in any reply ends up here.
					mTools.toastUtil(mContext, "系统异常，请稍后再试!");
				}
			}else{
				mTools.toastUtil(mContext, "请求超时!");
			}
			// Runs for every message, including failures and timeouts.
			if(dialog!=null){
				dialog.cancel();
				dialog=null;
			}
			
			super.handleMessage(msg);
		}
	};
	public void showDialog(){
		if(oDiaLog!=null){
			oDiaLog = null;
		}
		// The sure button opens the web page at mHttpRequest.open, clearing activities above it;
		// pressing any button dismisses the dialog.
		oDiaLog = mTools.showDialog(mContext, "您还未开通点金棒，请先开通!");
		oDiaLog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_dialog_sure:
					Intent intent = new Intent(mContext, WebActivity.class);
					intent.putExtra("url", mHttpRequest.open);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;
				default:
					break;
				}
				oDiaLog.dismiss();
			}
		});
	}
}
