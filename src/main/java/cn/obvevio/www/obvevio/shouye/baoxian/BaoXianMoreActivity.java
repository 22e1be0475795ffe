/*
 * Shows four panes for one product: a native list of coverage entries and three WebViews, each
 * loading a URL passed in the launching Intent. onCreate reads the name, product code and the
 * three URLs from the Intent before initUI builds the views, because initUI loads those URLs
 * straight away. getContent then posts selectBxContent.do with the product code. handler fills
 * contents, the list shared with ContentAdapter, numbers each entry, and disposes of the dialog.
 * The four tab labels switch which pane is visible through onClick, and the list pane starts out
 * showing the entries.
 */
package cn.obvevio.www.obvevio.shouye.baoxian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.BaseDialog;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;
import cn.obvevio.www.widget.MarqueeText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaoXianMoreActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	private Custom_Title_RelativeLayout title_layout;
	private TextView bznr_tv,tbxz_tv,bxtk_tv,cjwt_tv;
	private MarqueeText name_tv;
	private ListView content_list;
	private ContentAdapter adapter;
	private List<BaoZhangNeiRong> contents = new ArrayList<BaoZhangNeiRong>();
	private String name="",procode="",tbxz_url="",cjwt_url="",bztk_url="";
	private WebView tbxz_webView,bztk_webView,cjwt_webView;
	private BaseDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baoxianmore);
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		// Every extra passes through mTools.isNullReturnKong before use, and the fields default to
		// "" when declared.
		name = mTools.isNullReturnKong(getIntent().getStringExtra("name"));
		procode = mTools.isNullReturnKong(getIntent().getStringExtra("procode"));
		tbxz_url = mTools.isNullReturnKong(getIntent().getStringExtra("tbxz_url"));
		cjwt_url = mTools.isNullReturnKong(getIntent().getStringExtra("cjwt_url"));
		bztk_url = mTools.isNullReturnKong(getIntent().getStringExtra("bxtk_url"));
		initUI();
		getContent();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initUI(){

		title_layout = (Custom_Title_RelativeLayout) findViewById(R.id.baoxianmore_title);
		title_layout.setTitle_tv("了解更多");

		name_tv = (MarqueeText) findViewById(R.id.more_title_tv);
		name_tv.setText(name);

		bznr_tv = (TextView) findViewById(R.id.more_bznr);
		tbxz_tv = (TextView) findViewById(R.id.more_tbxz);
		bxtk_tv = (TextView) findViewById(R.id.more_bztk);
		cjwt_tv = (TextView) findViewById(R.id.more_cjwt);

		tbxz_webView = (WebView) findViewById(R.id.tbxz_webView);
		// JavaScript is enabled for each of the three WebViews.
		tbxz_webView.getSettings().setJavaScriptEnabled(true);
		tbxz_webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urll) {
				// Loads the clicked link inside the same WebView and returns true, so no external
				// browser is started.
				view.loadUrl(urll);
				return true;
			}
		});
		tbxz_webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
										   SslErrorHandler handler, SslError error) {

				// cancel() stops loading any page whose certificate check fails, so that page is
				// not shown.
				handler.cancel();
			}
		});
		// Both overrides only defer to the default WebChromeClient behaviour.
		tbxz_webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
									 JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		// The page starts loading at once, even while the pane is hidden, so it is ready when its
		// tab is picked.
		tbxz_webView.loadUrl(tbxz_url);

		bztk_webView = (WebView) findViewById(R.id.bztk_webView);
		bztk_webView.getSettings().setJavaScriptEnabled(true);
		bztk_webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urll) {
				view.loadUrl(urll);
				return true;
			}
		});
		bztk_webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
										   SslErrorHandler handler, SslError error) {
				handler.cancel();
			}
		});
		bztk_webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
									 JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		bztk_webView.loadUrl(bztk_url);

		cjwt_webView = (WebView) findViewById(R.id.cjwt_webView);
		cjwt_webView.getSettings().setJavaScriptEnabled(true);
		cjwt_webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urll) {
				view.loadUrl(urll);
				return true;
			}
		});
		cjwt_webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
										   SslErrorHandler handler, SslError error) {
				handler.cancel();
			}
		});
		cjwt_webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
									 JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		cjwt_webView.loadUrl(cjwt_url);

		content_list = (ListView) findViewById(R.id.baoxian_more_list);
		// The adapter and handler share contents, so the handler must change this list in place
		// and not replace it.
		adapter = new ContentAdapter(mContext, contents);
		content_list.setAdapter(adapter);

		setListener();
	}

	public void setListener(){

		bznr_tv.setOnClickListener(this);
		tbxz_tv.setOnClickListener(this);
		cjwt_tv.setOnClickListener(this);
		bxtk_tv.setOnClickListener(this);
	}

	/**
	 * Each case shows exactly one of the four panes and hides the other three. The chosen tab gets
	 * the baoxian_morek background, and the other three get baoxian_morek2. The bxtk_tv label has
	 * the id more_bztk and controls bztk_webView.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.more_bznr:
				content_list.setVisibility(View.VISIBLE);
				tbxz_webView.setVisibility(View.GONE);
				bztk_webView.setVisibility(View.GONE);
				cjwt_webView.setVisibility(View.GONE);

				bznr_tv.setBackgroundResource(R.drawable.baoxian_morek);
				tbxz_tv.setBackgroundResource(R.drawable.baoxian_morek2);
				cjwt_tv.setBackgroundResource(R.drawable.baoxian_morek2);
				bxtk_tv.setBackgroundResource(R.drawable.baoxian_morek2);
				break;
			case R.id.more_tbxz:
				content_list.setVisibility(View.GONE);
				tbxz_webView.setVisibility(View.VISIBLE);
				bztk_webView.setVisibility(View.GONE);
				cjwt_webView.setVisibility(View.GONE);

				bznr_tv.setBackgroundResource(R.drawable.baoxian_morek2);
				tbxz_tv.setBackgroundResource(R.drawable.baoxian_morek);
				cjwt_tv.setBackgroundResource(R.drawable.baoxian_morek2);
				bxtk_tv.setBackgroundResource(R.drawable.baoxian_morek2);
				break;
			case R.id.more_bztk:
				content_list.setVisibility(View.GONE);
				tbxz_webView.setVisibility(View.GONE);
				bztk_webView.setVisibility(View.VISIBLE);
				cjwt_webView.setVisibility(View.GONE);

				bznr_tv.setBackgroundResource(R.drawable.baoxian_morek2);
				tbxz_tv.setBackgroundResource(R.drawable.baoxian_morek2);
				cjwt_tv.setBackgroundResource(R.drawable.baoxian_morek2);
				bxtk_tv.setBackgroundResource(R.drawable.baoxian_morek);
				break;
			case R.id.more_cjwt:
				content_list.setVisibility(View.GONE);
				tbxz_webView.setVisibility(View.GONE);
				bztk_webView.setVisibility(View.GONE);
				cjwt_webView.setVisibility(View.VISIBLE);

				bznr_tv.setBackgroundResource(R.drawable.baoxian_morek2);
				tbxz_tv.setBackgroundResource(R.drawable.baoxian_morek2);
				cjwt_tv.setBackgroundResource(R.drawable.baoxian_morek);
				bxtk_tv.setBackgroundResource(R.drawable.baoxian_morek2);
				break;
			default:
				break;
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 carries a reply body. Other messages go straight to the dialog
			// cleanup.
			if (msg.what == 1) {
				try {
					JSONObject json = new JSONObject(msg.getData().getString(
							"jsonStr"));
					if (json != null) {
						String action = msg.getData().getString("action");
						// Replies for any other action are ignored.
						if (action.equals("selectBxContent.do")) {

							// retCode "0000" means success. Any other code shows the server's
							// retMsg, and the existing entries stay on screen.
							if (json.getString("retCode").equals("0000")) {
								JSONArray js = new JSONArray(
										json.getString("data"));
								contents.clear();// 先清空contents集合再添加
								// i runs from 1 to the array length and reads element i - 1, so
								// each entry is labelled with its one-based position. For a
								// three-item array, the entries read "1、", "2、" and "3、".
								for (int i = 1; i <= js.length(); i++) {
									JSONObject jo = js.getJSONObject(i - 1);
									BaoZhangNeiRong bznr = new BaoZhangNeiRong();
									bznr.setId(i + "、");
									bznr.setName(jo.getString("name"));
									// A missing name, content or money field throws JSONException.
									// That ends the loop without notifying the adapter, so the
									// entries parsed so far appear only on the next redraw.
									bznr.setContent(jo.getString("content"));
									bznr.setMoney(jo.getString("money"));
									contents.add(bznr);
								}
								adapter.notifyDataSetChanged();
							} else {
								mTools.toastUtil(mContext,
										json.getString("retMsg"));
							}
						}
					}
				} catch (JSONException e) {
					mTools.toastUtil(mContext, "系统异常，请稍后再试!");
				}
			}
			// The dialog is cancelled and cleared after every message, success or not, so the next
			// getContent builds a fresh one.
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 获取保障内容
	 */
	public void getContent() {
		// Without a network this only shows a toast, and no dialog is created and no request is
		// sent.
		if (!mTools.isNetworkConnected(mContext)) {
			mTools.toastUtil(mContext, "未发现可用网络");
		} else {
			if (dialog == null) {
				dialog = new BaseDialog(mContext, R.style.THeme_Dialog_NoFrame);
			}
			HashMap<String, String> Parameters = new HashMap<String, String>();
			// The product code read from the "procode" extra is the only request parameter, and it
			// is "" when the extra is absent.
			Parameters.put("procode", procode);
			mHttpRequest.getJSONObject(Parameters, "selectBxContent.do",
					handler, mHttpRequest.obveVio_Url);
		}

	}

}
