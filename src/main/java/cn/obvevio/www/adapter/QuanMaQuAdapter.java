/*
 * Shows QuanMaQu items as rows of R.layout.to_quanmaqu, each with an icon drawn as the ImageView's
 * background, a title and a MarqueeText body. getView reuses a recycled row through the QuanMaqu
 * holder kept in its tag. It inflates a row and looks up its three views only when no row is
 * recycled.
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
import cn.obvevio.www.util.QuanMaQu;
import cn.obvevio.www.widget.MarqueeText;

import java.util.List;

public class QuanMaQuAdapter extends BaseAdapter {
	
	/**
	 * 数据源
	 */
	private List<QuanMaQu> datas;
	
	/**
	 * 当前上下文
	 */
	private Context mContext;
	
	/**
	 * 构造函数
	 * @param context 上下文
	 * @param data 数据列表
	 */
	public QuanMaQuAdapter(Context context,List<QuanMaQu> data){
		this.mContext=context;
		this.datas=data;
	}

	
	@Override
	public int getCount() {
		// There is no null check here, so the list given to the constructor must not be null.
		return datas.size();
	}

	
	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	
	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuanMaqu qmq=new QuanMaqu();
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.to_quanmaqu, null);
			qmq.tubiao_iv=(ImageView) convertView.findViewById(R.id.tubiao);
			qmq.biaoti_tv=(TextView) convertView.findViewById(R.id.tv_biaoti);
			qmq.wenben_tv=(MarqueeText) convertView.findViewById(R.id.tv_wenben);
			convertView.setTag(qmq);
		}else{
			qmq=(QuanMaqu) convertView.getTag();
		}
		
		// getTubiao supplies a resource id, which is set as the view's background rather than its
		// image source.
		qmq.tubiao_iv.setBackgroundResource(datas.get(position).getTubiao());
		qmq.biaoti_tv.setText(datas.get(position).getBiaoti());
		qmq.wenben_tv.setText(datas.get(position).getWenben());
		
		
		return convertView;
	}
	
	class QuanMaqu{
		ImageView tubiao_iv;
		TextView biaoti_tv;
		MarqueeText wenben_tv;
	}

}
