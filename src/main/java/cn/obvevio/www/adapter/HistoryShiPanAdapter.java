/*
 * Fills list rows from HistoryShiPanItem records, five text fields per row. Views are inflated
 * once and then reused through a HistoryShiPan holder in the view's tag.
 */
package cn.obvevio.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obvevio.www.R;
import cn.obvevio.www.util.HistoryShiPanItem;

import java.util.List;

public class HistoryShiPanAdapter extends BaseAdapter {
	private Context mContext;
	private List<HistoryShiPanItem> datas;

	public HistoryShiPanAdapter(Context context, List<HistoryShiPanItem> data) {
		this.mContext = context;
		this.datas = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before any records exist;
		// getView is only asked for positions below this count.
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

		// A fresh holder is replaced by the tagged one when a view is recycled. All five fields
		// are then rewritten from the current record.
		HistoryShiPan hsp = new HistoryShiPan();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.shipan_history_item, null);
			hsp.xuhao_tv = (TextView) convertView.findViewById(R.id.shipanxuhao);
			hsp.bianhao_tv = (TextView) convertView.findViewById(R.id.shipannum);
			hsp.edu_tv = (TextView) convertView.findViewById(R.id.shipanedu);
			hsp.jiesuanykl_tv = (TextView) convertView.findViewById(R.id.shipanykl);
			hsp.jiesuanriqi_tv = (TextView) convertView.findViewById(R.id.shipanjiesuanriqi);
			convertView.setTag(hsp);
		} else {
			hsp = (HistoryShiPan) convertView.getTag();
		}

		hsp.xuhao_tv.setText(datas.get(position).getXuhao());
		hsp.bianhao_tv.setText(datas.get(position).getShipannum());
		hsp.edu_tv.setText(datas.get(position).getShipanedu());
		hsp.jiesuanykl_tv.setText(datas.get(position).getShipanykl());
		hsp.jiesuanriqi_tv.setText(datas.get(position).getJiesuanriqi());
		return convertView;
	}

	/**
	 * View holder stored in a row's tag so the five lookups run once per inflated view.
	 */
	class HistoryShiPan {
		TextView xuhao_tv;
		TextView bianhao_tv;
		TextView edu_tv;
		TextView jiesuanykl_tv;
		TextView jiesuanriqi_tv;

	}
}
