/*
 * Shows ZhuBiXiangQing entries as rows of R.layout.zbmx_item, with a two-line time, zbxq_content
 * and zbxq_syzf. A ZB holder is filled once per inflated row and kept in its tag, so a recycled
 * row is only refilled.
 */
package cn.obvevio.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obvevio.www.R;
import cn.obvevio.www.util.ZhuBiXiangQing;

import java.util.List;

public class ZBMX_Adapter extends BaseAdapter {

	private Context mContext;
    private List<ZhuBiXiangQing> lists;
	
	public ZBMX_Adapter(Context mContext, List<ZhuBiXiangQing> lists) {
		super();
		this.mContext = mContext;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		// There is no null check, so the list passed in must not be null.
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Id equals position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ZB zb=new ZB();
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.zbmx_item, null);
			zb.tv_time=(TextView) convertView.findViewById(R.id.zb_time);
			zb.tv_name=(TextView) convertView.findViewById(R.id.zb_name);
			zb.tv_money=(TextView) convertView.findViewById(R.id.zb_money);
			convertView.setTag(zb);
		}else{
			zb=(ZB) convertView.getTag();
		}
		
		// The time string needs at least 10 characters. Its first 10 go on the first line and the
		// rest after a newline, so a 19-character value splits 10 and 9, and a 10-character value
		// leaves the second line empty.
		String time=lists.get(position).getZbxq_time().substring(0, 10)+"\n"+
				lists.get(position).getZbxq_time().substring(10, lists.get(position).getZbxq_time().length());
		zb.tv_time.setText(time);
		zb.tv_name.setText(lists.get(position).zbxq_content);
		zb.tv_money.setText(lists.get(position).zbxq_syzf);
		
		return convertView;
	}

	class ZB{
		TextView tv_time,tv_name,tv_money;
	}
}
