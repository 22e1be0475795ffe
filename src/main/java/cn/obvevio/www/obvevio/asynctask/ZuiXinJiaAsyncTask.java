/*
 * Posts a request to a price-quote endpoint in the background and hands two fields of the JSON
 * reply to a DoZuiXinJia callback on the UI thread. doInBackground builds the URI, form-encodes
 * the optional parameter map as the POST body, and returns the raw response text, or null on any
 * exception. onPostExecute parses that text, reads the nested "data" object and calls doZuiXinJia
 * with its FID_ZXJ and FID_ZQDM values. The HttpClient is created lazily on first use and kept in
 * a field.
 */
package cn.obvevio.www.obvevio.asynctask;

import android.os.AsyncTask;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 请求最新价返回的本次交易基数(FID_ZXJ)和证券代码(FID_ZQDM)到调用的Activity中去
 *
 */
public class ZuiXinJiaAsyncTask extends AsyncTask<String, Void, String>{

	HttpClient httpClient;
	NameValuePair pair ;
	HttpResponse httpResponse;
	URI uri;
	/**
	 * A single POST object per task instance; its URI and entity are set inside doInBackground.
	 */
	HttpPost request = new HttpPost();
	HashMap<String, String> parameters;
	String url;
	String request_url;
	DoZuiXinJia dozuixinjia;
	
	public ZuiXinJiaAsyncTask(HashMap<String, String> parameters,String url,
			String request_url,DoZuiXinJia dozuixinjia) {
		
		this.parameters = parameters;
		this.url = url;
		this.request_url = request_url;
		this.dozuixinjia = dozuixinjia;
	}
	

	/**
	 * 返回默认的Client
	 * @return  默认的Client
	 */
	public HttpClient gethttpClient(){

		// Creates the client on first call only, with 20000 ms for both connect and socket-read
		// timeouts, so a stalled server fails in about 20 seconds instead of hanging the task.
		if (null == httpClient) {
			
			httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
			
		}
				
		return httpClient;
	}
	
	@Override
	public String doInBackground(String... params) {
		
		String jsonStr;
		
		try {
			// A url starting with "http" is used as it is; anything else is treated as a path and
			// appended to request_url. A url shorter than four characters throws here, and that
			// exception is caught below and gives null.
			if (url.substring(0, 4).equals("http")) {
				uri = URI.create(url);
			}else{
				uri = URI.create(request_url+url);
			}
			
			request.setURI(uri);
			System.out.println("uri======请求接口======" + uri);
			
			// With a null map no entity is set, and the POST goes out with an empty body.
			if (null != parameters) {
				
				List<NameValuePair> pairList = new ArrayList<NameValuePair>();
				
				Set<Entry<String, String>> sets = parameters.entrySet();
				for (Entry<String, String> entry : sets) {
					
					pair = new BasicNameValuePair(entry.getKey(), entry.getValue());  
					pairList.add(pair);
					System.out.println(entry.getKey() + "=====键值对=======" + entry.getValue());
				}
				
				// The pairs are sent as an application/x-www-form-urlencoded body in UTF-8, so
				// non-ASCII values are percent-encoded as UTF-8 bytes.
				HttpEntity requestHttpEntity = new UrlEncodedFormEntity(pairList,"utf-8");
				request.setEntity(requestHttpEntity);
			}
			
			//执行请求操作，并拿到结果
			httpResponse = gethttpClient().execute(request);
			
			jsonStr = EntityUtils.toString(httpResponse.getEntity());
			System.out.println("jsonStr============" + jsonStr);
			if (jsonStr == null) {
				jsonStr = null;
			}
			
		} catch (Exception e) {
			// Network, URI and encoding errors all fall through to null, which onPostExecute
			// reports as a network error.
			jsonStr = null;
		}
		return jsonStr;
	}
	
	
	/***
	 * 请求完成后为返回的本次交易基数(FID_ZXJ)和证券代码(FID_ZQDM)赋值
	 */
	@Override
	protected void onPostExecute(String result) {
		
		super.onPostExecute(result);
		JSONObject json;
		// A null result or a null callback skips parsing. A malformed reply, or a missing "data",
		// "FID_ZXJ" or "FID_ZQDM", makes the JSONException handler below swallow the error without
		// calling the callback.
		if (null != result && dozuixinjia != null) {
			try {
				json = new JSONObject(result);
				// "data" holds a JSON object encoded as a string, so it is parsed a second time.
				json = new JSONObject(json.getString("data"));
				dozuixinjia.doZuiXinJia(json.getString("FID_ZXJ"), json.getString("FID_ZQDM"));
			} catch (JSONException e) {
			}
		
		}else{
			System.out.println("==========请求时网络错误===========");
		}
	}
	
	
}
