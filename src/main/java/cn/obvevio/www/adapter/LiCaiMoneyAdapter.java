/*
 * Binds XiaoDaiLiCai items to list rows with four text fields. Each row's views are found once and
 * kept in a Hold holder in the view's tag. A null list counts as empty.
 */
package cn.obvevio.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obvevio.www.R;
import cn.obvevio.www.util.XiaoDaiLiCai;

import java.util.List;

/**
 * 
 * @Description : 理财资金
 */
public class LiCaiMoneyAdapter extends BaseAdapter {
	private Context mContext;
	private List<XiaoDaiLiCai> datas;

	public LiCaiMoneyAdapter(Context context, List<XiaoDaiLiCai> data) {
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

		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view swaps this new holder for the one in its tag.
		Hold hold = new Hold();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.to_xiaodaizichan, null);
			hold.name_tv = (TextView) convertView.findViewById(R.id.lczc_Name);
			hold.benjin_tv = (TextView) convertView
					.findViewById(R.id.lczc_benjin);
			hold.qixiand_tv = (TextView) convertView
					.findViewById(R.id.lczc_qixian_r);
			hold.shouyi_tv = (TextView) convertView
					.findViewById(R.id.lczc_shouyi);
			convertView.setTag(hold);
		} else {
			hold = (Hold) convertView.getTag();
		}

		// All four fields are rewritten on every call, so nothing from a recycled row's previous
		// item remains.
		hold.name_tv.setText(datas.get(position).getName());
		hold.benjin_tv.setText(datas.get(position).getMoney());
		hold.qixiand_tv.setText(datas.get(position).getQixian_date());
		hold.shouyi_tv.setText(datas.get(position).getLjshouyi());

		return convertView;
	}

	/**
	 * View holder for the four text fields of a row.
	 */
	class Hold {
		TextView name_tv;
		TextView benjin_tv;
		TextView qixiand_tv;
		TextView shouyi_tv;

	}
}
