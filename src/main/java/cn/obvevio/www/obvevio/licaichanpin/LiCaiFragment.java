/*
 * Shows a pull-to-refresh list of loan products fetched from the server and opens a detail screen
 * for a tapped row. Two kinds of server call reply through the one handler, which tells them apart
 * by the action name in the message. The product query runs on create and on each pull. A
 * background re-login runs on each resume. The handler parses product replies into datas, which
 * the adapter renders, and for a login reply it stores a count in a static field of mTools; every
 * message it gets ends the pull animation through onLoad.
 */
package cn.obvevio.www.obvevio.licaichanpin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.obvevio.www.R;
import cn.obvevio.www.adapter.XiaoDaiAdapter;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.XiaoDaiObject;
import cn.obvevio.www.widget.XListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiCaiFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; initUI looks up its children in it, so it must be
     * assigned first.
     */
    private View mView;

    /**
     * The list object handed to the adapter in initUI; the handler refills it in place, so its
     * indices match the list rows that follow the header.
     */
    private List<XiaoDaiObject> datas = new ArrayList<XiaoDaiObject>();

    private XiaoDaiAdapter adapter;

    private XListView xiaodai_list;

    /**
     * Shown only when getDatas finds no network, and hidden again once a request is sent.
     */
    private TextView network_tv;

    public LiCaiFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.xiaodaichanpin, null);
        initUI();
        getDatas();
        return mView;
    }

    public void initUI() {
        network_tv = (TextView) mView.findViewById(R.id.xiaodai_tv);
        xiaodai_list = (XListView) mView.findViewById(R.id.xiaodai_list);
        xiaodai_list.addHeader();
        adapter = new XiaoDaiAdapter(getActivity(), datas);
        xiaodai_list.setAdapter(adapter);
        // Paging is off, so only onRefresh does any work, re-running the product query.
        xiaodai_list.setPullLoadEnable(false);
        xiaodai_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getDatas();
            }

            @Override
            public void onLoadMore() {

            }
        });
        xiaodai_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list header occupies the first position
                position = position - 1;
                // Each field of the chosen row goes across as a string extra; XiangQingActivity
                // reads these same keys, so renaming one needs a change on both sides.
                Intent intent = new Intent(getActivity(), XiangQingActivity.class);
                intent.putExtra("name", datas.get(position).getProduceName());
                intent.putExtra("code", datas.get(position).getProduceCode());
                intent.putExtra("topmoney", datas.get(position).getTopMoney());
                intent.putExtra("shouyilv", datas.get(position).getShouyilv());
                intent.putExtra("qixian", datas.get(position).getQixian());
                intent.putExtra("mjdqr", datas.get(position).getMjover());
                intent.putExtra("startMoney", datas.get(position).getStartMoney());
                intent.putExtra("totleMoney", datas.get(position).getTotleMoney());
                intent.putExtra("lastMoney", datas.get(position).getLastMoney());
                intent.putExtra("renshu", datas.get(position).getRenShu());
                intent.putExtra("statue", datas.get(position).getStatue());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A re-login is sent each time this screen returns to the front; its reply lands in the
        // same handler as the product list.
        mrlogo();
    }

    public void mrlogo() {
        if (mTools.isNetworkConnected(getActivity())) {
            // Credentials are sent only when a saved userInfo record exists, using the stored
            // phone and password.
            if (mTools.readData("userInfo") != null) {
                HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put("phone", mTools.getUserInfo("user_phone"));
                parameters.put("pwd", mTools.getUserInfo("user_pwd"));
                mHttpRequest.getJSONObject(parameters, "login.do", handler, mHttpRequest.obveVio_Url);
            }
        }
    }

    /**
     * When online, shows the refresh indicator and sends the product query, whose reply stops it;
     * offline, it stops the indicator at once and shows the no-network text instead.
     */
    public void getDatas() {
        if (mTools.isNetworkConnected(getActivity())) {
            xiaodai_list.startRefresh();
            network_tv.setVisibility(View.GONE);
            HashMap<String, String> Parameters = new HashMap<String, String>();
            Parameters.put("frame", "Y");
            mHttpRequest.getJSONObject(Parameters, "seleLoanProducts.do", handler, mHttpRequest.obveVio_Url);
        } else {
            onLoad();
            network_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only messages whose what equals 1 are parsed, reading the reply text and the request name
     * from the jsonStr and action keys of the message data.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                JSONObject json;
                try {
                    json = new JSONObject(msg.getData().getString("jsonStr"));
                    if (json != null) {
                        String action = msg.getData().getString("action");
                        if (action.equals("seleLoanProducts.do")) {
                            // The rows are read into a new list before datas is refilled, so a
                            // reply whose array or one of its records does not parse leaves the
                            // old rows on screen.
                            JSONArray jsonArray = new JSONArray(json.getString("data"));
                            List<XiaoDaiObject> rows = new ArrayList<XiaoDaiObject>();
                            for (int x = 0; x < jsonArray.length(); x++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(x);
                                XiaoDaiObject xdo = new XiaoDaiObject();
                                xdo.setId(jsonObject.getString("id"));
                                xdo.setProduceCode(jsonObject.getString("productcode"));
                                xdo.setProduceName(jsonObject.getString("productname"));
                                xdo.setTopMoney(jsonObject.getString("topmoney"));
                                xdo.setStartMoney(jsonObject.getString("startpurchase"));
                                xdo.setTotleMoney(jsonObject.getString("total"));
                                xdo.setLastMoney(jsonObject.getString("purchasenumber"));
                                DecimalFormat df = new DecimalFormat("0.00");
                                String sy = jsonObject.getString("yield");
                                // The yield is reformatted to two decimals, e.g. 3.456 becomes
                                // 3.46; a non-numeric yield throws NumberFormatException, which
                                // the catch below turns into a toast.
                                xdo.setShouyilv(df.format(Double.valueOf(sy)));
                                xdo.setRenShu(jsonObject.getString("purchasenum"));
                                xdo.setQixian(jsonObject.getString("term"));
                                xdo.setMjover(jsonObject.getString("raiseduedate"));
                                xdo.setFangshi(jsonObject.getString("profitmode"));
                                // Status is worked out from the minimum purchase and the remaining
                                // amount; see statue.
                                String statue = statue(jsonObject.getString("startpurchase"), jsonObject.getString("purchasenumber"));
                                xdo.setStatue(statue);
                                rows.add(xdo);
                            }
                            datas.clear();
                            datas.addAll(rows);
                            adapter.notifyDataSetChanged();
                        } else if (action.equals("login.do")) {
                            // Only retCode 0000 counts as success; its data object supplies
                            // experiencenum, kept in the static mTools.newPeople.
                            if (json.getString("retCode").equals("0000")) {
                                JSONObject info = new JSONObject(json.getString("data"));
                                mTools.newPeople = info.getString("experiencenum");
                            } else {
                                // Any other code asks the user to log in again; the stored
                                // credentials are left as they are.
                                mTools.toastUtil(getActivity(), "为保障您账户的安全，请重新登陆!");
                            }
                        }
                    }
                } catch (JSONException | NumberFormatException e) {
                    mTools.toastUtil(getActivity(), "系统异常，请稍后再试!");
                }
            }
            // Reached for every message, including failed parses and other what values, so the
            // pull indicator is stopped whatever the reply.
            onLoad();
            super.handleMessage(msg);
        }
    };

    /**
     * Marks a product open (Y) or closed (N): closed when either amount is blank or the minimum
     * purchase exceeds the remaining amount, e.g. 1000 against 500 gives N, while 500 against 500
     * gives Y.
     */
    public String statue(String startpurchase, String purchasenumber) {
        if (mTools.isNull(startpurchase) || mTools.isNull(purchasenumber)) {
            return "N";
        }
        double start = Double.valueOf(startpurchase);
        double last = Double.valueOf(purchasenumber);
        if (start > last) {
            return "N";
        } else {
            return "Y";
        }
    }

    /**
     * Ends both the refresh and load-more states and stamps the header with the current local
     * time.
     */
    private void onLoad() {
        xiaodai_list.stopRefresh();
        xiaodai_list.stopLoadMore();
        xiaodai_list.setRefreshTime(new Date().toLocaleString());
    }
}
