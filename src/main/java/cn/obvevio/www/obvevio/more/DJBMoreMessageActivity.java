/*
 * Wires eight rows of the screen to one click handler. Seven rows map to fixed page addresses in
 * mHttpRequest and open in WebActivity with its title bar shown. The eighth row only starts
 * Updated_Version with the tag "more".
 */
package cn.obvevio.www.obvevio.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.WebActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.updated_version.Updated_Version;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

/**
 * 更多信息: the info pages (help, company, agreement, rules, notices, products) in WebActivity,
 * and the manual update check.
 */
public class DJBMoreMessageActivity extends Activity implements View.OnClickListener {
	private Custom_Title_RelativeLayout title_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.djb_more_message);
		MyApplication.getInstance().addActivity(this);
		title_layout = (Custom_Title_RelativeLayout) findViewById(R.id.moremessage_title);
		title_layout.setTitle_tv("更多信息");
		findViewById(R.id.more_help).setOnClickListener(this);
		findViewById(R.id.more_gsjs).setOnClickListener(this);
		findViewById(R.id.more_fwxy).setOnClickListener(this);
		findViewById(R.id.more_jygz).setOnClickListener(this);
		findViewById(R.id.more_gonggao).setOnClickListener(this);
		findViewById(R.id.more_kjycp).setOnClickListener(this);
		findViewById(R.id.more_hycp).setOnClickListener(this);
		findViewById(R.id.more_update).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Stays null for the update row and for any other id, which skips the WebActivity launch
		// below.
		String url = null;
		switch (v.getId()) {
		case R.id.more_help:
			url = mHttpRequest.djb_help;
			break;
		case R.id.more_gsjs:
			url = mHttpRequest.djb_gsjs;
			break;
		case R.id.more_fwxy:
			url = mHttpRequest.djb_fwxy;
			break;
		case R.id.more_jygz:
			url = mHttpRequest.jiaoyiguize;
			break;
		case R.id.more_gonggao:
			url = mHttpRequest.gonggao;
			break;
		case R.id.more_kjycp:
			url = mHttpRequest.kejiaoyichanpin;
			break;
		case R.id.more_hycp:
			url = mHttpRequest.huoyuechanpin;
			break;
		case R.id.more_update:// 检查更新
			// Only the constructor is called; the instance is not kept.
			new Updated_Version(this, "more");
			break;
		}
		if (url != null) {
			// The row's words become the page's title.
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", url);
			// WebActivity shows its title bar for any non-empty value here.
			intent.putExtra("title", "true");
			intent.putExtra("djb", "djb");
			// The cast requires each linked row to be a TextView; the row's shown text becomes the
			// page title.
			intent.putExtra("titlename", ((TextView) v).getText().toString());
			// With CLEAR_TOP, a WebActivity already on the stack is finished along with everything
			// above it and restarted with this intent, instead of a second copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
}
