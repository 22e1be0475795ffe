/*
 * Lists SelectGeGuObject items by daima and name, with two buttons per row: one moves the item to
 * the top and the other deletes it. Each action changes three things in step: the adapter's list
 * (the caller's own list object), the shared mTools.selectgegu list, and the comma-separated
 * string read and written under the key "gegu" through mTools. Afterwards notifyDataSetChanged
 * makes the list bind its rows again.
 */
package cn.obvevio.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obvevio.www.R;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.SelectGeGuObject;

import java.util.List;

public class YiXuanGeGuAdapter extends BaseAdapter {

	
	/**
	 * 数据列表
	 */
	private List<SelectGeGuObject> datas;
	
	/**
	 * 上下文对象
	 */
	private Context mContext;
	
	/**
	 * 构造函数
	 * @param context 当前上下文
	 * @param data 数据列表
	 */
	public YiXuanGeGuAdapter(Context context,List<SelectGeGuObject> data){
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ZiXuan zx=new ZiXuan();
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.to_havegegu, null);
			zx.daima_tv=(TextView) convertView.findViewById(R.id.have_gegu_daima);
			zx.name_tv=(TextView) convertView.findViewById(R.id.have_gegu_name);
			zx.zhiding_but=(ImageButton) convertView.findViewById(R.id.zhiding_gegu);
			zx.remove_but=(ImageButton) convertView.findViewById(R.id.remove_gegu);
			convertView.setTag(zx);
		}else{
			zx=(ZiXuan) convertView.getTag();
		}
		
		zx.daima_tv.setText(datas.get(position).getDaima());
		zx.name_tv.setText(datas.get(position).getName());
		
		// The listener captures this bind's position. Because both handlers call
		// notifyDataSetChanged, rows are bound again and each button gets a listener for its new
		// position.
		zx.zhiding_but.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				SelectGeGuObject sg=datas.get(position);
				String aa=mTools.readData("gegu");
				
				// Moves the matching code to index 0 of mTools.selectgegu.
				for(int i=0;i<mTools.selectgegu.size();i++){
					if(mTools.selectgegu.get(i).equals(datas.get(position).getDaima())){
						mTools.selectgegu.remove(i);
						mTools.selectgegu.add(0, sg.getDaima());
					}
				}
				
				// Cuts the code out of the stored string together with one comma: a leading code
				// takes the comma after it, any other code the comma before it. For "a,b,c",
				// pinning b leaves "a,c" and writes "b,a,c"; pinning a leaves "b,c" and writes
				// "a,b,c".
				if(aa.contains(datas.get(position).getDaima())){
					if(aa.startsWith(datas.get(position).getDaima())){
						aa=aa.replace(datas.get(position).getDaima()+",", "");
					}else{
						aa=aa.replace(","+datas.get(position).getDaima(), "");
					}
				}
				
				// Reorders the caller's list in place, so the pinned row is drawn first.
				datas.remove(position);
				datas.add(0, sg);
				// When it is the only code, aa still holds just that code and is written as it is.
				mTools.writeData("gegu", aa.equals(sg.getDaima())?aa:sg.getDaima()+","+aa);
				
				notifyDataSetChanged();
			}
		});
		
		zx.remove_but.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String aa=mTools.readData("gegu");
				
				// Drops the matching code from the shared mTools.selectgegu list.
				for(int i=0;i<mTools.selectgegu.size();i++){
					if(mTools.selectgegu.get(i).equals(datas.get(position).getDaima())){
						mTools.selectgegu.remove(i);
					}
				}
				
				if(aa.contains(datas.get(position).getDaima())){
					if(aa.startsWith(datas.get(position).getDaima())){
						// A stored string that holds only this code becomes empty. Otherwise the
						// two replace forms apply: "a,b" becomes "b" when a is removed and "a"
						// when b is removed.
						if(aa.equals(datas.get(position).getDaima())){
							aa="";
						}else{
							aa=aa.replace(datas.get(position).getDaima()+",", "");
						}
					}else{
						aa=aa.replace(","+datas.get(position).getDaima(), "");
					}
				}
				
				datas.remove(position);
				mTools.writeData("gegu", aa);
				
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	class ZiXuan{
		TextView daima_tv,name_tv;
		ImageButton zhiding_but,remove_but;
	}

}
