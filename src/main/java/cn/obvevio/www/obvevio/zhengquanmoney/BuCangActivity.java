/*
 * Lets a signed-in user add top-up money to a live trading account and shows how healthy that
 * account is. onCreate reads the extras, fills the views and asks the server for the account.
 * Every server reply comes back to the one handler, which branches on the action name and may
 * start follow-up requests. Confirming an amount sends a freeze request. When it succeeds, both
 * the account figures and the cached coin balance in mTools are fetched again. The count field
 * ties the replies to the loading dialog.
 */
package cn.obvevio.www.obvevio.zhengquanmoney;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.WebActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.BaseDialog;
import cn.obvevio.www.util.MessageDialog;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;
import cn.obvevio.www.widget.MarqueeText;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BuCangActivity extends Activity implements View.OnClickListener {

    private Context mContext;
    private MessageDialog oDiaLog;
    private BaseDialog get_dialog;
    /**
     * Account id, sent as mid with both the account request and the freeze request.
     */
    private String mid;
    /**
     * Total assets from the zongzichan extra. Added to bucangmoney, it forms the numerator of the
     * ratio the handler computes.
     */
    private String totlemoney = "0.00";
    /**
     * Amount already topped up: the server's covermoney, or 0 when that is JSON null. It is added
     * both to the ratio and to the frozen figure.
     */
    private String bucangmoney = "0";
    private String dongjie;
    private String jingjielv;
    private String shouyilv = "";
    private String shipanedu;
    private Custom_Title_RelativeLayout title_layout;
    private TextView totle_tv, jingjielv_tv, canuser_tv, dongjie_tv, statue_tv, bucfanwei_tv, shouyilv_tv, totlebucang_tv;
    private EditText bucang_et;
    private LinearLayout buc_Layout;
    private MarqueeText xieyi_tv;
    private CheckBox checkBox;
    /**
     * Number of replies the handler has seen since the last reset. The dialog is cancelled when
     * the count equals exactly 2.
     */
    private int count = 0;
    /**
     * Set after a successful freeze, so that the next account reply showing a normal status toasts
     * once and then clears the flag.
     */
    private boolean normal = false;
    /**
     * Two-decimal format used for every money and percent value shown; for example, 799.5 is shown
     * as 799.50.
     */
    private DecimalFormat formatter = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bucang);
        MyApplication.getInstance().addActivity(BuCangActivity.this);
        mContext = this;
        // shouyilv and shipanedu are only set when the extras are present; shouyilv stays empty
        // without one (the holdings screen sends it empty before its first prices). The handler
        // divides by shipanedu, so callers are expected to pass it.
        if (!mTools.isNull(getIntent().getStringExtra("zongzichan"))) {
            totlemoney = getIntent().getStringExtra("zongzichan");
        }
        if (!mTools.isNull(getIntent().getStringExtra("shouyilv"))) {
            shouyilv = getIntent().getStringExtra("shouyilv");
        }
        if (!mTools.isNull(getIntent().getStringExtra("mid"))) {
            mid = getIntent().getStringExtra("mid");
        }
        if (!mTools.isNull(getIntent().getStringExtra("shipanedu"))) {
            shipanedu = getIntent().getStringExtra("shipanedu");
        }
        // Views are looked up before the first request is sent, so the handler has them to write
        // to.
        initUI();
        getShiPan(true);
        setListener();
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            // Counted before anything else, so failures and timeouts also move the count toward
            // closing the dialog.
            count++;
            if (msg.what == 1) {
                try {
                    JSONObject json = new JSONObject(msg.getData().getString("jsonStr"));
                    if (json != null) {
                        String action = msg.getData().getString("action");
                        // freeze.do is the top-up itself. On success the input is reset to 0, and
                        // the account and the balance are both fetched again.
                        if (action.equals("freeze.do")) {
                            if (json.getString("retMsg").equals("操作成功")) {
                                mTools.toastUtil(mContext, "补仓成功");
                                bucang_et.setText("0");
                                count = 0;
                                normal = true;
                                getShiPan(false);
                                getDianjinbi();
                            } else {
                                mTools.toastUtil(mContext, json.getString("retMsg"));
                            }
                        } else if (action.equals("selectClientMoneyMessageOnly.do")) {
                            if (json.getString("retMsg").equals("操作成功")) {
                                JSONObject json1 = new JSONObject(json.getString("data"));
                                // The kind request is sent here, but its reply is handled later on
                                // this same thread, after bucangmoney below has been updated. That
                                // way the frozen total it builds includes the latest top-up
                                // amount.
                                getDongjie(json1.getString("fid"));
                                // getString yields the text null for a JSON null, which is why
                                // this is a string comparison.
                                if (json1.getString("covermoney").equals("null")) {
                                    bucangmoney = "0";
                                } else {
                                    bucangmoney = json1.getString("covermoney");
                                }
                                totlebucang_tv.setText(bucangmoney);
                                // dd is (total + topped up) / live quota - 1. For example, 9000
                                // and 200 against a quota of 10000 give 0.92 - 1 = -0.08, shown as
                                // -8.00%.
                                Double dd = ((Double.valueOf(totlemoney) + Double.valueOf(bucangmoney)) / Double.valueOf(shipanedu)) - 1;
                                jingjielv = formatter.format(dd * 100) + "%";
                                jingjielv_tv.setText(jingjielv);
                                // The colour is chosen from the formatted text, so a tiny negative
                                // that rounds to -0.00% still shows green.
                                if (jingjielv.contains("-")) {
                                    jingjielv_tv.setTextColor(mContext.getResources().getColor(R.color.green));
                                } else {
                                    jingjielv_tv.setTextColor(mContext.getResources().getColor(R.color.cp_red));
                                }
                                // At or below -7% the top-up range is shown, running from quota ×
                                // (-0.05 - dd) to quota × (-0.03 - dd). With dd = -0.08 on 10000
                                // this gives 300.00~500.00, the amounts that bring the ratio back
                                // to -5% and -3%.
                                if (dd <= -0.07) {
                                    buc_Layout.setVisibility(View.VISIBLE);
                                    bucfanwei_tv.setText(formatter.format(Double.valueOf(shipanedu) * (-0.05 - dd)) + "~" + formatter.format(Double.valueOf(shipanedu) * (-0.03 - dd)));
                                } else {
                                    buc_Layout.setVisibility(View.GONE);
                                }
                                // This test is strict, so a ratio of exactly -0.07 shows the range
                                // row while the status still reads 正常.
                                if (((Double.valueOf(totlemoney) + Double.valueOf(bucangmoney)) / Double.valueOf(shipanedu)) - 1 < -0.07) {
                                    statue_tv.setText("需补仓");
                                    statue_tv.setTextColor(mContext.getResources().getColor(R.color.green));
                                } else {
                                    statue_tv.setText("正常");
                                    if (normal) {
                                        normal = false;
                                        mTools.toastUtil(mContext, "您的实盘已经正常");
                                    }
                                }
                            } else {
                                mTools.toastUtil(mContext, "获取实盘信息失败!");
                            }
                        } else if (action.equals("selectyinlianuserblanceandforce.do")) {//获取点金币
                            // Available coins are balance minus frozen; for example, 1000 and
                            // 200.5 give 799.50. The three values are stored in the shared mTools
                            // fields, with isRefDJB true only while they are written. They are not
                            // updated if either field is JSON null.
                            if (json.getString("retMsg").equals("操作成功")) {
                                JSONObject json1 = new JSONObject(json.getString("data"));
                                mTools.isRefDJB = true;
                                if (!json1.getString("balance").equals("null") && !json1.getString("frozen").equals("null")) {
                                    mTools.totledianjibi = formatter.format(Double.parseDouble(json1.getString("balance")));
                                    mTools.dongjie_dianjinbi = formatter.format(Double.parseDouble(json1.getString("frozen")));
                                    mTools.keyong_dianjinbi = formatter.format(Double.parseDouble(json1.getString("balance")) - Double.parseDouble(json1.getString("frozen")));
                                    canuser_tv.setText(mTools.keyong_dianjinbi);
                                }
                                mTools.isRefDJB = false;
                            }
                        } else if (action.equals("selectFirmofferKindByFid.do")) {
                            // This reply is checked by retCode rather than retMsg. The frozen
                            // figure is the kind's frozenbond plus the amount already topped up.
                            if (json.getString("retCode").equals("0000")) {
                                JSONObject json1 = new JSONObject(json.getString("data"));
                                dongjie = formatter.format(Double.valueOf(json1.getString("frozenbond")) + Double.valueOf(bucangmoney));
                                dongjie_tv.setText(dongjie);
                            }
                        }
                    }
                } catch (JSONException e) {
                    mTools.toastUtil(mContext, "系统异常，请稍后再试");
                }
            } else {
                // Any what other than 1 is reported as a timeout.
                mTools.toastUtil(mContext, "请求超时");
            }
            // Only the dialog held in get_dialog is cancelled, and only when the counter equals 2,
            // so replies beyond the second do nothing here.
            if (count == 2) {
                if (get_dialog != null) {
                    get_dialog.cancel();
                    get_dialog = null;
                }
            }
            super.handleMessage(msg);
        }
    };

    public void initUI() {
        title_layout = (Custom_Title_RelativeLayout) findViewById(R.id.bucang_title);
        title_layout.setTitle_tv("补仓");
        totle_tv = (TextView) findViewById(R.id.totlemoney); //总资产
        totle_tv.setText(totlemoney);
        shouyilv_tv = (TextView) findViewById(R.id.bucang_shouyilv);
        // The return rate is shown as passed, green when it contains a minus sign and red
        // otherwise.
        shouyilv_tv.setText(shouyilv);
        if (shouyilv.contains("-")) {
            shouyilv_tv.setTextColor(getResources().getColor(R.color.green));
        } else {
            shouyilv_tv.setTextColor(getResources().getColor(R.color.cp_red));
        }
        totlebucang_tv = (TextView) findViewById(R.id.bc_money); //已补仓金额
        dongjie_tv = (TextView) findViewById(R.id.shipandongjie); //冻结
        jingjielv_tv = (TextView) findViewById(R.id.pcjjl);
        canuser_tv = (TextView) findViewById(R.id.keuser); //可用余额
        // The available balance is taken from the value cached in mTools, which the handler
        // refreshes after a successful top-up.
        canuser_tv.setText(mTools.keyong_dianjinbi);
        statue_tv = (TextView) findViewById(R.id.buc_statue);//状态
        bucang_et = (EditText) findViewById(R.id.bcje_et);
        bucang_et.setBackground(null);//补仓金额
        bucang_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                //  如果"."后面的位数超过2位，去掉多余的
                if (temp.contains(".")) {
                    // The number of digits after the point is length - 1 - index of the point. For
                    // 12.345 that is 6 - 1 - 2 = 3, so the last character is removed. Deleting
                    // from the Editable runs this watcher again, so a pasted value with more
                    // digits is trimmed one character per pass.
                    if (temp.length() - 1 - s.toString().indexOf(".") > 2) {
                        mTools.toastUtil(mContext, "抱歉，补仓金额只能输入俩位小数");
                        s.delete(temp.length() - 1, temp.length());
                    }
                }
            }
        });
        buc_Layout = (LinearLayout) findViewById(R.id.bucang_layout);
        bucfanwei_tv = (TextView) findViewById(R.id.bcfw); //补仓范围
        checkBox = (CheckBox) findViewById(R.id.buc_checkbox);
        xieyi_tv = (MarqueeText) findViewById(R.id.bucangxieyi);
        // Underlines the agreement link text.
        xieyi_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    public void setListener() {
        xieyi_tv.setOnClickListener(this);
        findViewById(R.id.sure_bucang).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bucangxieyi:
                // Opens the agreement page in WebActivity, with the djb extra marking which page
                // it is.
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", mHttpRequest.djb_bcxy);
                intent.putExtra("title", "true");
                intent.putExtra("djb", "djb"); //标记页面
                intent.putExtra("titlename", "实盘补仓及止损提示");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.sure_bucang:
                // The gates run in order: login, network, agreement checkbox, then amount. The
                // login check has no else branch here, while each later gate shows its own toast.
                if (mTools.isLogin(mContext)) {
                    if (mTools.isNetworkConnected(mContext)) {
                        if (checkBox.isChecked()) {
                            String bucang_money = bucang_et.getText().toString();
                            // Empty input, a lone decimal point and amounts under 1 are rejected. The
                            // comparison is against the cached mTools available balance.
                            if (!mTools.isNull(bucang_money) && !bucang_money.equals(".") && !(Double.valueOf(bucang_money) < 1)) {
                                // An amount above the cached available balance opens a dialog
                                // instead. Its confirm button opens the recharge page, and any
                                // click dismisses the dialog.
                                if (Double.valueOf(bucang_money) > Double.valueOf(mTools.keyong_dianjinbi)) {
                                    if (oDiaLog != null) {
                                        oDiaLog = null;
                                    }
                                    oDiaLog = mTools.showDialog(mContext, "可用点金币不足，是否前往充值！");
                                    oDiaLog.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            switch (v.getId()) {
                                                case R.id.btn_dialog_sure:
                                                    Intent intent = new Intent(mContext, WebActivity.class);
                                                    intent.putExtra("url", mHttpRequest.chongzhi);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                    break;
                                            }
                                            oDiaLog.dismiss();
                                        }
                                    });
                                } else {
                                    //补仓
                                    buCang(bucang_money);
                                }
                            } else {
                                mTools.toastUtil(mContext, "补仓金额不能低于20！");
                            }
                        } else {
                            mTools.toastUtil(mContext, "请先阅读并同意点金棒实盘补仓及止损!");
                        }
                    } else {
                        mTools.toastUtil(mContext, "未发现有可用网络");
                    }
                }
                break;
        }
    }

    public void getDongjie(String fid) {
        HashMap<String, String> Parameters;
        Parameters = new HashMap<String, String>();
        // A fid of 6 is queried as kind 1; any other fid is sent unchanged.
        if (fid.equals("6")) fid = "1";
        Parameters.put("fid", fid);
        mHttpRequest.getJSONObject(Parameters, "selectFirmofferKindByFid.do", handler, mHttpRequest.obveVio_Url);
    }

    //补仓
    public void buCang(String money) {
        // The new dialog is kept so the handler can cancel it once its counter reaches 2: the freeze
        // reply counts as the second, so a rejection or timeout cancels it, and a success resets
        // the counter for the two refreshes it starts.
        count = 1;
        if (get_dialog != null) {
            get_dialog = null;
        }
        get_dialog = new BaseDialog(mContext, R.style.THeme_Dialog_NoFrame);
        HashMap<String, String> Parameters;
        Parameters = new HashMap<String, String>();
        Parameters.put("mid", mid);
        Parameters.put("transAmt", money);
        // The card id comes from mTools stored data under yinliancard_id, the same key
        // getDianjinbi reads.
        Parameters.put("cardId", mTools.readData("yinliancard_id"));
        mHttpRequest.getJSONObject(Parameters, "freeze.do", handler, mHttpRequest.obveVio_Url);
    }

    //获取实盘信息
    public void getShiPan(boolean yes_or_no) {
        // With true, get_dialog is replaced by a new dialog only if one is already held. With
        // false, get_dialog is left as it is.
        if (yes_or_no) {
            if (get_dialog != null) {
                get_dialog = null;
                get_dialog = new BaseDialog(mContext, R.style.THeme_Dialog_NoFrame);
            }
        }
        HashMap<String, String> Parameters;
        Parameters = new HashMap<String, String>();
        Parameters.put("mid", mid);
        mHttpRequest.getJSONObject(Parameters, "selectClientMoneyMessageOnly.do", handler, mHttpRequest.obveVio_Url);
    }

    public void getDianjinbi() {
        HashMap<String, String> Parameters;
        Parameters = new HashMap<String, String>();
        // The balance lookup sends the card id under the key cardid, while buCang sends it as
        // cardId.
        Parameters.put("cardid", mTools.readData("yinliancard_id"));
        mHttpRequest.getJSONObject(Parameters, "selectyinlianuserblanceandforce.do", handler, mHttpRequest.obveVio_Url);
    }
}
