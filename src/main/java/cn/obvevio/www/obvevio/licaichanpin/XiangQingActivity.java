/*
 * Shows one product's detail screen from the string extras that LiCaiFragment puts on its launch
 * intent. The extras are read once in onCreate, before initUI fills the views. The buy button is
 * enabled or greyed by the status flag passed in. Clicks on four rows or buttons each build an
 * intent for another screen, passing on some of the product fields. Every one of these launches
 * uses FLAG_ACTIVITY_CLEAR_TOP.
 */
package cn.obvevio.www.obvevio.licaichanpin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.WebActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;

import java.text.DecimalFormat;

public class XiangQingActivity extends Activity implements View.OnClickListener {

    private Context mContext;

    private Custom_Title_RelativeLayout title_layout;

    private TextView daoxiri_tv, qixiri_tv, nlv_tv;

    private TextView buy_tv, qixian_tv, startMoney_tv;

    /**
     * Copied from the launch intent in onCreate; initUI and onClick both read them, so they must
     * be set before initUI runs.
     */
    private String produceName;
    private String produceCode;
    private String qixian;
    private String startMoney;
    private String topMoney;
    private String lastMoney;
    private String shouyilv;
    private String statue;
    private String mjdqr;

    /**
     * Two-decimal format used when passing the yield on to the product page.
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiaodaixiangqing);
        // Registered with the application-wide list of activities kept by MyApplication.
        MyApplication.getInstance().addActivity(this);
        mContext = this;
        produceName = getIntent().getStringExtra("name");
        produceCode = getIntent().getStringExtra("code");
        qixian = getIntent().getStringExtra("qixian");
        startMoney = getIntent().getStringExtra("startMoney");
        topMoney = getIntent().getStringExtra("topmoney");
        lastMoney = getIntent().getStringExtra("lastMoney");
        shouyilv = getIntent().getStringExtra("shouyilv");
        statue = getIntent().getStringExtra("statue");
        mjdqr = getIntent().getStringExtra("mjdqr");
        initUI();
    }

    public void initUI() {
        title_layout = (Custom_Title_RelativeLayout) findViewById(R.id.fdxq_title);
        title_layout.setTitle_tv(produceName);
        nlv_tv = (TextView) findViewById(R.id.xdxq_syl_tv);
        nlv_tv.setText(shouyilv);
        qixian_tv = (TextView) findViewById(R.id.xdxq_date_tv);
        qixian_tv.setText(qixian);
        startMoney_tv = (TextView) findViewById(R.id.qgje);
        startMoney_tv.setText(money(startMoney));
        qixiri_tv = (TextView) findViewById(R.id.fd_qxr);
        // The raise end date loses its dashes before going to mTools.secenerDate with 1, and the
        // first ten characters of the result are shown as the start date; that text is passed back
        // the same way, without dashes and with the term parsed as an integer, to give the end
        // date.
        String starttime = mTools.secenerDate(mjdqr.replace("-", ""), 1).substring(0, 10);
        qixiri_tv.setText(starttime);
        daoxiri_tv = (TextView) findViewById(R.id.fd_dxr);
        daoxiri_tv.setText(mTools.secenerDate(starttime.replace("-", ""), Integer.valueOf(qixian)).substring(0, 10));
        buy_tv = (TextView) findViewById(R.id.fdcp_buy);
        // Status N from the list disables the button and shows it greyed; any other value enables
        // it.
        if (statue.equals("N")) {
            buy_tv.setEnabled(false);
            buy_tv.setBackgroundResource(R.drawable.fdover);
        } else {
            buy_tv.setEnabled(true);
            buy_tv.setBackgroundResource(R.drawable.fd_button);
        }
        setListener();
    }

    public void setListener() {
        findViewById(R.id.xmxq_re).setOnClickListener(this);
        findViewById(R.id.zcaq_re).setOnClickListener(this);
        findViewById(R.id.zfje_re).setOnClickListener(this);
        findViewById(R.id.fdcp_buy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.xmxq_re:
                intent = new Intent(mContext, ChanPinXiangQingActivity.class);
                intent.putExtra("code", produceCode);
                intent.putExtra("qixian", qixian);
                // The yield is parsed and reformatted to two decimals again before it is passed
                // on.
                intent.putExtra("shouyilv", df.format(Double.valueOf(shouyilv)));
                break;
            case R.id.zcaq_re:
                intent = new Intent(mContext, ZhiJinAnQuanActivity.class);
                break;
            case R.id.fdcp_buy:
                intent = new Intent(mContext, BuyFuDeActivity.class);
                intent.putExtra("name", produceName);
                intent.putExtra("code", produceCode);
                intent.putExtra("qixian", qixian);
                intent.putExtra("shengyu", lastMoney);
                intent.putExtra("qigoumoney", startMoney);
                intent.putExtra("dbzgmoney", topMoney);
                intent.putExtra("statue", statue);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case R.id.zfje_re:
                intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("title", "支付结算");
                intent.putExtra("djb", "djb");
                intent.putExtra("titlename", "支付结算");
                intent.putExtra("url", mHttpRequest.obveVio_Url + "yinlian/bankDetail.jsp");
                break;

            default:
                break;
        }
        // A click on a view with no matching case leaves intent null and starts nothing.
        if (null != intent) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Renders an amount for display: a positive whole multiple of 10000 becomes that count with
     * the 万 suffix, e.g. 50000 gives 5万; 15000, 0 or any other value is returned unchanged, and a
     * blank one becomes an empty string.
     */
    public String money(String money) {
        if (mTools.isNull(money)) {
            return "";
        }
        if (Double.valueOf(money) > 0 && Double.valueOf(money) % 10000 == 0) {
            DecimalFormat df = new DecimalFormat("0");
            return df.format(Double.valueOf(money) / 10000) + "万";
        } else {
            return money;
        }
    }
}
