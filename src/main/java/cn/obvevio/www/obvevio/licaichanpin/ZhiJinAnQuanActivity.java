/*
 * Shows a fixed asset-safety page with no server data involved. The title bar is set to its label,
 * and the web view loads an HTML file bundled in the app's assets.
 */
package cn.obvevio.www.obvevio.licaichanpin;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

public class ZhiJinAnQuanActivity extends Activity {

    private Custom_Title_RelativeLayout title_layout;

    private WebView wv_about;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhijinsave);
        MyApplication.getInstance().addActivity(this);
        initUI();
    }

    public void initUI() {
        title_layout = (Custom_Title_RelativeLayout) findViewById(R.id.xdzcaq_title);
        title_layout.setTitle_tv("资产安全");
        wv_about = (WebView) findViewById(R.id.xdzcaq_wv);
        wv_about.loadUrl("file:///android_asset/xdzcaq.html");

    }
}
