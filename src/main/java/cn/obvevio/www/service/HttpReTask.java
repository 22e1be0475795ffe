/*
 * Runs one form-encoded HTTP POST off the main thread and hands the response text back to a
 * Handler. doInBackground attaches the shared session cookie from mTools.session, resolves the
 * target address and posts the parameters. It stores any Set-Cookie value back into
 * mTools.session, so later requests carry the newest cookie. onPostExecute then sends one Message:
 * what 1 with the body and the action string, or what 0 when no body was obtained. AsyncTask lets
 * each instance execute only once.
 */
package cn.obvevio.www.service;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求异步任务类
 * 
 *
 */
public class HttpReTask extends AsyncTask<String, Void, String> {
	HttpPost request;
	HttpClient httpClient;
	NameValuePair pair;
	Message message;
	HttpResponse httpResponse;
	java.net.URI uri;
	HashMap<String,String> parameters;
	String url;
	Handler handler;
	String request_url;
	
	/**
	 * request_url is used only when url is a relative action name; message is created here and
	 * filled in onPostExecute.
	 */
	public HttpReTask(HashMap<String,String> parameters,String url,Handler handler,String request_url){
		request = new HttpPost();
	    message=new Message();
		this.parameters=parameters;
		this.url=url;
		this.handler=handler;
		this.request_url = request_url;
	}
	/**
	 * Builds the client on first use with 20000 ms connect and read timeouts, i.e. 20 seconds
	 * each.
	 */
	public HttpClient gethttpClient() {
		if (httpClient ==null) {
			httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.connection.timeout", 20000);
			httpClient.getParams().setParameter("http.socket.timeout", 20000);
		}
		return httpClient;
	}

	@Override
	public String doInBackground(String... params) {
		if(!mTools.isNull(mTools.session)){
			request.addHeader("Cookie",mTools.session);
		}
		String jsonStr=null;
		try {
			// An action starting with "http" is taken as a full address; otherwise it is appended
			// to the base, so "isRegister.do" with a base ending "/MiniBank/" becomes
			// ".../MiniBank/isRegister.do". A url shorter than four characters throws here, and
			// the catch turns that into a null result.
			if(url.substring(0,4).equals("http")){
				uri = java.net.URI.create(url);
			}else{
				uri = java.net.URI.create(request_url+url);
			}
			request.setURI(uri);
			System.out.println("uri======请求接口======" + uri);
			if(parameters!=null)
			{
			   List<NameValuePair> pairList = new ArrayList<NameValuePair>();
			   Set<Map.Entry<String, String>> sets =parameters.entrySet();
			    for (Map.Entry<String, String> entry : sets) {
			    		pair = new BasicNameValuePair(entry.getKey(),entry.getValue());
				        pairList.add(pair); 
				        System.out.println(entry.getKey()+"=====键值对======="+entry.getValue());
			    }
			    // Parameters are encoded as UTF-8 form fields; a null map sends a POST with no
			    // body.
			    HttpEntity requestHttpEntity =new UrlEncodedFormEntity(pairList,"utf-8");
			    request.setEntity(requestHttpEntity);
			}
			httpResponse = this.gethttpClient().execute(request);
			jsonStr = EntityUtils.toString(httpResponse.getEntity());
			System.out.println("jsonStr============"+jsonStr);
			Header[] responseHeaders = httpResponse.getAllHeaders();
            for (int i = 0; i < responseHeaders.length; i++) {
                String headerName = responseHeaders[i].getName();
                String headerValue = responseHeaders[i].getValue();  
                // When several Set-Cookie headers arrive, each overwrites the previous one, so the
                // last one stays in mTools.session.
                if (headerName.equalsIgnoreCase("Set-Cookie") && headerValue!=null) {   
                	mTools.session=headerValue;
                } 
                // the session cookie is not written to the log
                System.out.println("头部信息Http response: "+"Name—>" + headerName + ","+"Value—>" + (headerName.equalsIgnoreCase("Set-Cookie") ? "***" : headerValue));
            }
            
            
		} catch (Exception e) {
			jsonStr=null;
		}

		if (jsonStr!=null) {
			return jsonStr;
		}

		return null;
	}
   @Override
    protected void onPostExecute(String result) {
    	super.onPostExecute(result);
    	if(result!=null){
    		if(handler!=null){
    			Bundle bundle=new Bundle();
        		bundle.putString("jsonStr", result);
        		// action holds the url as given, not the resolved address, so handlers compare it
        		// with plain action names such as "selectClientFunds.do".
        		bundle.putString("action", this.url);
        		message.setData(bundle);
        		message.what=1;
    		    handler.sendMessage(message);
    		}
    	}else{
    		// The failure message carries no Bundle, so handlers must check what before reading
    		// jsonStr.
    		message.what=0;
    		if(handler!=null){
    		    handler.sendMessage(message);
    		}
	    	System.out.println("======================请求时网络错误====================");
    	}
    }
	
}
