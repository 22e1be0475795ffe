/*
 * Opens one agreement page in a plain WebView, with the title taken from the launching intent.
 * JavaScript stays at the WebView default, which is off.
 */
package cn.obvevio.www.obvevio.shouye;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

/**
 * 交易规则与服务协议: the title comes from extra "name"; type "djb" shows the 点金棒 agreement page
 * (mHttpRequest.djb_fwxy).
 */
public class DJB_XieYiActivity extends Activity {
	private Custom_Title_RelativeLayout title_layout;
	private WebView xieyi_wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.djb_xieyi);
		MyApplication.getInstance().addActivity(this);
		title_layout = (Custom_Title_RelativeLayout) findViewById(R.id.xieyi_title);
		title_layout.setTitle_tv(mTools.isNullReturnKong(getIntent()
				.getStringExtra("name")));
		xieyi_wv = (WebView) findViewById(R.id.xieyi_wv);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to an outside browser.
		xieyi_wv.setWebViewClient(new WebViewClient());
		// Any other or missing type loads nothing, leaving the area under the title blank.
		if ("djb".equals(getIntent().getStringExtra("type"))) {
			xieyi_wv.loadUrl(mHttpRequest.djb_fwxy);
		}
	}
}
