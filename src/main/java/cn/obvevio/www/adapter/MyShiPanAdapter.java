/*
 * Lists ShiPanItem records as rows of R.layout.to_my_shipan, showing bianhao, edu, a cut of the
 * jiesuanri string, useshipanedu and a type label. A new row is inflated and its five TextViews
 * are held in a ShiPan tag. A recycled row reuses that holder and is refilled for the new
 * position.
 */
package cn.obvevio.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obvevio.www.R;
import cn.obvevio.www.util.ShiPanItem;

import java.util.List;

public class MyShiPanAdapter extends BaseAdapter {

	/**
	 * 上下文对象
	 */
	private Context mContext;
	
	/**
	 * 数据列表
	 */
	private List<ShiPanItem> datas;
	
	/**
	 * 构造函数
	 * @param context 上下文
	 * @param datas 数据对象
	 */
	public MyShiPanAdapter(Context context,List<ShiPanItem> datas){
		this.mContext=context;
		this.datas=datas;
	}
	
	
	@Override
	public int getCount() {
		return datas!=null?datas.size():0;
	}

	@Override
	public Object getItem(int position) {
		return datas!=null?datas.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// With a list present the id is the position itself; with none it is 0.
		return datas!=null?position:0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShiPan sp=new ShiPan();
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.to_my_shipan, null);
			sp.tv_shipanbianhao=(TextView) convertView.findViewById(R.id.my_sp_bh);
			sp.tv_shipanedu=(TextView) convertView.findViewById(R.id.my_sp_ed);
			sp.tv_jiesuanri=(TextView) convertView.findViewById(R.id.my_sp_jsr);
			sp.tv_useshipanedu=(TextView) convertView.findViewById(R.id.my_sp_kyed);
			sp.sp_type=(TextView) convertView.findViewById(R.id.my_sp_lx);
			convertView.setTag(sp);
		}else{
			sp=(ShiPan) convertView.getTag();
		}
		
		sp.tv_shipanbianhao.setText(datas.get(position).getShipanbianhao());
		sp.tv_shipanedu.setText(datas.get(position).getShipanedu());
		// The jiesuanri string must have at least 11 characters; the row shows the six characters
		// at indexes 5 through 10, e.g. "abcdefghijklm" shows "fghijk".
		sp.tv_jiesuanri.setText(datas.get(position).getJiesuanri().substring(5, 11));
		sp.tv_useshipanedu.setText(datas.get(position).getUseshipanedu());
		
		// Type "A" shows "个股+进取" and "B" shows "指数"; every other value shows "T+1".
		if(datas.get(position).getSp_type().equals("A")){
			sp.sp_type.setText("个股+进取");
		}else if(datas.get(position).getSp_type().equals("B")){
			sp.sp_type.setText("指数");
		}else{
			sp.sp_type.setText("T+1");
		}
		
		return convertView;
	}
	
	class ShiPan{
		TextView tv_shipanbianhao,tv_shipanedu,tv_jiesuanri,tv_useshipanedu,sp_type;
	}

}
