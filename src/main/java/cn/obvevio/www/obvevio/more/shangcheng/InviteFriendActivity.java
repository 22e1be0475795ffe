/*
 * Loads the user's invited friends from selectInviteFriends.do once in onCreate and shows them in
 * a ListView. initUI binds the adapter to the shared datas list before the request goes out, so
 * the handler only refills that list and calls notifyDataSetChanged. Nothing is requested when
 * offline, where a toast is shown instead. Nothing is requested either when mTools.isLogin reports
 * no login.
 */
package cn.obvevio.www.obvevio.more.shangcheng;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.adapter.InviteFriendAdapter;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.Friends;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请好友：用户邀请的好友及其完成的步骤
 */
public class InviteFriendActivity extends Activity {
	private Context mContext;
	private Custom_Title_RelativeLayout title_layout;
	private ListView invite_list;
	private InviteFriendAdapter adapter;
	/**
	 * Shared with InviteFriendAdapter by reference. It is cleared and refilled in place, never
	 * replaced, so the adapter keeps seeing the same list.
	 */
	private List<Friends> datas = new ArrayList<Friends>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitefriend);
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		// initUI has to run before sendRequest so the adapter exists by the time a reply arrives.
		initUI();
		sendRequest();
	}

	public void initUI() {
		title_layout = (Custom_Title_RelativeLayout) findViewById(R.id.invite_title);
		title_layout.setTitle_tv("邀请好友");
		invite_list = (ListView) findViewById(R.id.invite_list);
		adapter = new InviteFriendAdapter(mContext, datas);
		invite_list.setAdapter(adapter);
	}

	public void sendRequest() {
		if (!mTools.isNetworkConnected(mContext)) {
			mTools.toastUtil(mContext, "未发现可用网络");
		} else if (mTools.isLogin(mContext)) {
			HashMap<String, String> Parameters = new HashMap<String, String>();
			Parameters.put("userid", mTools.getUserInfo("user_id"));
			mHttpRequest.getJSONObject(Parameters, "selectInviteFriends.do", handler, mHttpRequest.obveVio_Url);
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					JSONObject json = new JSONObject(msg.getData().getString("jsonStr"));
					// A reply for another action, or with a retCode other than 0000, is dropped
					// silently and the list keeps its old rows.
					if (msg.getData().getString("action").equals("selectInviteFriends.do")
							&& json.getString("retCode").equals("0000")) {
						JSONArray ja = new JSONArray(json.getString("data"));
						// Cleared only after data has parsed as an array, so a reply whose data is
						// not an array leaves the old rows in place.
						datas.clear();
						for (int i = 0; i < ja.length(); i++) {
							JSONObject job = ja.getJSONObject(i);
							Friends friend = new Friends();
							// A row missing phone or statue throws JSONException, which leads to
							// the system-error toast.
							friend.setPhone(job.getString("phone"));
							friend.setStatue(job.getString("statue"));
							datas.add(friend);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					mTools.toastUtil(mContext, "系统异常，请稍后再试!");
				}
			} else {
				mTools.toastUtil(mContext, "请求超时!");
			}
			super.handleMessage(msg);
		}
	};
}
