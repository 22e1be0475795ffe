/*
 * Home screen that fetches three index quotes, stores them in the shared list mTools.zhishu and
 * paints them into three fixed rows. A receiver registered in onCreate and removed in onDestroy
 * reacts to two broadcasts, so it lives as long as the fragment rather than its view. Each
 * onResume asks for the quotes again; the reply replaces mTools.zhishu as a whole before
 * showZhiShu redraws. The banner pager is rebuilt with each view, from drawables already loaded or
 * from fresh downloads.
 */
package cn.obvevio.www.obvevio.shouye;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obvevio.www.R;
import cn.obvevio.www.adapter.ViewPagerAdapter;
import cn.obvevio.www.obvevio.asynctask.DownloadImageTask;
import cn.obvevio.www.obvevio.asynctask.IImageDownloader;
import cn.obvevio.www.obvevio.FxService;
import cn.obvevio.www.obvevio.more.shangcheng.ShangChengActivity;
import cn.obvevio.www.obvevio.shouye.baoxian.BaoXianActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.updated_version.Updated_Version;
import cn.obvevio.www.util.ZhiShu;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：三大指数（填入 mTools.zhishu，浮层 FxService 轮流显示）、申请实盘、保险、商城。
 * 收到 "xianshifuceng"（切到首页）时打开浮层，收到 "djbfrom_zhishu"（点了浮层）时打开浮层所示指数。
 */
public class FirstFragment extends Fragment implements View.OnClickListener {
	/** 上证指数、深证成指、创业板指。上证指数在行情服务中为999999，ZhiShuActivity 查分时时换回000001 */
	private static final String ZHISHU_DAIMA = "999999,399001,399006";
	/**
	 * Null until onCreateView runs; showZhiShu checks it because a quote reply can arrive when no
	 * view exists.
	 */
	private View mView;
	/**
	 * The three arrays hold the three rows, filled by index in onCreateView. Row i shows
	 * mTools.zhishu.get(i).
	 */
	private TextView[] name_tv = new TextView[3];
	private TextView[] zxj_tv = new TextView[3];
	private TextView[] zdf_tv = new TextView[3];
	/**
	 * Two decimal places, so for example 3245.678 is shown as 3245.68.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("xianshifuceng")) {
				// Skips the start when FxService is already running.
				if (!mTools.isMyServiceRunning()) {
					getActivity().startService(new Intent(getActivity(), FxService.class));
				}
			} else if (intent.getAction().equals("djbfrom_zhishu")) {
				// 浮层发来的是未取模的计数
				if (mTools.zhishu.size() > 0) {
					// For example, a count of 7 opens 7 % 3 = 1, the second index, and a missing
					// extra opens the first.
					openZhiShu(mTools.zhishu.get(intent.getIntExtra("index", 0) % 3));
				}
			}
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 静默检查新版本
		new Updated_Version(getActivity(), "indexFragment");
		IntentFilter filter = new IntentFilter("xianshifuceng");
		filter.addAction("djbfrom_zhishu");
		// Registered on the host activity; onDestroy unregisters it, so the two calls have to stay
		// paired.
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.firstfragment, container, false);
		// The four id arrays run in parallel: entry i of each belongs to index row i.
		int[] layouts = {R.id.zhishu1, R.id.zhishu2, R.id.zhishu3};
		int[] names = {R.id.zs_name1, R.id.zs_name2, R.id.zs_name3};
		int[] zxjs = {R.id.zs_zxj1, R.id.zs_zxj2, R.id.zs_zxj3};
		int[] zdfs = {R.id.zs_zdf1, R.id.zs_zdf2, R.id.zs_zdf3};
		for (int i = 0; i < 3; i++) {
			name_tv[i] = (TextView) mView.findViewById(names[i]);
			zxj_tv[i] = (TextView) mView.findViewById(zxjs[i]);
			zdf_tv[i] = (TextView) mView.findViewById(zdfs[i]);
			mView.findViewById(layouts[i]).setOnClickListener(this);
		}
		mView.findViewById(R.id.sqsp_layout).setOnClickListener(this);
		mView.findViewById(R.id.baoxian_layout).setOnClickListener(this);
		mView.findViewById(R.id.shangcheng_layout).setOnClickListener(this);
		// showZhiShu paints whatever mTools.zhishu already holds from an earlier reply, so a
		// recreated view is not blank while the new request runs.
		showTop();
		showZhiShu();
		return mView;
	}

	/** 顶部图片：启动页已从本地读入的直接显示，没有的下载到 loadPath，下次启动即可读入 */
	private void showTop() {
		List<View> views = new ArrayList<View>();
		// One page is made per configured picture, even when no image is available yet, so the
		// banner's page count depends only on top_picture.
		for (int i = 0; i < mHttpRequest.top_picture.length; i++) {
			final ImageView iv = new ImageView(getActivity());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			views.add(iv);
			// mTools.drawable_top uses the same indexes as top_picture, and any slot may be null.
			if (mTools.drawable_top[i] != null) {
				iv.setImageDrawable(mTools.drawable_top[i]);
			} else if (mTools.isNetworkConnected(getActivity())) {
				// The callback keeps a reference to this iv, so a late download still fills the
				// right page even after the user has swiped away.
				new DownloadImageTask(getActivity(), mHttpRequest.top_picture[i], mHttpRequest.loadPath, new IImageDownloader() {
					@Override
					public void downloadComplete(Bitmap bitmap) {
						if (bitmap != null) {
							iv.setImageBitmap(bitmap);
						}
					}
				}).execute();
			}
		}
		((ViewPager) mView.findViewById(R.id.top_viewpager)).setAdapter(new ViewPagerAdapter(views));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Also runs when FragmentViewPagerAdapter resumes this page on a swipe back, so the quotes
		// refresh on each return.
		getZhiShu();
	}

	public void getZhiShu() {
		if (mTools.isNetworkConnected(getActivity())) {
			HashMap<String, String> Parameters = new HashMap<String, String>();
			// One request carries all three codes, separated by commas; the order of the reply's
			// array decides which row each index fills.
			Parameters.put("zqdm", ZHISHU_DAIMA);
			mHttpRequest.getJSONObject(Parameters, "selectGeguByZqdm.do",
					handler, mHttpRequest.obveVio_Url);
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null getActivity() means the fragment was detached before the reply came, and the
			// reply is then ignored.
			if (msg.what == 1 && getActivity() != null) {
				try {
					JSONObject json = new JSONObject(msg.getData().getString("jsonStr"));
					if (json.getString("retCode").equals("0000")) {
						JSONArray ja = new JSONArray(json.getString("data"));
						// Cleared only after data has parsed as an array, so a reply whose data is
						// not an array keeps the old quotes.
						mTools.zhishu.clear();
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							ZhiShu zs = new ZhiShu();
							zs.setName(jo.getString("FID_ZQMC"));
							zs.setZqdm(jo.getString("FID_ZQDM"));
							zs.setZuixinjia(jo.getString("FID_ZXJ"));
							zs.setZuoshoujia(jo.getString("FID_ZSP"));
							zs.setZuigao(jo.getString("FID_ZGJ"));
							zs.setZuidi(jo.getString("FID_ZDJ"));
							zs.setKaipanjia(jo.getString("FID_JKP"));
							mTools.zhishu.add(zs);
						}
						// 行情中没有交易日期，按星期判断：周一至周五为交易日
						int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
						// For example, a DAY_OF_WEEK of Saturday or Sunday sets false, and any
						// weekday sets true.
						mTools.is_jiaoyiri = day != Calendar.SATURDAY && day != Calendar.SUNDAY;
						showZhiShu();
					}
				} catch (JSONException e) {
					mTools.toastUtil(getActivity(), "系统异常，请稍后再试!");
				}
			}
			super.handleMessage(msg);
		}
	};

	// 最新价、涨跌和涨跌幅，涨红跌绿
	public void showZhiShu() {
		// The reply handler can call this before onCreateView or after the view is gone; both
		// cases return without drawing.
		if (mView == null) {
			return;
		}
		// Bounded by both 3 and the list size, so a short reply fills only the first rows and
		// leaves the rest as they were.
		for (int i = 0; i < 3 && i < mTools.zhishu.size(); i++) {
			ZhiShu zs = mTools.zhishu.get(i);
			double zxj = Double.valueOf(mTools.isKong(zs.getZuixinjia()));
			double zsj = Double.valueOf(mTools.isKong(zs.getZuoshoujia()));
			name_tv[i].setText(zs.getName());
			zxj_tv[i].setText(df.format(zxj));
			// For example, a latest price of 3250.00 against a previous close of 3200.00 shows
			// +50.00 followed by mTools.jisuan's result. A fall already carries the minus sign
			// from format, so only a rise needs the added plus.
			zdf_tv[i].setText((zxj - zsj > 0 ? "+" : "") + df.format(zxj - zsj) + "  "
					+ mTools.jisuan(zs.getZuixinjia(), zs.getZuoshoujia()));
			// A change of exactly zero counts as a rise and is drawn red, though it shows 0.00
			// with no plus.
			int color = getResources().getColor(zxj - zsj >= 0 ? R.color.cp_red : R.color.green);
			zxj_tv[i].setTextColor(color);
			zdf_tv[i].setTextColor(color);
		}
	}

	public void openZhiShu(ZhiShu zs) {
		Intent intent = new Intent(getActivity(), ZhiShuActivity.class);
		intent.putExtra("zqmc", zs.getName());
		intent.putExtra("zqcode", zs.getZqdm());
		intent.putExtra("zsj", zs.getZuoshoujia());
		intent.putExtra("zgj", zs.getZuigao());
		intent.putExtra("zdj", zs.getZuidi());
		intent.putExtra("kpj", zs.getKaipanjia());
		intent.putExtra("zxj", zs.getZuixinjia());
		// An open ZhiShuActivity is finished along with the screens above it and restarted with
		// these extras, instead of a second copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.zhishu1:
		case R.id.zhishu2:
		case R.id.zhishu3:
			// Maps the three row ids to positions 0, 1 and 2. The size check ignores a tap on a
			// row whose quote has not arrived.
			int i = view.getId() == R.id.zhishu1 ? 0 : (view.getId() == R.id.zhishu2 ? 1 : 2);
			if (mTools.zhishu.size() > i) {
				openZhiShu(mTools.zhishu.get(i));
			}
			break;
		case R.id.sqsp_layout:
			intent = new Intent(getActivity(), ShenQingShiPanActivity.class);
			break;
		case R.id.baoxian_layout:
			intent = new Intent(getActivity(), BaoXianActivity.class);
			break;
		case R.id.shangcheng_layout:
			intent = new Intent(getActivity(), ShangChengActivity.class);
			break;
		default:
			break;
		}
		// Stays null for the index rows, which launch through openZhiShu instead.
		if (intent != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; without it the receiver would stay registered
		// on the activity.
		getActivity().unregisterReceiver(receiver);
	}
}
