/*
 * Drives an insurance product detail and purchase screen. onCreate reads the product id, name,
 * code, crowd text and three document links from the launching Intent, then asks the server for
 * the card balance and the product's price plans. All responses arrive in one Handler that
 * dispatches on the action name; the selectBxMoney.do reply fills chanpins and builds the plan and
 * age buttons. Date pickers, plan buttons and age buttons update the shared fields how_date,
 * age_type, moneyadd and baoxian_type, then call getChanPinMoney to refresh money. The buy button
 * runs sendHeBao to post insurance.do, and the password dialog that follows a successful reply
 * calls giveMoney to post payBx.do.
 */
package cn.obvevio.www.obvevio.shouye.baoxian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.WebActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.BaseDialog;
import cn.obvevio.www.util.GeGu;
import cn.obvevio.www.util.MessageDialog;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;
import cn.obvevio.www.widget.MarqueeText;

import com.umeng.socialize.net.utils.Base64;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//保险产品详情
public class TpymldxlyXiangQingActivity extends Activity implements OnClickListener {
	private Context mContext;
	private MarqueeText name_tv,renqun_tv;
	private TextView zhibaoriqi_tv,taren_tv,benren_tv,kydjb_tv,qibaoriqi_tv,jiage_tv,bzqx_tv,bzqxsm_tv,job_tv;
	private LinearLayout taren_layout,bzjh_layout,layout_bzjh,bzqx_layout,zbrq_layout,age_layout,zhiye_lay,layout_age,tarenjob_layout;
	private Custom_Title_RelativeLayout title_layout;
	private MessageDialog oDiaLog;
	private Dialog dialog = null;
	/**
	 * True when the insured person is the logged-in user. False means the separate insured fields
	 * in taren_layout are checked and sent, with guanxiCode as the relation.
	 */
	private boolean is_ziji = true;
	/**
	 * One-shot flags. The saved province, city or district from readData is applied only on the
	 * first selection callback of each spinner, so later picks by the user are not overwritten.
	 */
	private boolean mrsheng = true,mrshi = true,mrqu = true;
	private Spinner sheng_sp,shi_sp,qu_sp,guanxi_sp;
	private EditText email_et,tr_name_et,tr_sfz_et,tr_phone_et,ssq_tv;
	/**
	 * Days between the start and end dates as returned by mTools.getDateDays. It drives day-based
	 * pricing in getChanPinMoney and is sent as insurancePeriod.
	 */
	private int how_date = 0;
	private BaseDialog bdialog;
	private ArrayAdapter<String> adapter1,adapter2,adapter3,adapter4;
	private Calendar calendar;
	/**
	 * Age bounds used only for product id 2. Age band 0 sets 1 to 17 and any other band sets 18 to
	 * 80; sendHeBao compares them against a year difference.
	 */
	private int agea1 = 1,agea2 = 17;
	/**
	 * Set when any tier read from the first plan's moneylist has a non-empty moneyadd. When set,
	 * days beyond the tier's endday are charged at moneyadd each.
	 */
	private boolean is_moneyadd = false;
	private double moneyadd = 0.0;
	private int age_type = 0;//当前选择的年龄段下标
	/**
	 * Order matters here. The Intent extras must be read before initUI, because initUI and every
	 * listener compare id and show renqun. The two requests that follow answer asynchronously
	 * through handler.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tpy_baoxianxiangqin);
        mContext = this;
        MyApplication.getInstance().addActivity(this);
        calendar = Calendar.getInstance();
		id = mTools.isNullReturnKong(getIntent().getStringExtra("id"));
		name = mTools.isNullReturnKong(getIntent().getStringExtra("name"));
		code = mTools.isNullReturnKong(getIntent().getStringExtra("code"));
        renqun = mTools.isNullReturnKong(getIntent().getStringExtra("renqun"));
        tbxz_url = mTools.isNullReturnKong(getIntent().getStringExtra("tbxz_url"));
		cjwt_url = mTools.isNullReturnKong(getIntent().getStringExtra("cjwt_url"));
		bxtk_url = mTools.isNullReturnKong(getIntent().getStringExtra("bxtk_url"));
        initUI();
        getDianjinbi();
        getChanPin();
	}
	//初始化控件
	public void initUI(){
		// Looks up every view and decides whether the job rows show from the product id. It wires
		// the region and relation spinners to parallel name/code lists, then hands off to
		// setListener.
		title_layout = (Custom_Title_RelativeLayout) findViewById(R.id.bxcpxq_title);
		title_layout.setTitle_tv("产品详情");
		name_tv = (MarqueeText) findViewById(R.id.chanpin_name_tv);
		renqun_tv = (MarqueeText) findViewById(R.id.renqun_tv);
		renqun_tv.setText(renqun);
		email_et = (EditText) findViewById(R.id.txdz_et);
		tr_name_et = (EditText) findViewById(R.id.tr_name);
		tr_sfz_et = (EditText) findViewById(R.id.tr_sfz);
		tr_phone_et = (EditText) findViewById(R.id.tr_phone);
		benren_tv = (TextView) findViewById(R.id.benren_tv);
		taren_tv = (TextView) findViewById(R.id.taren_tv);
		
		kydjb_tv = (TextView) findViewById(R.id.baoxian_kydjb);
		qibaoriqi_tv = (TextView) findViewById(R.id.qibaoriqi_tv);
		zhibaoriqi_tv = (TextView) findViewById(R.id.zhibaoriqi_tv);
		jiage_tv = (TextView) findViewById(R.id.baoxian_jiage);
		bzqx_tv = (TextView) findViewById(R.id.bzqx_tv);
		bzqxsm_tv = (TextView) findViewById(R.id.zbqxsm_tv);
		job_tv = (TextView) findViewById(R.id.job_tv);
		
		taren_layout = (LinearLayout) findViewById(R.id.taren_layout);
		bzjh_layout = (LinearLayout) findViewById(R.id.bzjh_layout);
		age_layout = (LinearLayout) findViewById(R.id.age_layout);
		layout_bzjh = (LinearLayout) findViewById(R.id.layout_bzjh);
		bzqx_layout = (LinearLayout) findViewById(R.id.bzqx_layout);
		zbrq_layout = (LinearLayout) findViewById(R.id.zbrq_layout);
		zhiye_lay = (LinearLayout) findViewById(R.id.zhiye_lay);
		tarenjob_layout = (LinearLayout) findViewById(R.id.tarenjob_layout);
		layout_age = (LinearLayout) findViewById(R.id.layout_age);
		// Product ids 3, 4 and 9 are the only ones that show job selection. The same test is
		// repeated when switching insured person and when saving the job after insurance.do.
		if(id.equals("3") || id.equals("4") || id.equals("9")){
			tarenjob_layout.setVisibility(View.VISIBLE);
			zhiye_lay.setVisibility(View.VISIBLE);
		}else{
			tarenjob_layout.setVisibility(View.GONE);
			zhiye_lay.setVisibility(View.GONE);
		}
		
		ssq_tv = (EditText) findViewById(R.id.ssq_tv);
		shi_sp = (Spinner) findViewById(R.id.shi_sp);
		qu_sp = (Spinner) findViewById(R.id.qu_sp);
		sheng_sp = (Spinner) findViewById(R.id.sheng_sp);
		guanxi_sp= (Spinner) findViewById(R.id.guanxi_sp);
		
		// GeGu.sheng_lists and GeGu.sheng_code are used as parallel arrays. The province spinner
		// position indexes sheng_code directly.
		adapter1 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, GeGu.sheng_lists);
		adapter2 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, shi_names);
		adapter3 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, qu_names);
		adapter4 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, guanxi);//创建一个Adapter  
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);//为适配器设置下拉列表下拉时的菜单样式。
		sheng_sp.setAdapter(adapter1);
		shi_sp.setAdapter(adapter2);
		qu_sp.setAdapter(adapter3);
		guanxi_sp.setAdapter(adapter4);//将adapter 设置给spinner 
		
		// Selecting a province rebuilds the city lists from GeGu.find_shiBy_sheng_code, keyed by
		// the province code, and selects the first city. It then fills the district lists for that
		// first city. adapter2 and adapter3 wrap the same list objects, so clearing and refilling
		// them followed by notifyDataSetChanged updates the spinners.
		sheng_sp.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// On the first callback only, a saved province is reselected. That change fires
				// this listener again with the saved position.
				if(!mTools.isNull(mTools.readData("sheng")) && mrsheng){
					mrsheng = false;
					mTools.setSpinnerItemSelectedByValue(sheng_sp, mTools.readData("sheng"));
				}
				String first_shiCode = "";
				// For product id 8, shengCode, shiCode and quCode are never assigned by any
				// listener, so they keep their initial empty strings and are sent that way.
				if(!id.equals("8")){
					shengCode = GeGu.sheng_code[position];
				}
				try {
					// If the province code is absent, getString throws before the lists are
					// cleared. The old city list then stays and first_shiCode remains "".
					JSONArray ja = new JSONArray(new JSONObject(GeGu.find_shiBy_sheng_code).getString(GeGu.sheng_code[position]));
					shi_names.clear();
					shi_codes.clear();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						shi_names.add(i,jo.getString("shi_name"));
						shi_codes.add(i,jo.getString("shi_code"));
					}
					mTools.setSpinnerItemSelectedByValue(shi_sp, shi_names.get(0));
					adapter2.notifyDataSetChanged(); 
					first_shiCode = shi_codes.get(0);//第一个市的code
					if(!id.equals("8")){
						shiCode = shi_codes.get(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				qu_names.clear();
				qu_codes.clear();
				//依次在三张区县表中查找该市的区县
				try {
					// Three district tables are tried in turn. A city code missing from a table
					// makes getString throw, which falls through to the next table; a key that is
					// present but empty stops the search without filling anything. For example, a
					// code found only in table 2 fails on table 1 and fills from table 2. If no
					// table matches, the district lists stay empty and quCode keeps its earlier
					// value.
					if(!mTools.isNull(new JSONObject(GeGu.find_quByshi_code).getString(first_shiCode))){
						JSONArray jsa1 = new JSONArray(new JSONObject(GeGu.find_quByshi_code).getString(first_shiCode));
						for (int i = 0; i < jsa1.length(); i++) {
							JSONObject jo = jsa1.getJSONObject(i);
							qu_names.add(i,jo.getString("qu_name"));
							qu_codes.add(i,jo.getString("qu_code"));
						}
						if(!id.equals("8")){
							quCode = qu_codes.get(0);
						}
					}
				} catch (Exception e) {
					try {
						if(!mTools.isNull(new JSONObject(GeGu.find_quByshi_code2).getString(first_shiCode))){
							JSONArray jsa2 = new JSONArray(new JSONObject(GeGu.find_quByshi_code2).getString(first_shiCode));
							for (int i = 0; i < jsa2.length(); i++) {
								JSONObject jo = jsa2.getJSONObject(i);
								qu_names.add(i,jo.getString("qu_name"));
								qu_codes.add(i,jo.getString("qu_code"));
							}
							if(!id.equals("8")){
								quCode = qu_codes.get(0);
							}
						}
					} catch (Exception e2) {
						try {
							if(!mTools.isNull(new JSONObject(GeGu.find_quByshi_code3).getString(first_shiCode))){
								JSONArray jsa3 = new JSONArray(new JSONObject(GeGu.find_quByshi_code3).getString(first_shiCode));
								for (int i = 0; i < jsa3.length(); i++) {
									JSONObject jo = jsa3.getJSONObject(i);
									qu_names.add(i,jo.getString("qu_name"));
									qu_codes.add(i,jo.getString("qu_code"));
								}
								if(!id.equals("8")){
									quCode = qu_codes.get(0);
								}
							}
						} catch (Exception e3) {
						}
					}
				}
				// qu_names can be empty when no table held the city, so get(0) is guarded.
				if(!qu_names.isEmpty())
					mTools.setSpinnerItemSelectedByValue(qu_sp, qu_names.get(0));
				adapter3.notifyDataSetChanged(); 
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		shi_sp.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if(!mTools.isNull(mTools.readData("shi")) && mrshi){
					mrshi = false;
					mTools.setSpinnerItemSelectedByValue(shi_sp, mTools.readData("shi"));
				}
				// Despite its name, this holds the selected city's code. It is the key used to
				// look up districts.
				String first_quCode = shi_codes.get(position);
				if(!id.equals("8")){
					shiCode = shi_codes.get(position);
				}
				
				qu_names.clear();
				qu_codes.clear();
				//依次在三张区县表中查找该市的区县
				try {
					// Same three-table fallback as in the province listener. Here add appends,
					// which gives the same order because the lists were cleared first.
					if(!mTools.isNull(new JSONObject(GeGu.find_quByshi_code).getString(first_quCode))){
						JSONArray jsa1 = new JSONArray(new JSONObject(GeGu.find_quByshi_code).getString(first_quCode));
						for (int i = 0; i < jsa1.length(); i++) {
							JSONObject jo = jsa1.getJSONObject(i);
							qu_names.add(jo.getString("qu_name"));
							qu_codes.add(jo.getString("qu_code"));
						}
						if(!id.equals("8")){
							quCode = qu_codes.get(0);
						}
					}
				} catch (Exception e) {
					try {
						if(!mTools.isNull(new JSONObject(GeGu.find_quByshi_code2).getString(first_quCode))){
							JSONArray jsa2 = new JSONArray(new JSONObject(GeGu.find_quByshi_code2).getString(first_quCode));
							for (int i = 0; i < jsa2.length(); i++) {
								JSONObject jo = jsa2.getJSONObject(i);
								qu_names.add(jo.getString("qu_name"));
								qu_codes.add(jo.getString("qu_code"));
							}
							if(!id.equals("8")){
								quCode = qu_codes.get(0);
							}
						}
					} catch (Exception e2) {
						try {
							if(!mTools.isNull(new JSONObject(GeGu.find_quByshi_code3).getString(first_quCode))){
								JSONArray jsa3 = new JSONArray(new JSONObject(GeGu.find_quByshi_code3).getString(first_quCode));
								for (int i = 0; i < jsa3.length(); i++) {
									JSONObject jo = jsa3.getJSONObject(i);
									qu_names.add(jo.getString("qu_name"));
									qu_codes.add(jo.getString("qu_code"));
								}
								if(!id.equals("8")){
									quCode = qu_codes.get(0);
								}
							}
						} catch (Exception e3) {
						}
					}
				}
				if(!qu_names.isEmpty())
					mTools.setSpinnerItemSelectedByValue(qu_sp, qu_names.get(0));
				adapter3.notifyDataSetChanged(); 
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		qu_sp.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if(!mTools.isNull(mTools.readData("qu")) && mrqu){
					mrqu = false;
					mTools.setSpinnerItemSelectedByValue(qu_sp, mTools.readData("qu"));
				}
				if(!id.equals("8")){
					// qu_codes is parallel to qu_names, so the spinner position maps straight to
					// the district code.
					quCode = qu_codes.get(position);
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		guanxi_sp.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The relation code is the position in guanxi plus one: the first entry gives "1",
				// the third gives "3". "0" is reserved for the self case that sendHeBao sends when
				// is_ziji is true.
				guanxiCode = (position + 1)+"";
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		setListener();
	}
	/**
	 * Prefills email, address and, for job products, the job name and code from saved data, but
	 * only when a user_id is present. It then sets the default start date and registers the click
	 * targets handled in onClick.
	 */
	public void setListener(){
		//已登录且之前保存过的内容自动填入
		if(!mTools.isNull(mTools.readData("email")) && !mTools.isNull(mTools.getUserInfo("user_id"))){
			email_et.setText(mTools.readData("email"));
		}
		if(!mTools.isNull(mTools.readData("address")) && !mTools.isNull(mTools.getUserInfo("user_id"))){
			ssq_tv.setText(mTools.readData("address"));
		}
		if(id.equals("3") || id.equals("4") || id.equals("9"))//这些产品需要选择职业
			if(!mTools.isNull(mTools.readData("jobname")) && !mTools.isNull(mTools.getUserInfo("user_id"))){
				job_tv.setText(mTools.readData("jobname"));
				// JobObject.jobCode is what sendHeBao later sends as insuredJobCode, so restoring
				// it here lets a saved job be submitted without reopening JobActivity.
				JobObject.jobCode = mTools.readData("jobcode");
			}
		// qibao_date2 is the dashed form used in display and in server dates, built from
		// mTools.tomorrow() with the 年, 月 and 日 characters removed. qibao_date below also drops
		// dashes, giving the compact form passed to mTools.secenerDate.
		qibao_date2 = mTools.tomorrow().replace("年", "").replace("月", "").replace("日", "");
		// For product 7 the displayed start date carries the current time. sendHeBao sends that
		// displayed text as insuranceBeginDate.
		if(id.equals("7")){//起保时间精确到秒
			qibaoriqi_tv.setText(qibao_date2 + " " +mTools.currentDate("HH:mm:ss"));
		}else if(id.equals("10")){
			// For product 10 the start date is the first ten characters of
			// mTools.secenerDate(today, 3). qibao_date2 is then synced to that text, while
			// qibao_date keeps tomorrow's value.
			qibaoriqi_tv.setText(mTools.secenerDate(mTools.currentDate("yyyyMMdd"), 3).substring(0,10));
			qibao_date2 = qibaoriqi_tv.getText().toString();
		}else{
			qibaoriqi_tv.setText(qibao_date2);
		}
		qibao_date = mTools.tomorrow().replace("年", "").replace("月", "").replace("日", "").replace("-", "");
		
		benren_tv.setOnClickListener(this);
		taren_tv.setOnClickListener(this);
		findViewById(R.id.baoxian_more).setOnClickListener(this);
		findViewById(R.id.right_now).setOnClickListener(this);
		findViewById(R.id.qibaoriqi).setOnClickListener(this);
		findViewById(R.id.zhibaoriqi).setOnClickListener(this);
		findViewById(R.id.job_layout).setOnClickListener(this);
		
	}
	/**
	 * Runs when returning from JobActivity or a web page. It refreshes the balance and shows any
	 * job name left in JobObject.jobName.
	 */
	@Override
    protected void onRestart() {
        super.onRestart();
        getDianjinbi();//重新刷新一下余额
        if(!mTools.isNull(JobObject.jobName))
        	job_tv.setText(JobObject.jobName);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
    	case R.id.baoxian_more:
    		Intent more_intent = new Intent(mContext,BaoXianMoreActivity.class);
    		more_intent.putExtra("name", name_tv.getText().toString());
    		// productCode stays "" until the selectBxMoney.do reply has been handled.
    		more_intent.putExtra("procode", productCode);
    		more_intent.putExtra("tbxz_url", tbxz_url);
    		more_intent.putExtra("cjwt_url", cjwt_url);
    		more_intent.putExtra("bxtk_url", bxtk_url);
    		more_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(more_intent);
    		break;
		case R.id.qibaoriqi:
			DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int selectedYear,
						int selectedMonth, int selectedDay) {
					String qibao_old = qibao_date2;//未通过时恢复
					// DatePicker months are zero-based, hence the +1, and format pads to two
					// digits. selectedMonth 2 and day 5 give the parts 03 and 05.
					qibao_date2 = selectedYear + "-" + format(selectedMonth + 1) +  "-" + format(selectedDay);//提交服务器的样式
					// When mTools.isDateBefore rejects the choice, the previous start date is
					// restored and nothing else changes.
					if(mTools.isDateBefore(qibao_date2 + " 00:00:00")){
						mTools.toastUtil(mContext, "起保日期应迟于今日");
						qibao_date2 = qibao_old;
					}else{
						if(id.equals("7")){//起保时间精确到秒
							qibaoriqi_tv.setText(qibao_date2 + " " +mTools.currentDate("HH:mm:ss"));
						}else{
							qibaoriqi_tv.setText(qibao_date2);
						}
						qibao_date = selectedYear + format(selectedMonth + 1) + format(selectedDay);
						// Only day-based products, where bzqx_layout is hidden, need repricing.
						// Repricing also waits until an end date has been picked.
						if(bzqx_layout.getVisibility() != View.VISIBLE){
							if(!mTools.isNull(zhibao_date2)){
								// The matching plan is found by comparing names with baoxian_type.
								// getChanPinMoney writes the money field, which the label then
								// shows.
								how_date = mTools.getDateDays(zhibao_date2, qibao_date2);
								//当修改起保日期后,重新获取一次产品价格
								for (int j = 0; j < chanpins.size(); j++) {
									if(baoxian_type.equals(chanpins.get(j).getName()))
										getChanPinMoney(chanpins.get(j).getMoneylist());
								}
								jiage_tv.setText(money);
							}
						}
					}
				}
			};
			// calendar is captured once in onCreate, so the picker opens at that moment's date
			// rather than at the previously chosen date.
			dialog = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));//默认显示当前日期
			dialog.show();
			break;
		case R.id.zhibaoriqi:
			DatePickerDialog.OnDateSetListener dateListener2 = new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int selectedYear,
						int selectedMonth, int selectedDay) {
					String zhibao_old = zhibao_date2;//未通过时恢复
					zhibao_date2 = selectedYear + "-" + format(selectedMonth + 1) +  "-" + format(selectedDay);//提交服务器
					if(!mTools.isNull(qibao_date)){
						// Recomputes how_date and reprices whenever qibao_date is non-empty. The
						// end label is updated only after the product 1 limit check passes.
						how_date = mTools.getDateDays(zhibao_date2, qibao_date2);
						//当修改天数后,重新获取一次产品价格
						for (int j = 0; j < chanpins.size(); j++) {
							if(baoxian_type.equals(chanpins.get(j).getName()))
								getChanPinMoney(chanpins.get(j).getMoneylist());
						}
						//id为1时保障期限不能超过30天
						if(id.equals("1")){
							// Product 1 accepts at most 30 days. A 31-day range restores the
							// previous end date, recomputes how_date from it and returns before
							// the price or end label change.
							if(how_date > 30){
								mTools.toastUtil(mContext, "您输入的计划保障期限已超过30天");
								zhibao_date2 = zhibao_old;
								how_date = mTools.getDateDays(zhibao_date2, qibao_date2);
								return;
							}
						}
						jiage_tv.setText(money);
					}
					zhibaoriqi_tv.setText(zhibao_date2);
				}
			};
			dialog = new DatePickerDialog(this, dateListener2, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));//默认显示当前日期
			dialog.show();
			break;
    	case R.id.benren_tv:
    		is_ziji = true;
    		benren_tv.setBackgroundResource(R.drawable.baoxiank);
    		taren_tv.setBackgroundResource(R.drawable.baoxiank2);
    		taren_layout.setVisibility(View.GONE);
    		//仅需要选择职业的产品显示职业选择
    		if(id.equals("3") || id.equals("4") || id.equals("9")){
    			// For self insurance, the job row shows only for products 3, 4 and 9.
    			tarenjob_layout.setVisibility(View.VISIBLE);
    		}else{
    			tarenjob_layout.setVisibility(View.GONE);
    		}
    		break;
    	case R.id.taren_tv:
    		is_ziji = false;
    		benren_tv.setBackgroundResource(R.drawable.baoxiank2);
    		taren_tv.setBackgroundResource(R.drawable.baoxiank);
    		//显示被保人信息
    		tarenjob_layout.setVisibility(View.VISIBLE);
    		// Choosing another person shows both the insured fields and the job row, whatever the
    		// product.
    		taren_layout.setVisibility(View.VISIBLE);
    		tarenjob_layout.setVisibility(View.VISIBLE);
    		break;
    	case R.id.job_layout:
    		// JobActivity receives "shidai" for product 4 and "zmwy" otherwise. It also gets
    		// job_type, the index of the selected plan button.
    		Intent job_intent = new Intent(mContext,JobActivity.class);
    		if(id.equals("4")){
    			job_intent.putExtra("type", "shidai");
    		}else{
    			job_intent.putExtra("type", "zmwy");
    		}
    		job_intent.putExtra("job_type", job_type);
    		job_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(job_intent);
    		break;
		case R.id.right_now:
			if(!mTools.isNetworkConnected(mContext)){
				mTools.toastUtil(mContext, "未发现可用网络");
			}else{
				if(mTools.isLogin(mContext)){
					// mTools.isOpen gates purchase. When it is false, the dialog's confirm opens
					// WebActivity at mHttpRequest.open; any button dismisses the dialog.
					if(!mTools.isOpen){
						if(oDiaLog != null){
							oDiaLog = null;
						}
						oDiaLog = mTools.showDialog(mContext,"您还未开通点金棒，是否立即开通！");
						oDiaLog.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.btn_dialog_sure:
									Intent tpy_intent = new Intent(mContext, WebActivity.class);
									tpy_intent.putExtra("url", mHttpRequest.open);
									tpy_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(tpy_intent);
									break;
								}
								oDiaLog.dismiss();
							}
						});
					}else{
						if(mTools.isNull(qibaoriqi_tv.getText().toString())){
							mTools.toastUtil(mContext, "请选择起保日期");
							return;
						}
						if(mTools.isNull(email_et.getText().toString())){
							mTools.toastUtil(mContext, "请输入电子邮箱");
							return;
						}
						if(!mTools.isNameAdressFormat(email_et.getText().toString())){
							mTools.toastUtil(mContext, "请输入正确的电子邮箱");
							return;
						}
						
						//按天计算保障期限时，天数小于1或没有对应价格需要重新选择止保日期
						if((how_date < 1 || mTools.isNull(jiage_tv.getText().toString())) && bzqx_layout.getVisibility() == View.GONE){
							mTools.toastUtil(mContext, "请正确选择止保日期");
							return;
						}
						sendHeBao();
					}
				}
			}
			break;
		default:
			break;
		}
	}
	//请求所选产品金额
	public void getChanPin(){
		// Posts the product id and code to selectBxMoney.do. handler cancels and clears bdialog
		// after every response, whatever the outcome.
		if(bdialog == null){
    		bdialog = new BaseDialog(mContext,R.style.THeme_Dialog_NoFrame);
		}
    	HashMap<String, String> Parameters = new HashMap<String, String>();
    	Parameters.put("id", id);
    	Parameters.put("procode", code);
    	mHttpRequest.getJSONObject(Parameters,"selectBxMoney.do",handler,mHttpRequest.obveVio_Url);
	}
	/**
	 * Message.what == 1 carries jsonStr and action in its Bundle; any other value is treated as a
	 * timeout. Replies are dispatched by action name. A JSONException anywhere in parsing produces
	 * a generic error toast, and the dialog cleanup still runs afterwards.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1){
				try {
					JSONObject json = new JSONObject(msg.getData().getString("jsonStr"));
					if(json != null){
						String action = msg.getData().getString("action");
						// Available funds are balance minus frozen, formatted to two decimals. A
						// balance of 100 and frozen of 20.5 give "79.50" in kydjb_tv, and
						// giveMoney later compares the price against that label.
						if(action.equals("selectyinlianuserblanceandforce.do")){
							if(json.getString("retCode").equals("0000")){
								JSONObject json1 = new JSONObject(json.getString("data"));
								if(!json1.getString("balance").equals("null") && !json1.getString("frozen").equals("null")){
									DecimalFormat formatter = new DecimalFormat("0.00");
									mTools.totledianjibi = formatter.format(Double.parseDouble(json1.getString("balance")));//账户余额
									mTools.dongjie_dianjinbi = formatter.format(Double.parseDouble(json1.getString("frozen")));//冻结余额
									mTools.keyong_dianjinbi = formatter.format((Double.parseDouble(json1.getString("balance")) - Double.parseDouble(json1.getString("frozen"))));//可用余额
									kydjb_tv.setText(mTools.keyong_dianjinbi);
								}
							}
						}else if(action.equals("selectBxMoney.do")){
							// data is an array of plans. Each plan has proname, procode and
							// moneylist, a JSON array string of price tiers carrying money,
							// remark, remark2, worklevel, age, moneyadd and endday.
							if(json.getString("retCode").equals("0000")){
								JSONArray js = new JSONArray(json.getString("data"));
								//-----------------------------------------默认显示---------------------------------------
								age_type = 0;//默认选择第一个年龄段
								// Before any button is built, the screen shows the first plan and
								// its first tier: price, product code, explanation and period.
								jiage_tv.setText(new JSONArray(js.getJSONObject(0).getString("moneylist")).getJSONObject(0).getString("money"));//默认显示第一个产品的价格
								productCode = js.getJSONObject(0).getString("procode");//默认产品编号
								bzqxsm_tv.setText(new JSONArray(js.getJSONObject(0).getString("moneylist")).getJSONObject(0).getString("remark2"));//默认显示说明
								// An empty remark marks a day-based product, which shows the
								// end-date picker. A non-empty remark marks a fixed period, which
								// is shown as text. getChanPinMoney, the buy check and sendHeBao
								// all branch on the visibility set here.
								if(mTools.isNull(new JSONArray(js.getJSONObject(0).getString("moneylist")).getJSONObject(0).getString("remark"))){
									bzqx_layout.setVisibility(View.GONE);
									zbrq_layout.setVisibility(View.VISIBLE);
								}else{
									bzqx_layout.setVisibility(View.VISIBLE);
									zbrq_layout.setVisibility(View.GONE);
									bzqx_tv.setText(new JSONArray(js.getJSONObject(0).getString("moneylist")).getJSONObject(0).getString("remark"));//默认显示保障期限
								}
								baoxian_type = js.getJSONObject(0).getString("proname");//默认显示保险产品名称
								
								//没有保障计划名称时隐藏保障计划选择
								if(mTools.isNull(baoxian_type)){
									layout_bzjh.setVisibility(View.GONE);
									name_tv.setText(name);
								}else{
									layout_bzjh.setVisibility(View.VISIBLE);
									name_tv.setText(name + "-" + baoxian_type);
								}
								
								//-----------------------------------获取可以选择的产品信息---------------------------
								for (int i = 0; i < js.length(); i++) {
									// Each plan becomes a To_TpyObject in chanpins and a button in
									// bzjh_list. The button's view id is the shared index i into
									// both lists.
									JSONObject jso = js.getJSONObject(i);
									To_TpyObject tto = new To_TpyObject();
									tto.setName(jso.getString("proname"));
									tto.setMoneylist(jso.getString("moneylist"));
									tto.setChanpin_id(jso.getString("procode"));
									chanpins.add(tto);
									
									TextView tv = new TextView(mContext);
									// The button label is the first tier's worklevel when present.
									// Otherwise it is the plan name, with a few known names
									// shortened and a leading 境内 removed.
									if(mTools.isNull(new JSONArray(jso.getString("moneylist")).getJSONObject(0).getString("worklevel"))){
										String proname = jso.getString("proname");
										if(!mTools.isNull(proname)){
											if(proname.equals("手机支付险")){
												proname = "手机支付";
											}else if(proname.equals("电脑网上支付险")){
												proname = "电脑支付";
											}else if(proname.equals("银行卡支付险")){
												proname = "银行卡支付";
											}else if(proname.equals("计划A（单次航空）")){
												proname = "单次航空";
											}else if(proname.equals("计划A（全年）")){
												proname = "全年航空";
											}else if(proname.startsWith("境内")){
												proname = proname.replace("境内", "");
											}
										}
										tv.setText(proname);
									}else{
										tv.setText(new JSONArray(jso.getString("moneylist")).getJSONObject(0).getString("worklevel"));
									}
									tv.setPadding(10, 10, 10, 10);
									tv.setGravity(Gravity.CENTER);
									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									lp.setMargins(0, 0, 10, 0);
									tv.setLayoutParams(lp);
									tv.setId(i);
									if(i == 0){
										tv.setBackgroundResource(R.drawable.baoxiank);
									}else{
										tv.setBackgroundResource(R.drawable.baoxiank2);
									}
									bzjh_list.add(tv);
									bzjh_layout.addView(tv);
									// The click handler walks every plan and calls getChanPinMoney
									// for each one. The price label is set in the iteration
									// matching the clicked id, right after that plan's price was
									// computed. The same pass selects the plan's code, name and
									// job_type and highlights only that button.
									tv.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											for (int j = 0; j < bzjh_list.size(); j++) {
												// moneyadd is re-read from the clicked plan at the
												// current age band. This only happens when day
												// surcharges exist.
												if(is_moneyadd){
													try {
														 moneyadd = Double.valueOf((new JSONArray(chanpins.get(v.getId()).getMoneylist())).getJSONObject(age_type).getString("moneyadd"));
													} catch (NumberFormatException e1) {
														e1.printStackTrace();
													} catch (JSONException e1) {
														e1.printStackTrace();
													}
												}
												getChanPinMoney(chanpins.get(j).getMoneylist());
												if(j == v.getId()){
													try {
														if(id.equals("7")){
															bzqx_tv.setText(new JSONArray(chanpins.get(j).getMoneylist()).getJSONObject(0).getString("remark"));//选中项的保障期限
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}
    												productCode = chanpins.get(j).getChanpin_id();
    												baoxian_type = chanpins.get(j).getName();
    												// job_type is the plan index passed to JobActivity.
    												job_type = j + "";
    												jiage_tv.setText(money);
    												bzjh_list.get(j).setBackgroundResource(R.drawable.baoxiank);
												}else{
													bzjh_list.get(j).setBackgroundResource(R.drawable.baoxiank2);
												}
											}
											name_tv.setText(name + "-" + baoxian_type);
										}
									});
									
									//年龄选项只按第一个产品生成
									if(i == 0){
										//----------------------------------获取年龄信息-----------------------
										JSONArray jjs = new JSONArray(jso.getString("moneylist"));
										// Age buttons come from the first plan's tiers only. The
										// loop stops at the first tier whose age is empty or equal
										// to the previous tier's age, and that hides the whole age
										// row. For ages X, Y, Y, buttons X and Y are added, then
										// the third tier hides the row.
										String age = "";
										for (int n = 0; n < jjs.length(); n++) {
											// moneyadd is taken from the tier at age_type, which
											// is 0 at this point, not from tier n.
											if(!mTools.isNull(jjs.getJSONObject(n).getString("moneyadd"))){
												is_moneyadd = true;
												moneyadd = Double.valueOf(jjs.getJSONObject(age_type).getString("moneyadd"));
											}
											if(mTools.isNull(jjs.getJSONObject(n).getString("age")) || age.equals(jjs.getJSONObject(n).getString("age"))){
												layout_age.setVisibility(View.GONE);
												break;
											}
											age = jjs.getJSONObject(n).getString("age");//获取年龄
											
											TextView age_tv = new TextView(mContext);
											age_tv.setText(age + "周岁");
											age_tv.setPadding(10, 10, 10, 10);
											age_tv.setGravity(Gravity.CENTER);
											LinearLayout.LayoutParams age_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
											age_lp.setMargins(0, 0, 10, 0);
											age_tv.setLayoutParams(age_lp);
											age_tv.setId(n);
											if(n == 0){
												age_tv.setBackgroundResource(R.drawable.baoxiank);
											}else{
												age_tv.setBackgroundResource(R.drawable.baoxiank2);
											}
											age_list.add(age_tv);
											age_layout.addView(age_tv);
											age_tv.setOnClickListener(new OnClickListener() {
												public void onClick(View v) {
													// Age buttons change nothing unless is_moneyadd is
													// set. When it is, the button's id n becomes
													// age_type, which selects the tier used for both
													// price and moneyadd.
													if(is_moneyadd){//仅在按天加价时切换年龄段
														for (int j = 0; j < age_list.size(); j++) {
															if(j == v.getId()){
																if(id.equals("2")){
																	if(j == 0){
																		agea1 = 1;
																		agea2 = 17;
																	}else{
																		agea1 = 18;
																		agea2 = 80;
																	}
																}
																age_type = j;
																for (int k = 0; k < chanpins.size(); k++) {
																	if(baoxian_type.equals(chanpins.get(k).getName())){
																		try {
																			JSONArray jas = new JSONArray(chanpins.get(k).getMoneylist());
																			moneyadd = Double.valueOf(jas.getJSONObject(age_type).getString("moneyadd"));
																			getChanPinMoney(chanpins.get(k).getMoneylist());
																		} catch (JSONException e) {
																			e.printStackTrace();
																		}
																	}
																}
																jiage_tv.setText(money);
																age_list.get(j).setBackgroundResource(R.drawable.baoxiank);
															}else{
																age_list.get(j).setBackgroundResource(R.drawable.baoxiank2);
															}
														}
													}
												}
											});
										}
									}
								}
							}
						}else if(action.equals("insurance.do")){
							// After a successful insurance.do, the entered email, region, address
							// and job are saved for prefilling. ProposalNo and orderid are kept
							// for giveMoney, and a password dialog opens.
							if(json.getString("retCode").equals("0000")){
								mTools.writeData("email", email_et.getText().toString());
								mTools.writeData("sheng", sheng_sp.getSelectedItem().toString());
								mTools.writeData("shi", shi_sp.getSelectedItem().toString());
								mTools.writeData("qu", qu_sp.getSelectedItem().toString());
								mTools.writeData("address", ssq_tv.getText().toString());
								if(id.equals("3") || id.equals("4")  || id.equals("9")){//这些产品需要选择职业
									mTools.writeData("jobname", JobObject.jobName);//存储职业名称
									mTools.writeData("jobcode", JobObject.jobCode);//存储职业对应code
								}
								JSONObject json1 = new JSONObject(json.getString("data"));
								proposalno= json1.getString("ProposalNo");//投保单号
								orderid = json1.getString("orderid");//订单编号
								if(oDiaLog != null){
									oDiaLog = null;
								}
								oDiaLog = mTools.showDialog(mContext,"请输入点金棒资金密码");
								oDiaLog.setEtZhanShi(View.VISIBLE);
								oDiaLog.setEtpass();
								oDiaLog.setmTv_et("输入资金密码：");
								oDiaLog.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										switch (v.getId()) {
										case R.id.btn_dialog_sure:
											// An empty password leaves the dialog open. Otherwise
											// the dialog is dismissed and the password goes to
											// giveMoney.
											if(mTools.isNull(oDiaLog.getEditText())){
												mTools.toastUtil(mContext, "请输入资金密码");
											}else{
												oDiaLog.dismiss();
												giveMoney(oDiaLog.getEditText());
											}
											break;
										case R.id.btn_dialog_cancle:
											oDiaLog.dismiss();
											break;
										default:
											break;
										}
									}
								});
							}else{
								mTools.toastUtil(mContext, json.getString("retMsg"));
							}
						}else if(action.equals("payBx.do")){
							// The server message is shown on both success and failure. Only
							// success opens the order history screen.
							mTools.toastUtil(mContext, json.getString("retMsg"));
							if(json.getString("retCode").equals("0000")){
								Intent funds_intent = new Intent(mContext,DingDanHistoryActivity.class);
								funds_intent.putExtra("type", "history");
								funds_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(funds_intent);
							}
						}
					}
				} catch (JSONException e) {
					mTools.toastUtil(mContext,"系统异常，请稍后再试!");
				}
			}else{
				mTools.toastUtil(mContext,"请求超时!");
			}
			if(bdialog != null){
				bdialog.cancel();
				bdialog = null;
			}
			super.handleMessage(msg);
		};
	};
	//投保请求参数
	HashMap<String, String> Parameters1 = new HashMap<String, String>();
	//组装投保参数并提交投保
	public void sendHeBao(){
		Parameters1.put("userid", mTools.getUserInfo("user_id"));//用户id
		Parameters1.put("cardid", mTools.yinliancard_id);//卡id
		Parameters1.put("productCode", productCode);//产品编号
		
		// The price label is converted to fen by multiplying by 100 and formatting with no
		// decimals, so "12.50" becomes "1250".
		Parameters1.put("totalPrice",new DecimalFormat("0").format(Double.valueOf(jiage_tv.getText().toString()) * 100));//总价（分）
		//按年保障时止保日期为起保日期后一年
		if(bzqx_layout.getVisibility() == View.VISIBLE && !baoxian_type.equals("计划A（单次航空）")){
			// For year-based plans other than the single-flight plan, the end date is the start
			// date with its four-digit year incremented by one and the rest kept.
			int year = (Integer.valueOf(qibao_date2.substring(0,4)) + 1);
			zhibao_date2 = year + qibao_date2.substring(4, qibao_date2.length());
		}

		// Product 7 sends the displayed start text with its time. Its single-flight plan gets an
		// end date of mTools.secenerDate(qibao_date, 1). Other products append midnight to both
		// dates.
		if(id.equals("7")){
			Parameters1.put("insuranceBeginDate", qibaoriqi_tv.getText().toString());
			if(baoxian_type.equals("计划A（单次航空）")){
				zhibao_date2 = mTools.secenerDate(qibao_date, 1);
			}
			Parameters1.put("insuranceEndDate", zhibao_date2);
		}else{
			Parameters1.put("insuranceBeginDate", qibao_date2 + " 00:00:00");// 保险起期
			Parameters1.put("insuranceEndDate",zhibao_date2 + " 00:00:00");// 保险止期
		}
		
		if(mTools.isNull(zhibao_date2)){
			mTools.toastUtil(mContext, "请输入止保日期");
		}else{
			Parameters1.put("insuranceNum", "1"); // 保险份数	
			Parameters1.put("holderName", mTools.getUserInfo("user_name"));// 投保人名字
			// Sex comes from the second-to-last character of the ID number: odd gives "1", even
			// gives "2". An ID whose last two characters are 4 and 2 yields digit 4, so "2".
			String sex = "";//根据身份证获得性别，奇数1，男，偶数2,女
			String sfz = mTools.getUserInfo("user_card_id");
			if(!mTools.isNull(mTools.getUserInfo("user_card_id"))){
				sfz = mTools.getUserInfo("user_card_id");
				int ji = Integer.valueOf(sfz.subSequence(sfz.length() - 2, sfz.length() - 1).toString());
				if(ji % 2 == 1){
					sex = "1";
				}else{
					sex = "2";
				}
			}else{
				mTools.toastUtil(mContext, "未获取到您的身份证号，请重新登录");
				return;
			}
			Parameters1.put("holderSex", sex);// 投保人性别
			Parameters1.put("provinceId", shengCode);// 投保人省份code
			Parameters1.put("cityId", shiCode);// 投保人市级code
			Parameters1.put("areaId",quCode);// 投保人区县级code
			Parameters1.put("holderEmail", email_et.getText().toString());// 投保人邮箱
			Parameters1.put("holderCardNo", mTools.getUserInfo("user_card_id"));// 投保人身份证号
			Parameters1.put("holderMobile", mTools.getUserInfo("user_phone"));// 投保人电话
			if(mTools.isNull(ssq_tv.getText().toString())){
				mTools.toastUtil(mContext, "请输入详细地址");
			}else{
				Parameters1.put("holderAddress",ssq_tv.getText().toString());// 投保人详细地址
				if(is_ziji){
					Parameters1.put("insuredName", mTools.getUserInfo("user_name"));// 被保人名字
					Parameters1.put("insuredSex",sex);// 被保人性别
					Parameters1.put("insuredCardNo",  mTools.getUserInfo("user_card_id"));// 被保人身份证号
					Parameters1.put("insuredMobile",mTools.getUserInfo("user_phone"));// 被保人电话号码
					Parameters1.put("insuredRelation","0");// 被保人关系：本人
					// Characters 7 to 14 of the ID number are read as year, month and day and
					// joined with dashes to form the birthday.
					Parameters1.put("insuredBirthday", sfz.substring(6, 10) + "-" + sfz.substring(10, 12) + "-" + sfz.substring(12, 14));// 被保人生日
					//判断下年龄
					if(id.equals("2")){
						// The age is a plain year difference, ignoring month and day. With agea2 =
						// 17, a birth year 18 years before the current year is rejected.
						if(Integer.valueOf(mTools.currentDate("yyyy")) - Integer.valueOf(sfz.substring(6, 10)) > agea2){
							mTools.toastUtil(mContext, "被保人年龄已超过" + agea2 + "周岁");
							return;
						}
						if(Integer.valueOf(mTools.currentDate("yyyy")) - Integer.valueOf(sfz.substring(6, 10)) < agea1){
							mTools.toastUtil(mContext, "被保人年龄还未到" + agea1 + "周岁");
							return;
						}
					}
				}else{
					if(mTools.isNull(tr_name_et.getText().toString())){
						mTools.toastUtil(mContext, "请输入被保人姓名");
						return;
					}
					if(mTools.isNull(tr_sfz_et.getText().toString())){
						mTools.toastUtil(mContext, "请输入被保人身份证号");
						return;
					}
					// At least 18 characters are required because the birthday substrings read up
					// to index 14 and the sex digit sits second from the end.
					if(tr_sfz_et.getText().toString().length() < 18){
						mTools.toastUtil(mContext, "请输入正确的被保人身份证号");
						return;
					}
					if(mTools.isNull(tr_phone_et.getText().toString())){
						mTools.toastUtil(mContext, "请输入被保人手机号");
						return;
					}
					Parameters1.put("insuredName", tr_name_et.getText().toString());// 被保人名字
					String tr_sex = "";//根据身份证获得性别，奇数1，男，偶数2,女
					if(!mTools.isNull(tr_sfz_et.getText().toString())){
						String tr_sfz = tr_sfz_et.getText().toString();
						int ji = Integer.valueOf(tr_sfz.subSequence(tr_sfz.length() - 2, tr_sfz.length() - 1).toString());
						if(ji % 2 == 1){
							tr_sex = "1";
						}else{
							tr_sex = "2";
						}
					}
					Parameters1.put("insuredSex",tr_sex);// 被保人性别
					Parameters1.put("insuredCardNo",tr_sfz_et.getText().toString());// 被保人身份证号
					Parameters1.put("insuredMobile",tr_phone_et.getText().toString());// 被保人电话号码
					Parameters1.put("insuredRelation",guanxiCode);// 被保人关系
					Parameters1.put("insuredBirthday", tr_sfz_et.getText().toString().substring(6, 10) + "-" + tr_sfz_et.getText().toString().substring(10, 12) + "-" + tr_sfz_et.getText().toString().substring(12, 14));// 被保人生日
					//判断下年龄
					if(id.equals("2")){
						if(Integer.valueOf(mTools.currentDate("yyyy")) - Integer.valueOf(tr_sfz_et.getText().toString().substring(6, 10)) > agea2){
							mTools.toastUtil(mContext, "您已超过" + agea2 + "周岁");
							return;
						}
						if(Integer.valueOf(mTools.currentDate("yyyy")) - Integer.valueOf(tr_sfz_et.getText().toString().substring(6, 10)) < agea1){
							mTools.toastUtil(mContext, "您还未到" + agea1 + "周岁");
							return;
						}
					}
				}
				
				// The job code is sent for every product. For products without job selection, it
				// is whatever JobObject currently holds.
				Parameters1.put("insuredJobCode", JobObject.jobCode);
				
				// Year-based plans send period 1 with type Y. Day-based plans send how_date with
				// type D, so seven days become "7" and "D".
				if(bzqx_layout.getVisibility() == View.VISIBLE){// 保险期间
					Parameters1.put("insurancePeriod", "1");//按年
					Parameters1.put("insurancePeriodType", "Y");
				}else{
					Parameters1.put("insurancePeriod", how_date +"");// 保险天数
					Parameters1.put("insurancePeriodType", "D");
				}
				
				Parameters1.put("insuredEmail",  email_et.getText().toString());// 被保人邮箱
				Parameters1.put("productname",  name_tv.getText().toString());// 产品名称
				
				Parameters1.put("holderBirthday", sfz.substring(6, 10) + "-" + sfz.substring(10, 12) + "-" + sfz.substring(12, 14));// 投保人生日
				// Product 4 opens a health declaration screen with request code 10. The
				// insurance.do request is sent from onActivityResult instead of here.
				if(id.equals("4")){
					Intent intent = new Intent(mContext,JianKangActivity.class);
					intent.putExtra("type", "shidai");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent,10);
				}else{
					if(bdialog == null){
						bdialog = new BaseDialog(mContext,R.style.THeme_Dialog_NoFrame);
					}
					mHttpRequest.getJSONObject(Parameters1, "insurance.do", handler,mHttpRequest.obveVio_Url);
				}
			}
		}
	}
	//健康告知确认后回调，继续提交投保
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 11 with a value extra of "true" submits the previously built
		// Parameters1.
		if(resultCode == 11){
			if(data.getStringExtra("value").equals("true")){
				if(bdialog == null){
					bdialog = new BaseDialog(mContext,R.style.THeme_Dialog_NoFrame);
				}
				mHttpRequest.getJSONObject(Parameters1, "insurance.do", handler,mHttpRequest.obveVio_Url);
			}
		}
	}
	//购买
	public void giveMoney(String password) {
		// Payment runs only when saved user info, a network connection and a saved card id all
		// exist; otherwise it does nothing.
		if(mTools.readData("userInfo") != null){
			if(mTools.isNetworkConnected(this)){
				if(!mTools.isNull(mTools.readData("yinliancard_id"))){
					// The price label and the available-balance label are both parsed as doubles.
					// A price above the balance opens a dialog offering the recharge page instead
					// of paying.
					if(Double.valueOf(jiage_tv.getText().toString()) <= Double.valueOf(kydjb_tv.getText().toString())){//判断可用点金币是否足够支付保险价格
						if(bdialog == null){
							bdialog = new BaseDialog(mContext,R.style.THeme_Dialog_NoFrame);
						}
						HashMap<String, String> Parameters = new HashMap<String, String>();
						Parameters.put("productcode", productCode);//产品编号
						Parameters.put("orderid",orderid);
						Parameters.put("proposalno",proposalno);
						Parameters.put("policyprice",new DecimalFormat("0").format(Double.valueOf(jiage_tv.getText().toString()) * 100));// 总金额（分）
						Parameters.put("cardid", mTools.readData("yinliancard_id"));//卡id
						// The fund password is sent Base64 encoded through getBASE64, and the
						// price is converted to fen the same way as totalPrice.
						Parameters.put("cardpwd",getBASE64(password));// 资金密码
						mHttpRequest.getJSONObject(Parameters, "payBx.do", handler, mHttpRequest.obveVio_Url);
					}else{
						if(oDiaLog != null){
							oDiaLog = null;
						}
						oDiaLog = mTools.showDialog(mContext,"可用点金币不足，是否前往充值！");
						oDiaLog.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.btn_dialog_sure:
									Intent chongzhi_intent = new Intent(mContext, WebActivity.class);
									chongzhi_intent.putExtra("url", mHttpRequest.chongzhi);
									chongzhi_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(chongzhi_intent);
									break;
								}
								oDiaLog.dismiss();
							}
						});
					}
				}
			}
		}
	}
	//获取点金币余额
	public void getDianjinbi() {
		// Same three preconditions as giveMoney. The reply is handled under
		// selectyinlianuserblanceandforce.do, where it updates kydjb_tv.
		if(mTools.readData("userInfo") != null){
			if(mTools.isNetworkConnected(this)){
				if(!mTools.isNull(mTools.readData("yinliancard_id"))){
					HashMap<String, String> Parameters = new HashMap<String, String>();
					Parameters.put("cardid", mTools.readData("yinliancard_id"));
					mHttpRequest.getJSONObject(Parameters, "selectyinlianuserblanceandforce.do", handler, mHttpRequest.obveVio_Url);
				}
			}
		}
	}
	
	private String productCode = "";//产品编码
	private String tbxz_url = "",cjwt_url = "",bxtk_url = "",job_type = "0";
	private String proposalno = "";//投保单号
	private String orderid = "";//订单编号
	/**
	 * money holds the last result of getChanPinMoney. An empty value means no tier covered
	 * how_date.
	 */
	private String id = "", name = "", money = "", renqun = "", baoxian_type = "", code = "";
	private String shengCode = "", shiCode = "", quCode = "", guanxiCode = "";	
	/**
	 * qibao_date is the compact digit form and qibao_date2 the dashed form. The start picker sets
	 * both from the same selection.
	 */
	private String qibao_date = "",qibao_date2 = "";// 起保日期
	private String zhibao_date2 = "";// 止保日期
	
	/**
	 * bzjh_list and chanpins share indexes, and each button's view id equals its index. age_list
	 * is indexed by the age button ids in the same way.
	 */
	private List<TextView> bzjh_list = new ArrayList<TextView>();
	private List<TextView> age_list = new ArrayList<TextView>();
	/**
	 * These lists are the same objects the city and district adapters wrap, so they are mutated in
	 * place rather than replaced.
	 */
	private List<String> shi_names = new ArrayList<String>();
	private List<String> shi_codes = new ArrayList<String>();
	private List<String> qu_names = new ArrayList<String>();
	private List<String> qu_codes = new ArrayList<String>();
	private List<To_TpyObject> chanpins = new ArrayList<To_TpyObject>();
	
	//被保人关系
	private String guanxi[] = {"父母","子女","兄弟姐妹","其他","配偶","监护人","祖父母或外祖父母","祖孙或外祖孙","雇佣关系","雇主","劳动关系",
			"亲属","继承人","父子","母子","父女","母女","父亲","母亲"};
    //格式化日期 值小于10的日期格式化为两位数字
    public String format(int x) {
        // Pads one-digit values with a leading zero: 3 gives "03" and 12 stays "12".
        String s;
        if (x < 10) {
            s = "0" + x;
        } else {
            s = "" + x;
        }
        return s;
    }
    //使用BASE64对传递的参数进行编码
    public String getBASE64(String s) {
        // Encodes the string's UTF-8 bytes as a Base64 string. If getBytes failed, null would be
        // returned.
        byte[] bytes = null;
        String encoded = null;
        try {
            bytes = s.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (bytes != null) {
            encoded = Base64.encodeBase64String(bytes);
        }
        return encoded;
    }
	//根据moneylist和保障天数计算当前产品价格
	public void getChanPinMoney(String moneylist) {
		// Year-based products take the first tier's money. Day-based products with surcharges use
		// tier 0's endday and the price at age_type: with endday 7, money 20, moneyadd 3 and
		// how_date 10, the result is 20 + 3 × 3, stored as "29.0". Without surcharges, the first
		// tier whose endday is at least how_date wins, so tiers ending at 7, 15 and 30 with
		// how_date 10 pick the second.
		try {
			JSONArray jsona = new JSONArray(moneylist);
			for (int j = 0; j < jsona.length(); j++) {
				//按年保障时直接取价格
				if(bzqx_layout.getVisibility() == View.VISIBLE){
					money = jsona.getJSONObject(j).getString("money");
					return;
				}
				int end = Integer.valueOf(jsona.getJSONObject(j).getString("endday"));
				//超出天数按天加价
				if(is_moneyadd){
					if(how_date <= end){
						money = jsona.getJSONObject(age_type).getString("money");
						return;
					}else{
						int junsu_dates = how_date - end;
						money = jsona.getJSONObject(age_type).getString("money");
						money = (Double.valueOf(money) + junsu_dates * moneyadd) + "";
						return;
					}
				}
				if(how_date <= end){
					money = jsona.getJSONObject(j).getString("money");
					return;
				}
			}
			// Reached only when no tier's endday covers how_date. A JSONException skips this line
			// and leaves money unchanged.
			money = "";//天数超出所有档位，没有价格
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
