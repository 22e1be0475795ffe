/*
 * Service that, when started with a "selectClientFunds.do" msg extra, requests the signed-in
 * user's fund records and rebuilds the shared list in mTools. onStartCommand only sends the
 * request. The handler receives the reply on the main thread, replaces mTools.shipandatas and
 * shipan_num, then broadcasts two actions so listeners can refresh. Binding returns a LocalBinder
 * through which in-process clients reach the service object.
 */
package cn.obvevio.www.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.obvevio.www.util.ShiPanItem;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicerDJB extends Service{

	private final IBinder mBinder = new LocalBinder();

	@SuppressLint("HandlerLeak")
	public Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				try {
					JSONObject json=new JSONObject(msg.getData().getString("jsonStr"));
					String action=msg.getData().getString("action");
					// Only replies for this action are handled; what 0 and JSON parse errors leave
					// the shared data unchanged.
					if(json!=null && action.equals("selectClientFunds.do")){
						// Success is judged by the retMsg text, not by a code.
						if(json.getString("retMsg").equals("操作成功")){
							JSONArray js=new JSONArray(json.getString("data"));
							// shipan_num is the record count as a string, e.g. "3" for a
							// three-element data array, and is set before the list is rebuilt.
							mTools.shipan_num = ""+js.length();//实盘显示
							mTools.shipandatas.clear();
							for (int i = 0; i < js.length(); i++) {
								JSONObject jj=js.getJSONObject(i);
								ShiPanItem spi = new ShiPanItem();
								spi.setShipanbianhao(jj.getString("mid"));
								spi.setShipanfid(jj.getString("fid"));
								spi.setShipanedu(jj.getString("amount"));
								// The usable amount is derived by mTools.keyongtuozijin from the
								// record's balance and frozen values.
								spi.setUseshipanedu(mTools.keyongtuozijin(jj.getString("balance"),jj.getString("frozen")));
								spi.setJiesuanri(jj.getString("settlement_date"));
								mTools.shipandatas.add(spi);
							}
							// Both broadcasts go out only after the list has been fully rebuilt,
							// so receivers read the new data.
							Intent intent2 = new Intent();
							intent2.setAction("sqsp.spnum");
							intent2.putExtra("msg", "刷新实盘个数");
							sendBroadcast(intent2);
							Intent intent11 = new Intent();
							intent11.setAction("yinlian.back");
							intent11.putExtra("msg", "暂停服务");
							sendBroadcast(intent11);
						}
					}
				} catch (JSONException e) {

				}
			}
			super.handleMessage(msg);
		}
	};

	
	@Override
	public IBinder onBind(Intent intent) { 
		Log.i("TAG", "onBind~~~~~~~~~~~~");
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("TAG", "onCreate~~~~~~~~~~");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("TAG", "onDestroy~~~~~~~~~~~");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i("TAG", "onStart~~~~~~");
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null && !mTools.isNull(intent.getStringExtra("msg"))){
			Log.i("TAG", "onStartCommand~~~~~~~~~~~~" + intent.getStringExtra("msg"));
			// The request is sent only when userInfo is stored and a network is available;
			// otherwise the start does nothing beyond logging.
			if (intent.getStringExtra("msg").equals("selectClientFunds.do") && mTools.readData("userInfo") != null && mTools.isNetworkConnected(this)) {
				HashMap<String,String> Parameters=new HashMap<String,String>();
				Parameters.put("userid", mTools.getUserInfo("user_id"));
				Parameters.put("isY", "N");
				mHttpRequest.getJSONObject(Parameters, "selectClientFunds.do", handler,mHttpRequest.obveVio_Url);
			}
		}
		// Returns whatever start mode the base Service class chooses.
		return  super.onStartCommand(intent, flags, startId);  
	}

	public class LocalBinder extends Binder {
		String stringToSend = "I'm the test String";

		ServicerDJB getService() {
			// For Intra-process return the Service object
			Log.i("TAG", "getService ---> " + ServicerDJB.this);
			return ServicerDJB.this;
		}
	}
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("TAG", "onUnbind~~~~~~~~~~~~~~~~");
		return super.onUnbind(intent);
	}
}
