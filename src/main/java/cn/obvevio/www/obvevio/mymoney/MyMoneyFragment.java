/*
 * Shows a user's balances and a list of items loaded from a server, and sends taps on its buttons
 * to other screens. Views are bound and listeners set in onCreateView. Each onResume fires up to
 * four requests, each gated on saved "userInfo" data and on the network, and all of them reply
 * through one shared Handler. The Handler dispatches on the "action" string and writes results
 * both into static fields of mTools and into the views. The list is built over mTools.datas, so
 * the Handler refills that shared list and then calls notifyDataSetChanged.
 */
package cn.obvevio.www.obvevio.mymoney;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obvevio.www.R;
import cn.obvevio.www.WebActivity;
import cn.obvevio.www.adapter.MyShiPanAdapter;
import cn.obvevio.www.obvevio.shouye.baoxian.DingDanHistoryActivity;
import cn.obvevio.www.obvevio.zhengquanmoney.ChiCangActivity;
import cn.obvevio.www.obvevio.zhengquanmoney.HistoryActivity;
import cn.obvevio.www.service.mHttpRequest;
import cn.obvevio.www.service.mTools;
import cn.obvevio.www.util.MessageDialog;
import cn.obvevio.www.util.ShiPanItem;
import cn.obvevio.www.widget.DefauteListView;
import cn.obvevio.www.xiaozilicai.index.MyZbActivity;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMoneyFragment extends Fragment implements View.OnClickListener{

	/**
	 * Looked up once in initUI, which relies on mView already being inflated.
	 */
	private TextView djb_tv,kydjb_tv,djdjb_tv, mayb_tv, lczc_tv;
	private View mView,isopen_view,pro_view;
	private DefauteListView sp_list;
	private MessageDialog oDiaLog;
	private MyShiPanAdapter adapter;
	private  LinearLayout shipan_layout;
	/**
	 * Every displayed amount goes through this two-decimal pattern, e.g. 3.456 shows as "3.46".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Running totals that are reset to zero on each loan-order reply before summing; today_shouyi
	 * is summed but never displayed.
	 */
	private Double totle_shouyi = 0.0,today_shouyi=0.0,totle_money=0.0;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params from the container are not applied to the
		// root view.
		mView = inflater.inflate(R.layout.mymoneyfragment, null);
		// Both calls rely on mView having just been assigned above.
		initUI();
		setListener();
		return mView;
	}

	public void initUI(){
		djb_tv = (TextView)mView.findViewById(R.id.wdzc_djb_tv);
		// Shows the amounts cached in mTools from the last balance reply until onResume refreshes
		// them.
		djb_tv.setText(mTools.totledianjibi);
		kydjb_tv = (TextView)mView.findViewById(R.id.wdzc_kydjb_tv);
		kydjb_tv.setText(mTools.keyong_dianjinbi);
		djdjb_tv = (TextView)mView.findViewById(R.id.wdzc_djdjb_tv);
		djdjb_tv.setText(mTools.dongjie_dianjinbi);
		isopen_view = mView.findViewById(R.id.mymoney_isopen);
		// The prompt row is hidden once the user info holds a card id and shown otherwise; it is
		// also a click target handled in onClick.
		if(!mTools.isNull(mTools.getUserInfo("user_card_id"))){
            isopen_view.setVisibility(View.GONE);
        }else{
            isopen_view.setVisibility(View.VISIBLE);
        }
		shipan_layout = (LinearLayout)mView.findViewById(R.id.no_shipan_tv);
		mayb_tv = (TextView)mView.findViewById(R.id.wdzc_mb_tv);
		lczc_tv = (TextView)mView.findViewById(R.id.wdzc_lczc_tv);
		pro_view = mView.findViewById(R.id.jiazai_pro);
		sp_list = (DefauteListView)mView.findViewById(R.id.my_sp_list);
		// Built over the shared mTools.datas list, which the handler clears and refills before
		// calling notifyDataSetChanged.
		adapter = new MyShiPanAdapter(getActivity(),mTools.datas);
		sp_list.setAdapter(adapter);
		sp_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), ChiCangActivity.class);
				// Both extras come from the ShiPanItem that the adapter holds at the tapped
				// position.
				intent.putExtra("shipanbianhao",((ShiPanItem)parent.getItemAtPosition(position)).getShipanbianhao());
				intent.putExtra("shipanedu",((ShiPanItem)parent.getItemAtPosition(position)).getShipanedu());
				startActivity(intent);
			}
		});
	}

	public void setListener(){
		mView.findViewById(R.id.mymoney_lczc).setOnClickListener(this);
		mView.findViewById(R.id.mymoney_wdbz).setOnClickListener(this);
		mView.findViewById(R.id.mymoney_mb).setOnClickListener(this);
		mView.findViewById(R.id.my_money_quhui).setOnClickListener(this);
		mView.findViewById(R.id.my_money_chongzhi).setOnClickListener(this);
		mView.findViewById(R.id.mymoney_isopen).setOnClickListener(this);
		mView.findViewById(R.id.mymoney_history).setOnClickListener(this);
	}

	/**
	 * Each case either returns early, leaves intent null so nothing starts, or builds an intent
	 * that the common tail below starts with CLEAR_TOP.
	 */
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()){
			case R.id.my_money_quhui:
				// Both money cases share the same chain of gates: network, login, mTools.isOpen,
				// then mTools.isBankCard. A failed bank check shows mTools.bankDialog and returns.
				// A failed isOpen check shows showDialog and reaches the tail with intent still
				// null.
				if(!mTools.isNetworkConnected(getActivity())){
					mTools.toastUtil(getActivity(), "未发现有可用网络");
					return;
				}else{
					if(mTools.isLogin(getActivity())){
						if(mTools.isOpen){
							if(mTools.isBankCard){
								intent = new Intent(getActivity(),WebActivity.class);
								intent.putExtra( "shurufa", "true");
								intent.putExtra( "url", mHttpRequest.quhui);
							} else {
								mTools.bankDialog(getActivity());
								return;
							}
						}else{
							showDialog();
						}
					}else{
						return;
					}
				}
				break;
			case R.id.my_money_chongzhi:
				if(!mTools.isNetworkConnected(getActivity())){
					mTools.toastUtil(getActivity(), "未发现有可用网络");
					return;
				}else{
					if(mTools.isLogin(getActivity())){
						if(mTools.isOpen){
							if(mTools.isBankCard){
								intent = new Intent(getActivity(),WebActivity.class);
								intent.putExtra( "shurufa", "true");
								intent.putExtra( "url", mHttpRequest.chongzhi);
							} else {
								mTools.bankDialog(getActivity());
								return;
							}
						}else{
							showDialog();
						}
					}else{
						return;
					}
				}
				break;
			case R.id.mymoney_lczc:
				intent = new Intent(getActivity(),LiCaiMoneyActivity.class);
				break;
			case R.id.mymoney_mb:
				intent = new Intent(getActivity(),MyZbActivity.class);
				break;
			case R.id.mymoney_isopen:
				// Unlike the money cases, only network and login are checked before opening
				// mHttpRequest.open.
				if(!mTools.isNetworkConnected(getActivity())){
					mTools.toastUtil(getActivity(), "未发现有可用网络");
					return;
				}else{
					if (mTools.isLogin(getActivity())) {
						intent = new Intent(getActivity(), WebActivity.class);
						intent.putExtra("url", mHttpRequest.open);
					}else{
						return;
					}
				}
				break;
			case R.id.mymoney_wdbz:
				intent = new Intent(getActivity(),DingDanHistoryActivity.class);
				intent.putExtra("type", "chebao");
				break;
			case R.id.mymoney_history:
				intent = new Intent(getActivity(), HistoryActivity.class);
				break;
			default:
				break;
		}

		if(intent != null){
			// If the target activity is already in the task, CLEAR_TOP reuses it and removes the
			// activities above it instead of stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		// Runs on every resume, so data refreshes when returning from the screens launched in
		// onClick. Each reply is handled on its own by handler, so none of the four requests
		// depends on another.
		super.onResume();
		getXiBi();
		getDianjinbi();
		getDatas();
		getLCZC();
	}

	public void getDianjinbi() {
		// Sends the request only while mTools.isRefDJB is set. The flag is cleared before sending
		// and set again by the handler only when the reply lacks the success message, so a failed
		// reply makes the next onResume retry.
		if(mTools.readData("userInfo") != null&&mTools.isNetworkConnected(getActivity())){
			if(mTools.isRefDJB){
				mTools.isRefDJB = false;
				HashMap<String, String> Parameters = new HashMap<String, String>();
				Parameters.put("cardid", mTools.readData("yinliancard_id"));
				mHttpRequest.getJSONObject(Parameters, "selectyinlianuserblanceandforce.do", handler, mHttpRequest.obveVio_Url);
			}
		}
	}

	/**
	 * 获取理财之家的资产情况
	 * */
	public void getLCZC(){
		// Unlike the other fetches, this one shows a toast when offline, and it checks for login
		// data only after the network.
		if (!mTools.isNetworkConnected(getActivity())) {
			mTools.toastUtil(getActivity(),	"未发现可用网络");
		} else {
			if(mTools.readData("userInfo") != null){
				HashMap<String, String> Parameters = new HashMap<String, String>();
				Parameters.put("userid", mTools.getUserInfo("user_id"));
				Parameters.put("liquidation", "N");
				mHttpRequest.getJSONObject(Parameters,"auth/selectLoanOrderByUserid.do", handler, mHttpRequest.obveVio_Url);
			}
		}
	}

	public void getDatas() {
		if(mTools.readData("userInfo") != null&&mTools.isNetworkConnected(getActivity())){
			// The progress view is hidden again at the end of every handler message, whatever
			// action it carries.
			pro_view.setVisibility(View.VISIBLE);
			HashMap<String, String> Parameters = new HashMap<String, String>();
			Parameters.put("userid", mTools.getUserInfo("user_id"));
			Parameters.put("isY", "N");
			mHttpRequest.getJSONObject(Parameters, "selectClientFunds.do", handler, mHttpRequest.obveVio_Url);
		}else{
			// Without login data or network the empty-list layout is shown, while mTools.datas and
			// the list keep whatever rows they already held.
			shipan_layout.setVisibility(View.VISIBLE);
		}
	}

	public void getXiBi(){
		if(mTools.readData("userInfo") != null&&mTools.isNetworkConnected(getActivity())){
			mTools.getUserintegal("userintegal.do", handler);
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		// msg.what == 1 marks a reply whose data bundle carries "jsonStr" and "action"; any other
		// value is reported with a timeout toast.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					JSONObject json = new JSONObject(msg.getData().getString("jsonStr"));
					if (json != null) {
						String action = msg.getData().getString("action");
						if(action.equals("userintegal.do")){
							JSONObject json1 = new JSONObject(json.getString("data"));
							mTools.currmoney = json1.getString("currmoney");
							mTools.totalexchangemoney = json1.getString("totalexchangemoney");
							// Comparing against the literal string "null" keeps the previous
							// mTools.totalpaymoney when the server sends a JSON null.
							if(!json1.getString("totalpaymoney").equals("null")&&json1.getString("totalpaymoney") != null)
								mTools.totalpaymoney = json1.getString("totalpaymoney");
							mayb_tv.setText(mTools.currmoney);
						}else if(action.equals("selectClientFunds.do")){
							if(json.getString("retMsg").equals("操作成功")){
								JSONArray js = new JSONArray(json.getString("data"));
								// The list is cleared only on a success reply; otherwise the old
								// rows remain, and the empty layout below still follows the
								// current list size.
								mTools.datas.clear();
								for(int i = 0 ; i < js.length();i++){
									JSONObject jj = js.getJSONObject(i);
									ShiPanItem spi= new ShiPanItem();
									spi.setShipanbianhao(jj.getString("mid"));
									spi.setSp_type(jj.getString("remark"));
									spi.setShipanedu(jj.getString("amount"));
									// The usable amount is computed by mTools.keyongtuozijin from
									// the item's balance and frozen strings.
									spi.setUseshipanedu(mTools.keyongtuozijin(jj.getString("balance"), jj.getString("frozen")));
									spi.setJiesuanri(jj.getString("settlement_date"));
									mTools.datas.add(spi);
								}
							}
							if(mTools.datas.size()>0){
								shipan_layout.setVisibility(View.GONE);
							}else{
								shipan_layout.setVisibility(View.VISIBLE);
							}
							adapter.notifyDataSetChanged();
						} else if (action.equals("selectyinlianuserblanceandforce.do")) {
							if (json.getString("retMsg").equals("操作成功")) {
								JSONObject json1 = new JSONObject(json.getString("data"));
								// Both fields must be non-null. Usable is balance minus frozen,
								// e.g. balance "100" and frozen "25.5" give "100.00", "25.50" and
								// "74.50".
								if (!json1.getString("balance").equals("null") && !json1.getString("frozen").equals("null")) {
									mTools.totledianjibi = df.format(Double.parseDouble(json1.getString("balance")));
									mTools.dongjie_dianjinbi = df.format(Double.parseDouble(json1.getString("frozen")));
									mTools.keyong_dianjinbi = df.format(Double.parseDouble(json1.getString("balance"))
											- Double.parseDouble(json1.getString("frozen")));
									djb_tv.setText(mTools.totledianjibi);
									kydjb_tv.setText(mTools.keyong_dianjinbi);
									djdjb_tv.setText(mTools.dongjie_dianjinbi);
								}
								mTools.isRefDJB = false;
							}else{
								mTools.isRefDJB = true;
							}
						}else if(action.equals("auth/selectLoanOrderByUserid.do")){
							// This branch checks retCode "0000" instead of the retMsg text used by
							// the other branches.
							if(json.getString("retCode").equals("0000")){
								JSONArray ja = new JSONArray(json.getString("data"));
								totle_shouyi = 0.0;
								today_shouyi = 0.0;
								totle_money = 0.0;
								for(int i=0;i<ja.length();i++){
									JSONObject job = ja.getJSONObject(i);
									totle_shouyi = totle_shouyi + Double.valueOf(mTools.isKong(job.getString("incomecumulative")));
									today_shouyi = today_shouyi + Double.valueOf(mTools.isKong(job.getString("income")));
									totle_money = totle_money + Double.valueOf(mTools.isKong(job.getString("principal")));
								}
								// The shown total is principal plus cumulative income over all
								// returned orders, e.g. principals 1000 and 500 with incomes 12.5
								// and 7.5 show "1520.00".
								totle_money = totle_money+totle_shouyi;
								lczc_tv.setText(df.format(totle_money));
							}
						}
					}
				} catch (JSONException e) {
					// A JSON parsing error in any branch ends here with one toast, and the
					// progress view is still hidden below.
					mTools.toastUtil(getActivity(), "系统异常，请稍后再试!");
				}
			} else {
				mTools.toastUtil(getActivity(), "请求超时");
			}
			// Runs after both success and failure, so the spinner never stays visible after a
			// reply.
			pro_view.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};

	/**
	 * Each call builds a fresh dialog through mTools.showDialog and keeps it in oDiaLog so that
	 * the click listener can dismiss it.
	 */
	public void showDialog(){
		if(this.oDiaLog!=null){
			oDiaLog = null;
		}
		oDiaLog = mTools.showDialog(getActivity(), "您还未开通云帆通，请先开通!");
		oDiaLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {

					case R.id.btn_dialog_sure:
						Intent intent = new Intent(getActivity(), WebActivity.class);
						intent.putExtra( "url", mHttpRequest.open);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						break;
				}
				// Any button in the dialog dismisses it; only the confirm button also opens
				// mHttpRequest.open in WebActivity.
				oDiaLog.dismiss();
			}
		});
	}
}
