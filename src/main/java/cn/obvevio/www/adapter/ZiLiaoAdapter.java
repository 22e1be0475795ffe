/*
 * Shows ZiLiaoItemObject entries as rows of R.layout.to_ziliao_item, each with a 1-based serial
 * number, getGupian_Name and getQuanZhong. The views are found once per inflated row and kept in a
 * ZiLiao tag, then refilled for each position.
 */
package cn.obvevio.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obvevio.www.R;
import cn.obvevio.www.util.ZiLiaoItemObject;

import java.util.List;

public class ZiLiaoAdapter extends BaseAdapter {

	/**
	 * 数据源
	 */
	List<ZiLiaoItemObject> datas;
	
	/**
	 * 当前上下文
	 */
	Context mContext;
	
	/**
	 * 构造函数
	 * @param context 当前上下文
	 * @param data 数据列表
	 */
	public ZiLiaoAdapter(Context context,List<ZiLiaoItemObject> data){
		this.mContext=context;
		this.datas=data;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows.
		return datas!=null?datas.size():0;
	}

	@Override
	public Object getItem(int index) {
		return datas!=null?datas.get(index):null;
	}

	@Override
	public long getItemId(int index) {
		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ZiLiao zl=new ZiLiao();
		if(view==null){
			view=LayoutInflater.from(mContext).inflate(R.layout.to_ziliao_item, null);
			zl.tv1=(TextView) view.findViewById(R.id.ziliao_item_tv1);
			zl.tv2=(TextView) view.findViewById(R.id.ziliao_item_tv2);
			zl.xuhao=(TextView) view.findViewById(R.id.xuhao);
			view.setTag(zl);
		}else{
			zl=(ZiLiao) view.getTag();
		}
		
		// Position 0 shows "1". Joining with the empty string passes text to setText; a bare int
		// would be read as a resource id.
		zl.xuhao.setText(""+(position+1));
		zl.tv1.setText(datas.get(position).getGupian_Name());
		zl.tv2.setText(datas.get(position).getQuanZhong());
		
		return view;
	}
	
	class ZiLiao{
		TextView tv1,tv2,xuhao;
	}

}
