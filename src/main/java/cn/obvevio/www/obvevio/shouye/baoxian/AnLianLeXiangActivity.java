/*
 * Runs the detail and purchase screen for one insurance product. On creation it loads the
 * product's price table and the user's available balance, then lets the user choose an age band,
 * job level, start date, region, job and insured person. Purchase is a chain of steps. sendHeBao
 * fills the shared Parameters1 map and opens JianKangActivity for a result. A result of 1 with
 * value "true" posts insurance.do with that map. Its reply supplies the proposal and order numbers
 * and opens a password dialog, after which giveMoney checks the balance and posts payBx.do. Every
 * server reply arrives on one Handler that dispatches by action name, and the steps communicate
 * only through the activity's fields.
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
import android.view.View;
import android.widget.AdapterView;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安联保险
 */

public class AnLianLeXiangActivity extends Activity implements
        View.OnClickListener {
    private Context mContext;
    /**
     * Holds the start-date picker; it is replaced with a new DatePickerDialog on each tap of the
     * start-date row.
     */
    private Dialog dialog = null;
    private Custom_Title_RelativeLayout title_layout;
    private MarqueeText name_tv, renqun_tv;
    private TextView zhiye1_tv, zhiye2_tv, age1_tv, age2_tv, age3_tv,
            benren_tv, taren_tv;
    /**
     * True when the insured person is the account holder. In that case the holder's stored profile
     * fills the insured fields and the extra insured-person form stays hidden; false shows that
     * form and requires its name, ID and phone.
     */
    private boolean is_ziji = true;
    private TextView qibaoriqi_tv, jiage_tv, job_tv, kydjb_tv;
    private LinearLayout taren_layout;
    /**
     * Made before a request when none exists, and cancelled and set to null by the handler after
     * any reply. At most one instance is held, and the next request creates a fresh one.
     */
    private BaseDialog bdialog;
    private EditText ssq_tv, tr_name_et, tr_sfz_et, tr_phone_et, email_et;
    /**
     * proposalno and orderid are filled from the insurance.do reply and sent with payBx.do.
     * productCode is the code of the currently chosen product row. qibao_date2 is the start-date
     * text and zhibao_date2 the end date derived from it in sendHeBao. The sheng/shi/qu/guanxi
     * codes track the spinner choices. The three *_url values are only passed on to
     * BaoXianMoreActivity.
     */
    private String proposalno = "", orderid = "", id = "", name = "",
            code = "", qibao_date2 = "", productCode = "", renqun = "",
            zhibao_date2 = "", tbxz_url = "", cjwt_url = "",

    shengCode = "", shiCode = "", quCode = "", guanxiCode = "",
            bxtk_url = "";
    private Calendar calendar;
    /**
     * One-shot flags for restoring the province, city and district saved after an earlier
     * successful quote; each is cleared on the first selection event of its spinner, so later user
     * choices are not overridden.
     */
    private boolean mrsheng = true, mrshi = true, mrqu = true;
    private Spinner sheng_sp, shi_sp, qu_sp, guanxi_sp;
    /**
     * One entry per product row from selectBxMoney.do, indexed by age_type; each entry's moneylist
     * is a JSON array text indexed by baoxian_type.
     */
    private List<To_TpyObject> chanpins = new ArrayList<To_TpyObject>();
    /**
     * shi_names/shi_codes and qu_names/qu_codes are parallel lists: the same index gives a name
     * and its code. The city and district spinners' adapters wrap the name lists directly, so the
     * lists are cleared and refilled in place, never replaced.
     */
    private List<String> shi_names = new ArrayList<String>();
    private List<String> shi_codes = new ArrayList<String>();
    private List<String> qu_names = new ArrayList<String>();
    private List<String> qu_codes = new ArrayList<String>();
    /**
     * The position chosen in this list is sent as insuredRelation, so the order of entries is the
     * code table. Index 0 is the value used when the insured is the holder.
     */
    private String[] guanxi = {"本人", "父母", "子女", "兄弟姐妹", "其他", "配偶", "监护人",
            "祖父母或外祖父母", "祖孙或外祖孙", "雇佣关系", "雇主", "劳动关系", "亲属", "继承人", "父子",
            "母子", "父女", "母女", "父亲", "母亲"};
    /**
     * baoxian_type is 0 or 1 and picks the price column inside a product's moneylist. age_type is
     * 0, 1 or 2 and picks the product row in chanpins. Both start at 0, which matches the price
     * the handler shows first.
     */
    private int baoxian_type = 0, age_type = 0;// 0,1分别代表职业等级，年龄
    /**
     * adapter2 and adapter3 must be notified after shi_names or qu_names change, because they read
     * those lists live.
     */
    private ArrayAdapter<String> adapter1;
    private ArrayAdapter<String> adapter2;
    private ArrayAdapter<String> adapter3;
    private ArrayAdapter<String> adapter4;
    /**
     * Only one message dialog is tracked at a time. The click listeners read this field when
     * clicked, so they act on whichever dialog was assigned last.
     */
    private MessageDialog oDiaLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the product id, code, name, audience text and three URLs from the launching
        // Intent, turning missing extras into empty strings. The views are bound before the two
        // requests start, because their replies are written straight into those views by the
        // handler.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anlianlexiang);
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
        // 获取可用点金币和产品价格
        getDianjinbi();
        getChanPin();
    }

    /**
     * Binds views, fills the four spinners and wires the cascade. Choosing a province reloads the
     * cities and the first city's districts. Choosing a city reloads its districts. Choosing a
     * district or relation only records its code. Click handlers are attached last through
     * setListener.
     */
    public void initUI() {
        title_layout = (Custom_Title_RelativeLayout) findViewById(R.id.anbxcpxq_title);
        title_layout.setTitle_tv("产品详情");
        name_tv = (MarqueeText) findViewById(R.id.anchanpin_name_tv);
        name_tv.setText(name);
        renqun_tv = (MarqueeText) findViewById(R.id.anrenqun_tv);
        renqun_tv.setText(renqun);

        email_et = (EditText) findViewById(R.id.antxdz_et);

        tr_name_et = (EditText) findViewById(R.id.antr_name);
        tr_sfz_et = (EditText) findViewById(R.id.antr_sfz);
        tr_phone_et = (EditText) findViewById(R.id.antr_phone);

        zhiye1_tv = (TextView) findViewById(R.id.an_zhiye1);
        zhiye2_tv = (TextView) findViewById(R.id.an_zhiye2);
        age1_tv = (TextView) findViewById(R.id.age1);
        age2_tv = (TextView) findViewById(R.id.age2);
        age3_tv = (TextView) findViewById(R.id.age3);

        benren_tv = (TextView) findViewById(R.id.anbenren_tv);
        taren_tv = (TextView) findViewById(R.id.antaren_tv);

        kydjb_tv = (TextView) findViewById(R.id.anbaoxian_kydjb);
        qibaoriqi_tv = (TextView) findViewById(R.id.anqibaoriqi_tv);
        jiage_tv = (TextView) findViewById(R.id.anbaoxian_jiage);
        job_tv = (TextView) findViewById(R.id.anjob_tv);
        taren_layout = (LinearLayout) findViewById(R.id.antaren_layout);

        ssq_tv = (EditText) findViewById(R.id.anssq_tv);

        shi_sp = (Spinner) findViewById(R.id.anshi_sp);
        qu_sp = (Spinner) findViewById(R.id.anqu_sp);
        sheng_sp = (Spinner) findViewById(R.id.ansheng_sp);
        guanxi_sp = (Spinner) findViewById(R.id.anguanxi_sp);
        // GeGu.sheng_lists and GeGu.sheng_code are read by the same position, so they must list
        // provinces in the same order.
        adapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, GeGu.sheng_lists);
        adapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, shi_names);
        adapter3 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, qu_names);
        adapter4 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, guanxi);

        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sheng_sp.setAdapter(adapter1);
        shi_sp.setAdapter(adapter2);
        qu_sp.setAdapter(adapter3);
        guanxi_sp.setAdapter(adapter4);
        // 设置点击省份时候的省会城市
        sheng_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // On the first event, a province saved by an earlier quote is selected again. The
                // rest of this call still uses this event's position, not the restored one.
                if (!mTools.isNull(mTools.readData("sheng")) && mrsheng) {
                    mrsheng = false;
                    mTools.setSpinnerItemSelectedByValue(sheng_sp,
                            mTools.readData("sheng"));
                }

                // 获取点击地区的code
                String sheng_code = "";
                // Both variables get the same province code. sheng_code is the local key for the
                // city table and shengCode is what sendHeBao sends as provinceId.
                sheng_code = GeGu.sheng_code[position];
                shengCode = GeGu.sheng_code[position];
                // 获取点击地区的市
                JSONObject jsb = null;
                String first_shiCode = "";
                try {
                    // GeGu.find_shiBy_sheng_code is a JSON object keyed by province code whose
                    // values are array texts of {shi_name, shi_code}. A missing key throws
                    // JSONException, which leaves first_shiCode empty and the old city lists
                    // cleared or untouched.
                    jsb = new JSONObject(GeGu.find_shiBy_sheng_code);
                    JSONArray ja = new JSONArray(jsb.getString(sheng_code));
                    shi_names.clear();
                    shi_codes.clear();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        shi_names.add(jo.getString("shi_name"));
                        shi_codes.add(jo.getString("shi_code"));
                    }
                    // The first city of the new province becomes the default choice, and shiCode
                    // is set to it before any city event fires.
                    mTools.setSpinnerItemSelectedByValue(shi_sp,
                            shi_names.get(0));
                    adapter2.notifyDataSetChanged();
                    // 根据市的code的去请求区域
                    first_shiCode = shi_codes.get(0);
                    shiCode = shi_codes.get(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // District lists are cleared before lookup, so a failed lookup leaves the district
                // spinner empty; quCode then keeps its previous value. The lookup tries
                // find_quByshi_code, then find_quByshi_code2, then find_quByshi_code3. It moves to
                // the next table only when the previous one throws, for example when org.json's
                // getString finds no such city key.
                qu_names.clear();
                qu_codes.clear();
                try {
                    // If the city key exists but its value counts as empty under mTools.isNull,
                    // nothing is added and the later tables are not tried.
                    if (mTools.isNull(new JSONObject(
                            GeGu.find_quByshi_code).getString(first_shiCode))) {

                    } else {
                        JSONArray jsa = new JSONArray(new JSONObject(
                                GeGu.find_quByshi_code)
                                .getString(first_shiCode));

                        for (int i = 0; i < jsa.length(); i++) {
                            JSONObject jo = jsa.getJSONObject(i);
                            qu_names.add(jo.getString("qu_name"));
                            qu_codes.add(jo.getString("qu_code"));
                        }
                        quCode = qu_codes.get(0);
                    }
                } catch (Exception e1) {
                    // Second table, reached only when the first one threw for this city code.
                    try {
                        if (mTools.isNull(new JSONObject(
                                GeGu.find_quByshi_code2)
                                .getString(first_shiCode))) {

                        } else {
                            JSONArray jsa = new JSONArray(new JSONObject(
                                    GeGu.find_quByshi_code2)
                                    .getString(first_shiCode));

                            for (int i = 0; i < jsa.length(); i++) {
                                JSONObject jo = jsa.getJSONObject(i);
                                qu_names.add(jo.getString("qu_name"));
                                qu_codes.add(jo.getString("qu_code"));
                            }
                            quCode = qu_codes.get(0);
                        }
                    } catch (Exception e2) {
                        // Third and last table; an exception here is swallowed, leaving the
                        // district lists empty.
                        try {
                            if (mTools
                                    .isNull(new JSONObject(
                                            GeGu.find_quByshi_code3)
                                            .getString(first_shiCode))) {

                            } else {
                                JSONArray jsa = new JSONArray(new JSONObject(
                                        GeGu.find_quByshi_code3)
                                        .getString(first_shiCode));

                                for (int i = 0; i < jsa.length(); i++) {
                                    JSONObject jo = jsa.getJSONObject(i);
                                    qu_names.add(jo.getString("qu_name"));
                                    qu_codes.add(jo.getString("qu_code"));
                                }
                                quCode = qu_codes.get(0);
                            }
                        } catch (Exception e3) {
                        }
                    }
                }

                // A district is preselected only when some were found; the adapter is notified
                // either way so an emptied list is also redrawn.
                if (!qu_names.isEmpty())
                    mTools.setSpinnerItemSelectedByValue(qu_sp, qu_names.get(0));
                adapter3.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        shi_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Same one-shot restore as for the province, using the city name saved under
                // "shi".
                if (!mTools.isNull(mTools.readData("shi")) && mrshi) {
                    mrshi = false;
                    mTools.setSpinnerItemSelectedByValue(shi_sp,
                            mTools.readData("shi"));
                }

                // The position indexes shi_codes, which the province listener refilled, so the
                // city code always comes from the current province's list.
                String first_quCode = shi_codes.get(position);
                shiCode = shi_codes.get(position);
                qu_names.clear();
                qu_codes.clear();
                // Same three-table fallback as in the province listener, keyed by the chosen city
                // code.
                try {
                    if (mTools.isNull(new JSONObject(
                            GeGu.find_quByshi_code).getString(first_quCode))) {

                    } else {
                        JSONArray jsa = new JSONArray(new JSONObject(
                                GeGu.find_quByshi_code)
                                .getString(first_quCode));

                        for (int i = 0; i < jsa.length(); i++) {
                            JSONObject jo = jsa.getJSONObject(i);
                            qu_names.add(jo.getString("qu_name"));
                            qu_codes.add(jo.getString("qu_code"));
                        }
                        quCode = qu_codes.get(0);
                    }
                } catch (Exception e1) {
                    try {
                        if (mTools.isNull(new JSONObject(
                                GeGu.find_quByshi_code2)
                                .getString(first_quCode))) {

                        } else {
                            JSONArray jsa = new JSONArray(new JSONObject(
                                    GeGu.find_quByshi_code2)
                                    .getString(first_quCode));

                            for (int i = 0; i < jsa.length(); i++) {
                                JSONObject jo = jsa.getJSONObject(i);
                                qu_names.add(jo.getString("qu_name"));
                                qu_codes.add(jo.getString("qu_code"));
                            }
                            quCode = qu_codes.get(0);
                        }
                    } catch (Exception e2) {
                        try {
                            if (mTools
                                    .isNull(new JSONObject(
                                            GeGu.find_quByshi_code3)
                                            .getString(first_quCode))) {

                            } else {
                                JSONArray jsa = new JSONArray(new JSONObject(
                                        GeGu.find_quByshi_code3)
                                        .getString(first_quCode));

                                for (int i = 0; i < jsa.length(); i++) {
                                    JSONObject jo = jsa.getJSONObject(i);
                                    qu_names.add(jo.getString("qu_name"));
                                    qu_codes.add(jo.getString("qu_code"));
                                }
                                quCode = qu_codes.get(0);
                            }
                        } catch (Exception e3) {
                        }
                    }
                }

                if (!qu_names.isEmpty())
                    mTools.setSpinnerItemSelectedByValue(qu_sp, qu_names.get(0));
                adapter3.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        qu_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // One-shot restore of the district saved under "qu".
                if (!mTools.isNull(mTools.readData("qu")) && mrqu) {
                    mrqu = false;
                    mTools.setSpinnerItemSelectedByValue(qu_sp,
                            mTools.readData("qu"));
                }
                // quCode follows the chosen district through the parallel qu_codes list.
                quCode = qu_codes.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        guanxi_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The relation code is the list position as text; for example, choosing the third
                // entry gives "2".
                guanxiCode = position + "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs after the spinners are set up, so saved email, address and job can be filled in
        // before the user acts.
        setListener();
    }

    public void setListener() {
        // Saved email, address and job are filled in only when a user id is present, so values
        // from a logged-out state are not shown.
        if (!mTools.isNull(mTools.readData("email"))
                && !mTools.isNull(mTools.getUserInfo("user_id"))) {
            email_et.setText(mTools.readData("email"));
        }
        if (!mTools.isNull(mTools.readData("address"))
                && !mTools.isNull(mTools.getUserInfo("user_id"))) {
            ssq_tv.setText(mTools.readData("address"));
        }
        if (!mTools.isNull(mTools.readData("jobname"))
                && !mTools.isNull(mTools.getUserInfo("user_id"))) {
            // Restoring the job also restores JobObject.jobCode, which sendHeBao sends as
            // insuredJobCode even when the user does not open the job picker.
            job_tv.setText(mTools.readData("jobname"));
            JobObject.jobCode = mTools.readData("jobcode");
        }
        // The default start date is mTools.tomorrow() with the three Chinese date characters
        // removed. sendHeBao later reads its first four characters as the year.
        qibao_date2 = mTools.tomorrow().replace("年", "").replace("月", "")
                .replace("日", "");
        qibaoriqi_tv.setText(qibao_date2);
        // 设置点击事件
        benren_tv.setOnClickListener(this);
        // Every clickable row routes to onClick below, which switches on the view id.
        taren_tv.setOnClickListener(this);
        findViewById(R.id.an_zhiye1).setOnClickListener(this);
        findViewById(R.id.an_zhiye2).setOnClickListener(this);
        findViewById(R.id.age1).setOnClickListener(this);
        findViewById(R.id.age2).setOnClickListener(this);
        findViewById(R.id.age3).setOnClickListener(this);
        findViewById(R.id.anbaoxian_more).setOnClickListener(this);
        findViewById(R.id.anright_now).setOnClickListener(this);
        findViewById(R.id.anqibaoriqi).setOnClickListener(this);
        findViewById(R.id.anjob_layout).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Dispatches taps on the product-info link, job level, age band, start date,
        // holder/other-person toggle, job row and buy button.
        switch (view.getId()) {
            case R.id.anbaoxian_more:
                // 更多产品信息
                Intent intent = new Intent(mContext, BaoXianMoreActivity.class);
                intent.putExtra("name", name_tv.getText().toString());
                intent.putExtra("procode", productCode);
                intent.putExtra("tbxz_url", tbxz_url);
                intent.putExtra("cjwt_url", cjwt_url);
                intent.putExtra("bxtk_url", bxtk_url);
                // The product name, current productCode and the three URLs go to
                // BaoXianMoreActivity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.an_zhiye1:
                // 职业等级
                if (chanpins.size() <= age_type) break;// 产品未返回时不可选
                // baoxian_type must be set before setMoney, which reads it to choose the price
                // column.
                baoxian_type = 0;
                setMoney();
                zhiye1_tv.setBackgroundResource(R.drawable.baoxiank);
                zhiye2_tv.setBackgroundResource(R.drawable.baoxiank2);
                break;
            case R.id.an_zhiye2:
                if (chanpins.size() <= age_type) break;
                baoxian_type = 1;
                setMoney();
                zhiye1_tv.setBackgroundResource(R.drawable.baoxiank2);
                zhiye2_tv.setBackgroundResource(R.drawable.baoxiank);
                break;
            case R.id.age1:
                // 年龄
                if (chanpins.size() <= 0) break;// 该年龄段的产品未返回时不可选
                age_type = 0;
                setMoney();
                // Changing the age band changes the product sent as productCode; the job level
                // only changes the price within that product.
                productCode = chanpins.get(0).getChanpin_id();
                age1_tv.setBackgroundResource(R.drawable.baoxiank);
                age2_tv.setBackgroundResource(R.drawable.baoxiank2);
                age3_tv.setBackgroundResource(R.drawable.baoxiank2);
                break;
            case R.id.age2:
                if (chanpins.size() <= 1) break;
                age_type = 1;
                setMoney();
                productCode = chanpins.get(1).getChanpin_id();
                age1_tv.setBackgroundResource(R.drawable.baoxiank2);
                age2_tv.setBackgroundResource(R.drawable.baoxiank);
                age3_tv.setBackgroundResource(R.drawable.baoxiank2);
                break;
            case R.id.age3:
                if (chanpins.size() <= 2) break;
                age_type = 2;
                setMoney();
                productCode = chanpins.get(2).getChanpin_id();
                age1_tv.setBackgroundResource(R.drawable.baoxiank2);
                age2_tv.setBackgroundResource(R.drawable.baoxiank2);
                age3_tv.setBackgroundResource(R.drawable.baoxiank);
                break;
            case R.id.anqibaoriqi:
                // 弹出日期选择框
                DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year,
                                          int month, int dayOfMonth) {
                        // DatePicker months are 0-based, hence month + 1. The label gets a Chinese
                        // year-month-day form, while qibao_date2 gets yyyy-MM-dd; for example,
                        // month 2 and day 7 become "03" and "07".
                        qibaoriqi_tv.setText(year + "年" + format(month + 1) + "月"
                                + format(dayOfMonth) + "日");
                        qibao_date2 = year + "-" + format(month + 1) + "-"
                                + format(dayOfMonth);
                    }
                };
                // The picker opens at the date captured in calendar when the activity was created,
                // not at the last chosen start date.
                dialog = new DatePickerDialog(this, dateListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE));
                dialog.show();
                break;
            case R.id.anbenren_tv:
                // Switching between holder and other person only toggles the form and flag; values
                // already typed in the other-person fields are kept.
                is_ziji = true;
                benren_tv.setBackgroundResource(R.drawable.baoxiank);
                taren_tv.setBackgroundResource(R.drawable.baoxiank2);
                taren_layout.setVisibility(View.GONE);
                break;
            case R.id.antaren_tv:
                is_ziji = false;
                benren_tv.setBackgroundResource(R.drawable.baoxiank2);
                taren_tv.setBackgroundResource(R.drawable.baoxiank);
                taren_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.anjob_layout:

                // JobActivity receives the current job level as "0" or "1". On return, onRestart
                // shows JobObject.jobName.
                Intent intent1 = new Intent(mContext, JobActivity.class);
                intent1.putExtra("type", "anlian");
                intent1.putExtra("job_type", baoxian_type + "");
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);

                break;
            case R.id.anright_now:
                // Checks run in order: network, then login, then whether the account is opened
                // (mTools.isOpen), then start date and email. Only when all pass does sendHeBao
                // run its own further checks.
                if (!mTools.isNetworkConnected(mContext)) {
                    mTools.toastUtil(mContext, "未发现可用网络");
                } else if (mTools.isLogin(mContext)) {
                    if (!mTools.isOpen) {
                        // 是否开通点金棒
                        if (oDiaLog != null)
                            oDiaLog = null;
                        // For an account not yet opened, confirming opens WebActivity at
                        // mHttpRequest.open; any button closes the dialog.
                        oDiaLog = mTools.showDialog(mContext, "您还未开通点金棒，是否立即开通！");
                        oDiaLog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.btn_dialog_sure:
                                        Intent intent = new Intent(
                                                mContext,
                                                WebActivity.class);
                                        intent.putExtra("url", mHttpRequest.open);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        break;
                                    default:
                                        break;
                                }
                                oDiaLog.dismiss();
                            }
                        });
                    } else {
                        // The email must be non-empty and pass mTools.isNameAdressFormat before
                        // the quote request is built.
                        if (mTools.isNull(qibaoriqi_tv.getText().toString())) {
                            mTools.toastUtil(mContext, "请选择起保日期");
                        } else if (mTools.isNull(email_et.getText().toString())) {
                            mTools.toastUtil(mContext, "请输入电子邮箱");
                        } else if (!mTools.isNameAdressFormat(email_et.getText()
                                .toString())) {
                            mTools.toastUtil(mContext, "请输入正确的电子邮箱");
                        } else
                            sendHeBao();
                    }
                }
                break;
        }
    }

    @Override
    protected void onRestart() {
        // Runs when the user comes back from another screen, such as the job picker or a top-up
        // page, so the balance is fetched again and a newly chosen job name is shown.
        super.onRestart();

        // 获取可用点金币
        getDianjinbi();
        // 获取职业
        if (!mTools.isNull(JobObject.jobName)) {
            job_tv.setText(JobObject.jobName);
        }
    }

    // 询价
    HashMap<String, String> Parameters1 = new HashMap<String, String>();

    /**
     * Builds the quote request in the field Parameters1, which outlives this call. It returns
     * early with a toast when the holder ID, address or other-person fields are missing. On
     * success it opens JianKangActivity for a result, and onActivityResult later sends Parameters1
     * as insurance.do. The same keys are written in every complete pass, so values from an earlier
     * attempt are overwritten.
     */
    public void sendHeBao() {

        Parameters1.put("userid", mTools.getUserInfo("user_id"));
        Parameters1.put("cardid", mTools.yinliancard_id);
        Parameters1.put("productCode", productCode);

        // The price label text is parsed as a number and multiplied by 100 to get a whole-number
        // amount. For example, "12.5" becomes 1250.0, formatted as "1250". The label must hold a
        // plain number here, which it does once selectBxMoney.do has replied.
        DecimalFormat df = new DecimalFormat("0");
        Double dousum = Double.valueOf(jiage_tv.getText().toString()) * 100;
        String doujian_sum = df.format(dousum);

        Parameters1.put("totalPrice", doujian_sum);
        Parameters1.put("insuranceBeginDate", qibao_date2 + " 00:00:00");
        // The term is one year: the end date keeps everything after the first four characters and
        // adds 1 to the year. For example, with year part Y the end date starts with Y+1 and the
        // month-day text is unchanged. Both dates get " 00:00:00" appended.
        int year = Integer.valueOf(qibao_date2.substring(0, 4));
        zhibao_date2 = (year + 1)
                + qibao_date2.substring(4, qibao_date2.length());
        Parameters1.put("insuranceEndDate", zhibao_date2 + " 00:00:00");
        Parameters1.put("insuranceNum", "1");
        Parameters1.put("holderName", mTools.getUserInfo("user_name"));
        String sex = "";
        String sfz = mTools.getUserInfo("user_card_id");
        // The second-to-last character of the holder's ID number sets the sex: odd gives "1" and
        // even gives "2". For an 18-character ID this is the 17th character. Without a stored ID
        // the method stops before anything else is validated.
        if (!mTools.isNull(mTools.getUserInfo("user_card_id"))) {
            sfz = mTools.getUserInfo("user_card_id");
            int a = Integer.valueOf(sfz.subSequence(sfz.length() - 2,
                    sfz.length() - 1).toString());
            if (a % 2 == 1) {
                sex = "1"; // 男
            } else {
                sex = "2";
            }
        } else {
            mTools.toastUtil(mContext, "未获取到您的身份证号，请重新登录");
            return;
        }

        Parameters1.put("holderSex", sex);
        Parameters1.put("provinceId", shengCode);
        Parameters1.put("cityId", shiCode);
        Parameters1.put("areaId", quCode);
        Parameters1.put("holderEmail", email_et.getText().toString());
        Parameters1.put("holderCardNo", mTools.getUserInfo("user_card_id"));
        Parameters1.put("holderMobile", mTools.getUserInfo("user_phone"));
        // The address is checked only after several holder fields are already in Parameters1. An
        // early return here leaves those entries changed but sends nothing.
        if (mTools.isNull(ssq_tv.getText().toString())) {
            mTools.toastUtil(mContext, "请输入详细地址");
            return;
        }
        Parameters1.put("holderAddress", ssq_tv.getText().toString());

        // For the holder as insured, relation "0" matches the first guanxi entry, and the holder's
        // sex and ID are reused.
        if (is_ziji) {
            Parameters1.put("insuredName", mTools.getUserInfo("user_name"));
            Parameters1.put("insuredSex", sex);
            Parameters1.put("insuredCardNo", mTools.getUserInfo("user_card_id"));
            Parameters1.put("insuredMobile", mTools.getUserInfo("user_phone"));
            Parameters1.put("insuredRelation", "0");

            // The birthday is taken from ID characters 7–14 as year, month and day. For example,
            // characters "19900215" give "1990-02-15". The stored ID must be at least 14
            // characters long.
            Parameters1.put("insuredBirthday", sfz.substring(6, 10) + "-"
                    + sfz.substring(10, 12) + "-" + sfz.substring(12, 14));

        } else {
            if (mTools.isNull(tr_name_et.getText().toString())) {
                mTools.toastUtil(mContext, "请输入被保人姓名");
                return;
            }
            if (mTools.isNull(tr_sfz_et.getText().toString())) {
                mTools.toastUtil(mContext, "请输入被保人身份证号");
                return;
            } else {
                // At least 18 characters are required, so the sex digit and the birthday
                // substrings below always exist in the other person's ID.
                if (tr_sfz_et.getText().toString().length() < 18) {
                    mTools.toastUtil(mContext, "请输入正确的被保人身份证号");
                    return;
                }
            }
            if (mTools.isNull(tr_phone_et.getText().toString())) {
                mTools.toastUtil(mContext, "请输入被保人手机号");
                return;
            }
            Parameters1.put("insuredName", tr_name_et.getText().toString());
            // 被保人性别
            sex = "";
            if (!mTools.isNull(tr_sfz_et.getText().toString())) {
                String tr_sfz = tr_sfz_et.getText().toString();
                // The same parity rule as for the holder gives the insured person's sex from the
                // second-to-last character of the entered ID.
                int a = Integer.valueOf(tr_sfz.subSequence(tr_sfz.length() - 2,
                        tr_sfz.length() - 1).toString());
                if (a % 2 == 1) {
                    sex = "1"; // 男
                } else {
                    sex = "2";
                }
            }
            Parameters1.put("insuredSex", sex);
            Parameters1.put("insuredCardNo", tr_sfz_et.getText().toString());
            Parameters1.put("insuredMobile", tr_phone_et.getText().toString());
            Parameters1.put("insuredRelation", guanxiCode);

            Parameters1.put("insuredBirthday",
                    tr_sfz_et.getText().toString().substring(6, 10) + "-"
                            + tr_sfz_et.getText().toString().substring(10, 12)
                            + "-"
                            + tr_sfz_et.getText().toString().substring(12, 14));
        }

        // The job code comes from the shared JobObject; period "1" with type "Y" matches the
        // one-year end date computed above. The insured email reuses the holder email.
        Parameters1.put("insuredJobCode", JobObject.jobCode);
        Parameters1.put("insurancePeriod", "1");
        Parameters1.put("insurancePeriodType", "Y");
        Parameters1.put("insuredEmail", email_et.getText().toString());
        Parameters1.put("productname", name_tv.getText().toString());
        // 加参数
        Parameters1.put("holderBirthday", sfz.substring(6, 10) + "-"
                + sfz.substring(10, 12) + "-" + sfz.substring(12, 14));

        // The quote is not sent here. It waits for JianKangActivity to report back through
        // onActivityResult with request code 0.
        Intent intent = new Intent(mContext, JianKangActivity.class);
        intent.putExtra("type", "anlian");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 with the extra "value" equal to "true" sends the prepared Parameters1
        // as insurance.do; any other result drops the attempt silently.
        if (resultCode == 1) {
            if (data.getStringExtra("value").equals("true")) {
                if (bdialog == null) {
                    bdialog = new BaseDialog(mContext, R.style.THeme_Dialog_NoFrame);
                }
                mHttpRequest.getJSONObject(Parameters1, "insurance.do", handler,
                        mHttpRequest.obveVio_Url);
            }
        }
    }

    // 输入密码后支付
    public void giveMoney(String password) {
        // Called from the password dialog after a successful quote. It does nothing unless user
        // info, a network and a stored card id all exist. It pays only when the price is no more
        // than the available balance shown in kydjb_tv; otherwise it offers a top-up page through
        // WebActivity at mHttpRequest.chongzhi.
        if (mTools.readData("userInfo") != null
                && mTools.isNetworkConnected(this)
                && !mTools.isNull(mTools.readData("yinliancard_id"))) {
            // Both sides are parsed from label text, so the comparison uses the balance from the
            // last balance reply and the price of the current selection.
            if (!(Double.valueOf(jiage_tv.getText().toString()) <= Double
                    .valueOf(kydjb_tv.getText().toString()))) {
                // 点金币不足，是否前往充值
                if (oDiaLog != null)
                    oDiaLog = null;
                oDiaLog = mTools.showDialog(mContext, "可用点金币不足，是否前往充值！");
                oDiaLog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.btn_dialog_sure:
                                Intent intent = new Intent(
                                        AnLianLeXiangActivity.this,
                                        WebActivity.class);
                                intent.putExtra("url", mHttpRequest.chongzhi);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }
                        oDiaLog.dismiss();
                    }
                });
            } else {
                if (bdialog == null) {
                    bdialog = new BaseDialog(mContext, R.style.THeme_Dialog_NoFrame);
                }
                // The payment request carries the proposal and order numbers from the insurance.do
                // reply, the same ×100 price as totalPrice, and the card id read from storage.
                HashMap<String, String> Parameters = new HashMap<String, String>();
                Parameters.put("productcode", productCode);
                Parameters.put("orderid", orderid);
                Parameters.put("proposalno", proposalno);
                DecimalFormat df = new DecimalFormat("0");
                Double dousum = Double.valueOf(jiage_tv.getText().toString()) * 100;
                String doujian_sum = df.format(dousum);
                Parameters.put("policyprice", doujian_sum);
                Parameters.put("cardid", mTools.readData("yinliancard_id"));
                // The entered password is encoded with mTools.getBASE64 before sending.
                Parameters.put("cardpwd", mTools.getBASE64(password));
                mHttpRequest.getJSONObject(Parameters, "payBx.do", handler,
                        mHttpRequest.obveVio_Url);
            }
        }
    }

    // 获取产品
    public void getChanPin() {
        // Requests the price table for this product id and code; the reply fills chanpins and the
        // price label. onCreate is its only caller here, so chanpins is filled once per activity.
        if (bdialog == null) {
            bdialog = new BaseDialog(mContext, R.style.THeme_Dialog_NoFrame);
        }
        HashMap<String, String> Parameters = new HashMap<String, String>();
        Parameters.put("id", id);
        Parameters.put("procode", code);
        mHttpRequest.getJSONObject(Parameters, "selectBxMoney.do", handler,
                mHttpRequest.obveVio_Url);
    }

    // 获取可用点金币
    public void getDianjinbi() {
        // Fetches balance and frozen amounts for the stored card, but only when user info, a
        // network and a card id exist; otherwise the balance label keeps its layout text.
        if (mTools.readData("userInfo") != null
                && mTools.isNetworkConnected(this)
                && !mTools.isNull(mTools.readData("yinliancard_id"))) {
            HashMap<String, String> Parameters = new HashMap<String, String>();
            Parameters.put("cardid", mTools.readData("yinliancard_id"));
            mHttpRequest.getJSONObject(Parameters,
                    "selectyinlianuserblanceandforce.do", handler,
                    mHttpRequest.obveVio_Url);
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    JSONObject json;
                    try {
                        json = new JSONObject(msg.getData().getString(
                                "jsonStr"));
                        if (json != null) {
                            String action = msg.getData().getString("action");
                            if (action.equals("selectyinlianuserblanceandforce.do")) {
                                // 可用点金币
                                if (json.getString("retCode").equals("0000")) {
                                    JSONObject json1 = new JSONObject(
                                            json.getString("data"));
                                    // Amounts are updated only when neither field is the literal
                                    // text "null". Available balance is balance minus frozen,
                                    // formatted to two decimals. For example, 100.5 and 20 give
                                    // "80.50". The three values are also stored in mTools' shared
                                    // fields.
                                    if (!json1.getString("balance").equals("null")
                                            && !json1.getString("frozen").equals(
                                            "null")) {
                                        DecimalFormat fnum = new DecimalFormat("0.00");

                                        mTools.totledianjibi = fnum.format(Double
                                                .parseDouble(json1.getString("balance")));

                                        mTools.dongjie_dianjinbi = fnum.format(Double
                                                .parseDouble(json1.getString("frozen")));
                                        mTools.keyong_dianjinbi = fnum
                                                .format(Double.parseDouble(json1
                                                        .getString("balance"))
                                                        - Double.parseDouble(json1
                                                        .getString("frozen")));
                                        // 显示可用点金币
                                        kydjb_tv.setText(mTools.keyong_dianjinbi);
                                    }
                                }
                            } else if (action.equals("selectBxMoney.do")) {
                                if (json.getString("retCode").equals("0000")) {
                                    // data is an array of product rows with proname, moneylist and
                                    // procode. The first row's first moneylist price and the first
                                    // row's procode become the defaults, matching age_type 0 and
                                    // baoxian_type 0.
                                    JSONArray js = new JSONArray(json
                                            .getString("data"));
                                    jiage_tv.setText(new JSONArray(js
                                            .getJSONObject(0).getString(
                                                    "moneylist")).getJSONObject(
                                            0).getString("money"));
                                    productCode = js.getJSONObject(0).getString(
                                            "procode");

                                    // Rows are appended in reply order, so row i here is the
                                    // product chosen by age button i+1 in onClick.
                                    for (int i = 0; i < js.length(); i++) {
                                        JSONObject jso = js.getJSONObject(i);
                                        To_TpyObject tto = new To_TpyObject();
                                        tto.setName(jso.getString("proname"));
                                        tto.setMoneylist(jso
                                                .getString("moneylist"));
                                        tto.setChanpin_id(jso
                                                .getString("procode"));
                                        chanpins.add(tto);
                                    }
                                }
                            } else if (action.equals("insurance.do")) {
                                // 询价
                                if (json.getString("retCode").equals("0000")) {
                                    // After a successful quote, the email, region names, address
                                    // and job are saved. setListener and the spinner listeners
                                    // restore them the next time this screen opens.
                                    mTools.writeData("email", email_et.getText().toString());
                                    mTools.writeData("sheng", sheng_sp
                                            .getSelectedItem().toString());
                                    mTools.writeData("shi", shi_sp
                                            .getSelectedItem().toString());
                                    mTools.writeData("qu", qu_sp.getSelectedItem()
                                            .toString());
                                    mTools.writeData("address", ssq_tv.getText()
                                            .toString());
                                    mTools.writeData("jobname", JobObject.jobName);
                                    mTools.writeData("jobcode", JobObject.jobCode);

                                    JSONObject json1 = new JSONObject(
                                            json.getString("data"));
                                    // ProposalNo and orderid are kept in fields because giveMoney
                                    // sends them later with the payment.
                                    proposalno = json1.getString("ProposalNo");
                                    orderid = json1.getString("orderid");
                                    // 弹出点金棒密码
                                    if (oDiaLog != null)
                                        oDiaLog = null;
                                    // The dialog is switched into password-entry mode. Confirming
                                    // with an empty entry shows a toast and keeps the dialog open;
                                    // cancelling just closes it.
                                    oDiaLog = mTools.showDialog(mContext,
                                            "请输入点金棒资金密码");
                                    oDiaLog.setEtZhanShi(View.VISIBLE);
                                    oDiaLog.setEtpass();
                                    oDiaLog.setmTv_et("输入资金密码：");
                                    oDiaLog.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            switch (v.getId()) {
                                                case R.id.btn_dialog_sure:
                                                    if (mTools.isNull(oDiaLog
                                                            .getEditText())) {
                                                        mTools.toastUtil(mContext,
                                                                "请输入资金密码");
                                                    } else {
                                                        // The dialog is dismissed before giveMoney runs, and
                                                        // giveMoney reads the entered text again through
                                                        // getEditText.
                                                        oDiaLog.dismiss();
                                                        giveMoney(oDiaLog
                                                                .getEditText());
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

                                } else {
                                    mTools.toastUtil(mContext,
                                            json.getString("retMsg"));
                                }
                            } else if (action.equals("payBx.do")) {
                                // The server message is always shown. Only retCode "0000" then
                                // moves to DingDanHistoryActivity with type "history".
                                mTools.toastUtil(mContext, json.getString("retMsg"));
                                if (json.getString("retCode").equals("0000")) {
                                    Intent intent = new Intent(mContext,
                                            DingDanHistoryActivity.class);
                                    intent.putExtra("type", "history");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Any malformed or incomplete reply, such as a missing key, ends in this
                        // generic toast; the views keep their previous values.
                        mTools.toastUtil(mContext, "系统异常，请稍后再试!");
                    }
                    break;
                default:
                    mTools.toastUtil(mContext, "请求超时!");
                    break;
            }
            // Runs after every message, successful or not, so the dialog is never left open
            // waiting for a reply.
            if (bdialog != null) {
                bdialog.cancel();
                bdialog = null;
            }
            super.handleMessage(msg);
        }
    };

    // 设置各个地方的钱数
    public void setMoney() {
        try {
            // The price comes from row age_type of chanpins and entry baoxian_type of its
            // moneylist. For example, age_type 1 and baoxian_type 1 read the second money value of
            // the second product. Callers check that the row exists first; a bad moneylist only
            // logs the exception and leaves the label unchanged.
            JSONArray js2 = new JSONArray(chanpins.get(age_type)
                    .getMoneylist());
            jiage_tv.setText(js2.getJSONObject(baoxian_type).getString("money"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 日期格式化
    public String format(int i) {
        String yueri = "";
        // Pads a month or day to two digits: 7 gives "07" and 12 gives "12".
        if (i < 10) {
            yueri = "0" + i;
        } else {
            yueri = i + "";
        }
        return yueri;
    }
}
