/*
 * Adapts a shared list of entries into rows with four text fields: the number label, name, money
 * and content. It holds the caller's list by reference, so it always shows whatever that list
 * holds when the list view asks. Views are recycled through a Content holder stored in each row's
 * tag.
 */
package cn.obvevio.www.obvevio.shouye.baoxian;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obvevio.www.R;

import java.util.List;

public class ContentAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<BaoZhangNeiRong> contents;
	
	public ContentAdapter(Context context,List<BaoZhangNeiRong> content){
		this.mContext = context;
		this.contents = content;
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return contents != null ? contents.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return contents != null ? contents.get(position) : null;
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so row ids cannot tell entries apart.
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		Content ct = new Content();
		// A new row is inflated and its four TextViews are looked up once. A recycled row gets
		// them back from its tag, which avoids further findViewById calls.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.content, null);
			ct.id_tv = (TextView) view.findViewById(R.id.content_id);
			ct.name_tv = (TextView) view.findViewById(R.id.content_name);
			ct.money_tv = (TextView) view.findViewById(R.id.content_money);
			ct.content_tv = (TextView) view.findViewById(R.id.content_content);
			view.setTag(ct);
		} else {
			ct = (Content) view.getTag();
		}
		ct.id_tv.setText(contents.get(position).getId());
		ct.name_tv.setText(contents.get(position).getName());
		ct.money_tv.setText(contents.get(position).getMoney());
		ct.content_tv.setText(contents.get(position).getContent());
		return view;
	}
	
	/**
	 * Holds one row's TextViews and is kept as that row's tag.
	 */
	class Content {
		TextView id_tv;
		TextView name_tv;
		TextView money_tv;
		TextView content_tv;
	}
}
