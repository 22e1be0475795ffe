/*
 * Shows the user's points balance and a list of point transactions. onCreate sends two requests: a
 * balance request through mTools.getUserintegal, and a transaction-list request through
 * mHttpRequest. Both requests report back to the single handler. The handler tells the replies
 * apart by the "action" string in the message data. The balance reply writes into static fields on
 * mTools before filling the three text views. The transaction reply turns each entry into a
 * ZhuBiXiangQing and binds a new adapter over the accumulated list.
 */
package cn.obvevio.www.obvevio.more.shangcheng;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.adapter.ZBMX_Adapter;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.BaseDialog;
import cn.obvevio.www.util.ZhuBiXiangQing;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;
import cn.obvevio.www.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分明细
 * 
 */
public class XinBiMingXiActivity extends Activity {

    private Context mContext;

    private Custom_Title_RelativeLayout title_layout;

    private XListView xinbi_list;

    private TextView xinbi_tv, totleget_tv, totleuse_tv;

    /**
     * Entries parsed from transaction replies are appended here and never cleared in this class. A
     * second reply would add its rows after the earlier ones.
     */
    private List<ZhuBiXiangQing> lists = new ArrayList<ZhuBiXiangQing>();

    /**
     * Created lazily in sendRequest. The handler cancels it and sets it to null after whichever
     * reply arrives, so the next sendRequest builds a fresh one.
     */
    private BaseDialog dialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xinbimingxi);

        mContext = this;
        MyApplication.getInstance().addActivity(this);

        initUI();
        // Both calls are asynchronous and share the handler, so their replies may arrive in either
        // order.
        getXiBi();

        sendRequest();
    }

    public void initUI() {
        title_layout = (Custom_Title_RelativeLayout) findViewById(R.id.xinbi_title);
        title_layout.setTitle_tv("MayB明细");

        xinbi_list = (XListView) findViewById(R.id.xinbi_list);

        xinbi_tv = (TextView) findViewById(R.id.xinbi_tv);
        totleget_tv = (TextView) findViewById(R.id.mayb_date1);
        totleuse_tv = (TextView) findViewById(R.id.mayb_date2);

    }

    public void getXiBi() {
        // Without a network connection, only a toast is shown. No request is sent, so the balance
        // views keep their layout text.
        if (!mTools.isNetworkConnected(mContext)) {
            mTools.toastUtil(mContext, "未发现可用网络");
        } else {
            mTools.getUserintegal("userintegal.do", handler);
        }
    }

    public void sendRequest() {
        // The list request is sent only when stored "userInfo" data exists. Otherwise the list
        // stays empty and no toast is shown.
        if (mTools.readData("userInfo") != null) {
            if (dialog == null) {
                dialog = new BaseDialog(mContext,
                        R.style.THeme_Dialog_NoFrame);
            }
            HashMap<String, String> Parameters = new HashMap<String, String>();
            Parameters.put("userid", mTools.getUserInfo("user_id"));

            mHttpRequest.getJSONObject(Parameters, "integrationtransaction.do",
                    handler, mHttpRequest.xiaoZiLiCai_Url);
        }

    }

    // 处理网络请求结果
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A what value of 1 is treated as a reply carrying a JSON string. Any other value is
            // reported as a timeout.
            if (msg.what == 1) {
                try {
                    JSONObject json = new JSONObject(msg.getData().getString(
                            "jsonStr"));
                    if (json != null) {
                        String action = msg.getData().getString("action");
                        if (action.equals("userintegal.do")) {
                            JSONObject json1 = new JSONObject(json
                                    .getString("data"));
                            mTools.currmoney = json1.getString("currmoney");
                            mTools.totalexchangemoney = json1
                                    .getString("totalexchangemoney");
                            // The stored totalpaymoney is replaced only when the server value is
                            // not the literal text "null". Otherwise the previous static value on
                            // mTools is shown again.
                            if (!(json1.getString("totalpaymoney").equals("null"))
                                    && json1.getString("totalpaymoney") != null) {
                                mTools.totalpaymoney = json1
                                        .getString("totalpaymoney");
                            }
                            xinbi_tv.setText(mTools.currmoney);
                            totleget_tv.setText(mTools.totalexchangemoney);
                            totleuse_tv.setText(mTools.totalpaymoney);

                        } else if (action.equals("integrationtransaction.do")) {
                            // Only a retCode of "0000" fills the list. Any other code leaves the
                            // list untouched, with no message.
                            if (json.getString("retCode").equals("0000")) {
                                JSONArray ja = new JSONArray(
                                        json.getString("data"));
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject json1 = new JSONObject(
                                            ja.getString(i));
                                    ZhuBiXiangQing zbxq = new ZhuBiXiangQing();
                                    zbxq.zbxq_time = json1
                                            .getString("trade_date");
                                    zbxq.zbxq_content = json1
                                            .getString("trade_content");
                                    // The sign comes from trade_nature. For example, "获得" with
                                    // trade_money 50 gives "+50", and "兑换" gives "-50". Any other
                                    // nature leaves zbxq_syzf unset.
                                    if (json1.getString("trade_nature").equals(
                                            "获得")) {
                                        zbxq.zbxq_syzf = "+"
                                                + json1.getString("trade_money");
                                    } else if (json1
                                            .getString("trade_nature")
                                            .equals("兑换")) {
                                        zbxq.zbxq_syzf = "-"
                                                + json1.getString("trade_money");
                                    }
                                    lists.add(zbxq);
                                }
                                // A new adapter is attached on every successful reply instead of
                                // notifying an existing one.
                                xinbi_list.setAdapter(new ZBMX_Adapter(
                                        mContext, lists));
                            }
                        }
                    }
                } catch (JSONException e) {
                    mTools.toastUtil(mContext, "系统异常，请稍后再试!");
                }
            } else {
                mTools.toastUtil(mContext, "请求超时!");
            }
            // Runs for success, failure and parse errors alike. The first reply of either request
            // dismisses the dialog.
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }

            super.handleMessage(msg);
        }
    };
}
