/*
 * Shows a product detail page from three Intent extras, "code", "qixian" and "shouyilv", plus a
 * fixed introduction text. The term gets a "天" suffix, meaning days, and the yield gets a "%"
 * suffix.
 */
package cn.obvevio.www.obvevio.licaichanpin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

/**
 * 产品详情主activity
 * 
 *
 */
public class ChanPinXiangQingActivity extends Activity {
	private Custom_Title_RelativeLayout title_layout;
	
	private TextView content_tv;
	
	private TextView code_tv;
	private TextView qixian_tv;
	private TextView shouyilv_tv;
	
	/**
	 * These start as "" but are overwritten by getStringExtra in onCreate, so a missing extra
	 * leaves null. setText then shows nothing for the code, while the other two show as "null"
	 * followed by their suffix.
	 */
	private String produceCode="";
	private String qixian="";
	private String shouyilv="";
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xdxiangqing);
		MyApplication.getInstance().addActivity(this);
		
		produceCode = getIntent().getStringExtra("code");
		qixian=getIntent().getStringExtra("qixian");
		shouyilv=getIntent().getStringExtra("shouyilv");
		initUI();
	}

	public void initUI() {
		title_layout=(Custom_Title_RelativeLayout)findViewById(R.id.xdxmxq_title);
		title_layout.setTitle_tv("项目详情");
		content_tv= (TextView) findViewById(R.id.xiangmu_tv);
		// introduce is declared below, but field initializers run when the object is constructed,
		// before onCreate, so it is already set here.
		content_tv.setText(introduce);
		
		code_tv=(TextView)findViewById(R.id.xqcpbh_tv);
		code_tv.setText(produceCode);
		qixian_tv=(TextView)findViewById(R.id.xqcpqx_tv);
		qixian_tv.setText(qixian+"天");
		shouyilv_tv=(TextView)findViewById(R.id.yqsyl_tv);
		shouyilv_tv.setText(shouyilv+"%");
	}

	//产品简介
	private String introduce="        理财汇系列产品是点金棒投融资平台为客户提供的中短期理财产品；"
			+ " 融资方获得的资金主要用于短期的债券或股票投资，每个项目都有足额的安全垫，风险可控。"
			+ "\n        点金棒致力于保障用户的账户和资金安全："
			+ " 银联商务为点金棒提供全程的第三方资金监管和支付结算系统，投资与融资方的交易资金的保管，"
			+ "完全按照“专户专款专用”的标准模式运作，点金棒不会碰投融资双方的资金。";
}
