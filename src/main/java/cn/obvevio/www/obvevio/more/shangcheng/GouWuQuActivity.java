/*
 * Shows a fixed catalogue of ten products in a list, with three tabs that change which products
 * are listed. getDatas fills two lists with the same items: datas2 keeps the full catalogue in
 * insertion order, while datas is handed to the adapter and holds the rows shown. Each tab clears
 * datas, refills it from datas2 by index and notifies the adapter. A tapped row opens
 * ShangPinXiangQingActivity with the images, text and prices of the product at that position in
 * datas. getDatas must run before initUI so the adapter starts with the full list, and initUI must
 * run before setListener so the tab views exist.
 */
package cn.obvevio.www.obvevio.more.shangcheng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.adapter.GouWuQuAdapter;
import cn.obvevio.www.util.GouWuChanPin;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class GouWuQuActivity extends Activity implements View.OnClickListener {
	private Custom_Title_RelativeLayout title_layout;
	private ListView chanpin_list;
	private Context mContext;
	private GouWuQuAdapter adapter;
	/**
	 * The displayed list; each tab change clears and refills it in place rather than replacing it.
	 */
	private List<GouWuChanPin> datas = new ArrayList<GouWuChanPin>();
	/**
	 * The full catalogue; nothing changes it after getDatas, so every tab can rebuild from it.
	 */
	private List<GouWuChanPin> datas2 = new ArrayList<GouWuChanPin>();
	private TextView all_tv,renqi_tv,xiaol_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gwq);
		// Set before initUI, which passes it to the adapter and the row click handler.
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		getDatas();
		initUI();
		setListener();
	}

	/**
	 * Each product is added to both lists in the same order. The tab code reads datas2 by index,
	 * so index 9 is the last product added here, and reordering these blocks changes what the tabs
	 * show.
	 */
	public void getDatas() {
		// 获取数据源头
		GouWuChanPin chanpin5 = new GouWuChanPin(R.drawable.huakai,
				R.drawable.huakai1, R.drawable.huakai2, "男装修身圆领针织衫",
				"以纯男士纯棉圆领半袖T-shirt", "[以纯]Y：2 夏季2015新款T-shirt/男/雪花印花/白色",
				"88", "68", "89");
		datas2.add(chanpin5);
		datas.add(chanpin5);
		GouWuChanPin chanpin6 = new GouWuChanPin(R.drawable.jiuqi,
				R.drawable.jiuqi1, R.drawable.jiuqi2, "男装修身圆领针织衫",
				"以纯男士休闲运动时尚T-shirt",
				"[以纯]Y：2 夏季2015新款T-shirt/男/正面人头背面97印花/白色.宝蓝色", "88",
				"68", "89");
		datas2.add(chanpin6);
		datas.add(chanpin6);
		GouWuChanPin chanpin7 = new GouWuChanPin(R.drawable.wuqi,
				R.drawable.wuqi1, R.drawable.wuqi2, "男装修身圆领针织衫",
				"以纯男士修身个性印花T-shirt",
				"[以纯]Y：2 夏季2015新款T-shirt/男/Y-N印花/白色", "88", "78", "89");
		datas2.add(chanpin7);
		datas.add(chanpin7);
		GouWuChanPin chanpin8 = new GouWuChanPin(R.drawable.sup,
				R.drawable.sup1, R.drawable.sup2, "[以纯]男装合体圆领印花针织衫",
				"以纯男士字母韩版半袖T-shirt",
				"[以纯]Y：2 夏季2015新款T-shirt/男/718印花/黑色.花灰色", "88", "78", "89");
		datas2.add(chanpin8);
		datas.add(chanpin8);
		GouWuChanPin chanpin9 = new GouWuChanPin(R.drawable.aixin,
				R.drawable.aixin1, R.drawable.aixin2, "女装圆领针织衫",
				"以纯女士修身圆领时尚T-shirt",
				"[以纯]Y：2 夏季2015新款T-shirt/女/心型印花/黑色.白色.花灰色", "88", "68",
				"89");
		datas2.add(chanpin9);
		datas.add(chanpin9);
		GouWuChanPin chanpin10 = new GouWuChanPin(R.drawable.shandian,
				R.drawable.shandian1, R.drawable.shandian2, "女装圆领针织衫",
				"以纯女士修身清新悠闲T-shirt",
				"[以纯]Y：2 夏季2015新款T-shirt/女/闪电印花/花灰色", "88", "78", "89");
		datas2.add(chanpin10);
		datas.add(chanpin10);
		GouWuChanPin chanpin1 = new GouWuChanPin(R.drawable.cp_picture,
				R.drawable.jllk1, R.drawable.jllk2, "逃亡兔移动电源（基里连科）",
				"容量7500mAh 款式新颖 独立包装",
				"[潮品创酷]逃亡兔移动电源（基里连科）/容量7500mAh/尺寸：L164*W69.1*H35.5mm", "228",
				"119", "139");
		datas2.add(chanpin1);
		datas.add(chanpin1);
		GouWuChanPin chanpin2 = new GouWuChanPin(R.drawable.pujing,
				R.drawable.pujing1, R.drawable.pujing2, "逃亡兔移动电源（普京）",
				"容量7500mAh 款式新颖 独立包装",
				"[潮品创酷]逃亡兔移动电源（普京）/容量7500mAh/尺寸：L145*W69.1*H35.5mm", "228",
				"119", "139");
		datas2.add(chanpin2);
		datas.add(chanpin2);
		GouWuChanPin chanpin3 = new GouWuChanPin(R.drawable.duomo,
				R.drawable.duomo1, R.drawable.duomo2, "多摩系列移动电源",
				"容量7500mAh  热门单品 萌翻夏日", "[潮品创酷]多摩系列移动电源/容量7500mAh/尺寸：L111.8*W69.1*H35.5mm",
				"228", "119", "139");
		datas2.add(chanpin3);
		datas.add(chanpin3);
		GouWuChanPin chanpin4 = new GouWuChanPin(R.drawable.rzg,
				R.drawable.rzg1, R.drawable.rzg2, "忍者龟系列移动电源", "容量10000mAh 2色任选 张扬个性",
				"[潮品创酷]忍者龟系列移动电源/容量10000mAh/尺寸：L83*W84*H14.1mm", "388", "129",
				"149");
		datas2.add(chanpin4);
		datas.add(chanpin4);
	}

	public void initUI() {
		title_layout = (Custom_Title_RelativeLayout) findViewById(R.id.gwq_title);
		title_layout.setTitle_tv("换购区");
		chanpin_list = (ListView) findViewById(R.id.chanpin_list);
		adapter = new GouWuQuAdapter(mContext, datas);
		chanpin_list.setAdapter(adapter);
		chanpin_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each extra is a field of the tapped product; the keys run one step behind the
				// getters, with "img" holding getImg2 and "img2" holding getImg3.
				Intent intent = new Intent(mContext,
						ShangPinXiangQingActivity.class);
				// position indexes the currently filtered datas, so the detail page matches the tapped
				// row under any tab.
				intent.putExtra("img", datas.get(position).getImg2());
				intent.putExtra("img2", datas.get(position).getImg3());
				intent.putExtra("xiangqing", datas.get(position).getContent2());
				intent.putExtra("lsj", datas.get(position).getLsj());
				intent.putExtra("mb", datas.get(position).getXinbi());
				intent.putExtra("rmb", datas.get(position).getRenminbi());
				startActivity(intent);
			}
		});
		
		all_tv=(TextView) findViewById(R.id.all_chanpin);
		renqi_tv=(TextView) findViewById(R.id.renqi_chanpin);
		xiaol_tv=(TextView) findViewById(R.id.xiaol_chanpin);
	}
	
	public void setListener(){
		all_tv.setOnClickListener(this);
		renqi_tv.setOnClickListener(this);
		xiaol_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.all_chanpin:
			// The tapped tab gets colour write and the other two get da, so exactly one tab is
			// highlighted.
			all_tv.setTextColor(mContext.getResources().getColor(R.color.write));
			renqi_tv.setTextColor(mContext.getResources().getColor(R.color.da));
			xiaol_tv.setTextColor(mContext.getResources().getColor(R.color.da));
			datas.clear();
			// Copies all ten products back in their original order.
			for(int i=0;i<datas2.size();i++){
				datas.add(datas2.get(i));
			}
			// Needed after changing datas in place so that the ListView redraws with the new rows.
			adapter.notifyDataSetChanged();
			break;
		case R.id.renqi_chanpin:
			all_tv.setTextColor(mContext.getResources().getColor(R.color.da));
			renqi_tv.setTextColor(mContext.getResources().getColor(R.color.write));
			xiaol_tv.setTextColor(mContext.getResources().getColor(R.color.da));
			datas.clear();
			// Product 9 goes first, then the even indices, giving six rows in the order 9, 0, 2,
			// 4, 6, 8; datas2.get(9) needs all ten products to be present.
			datas.add(datas2.get(9));
			for(int i=0;i<datas2.size();i++){
				if(i%2==0){
					datas.add(datas2.get(i));
				}
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.xiaol_chanpin:
			all_tv.setTextColor(mContext.getResources().getColor(R.color.da));
			renqi_tv.setTextColor(mContext.getResources().getColor(R.color.da));
			xiaol_tv.setTextColor(mContext.getResources().getColor(R.color.write));
			datas.clear();
			// Product 9 goes first, then the odd indices up to 5, giving four rows in the order 9,
			// 1, 3, 5.
			datas.add(datas2.get(9));
			for(int i=0;i<datas2.size();i++){
				if(i%2==1 && i<=5){
					datas.add(datas2.get(i));
				}
			}
			adapter.notifyDataSetChanged();
			break;
		}
	}

}
