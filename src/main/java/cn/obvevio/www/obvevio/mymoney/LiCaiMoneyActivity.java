/*
 * Shows the user's holdings of products that are not yet liquidated, together with three totals.
 * getDatas first resends login with the stored phone and password through mrlogo. It then asks for
 * orders with liquidation "N". Both replies go to the handler. The login reply only updates
 * mTools.newPeople. The order reply rebuilds zichans, recomputes the cumulative income, today's
 * income and the total money, and formats them to two decimals. The back button and the Back key
 * share one navigation path: they set mTools.whereto and current_position, return to
 * DianJianBangMainActivity with CLEAR_TOP, and finish this screen.
 */
package cn.obvevio.www.obvevio.mymoney;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.adapter.LiCaiMoneyAdapter;
import cn.obvevio.www.obvevio.DianJianBangMainActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.BaseDialog;
import cn.obvevio.www.util.XiaoDaiLiCai;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 理财资产
 * 
 */
public class LiCaiMoneyActivity extends Activity implements View.OnClickListener {

    private TextView totle_shouyi_tv, today_shouyi_tv, totle_money_tv;

    private ListView zichan_lv;
    private LiCaiMoneyAdapter adapter;
    private TextView no_data_tv;

    /**
     * These totals are reset to 0.0 at the start of each successful order reply. Without the
     * reset, a repeated reply would double them.
     */
    private Double totle_shouyi = 0.0, today_shouyi = 0.0, totle_money = 0.0;

    /**
     * Always shows two decimals. For example, 3015.5 becomes "3015.50" and 0.0 becomes "0.00".
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    /**
     * The adapter holds this same instance, so the handler clears it and refills it in place.
     */
    private List<XiaoDaiLiCai> zichans = new ArrayList<XiaoDaiLiCai>();

    private Context mContext;
    private BaseDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.licaimoney);
        mContext = this;
        MyApplication.getInstance().addActivity(this);
        initUI();
        setListener();
        getDatas();
    }

    // 初始化view
    public void initUI() {

        zichan_lv = (ListView) findViewById(R.id.licai_list);
        adapter = new LiCaiMoneyAdapter(mContext, zichans);
        zichan_lv.setAdapter(adapter);

        totle_shouyi_tv = (TextView) findViewById(R.id.licai_ljsy);
        today_shouyi_tv = (TextView) findViewById(R.id.licai_jrsy);
        totle_money_tv = (TextView) findViewById(R.id.licai_zsy);
        no_data_tv = (TextView) findViewById(R.id.lczc_have_tv);

    }

    // 设置事件监听器
    public void setListener() {
        findViewById(R.id.licaizc_back).setOnClickListener(this);
        findViewById(R.id.lczcjilu_tv).setOnClickListener(this);
    }

    // 设置点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.licaizc_back:
            // These static values are read by DianJianBangMainActivity, so they must be set before
            // the activity is started.
            mTools.whereto = "zhengquanzichan";
            mTools.current_position = 0;
            Intent intent = new Intent(mContext, DianJianBangMainActivity.class);
            // CLEAR_TOP brings back an existing DianJianBangMainActivity and removes the screens
            // above it. finish then closes this one as well.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            break;
        case R.id.lczcjilu_tv:
            Intent intent2 = new Intent(mContext, LiCaiJiLuActivity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent2);
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key repeats the back button's navigation. The method returns false for every
        // key, including Back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mTools.whereto = "zhengquanzichan";
            mTools.current_position = 0;
            Intent intent = new Intent(mContext, DianJianBangMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        return false;
    }

    // 重新登录以刷新用户信息
    public void mrlogo() {
        // No login request is sent without a network connection or stored "userInfo". In that case
        // the login branch of the handler never runs.
        if (mTools.isNetworkConnected(mContext)) {
            if (mTools.readData("userInfo") != null) {
                HashMap<String, String> Parameters2 = new HashMap<String, String>();
                Parameters2.put("phone", mTools.getUserInfo("user_phone"));
                Parameters2.put("pwd", mTools.getUserInfo("user_pwd"));
                mHttpRequest.getJSONObject(Parameters2, "login.do", handler,
                        mHttpRequest.obveVio_Url);
            }
        }
    }

    // 获取网络参数并发起网络请求
    public void getDatas() {
        if (!mTools.isNetworkConnected(mContext)) {
            mTools.toastUtil(mContext, "未发现可用网络");
        } else if (mTools.isLogin(mContext)) {
            // The login and order requests run in parallel. Their replies may arrive in any order,
            // and each one is handled separately.
            mrlogo();
            if (dialog == null) {
                dialog = new BaseDialog(mContext,
                        R.style.THeme_Dialog_NoFrame);
            }
            HashMap<String, String> Parameters = new HashMap<String, String>();
            Parameters.put("userid", mTools.getUserInfo("user_id"));
            // "N" limits the list to orders that are not liquidated. The purchase-record screen
            // sends an empty value instead.
            Parameters.put("liquidation", "N");
            mHttpRequest.getJSONObject(Parameters,
                    "auth/selectLoanOrderByUserid.do", handler,
                    mHttpRequest.obveVio_Url);
        }
    }

    // 处理网络请求结果
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    JSONObject json = new JSONObject(msg.getData().getString(
                            "jsonStr"));
                    if (json != null) {
                        String action = msg.getData().getString("action");

                        if (action.equals("auth/selectLoanOrderByUserid.do")) {
                            // A retCode other than "0000" shows the no-data text and keeps the
                            // previous rows and totals. A "0000" reply with an empty array hides
                            // that text and shows "0.00" for every total.
                            if (json.getString("retCode").equals("0000")) {
                                no_data_tv.setVisibility(View.GONE);
                                JSONArray ja = new JSONArray(
                                        json.getString("data"));
                                zichans.clear();

                                totle_shouyi = 0.0;
                                today_shouyi = 0.0;
                                totle_money = 0.0;

                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject job = ja.getJSONObject(i);
                                    XiaoDaiLiCai xdlc = new XiaoDaiLiCai();
                                    xdlc.setName(job.getString("productname"));
                                    xdlc.setCode(job.getString("productcode"));
                                    xdlc.setMoney(job.getString("principal"));
                                    xdlc.setQixian_date(job
                                            .getString("enddate"));
                                    xdlc.setLjshouyi(job
                                            .getString("incomecumulative"));
                                    xdlc.setJrshouyi(job.getString("income"));

                                    zichans.add(xdlc);

                                    // An order adds its income to today's total only if its
                                    // datetime passes mTools.isDateBefore (checked at midnight) or
                                    // equals today's date, and today is not its dividendday.
                                    if (mTools.isDateBefore(job
                                            .getString("datetime") + " 00:00:00")
                                            || mTools.currentDate("yyyy-MM-dd")
                                                    .equals(job
                                                            .getString("datetime"))) {
                                        if (mTools
                                                .currentDate("yyyy-MM-dd")
                                                .equals(job
                                                        .getString("dividendday"))) {

                                        } else {
                                            today_shouyi = today_shouyi
                                                    + Double.valueOf(mTools.isKong(job
                                                            .getString("income")));
                                        }
                                    } else {
                                        totle_shouyi = totle_shouyi + 0;
                                    }
                                    // Cumulative income and principal are added for every order,
                                    // whatever its dates. Each value goes through mTools.isKong
                                    // before it is parsed as a Double.
                                    totle_shouyi = totle_shouyi
                                            + Double.valueOf(mTools.isKong(job
                                                    .getString("incomecumulative")));

                                    totle_money = totle_money
                                            + Double.valueOf(mTools.isKong(job.getString("principal")));

                                }
                                // The total money is the principal plus the cumulative income. For
                                // example, two orders with principal 1000 and 2000 and cumulative
                                // income 5 and 10 give 15.00 income and 3015.00 total money.
                                totle_money = totle_money + totle_shouyi;
                                
                                totle_shouyi_tv.setText(df.format(totle_shouyi));
                                today_shouyi_tv
                                        .setText(df.format(today_shouyi));
                                totle_money_tv.setText(df.format(totle_money));

                                adapter.notifyDataSetChanged();
                            } else {
                                no_data_tv.setVisibility(View.VISIBLE);
                            }
                        } else if (action.equals("login.do")) {
                            // The login reply only refreshes mTools.newPeople from experiencenum.
                            // It does not touch the list or the totals.
                            JSONObject json1 = new JSONObject(
                                    json.getString("data"));
                            mTools.newPeople = json1
                                    .getString("experiencenum");
                        }
                    }
                } catch (JSONException e) {
                    mTools.toastUtil(mContext, "系统异常，请稍后再试!");
                }
            } else {
                mTools.toastUtil(mContext, "请求超时!");
            }
            // The first reply to arrive, whether login or orders, cancels the dialog. A later
            // reply finds it null and skips this step.
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }
            super.handleMessage(msg);
        }
    };
}
