/*
 * Shows SuccessItem records as rows of R.layout.chicang_viewpage_view3_item: a coloured type
 * label, followed by the zqmc, zqdm, num, jiage, riqi and shijian texts. The seven TextViews are
 * found once per inflated row and held in a SuccessCheckItem tag. Each getView call then copies
 * the item at its position into them.
 */
package cn.obvevio.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obvevio.www.R;
import cn.obvevio.www.util.SuccessItem;

import java.util.List;

public class SuccessAdapter extends BaseAdapter {
	
	/**
	 * Used both to inflate rows and to look up the label colours from its resources.
	 */
	private Context mContext;
	List<SuccessItem> dates;
	public 	SuccessAdapter(Context mContext,List<SuccessItem> dates){
		this.mContext=mContext;
		this.dates =dates;
	}
	@Override
	public int getCount() {
		return dates!=null?dates.size():0;
	}

	@Override
	public Object getItem(int position) {
		return dates!=null?dates.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an item's id changes when the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SuccessCheckItem sci = new SuccessCheckItem();
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.chicang_viewpage_view3_item, null);
			sci.tv_type=(TextView) convertView.findViewById(R.id.chengjiao_maimai);
			sci.tv_zqmc=(TextView) convertView.findViewById(R.id.chengjiao_zhengquan);
			sci.tv_zqdm=(TextView) convertView.findViewById(R.id.chengjiao_SH);
			sci.tv_num=(TextView) convertView.findViewById(R.id.chengjiao_shuliang);
			sci.tv_jiage=(TextView) convertView.findViewById(R.id.chengjiao_jiage);
			sci.tv_riqi=(TextView) convertView.findViewById(R.id.chengjiao_riqi);
			sci.tv_shijian=(TextView) convertView.findViewById(R.id.chengjiao_shijian);
			convertView.setTag(sci);
		}else{
			sci=(SuccessCheckItem) convertView.getTag();
		}
		// Type "1" shows "买入" in R.color.cp_red and "2" shows "卖出" in R.color.green. For any other
		// type, this call sets neither the label's text nor its colour.
		if(dates.get(position).getType().equals("1")){
			sci.tv_type.setText("买入");
			sci.tv_type.setTextColor(mContext.getResources().getColor(R.color.cp_red));
		}else if(dates.get(position).getType().equals("2")){
			sci.tv_type.setText("卖出");
			sci.tv_type.setTextColor(mContext.getResources().getColor(R.color.green));
		}
		sci.tv_zqmc.setText(dates.get(position).getZqmc());
		sci.tv_zqdm.setText(dates.get(position).getZqdm());
		sci.tv_num.setText(dates.get(position).getNum());
		sci.tv_jiage.setText(dates.get(position).getJiage());
		sci.tv_riqi.setText(dates.get(position).getRiqi());
		sci.tv_shijian.setText(dates.get(position).getShijian());
		return convertView;
	}
	class SuccessCheckItem{
		TextView tv_type,tv_zqmc,tv_zqdm,tv_num,tv_jiage,tv_riqi,tv_shijian;
		
	}
}
