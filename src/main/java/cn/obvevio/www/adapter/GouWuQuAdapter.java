/*
 * Turns a list of GouWuChanPin items into list rows with one image and four text fields. A row is
 * inflated only when no view is offered for reuse, and its views are cached in a ChanPin holder
 * stored as the view's tag.
 */
package cn.obvevio.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obvevio.www.R;
import cn.obvevio.www.util.GouWuChanPin;

import java.util.List;

/**
 * 
 * @Description : 购物区产品列表
 */

public class GouWuQuAdapter extends BaseAdapter {
	private Context mContext;
	private List<GouWuChanPin> datas;

	public GouWuQuAdapter(Context context, 
			List<GouWuChanPin> data) {
		this.mContext = context;
		this.datas = data;
	}

	@Override
	public int getCount() {
		// The list is read with no null check, so the constructor must be given a non-null list.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	/**
	 * Each call sets all five views, so a recycled row shows only the product now at position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChanPin cp = new ChanPin();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.to_gouwu_list, null);
			cp.img_iv = (ImageView) convertView.findViewById(R.id.cptup);
			cp.name_tv = (TextView) convertView.findViewById(R.id.cp_name);
			cp.content_tv = (TextView) convertView
					.findViewById(R.id.cp_content);
			cp.xinbi_tv = (TextView) convertView.findViewById(R.id.cp_xinbi);
			cp.renminbi_tv = (TextView) convertView
					.findViewById(R.id.cp_renminbi);
			convertView.setTag(cp);
		} else {
			cp = (ChanPin) convertView.getTag();
		}

		// getImg supplies a drawable resource id, applied as the view's background rather than its
		// image content.
		cp.img_iv.setBackgroundResource(datas.get(position).getImg());
		cp.name_tv.setText(datas.get(position).getName());
		cp.content_tv.setText(datas.get(position).getContent());
		cp.xinbi_tv.setText(datas.get(position).getXinbi());
		cp.renminbi_tv.setText(datas.get(position).getRenminbi());
		return convertView;
	}

	class ChanPin {
		ImageView img_iv;
		TextView name_tv;
		TextView content_tv;
		TextView xinbi_tv;
		TextView renminbi_tv;

	}
}
