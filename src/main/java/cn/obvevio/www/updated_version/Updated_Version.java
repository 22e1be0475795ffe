/*
 * Checks a remote app distribution service for a newer build by chaining two HTTP requests through
 * one Handler. The constructor starts the check at once. check_version asks for the app key by
 * shortcut. Its reply stores appKey, reuses the shared Parameters map and asks for the latest
 * version. That reply compares appBuildVersion with the installed versionCode. The "indexFragment"
 * caller gets no progress dialog or toasts, and sees a confirmation dialog before the install page
 * opens. Other callers see progress and status toasts, and the install page opens directly.
 */
package cn.obvevio.www.updated_version;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import cn.obvevio.www.R;
import cn.obvevio.www.service.mHttpRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Updated_Version {
	private Context mContext;
	//caller tag; "indexFragment" checks silently
	private String which_activity;
	
	/**
	 * 根据工程的shortcut短代码获取应用的信息
	 * 必须参数：“_api_key” 
	 */
	private String getAppKeyByShortcut = System.getProperty("obvevio.server","https://www.pgyer.com")+"/apiv1/app/getAppKeyByShortcut";
	private String _api_key = "YOUR_API_KEY";

	/**
	 * 根据应用的appKey获取应用的最新版本
	 * 必须参数：“aKey” “uKey” “_api_key”
	 */
	private String view = System.getProperty("obvevio.server","https://www.pgyer.com")+"/apiv1/app/view";
	private String appKey;//appKey returned by getAppKeyByShortcut

	/**
	 * 实例化一个应用安装页面地址参数对象
	 * 必须参数：“aKey” “_api_key”
	 */
	private String install = System.getProperty("obvevio.server","https://www.pgyer.com")+"/apiv1/app/install";

	/**
	 * Stays null for the silent caller, so each dismiss checks for null first.
	 */
	private ProgressDialog pd = null;
	
	/**
	 * Shared by both requests and cleared before the second one is filled.
	 */
	private HashMap<String,String> Parameters = new HashMap<String,String>();

	/**
	 * 构造函数，并启动更新检测
	 * @param context 上下文对象
	 */
	public Updated_Version(Context context, String which_activity){
		this.mContext = context;
		this.which_activity = which_activity;
		check_version(mContext);
	}


	/**
	 * 检测更新
	 * @param context UI界面对象
	 */
	public void check_version(Context context){
		//indexFragment 静默检测，不显示进度框
		if(!which_activity.equals("indexFragment")){
			// Indeterminate and not cancelable, so the user waits until the handler dismisses it.
			pd = ProgressDialog.show(context, "请稍候...", "正在获取版本信息...", true, false);
		}
		Parameters.put("shortcut", "YOUR_APP_SHORTCUT");
		Parameters.put("_api_key", _api_key);
		// The handler tells replies apart by comparing their action with this same URL string.
		mHttpRequest.getJSONObject(Parameters, getAppKeyByShortcut, handler, mHttpRequest.xiaoZiLiCai_Url);
	}

	public  void setDialog(){
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.updater_dialog, null);
		final Dialog dia = new Dialog(mContext, R.style.THeme_Dialog_NoFrame);
		dia.setContentView(view);
		dia.show();
		view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dia != null) {
					dia.dismiss();
				}
				// appKey is already set here, because setDialog runs only after the version reply,
				// which follows the key reply.
				Uri uri = Uri.parse(install+"?aKey="+appKey+"&_api_key="+_api_key);
				Intent it = new Intent(Intent.ACTION_VIEW,uri);
				mContext.startActivity(it);
			}
		});
	}
	/**
	 * 检测软件安装包是否有可用更新
	 */
	private boolean isUpdate(int appBuildVersion) {
		// If the package lookup fails, versionCode stays 0, so any positive remote build counts as
		// newer.
		int versionCode = 0;
		try
		{
			PackageInfo packageInfo = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		// Example: remote build 12 against installed 10 returns true; equal builds return false.
		if(appBuildVersion > versionCode){
			return true;
		}
		return false;
	}
	
	@SuppressLint("HandlerLeak") public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1){
				boolean asking = false;//true once the version request is out
				try {
					JSONObject json = new JSONObject(msg.getData().getString("jsonStr"));
					if(json!=null){
						// A code other than 0 is a service error, and its "message" is shown to
						// non-silent callers.
						if (json.getInt("code")==0) {
							String action = msg.getData().getString("action");
							//获取到appKey后再查询最新版本信息
							if (action.equals(getAppKeyByShortcut)) {
								JSONObject json1 = new JSONObject(json.getString("data"));
								Parameters.clear();
								appKey = json1.getString("appKey");
								Parameters.put("aKey", appKey);
								Parameters.put("uKey", "YOUR_USER_KEY");
								Parameters.put("_api_key", _api_key);
								// The same handler receives the version reply, and its action
								// matches view.
								mHttpRequest.getJSONObject(Parameters, view, handler, mHttpRequest.xiaoZiLiCai_Url);
								// Keeps the progress dialog open across the second request,
								// because finally skips the dismiss.
								asking = true;
							}else if(action.equals(view)){
								if(pd!=null){
									pd.dismiss();
								}
								JSONObject json1 = new JSONObject(json.getString("data"));
								if(isUpdate(Integer.parseInt(json1.getString("appBuildVersion")))){
									// The silent caller confirms through a dialog first; other
									// callers go straight to the install page.
									if(which_activity.equals("indexFragment")){
										setDialog();
									}else{
										Uri uri = Uri.parse(install+"?aKey="+appKey+"&_api_key="+_api_key);
										Intent it = new Intent(Intent.ACTION_VIEW,uri);
										mContext.startActivity(it);
									}
								}else{
									if(!which_activity.equals("indexFragment")){
										Toast.makeText(mContext, "已经是最新版本了!", Toast.LENGTH_LONG).show();
									}
								}
							}
						}else{
							if(!which_activity.equals("indexFragment")){
								Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_LONG).show();
							}
						}
					}
				} catch (JSONException e) {
					if(!which_activity.equals("indexFragment")){
						Toast.makeText(mContext, "解析JSON错误!", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}finally{
					// Dismisses on every path except a pending second request, including JSON
					// errors.
					if(pd!=null && !asking){
						pd.dismiss();
					}
				}
			}else{
				if(pd!=null){
					pd.dismiss();
				}
				if(!which_activity.equals("indexFragment")){
					Toast.makeText(mContext, "网络错误!", Toast.LENGTH_LONG).show();
				}
			}
			super.handleMessage(msg);
		}
	};
}
