/*
 * Lists every purchase order of the logged-in user in a pull-to-refresh XListView. getDatas sends
 * the order request, both at creation and on each pull-down refresh. The handler replaces the
 * contents of zichans with the parsed orders. It then notifies the adapter, which was built once
 * over that same list instance. onLoad resets the refresh indicators on every path, whether the
 * request is skipped, fails, or succeeds.
 */
package cn.obvevio.www.obvevio.mymoney;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.obvevio.www.MyApplication;
import cn.obvevio.www.R;
import cn.obvevio.www.adapter.LiCaiSailJiLuAdapter;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.XiaoDaiLiCai;
import cn.obvevio.www.widget.Custom_Title_RelativeLayout;
import cn.obvevio.www.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买记录
 * 
 */
public class LiCaiJiLuActivity extends Activity {

    private Custom_Title_RelativeLayout title_layout;

    private XListView list;
    private LiCaiSailJiLuAdapter adapter;
    /**
     * Shared with the adapter built in initUI. It must be cleared and refilled in place, not
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<XiaoDaiLiCai> zichans = new ArrayList<XiaoDaiLiCai>();

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.licaijilu);

        mContext = this;
        MyApplication.getInstance().addActivity(this);

        initUI();

        getDatas();

    }

    // 初始化view
    public void initUI() {

        title_layout = (Custom_Title_RelativeLayout) findViewById(R.id.lczcjl_title);
        title_layout.setTitle_tv("购买记录");

        list = (XListView) findViewById(R.id.lczcjl_list);
        list.addHeader();
        // Load-more is enabled, but the footer is hidden and onLoadMore does nothing, so only
        // pull-down refresh fetches data.
        list.setPullLoadEnable(true);
        list.hideFoot();

        adapter = new LiCaiSailJiLuAdapter(mContext, zichans);
        list.setAdapter(adapter);
        // The refresh animation starts only when a network connection is present. onCreate calls
        // getDatas itself right after initUI.
        if (mTools.isNetworkConnected(mContext)) {
            list.startRefresh();
        }

        list.setXListViewListener(new XListView.IXListViewListener() {
            // 下拉刷新时重新请求数据
            @Override
            public void onRefresh() {
                getDatas();
            }

            @Override
            public void onLoadMore() {
            }
        });

    }

    // 获取网络参数并发起网络请求
    public void getDatas() {
        // Each early exit calls onLoad, so a refresh started by the user or by initUI never stays
        // spinning.
        if (!mTools.isNetworkConnected(mContext)) {
            mTools.toastUtil(mContext, "未发现可用网络");
            onLoad();
        } else if (mTools.isLogin(mContext)) {
            HashMap<String, String> Parameters = new HashMap<String, String>();
            Parameters.put("userid", mTools.getUserInfo("user_id"));
            // liquidation is sent empty, unlike LiCaiMoneyActivity's "N".
            Parameters.put("liquidation", "");
            mHttpRequest.getJSONObject(Parameters,
                    "auth/selectLoanOrderByUserid.do", handler,
                    mHttpRequest.obveVio_Url);
        } else {
            onLoad();
        }
    }

    /**
     * Stops both the refresh and load-more indicators, then records the current local time as the
     * last refresh time.
     */
    private void onLoad() {
        list.stopRefresh();
        list.stopLoadMore();
        list.setRefreshTime(new Date().toLocaleString());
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
                            // Success is judged by the retMsg text "操作成功" rather than by a
                            // retCode. Any other message leaves the previous rows in place.
                            if (json.getString("retMsg").equals("操作成功")) {
                                JSONArray js = new JSONArray(
                                        json.getString("data"));
                                // Clearing before the loop makes a refresh replace rows instead of
                                // duplicating them.
                                zichans.clear();
                                for (int i = 0; i < js.length(); i++) {
                                    JSONObject job = js.getJSONObject(i);
                                    XiaoDaiLiCai xdlc = new XiaoDaiLiCai();
                                    xdlc.setName(job.getString("productname"));
                                    xdlc.setCode(job.getString("productcode"));
                                    xdlc.setMoney(job.getString("principal"));
                                    // Unlike the asset screen, the status comes from each order's
                                    // liquidation value.
                                    xdlc.setStatue(job.getString("liquidation"));
                                    xdlc.setQixian_date(job
                                            .getString("enddate"));
                                    xdlc.setLjshouyi(job
                                            .getString("incomecumulative"));
                                    xdlc.setJrshouyi(job.getString("income"));

                                    zichans.add(xdlc);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (JSONException e) {
                    mTools.toastUtil(mContext, "系统异常，请稍后再试!");
                }
            } else {
                mTools.toastUtil(mContext, "网络错误!");
            }
            // Called after every reply, including errors, so the refresh header always closes.
            onLoad();
            super.handleMessage(msg);
        }
    };
}
