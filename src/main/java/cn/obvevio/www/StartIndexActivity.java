package cn.obvevio.www;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.obvevio.www.obvevio.DianJianBangMainActivity;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.shoushimima.GestureVerifyActivity;

/**
 * Hand-over from the splash. A stored login that carries a gesture password goes through
 * GestureVerifyActivity first; otherwise the main screen opens at once.
 */
public class StartIndexActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent;
		// getUserInfo returns "" when no login is stored or it has no gesture password.
		String gesturepwd = mTools.getUserInfo("gesturepwd");
		if (!mTools.isNull(gesturepwd)) {
			intent = new Intent(this, GestureVerifyActivity.class);
			intent.putExtra("PASSWORD", gesturepwd);
			intent.putExtra("PHONE_NUMBER", mTools.getUserInfo("user_phone"));
		} else {
			intent = new Intent(this, DianJianBangMainActivity.class);
		}
		startActivity(intent);
		finish();
	}

}
