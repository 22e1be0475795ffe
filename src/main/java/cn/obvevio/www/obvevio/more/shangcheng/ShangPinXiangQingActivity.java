/*
 * Shows one product's detail: two images in a two-page pager with dot indicators, a description
 * and three price strings. All of them are taken from the launching intent under the keys img,
 * img2, xiangqing, lsj, mb and rmb. A back button finishes the screen. An order button tries to
 * open an external app through a custom URI and shows a toast when nothing can handle it.
 */
package cn.obvevio.www.obvevio.more.shangcheng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.adapter.ViewPagerAdapter;
import cn.obvevio.www.service.mTools;

import java.util.ArrayList;
import java.util.List;

/**
 *商品详情
 *
 */
public class ShangPinXiangQingActivity extends Activity implements View.OnClickListener{
	private Context mContext;
	private ImageView dian1_iv,dian2_iv,picture_iv,picture_iv2;
	private TextView xiangqing_tv,lsj_tv,mb_tv,rmb_tv;
	private ViewPager viewpager;
	private List<View> viewlist = new ArrayList<View>();
	private int img,img2;
	private String xiangqing,lsj,mb,rmb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shangpinxiangqing);
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		// Missing image ids fall back to cp_picture; the four strings have no default and are null
		// when absent.
		img = getIntent().getIntExtra("img", R.drawable.cp_picture);
		img2 = getIntent().getIntExtra("img2", R.drawable.cp_picture);
		xiangqing = getIntent().getStringExtra("xiangqing");
		lsj = getIntent().getStringExtra("lsj");
		mb = getIntent().getStringExtra("mb");
		rmb = getIntent().getStringExtra("rmb");
		// initUI must run after the extras are read, since it displays them.
		initUI();
		setListener();
	}
	public void initUI(){
		xiangqing_tv = (TextView)findViewById(R.id.spxq_js);
		xiangqing_tv.setText(xiangqing);
		lsj_tv = (TextView)findViewById(R.id.lsj);
		lsj_tv.setText(lsj);
		mb_tv=(TextView)findViewById(R.id.dsmb);
		mb_tv.setText(mb);
		rmb_tv=(TextView)findViewById(R.id.dsrmb);
		rmb_tv.setText(rmb);
		dian1_iv = (ImageView)findViewById(R.id.dian1_iv1);
		dian2_iv = (ImageView)findViewById(R.id.dian2_iv2);
		viewpager = (ViewPager)findViewById(R.id.spxq_viewpager);
		View view1 = LayoutInflater.from(mContext).inflate(R.layout.item_imageswitch, null);
		picture_iv = (ImageView)view1.findViewById(R.id.iv_switchimage);
		// Both pages inflate the same item layout, each getting its own image view.
		picture_iv.setBackgroundResource(img);
		View view2 = LayoutInflater.from(mContext).inflate(R.layout.item_imageswitch, null);
		picture_iv2 = (ImageView)view2.findViewById(R.id.iv_switchimage);
		picture_iv2.setBackgroundResource(img2);
		viewlist.add(view1);
		viewlist.add(view2);
		viewpager.setAdapter(new ViewPagerAdapter(viewlist));
		viewpager.setCurrentItem(0);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Position 0 and any other position swap the dot drawables the same way as on the
				// mall screen.
				if(position == 0){
					dian1_iv.setBackgroundResource(R.drawable.dian2);
					dian2_iv.setBackgroundResource(R.drawable.dian1);
				}else{
					dian1_iv.setBackgroundResource(R.drawable.dian1);
					dian2_iv.setBackgroundResource(R.drawable.dian2);
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	public void setListener(){
		findViewById(R.id.spfh).setOnClickListener(this);
		findViewById(R.id.xiadan).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.spfh:
			finish();
			break;
		case R.id.xiadan:
			String key = "YOUR_QQ_GROUP_KEY";
			// joinQQGroup returns false when the launch fails, and a toast is then shown.
			if(!joinQQGroup(key)){
				mTools.toastUtil(mContext, "未安装手机QQ或安装的版本不支持");
			}
			break;
		default :
			break;
		}
	}
	
	public boolean joinQQGroup(String key) {   
	    Intent intent = new Intent();   
	    // The key is appended to the end of the encoded URL query, and the custom scheme must be
	    // handled by an installed app.
	    intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));   
	    try {   
	        // startActivity throws when no app handles the URI, and the catch turns that into
	        // false.
	        startActivity(intent);   
	        return true;  
	    } catch (Exception e) {   
	        // 未安装手Q或安装的版本不支持   
	        return false;  
	    }   
	}
}
