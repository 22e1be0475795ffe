/*
 * Shows XiaoDaiObject products as rows of R.layout.to_xiaodai with name, shouyilv and qixian
 * texts. Each row switches two icons and the qixian layout according to the product's status. A
 * Hold is filled once per inflated row and kept as the view tag. Both status branches set all
 * three visibilities, so a recycled row does not keep another row's icon state.
 */
package cn.obvevio.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obvevio.www.R;
import cn.obvevio.www.util.XiaoDaiObject;

import java.util.List;

public class XiaoDaiAdapter extends BaseAdapter{

	/**
	 * 上下文对象
	 */
	private Context mContext;
	
	/**
	 * 数据列表
	 */
	private List<XiaoDaiObject> datas;
	
	/**
	 * 构造函数
	 * @param context 当前上下文
	 * @param data 数据列表
	 */
	public XiaoDaiAdapter(Context context,List<XiaoDaiObject> data){
		this.mContext=context;
		this.datas=data;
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
		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View contentview, ViewGroup parent) {
		Hold hold=new Hold();
		if(contentview==null){
			contentview=LayoutInflater.from(mContext).inflate(R.layout.to_xiaodai, null);
			hold.name_tv=(TextView) contentview.findViewById(R.id.xiaodai_name);
			hold.shouyilv_tv=(TextView) contentview.findViewById(R.id.xiaodai_shouyilv);
			hold.qixian_tv=(TextView) contentview.findViewById(R.id.xiaodai_qixian);
			hold.start_iv=(ImageView) contentview.findViewById(R.id.start_iv);
			hold.stop_iv=(ImageView) contentview.findViewById(R.id.stop_iv);
			hold.qixian_layout=(LinearLayout) contentview.findViewById(R.id.qixian_layout);
			contentview.setTag(hold);
		}else{
			hold=(Hold) contentview.getTag();
		}
		hold.name_tv.setText(datas.get(position).getProduceName());
		hold.shouyilv_tv.setText(datas.get(position).getShouyilv());
		hold.qixian_tv.setText(datas.get(position).getQixian());
		// Status "Y" shows start_iv and the qixian block and hides stop_iv. Any other value shows
		// stop_iv and sets start_iv and the qixian block to GONE, so they take no space in the
		// row.
		if(datas.get(position).getStatue().equals("Y")){
			hold.start_iv.setVisibility(View.VISIBLE);
			hold.stop_iv.setVisibility(View.GONE);
			hold.qixian_layout.setVisibility(View.VISIBLE);
		}else{
			hold.stop_iv.setVisibility(View.VISIBLE);
			hold.start_iv.setVisibility(View.GONE);
			hold.qixian_layout.setVisibility(View.GONE);
		}
		
		return contentview;
	}
	
	class Hold{
		TextView name_tv,shouyilv_tv,qixian_tv;
		ImageView start_iv,stop_iv;
		LinearLayout qixian_layout;
	}

}
