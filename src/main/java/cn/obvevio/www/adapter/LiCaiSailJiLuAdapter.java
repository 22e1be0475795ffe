/*
 * Fills list rows from a list of XiaoDaiLiCai records, one row per record, showing name, money,
 * qixian date, ljshouyi and a status label. The list asks getCount for the row count and getView
 * for each row. getView inflates R.layout.to_licaizichansailjilu only when no recycled row is
 * passed in, and keeps that row's five TextViews in a Hold stored as the view tag, so a recycled
 * row is refilled without new lookups.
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

public class LiCaiSailJiLuAdapter extends BaseAdapter {

	
	/**
	 * 数据列表
	 */
	private List<XiaoDaiLiCai> zichans;
	
	/**
	 * 当前上下文
	 */
	private Context mContext;
	
	/**
	 * 构造函数
	 * @param context 当前上下文
	 * @param datas 数据列表
	 */
	public LiCaiSailJiLuAdapter(Context context,List<XiaoDaiLiCai> datas){
		this.mContext=context;
		this.zichans=datas;
	}
	
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list shows nothing.
		return zichans!=null?zichans.size():0;
	}

	@Override
	public Object getItem(int position) {
		return zichans!=null?zichans.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		Hold hold=new Hold();
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.to_licaizichansailjilu, null);
			hold.name_tv=(TextView) convertView.findViewById(R.id.lczcjl_item_name);
			hold.money_tv=(TextView) convertView.findViewById(R.id.lczcjl_item_money);
			hold.qixian_tv=(TextView) convertView.findViewById(R.id.lczcjl_item_qixian);
			hold.shouyi_tv=(TextView) convertView.findViewById(R.id.lczcjl_item_shouyi);
			hold.statue_tv=(TextView) convertView.findViewById(R.id.lczcjl_item_statue);
			convertView.setTag(hold);
		}else{
			hold=(Hold) convertView.getTag();
		}
		
		hold.name_tv.setText(zichans.get(position).getName());
		hold.money_tv.setText(zichans.get(position).getMoney());
		hold.qixian_tv.setText(zichans.get(position).getQixian_date());
		hold.shouyi_tv.setText(zichans.get(position).getLjshouyi());
		
		// Status "N" shows "进行中"; any other value, including an empty one, shows "已结算". getStatue
		// must not return null here.
		if(zichans.get(position).getStatue().equals("N")){
			hold.statue_tv.setText("进行中");
		}else{
			hold.statue_tv.setText("已结算");
		}
		
		return convertView;
	}
	
	class Hold{
		TextView name_tv,money_tv,qixian_tv,shouyi_tv,statue_tv;
	}

}
