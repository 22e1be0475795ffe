/*
 * Shows a quotation list with three tabs, chosen by the shared mTools.type: "个股" (user-selected
 * stocks), "A" (指数基金) and "B" (进取基金). getDatas routes by type. For "个股", sendReq loads codes from
 * the stored "gegu" string and requests "selectGeguByZqdm.do". For "A" and "B", setData first
 * fills the list from the cached array, then "selectquotation.do" is requested. Every reply goes
 * to one handler, which parses the rows, fills the mTools name and price maps, orders the rows
 * with tiaoxu into datas and caches the raw array. While mTools.isFirst is true it also schedules
 * run after 5 s, which calls getDatas again; onPause stops this loop by removing run and clearing
 * isFirst.
 */
package cn.obvevio.www.obvevio.zhengquanchanpin;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import cn.obvevio.www.adapter.ObveVio_Adapter;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.ObveVioItem;
import cn.obvevio.www.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ObveVioFragment extends Fragment implements View.OnClickListener {
    private View mView;
    /**
     * Only prodia creates this dialog, so it can still be null when a reply arrives; every
     * dismissal checks for null and isShowing first.
     */
    private ProgressDialog mLoadingDialog = null;

    private XListView zqcp_list;
    private TextView bianji_tv, tjgg_tv, title_tv, gegu_tv, zhishu_tv, jinqu_tv;
    private View gegu_iv, zhishu_iv, jinqu_iv;

    private ObveVio_Adapter adapter;
    private JSONObject json;
    /**
     * datas is the list the adapter displays. datalist and datalist2 are scratch lists rebuilt on
     * each reply: datalist collects rows in reply order, and datalist2 holds the "个股" rows whose
     * FID_TPBZ is "1" until they are appended after the rest.
     */
    private List<ObveVioItem> datas = new ArrayList<ObveVioItem>();
    private List<ObveVioItem> datalist = new ArrayList<ObveVioItem>();
    private List<ObveVioItem> datalist2 = new ArrayList<ObveVioItem>();

    /**
     * These two fields are tiaoxu's working state: the largest change seen so far and its
     * position. index is reset to 0 after each pick.
     */
    private float zf1;
    private int index = 0;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.obvevio, null);
        initUI();

        return mView;
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {

            // Only what == 1 is parsed; any other message goes straight to the shared cleanup
            // below without a toast.
            if (msg.what == 1) {
                try {

                    json = new JSONObject(msg.getData().getString("jsonStr"));

                    // 在此处获取数据
                    if (json != null) {

                        JSONArray jsona = new JSONArray(json.getString("data"));

                        // The scratch lists are cleared first. datas is cleared only once every
                        // row has parsed, just before tiaoxu appends to it, so a bad row leaves
                        // the shown rows in place.
                        datalist.clear();
                        datalist2.clear();

                        for (int i = 0; i < jsona.length(); i++) {
                            JSONObject js = jsona.getJSONObject(i);
                            ObveVioItem djbitem = new ObveVioItem();
                            djbitem.setTpbz(js.getString("FID_TPBZ"));
                            djbitem.setZqmc(js.getString("FID_ZQMC"));
                            djbitem.setJys(js.getString("FID_JYS"));
                            djbitem.setZqdm(js.getString("FID_ZQDM"));
                            djbitem.setZuixinjia(js.getString("FID_ZXJ"));
                            djbitem.setDzfd(js.getString("FID_ZSP"));
                            djbitem.setMairujia(js.getString("FID_MRJG1"));
                            djbitem.setMaichujia(js.getString("FID_MCJG1"));
                            djbitem.setZuigao(js.getString("FID_ZGJ"));
                            djbitem.setZuidi(js.getString("FID_ZDJ"));

                            // Both maps are keyed by code, so a later row with the same code
                            // overwrites the earlier entry.
                            mTools.zqmc_map.put(js.getString("FID_ZQDM"),
                                    js.getString("FID_ZQMC"));
                            mTools.zqzxj.put(js.getString("FID_ZQDM"),
                                    js.getString("FID_ZXJ"));
                            // Example in "个股" with FID_TPBZ values "1", "0", "1": rows 1 and 3 go
                            // to datalist2 and row 2 to datalist, so the final order is row 2, row
                            // 1, row 3. For "A" and "B", every row stays in datalist whatever its
                            // FID_TPBZ.
                            if (js.getString("FID_TPBZ").equals("1") && mTools.type.equals("个股")){
                                datalist2.add(djbitem);
                            }else{
                                datalist.add(djbitem);
                            }
                        }

                        if (datalist2.size() > 0){
                            for (int i = 0;i < datalist2.size(); i++){
                                datalist.add(datalist2.get(i));
                            }
                        }

                        if (mTools.type.equals("个股")){
                            bianji_tv.setVisibility(View.VISIBLE);
                        }else{
                            bianji_tv.setVisibility(View.GONE);
                        }

                        datas.clear();
                        // tiaoxu empties datalist for "A" and "B" as it moves rows into datas.
                        tiaoxu(datalist);

                        adapter.notifyDataSetChanged();

                        // Each reply parsed while isFirst is true schedules run again. The chain
                        // ends when run finds the time check false, when a reply fails to parse,
                        // when no request is sent, or when onPause clears isFirst.
                        if (mTools.isFirst)
                            handler.postDelayed(run, 5000);

                        if (mTools.type.equals("A")) {
                            title_tv.setText("指数基金");
                        } else if (mTools.type.equals("B")) {
                            title_tv.setText("进取基金");
                        } else if (mTools.type.equals("个股")) {
                            title_tv.setText("自选股");
                        }

                        // One cache key serves every type, so after a tab switch setData can show
                        // the previous tab's rows until this reply replaces them.
                        mTools.writeData("zhengquanchanpin",
                                json.getString("data"));
                    }
                } catch (JSONException e) {
                    mTools.toastUtil(getActivity(), "系统异常，请稍后再试!");
                }
            }

            // Cleanup runs after every message, so the pull header stops and the loading dialog
            // closes even when parsing failed.
            onLoad();
            // 关闭对话框
            if (mLoadingDialog != null) {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }

            super.handleMessage(msg);
        }
    };

    Runnable run = new Runnable() {

        public void run() {
            // run refetches only when mTools.isRefresh accepts the two time bounds; otherwise it
            // does nothing. Clearing refresh keeps polled "个股" requests from starting the pull
            // header animation.
            if (mTools.isRefresh(" 09:25:00", " 15:00:00")) {
                refresh = false;
                getDatas(mTools.type);
            }
        }
    };

    /**
     * Set only in onResume; while true, sendReq shows the list's refreshing state for the request
     * it sends.
     */
    private boolean refresh = false;

    public void getDatas(String jijin_type) {
        // 个股
        if (mTools.type.equals("个股")) {
            tjgg_tv.setVisibility(View.VISIBLE);
            bianji_tv.setVisibility(View.VISIBLE);
        } else {
            tjgg_tv.setVisibility(View.GONE);
            bianji_tv.setVisibility(View.GONE);
        }

        if (mTools.isNetworkConnected(getActivity())) {
            if (jijin_type.equals("个股")) {
                sendReq();
            } else {
                // Cached rows are shown at once, before the request below is answered.
                setData();
                HashMap<String, String> Parameters = new HashMap<String, String>();
                Parameters.put("type", jijin_type);
                mHttpRequest.getJSONObject(Parameters, "selectquotation.do",
                        handler, mHttpRequest.obveVio_Url);
            }
        } else {
            // No request is sent here, so the handler never runs; this branch stops the header and
            // closes the dialog itself.
            onLoad();
            mTools.toastUtil(getActivity(), "当前未发现可用网络");
            // 关闭对话框
            if (mLoadingDialog != null) {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
        }
    }

    private void initUI() {

        title_tv = (TextView) mView.findViewById(R.id.title_tv);
        bianji_tv = (TextView) mView.findViewById(R.id.bianji);
        tjgg_tv = (TextView) mView.findViewById(R.id.tjgg_tv);
        gegu_tv = (TextView) mView.findViewById(R.id.gegu_tv);
        zhishu_tv = (TextView) mView.findViewById(R.id.zhishu_tv);
        jinqu_tv = (TextView) mView.findViewById(R.id.jinqu_tv);

        gegu_iv = mView.findViewById(R.id.gegu_iv);
        zhishu_iv = mView.findViewById(R.id.zhishu_iv);
        jinqu_iv = mView.findViewById(R.id.jinqu_iv);

        // Highlights the tab that matches mTools.type, which can already hold "A" or "B" when the
        // view is created.
        hengxian(mTools.type);

        zqcp_list = (XListView) mView.findViewById(R.id.zqcp_list);
        zqcp_list.addHeader();
        adapter = new ObveVio_Adapter(getActivity(), datas);
        zqcp_list.setAdapter(adapter);
        zqcp_list.setPullLoadEnable(false);
        zqcp_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                handler.removeCallbacks(run);
                getDatas(mTools.type);
            }

            @Override
            public void onLoadMore() {
            }
        });
        // 列表带有头部，position 需减 1 才对应 datas 的下标
        zqcp_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The header added by addHeader takes position 0, so position 1 maps to datas
                // index 0.
                int i= position-1;

                Intent intent = new Intent(getActivity(), GuPiaoActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("zqmc", datas.get(i).getZqmc());
                intent.putExtra("zqdm", datas.get(i).getZqdm());
                intent.putExtra("jys", datas.get(i).getJys());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        setListener();
    }

    public void setListener() {
        mView.findViewById(R.id.tjgg_tv).setOnClickListener(this);
        mView.findViewById(R.id.sousuo_but).setOnClickListener(this);
        mView.findViewById(R.id.bianji).setOnClickListener(this);
        mView.findViewById(R.id.gegu_tv).setOnClickListener(this);
        mView.findViewById(R.id.zhishu_tv).setOnClickListener(this);
        mView.findViewById(R.id.jinqu_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // intent stays null for the three tab cases, which reload the list in place instead of
        // opening a screen.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.bianji:
                intent = new Intent(getActivity(), HaveGeGuActivity.class);
                break;
            case R.id.sousuo_but:
                intent = new Intent(getActivity(), AddGeGuActivity.class);
                break;
            case R.id.gegu_tv:
                // prodia runs before getDatas so that the dialog exists when the reply or the
                // no-network branch dismisses it. Removing a pending run keeps a single poll
                // chain, because the new reply schedules its own.
                prodia();
                mTools.type = "个股";
                handler.removeCallbacks(run);
                getDatas(mTools.type);
                hengxian(mTools.type);
                break;
            case R.id.zhishu_tv:
                prodia();
                mTools.type = "A";
                handler.removeCallbacks(run);
                getDatas(mTools.type);
                hengxian(mTools.type);
                break;
            case R.id.jinqu_tv:
                prodia();
                mTools.type = "B";
                handler.removeCallbacks(run);
                getDatas(mTools.type);
                hengxian(mTools.type);
                break;
            case R.id.tjgg_tv:
                intent = new Intent(getActivity(), AddGeGuActivity.class);
                break;

            default:
                break;
        }
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Rebuilds datas from the cached array in stored order, without tiaoxu's sorting, and shows
     * it. If nothing is cached, datas is left as it is. A malformed row stops filling at that row,
     * keeping the rows already added.
     */
    public void setData() {
        String cached = mTools.readData("zhengquanchanpin");
        try {
            if (cached != null) {
                JSONArray jsona = new JSONArray(
                        mTools.readData("zhengquanchanpin"));
                datas.clear();
                for (int i = 0; i < jsona.length(); i++) {
                    JSONObject js = jsona.getJSONObject(i);
                    ObveVioItem djbitem = new ObveVioItem();
                    djbitem.setTpbz(js.getString("FID_TPBZ"));
                    djbitem.setZqmc(js.getString("FID_ZQMC"));
                    djbitem.setJys(js.getString("FID_JYS"));
                    djbitem.setZqdm(js.getString("FID_ZQDM"));
                    djbitem.setZuixinjia(js.getString("FID_ZXJ"));
                    djbitem.setDzfd(js.getString("FID_ZSP"));
                    djbitem.setMairujia(js.getString("FID_MRJG1"));
                    djbitem.setMaichujia(js.getString("FID_MCJG1"));
                    djbitem.setZuigao(js.getString("FID_ZGJ"));
                    djbitem.setZuidi(js.getString("FID_ZDJ"));

                    mTools.zqmc_map.put(js.getString("FID_ZQDM"),
                            js.getString("FID_ZQMC"));
                    datas.add(djbitem);
                }
            }
        } catch (JSONException e) {

        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When mTools.current_position is 1, isFirst is forced true, so coming back here restarts
        // fetching and polling.
        if (mTools.current_position == 1) {
            mTools.isFirst = true;
        }
        if (mTools.isFirst) {
            // Any pending run is dropped first so that the fetch below does not overlap with a
            // poll.
            handler.removeCallbacks(run);
            refresh = true;
            getDatas(mTools.type);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 关闭行情刷新
        handler.removeCallbacks(run);
        // With isFirst false, a reply that arrives after the pause does not schedule run again.
        mTools.isFirst = false;
    }

    public void sendReq() {
        // Stored codes replace selectgegu. When nothing is stored, the add prompt is shown and
        // selectgegu is left as it is, so codes already in memory are still requested.
        if (!mTools.isNull(mTools.readData("gegu"))) {
            String[] gegu = mTools.readData("gegu").split(",");
            mTools.selectgegu.clear();
            tjgg_tv.setVisibility(View.GONE);
            for (int j = 0; j < gegu.length; j++) {
                mTools.selectgegu.add(gegu[j]);
            }
            bianji_tv.setVisibility(View.VISIBLE);
        } else {
            tjgg_tv.setVisibility(View.VISIBLE);
            bianji_tv.setVisibility(View.GONE);
        }

        String gegudaima = "";
        for (int i = 0; i < mTools.selectgegu.size(); i++) {
            if (i == mTools.selectgegu.size() - 1) {
                gegudaima = gegudaima + mTools.selectgegu.get(i);
            } else {
                gegudaima = gegudaima + mTools.selectgegu.get(i) + ",";
            }
        }

        // With no codes there is no request and no handler callback, so the title, dialog, list
        // and header are all settled here.
        if (mTools.isNull(gegudaima)) {
            title_tv.setText("自选股");
            // 关闭对话框
            if (mLoadingDialog != null) {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
            datas.clear();
            adapter.notifyDataSetChanged();
            onLoad();
        } else {
            if (refresh){
                zqcp_list.startRefresh();
            }
            HashMap<String, String> Parameters = new HashMap<String, String>();
            Parameters.put("zqdm", gegudaima);
            mHttpRequest.getJSONObject(Parameters, "selectGeguByZqdm.do",
                    handler, mHttpRequest.obveVio_Url);
        }

    }

    /**
     * For "个股", rows are appended in the given order. For "A" and "B" this is a recursive
     * selection sort, in descending order of mTools.jisuan(latest price, FID_ZSP) with "%"
     * removed. Each call moves the largest remaining row into datas and removes it from list, so
     * list ends up empty. Example: values 1.2, 3.5 and -0.4 give the order 3.5, 1.2, -0.4. Rows
     * with equal values keep their order, because only a strictly greater value replaces zf1.
     */
    public void tiaoxu(List<ObveVioItem> list) {
        if (mTools.type.equals("个股")) {
            for (int k = 0; k < list.size(); k++) {
                datas.add(list.get(k));
            }
        } else {
            if (list.size() > 0) {
                // Seeding zf1 with row 0's value makes index 0 the answer unless a later row is
                // strictly larger.
                String dzf1 = mTools.jisuan(list.get(0).getZuixinjia(), list
                        .get(0).getDzfd());
                dzf1 = dzf1.replace("%", "");
                zf1 = Float.valueOf(dzf1);
            }

            for (int i = 0; i < list.size(); i++) {
                String dzf2 = mTools.jisuan(list.get(i).getZuixinjia(), list
                        .get(i).getDzfd());
                dzf2 = dzf2.replace("%", "");
                float zf2 = Float.valueOf(dzf2);

                if (zf1 < zf2) {
                    zf1 = zf2;
                    index = i;
                }
            }

            if (list.size() > 0) {
                datas.add(list.get(index));
                list.remove(index);
                index = 0;
                tiaoxu(list);
            }
        }
    }

    /**
     * The active tab gets dia_title text and a biaoti underline, and the other two get bleakgray
     * text on write. Any other type string leaves the colours unchanged.
     */
    public void hengxian(String type) {
        if (type.equals("个股")) {
            gegu_tv.setTextColor(getActivity()
                    .getResources().getColor(R.color.dia_title));
            gegu_iv.setBackgroundColor(getActivity()
                    .getResources().getColor(R.color.biaoti));
            zhishu_tv.setTextColor(getActivity()
                    .getResources().getColor(R.color.bleakgray));
            zhishu_iv.setBackgroundColor(getActivity()
                    .getResources().getColor(R.color.write));
            jinqu_tv.setTextColor(getActivity()
                    .getResources().getColor(R.color.bleakgray));
            jinqu_iv.setBackgroundColor(getActivity()
                    .getResources().getColor(R.color.write));
        } else if (type.equals("A")) {
            gegu_tv.setTextColor(getActivity()
                    .getResources().getColor(R.color.bleakgray));
            gegu_iv.setBackgroundColor(getActivity()
                    .getResources().getColor(R.color.write));
            zhishu_tv.setTextColor(getActivity()
                    .getResources().getColor(R.color.dia_title));
            zhishu_iv.setBackgroundColor(getActivity()
                    .getResources().getColor(R.color.biaoti));
            jinqu_tv.setTextColor(getActivity()
                    .getResources().getColor(R.color.bleakgray));
            jinqu_iv.setBackgroundColor(getActivity()
                    .getResources().getColor(R.color.write));
        } else if (type.equals("B")) {
            gegu_tv.setTextColor(getActivity()
                    .getResources().getColor(R.color.bleakgray));
            gegu_iv.setBackgroundColor(getActivity()
                    .getResources().getColor(R.color.write));
            zhishu_tv.setTextColor(getActivity()
                    .getResources().getColor(R.color.bleakgray));
            zhishu_iv.setBackgroundColor(getActivity()
                    .getResources().getColor(R.color.write));
            jinqu_tv.setTextColor(getActivity()
                    .getResources().getColor(R.color.dia_title));
            jinqu_iv.setBackgroundColor(getActivity()
                    .getResources().getColor(R.color.biaoti));
        }
    }

    @SuppressLint("InflateParams")
    public void prodia() {
        View v = getActivity().getLayoutInflater().inflate(
                R.layout.jiazai_in_view, null);

        // The dialog is indeterminate and uses the inflated jiazai_in_view as its content. Without
        // a network it is dismissed at once, and getDatas then takes its own no-network branch.
        mLoadingDialog = ProgressDialog.show(getActivity(), "", "拼命加载中...", true);
        mLoadingDialog.setContentView(v);

        if (!mTools.isNetworkConnected(getActivity())) {
            mTools.toastUtil(getActivity(), "当前未发现可用网络");
            // 关闭对话框
            if (mLoadingDialog != null) {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
        }
    }

    /**
     * 结束列表的刷新与加载状态，并更新刷新时间
     */
    private void onLoad() {
        zqcp_list.stopRefresh();
        zqcp_list.stopLoadMore();
        zqcp_list.setRefreshTime(new Date().toLocaleString());
    }
}
