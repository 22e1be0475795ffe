/*
 * Shows one security's quote, an intraday price line, a daily candlestick chart with 5, 10 and 20
 * day averages, and a holdings list, and opens the buy or sell screen. onCreate reads the intent
 * extras, picks a two or three decimal format, and sends the basic-data and history requests.
 * Every reply comes back through the single handler, routed by msg.what and the "action" string.
 * The first basic-data reply sets the price fields and the trading flags, requests the holdings
 * once, and schedules a refresh every five seconds; the holdings reply then requests the minute
 * series. onPause, onResume and onRestart stop, restart and re-run this chain, and count decides
 * when the dialog closes.
 */
package cn.obvevio.www.obvevio.zhengquanchanpin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.adapter.ZiLiaoAdapter;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.BaseDialog;
import cn.obvevio.www.util.ZiLiaoItemObject;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class GuPiaoActivity extends Activity implements OnClickListener {
	/**
	 * Filled from the intent extras in onCreate, except zuixinjia, which each basic-data reply
	 * sets. most_kemai and shipanbianhao are read only when type is "2" and are passed on to
	 * BuyInAndOutActivuty.
	 */
	private String zqmc, zqdm, zuixinjia, jys,shipanbianhao,most_kemai;
	/**
	 * Replaced by the reply's "notin" value only when that value is not empty. "N" blocks the
	 * buy/sell button and the holdings list.
	 */
	private String stop = "";// 是否禁止买卖
	/**
	 * Set from FID_TPBZ. "1" blocks the buy/sell button, and the holdings list is shown only when
	 * it is "0".
	 */
	private String tingpai = "";// 是否停牌
	/**
	 * Colour of the intraday line: green when FID_ZSP is above FID_ZXJ, red otherwise, equal
	 * values included.
	 */
	private int color=Color.WHITE;
	private TextView tv_fenshi, tv_rik, tv_ziliao, tv_zuigaojia, tv_zuidijia,
			tv_jinkaijia, tv_zuixinjia, no_ziliao, chengjiaojine_tv,
			chengjiaoliang_tv, tv_buy_in_or_out, tv_zhangdie, jijin_name,
			ziliao_gupian_name, jidu_tv,daima_tv,tv_zhangfu,zuoshou_tv;
	private ListView ziliao_list;
	private LinearLayout zuhelayout;
	private String type, kaipanjia, zuigaojia, zuidijia,zuoshoujia;
	private JSONObject json;
	private LinearLayout ziliao_layout;
	private View iv_fenshi, iv_rik, iv_ziliao, ziliao_view;
	private BaseDialog dialog;
	private Context mContext;
	/**
	 * Each handled message adds one; the dialog is cancelled when it reaches 4, and a timeout
	 * message forces it to 4.
	 */
	private int count = 0;// 用于控制dialog的消除
	/**
	 * Makes the holdings request go out only after the first basic-data reply; onRestart sets it
	 * again.
	 */
	private boolean boo = true;
	private boolean isPause = false;// 页面不可见时不再安排刷新
	private List<ZiLiaoItemObject> ziliao_datas = new ArrayList<ZiLiaoItemObject>();
	private Custom_Title_RelativeLayout title;
	
	DecimalFormat formatter1;
	
	/*
	 * K线相关
	 */
	private RiKView rik_view;
	private FenShiView fenshi_view;
	
	/**
	 * Start values that any real price replaces. They are never reset, so a second history reply
	 * can only widen the range.
	 */
	private float mostHight = 0;
	private float mostLow = Float.MAX_VALUE;
	/**
	 * Daily candles in server order, plus today's candle during trading hours; initMA reads their
	 * closes.
	 */
	List<OHLCEntity> ohlc = new ArrayList<OHLCEntity>();
	/**
	 * Intraday prices, with points between 11:30 and 13:00 left out; initMAChart passes this list
	 * to the line.
	 */
	private List<Float> fenshidata = new ArrayList<Float>();
/**
 * 根据传回来的代码判断该股票类型
 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gupiao);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		/*
		 * 获取Intent传过来的值，zqmc为证券名称、zqdm为证券代码、jys为交易所的代码
		 */
		zqmc = getIntent().getStringExtra("zqmc");
		zqdm = getIntent().getStringExtra("zqdm");
		type = getIntent().getStringExtra("type");
		jys = getIntent().getStringExtra("jys");
		// Codes starting with 0, 3 or 6 get two decimals and all others get three. The format and
		// the code are also stored in static fields of mTools for use outside this screen.
		if (zqdm.startsWith("0") || zqdm.startsWith("3") || zqdm.startsWith("6")) {
			formatter1 = new DecimalFormat("0.00");
			mTools.df=formatter1;
		} else {
			formatter1 = new DecimalFormat("0.000");
			mTools.df=formatter1;
		}
		mTools.zqdm=zqdm;
		// Type "2" gives the button the label 卖出 and carries two extra values through to the next
		// screen.
		if (type.equals("2")) {
			most_kemai = getIntent().getStringExtra("most_kemai");
			shipanbianhao=getIntent().getStringExtra("mid");
			
		}
		// initUI must run before the requests, because the handler writes to the views it looks
		// up.
		initUI();
		getData();// 基础数据
		getKData();// k线数据
	}

	public void initUI() {
		title = (Custom_Title_RelativeLayout) findViewById(R.id.buy_title);
		title.setTitle_tv(zqmc);
		tv_buy_in_or_out = (TextView) findViewById(R.id.zqcp_buyin);
		if (type.equals("1")) {
			tv_buy_in_or_out.setText("买入");
		} else if (type.equals("2")) {
			tv_buy_in_or_out.setText("卖出");
		}
		daima_tv=(TextView) findViewById(R.id.jijin_dm);
		daima_tv.setText(zqdm);
		jijin_name = (TextView) findViewById(R.id.jijin_name);
		jijin_name.setText(zqmc);
		jidu_tv = (TextView) findViewById(R.id.jidu);
		zuoshou_tv = (TextView) findViewById(R.id.zuoshou_tv);
		chengjiaojine_tv = (TextView) findViewById(R.id.chengjiaojine);
		chengjiaoliang_tv = (TextView) findViewById(R.id.chengjiaoliang);
		fenshi_view = (FenShiView) findViewById(R.id.fenshi_view);
		rik_view = (RiKView) findViewById(R.id.rik_view);
		ziliao_view = findViewById(R.id.ziliao_view);
		ziliao_layout = (LinearLayout) findViewById(R.id.ziliao_layout);
		zuhelayout=(LinearLayout) findViewById(R.id.zuhelayout);
		ziliao_gupian_name = (TextView) findViewById(R.id.ziliao_gupian_name);
		tv_fenshi = (TextView) findViewById(R.id.fenshi);
		tv_rik = (TextView) findViewById(R.id.rik);
		tv_ziliao = (TextView) findViewById(R.id.ziliao);
		iv_fenshi = findViewById(R.id.fenshi_iv);
		iv_rik = findViewById(R.id.rik_iv);
		iv_ziliao = findViewById(R.id.ziliao_iv);
		no_ziliao = (TextView) findViewById(R.id.no_ziliao);
		ziliao_list = (ListView) findViewById(R.id.ziliao_list);
		tv_zuixinjia = (TextView) findViewById(R.id.zuixinjia);
		tv_jinkaijia = (TextView) findViewById(R.id.jinkaijia);
		tv_zuigaojia = (TextView) findViewById(R.id.zuigaojia);
		tv_zuidijia = (TextView) findViewById(R.id.zuidijia);
		tv_zhangdie = (TextView) findViewById(R.id.zhangdie);
		tv_zhangfu = (TextView) findViewById(R.id.zhangfu);
		dialog = new BaseDialog(this, R.style.THeme_Dialog_NoFrame);
		setListener();
	}

	/**
	 * k线
	 */
    private void initMACandleStickChart()
	{
		// Three average lines over the same candles, drawn in white, yellow and purple.
		List<LineEntity> lines5 = new ArrayList<LineEntity>();
		
		LineEntity  MA5 = new LineEntity();
		MA5.setTitle("MA5");
		MA5.setLineColor(Color.WHITE);
		MA5.setLineData(initMA(5));
		
		lines5.add(MA5);
		
		LineEntity  MA10 = new LineEntity();
		MA10.setTitle("MA10");
		MA10.setLineColor(Color.YELLOW);
		MA10.setLineData(initMA(10));
		lines5.add(MA10);
		
		LineEntity  MA20 = new LineEntity();
		MA20.setTitle("MA20");
		MA20.setLineColor(getResources().getColor(R.color.purple));
		MA20.setLineData(initMA(20));
		
		lines5.add(MA20);
		
		rik_view.setAxisXColor(Color.GRAY);
		rik_view.setAxisYColor(Color.GRAY);
		rik_view.setLatitudeColor(Color.GRAY);
		rik_view.setLongitudeColor(Color.GRAY);
		rik_view.setBorderColor(Color.LTGRAY);
		
		rik_view.setLongtitudeFontColor(Color.GRAY);
		rik_view.setLatitudeFontColor(Color.GRAY);
	
		rik_view.setAxisMarginRight(5);
		rik_view.setLongtitudeFontSize(23);
		rik_view.setLatitudeFontSize(23);
		rik_view.setAxisMarginLeft(60);
		
		// The candle count is set to the full list, so every loaded day is drawn.
		rik_view.setMaxCandleSticksNum(ohlc.size());
		rik_view.setLatitudeNum(7);
		rik_view.setLongtitudeNum(3);
		
		// Bounds gathered while parsing the history reply, with today's high and low included when
		// that candle was added.
		rik_view.setMaxPrice(mostHight);
		rik_view.setMinPrice(mostLow);
		
		rik_view.setDisplayAxisXTitle(true);
		rik_view.setDisplayAxisYTitle(true);
		rik_view.setDisplayLatitude(true);
		rik_view.setDisplayLongitude(true);
		
		rik_view.setBackgroudColor(Color.BLACK);
		
		rik_view.setLineData(lines5);
		rik_view.setOHLCData(ohlc);
	}
    
    /**
     * Returns one average per candle, so its list lines up with ohlc. For the first days entries
     * it averages the closes seen so far; after that it keeps a running sum, adding the new close
     * and dropping the one days back. With days 5 and closes 10, 11, 12, 13, 14, 15 it gives 10,
     * 10.5, 11, 11.5, 12, then (60+15-10)/5 = 13. Periods below 2 return null.
     */
    private List<Float> initMA(int days)
	{
		
    	List<Float> MA5Values;
		if(days<2)
		{
			MA5Values = null;
		}
		else 
		{
			MA5Values = new ArrayList<Float>();
			float sum=0;
			float aver;
			for(int i=0;i<ohlc.size();i++)
			{
				float close =(float)ohlc.get(i).getClose();
				if(i<days)
				{
					sum += close;
					aver = sum/(i+1);
				
				}
				else{
					sum+=close;
					sum-=(float)ohlc.get(i-days).getClose();
					aver = sum/(float)days;
				
				}
				MA5Values.add(aver);

			}
		}	
		return MA5Values;
		
	}
    
	
	/**
	 * Builds the intraday chart from fenshidata, using the latest colour and a Y axis centred on
	 * zuoshoujia. The caller makes sure zuoshoujia is not empty before calling.
	 */
	private void initMAChart()
	{
	List<LineEntity> lines = new ArrayList<LineEntity>();
	
	LineEntity  MA = new LineEntity();
	
	MA.setTitle("MA5");
	MA.setLineColor(color);
	MA.setLineData(fenshidata);
	
	lines.add(MA);

	/*
	 * Y轴
	 */
	List<String> ytitle = new ArrayList<String>();
	Double zsj = Double.valueOf(zuoshoujia);
	// The axis spans 90% to 110% of the previous close in six equal steps. For a close of 10, cha
	// is 2/6, and the labels read 9.00, 9.33, 9.67, 10.00, 10.33, 10.67 and 11.00.
	Double cha = (zsj*1.1-zsj*0.9)/6;
	ytitle.add(formatter1.format(zsj*0.9)); //  Y轴底部
	ytitle.add(formatter1.format((zsj*0.9+cha))); 
	ytitle.add(formatter1.format(zsj*0.9+cha*2));
	ytitle.add(formatter1.format((zsj*0.9+cha*3))); 
	ytitle.add(formatter1.format(zsj*0.9+cha*4));
	ytitle.add(formatter1.format(zsj*0.9+cha*5));
	ytitle.add(formatter1.format(zsj*1.1)); //  Y轴顶部
	/*
	 * X轴数据
	 */
	List<String> xtitle = new ArrayList<String>();
	xtitle.add("9:30");
	xtitle.add("10:30");
	xtitle.add("11:30/13:00");
	xtitle.add("14:00");
	xtitle.add("15:00");
	
	fenshi_view.setAxisXColor(Color.GRAY);
	fenshi_view.setAxisYColor(Color.GRAY);
	fenshi_view.setBorderColor(Color.BLUE);

	//刻度文字
	fenshi_view.setAxisMarginTop(10);
	fenshi_view.setAxisMarginLeft(60);
	fenshi_view.setAxisYTitles(ytitle);
	fenshi_view.setAxisXTitles(xtitle);

	fenshi_view.setLongtitudeFontSize(23);
	fenshi_view.setLatitudeFontSize(23);
	fenshi_view.setLongtitudeFontColor(Color.GRAY);
	fenshi_view.setLatitudeFontColor(Color.GRAY);

	//参考线
	fenshi_view.setLatitudeColor(Color.GRAY);
	fenshi_view.setLongitudeColor(Color.GRAY);

	// The limits are the formatted label strings parsed back, so the chart's top and bottom match
	// the first and last Y labels exactly.
	fenshi_view.setMaxValue(Double.valueOf(formatter1.format(zsj*1.1)));
	fenshi_view.setMinValue(Double.valueOf(formatter1.format((zsj*0.9))));

	fenshi_view.setMaxPointNum(240);  //最多显示的点数

	//显示哪些轴和参考线
	fenshi_view.setDisplayAxisXTitle(true);
	fenshi_view.setDisplayAxisYTitle(true);
	fenshi_view.setDisplayLatitude(true);
	fenshi_view.setDisplayLongitude(true);

	fenshi_view.setLineData(lines);
	}

	public void setListener() {
		tv_fenshi.setOnClickListener(this);
		tv_rik.setOnClickListener(this);
		tv_ziliao.setOnClickListener(this);
		findViewById(R.id.zqcp_buyin).setOnClickListener(this);

	}

	/**
	 * Each of the three tabs highlights its own label and underline, greys the other two, and
	 * shows only its own view. The buy/sell button checks the halt flag first, then the stop flag.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fenshi:
			tv_fenshi.setTextColor(getResources().getColor(R.color.dia_title));
			iv_fenshi.setBackgroundColor(getResources().getColor(R.color.biaoti));
			tv_rik.setTextColor(getResources().getColor(R.color.bleakgray));
			iv_rik.setBackgroundColor(getResources().getColor(R.color.write));
			tv_ziliao.setTextColor(getResources().getColor(R.color.bleakgray));
			iv_ziliao.setBackgroundColor(getResources().getColor(R.color.write));
			fenshi_view.setVisibility(View.VISIBLE);
			rik_view.setVisibility(View.GONE);
			ziliao_view.setVisibility(View.GONE);
			break;
		case R.id.rik:

			tv_fenshi.setTextColor(getResources().getColor(R.color.bleakgray));
			iv_fenshi.setBackgroundColor(getResources().getColor(R.color.write));
			tv_rik.setTextColor(getResources().getColor(R.color.dia_title));
			iv_rik.setBackgroundColor(getResources().getColor(R.color.biaoti));
			tv_ziliao.setTextColor(getResources().getColor(R.color.bleakgray));
			iv_ziliao.setBackgroundColor(getResources().getColor(R.color.write));
			fenshi_view.setVisibility(View.GONE);
			rik_view.setVisibility(View.VISIBLE);
			ziliao_view.setVisibility(View.GONE);
			break;
		case R.id.ziliao:
			tv_fenshi.setTextColor(getResources().getColor(R.color.bleakgray));
			iv_fenshi.setBackgroundColor(getResources().getColor(R.color.write));
			tv_rik.setTextColor(getResources().getColor(R.color.bleakgray));
			iv_rik.setBackgroundColor(getResources().getColor(R.color.write));
			tv_ziliao.setTextColor(getResources().getColor(R.color.dia_title));
			iv_ziliao.setBackgroundColor(getResources().getColor(R.color.biaoti));
			fenshi_view.setVisibility(View.GONE);
			rik_view.setVisibility(View.GONE);
			ziliao_view.setVisibility(View.VISIBLE);
			break;
		case R.id.zqcp_buyin:
			// Both flags start as empty strings, so until a basic-data reply arrives the button
			// goes straight to the next screen.
			if (tingpai.equals("1")) {
				mTools.toastUtil(mContext, "该股已停牌");
			} else {
				if(stop.equals("N")){
					mTools.toastUtil(mContext, "该股禁止买卖");
				}else{
					Intent intent = new Intent(mContext,
							BuyInAndOutActivuty.class);
					intent.putExtra("type", type);
					intent.putExtra("zqdm", zqdm);
					intent.putExtra("zqmc", zqmc);
					// The latest price is passed as the formatted text on screen, not as the raw
					// value.
					intent.putExtra("zuixinjia", tv_zuixinjia.getText().toString());
					intent.putExtra("jys", jys);
					intent.putExtra("zuoshoujia", zuoshoujia);
					if (type.equals("2")) {
						intent.putExtra("most_kemai", most_kemai);
						intent.putExtra("mid", shipanbianhao);
					}
					// If BuyInAndOutActivuty is already in the task, the activities above it are
					// cleared instead of a second copy being stacked.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				
			}
			break;
		default:
			break;
		}
	}
	
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			count += 1;
			if (msg.what == 1) {
				try {
					json = new JSONObject(msg.getData().getString("jsonStr"));
					if (json != null) {
						String action = msg.getData().getString("action");
						if(action.equals("selectGeguByZqdm.do")){
							if (json.getString("retCode").equals("0000")) {
								JSONArray jsa = new JSONArray(
										json.getString("data"));
								// Only the first element of the data array is read.
								JSONObject jso = jsa.getJSONObject(0);
								// Amounts are shortened by jianHua, for example "1234567" becomes
								// "123.46万".
								chengjiaojine_tv.setText(jianHua(
										jso.getString("FID_CJJE"), "金额"));
								chengjiaoliang_tv.setText(jianHua(
										jso.getString("FID_CJSL"), "成交量"));
								tingpai = jso.getString("FID_TPBZ");
								if (!mTools.isNull(jso.getString("notin"))) {
									stop = jso.getString("notin");
								}
								zuoshou_tv.setText(formatter1.format(Float
										.valueOf(jso.getString("FID_ZSP"))));
								kaipanjia = formatter1.format(Float.valueOf(jso.getString("FID_JKP")));
								tv_jinkaijia.setText(kaipanjia);
								zuigaojia = formatter1.format(Float.valueOf(jso.getString("FID_ZGJ")));
								tv_zuigaojia.setText(zuigaojia);
								zuidijia = formatter1.format(Float.valueOf(jso.getString("FID_ZDJ")));
								tv_zuidijia.setText(zuidijia);
								zuixinjia =formatter1.format(Float.valueOf(jso.getString("FID_ZXJ")));

								// The line colour is chosen here but is only used when initMAChart
								// next runs.
								if (Float.valueOf(jso
										.getString("FID_ZSP"))> Float.valueOf(jso
										.getString("FID_ZXJ"))) {
									color=Color.GREEN;
								} else {
									color=Color.RED;
								}
								tv_zuixinjia.setText(zuixinjia);
								DecimalFormat formatter = new DecimalFormat(
										"0.00");
								Float zsj = Float.valueOf(jso.getString("FID_ZSP"));
								Float dd = Float.valueOf(jso.getString("FID_ZXJ"));
								// A change of zero or more is red and a negative change is green;
								// the text is always shown with two decimals.
								if(dd - zsj>=0){
									tv_zhangdie.setTextColor(getResources().getColor(R.color.cp_red));
								}else{
									tv_zhangdie.setTextColor(getResources().getColor(R.color.green));
								}
								tv_zhangdie.setText(formatter
										.format(dd - zsj));
								// The sign in mTools.jisuan's text, which is also what tv_zhangfu
								// shows, decides red or green for six fields at once.
								if (mTools.jisuan(jso.getString("FID_ZXJ"),
										jso.getString("FID_ZSP")).contains("+")) {
									tv_zhangfu.setTextColor(getResources().getColor(R.color.cp_red));
									tv_zuixinjia.setTextColor(getResources().getColor(R.color.cp_red));
									tv_jinkaijia.setTextColor(getResources().getColor(R.color.cp_red));
									chengjiaojine_tv.setTextColor(getResources().getColor(R.color.cp_red));
									chengjiaoliang_tv.setTextColor(getResources().getColor(R.color.cp_red));
									zuoshou_tv.setTextColor(getResources().getColor(R.color.cp_red));
								} else {
									tv_zhangfu.setTextColor(getResources().getColor(R.color.green));
									tv_zuixinjia.setTextColor(getResources().getColor(R.color.green));
									tv_jinkaijia.setTextColor(getResources().getColor(R.color.green));
									chengjiaojine_tv.setTextColor(getResources().getColor(R.color.green));
									chengjiaoliang_tv.setTextColor(getResources().getColor(R.color.green));
									zuoshou_tv.setTextColor(getResources().getColor(R.color.green));
								}
								// Kept unformatted. initMAChart uses it for the Y axis, and it is
								// passed to the buy/sell screen.
								zuoshoujia = jso.getString("FID_ZSP");
								tv_zhangfu.setText(mTools.jisuan(
										jso.getString("FID_ZXJ"),
										jso.getString("FID_ZSP")));
						
								// The next refresh is scheduled only after a reply that succeeded, and
								// only once. onPause removes it, and a reply that comes later leaves it
								// to onResume, so polling stops while the screen is hidden.
								if (!isPause) {
									handler.removeCallbacks(run);
									handler.postDelayed(run, 5000);
								}
							}
							// Runs on the first reply whatever its retCode was, so the holdings,
							// and after them the intraday series, load even when the basic data
							// failed.
							if(boo){
								boo=false;
								getZiLiao();
							}
						}else if(action.equals("selectFundData.do")){
							// The list is built only when the request succeeded, the security is
							// not halted ("0") and not blocked; otherwise a status line explains
							// which of the three cases applies.
							if (json.getString("retCode").equals("0000") && tingpai.equals("0")&&!stop.equals("N")) {
								JSONArray ja = new JSONArray(
										json.getString("data"));
								ziliao_datas.clear();
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo = ja
											.getJSONObject(i);
									// Set again for each row, so the quarter of the last row is
									// the one shown.
									jidu_tv.setText("《"
											+ jo.getString("quarter")
											+ "投资组合》");
									ZiLiaoItemObject zlio = new ZiLiaoItemObject();
									zlio.setGupian_Name(jo.getString("stockname"));
									zlio.setQuanZhong(jo.getString("proportionately")+"%");
									ziliao_datas.add(zlio);
									// Any row with an empty stockname hides the list layout; later
									// rows with names do not show it again.
									if(jo.getString("stockname").equals("")){
										ziliao_layout.setVisibility(View.GONE);
										no_ziliao.setVisibility(View.VISIBLE);
									}else{
										no_ziliao.setVisibility(View.GONE);
									}
								}
								zuhelayout.setVisibility(View.VISIBLE);
								ziliao_list.setAdapter(new ZiLiaoAdapter(
										mContext, ziliao_datas));
								
							}else{
								if(tingpai.equals("1")){
									no_ziliao.setText("股票状态:   已停牌");
								}else{
									if(stop.equals("N")){
										no_ziliao.setText("股票状态:   禁止买入");
									}else{
										no_ziliao.setText("股票状态:   正常交易");
									}	
								}
								zuhelayout.setVisibility(View.GONE);
								no_ziliao.setVisibility(View.VISIBLE);
							}
					// Uses the same code-prefix rule as the decimal format to choose the name
					// label.
					if (zqdm.startsWith("0")||zqdm.startsWith("3")||zqdm.startsWith("6")) {
						ziliao_gupian_name.setText("股票名称：");
					} else {
						ziliao_gupian_name.setText("基金名称：");
					}
					// The minute data is requested only after the fund-data reply. By then the
					// basic-data reply has set zuoshoujia, which initMAChart needs, unless that
					// reply failed.
					fenShiData();
						}else if(action.equals("selecthqhistorybycode.do")){
							if (json.getString("retCode").equals("0000")) {
								JSONArray ja = new JSONArray(
										json.getString("data"));
								// Cleared before parsing so a repeated reply replaces the candles,
								// although the price bounds are kept.
								ohlc.clear();
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jso = ja.getJSONObject(i);
									Double open=Double.valueOf(mTools.isKong(jso.getString("nopen")));
									Double hight=Double.valueOf(mTools.isKong(jso.getString("nhight")));
									Double low =Double.valueOf(mTools.isKong(jso.getString("nlow")));
									Double close=Double.valueOf(mTools.isKong(jso.getString("nclose")));
									// A date such as yyyy-MM-dd loses its dashes and becomes the
									// integer yyyyMMdd.
									int time = Integer.valueOf(mTools.isKong(jso.getString("ndate").replace("-", "")));
									// The bounds only widen as rows are read, starting from 0 for
									// the high and the largest float for the low.
									if(hight>mostHight){
										mostHight=Float.valueOf(mTools.isKong(jso.getString("nhight")));
									}
									if(low<mostLow){
										mostLow=Float.valueOf(mTools.isKong(jso.getString("nlow")));
									}
									ohlc.add(new OHLCEntity(open,hight,low,close,time));
								}
								// During 09:30–15:30 on a trading day, today's candle is appended
								// from the prices last stored by selectGeguByZqdm.do, once they hold
								// a trade; its high and low widen the bounds.
								if(mTools.isRefresh(" 09:30:00", " 15:30:00")&&mTools.is_jiaoyiri&&Double.valueOf(mTools.isKong(zuigaojia))>0){//实时加入当天数据
									ohlc.add(new OHLCEntity(Double.valueOf(mTools.isKong(kaipanjia)),Double.valueOf(mTools.isKong(zuigaojia)),Double.valueOf(mTools.isKong(zuidijia)),Double.valueOf(mTools.isKong(zuixinjia)),Integer.valueOf(mTools.isKong(mTools.currentDate("yyyyMMdd")))));	
									mostHight=Math.max(mostHight, Float.valueOf(zuigaojia));
									mostLow=Math.min(mostLow, Float.valueOf(zuidijia));
								}
								// Runs only after a successful reply; a failed one leaves the
								// chart as it was.
								initMACandleStickChart();
							}
						}
						
					}
				} catch (JSONException e) {
					mTools.toastUtil(mContext, "系统异常，请稍后再试!");
				}
			}else if (msg.what == 2) {//分时
				try {
					// The "data" field holds a JSON string, which is parsed again to reach
					// "markets".
					JSONObject jb = new JSONObject(new JSONObject(msg.getData().getString("jsonStr")).getString("data"));
					String dd = jb.getString("markets");
					JSONArray ja = new JSONArray(dd);
					if (ja.length() > 0) {
						fenshidata.clear();
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jj = ja.getJSONObject(i);
							// Each element's text loses its outer braces, and the rest is parsed
							// from the first inner "{". So from an object that wraps one inner
							// object, the inner object's currentPrice and tradeDate are read.
							String aaa = jj.toString().substring(1,
									jj.toString().length() - 1);
							String jieguo = aaa.substring(aaa.indexOf("{"),aaa.length());
							JSONObject jj1 = new JSONObject(jieguo);
							String jiage = jj1.getString("currentPrice");
							// Characters 11 to 16 of tradeDate are read as HH:mm, so "... 10:05"
							// gives 1005. Times up to 1130 and from 1300 on are kept.
							String dd1 = jj1.getString("tradeDate").substring(11, 16);
							int t = Integer.valueOf(dd1.replace(":", ""));
							if (t <= 1130 || t >= 1300) {
								fenshidata.add(Float.valueOf(jiage));
							}
						}
					}
					// Without a previous close (the basic-data reply failed) there is no axis.
					if (!mTools.isNull(zuoshoujia)) {
						initMAChart();
					}
					// Redraws even when the reply was empty and the old line data is still in
					// place.
					fenshi_view.invalidate();
				} catch (JSONException e) {
					mTools.toastUtil(mContext, "系统异常，请稍后再试!");
				}
			}else {
				// A timeout forces the count to 4 so the dialog closes right away.
				count = 4;
				mTools.toastUtil(mContext, "请求超时!");
			}
			if (count == 4) {
				// Setting dialog to null makes sure it is cancelled only once.
				if (dialog != null) {
					dialog.cancel();
					dialog = null;
				}
			}
			super.handleMessage(msg);
		};
	};
/**
 * 获取分时的数据
 */
	public void fenShiData() {
		// Chooses the stock or fund entity by the same code-prefix rule, then asks for today's
		// series from 09:30 to 15:00; "%20" encodes the space between date and time. The server
		// base comes from the system property obvevio.server, with a built-in default. The reply
		// arrives as what 2.
		String gupiao_type="FundMarketTimeSeriesEntity";
		if(zqdm.startsWith("0")||zqdm.startsWith("3")||zqdm.startsWith("6")){
			gupiao_type="StockMarketTimeSeriesEntity";
		}
		String shijian = mTools.currentDate("yyyy-MM-dd");
		String url = System.getProperty("obvevio.server","http://api.touker.com")+"/financeData.queryMarket.open?qJson={entityName:"+gupiao_type+",timeSeriesReturnFieldNames:[tradeDate,code,name,currentPrice],restriction:{op:eq,value:\""+zqdm+"\",fieldName:code},withCountStar:false,n:0,skips:0,from:\""+shijian+"%2009:30:00\",to:\""+shijian+"%2015:00:00\",maxResults:0}";
		mHttpRequest.getHttp(url, handler);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flag also stops a reply that arrives later from rescheduling, so the refresh stays
		// off while the screen is hidden.
		isPause = true;
		handler.removeCallbacks(run);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The refresh that onPause stopped starts again.
		if (isPause) {
			isPause = false;
			// Only a resume that follows a pause restarts polling. On the first resume the flag is
			// still false, and the first refresh comes from the first basic-data reply.
			handler.postDelayed(run, 5000);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// boo is set again here, so the reply to this request, handled later through handler,
		// requests the holdings and the intraday series again.
		getData();
		boo = true;
	}

	/**
	 * 获取K线数据
	 */
	public void getKData(){
		// History is requested by the "zqcode" key, while the basic data uses "zqdm".
		HashMap<String, String> Parameters = new HashMap<String, String>();
		Parameters.put("zqcode", zqdm);
		mHttpRequest.getJSONObject(Parameters, "selecthqhistorybycode.do", handler,
				mHttpRequest.obveVio_Url);
	}
	public void getData() {
		HashMap<String, String> Parameters = new HashMap<String, String>();
		Parameters.put("zqdm", zqdm);
				mHttpRequest.getJSONObject(Parameters, "selectGeguByZqdm.do", handler,
						mHttpRequest.obveVio_Url);
	}
	
	/**
	 * 获取股票资料
	 */
	public void getZiLiao() {
		HashMap<String, String> Parameters = new HashMap<String, String>();
		Parameters.put("fundcode", jys + zqdm);
		mHttpRequest.getJSONObject(Parameters, "selectFundData.do", handler,
				mHttpRequest.obveVio_Url);
	}

	/**
	 * Runs getData only inside the 09:25 to 15:00 window checked by mTools.isRefresh. Outside it
	 * no request goes out, so nothing schedules the next run and polling stops.
	 */
	Runnable run = new Runnable() {

		@Override
		public void run() {
			if (mTools.isRefresh(" 09:25:00", " 15:00:00")) {
				getData();
			}

		}
	};

	/**
	 * Shortens an amount string for display. An amount of 100,000,000 or more is divided by
	 * 100,000,000 and shown with 亿; a smaller one is divided by 10,000 and shown with 万. For
	 * example "123456789" gives "1.23亿" and "1234567" gives "123.46万".
	 */
	public String jianHua(String data, String type) {
		DecimalFormat formatter = new DecimalFormat("0.00");
		String dzfd;
		// Amounts from 100,000,000 up use 亿; all smaller ones, zero and negative values included,
		// use 万.
		if (Double.valueOf(data) >= 100000000) {
			dzfd = formatter.format(Double.valueOf(data) / 100000000) + "亿";
		} else {
			dzfd = formatter.format(Double.valueOf(data) / 10000) + "万";
		}
		return dzfd;
	}
}
