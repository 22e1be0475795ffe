package cn.obvevio.www;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.obvevio.www.service.ServicerDJB;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.ToWebObject;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

/**
 * Shows the page in extra "url" with ToWebObject as the page's bridge ("android" in the page's
 * script). Extras: "title" (any value) shows the title bar with "titlename" as its text;
 * "shurufa"="true" resizes the page above the soft keyboard. "djb" (点金棒 page) and "yinlian"
 * (UnionPay card page) only mark the page: the title bar already has the 点金棒 colours, and every
 * UnionPay page (under newyinlian/) refreshes the account list on return (onDestroy).
 */
public class WebActivity extends Activity {
	private WebView webView;
	private Custom_Title_RelativeLayout title_layout;
	private String url;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		MyApplication.getInstance().addActivity(this);
		url = getIntent().getStringExtra("url");
		// 充值、取现页面要输入金额和密码，页面随软键盘缩小
		if ("true".equals(getIntent().getStringExtra("shurufa"))) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		title_layout = (Custom_Title_RelativeLayout) findViewById(R.id.web_title);
		if (!mTools.isNull(getIntent().getStringExtra("title"))) {
			title_layout.setVisibility(View.VISIBLE);
			title_layout.setTitle_tv(mTools.isNullReturnKong(getIntent()
					.getStringExtra("titlename")));
		}
		webView = (WebView) findViewById(R.id.web_wv);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new ToWebObject(this, webView), "android");
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				view.loadUrl(link);
				return true;
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先在页面历史中后退，没有可退的页面时关闭
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 从银联页面（开通、充值、取现、银行卡、支付密码）返回后，ServicerDJB 重新取实盘列表并广播
		// sqsp.spnum 和 yinlian.back
		if (url != null && url.startsWith(mHttpRequest.obveVio_Url + "newyinlian/")) {
			startService(new Intent(this, ServicerDJB.class).putExtra("msg",
					"selectClientFunds.do"));
		}
	}
}
