/*
 * Shows a list of ActionObject messages as rows of R.layout.message_item, each with the message
 * text and a numbered time line. getView inflates a row only when none is recycled, and keeps its
 * two TextViews in a Message holder set as the view tag.
 */
package cn.obvevio.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obvevio.www.R;
import cn.obvevio.www.util.ActionObject;

import java.util.List;

public class MessageCenterAdapter extends BaseAdapter {

	/**
	 * 上下文对象
	 */
	private Context mContext;
	
	/**
	 * 数据列表
	 */
	private List<ActionObject> datas;
	
	/**
	 * 构造函数
	 * @param context 上下文
	 * @param datas 数据
	 */
	public MessageCenterAdapter(Context context,List<ActionObject> datas){
		this.mContext=context;
		this.datas=datas;
	}

	
	@Override
	public int getCount() {
		// A null list yields no rows.
		return datas!=null?datas.size():0;
	}

	
	@Override
	public Object getItem(int position) {
		return datas!=null?datas.get(position):null;
	}

	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message mess=new Message();
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.message_item, null);
			mess.message_tv=(TextView) convertView.findViewById(R.id.mess);
			mess.shunxu_tv=(TextView) convertView.findViewById(R.id.shunxu);
			convertView.setTag(mess);
		}else{
			mess=(Message) convertView.getTag();
		}
		
		mess.message_tv.setText(datas.get(position).getMessage());
		// Numbering starts at 1: the row at position 0 reads "1、" followed by that item's time.
		mess.shunxu_tv.setText((position+1)+"、"+datas.get(position).getTime());
		
		return convertView;
	}
	
	class Message{
		TextView message_tv,shunxu_tv;
	}

}
