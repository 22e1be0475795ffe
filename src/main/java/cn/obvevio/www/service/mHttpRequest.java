/*
 * Static entry point for network calls and the table of server addresses used across the app.
 * getJSONObject hands each POST to a new HttpReTask. getHttp runs a GET on a plain thread, using
 * one lazily created client shared by all GETs. Both report through the caller's Handler: what 1
 * or 0 from POSTs, 2 or 0 from GETs. The address fields are static strings built in declaration
 * order from two base URLs.
 */
package cn.obvevio.www.service;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class mHttpRequest {
	private static HttpClient httpClient;
	public static boolean SDcardCanUse=true;
	public static String obveVio_Url=System.getProperty("obvevio.server","http://203.0.113.1:8080")+"/Exchequer/";

	/**
	 * Lazily creates the client with 20-second connect and read timeouts.
	 */
	private static HttpClient gethttpClient() {
		if (httpClient ==null) {
			httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.connection.timeout", 20000);
			httpClient.getParams().setParameter("http.socket.timeout", 20000);
		}
		return httpClient;
	}
	/***
	 * GET请求方式
	 * @param url  URL
	 * @param handler UI线程
	 */
	public static void getHttp(final String url,final Handler handler){
		new Thread(){
			public void run() {
				Message message=new Message();
				try {
					URL us=new URL(url);
					// The URI is rebuilt from the parsed parts with the query decoded first, so
					// java.net.URI quotes it again itself. For example, "name=a%20b" is passed as
					// "name=a b", and the constructor encodes the space again.
					java.net.URI ur=new java.net.URI(us.getProtocol(),us.getAuthority(),us.getPath(),java.net.URLDecoder.decode(us.getQuery(),"UTF-8"),null);
					HttpGet httpGet=new HttpGet(ur);
					HttpResponse response;
					response = gethttpClient().execute(httpGet);
					String jsonStr = EntityUtils.toString(response.getEntity());
					if(handler!=null){
						Bundle bundle=new Bundle();
						bundle.putString("jsonStr", jsonStr);
						message.setData(bundle);
						// GET replies use what 2 and carry no action entry, so a handler can tell
						// them apart from POST replies with what 1.
						message.what=2;
					    handler.sendMessage(message);
					}
				} catch (ClientProtocolException e) {
					// All three failures send an empty what 0 message, the same signal HttpReTask
					// uses for a failed POST.
					if(handler!=null) handler.sendEmptyMessage(0);
				}catch (IOException e) {
					if(handler!=null) handler.sendEmptyMessage(0);
				}catch (URISyntaxException e) {
					if(handler!=null) handler.sendEmptyMessage(0);
				}
			};
		}.start();
	}
	/***
	 * 
	 * @param parameters 请求参数
	 * @param url 请求的ACTION
	 * @param handler   请求完成之后刷新UI
	 */
	public static void getJSONObject(HashMap<String,String> parameters,String url,Handler handler,String request_url) {
		  // The empty string argument is not read by HttpReTask, which takes its inputs from the
		  // constructor.
		  new HttpReTask(parameters,url,handler,request_url).execute("");
	}
	
	
	/**==========================================动态URL======================================================*/
	public static String xiaoZiLiCai_Url=System.getProperty("obvevio.server","http://203.0.113.2:8082")+"/MiniBank/";

	public static String picture_url=xiaoZiLiCai_Url+"images/";
	/**
	 * Download folder under the external storage root.
	 */
	public static String loadPath=Environment.getExternalStorageDirectory()+"/xiaozilicai";
	public static String open=obveVio_Url+"newyinlian/registerone.jsp";
	public static String pass=obveVio_Url+"resultServletS";

	public static String fudexieyi=obveVio_Url+"yinlian/gonggao/xiaodai.jsp";//服务协议
	public static String ghyhkzt=obveVio_Url+"bankcardsresultServlet";//更换银行卡
	public static String bdyhkzt=obveVio_Url+"bindingbankcardsresultServlet";//绑定银行卡
	public static String updateUser=obveVio_Url+"yinlian/changephone.jsp";//修改手机号
	public static String chongzhi=obveVio_Url+"newyinlian/chongzhi.jsp";
	public static String quhui=obveVio_Url+"newyinlian/quxian.jsp";
	public static String bank=obveVio_Url+"newyinlian/retiebankcard.jsp";
	public static String bankding=obveVio_Url+"newyinlian/bankbinding.jsp";
	public static String unbank=obveVio_Url+"newyinlian/resetbankcard.jsp";
	public static String upsecret=obveVio_Url+"newyinlian/modifypay.jsp";
	public static String chongzhimima=obveVio_Url+"newyinlian/resetpay.jsp";
	public static String jiaoyiguize=obveVio_Url+"yinlian/regulation.jsp";
	public static String djb_help = obveVio_Url+"yinlian/gonggao/djb_help.jsp";
	public static String djb_gsjs = obveVio_Url+"yinlian/gonggao/obvevio_jianjie.jsp";
	public static String djb_fwxy = obveVio_Url+"yinlian/gonggao/trading_rules.jsp";
	public static String djb_bcxy = obveVio_Url+"yinlian/gonggao/bucang_tishi.jsp";
	public static String kejiaoyichanpin=obveVio_Url+"yinlian/tradeable.jsp";//可交易产品
	public static String gonggao= obveVio_Url+"yinlian/notice.jsp";//系统公告
	public static String huoyuechanpin=obveVio_Url+"yinlian/exporting.jsp";//活跃产品
	
	//签到图片
	public static String qiaodao=picture_url+"qd_djb.jpg";
	public static String djb_top1=picture_url+"top1_djb.jpg";
	public static String djb_top3=picture_url+"top3_djb.jpg";
	public static String djb_top4=picture_url+"top4_djb.jpg";
	/**
	 * top_picture and top_picturename are parallel arrays: index 1 holds both the top3 address and
	 * the "/top3_djb.jpg" name, so the order of the two arrays must change together.
	 */
	public static String[] top_picture={djb_top1,djb_top3,djb_top4};
	public static String[] top_picturename={"/top1_djb.jpg","/top3_djb.jpg","/top4_djb.jpg"};
	
	public static String djb_action4=picture_url+"action4_djb.jpg";	
}
