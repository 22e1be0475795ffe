/*
 * Bridge object whose @JavascriptInterface methods let page script in a WebView drive the native
 * app. Some methods finish the hosting Activity, some open WebActivity at a fixed URL after a
 * toast, and some store values in static fields of mTools. The send methods answer the page by
 * posting a javascript: URL back to the WebView, with strings passed through jsString so they
 * arrive as escaped JS string literals. The Context must be an Activity, because many of the
 * methods cast it to one.
 */
package cn.obvevio.www.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.obvevio.www.WebActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;

import org.json.JSONException;

import java.security.SecureRandom;

public class ToWebObject {
	private static final SecureRandom RANDOM = new SecureRandom();
	private Context mContext;
	private WebView webView;

	private static String jsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	public ToWebObject(Context mContext, WebView webView) {
		this.mContext = mContext;
		this.webView = webView;
	}

	@JavascriptInterface
	public void GotoZhuYe() {
		mTools.isOpen = true;
		mTools.whereto = "to_shouye";
		((Activity) mContext).finish();
	}
	
	/**
	 * 银联绑卡/解绑卡成功 跳转android界面
	 */
	@JavascriptInterface
	public void bankCard(){
		mTools.isBankCard  = true;
		((Activity) mContext).finish(); // 返回个人界面  
	}
	
	/**
	 * 去充值成功 跳转android界面
	 */
	@JavascriptInterface
	public void chongMoney(){
		((Activity) mContext).finish(); // 返回个人界面
	}
	
	/**
	 * 去取现成功 跳转android界面
	 */
	@JavascriptInterface
	public void to_my(){
		((Activity) mContext).finish(); // 返回个人界面
	}
	/**
	 * 充值 跳转页面
	 */
	 @JavascriptInterface
	    public void chongzhi_chongzai(String text) {  
			mTools.toastUtil(mContext, text); //Toast 一下
			Intent intent = new Intent(mContext,WebActivity.class);
			intent.putExtra("url", mHttpRequest.chongzhi);
			// FLAG_ACTIVITY_CLEAR_TOP means that if a WebActivity is already in the task, the
			// activities above it are finished and the new Intent is brought to the top instead of
			// another copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清栈
			((Activity) mContext).startActivity(intent);
	}  
	 
	 /**
	  * 取现 跳转页面
	  */
	 @JavascriptInterface
	    public void quxian_chongzai(String text) {  
				
				mTools.toastUtil(mContext, text); //Toast 一下
				Intent intent = new Intent(mContext,WebActivity.class);
				intent.putExtra("url", mHttpRequest.quhui);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清栈
				((Activity) mContext).startActivity(intent);
		}

	 /**
	  * 向 Web 发送流水号
	  * @throws InterruptedException
	  */
	 @JavascriptInterface
	 public void sendLiuShui() throws InterruptedException{
		 // JavascriptInterface calls arrive off the UI thread, but WebView methods such as loadUrl
		 // must run on it, so the work is posted to the view.
		 webView.post(new Runnable() {
			 public void run() {
				 // nextDouble() returns a value in [0,1), so a is a whole number from 0 to
				 // 99999999. For example, 0.5 gives 49999999.5, which rounds to 50000000.
				 long a = Math.round(9.9999999E07*RANDOM.nextDouble());
				 // Evaluation runs left to right, so a is added to the millisecond time as longs
				 // before the string is appended. reqSn is therefore their sum, not the two
				 // numbers joined: a time of 1000 and an a of 5 give 1005.
				 String reqSn = System.currentTimeMillis() + a+"";
				 webView.loadUrl("javascript:getreqsn('" + reqSn + "')");
			 }
		 });
	 }
	 
	 /**
	  * 向 Web 发送 UserId
	  * @throws InterruptedException
	  */
	 @JavascriptInterface
	 public void senUserid() throws InterruptedException{
		 InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
		 webView.post(new Runnable() {
			 public void run() {
				 String userId = mTools.getUserInfo("user_id");
				 webView.loadUrl("javascript:javacalljswithargs('" + jsString(userId) + "')");
			 }
		 });
	 }
	 
	 /**
	  * 取证券代码
	  * @throws InterruptedException
	  */
	 @JavascriptInterface
	 public void senZqdm() throws InterruptedException{
		 webView.post(new Runnable() {
			 public void run() {
				 String zqdm = mTools.zqdm;
				 webView.loadUrl("javascript:getChartData('" + jsString(zqdm) + "')"); // 更新图表方法
			 }
		 });
	 }
	 
	 /**
	  * 获取 卡号
	  */
	 @JavascriptInterface
	 public void getCardID(String cardId){
		 // Kept in a static field that panduan and senCardID later read and send back to the page.
		 mTools.yinliancard_id = cardId;
	 }

	 /**
	  * 更新用户信息成功 Toast + 重新打开更新用户信息页面
	  */
	 @JavascriptInterface
	 public void toastMessage(String message) {
		mTools.toastUtil(mContext, message); //Toast 一下
		Intent intent = new Intent(mContext,WebActivity.class);
		intent.putExtra("url", mHttpRequest.updateUser);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清栈
		((Activity) mContext).startActivity(intent);
	 }

	 /**
	  * 让 JS 判断 跳转银联
	  */
	 @JavascriptInterface
	 public void panduan(String text){
		 InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
		 // Any value other than "1" or "2" only hides the keyboard and sends nothing; a null text
		 // makes equals throw.
		 if (text.equals("1")) {	//充值
			webView.post(new Runnable() {
				 public void run() {
					 webView.loadUrl("javascript:chongzhi('" + jsString(mTools.getUserInfo("user_id")) + "','"+jsString(mTools.yinliancard_id)+"')");
				 }
			 });
		 }else if (text.equals("2")){	//取现
			 webView.post(new Runnable() {
				 public void run() {
					 webView.loadUrl("javascript:quxian('" + jsString(mTools.getUserInfo("user_id")) + "','"+jsString(mTools.yinliancard_id)+"')");
				 }
			 });
		 }
	 }
	 
	 /**
	  * 向 JS 发送 卡ID
	  * @throws JSONException
	  */
	 @JavascriptInterface
	 public void senCardID() throws JSONException{
		 InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
		 webView.post(new Runnable() {
			 public void run() {
				 webView.loadUrl("javascript:getcardid('" + jsString(mTools.yinliancard_id) + "')");
			 }
		 });
	 }
}
