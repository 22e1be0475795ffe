/*
 * Shows an index's intraday price line, five-minute candles and daily candles on three ViewPager
 * pages, with tab labels and a sliding cursor image under them. onCreate reads the name, code and
 * price fields from the Intent, builds the pages, creates a dialog, then sends three requests
 * whose replies all reach one Handler. The Handler picks a parser by the message's what code and
 * action, refills the matching list and configures its chart. It counts messages and cancels the
 * dialog once three have arrived or a timeout message comes. mostHight and mostLow are shared by
 * both candle parsers, so each parser sets them just before configuring its own chart.
 */
package cn.obvevio.www.obvevio.shouye;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.adapter.ViewPagerAdapter;
import cn.obvevio.www.obvevio.DianJianBangMainActivity;
import cn.obvevio.www.obvevio.zhengquanchanpin.FenShiView;
import cn.obvevio.www.obvevio.zhengquanchanpin.LineEntity;
import cn.obvevio.www.obvevio.zhengquanchanpin.OHLCEntity;
import cn.obvevio.www.obvevio.zhengquanchanpin.RiKView;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.BaseDialog;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 指数 
 */
public class ZhiShuActivity extends Activity implements OnClickListener {
	private TextView fenshi_tv,wufen_tv,rik_tv;
	private View fenshi_v,wufen_v,rik_v;
	private Bitmap cursor;
	private ImageView imageView;
	private DisplayMetrics dm;
	private int bmWidth;
	/**
	 * count counts Handler messages, offSet is the cursor's margin inside one tab slot, and
	 * currentItem is the page the cursor rests on, which sets where the next animation starts.
	 */
	private int count,offSet,currentItem;
	private Animation animation;
	private Matrix matrix=new Matrix();
	private ViewPager viewpager;
	private RiKView fivek_view;
	private FenShiView fenshi_view;
	private RiKView rik_view;
	private Context mContext;
	private LayoutInflater layoutinflater;
	private BaseDialog dialog;
	private String name,zqdm,zuoshoujia,zuigaojia,zuidijia,kaipanjia,zuixinjia;
	private DecimalFormat df=new DecimalFormat("0.00");
	private int color=Color.WHITE;
	private List<View> views=new ArrayList<View>();
	/**
	 * Running price extremes for the candle list being parsed; 0 and Float.MAX_VALUE as starting
	 * values let the first real price replace both.
	 */
	private float mostHight = 0f,mostLow=Float.MAX_VALUE;
	private List<Float> fenshidata=new ArrayList<Float>();
	private List<LineEntity> lines5;
	private Custom_Title_RelativeLayout titile_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhishu);
		mContext=this;
		MyApplication.getInstance().addActivity(this);
		// Stores this activity's two-decimal formatter in the static mTools.df, where it becomes
		// shared state.
		mTools.df=df;
		name=mTools.isNullReturnKong(getIntent().getStringExtra("zqmc"));
		zqdm=mTools.isNullReturnKong(getIntent().getStringExtra("zqcode"));
		zuoshoujia=mTools.isKong(getIntent().getStringExtra("zsj"));
		zuigaojia=mTools.isKong(getIntent().getStringExtra("zgj"));
		zuidijia=mTools.isKong(getIntent().getStringExtra("zdj"));
		kaipanjia=mTools.isKong(getIntent().getStringExtra("kpj"));
		zuixinjia=mTools.isKong(getIntent().getStringExtra("zxj"));
		
		titile_tv=(Custom_Title_RelativeLayout) findViewById(R.id.zhishu_title);
		titile_tv.setTitle_tv(name);
		// Must run before the requests, because the Handler configures fenshi_view, fivek_view and
		// rik_view, which initUI assigns.
		initUI();
		// The Handler cancels this dialog and sets it to null once the reply count reaches three.
		dialog=new BaseDialog(mContext, R.style.THeme_Dialog_NoFrame);
		// Call order matters: fenShiData turns a 999999 code into 000001 for its query, then
		// getWuKData turns 000001 into 999999, and getKData sends that form too.
		fenShiData();
		getWuKData();
		getKData();
	}

	public void initUI(){
		fenshi_tv=(TextView) findViewById(R.id.gpm_fs_tv);
		wufen_tv=(TextView) findViewById(R.id.gpm_wfz_tv);
		rik_tv=(TextView) findViewById(R.id.gpm_rk_tv);
		layoutinflater=getLayoutInflater();
		fenshi_v=layoutinflater.inflate(R.layout.to_gpm_sht, null);
		fenshi_view=(FenShiView) fenshi_v.findViewById(R.id.fenshi_view);
		wufen_v=layoutinflater.inflate(R.layout.to_gpm_wfzt, null);
		fivek_view=(RiKView) wufen_v.findViewById(R.id.wurik_view);
		rik_v=layoutinflater.inflate(R.layout.to_gpm_rkt, null);
		rik_view=(RiKView) rik_v.findViewById(R.id.rik_view);
		// The order of these adds fixes the page indices, 0 intraday, 1 five-minute, 2 daily,
		// which onClick and onPageSelected rely on.
		views.add(fenshi_v);
		views.add(wufen_v);
		views.add(rik_v);
		initeCursor();
		viewpager=(ViewPager) findViewById(R.id.gpmessage_vp);
		viewpager.setAdapter(new ViewPagerAdapter(views));
		viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Translation values are relative to the cursor's start at offSet: page 1 sits
				// offSet*2+bmWidth to the right and page 2 twice that, one tab slot per page.
				switch (position) {
				case 0:
					fenshi_tv.setTextColor(getResources().getColor(R.color.biaoti));
					wufen_tv.setTextColor(getResources().getColor(R.color.bleakgray));
					rik_tv.setTextColor(getResources().getColor(R.color.bleakgray));
					if(currentItem==1){
						//当前是第二栏卡,从第二栏卡移动到第一栏卡
						animation = new TranslateAnimation(offSet*2+bmWidth, 0, 0, 0);
					}else if(currentItem==2){
						//先前是第三栏卡
						animation = new TranslateAnimation(offSet*4+bmWidth*2, 0, 0, 0);
					}
					break;
				case 1:
					fenshi_tv.setTextColor(getResources().getColor(R.color.bleakgray));
					wufen_tv.setTextColor(getResources().getColor(R.color.biaoti));
					rik_tv.setTextColor(getResources().getColor(R.color.bleakgray));
					if(currentItem==0){
						//当前是第一栏卡,从第一栏卡移动到第二栏卡
						animation = new TranslateAnimation(0, offSet*2+bmWidth, 0, 0);
					}else if(currentItem==2){
						//先前是第三栏卡
						animation = new TranslateAnimation(offSet*4+bmWidth*2, offSet*2+bmWidth, 0, 0);
					}
					break;
				case 2:
					fenshi_tv.setTextColor(getResources().getColor(R.color.bleakgray));
					wufen_tv.setTextColor(getResources().getColor(R.color.bleakgray));
					rik_tv.setTextColor(getResources().getColor(R.color.biaoti));
					if(currentItem==0){
						//当前是第一栏卡,从第一栏卡移动到第三栏卡
						animation = new TranslateAnimation(0, offSet*4+bmWidth*2, 0, 0);
					}else if(currentItem==1){
						//先前是第二栏卡
						animation = new TranslateAnimation(offSet*2+bmWidth, offSet*4+bmWidth*2, 0, 0);
					}
					break;
				default:
					break;
				}
				// Updated only after the animation is built, so the next selection still knows the
				// page the cursor is leaving.
				currentItem = position;
				animation.setDuration(150);
				// Keeps the cursor at its end position after the 150 ms move instead of snapping
				// back to the matrix start.
				animation.setFillAfter(true);
				imageView.startAnimation(animation);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		viewpager.setCurrentItem(0);
		setListener();
	}
	
	public void setListener(){
		fenshi_tv.setOnClickListener(this);
		wufen_tv.setOnClickListener(this);
		rik_tv.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.gpm_fs_tv:
			viewpager.setCurrentItem(0);
			break;
		case R.id.gpm_wfz_tv:
			viewpager.setCurrentItem(1);
			break;
		case R.id.gpm_rk_tv:
			viewpager.setCurrentItem(2);
			break;
		}
	}
	
	/**
	 * Candle lists are fields and are cleared on each successful reply, so a repeated reply
	 * replaces the data instead of appending to it.
	 */
	List<OHLCEntity> five_ohlc=new ArrayList<OHLCEntity>();
	//日K数据
	List<OHLCEntity> rik_ohlc=new ArrayList<OHLCEntity>();
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {	
			// Every message counts, failed ones included, so the three requests close the dialog
			// even when some of them fail.
			count++;
			if(msg.what==1){
				try {
					//五分钟及日K数据
					JSONObject json=new JSONObject(msg.getData().getString("jsonStr"));

					if(json!=null){
						String action=msg.getData().getString("action");
						// Messages with what 1 carry the action name of the endpoint that
						// answered, and that name selects the parser.
						if(action.equals("selectFiveKline.do")){
							String result_code=json.getString("retCode");
							// Only a retCode of "0000" is charted; any other code leaves the chart
							// as it was but still counts toward closing the dialog.
							if(result_code.equals("0000")){
								JSONArray ja = new JSONArray(json.getString("data"));
								five_ohlc.clear();
								mostHight=0f;
								mostLow=Float.MAX_VALUE;
								
								for(int i=0;i<ja.length();i++){
									JSONObject jso=ja.getJSONObject(i);
									Double open=Double.valueOf(mTools.isKong(jso.getString("nopen")));
									Double hight=Double.valueOf(mTools.isKong(jso.getString("nhight")));
									Double low=Double.valueOf(mTools.isKong(jso.getString("nlow")));
									Double close=Double.valueOf(mTools.isKong(jso.getString("nclose")));
									// Every "00000" run is removed from ntime before the text is
									// parsed as the candle's integer time key.
									int time=Integer.valueOf(mTools.isKong(jso.getString("ntime").replace("00000", "")));
									// mostHight and mostLow are shared by both K charts, so each
									// reply starts them afresh and is charted with its own extremes.
									if(hight>mostHight){
										mostHight=Float.valueOf(mTools.isKong(jso.getString("nhight")));
									}
									if(low < mostLow){
										mostLow=Float.valueOf(mTools.isKong(jso.getString("nlow")));
									}
									five_ohlc.add(new OHLCEntity(open, hight, low, close, time));
								}
								
								initMACandleStickChart(fivek_view,five_ohlc,"1");//五分钟k线数据
							}
						}else if(action.equals("selecthqhistorybycode.do")){//日K线数据
							String result_code=json.getString("retCode");
							if(result_code.equals("0000")){
								JSONArray ja = new JSONArray(json.getString("data"));
								rik_ohlc.clear();
								mostHight=0f;
								mostLow=Float.MAX_VALUE;
								for(int i=0;i<ja.length();i++){
									JSONObject jso=ja.getJSONObject(i);
									Double open=Double.valueOf(mTools.isKong(jso.getString("nopen")));
									Double hight=Double.valueOf(mTools.isKong(jso.getString("nhight")));
									Double low=Double.valueOf(mTools.isKong(jso.getString("nlow")));
									Double close=Double.valueOf(mTools.isKong(jso.getString("nclose")));
									// Removing the hyphens turns the date into a yyyyMMdd integer,
									// the same form used for today's appended candle.
									int time=Integer.valueOf(mTools.isKong(jso.getString("ndate").replace("-", "")));
									if(hight>mostHight){
										mostHight=Float.valueOf(mTools.isKong(jso.getString("nhight")));
									}
									if(low < mostLow){
										mostLow=Float.valueOf(mTools.isKong(jso.getString("nlow")));
									}
									rik_ohlc.add(new OHLCEntity(open, hight, low, close, time));
								}
								// During 09:30–15:30 on a trading day, today's candle is built
								// from the prices passed in the Intent and added after the history
								// rows; its high and low widen the extremes.
								if(mTools.isRefresh(" 09:30:00", " 15:30:00")){
									if(mTools.is_jiaoyiri){
										rik_ohlc.add(new OHLCEntity(Double.valueOf(mTools.isKong(kaipanjia)), Double.valueOf(mTools.isKong(zuigaojia)), Double.valueOf(mTools.isKong(zuidijia)),  Double.valueOf(mTools.isKong(zuixinjia)), Integer.valueOf(mTools.isKong(mTools.currentDate("yyyyMMdd")))));
										mostHight=Math.max(mostHight, Float.valueOf(zuigaojia));
										mostLow=Math.min(mostLow, Float.valueOf(zuidijia));
									}
								}
								initMACandleStickChart(rik_view,rik_ohlc,"2");
							}
						}
					}
				} catch (JSONException e) {
					mTools.toastUtil(mContext, "抱歉，系统异常，请稍后再操作！");
				}
				
			}else if(msg.what==2){//分时数据
				try {
					// The reply nests twice: its "data" field is itself JSON text, and that text's
					// "markets" field is the point array.
					JSONObject jb=new JSONObject(new JSONObject(msg.getData().getString("jsonStr")).getString("data"));
					String dd = jb.getString("markets");
					JSONArray ja = new JSONArray(dd);
					if(ja.length()>0){
						fenshidata.clear();
						for(int i=0;i<ja.length();i++){
							JSONObject jj=ja.getJSONObject(i);
							// Each element is re-serialised, its outer braces are cut off, and the
							// text from the first inner "{" to the end is parsed again, so fields
							// come from the first nested object; for {"k":{"currentPrice":…}} the
							// parsed text is {"currentPrice":…}.
							String aaa=jj.toString().substring(1, jj.toString().length()-1);
							String jieguo=aaa.substring(aaa.indexOf("{"), aaa.length());
							JSONObject jj1=new JSONObject(jieguo);
							String jiage=jj1.getString("currentPrice");
							// Characters 11 to 16 of tradeDate give HH:mm; "10:05" becomes 1005
							// once the colon is removed.
							String dd1 = jj1.getString("tradeDate").substring(11,16);
							int t = Integer.valueOf(dd1.replace(":", ""));
							// 午间休市时段不计入
							if(t>1130&&t<1300){
								
							}else{
								fenshidata.add(Float.valueOf(jiage));
							}
							
							
						}
					}
					// Runs even when the array is empty; the old fenshidata is then redrawn,
					// because it is cleared only when new points exist.
					initMAChart();
					fenshi_view.invalidate();
				} catch (JSONException e) {
					mTools.toastUtil(mContext, "系统异常，请稍后再试!");
				}
			}else{
				// Any other what code counts as a timeout; forcing count to 3 closes the dialog at
				// once.
				count=3;
				mTools.toastUtil(mContext, "请求超时!");
			}
			// Setting the dialog to null makes messages that arrive later skip the cancel.
			if(count==3&&dialog!=null){
				dialog.cancel();
				dialog=null;
			}
			super.handleMessage(msg);
		}	
	};

	 //配置K线图，日K另加均线
	private void initMACandleStickChart(RiKView view,List<OHLCEntity> ohl,
			String index) {
		// 添加5日、10日、20日均线
		
		
		if(index.equals("2")){
			
			// Moving averages are built only for the daily chart ("2"); the five-minute chart gets
			// candles alone.
			lines5 = new ArrayList<LineEntity>();

			LineEntity MA5 = new LineEntity();
			MA5.setTitle("MA5");
			MA5.setLineColor(Color.WHITE);
			MA5.setLineData(initMA(ohl,5));
			lines5.add(MA5);

			LineEntity MA10 = new LineEntity();
			MA10.setTitle("MA10");
			MA10.setLineColor(Color.YELLOW);
			MA10.setLineData(initMA(ohl,10));
			lines5.add(MA10);

			LineEntity MA20 = new LineEntity();
			MA20.setTitle("MA20");
			MA20.setLineColor(getResources().getColor(R.color.purple));
			MA20.setLineData(initMA(ohl,20));
			lines5.add(MA20);
			
		}
		//基本属性设置
		view.setAxisXColor(Color.GRAY);
		view.setAxisYColor(Color.GRAY);
		view.setLatitudeColor(Color.GRAY);
		view.setLongitudeColor(Color.GRAY);
		view.setBorderColor(Color.LTGRAY);
		view.setLongtitudeFontColor(Color.GRAY);
		view.setLatitudeFontColor(Color.GRAY);
		view.setAxisMarginRight(5);
		view.setLongtitudeFontSize(23);
		view.setLatitudeFontSize(23);
		view.setAxisMarginLeft(90);
		// One candle slot per entry, so the whole list fits across the chart.
		view.setMaxCandleSticksNum(ohl.size());
		view.setLatitudeNum(7);
		view.setLongtitudeNum(3);
		// Relies on the caller having just set mostHight and mostLow from this same list.
		view.setMaxPrice(mostHight);
		view.setMinPrice(mostLow);
		view.setDisplayAxisXTitle(true);
		view.setDisplayAxisYTitle(true);
		view.setDisplayLatitude(true);
		view.setDisplayLongitude(true);
		view.setBackgroudColor(Color.BLACK);
		
		if(index.equals("2")){
			// Set on rik_view rather than view; the only caller passing "2" passes rik_view.
			rik_view.setLineData(lines5);
		}
		view.setOHLCData(ohl);
		
	}
	
	/**
	 * @Title: initMA
	 * @Description: 计算收盘价的移动平均值
	 * @param ohlc1
	 * @param days
	 * @return List<Float>
	 */
	private List<Float> initMA(List<OHLCEntity> ohlc1, int days) {
		// Keeps a rolling sum of closes: within the first days entries it averages the i+1 closes
		// seen so far, and after that it adds the new close and drops the one days back. With days
		// 5 and closes 1..6 the averages are 1, 1.5, 2, 2.5, 3, then (15+6-1)/5 = 4. Any days
		// below 2 returns null.
		float sum = 0;
		List<Float> MA5Values = null;
		if (days < 2)
			return null;
		else {
			MA5Values = new ArrayList<Float>();
			for (int i = 0; i < ohlc1.size(); i++) {
				float avg = 0;
				float close = (float)ohlc1.get(i).getClose();
				if (i < days) {
					sum += close;
					avg = sum / (i + 1.0f);
				} else {
					sum = sum + close - (float)ohlc1.get(i - days).getClose();
					avg = sum / days;
				}
				MA5Values.add(avg);
			}
		}
		return MA5Values;
	}
	private void initMAChart() {

		List<LineEntity> lines = new ArrayList<LineEntity>();

		LineEntity MA = new LineEntity();
		MA.setTitle("MA5");
		MA.setLineColor(color);
		MA.setLineData(fenshidata);
		lines.add(MA);
	
		List<String> ytitle = new ArrayList<String>();
		Double zsj=Double.valueOf(zuoshoujia);
		Double g=Double.valueOf(zuigaojia);
		Double d=Double.valueOf(zuidijia);
		Double juli=(zsj*1.1-zsj*0.9)/6;
		Double juji=0.0;
		// 以昨收价为中线，上下取对称区间
		if(Math.abs(g-zsj)>Math.abs(d-zsj)){
			juji=(Math.abs(g-zsj)*2)/6;
			d=zsj-Math.abs(g-zsj);
		}else{
			juji=(Math.abs(d-zsj)*2)/6;
			g=zsj+Math.abs(d-zsj);
		}
		// Seven labels from bottom to top, six equal steps of juji apart.
		ytitle.add(df.format(d));
		ytitle.add(df.format(d+juji));
		ytitle.add(df.format(d+juji*2));
		ytitle.add(df.format(d+juji*3));
		ytitle.add(df.format(d+juji*4));
		ytitle.add(df.format(d+juji*5));
		ytitle.add(df.format(g));
		
		List<String> xtitle = new ArrayList<String>();
		xtitle.add("9:30");
		xtitle.add("10:30");
		xtitle.add("11:30/13:00");
		xtitle.add("14:00");
		xtitle.add("15:00");

	
		fenshi_view.setAxisXColor(Color.GRAY);
		fenshi_view.setAxisYColor(Color.GRAY);
		fenshi_view.setBorderColor(Color.LTGRAY);
		fenshi_view.setAxisMarginTop(10);
		fenshi_view.setAxisMarginLeft(90);
		fenshi_view.setAxisYTitles(ytitle);
		fenshi_view.setAxisXTitles(xtitle);
		fenshi_view.setLongtitudeFontSize(23);
		fenshi_view.setLatitudeFontSize(23);
		fenshi_view.setLongtitudeFontColor(Color.GRAY);
		fenshi_view.setLatitudeFontColor(Color.GRAY);
		fenshi_view.setLatitudeColor(Color.GRAY);
		fenshi_view.setLongitudeColor(Color.GRAY);
		// The bounds go through the same formatter as the labels, so the extremes match the
		// printed top and bottom values.
		fenshi_view.setMaxValue(Double.valueOf(df.format(g)));
		fenshi_view.setMinValue(Double.valueOf(df.format(d)));
		// 240 points match the two two-hour sessions on the x labels, 9:30 to 11:30 and 13:00 to
		// 15:00, at one point per minute.
		fenshi_view.setMaxPointNum(240);
		fenshi_view.setDisplayAxisXTitle(true);
		fenshi_view.setDisplayAxisYTitle(true);
		fenshi_view.setDisplayLatitude(true);
		fenshi_view.setDisplayLongitude(true);
		
		fenshi_view.setLineData(lines);
	}
	/**
	 * 创建图片中的指标光标
	 */
	private void initeCursor() {
		imageView = (ImageView) findViewById(R.id.gpm_cursor);
		cursor = BitmapFactory.decodeResource(getResources(), R.drawable.red_xian);
		bmWidth=cursor.getWidth();
		dm=getResources().getDisplayMetrics();
		// Splits the screen into three equal slots with the cursor centred in each; a 1080 px
		// screen and a 200 px bitmap give offSet (1080-600)/6 = 80, so page 1 is 360 px to the
		// right of page 0.
		offSet=(dm.widthPixels-bmWidth*3)/6;
		matrix.setTranslate(offSet, 0);
		imageView.setImageMatrix(matrix);
		currentItem=0;
	}
	//五分钟K线数据
	public void getWuKData(){
		HashMap<String, String> Parameters = new HashMap<String, String>();
		// Code 000001 is sent as 999999 for the candle requests; the intraday query maps it back.
		if(zqdm.equals("000001")){
			zqdm="999999";
		}
		Parameters.put("zqdm", zqdm);
		mHttpRequest.getJSONObject(Parameters, "selectFiveKline.do", handler, mHttpRequest.obveVio_Url);
	}
	//日K线数据
	public void getKData(){
		HashMap<String, String> Parameters = new HashMap<String, String>();
		if(zqdm.equals("000001")){
			zqdm="999999";
		}
		Parameters.put("zqcode", zqdm);
		mHttpRequest.getJSONObject(Parameters, "selecthqhistorybycode.do", handler, mHttpRequest.obveVio_Url);
	}
	//分时数据
	public void fenShiData(){
		String shijian = mTools.currentDate("yyyy-MM-dd");
		String gupiao_type="IndexMarketTimeSeriesEntity";
		if(zqdm.equals("999999")){
			zqdm="000001";
		}
		// The server base comes from the system property obvevio.server, with a fallback; today's
		// date bounds the query from 09:30:00 to 15:00:00, where %20 is the URL-encoded space
		// between date and time.
		String url=System.getProperty("obvevio.server","http://api.touker.com")+"/financeData.queryMarket." +
				"open?qJson={entityName:"+gupiao_type+","+"" +
						"timeSeriesReturnFieldNames:[tradeDate,code,name,currentPrice]," +
						"restriction:{op:eq,value:\""+zqdm+"\",fieldName:code},w" +
								"ithCountStar:false,n:0,skips:0,from:\""+shijian+"%2009:30:00\"," +
										"to:\""+shijian+"%2015:00:00\",maxResults:0}";
    	mHttpRequest.getHttp(url, handler);
	}
	@Override
    public boolean onKeyDown(int KeyCode, KeyEvent event) {
        // Back sets the static mTools.whereto and current_position, reopens the main activity with
        // CLEAR_TOP and finishes this one; the method returns false for every key.
        if (KeyCode == KeyEvent.KEYCODE_BACK) {
        	mTools.whereto="today";
        	mTools.current_position =0;
    		Intent intent=new Intent(mContext,DianJianBangMainActivity.class);
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		mContext.startActivity(intent);
    		((Activity) mContext).finish();
        }
        return false;
    }
}
