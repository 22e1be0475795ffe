/*
 * Lists invited friends, masking each phone number and turning a status code into four done or
 * not-done labels. Rows are inflated once and recycled through a Friend holder kept in the view's
 * tag. A null list counts as empty.
 */
package cn.obvevio.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obvevio.www.R;
import cn.obvevio.www.util.Friends;

import java.util.List;

/**
 * 
 * @Description : 好友邀请列表
 */

public class InviteFriendAdapter extends BaseAdapter {
	private Context mContext;
	private List<Friends> datas;

	public InviteFriendAdapter(Context context, List<Friends> data) {
		this.mContext = context;
		this.datas = data;
	}

	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return datas != null ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call rebinds the name, then the labels for statuses "1" to "4".
		Friend friend = new Friend();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.to_invite, null);
			friend.tv_name = (TextView) convertView
					.findViewById(R.id.friend_name);
			friend.tv_zhuce = (TextView) convertView
					.findViewById(R.id.friend_zhuce);
			friend.tv_bangka = (TextView) convertView
					.findViewById(R.id.friend_bangka);
			friend.tv_chongzhi = (TextView) convertView
					.findViewById(R.id.friend_chongzhi);
			friend.tv_sqsp = (TextView) convertView.findViewById(R.id.friend_sqsp);
			convertView.setTag(friend);
		} else {
			friend = (Friend) convertView.getTag();
		}

		// The phone must have at least 7 characters, or substring throws. The fourth to seventh
		// characters become "***", e.g. "12345678901" shows "123***8901", and "1234567" shows
		// "123***".
		String phone = datas.get(position).getPhone();
		phone = phone.substring(0, 3) + "***"
				+ phone.substring(7, phone.length());
		friend.tv_name.setText(phone);

		// The status counts completed steps in order. "1" marks only the first label done, each
		// higher value marks one more, and "4" marks all four. A null status throws, and any other
		// value sets none of the labels, so a recycled row keeps its previous text.
		String status = datas.get(position).getStatue();
		if (status.equals("1")) {
			friend.tv_zhuce.setText("已完成");
			friend.tv_bangka.setText("未完成");
			friend.tv_chongzhi.setText("未完成");
			friend.tv_sqsp.setText("未完成");
		} else if (status.equals("2")) {
			friend.tv_zhuce.setText("已完成");
			friend.tv_bangka.setText("已完成");
			friend.tv_chongzhi.setText("未完成");
			friend.tv_sqsp.setText("未完成");
		} else if (status.equals("3")) {
			friend.tv_zhuce.setText("已完成");
			friend.tv_bangka.setText("已完成");
			friend.tv_chongzhi.setText("已完成");
			friend.tv_sqsp.setText("未完成");
		} else if (status.equals("4")) {
			friend.tv_zhuce.setText("已完成");
			friend.tv_bangka.setText("已完成");
			friend.tv_chongzhi.setText("已完成");
			friend.tv_sqsp.setText("已完成");
		}
		
		return convertView;
	}

	/**
	 * View holder for the masked phone and the four step labels.
	 */
	class Friend {
		TextView tv_name;
		TextView tv_zhuce;
		TextView tv_bangka;
		TextView tv_chongzhi;
		TextView tv_sqsp;
	}
}
