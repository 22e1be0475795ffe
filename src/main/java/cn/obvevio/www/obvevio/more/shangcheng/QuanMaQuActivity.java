/*
 * Shows four built-in voucher entries without any network request. getDatas fills the list with
 * each entry's drawable, name and description. initUI then hands the list to a QuanMaQuAdapter.
 */
package cn.obvevio.www.obvevio.more.shangcheng;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.adapter.QuanMaQuAdapter;
import cn.obvevio.www.util.QuanMaQu;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 券码区：内置的券码列表（图标、名称、滚动的说明）
 */
public class QuanMaQuActivity extends Activity {
	private Context mContext;
	private Custom_Title_RelativeLayout title_layout;
	private ListView qmq_list;
	private List<QuanMaQu> datas = new ArrayList<QuanMaQu>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quanmaqu);
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		// getDatas runs before initUI, so the adapter receives the full list and never needs
		// notifyDataSetChanged.
		getDatas();
		initUI();
	}

	/**
	 * Each call appends to the list, so running it twice would show all four entries twice.
	 */
	public void getDatas() {
		datas.add(new QuanMaQu(R.drawable.duomo, "多摩系列移动电源兑换券",
				"凭券码在小资商城换购区兑换多摩系列移动电源一个（容量7500mAh），零售价139元"));
		datas.add(new QuanMaQu(R.drawable.cp_picture, "逃亡兔移动电源兑换券",
				"凭券码在小资商城换购区兑换逃亡兔移动电源（基里连科）一个（容量7500mAh），零售价139元"));
		datas.add(new QuanMaQu(R.drawable.rzg, "忍者龟系列移动电源兑换券",
				"凭券码在小资商城换购区兑换忍者龟系列移动电源一个（容量10000mAh），零售价149元"));
		datas.add(new QuanMaQu(R.drawable.huakai, "以纯T-shirt兑换券",
				"凭券码在小资商城换购区兑换以纯2015夏季新款T-shirt一件，零售价89元"));
	}

	public void initUI() {
		title_layout = (Custom_Title_RelativeLayout) findViewById(R.id.qmq_title);
		title_layout.setTitle_tv("券码区");
		qmq_list = (ListView) findViewById(R.id.qmq_list);
		qmq_list.setAdapter(new QuanMaQuAdapter(mContext, datas));
	}
}
