/*
 * Shows the text of a push message, taken from the "message" intent extra, under a fixed title.
 * The activity registers itself with MyApplication. Its left title control reopens
 * DianJianBangMainActivity and finishes this screen.
 */
package cn.obvevio.www;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obvevio.www.obvevio.DianJianBangMainActivity;

public class UMessageActivity extends Activity {
	private TextView tv;
	private TextView title_center;
	private String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umessage);
		MyApplication.getInstance().addActivity(this);
		// The launching intent must carry a "message" extra; if it is absent, getStringExtra
		// returns null and the toString call throws.
		message = getIntent().getStringExtra("message").toString();
		tv = (TextView) findViewById(R.id.umessage);
		tv.setText(message);
		title_center = (TextView) findViewById(R.id.umtitle_center);
		title_center.setText("推送消息");
		findViewById(R.id.umtitle_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(UMessageActivity.this,
								DianJianBangMainActivity.class);
						// CLEAR_TOP clears any activities above an existing
						// DianJianBangMainActivity in the task.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				});
	}

}
