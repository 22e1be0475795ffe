/*
 * Shows the startup screen, prepares shared state in mTools, sends the first network requests and
 * then opens StartIndexActivity. onCreate initialises mTools, records the screen width and the
 * "obvevio" intent extra, and creates the download directory when external storage is mounted.
 * getData then sends requests: a re-login with the stored phone and password, whose reply handler2
 * stores as user data, plus the commission-rate and picture-log requests, whose replies go to
 * handler. handler fills the mTools caches, chains one more request and calls toStart. Without a
 * network, the screen leaves after three seconds instead.
 */
package cn.obvevio.www;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.ActionObject;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FengMianActivity extends Activity {

	/**
	 * Download directory at mHttpRequest.loadPath; it is set only when external storage is
	 * mounted.
	 */
	private File file;
	/**
	 * Number of messages handler has processed so far; toStart is called when it reaches 2.
	 */
	private int count = 0;
	/**
	 * Set by toStart so that the launch of StartIndexActivity is posted only once.
	 */
	private boolean started = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fengmian);
		// Runs before getData, which reads stored user data through mTools.
		mTools.init(getApplicationContext());
		mTools.isfrom = mTools.isNullReturnKong(getIntent().getStringExtra(
				"obvevio"));
		mTools.fuceng_x = getWindowManager().getDefaultDisplay().getWidth();

		// When storage is not mounted, SDcardCanUse is cleared, so the top-picture load below is
		// skipped.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			file = new File(mHttpRequest.loadPath);
			file.mkdirs();
		} else {
			mHttpRequest.SDcardCanUse = false;
		}
		
		if (mHttpRequest.SDcardCanUse) {
			mTools.getPicture(mHttpRequest.top_picturename,
					mTools.drawable_top);
		}
		
		getData();

	}

	public void getData() {

		if (mTools.isNetworkConnected(this)) {
			// The re-login is sent only when a userInfo entry is stored; its reply goes to
			// handler2, so it never counts toward handler's count.
			if (mTools.readData("userInfo") != null) {
				HashMap<String, String> Parameters = new HashMap<String, String>();
				Parameters.put("phone", mTools.getUserInfo("user_phone"));
				Parameters.put("pwd", mTools.getUserInfo("user_pwd"));
				mHttpRequest.getJSONObject(Parameters, "login.do", handler2,
						mHttpRequest.obveVio_Url);
			}
			// Both replies go to handler; the selectPictureLogs reply in turn sends
			// selectActivitysContent, also to handler.
			mHttpRequest.getJSONObject(null, "rateOfCommission.do", handler,
					mHttpRequest.obveVio_Url);
			mHttpRequest.getJSONObject(null, "selectPictureLogs.do", handler,
					mHttpRequest.xiaoZiLiCai_Url);

		} else {
			mTools.toastUtil(this, "亲，网络断啦！");
			// With no network, no requests are sent; StartIndexActivity opens after 3000 ms.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(FengMianActivity.this,
							StartIndexActivity.class);

					startActivity(intent);
					finish();
				}
			}, 3000);
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler handler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A what of 1 carries "jsonStr" and "action" in the message data; other messages are
			// ignored.
			if (msg.what == 1) {
				try {
					json = new JSONObject(msg.getData().getString("jsonStr"));
					if (json == null) {
					} else {
						// A 0000 reply is stored as the login screen stores it, keeping the password.
						if (msg.getData().getString("action")
								.equals("login.do") && json.getString("retCode").equals("0000")) {
							json = new JSONObject(json.getString("data"));
							// user_pwd is read from the old userInfo record before the write below
							// replaces it.
							json.put("user_pwd", mTools.getUserInfo("user_pwd"));
							mTools.writeData("userInfo", json.toString());
							mTools.newPeople = json
									.getString("experiencenum");
							mTools.writeData("user_card_id", json.getString("user_card_id"));
							mTools.writeData("user_name", json.getString("user_name"));
							mTools.writeData("user_phone", json.getString("user_phone"));
						}
					}

				} catch (JSONException e) {
					// A parse error here only shows a toast; unlike handler, it does not call
					// toStart.
					mTools.toastUtil(FengMianActivity.this, "异常");
				}
			}

			super.handleMessage(msg);
		}

	};

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The count goes up before any check, so failed and non-1 messages also count toward
			// the trigger at 2.
			count += 1;
			if (msg.what == 1) {
				try {
					json = new JSONObject(msg.getData().getString("jsonStr"));
					if (json == null) {
					} else {
						String action = msg.getData().getString("action");
						// Maps each filename to its trimmed updatedate, then requests the activity
						// contents whether retCode was 0000 or not.
						if (action.equals("selectPictureLogs.do")) {
							if (json.getString("retCode")
									.equals("0000")) {
								JSONArray jsa = new JSONArray(json
										.getString("data"));
								for (int i = 0; i < jsa.length(); i++) {
									JSONObject ob = jsa.getJSONObject(i);
									mTools.map_drawable_top.put(
											ob.getString("filename"), ob
													.getString("updatedate")
													.trim());
								}
							}
							mHttpRequest.getJSONObject(null,
									"selectActivitysContent.do", handler,
									mHttpRequest.xiaoZiLiCai_Url);
						} else if (action.equals("selectActivitysContent.do")) {
							// The list is cleared before retCode is checked, so a non-0000 reply
							// leaves it empty.
							mTools.message_datas.clear();
							if (json.getString("retCode").equals("0000")) {

								JSONArray ja = new JSONArray(json
										.getString("data"));
								for (int i = 0; i < ja.length(); i++) {
									JSONObject js = ja.getJSONObject(i);
									ActionObject ao = new ActionObject();
									ao.setMessage(js
											.getString("activitiescontent"));
									ao.setType(js.getString("type"));
									ao.setTime(js.getString("updatetime"));
									ao.setAppType(js.getString("apptype"));
									mTools.message_datas.add(ao);
								}
							}

						} else if (action.equals("rateOfCommission.do")) {
							// Here the retCode string itself is parsed as a double and stored in
							// yongjinlv.
							mTools.yongjinlv = Double.valueOf(json
									.getString("retCode"));
						}
					}
				} catch (JSONException e) {
					toStart();
				}
			} else {
				toStart();
			}

			// The second message handled, whichever request it answers, starts the delayed launch;
			// later messages reach toStart only to return early.
			if (count == 2) {
				toStart();
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Error paths and count == 2 can both call this; only the first call posts the delayed start.
	 */
	public void toStart() {
		if (started) {
			return;
		}
		started = true;
		// The Runnable is posted on handler, so it runs on the main thread after 1000 ms.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(FengMianActivity.this,
						StartIndexActivity.class);

				startActivity(intent);
				finish();
			}
		}, 1000);

	}

	/**
	 * Shared by both handlers; each one assigns it before reading it.
	 */
	private JSONObject json;

}
